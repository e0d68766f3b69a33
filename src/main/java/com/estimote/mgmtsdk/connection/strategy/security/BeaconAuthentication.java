/*
 * Authenticates to a beacon locally by a seed exchange over GATT. It picks a fixed key from the
 * firmware version and writes a value derived from a random number to the seed characteristic.
 * After 500 ms it reads the beacon's reply and writes a secret built from both numbers, the MAC
 * address and the key to the vector characteristic. It reports success 500 ms after that write.
 * The steps share the key, callback and numbers through fields set during the exchange, so each
 * step depends on the previous one having stored its value.
 */
package com.estimote.mgmtsdk.connection.strategy.security;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;

import com.estimote.coresdk.common.exception.EstimoteException;
import com.estimote.coresdk.common.internal.utils.AuthMath;
import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.connection.bluerock.BlueRock;
import com.estimote.coresdk.connection.gatt.GattError;
import com.estimote.coresdk.observation.region.RegionUtils;
import com.estimote.coresdk.recognition.utils.MacAddress;
import com.estimote.coresdk.repackaged.guava.UnsignedInteger;
import com.estimote.mgmtsdk.connection.protocol.characteristic.AuthService;
import com.estimote.mgmtsdk.connection.protocol.characteristic.VersionService;

/**
 * Performs local authentication with Estimote Beacon.
 */
@TargetApi(18)
public class BeaconAuthentication {

  private final BlueRock blueRock;
  private final MacAddress macAddress;
  private final AuthService authService;
  private final VersionService versionService;
  private final Handler handler;

  /**
   * Mutable exchange state, overwritten by every call to start, so two exchanges run at once on
   * one instance would mix their numbers and callbacks.
   */
  private Callback callback;
  private long aAuth;
  private byte[] key;
  private long bAuth;

  public BeaconAuthentication(BlueRock blueRock,
                              MacAddress macAddress,
                              AuthService authService,
                              VersionService versionService) {
    this.blueRock = blueRock;
    this.macAddress = macAddress;
    this.authService = authService;
    this.versionService = versionService;

    // The Handler binds to the constructing thread's Looper, so both delayed steps run on that
    // thread.
    this.handler = new Handler();
  }

  public void start(Callback callback) {
    String softwareVersionName = versionService.getSoftwareVersion();
    boolean isBootloader = versionService.isBootloader();

    // Takes the text between the first character and the first dot, e.g. "v3.2.1" gives "3"; a
    // name without a dot makes indexOf return -1 and substring throws.
    String major = softwareVersionName.substring(1, softwareVersionName.indexOf('.'));
    int majorNum = RegionUtils.parseInt(major);

    byte[] authKey;
    // Bootloader firmware, or any major version below 3 (e.g. 2), uses FIXED_KEY; major 3 or
    // higher uses NEW_FIXED_KEY.
    if (isBootloader || majorNum < 3) {
      authKey = AuthMath.FIXED_KEY;
    }
    else {
      authKey = AuthMath.NEW_FIXED_KEY;
    }

    generateSeed(authKey, callback);
  }

  private void generateSeed(byte[] authKey, Callback callback) {
    // Key and callback are stored before the availability check, so the later callbacks in the
    // chain can read them.
    this.key = authKey;
    this.callback = callback;

    if (!authService.isAvailable()) {
      L.w("Authentication service is not available on the beacon");
      callback.onAuthenticationFailed(new EstimoteException("Authentication service is not available on the beacon"));
      return;
    }

    // The random value is kept in aAuth because the second step needs it again; only its
    // first-step transform goes to the beacon, as a UINT32 at offset 0.
    aAuth = AuthMath.randomUnsignedInt();
    BluetoothGattCharacteristic characteristic = authService.getAuthSeedCharacteristic();
    characteristic.setValue(AuthMath.firstStepSecret(aAuth), BluetoothGattCharacteristic.FORMAT_UINT32, 0);

    blueRock.writeCharacteristic(characteristic, new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {

      @Override
      public void onSuccess(BluetoothGattCharacteristic result) {
        onSeedWriteCompleted(result);
      }

      @Override
      public void onFailure(GattError error, int statusCode) {
        L.w("Authentication failed: seed not negotiated");
        callback.onAuthenticationFailed(new EstimoteException("Authentication failed: seed not negotiated"));
      }
    });
  }

  private void onSeedWriteCompleted(final BluetoothGattCharacteristic characteristic) {
    // Give the beacon some time before reading its response to the seed.
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        blueRock.readCharacteristic(characteristic, new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {
          @Override
          public void onSuccess(BluetoothGattCharacteristic result) {
            onBeaconSeedResponse(result);
          }

          @Override
          public void onFailure(GattError error, int statusCode) {
            L.w("Auth failed: could not read beacon's response to seed");
            callback.onAuthenticationFailed(new EstimoteException("Auth failed: could not read beacon's response to seed"));
          }
        });
      }
    }, 500);
  }

  private void onBeaconSeedResponse(BluetoothGattCharacteristic characteristic) {
    // getIntValue returns the 32 bits as a Java int, which can be negative; fromIntBits restores
    // the unsigned value, e.g. -1 becomes 4294967295.
    Integer bAuth = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 0);
    this.bAuth = UnsignedInteger.fromIntBits(bAuth).longValue();

    characteristic = authService.getAuthVectorCharacteristic();
    characteristic.setValue(AuthMath.secondStepSecret(aAuth, this.bAuth, macAddress, key));

    blueRock.writeCharacteristic(characteristic, new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {
      @Override
      public void onSuccess(BluetoothGattCharacteristic result) {
        onAuthenticationCompleted();
      }

      @Override
      public void onFailure(GattError error, int statusCode) {
        L.w("Authentication failed: auth source write failed");
        callback.onAuthenticationFailed(new EstimoteException("Authentication failed: auth source write failed"));
      }
    });
  }

  private void onAuthenticationCompleted() {
    // Report success only after a short delay.
    handler.postDelayed(new Runnable() {
      public void run() {
        callback.onAuthenticated();
      }
    }, 500);
  }

  /**
   * Each success or failure branch of the exchange reports through exactly one of these methods.
   */
  public interface Callback {

    void onAuthenticated();

    void onAuthenticationFailed(EstimoteException e);

  }

}
