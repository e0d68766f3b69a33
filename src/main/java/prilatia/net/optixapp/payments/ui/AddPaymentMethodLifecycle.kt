package prilatia.net.optixapp.payments.ui

import prilatia.net.optixapp.utilities.Lifecycle

interface AddPaymentMethodLifecycle {

    interface View: Lifecycle.View {

        /**
         * Show refreshing UI status for adding a card
         *
         * @param refreshing true to display a loading indicator otherwise false
         */
        fun showRefreshing(refreshing: Boolean, animation: Boolean)

        /**
         * Result of adding a payment method
         *
         * @param successful true if the payment method was added
         */
        fun addPaymentResult(successful: Boolean)
    }

    /**
     * Nothing is returned. The outcome arrives later through View.addPaymentResult: true when the
     * card was added, false on any error.
     */
    interface ViewModel : Lifecycle.ViewModel {
        fun addPaymentMethod(orgId: Int, memberId: Int, token: String)
    }
}
