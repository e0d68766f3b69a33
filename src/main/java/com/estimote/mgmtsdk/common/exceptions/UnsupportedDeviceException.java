/*
 * Reports a device the SDK cannot handle, with a caller-supplied message.
 */
package com.estimote.mgmtsdk.common.exceptions;

public class UnsupportedDeviceException extends DeviceConnectionException {
  public UnsupportedDeviceException(String detailMessage) {
    super(detailMessage);
  }
}
