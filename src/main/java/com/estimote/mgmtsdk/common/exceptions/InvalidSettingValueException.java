/*
 * Reports a setting value the device or SDK rejected, built either from the setting and value or
 * from an ErrorCode.
 */
package com.estimote.mgmtsdk.common.exceptions;

import com.estimote.mgmtsdk.common.errors.ErrorCode;
import com.estimote.mgmtsdk.feature.settings.mapping.SettingId;

public class InvalidSettingValueException extends DeviceConnectionException {
  /**
   * Uses toString of both, e.g. "Invalid value 5 for <id>".
   */
  public <T> InvalidSettingValueException(SettingId<T> id, T value) {
    super("Invalid value " + value + " for " + id);
  }

  /**
   * Only the ErrorCode's message is kept; its numeric code is not stored.
   */
  public InvalidSettingValueException(ErrorCode e) {
    super(e.getMessage());
  }
}
