/*
 * Binds a homepage group's article cards into a RecyclerView as a GroupAdapterDelegate. Each card
 * shows a title, a description and an optional image loaded with loadCenterCrop. A tap passes the
 * bound article to the optional click listener.
 */
package prilatia.net.optixapp.homepage.ui

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import prilatia.net.optixapp.R
import prilatia.net.optixapp.homepage.model.ArticleItem
import prilatia.net.optixapp.utilities.findImageView
import prilatia.net.optixapp.utilities.findTextView
import prilatia.net.optixapp.utilities.loadCenterCrop

class ArticleGroupItemAdapterDelegate(context: Context, private val items: List<ArticleItem>, val clickListener: GroupItemRecyclerView.GroupItemClickListener?) : GroupItemRecyclerView.GroupAdapterDelegate() {

    private val inflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        // The layout is chosen from the item count when the holder is created, so a single article
        // gets the full-size card.
        return if (itemCount() == 1) {
            val view = inflater.inflate(R.layout.list_item_homepage_article_full_size, parent, false)
            ArticleViewHolder(view)
        } else {
            val view = inflater.inflate(R.layout.list_item_homepage_article, parent, false)
            ArticleViewHolder(view)
        }
    }

    override fun itemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int, payloads: List<Any>) {
        (holder as ArticleViewHolder).apply {
            val item = items[position]
            this.titleTextView.text = item.title
            this.linkTextView.text = item.description
            val imageUrl = item.getImageUrl()
            if (!imageUrl.isNullOrEmpty() && imageUrl != "null" && (imageUrl?.startsWith("http://") == true || imageUrl?.startsWith("https://") == true)) {
                imageView.loadCenterCrop(imageUrl)
            } else {
                imageView.setImageDrawable(null)
            }

            // The listener keeps the item from bind time, so it relies on the view being bound
            // again whenever items shift.
            this.itemView.setOnClickListener {
                clickListener?.onGroupItemClicked(item)
            }
        }
    }

    class ArticleViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val imageView = itemView.findImageView(R.id.articleImageView)
        val titleTextView = itemView.findTextView(R.id.titleTextView)
        val linkTextView = itemView.findTextView(R.id.linkTextView)
    }
}
