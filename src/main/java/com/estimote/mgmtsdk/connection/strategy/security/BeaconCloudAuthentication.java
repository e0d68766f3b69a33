/*
 * Authenticates to a beacon through the cloud. It reads a challenge from the beacon, sends its hex
 * form with the MAC address to the cloud, writes the returned response back to the same challenge
 * characteristic, and then reads the auth level characteristic to see whether the beacon accepted
 * it. If the beacon rejects the first response and the cloud also sent a new one, that one is
 * tried once. Every failure is reported to BeaconAuthentication.Callback.onAuthenticationFailed
 * with a message naming the stage that failed. No state changes after construction; the callback
 * is passed down the chain of calls.
 */
package com.estimote.mgmtsdk.connection.strategy.security;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;

import com.estimote.coresdk.cloud.api.CloudCallback;
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.cloud.model.BeaconAuthorization;
import com.estimote.coresdk.common.exception.EstimoteCloudException;
import com.estimote.coresdk.common.exception.EstimoteException;
import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.connection.bluerock.BlueRock;
import com.estimote.coresdk.connection.gatt.GattError;
import com.estimote.coresdk.recognition.utils.MacAddress;
import com.estimote.coresdk.repackaged.okio_v1_3_0.okio.ByteString;
import com.estimote.mgmtsdk.connection.protocol.characteristic.CloudAuthService;
import com.estimote.mgmtsdk.connection.protocol.characteristic.EstimoteUuid;

@TargetApi(19)
public class BeaconCloudAuthentication {

  private final BlueRock blueRock;

  private final MacAddress macAddress;
  private final CloudAuthService cloudAuthService;

  public BeaconCloudAuthentication(BlueRock blueRock,
                                   MacAddress macAddress,
                                   CloudAuthService cloudAuthService) {
    this.blueRock = blueRock;
    this.macAddress = macAddress;
    this.cloudAuthService = cloudAuthService;
  }

  public void start(final BeaconAuthentication.Callback callback) {
    readAuthChallenge(callback);
  }

  private void readAuthChallenge(final BeaconAuthentication.Callback callback) {
    BluetoothGattCharacteristic challenge = cloudAuthService.getCharacteristic(EstimoteUuid.CLOUD_AUTH_CHALLENGE_CHAR);
    blueRock.readCharacteristic(challenge, new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {
      @Override
      public void onSuccess(BluetoothGattCharacteristic result) {
        // hex() gives lowercase hex, e.g. bytes 0x0A 0xFF become "0aff".
        sendChallengeToCloud(ByteString.of(result.getValue()).hex(), callback);
      }

      @Override
      public void onFailure(GattError error, int statusCode) {
        L.w("Cloud auth: could not obtain auth challenge");
        callback.onAuthenticationFailed(new EstimoteException("Could not obtain auth challenge"));
      }
    });
  }

  private void sendChallengeToCloud(String challenge, final BeaconAuthentication.Callback callback) {
    InternalEstimoteCloud.getInstance().getBeaconAuthorization(macAddress, challenge, new CloudCallback<BeaconAuthorization>() {
      @Override
      public void success(BeaconAuthorization beaconAuthorization) {
        sendResponseToBeacon(beaconAuthorization, callback);
      }

      @Override
      public void failure(EstimoteCloudException e) {
        L.e("Cloud auth: could not obtain auth challenge response from Cloud", e);
        callback.onAuthenticationFailed(new EstimoteException("Could not obtain auth challenge from Cloud"));
      }
    });
  }

