/*
 * Binds profile items into member card rows inside a grouped recycler view. onCreateViewHolder
 * inflates the card layout, and the ViewHolder looks up its views once. onBindViewHolder fills the
 * name, profession, avatar and label from items[position]. A tap on a row hands its item to the
 * optional listener, so with a null listener taps do nothing.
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
import prilatia.net.optixapp.utilities.isNotNull
import prilatia.net.optixapp.utilities.loadAvatar
import prilatia.net.optixapp.widgets.ProfileHeadImageView

class ProfileCardsItemAdapterDelegate(
        val context: Context,
        val items: List<ProfileItem>,
        val clickListener: GroupItemRecyclerView.GroupItemClickListener?
) : GroupItemRecyclerView.GroupAdapterDelegate() {

    private val inflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.list_item_member_card, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int, payloads: List<Any>) {
        // position must lie in 0 until items.size, the count itemCount reports, and the cast
        // assumes the holder came from this delegate's onCreateViewHolder.
        val item = items[position]
        val vh = holder as ViewHolder
        vh.nameTextView.setText(item.member?.fullName ?: "")
        vh.professionTextView.setText(item.member?.profession ?: "")

        val imageUrl: String? = item.member?.images?.xlarge
        // The avatar is loaded only when a member exists; a missing xlarge URL is passed as an
        // empty string, sized at 80 dp, with the member's name and surname.
        item.member?.let {
            vh.profileImageView.loadAvatar(imageUrl
                    ?: "", AppUtil.dpToPixel(80f), item.member.name, item.member.surname)
        }

        vh.labelTextView.setText(item.labelText ?: "")
        // INVISIBLE rather than GONE keeps the label's space in the layout when there is no label
        // text.
        if (item.labelText.isNotNull()) {
            vh.labelTextView.visibility = View.VISIBLE
        } else {
            vh.labelTextView.visibility = View.INVISIBLE
        }
        // The listener is replaced on every bind, so a recycled row reports the item it now shows
        // rather than its previous one.
        vh.itemView.setOnClickListener { clickListener?.onGroupItemClicked(item) }
    }

    override fun itemCount(): Int {
        return items.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val profileImageView = itemView.findViewById(R.id.profileImage) as ProfileHeadImageView
        val nameTextView = itemView.findTextView(R.id.nameTextView)
        val labelTextView = itemView.findTextView(R.id.labelTextView)
        val professionTextView = itemView.findTextView(R.id.professionTextView)

        init {
            // Runs once per holder at creation, not on each bind, so presence drawing stays off
            // for every card.
            profileImageView.setDrawPresenceState(false)
        }
    }
}
