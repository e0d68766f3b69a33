/*
 * Serves footer rows in a delegate-driven feed list: it claims positions holding a FooterFeedItem
 * and inflates the footer layout for them.
 */
package prilatia.net.optixapp.feed.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import prilatia.net.optixapp.R
import prilatia.net.optixapp.feed.model.FeedAdapterModel
import prilatia.net.optixapp.feed.model.FooterFeedItem
import prilatia.net.optixapp.utilities.findTextView

/**
 * Because the class is open, subclasses can reuse its context and inflater.
 */
open class FooterFeedItemDelegate(feed: FeedAdapterModel, val context: Context): FeedAdapterDelegate(feed){

    val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun isForViewType(position: Int): Boolean {
        return itemAt(position) is FooterFeedItem
    }

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.feed_list_item_footer, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int, payloads: List<Any>) {
        // This cast throws if the holder was created by another delegate, so the adapter must bind
        // each holder through the delegate that created it.
        holder as ViewHolder

        val item = itemAt(position) as FooterFeedItem
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleTextView: TextView = itemView.findTextView(R.id.titleTextView)
    }
}
