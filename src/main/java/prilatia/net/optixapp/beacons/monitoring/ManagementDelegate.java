package prilatia.net.optixapp.beacons.monitoring;

import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.coresdk.service.BeaconManager;

import io.reactivex.Flowable;

import java.util.List;

import prilatia.net.optixapp.beacons.model.NextBeacon;

/**
 * Finds, connects to and configures beacon devices for the beacon set-up screens.
 */
public interface ManagementDelegate {

    /** Emits the beacon manager once its service is ready; findDevice needs it. */
    Flowable<BeaconManager> connectObservable();

    /** Emits every batch of configurable devices found nearby. */
    Flowable<List<ConfigurableDevice>> findDevice();

    void stopFindingDevice();

    /** Emits the device once it is connected and authenticated. */
    Flowable<ConfigurableDevice> connectToDevice(ConfigurableDevice device);

    void stopDeviceConnection();

    /** Emits the settings read back from the connected device. */
    Flowable<NextBeacon> readDeviceSettings();

    /** Writes the beacon's settings to the connected device and emits the beacon once written. */
    Flowable<NextBeacon> updateDeviceSettings(ConfigurableDevice device, NextBeacon beacon);

    /** Writes the beacon's settings to the connected device and to the cloud. */
    Flowable<NextBeacon> syncSettings(NextBeacon beacon);
}
