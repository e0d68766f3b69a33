/*
 * Loads the plans that can pay for one booking and shows them, with a flag for offering a team
 * invoice. Attaching a view starts the load. The load zips the team membership count with the
 * plans from booking validation, and shows the plans only once both have arrived. The count stream
 * sets showTeamsInvoiceOption as a side effect, which the success handler then reads. Detaching
 * clears the pending subscriptions and drops the view.
 */
package prilatia.net.optixapp.activities.bookings

import android.content.Intent

import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction

import java.util.concurrent.TimeUnit

import prilatia.net.optixapp.bookings.BookingsRepository
import prilatia.net.optixapp.bookings.getTeamMembershipCount
import prilatia.net.optixapp.dataModels.BookingCost
import prilatia.net.optixapp.dataModels.MemberPlan
import prilatia.net.optixapp.teams.TeamRepository
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.rx.logErrors
import prilatia.net.optixapp.utilities.rx.withDefaultThreading

/**
 * Determines and loads the available plans that can be used to book the specified workspace(s).
 */
internal class BookingPlanSelectionViewModel(intent: Intent?,
                                             private val teamsRepo: TeamRepository,
                                             private val bookingsRepository: BookingsRepository) : BookingPlanSelectionLifecycle.ViewModel {

    // state
    private var view: BookingPlanSelectionLifecycle.View? = null
    private val disposable = CompositeDisposable()
    /**
     * Construction fails with IllegalArgumentException if the intent is null or has no bookingCost
     * extra, so no later method has to handle a missing cost.
     */
    private val bookingCost = intent?.getParcelableExtra<BookingCost>("bookingCost")
            ?: throw IllegalArgumentException("You must provide booking costs to view plan selection.")

    // config
    private var showTeamsInvoiceOption = false


    // ViewModel overrides

    override fun onViewAttached(callback: Lifecycle.View) {
        // The cast throws if the caller passes a view of another type.
        view = callback as BookingPlanSelectionLifecycle.View
        loadMemberPlans()
    }

    override fun onViewDetached() {
        // clear() rather than dispose() keeps the container usable, so a later attach can add a
        // new load.
        disposable.clear()
        view = null
    }

    override fun loadMemberPlans() {
        view?.showRefreshing(true, false)
        // The zip drops the count and passes the plans on. Waiting for the count means its
        // doOnNext has already set showTeamsInvoiceOption before showMemberPlans reads it. An
        // error in either stream ends the load in the error handler.
        val loader = Flowable.zip(getTeamsCount(), getMemberPlans(), BiFunction<Int, List<MemberPlan>, List<MemberPlan>> { _, plans ->
                    plans
                })

        disposable.add(loader
                .withDefaultThreading()
                .logErrors()
                .subscribe({ plans ->
                    view?.showRefreshing(false, false)
                    view?.showMemberPlans(plans, true, showTeamsInvoiceOption)
                }, {
                    view?.showRefreshing(false, false)
                    view?.showError(it)
                }))
    }

    private fun getTeamsCount(): Flowable<Int> {
        return teamsRepo.getTeamMembershipCount()
                .doOnNext {
                    // Any positive count turns the option on; for example, 2 gives true and 0
                    // gives false.
                    showTeamsInvoiceOption = it > 0
                }
    }

    private fun getMemberPlans(): Flowable<List<MemberPlan>> {
        // Checks a single workspace for the best plan, without which no plans come back. The
        // duration is passed as whole seconds, so a 90-minute booking sends 5400.
        return bookingsRepository.validateBooking(listOf(bookingCost.workspaceId), bookingCost.checkinTimestamp, durationInSecond = bookingCost.durationAs(TimeUnit.SECONDS).toInt(), useBestPlan = 1)
                .map { it.availablePlanList }
    }
}
