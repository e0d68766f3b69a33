/*
 * Binds a list of available resources to workspace_item rows, showing title, capacity, image,
 * favourite state and an availability badge. The badge compares the selected timestamp with each
 * resource's availability window, converted to minutes of the day. A row click goes to one shared
 * listener. A like click reports the position and the opposite favourite flag to the optional
 * callback but leaves the list unchanged. A later rebind carrying a LikePayload makes the like
 * view animate its new state.
 */
package prilatia.net.optixapp.bookings.resource

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import java.util.concurrent.TimeUnit
import prilatia.net.optixapp.R
import prilatia.net.optixapp.bookings.model.AvailableResourceListItem
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.loadCenterCrop
import prilatia.net.optixapp.widgets.LikeView

class RoomListingListAdapter(private val context: Context,
                             val resources: List<AvailableResourceListItem>,
                             private val listener: View.OnClickListener,
                             val selectedTimestamp: Int,
                             private val callback: AdapterCallback?) : RecyclerView.Adapter<RoomListingListAdapter.RoomViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    /**
     * The venue timezone is read once and applied only to the availability start and end times;
     * the selected-time conversion passes no zone.
     */
    private val timezone = AppUtil.getVenueTimezone(context)

    override fun getItemCount(): Int {
        return resources.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RoomViewHolder {
        val view = inflater.inflate(R.layout.workspace_item, parent, false)
        val holder = RoomViewHolder(view)
        // The same listener serves every row and receives the clicked item view, not a position.
        holder.itemView.setOnClickListener(listener)
        holder.likeView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                callback?.also {
                    // The position is read at click time rather than captured here, because
                    // holders are recycled. NO_POSITION, which can occur while layout changes are
                    // pending, is ignored so that resources is never indexed with an invalid
                    // value.
                    val position = holder.adapterPosition
                    if (position == RecyclerView.NO_POSITION) return
                    val favorite = resources[position].isFavorite
                    // The list is not modified here, so the heart keeps its old state until the
                    // callback's owner updates the data and rebinds the row.
                    it.onFavoriteStatusChanged(position, !favorite)
                }
            }
        })

        return holder
    }

    override fun onBindViewHolder(holder: RoomViewHolder, position: Int) {
        // A full bind uses an empty payload list, so the like state is set without animation.
        onBindViewHolder(holder, position, ArrayList())
    }

    override fun onBindViewHolder(holder: RoomViewHolder, position: Int, payloads: MutableList<Any>) {

        val listItem = resources[position]

        holder.titleTextView.text = listItem.availability.title
        holder.numTextView.text = String.format("%d", listItem.availability.capacity)

        setAvailabilityLabel(listItem, holder.statusTextView)

        // Clearing the image first stops a recycled holder from showing the previous row's picture
        // when this item has no usable URL.
        holder.workspaceImageView.setImageDrawable(null)
        listItem.availability.image?.large?.let {
            if (it.isNotEmpty()) {
                if ("null" != it) {
                    if (it.startsWith("http://") || it.startsWith("https://")) {
                        holder.workspaceImageView.loadCenterCrop(it)
                    }
                }
            }
        }


        // Animation happens only for partial binds whose payloads include a LikePayload, for
        // example notifyItemChanged(position, LikePayload()).
        val animate = payloads.any {
            when (it) {
                is LikePayload -> true
                else -> false
            }
        }


        if (listItem.isFavorite) {
            holder.likeView.like(animate)
        } else {
            holder.likeView.unlike(animate)
        }
    }

    private fun setAvailabilityLabel(listItem: AvailableResourceListItem, statusLabel: TextView) {

        statusLabel.visibility = View.VISIBLE

        var selectedTime = AppUtil.roundUpUnixTimestamp(selectedTimestamp)
        // For today, the start time is not placed earlier than fifteen minutes ago
        val currentTime = AppUtil.getCurrentTimeInterval() - 900
        // The clamp applies only to today. If it is 10:40 now and 09:00 was selected today, the
        // comparison uses 10:25.
        if (AppUtil.isToday(context, selectedTime) && selectedTime < currentTime) {
            selectedTime = currentTime
        }

        val hPadding = AppUtil.dpToPixel(10F).toInt()
        val vPadding = AppUtil.dpToPixel(5F).toInt()

        val timestampMinutes = AppUtil.getDayMinutes(context, selectedTime)
        // The availability times are in milliseconds, so they are divided by 1000 to get Unix
        // seconds before the minute-of-day conversion.
        val availabilityStart = AppUtil.getDayMinutes(context, (listItem.availability.times.start.time / 1000).toInt(), timezone)
        val availabilityEndMinutes = AppUtil.getDayMinutesWithHour0As24(context, (listItem.availability.times.end.time / 1000).toInt(), timezone)

        // A resource counts as available now only when its start minute exactly equals the
        // selected minute. Any other start, earlier or later, gets the red "available at" label.
        // For example, a selected time and start of 600 with an end of 690 give 90 minutes, which
        // shows the "available until" text; an end of 780 gives 180 minutes and the plain
        // "available" text.
        if (timestampMinutes == availabilityStart) {
            val durationAvailable = availabilityEndMinutes - availabilityStart
            // The threshold is 120 minutes, so exactly two hours still takes the "until" branch.
            if (durationAvailable > TimeUnit.HOURS.toMinutes(2L)) {
                statusLabel.text = context.getString(R.string.booking_duration_available)
            } else {
                statusLabel.text = context.getString(R.string.booking_duration_available_until, AppUtil.durationToMidStringMaxTo2Hr(context, durationAvailable))
            }

            val background = ContextCompat.getDrawable(context, R.drawable.rounded_corner_layout_workspace)
            val textColor = ContextCompat.getColor(context, R.color.invoice_paid)
            statusLabel.background = background
            statusLabel.setTextColor(textColor)
            statusLabel.setPadding(hPadding, vPadding, hPadding, vPadding)
        } else {
            // Both branches set the text, background, colour and padding, because a recycled label
            // may still carry the other branch's style.
            val background = ContextCompat.getDrawable(context, R.drawable.rounded_corner_layout_workspace_red)
            val textColor = ContextCompat.getColor(context, R.color.scheduler_text_occupied)
            statusLabel.text = context.getString(R.string.booking_duration_available_at, AppUtil.timeString(context, availabilityStart))
            statusLabel.background = background
            statusLabel.setTextColor(textColor)
            statusLabel.setPadding(hPadding, vPadding, hPadding, vPadding)
        }
    }

    /**
     * LikePayload is a marker: only its type is checked, and it carries no data.
     */
    class LikePayload

    /**
     * The callback is optional; when it is null, like clicks do nothing.
     */
    interface AdapterCallback {
        fun onFavoriteStatusChanged(position: Int, favorite: Boolean)
    }

    /**
     * Child views are looked up once per holder and reused on every bind.
     */
    class RoomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleTextView: TextView = itemView.findViewById(R.id.workspaceTitleView)
        val numTextView: TextView = itemView.findViewById(R.id.numTextView)
        val workspaceImageView: ImageView = itemView.findViewById(R.id.workspaceMainImageView)
        val statusTextView: TextView = itemView.findViewById(R.id.statusTextView)
        val likeView: LikeView = itemView.findViewById(R.id.likeButton)
    }
}
