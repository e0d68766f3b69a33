/*
 * Drives the beacon radar: once a view is attached it connects to the Estimote management service,
 * scans for configurable devices, picks the nearest one within a metre and connects to it. Each
 * stage's subscriber starts the next stage (connect, then getDevices, then connectToDevice), and
 * status changes and errors are reported to the view whenever one is attached. The connecting flag
 * and the shared disposables container are the state these stages share, and onViewDetached resets
 * both.
 */
package prilatia.net.optixapp.beacons.ui;

import android.support.annotation.NonNull;

import com.estimote.coresdk.observation.region.RegionUtils;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.coresdk.service.BeaconManager;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subscribers.ResourceSubscriber;

import java.util.List;

import prilatia.net.optixapp.Features;
import prilatia.net.optixapp.R;
import prilatia.net.optixapp.PrilatiaApplication;
import prilatia.net.optixapp.beacons.monitoring.EstimoteConfiguration;
import prilatia.net.optixapp.beacons.monitoring.EstimoteManagementDelegate;
import prilatia.net.optixapp.beacons.monitoring.ManagementDelegate;
import prilatia.net.optixapp.beacons.utils.BeaconsLog;
import prilatia.net.optixapp.utilities.AppUtil;
import prilatia.net.optixapp.utilities.Lifecycle;

class BeaconsRadarViewModel implements BeaconsRadarLifecycle.ViewModel {

    /**
     * Set while a device connection is in progress, so that further scan results are ignored; it
     * is cleared on success, on any error and on detach.
     */
    private boolean connecting = false;

    /**
     * Null while detached; callbacks check it before use, but the feature-missing path in connect
     * needs it attached.
     */
    private BeaconsRadarLifecycle.View view;

    private ManagementDelegate managementDelegate;

