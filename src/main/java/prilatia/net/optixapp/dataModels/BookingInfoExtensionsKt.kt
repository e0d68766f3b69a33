/*
 * These extension functions on BookingInfo decide whether a booking runs to its venue's closing
 * time, and they build the end-time label from that answer. Both look up the venue location from
 * the workspace id. bookedUntilClosed falls back to the selected venue location, and returns false
 * when neither lookup finds one. getEndTimeString calls bookedUntilClosed to choose between the
 * "until close" text and a formatted clock time.
 */
@file:JvmName("BookingInfoExtensionsKt")

package prilatia.net.optixapp.dataModels

import android.content.Context
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import prilatia.net.optixapp.R
import prilatia.net.optixapp.utilities.AppUtil
import prilatia.net.optixapp.venue.venueLocation.VenueLocation

const val MAXIMUM_ROOM_BOOKING_DURATION_HOUR_DEFAULT = 0

const val MINIMUM_ROOM_BOOKING_DURATION_HOUR = 0.25f

const val MAX_FUTURE_DAYS_NO_LIMIT = -1

/**
 * 60 * 60 = 3600 seconds, which is one hour.
 */
const val SCHEDULER_DEFAULT_DURATION_SECOND = 60 * 60

fun BookingInfo.bookedUntilClosed(context: Context, ws: Workspace): Boolean
{
    val location = VenueLocation.getLocationFromWorkspaceId(ws.wsId) ?:
        VenueLocation.getSelectedVenueLocation(context) ?: return false

    val venueTimezone = AppUtil.getVenueTimezone(context, location)
    val venueOperationHours = location.operationHours

    // operationHours contains day minutes of 24HR clock, for example
    // 1140 day minutes = 19:00
    val currentDayOfWeek = AppUtil.getDayOfWeek(context,
        (System.currentTimeMillis() / 1000).toInt(), venueTimezone)
    // If today has no entry, the value -1 makes any checkout minute count as "until closed". If
    // the entry or its closing time is null, 0 is used instead.
    val closingAtDayMinutes =
        if (venueOperationHours.containsKey(currentDayOfWeek)) venueOperationHours[currentDayOfWeek]?.closingAtDayMinutes ?: 0
        else -1

    // Counting hour 0 as 24 means a midnight checkout gives 1440 rather than 0, so it can pass the
    // comparisons below.
    val checkoutTimeMinutes = AppUtil.getDayMinutesWithHour0As24(context, checkoutTime, venueTimezone)
    // Workspaces open all day count as booked until closed only when checkout reaches 1440 day
    // minutes (24 × 60), that is midnight.
    return if (ws.available24_7)
        checkoutTimeMinutes >= TimeUnit.HOURS.toMinutes(24)
    else
        checkoutTimeMinutes >= closingAtDayMinutes
}

fun BookingInfo.getEndTimeString(context: Context, ws: Workspace, capitalizeFirstLetter: Boolean): String
{
    // Unlike bookedUntilClosed, this passes on the workspace lookup result without the
    // selected-location fallback.
    val venueTimezone: TimeZone = AppUtil.getVenueTimezone(context,
        VenueLocation.getLocationFromWorkspaceId(ws.wsId))
    val rawCheckoutTime = checkoutTime
    val checkoutTimeMinutes = AppUtil.getDayMinutesWithHour0As24(context, rawCheckoutTime, venueTimezone)

    val endTimeText: String =
        if (bookedUntilClosed(context, ws))
            context.getString(R.string.active_booking_bottom_panel_time_until_close)
        else
            AppUtil.timeString(context, checkoutTimeMinutes)

    // Both label templates get endTimeText as their format argument and differ only in
    // capitalization.
    return if (capitalizeFirstLetter)
        context.getString(R.string.active_booking_bottom_panel_time_label_capital, endTimeText)
    else
        context.getString(R.string.active_booking_bottom_panel_time_label, endTimeText)
}
