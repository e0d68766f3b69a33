/*
 * Reports a device that does not belong to the user. fromCloudException raises it for a cloud 403.
 */
package com.estimote.mgmtsdk.common.exceptions;

import com.estimote.coresdk.recognition.utils.DeviceId;

public class NotOwnerException extends DeviceConnectionException {
  private final DeviceId deviceId;

  public NotOwnerException(DeviceId deviceId) {
    // The id is dereferenced while building the message, so a null deviceId throws
    // NullPointerException.
    super("Device " + deviceId.toString() + " does not belong to user.");
    this.deviceId = deviceId;
  }

  public DeviceId getDeviceId() {
    return deviceId;
  }
}
