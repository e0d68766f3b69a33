/*
 * Keeps booking specs in memory, in a pool of immutable records keyed by generated integer ids. A
 * room or desk spec is created first, and changes go through an Editor that copies the stored spec
 * under a fresh id, so every edit yields a new id and leaves the earlier spec readable under its
 * old one. Callers pass ids around and resolve them with getSpec, which throws when an id is not
 * in the pool. Companion helpers convert minute durations and work out a booking's end time from
 * its type and default flags.
 */
package prilatia.net.optixapp.bookings

import android.content.Context
import android.util.SparseArray
import java.util.Random
import java.util.concurrent.TimeUnit
import prilatia.net.optixapp.bookings.model.BookingPaymentMethod
import prilatia.net.optixapp.bookings.model.BookingSpecExpiredException
import prilatia.net.optixapp.bookings.model.ResourceAvailability
import prilatia.net.optixapp.dataModels.BookingCost
import prilatia.net.optixapp.dataModels.Workspace
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.TimeSource

class BookingPlanner(private val timeSource: TimeSource) {
    /**
     * Only the start time and booking type are required; every other field stays null until an
     * Editor sets it.
     */
    data class BookingSpec(
        val startTimeInSeconds: Int,
        val bookingType: String,
        val endTimeInSeconds: Int? = null,
        val durationInSeconds: Int? = null,
        val selectedResource: ResourceAvailability? = null,
        val capacity: Int? = null,
        val paymentMethod: BookingPaymentMethod? = null,
        val costs: BookingCost? = null,
        val title: String? = null,
        val notes: String? = null,
        val participants: List<String>? = null,
        val defaultStartTime: Boolean? = null,
        val defaultEndTime: Boolean? = null,
        val skypeMeeting: Boolean? = null,
        val amenities: ArrayList<Int>? = null,
        val lowHourlyPrice: Int? = null,
        val highHourlyPrice: Int? = null,
        val searchTitle: String? = null,
        val onlyFavorite: Boolean? = null
    )

    /**
     * Shared by the planner and its Editors; entries are added by newSpec and save and read by
     * getSpec.
     */
    private val pool = SparseArray<BookingSpec>()

    private fun newSpec(
        startTime: Int,
        bookingType: String
    ): Int {
        /**
         * The id is taken before the spec exists, so generatePoolId only checks it against ids
         * already in the pool.
         */
        val id = generatePoolId()
        pool.put(
            id, BookingSpec(
                startTime, bookingType
            )
        )
        return id
    }

    fun newRoomSpec(startTime: Int) =
        newSpec(
            startTime, Workspace.BOOKING_TYPE_ROOM
        )

    fun newDeskSpec(startTime: Int) =
        newSpec(
            startTime, Workspace.BOOKING_TYPE_DESK
        )

    /**
     * Any id that was never stored ends up here as a BookingSpecExpiredException rather than a
     * null spec.
     */
    @Throws(BookingSpecExpiredException::class)
    fun getSpec(specId: Int): BookingSpec =
        pool[specId]
            ?: throw BookingSpecExpiredException(
                specId
            )

    fun editor(bookingSpecId: Int): Editor =
        Editor(
            this,
            bookingSpecId
        )

