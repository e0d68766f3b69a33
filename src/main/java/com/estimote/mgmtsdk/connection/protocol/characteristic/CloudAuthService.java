/*
 * Holds the three cloud-auth characteristics taken from the discovered GATT services. Later
 * characteristic updates replace entries by UUID, and availability is judged from the number of
 * entries in the map.
 */
package com.estimote.mgmtsdk.connection.protocol.characteristic;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import static com.estimote.mgmtsdk.connection.protocol.characteristic.EstimoteUuid.*;

@TargetApi(18)
public class CloudAuthService extends BluetoothService {

    private final HashMap<UUID, BluetoothGattCharacteristic> characteristics = new HashMap<>();

    /**
     * The map is not cleared here, so calling this again only overwrites the same three keys. A
     * characteristic the service lacks is stored as null.
     */
    public void processGattServices(List<BluetoothGattService> services) {

        for (BluetoothGattService service : services) {
            if (CLOUD_AUTH_SERVICE.equals(service.getUuid())) {
                characteristics.put(CLOUD_AUTH_LEVEL_CHAR, service.getCharacteristic(CLOUD_AUTH_LEVEL_CHAR));
                characteristics.put(CLOUD_AUTH_CHALLENGE_CHAR, service.getCharacteristic(CLOUD_AUTH_CHALLENGE_CHAR));
                characteristics.put(CLOUD_AUTH_VECTOR_CHANGE_CHAR, service.getCharacteristic(CLOUD_AUTH_VECTOR_CHANGE_CHAR));
            }
        }
    }

    @Override
    public void update(BluetoothGattCharacteristic characteristic) {
        characteristics.put(characteristic.getUuid(), characteristic);
    }

    public BluetoothGattCharacteristic getCharacteristic(UUID uuid){
        return characteristics.get(uuid);
    }

    public boolean isAvailable() {
        // Counts keys, not non-null values. Three null entries still give true, while an update
        // under a fourth UUID makes the result false.
        return characteristics.size() == 3;
    }
}
