/*
 * Handles the geofence transition intents that GeoFenceInitializer's PendingIntent delivers.
 * IntentService runs onHandleIntent on a worker thread, one intent at a time. From O on it first
 * builds a foreground notification, since the intent starts it as a foreground service. Enter and
 * dwell transitions re-arm the hourly GPS alarm, report presence and turn silent mode on; exit
 * re-arms the alarm and turns silent mode off.
 */
package prilatia.net.optixapp.beacons.geofence;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.Nullable;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import prilatia.net.optixapp.Features;
import prilatia.net.optixapp.beacons.BeaconsMachine;
import prilatia.net.optixapp.beacons.utils.BeaconsLog;
import prilatia.net.optixapp.notifications.NotificationUtils;

public class GeoFenceTransitionsIntentService extends IntentService {

    /**
     * Identifier for this service's foreground notification, separate from GPSService's.
     */
    static int TRANSITION_NOTIFICATION_ID = 10032;

    public GeoFenceTransitionsIntentService() {
        super("GeoFenceTransitionsIntentService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        BeaconsLog.d("Geofence received");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationUtils.buildForegroundNotification(this, "optixapp.BEACON_GEOFENCE", "Geolocation notification", "Using geolocation for presence data",
                    "Geolocation helps identify your location", TRANSITION_NOTIFICATION_ID);
        }
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        // Only enter, dwell and exit are handled; any other value falls through the switch with no
        // action.
        switch (event.getGeofenceTransition()) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
            case Geofence.GEOFENCE_TRANSITION_DWELL:
                BeaconsLog.d("Enter or dwelling geofence with location %s", event.getTriggeringLocation().toString());
                // Rescheduling the hourly check lets GPSService confirm presence later even
                // without another transition.
                GPSAlarm.setAlarm( this, GPSAlarm.EVERY_ONE_HOUR );
                reportPresence(this);
                LocationUtils.turnSilentModeOn(getApplicationContext(), true);
                break;
            case Geofence.GEOFENCE_TRANSITION_EXIT:
                BeaconsLog.d("Left geofence with location %s", event.getTriggeringLocation().toString());
                GPSAlarm.setAlarm( this, GPSAlarm.EVERY_ONE_HOUR );
                LocationUtils.turnSilentModeOn(getApplicationContext(), false);
        }
    }

    /**
     * Beacon ranging wins when both features are on; location reporting is used only without
     * beacons.
     */
    private void reportPresence(Context context) {
        if ( Features.with(context).hasFeature ("feature.beacons") ) {
            BeaconsMachine.restartBeaconsRanging(context);
        } else if (Features.with(context).hasFeature ("feature.location_reporting") ) {
            BeaconsMachine.report(context);
        }
    }
}