    /**
     * Collects every stage's subscriber so detach can cancel them all; clear keeps the container
     * usable for the next attach.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private final PrilatiaApplication app;

    BeaconsRadarViewModel(final PrilatiaApplication prilatiaApplication) {
        app = prilatiaApplication;
        // Any IllegalStateException from creating the delegate propagates out of the constructor.
        managementDelegate = getManagementDelegate();
    }

    @Override
    public void onViewAttached(@NonNull Lifecycle.View callback) {
        // The callback must implement BeaconsRadarLifecycle.View, or this cast throws
        // ClassCastException.
        view = (BeaconsRadarLifecycle.View) callback;
        // Every attach restarts the whole flow from the beginning.
        connect();
    }

    @Override
    public void onViewDetached() {
        // Scanning stops and subscriptions are released on detach; the device connection itself
        // is only closed by stopDeviceConnection.
        managementDelegate.stopFindingDevice();
        disposables.clear();
        connecting = false;
        view = null;
    }


    private ManagementDelegate getManagementDelegate() throws IllegalStateException {

        return EstimoteManagementDelegate.create(
                app,
                EstimoteConfiguration.getInstance(app)
        );
    }

    @Override
    public void connect() {
        if (Features.with(app).hasFeature("feature.beacons")) {
            if (view != null) {
                view.setConnectionStatus(BeaconsRadarActivity.STATUS_CONNECTING_TO_ESTIMOTE);
            }
            // Drops any earlier device connection, so a repeated connect doesn't leave one open.
            managementDelegate.stopDeviceConnection();
            ResourceSubscriber<BeaconManager> managerSubscriber = new ResourceSubscriber<BeaconManager>() {
                @Override
                public void onNext(BeaconManager beaconManager) {
                    // The manager value itself isn't used; each emission just starts a new device
                    // search.
                    getDevices();
                }

                @Override
                public void onError(Throwable t) {
                    managementDelegate.stopDeviceConnection();
                    if (view != null) {
                        view.showError(
                                999,
                                app.getString(R.string.BeaconRadar_device_connection_error),
                                t.getMessage());
                    }
                }

                @Override
                public void onComplete() {

                }
            };
            // Registered before subscribing, so clearing the container on detach also cancels this
            // subscription.
            disposables.add(managerSubscriber);
            managementDelegate.connectObservable().subscribe(managerSubscriber);

            return;
        }

        view.showPresenceFeatureMissing();
    }

    private void getDevices() {
        if (view != null) {
            view.setConnectionStatus(BeaconsRadarActivity.STATUS_SEARCHING);
        }

        ResourceSubscriber<List<ConfigurableDevice>> devicesSubscriber = new ResourceSubscriber<List<ConfigurableDevice>>() {
            @Override
            public void onNext(List<ConfigurableDevice> configurableDevices) {

                ConfigurableDevice closestConfigurableDevice = getClosestDevice(configurableDevices);

                // The first list that holds a near enough device wins; later lists are ignored
                // while connecting is true.
                if (closestConfigurableDevice != null && !connecting) {
                    // Scanning stops before the connection attempt starts.
                    managementDelegate.stopFindingDevice();
                    if (view != null) {
                        view.setConnectionStatus(BeaconsRadarActivity.STATUS_CONNECTING_TO_BEACON);
                    }
                    connecting = true;
                    connectToDevice(closestConfigurableDevice);
                }
            }

            @Override
            public void onError(Throwable t) {
                // Resetting the flag lets a later scan result start a new attempt.
                connecting = false;
                managementDelegate.stopDeviceConnection();
                if (view != null) {
                    view.showError(
                            999,
                            app.getString(R.string.BeaconRadar_device_connection_error),
                            t.getMessage());
                }
            }

            @Override
            public void onComplete() {

            }
        };
        disposables.add(devicesSubscriber);
        managementDelegate.findDevice().subscribe(devicesSubscriber);
    }

    private void connectToDevice(ConfigurableDevice configurableDevice) {
        ResourceSubscriber<ConfigurableDevice> deviceSubscriber = new ResourceSubscriber<ConfigurableDevice>() {
            @Override
            public void onNext(ConfigurableDevice configurableDevice) {
                connecting = false;
                if (view != null) {
                    view.deviceConnected(true, configurableDevice);
                }
            }

            @Override
            public void onError(Throwable t) {
                connecting = false;
                managementDelegate.stopDeviceConnection();
                if (view != null) {
                    view.showError(
                            999,
                            app.getString(R.string.BeaconRadar_device_connection_error),
                            t.getMessage());
                }
            }

            @Override
            public void onComplete() {

            }
        };
        disposables.add(deviceSubscriber);
        managementDelegate.connectToDevice(configurableDevice).subscribe(deviceSubscriber);
    }

    int counter = 0;
    /**
     * Picks the device with the smallest estimated distance. For example, with estimates of 2.4,
     * 0.7 and 1.3 the minimum moves from 2.4 to 0.7 and stays there, and 0.7 passes the one-metre
     * check. An empty list returns null.
     */
    private ConfigurableDevice getClosestDevice(List<ConfigurableDevice> configurableDevices) {

        double minAccuracy = 0;
        ConfigurableDevice closestConfigurableDevice = null;
        for (ConfigurableDevice configurableDevice : configurableDevices) {

            if (closestConfigurableDevice == null) {
                closestConfigurableDevice = configurableDevice;
                // Seeds the minimum with the first device's estimate; the next line then computes
                // the same value again, which changes nothing.
                minAccuracy = RegionUtils.computeAccuracy(closestConfigurableDevice.rssi, AppUtil.getMeasuredPower(configurableDevice.txPower));
            }

            double accuracy = RegionUtils.computeAccuracy(configurableDevice.rssi, AppUtil.getMeasuredPower(configurableDevice.txPower));

            if (minAccuracy > accuracy) {
                minAccuracy = accuracy;
                closestConfigurableDevice = configurableDevice;
            }

        }

        // only accept a device closer than one metre
        if (!(minAccuracy < 1)) {
            closestConfigurableDevice = null;
        }

        return closestConfigurableDevice;
    }

    @Override
    public void stopDeviceConnection() {
        BeaconsLog.i("Beacon connection destroyed");

        managementDelegate.stopDeviceConnection();
    }

}
