// Stands in for the core SDK's choice of platform scanner wrapper: the LE scanner where the device has one, else one that never scans.
package com.estimote.coresdk.scanning.bluetooth.adapters;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import com.estimote.coresdk.common.internal.time.SystemTime;
import com.estimote.coresdk.scanning.bluetooth.settings.EstimoteScanParams;
import com.estimote.coresdk.scanning.scheduling.BluetoothScanScheduler;

/**
 * Gives the Nougat adapter on N or later when the system has an LE scanner; else one whose start
 * returns false and whose other calls do nothing.
 */
public class BluetoothAdapterFactory {
    public BluetoothScannerAdapter getAdapterForAndroidVersion(int buildVersion, Context context,
                                                               BluetoothScanScheduler.ScannerCallback callback) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        if (buildVersion >= Build.VERSION_CODES.N && adapter != null && adapter.getBluetoothLeScanner() != null) {
            return new NougatBluetoothAdapter(adapter, adapter.getBluetoothLeScanner(), new SystemTime(), callback);
        }
        return new BluetoothScannerAdapter() {
            @Override public boolean start(EstimoteScanParams scanParams) { return false; }
            @Override public void stop() {}
            @Override public void destroy() {}
            @Override public void flushBatchScan() {}
            @Override public boolean isBatchScanAvailable() { return false; }
        };
    }
}
