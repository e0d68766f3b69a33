// Stands in for the core SDK's scheduler on Lollipop and Marshmallow: the same alarm-driven duty cycle as KitKat's.
package com.estimote.coresdk.scanning.scheduling;

import com.estimote.coresdk.common.internal.time.SystemTime;
import com.estimote.coresdk.scanning.bluetooth.adapters.BluetoothScannerAdapter;
import com.estimote.coresdk.scanning.bluetooth.settings.EstimoteScanParams;
import com.estimote.coresdk.scanning.internal.ThreadedHandler;

class LollipopScanScheduler extends KitKatScanScheduler {
    LollipopScanScheduler(ThreadedHandler handler, EstimoteScanParams scanParams, BluetoothScannerAdapter scanner,
                          ScannerCallback callback, AlarmManager alarmManager, SystemTime timer) {
        super(handler, scanParams, scanner, callback, alarmManager);
    }
}
