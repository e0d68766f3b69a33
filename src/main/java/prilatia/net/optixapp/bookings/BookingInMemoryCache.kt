/*
 * Stores booking lists and resource availability in a MemoryCache under string keys, each wrapped
 * with its save time from timeSource. A read looks up the key, keeps the entry only if
 * isValid(now, ONE_MINUTE) holds, and unwraps its list. A missing or rejected entry therefore
 * yields no list.
 */
package prilatia.net.optixapp.bookings

import io.reactivex.Flowable

import java.util.concurrent.TimeUnit

import prilatia.net.optixapp.api.APIBookingService
import prilatia.net.optixapp.bookings.model.ResourceAvailability
import prilatia.net.optixapp.dataModels.BookingInfo
import prilatia.net.optixapp.persistence.MemoryCache
import prilatia.net.optixapp.utilities.TimeSource

/**
 * Keeps bookings and resource availability in memory; cached entries are valid for one minute.
 */
class BookingInMemoryCache(
    private val memory: MemoryCache,
    private val timeSource: TimeSource
) : BookingLocalDataStore {

    companion object {
        /**
         * 60,000 ms, the age limit passed to isValid on every read.
         */
        private val ONE_MINUTE = TimeUnit.MINUTES.toMillis(1)
    }

    data class InMemoryBookings(val list: List<BookingInfo>, val timestamp: Long)
        : MemoryCache.TimelyObject(timestamp)

    data class InMemoryResourceAvailability(val list: List<ResourceAvailability>, val timestamp: Long)
        : MemoryCache.TimelyObject(timestamp)

    override fun getBookings(category: APIBookingService.MyBookingsCategory): Flowable<List<BookingInfo>> =
            memory.get<InMemoryBookings>(category.toString())
                    .filter { it.isValid(now, ONE_MINUTE) }
                    .map { it.list }
                    .toFlowable()


    /**
     * Shares the category toString key with getBookings, so a save replaces the earlier list for
     * that category.
     */
    override fun saveBookings(bookingInfos: List<BookingInfo>, category: APIBookingService.MyBookingsCategory) =
            memory.put(category.toString(), InMemoryBookings(bookingInfos, now))

    /**
     * The active_ prefix keeps active lists apart from the plain list of the same category.
     */
    override fun getActiveBookings(category: APIBookingService.MyBookingsCategory): Flowable<List<BookingInfo>> =
            memory.get<InMemoryBookings>("active_${category.toString()}")
                    .filter { it.isValid(now, ONE_MINUTE) }
                    .map { it.list }
                    .toFlowable()

    override fun saveActiveBookings(bookingInfos: List<BookingInfo>, category: APIBookingService.MyBookingsCategory) =
            memory.put("active_${category.toString()}", InMemoryBookings(bookingInfos, now))

    /**
     * The key is the spec's hashCode in decimal, so specs with equal hashCode share one entry and
     * the later save wins.
     */
    override fun saveAvailableResources(spec: BookingPlanner.BookingSpec, availability: List<ResourceAvailability>) =
            memory.put(spec.hashCode().toString(), InMemoryResourceAvailability(availability, now))

    override fun getResourceAvailability(spec: BookingPlanner.BookingSpec): Flowable<List<ResourceAvailability>> =
            memory.get<InMemoryResourceAvailability>(spec.hashCode().toString())
                    .filter { it.isValid(now, ONE_MINUTE) }
                    .map { it.list }
                    .toFlowable()

    override fun invalidateMemory() = memory.invalidate()

    /**
     * Removes only the DESK and ROOM active entries; plain lists and availability stay.
     */
    override fun invalidateActiveBooking() {
        memory.remove("active_${APIBookingService.MyBookingsCategory.DESK}")
        memory.remove("active_${APIBookingService.MyBookingsCategory.ROOM}")
    }

    /**
     * Being a getter, it reads the clock on each use, so saves stamp the call time and filters
     * compare at read time.
     */
    private val now get() = timeSource.currentTimeMillis()
}
