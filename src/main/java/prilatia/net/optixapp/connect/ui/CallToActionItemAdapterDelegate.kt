/*
 * Binds call-to-action items to rows in a grouped recycler view. Each row gets its title,
 * description and image from the ActionItem at its position. The view holder looks up its three
 * views once and passes a row click, with its item, to the optional listener.
 */
package prilatia.net.optixapp.connect.ui

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import prilatia.net.optixapp.R
import prilatia.net.optixapp.homepage.model.ActionItem
import prilatia.net.optixapp.homepage.ui.GroupItemRecyclerView
import prilatia.net.optixapp.utilities.findTextView
import prilatia.net.optixapp.utilities.loadCenterCrop

class CallToActionItemAdapterDelegate(
        val context: Context,
        val items: List<ActionItem>,
        val clickListener: GroupItemRecyclerView.GroupItemClickListener?) : GroupItemRecyclerView.GroupAdapterDelegate() {

    private val inflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.list_item_connect_call_to_action, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int, payloads: List<Any>) {
        // The position indexes the items list directly, so it must stay below itemCount.
        val action = items[position]
        with(holder as ViewHolder) {
            actionTitle.text = action.title
            actionDescription.text = action.description
            val url = action.image
            // An image is loaded only for a non-empty http or https URL, and the literal string
            // "null" counts as missing. Otherwise the ImageView is cleared.
            if (null != url && !url.isEmpty() && "null" != url) {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    imageView.loadCenterCrop(url)
                } else {
                    // Clearing matters because holders are recycled. Without it, a row with no
                    // usable URL, such as "/img/a.png", would keep the previous row's image.
                    imageView.setImageDrawable(null)
                }
            } else {
                imageView.setImageDrawable(null)
            }
        }
    }

    override fun itemCount(): Int {
        return items.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val actionTitle = itemView.findTextView(R.id.actionTitle)
        val imageView: ImageView = itemView.findViewById(R.id.actionImage)
        val actionDescription = itemView.findTextView(R.id.actionDescription)

        init {
            itemView.setOnClickListener {
                // A holder that was removed or is not yet laid out reports NO_POSITION, which
                // would be an invalid index into items.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                // With no listener, the click is ignored.
                clickListener?.onGroupItemClicked(items[adapterPosition])
            }
        }

    }
}
