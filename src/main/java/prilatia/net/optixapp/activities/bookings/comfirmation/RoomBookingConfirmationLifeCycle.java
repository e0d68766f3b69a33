/*
 * Declares the contract between the room-booking confirmation screen and the object behind it. The
 * ViewModel side holds the booking's title, notes, invitee list and payment method, and starts
 * validation and creation. The View side builds and refreshes the screen and is told about errors,
 * a validated booking, a created booking and the venue location.
 */
package prilatia.net.optixapp.activities.bookings.comfirmation;

import java.util.ArrayList;

import prilatia.net.optixapp.activities.bookings.comfirmation.contacts.ContactItem;
import prilatia.net.optixapp.bookings.model.BookingPaymentMethod;
import prilatia.net.optixapp.dataModels.BookingCost;
import prilatia.net.optixapp.dataModels.BookingInfo;
import prilatia.net.optixapp.utilities.Lifecycle;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;

public interface RoomBookingConfirmationLifeCycle {

    /**
     * The setters and the invitee methods change state that the getters later read back, so the
     * screen can rebuild from getBookingTitle, getBookingNotes and getCurrentInvitees.
     */
    interface ViewModel extends Lifecycle.ViewModel {

        /**
         * Returns nothing, so any outcome has to reach the screen through View methods such as
         * onBookingValidated or showError.
         */
        void validateBooking();

        String getBookingTitle();

        String getBookingNotes();

        void setBookingNotes(String bookingNotes);

        BookingCost getBookingConfirmationInfo();

        void clearCurrentInvitees();

        void addToCurrentInvitees(ContactItem item);

        /**
         * The flag is a boxed Boolean, so callers may pass null as well as true or false.
         */
        void createRoomBooking(Boolean notifyUsers);

        BookingPaymentMethod getSelectedBookingPaymentMethod();

        void setSelectedPaymentMethod(BookingPaymentMethod method);

        void setBookingTitle(String title);

        ArrayList<ContactItem> getCurrentInvitees();
    }

    interface View extends Lifecycle.View {
        void showError(Throwable error);

        void buildLayout();

        void showScreenTitle(String venueName);

        void showRefreshing(boolean show, boolean dataReloaded);

        void onBookingValidated();

        void onBookingCreated(BookingInfo bookingInfo);

        void showLocationInfo(VenueLocation venueLocation);
    }
}
