/*
 * Immutable carrier of one raw scan result (device, RSSI, advertisement record and scan timestamp)
 * that every parser reads.
 */
package com.estimote.coresdk.recognition.internal.parsers;

import android.bluetooth.BluetoothDevice;
import android.os.SystemClock;

import com.estimote.coresdk.repackaged.android_21.ScanRecord;

import java.sql.Date;

public class UnparsedScanRecord {

  public final ScanRecord scanRecord;
  public final BluetoothDevice device;
  public final int rssi;
  public final long timestamp;

  public UnparsedScanRecord(BluetoothDevice device, int rssi, ScanRecord scanRecord, long timestamp) {
    this.device = device;
    this.rssi = rssi;
    this.scanRecord = scanRecord;
    this.timestamp = timestamp;
  }

  public Date getTime() {
    // The code treats timestamp as milliseconds on the SystemClock.elapsedRealtime clock. Adding
    // the current gap between wall clock and elapsed time converts it to epoch time. Example: wall
    // 1,000,000 and elapsed 400 give a gap of 999,600, so timestamp 350 becomes 999,950, which is
    // 50 ms ago.
    final long epochTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
    final long time = timestamp + epochTime;
    return new Date(time);
  }

}
