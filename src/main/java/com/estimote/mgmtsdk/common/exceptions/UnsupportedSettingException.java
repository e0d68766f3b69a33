/*
 * Reports a setting the connected device does not support, and keeps its SettingId.
 */
package com.estimote.mgmtsdk.common.exceptions;

import com.estimote.mgmtsdk.feature.settings.mapping.SettingId;

public class UnsupportedSettingException extends DeviceConnectionException {
  private final SettingId settingId;

  /**
   * The message uses the SettingId's toString, and the id stays available through getSettingId.
   */
  public UnsupportedSettingException(SettingId settingId) {
    super("Unsupported setting " + settingId);
    this.settingId = settingId;
  }

  public SettingId getSettingId() {
    return settingId;
  }
}
