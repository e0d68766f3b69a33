package prilatia.net.optixapp.bookings;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import prilatia.net.optixapp.R;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.dataModels.BookingInfoWithUserInfo;
import prilatia.net.optixapp.dataModels.OperationHour;
import prilatia.net.optixapp.dataModels.SchedulerItemInfo;
import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;

/**
 * Helper class that deals with converting the booking data for displaying in the {@link RoomBookingSchedulerView}
 */

public final class BookingScheduler {
    /**
     * The number of minutes in a day, i.e. the day minute of the closing midnight
     */
    public static final int DAY_MINUTES_MIDNIGHT = 24 * 60;
    /**
     * The amount of tolerance we are allowing on past bookings.
     * In seconds
     */
    private static final int PAST_BOOKING_ALLOWANCE = (int) TimeUnit.MINUTES.toSeconds(15);

    /**
     * Static helpers only; never instantiated.
     */
    private BookingScheduler() {

    }

    /**
     * Parses bookings into a format that's displayable into the {@link RoomBookingSchedulerView}.
     *
     * @param context      A {@link Context}
     * @param venueTimeZone {@link TimeZone} represents venue time zone
     * @param bookings     A {@link List} of {@link BookingInfoWithUserInfo}
     * @return A {@link List} of {@link SchedulerItemInfo}
     */
    static List<SchedulerItemInfo> createSchedulerItemsFromBookings(@NonNull Context context, @NonNull TimeZone venueTimeZone, @NonNull List<BookingInfoWithUserInfo> bookings) {
        List<SchedulerItemInfo> schedulerItems = new ArrayList<>();
        for (BookingInfoWithUserInfo booking : bookings) {
            // The start minute treats midnight as 0. The end minute treats midnight as 1440, so a
            // booking ending at midnight keeps its end after its start.
            int startTime = AppUtil.getDayMinutes(context, booking.checkinTime, venueTimeZone);
            // Don't forget, we use 24:00 as the closing time, so if checkout on this day it will say 24:00 (if 0:00 it means next day)
            int endTime = AppUtil.getDayMinutesWithHour0As24(context, booking.checkoutTime, venueTimeZone);
            // Every item gets the same colour. Only the user's name tells items apart.
            SchedulerItemInfo item = new SchedulerItemInfo(startTime, endTime, ContextCompat.getColor(context, R.color.black_quaternary));
            item.setUserInformation(booking.userFirstname, booking.userLastname);
            schedulerItems.add(item);
        }

        return schedulerItems;
    }

    /**
     * Calculates the earliest the workspace can be reserved on a date for bookings based on opening hours, current time and if it's 24/7
     *
     * @param context           A {@link Context}
     * @param location          {@link VenueLocation}
     * @param alwaysAvailable A boolean that specifies whether the workspace is available 24/7
     * @param time              A timestamp that represents the time we are querying for
     * @return the minute of the day the workspace becomes available for bookings
     */
    public static int calculateAvailableStartMinute(Context context, @Nullable VenueLocation location, boolean alwaysAvailable, int time) {
        // A null location gives 0, meaning reservable from midnight.
        int availableStartMinute = 0;

        if (location != null) {
            TimeZone venueTimeZone = AppUtil.getVenueTimezone(context, location);
            boolean isToday = AppUtil.isToday(context, time, venueTimeZone);
            int dayOfWeek = AppUtil.getDayOfWeek(context, time, venueTimeZone);
            // operationHours must hold an entry for the day key returned by getDayOfWeek.
            OperationHour opHour = location.operationHours.get(dayOfWeek);
            if (isToday) {
                // If today, start from the current time minus the past booking allowance, rounded up
                int currentTime = (int) (AppUtil.getCalendarInstance(venueTimeZone).getTimeInMillis() / 1000L);
                // Moves the base back by 900 seconds. At 10:07, for example, the base becomes 9:52
                // before rounding up.
                currentTime = currentTime - PAST_BOOKING_ALLOWANCE;

                if (alwaysAvailable) {
                    // For 24/7 workspaces only the current time limits the start.
                    availableStartMinute = Math.max(AppUtil.getDayMinutes(context, AppUtil.roundUpUnixTimestamp(currentTime), venueTimeZone), 0);
                } else {
                    // ToDo: This is too restrictive. Need to use midnight as the start time. But if there's a time slot where the workspace is closed in the middle of the day, that cell will need to be greyed out.
                    availableStartMinute = Math.max(AppUtil.getDayMinutes(context, AppUtil.roundUpUnixTimestamp(currentTime), venueTimeZone), opHour.openingAtDayMinutes);
                }
            } else {
                // Days other than today start at the opening minute, or at 0 when the workspace is
                // 24/7.
                availableStartMinute = alwaysAvailable ? 0 : opHour.openingAtDayMinutes;
            }
        }

        return availableStartMinute;
    }

