/*
 * Runs a scan-then-wait cycle timed by the alarm manager. A start arms an alarm for the scan
 * period. Each alarm tick is handled on the handler and either stops the scan, reports the cycle
 * and arms the wait alarm, or starts the next scan. State moves from INITIALIZED to SCANNING, then
 * WAITING, then back to SCANNING. stop and destroy return it to INITIALIZED, where ticks are
 * ignored.
 */
package com.estimote.coresdk.scanning.scheduling;

import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.common.internal.utils.Preconditions;
import com.estimote.coresdk.scanning.bluetooth.adapters.BluetoothScannerAdapter;
import com.estimote.coresdk.scanning.bluetooth.settings.EstimoteScanParams;
import com.estimote.coresdk.scanning.internal.ThreadedHandler;

class KitKatScanScheduler implements BluetoothScanScheduler {

	private static final boolean DBG = false;

	private final BluetoothScannerAdapter bluetoothScanner;
	private final BluetoothScanScheduler.ScannerCallback callback;
	private final ThreadedHandler handler;
	private final AlarmManager alarmManager;
	private EstimoteScanParams scanParams;

	private State state;

	private enum State {
		INITIALIZED, SCANNING, WAITING
	}

	KitKatScanScheduler(ThreadedHandler handler, EstimoteScanParams scanParams,
						BluetoothScannerAdapter scanner, ScannerCallback callback,
						AlarmManager alarmManager) {
		this.handler = Preconditions.checkNotNull(handler, "handler == null");
		this.scanParams = Preconditions.checkNotNull(scanParams, "currentScanParams == null");
		this.callback = Preconditions.checkNotNull(callback, "callback != null");
		this.bluetoothScanner = scanner;
		this.alarmManager = alarmManager;

		changeState(State.INITIALIZED);
	}

	@Override
	public void setScanRequestDelay(long delayMillis) {
		// Not used by this scheduler.
	}

	@Override
	public void changeCurrentScanPeriods(EstimoteScanParams updatedScanParams) {
		ScanPeriodData updatedScanPeriod = updatedScanParams.getScanPeriods();

		// The alarm is re-armed only when a period value changes, and then for the full new
		// duration from now. For example, while SCANNING, moving the scan period from 1100 to 5000
		// ms arms 5000 ms; in INITIALIZED the alarm is only cancelled.
		if (scanParams.getScanPeriods().scanPeriodMillis != updatedScanPeriod.scanPeriodMillis ||
				scanParams.getScanPeriods().waitTimeMillis != updatedScanPeriod.waitTimeMillis) {
			alarmManager.cancelAlarm();
			if (state == State.SCANNING) {
				alarmManager.setAlarm(updatedScanPeriod.scanPeriodMillis);
			} else if (state == State.WAITING) {
				alarmManager.setAlarm(updatedScanPeriod.waitTimeMillis);
			}
		}

		// The stored params are replaced on every call, even when no period changed.
		scanParams = new EstimoteScanParams(updatedScanPeriod, updatedScanParams.getScanType(),
				updatedScanParams.isInAnyRegion(), updatedScanParams.getFilterList(),
				updatedScanParams.getScanSettingsFactory());
	}

	@Override
	public boolean startOrRestart(EstimoteScanParams scanParams) {
		// A running scan is stopped first, so the adapter restarts with the new params.
		if (state == State.SCANNING) {
			stop();
		}

		alarmManager.setAlarm(scanParams.getScanPeriods().scanPeriodMillis);

		if (!bluetoothScanner.start(scanParams)) {
			L.d("Could not startOrRestart Bluetooth scanning");
			return false;
		}

		this.scanParams = scanParams;

		changeState(State.SCANNING);

		return true;
	}

	@Override
	public void stop() {
		if (state == State.INITIALIZED) {
			return;
		}

		alarmManager.cancelAlarm();
		changeState(State.INITIALIZED);
		bluetoothScanner.stop();
	}

	@Override
	public void destroy() {
		alarmManager.cancelAlarm();
		changeState(State.INITIALIZED);
		bluetoothScanner.destroy();
	}

	@Override
	public void onAlarmTick(final AlarmType alarmType) {
		if (state == State.INITIALIZED) {
			return;
		}

		L.d(DBG, "Scheduler received alarm tick. Type = " + alarmType);

		handler.post(new Runnable() {
			@Override
			public void run() {
				// Inside stop() the state briefly becomes INITIALIZED; WAITING is set only after
				// the cycle-completed callback.
				if (state == State.SCANNING) {
					stop();
					callback.onScanCycleCompleted();
					changeState(State.WAITING);
					// A zero wait time skips the alarm: the re-entrant tick posts another runnable
					// that sees WAITING and starts the next scan at once. For example, a 1100 ms
					// scan with a 0 ms wait gives back-to-back scans.
					if (scanParams.getScanPeriods().waitTimeMillis == 0) {
						onAlarmTick(alarmType);
					} else {
						alarmManager.setAlarm(scanParams.getScanPeriods().waitTimeMillis);
					}
				} else if (state == State.WAITING) {
					startOrRestart(scanParams);
				}
			}
		});
	}

	private void changeState(State newState) {
		L.d(DBG, "Changing state to " + newState);

		state = newState;
	}

	public State getState() {
		return state;
	}
}
