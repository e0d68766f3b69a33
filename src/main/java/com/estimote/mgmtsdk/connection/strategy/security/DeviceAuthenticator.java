/*
 * Contract for authenticating a device connection; the outcome reaches AuthCallback, with a
 * DeviceConnectionException describing any failure.
 */
package com.estimote.mgmtsdk.connection.strategy.security;

import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternal;

public interface DeviceAuthenticator {

  void authenticate(DeviceConnectionInternal deviceConnection, AuthCallback callback);

  interface AuthCallback {
    void onSuccess();
    void onFailure(DeviceConnectionException e);
  }
}