    /**
     * Calculates the day minute indicating the last minute the current day can be reserved.
     * This endpoint is exclusive, so it's actually the first time slot that's no longer available on the given day
     *
     * @param context           A {@link Context}
     * @param location          {@link VenueLocation}
     * @param alwaysAvailable A boolean that specifies whether the workspace is available 24/7
     * @param time              A timestamp that represents the time we are querying for
     * @return the minute that represents the end time cell's index in the day
     */
    public static int calculateAvailableEndMinute(Context context, VenueLocation location, boolean alwaysAvailable, int time) {
        // Unlike calculateAvailableStartMinute, location must not be null here.
        TimeZone venueTimeZone = AppUtil.getVenueTimezone(context, location);
        boolean isToday = AppUtil.isToday(context, time, venueTimeZone);
        int dayOfWeek = AppUtil.getDayOfWeek(context, time, venueTimeZone);
        OperationHour opHour = location.operationHours.get(dayOfWeek);
        int availableEndMinute = 0;
        if (isToday) {
            // The end is never earlier than the current time rounded up
            int currentTime = (int) (AppUtil.getCalendarInstance(venueTimeZone).getTimeInMillis() / 1000L);
            if (alwaysAvailable) {
                // For 24/7 workspaces the end is never below 1440.
                availableEndMinute = Math.max(AppUtil.getDayMinutesWithHour0As24(context, AppUtil.roundUpUnixTimestamp(currentTime), venueTimeZone), DAY_MINUTES_MIDNIGHT);
            } else {
                // Once the current time passes closing, the end follows the current time instead
                // of the closing minute.
                availableEndMinute = Math.max(AppUtil.getDayMinutesWithHour0As24(context, AppUtil.roundUpUnixTimestamp(currentTime), venueTimeZone), opHour.closingAtDayMinutes);
            }
        } else {
            // Days other than today end at the closing minute, or at 1440 when the workspace is
            // 24/7.
            availableEndMinute = alwaysAvailable ? DAY_MINUTES_MIDNIGHT : opHour.closingAtDayMinutes;
        }

        return availableEndMinute;
    }

    /**
     * Checks to see if the workspace is closed for bookings on this day, does not take into account other bookings made
     *
     * @param context           A {@link Context}
     * @param location          {@link VenueLocation}
     * @param alwaysAvailable A boolean that specifies whether the workspace is available 24/7
     * @param time              A timestamp that represents the time we are querying for
     * @return true if the workspace is closed on the day otherwise false
     */
    public static boolean isWorkspaceClosed(Context context, VenueLocation location, boolean alwaysAvailable, int time) {
        TimeZone venueTimeZone = AppUtil.getVenueTimezone(context, location);

        int dayOfWeek = AppUtil.getDayOfWeek(context, time, venueTimeZone);
        OperationHour opHour = location.operationHours.get(dayOfWeek);
        // A closed day is ignored for 24/7 workspaces.
        return !alwaysAvailable && opHour.isClosed;
    }

