/*
 * Shows the homepage as a vertical list of groups, each row holding a title, description, link and
 * a nested GroupItemRecyclerView that renders that group's items. The view builds its own layout
 * manager, GroupAdapter and SpaceDecorator in init. Callers register a delegate factory, which the
 * adapter hands to each nested list when it creates a holder, and then pass groups to setGroups.
 * onInterceptTouchEvent stops intercepting a gesture once it turns mostly horizontal, so the
 * nested list can scroll sideways. Rows fade in when bound until the first fade finishes or
 * stopFadingAnimation is called.
 */
package prilatia.net.optixapp.homepage.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Parcelable
import android.support.v4.content.ContextCompat
import android.support.v4.view.MotionEventCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.TextView
import prilatia.net.optixapp.R
import prilatia.net.optixapp.homepage.model.ActionsGroup
import prilatia.net.optixapp.homepage.model.FooterGroup
import prilatia.net.optixapp.homepage.model.Group
import prilatia.net.optixapp.homepage.model.LoadingGroup
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.dpToPx
import prilatia.net.optixapp.utilities.findTextView

class GroupRecyclerView : RecyclerView {
    companion object {
        const val ITEM_TOP_PADDING = 8f
    }

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    /**
     * All three constructors share this setup. The top gap is 8 dp converted to pixels, and the
     * touch slop read here is the threshold used by onInterceptTouchEvent.
     */
    private fun init(context: Context) {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        adapter = GroupAdapter(context)
        addItemDecoration(SpaceDecorator(ContextCompat.getColor(context, R.color.white_smoke), context.dpToPx(ITEM_TOP_PADDING)))
        val vc = ViewConfiguration.get(context)
        mTouchSlop = vc.getScaledTouchSlop()
    }

    /**
     * Later binds skip the fade-in, because setFadeInAnimation checks this flag first.
     */
    fun stopFadingAnimation() {
        (adapter as GroupAdapter).stopFadeAnimation = true
    }

    /**
     * The factory only reaches nested lists in onCreateViewHolder, so holders created before this
     * call keep the factory that was set when they were made.
     */
    fun registerGroupItemDelegateFactory(factory: GroupItemRecyclerView.DelegateFactory) {
        (adapter as GroupAdapter).delegateFactory = factory
    }

    /**
     * Setting items calls notifyDataSetChanged, so the layout manager's state is saved first and
     * restored afterwards to keep the scroll position when groups are replaced.
     */
    fun setGroups(groups: List<Group>) {
        val state: Parcelable = layoutManager.onSaveInstanceState()
        (adapter as GroupAdapter).items = groups
        layoutManager.onRestoreInstanceState(state)
    }

    /**
     * This flag is set once the current gesture is judged horizontal, and it is cleared on
     * ACTION_DOWN, ACTION_UP and ACTION_CANCEL.
     */
    private var mChildIsScrolling: Boolean = false
    /**
     * This holds the x coordinate of the latest ACTION_DOWN, and the distance checks measure from
     * it.
     */
    private var mOriginalX: Float = 0f
    private var mOriginalY: Float = 0f
    private var mTouchSlop: Int = 0

    /**
     * A false result lets the child handle the event. Falling through to super lets RecyclerView
     * decide whether to take over vertical scrolling.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {

        val action = MotionEventCompat.getActionMasked(ev)

        when (action) {

            MotionEvent.ACTION_DOWN -> {
                mChildIsScrolling = false
                // The distances are measured from the point just recorded, so on ACTION_DOWN both
                // are zero, the slop test fails and the event reaches super.
                setOriginalMotionEvent(ev)
                if (!mChildIsScrolling) {
                    val xDiff = calculateDistanceX(ev)
                    val yDiff = calculateDistanceY(ev)
                    if (xDiff > mTouchSlop && xDiff > yDiff) {
                        mChildIsScrolling = true
                        return false
                    }
                } else {
                    return false
                }
            }

            // With a slop of 16, a move of dx 30 and dy 10 counts as horizontal, so this and every
            // later move in the gesture return false without re-checking. A move of dx 30 and dy
            // 40 goes to super instead.
            MotionEvent.ACTION_MOVE ->
                if (!mChildIsScrolling) {
                    val xDiff = calculateDistanceX(ev)
                    val yDiff = calculateDistanceY(ev)
                    if (xDiff > mTouchSlop && xDiff > yDiff) {
                        mChildIsScrolling = true
                        return false
                    }
                } else {
                    return false
                }

            // The end of a gesture resets the flag so the next gesture is judged from scratch.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                mChildIsScrolling = false
                return false
            }
        }

        return super.onInterceptTouchEvent(ev)
    }

    fun setOriginalMotionEvent(ev: MotionEvent) {
        mOriginalX = ev.x
        mOriginalY = ev.y
    }

    /**
     * This is the absolute distance from the down point, truncated to whole pixels.
     */
    fun calculateDistanceX(ev: MotionEvent): Int {
        return Math.abs(mOriginalX - ev.x).toInt()
    }

