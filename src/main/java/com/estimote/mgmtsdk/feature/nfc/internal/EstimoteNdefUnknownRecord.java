/*
 * Carries any record that NfcUtils.discoverRecord cannot classify, keeping the given NdefRecord
 * and tag unchanged.
 */
package com.estimote.mgmtsdk.feature.nfc.internal;

import android.nfc.NdefRecord;

import com.estimote.coresdk.cloud.model.NfcRecordType;
import com.estimote.mgmtsdk.feature.nfc.EstimoteNdefRecord;

public class EstimoteNdefUnknownRecord extends EstimoteNdefRecord {

  public EstimoteNdefUnknownRecord(NfcRecordType recordType, NdefRecord ndefRecord) {
    super(recordType, ndefRecord);
  }
}
