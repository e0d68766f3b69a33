/*
 * Chooses the scan scheduler from the Android version, the old-scanning-API flag and the adapter's
 * batch-scan support. The KitKat scheduler is built without a timer, and the batch path gives the
 * ImmediateScheduler only the adapter and a command buffer, without the initial params or the
 * callback.
 */
package com.estimote.coresdk.scanning.scheduling;

import android.content.Context;
import android.os.Build;

import com.estimote.coresdk.common.config.Flags;
import com.estimote.coresdk.common.internal.time.SystemTime;
import com.estimote.coresdk.scanning.bluetooth.adapters.BluetoothScannerAdapter;
import com.estimote.coresdk.scanning.bluetooth.settings.EstimoteScanParams;
import com.estimote.coresdk.scanning.internal.ThreadedHandler;

public class BluetoothScanSchedulerFactory {
	public BluetoothScanScheduler getScanSchedulerForAndroidVersion(int buildVersion, Context context,
																	AlarmManager alarmManager,
																	BluetoothScannerAdapter bluetoothScanner,
																	EstimoteScanParams initialScanParams,
																	ThreadedHandler handler,
																	SystemTime timer,
																	BluetoothScanScheduler.ScannerCallback scannerCallback) {
		BluetoothScanScheduler scanner;

		// The flag sends every version into this branch and then to KitKat. For example, SDK 23
		// without the flag gives Lollipop, SDK 24 with the flag gives KitKat, and SDK 24 without
		// it goes on to the batch check below.
		if (buildVersion < Build.VERSION_CODES.N || Flags.FORCE_OLD_SCANNING_API.isSet(context)) {

			if (buildVersion >= Build.VERSION_CODES.LOLLIPOP && !Flags.FORCE_OLD_SCANNING_API.isSet(context)) {
				scanner = new LollipopScanScheduler(handler, initialScanParams, bluetoothScanner, scannerCallback, alarmManager, timer);
			} else {
				scanner = new KitKatScanScheduler(handler, initialScanParams, bluetoothScanner, scannerCallback, alarmManager);
			}

		} else {

			if (bluetoothScanner.isBatchScanAvailable()) {
				// With batch scanning, scan commands are passed through a buffer with a 1500 ms delay.
				int batchScanToRegularOneMillis = 1500;
				ScanCommandBuffer commandBuffer =
						new ScanCommandBuffer(handler, batchScanToRegularOneMillis);
				scanner = new ImmediateScheduler(bluetoothScanner, commandBuffer);
			} else {
				scanner = new NougatScanScheduler(handler, initialScanParams, bluetoothScanner, scannerCallback, alarmManager, timer);
			}

		}

		return scanner;
	}
}
