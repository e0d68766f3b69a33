/*
 * Renders the feed's "create post" row inside a RecyclerView built from per-type delegates.
 * isForViewType claims a position when the model's item there is a CreatePostFeedItem,
 * onCreateViewHolder inflates the row, and onBindViewHolder loads the user's avatar at a size
 * computed once in init. Taps on the whole row go to clickListener.
 */
package prilatia.net.optixapp.feed.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import prilatia.net.optixapp.R
import prilatia.net.optixapp.feed.model.CreatePostFeedItem
import prilatia.net.optixapp.feed.model.FeedAdapterModel
import prilatia.net.optixapp.utilities.dpToPx
import prilatia.net.optixapp.utilities.loadUserAvatar

class CreatePostFeedItemDelegate(feed : FeedAdapterModel, context: Context) :  FeedAdapterDelegate(feed) {

    private val context : Context
    private val avatarImageSize : Int

    var clickListener: View.OnClickListener? = null

    init {
        this.context = context
        // Converted once from 40dp with dpToPx and truncated by toInt, then reused for every bind.
        this.avatarImageSize = this.context.dpToPx(40f).toInt()
    }

    override fun isForViewType(position: Int): Boolean {
        val item = this.itemAt(position)
        return item is CreatePostFeedItem
    }

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.feed_list_item_create_post, parent, false)
        return CreatePostViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int, payloads: List<Any>) {
        // Relies on isForViewType having matched this position; any other item type here would
        // throw ClassCastException.
        val item = this.itemAt(position) as CreatePostFeedItem
        val vh = holder as CreatePostViewHolder
        vh.avatarImageView.loadUserAvatar(item.avatarUrl, avatarImageSize)
    }

    inner class CreatePostViewHolder(view : View) : RecyclerView.ViewHolder(view) {

        val avatarImageView: ImageView = view.findViewById(R.id.avatarImageView)

        init {
            // The delegate's listener is read at click time, so setting it after holders exist
            // still takes effect; while null, taps are ignored.
            view.setOnClickListener {
                this@CreatePostFeedItemDelegate.clickListener?.onClick(it)
            }
        }
    }
}
