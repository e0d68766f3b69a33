/*
 * Receives geofence broadcasts and only logs them. Its reportPresence prefers restarting beacon
 * ranging when "feature.beacons" is on, otherwise reports presence when
 * "feature.location_reporting" is on, and does neither when both are off.
 */
package prilatia.net.optixapp.beacons.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import javax.inject.Inject;

import prilatia.net.optixapp.Features;
import prilatia.net.optixapp.beacons.BeaconsMachine;
import prilatia.net.optixapp.beacons.monitoring.MeasurementsStorage;
import prilatia.net.optixapp.beacons.utils.BeaconsLog;

@Deprecated
public class GeoFenceTransitionsIntentReceiver extends BroadcastReceiver {

    /**
     * Assigned through GeoFenceTransitionsIntentReceiver_MembersInjector.
     */
    @Inject
    MeasurementsStorage measurementsStorage;

    @Override
    public void onReceive (Context context, Intent intent) {
        BeaconsLog.i("Geofence received");
    }

    private void reportPresence(Context context) {
        if ( Features.with(context).hasFeature ("feature.beacons") ) {
            BeaconsMachine.restartBeaconsRanging(context);
        } else if (Features.with(context).hasFeature ("feature.location_reporting") ) {
            BeaconsMachine.report(context);
        }
    }
}
