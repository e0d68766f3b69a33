// Stands in for the management SDK's packet-protocol handshake (a device): it fails, no device answers.
package com.estimote.mgmtsdk.connection.protocol.packet;

import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternal;
import com.estimote.mgmtsdk.connection.strategy.security.DeviceAuthenticator;

public class PacketAuthenticator implements DeviceAuthenticator {
    private final DeviceId deviceId;

    public PacketAuthenticator(DeviceId deviceId) {
        this.deviceId = deviceId;
    }

    @Override public void authenticate(DeviceConnectionInternal deviceConnection, AuthCallback callback) {
        // Fails at once with no device contact, unlike the SDK, which authenticates over the
        // connection.
        callback.onFailure(new DeviceConnectionException("Bluetooth connections to devices are not available"));
    }
}
