package prilatia.net.optixapp.activities.bookings;

import android.support.annotation.NonNull;

import java.util.List;
import java.util.TimeZone;

import prilatia.net.optixapp.dataModels.SchedulerItemInfo;
import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.utilities.Lifecycle;
import prilatia.net.optixapp.widgets.WarningMessageLayout;

/**
 * This is a lifecycle contract that binds the booking scheduler's view model and view together.
 * Use it as an interface between a view model/view for scheduling bookings.
 */
interface BookingSchedulerLifecycle {

    /**
     * The view side of the contract. Its methods are driven by the ViewModel below, and it also
     * gets the lifecycle hooks from Lifecycle.View.
     */
    interface View extends Lifecycle.View {

        /** loading state */
        void setRefreshing(boolean refreshing);

        /** Called when an initialization error occurs. */
        void onInitializationError(Throwable t);

        /** Show workspace's meeting room detail. */
        void showWorkspaceDetail(Workspace workspace);

        /**
         * Initiate a booking scheduler without any bookings.
         *
         * @param title              The toolbar title.
         * @param startTimeInSeconds Start of the selected time, in epoch seconds.
         * @param endTimeInSeconds   End of the selected time, in epoch seconds.
         * @param availableAllDay    Whether the workspace can be booked around the clock.
         */
        void initiateScheduler(String title, int startTimeInSeconds, int endTimeInSeconds, int minimumBookingInMinutes,
                               int maximumBookingInMinutes, boolean availableAllDay);

        /**
         * Populate the booking scheduler for selecting an available booking time slot.
         *
         * @param displayStartDayMinute Minute of the day at which the room's availability starts.
         * @param displayEndDayMinute   Minute of the day at which the room's availability ends.
         * @param timeZone              The workspace's timezone.
         * @param usedSlots             List of used (booked) time slots.
         */
        void showAvailableTimeSlotsForBooking(int displayStartDayMinute, int displayEndDayMinute, TimeZone timeZone, @NonNull List<SchedulerItemInfo> usedSlots);

        /** Display error when displays scheduler's availability. */
        void showAvailabilityError(Throwable t);

        /** Show remaining available time slots indicator. */
        void showSchedulerWarning(WarningMessageLayout.MessageType messageType);

        /** Remove remaining available time slots indicator and other meta info. */
        void hideSchedulerWarning();

        /** Called when a booking has been validated. */
        void onRoomBookingValidated(int bookingSpecId);

        /** Called when a selected booking could not be validated. */
        void onBookingValidationError(Throwable t);

    }

    /**
     * The view model side of the contract. The view calls these on user actions. Results come back
     * through the View callbacks, such as onRoomBookingValidated or onBookingValidationError after
     * validateRoomBooking. getTimeZone is synchronous and returns the zone of the currently loaded
     * workspace.
     */
    interface ViewModel extends Lifecycle.ViewModel {

        /** Loads list of booking available for current workspace's availability. */
        void loadScheduleForWorkspace(int selectedStartTime);

        /** User has clicked 'view workspace details'. */
        void onWorkspaceDetailClicked();

        /** Perform a booking action on a current workspace. */
        void validateRoomBooking(int uiStartTime, int uiEndTime);

        /**
         * Update the 'endOfDay' time slot according to User's selected time slot starting time.
         *
         * @param startingTimeSlot is the current selected time slot. It could be booked or not.
         */
        void changeWorkspaceScheduleStartTime(int startingTimeSlot);

        /** Retrieve time zone of the current workspace loaded. */
        TimeZone getTimeZone();

    }

}
