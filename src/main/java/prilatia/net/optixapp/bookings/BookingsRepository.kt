/*
 * Coordinates booking work by combining an in-memory cache, remote booking API calls and a planner
 * that holds draft booking specs by id. Read queries concatenate a cached source with a remote one
 * and keep only the first list emitted, so a cached value wins unless the caller forces the remote
 * path. Remote results are written back to the cache as they pass through. Create, cancel, extend
 * and update clear the in-memory bookings on success, so later reads go to the network. One
 * TimeSource instance feeds the cache, the planner and the cancel decision.
 */
package prilatia.net.optixapp.bookings

import io.reactivex.Flowable
import io.reactivex.Single
import retrofit2.Retrofit
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.api.APIBookingService
import prilatia.net.optixapp.bookings.model.BookingCosts
import prilatia.net.optixapp.bookings.model.ResourceAvailability
import prilatia.net.optixapp.dataModels.BookingInfo
import prilatia.net.optixapp.dataModels.MemberPlan
import prilatia.net.optixapp.dataModels.SchedulerItemInfo
import prilatia.net.optixapp.persistence.MemoryCache
import prilatia.net.optixapp.user.AuthManager
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.TimeSource
import prilatia.net.optixapp.utilities.invalidArg
import prilatia.net.optixapp.utilities.rx.withDefaultThreading
import prilatia.net.optixapp.venue.VenueManager
import prilatia.net.optixapp.venue.venueLocation.VenueLocation
import java.util.TimeZone

/**
 * Retrofit, memoryCache and authManager are only used to build the collaborators below; app and
 * venueManager are kept for later calls.
 */
