/*
 * Sits apart from DeviceConnectionException: it reports device errors through a numeric errorCode
 * on the EstimoteException hierarchy.
 */
package com.estimote.mgmtsdk.common.exceptions;

import com.estimote.coresdk.common.exception.EstimoteException;

public class EstimoteDeviceException extends EstimoteException {

  /**
   * The SDK's own codes are negative.
   */
  public static final int ERROR_CODE_BEACON_NOT_AUTHORIZED = -1;
  public static final int ERROR_CODE_BEACON_CONNECTION_FAILED = -2;
  public static final int ERROR_CODE_SERVER_GENERIC = -3;
  public static final int ERROR_CODE_INVALID_VALUE = -4;

  public final int errorCode;

  /**
   * Leaves the message unset; only the code is recorded.
   */
  public EstimoteDeviceException(int errorCode) {
    this.errorCode = errorCode;
  }

  public EstimoteDeviceException(int errorCode, String message) {
    super(message);
    this.errorCode = errorCode;
  }

  public EstimoteDeviceException(int errorCode, String message, Exception cause) {
    super(message, cause);
    this.errorCode = errorCode;
  }

  /**
   * Builds the message from the code, so ERROR_CODE_BEACON_CONNECTION_FAILED gives "Error code
   * -2".
   */
  public EstimoteDeviceException(int errorCode, Exception cause) {
    super(String.format("Error code %d", errorCode), cause);
    this.errorCode = errorCode;
  }
}
