/*
 * Carries the per-setting errors the cloud returned for a rejected device configuration.
 * fromCloudException creates it from a 400 body.
 */
package com.estimote.mgmtsdk.common.exceptions;

import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.cloud.model.DeviceSettingsErrors;

public class DeviceConfigurationException extends DeviceConnectionException {
  private DeviceSettingsErrors errors;

  public DeviceConfigurationException(DeviceSettingsErrors errors) {
    // The message is the errors serialized back to JSON with the same shared Gson adapter used to
    // parse them.
    super(InternalEstimoteCloud.createCommonGsonAdapter().toJson(errors));
    this.errors = errors;
  }

  public DeviceSettingsErrors getErrors() {
    return errors;
  }
}
