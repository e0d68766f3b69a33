/*
 * Keeps user and app state in one private SharedPreferences file, read and written one key at a
 * time. Instance methods use the file opened in the injected constructor, which first migrates
 * values from an older file. Static methods reopen the same file by name from any Context, so both
 * paths see the same keys. Every write goes through apply(), which updates memory at once and
 * writes to disk in the background. flush() and flushOnlyUnreadCount() clear chosen keys and leave
 * the rest in place. Time stamps are stored as whole seconds.
 */
package prilatia.net.optixapp.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.persistence.PersistenceMigration;
import prilatia.net.optixapp.user.model.CheckIn;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;

public class PersistenceUtil {

    private static final String LAST_ACTIVE_ON_BOARDING_CHECK_TIME = "last_on_boarding_check_time";
    private static final String WIFI_SSID_LIST = "wifi_ssid_list";
    private static final String ACCEPTED_SHARING_BEACON_DATA = "accepted_sharing_beacon_data";
    private static final String LAST_GEOFENCE_EVENT_TIMESTAMP = "last_geofence_event_timestmap";
    private static final String PREF_REGION_UUID = "venue_region_uuid" ;
    /**
     * Prefix for per-location keys: location 7 uses "check_in_status.location_7_status" for the
     * flag and "check_in_status.location_7_message" for the text.
     */
    private static final String CHECK_IN_STATUS = "check_in_status.location_";
    private static final String UNREAD_CHAT_MESSAGE_COUNT = "unread_chat_message_count";
    private static final String UNREAD_INVOICES_COUNT = "unread_invoices_count";
    private static final String UNREAD_PLANS_COUNT = "unread_plans_count";
    private static final String UNVERIFIED_PAYMENT_METHOD = "unverified_payment_method";
    private static final String SELECTED_VENUE_LOCATION_ID = "prefs.selected_venue_location_id";
    private static final String ACCEPTED_TERMS_AND_CONDITIONS_VERSION = "accepted_terms_and_conditions_version";
    /**
     * Set once in the constructor; the static helpers reach the same named file through
     * prefs(Context) or getSharedPreferences calls.
     */
    private final SharedPreferences prefs;

    public static final String WRONG_LOCATION_SWITCHER_CHECK_TIME = "wrong_location_switcher_check_time";
    public static final String UPDATED_MEMBER_STATUS = "updated_member_status";
    public static final String SWITCHING_VENUE_ID = "switching_venue_id";
    public static final String REDUCE_ANIMATION = "reduce_animation";
    /**
     * A separate key from SELF_ON_BOARDING_FINISHED; flush() removes that one but not this, so
     * this flag survives a flush.
     */
    private static final String ONBOARDING_FINISHED = "ONBOARDING_FINISHED";
    public static final String SELF_ON_BOARDING_FINISHED = "onBoarding_done";
    public static final String ACTIVE_ON_BOARDING_FINISHED = "active_onBoarding_done";
    public static final String MONITORED_BEACONS_ID = "MONITORED_BEACONS_ID";
    public static final String SILENT_MODE_PERMISSION = "control_silent_mode";
    /**
     * Not removed by flush(); reads return 0 until setOnboardingSecondPhaseStatus stores a value.
     */
    private static final String ONBOARDING_SECOND_PHASE_STATUS = "ONBOARDING_SECOND_PHASE_STATUS";

    private static final String TRANSACTION_ID_PREFS = "TRANSACTION_ID_PREFS";

    /**
     * Construct prefs based on the application context.
     *
     * @param app Application context to retrieve shared preferences for.
     */
    @Inject
    public PersistenceUtil(PrilatiaApplication app) {
        //noinspection SpellCheckingInspection
        prefs = app.getSharedPreferences("prilatia.net.optixapp.inventcoworking", Context.MODE_PRIVATE);
        // values stored under the old preferences name are migrated into the current prefs
        SharedPreferences deprecated = app.getSharedPreferences("PRILATIA_PREFS", Context.MODE_PRIVATE);
        // Runs on every construction, before any read through prefs, so each new instance repeats
        // the migration call.
        PersistenceMigration.migratePrefs(deprecated, prefs);
    }

