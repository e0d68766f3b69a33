/*
 * Renders date separator rows in the feed: isForViewType claims positions holding a DateFeedItem,
 * and binding writes the item's date-difference text into a single TextView. The class is open and
 * keeps its context and inflater as public values; the inflater is created once in init and reused
 * for every row created.
 */
package prilatia.net.optixapp.feed.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import prilatia.net.optixapp.R
import prilatia.net.optixapp.feed.model.DateFeedItem
import prilatia.net.optixapp.feed.model.FeedAdapterModel
import prilatia.net.optixapp.utilities.findTextView

open class DateFeedItemDelegate(feed : FeedAdapterModel, context: Context) : FeedAdapterDelegate(feed) {

    val context : Context
    val inflater : LayoutInflater


    init {
        this.context = context
        // Created once here instead of per onCreateViewHolder call.
        this.inflater = LayoutInflater.from(this.context)
    }

    override fun isForViewType(position: Int): Boolean {
        val item = this.itemAt(position)
        return item is DateFeedItem
    }

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.feed_list_item_date, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int, payloads: List<Any>) {
        val vh = holder as ViewHolder
        val item = this.itemAt(position) as DateFeedItem
        // The text is computed at bind time with the context, so a recycled holder always shows
        // the text for its current item.
        vh.titleTextView.text = item.getDateDifference(context)
    }

    class ViewHolder(view : View) : RecyclerView.ViewHolder(view) {
        val titleTextView : TextView = view.findTextView(R.id.titleTextView)
    }
}
