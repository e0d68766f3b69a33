// Stands in for the core SDK's scheduler for batch-capable scanners: the platform batches results, so the scan simply runs.
package com.estimote.coresdk.scanning.scheduling;

import com.estimote.coresdk.scanning.bluetooth.adapters.BluetoothScannerAdapter;
import com.estimote.coresdk.scanning.bluetooth.settings.EstimoteScanParams;

/**
 * Queues each restart (stop, then start) or stop on the command buffer, which runs only the newest
 * after its delay; each alarm tick flushes batched results.
 */
class ImmediateScheduler implements BluetoothScanScheduler {
    private final BluetoothScannerAdapter scanner;
    private final ScanCommandBuffer commandBuffer;
    private EstimoteScanParams scanParams;

    ImmediateScheduler(BluetoothScannerAdapter scanner, ScanCommandBuffer commandBuffer) {
        this.scanner = scanner;
        this.commandBuffer = commandBuffer;
    }

    @Override public void setScanRequestDelay(long delayMillis) {
    }

    @Override public boolean startOrRestart(final EstimoteScanParams estimoteScanParams) {
        this.scanParams = estimoteScanParams;
        commandBuffer.submit(new Runnable() {
            @Override public void run() {
                scanner.stop();
                scanner.start(estimoteScanParams);
            }
        });
        return true;
    }

    @Override public void changeCurrentScanPeriods(EstimoteScanParams scanParams) {
        startOrRestart(scanParams);
    }

    @Override public void stop() {
        commandBuffer.submit(new Runnable() {
            @Override public void run() {
                scanner.stop();
            }
        });
    }

    @Override public void destroy() {
        scanner.destroy();
    }

    @Override public void onAlarmTick(AlarmType alarmType) {
        scanner.flushBatchScan();
    }
}
