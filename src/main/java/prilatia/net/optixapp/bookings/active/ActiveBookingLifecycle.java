/*
 * Contract between the active-booking screen and its view model. The View receives the current
 * bookings, the no-booking and cancelled signals, errors and the extend result. The ViewModel
 * loads, cancels and extends bookings, and saves and restores its state through a Bundle.
 */
package prilatia.net.optixapp.bookings.active;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import prilatia.net.optixapp.bookings.model.ExtendedBookingCostInfo;
import prilatia.net.optixapp.dataModels.BookingInfo;
import prilatia.net.optixapp.utilities.Lifecycle;

interface ActiveBookingLifecycle {

    interface View extends Lifecycle.View{
        void showActiveBooking(ActiveBookings activeBookings);
        void showNoActiveBooking();
        void showBookingCanceled();
        void showError(Throwable t);
        /**
         * Either argument may be null; ActiveBookingActivity shows its snackbar only when both are
         * present.
         */
        void bookingExtended( @Nullable BookingInfo info, @Nullable ExtendedBookingCostInfo extendedBookingCostInfo);
    }

    interface ViewModel extends Lifecycle.ViewModel{
        ActiveBookings getActiveBookings();
        void loadActiveBookings(boolean forceRefresh);
        void cancelActiveBooking(BookingInfo bookingInfo);
        void extendBooking( BookingInfo info, ExtendedBookingCostInfo extendedBookingCostInfo);
        void restoreState(@Nullable Bundle savedInstance);
        void saveState(@NonNull Bundle bundle);
    }
}
