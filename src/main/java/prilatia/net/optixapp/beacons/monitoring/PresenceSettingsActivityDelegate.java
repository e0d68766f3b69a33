/*
 * Checks whether the device meets what presence features need (location permission, Bluetooth
 * permission and state, notifications, location services) and reports Bluetooth and location
 * changes to an attached Callback. onAttach must come first: it stores the Activity and Callback,
 * registers a receiver for Bluetooth state broadcasts and creates the location provider, and most
 * checks throw IllegalStateException without it. getLocationServicesStatus updates the cached
 * location flag asynchronously, and getDeviceSettingsProblemsCount later reads that flag. onDetach
 * disposes pending checks, unregisters the receiver and drops both references.
 */
package prilatia.net.optixapp.beacons.monitoring;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.CallSuper;

import com.google.android.gms.location.LocationSettingsResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import prilatia.net.optixapp.Features;
import prilatia.net.optixapp.beacons.utils.BeaconsLog;
import prilatia.net.optixapp.utilities.rx.RxLocationProvider;

public class PresenceSettingsActivityDelegate {

    /**
     * Cached result of the last location settings check; it stays false until
     * getLocationServicesStatus delivers a result, so location counts as a problem before then.
     */
    private boolean locationSettingEnabled = false;
    private Activity activity;
    private Callback callback;

    private final BluetoothReceiver bluetoothReceiver = new BluetoothReceiver();
    /**
     * Holds the location settings subscriptions so onDetach can dispose them all at once.
     */
    private final CompositeDisposable disposable;
    private RxLocationProvider locationProvider;

    public interface Callback {
        void onBluetoothStateChanged(boolean bluetoothAvailable);

        void onLocationStateChanged(boolean locationAvailable);
    }

    public PresenceSettingsActivityDelegate() {
        this.disposable = new CompositeDisposable();
    }

    @CallSuper
    public void onAttach(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;

        assertActivityNotNull();

        activity.registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        locationProvider = new RxLocationProvider(activity);
    }

    @CallSuper
    public void onDetach(Activity activity) {
        // Disposed first, so a location check still in flight cannot call back into a detached
        // delegate.
        disposable.clear();

        assertActivityNotNull();

        activity.unregisterReceiver(bluetoothReceiver);
        callback = null;
        this.activity = null;
    }

    public boolean isAttached() {
        return activity != null;
    }

    public final boolean hasLocationPermissions(){
        assertActivityNotNull();
        boolean hasLocationPermission = DeviceMetrics.hasFineLocationPermissionGranted(activity);
        if(!hasLocationPermission) {
            BeaconsLog.w("Device settings detected: Unsufficent location permissions.");
        }

        return hasLocationPermission;
    }

    public final boolean hasBluetoothPermissions(){
        assertActivityNotNull();
        boolean hasBluetoothPermission = DeviceMetrics.isBluetoothPermissionGranted(activity);
        if(!hasBluetoothPermission){
            BeaconsLog.w("Device settings detected: Unsufficent bluetooth permissions.");
        }

        return hasBluetoothPermission;
    }

    /**
     * Needs no attached Activity, unlike the other checks, because it reads only the device
     * Bluetooth state.
     */
    public final boolean isBluetoothEnabled() {
        boolean isBluetoothEnabled = DeviceMetrics.isBluetoothEnabled();
        if(!isBluetoothEnabled){
            BeaconsLog.w("Device settings detected: Bluetooth missing or not enabled on device.");
        }

        return isBluetoothEnabled;
    }

    public final boolean isPushNotificationEnabled(){
        assertActivityNotNull();
        boolean isNotificationEnabled = DeviceMetrics.isPushNotificationsEnabled(activity);
        if(!isNotificationEnabled) {
            BeaconsLog.w("Device settings detected: Push notification turned off for Optix app.");
        }

        return isNotificationEnabled;
    }

    /**
     * Counts unmet requirements for whichever feature is on, with beacons taking precedence: up to
     * five for beacons, up to two for location reporting alone, and zero if neither is on. Each
     * failing check also logs a warning. Example: beacons enabled, Bluetooth off and the location
     * check not yet run gives 2.
     */
    public int getDeviceSettingsProblemsCount(){
        assertActivityNotNull();
        int problems = 0;

        if(Features.with(activity).hasFeature("feature.beacons")) {
            if(!hasLocationPermissions()) {
                problems++;
            }
            if(!hasBluetoothPermissions()) {
                problems++;
            }
            if(!isPushNotificationEnabled()) {
                problems++;
            }
            if(!isBluetoothEnabled()) {
                problems++;
            }
            if(!locationSettingEnabled) {
                problems++;
            }
        } else if(Features.with(activity).hasFeature("feature.location_reporting") ) {
            if(!hasLocationPermissions()) {
                problems++;
            }
            if(!locationSettingEnabled) {
                problems++;
            }

        }
        return problems;
    }

    /**
     * Runs the location settings check on the computation scheduler and handles its result or
     * error on the main thread; the outcome lands in locationSettingEnabled and is passed to the
     * Callback.
     */
    public final void getLocationServicesStatus() {
        assertActivityNotNull();
        this.disposable.add(this.locationProvider.checkLocationSettings()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<LocationSettingsResponse>() {
                            @Override
                            public void accept(@NonNull LocationSettingsResponse result) throws Exception {
                                onLocationSettingsResult(result);
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(@NonNull Throwable throwable) throws Exception {
                                onLocationSettingsError(throwable);
                            }
                        }
                )
        );
    }

    private void onLocationSettingsResult(LocationSettingsResponse result) {
        // Location counts as enabled only when it is both present and usable.
        this.locationSettingEnabled = result.getLocationSettingsStates().isLocationPresent()
                && result.getLocationSettingsStates().isLocationUsable();
        // The callback is null after onDetach, so a result arriving then is only cached.
        if (this.callback != null) {
            if(locationSettingEnabled) {
                this.callback.onLocationStateChanged(true);
            } else {
                BeaconsLog.w("Device settings detected: Location services are not enabled on device.");
                this.callback.onLocationStateChanged(false);
            }
        }
    }

    private void onLocationSettingsError(Throwable e) {
        // Any failure of the check is treated as location being unavailable.
        this.locationSettingEnabled = false;
        if (this.callback != null) {
            this.callback.onLocationStateChanged(false);
        }
    }

    /**
     * Guard used by every check that needs the Activity; it throws before onAttach has run and
     * after onDetach.
     */
    private void assertActivityNotNull() {
        if(activity == null) {
            throw new IllegalStateException("Activity must not be null!");
        }
    }

    private final class BluetoothReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                if(callback != null) {
                    // Only the final STATE_ON and STATE_OFF are reported; transitional states and
                    // a missing extra, which defaults to Integer.MIN_VALUE, are ignored.
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
                    if(BluetoothAdapter.STATE_ON == state) {
                        callback.onBluetoothStateChanged(true);
                    } else if(BluetoothAdapter.STATE_OFF == state) {
                        callback.onBluetoothStateChanged(false);
                    }
                }
            }
        }
    }
}
