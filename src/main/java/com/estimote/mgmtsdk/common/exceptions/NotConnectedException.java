/*
 * Reports an operation attempted on a device with no active connection, and keeps that device for
 * the caller.
 */
package com.estimote.mgmtsdk.common.exceptions;

import com.estimote.coresdk.recognition.packets.ConfigurableDevice;

public class NotConnectedException extends DeviceConnectionException {
  private ConfigurableDevice device;

  public NotConnectedException(ConfigurableDevice device) {
    // The device is dereferenced here, so passing null throws NullPointerException before the
    // exception exists.
    super("Not connected to " + device.deviceId);
    this.device = device;
  }

  public ConfigurableDevice getDevice() {
    return device;
  }
}
