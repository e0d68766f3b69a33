/*
 * Authenticates a device through the cloud in a chain of asynchronous steps, each started from the
 * previous step's success callback. First it reads the device's challenge, then sends the
 * challenge with the MAC address to the cloud. Next it writes the returned response to the
 * challenge characteristic, and finally it reads the auth level. The BeaconAuthorization from the
 * cloud is carried through the chain, so a second, alternative response can be tried once if the
 * first is rejected. A failure at any step ends the chain through the same AuthCallback.
 */
package com.estimote.mgmtsdk.connection.protocol.characteristic;

import com.estimote.coresdk.cloud.api.CloudCallback;
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.cloud.model.BeaconAuthorization;
import com.estimote.coresdk.common.exception.EstimoteCloudException;
import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.recognition.utils.MacAddress;
import com.estimote.coresdk.repackaged.okio_v1_3_0.okio.ByteString;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.protocol.Protocol;
import com.estimote.mgmtsdk.connection.protocol.packet.Packet;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternal;
import com.estimote.mgmtsdk.connection.strategy.security.DeviceAuthenticator;
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyId;

import java.util.Set;

import static com.estimote.mgmtsdk.connection.protocol.characteristic.EstimoteUuid.*;

class CloudAuthenticator implements DeviceAuthenticator {

    private InternalEstimoteCloud cloud;
    private MacAddress macAddress;

    public CloudAuthenticator(MacAddress macAddress) {
        this.cloud = InternalEstimoteCloud.getInstance();
        this.macAddress = macAddress;
    }

    @Override
    public void authenticate(final DeviceConnectionInternal connection, final AuthCallback callback) {
        L.d("Getting challenge from beacon");
        connection.readProperty(new PropertyId<>(CLOUD_AUTH_CHALLENGE_CHAR), new Protocol.ReadCallback() {
            @Override
            public void onSuccess(byte[] propertyValue) {
                // The raw challenge bytes go straight to the cloud step, with no parsing on this
                // side.
                sendChallengeToCloud(connection, cloud, macAddress, propertyValue, callback);
            }

            @Override
            public void onFailure(DeviceConnectionException exception) {
                L.w("Cloud auth: could not obtain auth challenge");
                callback.onFailure(exception);
            }
        });
    }

    private void sendChallengeToCloud(final DeviceConnectionInternal connection, InternalEstimoteCloud cloud,
                                      MacAddress macAddress, byte[] challenge, final AuthCallback callback) {
        L.d("Sending challenge to cloud");
        // The challenge is sent as lowercase hex; for example, the bytes 0x0A 0xFF become "0aff".
        cloud.getBeaconAuthorization(macAddress, ByteString.of(challenge).hex(), new CloudCallback<BeaconAuthorization>() {
            @Override
            public void success(BeaconAuthorization beaconAuthorization) {
                sendChallengeResponseToDevice(connection, beaconAuthorization, false, callback);
            }

            @Override
            public void failure(EstimoteCloudException serverException) {
                L.e("Cloud auth: could not obtain auth challenge response from Cloud", serverException);
                callback.onFailure(new DeviceConnectionException(serverException));
            }
        });
    }

    /**
     * isNewChallenge chooses which of the two cloud responses is written. It is also carried into
     * the level check, so the alternative response is tried at most once.
     */
    private void sendChallengeResponseToDevice(final DeviceConnectionInternal connection, final BeaconAuthorization beaconAuthorization, final boolean isNewChallenge, final AuthCallback callback) {
        L.d("Sending challenge response back to device");
        // The response goes to the same characteristic the challenge was read from. The cloud's
        // hex string is decoded back to bytes, so "0aff" becomes 0x0A 0xFF.
        connection.writeProperty(new PropertyId<>(CLOUD_AUTH_CHALLENGE_CHAR), ByteString.decodeHex(isNewChallenge? beaconAuthorization.newChallengeResponse : beaconAuthorization.challengeResponse).toByteArray(), new Protocol.WriteCallback() {
            @Override
            public void onSuccess(Set<Packet.StatusType> statuses) {
                // A successful write alone does not show acceptance, so the level is read next to
                // learn whether the device accepted the response.
                checkAuthLevel(connection, beaconAuthorization, isNewChallenge, callback);
            }

            @Override
            public void onFailure(DeviceConnectionException exception) {
                callback.onFailure(exception);
            }
        });
    }

    private void checkAuthLevel(final DeviceConnectionInternal connection, final BeaconAuthorization beaconAuthorization, final boolean isNewChallenge, final AuthCallback callback) {
        L.d("Checking auth level");
        connection.readProperty(new PropertyId<>(CLOUD_AUTH_LEVEL_CHAR), new Protocol.ReadCallback() {
            @Override
            public void onSuccess(byte[] propertyValue) {
                // Expects at least one byte in the level value, and only the first byte is used.
                L.d("Auth level is " + propertyValue[0]);
                // 0xFF means the device accepted the cloud response
                boolean success = (propertyValue[0] == -1);
                if(success) {
                    callback.onSuccess();
                } else if (!isNewChallenge && beaconAuthorization.newChallengeResponse != null) {
                    sendChallengeResponseToDevice(connection, beaconAuthorization, true, callback);
                } else {
                    callback.onFailure(new DeviceConnectionException("Cloud challenge is invalid"));
                }
            }

            @Override
            public void onFailure(DeviceConnectionException exception) {
                callback.onFailure(exception);
            }
        });
    }
}
