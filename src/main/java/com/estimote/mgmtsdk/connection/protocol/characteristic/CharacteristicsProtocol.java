/*
 * Maps characteristic UUIDs to the GATT characteristics found on a connected device, and turns
 * property reads, writes and indication listeners into characteristic operations on blueRock.
 * processServices must run first, because it rebuilds the shared characteristics map from the
 * discovered services. Every later call looks its property id up in that map. If the lookup finds
 * no characteristic, the call fails at once with a DeviceConnectionException. Otherwise the GATT
 * result is passed back through the caller's callback, and a GATT error is wrapped in a
 * BluetoothException.
 */
package com.estimote.mgmtsdk.connection.protocol.characteristic;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.estimote.coresdk.connection.bluerock.BlueRock;
import com.estimote.coresdk.connection.gatt.GattError;
import com.estimote.mgmtsdk.common.exceptions.BluetoothException;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.protocol.Protocol;
import com.estimote.mgmtsdk.connection.protocol.packet.Packet;
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyId;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static com.estimote.mgmtsdk.connection.protocol.characteristic.EstimoteUuid.*;

@TargetApi(18)
public class CharacteristicsProtocol implements Protocol<UUID> {

    /**
     * Keyed by characteristic UUID. A value can be null when a matched service lacks that
     * characteristic, because getCharacteristic's result is stored as is. The field is public, so
     * other code can read or change it directly.
     */
    public final Map<UUID, BluetoothGattCharacteristic> characteristics = new HashMap<>();

    @Override
    public boolean processServices(BlueRock blueRock, List<BluetoothGattService> services) {
        // Clearing first drops the handles from an earlier discovery, so the map never mixes old
        // and new handles.
        characteristics.clear();

        for (BluetoothGattService service : services) {
            // Each known service adds a fixed set of keys, and services with other UUIDs are
            // skipped. The ifs are independent, so a list that holds several known services fills
            // every one of their sets.
            if (VERSION_SERVICE.equals(service.getUuid())) {
                characteristics.put(HARDWARE_VERSION_CHAR, service.getCharacteristic(HARDWARE_VERSION_CHAR));
                characteristics.put(SOFTWARE_VERSION_CHAR, service.getCharacteristic(SOFTWARE_VERSION_CHAR));
            }
            if (CLOUD_AUTH_SERVICE.equals(service.getUuid())) {
                characteristics.put(CLOUD_AUTH_LEVEL_CHAR, service.getCharacteristic(CLOUD_AUTH_LEVEL_CHAR));
                characteristics.put(CLOUD_AUTH_CHALLENGE_CHAR, service.getCharacteristic(CLOUD_AUTH_CHALLENGE_CHAR));
                characteristics.put(CLOUD_AUTH_VECTOR_CHANGE_CHAR, service.getCharacteristic(CLOUD_AUTH_VECTOR_CHANGE_CHAR));


            }
            if (AUTH_SERVICE.equals(service.getUuid())) {
                characteristics.put(AUTH_SEED_CHAR, service.getCharacteristic(AUTH_SEED_CHAR));
                characteristics.put(AUTH_VECTOR_CHAR, service.getCharacteristic(AUTH_VECTOR_CHAR));
            }
            if (ESTIMOTE_SERVICE.equals(service.getUuid())) {

                characteristics.put(UUID_NORMAL_CHAR, service.getCharacteristic(UUID_NORMAL_CHAR));
                characteristics.put(UUID_MOTION_CHAR, service.getCharacteristic(UUID_MOTION_CHAR));
                characteristics.put(MAJOR_CHAR, service.getCharacteristic(MAJOR_CHAR));
                characteristics.put(MINOR_CHAR, service.getCharacteristic(MINOR_CHAR));
                characteristics.put(BATTERY_CHAR, service.getCharacteristic(BATTERY_CHAR));
                characteristics.put(POWER_CHAR, service.getCharacteristic(POWER_CHAR));
                characteristics.put(TEMP_CHAR, service.getCharacteristic(TEMP_CHAR));
                characteristics.put(ACCELEROMETER_STATE_CHAR, service.getCharacteristic(ACCELEROMETER_STATE_CHAR));
                characteristics.put(ACCELEROMETER_COUNTER_CHAR, service.getCharacteristic(ACCELEROMETER_COUNTER_CHAR));
                characteristics.put(ADVERTISING_INTERVAL_CHAR, service.getCharacteristic(ADVERTISING_INTERVAL_CHAR));
                characteristics.put(SERVICE_CONFIGURATION_CHAR, service.getCharacteristic(SERVICE_CONFIGURATION_CHAR));

                characteristics.put(EDDYSTONE_UID_NAMESPACE_CHAR, service.getCharacteristic(EDDYSTONE_UID_NAMESPACE_CHAR));
                characteristics.put(EDDYSTONE_UID_INSTANCE_CHAR, service.getCharacteristic(EDDYSTONE_UID_INSTANCE_CHAR));
                characteristics.put(EDDYSTONE_URL_CHAR, service.getCharacteristic(EDDYSTONE_URL_CHAR));

                characteristics.put(REAL_ID, service.getCharacteristic(REAL_ID));
            }
        }
        // Returns true once any known service has matched, even if every stored value is null. For
        // example, a device that exposes only the version service, with neither version
        // characteristic, still yields two null entries and returns true.
        return !characteristics.isEmpty();
    }

