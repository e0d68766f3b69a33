/*
 * Drives a booking filter screen. Each of the two loadWorkspacesAvailability overloads combines
 * its own arguments with the stored booking spec into a BusFilterInfo. That value either goes
 * straight back to the view as a finished choice or is pushed onto a PublishSubject. The
 * subscription made by initiateBus debounces those values, checks the start against venue hours,
 * writes the filter into the booking spec through the planner editor, fetches resource
 * availability and hands the filtered list to the view. Subscriptions live in a
 * CompositeDisposable that onViewDetached clears; the bus is subscribed again on the next attach
 * or after an error.
 */
package prilatia.net.optixapp.bookings.filter

import android.os.Bundle
import android.widget.Toast

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.TimeUnit

import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.activities.bookings.RoomListingActivity
import prilatia.net.optixapp.bookings.BookingPlanner
import prilatia.net.optixapp.bookings.BookingsRepository
import prilatia.net.optixapp.bookings.filterOutEmptyBookingGroups
import prilatia.net.optixapp.bookings.filterOutNotAvailableResources
import prilatia.net.optixapp.bookings.getResourceAvailability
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

/**
 * Construction needs args holding the spec ID and a selected venue location; without either, init
 * calls invalidArg, which never returns because bookingSpecId and venueLocation must be assigned.
 */
