/*
 * Collects the main configuration characteristics from the discovered GATT services into a
 * UUID-keyed map. Lookups and updates are served from that map, and the battery level is read from
 * the cached battery value. While collecting, it also builds a separate temperature trigger
 * characteristic beside the temperature one. Static helpers reverse byte arrays, either on a copy
 * or in place.
 */
package com.estimote.mgmtsdk.connection.protocol.characteristic;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import static com.estimote.mgmtsdk.connection.protocol.characteristic.EstimoteUuid.*;

@TargetApi(18)
public class EstimoteService extends BluetoothService {

    /**
     * A value may be null for a characteristic the service lacks, and update replaces entries by
     * UUID.
     */
    private final HashMap<UUID, BluetoothGattCharacteristic> characteristics = new HashMap<>();

    private BluetoothGattCharacteristic temperatureReadTriggerCharacteristic;

    /**
     * The map is not cleared here, so a second call overwrites the same keys.
     */
    public void processGattServices(List<BluetoothGattService> services) {

        for (BluetoothGattService service : services) {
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

                // The trigger is built only when the temperature characteristic exists; otherwise
                // it stays null.
                BluetoothGattCharacteristic temperatureCharacteristic = getCharacteristic(TEMP_CHAR);
                if (temperatureCharacteristic != null) {
                    // A separate object that copies the temperature characteristic's UUID,
                    // properties and permissions. Its value can then be set without touching the
                    // value cached on the original.
                    temperatureReadTriggerCharacteristic =
                            new BluetoothGattCharacteristic(temperatureCharacteristic.getUuid(),
                                    temperatureCharacteristic.getProperties(),
                                    temperatureCharacteristic.getPermissions());
                    // Added to the same service as the original, so both belong to that service.
                    temperatureCharacteristic.getService()
                            .addCharacteristic(temperatureReadTriggerCharacteristic);
                    // Preloaded with the two bytes 0xFF 0xFF. Callers fetch it through
                    // getTemperatureReadTriggerCharacteristic.
                    temperatureReadTriggerCharacteristic.setValue(new byte[]{(byte) 0xff, (byte) 0xff});
                }
            }
        }
    }

    public Integer getBatteryPercent() {
        BluetoothGattCharacteristic levelCharacteristic = characteristics.get(BATTERY_CHAR);
        // Returns null when the characteristic is missing or the inherited readability check
        // fails. Otherwise it returns the first cached byte.
        if (isCharacteristicReadable(levelCharacteristic)) {
            // The byte is read as unsigned. For example, a stored 0x64 gives 100, and 0xC8 gives
            // 200 rather than -56.
            return getUnsignedByte(levelCharacteristic.getValue());
        } else {
            return null;
        }
    }

    public BluetoothGattCharacteristic getTemperatureReadTriggerCharacteristic() {
        return temperatureReadTriggerCharacteristic;
    }

    @Override
    public void update(BluetoothGattCharacteristic characteristic) {
        characteristics.put(characteristic.getUuid(), characteristic);
    }

    public Collection<BluetoothGattCharacteristic> getAvailableCharacteristics() {
        // Works on a copy, so the removals below never touch the map.
        List<BluetoothGattCharacteristic> availableCharacteristics = new ArrayList<>(characteristics.values());
        // Removes every null, not just the first, because removeAll drops each element equal to
        // the singleton's null.
        availableCharacteristics.removeAll(Collections.singleton(null));
        // Leaves out the REAL_ID characteristic. When that characteristic is absent this removes
        // nothing, since the nulls are already gone.
        availableCharacteristics.remove(characteristics.get(REAL_ID));
        return availableCharacteristics;
    }

    private static int getUnsignedByte(byte[] bytes) {
        return unsignedByteToInt(bytes[0]);
    }

    public BluetoothGattCharacteristic getCharacteristic(UUID uuid){
        return characteristics.get(uuid);
    }

    private static int unsignedByteToInt(byte b) {
        return b & 0xFF;
    }

    public static byte[] reverseBytes(byte[] value) {
        // Copying leaves the caller's array unchanged; for example, {1, 2, 3} returns a new {3, 2,
        // 1}.
        byte[] copy = Arrays.copyOf(value, value.length);
        return reverseBytes(copy, 0, copy.length);
    }

    /**
     * Swaps in place over the indices start to start + length - 1 and returns the same array. A
     * length of 0 or 1 leaves the array untouched, because j starts at or below i.
     */
    static byte[] reverseBytes(byte[] bytes, int start, int length) {
        int i = start;
        int j = start + length - 1;
        while (i < j) {
            byte tmp = bytes[i];
            bytes[i] = bytes[j];
            bytes[j] = tmp;
            j--;
            i++;
        }

        return bytes;
    }
}
