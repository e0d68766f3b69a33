/*
 * Renders event rows in the feed by extending the message delegate. It claims positions holding an
 * EventFeedItem, inflates the event layout, runs the parent's binding on the holder, then fills
 * the backdrop, fixed label, title and event time. EventViewHolder extends the parent's
 * ViewHolder, so the same holder is handed to the parent's binding first. Taps on the content area
 * report the event at the holder's current position to clickListener.
 */
package prilatia.net.optixapp.feed.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import prilatia.net.optixapp.R
import prilatia.net.optixapp.feed.model.EventClickListener
import prilatia.net.optixapp.feed.model.EventFeedItem
import prilatia.net.optixapp.feed.model.FeedAdapterModel
import prilatia.net.optixapp.feed.setFeedBackground
import prilatia.net.optixapp.utilities.findImageView
import prilatia.net.optixapp.utilities.findTextView

class EventFeedItemDelegate(feed : FeedAdapterModel, context : Context, userId : Int) : MessageFeedItemDelegate (feed, context, userId) {

    var clickListener : EventClickListener? = null

    override fun isForViewType(position: Int): Boolean {
        val item = this.itemAt(position)
        return item is EventFeedItem
    }

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.feed_list_item_event, parent, false)
        return EventViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int, payloads: List<Any>) {
        // The parent's binding runs before the event fields are filled, so the values set below
        // are applied last on every bind.
        super.onBindViewHolder(holder, position, payloads)
        val item = this.itemAt(position) as EventFeedItem
        val eh = holder as EventViewHolder

        eh.backdropImageView.setFeedBackground(context, item.getImageUrl())

        // The label is the same fixed string resource for every event row.
        eh.labelTextView.text = context.getString(R.string.FeedFragment_feed_item_event_title)
        eh.titleTextView.text = item.getTitle()
        eh.eventDescTextView.text = item.getEventTimeString(context)
    }

    /**
     * Declared inner so the click handler can read the delegate's clickListener and itemAt.
     */
    inner class EventViewHolder(view : View) : MessageFeedItemDelegate.ViewHolder(view) {

        val contentLayout: View = view.findViewById(R.id.content)
        val titleTextView: TextView = view.findTextView(R.id.eventTitleTextView)
        val eventDescTextView: TextView = view.findTextView(R.id.eventDescTextView)
        val labelTextView: TextView = view.findTextView(R.id.labelTextView)
        val backdropImageView: ImageView = view.findImageView(R.id.backdropImageView)

        init {
            // Only the content layout receives the click, not the whole row view.
            contentLayout.setOnClickListener {
                // -1 is RecyclerView.NO_POSITION, reported when the holder is not bound to a
                // position, such as during removal; such clicks are dropped, and otherwise the
                // item is looked up at click time.
                if (adapterPosition != -1) {
                    clickListener?.onEventClicked(itemAt(adapterPosition) as EventFeedItem)
                }
            }
        }
    }
}
