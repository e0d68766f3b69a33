/*
 * Chooses between cloud and offline authentication from the firmware version the device reports.
 * It then hands the connection and callback to the chosen authenticator, which reports the
 * outcome. The software version characteristic is read first, and a failed read ends
 * authentication through the callback.
 */
package com.estimote.mgmtsdk.connection.protocol.characteristic;

import android.content.Context;

import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.recognition.utils.MacAddress;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.protocol.Protocol;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternal;
import com.estimote.mgmtsdk.connection.strategy.security.DeviceAuthenticator;
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyId;
import com.estimote.mgmtsdk.feature.settings.mapping.Version;

import static com.estimote.mgmtsdk.connection.protocol.characteristic.EstimoteUuid.*;

public class ClassicAuthenticator implements DeviceAuthenticator {

    /**
     * The lowest firmware version, 3.2, that takes the cloud path.
     */
    private static final Version CLOUD_AUTH_VERSION = new Version(3, 2);

    private InternalEstimoteCloud cloud;
    private Context context;
    private MacAddress macAddress;

    public ClassicAuthenticator(Context context, MacAddress macAddress) {
        this.context = context;
        cloud = InternalEstimoteCloud.getInstance();
        this.macAddress = macAddress;
    }

    @Override
    public void authenticate(final DeviceConnectionInternal connection, final AuthCallback callback) {
        L.d("Getting challenge from beacon");
        connection.readProperty(new PropertyId<>(SOFTWARE_VERSION_CHAR), new Protocol.ReadCallback() {
            @Override
            public void onSuccess(byte[] propertyValue) {
                // The bytes are decoded with the platform charset and trimmed before they are
                // parsed.
                String softwareVersion = new String(propertyValue).trim();
                // A version string that starts with B takes the offline path, whatever its number.
                boolean isInBootloaderMode = softwareVersion.startsWith("B");
                Version version = Version.fromString(softwareVersion);
                // compareTo <= 0 means the device version is at least 3.2. For example, 3.2 or 4.0
                // goes to cloud auth, while 3.1 or 2.5 does not.
                if (CLOUD_AUTH_VERSION.compareTo(version) <= 0 && !isInBootloaderMode) {
                    new CloudAuthenticator(macAddress).authenticate(connection, callback); // CLOUD AUTH
                } else {
                    // The flag is true for major versions below 3, such as 2.5. It is false for
                    // 3.0 or 3.1, which also land here because they are below 3.2.
                    new NoCloudAuthenticator(context, macAddress, version.major < 3).authenticate(connection, callback); // NOCLOUD AUTH
                }
            }

            @Override
            public void onFailure(DeviceConnectionException exception) {
                L.w("Cloud auth: could not obtain auth challenge");
                callback.onFailure(exception);
            }
        });
    }
}
