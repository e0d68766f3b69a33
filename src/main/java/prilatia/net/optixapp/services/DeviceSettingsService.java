/*
 * Background job that reports to the server, through the user repository, whether location is both
 * switched on and permitted on this device. It does nothing for a logged-out user. Otherwise it
 * injects, checks the location settings, builds device information with a status of one or zero
 * and blocks until the update call completes.
 */
package prilatia.net.optixapp.services;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import com.google.android.gms.location.LocationSettingsResponse;

import javax.inject.Inject;

import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.api.APIAuthService;
import prilatia.net.optixapp.beacons.monitoring.DeviceMetrics;
import prilatia.net.optixapp.dataModels.DeviceInformation;
import prilatia.net.optixapp.user.UserRepository;
import prilatia.net.optixapp.utilities.rx.RxLocationProvider;

public class DeviceSettingsService extends JobIntentService {

    static final int JOB_ID = 1003;

    @Inject
    UserRepository userRepository;

    public static void sync(Context context) {
        enqueueWork(context, DeviceSettingsService.class, JOB_ID, new Intent(context, DeviceSettingsService.class));
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // The login check comes before injection, so a logged-out run does no setup at all.
        if (!APIAuthService.isLoggedIn((this))) {
            return;
        }

        PrilatiaApplication
                .appComponent(this)
                .inject(this);
        RxLocationProvider rxLocationProvider = new RxLocationProvider(this);

        try {
            // blockingGet waits for the settings check and throws into the catch on error, which
            // skips the update.
            LocationSettingsResponse locationSettingsResponse = rxLocationProvider.checkLocationSettings().blockingGet();
            DeviceInformation deviceInfo = new DeviceInformation(this);

            boolean isLocationEnabled = locationSettingsResponse.getLocationSettingsStates().isLocationPresent() && locationSettingsResponse.getLocationSettingsStates()
                    .isLocationUsable();
            boolean isLocationGranted = DeviceMetrics.hasFineLocationPermissionGranted(this);

            // Example: location present and usable but fine-location permission denied gives 0;
            // all three true gives 1.
            deviceInfo.setLocationStatus(isLocationEnabled && isLocationGranted ? 1 : 0);

            DeviceInformation response = userRepository.updateDeviceInfo(deviceInfo).blockingGet();
        } catch (Throwable e) {
        }
    }
}
