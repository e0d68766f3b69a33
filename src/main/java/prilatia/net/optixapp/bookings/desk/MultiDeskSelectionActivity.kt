/*
 * Lets the user pick several desks for one booking spec. The activity builds a RecyclerView with a
 * filterable adapter, then hands itself to a presenter built from the launch intent and the
 * injected repositories. The presenter reports back through showDesks, showError and
 * confirmSelection. Each item's selected flag holds the selection: row taps and checkbox changes
 * write it, and the hint count and the confirm button read it from deskFilter.originals().
 * Injection must run before the lazy presenter is first used in onCreate.
 */
package prilatia.net.optixapp.bookings.desk

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.MenuItemCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import javax.inject.Inject

import prilatia.net.optixapp.R
import prilatia.net.optixapp.activities.GenericActivity
import prilatia.net.optixapp.activities.bookings.RoomDetailsActivity
import prilatia.net.optixapp.bookings.BookingsRepository
import prilatia.net.optixapp.bookings.model.AvailableResourceListItem
import prilatia.net.optixapp.bookings.model.BookingSpecExpiredException
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.OptixNavUtils
import prilatia.net.optixapp.utilities.OptixViewUtils
import prilatia.net.optixapp.utilities.bind
import prilatia.net.optixapp.utilities.handleBookingSpecError
import prilatia.net.optixapp.utilities.loadCenterCrop
import prilatia.net.optixapp.venue.VenueRepository

class MultiDeskSelectionActivity : GenericActivity(), MultiDeskSelectionContract.View {

    @Inject
    lateinit var venueRepository: VenueRepository
    @Inject
    lateinit var bookingRepository: BookingsRepository
    @Inject
    lateinit var userRepo: UserRepository

    /**
     * Lazy so it is built only after appComponent.inject has filled the lateinit repositories;
     * reading it earlier would throw UninitializedPropertyAccessException.
     */
    private val presenter: MultiDeskSelectionContract.Presenter by lazy {
        MultiDeskSelectionPresenter(intent, venueRepository, bookingRepository, userRepo)
    }

    private lateinit var recyclerView: RecyclerView

    private val sumTextView by bind<TextView>(R.id.sumTextView)

    private lateinit var confirmBtn: Button

    private lateinit var hintTextView: TextView

    /**
     * Casts on every access, so it is valid only after onCreate has set a DeskSelectionAdapter on
     * recyclerView.
     */
    private val deskAdapter get() = recyclerView.adapter as DeskSelectionAdapter

    private var inSearch = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the presenter is first touched at the end of onCreate.
        appComponent.inject(this)

        setContentView(R.layout.activity_multi_desk_selection)
        setupDefaultToolbar(R.string.activityMultiDeskSelection_title)

        recyclerView = findViewById(R.id.desksRecyclerView)

        // Init buttons
        confirmBtn = findViewById(R.id.confirmButton)
        confirmBtn.setOnClickListener { onConfirmButtonClicked() }

        hintTextView = findViewById(R.id.selectionHint)

        // setup adapter
        DeskSelectionAdapter(this).let { adapter ->
            adapter.itemClickListener = (View.OnClickListener { itemView ->
                onItemViewClicked(itemView)
            })
            adapter.itemCheckedListener = (CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
                onItemViewChecked(buttonView, isChecked)
            })
            adapter.showMoreCallback = (View.OnClickListener { view ->
                showPopupMenu(view)
            })

            val layoutManager = LinearLayoutManager(this@MultiDeskSelectionActivity)
            layoutManager.isAutoMeasureEnabled = true

