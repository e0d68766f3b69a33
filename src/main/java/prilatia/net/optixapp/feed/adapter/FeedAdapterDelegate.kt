/*
 * Defines the contract for one view type in a delegate-driven feed list: each delegate says
 * whether it handles a position, then creates and binds its holder, reading items through itemAt.
 */
package prilatia.net.optixapp.feed.adapter

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import prilatia.net.optixapp.feed.model.FeedAdapterModel
import prilatia.net.optixapp.feed.model.FeedItem

abstract class FeedAdapterDelegate(private val feed: FeedAdapterModel){
    abstract fun isForViewType(position: Int): Boolean
    abstract fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder
    abstract fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int, payloads: List<Any>)

    fun itemAt(position: Int): FeedItem {
        return feed.feedItems[position]
    }
}
