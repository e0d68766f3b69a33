/*
 * Immutable bundle of scan periods, scan type, region flag, filter list and settings factory,
 * handed to the scanning module and the schedulers. The fields are final, so changing any value
 * means building a new instance, as the period-change paths do by copying the other four fields.
 * createScanSettings passes the held periods, type and region flag, plus the caller's batch-scan
 * flag, to the held factory.
 */
package com.estimote.coresdk.scanning.bluetooth.settings;

import android.bluetooth.le.ScanSettings;

import com.estimote.coresdk.scanning.bluetooth.filters.FilterList;
import com.estimote.coresdk.scanning.internal.ScanType;
import com.estimote.coresdk.scanning.scheduling.ScanPeriodData;

public class EstimoteScanParams {

	private final ScanType scanType;

	private final ScanPeriodData scanPeriods;

	private final ScanSettingsFactory scanSettingsFactory;

	private final boolean isInAnyRegion;

	private final FilterList filterList;

	public EstimoteScanParams(ScanPeriodData scanPeriods, ScanType scanType, boolean isInAnyRegion,
	                          FilterList filterList, ScanSettingsFactory scanSettingsFactory) {
		this.scanPeriods = scanPeriods;
		this.scanType = scanType;
		this.isInAnyRegion = isInAnyRegion;
		this.filterList = filterList;
		this.scanSettingsFactory = scanSettingsFactory;
	}

	public ScanPeriodData getScanPeriods() {
		return scanPeriods;
	}

	public ScanType getScanType() {
		return scanType;
	}

	public FilterList getFilterList() {
		return filterList;
	}

	public ScanSettingsFactory getScanSettingsFactory() {
		return scanSettingsFactory;
	}

	public boolean isInAnyRegion() {
		return isInAnyRegion;
	}

	/**
	 * With a null scan type, both this check and isBackgroundScan return false.
	 */
	public boolean isForegroundScan() {
		return getScanType() == ScanType.FOREGROUND;
	}

	public boolean isBackgroundScan() {
		return getScanType() == ScanType.BACKGROUND;
	}

	public ScanSettings createScanSettings(boolean isBatchScanAvailable) {
		return scanSettingsFactory.createScanSettings(getScanPeriods(), getScanType(), isInAnyRegion(), isBatchScanAvailable);
	}

	@Override
	public String toString() {
		// The filter list and settings factory are left out of this text.
		return "EstimoteScanParams{" +
				"scanPeriods=" + scanPeriods +
				", scanType=" + scanType +
				", isInAnyRegion=" + isInAnyRegion +
				'}';
	}
}
