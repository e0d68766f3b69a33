package prilatia.net.optixapp.payments.ui

import io.reactivex.disposables.CompositeDisposable
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.payments.PaymentRepository
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.rx.RxUtils

class AddPaymentMethodViewModel(private val app: PrilatiaApplication, private val paymentRepository: PaymentRepository) : AddPaymentMethodLifecycle.ViewModel {

    private var view: AddPaymentMethodLifecycle.View? = null
    private val disposable: CompositeDisposable = CompositeDisposable()
    // The outcome of an add that ended while no view was attached, for the next attach.
    private var pendingResult: Boolean? = null

    override fun onViewAttached(callback: Lifecycle.View) {
        // Throws ClassCastException unless the attached view implements
        // AddPaymentMethodLifecycle.View.
        this.view = callback as AddPaymentMethodLifecycle.View
        pendingResult?.let {
            pendingResult = null
            view?.addPaymentResult(it)
        }
    }

    override fun onViewDetached() {
        RxUtils.clear(disposable)
        this.view = null
    }

    override fun addPaymentMethod(orgId: Int, memberId: Int, token: String) {
        view?.showRefreshing(true, true)
        // The repository takes memberId before orgId, the reverse of this method's parameters. The
        // subscription is not kept in disposable, so a detach does not cancel an add the server
        // may already have made; an outcome with no view attached waits in pendingResult.
        paymentRepository.addCard(memberId, orgId, token).subscribe({
            view?.addPaymentResult(true) ?: run { pendingResult = true }
        }, {
            view?.addPaymentResult(false) ?: run { pendingResult = false }
        })
    }

}
