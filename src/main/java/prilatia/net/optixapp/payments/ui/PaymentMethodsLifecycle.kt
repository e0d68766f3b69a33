/*
 * Defines the contract between a payment-methods screen and its view model, built on the shared
 * Lifecycle View and ViewModel types. The View side receives results: loaded cards with the
 * auto-pay flag, outcomes of default, removal and auto-pay requests, errors and refresh state. The
 * ViewModel exposes the screen's context (user, team, id, type, name), the operations the screen
 * triggers, and mutable selection state.
 */
package prilatia.net.optixapp.payments.ui

import android.content.Intent
import android.location.Address

import prilatia.net.optixapp.adapters.MainOptionItem
import prilatia.net.optixapp.dataModels.PaymentMethod
import prilatia.net.optixapp.dataModels.User
import prilatia.net.optixapp.payments.model.PayoutGateway
import prilatia.net.optixapp.teams.model.Organization
import prilatia.net.optixapp.utilities.Lifecycle

interface PaymentMethodsLifecycle {
    interface View : Lifecycle.View {
        fun getCardsSuccess(cards: List<PaymentMethod>, autoPayEnabled: Boolean)
        fun setAutoPaymentFailed(autoPayValueSent: Boolean)
        fun setDefaultCardSuccess()
        fun setDefaultCardFailed()
        fun removeCardSuccess()
        fun addCardPressed(payoutGateway: PayoutGateway)
        fun showError(code: Int, message: String, detail: String)

        fun showRefreshing(refreshing: Boolean, animation: Boolean)
    }

    interface ViewModel : Lifecycle.ViewModel {
        fun initState(intent: Intent?)
        val user: User
        fun getPaymentMethods()
        val fromActivity: Int
        val id: Int
        val type: MainOptionItem.MainOptionItemType
        val name: String
        fun getPayoutMethods()
        /**
         * These button handlers take no card argument, so the card they act on must come from
         * state kept on the view model, such as focusedPaymentMethod.
         */
        fun setPaymentDefaultButtonClicked()
        fun setAutoPayment(auto: Boolean)
        fun removePaymentButtonClicked()
        var focusedPaymentMethod: PaymentMethod?
        var prevSelectedIndex: Int
        val team: Organization?

        fun updateTeamAddress(address: Address?)
        fun updateTeamUnitNumber(unitNumber: String)
        fun updateTeamTaxNumber(taxNumber: String)
    }
}
