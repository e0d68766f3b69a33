/*
 * Acts as the base checked exception for the SDK's device connection errors. fromCloudException
 * maps a cloud failure onto the most specific subclass, using its error code and body.
 */
package com.estimote.mgmtsdk.common.exceptions;

import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.cloud.model.DeviceSettingsErrors;
import com.estimote.coresdk.common.exception.EstimoteCloudException;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.JsonSyntaxException;

public class DeviceConnectionException extends Exception {
  public DeviceConnectionException() {
    super();
  }

  public DeviceConnectionException(String detailMessage) {
    super(detailMessage);
  }

  public DeviceConnectionException(String detailMessage, Throwable throwable) {
    super(detailMessage, throwable);
  }

  public DeviceConnectionException(Throwable throwable) {
    super(throwable);
  }

  /**
   * Picks the exception from e.errorCode. Any code not matched below, and any 400 whose body fails
   * to parse, ends in the generic server-status exception.
   */
  public static DeviceConnectionException fromCloudException(
      DeviceId id, EstimoteCloudException e) {
    switch (e.errorCode) {
      // -1 marks a failure without an HTTP response. The cause is kept so the underlying error is
      // not lost.
      case -1:
        return new DeviceConnectionException("Network status", e);
      // A 400 body is parsed as DeviceSettingsErrors to report which settings were rejected.
      case 400:
        try {
          DeviceSettingsErrors errors =
              InternalEstimoteCloud.createCommonGsonAdapter()
                  .fromJson(e.body, DeviceSettingsErrors.class);
          return new DeviceConfigurationException(errors);
        } catch (JsonSyntaxException ignore) {
          // Unparseable body falls back to the generic server status exception
        }
        // Leaves the switch so the parse failure falls through to the generic exception after it.
        break;
      case 401:
        return new DeviceAuthenticationException("Cloud authorization status");
      case 403:
        return new NotOwnerException(id);
      case 404:
        return new DeviceConnectionException("Device not found");
    }
    // For example, code 500 with body "oops" gives "Server status 500: oops", and the cloud
    // exception is kept as the cause.
    return new DeviceConnectionException(
        String.format("Server status %d: %s", e.errorCode, e.body), e);
  }
}