class BookingFilterViewModel(args: Bundle?,
                             private val app: PrilatiaApplication,
                             private val venueRepository: VenueRepository,
                             private val userRepository: UserRepository,
                             private val bookingRepo: BookingsRepository) : BookingFilterLifecycle.ViewModel {

    /**
     * Set on attach and nulled on detach; every call goes through ?. so results arriving while
     * detached are dropped.
     */
    private var view: BookingFilterLifecycle.View? = null
    /**
     * A PublishSubject passes values only to current subscribers, so filters pushed while no
     * subscription exists are lost.
     */
    private var bus: PublishSubject<BusFilterInfo>
    /**
     * Holds the bus subscription and any getFilterSettings request, so both end on detach.
     */
    private val disposable = CompositeDisposable()

    /**
     * The currently selected location.
     */
    private var venueLocation: VenueLocation
    /**
     * Last filter handed to filterResources or chosen with showResultImmediately; null until
     * either happens.
     */
    private var selectedFilterInfo: BusFilterInfo? = null
    /**
     * Spec ID returned by the planner editor in the latest filter run; null until one has run.
     */
    private var selectedBookingSpecId: Int? = null
    private val bookingSpecId: Int

    init {
        if (args != null) {
            // Falls back to -1 when the extra is absent; that value is not rejected here.
            bookingSpecId = args.getInt(RoomListingActivity.EXTRA_BOOKING_SPEC_ID, -1)
        } else {
            invalidArg("No booking spec ID specified Cannot continue.")
        }

        bus = PublishSubject.create()
        venueLocation = VenueLocation.getSelectedVenueLocation(app) ?: invalidArg("No venue location found cannot continue.")

        // Subscribing in init makes the bus live before the first attach, and the size check in
        // onViewAttached then avoids a second subscription.
        initiateBus()
    }

    override fun onViewAttached(callback: Lifecycle.View) {
        this.view = callback as BookingFilterLifecycle.View
        // After onViewDetached has cleared the set its size is 0, so the bus gets a new
        // subscription here.
        if (disposable.size() == 0) initiateBus()
    }

    override fun onViewDetached() {
        // This also disposes the bus subscription made in init; onViewAttached subscribes again.
        disposable.clear()
        this.view = null
    }

    /**
     * Takes time, capacity and duration from the caller and keeps the amenity, price, title and
     * favorite settings already in the spec.
     */
    override fun loadWorkspacesAvailability(startTimestamp: Int
                                            , capacity: Int
                                            , durationMinutes: Int
                                            , defaultStartTime: Boolean
                                            , defaultEndTime: Boolean
                                            , showResultImmediately: Boolean) {
        val bookingSpec = getBookingSpec()
        val busBookingInfo = BusFilterInfo(
                startTimestamp = startTimestamp
                , capacity = capacity
                , durationMinutes = durationMinutes
                , defaultStartTime = defaultStartTime
                , defaultEndTime = defaultEndTime
                , amenities = bookingSpec.amenities
                , lowHourlyRate = bookingSpec.lowHourlyPrice
                , highHourlyRate = bookingSpec.highHourlyPrice
                , searchTitle = bookingSpec.searchTitle
                , onlyFavorite = bookingSpec.onlyFavorite)

        // The immediate path skips the debounce and the spec edit; the view reads the chosen
        // filter back through getFilterInfo.
        if (showResultImmediately){
            selectedFilterInfo = busBookingInfo
            view?.doneButtonPressed(true)
        } else {
            bus.onNext(busBookingInfo)
        }
    }

    /**
     * Mirror of the other overload: amenity, price, title and favorite come from the caller, while
     * time, capacity and duration come from the spec.
     */
    override fun loadWorkspacesAvailability(amenities: ArrayList<Int>
                                            , lowHourlyPrice: Int
                                            , highHourlyPrice: Int
                                            , searchTitle: String
                                            , onlyFavorite: Boolean
                                            , showResultImmediately: Boolean) {
        val bookingSpec = getBookingSpec()
        // Missing spec values fall back to capacity 1 and duration (-1)/60, which integer division
        // truncates to 0 minutes, so setBookingFilter skips its duration clamp.
        val busBookingInfo = BusFilterInfo(
                startTimestamp = bookingSpec.startTimeInSeconds
                , capacity = bookingSpec.capacity ?: 1
                , durationMinutes = (bookingSpec.durationInSeconds ?: -1) / 60
                , defaultStartTime = bookingSpec.defaultStartTime ?: false
                , defaultEndTime = bookingSpec.defaultEndTime ?: false

                , amenities = amenities
                , lowHourlyRate = lowHourlyPrice
                , highHourlyRate = highHourlyPrice
                , searchTitle = searchTitle
                , onlyFavorite = onlyFavorite)

        if (showResultImmediately){
            selectedFilterInfo = busBookingInfo
            view?.doneButtonPressed(true)
        } else {
            bus.onNext(busBookingInfo)
        }
    }

    private fun initiateBus() {
        // BUFFER keeps every value, debounce lets a filter through only after 400 ms with no newer
        // one (three edits 100 ms apart give one run, for the last), and switchMap drops the
        // availability request of an older filter once a newer one arrives.
        disposable.add(bus
                .toFlowable(BackpressureStrategy.BUFFER)
                .debounce(400, TimeUnit.MILLISECONDS)
                .switchMap({filterResources(it)})
                .withDefaultThreading()
                .logErrors()
                .subscribe({
                    view?.filterResult(it)
                }, {
                    Toast.makeText(app, "Error occurred while filtering. ${it.message}", Toast.LENGTH_LONG).show()
                    // An error ends this subscription, so a new one is added to keep later filter
                    // changes flowing.
                    initiateBus()
                }))
    }

    private fun filterResources(filter: BusFilterInfo) : Flowable<List<ResourceAvailability>> {
        // Recorded before the spec is edited, so getFilterInfo returns this filter even if
        // setBookingFilter throws.
        selectedFilterInfo = filter

        // Flowable.just runs setBookingFilter at once, inside the switchMap mapper, so a
        // BookingOffVenueHoursException or invalidArg thrown there reaches the error handler,
        // which subscribes to the bus again.
        val resources = Flowable.just(setBookingFilter(
                venueLocation
                , filter.startTimestamp
                , filter.durationMinutes
                , filter.capacity
                , filter.defaultStartTime
                , filter.defaultEndTime
                , filter.amenities
                , filter.lowHourlyRate
                , filter.highHourlyRate
                , filter.searchTitle
                , filter.onlyFavorite))
                .doOnNext({ specId -> selectedBookingSpecId = specId })
                .flatMap { specId -> getResourceAvailability(bookingRepo, venueRepository, specId, forceRefresh = true)}


        // Drops resources not available for the filter's start, then drops groups left with no
        // resources.
        return resources
                .filterOutNotAvailableResources(filter.startTimestamp, filter.defaultStartTime)
                .filterOutEmptyBookingGroups()
    }

    override fun getFilterInfo(): BusFilterInfo? {
        return selectedFilterInfo
    }

    override fun getLocationId(): Int {
        // blockingFirst holds the calling thread until the repository emits a location ID.
        return venueRepository.getSelectedLocationId().blockingFirst()
    }

    override fun getLocation(): VenueLocation {
        return venueLocation
    }

    override fun getNewBookingSpecId(): Int {
        // Before any filter run has produced a spec ID, this is the ID passed in args.
        return selectedBookingSpecId ?: bookingSpecId
    }

    override fun getBookingSpec(): BookingPlanner.BookingSpec {
        // Always reads the spec named in args, not selectedBookingSpecId.
        return getBookingSpec(bookingSpecId)
    }

    private fun getBookingSpec(specId: Int):BookingPlanner.BookingSpec {
        return try {
            bookingRepo.planner.getSpec(specId)
        } catch (e: BookingSpecExpiredException) {
            // An expired spec becomes a room placeholder starting at -1, so callers still get a spec.
            BookingPlanner.BookingSpec(startTimeInSeconds = -1, bookingType = Workspace.BOOKING_TYPE_ROOM)
        }
    }

    /**
     * Checks the start against the location's hours, clamps the duration to the end of the day or
     * opening hours, computes the end time and stores all filter fields in the spec; the returned
     * Int is the editor's result.
     */
    private fun setBookingFilter(location: VenueLocation
                                 , startTimestamp: Int
                                 , durationMinutes_: Int
                                 , capacity: Int
                                 , defaultStartTime: Boolean
                                 , defaultEndTime: Boolean
                                 , amenities: ArrayList<Int>?
                                 , lowHourlyPrice: Int?
                                 , highHourlyPrice: Int?
                                 , searchTitle: String?
                                 , onlyFavorite: Boolean?) : Int {

        val bookingSpec = getBookingSpec(bookingSpecId)
        // Day of week and minute of day below come from this rounded start, not the raw timestamp.
        val startTimeInSeconds = AppUtil.roundUpUnixTimestamp(startTimestamp)
        var durationMinutes = durationMinutes_

        val dayOfWeek = AppUtil.getDayOfWeek(app, startTimeInSeconds)
        // Only required outside 24/7 workspaces.
        val opHours = location.operationHours[dayOfWeek]

        val jobStartDayMinute = AppUtil.getDayMinutes(app, startTimeInSeconds)
        when {
            bookingSpec.bookingType == Workspace.BOOKING_TYPE_ROOM && location.hasWorkspaces24_7_room
                    || bookingSpec.bookingType == Workspace.BOOKING_TYPE_DESK && location.hasWorkspaces24_7_desk -> {
                // Accepted minutes are 0 through 1425, so the latest start is 15 minutes before
                // midnight; a 23:50 start is minute 1430 and throws.
                if (jobStartDayMinute < 0 || jobStartDayMinute > 24 * 60 - 15) {
                    throw BookingOffVenueHoursException()
                }

                // Clamp the duration so the booking ends by midnight.
                if (durationMinutes > 0) {
                    // Example: start 22:00 is minute 1320 and a 180-minute request becomes
                    // min(1440 - 1320, 180) = 120.
                    durationMinutes = Math.min(24 * 60 - jobStartDayMinute, durationMinutes)
                }
            }

            // Not a 24/7 workspace: the start must lie within operation hours unless booking today
            else -> {
                // Since invalidArg never returns, opHours is non-null from here on.
                opHours ?: invalidArg("Venue location does not have operation hours set.")
                // Bookings for today skip this window check but are still clamped below. On
                // another day with closing at minute 1080, the latest start is 1065, so 1070
                // throws.
                if (!AppUtil.isToday(app, startTimestamp)
                        && (jobStartDayMinute < opHours.openingAtDayMinutes || jobStartDayMinute > opHours.closingAtDayMinutes - 15)) {
                    throw BookingOffVenueHoursException()
                }

                // Clamp the duration so the booking ends by closing time.
                if (durationMinutes > 0) {
                    durationMinutes = Math.min(opHours.closingAtDayMinutes - jobStartDayMinute, durationMinutes)
                }
            }
        }

        // Uses the rounded start and the clamped duration, converted to seconds, together with the
        // default start and end flags.
        val endTimeInSeconds = BookingPlanner.calculateEndTime(
                context = app
                , bookingType = bookingSpec.bookingType
                , startTimeInSeconds =  startTimeInSeconds
                , durationInSeconds = BookingPlanner.durationMinuteToSeconds(durationMinutes)
                , defaultStartTime = defaultStartTime
                , defaultEndTime = defaultEndTime)

        // All fields are written to the spec from args; the Int returned by edit becomes the spec
        // ID passed down the stream.
        return bookingRepo.planner.editor(bookingSpecId).edit{
            this.startTimeInSeconds = startTimeInSeconds
            this.endTimeInSeconds = endTimeInSeconds
            this.durationInSeconds = BookingPlanner.durationMinuteToSeconds(durationMinutes)
            this.capacity = capacity
            this.defaultStartTime = defaultStartTime
            this.defaultEndTime = defaultEndTime
            this.amenities = amenities
            this.lowHourlyPrice = lowHourlyPrice
            this.highHourlyPrice = highHourlyPrice
            this.searchTitle = searchTitle
            this.onlyFavorite = onlyFavorite
        }
    }

    override fun getFilterSettings() {
        // Options depend on the stored spec's booking type; invalidateCache = false lets the
        // repository answer from its cache.
        disposable.add(venueRepository.getWorkspaceFilters(getBookingSpec().bookingType, invalidateCache = false)
                .withDefaultThreading()
                .subscribe({
                    view?.showFilterSettings(it)
                }, {
                    Toast.makeText(app, "Error while obtaining filter information", Toast.LENGTH_LONG).show()
                }))
    }

    /**
     * Plain holder for one filter request; not a data class, so two instances are equal only if
     * they are the same object. The nullable fields match the nullable spec fields that
     * setBookingFilter writes.
     */
    class BusFilterInfo(
            val startTimestamp: Int
            , val capacity: Int
            , val durationMinutes: Int
            , val defaultStartTime: Boolean
            , val defaultEndTime: Boolean

            , val amenities: ArrayList<Int>?
            , val lowHourlyRate: Int?
            , val highHourlyRate: Int?
            , val searchTitle: String?
            , val onlyFavorite: Boolean?)

}
