/*
 * Drives a booking scheduler view: when the view attaches it builds a WorkspaceSchedule, either
 * from a booking spec held by the planner or from an existing booking passed in the arguments,
 * asks the view to set up the scheduler, then loads the day's slots. Loading first checks the
 * start time against closed days, the future-day limit and venue hours, then fetches the
 * workspace's bookings and hands them to the view. validateRoomBooking checks a chosen window with
 * the repository, picks a payment method from the best plan and team count, and writes the result
 * into the planner spec. Every subscription goes into one CompositeDisposable that is cleared on
 * detach, and failures pass through handleErrors to a warning or an error on the view. The
 * schedule is shared mutable state: getSchedule fails until one of the init paths has set it.
 */
package prilatia.net.optixapp.activities.bookings

import android.os.Bundle
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.TimeZone
import kotlin.math.max
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.bookings.BookingPlanner
import prilatia.net.optixapp.bookings.BookingScheduler
import prilatia.net.optixapp.bookings.BookingsRepository
import prilatia.net.optixapp.bookings.getTeamMembershipCount
import prilatia.net.optixapp.bookings.model.BookingOffVenueHoursException
import prilatia.net.optixapp.bookings.model.BookingOffWorkspaceDaysLimitException
import prilatia.net.optixapp.bookings.model.BookingPaymentMethod
import prilatia.net.optixapp.bookings.model.BookingSpecExpiredException
import prilatia.net.optixapp.bookings.model.ResourceAvailability
import prilatia.net.optixapp.bookings.model.WorkspaceClosedException
import prilatia.net.optixapp.dataModels.BookingInfo
import prilatia.net.optixapp.dataModels.SchedulerItemInfo
import prilatia.net.optixapp.dataModels.Workspace
import prilatia.net.optixapp.plans.PlansRepository
import prilatia.net.optixapp.teams.TeamRepository
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.getIntOr
import prilatia.net.optixapp.utilities.getIntOrThrow
import prilatia.net.optixapp.utilities.getParcelableOr
import prilatia.net.optixapp.utilities.getParcelableOrThrow
import prilatia.net.optixapp.utilities.invalidArg
import prilatia.net.optixapp.utilities.rx.logErrors
import prilatia.net.optixapp.utilities.rx.observeOnMain
import prilatia.net.optixapp.utilities.rx.getOrEmpty
import prilatia.net.optixapp.utilities.rx.withDefaultThreading
import prilatia.net.optixapp.venue.VenueRepository
import prilatia.net.optixapp.venue.venueLocation.VenueLocation
import prilatia.net.optixapp.widgets.WarningMessageLayout
import timber.log.Timber

/**
 * Every view call is null-safe, so results that arrive after onViewDetached has cleared the view
 * are dropped.
 */
