/*
 * Turns a customer's search input into an edited booking spec, loads availability for it and
 * pushes list items or warnings to an attached view. loadWorkspacesAvailability reads the selected
 * venue location, writes times and filters into the planner through setBookingTimes, remembers the
 * returned spec ID, then fetches, filters and maps availability before subscribing. The view is
 * held only between onViewAttached and onViewDetached, and detaching drops pending loads.
 * confirmResourceSelection acts only after a load has set newBookingSpecId.
 */
package prilatia.net.optixapp.bookings.resource

import android.os.Bundle
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.activities.bookings.RoomListingActivity
import prilatia.net.optixapp.bookings.BookingPlanner
import prilatia.net.optixapp.bookings.BookingsRepository
import prilatia.net.optixapp.bookings.asListItems
import prilatia.net.optixapp.bookings.filterOutEmptyBookingGroups
import prilatia.net.optixapp.bookings.filterOutNotAvailableResources
import prilatia.net.optixapp.bookings.getResourceAvailability
import prilatia.net.optixapp.bookings.model.AvailableResourceListItem
import prilatia.net.optixapp.bookings.model.BookingOffVenueHoursException
import prilatia.net.optixapp.bookings.model.BookingSpecExpiredException
import prilatia.net.optixapp.bookings.model.ResourceAvailability
import prilatia.net.optixapp.dataModels.Workspace
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.invalidArg
import prilatia.net.optixapp.utilities.rx.logErrors
import prilatia.net.optixapp.utilities.rx.withDefaultThreading
import prilatia.net.optixapp.venue.VenueRepository
import prilatia.net.optixapp.venue.venueLocation.VenueLocation
import prilatia.net.optixapp.widgets.WarningMessageLayout

