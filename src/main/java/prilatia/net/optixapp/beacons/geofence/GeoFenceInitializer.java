/*
 * Registers one circular Play Services geofence per venue location and routes their transitions to
 * GeoFenceTransitionsIntentService through a PendingIntent. initialize checks, in order, for a
 * null list, fine-location permission and an enabled beacons or location-reporting feature,
 * logging the first failing reason and returning false. Otherwise it submits the request
 * asynchronously; success or failure of that request is only logged. release removes every
 * geofence registered with the same PendingIntent.
 */
package prilatia.net.optixapp.beacons.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import prilatia.net.optixapp.Features;
import prilatia.net.optixapp.beacons.monitoring.DeviceMetrics;
import prilatia.net.optixapp.beacons.utils.BeaconsLog;
import prilatia.net.optixapp.venue.venueLocation.VenueLocation;

public class GeoFenceInitializer {

    /**
     * Static helpers only; reflective construction throws.
     */
    private GeoFenceInitializer() {
        throw new AssertionError("Not instances!");
    }

    /**
     * True means the request was submitted, not that the client accepted it.
     */
    public static boolean initialize(Context context, @Nullable ArrayList<VenueLocation> locations) {

        boolean registered = false;

        if (locations == null ) {
            BeaconsLog.e("Attempting to register geofences on null venue locations.");
        } else if (!DeviceMetrics.hasFineLocationPermissionGranted(context)) {
            BeaconsLog.w("Device does not have location permissions to register geofences. User must enable them in settings.");
        } else if (!Features.with(context).hasFeature("feature.beacons") && !Features.with(context).hasFeature("feature.location_reporting")) {
             BeaconsLog.w("Venue does not have location reporting turned on.");
        } else {
            GeofencingClient client = LocationServices.getGeofencingClient(context);
            ArrayList<Geofence> geofences = new ArrayList<>();
            for (VenueLocation location : locations) {
                geofences.add(geofenceFromVenueLocation(location));
            }
            try {
                GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
                // A device already inside a fence reports a dwell after the loitering delay, not
                // an enter.
                builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_DWELL);
                builder.addGeofences(geofences);
                client.addGeofences(builder.build(), getGeofencingPendingIntent(context))
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                BeaconsLog.d("Geofences added");
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                BeaconsLog.e(e, "Failed to add geofences");
                            }
                        });
                // Set before the asynchronous result arrives, so a later failure still returns
                // true.
                registered = true;
            } catch (SecurityException e) {
                BeaconsLog.e(e);
            }
        }

        return registered;
    }

    public static void release(Context context){
        GeofencingClient client = LocationServices.getGeofencingClient(context);
        // Geofences are removed by PendingIntent, which matches because it is built identically.
        client.removeGeofences(getGeofencingPendingIntent(context));
    }

    private static Geofence geofenceFromVenueLocation(VenueLocation location) {

        LatLng latLng = new LatLng(location.latitude, location.longitude);
        float radius = location.radius;
        // A zero radius becomes 1 metre, e.g. location 42 with radius 0 is registered as a 1 m
        // circle.
        if (radius == 0) {
            radius = 1;
            BeaconsLog.e("Location %s does not have any radius set up! Falling back to 1m.", String.valueOf(location.locationId));
        }
        return new Geofence.Builder()
                .setRequestId(String.valueOf(location.locationId))
                .setCircularRegion(
                        latLng.latitude,
                        latLng.longitude,
                        radius
                )
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setLoiteringDelay((int) TimeUnit.SECONDS.toMillis(60))
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT | Geofence.GEOFENCE_TRANSITION_DWELL)
                .build();
    }

    /**
     * From O on the intent targets a foreground service; request code 0 with FLAG_UPDATE_CURRENT
     * yields the same PendingIntent for initialize and release.
     */
    private static PendingIntent getGeofencingPendingIntent(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? PendingIntent.getForegroundService(context, 0,
                new Intent(context, GeoFenceTransitionsIntentService.class), PendingIntent.FLAG_UPDATE_CURRENT)
                : PendingIntent.getService(context, 0,
                new Intent(context, GeoFenceTransitionsIntentService.class), PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