    /**
     * Checks to see if the booking is off the limit of the number of days in the future the booking is allowed
     *
     * @param context                  A {@link Context}
     * @param location                 {@link VenueLocation}
     * @param workspaceDaysLimit       The number of days into the future someone is allowed to book at all
     * @param timestamp a time of date
     * @return true if booking is in the restricted area otherwise false
     */
    public static boolean isBookingOffWorkspaceDayLimit(Context context, VenueLocation location, int workspaceDaysLimit, int timestamp) {
        int daysSinceToday = AppUtil.daysSinceToday(context, timestamp);
        // A limit of -1 means no limit. With a limit of 7, a date 7 days out is allowed and 8 days
        // out is blocked.
        return daysSinceToday > workspaceDaysLimit && workspaceDaysLimit != -1;
    }

    /**
     * With includePast, the 900-second allowance is subtracted before rounding up, as in
     * calculateAvailableStartMinute.
     */
    public static int calculateFirstPossibleStartTimestampForToday(Context context, boolean includePast) {
        int toleranceSeconds = includePast ? PAST_BOOKING_ALLOWANCE : 0;

        return AppUtil.roundUpUnixTimestamp((int) (AppUtil.getCalendarInstance(context).getTimeInMillis() / 1000L) - toleranceSeconds);
    }

    /**
     * Adds the workspaces of the given type that are missing from the available workspaces,
     * marked as not available.
     *
     * @param availableWorkspaces Workspaces which we have available workspace data for
     * @param locationId          ID of the Location workspaces would have to be in order to be added
     * @param bookingType           Type of workspaces we are trying to imitate (room or desk)
     * @param requiredCapacity                number of required seats for the booking
     * @return A {@link List} of {@link Workspace}
     */
    public static List<Workspace> fillInMissingWorkspaces(List<Workspace> availableWorkspaces, int locationId, String bookingType, int requiredCapacity) {

        // Get a full list of all the respective space of the type from APIVenueService
        List<Workspace> spaces = new ArrayList<>();


        // Matched case-insensitively. Any other type leaves spaces empty, so nothing is added.
        if (bookingType.equalsIgnoreCase(Workspace.BOOKING_TYPE_ROOM)) {
            spaces = Workspace.getMeetingRoomWorkspaces(APIVenueService.workspaces);
        } else if (bookingType.equalsIgnoreCase(Workspace.BOOKING_TYPE_DESK)) {
            spaces = Workspace.getHotDeskWorkspaces(APIVenueService.workspaces);
        }

        // If the provided list is shorter than the full list, check which workspaces are missing
        if (availableWorkspaces.size() < spaces.size()) {
            for (int i = 0; i < spaces.size(); i++) {
                boolean workspaceExists = false;
                for (int j = 0; j < availableWorkspaces.size(); j++) {
                    // A matching ID means the workspace is already in the provided list
                    if (spaces.get(i).wsId == availableWorkspaces.get(j).wsId) {
                        workspaceExists = true;
                    }
                }

                // If it is missing, add a copy marked as not available
                if (!workspaceExists) {
                    // The placeholder is a new Workspace built from the venue entry. A seat count
                    // of -1 marks it as having no availability data.
                    Workspace tempSpace = new Workspace(spaces.get(i));
                    tempSpace.notAvailable = true;
                    tempSpace.availableSeatsCount = -1;

                    // We have to also validate that we are only adding workspaces that are within the user's location
                    // and have at least the same amount of seats
                    if ((requiredCapacity == -1 || tempSpace.capacity >= requiredCapacity) && tempSpace.locationId == locationId) {
                        // Adds to the caller's list in place, so that list must be mutable. The
                        // same list is returned.
                        availableWorkspaces.add(tempSpace);
                    }
                }
            }
        }

        return availableWorkspaces;
    }
}
