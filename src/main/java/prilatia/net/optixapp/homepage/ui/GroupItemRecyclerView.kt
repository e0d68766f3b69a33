/*
 * Shows one group's items in a RecyclerView whose content comes from an interchangeable delegate.
 * Callers register a DelegateFactory and then call setGroup. The factory builds a
 * GroupAdapterDelegate for that group, and the inner ItemsAdapter forwards every create, bind and
 * count call to it. Switching orientation replaces the LinearLayoutManager but carries over its
 * saved state. SpaceItemDecoration adds right spacing between items only in horizontal mode, and
 * nested scrolling is turned off at init.
 */
package prilatia.net.optixapp.homepage.ui

import android.content.Context
import android.graphics.Rect
import android.os.Parcelable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import prilatia.net.optixapp.R
import prilatia.net.optixapp.homepage.model.Group
import prilatia.net.optixapp.homepage.model.GroupItem
import prilatia.net.optixapp.utilities.dpToPx
import prilatia.net.optixapp.utilities.illegalState

class GroupItemRecyclerView : RecyclerView {

  // The ITEM_SPACING is converted to pixels before applied.
  companion object {
    const val GROUP_ORIENTATION_HORIZONTAL = 1
    const val GROUP_ORIENTATION_VERTICAL = 2

    const val ITEM_SPACING = 10f
  }

  /**
   * Read by SpaceItemDecoration to decide whether to add spacing; kept up to date by
   * setGroupOrientation.
   */
  private var groupOrientation = GROUP_ORIENTATION_HORIZONTAL

  /**
   * Every constructor calls init, which assigns this, so it is set before any other method can
   * run.
   */
  private lateinit var adapter: ItemsAdapter

  constructor(context: Context) : super(context) { init(context) }
  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { init(context)  }
  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
      : super(context, attrs, defStyleAttr) { init(context) }

  private fun init(context: Context) {

    adapter = ItemsAdapter()

    // At this point no layout manager exists yet, so no state is saved or restored.
    setGroupOrientation(GROUP_ORIENTATION_HORIZONTAL)

    addItemDecoration(
      SpaceItemDecoration(
        ContextCompat.getColor(context, R.color.white_smoke),
        context.dpToPx(ITEM_SPACING).toInt()))

    isNestedScrollingEnabled = false

  }

  /**
   * Every method throws IllegalStateException while no delegate is set, including getItemCount.
   * This is why setGroup assigns the delegate before attaching the adapter.
   */
  inner class ItemsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var delegate: GroupAdapterDelegate? = null
      set(value) {
        // Notifies a full data change so the list reloads counts and rows from the new delegate.
        field = value
        notifyDataSetChanged()
      }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
      return delegate?.onCreateViewHolder(parent)
                ?: throwDelegateEmpty()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
      if (delegate == null) {
        throwDelegateEmpty()
      }
      delegate!!.onBindViewHolder(holder, position, emptyList())
    }

    /**
     * Passes payloads such as the check-in payload from showCheckInChange through to the delegate;
     * the overload above passes an empty list, which asks for a full bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
      if(delegate == null) {
        throwDelegateEmpty()
      }
      delegate!!.onBindViewHolder(holder, position, payloads)
    }

    override fun getItemCount(): Int {
      if (delegate == null) {
        throwDelegateEmpty()
      }
      return delegate!!.itemCount()
    }

    /**
     * Returns Nothing, so it can end an elvis expression as in onCreateViewHolder.
     */
    private fun throwDelegateEmpty(): Nothing = throw IllegalStateException("Delegate not set. You must first assign the delegate for this inner recycler view.")
  }

  /**
   * Saves the old manager's state, swaps in a new LinearLayoutManager and restores that state into
   * it, so the scroll position carries over. Any value other than GROUP_ORIENTATION_VERTICAL gives
   * a horizontal layout.
   */
  fun setGroupOrientation(orientation: Int) {
    val recyclerViewState = if (layoutManager == null) {
      null
    } else {
      layoutManager.onSaveInstanceState()
    }

    if(orientation == GROUP_ORIENTATION_VERTICAL) {
      layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
    } else {
      layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    }

    if (recyclerViewState != null) {
      layoutManager.onRestoreInstanceState(recyclerViewState)
    }

    groupOrientation = orientation
  }

  /*** API ***/

  interface GroupItemClickListener {
    fun onGroupItemClicked(item: GroupItem)
    fun onGroupDeepLinkClicked(linkUrl : String)
  }

  interface DelegateFactory {
    fun createAdapterDelegate(context: Context, group: Group): GroupAdapterDelegate
    var itemClickListener : GroupItemClickListener?
  }

  abstract class GroupAdapterDelegate {
    abstract fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder
    abstract fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int, payloads: List<Any>)
    abstract fun itemCount(): Int
  }

  /**
   * Stays null until registerDelegateFactory is called, and setGroup fails without it.
   */
  private var delegateFactory : DelegateFactory? = null

  fun registerDelegateFactory(factory: DelegateFactory?) {
    delegateFactory = factory
  }

  
  fun setLoading() {

  }

  /**
   * The layout state is saved before the adapter is swapped and restored afterwards, so replacing
   * the group keeps the scroll offset. The factory is smart-cast to non-null after the check,
   * which compiles only because illegalState never returns.
   */
  fun setGroup(group: Group) {

    val recyclerViewState: Parcelable = layoutManager.onSaveInstanceState()

    val factory = delegateFactory
    if (factory == null) {
      illegalState("Delegate factory is not registered. Register delegate factory by calling registerDelegateFactory(factory)")
    }

    val delegate = factory.createAdapterDelegate(context, group)
    if (delegate == null) {
      illegalState("Delegate factory is not registered. Register delegate factory by calling registerDelegateFactory(factory)")
    }

    adapter.delegate = delegate
    setAdapter(adapter)

    layoutManager.onRestoreInstanceState(recyclerViewState)
  }

  /**
   * Asks for a partial rebind of one position, carrying a check-in payload; it does nothing until
   * a delegate has been set.
   */
  fun showCheckInChange(adapterPosition: Int) {
    if(adapter.delegate != null) {
      adapter.notifyItemChanged(adapterPosition, ActionGroupItemAdapterDelegate.CheckInChangedPayload(adapterPosition))
    }
  }

  /*** /API ***/

  /*** Space Item Decoration ***/

  class SpaceItemDecoration(val color: Int, private val spacing: Int) : RecyclerView.ItemDecoration() {
    /**
     * Only horizontal lists get spacing, and only on an item's right side; the last item gets
     * none. For example, with 4 items, positions 0 to 2 get right spacing and position 3 does not,
     * since 3 < 3 is false. The parent must be a GroupItemRecyclerView or the cast fails.
     */
    override fun getItemOffsets(outRect: Rect, view: View?, parent: RecyclerView?,
                                state: RecyclerView.State?) {

      val adapterPosition = parent?.getChildAdapterPosition(view) ?: RecyclerView.NO_POSITION
      val itemCount = parent?.adapter?.itemCount ?: 0
      if (adapterPosition < itemCount - 1) {
        if ((parent as GroupItemRecyclerView).groupOrientation == GROUP_ORIENTATION_HORIZONTAL) {
          outRect.right = spacing
        }
      }
    }
  }

}
