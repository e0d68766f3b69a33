/*
 * Declares the view and presenter pair for confirming a booking of several desks. The presenter
 * takes user actions: validating, creating, and opening or choosing a member plan. The view
 * receives results through its show methods: loading state, title, selected desks, times, costs,
 * plans, the created booking or an error.
 */
package prilatia.net.optixapp.bookings.desk

import prilatia.net.optixapp.bookings.model.AvailableResourceListItem
import prilatia.net.optixapp.bookings.model.BookingPaymentMethod
import prilatia.net.optixapp.dataModels.BookingCost
import prilatia.net.optixapp.dataModels.BookingInfo
import prilatia.net.optixapp.utilities.Lifecycle

interface MultiDeskBookingConfirmationContract {
    interface View : Lifecycle.View {
        fun showLoading(refreshing: Boolean, instant: Boolean)

        fun showTitle(title: String?)
        fun showOnBookingCreated(info: BookingInfo?)
        fun showError(throwable: Throwable)

        fun showSelectedDesks(desks: List<AvailableResourceListItem>)
        fun showBookingTimes(date: String, time: String)
        /**
         * Costs may be null. This method and showMemberPlans both receive the payment method along
         * with them.
         */
        fun showBookingCosts(costs: BookingCost?, method: BookingPaymentMethod)
        fun showMemberPlans(costs: BookingCost?, method: BookingPaymentMethod)
    }

    interface Presenter : Lifecycle.ViewModel {
        fun validateBooking()
        fun createBooking()

        fun onSelectMemberPlanClicked()
        fun onMemberPlanSelected(method: BookingPaymentMethod)
    }
}
