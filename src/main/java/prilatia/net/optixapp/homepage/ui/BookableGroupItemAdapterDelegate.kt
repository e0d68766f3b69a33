/*
 * Binds a homepage group's bookable workspaces into a RecyclerView, one card per WorkspaceItem, as
 * a GroupAdapterDelegate. Each bind sets the title, loads the large image at a size computed from
 * the screen width, shows availability text and colours a status dot from the workspace times. A
 * tap passes the bound WorkspaceItem to the optional click listener.
 */
package prilatia.net.optixapp.homepage.ui

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import prilatia.net.optixapp.R
import prilatia.net.optixapp.homepage.model.WorkspaceItem
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.findImageView
import prilatia.net.optixapp.utilities.findTextView
import prilatia.net.optixapp.utilities.loadCenterCrop

class BookableGroupItemAdapterDelegate(private val context: Context, private val items: List<WorkspaceItem>, val clickListener: GroupItemRecyclerView.GroupItemClickListener?) : GroupItemRecyclerView.GroupAdapterDelegate() {

    private val inflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.list_item_homepage_workspace, parent, false)
        return WorkspaceViewHolder(view)
    }

    override fun itemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int, payloads: List<Any>) {
        (holder as WorkspaceViewHolder).apply {
            val ws = items[position]
            this.titleTextView.text = ws.workspace.title

            // The width is the screen width minus 48dp twice. The height uses Int division, which
            // rounds the width down to a multiple of 4, so the image is about square: 985 px gives
            // 985 / 4 = 246, times 4 = 984.
            val calculatedWidth = AppUtil.getScreenWidth(context) - AppUtil.dpToPixel(48F) - AppUtil.dpToPixel(48F)
            val calculatedHeight = (calculatedWidth / 4) * 4

            val imageUrl = ws.workspace.image?.large
            // The URL must be non-empty, not the text "null" and use http or https. Otherwise the
            // drawable is cleared so a recycled card doesn't show another workspace's image.
            if (!imageUrl.isNullOrEmpty() && imageUrl != "null" && (imageUrl?.startsWith("http://") == true || imageUrl?.startsWith("https://") == true)) {
                imageView.loadCenterCrop(imageUrl, calculatedWidth, calculatedHeight)
            } else {
                imageView.setImageDrawable(null)
            }

            this.itemView.setOnClickListener {
                clickListener?.onGroupItemClicked(ws)
            }

            this.availableTextView.text = ws.workspace.times.getAvailableString(context)
            // A green dot marks the workspace as available when isAvailable returns true, and a
            // yellow dot marks every other case.
            if (ws.workspace.times.isAvailable(context)) {
                availableImageView.setBackgroundResource(R.drawable.workspace_status_circle_green)
            } else {
                availableImageView.setBackgroundResource(R.drawable.workspace_status_circle_yellow)
            }
        }
    }

    class WorkspaceViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findImageView(R.id.wsImageView)
        val titleTextView: TextView = itemView.findTextView(R.id.titleTextView)
        val availableImageView: ImageView = itemView.findViewById(R.id.availableImageView)
        val availableTextView: TextView = itemView.findTextView(R.id.availableTextView)
    }
}
