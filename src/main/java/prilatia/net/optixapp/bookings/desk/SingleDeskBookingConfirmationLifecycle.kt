/*
 * Declares the contract between a single-desk booking confirmation screen and its view model. The
 * View only renders things: booking times, costs and member plans for a payment method, the
 * workspace, a created booking or an error. The ViewModel carries the booking spec id and receives
 * the user's actions, from picking a plan or new times to validating and making the booking.
 */
package prilatia.net.optixapp.bookings.desk

import prilatia.net.optixapp.bookings.model.BookingPaymentMethod
import prilatia.net.optixapp.bookings.model.ResourceAvailability
import prilatia.net.optixapp.dataModels.BookingCost
import prilatia.net.optixapp.dataModels.BookingInfo
import prilatia.net.optixapp.dataModels.Workspace
import prilatia.net.optixapp.utilities.Lifecycle

interface SingleDeskBookingConfirmationLifecycle {
    interface View : Lifecycle.View {

        fun showMemberPlans(costs: BookingCost?, method: BookingPaymentMethod)

        fun showBookingTimes(date: String, time: String)

        fun showRefreshing(show: Boolean, full: Boolean)

        fun showBookingCosts(costs: BookingCost?, method: BookingPaymentMethod)

        fun showWorkspaceDetail(workspace: Workspace)

        fun showWorkspace(workspace: ResourceAvailability)

        fun showOnBookingCreated(info: BookingInfo?)

        fun showError(e: Throwable)
    }

    interface ViewModel : Lifecycle.ViewModel {

        val bookingSpecId: Int

        fun onWorkspaceDetailClicked()

        fun onMemberPlanSelected(method: BookingPaymentMethod)

        fun saveNewTime(selectedStartTime: Int, selectedEndTime: Int)

        fun onSelectMemberPlanClicked()

        fun makeDeskBooking()

        fun validateDeskBooking()

    }
}
