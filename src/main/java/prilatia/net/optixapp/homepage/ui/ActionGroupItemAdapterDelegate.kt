/*
 * Binds a homepage group's action tiles, such as booking desks, rooms or meetings and checking in,
 * into a RecyclerView through the GroupAdapterDelegate contract. onCreateViewHolder picks a
 * full-size or compact layout from the item count and stores that choice in singleItem.
 * onBindViewHolder then reads singleItem to pick large or small icons, so holders must be created
 * before they are bound. Clicks are passed to the optional GroupItemClickListener, and exactly two
 * items resize each tile to half the screen width.
 */
package prilatia.net.optixapp.homepage.ui

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import prilatia.net.optixapp.R
import prilatia.net.optixapp.homepage.model.ActionItem
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.findImageView
import prilatia.net.optixapp.utilities.findTextView

class ActionGroupItemAdapterDelegate(val context: Context, private var items: List<ActionItem>, val clickListener: GroupItemRecyclerView.GroupItemClickListener?) : GroupItemRecyclerView.GroupAdapterDelegate() {
    private val inflater = LayoutInflater.from(context)

    /**
     * Set only in onCreateViewHolder and read during binding, so large icons only match the
     * full-size layout if items is unchanged between creation and binding.
     */
    private var singleItem = false

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        singleItem = itemCount() == 1
        val view = if (singleItem) inflater.inflate(R.layout.list_item_homepage_action_full_size, parent, false) else inflater.inflate(R.layout.list_item_homepage_action, parent, false)
        return ActionItemViewHolder(view)
    }

    class ActionItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleTextView = itemView.findTextView(R.id.titleTextView)
        val iconImageView = itemView.findImageView(R.id.iconImageView)
    }

    override fun itemCount(): Int = items.size

    class CheckInLoadingPayload

    class CheckInChangedPayload(val adapterPosition: Int)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int, payloads: List<Any>) {
        val item = items[position]

        holder as ActionItemViewHolder
        holder.titleTextView.text = item.title

        /**
         * Each known type gets a large or small icon to match the inflated layout, and any other
         * type clears the background with 0.
         */
        when (item.type) {
            "book-desk" -> {
                if (singleItem) {
                    holder.iconImageView.setBackgroundResource(R.drawable.ic_desks_large)
                } else {
                    holder.iconImageView.setBackgroundResource(R.drawable.ic_desks)
                }
            }
            "book-room" -> {
                if (singleItem) {
                    holder.iconImageView.setBackgroundResource(R.drawable.ic_rooms_large)
                } else {
                    holder.iconImageView.setBackgroundResource(R.drawable.ic_rooms)
                }
            }
            "book-meeting" -> {
                if (singleItem) {
                    holder.iconImageView.setBackgroundResource(R.drawable.ic_meeting_large)
                } else {
                    holder.iconImageView.setBackgroundResource(R.drawable.ic_home_meeting)
                }
            }
            "check-in" -> {
                if (item.type == "check-in") {
                    // A null checkIn or a null checkedIn counts as not checked in, so the tile
                    // offers "Check in".
                    if (item.checkIn?.checkedIn == true) {
                        if (singleItem) {
                            holder.iconImageView.setBackgroundResource(R.drawable.ic_checked_in_large)
                        } else {
                            holder.iconImageView.setBackgroundResource(R.drawable.ic_checked_in)
                        }
                        holder.titleTextView.text = "Checked in"
                    } else {
                        if (singleItem) {
                            holder.iconImageView.setBackgroundResource(R.drawable.ic_checked_out_large)
                        } else {
                            holder.iconImageView.setBackgroundResource(R.drawable.ic_checked_out)
                        }
                        holder.titleTextView.text = "Check in"
                    }
                }
            }
            else -> {
                // Clearing the background stops a recycled holder from keeping an icon bound for
                // an earlier type.
                holder.iconImageView.setBackgroundResource(0)
            }
        }

        holder.itemView.setOnClickListener {
            // The position is read again at click time instead of capturing position, so a tile
            // that has moved still reports its current item. NO_POSITION, given while the holder
            // is detached or a layout is pending, ignores the click.
            val clickedPosition = holder.adapterPosition
            if (clickedPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            val item = items[clickedPosition]
            clickListener?.onGroupItemClicked(item)
        }

        /**
         * Only CardView roots get tinted: "blank" items use isabelline and every other type uses
         * grey_filler.
         */
        if (holder.itemView is CardView) {
            if (item.type == "blank") {
                (holder.itemView as CardView).setCardBackgroundColor(ContextCompat.getColor(context, R.color.isabelline))
            } else {
                (holder.itemView as CardView).setCardBackgroundColor(ContextCompat.getColor(context, R.color.grey_filler))
            }
        }

        /**
         * With exactly two tiles each one takes half the screen minus 20dp, for example 1080 / 2 −
         * 60 = 480 px if dpToPixel(20F) returns 60.
         */
        if (items.size == 2) {
            holder.itemView.layoutParams?.apply {
                this.width = (AppUtil.getScreenWidth(context) / 2) - AppUtil.dpToPixel(20F)
            }
        }
    }
}
