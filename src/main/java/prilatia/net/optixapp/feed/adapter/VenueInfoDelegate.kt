/*
 * Shows the selected venue's name in a single feed row and lets the user tap it to switch venues.
 * onBindViewHolder sets the name and adds a drop-down arrow only when venueLocations holds more
 * than one entry. SwitchViewHolder attaches the tap handler once, when the holder is created, and
 * looks up the item at tap time. Taps go to clickListener, which stays null until it is set from
 * outside.
 */
package prilatia.net.optixapp.feed.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import prilatia.net.optixapp.R
import prilatia.net.optixapp.feed.model.FeedAdapterModel
import prilatia.net.optixapp.feed.model.VenueInfoFeedItem
import prilatia.net.optixapp.feed.model.VenueItemClickListener
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.OptixViewUtils
import prilatia.net.optixapp.utilities.findTextView

class VenueInfoDelegate(feed: FeedAdapterModel, val context: Context): FeedAdapterDelegate(feed) {
    override fun isForViewType(position: Int) = itemAt(position) is VenueInfoFeedItem

    var clickListener: VenueItemClickListener? = null

    private val inflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.feed_list_item_venue_switch, parent, false)
        return SwitchViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int, payloads: List<Any>) {
        val item = itemAt(position) as VenueInfoFeedItem
        val vh = holder as SwitchViewHolder
        vh.venueNameTxtView.run {
            // A null selectedLocation shows an empty name instead of stale text from a recycled
            // row.
            text = item.selectedLocation?.name ?: ""
            isClickable = true
            //show a drop-down arrow only when there is more than one venue to switch to
            if (item.venueLocations.size > 1) {
                // Inside run, the bare context is the TextView's own context, not the delegate's.
                val dropDownArrowDrawable = ContextCompat.getDrawable(context, R.drawable.ic_arrow_down)
                OptixViewUtils.addTextViewDrawable(this, null, null,
                        dropDownArrowDrawable, null, R.color.black, 0)
                // Qualified with the delegate's name so the delegate's context is used, not the
                // TextView's.
                AppUtil.setTextViewDrawableColor( this@VenueInfoDelegate.context, this, R.color.black)
            } else {
                OptixViewUtils.addTextViewDrawable(this, null, null,
                        null, null, 0, 0)
            }

        }
    }


    inner class SwitchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val venueNameTxtView: TextView = itemView.findTextView(R.id.venueNameTextView)

        init {
            // Only the name text is tappable, not the whole row.
            venueNameTxtView.setOnClickListener {
                if (adapterPosition != RecyclerView.NO_POSITION)
                    clickListener?.onSwitchVenueClicked(itemAt(adapterPosition) as VenueInfoFeedItem)

            }
        }
    }
}
