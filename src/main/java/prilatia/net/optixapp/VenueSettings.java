/*
 * Saves venue settings from the server into a private SharedPreferences file and reads them back
 * later. writeSettings and writeLocationTimezones also keep the last venue and location list in
 * memory. getLocationTimezone answers from that list when it is set, and otherwise falls back to
 * the per-location keys written by an earlier run. The other getters read only the preferences,
 * with defaults for keys not yet written.
 */
package prilatia.net.optixapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import java.util.List;
import java.util.TimeZone;

import prilatia.net.optixapp.dataModels.Venue;
import prilatia.net.optixapp.venue.Membership;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;

import timber.log.Timber;

/**
 * Stores venue settings on the phone: available payment methods, member tracking level
 * and the timezone of each venue location.
 */
public class VenueSettings {

    private static final String TAG = "venue_settings";

    private static final String AVAILABLE_PAYMENT_METHODS = "venue_settings.available_payment_methods";
    private static final String MEMBER_TRACKING_LEVEL = TAG + ".member_tracking_level";
    /**
     * A location id is appended to this prefix, so location 12 is stored under
     * "venue.location_timezone_12".
     */
    private static final String LOCATION_TIMEZONE = "venue.location_timezone_";

    private static VenueSettings SINGLETON;

    private final SharedPreferences prefs;

    private Venue venue;
    private List<VenueLocation> venueLocations;

    public static VenueSettings with(Context context) {
        if (SINGLETON == null) {

            synchronized (VenueSettings.class) {
                if (SINGLETON == null) {
                    SINGLETON = new VenueSettings(context);
                }
            }
        }

        return SINGLETON;
    }

    private VenueSettings(Context context) {
        this.prefs = context.getSharedPreferences("prilatia.net.optixapp.inventcoworking.specialities", Context.MODE_PRIVATE);
    }

    public void writeSettings(Venue venue) {
        this.venue = venue;
        SharedPreferences.Editor editor = prefs.edit();
        // Stored as 1 or 0 because hasAnyPaymentMethods compares the stored int with 1.
        editor.putInt(AVAILABLE_PAYMENT_METHODS, venue.payoutGateway.payoutMethodAvailable() ? 1 : 0);

        // When the venue has no membership, the tracking level from an earlier write stays as it
        // was.
        if (venue.membership != null) {
            editor.putInt(MEMBER_TRACKING_LEVEL, venue.membership.memberTracking);
        }
        editor.apply();
    }

    public void writeLocationTimezones(@NonNull List<VenueLocation> locationTimezones) {
        // Throws before anything is changed, so the earlier list and stored timezones remain.
        if(locationTimezones.isEmpty()) {
            throw new IllegalStateException("Venue does not have any location.");
        }
        this.venueLocations = locationTimezones;
        final SharedPreferences.Editor editor = prefs.edit();
        for (VenueLocation oneLoc : locationTimezones) {
            editor.putString(LOCATION_TIMEZONE + oneLoc.locationId, oneLoc.timezone);
        }
        editor.apply();
    }

    /**
     * A locationId of -1 asks for the venue's default location. With the in-memory list, that is
     * its first entry: for locations [7, 9], -1 resolves to 7. An id that is not listed throws.
     * Without the list, -1 logs an error and returns the device's default zone, and an id with no
     * stored key throws.
     */
    @NonNull
    public TimeZone getLocationTimezone(int locationId) {
        String tzId;
        // get default venue location
        if(venueLocations != null) {
            if (locationId == -1) {
                locationId = venueLocations.isEmpty() ? -1 : venueLocations.get(0).locationId;
            }
            for (VenueLocation oneLoc : venueLocations) {
                if (locationId == oneLoc.locationId) {
                    tzId =  oneLoc.timezone;
                    // TimeZone.getTimeZone returns GMT for an id it does not recognise, so an
                    // unknown zone string does not throw.
                    return TimeZone.getTimeZone(tzId);
                }
            }
            throw new IllegalArgumentException("Could not get location timezone. " +
                "Venue does not have any location associated with ID " + locationId);
        } else {
            final String prefsKey = LOCATION_TIMEZONE + locationId;
            if (-1 == locationId) {
                Timber.e("Could not get location timezone. " +
                        "Venue does not have any location associated with ID " + locationId);
                return TimeZone.getDefault();
            }
            if (!prefs.contains(prefsKey)) {
                throw new IllegalArgumentException("Could not get location timezone. " +
                    "Venue does not have any location associated with ID " + locationId);
            }
            tzId = prefs.getString(prefsKey, null);
            // Throws IllegalStateException if the stored value came back null, even though the key
            // exists.
            assertNonNull(tzId);
            return TimeZone.getTimeZone(tzId);
        }
    }

    /**
     * The default of 0 makes this false until writeSettings has run at least once.
     */
    public boolean hasAnyPaymentMethods() {
        return prefs.getInt(AVAILABLE_PAYMENT_METHODS, 0) == 1;
    }

    public int getMemberTrackingLevel() {
        // Falls back to the always-track level until a venue with membership settings has been
        // written.
        return prefs.getInt(MEMBER_TRACKING_LEVEL, Membership.MEMBER_TRACKING_LEVEL_ALWAYS);
    }

    private void assertNonNull(Object object) {
        if (object == null) {
            throw new IllegalStateException("Did you try to get venue settings before app read them from server? Make sure you fetch venue settings from server before reading them.");
        }
    }


}
