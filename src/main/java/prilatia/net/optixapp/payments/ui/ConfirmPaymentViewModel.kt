/*
 * Holds the state of a payment confirmation screen for one invoice, which it reads from the
 * launching Intent at construction, and passes repository results to whichever view is attached.
 * The attached view must be a ConfirmPaymentLifecycle.View. Each request first shows a refreshing
 * indicator, then subscribes to a repository stream and adds the subscription to one shared
 * CompositeDisposable. onViewDetached clears that CompositeDisposable and drops the view
 * reference. Card and venue lookups send failures through handleErrors, while a failed invoice
 * payment is reported with a toast.
 */
package prilatia.net.optixapp.payments.ui

import android.content.Intent
import android.widget.Toast
import io.reactivex.disposables.CompositeDisposable
import prilatia.net.optixapp.R
import prilatia.net.optixapp.PrilatiaApplication
import prilatia.net.optixapp.dataModels.DetailInvoice
import prilatia.net.optixapp.dataModels.exceptions.VolleyNetworkException
import prilatia.net.optixapp.payments.PaymentRepository
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.utilities.Lifecycle
import prilatia.net.optixapp.utilities.rx.RxUtils
import prilatia.net.optixapp.venue.VenueRepository

class ConfirmPaymentViewModel(private val app: PrilatiaApplication,
                              intent: Intent?,
                              private val paymentRepository: PaymentRepository,
                              private val venueRepository: VenueRepository)
    : ConfirmPaymentLifecycle.ViewModel {
    private var view: ConfirmPaymentLifecycle.View? = null
    private val disposable: CompositeDisposable = CompositeDisposable()
    private val payingInvoice: DetailInvoice
    override val memberId: Int
    override val orgId: Int
    override val total: String

    /**
     * Construction throws IllegalArgumentException when the Intent is null or has no
     * "extra:invoice" extra, so every val below is assigned exactly once from that invoice.
     */
    init {
        if (intent == null) {
            throw IllegalArgumentException("Intent is not present")
        } else if (intent.extras?.containsKey("extra:invoice") != true) {
            throw IllegalArgumentException("VenueLocation is not present")
        } else {
            payingInvoice = intent.getParcelableExtra("extra:invoice")
            memberId = payingInvoice.memberId
            orgId = payingInvoice.orgId
            // total is a ready-to-display string built from the invoice's currency symbol and
            // amount by AppUtil.formatCurrency.
            total = AppUtil.formatCurrency(payingInvoice.currencySymbol, payingInvoice.total)
        }
    }

    override fun onViewAttached(callback: Lifecycle.View) {
        // The cast throws ClassCastException if the attached view does not implement
        // ConfirmPaymentLifecycle.View.
        view = callback as ConfirmPaymentLifecycle.View
    }

    override fun onViewDetached() {
        // Clearing the subscriptions stops pending callbacks from running after detach, and the
        // null view turns any later view?. call into a no-op.
        RxUtils.clear(disposable)
        view = null
    }

    override fun getDetailedInvoice(): DetailInvoice {
        return payingInvoice
    }

    override fun getPaymentMethods() {
        // On success the indicator is hidden inside the subscriber; on failure handleErrors hides
        // it.
        view?.showRefreshing(true, false)

        disposable.add(paymentRepository.getCard(orgId, memberId)
                .subscribe({
                    view?.showRefreshing(false, false)
                    view?.getCardsSuccess(it.cards, it.autoPayEnabled)
                }, {
                    handleErrors(it)
                }))
    }

    override fun getPayoutMethods() {
        view?.showRefreshing(true, false)

        disposable.add(venueRepository.getVenue(false).subscribe( {
            view?.showRefreshing(false, false)
            // The venue's payoutGateway is handed to the view through addCardPressed.
            view?.addCardPressed(it.payoutGateway)
        }, {
            handleErrors(it)
        }))
    }

    override fun payInvoice(paymentId: Int) {
        view?.showRefreshing(true, false)

        // The invoice id is narrowed with toInt() to match the repository call. Success passes
        // true as the second argument of showRefreshing, and failure passes false.
        disposable.add(paymentRepository.payInvoice(payingInvoice.invoiceId.toInt(),
                payingInvoice.orgId,
                payingInvoice.memberId,
                paymentId)
                .subscribe({
                    view?.showRefreshing(false, true)
                }, {
                    view?.showRefreshing(false, false)
                    Toast.makeText(app, R.string.ConfirmPayment_payment_failed, Toast.LENGTH_LONG).show()
                }))
    }

    /**
     * A VolleyNetworkException has its code, message and detail passed to the view. Any other
     * throwable is shown with code -999 and fixed text. A null errorMessage makes the !! throw
     * NullPointerException.
     */
    private fun handleErrors(throwable: Throwable?) {
        if (throwable is VolleyNetworkException) {
            view?.showError(throwable.code, throwable.errorMessage!!, throwable.detail)
        } else {
            view?.showError(-999, "Error on updating payment method",
                    "Error occurred while updating payment method")
        }

        view?.showRefreshing(false, false)
    }
}
