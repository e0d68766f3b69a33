/*
 * Creates the scanning module implementation, passing every argument through unchanged. The module
 * picks the Bluetooth adapter and scheduler for the running Android version through the two
 * factories given here, so callers supply factories rather than a ready scheduler.
 */
package com.estimote.coresdk.scanning.module;

import android.content.Context;

import com.estimote.coresdk.common.internal.time.SystemTime;
import com.estimote.coresdk.scanning.bluetooth.adapters.BluetoothAdapterFactory;
import com.estimote.coresdk.scanning.bluetooth.settings.EstimoteScanParams;
import com.estimote.coresdk.scanning.internal.ThreadedHandler;
import com.estimote.coresdk.scanning.scheduling.AlarmManager;
import com.estimote.coresdk.scanning.scheduling.BluetoothScanSchedulerFactory;

public class ScanningModuleFactory {
	public ScanningModule create(Context context, ThreadedHandler handler, SystemTime timer,
								 AlarmManager alarmManager, EstimoteScanParams initialScanParams,
								 BluetoothAdapterFactory adapterFactory,
								 BluetoothScanSchedulerFactory schedulerFactory) {
		return new ScanningModuleImpl(context, handler, timer, alarmManager, initialScanParams,
				adapterFactory, schedulerFactory);
	}
}
