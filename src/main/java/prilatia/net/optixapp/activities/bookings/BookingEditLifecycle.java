/*
 * Defines the two-sided contract for editing an existing booking. The view model holds the
 * editable state: the title, notes, participant list and the newly selected start and end times.
 * It also runs validate, cancel and update operations. The view receives results and state
 * changes: the validated cost, error details, refresh indicators, per-field edit enabling, a
 * scheduler request for new times, and a notice that the booking has already ended. Both sides
 * extend the shared Lifecycle contracts, which supply attach and detach handling.
 */
package prilatia.net.optixapp.activities.bookings;

import java.util.ArrayList;
import java.util.TimeZone;

import prilatia.net.optixapp.dataModels.BookingCost;
import prilatia.net.optixapp.dataModels.BookingInfo;
import prilatia.net.optixapp.dataModels.Participant;
import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.utilities.Lifecycle;

interface BookingEditLifecycle {
    interface ViewModel extends Lifecycle.ViewModel {
        void setBookingTitle(String title);

        void setBookingNotes(String notes);
        String getBookingTitle();
        String getBookingNotes();
        void setCurrentParticipants(ArrayList<Participant> newParticipants);
        ArrayList<Participant> getCurrentParticipants();
        TimeZone getTimeZone();
        String getActivityDismissionTriggeredBy();
        /**
         * Helpers over an arbitrary participant list, not only the current participants, so
         * callers can apply them to a working copy before passing it back through
         * setCurrentParticipants.
         */
        void removeParticipantIfExistsInArrayList(ArrayList<Participant> participants, Participant participant);
        Participant getParticipantInParticipantArray(ArrayList<Participant> participants, Participant participant);
        /**
         * Expected to lead the view to openBookingScheduler with the booking's current or newly
         * selected times.
         */
        void onEditBookingTimeClicked();
        /**
         * The boxed Integer getters can return null, while the matching setters only accept a
         * primitive value in epoch seconds.
         */
        Integer getNewSelectedStartTime();
        void setNewSelectedStartTime(int startTimeInSeconds);
        Integer getNewSelectedEndTime();
        void setNewSelectedEndTime(int endTimeInSeconds);
        /**
         * The outcome is reported to the view through bookingValidated on success or showError on
         * failure; getNewValidatedCost returns the cost kept from the last validation.
         */
        void validateBooking();

        void cancelRoomBooking();
        void updateRoomBooking();

        BookingInfo getBookingInfo();

        BookingCost getNewValidatedCost();
    }

    interface View extends Lifecycle.View {
        /**
         * The start and end times are epoch seconds, matching the units of the view model's time
         * setters.
         */
        void openBookingScheduler(BookingInfo bookingInfo, Workspace workspace, int startTimeInSeconds, int endTimeInSeconds);

        /**
         * code, message and detail carry the server's error fields where available, so the view
         * can build a detailed error dialog.
         */
        void showError(int code, String message, String detail);
        /**
         * The second flag selects whether the refresh indicator change is animated.
         */
        void showRefreshing(boolean refreshing, boolean animation);

        void bookingValidated(BookingCost bookingCost);

        /**
         * The four enable calls let the view model lock parts of the screen independently, for
         * example while a request runs or when the booking can no longer change.
         */
        void enableButtons(boolean enable);

        void enableTitleEditing(boolean enable);

        void enableParticipantsEditing(boolean enable);

        void enableNotesEditing(boolean enable);

        void showBookingAlreadyEndedDialog();
    }
}
