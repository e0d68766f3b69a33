package prilatia.net.optixapp.payments.ui

import prilatia.net.optixapp.payments.model.PaymentMethodInfo
import prilatia.net.optixapp.payments.model.TeamPaymentMethod
import prilatia.net.optixapp.teams.model.Organization
import prilatia.net.optixapp.utilities.Lifecycle

/**
 * Contract between the payment methods screen and its view model; results come back through the
 * View callbacks.
 */
interface MainPaymentMethodsLifecycle {
    interface ViewModel: Lifecycle.ViewModel {
        /**
         * Get teams associated with user
         */
        fun getTeam()

        /**
         * Get user payment methods
         */
        fun getUserPaymentMethods(memberId: Int)

        /**
         * Get team payment methods
         */
        fun getTeamPaymentMethods(teams: List<Organization>)
    }

    interface View: Lifecycle.View {
        /**
         * Show teams the user belongs to
         */
        fun showTeam(teams: List<Organization>)

        /**
         * Show all user's payment methods
         */
        fun showUserPaymentMethods(paymentMethodInfo: PaymentMethodInfo)

        /**
         * Show all team payment methods associated with user.
         */
        fun showTeamPaymentMethods(teamPaymentMethodList: List<TeamPaymentMethod>)

        /**
         * Show error
         */
        fun showError(code: Int, message: String, detail: String)

        /**
         * Set to true before each request and to false, false when a request fails.
         */
        fun showRefreshing(refreshing: Boolean, animation: Boolean)
    }
}
