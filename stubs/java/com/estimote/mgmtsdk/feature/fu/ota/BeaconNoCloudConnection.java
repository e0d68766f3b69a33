// Stands in for the management SDK's direct Bluetooth connection to a beacon (a device): authentication fails and no property is available.
package com.estimote.mgmtsdk.feature.fu.ota;

import android.bluetooth.BluetoothGattService;
import android.content.Context;
import com.estimote.coresdk.cloud.model.BroadcastingPower;
import com.estimote.coresdk.cloud.model.BroadcastingScheme;
import com.estimote.coresdk.cloud.model.ConditionalBroadcasting;
import com.estimote.coresdk.connection.bluerock.BlueRock;
import com.estimote.coresdk.connection.bluerock.BlueRockDevice;
import com.estimote.coresdk.connection.gatt.GattError;
import com.estimote.coresdk.recognition.utils.MacAddress;
import com.estimote.mgmtsdk.common.exceptions.EstimoteDeviceException;
import com.estimote.mgmtsdk.connection.protocol.characteristic.EstimoteService;
import com.estimote.mgmtsdk.feature.settings.api.MotionState;
import com.estimote.mgmtsdk.feature.settings.mapping.BeaconPropertyConverters;
import com.estimote.mgmtsdk.feature.settings.mapping.DeviceProperty;
import java.util.List;
import java.util.UUID;

public class BeaconNoCloudConnection {
    public interface Callback {
        void onAuthenticated(BlueRock blueRock);

        void onAuthenticationError(EstimoteDeviceException exception);

        void onDisconnected();
    }

    public final BlueRock blueRock;
    public final EstimoteService estimoteService = new EstimoteService();
    private final Callback callback;

    public BeaconNoCloudConnection(Context context, MacAddress macAddress, Callback callback) {
        this.callback = callback;
        this.blueRock = new BlueRock(context, new BlueRockDevice(context, macAddress), new BlueRock.ConnectionCallback() {
            @Override public void onConnected(List<BluetoothGattService> services) {}

            @Override public void onDisconnected() {}

            @Override public void onConnectionError(GattError error, String type) {}
        });
    }

    public void authenticate() {
        // Reports an authentication error at once and never connects the BlueRock link, where the
        // SDK connects to the beacon and calls onAuthenticated once the handshake succeeds.
        callback.onAuthenticationError(
                new EstimoteDeviceException(EstimoteDeviceException.ERROR_CODE_BEACON_NOT_AUTHORIZED, "Bluetooth connections to devices are not available"));
    }

    public void close() {
        blueRock.close();
    }

    public boolean isConnected() {
        // Fixed at false here, whereas the SDK reports whether the beacon link is open.
        return false;
    }

    public Integer getBatteryPercent() {
        return estimoteService.getBatteryPercent();
    }

    public String getSoftwareVersion() {
        return null;
    }

    public String getHardwareVersion() {
        return null;
    }

    public DeviceProperty<BroadcastingPower> broadcastingPower() { return property(BeaconPropertyConverters.BROADCASTING_POWER); }

    public DeviceProperty<Integer> advertisingIntervalMillis() { return property(BeaconPropertyConverters.ADVERTISING_INTERVAL); }

    public DeviceProperty<UUID> proximityUuid() { return property(BeaconPropertyConverters.UUID_CONVERTER); }

    public DeviceProperty<UUID> motionUuid() { return property(BeaconPropertyConverters.UUID_CONVERTER); }

    public DeviceProperty<Integer> major() { return property(BeaconPropertyConverters.MAJOR_MINOR); }

    public DeviceProperty<Integer> minor() { return property(BeaconPropertyConverters.MAJOR_MINOR); }

    public DeviceProperty<Boolean> basicPowerMode() { return property(BeaconPropertyConverters.BASIC_POWER_MODE); }

    public DeviceProperty<Boolean> smartPowerMode() { return property(BeaconPropertyConverters.SMART_POWER_MODE); }

    public DeviceProperty<ConditionalBroadcasting> conditionalBroadcasting() { return property(BeaconPropertyConverters.CONDITIONAL_BROADCASTING); }

    public DeviceProperty<Float> temperature() { return property(BeaconPropertyConverters.TEMPERATURE); }

    public DeviceProperty<Float> temperatureCalibration() { return property(BeaconPropertyConverters.TEMPERATURE_CALIBRATION); }

    public DeviceProperty<Boolean> accelerometerEnabled() { return property(BeaconPropertyConverters.ACCELEROMETER_ENABLED_CONVERTER); }

    public DeviceProperty<MotionState> accelerometerState() { return property(BeaconPropertyConverters.ACCELEROMETER_STATE_CONVERTER); }

    public DeviceProperty<Boolean> secureUuid() { return property(BeaconPropertyConverters.SECURITY_ENABLED_CONVERTER); }

    public DeviceProperty<Integer> realId() { return property(BeaconPropertyConverters.REAL_ID_CONVERTER); }

    public DeviceProperty<BroadcastingScheme> broadcastingScheme() { return property(BeaconPropertyConverters.BROADCASTING_SCHEME); }

    public DeviceProperty<String> eddystoneNamespace() { return property(BeaconPropertyConverters.EDDYSTONE_NAMESPACE); }

    public DeviceProperty<String> eddystoneInstance() { return property(BeaconPropertyConverters.EDDYSTONE_INSTANCE); }

    public DeviceProperty<String> eddystoneUrl() { return property(BeaconPropertyConverters.EDDYSTONE_URL); }

    /** A property the beacon doesn't offer while unconnected: no characteristic, no version. */
    private <T> DeviceProperty<T> property(DeviceProperty.Converter<T> converter) {
        return new DeviceProperty.Builder<T>()
                .blueRock(blueRock)
                .minSupportedAppVersion("A0.0.0")
                .converter(converter)
                .build();
    }
}
