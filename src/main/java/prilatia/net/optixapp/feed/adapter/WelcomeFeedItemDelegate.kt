/*
 * Supplies the feed's welcome row: it claims positions whose item is a WelcomeFeedItem, inflates
 * the welcome layout and binds the backdrop image, and passes taps on the row to an optional
 * listener. Items are looked up by position through itemAt on the shared feed model.
 * onBindViewHolder and the click handler cast without checking, so they rely on isForViewType
 * having routed only welcome items here.
 */
package prilatia.net.optixapp.feed.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import prilatia.net.optixapp.R
import prilatia.net.optixapp.feed.setFeedBackground
import prilatia.net.optixapp.feed.model.FeedAdapterModel
import prilatia.net.optixapp.feed.model.WelcomeClickListener
import prilatia.net.optixapp.feed.model.WelcomeFeedItem
import prilatia.net.optixapp.utilities.findTextView

class WelcomeFeedItemDelegate(feed: FeedAdapterModel, val context: Context ) : FeedAdapterDelegate(feed) {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Read at tap time rather than when the holder is built, so it can be set or replaced later;
     * while null, taps do nothing.
     */
    var clickListener: WelcomeClickListener? = null

    override fun isForViewType(position: Int): Boolean {
        val item =  itemAt(position)
        return item is WelcomeFeedItem
    }

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        val view = inflater.inflate(R.layout.feed_list_item_welcome, parent, false)
        return WelcomeViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int, payloads: List<Any>) {
        // Only the backdrop is bound here; the title and label views are looked up but not filled
        // in this method.
        val item = itemAt(position) as WelcomeFeedItem
        val vh = holder as WelcomeViewHolder
        vh.backdropImageView.setFeedBackground(context, item.image)
    }

    inner class WelcomeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleTextView = itemView.findTextView(R.id.titleTextView)
        val labelTextView = itemView.findTextView(R.id.labelTextView)
        val backdropImageView = itemView.findViewById<ImageView>(R.id.backdropImageView)

        init {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View) {
                    // adapterPosition is NO_POSITION while a removal or layout is pending, and
                    // itemAt would otherwise receive -1.
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        clickListener?.onWelcomeClicked(itemAt(adapterPosition) as WelcomeFeedItem)
                    }
                }
            })
        }
    }
}
