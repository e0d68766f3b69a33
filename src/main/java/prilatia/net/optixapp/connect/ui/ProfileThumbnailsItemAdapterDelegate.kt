/*
 * Binds member items as small thumbnails with initials, a 56 dp avatar and a presence marker.
 * onBindViewHolder reads items[position] and maps the member's presence status to one of the
 * ProfileHeadImageView presence calls. On a tap it marks the item to show a bottom menu before
 * passing it to the optional listener.
 */
package prilatia.net.optixapp.connect.ui

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import prilatia.net.optixapp.R
import prilatia.net.optixapp.homepage.model.ProfileItem
import prilatia.net.optixapp.homepage.ui.GroupItemRecyclerView
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.findTextView
import prilatia.net.optixapp.utilities.loadAvatar
import prilatia.net.optixapp.widgets.ProfileHeadImageView

class ProfileThumbnailsItemAdapterDelegate(
        val context: Context,
        val items: List<ProfileItem>,
        val clickListener: GroupItemRecyclerView.GroupItemClickListener?
) : GroupItemRecyclerView.GroupAdapterDelegate() {

    private val inflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.list_item_member_thumb, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int, payloads: List<Any>) {
        val item = items[position]
        val vh = holder as ViewHolder
        // Shows fullInitial rather than the full name; an absent member gives an empty label.
        vh.nameTextView.setText(item.member?.fullInitial ?: "")

        val imageUrl: String? = item.member?.images?.xlarge
        // The avatar is loaded only when a member exists, with a missing xlarge URL passed as an
        // empty string.
        item.member?.let {
            vh.profileImageView.loadAvatar(imageUrl
                    ?: "", AppUtil.dpToPixel(56f), item.member.name, item.member.surname)
        }

        // Presence
        val status: String? = item.member?.presence?.status ?: "unknown"
        // status falls back to "unknown" when the member, presence or status is null. For example,
        // a member with no presence takes the else branch and gets setUnknownPresenceState, while
        // "away" calls setInVenue with false.
        when (status) {
            "in_location" -> vh.profileImageView.setInLocation(true, false)
            "in_venue" -> vh.profileImageView.setInVenue(true, false)
            "away" -> vh.profileImageView.setInVenue(false, false)
            else /* unknown */ -> vh.profileImageView.setUnknownPresenceState()
        }

        vh.itemView.setOnClickListener {
            // The flag is set on the item itself before the callback, so the listener sees
            // showBottomMenu as true; nothing here sets it back.
            item.showBottomMenu = true
            clickListener?.onGroupItemClicked(item)
        }
    }

    override fun itemCount(): Int {
        return items.size
    }

    /**
     * Declared inner, so each holder keeps a reference to the delegate that created it.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val profileImageView = itemView.findViewById(R.id.profileImage) as ProfileHeadImageView
        val nameTextView = itemView.findTextView(R.id.nameTextView)
    }
}
