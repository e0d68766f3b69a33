/*
 * Backs a navigation drawer list. Its rows are plain menu entries, a profile header or a footer,
 * each chosen by the NavigationItem type and bound to its own view holder. Badge state lives on
 * the items themselves. The set...Count methods write it onto the row whose title equals a given
 * string resource, and also keep the value in a field so swapItems can copy it onto a fresh list.
 * Row clicks go to menuItemClickListener, and SpaceDecorator paints the list background and adds a
 * gap under the profile row.
 */
package prilatia.net.optixapp.menu.adapter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import prilatia.net.optixapp.R
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.findTextView
import prilatia.net.optixapp.utilities.isHttpUrl
import prilatia.net.optixapp.utilities.loadAvatar
import prilatia.net.optixapp.widgets.CircleImageView

class DrawerRecyclerViewAdapter(private val context: Context, private var navItems: ArrayList<NavigationItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val inflater: LayoutInflater

    /**
     * Holds the last value passed to each setter, kept apart from the items because items brought
     * in by swapItems start with zero counts and no warning.
     */
    private var unreadMessagesCount = 0
    private var overdueInvoicesCount = 0
    private var pendingPlansCount = 0
    private var presenceWarningsCount = 0
    private var unverifiedWarning = false

    /**
     * Sums the four counts and leaves out the unverified warning, so counts of 2, 1, 0 and 3 give
     * 6.
     */
    val notificationsCount: Int
        get() {
            var totalCount = 0
            totalCount += unreadMessagesCount
            totalCount += overdueInvoicesCount
            totalCount += pendingPlansCount
            totalCount += presenceWarningsCount
            return totalCount
        }

    var recyclerViewPadding = AppUtil.dpToPixel(16f)
    var menuItemClickListener: MenuItemClickListener? = null


    init {
        inflater = LayoutInflater.from(context)
    }


    /**
     * Copies the given list, then replays every stored count and the warning onto it, so badges
     * carry over even though the new items are different objects.
     */
    fun swapItems(items: List<NavigationItem>) {
        this.navItems = ArrayList(items)

        setUnreadMessagesCount(unreadMessagesCount)
        setOverdueInvoicesCount(overdueInvoicesCount)
        setPendingPlansCount(pendingPlansCount)
        setPresenceItemCount(presenceWarningsCount)
        setUnverifiedItemWarning(unverifiedWarning)
    }

    /**
     * Stores the count and writes it to the row titled drawer_item_community, if such a row
     * exists; the badge on screen changes once that row is bound again.
     */
    fun setUnreadMessagesCount(messagesCount: Int) {
        unreadMessagesCount = messagesCount

        val item = findNavigationItemFromTitle(context.getString(R.string.drawer_item_community))
        item?.notificationCount = messagesCount
    }

    /**
     * Follows the same pattern as setUnreadMessagesCount, for the row titled drawer_item_invoices;
     * the two setters below do the same for plans and beacons.
     */
    fun setOverdueInvoicesCount(invoicesCount: Int) {
        overdueInvoicesCount = invoicesCount

        val item = findNavigationItemFromTitle(context.getString(R.string.drawer_item_invoices))
        item?.notificationCount = invoicesCount
    }

    fun setPendingPlansCount(plansCount: Int) {
        pendingPlansCount = plansCount

        val item = findNavigationItemFromTitle(context.getString(R.string.drawer_item_plans))
        item?.notificationCount = plansCount
    }

    fun setPresenceItemCount(presenceCount: Int) {
        presenceWarningsCount = presenceCount

        val item = findNavigationItemFromTitle(context.getString(R.string.drawer_item_beacons))
        item?.notificationCount = presenceCount
    }

    /**
     * Sets the flag on the row titled drawer_item_payment_methods; when that row is bound, the
     * flag shows "!" in place of any count.
     */
    fun setUnverifiedItemWarning(hasWaring: Boolean) {
        unverifiedWarning = hasWaring

        val item = findNavigationItemFromTitle(context.getString(R.string.drawer_item_payment_methods))
        item?.warningNotification = hasWaring
    }

    // Inflate the layout when view holder created
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        val view: View

        // The view type comes from getItemViewType, so type 2 gets the profile layout, type 3 the
        // footer, and type 1 or any other value the plain row layout.
        if (viewType == NavigationItem.NAVIGATION_TYPE_PROFILE_ITEM) {
            view = inflater.inflate(R.layout.list_item_nav_profile, parent, false)
            holder = NavProfileViewHolder(view)
        } else if (viewType == NavigationItem.NAVIGATION_TYPE_FOOTER_ITEM) {
            view = inflater.inflate(R.layout.nav_footer, parent, false)
            holder = NavFooterViewHolder(view)
        } else {
            view = inflater.inflate(R.layout.list_item_nav_drawer, parent, false)
            holder = NavViewHolder(view)
        }

        return holder
    }

    // Get total number of items
    override fun getItemCount(): Int {
        return navItems.size
    }

    fun getItem(position: Int): NavigationItem {
        return navItems[position]
    }

    override fun getItemViewType(position: Int): Int {
        return navItems[position].type
    }

    // Bind data to viewholder
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Delegates with no payloads; the three-argument version never reads payloads, so both
        // paths do a full bind.
        onBindViewHolder(holder, position, emptyList())
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
        // Load each item
        val navItem = navItems[position]
        if (holder is NavViewHolder) {
            holder.apply {
                titleView.text = navItem.title
                // A row can be both first and last of its section and then shows both paddings;
                // the bottom border always follows the bottom padding.
                sectionTopPadding.visibility = if (navItem.isFirstSectionRow) View.VISIBLE else View.GONE
                sectionBottomPadding.visibility = if (navItem.isLastSectionRow) View.VISIBLE else View.GONE
                sectionBottomBorder.visibility = sectionBottomPadding.visibility


                // The badge shows only above zero, so a count of 0 or a negative count hides it.
                if (navItem.notificationCount > 0) {
                    unreadCountTextView.text = navItem.notificationCount.toString()
                    unreadCountTextView.visibility = View.VISIBLE
                } else {
                    unreadCountTextView.visibility = View.GONE
                }

                // A warning replaces the count badge with "!"
                if (navItem.warningNotification) {
                    // This runs after the count check, so a row with a count of 3 and the warning
                    // set still ends up showing "!".
                    unreadCountTextView.text = "!"
                    unreadCountTextView.visibility = View.VISIBLE
                }

                if (navItem.isSelected) {
                    titleView.setTextColor(ContextCompat.getColor(context, R.color.dark_text_color))
                } else {
                    titleView.setTextColor(ContextCompat.getColor(context, R.color.dark_text_color))
                }
            }
        }

        if (holder is NavProfileViewHolder) {
            holder.apply {
                userNameTextView.text = navItem.firstName + " " + navItem.lastName
                emailTextView.text = navItem.email

                // Loads the avatar at 40dp only when isHttpUrl accepts profileUrl; otherwise this
                // bind leaves the image view as it is.
                if (navItem.profileUrl.isHttpUrl()) {
                    avatarImageView.loadAvatar(navItem.profileUrl, AppUtil.dpToPixel(40f), navItem.firstName, navItem.lastName)
                }
            }
        }

        if (holder is NavFooterViewHolder) {
            // Footer rows reuse the item title as the text of versionTextView.
            holder.versionTextView.text = navItem.title
        }

        // Sets the listener on every bind, capturing this item. The listener field is read at
        // click time, so a listener set later still gets clicks, and a null listener makes clicks
        // do nothing.
        holder.itemView?.setOnClickListener {
            menuItemClickListener?.onItemClick(navItem)
        }
    }

    /**
     * Scans the list and returns the first item whose title equals the given string. A null title
     * or no match gives null, and with duplicate titles only the first row gets the badge.
     */
    private fun findNavigationItemFromTitle(title: String?): NavigationItem? {
        title?.let {
            for (item in navItems) {
                if (title == item.title) {
                    return item
                }
            }
        }
        return null
    }

    class NavViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var titleView: TextView = itemView.findViewById(R.id.titleTextView)
        var unreadCountTextView: TextView = itemView.findViewById(R.id.unreadCountTextView)
        var sectionTopPadding: RelativeLayout = itemView.findViewById(R.id.sectionTopPadding)
        var sectionBottomPadding: RelativeLayout = itemView.findViewById(R.id.sectionBottomPadding)
        var sectionBottomBorder: View = itemView.findViewById(R.id.sectionBottomBorder)

    }

    class NavProfileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var userNameTextView: TextView = itemView.findTextView(R.id.userNameTextView)
        var avatarImageView: CircleImageView = itemView.findViewById(R.id.avatar)
        var emailTextView: TextView = itemView.findTextView(R.id.emailTextView)
    }

    class NavFooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var versionTextView: TextView = itemView.findTextView(R.id.versionTextView)
    }

    /**
     * Fills the whole canvas with the color before the rows are drawn, so it shows only through
     * gaps and transparent rows.
     */
    class SpaceDecorator(val color: Int) : RecyclerView.ItemDecoration() {
        override fun onDraw(c: Canvas?, parent: RecyclerView?, state: RecyclerView.State?) {
            c?.drawColor(color)
            super.onDraw(c, parent, state)
        }

        override fun getItemOffsets(outRect: Rect, view: View?, parent: RecyclerView?, state: RecyclerView.State?) {

            // A null parent or a view with no adapter position leaves outRect unchanged.
            val position = parent?.getChildAdapterPosition(view) ?: RecyclerView.NO_POSITION

            if (position != RecyclerView.NO_POSITION) {
                outRect.top = 0
                outRect.bottom = 0
                // The cast requires the list's adapter to be this class; only the profile row gets
                // an 8dp gap below it, and every other row gets none.
                if ((parent?.adapter as DrawerRecyclerViewAdapter).getItem(position).type == NavigationItem.NAVIGATION_TYPE_PROFILE_ITEM) {
                    outRect.top = 0
                    outRect.bottom = AppUtil.dpToPixel(8f)
                }
            }
        }
    }

    /**
     * Receives the NavigationItem of the row that was tapped.
     */
    interface MenuItemClickListener {
        fun onItemClick(item: NavigationItem)
    }
}
