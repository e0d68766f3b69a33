package com.estimote.coresdk.scanning.internal;

import android.os.Build;

public class DeviceUtils {

	/**
	 * True unless the manufacturer is Samsung (compared ignoring case) and the lower-cased model
	 * starts with "sm-g".
	 */
	public static boolean canUseBatchScanMode() {
		boolean canUseScanningMode = true;

		if ("samsung".compareToIgnoreCase(Build.MANUFACTURER) == 0) {
			if (Build.MODEL.toLowerCase().startsWith("sm-g")) {
				// Batch scan mode is disabled on Samsung SM-G models.
				canUseScanningMode = false;
			}
		}

		return canUseScanningMode;
	}

	/**
	 * False when either the Motorola or the Samsung model check matches, otherwise true.
	 * Lower-casing the model makes the prefixes match regardless of case.
	 */
	public static boolean canUseHardwareFilters() {
		boolean canUseHardwareFilters = true;

		if ("motorola".compareToIgnoreCase(Build.MANUFACTURER) == 0) {
			if (Build.MODEL.toLowerCase().startsWith("motoe") ||
					Build.MODEL.toLowerCase().startsWith("xt1526") ||
					Build.MODEL.toLowerCase().startsWith("xt1021") ||
					Build.MODEL.toLowerCase().startsWith("xt0000")) {
				// Hardware filters are disabled on these Motorola models.
				canUseHardwareFilters = false;
			}
		}

		if ("samsung".compareToIgnoreCase(Build.MANUFACTURER) == 0) {
			if (Build.MODEL.toLowerCase().startsWith("sm-g90")) {
				// Hardware filters are disabled on Samsung SM-G90x models.
				canUseHardwareFilters = false;
			}
		}

		return canUseHardwareFilters;
	}
}