class BookingsRepository(
        private val app: PrilatiaApplication,
        retrofit: Retrofit,
        memoryCache: MemoryCache,
        authManager: AuthManager,
        private val venueManager: VenueManager
) {

    /**
     * The cache, the planner and cancelBooking all read time from this same instance.
     */
    private val timeSource = TimeSource()
    private val bookingsLocalStorage = BookingInMemoryCache(memoryCache, timeSource)
    private val bookingAPI = BookingAPI(retrofit, app, authManager, venueManager)

    /**
     * Public so callers can edit specs; getPlannedBooking and createBooking look specs up here by
     * id.
     */
    val planner = BookingPlanner(timeSource)

    /**
     * The default start is computed at each call, with true passed for rooms and false for desks
     * in planDeskBooking.
     */
    fun planRoomBooking(startTime: Int = BookingScheduler.calculateFirstPossibleStartTimestampForToday(app, true)) =
            planner.newRoomSpec(startTime)

    fun planDeskBooking(startTime: Int = BookingScheduler.calculateFirstPossibleStartTimestampForToday(app, false)) =
            planner.newDeskSpec(startTime)

    /**
     * getSpec runs when this method is called, not on subscription, because Flowable.just takes a
     * value that is already computed.
     */
    fun getPlannedBooking(specId: Int): Flowable<BookingPlanner.BookingSpec> = Flowable.just(planner.getSpec(specId))

    fun invalidateActiveBooking() = bookingsLocalStorage.invalidateActiveBooking()

    fun invalidateMemory() = bookingsLocalStorage.invalidateMemory()

    // region: availability search queries
    fun getResourceAvailability(venueId: Int, specId: Int, omitCache: Boolean = false)
            : Flowable<List<ResourceAvailability>> {
        // Both sources resolve the spec first; the remote branch saves its result to the cache,
        // keyed by spec.
        val read = getPlannedBooking(specId).flatMap { bookingsLocalStorage.getResourceAvailability(it) }
        val remote = getPlannedBooking(specId).flatMap { remoteGetWorkspacesAvailability(venueId, it) }
        // With omitCache the cache is skipped entirely; otherwise concat subscribes to the cache
        // first and reaches the network only if the cache completes without emitting, and take(1)
        // stops after the first list.
        return (if (omitCache) remote else Flowable.concat(read, remote).take(1L)).withDefaultThreading()
    }
    // endregion

    // region: bookings queries
    fun getBooking(bookingId: Int): Single<BookingInfo> = (bookingAPI.getBooking(bookingId)).withDefaultThreading()

    fun getBookings(invalidateCache: Boolean,
                    category: APIBookingService.MyBookingsCategory,
                    timeFilter: APIBookingService.MyBookingsTimeFilter
    ): Flowable<List<BookingInfo>> {
        // The cache is looked up by category alone, so timeFilter only shapes the remote request.
        val read = bookingsLocalStorage.getBookings(category)
        val remote = bookingAPI.getBookings(category, timeFilter)
                .toFlowable()
                .doOnNext { bookingsLocalStorage.saveBookings(it, category) }

        return (if (invalidateCache) remote else Flowable.concat(read, remote).take(1L)).withDefaultThreading()
    }

    fun getActiveBookings(invalidateCache: Boolean, category: APIBookingService.MyBookingsCategory)
            : Flowable<List<BookingInfo>> {
        val read = bookingsLocalStorage.getActiveBookings(category)
        // Active bookings are the NOW time filter and are stored apart from the general list via
        // saveActiveBookings.
        val remote = bookingAPI.getBookings(category, APIBookingService.MyBookingsTimeFilter.NOW)
                .toFlowable()
                .doOnNext { bookingsLocalStorage.saveActiveBookings(it, category) }

        return (if (invalidateCache) remote else Flowable.concat(read, remote).take(1L)).withDefaultThreading()
    }

    /**
     * The delete path returns the API's Boolean as is, while the end-now path maps any success to
     * true; no default threading is applied here.
     */
    fun cancelBooking(booking: BookingInfo): Flowable<Boolean> {
        // A booking whose check-in is still ahead is cancelled outright; one at or past its
        // check-in time (equality included) is updated with endNow = true instead. Either path
        // clears the in-memory bookings on success.
        return (if (booking.checkinTime > timeSource.currentTimeSeconds()) {
                    // Delete future bookings
                    bookingAPI.cancelBooking(booking.bookingId)
                } else {
                    // Cancel active bookings
                    bookingAPI.updateBooking(
                            bookingId = booking.bookingId,
                            endNow = true
                    ).map { true }
                })
                        .doOnSuccess { invalidateMemory() }
                        .toFlowable()
    }

    /**
     * planId and planType default from plan, so passing only plan fills both, while an explicit
     * planId or planType overrides that field alone.
     */
    fun validateBooking(workspacesIds: List<Int>,
                        startInSeconds: Int? = null,
                        bookingId: Int? = null,
                        durationInSecond: Int? = null,
                        plan: MemberPlan? = null,
                        planId: Int? = plan?.planId,
                        planType: MemberPlan.Type? = plan?.planType,
                        useBestPlan: Int? = null
    ): Flowable<BookingCosts> {
        // Either a start time or a booking id is required, and duration is required in every case.
        if(startInSeconds == null && bookingId == null) invalidArg("You must pass either start time or booking ID")
        if(durationInSecond == null) invalidArg("You must pass duration at this stage.")

        return bookingAPI.validateBooking(workspacesIds, startInSeconds, bookingId, durationInSecond, planId, planType, useBestPlan)
                .toFlowable()
    }

    /**
     * firstOrError turns a spec lookup that emits nothing into an error before any API call is
     * made.
     */
    fun createBooking(bookingSpecId: Int) = getPlannedBooking(bookingSpecId).firstOrError()
            .flatMap {
                // Collects the workspace ids of the selected resource; with no resource selected
                // the list stays empty, and null ids are dropped by filterNotNull below.
                val workspaces: List<Int?> = ArrayList<Int?>()
                        .apply { it.selectedResource?.workspaces?.forEach { add(it.workspaceId) } }


                bookingAPI.createBooking(
                        workspaces.filterNotNull(),
                        it.startTimeInSeconds,
                        it.durationInSeconds,
                        it.paymentMethod?.plan?.planId,
                        it.paymentMethod?.plan?.planType,
                        it.paymentMethod?.invoiceType,
                        it.title,
                        it.notes,
                        it.participants,
                        it.skypeMeeting
                )
            }
            .doOnSuccess { invalidateMemory() }


    /**
     * Only the duration is sent; the API's Single is returned without default threading.
     */
    fun extendBooking(bookingId: Int, durationInSeconds: Int) = bookingAPI.updateBooking(
            bookingId = bookingId,
            durationInSecond = durationInSeconds
    ).doOnSuccess { invalidateMemory() }

    fun updateBooking(bookingId: Int,
                      startInSeconds: Int? = null,
                      durationInSecond: Int? = null,
                      planId: Int? = null,
                      planType: MemberPlan.Type? = null,
                      title: String? = null,
                      notes: String? = null,
                      participants: List<String>? = null)
            : Single<Boolean> {

        // Any successful response is mapped to true after the cache is cleared, so callers never
        // see a false result on success.
        return bookingAPI.
                updateBooking(bookingId, startInSeconds, durationInSecond, null, planId, planType, title, notes, participants)
                .doOnSuccess {
                    invalidateMemory()
                }
                .map { true }
    }

    /**
     * The timeZone argument goes only to the request; scheduler items are built with the venue
     * timezone derived from the workspace id.
     */
    fun getBookingsForWorkspace(workspace: Int, timestampInSecond: Int, timeZone: TimeZone): Flowable<List<SchedulerItemInfo>> {
        return (bookingAPI
                .getBookingsForWorkspace(workspace, timestampInSecond, timeZone)
                .map { BookingScheduler.createSchedulerItemsFromBookings(app, AppUtil.getVenueTimezone(app, VenueLocation.getLocationFromWorkspaceId(workspace)), it) }
                .toFlowable()
        ).withDefaultThreading()
    }

    // endregion



    // region: availability search queries
    private fun remoteGetWorkspacesAvailability(venueId: Int, spec: BookingPlanner.BookingSpec): Flowable<List<ResourceAvailability>> {
        // Calculate the correct end timestamp
        val endTime: Int = if ((spec.endTimeInSeconds ?: -1) != -1 && (spec.endTimeInSeconds != null))
            // The spec's own end time is used only when it is non-null and not -1; for example, a
            // spec with null or -1 falls through to calculateEndTime, which works from booking
            // type, start, duration and the default start and end times.
            spec.endTimeInSeconds!!
        else BookingPlanner.calculateEndTime(app,
                spec.bookingType, spec.startTimeInSeconds, spec.durationInSeconds,
                spec.defaultStartTime, spec.defaultEndTime)


        // organizationId comes from venueManager.getVenueId() while venueId is the caller's
        // argument; the result is saved under this spec so the cache branch of
        // getResourceAvailability can serve it next time.
        return bookingAPI.getWorkspacesAvailability(
                organizationId = venueManager.getVenueId(),
                venueId = venueId,
                bookingType = spec.bookingType,
                fromInSeconds = spec.startTimeInSeconds,
                toInSeconds = endTime,
                durationInSeconds = spec.durationInSeconds,
                capacity = spec.capacity,
                groupId = spec.selectedResource?.groupId,
                amenities = spec.amenities,
                lowHourlyPrice = spec.lowHourlyPrice,
                highHourlyPrice = spec.highHourlyPrice,
                searchTitle = spec.searchTitle,
                onlyFavorite = spec.onlyFavorite)
                .toFlowable()
                .doOnNext { bookingsLocalStorage.saveAvailableResources(spec, it) }

    }
    // endregion
    fun acceptBookingInvitation(bookingId: Int): Single<Boolean> =
        (bookingAPI.acceptBookingInvitation(bookingId)).withDefaultThreading()

    /**
     * Invitation responses, unlike booking changes, leave the in-memory cache untouched.
     */
    fun declineBookingInvitation(bookingId: Int): Single<Boolean> =
            (bookingAPI.declineBookingInvitation(bookingId)).withDefaultThreading()

    /**
     * Same shape as accept and decline: the API's Boolean with default threading.
     */
    fun maybeBookingInvitation(bookingId: Int): Single<Boolean> =
            (bookingAPI.maybeBookingInvitation(bookingId)).withDefaultThreading()
}
