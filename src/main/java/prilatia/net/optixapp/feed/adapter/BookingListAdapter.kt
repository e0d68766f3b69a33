/*
 * Shows the user's bookings as swipeable cards, one page per list entry. instantiateItem inflates
 * a card, fills its texts, backdrop image and avatar row, and wires a popup menu plus a card tap.
 * It adds the card to the container and returns the card itself as the page key, which
 * isViewFromObject compares by identity and destroyItem removes. setBookingList swaps in a new
 * list and notifies the pager, and the caller-set clickListener receives only the cancel choice
 * from the menu.
 */
package prilatia.net.optixapp.feed.adapter

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v7.widget.CardView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.RelativeLayout
import prilatia.net.optixapp.R
import prilatia.net.optixapp.dataModels.BookingInfo
import prilatia.net.optixapp.dataModels.Workspace
import prilatia.net.optixapp.feed.model.BookingListClickListener
import prilatia.net.optixapp.utilities.InitialAvatarImage
import prilatia.net.optixapp.utilities.OptixNavUtils
import prilatia.net.optixapp.utilities.findTextView
import prilatia.net.optixapp.utilities.loadCenterCrop

/**
  Adapter to provide access to the user's bookings
 */
class BookingListAdapter(context: Context, bookingArrayList: List<BookingInfo>) : PagerAdapter() {

    internal var context: Context
    private var bookingArrayList: List<BookingInfo>

    init {
        this.bookingArrayList = bookingArrayList
        this.context = context
    }

    /**
     * Called only when the cancel menu item is chosen; while null, choosing cancel does nothing.
     */
    var clickListener : BookingListClickListener? = null

    override fun getCount(): Int {
        return bookingArrayList.size
    }

    /**
     * Identity comparison works because instantiateItem returns the inflated card itself as the
     * page key.
     */
    override fun isViewFromObject(view: View, adapterObject: Any): Boolean {
        return view === adapterObject
    }

    fun setBookingList(bookingArrayList: List<BookingInfo>) {
        this.bookingArrayList = bookingArrayList
        notifyDataSetChanged()
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        val inflater = LayoutInflater.from(context)
        // attachToRoot is false because the card is added explicitly before returning; passing
        // true would make inflate return the container instead of the card.
        val view = inflater.inflate(R.layout.feed_list_item_booking, container, false)
        // Assumes the layout's root is a CardView; destroyItem makes the same cast on the returned
        // key.
        val cardView = view as CardView
        val bookingInfo = bookingArrayList[position]

        val nameText = cardView.findTextView(R.id.titleTextView)
        nameText.text = bookingInfo.wsName

        val dateText = cardView.findTextView(R.id.descTextView)
        dateText.text = bookingInfo.getBookingTimeString(context)

        val descText = cardView.findTextView(R.id.secondDescTextView)
        descText.text = bookingInfo.bookingTitle

        val mainImage = view.findViewById<ImageView>(R.id.backdropImageView)
        if (bookingInfo.wsImageCache != null){
            mainImage.setImageBitmap(bookingInfo.wsImageCache)
        } else {
            val url = bookingInfo.wsImageUrl
            if (!url.isNullOrEmpty() && "null" != url) {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    mainImage.loadCenterCrop(url)
                }
            }
        }

        buildUserList(view, bookingInfo)

        val moreButton = view.findViewById<ImageButton>(R.id.moreButton)

        // Each page builds its own popup menu anchored to its more button, so the menu actions
        // capture this page's booking.
        val mPopupMenu = PopupMenu(context, moreButton)
        val menuInflater = mPopupMenu.menuInflater
        if (menuInflater != null) {
            menuInflater.inflate(R.menu.action_menu_booking_feed, mPopupMenu.menu)
        }
        moreButton.setOnClickListener {mPopupMenu.show()}
        mPopupMenu.setOnMenuItemClickListener {
            // Menu items are matched by their title against string resources rather than by id, so
            // a title that differs from both strings is consumed without any action.
            if(it.title == context.getString(R.string.FeedFragment_booking_menu_edit)){
                OptixNavUtils.Bookings.showEditBooking(context, bookingInfo)
            }
            else if (it.title == context.getString(R.string.FeedFragment_booking_menu_cancel)) {
                clickListener?.onBookingListClicked(bookingInfo)
            }

            // Returning true marks every menu click as handled, including unmatched ones.
            true
        }

        // Tapping anywhere else on the card opens the booking details with the room booking type.
        view.setOnClickListener {
            OptixNavUtils.Bookings.showBooking(context, bookingInfo, Workspace.BOOKING_TYPE_ROOM)
        }

        // The pager requires the page to be added to the container here; the same view is returned
        // as its key.
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, adapterObject: Any) {
        container.removeView(adapterObject as CardView)
    }

    private fun buildUserList(convertView: CardView, bookingInfo : BookingInfo) {
        val userListLayout = convertView.findViewById<RelativeLayout>(R.id.userListLayout)
        // Clearing first keeps exactly one avatar list in the layout even if this runs on a card
        // that already holds one.
        userListLayout.removeAllViews()

        userListLayout.addView(InitialAvatarImage.getUserAvatarListLayout( context, bookingInfo,0f, 40f, 8f, 0f))
    }
}
