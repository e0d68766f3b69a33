/*
 * Pairs a platform NdefRecord with a record-type tag used by the cloud settings model, and offers
 * factories for the two concrete kinds, application-package and URI records. Subclasses fix the
 * tag and build the NdefRecord in their constructors.
 */
package com.estimote.mgmtsdk.feature.nfc;

import android.annotation.TargetApi;
import android.nfc.NdefRecord;
import android.os.Build;

import com.estimote.coresdk.cloud.model.NfcRecordType;
import com.estimote.mgmtsdk.feature.nfc.internal.EstimoteNdefApplicationRecord;
import com.estimote.mgmtsdk.feature.nfc.internal.EstimoteNdefUriRecord;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
/**
 * Wrapper class for NdefRecord to allow advanced record creation.
 */
public class EstimoteNdefRecord {

  private final NfcRecordType recordType;
  private final NdefRecord ndefRecord;

  /**
   * Protected, so instances come from subclasses; neither argument is checked for null.
   */
  protected EstimoteNdefRecord(NfcRecordType recordType, NdefRecord ndefRecord) {
    this.recordType = recordType;
    this.ndefRecord = ndefRecord;
  }

  /**
   * Builds a new NdefRecord from the stored one's TNF, type, id and payload, so each call yields a
   * separate object.
   */
  public NdefRecord getNdefRecord() {
    return new NdefRecord(ndefRecord.getTnf(), ndefRecord.getType(), ndefRecord.getId(),
        ndefRecord.getPayload());
  }

  public NfcRecordType getRecordType() {
    return recordType;
  }

  public static EstimoteNdefApplicationRecord createApplicationRecord(String packageName) {
    return new EstimoteNdefApplicationRecord(packageName);
  }

  public static EstimoteNdefUriRecord createUriRecord(String uriString) {
    return new EstimoteNdefUriRecord(uriString);
  }

  /**
   * getClass must match, so an application record and an unknown record wrapping the same
   * NdefRecord are not equal; otherwise both the tag and the NdefRecord must match, with two nulls
   * counting as equal.
   */
  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    EstimoteNdefRecord that = (EstimoteNdefRecord) o;

    if (recordType != that.recordType) return false;
    return !(ndefRecord != null ? !ndefRecord.equals(that.ndefRecord) : that.ndefRecord != null);
  }

  /**
   * Uses the same two fields as equals, with 0 for null, so equal records hash alike.
   */
  @Override public int hashCode() {
    int result = recordType != null ? recordType.hashCode() : 0;
    result = 31 * result + (ndefRecord != null ? ndefRecord.hashCode() : 0);
    return result;
  }
}