    fun calculateDistanceY(ev: MotionEvent): Int {
        return Math.abs(mOriginalY - ev.y).toInt()
    }

    /**
     * Each assignment to items rebinds every row. recyclerViewPadding of 16 dp is applied to all
     * four sides of each nested list, and DURATION is in milliseconds.
     */
    class GroupAdapter(val context: Context) : RecyclerView.Adapter<GroupViewHolder>() {
        val inflater = LayoutInflater.from(context)
        var items: List<Group> = listOf()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        var recyclerViewPadding: Int = AppUtil.dpToPixel(16F)
        private val DURATION = 400L
        var delegateFactory: GroupItemRecyclerView.DelegateFactory? = null
        var stopFadeAnimation: Boolean = false

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
            val view = inflater.inflate(R.layout.list_item_homepage_group, parent, false)
            return GroupViewHolder(view).apply {
                innerRecycler.registerDelegateFactory(delegateFactory)
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }

        fun getItem(position: Int): Group = items[position]

        /**
         * An empty payload list makes the payload overload do a full bind.
         */
        override fun onBindViewHolder(holder: GroupViewHolder, position: Int) {
            onBindViewHolder(holder, position, emptyList())
            setFadeInAnimation(holder.itemView, position)
        }

        /**
         * Null or empty title, description and link text hide their views. The footer view under
         * the title is shown or hidden along with the title.
         */
        override fun onBindViewHolder(holder: GroupViewHolder, position: Int, payloads: List<Any>) {
            val group = items[position]

            val title = group.title
            if (title == null || title.isEmpty()) {
                holder.titleTextView.visibility = View.GONE
                holder.titleTextViewFooter.visibility = View.GONE
            } else {
                holder.titleTextView.visibility = View.VISIBLE
                holder.titleTextViewFooter.visibility = View.VISIBLE
                holder.titleTextView.text = group.title
            }

            val description = group.description
            if (description == null || description.isEmpty()) {
                holder.descTextView.visibility = View.GONE
            } else {
                holder.descTextView.visibility = View.VISIBLE
                holder.descTextView.text = group.description
            }

            val linkText = group.linkText
            if (linkText == null || linkText.isEmpty()) {
                holder.linkTextView.visibility = View.GONE
                // A recycled holder gets an empty listener, so a hidden link does not keep the
                // previous group's action.
                holder.linkTextView.setOnClickListener { }
            } else {
                holder.linkTextView.visibility = View.VISIBLE
                holder.linkTextView.text = group.linkText
                // The listener is looked up when the link is clicked, and a missing linkTarget is
                // passed as an empty string.
                holder.linkTextView.setOnClickListener { delegateFactory?.itemClickListener?.onGroupDeepLinkClicked(group.linkTarget ?: "") }
            }

            // Only the "profile-list" type gets the vertical orientation.
            if (group.type == "profile-list") {
                holder.innerRecycler.setGroupOrientation(GroupItemRecyclerView.GROUP_ORIENTATION_VERTICAL)
            } else {
                holder.innerRecycler.setGroupOrientation(GroupItemRecyclerView.GROUP_ORIENTATION_HORIZONTAL)
            }

            holder.innerRecycler.setPadding(recyclerViewPadding, recyclerViewPadding, recyclerViewPadding, recyclerViewPadding)

            // If any payload is a CheckInChangedPayload, only that nested position is refreshed.
            // Other non-empty payloads leave the nested list as it is. An empty list rebinds the
            // whole nested list through setGroup.
            if (payloads.isNotEmpty()) {
                val payload = payloads.firstOrNull { it is ActionGroupItemAdapterDelegate.CheckInChangedPayload }
                if (payload != null) {
                    holder.innerRecycler.showCheckInChange((payload as ActionGroupItemAdapterDelegate.CheckInChangedPayload).adapterPosition)
                }
            } else {
                holder.innerRecycler.setGroup(group)
            }

            setFadeInAnimation(holder.itemView, position)
        }

