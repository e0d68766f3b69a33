/*
 * Binds each available desk item to a row that shows its title, available count, a status line and
 * a thumbnail. The venue timezone and the selected time's minute of day are computed once at
 * construction and reused for every row. The status compares the selected minute with the item's
 * start minute: matching items show either an available label or a remaining duration, and the
 * others show their start time. Every row shares one click listener, and getItem maps a position
 * back to its item.
 */
package prilatia.net.optixapp.bookings.desk

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import java.util.TimeZone
import java.util.concurrent.TimeUnit

import prilatia.net.optixapp.R
import prilatia.net.optixapp.bookings.model.AvailableResourceListItem
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.setText
import prilatia.net.optixapp.utilities.loadCenterCrop

class DeskListingListAdapter(
        private val context: Context,
        private val data: List<AvailableResourceListItem>,
        private val listener: View.OnClickListener,
        selectedTimestamp: Int
) : RecyclerView.Adapter<DeskListingListAdapter.DeskViewHolder>() {

    private val timezone: TimeZone = AppUtil.getVenueTimezone(context)
    /**
     * selectedTimestamp is in seconds, the same unit that onBindViewHolder derives for resource
     * start and end, so both sides of the minute comparison match.
     */
    private val selectedTimeMinutes = AppUtil.getDayMinutes(context, selectedTimestamp, timezone)

    private val inflater = LayoutInflater.from(context)

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeskViewHolder {
        val view = inflater.inflate(R.layout.workspace_desk_item, parent, false)
        val viewHolder = DeskViewHolder(view)

        // The shared listener receives only the clicked view, not the item.
        viewHolder.itemView.setOnClickListener(listener)

        return viewHolder
    }

    override fun onBindViewHolder(holder: DeskViewHolder, position: Int) {
        val deskAvailability = data[position]

        holder.titleTextView.setText(deskAvailability.availability.title, "No title")

        // A null count is shown as 1.
        val availableCount = deskAvailability.availability.availableWorkspacesCount ?: 1

        holder.numTextView.text = context.getString(R.string.desksListing_available_count_label, availableCount)

        // Date.time is in milliseconds, so it is divided by 1000 to get seconds and then truncated
        // to Int.
        val resourceStart = (deskAvailability.availability.times.start.time / 1000).toInt()
        val resourceEnd = (deskAvailability.availability.times.end.time / 1000).toInt()

        val availabilityStartTimeMinutes = AppUtil.getDayMinutes(context, resourceStart, timezone)
        val availabilityEndTimeMinutes = AppUtil.getDayMinutesWithHour0As24(context, resourceEnd, timezone)

        // For example, if the selected time and the availability start are both 540 (09:00) and
        // the end is 720, the duration is 180, which is over 120, so the available label is shown.
        // An end of 600 gives 60, which is shown as a duration.
        if (selectedTimeMinutes == availabilityStartTimeMinutes) {
            val durationAvailableMinutes = availabilityEndTimeMinutes - availabilityStartTimeMinutes

            if (durationAvailableMinutes > TimeUnit.HOURS.toMinutes(2)) {
                holder.statusTextView.text = context.getString(R.string.generic_available)
            } else {
                holder.statusTextView.text = AppUtil.durationToMidString(context, durationAvailableMinutes)
            }
        } else {
            holder.statusTextView.text = AppUtil.timeString(context, availabilityStartTimeMinutes)
        }

        // Holders are recycled, so the previous row's image is cleared first. Without this, a row
        // with no usable URL would keep showing a stale thumbnail.
        holder.workspaceImageView.setImageDrawable(null)
        val imageUrl = deskAvailability.availability.image?.thumb
        // Empty values and the literal text "null" are skipped, and only http or https URLs are
        // loaded.
        if (!imageUrl.isNullOrEmpty() && imageUrl != "null") {
            if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
                holder.workspaceImageView.loadCenterCrop(imageUrl)
            }
        }
    }

    fun getItem(position: Int) = data[position]

    class DeskViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleTextView: TextView = itemView.findViewById(R.id.workspaceTitleView)
        val numTextView: TextView = itemView.findViewById(R.id.numTextView)

        val workspaceImageView: ImageView = itemView.findViewById(R.id.workspaceMainImageView)

        val statusTextView: TextView = itemView.findViewById(R.id.statusTextView)
    }
}
