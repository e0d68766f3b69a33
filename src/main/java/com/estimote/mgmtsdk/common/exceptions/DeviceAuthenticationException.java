/*
 * Signals an authentication failure on a device connection.
 * DeviceConnectionException.fromCloudException raises it for a cloud 401.
 */
package com.estimote.mgmtsdk.common.exceptions;

public class DeviceAuthenticationException extends DeviceConnectionException {
  public DeviceAuthenticationException() {
    super();
  }

  public DeviceAuthenticationException(String detailMessage) {
    super(detailMessage);
  }

  public DeviceAuthenticationException(String detailMessage, Throwable throwable) {
    super(detailMessage, throwable);
  }

  public DeviceAuthenticationException(Throwable throwable) {
    super(throwable);
  }
}
