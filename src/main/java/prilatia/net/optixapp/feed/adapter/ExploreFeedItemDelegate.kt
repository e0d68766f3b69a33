/*
 * Plugs explore rows into the feed adapter. isForViewType claims positions that hold an
 * ExploreFeedItem, onCreateViewHolder inflates the explore layout, and onBindViewHolder sets the
 * item's image as the backdrop. Payloads are ignored, so every bind redraws the image.
 */
package prilatia.net.optixapp.feed.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import prilatia.net.optixapp.R
import prilatia.net.optixapp.feed.model.ExploreClickListener
import prilatia.net.optixapp.feed.model.ExploreFeedItem
import prilatia.net.optixapp.feed.model.FeedAdapterModel
import prilatia.net.optixapp.feed.setFeedBackground

/**
 * Renders ExploreFeedItem rows as a backdrop image; clicks are reported through clickListener,
 * which may stay null.
 */
class ExploreFeedItemDelegate(feed: FeedAdapterModel, val context: Context) : FeedAdapterDelegate(feed) {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    var clickListener: ExploreClickListener? = null

    override fun isForViewType(position: Int): Boolean = itemAt(position) is ExploreFeedItem

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.feed_list_item_explore, parent, false)
        return ExploreViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int, payloads: List<Any>) {
        // The casts rely on isForViewType having matched this position.
        val item = itemAt(position) as ExploreFeedItem
        val vh = holder as ExploreViewHolder
        vh.backdropImageView.setFeedBackground(context, item.image)
    }

    inner class ExploreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val backdropImageView: ImageView = itemView.findViewById(R.id.backdropImageView)

        init {
            // The listener is set once per holder and looks up the item at click time, so a
            // recycled holder reports the row it currently shows.
            itemView.setOnClickListener {
                // A click on a row that is being removed or not yet laid out (NO_POSITION) is
                // dropped.
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    clickListener?.onExploreClicked(itemAt(adapterPosition) as ExploreFeedItem)
                }
            }
        }
    }
}
