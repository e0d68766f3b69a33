/*
 * Loads the data for a payment-methods overview: the user's organizations, the user's own cards,
 * and the cards of each team, each sent to the attached MainPaymentMethodsLifecycle.View. Every
 * load shows a refreshing indicator and adds its subscription to one CompositeDisposable, which
 * onViewDetached clears. Results that arrive after detach are therefore dropped. No success
 * callback here hides the indicator; only handleErrors turns it off.
 */
package prilatia.net.optixapp.payments.ui

import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException
import prilatia.net.optixapp.payments.PaymentRepository
import prilatia.net.optixapp.teams.TeamRepository
import prilatia.net.optixapp.teams.model.Organization
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.rx.RxUtils

class MainPaymentMethodsViewModel(
        private val app: PrilatiaApplication,
        private val paymentRepository: PaymentRepository,
        private val teamRepository: TeamRepository): MainPaymentMethodsLifecycle.ViewModel {

    private var view: MainPaymentMethodsLifecycle.View? = null
    private val disposable = CompositeDisposable()

    override fun onViewAttached(callback: Lifecycle.View) {
        view = callback as MainPaymentMethodsLifecycle.View
    }

    override fun onViewDetached() {
        RxUtils.clear(disposable)
        view = null
    }

    override fun getTeam() {
        view?.showRefreshing(true, false)
        disposable.add(teamRepository.getUserOrganizations(true)
                .subscribe({
                    view?.showTeam(it)
                }, {
                    handleErrors(it)
                }))
    }

    override fun getUserPaymentMethods(memberId: Int) {
        view?.showRefreshing(true, false)
        // -1 is passed in the organization position, where the confirm screen passes the invoice's
        // organization id.
        disposable.add(paymentRepository.getCard(-1, memberId)
                .subscribe({
                    view?.showUserPaymentMethods(it)
                }, {
                    handleErrors(it)
                }))
    }

    override fun getTeamPaymentMethods(teams: List<Organization>) {
        view?.showRefreshing(true, false)
        // Each organization becomes its own element, getCardsWithTeamInfo runs for each, and
        // toList emits a single list once every inner stream completes. For teams [A, B] that
        // means two requests merged into one list. flatMap does not keep input order, so the list
        // may not follow the order of teams. An empty teams list emits an empty list. Any one
        // failure ends the whole chain in handleErrors with no partial list.
        disposable.add(Flowable.just(teams).flatMapIterable { it }
                .flatMap { paymentRepository.getCardsWithTeamInfo(it) }
                .toList()
                .subscribe({
                    view?.showTeamPaymentMethods(it)
                }, {
                    handleErrors(it)
                }))
    }

    /**
     * Network errors keep their own code, message and detail. Other errors get code -999 and a
     * message from string resources. A null errorMessage makes the !! throw NullPointerException.
     */
    private fun handleErrors(t: Throwable?) {
        if (t is VolleyNetworkException) {
            view?.showError(t.code, t.errorMessage!!, t.detail)
        } else {
            view?.showError(-999, app.getString(R.string.ConfirmPayment_fail_retrieve_payment_methods),
                    "Error occurred while retrieving payment method")
        }

        view?.showRefreshing(false, false)
    }
}
