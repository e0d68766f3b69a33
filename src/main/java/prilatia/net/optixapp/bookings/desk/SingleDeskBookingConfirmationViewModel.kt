/*
 * Confirms a booking of a single desk. It reads a booking spec ID from the launching intent and,
 * when a view attaches, loads that spec from the bookings planner into a BookingAssets value
 * holding the desk, times, payment method and latest cost. Validation requests go through the
 * bookings repository with withDefaultThreading and push costs and the payment method back to the
 * view, and every subscription is collected in one CompositeDisposable that is cleared on detach.
 * Any method that reads assets must run after onViewAttached or saveNewTime has set it. Editing
 * the times yields a new spec ID, which replaces the current one.
 */
package prilatia.net.optixapp.bookings.desk

import android.content.Intent
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.text.DateFormat
import kotlin.properties.Delegates
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.activities.bookings.RoomListingActivity
import prilatia.net.optixapp.bookings.BookingsRepository
import prilatia.net.optixapp.bookings.getBookingSpecAreaId
import prilatia.net.optixapp.bookings.getResourceAvailability
import prilatia.net.optixapp.bookings.getTeamMembershipCount
import prilatia.net.optixapp.bookings.model.BookingPaymentMethod
import prilatia.net.optixapp.bookings.model.BookingSpecExpiredException
import prilatia.net.optixapp.bookings.model.ResourceAvailability
import prilatia.net.optixapp.dataModels.BookingCost
import prilatia.net.optixapp.plans.PlansRepository
import prilatia.net.optixapp.teams.TeamRepository
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.Optional
import prilatia.net.optixapp.utilities.getStartToEndTimeString
import prilatia.net.optixapp.utilities.invalidArg
import prilatia.net.optixapp.utilities.rx.getOrEmpty
import prilatia.net.optixapp.utilities.rx.observeOnMain
import prilatia.net.optixapp.utilities.rx.withDefaultThreading
import prilatia.net.optixapp.venue.VenueRepository