class BookingSchedulerViewModel(
    private val arguments: Bundle?,
    private val app: PrilatiaApplication,
    private val bookingRepo: BookingsRepository,
    private val venueRepo: VenueRepository,
    private val teamsRepo: TeamRepository,
    private val plansRepository: PlansRepository
) : BookingSchedulerLifecycle.ViewModel {

    private var view: BookingSchedulerLifecycle.View? = null
    /**
     * Replaced by a fresh copy in changeWorkspaceScheduleStartTime, but mutated in place by the
     * loading and validation chains (day minutes, bookings, method).
     */
    private var schedule: WorkspaceSchedule? = null
    /**
     * Set only by initBookingSpec, so it stays null in the existing-booking flow and
     * validateRoomBooking then fails in its final map.
     */
    private var bookingSpecId: Int? = null

    private val disposable: CompositeDisposable = CompositeDisposable()

    /**
     * Lazy, so the venue timezone is read once on first use; the same instance goes into every
     * schedule and to the view.
     */
    private val timezone by lazy { AppUtil.getVenueTimezone(app) }

    override fun onViewAttached(callback: Lifecycle.View) {
        // The cast sits outside initSchedule's try, so a view of another type fails here rather
        // than in handleErrors.
        this.view = callback as BookingSchedulerLifecycle.View
        initSchedule()
    }

    private fun initSchedule() {
        // Anything thrown by either init path is caught here and routed to handleErrors;
        // IllegalArgumentException and IllegalStateException become initialization errors on the
        // view.
        try {
            // -1 means no spec ID was passed, and the arguments must then carry a "bookingInfo"
            // parcelable.
            arguments.getIntOr(RoomListingActivity.EXTRA_BOOKING_SPEC_ID, -1).let {
                when (it) {
                    -1 -> {
                        val info: BookingInfo? = arguments.getParcelableOr<BookingInfo>("bookingInfo")
                        if (info == null) {
                            invalidArg("You must pass booking spec ID or existing booking info to initialize scheduler!")
                        }
                        initExistingBooking(arguments)
                    }
                    else -> {
                        initBookingSpec(arguments)
                    }
                }
            }
        } catch (t: Exception) {
            handleErrors(t)
        }
    }

    @Throws(BookingSpecExpiredException::class)
    private fun initBookingSpec(arguments: Bundle?) {
        val bookingSpecId = arguments.getIntOrThrow(RoomListingActivity.EXTRA_BOOKING_SPEC_ID)
        this.bookingSpecId = bookingSpecId
        // The method is declared to throw BookingSpecExpiredException, which handleErrors reports
        // through onInitializationError.
        val spec: BookingPlanner.BookingSpec = bookingRepo.planner.getSpec(bookingSpecId)
        val ws: ResourceAvailability = spec.selectedResource?.workspaces?.first()
            ?: invalidArg("Workspace must be present at this stage!")
        val workspaceId = ws.workspaceId ?: invalidArg("Workspace has no ID. Cannot create schedule for it.")
        // Minimum is given in hours and turned into seconds: the default 0.25 gives 900 s, which
        // becomes 15 minutes after the later division by 60.
        val minBooking = (ws.minimumBookingInHours ?: 0.25f) * 3600
        val availableAllDay = ws.availableAllDay == true
        // Maximum is treated as hours and multiplied by 60 below, so 2.5 becomes 150 minutes; a
        // missing value passes 0.
        val maxBooking = ws.maximumBooking ?: 0f
        // -1 stands for no limit being given.
        val maxFutureDays = (ws.maxFutureDays ?: -1)
        // The end time is converted from milliseconds to whole seconds so it can be compared with
        // spec times.
        val venueClosingTime = (ws.times.end.time / 1000).toInt()

        val startTimeInSeconds = spec.startTimeInSeconds
        val checkinTime: Int = startTimeInSeconds
        // Without a requested duration the booking is capped at the day's end time
        val checkoutTime: Int = when (val duration = spec.durationInSeconds ?: -1) {
            -1 -> (startTimeInSeconds + max(minBooking.toInt(), 3600)).coerceAtMost(venueClosingTime)
            else -> {
                // A requested duration shorter than the minimum is raised to it and not capped at
                // closing: start 36000 s, duration 600 s, minimum 900 s gives checkout 36900 s.
                startTimeInSeconds + max(minBooking.toInt(), duration)
            }
        }

        val paymentMethod = spec.paymentMethod ?: BookingPaymentMethod.default()

        // Must be set before loadScheduleForWorkspace, which reads it through getSchedule.
        this.schedule = WorkspaceSchedule(
            startTimeInSeconds,
            workspaceId,
            minBooking.toInt() / 60,
            (maxBooking * 60).toInt(),
            availableAllDay,
            maxFutureDays,
            this@BookingSchedulerViewModel.timezone,
            paymentMethod
        )

        view?.initiateScheduler(
            ws.title,
            checkinTime,
            checkoutTime,
            minBooking.toInt() / 60,
            (maxBooking * 60).toInt(),
            availableAllDay
        )

        loadScheduleForWorkspace(startTimeInSeconds)
    }

    private fun initExistingBooking(arguments: Bundle?) {
        val bookingInfo: BookingInfo = arguments.getParcelableOrThrow("bookingInfo")
        val selectedWorkspace: Workspace = arguments.getParcelableOrThrow("workspace")
        // "startTime" and "endTime" in the arguments, when present, override the booking's own
        // check-in and check-out.
        val checkinTime = arguments.getIntOr("startTime", bookingInfo.checkinTime)
        val checkoutTime = arguments.getIntOr("endTime", bookingInfo.checkoutTime)

        // Workspace limits are passed straight through with no unit conversion, unlike the spec
        // path, which converts hours to minutes.
        val minBooking = selectedWorkspace.minimumBooking
        val maxBooking = selectedWorkspace.maximumBooking
        val workspaceId = selectedWorkspace.wsId
        val availableAllDay = selectedWorkspace.available24_7
        val maxFutureDays = selectedWorkspace.maxFutureDays

        this.schedule = WorkspaceSchedule(
            checkinTime,
            workspaceId,
            minBooking,
            maxBooking,
            availableAllDay,
            maxFutureDays,
            this.timezone,
            BookingPaymentMethod.default()
        )

        view?.initiateScheduler(
            selectedWorkspace.title,
            checkinTime,
            checkoutTime,
            selectedWorkspace.minimumBooking,
            selectedWorkspace.maximumBooking,
            selectedWorkspace.available24_7
        )

        loadScheduleForWorkspace(checkinTime)
    }

    override fun onViewDetached() {
        // clear() cancels pending requests but leaves the container usable, so a later
        // onViewAttached can add new subscriptions.
        this.disposable.clear()
        this.view = null
    }

    /**
     * Only the start changes; the day minutes and bookings go back to their defaults until the
     * next load, which this method does not trigger. It does nothing when no schedule exists.
     */
    override fun changeWorkspaceScheduleStartTime(selectedStartTime: Int) {
        val oldValue = schedule
        if (oldValue != null) {
            this.schedule = WorkspaceSchedule(
                selectedStartTime,
                oldValue.workspaceId,
                oldValue.minimumBookingInMinutes,
                oldValue.maximumBookingMinutes,
                oldValue.availableAllDay,
                oldValue.maxFutureDays,
                oldValue.timezone,
                oldValue.method
            )
        }
    }

    override fun loadScheduleForWorkspace(selectedStartTime: Int) {
        // Both the success callback and handleErrors turn the spinner off.
        view?.setRefreshing(true)
        // Validation runs before the bookings fetch, so a closed or off-limit day throws without
        // any network call.
        disposable.add(
            validateTimeWindow(selectedStartTime)
                .flatMap { getAvailableSlots(it) }
                .withDefaultThreading()
                .logErrors()
                .subscribe({
                    view?.setRefreshing(false)
                    view?.hideSchedulerWarning()
                    view?.showAvailableTimeSlotsForBooking(
                        it.startTimeInDayMinute,
                        it.endTimeInDayMinute,
                        timezone,
                        it.bookings
                    )
                }, this::handleErrors)
        )
    }

    override fun validateRoomBooking(checkInTimestamp: Int, checkOutTimeStamp: Int) {
        // Duration in seconds, e.g. check-in 36000 and check-out 39600 give 3600.
        val duration = checkOutTimeStamp - checkInTimestamp
        disposable.add(
            this.getSchedule()
                .flatMap {
                    bookingRepo.validateBooking(
                        listOf(it.workspaceId),
                        startInSeconds = checkInTimestamp,
                        durationInSecond = duration,
                        useBestPlan = 1
                    )
                }
                .flatMap { bookingCosts ->
                    getTeamMembershipCount(teamsRepo)
                        .map { teamCount -> BookingPaymentMethod.of(bookingCosts.bestMemberPlan, teamCount) }
                        .map { paymentMethod ->
                            this@BookingSchedulerViewModel.schedule?.apply { method = paymentMethod }
                            bookingCosts
                        }
                }
                .map { bookingCosts ->
                    val bookingId = bookingSpecId
                        ?: invalidArg("Booking spec ID is missing. Validation is supported ony for new bookings.")
                    // Writes the window, the first cost entry and the method back into the planner
                    // spec; an empty cost list makes first() throw, which reaches
                    // onBookingValidationError.
                    bookingRepo.planner.editor(bookingId).edit {
                        startTimeInSeconds = checkInTimestamp
                        durationInSeconds = duration
                        costs = bookingCosts.first()
                        paymentMethod = this@BookingSchedulerViewModel.schedule?.method
                    }
                }
                .withDefaultThreading()
                .logErrors()
                .subscribe({
                    view?.setRefreshing(false)
                    view?.onRoomBookingValidated(it)
                }, {
                    view?.setRefreshing(false)
                    view?.onBookingValidationError(it)
                })
        )

        // Both callbacks above turn the spinner off again.
        view?.setRefreshing(true)
    }

    override fun getTimeZone(): TimeZone = timezone

    /**
     * Mutates the given schedule's bookings and re-emits the same instance, so the view reads the
     * day minutes set during validation along with the fetched bookings.
     */
    private fun getAvailableSlots(schedule: WorkspaceSchedule): Flowable<WorkspaceSchedule> {
        return bookingRepo.getBookingsForWorkspace(
            schedule.workspaceId,
            schedule.startTimeInSeconds,
            timezone
        )
            .map {
                schedule.bookings = it
                schedule
            }
    }

    override fun onWorkspaceDetailClicked() {
        // The lookup is subscribed on the io scheduler and its result is observed on the main
        // thread before reaching the view.
        disposable.add(getSchedule()
            .subscribeOn(Schedulers.io())
            .flatMap { venueRepo.getWorkspaceById(it.workspaceId) }
            .getOrEmpty()
            .observeOnMain()
            .subscribe({
                view?.showWorkspaceDetail(it)
            }, {

            })
        )
    }

    private fun validateTimeWindow(startTime: Int): Flowable<WorkspaceSchedule> {
        return getSchedule()
            .map { schedule ->
                val loc = try {
                    // Blocks the subscribing thread; on any exception it falls back to the venue
                    // location stored in the app.
                    venueRepo.selectedVenueLocation().blockingGet()
                } catch (t: Exception) {
                    VenueLocation.getSelectedVenueLocation(app)
                }
                // Checked in order (closed day, future-day limit, venue hours), and each throws,
                // so only the first failing rule reaches handleErrors as a warning.
                if (BookingScheduler.isWorkspaceClosed(app, loc, schedule.availableAllDay, startTime)) {
                    throw WorkspaceClosedException()

                } else if (BookingScheduler.isBookingOffWorkspaceDayLimit(
                        app,
                        loc,
                        schedule.maxFutureDays,
                        startTime
                    )
                ) {
                    throw BookingOffWorkspaceDaysLimitException()
                }

                val startMinute = BookingScheduler.calculateAvailableStartMinute(
                    app,
                    loc,
                    schedule.availableAllDay,
                    startTime
                )
                val endMinute = BookingScheduler.calculateAvailableEndMinute(
                    app,
                    loc,
                    schedule.availableAllDay,
                    startTime
                )
                // Equal start and end minutes leave no bookable window that day.
                if (startMinute == endMinute) {
                    throw BookingOffVenueHoursException()
                }

                // Mutates the shared schedule in place, and the same instance flows on to
                // getAvailableSlots.
                schedule.apply {
                    startTimeInDayMinute = startMinute
                    endTimeInDayMinute = endMinute
                }
            }
    }

    /**
     * Wraps the instance current at call time, so replacing the schedule later does not affect a
     * chain already running.
     */
    private fun getSchedule(): Flowable<WorkspaceSchedule> {
        return schedule.let {
            if (it == null) {
                // This IllegalStateException ends in onInitializationError through handleErrors.
                Flowable.error(IllegalStateException("Scheduler not initialized! Call init() first."))
            } else
                Flowable.just<WorkspaceSchedule>(it)
        }
    }

    private fun handleErrors(t: Throwable) {
        Timber.e(t, "Error in booking scheduler occurred!")
        view?.setRefreshing(false)
        // Branches are tried top to bottom and the first match wins, so the specific exception
        // types come before the broad IllegalStateException and IllegalArgumentException cases.
        when (t) {
            is BookingOffWorkspaceDaysLimitException -> view?.showSchedulerWarning(WarningMessageLayout.MessageType.VENUE_OFF_DAY_LIMIT)
            is WorkspaceClosedException -> view?.showSchedulerWarning(WarningMessageLayout.MessageType.VENUE_CLOSED)
            is BookingOffVenueHoursException -> view?.showSchedulerWarning(WarningMessageLayout.MessageType.VENUE_OFF_HOUR)
            is BookingSpecExpiredException -> view?.onInitializationError(t)
            is IllegalStateException -> view?.onInitializationError(t)
            is IllegalArgumentException -> view?.onInitializationError(t)
            else -> view?.showAvailabilityError(t)
        }
    }

    /**
     * Day minutes stay -1 until validateTimeWindow fills them, and bookings stay empty until
     * getAvailableSlots sets them; as a data class its equality also covers these vars.
     */
    data class WorkspaceSchedule(
        val startTimeInSeconds: Int,
        val workspaceId: Int,
        val minimumBookingInMinutes: Int,
        val maximumBookingMinutes: Int,
        val availableAllDay: Boolean,
        val maxFutureDays: Int,
        val timezone: TimeZone,

        var method: BookingPaymentMethod,

        var startTimeInDayMinute: Int = -1,
        var endTimeInDayMinute: Int = -1,
        var bookings: List<SchedulerItemInfo> = listOf()
    )
}
