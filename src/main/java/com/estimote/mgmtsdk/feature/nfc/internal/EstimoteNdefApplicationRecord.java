/*
 * Wraps an Android application record built from a package name, tagged ANDROID_PACKAGE, and keeps
 * the name so it can be written back to the cloud settings model without parsing the payload.
 */
package com.estimote.mgmtsdk.feature.nfc.internal;

import android.annotation.TargetApi;
import android.nfc.NdefRecord;
import android.os.Build;

import com.estimote.coresdk.cloud.model.NfcRecordType;
import com.estimote.mgmtsdk.feature.nfc.EstimoteNdefRecord;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class EstimoteNdefApplicationRecord extends EstimoteNdefRecord {

  private final String packageName;

  public EstimoteNdefApplicationRecord(String packageName) {
    super(NfcRecordType.ANDROID_PACKAGE, NdefRecord.createApplicationRecord(packageName));
    this.packageName = packageName;
  }

  public String getPackageName() {
    return packageName;
  }
}
