// Stands in for the management SDK's view of a beacon's version service: hardware and software version characteristics.
package com.estimote.mgmtsdk.connection.protocol.characteristic;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import static com.estimote.mgmtsdk.connection.protocol.characteristic.EstimoteUuid.*;

@TargetApi(18)
public class VersionService extends BluetoothService {
    private final HashMap<UUID, BluetoothGattCharacteristic> characteristics = new HashMap<>();

    public void processGattServices(List<BluetoothGattService> services) {
        for (BluetoothGattService service : services) {
            if (VERSION_SERVICE.equals(service.getUuid())) {
                characteristics.put(HARDWARE_VERSION_CHAR, service.getCharacteristic(HARDWARE_VERSION_CHAR));
                characteristics.put(SOFTWARE_VERSION_CHAR, service.getCharacteristic(SOFTWARE_VERSION_CHAR));
            }
        }
    }

    @Override
    public void update(BluetoothGattCharacteristic characteristic) {
        characteristics.put(characteristic.getUuid(), characteristic);
    }

    public BluetoothGattCharacteristic getHardwareCharacteristic() {
        return characteristics.get(HARDWARE_VERSION_CHAR);
    }

    public BluetoothGattCharacteristic getSoftwareCharacteristic() {
        return characteristics.get(SOFTWARE_VERSION_CHAR);
    }

    public String getHardwareVersion() {
        return readText(getHardwareCharacteristic());
    }

    public String getSoftwareVersion() {
        return readText(getSoftwareCharacteristic());
    }

    /** Software versions of a beacon in bootloader mode start with "B". */
    public boolean isBootloader() {
        String version = getSoftwareVersion();
        return version != null && version.startsWith("B");
    }

    private String readText(BluetoothGattCharacteristic characteristic) {
        return isCharacteristicReadable(characteristic) ? new String(characteristic.getValue()).trim() : null;
    }
}
