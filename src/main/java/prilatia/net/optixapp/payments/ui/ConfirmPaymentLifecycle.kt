/*
 * Contract between the confirm-payment screen and its view model: the view model loads cards and
 * the payout gateway and pays invoices, and reports results back through the View callbacks.
 */
package prilatia.net.optixapp.payments.ui

import prilatia.net.optixapp.dataModels.DetailInvoice
import prilatia.net.optixapp.dataModels.PaymentMethod
import prilatia.net.optixapp.payments.model.PayoutGateway
import prilatia.net.optixapp.utilities.Lifecycle

interface ConfirmPaymentLifecycle {
    interface View: Lifecycle.View {
        fun getCardsSuccess(cards: List<PaymentMethod>, autoPayEnabled: Boolean)

        /**
         * Delivers the gateway that decides how a new card is added.
         */
        fun addCardPressed(payoutGateway: PayoutGateway)

        fun showRefreshing(refreshing: Boolean, animation: Boolean)

        fun showError(code: Int, message: String, detail: String)
    }

    interface ViewModel: Lifecycle.ViewModel {
        fun getPaymentMethods()

        fun getPayoutMethods()

        fun payInvoice(paymentId: Int)

        fun getDetailedInvoice(): DetailInvoice

        val memberId: Int

        val orgId: Int

        val total: String
    }
}
