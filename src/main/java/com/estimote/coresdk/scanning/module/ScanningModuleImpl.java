/*
 * Connects a version-specific Bluetooth adapter and scan scheduler to one Listener, tracking
 * whether scanning is active and which parameters were last started. The adapter and the scheduler
 * both report back through this object as their ScannerCallback. Scan results and cycle
 * completions are re-posted to the handler, while errors reach the listener on the caller's
 * thread. The listener is used without a null check, so setListener has to come before
 * startScanning and before any callback arrives.
 */
package com.estimote.coresdk.scanning.module;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;

import com.estimote.coresdk.common.internal.time.SystemTime;
import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.repackaged.android_21.ScanRecord;
import com.estimote.coresdk.scanning.bluetooth.adapters.BluetoothAdapterFactory;
import com.estimote.coresdk.scanning.bluetooth.adapters.BluetoothScannerAdapter;
import com.estimote.coresdk.scanning.bluetooth.settings.EstimoteScanParams;
import com.estimote.coresdk.scanning.internal.ThreadedHandler;
import com.estimote.coresdk.scanning.scheduling.AlarmManager;
import com.estimote.coresdk.scanning.scheduling.BluetoothScanScheduler;
import com.estimote.coresdk.scanning.scheduling.BluetoothScanSchedulerFactory;
import com.estimote.coresdk.scanning.scheduling.ScanPeriodData;

class ScanningModuleImpl implements ScanningModule, BluetoothScanScheduler.ScannerCallback {

	private static final boolean DBG = false;
	private final BluetoothScanScheduler bluetoothScanScheduler;
	private Listener listener;
	private ThreadedHandler handler;
	private EstimoteScanParams lastScanParams;

	private boolean isScanning = false;
	private final SystemTime timer;
	/**
	 * Elapsed-realtime stamp of the last successful start or completed cycle, used only to log
	 * cycle length; it starts at 0.
	 */
	private Long lastScanCycle;

	ScanningModuleImpl(Context context, ThreadedHandler handler, SystemTime timer,
					   AlarmManager alarmManager, EstimoteScanParams initialScanParams,
					   BluetoothAdapterFactory adapterFactory,
					   BluetoothScanSchedulerFactory schedulerFactory) {
		this.handler = handler;
		this.timer = timer;
		lastScanCycle = 0l;
		lastScanParams = initialScanParams;

		// The module registers itself as the callback with both the adapter and the scheduler, and
		// both are built with the application context.
		BluetoothScannerAdapter bluetoothScannerAdapter =
				adapterFactory.getAdapterForAndroidVersion(Build.VERSION.SDK_INT,
						context.getApplicationContext(), this);

		bluetoothScanScheduler = schedulerFactory.getScanSchedulerForAndroidVersion(Build.VERSION.SDK_INT,
				context.getApplicationContext(), alarmManager, bluetoothScannerAdapter,
				initialScanParams, handler, timer, this);
	}

	@Override
	public void setListener(Listener callback) {
		listener = callback;
	}

	@Override
	public void startScanning(EstimoteScanParams scanParams) {
		// A failed start clears isScanning and leaves lastScanCycle and lastScanParams as they were.
		boolean isScanStarted = bluetoothScanScheduler.startOrRestart(scanParams);
		if (isScanStarted) {
			isScanning = true;
			lastScanCycle = timer.getElapsedRealtime();
			lastScanParams = scanParams;
		} else {
			isScanning = false;
		}

		// Started is reported only when the module considers itself scanning.
		if (isScanning) {
			listener.onScanStarted();
		}
	}

	@Override
	public void changeCurrentScanPeriods(ScanPeriodData newScanPeriods) {
		// Only the periods change here; type, region flag, filters and settings factory come from
		// lastScanParams, which holds the initial params or those of the last successful start.
		EstimoteScanParams updatedScanParams = new EstimoteScanParams(newScanPeriods,
				lastScanParams.getScanType(), lastScanParams.isInAnyRegion(),
				lastScanParams.getFilterList(), lastScanParams.getScanSettingsFactory());

		bluetoothScanScheduler.changeCurrentScanPeriods(updatedScanParams);
	}

	@Override
	public void setScanRequestDelay(long delayMillis) {
		bluetoothScanScheduler.setScanRequestDelay(delayMillis);
	}

	@Override
	public void stopScanning() {
		if (isScanning) {
			// onScanStopped fires before isScanning is cleared, and a second stop call does
			// nothing.
			bluetoothScanScheduler.stop();
			listener.onScanStopped();
			isScanning = false;
		}
	}

	@Override
	public void wakeup() {
		// An external wakeup is handled exactly like a system alarm firing in the scheduler.
		bluetoothScanScheduler.onAlarmTick(BluetoothScanScheduler.AlarmType.SYSTEM_ALARM);
	}

	@Override
	public boolean isScanning() {
		return isScanning;
	}

	@Override
	public void destroy() {
		bluetoothScanScheduler.destroy();

		L.d(DBG, "Scanning module destroyed.");
	}

	@Override
	public void onLeScan(final BluetoothDevice device, final int rssi, final ScanRecord scanRecord, final long timestamp) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onLeScan(device, rssi, scanRecord, timestamp);
			}
		});
	}

	@Override
	public void onScanCycleCompleted() {
		// lastScanCycle is updated on the calling thread before the listener notice is posted; for
		// example, a start at 10000 ms and a completion at 11100 ms logs 1100 ms.
		long now = timer.getElapsedRealtime();

		L.d(DBG, "Scan cycle completed after " + (now - lastScanCycle) + " ms");

		lastScanCycle = now;

		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onScanCycleCompleted();
			}
		});
	}

	@Override
	public void onError(int errorId) {
		listener.onError(errorId);
	}
}