  private void sendResponseToBeacon(final BeaconAuthorization beaconAuthorization, final BeaconAuthentication.Callback callback) {
    // The response arrives as a hex string and is decoded back to bytes before it is written.
    final String challengeResponse = beaconAuthorization.challengeResponse;
    sendChallengeAndCheckAuthLevel(challengeResponse, new CheckLevelCallback() {
      @Override
      public void onAuthenticated() {
        callback.onAuthenticated();
      }

      @Override
      public void onAuthenticationFailed(EstimoteException e) {
        // Retry with the new challenge response, if the cloud provided one.
        if (beaconAuthorization.newChallengeResponse != null) {
          // Second and last attempt; a rejection here is reported as a desynchronized beacon.
          sendChallengeAndCheckAuthLevel(beaconAuthorization.newChallengeResponse, new CheckLevelCallback() {
            @Override
            public void onAuthenticated() {
              callback.onAuthenticated();
            }

            @Override
            public void onAuthenticationFailed(EstimoteException e) {
              L.w("Authentication to beacon is desynchronized (new key)");
              callback.onAuthenticationFailed(new EstimoteException("Authentication to beacon failed." +
                  " Beacon is desynchronized. Please reach support@vendor.example."));
            }

            // A GATT error during the second attempt, as opposed to a rejected response.
            @Override
            public void onFailure() {
              callback.onAuthenticationFailed(new EstimoteException("Could not check for second time challenge response"));
            }
          });
        }

        else {
          L.w("Authentication to beacon is desynchronized (new key not available)");
          callback.onAuthenticationFailed(new EstimoteException("Authentication to beacon failed. " +
              "Beacon is desynchronized. Please reach support@vendor.example."));
        }
      }

      // A GATT error on the first attempt fails at once; only a rejected response leads to the
      // retry with the new response.
      @Override
      public void onFailure() {
        callback.onAuthenticationFailed(new EstimoteException("Could not check challenge response"));
      }
    });
  }

  /**
   * Decodes the hex key to bytes and writes it to the key change characteristic; a failed write is
   * only logged, and both outcomes end in onAuthenticated.
   */
  private void changeAuthKeyInBeacon(String newAuthKey, final BeaconAuthentication.Callback callback) {
    BluetoothGattCharacteristic newAuthKeyCharacteristic = cloudAuthService.getCharacteristic(EstimoteUuid.CLOUD_AUTH_VECTOR_CHANGE_CHAR);
    newAuthKeyCharacteristic.setValue(ByteString.decodeHex(newAuthKey).toByteArray());
    blueRock.writeCharacteristic(newAuthKeyCharacteristic, new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {
      @Override
      public void onSuccess(BluetoothGattCharacteristic result) {
        callback.onAuthenticated();
      }

      @Override
      public void onFailure(GattError error, int statusCode) {
        L.w("Unable to change auth key in beacon");
        callback.onAuthenticated();
      }
    });
  }

  /**
   * Separates a rejected response (onAuthenticationFailed) from a GATT read or write error
   * (onFailure), so the caller can retry only when the beacon actually rejects the response.
   */
  private interface CheckLevelCallback {

    void onAuthenticated();

    void onAuthenticationFailed(EstimoteException e);

    void onFailure();

  }

  /**
   * Writes the response to the challenge characteristic and reads the auth level only after that
   * write succeeds, so the level reflects the response just sent.
   */
  private void sendChallengeAndCheckAuthLevel(String challengeResponse, final CheckLevelCallback callback) {
    final BluetoothGattCharacteristic challenge = cloudAuthService.getCharacteristic(EstimoteUuid.CLOUD_AUTH_CHALLENGE_CHAR);
    // ByteString.decodeHex throws IllegalArgumentException for odd-length or non-hex input, e.g.
    // "0af".
    challenge.setValue(ByteString.decodeHex(challengeResponse).toByteArray());

    blueRock.writeCharacteristic(challenge, new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {
      @Override
      public void onSuccess(BluetoothGattCharacteristic result) {
        BluetoothGattCharacteristic authLevel = cloudAuthService.getCharacteristic(EstimoteUuid.CLOUD_AUTH_LEVEL_CHAR);
        blueRock.readCharacteristic(authLevel, new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {
          @Override
          public void onSuccess(BluetoothGattCharacteristic result) {
            byte[] authLevel = result.getValue();
            boolean authenticated = authLevel[0] == (byte) 0xFF; // 0xFF means cloud challenge is correct.
            if (authenticated) {
              callback.onAuthenticated();
            }
            else {
              callback.onAuthenticationFailed(new EstimoteException("Cloud challenge is invalid"));
            }
          }

          @Override
          public void onFailure(GattError error, int statusCode) {
            callback.onFailure();
          }
        });
      }

      @Override
      public void onFailure(GattError error, int statusCode) {
        L.e("Auth cloud: could not write challenge response");
        callback.onFailure();
      }
    });
  }

}
