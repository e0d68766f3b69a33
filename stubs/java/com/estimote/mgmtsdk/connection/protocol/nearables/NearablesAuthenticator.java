// Stands in for the management SDK's nearable handshake (a device): it fails, no device answers.
package com.estimote.mgmtsdk.connection.protocol.nearables;

import android.content.Context;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternal;
import com.estimote.mgmtsdk.connection.strategy.security.DeviceAuthenticator;

public class NearablesAuthenticator implements DeviceAuthenticator {
    private final Context context;
    private final DeviceId deviceId;

    public NearablesAuthenticator(Context context, DeviceId deviceId) {
        this.context = context;
        this.deviceId = deviceId;
    }

    @Override public void authenticate(DeviceConnectionInternal deviceConnection, AuthCallback callback) {
        // Fails at once with no device contact, where the SDK's authenticator runs its handshake
        // with the nearable.
        callback.onFailure(new DeviceConnectionException("Bluetooth connections to devices are not available"));
    }
}
