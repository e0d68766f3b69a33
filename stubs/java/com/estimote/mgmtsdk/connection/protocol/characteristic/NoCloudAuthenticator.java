// Stands in for the management SDK's handshake without the cloud (a device): it fails, no device answers.
package com.estimote.mgmtsdk.connection.protocol.characteristic;

import android.content.Context;
import com.estimote.coresdk.recognition.utils.MacAddress;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternal;
import com.estimote.mgmtsdk.connection.strategy.security.DeviceAuthenticator;

public class NoCloudAuthenticator implements DeviceAuthenticator {
    private final Context context;
    private final MacAddress macAddress;
    private final boolean useFixedKey;

    public NoCloudAuthenticator(Context context, MacAddress macAddress, boolean useFixedKey) {
        this.context = context;
        this.macAddress = macAddress;
        this.useFixedKey = useFixedKey;
    }

    @Override public void authenticate(DeviceConnectionInternal deviceConnection, AuthCallback callback) {
        // Fails at once with no device contact, where the SDK's authenticator runs its handshake
        // with the connected beacon.
        callback.onFailure(new DeviceConnectionException("Bluetooth connections to devices are not available"));
    }
}
