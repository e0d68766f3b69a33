/*
 * Drives the confirmation screen for a multi-desk booking. On attach it loads the planned booking
 * spec by the id from the starting intent and turns it into a BookingAssets snapshot. It then
 * shows the title, times and desks, and asks the repository for costs to pick a member plan. The
 * shared mutable `assets` holds the workspaces, times, chosen payment method and latest costs, and
 * it must be assigned by init's stream before anything reads it. Choosing a plan rewrites the
 * payment method and revalidates, while createBooking applies that method to the planner's spec
 * and submits it. Subscriptions share one CompositeDisposable that is cleared on detach, and view
 * calls go through a nullable reference, so results that arrive after detach are dropped.
 */
package prilatia.net.optixapp.bookings.desk

import android.content.Intent

import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable

import java.text.DateFormat

import kotlin.properties.Delegates

import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.bookings.BookingPlanner
import prilatia.net.optixapp.bookings.BookingsRepository
import prilatia.net.optixapp.bookings.asListItems
import prilatia.net.optixapp.bookings.getTeamMembershipCount
import prilatia.net.optixapp.bookings.model.BookingPaymentMethod
import prilatia.net.optixapp.bookings.model.BookingSpecExpiredException
import prilatia.net.optixapp.bookings.model.ResourceAvailability
import prilatia.net.optixapp.dataModels.BookingCost
import prilatia.net.optixapp.plans.PlansRepository
import prilatia.net.optixapp.teams.TeamRepository
import prilatia.net.optixapp.user.UserRepository
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.Optional
import prilatia.net.optixapp.utilities.getStartToEndTimeString
import prilatia.net.optixapp.utilities.invalidArg
import prilatia.net.optixapp.utilities.rx.observeOnMain
import prilatia.net.optixapp.utilities.rx.withDefaultThreading