            // setup recyclerView
            recyclerView.layoutManager = layoutManager
            recyclerView.adapter = adapter
            // Nested scrolling is off and the size is fixed, so adapter changes do not trigger a
            // new measure of the RecyclerView itself.
            recyclerView.isNestedScrollingEnabled = false
            recyclerView.setHasFixedSize(true)
        }

        // start presenter
        presenter.onViewAttached(this)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.action_menu_desk_selection, menu)
        // The menu may be null; only a non-null menu gets its search item wired.
        menu?.let {
            val searchItem = menu.findItem(R.id.search)
            // The cast assumes the search item's action view is the support SearchView.
            val searchView = MenuItemCompat.getActionView(searchItem) as SearchView
            setupSearchView(searchItem, searchView)
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is detached after the activity's own teardown.
        presenter.onViewDetached()
    }

    override fun showDesks(desks: List<AvailableResourceListItem>) {
        // The items are replaced before the filter state is reset and the list redrawn. The hint
        // recount comes last, so it counts the new selection flags.
        deskAdapter.items = desks
        deskAdapter.deskFilter.resetState()
        deskAdapter.notifyDataSetChanged()

        setHintText()
    }

    override fun showError(error: Throwable) {
        // An expired booking spec goes to the shared handler. Any other error shows a toast, with
        // fixed fallback text when localizedMessage is null.
        when (error) {
            is BookingSpecExpiredException -> handleBookingSpecError(error)
            else -> Toast.makeText(this, error.localizedMessage ?: "An error occurred.", Toast.LENGTH_SHORT).show()
        }
    }

    override fun confirmSelection(bookingSpecId: Int) {
        MultiDeskBookingConfirmationActivity.start(this, bookingSpecId)
    }

    private fun onConfirmButtonClicked() {
        // Reads deskFilter.originals() rather than the adapter's current items. An empty result
        // only shows a toast and never reaches the presenter.
        val selectedSpaces = deskAdapter.deskFilter.originals().filter { it.selected }
        if (selectedSpaces.isEmpty()) {
            Toast.makeText(this, getString(R.string.activityMultiDeskSelection_noSeatsSelected_msg), Toast.LENGTH_SHORT).show()
        } else {
            presenter.selectDesksForBooking(selectedSpaces)
        }
    }

    private fun onItemViewClicked(itemView: View) {
        // This adapter position indexes deskAdapter.items, the list currently shown.
        val position = recyclerView.getChildAdapterPosition(itemView)
        deskAdapter.items[position].let { item ->
            // toggle check state
            item.selected = !item.selected
        }
        setHintText()
        // The ItemCheckedPayload makes RecyclerView rebind just this row with a non-empty payload
        // list instead of a plain full change.
        deskAdapter.notifyItemChanged(position, AbsDeskListAdapter.ItemCheckedPayload())
    }

    /**
     * The checkbox path sets the flag to the reported value rather than toggling it, and sends no
     * notify, since the box already shows it. Example: a row tap turns false into true and
     * notifies, while a checkbox tap to true just stores true.
     */
    private fun onItemViewChecked(checkbox: View, checked: Boolean) {
        val vh = recyclerView.findContainingViewHolder(checkbox)
        // Returns null when the checkbox is not inside a holder of this RecyclerView; nothing
        // changes then.
        vh?.let { _ ->
            val position = vh.adapterPosition
            deskAdapter.items[position].let { item ->
                // Set checked state
                item.selected = checked
            }

            setHintText()
        }
    }

    private fun showPopupMenu(child: View) {
        val vh = recyclerView.findContainingViewHolder(child)
        vh?.let {
            // The position is captured when the menu opens and used later when the menu item is
            // clicked.
            val position = it.adapterPosition
            // show popup menu
            PopupMenu(this, child).let { menu ->
                menu.inflate(R.menu.popup_menu_desk_more)
                menu.setOnMenuItemClickListener {
                    // open room details
                    val itemData = deskAdapter.items[position]
                    // A null workspaceId becomes -1. Only positive ids open room details; null,
                    // zero or negative ids end in the error toast.
                    val workspaceId = itemData.availability.workspaceId ?: -1
                    if (workspaceId > 0) {
                        OptixNavUtils.Bookings.openRoomDetails(this, workspaceId, RoomDetailsActivity.ROOM_INFO_RESULT_CODE)
                    } else {
                        Toast.makeText(this@MultiDeskSelectionActivity, "Error occurred while opening room detail.", Toast.LENGTH_SHORT).show()
                    }
                    // Returning true marks every click on this popup as handled.
                    true
                }
                menu.show()
            }
        }
    }

    private fun setHintText() {
        val selectedSize = deskAdapter.deskFilter.originals().filter { it.selected }.size
        // getQuantityString picks the plural form by selectedSize and also formats it in. For
        // example, 1 uses the singular form and 3 uses the plural form showing 3.
        sumTextView.text = resources.getQuantityString(R.plurals.activityMultiDeskSelection_selected_seats_count, selectedSize, selectedSize)
    }

    private fun setupSearchView(searchItem: MenuItem, searchView: SearchView) {
        OptixViewUtils.removeHorizontalLineFromSearchView(searchView)

        searchView.queryHint = getString(R.string.activityMultiDeskSelection_search_label)
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // Submit and text change both run the adapter's filter on the query. Returning
                // false leaves SearchView its default handling.
                deskAdapter.filter.filter(query)
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // newText may be null and is passed to the filter as is.
                deskAdapter.filter.filter(newText)
                return false
            }
        })

        MenuItemCompat.setOnActionExpandListener(searchItem, object : MenuItemCompat.OnActionExpandListener {
            // Both listeners return true so the item is allowed to expand and collapse, and each
            // one refreshes the hint.
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                inSearch = true
                setHintText()
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                inSearch = false
                setHintText()
                return true
            }

        })
    }

    /**
     * Binds an AvailableResourceListItem into the base desk row. getFilter exposes the filter
     * owned by DeskListFilter, which wraps this adapter.
     */
    class DeskSelectionAdapter(val context: Context) : AbsDeskListAdapter<AvailableResourceListItem>(context), Filterable {
        val deskFilter = DeskListFilter(this)
        override fun getFilter(): Filter = deskFilter.filter

        override fun onBind(holder: Holder?, item: AvailableResourceListItem, payloads: List<Any>?) {
            // The checkbox is set from the model on every bind, so a recycled row shows its own
            // item's state.
            holder?.checkbox?.isChecked = item.selected
            holder?.titleTextView?.text = item.availability.title
            item.availability.image?.thumb?.let {
                if (it.isNotEmpty() && "null" != it) {
                    // Some workspaceItem has string value as "null"
                    if (it.startsWith("http://") || it.startsWith("https://")) {
                        // load image
                        holder?.imageView?.let { imageView: ImageView ->
                            imageView.loadCenterCrop(it)
                        }
                    }
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun start(context: Context, bookingSpecId: Int) {
            // Puts the id under the "bookingSpecId" extra of the intent that the presenter is
            // later built from.
            context.startActivity(Intent(context, MultiDeskSelectionActivity::class.java)
                    .putExtra("bookingSpecId", bookingSpecId))
        }
    }
}