        override fun onViewDetachedFromWindow(holder: GroupViewHolder) {
            setFadeOutAnimation(holder)
        }

        /**
         * Loading and actions groups never fade. The fade starts after DURATION / 2, so with 400
         * ms it runs from 200 to 600 ms after binding.
         */
        private fun setFadeInAnimation(view: View?, position: Int) {
            val group = getItem(position)

            if (stopFadeAnimation || group is LoadingGroup || group is ActionsGroup || view == null) {
                return
            }

            val anim = AlphaAnimation(0.0f, 1.0f)
            anim.startOffset = DURATION / 2
            anim.duration = DURATION
            view.startAnimation(anim)

            anim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {

                }

                override fun onAnimationEnd(animation: Animation) {
                    // When the first fade completes, stopFadeAnimation is set, and later binds no
                    // longer animate.
                    stopFadeAnimation = true
                }

                override fun onAnimationRepeat(animation: Animation) {

                }
            })
        }

        /**
         * adapterPosition is -1 when the holder is no longer tied to an item, and then no
         * animation runs. Only loading groups fade out.
         */
        private fun setFadeOutAnimation(holder: GroupViewHolder?) {
            val pos = holder?.adapterPosition ?: -1
            if (pos > -1) {
                val group = getItem(pos)
                if (group is LoadingGroup) {
                    val anim = AlphaAnimation(1.0f, 0.0f)
                    anim.duration = DURATION
                    holder?.itemView?.startAnimation(anim)
                }
            }
        }
    }

    /**
     * Each view is looked up once per holder from list_item_homepage_group and reused on every
     * bind.
     */
    class GroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleTextView: TextView = itemView.findTextView(R.id.titleTextView)
        val titleTextViewFooter: View = itemView.findViewById(R.id.titleTextViewFooter)
        val descTextView: TextView = itemView.findTextView(R.id.descTextView)
        val linkTextView: TextView = itemView.findTextView(R.id.linkTextView)
        val innerRecycler: GroupItemRecyclerView = itemView.findViewById(R.id.groupRecyclerView)
    }

    class SpaceDecorator(val color: Int, private val spacing: Float) : RecyclerView.ItemDecoration() {

        /**
         * The whole canvas is filled before the children are drawn, so the top gaps show this
         * color.
         */
        override fun onDraw(c: Canvas?, parent: RecyclerView?, state: RecyclerView.State?) {
            c?.drawColor(color)
            super.onDraw(c, parent, state)
        }

        /**
         * Each group gets a top gap of spacing pixels unless it is pinned, a footer, or shares a
         * non-null sectionGroupIdentifier with the group just before it. For example, with groups
         * A(s1), B(s1) and C(no section), A and C get the gap and B gets 0.
         */
        override fun getItemOffsets(outRect: Rect, view: View?, parent: RecyclerView?, state: RecyclerView.State?) {
            if (parent == null || view == null) {
                return
            }

            val position = parent.getChildAdapterPosition(view)
            // Views with no adapter position, such as views being removed, keep the offsets they
            // were given.
            if (position == RecyclerView.NO_POSITION) {
                return
            }

            // apply top offset to each child by default.
            outRect.top = spacing.toInt()

            // remove offset of pinned group
            val group = (parent.adapter as GroupAdapter).getItem(position)

            if (group.pinned == true) {
                outRect.top = 0
            }

            // for footer group, we remove top offset
            if (group is FooterGroup) {
                outRect.top = 0
            }

            // remove offsets from groups that belong to the same section as the previous group
            val prevGroup = if (position > 0) (parent.adapter as GroupAdapter).getItem(position - 1) else null
            if (group.sectionGroupIdentifier != null && prevGroup?.sectionGroupIdentifier == group.sectionGroupIdentifier) {
                outRect.top = 0
            }
        }
    }
}
