/*
 * Scan mode that EstimoteScanParams checks to tell foreground scans from background ones.
 */
package com.estimote.coresdk.scanning.internal;

public enum ScanType {
	BACKGROUND,
	FOREGROUND,
}
