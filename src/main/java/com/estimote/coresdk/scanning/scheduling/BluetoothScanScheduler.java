/*
 * Contract for schedulers that alternate scanning and waiting. startOrRestart reports whether the
 * adapter started, onAlarmTick advances the cycle when an alarm fires, and ScannerCallback carries
 * scan results, cycle completions and errors back to the owner.
 */
package com.estimote.coresdk.scanning.scheduling;

import android.bluetooth.BluetoothDevice;

import com.estimote.coresdk.repackaged.android_21.ScanRecord;
import com.estimote.coresdk.scanning.bluetooth.settings.EstimoteScanParams;

public interface BluetoothScanScheduler {

	void setScanRequestDelay(long delayMillis);

	boolean startOrRestart(EstimoteScanParams estimoteScanParams);

	void changeCurrentScanPeriods(EstimoteScanParams scanParams);

	void stop();

	void destroy();

	void onAlarmTick(AlarmType alarmType);

	public enum AlarmType {
		SYSTEM_ALARM, HANDLER_ALARM
	}

	interface ScannerCallback {
		void onLeScan(BluetoothDevice device, int rssi, ScanRecord scanRecord, long timestamp);
		void onScanCycleCompleted();
		void onError(int errorId);
	}
}