class SingleDeskBookingConfirmationViewModel(intent: Intent?,
                                             private val app: PrilatiaApplication,
                                             private val plansRepo: PlansRepository,
                                             private val bookingsRepo: BookingsRepository,
                                             private val teamsRepo: TeamRepository,
                                             private val venueRepo: VenueRepository
) : SingleDeskBookingConfirmationLifecycle.ViewModel {


    private var view: SingleDeskBookingConfirmationLifecycle.View? = null

    /**
     * Collects every subscription made here; clear() on detach disposes them but keeps the
     * container usable if a view attaches again.
     */
    private val disposable = CompositeDisposable()

    /**
     * Tracks the latest best-plan validation so a new one can dispose the previous one; the same
     * subscription is also held by disposable.
     */
    private var bestPlanRequest: Disposable? = null

    override var bookingSpecId: Int
        private set

    /**
     * Delegates.notNull throws IllegalStateException if this is read before init or saveNewTime
     * assigns it.
     */
    private var assets : BookingAssets by Delegates.notNull()

    init {
        if (intent==null) invalidArg("No booking spec ID specified.")
        // A missing extra gives -1, which is then passed to the planner unchanged.
        bookingSpecId = intent!!.getIntExtra(RoomListingActivity.EXTRA_BOOKING_SPEC_ID, -1)

    }

    /**
     * Each attach reloads the spec and restarts the best-plan validation and the area preload,
     * because detach cleared all earlier subscriptions.
     */
    override fun onViewAttached(callback: Lifecycle.View) {
        this.view = callback as SingleDeskBookingConfirmationLifecycle.View
        init()
        preloadWorkspacesInArea()
    }

    private fun init() {

        // Any exception raised while loading the spec, including the invalidArg calls below, goes
        // to handleErrors and is shown on the view instead of propagating.
        try {
            val spec = bookingsRepo.planner.getSpec(bookingSpecId)

            val start = spec.startTimeInSeconds
            val duration =  spec.durationInSeconds?: invalidArg("Booking must have duration at this stage.")
            // Only the first workspace of the selected resource is used; first() throws on an
            // empty list, and the catch below turns that into an error on the view.
            spec.selectedResource?.workspaces?.first() ?.let { desk ->
                desk.workspaceId?:invalidArg("Workspace must have ID.")

                assets = BookingAssets(
                    workspace = desk,
                    startInSeconds = start,
                    durationInSeconds = duration,
                    bookingPaymentMethod =  BookingPaymentMethod.default()
                )
                view?.showWorkspace(assets.workspace)
                showBookingTimes(assets.startInSeconds, assets.durationInSeconds)

                validateBestPlan()
                // Returning here means the invalidArg below is reached only when the spec has no
                // selected resource or workspace list.
                return
            }
            invalidArg("Workspace must be assigned at this stage!")

        } catch (e: Exception)  {
            handleErrors(e)
        }
    }

    override fun onViewDetached() {
        disposable.clear()
        view = null
    }

    override fun onMemberPlanSelected(method: BookingPaymentMethod) {
        assets.bookingPaymentMethod = method
        validateDeskBooking()
    }

    override fun validateDeskBooking() {


        // Validates the current desk and time under the chosen plan; the repository returns a
        // list, and only its first cost is kept and shown. This request is not tracked like
        // bestPlanRequest, so each result overwrites costs as it arrives.
        var valflow = Flowable.just<BookingPaymentMethod>(assets.bookingPaymentMethod)
                .flatMap { bookingsRepo.validateBooking(
                        listOf(assets.workspace.workspaceId?: invalidArg("Workspace has no ID!")),
                        startInSeconds = assets.startInSeconds,
                        durationInSecond = assets.durationInSeconds,
                        plan = it.plan
                    )
                }
                .withDefaultThreading()
                .doOnNext {
                    // Costs are stored in doOnNext, before the subscriber runs, so
                    // onSelectMemberPlanClicked sees the latest validated cost.
                    assets.costs = Optional.of(it.first())
                }
            disposable.add(valflow.subscribe(
                    {
                        view?.showBookingCosts(it.first(), assets.bookingPaymentMethod)
                        view?.showRefreshing(show = false, full = false)

                    },
                    {
                        handleErrors(it)
                    }))

        // Update UI
        view?.showRefreshing(show = true, full = true)
    }

    /**
     * Asks the repository to choose the best plan (useBestPlan = 1), then builds the payment
     * method from that plan and the team membership count and stores it in assets before the costs
     * reach the view.
     */
    private fun validateBestPlan() {
        // Disposes any earlier best-plan request so its response cannot overwrite the method
        // derived from newer times.
        bestPlanRequest?.dispose()
        val valflow = Flowable.just<BookingPaymentMethod>(assets.bookingPaymentMethod)
                .flatMap {
                    bookingsRepo.validateBooking(
                            listOf(assets.workspace.workspaceId?: invalidArg("Workspace has no ID!")),
                            startInSeconds = assets.startInSeconds,
                            durationInSecond = assets.durationInSeconds,
                            useBestPlan = 1)

                }
                .flatMap { bookingCosts ->
                    getTeamMembershipCount(teamsRepo)
                            .map { count -> BookingPaymentMethod.of(bookingCosts.bestMemberPlan, count)}
                            .map {
                                // Replaces the current payment method, so a plan the user picked
                                // before this request completes is overwritten.
                                assets.bookingPaymentMethod = it
                                bookingCosts
                            }

                }
                .withDefaultThreading()
                .doOnNext {
                    assets.costs = Optional.of(it.first())
                }

        disposable.add(valflow.subscribe(
                {
                    view?.showBookingCosts(it.first(), assets.bookingPaymentMethod)
                    view?.showRefreshing(show = false, full = false)

                },
                {
                    handleErrors(it)
                }).also { bestPlanRequest = it })

        // Update UI
        view?.showRefreshing(show = true, full = true)

    }

    override fun onSelectMemberPlanClicked() {
        // Costs stay empty until a validation has completed, so plans are then shown without costs.
        view?.showMemberPlans(assets.costs.get(), assets.bookingPaymentMethod)
    }

    /**
     * A null duration counts as zero, so the end equals the start: start 3600 with no duration
     * shows the range 3600 to 3600.
     */
    private fun showBookingTimes(startInSeconds: Int, durationInSeconds: Int?) {
        val dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM)
        dateFormat.timeZone = AppUtil.getVenueTimezone(app)

        val txtDatetime = AppUtil.dateStringMMMD_YYYY(app, startInSeconds)
        val txtStart = app.getStartToEndTimeString(startInSeconds, (durationInSeconds ?: 0) + startInSeconds)
        view?.showBookingTimes(txtDatetime, txtStart)
    }


    /**
     * Shared failure path for spec loading, validation, preloading and booking: it shows the error
     * and switches the refreshing indicator off.
     */
    private fun handleErrors(t: Throwable) {
        view?.showError(t)
        view?.showRefreshing(show = false, full = false)
    }

    /**
     * Warms the availability data for the spec's area without forcing a refresh; results and
     * errors of the stream are both discarded, and only a BookingSpecExpiredException thrown while
     * building the chain reaches the view.
     */
    private fun preloadWorkspacesInArea() {
        try {
            disposable.add(
                    getBookingSpecAreaId(bookingsRepo, bookingSpecId)
                            .flatMap { areaId ->
                                getResourceAvailability(bookingsRepo, venueRepo, bookingSpecId, forceRefresh = false)
                            }
                            .withDefaultThreading()
                            .subscribe(
                                    { /* Outcome is ignored */ },
                                    { /* Outcome is ignored */ }
                            )
            )
        } catch (ex: BookingSpecExpiredException) {
            handleErrors(ex)
        }
    }

    /**
     * Writes the chosen payment method into the spec, then creates the booking from the spec ID
     * that the edit returns; fromCallable defers the edit until subscription, so it runs on the
     * thread chosen by withDefaultThreading.
     */
    override fun makeDeskBooking() {

        // Update UI
        view?.showRefreshing(show = true, full = true)

        try {
            // Make the booking
            var flow = Single.fromCallable{
                bookingsRepo.planner.editor(bookingSpecId).edit {
                    paymentMethod = assets.bookingPaymentMethod
                }
            }
            .flatMap {  bookingSpecId ->
                bookingsRepo.createBooking(bookingSpecId)
            }

            disposable.add(flow.withDefaultThreading().subscribe(
                    {
                        // Only the first entry of the created bookings is shown.
                        view?.showOnBookingCreated(it.first())
                        view?.showRefreshing(show = false, full = true)
                    },
                    {
                        handleErrors(it)
                    }
            ))
        } catch (ex: BookingSpecExpiredException) {
            handleErrors(ex)
        }
    }

    override fun onWorkspaceDetailClicked() {
        // A missing workspace ID becomes -1, and errors and empty results are dropped, so in those
        // cases nothing is shown.
        disposable.add(venueRepo.getWorkspaceById(assets.workspace.workspaceId ?: -1).getOrEmpty()
                .observeOnMain()
                .subscribe(
                        {
                            view?.showWorkspaceDetail(it)
                        },
                        { }
                )
                )
    }

    /**
     * The edit runs synchronously on the calling thread, and the editor returns a new spec ID that
     * replaces bookingSpecId, so later calls such as makeDeskBooking address the edited spec.
     */
    override fun saveNewTime(selectedStartTime: Int, selectedEndTime: Int) {
        // Apply booking times
        val newBookingSpecId = bookingsRepo.planner.editor(bookingSpecId).edit {
            startTimeInSeconds = selectedStartTime
            endTimeInSeconds = selectedEndTime
            // Duration is derived from the two times: a start of 36000 and an end of 39600 give
            // 3600.
            durationInSeconds = selectedEndTime - selectedStartTime
        }

        // Apply new spec
        bookingSpecId = newBookingSpecId

        // Grab the newly selected workspace
        val spec = bookingsRepo.planner.getSpec(bookingSpecId)

        val start = spec.startTimeInSeconds
        val duration =  spec.durationInSeconds?:invalidArg("Booking must have duration at this stage.")
        // Mirrors init, but without a try block, so invalidArg and planner exceptions propagate to
        // the caller; the payment method is reset to the default and costs stay empty until
        // validateBestPlan completes.
        spec.selectedResource?.workspaces?.first() ?.let { desk ->
            assets = BookingAssets(
                    workspace = desk,
                    startInSeconds = start,
                    durationInSeconds = duration,
                    bookingPaymentMethod =  BookingPaymentMethod.default()
            )
            view?.showWorkspace(assets.workspace)
            showBookingTimes(assets.startInSeconds, assets.durationInSeconds)

            // Validate and display new details
            validateBestPlan()

            // Preload nearby desk availability
            preloadWorkspacesInArea()
            return
        }
           invalidArg("Workspace must be assigned at this stage!")
    }


    /**
     * Mutable state for one confirmation: the user or the best-plan validation changes
     * bookingPaymentMethod, and costs holds the latest validated cost, empty until the first
     * validation succeeds.
     */
    private data class BookingAssets (
            val workspace: ResourceAvailability,
            val startInSeconds: Int,
            val durationInSeconds: Int?,
            var bookingPaymentMethod: BookingPaymentMethod,
            var costs : Optional<BookingCost> = Optional.empty()
    )
}