    @Override
    public void onDisconnected(BlueRock blueRock) {

    }

    @Override
    public boolean isAvailable(PropertyId<UUID> property) {
        // A key that is present with a null value counts as unavailable, the same as an absent
        // key.
        return characteristics.get(property.id) != null;
    }

    @Override
    public void writeProperty(BlueRock blueRock, PropertyId<UUID> property, byte[] data, final WriteCallback callback) {

        final BluetoothGattCharacteristic characteristic = characteristics.get(property.id);
        if (characteristic == null) {
            callback.onFailure(new DeviceConnectionException("Characteristic not found"));
        } else {
            // The write call is handed only the characteristic, so data has to be stored on it
            // first to go out with the write.
            characteristic.setValue(data);
            blueRock.writeCharacteristic(characteristic, new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {
                @Override
                public void onSuccess(BluetoothGattCharacteristic result) {
                    // A characteristic write carries no packet statuses, so success reports an
                    // empty status set.
                    callback.onSuccess(Collections.<Packet.StatusType>emptySet());
                }

                @Override
                public void onFailure(GattError error, int statusCode) {
                    callback.onFailure(new BluetoothException(error, statusCode));
                }
            });
        }
    }

    @Override
    public void readProperty(BlueRock blueRock, PropertyId<UUID> property, final ReadCallback callback) {
        final BluetoothGattCharacteristic characteristic = characteristics.get(property.id);
        if (characteristic == null) {
            callback.onFailure(new DeviceConnectionException("Characteristic not found"));
        } else {
            blueRock.readCharacteristic(characteristic, new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {
                @Override
                public void onSuccess(BluetoothGattCharacteristic result) {
                    // Hands back the characteristic's value as read, and leaves byte order and
                    // decoding to the caller.
                    callback.onSuccess(result.getValue());
                }

                @Override
                public void onFailure(GattError error, int statusCode) {
                    callback.onFailure(new BluetoothException(error, statusCode));
                }
            });
        }
    }

    @Override
    public void setPropertyListener(BlueRock blueRock, PropertyId<UUID> property, final ReadCallback listener) {
        final BluetoothGattCharacteristic characteristic = characteristics.get(property.id);
        if (characteristic == null) {
            listener.onFailure(new DeviceConnectionException("Characteristic not found"));
        } else {
            // Registers for indications through blueRock. On each success, the characteristic's
            // current bytes are passed to the listener.
            blueRock.indicateCharacteristic(characteristic, new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {
                @Override
                public void onSuccess(BluetoothGattCharacteristic result) {
                    listener.onSuccess(result.getValue());
                }

                @Override
                public void onFailure(GattError error, int statusCode) {
                    listener.onFailure(new BluetoothException(error, statusCode));
                }
            });
        }
    }

    @Override
    public void removePropertyListener(BlueRock blueRock, PropertyId<UUID> property) {
        BluetoothGattCharacteristic characteristic = characteristics.get(property.id);
        if (characteristic != null) {
            // Re-issues the indication call with a null callback to detach the listener. An
            // unknown property is ignored, and no callback fires.
            blueRock.indicateCharacteristic(characteristic, null);
        }
    }
}
