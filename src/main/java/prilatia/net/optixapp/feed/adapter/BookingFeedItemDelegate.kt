/*
 * Shows a booking feed item's booking list as a horizontally paged ViewPager with dot tabs. A
 * single BookingListAdapter and a single remembered page index belong to the delegate, not to each
 * holder. Every bind swaps in the item's bookings, restores the remembered page and re-attaches
 * listeners. Visibility depends on how many bookings there are.
 */
package prilatia.net.optixapp.feed.adapter

import android.content.Context
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import prilatia.net.optixapp.R
import prilatia.net.optixapp.feed.model.BookingFeedItem
import prilatia.net.optixapp.feed.model.FeedAdapterModel
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.dimen

class BookingFeedItemDelegate(feed: FeedAdapterModel, val context: Context) : FeedAdapterDelegate(feed) {
    /**
     * Updated by onPageSelected and restored on each bind, so the chosen page survives view
     * recycling. It is not reset when the booking list changes.
     */
    var pagerPosition = 0
    /**
     * Created empty and shared by every holder this delegate binds. Each bind replaces its list.
     */
    val bookingListAdapter = BookingListAdapter(context, mutableListOf())
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun isForViewType(position: Int): Boolean = itemAt(position) is BookingFeedItem

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder =
            ViewHolder(inflater.inflate(R.layout.feed_list_item_bookings_list, parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int,
                                  payloads: List<Any>) {
        val item = itemAt(position) as BookingFeedItem
        // Passes a fresh ArrayList copy rather than the item's own collection.
        bookingListAdapter.setBookingList(ArrayList(item.bookingInfos))
        with(holder as BookingFeedItemDelegate.ViewHolder) {
            // 0 bookings hides both views. 1 booking shows the pager without dots. 2 or more show
            // both.
            if (item.bookingInfos.size <= 1) {
                tabLayout.visibility = View.GONE
                if (item.bookingInfos.isEmpty()) {
                    viewPager.visibility = View.GONE
                } else {
                    viewPager.visibility = View.VISIBLE
                }
            } else {
                tabLayout.visibility = View.VISIBLE
                viewPager.visibility = View.VISIBLE
            }

            // If the vertical spacing resolves to 16px, the pager gets 8px of top and bottom
            // padding. With clipToPadding off, neighbouring pages show inside the side padding.
            val marginHalf = context.dimen(R.dimen.feed_item_vertical_spacing) / 2
            val sidePadding = context.dimen(R.dimen.feed_item_horizontal_spacing)
            viewPager.adapter = bookingListAdapter
            viewPager.clipToPadding = false
            viewPager.setPadding(sidePadding.toInt(), marginHalf.toInt(), sidePadding.toInt(),
                    marginHalf.toInt())
            // Puts a 4dp gap, converted to pixels, between adjacent pages.
            viewPager.pageMargin = AppUtil.dpToPixel(4f)
            // Set after the adapter is attached, so the restored index applies to the new list.
            viewPager.currentItem = pagerPosition

            // Holders are recycled, so without this every bind would add another listener.
            // Clearing also removes TabLayout's listener, which is why setupWithViewPager runs
            // afterwards.
            viewPager.clearOnPageChangeListeners()
            viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float,
                                            positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                    pagerPosition = position
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })
            // With autoRefresh set to true, the dots are rebuilt when the adapter's data changes.
            tabLayout.setupWithViewPager(viewPager, true)
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val viewPager = itemView.findViewById<ViewPager>(R.id.viewPager)
        val tabLayout = itemView.findViewById<TabLayout>(R.id.tabDots)
    }
}
