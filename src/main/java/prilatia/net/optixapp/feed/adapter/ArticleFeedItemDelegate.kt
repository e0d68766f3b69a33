/*
 * Shows article feed items by reusing the event row layout and the message delegate's binding. It
 * then overwrites the image, label, title and description with article data. Taps on the content
 * area are sent to an optional listener. The item is looked up by position at tap time, not
 * captured during binding.
 */
package prilatia.net.optixapp.feed.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import prilatia.net.optixapp.R
import prilatia.net.optixapp.feed.setFeedBackground
import prilatia.net.optixapp.feed.model.ArticleClickListener
import prilatia.net.optixapp.feed.model.ArticleFeedItem
import prilatia.net.optixapp.feed.model.FeedAdapterModel
import prilatia.net.optixapp.utilities.findImageView
import prilatia.net.optixapp.utilities.findTextView

class ArticleFeedItemDelegate(feed: FeedAdapterModel, context: Context, userId: Int)
    : MessageFeedItemDelegate(feed, context, userId) {
    /**
     * Read at tap time, so it can be set after view holders exist. While it is null, taps do
     * nothing.
     */
    var clickListener: ArticleClickListener? = null

    override fun isForViewType(position: Int): Boolean = itemAt(position) is ArticleFeedItem

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        // The event layout is inflated, so the view ids looked up in ArticleViewHolder are the
        // event row's ids.
        val view = inflater.inflate(R.layout.feed_list_item_event, parent, false)
        return ArticleViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int,
                                  payloads: List<Any>) {
        // The parent binds first. The four article fields set below therefore take precedence over
        // anything the parent writes to those same views.
        super.onBindViewHolder(holder, position, payloads)
        val item = itemAt(position) as ArticleFeedItem
        with(holder as ArticleViewHolder) {
            backdropImageView.setFeedBackground(context, item.getImageUrl())
            labelTextView.text = context.getString(R.string.FeedFragment_feed_item_article_title)
            titleTextView.text = item.getTitle()
            eventDescTextView.text = item.getDescription()
        }
    }

    /**
     * Extends the parent's ViewHolder so that this holder can also be handed to
     * super.onBindViewHolder.
     */
    inner class ArticleViewHolder(itemView: View) : MessageFeedItemDelegate.ViewHolder(itemView) {
        val contentLayout = itemView.findViewById<View>(R.id.content)
        val titleTextView = itemView.findTextView(R.id.eventTitleTextView)
        val eventDescTextView = itemView.findTextView(R.id.eventDescTextView)
        val labelTextView = itemView.findTextView(R.id.labelTextView)
        val backdropImageView = itemView.findImageView(R.id.backdropImageView)

        init {
            contentLayout.setOnClickListener {
                // -1 is RecyclerView.NO_POSITION, returned while the holder is detached or the
                // data is changing. Skipping it avoids calling itemAt(-1).
                if (adapterPosition != -1) {
                    clickListener?.let {
                        val item = itemAt(adapterPosition) as ArticleFeedItem
                        it.onArticleClicked(item)
                    }
                }
            }
        }
    }
}