class MultiDeskBookingConfirmationPresenter(
    starterIntent: Intent?,
    private val app: PrilatiaApplication,
    private val teamsRepo: TeamRepository,
    private val bookingRepo: BookingsRepository,
    private val plansRepo: PlansRepository,
    private val userRepo: UserRepository
) : MultiDeskBookingConfirmationContract.Presenter {

    /**
     * A null intent fails construction through invalidArg, while an intent without the extra
     * yields -1 instead of failing.
     */
    private val bookingSpecId: Int = starterIntent?.getIntExtra("bookingSpecId", -1)
        ?: invalidArg("Use activity starter method.")
    private var view: MultiDeskBookingConfirmationContract.View? = null
    private val disposable = CompositeDisposable()
    /**
     * The notNull delegate throws IllegalStateException if it is read before init's stream assigns
     * it.
     */
    private var assets: BookingAssets by Delegates.notNull()

    override fun onViewAttached(callback: Lifecycle.View) {
        view = callback as MultiDeskBookingConfirmationContract.View
        // init runs on every attach, so reattaching reloads the spec and re-queries costs.
        this.init()
    }

    override fun onViewDetached() {
        // clear cancels in-flight streams but keeps the container usable for a later attach.
        disposable.clear()
        view = null
    }

    override fun validateBooking() {
        // Revalidates for the plan of the current payment method, dropping workspaces without an
        // id. The aggregated cost is stored in assets.costs before it is shown, so
        // onSelectMemberPlanClicked can read it later.
        disposable.add(
            bookingRepo.validateBooking(
                assets.workspaces.map { it.workspaceId }.filterNotNull(),
                assets.startInSeconds,
                null,
                assets.durationInSeconds,
                assets.paymentMethod.plan
            )
                .withDefaultThreading()
                .map { Optional.of(it.aggregated()) }
                .doOnNext { assets.costs = it }
                .subscribe({ view?.showBookingCosts(it.get(), assets.paymentMethod) }, { view?.showError(it); view?.showLoading(false, false) }, { view?.showLoading(false, false) })
        )
        view?.showLoading(true, false)
    }

    /**
     * Validates with no plan, then builds the payment method from the response's bestMemberPlan
     * and the user's team membership count. It overwrites assets.paymentMethod before costs are
     * shown.
     */
    private fun validateBestPlan() {
        disposable.add(
            bookingRepo.validateBooking(assets.workspaces.map { it.workspaceId }.filterNotNull(), assets.startInSeconds, null, assets.durationInSeconds, null, null, null, 1)
                .withDefaultThreading()
                // Pick the best member plan for the user's team membership count before showing costs
                .flatMap { costs ->
                    teamsRepo.getTeamMembershipCount()
                        .map { BookingPaymentMethod.of(costs.bestMemberPlan, it) }
                        .map { assets.paymentMethod = it; costs }
                }
                .map { Optional.of(it.aggregated()) }
                .doOnNext { assets.costs = it }
                .subscribe({ view?.showBookingCosts(it.get(), assets.paymentMethod) }, { view?.showError(it); view?.showLoading(false, false) }, { view?.showLoading(false, false) })
        )
        view?.showLoading(true, false)
    }

    override fun createBooking() {
        // Catches BookingSpecExpiredException thrown synchronously while the editor is built. In
        // that case the method returns before the loading indicator is shown.
        try {
            disposable.add(
                bookingRepo.createBooking(
                    bookingRepo.planner.editor(bookingSpecId)
                        .edit { paymentMethod = assets.paymentMethod }
                )
                    .observeOnMain()
                    .subscribe(
                        {
                            view?.showOnBookingCreated(it.first())
                            // Only the success path passes true as the second argument.
                            view?.showLoading(false, true)
                        }, {
                            view?.showError(it)
                            view?.showLoading(false, false)
                        }
                    )
            )
        } catch (ex: BookingSpecExpiredException) {
            view?.showError(ex)
            return
        }
        view?.showLoading(true, false)
    }

    override fun onMemberPlanSelected(method: BookingPaymentMethod) {
        assets.paymentMethod = method
        // Revalidates right away so the shown costs match the newly chosen plan.
        validateBooking()
    }

    override fun onSelectMemberPlanClicked() {
        view?.showMemberPlans(assets.costs.get(), assets.paymentMethod)
    }

    private fun init() {
        // Catches an expired spec thrown synchronously by getPlannedBooking. Errors raised inside
        // the stream, including invalidArg in assetsFromSpec, reach the error consumer instead.
        try {
            disposable.add(
                bookingRepo.getPlannedBooking(bookingSpecId)
                    .map { assetsFromSpec(it) }
                    .doOnNext { assets = it }
                    .withDefaultThreading()
                    .subscribe(
                        {
                            view?.showTitle(assets.title)
                            showBookingTimes(assets.startInSeconds, assets.durationInSeconds)
                            showDesks()
                            // Runs last because it reads assets.workspaces and replaces
                            // assets.paymentMethod.
                            validateBestPlan()
                        }
                        , { view?.showError(it) })
            )
        } catch (ex: BookingSpecExpiredException) {
            view?.showError(ex)
        }
    }

    private fun showDesks() {
        assets.workspaces
            .let { Flowable.just(it) }
            .asListItems(userRepo)
            .subscribe({ view?.showSelectedDesks(it) }, { view?.showError(it) })
    }

    private fun showBookingTimes(start: Int, duration: Int?) {
        val dateFormat = DateFormat.getDateInstance(DateFormat.DEFAULT)
        dateFormat.timeZone = AppUtil.getVenueTimezone(app)
        val date = AppUtil.dateStringMMMD_YYYY(app, start)
        // The end time is start plus duration; for example, start 1000 and duration 3600 give
        // 4600, and a null duration makes end equal start.
        val times = app.getStartToEndTimeString(start, (duration ?: 0) + start)
        view?.showBookingTimes(date, times)
    }

    private fun assetsFromSpec(spec: BookingPlanner.BookingSpec): BookingAssets {
        val startSeconds = spec.startTimeInSeconds
        // Throws when the spec has no duration; the title falls back to an empty string and the
        // payment method to the default.
        val duration = spec.durationInSeconds ?: invalidArg("Must have duration at this stage.")
        val title = spec.selectedResource?.title ?: ""
        return BookingAssets(
            title,
            startSeconds,
            duration,
            spec.selectedResource?.workspaces ?: invalidArg("Must have at least one workspace at this point!"),
            spec.paymentMethod ?: BookingPaymentMethod.default()
        )
    }

    /**
     * The paymentMethod and costs fields are vars, updated by validation and plan selection, and
     * costs stays empty until the first validation emits.
     */
    private data class BookingAssets(
        val title: String,
        val startInSeconds: Int,
        val durationInSeconds: Int?,
        val workspaces: List<ResourceAvailability>,
        var paymentMethod: BookingPaymentMethod,
        var costs: Optional<BookingCost> = Optional.empty()
    )

}
