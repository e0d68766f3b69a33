/*
 * Contract for starting, reconfiguring and stopping Bluetooth scanning. Its Listener adds start
 * and stop notices to the scheduler's scan result, cycle-completed and error callbacks.
 */
package com.estimote.coresdk.scanning.module;

import com.estimote.coresdk.scanning.bluetooth.settings.EstimoteScanParams;
import com.estimote.coresdk.scanning.scheduling.BluetoothScanScheduler;
import com.estimote.coresdk.scanning.scheduling.ScanPeriodData;

public interface ScanningModule {

	void setListener(Listener callback);

	void startScanning(EstimoteScanParams scanParams);

	void changeCurrentScanPeriods(ScanPeriodData newScanPeriods);

	void setScanRequestDelay(long delayMillis);

	void stopScanning();

	void wakeup();

	boolean isScanning();

	void destroy();

	interface Listener extends BluetoothScanScheduler.ScannerCallback {
		void onScanStarted();
		void onScanStopped();
	}
}
