/*
 * Reports a failed Bluetooth GATT operation, keeping both the GATT error value and the raw integer
 * code.
 */
package com.estimote.mgmtsdk.common.exceptions;

import com.estimote.coresdk.connection.gatt.GattError;

public class BluetoothException extends DeviceConnectionException {

  private final GattError gattError;

  private final int errorCode;

  public BluetoothException(GattError gattError, int errorCode) {
    // The message joins the GattError's string form with the raw code, so both show up in logs
    // without calling the getters.
    super("GATT status " + gattError + " code: " + errorCode);

    this.gattError = gattError;
    this.errorCode = errorCode;
  }

  public int getErrorCode() {
    return errorCode;
  }

  public GattError getGattError() {
    return gattError;
  }
}
