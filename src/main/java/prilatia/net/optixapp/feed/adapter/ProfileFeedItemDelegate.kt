/*
 * Renders a feed's profile entry as one RecyclerView row. isForViewType claims positions whose
 * item is a ProfileFeedItem, onCreateViewHolder inflates the profile layout into a
 * ProfileViewHolder, and onBindViewHolder picks the row's backdrop image. A tap on the whole row
 * is passed to clickListener along with the item at the holder's current position. The listener is
 * set from outside after construction, and taps are dropped while it is null.
 */
package prilatia.net.optixapp.feed.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import prilatia.net.optixapp.R
import prilatia.net.optixapp.api.APIAuthService
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.feed.model.FeedAdapterModel
import prilatia.net.optixapp.feed.model.ProfileClickListener
import prilatia.net.optixapp.feed.model.ProfileFeedItem
import prilatia.net.optixapp.feed.setFeedBackground
import prilatia.net.optixapp.utilities.findTextView
import prilatia.net.optixapp.utilities.isHttpUrl
import prilatia.net.optixapp.utilities.loadCenterCrop

class ProfileFeedItemDelegate(feed: FeedAdapterModel, val context: Context) : FeedAdapterDelegate(feed) {

    override fun isForViewType(position: Int) = itemAt(position) is ProfileFeedItem

    /**
     * Read when the tap happens, not when the holder is built, so a listener set after rows exist
     * still gets their clicks.
     */
    var clickListener: ProfileClickListener? = null

    private val inflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.feed_list_item_profile, parent, false)
        return ProfileViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int, payloads: List<Any>) {
        val item = itemAt(position) as ProfileFeedItem
        val vh = holder as ProfileViewHolder
        // The signed-in user is looked up again on every bind, so a new photo shows the next time
        // the row is bound.
        val user = APIAuthService.getAuthenticatedUser(context)
        // Prefer the user's own photo as backdrop; fall back to the feed image otherwise
        if (user != null && user.imageXLgPath.isHttpUrl() && !User.isUsingDefaultPhoto(user.imageXLgPath))
            vh.backdropImageView.loadCenterCrop(user.imageXLgPath)
        else
            vh.backdropImageView.setFeedBackground(context, item.image)
    }


    inner class ProfileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleTextView: TextView = itemView.findTextView(R.id.titleTextView)
        val labelTextView: TextView = itemView.findTextView(R.id.descTextView)
        val backdropImageView: ImageView = itemView.findViewById(R.id.backdropImageView)

        init {
            itemView.setOnClickListener {
                // NO_POSITION means the holder is no longer tied to an adapter row, for example
                // during removal, so the tap is ignored rather than looking up an invalid index.
                if (adapterPosition != RecyclerView.NO_POSITION)
                    clickListener?.onProfileClicked(itemAt(adapterPosition) as ProfileFeedItem)

            }
        }
   }
}
