/*
 * Models a bookable resource read from JSON through Gson, which is either a single space or an
 * area holding nested spaces. A private group check (a group id present and no space id) decides
 * which raw field each public accessor returns, such as the title, id, image and space list. For
 * an area, the availability window comes from its nested entries rather than its own. Times holds
 * one start/end window and builds availability text by comparing it with the app's calendar. When
 * registered with Gson, its Deserializer parses both dates with the DateFormat it is given.
 */
package prilatia.net.optixapp.bookings.model

import android.content.Context
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Type
import java.text.DateFormat
import java.util.Date
import prilatia.net.optixapp.R
import prilatia.net.optixapp.dataModels.Image
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.invalidArg

data class ResourceAvailability(
        @Expose val venueId: Int,
        @Expose val locationId: Int,
        @Expose @SerializedName("booking_group_id") val groupId: Int?,
        @Expose @SerializedName("ws_id") private val _wsId: Int?,
        @Expose @SerializedName("name") private val _name: String?,
        @Expose @SerializedName("title") private val _title: String?,
        @Expose @SerializedName("available") internal val _times: ResourceAvailability.Times?,
        @Expose @SerializedName("image") private val _image: Image?,
        @Expose @SerializedName("available_workspaces") val availableWorkspacesCount: Int?,
        @Expose @SerializedName("workspaces") private val _workspaces: List<ResourceAvailability>?,
        @Expose @SerializedName("minimum_booking") val minimumBookingInHours: Float?,
        @Expose @SerializedName("24hour_booking") val availableAllDay: Boolean?,
        @Expose @SerializedName("max_future_days") val maxFutureDays: Int?,
        @Expose @SerializedName("maximum_booking") val maximumBooking: Float?,
        @Expose @SerializedName("no_return_minutes") val noReturnMinutes: Int?,
        @Expose val capacity: Int?,
        @Expose val description: String?
) {

    // An area takes the availability of its earliest starting space.
    val times: Times get() {
        // Spaces with null times are skipped; if no space has times, this throws via invalidArg.
        return if (_workspaces == null)
            // A single space must carry its own window, and a missing one is an error rather than
            // a default.
            _times ?: invalidArg("Resource is not area but does not have any availability data.")
        else
            _workspaces
                    .filter { it._times != null }
                    .sortedBy { it._times?.start }
                    .firstOrNull()
                    ?._times ?: invalidArg("Resource is area but does not have any spaces available.")
    }

    /**
     * Areas show the "name" field, while single spaces show "title".
     */
    val title: String? get() = if (isGroup) _name else _title


    /**
     * Falls back to -1 when the chosen id is null, for example a single space with no ws_id.
     */
    val resourceId: Int get() = (if (isGroup) groupId else _wsId) ?: -1

    /**
     * For an area, the first nested space's id is used.
     */
    val workspaceId: Int? get() = if (isGroup) workspaces?.firstOrNull()?._wsId else _wsId

    val image: Image? get() = if (isGroup) workspaces?.firstOrNull()?._image else  _image

    /**
     * A single space wraps itself in a one-element list, so both kinds yield a list.
     */
    val workspaces: List<ResourceAvailability>? get() = if (isGroup) _workspaces else arrayListOf(this)

    /**
     * A record with both ids, or with neither, counts as a single space.
     */
    private val isGroup: Boolean
        get() = groupId != null && _wsId == null

    data class Times(
            @Expose @SerializedName("start") val start: Date,
            @Expose @SerializedName("end") val end: Date
    ) {
        val startTimeInSeconds: Long
            get() {
                // Milliseconds are divided down to whole seconds, and any remainder is dropped.
                return start.time / 1000
            }

        /**
         * This is true only once the current time has passed start, and end is never checked.
         */
        fun isAvailable(context: Context): Boolean {
            val currentDate = AppUtil.getCalendarInstance(context)
            return currentDate.timeInMillis > start.time
        }

        /**
         * For a window of 10:00 to 11:30 that has already started, the duration is 90 minutes,
         * which is not over 120, so the "until" text is used. A 3-hour window gives the plain
         * "available" text instead. If the window has not started yet, the text shows its start
         * time of day.
         */
        fun getAvailableString(context: Context): String {
            val currentDate = AppUtil.getCalendarInstance(context)
            return when {
                currentDate.timeInMillis > start.time -> {
                    // The full window length from start to end is measured, not the time remaining
                    // from now.
                    val durationInMinutes = (((end.time - start.time) / 1000) / 60).toInt()
                    if (durationInMinutes > 120) {
                        context.getString(R.string.booking_duration_available)
                    } else {
                        context.getString(R.string.booking_duration_available_until, AppUtil.durationToMidStringMaxTo2Hr(context, durationInMinutes))
                    }
                }
                else -> context.getString(R.string.booking_duration_available_at,  AppUtil.timeString(context, AppUtil.getDayMinutes(context, (start.time / 1000).toInt()) ))
            }}

        class Deserializer(private val formatter: DateFormat) : JsonDeserializer<Times> {
            override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Times {
                // Both dates are read as strings under the "start" and "end" keys.
                val dtStart = json?.asJsonObject?.get("start")?.asString
                val dtEnd = json?.asJsonObject?.get("end")?.asString
                val start = formatter.parse(dtStart)
                val end = formatter.parse(dtEnd)
                return Times(start, end)
            }
        }
    }

}
