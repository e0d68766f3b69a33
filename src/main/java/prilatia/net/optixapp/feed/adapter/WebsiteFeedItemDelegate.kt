/*
 * Renders website entries of the feed by extending the message delegate. It reuses the parent's
 * inflater but uses the event layout and its own WebsiteViewHolder. Binding runs the parent's bind
 * first, then sets the backdrop, label, title and description from the WebsiteFeedItem. Taps on
 * the content area go to clickListener along with the item at the holder's current position.
 */
package prilatia.net.optixapp.feed.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import prilatia.net.optixapp.R
import prilatia.net.optixapp.feed.model.FeedAdapterModel
import prilatia.net.optixapp.feed.model.WebsiteClickListener
import prilatia.net.optixapp.feed.model.WebsiteFeedItem
import prilatia.net.optixapp.feed.setFeedBackground
import prilatia.net.optixapp.utilities.findImageView
import prilatia.net.optixapp.utilities.findTextView

class WebsiteFeedItemDelegate(feed: FeedAdapterModel,
                              context: Context, userId: Int) : MessageFeedItemDelegate(feed, context, userId) {

    /**
     * Overridden so that this subclass claims only WebsiteFeedItem positions, not the positions
     * the parent delegate matches.
     */
    override fun isForViewType(position: Int) = itemAt(position) is WebsiteFeedItem

    var clickListener: WebsiteClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.feed_list_item_event, parent, false)
        return WebsiteViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int, payloads: List<Any>) {
        // The parent's bind runs first, so the website-specific values set below are applied after
        // it.
        super.onBindViewHolder(holder, position, payloads)

        val item = itemAt(position) as WebsiteFeedItem
        val vh = holder as WebsiteViewHolder

        vh.backdropImageView.setFeedBackground(context, item.getImageUrl())

        vh.labelTextView.run {
            // A localized string resource is passed as the argument to getWebsiteTitle. Qualified
            // with the delegate's name because inside run, this is the TextView.
            text = item.getWebsiteTitle( this@WebsiteFeedItemDelegate.context.getString(R.string.FeedFragment_feed_item_website_title))
        }

        vh.titleTextView.text = item.getTitle()

        vh.eventDescTextView.text = item.getDescription()

    }

    /**
     * Subclasses the parent's ViewHolder and adds the event-layout views that the website bind
     * fills.
     */
    inner class WebsiteViewHolder(itemView: View) : MessageFeedItemDelegate.ViewHolder(itemView) {
        val contentLayout: View = itemView.findViewById(R.id.content)
        val titleTextView: TextView = itemView.findTextView(R.id.eventTitleTextView)
        val eventDescTextView: TextView = itemView.findTextView(R.id.eventDescTextView)
        val labelTextView: TextView = itemView.findTextView(R.id.labelTextView)
        val backdropImageView: ImageView = itemView.findImageView(R.id.backdropImageView)

        init {
            // The click target is the content view, not the whole item view. A NO_POSITION check
            // skips taps on holders that are no longer tied to an adapter row.
            contentLayout.setOnClickListener {
                if (adapterPosition != RecyclerView.NO_POSITION)
                    clickListener?.onWebsiteClicked(itemAt(adapterPosition) as WebsiteFeedItem)
            }
        }
    }
}
