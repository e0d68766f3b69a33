// Stands in for the core SDK's wrapper of a platform Bluetooth LE scanner.
package com.estimote.coresdk.scanning.bluetooth.adapters;

import com.estimote.coresdk.scanning.bluetooth.settings.EstimoteScanParams;

public interface BluetoothScannerAdapter {
    boolean start(EstimoteScanParams scanParams);

    void stop();

    void destroy();

    void flushBatchScan();

    boolean isBatchScanAvailable();
}
