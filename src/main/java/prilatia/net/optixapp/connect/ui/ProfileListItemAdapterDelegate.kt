/*
 * Binds profile items into list rows that show either a member or an organization, chosen by the
 * item's type string. onBindViewHolder looks up items[position] and sends member rows to
 * bindMember and organization rows to bindOrganization. Both fill the same name, description and
 * logo views from different fields. It then wires the row click to the optional listener. In both
 * cases the square logo is loaded at 56 dp.
 */
package prilatia.net.optixapp.connect.ui

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import prilatia.net.optixapp.R
import prilatia.net.optixapp.homepage.model.ProfileItem
import prilatia.net.optixapp.homepage.ui.GroupItemRecyclerView
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.findTextView
import prilatia.net.optixapp.utilities.loadSquareAvatar
import prilatia.net.optixapp.utilities.unsupported

class ProfileListItemAdapterDelegate(
        val context: Context,
        val items: List<ProfileItem>,
        val clickListener: GroupItemRecyclerView.GroupItemClickListener?
) : GroupItemRecyclerView.GroupAdapterDelegate() {

    private val inflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.list_item_connect_profile, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int, payloads: List<Any>) {
        val item = items[position]
        val vh = holder as ViewHolder

        // Only "member" and "organization" are handled; any other type, a null one included, goes
        // to unsupported, and the click listener below is set only if that call returns.
        when (item.type) {
            "member" -> bindMember(item, vh)
            "organization" -> bindOrganization(item, vh)
            else -> unsupported("Unsupported profile list item type.")
        }

        // The listener is reassigned on each bind, so a recycled row reports its current item.
        vh.itemView.setOnClickListener { clickListener?.onGroupItemClicked(item) }
    }

    private fun bindMember(item: ProfileItem, vh: ViewHolder) {
        // For members the description view holds the profession.
        vh.nameTextView.setText(item.member?.fullName)
        vh.descTextView.setText(item.member?.profession)
        item.member?.let {
            // A null xlarge URL becomes an empty string before loading, and the member's name and
            // surname are passed alongside it.
            vh.logoImageView.loadSquareAvatar(item.member.images.xlarge
                    ?: "", AppUtil.dpToPixel(56f), item.member.name, item.member.surname)
        }
    }

    private fun bindOrganization(item: ProfileItem, vh: ViewHolder) {
        vh.nameTextView.setText(item.organization?.name)
        vh.descTextView.setText(item.organization?.profile)
        item.organization?.let {
            // Organizations have no surname, so an empty string fills that argument, while the
            // logo URL is passed as it stands.
            vh.logoImageView.loadSquareAvatar(item.organization.logo,
                    AppUtil.dpToPixel(56f), item.organization.name, "")
        }
    }

    override fun itemCount(): Int {
        return items.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val logoImageView = itemView.findViewById(R.id.logoImageView) as ImageView
        val nameTextView = itemView.findTextView(R.id.nameTextView)
        val descTextView = itemView.findTextView(R.id.descTextView)
        val profileButton: View = itemView.findViewById(R.id.profileButton)
    }
}
