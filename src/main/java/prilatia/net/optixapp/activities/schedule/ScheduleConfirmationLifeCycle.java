/*
 * Declares the contract between the schedule confirmation screen and its view model, both
 * extending the shared Lifecycle interfaces. The view model is started from the launching Intent
 * with initState and writes its state into a Bundle with saveState. It also exposes getters and
 * setters for booking cost, payment method, member plans and the selected workspace position. The
 * view exposes callbacks for the cost, the confirm button, errors, refreshing and the created
 * booking.
 */
package prilatia.net.optixapp.activities.schedule;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import prilatia.net.optixapp.bookings.model.BookingPaymentMethod;
import prilatia.net.optixapp.dataModels.BookingCost;
import prilatia.net.optixapp.dataModels.BookingInfo;
import prilatia.net.optixapp.dataModels.MemberPlan;
import prilatia.net.optixapp.dataModels.ScheduleBookingInfo;
import prilatia.net.optixapp.utilities.Lifecycle;

public interface ScheduleConfirmationLifeCycle {

    interface View extends Lifecycle.View {

        void setBookingCost();

        /**
         * Takes the button's enabled state and the spinner as separate flags, so each can be set
         * independently.
         */
        void enableConfirmButton(boolean active, boolean showSpinner);

        void showError(int responseCode, String error, String errorDescription);

        void showRefreshing(boolean refreshing, boolean animated) ;

        void onBookingCreated(BookingInfo bookingInfo) ;

    }

    interface ViewModel extends Lifecycle.ViewModel {

        void initState(Intent intent);

        void saveState(Bundle outState);

        void getSpaceAvailability();

        void validateBooking();

        void validateBestPlan();

        /**
         * createSkypeMeeting is a boxed Boolean, so null is a possible argument.
         */
        void createRoomBooking(Boolean createSkypeMeeting);

        BookingCost getBookingInfo();

        void setBookingInfo(BookingCost bookingInfo);

        BookingPaymentMethod getSelectedBookingPaymentMethod() ;

        void setSelectedBookingPaymentMethod(BookingPaymentMethod selectedBookingPaymentMethod) ;

        ArrayList<MemberPlan> getMemberPlans() ;

        ScheduleBookingInfo getScheduleBookingInfo() ;

        int getSelectedWorkspacePosition() ;

        void setSelectedWorkspacePosition(int selectedWorkspacePosition) ;

    }

}
