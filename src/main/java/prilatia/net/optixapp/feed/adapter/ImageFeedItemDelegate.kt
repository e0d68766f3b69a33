/*
 * Binds image posts by first running its parent's message binding. It then sets the photo box to a
 * width:height ratio derived from the image's own size and loads the photo scaled to the available
 * width. Holders reuse the event layout, with the event-only views hidden.
 */
package prilatia.net.optixapp.feed.adapter

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import prilatia.net.optixapp.R
import prilatia.net.optixapp.feed.model.FeedAdapterModel
import prilatia.net.optixapp.feed.model.ImageFeedItem
import prilatia.net.optixapp.feed.model.MessageFeedItem
import prilatia.net.optixapp.feed.setFeedPhotoImage
import prilatia.net.optixapp.utilities.findImageView
import prilatia.net.optixapp.utilities.findTextView
import prilatia.net.optixapp.utilities.AppUtil

class ImageFeedItemDelegate(feed: FeedAdapterModel, context: Context, userId: Int) : MessageFeedItemDelegate(feed, context, userId) {

    override fun isForViewType(position: Int): Boolean {
        return itemAt(position) is ImageFeedItem
    }

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        return ImageViewHolder(inflater.inflate(R.layout.feed_list_item_event, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int, payloads: List<Any>) {
        // Runs the parent binding first so the shared message views are filled before the
        // image-specific ones.
        super.onBindViewHolder(holder, position, payloads)

        val item = itemAt(position) as ImageFeedItem
        holder as ImageViewHolder

        // Available width is the screen width minus 32dp: 1000 px left and a 2000x1500 image give
        // a scale of 0.5 and a load height of 750 px.
        val screenWidth = AppUtil.getScreenWidth(context) - AppUtil.dpToPixel(32F)
        val screenRatio = screenWidth.toDouble() / item.width
        val screenHeight = (item.height * screenRatio).toInt()

        val imageRatio = (item.height.toDouble() / item.width)
        val baseWidthRatio = 4

        // Height is taken against a base width of 4 and clamped to 2..5: 2000x1500 gives
        // round(3.0) = 3, so "4:3"; 1000x3000 gives 12, capped to "4:5"; 2000x500 gives 1, raised
        // to "4:2".
        var heightRatio = Math.round(baseWidthRatio * imageRatio).toInt()
        heightRatio = Math.min(heightRatio, 5)
        heightRatio = Math.max(heightRatio, 2)

        val ratioString = String.format("%d:%d", baseWidthRatio, heightRatio)

        // The ratio is rewritten on every bind because a recycled holder may still carry the
        // constraint of a differently shaped image.
        val set = ConstraintSet()
        set.clone(holder.contentLayout)
        set.setDimensionRatio(holder.backdropImageView.id, ratioString)
        set.applyTo(holder.contentLayout)

        holder.backdropImageView.setFeedPhotoImage(context, item.attachedImage, screenWidth, screenHeight)
    }

    inner class ImageViewHolder(itemView: View): ViewHolder(itemView) {

        val contentLayout: ConstraintLayout = itemView.findViewById(R.id.content)
        val titleTextView= itemView.findTextView(R.id.eventTitleTextView)
        val eventDescTextView = itemView.findTextView(R.id.eventDescTextView)
        val labelTextView = itemView.findTextView(R.id.labelTextView)
        val backdropImageView = itemView.findImageView(R.id.backdropImageView)
        val backdrop = itemView.findViewById<View>(R.id.backDrop)

        init {

            labelTextView.visibility = View.GONE
            titleTextView.visibility = View.GONE
            eventDescTextView.visibility = View.GONE
            backdrop.visibility = View.GONE

            contentLayout.setOnClickListener {
                // Taps are ignored when the row has no position, and the cast requires the item
                // there to be a MessageFeedItem.
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    messageClickListener?.onDetailClicked(adapterPosition, itemAt(adapterPosition) as MessageFeedItem, itemView)
                }
            }
        }
    }
}
