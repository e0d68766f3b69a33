// Stands in for the management SDK's view of a beacon's over-the-air update service.
package com.estimote.mgmtsdk.connection.protocol.characteristic;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import static com.estimote.mgmtsdk.connection.protocol.characteristic.EstimoteUuid.*;

@TargetApi(18)
public class OtaService extends BluetoothService {
    private final HashMap<UUID, BluetoothGattCharacteristic> characteristics = new HashMap<>();

    public void processGattServices(List<BluetoothGattService> services) {
        for (BluetoothGattService service : services) {
            if (OTA_SERVICE.equals(service.getUuid())) {
                characteristics.put(OTA_COMMAND, service.getCharacteristic(OTA_COMMAND));
                characteristics.put(OTA_DATA, service.getCharacteristic(OTA_DATA));
                characteristics.put(OTA_RESPONSE, service.getCharacteristic(OTA_RESPONSE));
            }
        }
    }

    @Override
    public void update(BluetoothGattCharacteristic characteristic) {
        characteristics.put(characteristic.getUuid(), characteristic);
    }

    public BluetoothGattCharacteristic getCharacteristic(UUID uuid) {
        return characteristics.get(uuid);
    }
}