    /**
     * Drop user related values from prefs. App specific values are kept.
     */
    public void flush() {
        // All removals are batched in one editor and applied together. Keys not named here stay,
        // including the selected venue location, region UUID, Wi-Fi list, terms version, check-in
        // entries, silent-mode and beacon-sharing flags.
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(UNREAD_CHAT_MESSAGE_COUNT);
        editor.remove(UNREAD_INVOICES_COUNT);
        editor.remove(UNREAD_PLANS_COUNT);
        // The auth_ keys are literal strings with no constants in this class, so they must match
        // the spelling used wherever they are written.
        editor.remove("auth_userId");
        editor.remove("auth_firstname");
        editor.remove("auth_lastname");
        editor.remove("auth_typeId");
        editor.remove("auth_title");
        editor.remove("auth_city");
        editor.remove("auth_imagePath");
        editor.remove("auth_imageLgPath");
        editor.remove("auth_imageXLgPath");
        editor.remove("auth_phone");
        editor.remove("auth_company");
        editor.remove("auth_memberId");
        editor.remove("auth_anonymity");
        editor.remove("auth_accessToken");
        editor.remove("auth_status");
        // "last_check_time" is a different key from LAST_ACTIVE_ON_BOARDING_CHECK_TIME and
        // WRONG_LOCATION_SWITCHER_CHECK_TIME, so both stored check times stay after a flush.
        editor.remove("last_check_time");
        editor.remove(SELF_ON_BOARDING_FINISHED);
        editor.remove(ACTIVE_ON_BOARDING_FINISHED);
        editor.remove(UPDATED_MEMBER_STATUS);
        editor.remove(SWITCHING_VENUE_ID);
        editor.remove(REDUCE_ANIMATION);
        editor.apply();
    }