class ResourceListingViewModel (
        args: Bundle?,
        private val app: PrilatiaApplication,
        private val venueRepository: VenueRepository,
        internal val userRepository: UserRepository,
        private val bookingRepo: BookingsRepository
): ResourceListingLifecycle.ViewModel{
    /**
     * Holds the load subscriptions so onViewDetached can cancel them together.
     */
    private val disposable         = CompositeDisposable()
    private var view             : ResourceListingLifecycle.View? = null
    private val bookingSpecId     : Int
    /**
     * ID returned by the last spec edit. It is null until a load edits the spec, and an error
     * resets it to null so getNewBookingSpecId falls back to bookingSpecId.
     */
    private var newBookingSpecId  : Int? = null
    /**
     * Replaced with a fresh ArrayList copy on each successful load.
     */
    private var availableWorkspace: MutableList<AvailableResourceListItem> = mutableListOf()

    override val fragmentType: ResourceListingFragment.FilterType

    init {
        if (args == null)
        {
            // invalidArg never returns, which is what lets args be used as non-null below.
            invalidArg("No booking spec ID specified Cannot continue.")
        }

        // A missing extra yields -1 rather than failing here.
        bookingSpecId = args.getInt(RoomListingActivity.EXTRA_BOOKING_SPEC_ID, -1)
        // A missing or differently typed value makes the cast throw, so construction fails.
        fragmentType  = args.getSerializable(ResourceListingFragment.FILTER_TYPE) as ResourceListingFragment.FilterType
    }


    override fun onViewAttached(callback: Lifecycle.View) {
        // Throws ClassCastException if the view does not implement ResourceListingLifecycle.View.
        view = callback as ResourceListingLifecycle.View
    }


    override fun onViewDetached() {
        // clear disposes in-flight loads but keeps the container usable for loads after a later
        // attach.
        disposable.clear()
        view?.setRefreshing(false)
        view = null
    }

    override fun loadWorkspacesAvailability(startTimestamp: Int, capacity: Int, endTimeInSeconds: Int, duration: Int, defaultStartTime: Boolean, defaultEndTime: Boolean, amenities: ArrayList<Int>?, lowHourlyPrice: Int?, highHourlyPrice: Int?, searchTitle: String?, onlyFavorite: Boolean?, forceRefresh: Boolean) {
        // Each emitted location edits the spec, then availability is fetched for the spec ID that
        // edit returned. An off-hours start thrown inside setBookingTimes arrives as a stream
        // error.
        val data: Flowable<List<ResourceAvailability>> = venueRepository
                .selectedVenueLocation()
                .toFlowable()
                .map{ location: VenueLocation ->  setBookingTimes(location, startTimestamp, endTimeInSeconds, duration, capacity, defaultStartTime, defaultEndTime, amenities, lowHourlyPrice, highHourlyPrice, searchTitle, onlyFavorite) }
                .doOnNext{ newBookingSpecId = it }
                .flatMap{ specId -> getResourceAvailability(bookingRepo, venueRepository, specId, forceRefresh) }

        // Unavailable resources are dropped relative to the requested start, empty groups are
        // removed, and only then are items built with the user repository.
        disposable.add(
            data
                .filterOutNotAvailableResources(
                        startTimestamp,
                        defaultStartTime
                )
                .filterOutEmptyBookingGroups()
                .asListItems(
                        userRepository
                )
                .withDefaultThreading()
                .logErrors()
            .doOnError { newBookingSpecId = null }  // Restore to bookingSpecId.
            .subscribe(
                { space -> onAvailabilitySuccess(space) },
                { e -> view?.setRefreshing(false); onAvailabilityError(e) },
                { view?.setRefreshing(false) }
            )
        )

        // Completion or an error turns refreshing off again.
        view?.setRefreshing(true)
    }


    /**
     * Blocks the calling thread until the repository emits its first selected location ID.
     */
    override val locationId: Int
        get() = venueRepository.getSelectedLocationId().blockingFirst().toInt()


    override fun getNewBookingSpecId(): Int {
        // For example, after a load whose edit returned 42 this gives 42; before any load or after
        // a failed one it gives the constructor's ID.
        return newBookingSpecId ?: bookingSpecId
    }


    override fun getBookingSpec(): BookingPlanner.BookingSpec {
        return getBookingSpec(bookingSpecId)
    }

    /**
     * On an expired spec the view is asked to restart the session and a room-type placeholder with
     * ID -1 is returned instead of the exception.
     */
    private fun getBookingSpec(specId: Int): BookingPlanner.BookingSpec{
        try{
            return bookingRepo.planner.getSpec(specId)
        }
        catch(ex: BookingSpecExpiredException){
            view?.restartSession(ex)
        }

        return BookingPlanner.BookingSpec(-1, Workspace.BOOKING_TYPE_ROOM)
    }


    /** Set up the booking spec with the customer's input. */
    private fun setBookingTimes(location: VenueLocation, startTimestamp: Int, endTimeInSeconds: Int, duration: Int, capacity: Int, defaultStartTime: Boolean, defaultEndTime: Boolean, amenities: ArrayList<Int>? = null, lowHourlyPrice: Int? = null, highHourlyPrice: Int? = null, searchTitle: String? = null, onlyFavorite: Boolean? = null): Int{

        // Ensure booking times are valid
        val bookingSpec = getBookingSpec(bookingSpecId)
        val ts = AppUtil.roundUpUnixTimestamp(startTimestamp)
        var duration    = duration
        val day = AppUtil.getDayOfWeek(app, ts)
        // Only required outside 24/7 workspaces.
        val venueHour = location.operationHours[day]
        // Minutes since midnight of the rounded start, used for the hour checks below.
        val start = AppUtil.getDayMinutes(app, ts)

        //when 24 hour
        if((bookingSpec.bookingType == Workspace.BOOKING_TYPE_ROOM && location.hasWorkspaces24_7_room) || (bookingSpec.bookingType == Workspace.BOOKING_TYPE_DESK && location.hasWorkspaces24_7_desk)){
            // In a 24/7 location the start must lie between 0 and 1425 minutes, so for example
            // 1430 (23:50) throws.
            if((start < 0) || (start > (24*60-15))){
                throw BookingOffVenueHoursException()
            }

            if (duration > 0) {
                // Clamps the stay to midnight: start 1380 with duration 120 becomes 60. A duration
                // of zero or less passes unchanged.
                val space = (24*60) - start
                duration = Math.min(space, duration)
            }
        }
        else{
            venueHour ?: invalidArg("Venue location does not have operation hours set.")
            // Start times outside venue hours are only rejected for other days than today
            if(!AppUtil.isToday(app, startTimestamp)){  // Not today
                // With opening 540 and closing 1020, start 1010 throws because it is past 1005,
                // while 1005 itself passes.
                if ( (start < venueHour.openingAtDayMinutes) ||
                        ( start > (venueHour.closingAtDayMinutes - 15) )) {

                    throw BookingOffVenueHoursException()
                }
            }

            if (duration > 0) {
                // Clamps the stay to closing time: start 1005 with duration 60 becomes 15.
                val space = venueHour.closingAtDayMinutes - start
                duration = Math.min(space, duration)
            }

        }

        // Every search edits the constructor's bookingSpecId, not the newer ID, and the returned
        // ID becomes newBookingSpecId.
        return bookingRepo.planner.editor(bookingSpecId).edit{
            startTimeInSeconds = ts
            this.endTimeInSeconds   = endTimeInSeconds  //seconds
            // duration is in minutes up to here.
            durationInSeconds  = BookingPlanner.durationMinuteToSeconds(duration)
            this.capacity       = capacity
            this.defaultStartTime = defaultStartTime
            this.defaultEndTime   = defaultEndTime
            this.amenities        = amenities
            this.lowHourlyPrice   = lowHourlyPrice
            this.highHourlyPrice  = highHourlyPrice
            this.searchTitle      = searchTitle
            this.onlyFavorite     = onlyFavorite
        }
    }


    override fun confirmResourceSelection(resource: AvailableResourceListItem) {
        // Does nothing until a load has produced a spec ID.
        if (newBookingSpecId != null) {
            val specId = newBookingSpecId!!
            val bookingSpec    = getBookingSpec(specId)

            // A grouped item uses its first workspace's times and limits; otherwise the item's own
            // availability is used.
            val selectedSpace = resource.availability.workspaces?.firstOrNull() ?: resource.availability

            // Both times are millisecond dates turned into epoch seconds to match the spec's
            // fields.
            val spaceAvailability   = TimeUnit.MILLISECONDS.toSeconds(selectedSpace.times.start.time).toInt()
            val spaceUnavailability = TimeUnit.MILLISECONDS.toSeconds(selectedSpace.times.end.time).toInt()

            // The start is never earlier than the space opens: spec start 1000 with space start
            // 1800 gives 1800.
            val start = Math.max(bookingSpec.startTimeInSeconds, spaceAvailability)
            val maxHours = selectedSpace.maximumBooking

            val newSpecId = bookingRepo.planner.editor(specId).edit {
                        selectedResource  = resource.availability
                        startTimeInSeconds = start
                        if(bookingSpec.bookingType == Workspace.BOOKING_TYPE_DESK){
                            // Desks keep the spec's duration, or else run until the space becomes
                            // unavailable: start 1800 with end 9000 gives 7200.
                            durationInSeconds = bookingSpec.durationInSeconds ?: (spaceUnavailability - start)

                            if(maxHours != null){
                                val durationInSeconds = durationInSeconds ?: throw NullPointerException()
                                // Caps the stay at maximumBooking hours: 2 hours against 10800
                                // seconds gives 7200.
                                this.durationInSeconds = Math.min(durationInSeconds, (maxHours * 60 * 60).toInt())
                            }
                        }
                    }
            // Re-read so the view is sent the edited spec's booking type.
            val newSpec = getBookingSpec(newSpecId)

            view?.openBookingConfirmation(newSpecId, newSpec.bookingType)
        }
    }


    override fun favoriteResource(listItem: AvailableResourceListItem, favorite: Boolean) {
        // Items without a workspace ID are ignored. A missing workspace does nothing, and errors
        // reach an empty handler.
        if(listItem.availability.workspaceId != null) {
            venueRepository
                    .getWorkspaceById(listItem.availability.workspaceId ?: -1)
                    .doOnNext{ ws ->
                        ws.ifPresent { userRepository.favoriteWorkspace(it, favorite) }
                    }
                    .subscribe({}, {})
        }
    }



    private fun onAvailabilitySuccess(spaces: List<AvailableResourceListItem>) {
        availableWorkspace = ArrayList(spaces)

        // Clears any warning left from an earlier failed load.
        view?.hideSchedulerWarning()
        view?.showAvailableWorkspaces(spaces)
    }

    private fun onAvailabilityError(throwable: Throwable) {
        // Off-hours starts empty the list and show the venue-hours warning without passing the
        // error on.
        if (throwable is BookingOffVenueHoursException) {
            view?.showAvailableWorkspaces(emptyList())
            view?.showSchedulerWarning(WarningMessageLayout.MessageType.VENUE_OFF_HOUR)
        }
        else {
            // The warning follows the original spec's type, and the list already shown is left
            // unchanged.
            val bookingSpec = getBookingSpec(bookingSpecId)
            if(bookingSpec.bookingType == Workspace.BOOKING_TYPE_DESK){
                view?.showSchedulerWarning(WarningMessageLayout.MessageType.NO_DESKS)
            }
            else{
                view?.showSchedulerWarning(WarningMessageLayout.MessageType.NO_ROOMS)
            }


            view?.showAvailabilityError(throwable)
        }
    }
}
