/*
 * Beacon identifier types, each tied to the lowercase text used in JSON; fromString reads that
 * text and toString writes it back.
 */
package com.estimote.coresdk.cloud.google.model;

import com.estimote.coresdk.common.internal.utils.Preconditions;

public enum GoogleType {

  TYPE_UNSPECIFIED("type_unspecified"),
  EDDYSTONE("eddystone"),
  IBEACON("ibeacon"),
  ALTBEACON("altbeacon"),
  EDDYSTONE_EID("eddystone_eid"),
  ;

  public final String text;

  GoogleType(String text) {
    this.text = text;
  }

  /**
   * Matching is exact and case-sensitive, so "iBeacon" or any unknown text yields
   * TYPE_UNSPECIFIED; null is handed to Preconditions.checkNotNull before the loop.
   */
  public static GoogleType fromString(String typeString) {
    Preconditions.checkNotNull(typeString, "typeString == null");
    for (GoogleType type : GoogleType.values()) {
      if (typeString.equals(type.text)) {
        return type;
      }
    }
    return TYPE_UNSPECIFIED;
  }

  @Override public String toString() {
    return this.text;
  }
}
