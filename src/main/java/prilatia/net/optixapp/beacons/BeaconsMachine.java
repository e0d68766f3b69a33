/*
 * Static entry points that start and stop the beacon features: powerUp sets up geofences and GPS,
 * ranging is started or stopped, the reporting service is started, and everything is shut down
 * together. The piece of state they share is the venue region UUID kept through PersistenceUtil.
 * setRegionForVenue writes it, getRegionUUID reads and parses it, and shutdown clears it. For
 * startBeaconRanging to succeed, setRegionForVenue must first have stored a valid UUID and the
 * "feature.beacons" feature must be on. A failed start calls shutdown, which clears the UUID, so
 * ranging stays off until a UUID is stored again.
 */
package prilatia.net.optixapp.beacons;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import prilatia.net.optixapp.Features;
import prilatia.net.optixapp.api.APIVenueService;
import prilatia.net.optixapp.beacons.geofence.GPSService;
import prilatia.net.optixapp.beacons.geofence.GeoFenceInitializer;
import prilatia.net.optixapp.beacons.service.BeaconsRangingService;
import prilatia.net.optixapp.beacons.service.ReportingService;
import prilatia.net.optixapp.beacons.utils.BeaconsLog;
import prilatia.net.optixapp.dataModels.DashboardBeacon;
import prilatia.net.optixapp.dataModels.Workspace;
import prilatia.net.optixapp.utilities.PersistenceUtil;

public final class BeaconsMachine {

    public static final int INCREASED_RANGING_INTERVAL = 10;
    public static final int DEFAULT_RANGING_INTERVAL = 40;

    /**
     * Private so the class can't be instantiated; every member is static.
     */
    private BeaconsMachine() {
    }

    /**
     * Geofences are built from APIVenueService.venueLocations as it stands at call time, and only
     * then is the GPS service started.
     */
    public static void powerUp(final Context context) {
        GeoFenceInitializer.initialize(context, APIVenueService.venueLocations);
        GPSService.start(context);
    }


    /**
     * Stops ranging, then reporting, then clears the stored UUID. After this, startBeaconRanging
     * will keep failing until setRegionForVenue stores a UUID again.
     */
    public static void shutdown(final Context context) {
        stopBeaconRanging(context);
        ReportingService.stop(context);
        PersistenceUtil.clearVenueRegionUUID(context);
    }


    /**
     * Returns true only when the feature is on and the stored UUID parses. If the feature is off,
     * it returns false without stopping anything already running. If no UUID parses, it calls
     * shutdown first, which also stops reporting.
     */
    public static boolean startBeaconRanging(final Context context) {

        boolean didInit;

        Features features = Features.with(context);
        if (features.hasFeature("feature.beacons")) {
            if (getRegionUUID(context) == null) {
                BeaconsLog.i("Ranging disabled. Feature turned off or no UUID found for the venue.");
                shutdown(context);
                didInit = false;
            } else {
                BeaconsRangingService.start(context);
                didInit = true;
            }
        } else {
            didInit = false;
        }
        return didInit;
    }


    public static void stopBeaconRanging(final Context context) {
        BeaconsRangingService.stop(context);
    }


    /**
     * Does not stop ranging first. It only re-runs the same checks and start as startBeaconRanging
     * and returns that result.
     */
    public static boolean restartBeaconsRanging(final Context context) {
        BeaconsLog.i("Restarting beacons module...");
        return startBeaconRanging(context);
    }


    public static void report(final Context context) {
        ReportingService.start(context);
    }


    /**
     * Stores the UUID of the last beacon in the combined list from Workspace.getAllBeacons. Which
     * beacon counts as last depends on that method's order. On a null list, an empty beacon list
     * or a null UUID, it only logs, and any previously stored UUID is left in place.
     */
    public static void setRegionForVenue(Context context, List<Workspace> workspaces) {
        if (workspaces == null) {
            BeaconsLog.e("Cannot store beacons UUID. App is not ready. Venue object is null!");
            return;
        }

        ArrayList<DashboardBeacon> beacons = Workspace.getAllBeacons(workspaces);

        if(beacons.isEmpty()) {
            BeaconsLog.w("Cannot store beacons UUID. Venue has no beacons.");
            return;
        }

        UUID uuid = beacons.get(beacons.size() - 1).getUuid();
        if (uuid != null && !TextUtils.isEmpty(uuid.toString())) {
            PersistenceUtil.setVenueRegionUUID(context, uuid.toString());
        } else {
            BeaconsLog.e("Last beacon from list of beacons does not have any UUID.");
        }
    }


    /**
     * Any exception from reading or parsing is swallowed and gives null. For example, a stored
     * value of "abc" makes UUID.fromString throw, so the caller gets null and ranging will not
     * start.
     */
    @Nullable
    public static UUID getRegionUUID(final Context context) {
        UUID uuid = null;
        try {
            final String uuidStr = PersistenceUtil.getVenueRegionUUID(context);
            uuid = UUID.fromString(uuidStr);
        } catch (Exception e) {
            // fail silent, not a UUID
        }
        return uuid;
    }
}
