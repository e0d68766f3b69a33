/*
 * Declares the contract for the room booking detail screen: the view model takes the user's
 * invitation responses and booking cancellation, and the view shows loading, errors, images,
 * participants and the cancellation result.
 */
package prilatia.net.optixapp.activities.bookings

import prilatia.net.optixapp.dataModels.BookingInfo
import prilatia.net.optixapp.utilities.Lifecycle

interface RoomBookingDetailLifecycle {

    interface ViewModel : Lifecycle.ViewModel {
        fun acceptBookingInvitation()

        fun maybeBookingInvitation()

        fun declineBookingInvitation()

        fun cancelBooking()
    }

    interface View : Lifecycle.View {

        fun showRefreshing(refreshing: Boolean, animation: Boolean)

        /**
         * fallbackMessage defaults to null, so callers may pass only the throwable.
         */
        fun showError(t: Throwable, fallbackMessage: String? = null)

        fun showWorkspaceImage(imageUrl: String)

        fun showParticipants(bookingInfo: BookingInfo)

        fun onBookingCancelled(message: String)

        fun showSkypeMeetingLayout(bookingInfo: BookingInfo)

    }

}
