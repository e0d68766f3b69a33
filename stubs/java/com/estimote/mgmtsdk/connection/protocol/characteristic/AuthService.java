// Stands in for the management SDK's view of a beacon's authentication service (seed and vector characteristics).
package com.estimote.mgmtsdk.connection.protocol.characteristic;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import static com.estimote.mgmtsdk.connection.protocol.characteristic.EstimoteUuid.*;

@TargetApi(18)
public class AuthService extends BluetoothService {
    private final HashMap<UUID, BluetoothGattCharacteristic> characteristics = new HashMap<>();

    public void processGattServices(List<BluetoothGattService> services) {
        for (BluetoothGattService service : services) {
            if (AUTH_SERVICE.equals(service.getUuid())) {
                characteristics.put(AUTH_SEED_CHAR, service.getCharacteristic(AUTH_SEED_CHAR));
                characteristics.put(AUTH_VECTOR_CHAR, service.getCharacteristic(AUTH_VECTOR_CHAR));
            }
        }
    }

    @Override
    public void update(BluetoothGattCharacteristic characteristic) {
        characteristics.put(characteristic.getUuid(), characteristic);
    }

    public BluetoothGattCharacteristic getAuthSeedCharacteristic() {
        return characteristics.get(AUTH_SEED_CHAR);
    }

    public BluetoothGattCharacteristic getAuthVectorCharacteristic() {
        return characteristics.get(AUTH_VECTOR_CHAR);
    }

    public boolean isAvailable() {
        return getAuthSeedCharacteristic() != null && getAuthVectorCharacteristic() != null;
    }
}