    /**
     * Clears only the three counters. Their getters then return 0 until new values are stored.
     */
    public void flushOnlyUnreadCount() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(UNREAD_CHAT_MESSAGE_COUNT);
        editor.remove(UNREAD_INVOICES_COUNT);
        editor.remove(UNREAD_PLANS_COUNT);
        editor.apply();
    }

    /**
     * Writes two keys for the check-in's location id. A null message passed to putString removes
     * the message key instead of storing text.
     */
    public void checkInToLocation(@NonNull CheckIn checkIn) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(CHECK_IN_STATUS + checkIn.getLocationId() + "_status", checkIn.getCheckedIn());
        editor.putString(CHECK_IN_STATUS + checkIn.getLocationId() + "_message", checkIn.getMessage());
        editor.apply();
    }

    @NonNull
    public CheckIn getCheckInStatus(int locationId) {
        // An unknown location reads as not checked in with a null message, because both defaults
        // apply.
        boolean status = prefs.getBoolean(CHECK_IN_STATUS + locationId + "_status", false);
        String message = prefs.getString(CHECK_IN_STATUS + locationId + "_message", null);
        return new CheckIn(locationId, status, message);
    }

    /**
     * Opens the same file name as the constructor but skips the migration step.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("prilatia.net.optixapp.inventcoworking", Context.MODE_PRIVATE);
    }

    public static void finishOnboarding(Context context) {
        prefs(context).edit().putBoolean(ONBOARDING_FINISHED, true).apply();
    }

    public static boolean isOnboardingFinished(Context context) {
        return prefs(context).getBoolean(ONBOARDING_FINISHED, false);
    }

    public static int getOnboardingSecondPhaseStatus(Context context) {
        return prefs(context).getInt(ONBOARDING_SECOND_PHASE_STATUS, 0);
    }

    public static void setOnboardingSecondPhaseStatus(Context context, int currentOnboardingStatus) {
        prefs(context).edit().putInt(ONBOARDING_SECOND_PHASE_STATUS, currentOnboardingStatus).apply();
    }

    public void setUnreadChatMessageCount(int unreadCount) {
        prefs.edit().putInt(UNREAD_CHAT_MESSAGE_COUNT, unreadCount).apply();
    }

    public int getUnreadMessageCount() {
        return prefs.getInt(UNREAD_CHAT_MESSAGE_COUNT, 0);
    }

    /**
     * Overdue invoices are stored under the UNREAD_INVOICES_COUNT key, so flushOnlyUnreadCount()
     * and flush() reset this value to 0.
     */
    public static void setOverdueInvoicesCount(Context context, int unreadCount) {
        prefs(context).edit().putInt(UNREAD_INVOICES_COUNT, unreadCount).apply();
    }

    public static int getOverdueInvoicesCount(Context context) {
        return prefs(context).getInt(UNREAD_INVOICES_COUNT, 0);
    }

    public static void setUnverifiedPaymentMethod(Context context, boolean unverified) {
        prefs(context).edit().putBoolean(UNVERIFIED_PAYMENT_METHOD, unverified).apply();
    }

    public static boolean getUnverifiedPaymentMethod(Context context) {
        return prefs(context).getBoolean(UNVERIFIED_PAYMENT_METHOD, false);
    }

    public static void setVenueRegionUUID(Context context, String uuid) {
        prefs(context).edit().putString(PREF_REGION_UUID, uuid).apply();
    }

    public static String getVenueRegionUUID(Context context) {
        return prefs(context).getString(PREF_REGION_UUID, null);
    }

    public static void clearVenueRegionUUID(Context context) {
        prefs(context).edit().remove(PREF_REGION_UUID).apply();
    }

    public static void setUnreadPlansCount(Context context, int unreadCount) {
        // Opens the file directly instead of through prefs(context); the result is the same.
        SharedPreferences sharedPref = context.getSharedPreferences("prilatia.net.optixapp.inventcoworking", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(UNREAD_PLANS_COUNT, unreadCount);
        editor.apply();
    }

    public static int getUnreadPlansCount(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("prilatia.net.optixapp.inventcoworking", Context.MODE_PRIVATE);
        return sharedPref.getInt(UNREAD_PLANS_COUNT, 0);
    }

    public static void setAcceptedTermsAndConditionsVersion(Context context, String version) {
        prefs(context).edit().putString(ACCEPTED_TERMS_AND_CONDITIONS_VERSION, version).apply();
    }

    public static String getAcceptedTermsAndConditionsVersion(Context context) {
        return prefs(context).getString(ACCEPTED_TERMS_AND_CONDITIONS_VERSION, null);
    }

    /**
     * Keeps a stored selection only if it matches a location in the list; otherwise it stores the
     * first location's id. Example: stored 5 with ids [3, 5] returns with no write; stored 9 with
     * [3, 5] writes 3. An empty list throws even when a selection is stored.
     */
    public static void setDefaultVenueLocationIdIfNotSelectedByUser(Context context, List<VenueLocation> venueLocations) throws IllegalStateException {
        // contains() separates "never selected" from any stored int, so the -1 default below is
        // used only if the key vanishes between the two reads.
        if (prefs(context).contains(SELECTED_VENUE_LOCATION_ID)) {
            int selectedId = prefs(context).getInt(SELECTED_VENUE_LOCATION_ID, -1);
            for (VenueLocation loc : venueLocations) {
                if (selectedId == loc.locationId) {
                    // existing venue id is cached
                    return;
                }
            }
        }

        if (!venueLocations.isEmpty()) {
            // selected venue was not set or not found,
            // set selected venue to first venue
            prefs(context).edit().putInt(SELECTED_VENUE_LOCATION_ID, venueLocations.get(0).locationId).apply();
        } else {
            // There has to be at least one location id for venue.
            // so throw exception in this situation.
            throw new IllegalStateException("Venue does not have any location.");
        }

    }

    /**
     * Stores the id without checking it against any location list.
     */
    public static void selectVenueLocationId(Context context, int locationId) {
        prefs(context).edit().putInt(SELECTED_VENUE_LOCATION_ID, locationId).apply();
    }

    public static int getSelectedVenueLocationId(Context context) {
        // Returns -1 until a location has been selected or defaulted.
        return prefs(context).getInt(SELECTED_VENUE_LOCATION_ID, -1);
    }


    public static boolean isOnBoardingDone(Context context) {
        SharedPreferences pref = context.getSharedPreferences("prilatia.net.optixapp.inventcoworking", Context.MODE_PRIVATE);
        return pref.getBoolean(SELF_ON_BOARDING_FINISHED, false);
    }

    public static void setOnBoardingDone(Context context, boolean done) {
        SharedPreferences pref = context.getSharedPreferences("prilatia.net.optixapp.inventcoworking", Context.MODE_PRIVATE);
        SharedPreferences.Editor tempSharedPrefEditor = pref.edit();
        tempSharedPrefEditor.putBoolean(SELF_ON_BOARDING_FINISHED, done);
        tempSharedPrefEditor.apply();
    }

    public static boolean isActiveOnBoardingDone(Context context) {
        SharedPreferences pref = context.getSharedPreferences("prilatia.net.optixapp.inventcoworking", Context.MODE_PRIVATE);
        // Defaults to true, unlike isOnBoardingDone, so a missing key, including after flush()
        // removes it, reads as done.
        return pref.getBoolean(ACTIVE_ON_BOARDING_FINISHED, true);
    }

    public static void setActiveOnBoardingDone(Context context, boolean done) {
        SharedPreferences pref = context.getSharedPreferences("prilatia.net.optixapp.inventcoworking", Context.MODE_PRIVATE);
        SharedPreferences.Editor tempSharedPrefEditor = pref.edit();
        tempSharedPrefEditor.putBoolean(ACTIVE_ON_BOARDING_FINISHED, done);
        tempSharedPrefEditor.apply();

    }

    /**
     * Returns true when the last stored check time is more than six hours old or has never been
     * stored.
     */
    public static boolean shouldCheckOnBoardingRequirement(Context context) {
        long savedTime = context.getSharedPreferences("prilatia.net.optixapp.inventcoworking", Context.MODE_PRIVATE).getLong(LAST_ACTIVE_ON_BOARDING_CHECK_TIME, -1);

        // A stored time of 0 or the -1 default both count as "never checked" and fall through to
        // true.
        if (savedTime > 0) {
            long currentTime = AppUtil.getCalendarInstance(context).getTimeInMillis() / 1000;
            long diff = currentTime - savedTime;
            // Six hours is 21600 seconds: saved 1000 and now 22600 gives diff 21600, which is not
            // greater, so false; one second later gives true.
            return diff > TimeUnit.HOURS.toSeconds(6);
        }
        return true;
    }

    public static void setOnBoardingCancelTime(Context context) {
        SharedPreferences pref = context.getSharedPreferences("prilatia.net.optixapp.inventcoworking", Context.MODE_PRIVATE);
        SharedPreferences.Editor tempSharedPrefEditor = pref.edit();
        // Stores the current time in seconds, in the same unit shouldCheckOnBoardingRequirement
        // compares against.
        tempSharedPrefEditor.putLong(LAST_ACTIVE_ON_BOARDING_CHECK_TIME, AppUtil.getCalendarInstance(context).getTimeInMillis() / 1000);
        tempSharedPrefEditor.apply();
    }

    public static Set<String> getWifiSSIDList(Context context) {
        SharedPreferences pref = context.getSharedPreferences("prilatia.net.optixapp.inventcoworking", Context.MODE_PRIVATE);
        // When nothing has been stored, the caller gets a new empty set.
        return pref.getStringSet(WIFI_SSID_LIST, new HashSet<String>());
    }

    /**
     * A null list leaves the stored set unchanged, while an empty list stores an empty set.
     * Otherwise the whole stored set is replaced.
     */
    public static void setWifiSSIDList(Context context, ArrayList<VenueLocation> ssidList) {
        if (ssidList != null) {
            Set<String> ssidSet = new HashSet<>();
            for (VenueLocation venueLocation : ssidList) {
                // Locations without wifiPresence add nothing. The HashSet keeps one copy of an
                // SSID shared by several locations.
                if (venueLocation.wifiPresence != null) {
                    for (String wifi : venueLocation.wifiPresence.getWifiList()) {
                        ssidSet.add(wifi);
                    }
                }
            }
            SharedPreferences pref = context.getSharedPreferences("prilatia.net.optixapp.inventcoworking", Context.MODE_PRIVATE);
            SharedPreferences.Editor tempSharedPrefEditor = pref.edit();
            tempSharedPrefEditor.putStringSet(WIFI_SSID_LIST, ssidSet);
            tempSharedPrefEditor.apply();
        }
    }

    public static boolean getAcceptedSharingBeaconData(Context context){
        SharedPreferences pref = context.getSharedPreferences("prilatia.net.optixapp.inventcoworking", Context.MODE_PRIVATE);
        return pref.getBoolean(ACCEPTED_SHARING_BEACON_DATA, false);
    }

    public static void setAcceptedSharingBeaconData(Context context, boolean accepted){
        SharedPreferences pref = context.getSharedPreferences("prilatia.net.optixapp.inventcoworking", Context.MODE_PRIVATE);
        SharedPreferences.Editor tempSharedPrefEditor = pref.edit();
        tempSharedPrefEditor.putBoolean(ACCEPTED_SHARING_BEACON_DATA, accepted);
        tempSharedPrefEditor.apply();
    }

    public static boolean getUpdatedMemberStatus(Context context) {
        SharedPreferences pref = context.getSharedPreferences("prilatia.net.optixapp.inventcoworking", Context.MODE_PRIVATE);
        return pref.getBoolean(UPDATED_MEMBER_STATUS, false);
    }

    /**
     * This only ever stores true; the flag goes back to false only when flush() removes the key.
     */
    public static void updatedMemberStatus(Context context) {
        SharedPreferences pref = context.getSharedPreferences("prilatia.net.optixapp.inventcoworking", Context.MODE_PRIVATE);
        SharedPreferences.Editor tempSharedPrefEditor = pref.edit();
        tempSharedPrefEditor.putBoolean(UPDATED_MEMBER_STATUS, true);
        tempSharedPrefEditor.apply();
    }

    public static boolean isInMiddleOfSwitchingVenue(Context context) {
        // Any id above -1 counts as switching, including 0. The -1 default, also seen after
        // flush(), means no switch is in progress.
        return getSwitchingVenueId(context) > -1;
    }

    public static int getSwitchingVenueId(Context context) {
        SharedPreferences pref = context.getSharedPreferences("prilatia.net.optixapp.inventcoworking", Context.MODE_PRIVATE);
        return pref.getInt(SWITCHING_VENUE_ID, -1);
    }

    public static void setSwitchingVenueId(Context context, int venueId) {
        SharedPreferences pref = context.getSharedPreferences("prilatia.net.optixapp.inventcoworking", Context.MODE_PRIVATE);
        SharedPreferences.Editor tempSharedPrefEditor = pref.edit();
        tempSharedPrefEditor.putInt(SWITCHING_VENUE_ID, venueId);
        tempSharedPrefEditor.apply();
    }

    public static boolean getReduceAnimationSetting(Context context) {
        return true;
    }

    public static void setReduceAnimationSetting(Context context, boolean reduce) {
        SharedPreferences pref = context.getSharedPreferences("prilatia.net.optixapp.inventcoworking", Context.MODE_PRIVATE);
        SharedPreferences.Editor tempSharedPrefEditor = pref.edit();
        tempSharedPrefEditor.putBoolean(REDUCE_ANIMATION, reduce);
        tempSharedPrefEditor.apply();
    }

    public static boolean getSilentModePermission(Context context) {
        SharedPreferences pref = context.getSharedPreferences("prilatia.net.optixapp.inventcoworking", Context.MODE_PRIVATE);
        return pref.getBoolean(SILENT_MODE_PERMISSION, false);
    }

    public static void setSilentModePermission(Context context, boolean giveControl) {
        SharedPreferences pref = context.getSharedPreferences("prilatia.net.optixapp.inventcoworking", Context.MODE_PRIVATE);
        SharedPreferences.Editor tempSharedPrefEditor = pref.edit();
        tempSharedPrefEditor.putBoolean(SILENT_MODE_PERMISSION, giveControl);
        tempSharedPrefEditor.apply();
    }


    public static boolean shouldCheckWrongLocationRequirement(Context context) {
        // Same check as shouldCheckOnBoardingRequirement, but with its own key and a twelve-hour
        // window.
        long savedTime = context.getSharedPreferences("prilatia.net.optixapp.inventcoworking", Context.MODE_PRIVATE).getLong(WRONG_LOCATION_SWITCHER_CHECK_TIME, -1);

        if (savedTime > 0) {
            long currentTime = AppUtil.getCalendarInstance(context).getTimeInMillis() / 1000;
            long diff = currentTime - savedTime;
            // Twelve hours is 43200 seconds; the saved time must be strictly more than that in the
            // past to return true.
            return diff > TimeUnit.HOURS.toSeconds(12);
        }
        return true;
    }

    public static void setWrongLocationSwitcherCheckTime(Context context) {
        SharedPreferences pref = context.getSharedPreferences("prilatia.net.optixapp.inventcoworking", Context.MODE_PRIVATE);
        SharedPreferences.Editor tempSharedPrefEditor = pref.edit();
        // Current time in whole seconds, the unit read back by
        // shouldCheckWrongLocationRequirement.
        tempSharedPrefEditor.putLong(WRONG_LOCATION_SWITCHER_CHECK_TIME, AppUtil.getCalendarInstance(context).getTimeInMillis() / 1000);
        tempSharedPrefEditor.apply();

    }

}