    class Editor(
        private val planner: BookingPlanner,
        private val specId: Int
    ) {
        // Each property starts as null, and null means "keep the stored value", so an Editor
        // cannot clear a field back to null except durationInSeconds through defaultEndTime.
        var startTimeInSeconds: Int? = null
        var endTimeInSeconds: Int? = null
        var durationInSeconds: Int? = null
        var selectedResource: ResourceAvailability? = null
        var capacity: Int? = null
        var paymentMethod: BookingPaymentMethod? = null
        var costs: BookingCost? = null
        var title: String? = null
        var notes: String? = null
        var participants: List<String>? = null
        var defaultStartTime: Boolean? = null
        var defaultEndTime: Boolean? = null
        var skypeMeeting: Boolean? = null
        var amenities: ArrayList<Int>? = null
        var lowHourlyPrice: Int? = null
        var highHourlyPrice: Int? = null
        var searchTitle: String? = null
        var onlyFavorite: Boolean? = null

        // Runs the block on this editor and then saves; callers must switch to the returned id to
        // see the changes. Because every save starts from specId, calling edit twice on one editor
        // creates two sibling specs, not a chain.
        fun edit(func: Editor.() -> Unit): Int {
            func(this)
            return save()
        }

        // Stores the edited spec under a new id; unset fields keep the old spec's values.
        private fun save(): Int {
            // Throws before a new id is allocated if specId is not in the pool, so a failed save
            // leaves the pool unchanged.
            val oldSpec = planner.getSpec(specId)
            val newId = planner.generatePoolId()

            val newSpec = oldSpec.copy(
                startTimeInSeconds = startTimeInSeconds
                    ?: oldSpec.startTimeInSeconds,
                endTimeInSeconds = endTimeInSeconds
                    ?: oldSpec.endTimeInSeconds,
                // A default end time drops any previously chosen duration
                durationInSeconds = durationInSeconds
                    ?: if (defaultEndTime == true) null else oldSpec.durationInSeconds,
                selectedResource = selectedResource
                    ?: oldSpec.selectedResource,
                capacity = capacity
                    ?: oldSpec.capacity,
                paymentMethod = paymentMethod
                    ?: oldSpec.paymentMethod,
                costs = costs
                    ?: oldSpec.costs,
                title = title
                    ?: oldSpec.title,
                notes = notes
                    ?: oldSpec.notes,
                participants = participants
                    ?: oldSpec.participants,
                defaultStartTime = defaultStartTime
                    ?: oldSpec.defaultStartTime,
                defaultEndTime = defaultEndTime
                    ?: oldSpec.defaultEndTime,
                skypeMeeting = skypeMeeting
                    ?: oldSpec.skypeMeeting,
                amenities = amenities
                    ?: oldSpec.amenities,
                lowHourlyPrice = lowHourlyPrice
                    ?: oldSpec.lowHourlyPrice,
                highHourlyPrice = highHourlyPrice
                    ?: oldSpec.highHourlyPrice,
                searchTitle = searchTitle
                    ?: oldSpec.searchTitle,
                onlyFavorite = onlyFavorite
                    ?: oldSpec.onlyFavorite
            )

            planner.pool.put(
                newId, newSpec
            )

            return newId
        }
    }

    companion object {
        /**
         * Returns null for zero or negative input, e.g. 30 gives 1800 while 0 gives null.
         */
        fun durationMinuteToSeconds(durationInMinute: Int) =
            if (durationInMinute > 0) durationInMinute * 60 else null

        fun calculateEndTime(
            context: Context,
            bookingType: String,
            startTimeInSeconds: Int,
            durationInSeconds: Int?,
            defaultStartTime: Boolean?,
            defaultEndTime: Boolean?
        ): Int {
            val cal =
                AppUtil.getCalendarInstance(
                    context, startTimeInSeconds, 24 * 60
                )

            return when {
                // A default end time wins over the booking type and any duration, and the end
                // comes from the calendar's time in seconds.
                defaultEndTime == true ->
                    TimeUnit.MILLISECONDS.toSeconds(
                        cal.timeInMillis
                    ).toInt()
                // Rooms with a default start time also take the calendar time; other rooms and all
                // other types add the duration, treating a null duration as 0, e.g. start 3600
                // plus 1800 ends at 5400.
                bookingType == Workspace.BOOKING_TYPE_ROOM ->
                    if (defaultStartTime == true)
                        TimeUnit.MILLISECONDS.toSeconds(
                            cal.timeInMillis
                        ).toInt()
                    else
                        startTimeInSeconds + (durationInSeconds ?: 0)
                else ->
                    startTimeInSeconds + (durationInSeconds ?: 0)
            }
        }
    }

    // Pool ids are the current time in seconds minus a small random offset
    private fun generatePoolId() =
        generateSequence { timeSource.currentTimeSeconds() - Random().nextInt(100) }
            .first { pool.indexOfKey(it) < 0 }
}
