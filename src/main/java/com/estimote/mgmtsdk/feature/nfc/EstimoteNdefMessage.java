/*
 * Holds an ordered, non-empty list of record wrappers that together form one NDEF message, and
 * turns it into the platform NdefMessage on demand. Both constructors reject null records, so
 * toNdefMessage and getSize can convert every entry without null checks.
 */
package com.estimote.mgmtsdk.feature.nfc;

import android.annotation.TargetApi;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.os.Build;

import java.util.Arrays;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
/**
 * Wrapper class for NdefMessage to allow advanced record creation.
 */
public class EstimoteNdefMessage {

  private final EstimoteNdefRecord[] records;

  /**
   * The first record is a separate parameter so at least one is always present; the rest follow
   * it, so (a, b, c) gives [a, b, c].
   */
  public EstimoteNdefMessage(EstimoteNdefRecord record, EstimoteNdefRecord... records) {
    if (record == null) {
      throw new NullPointerException("record cannot be null");
    }

    for (EstimoteNdefRecord r : records) {
      if (r == null) {
        throw new NullPointerException("record cannot be null");
      }
    }

    this.records = new EstimoteNdefRecord[records.length + 1];
    this.records[0] = record;
    System.arraycopy(records, 0, this.records, 1, records.length);
  }

  /**
   * Rejects an empty array; the array itself is kept as the backing store.
   */
  public EstimoteNdefMessage(EstimoteNdefRecord[] records) {
    if (records.length < 1) {
      throw new IllegalArgumentException("must have at least one record");
    }

    for (EstimoteNdefRecord r : records) {
      if (r == null) {
        throw new NullPointerException("records cannot contain null");
      }
    }

    this.records = records;
  }

  /**
   * Returns a fresh array each call, so replacing its entries leaves this message unchanged.
   */
  public EstimoteNdefRecord[] getRecords() {
    EstimoteNdefRecord[] recordsToGet = new EstimoteNdefRecord[records.length];
    System.arraycopy(records, 0, recordsToGet, 0, records.length);
    return recordsToGet;
  }

  public NdefMessage toNdefMessage() {
    NdefRecord[] ndefRecords = new NdefRecord[records.length];
    for (int i = 0; i < records.length; i++) {
      ndefRecords[i] = records[i].getNdefRecord();
    }
    return new NdefMessage(ndefRecords);
  }

  /**
   * Serializes the whole message to measure it; NfcUtils.wrapNdefMessage checks this same length
   * against register capacity.
   */
  public int getSize() {
    return toNdefMessage().getByteArrayLength();
  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    EstimoteNdefMessage that = (EstimoteNdefMessage) o;

    // Order matters: the same records in another order are not equal.
    return Arrays.equals(records, that.records);
  }

  @Override public int hashCode() {
    return Arrays.hashCode(records);
  }
}
