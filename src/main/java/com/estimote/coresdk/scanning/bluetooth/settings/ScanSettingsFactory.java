/*
 * Builds Android ScanSettings from scan periods, scan type, the in-any-region flag and batch-scan
 * availability; EstimoteScanParams delegates to it.
 */
package com.estimote.coresdk.scanning.bluetooth.settings;

import android.annotation.TargetApi;
import android.bluetooth.le.ScanSettings;
import android.os.Build;

import com.estimote.coresdk.scanning.internal.ScanType;
import com.estimote.coresdk.scanning.scheduling.ScanPeriodData;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public interface ScanSettingsFactory {
	ScanSettings createScanSettings(ScanPeriodData scanPeriods, ScanType scanType, boolean isInAnyRegion, boolean isBatchScanAvailable);
}
