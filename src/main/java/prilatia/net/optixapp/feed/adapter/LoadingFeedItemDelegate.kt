/*
 * Adapter delegate for the feed's placeholder rows. It claims a position whose item is a
 * LoadingFeedItem, inflates one fixed layout for it, and wraps that view in a holder with no
 * behaviour of its own.
 */
package prilatia.net.optixapp.feed.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import prilatia.net.optixapp.R
import prilatia.net.optixapp.feed.model.FeedAdapterModel
import prilatia.net.optixapp.feed.model.LoadingFeedItem

/**
 * Renders the placeholder rows shown while the feed loads. They carry no data, so nothing is bound.
 */
class LoadingFeedItemDelegate(feed: FeedAdapterModel, val context: Context) : FeedAdapterDelegate(feed) {
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Matching is by item class alone, so each item made by LoadingFeedItem.generateLoadingItems
     * gets this delegate.
     */
    override fun isForViewType(position: Int): Boolean = itemAt(position) is LoadingFeedItem

    /**
     * Inflated with attachToRoot false because RecyclerView adds the row to its parent itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder =
            LoadingViewHolder(inflater.inflate(R.layout.feed_list_item_loading, parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int, payloads: List<Any>) {
    }

    class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
