/*
 * Wraps one Bluetooth GATT characteristic of a beacon as a typed setting. A Converter turns the
 * characteristic's raw bytes into a T and back, and a BlueRock connection carries reads, writes,
 * notifications and indications. Availability depends on three things: the device's current
 * software version string with its one-letter prefix (A or B), a minimum A-version, and whether a
 * characteristic is present. Reads come either synchronously from the characteristic's stored
 * value or asynchronously through BlueRock. Writes in set pass availability and validity checks
 * before doSet encodes and sends the bytes, and builder() copies an instance back into the nested
 * Builder.
 */
package com.estimote.mgmtsdk.feature.settings.mapping;

import static android.os.Build.VERSION_CODES.JELLY_BEAN_MR2;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.estimote.coresdk.common.internal.utils.Preconditions;
import com.estimote.coresdk.connection.bluerock.BlueRock;
import com.estimote.coresdk.connection.gatt.GattError;
import com.estimote.coresdk.repackaged.maven_v3_3_3.ComparableVersion;
import com.estimote.mgmtsdk.common.exceptions.EstimoteDeviceException;
import com.estimote.mgmtsdk.connection.api.BeaconConnection;

@TargetApi(JELLY_BEAN_MR2)
public class DeviceProperty<T> implements Property<T> {

    /**
     * Maps between raw bytes and T. toBytes receives the characteristic's current bytes along with
     * the new value, so an encoder can keep bytes it does not change; isValid gates set, and
     * expectFormatMessage becomes the error text when that check fails.
     */
    public interface Converter<T> {
        T fromBytes(byte[] bytes);
        byte[] toBytes(byte[] bytes, T value);
        boolean isValid(T value);
        String expectFormatMessage();
    }

    @NonNull final BlueRock blueRock;
    @NonNull final String minSupportedAppVersionString;
    /**
     * Parsed form of the minimum version without its leading A, e.g. A2.7.2 is held as 2.7.2, so
     * it compares against the current version stripped the same way.
     */
    @NonNull final ComparableVersion minSupportedAppVersion;
    /**
     * When false, the property is unavailable while the current version starts with B.
     */
    final boolean isAvailableInBootloader;
    /**
     * Expected to start with a one-letter prefix; null makes the property unavailable for both
     * read and write.
     */
    @Nullable final String currentVersion;
                /**
                 * May be null; both availability checks then return false, and the listener
                 * setters skip disabling notifications.
                 */
                final BluetoothGattCharacteristic characteristic;
                final Converter<T> converter;

    DeviceProperty(@NonNull BlueRock blueRock, @NonNull String minSupportedAppVersion, boolean isAvailableInBootloader,
                   @Nullable String currentVersion, @Nullable BluetoothGattCharacteristic characteristic,
                   @NonNull Converter<T> converter) {
        this.blueRock = Preconditions.checkNotNull(blueRock, "blueRock == null");
        Preconditions.checkNotNull(minSupportedAppVersion, "minSupportedAppVersion == null");
        // The prefix is required because the first character is dropped before parsing below.
        Preconditions.checkArgument(minSupportedAppVersion.startsWith("A"), "minSupportedAppVersion should start with A character");
        this.minSupportedAppVersionString = minSupportedAppVersion;
        this.minSupportedAppVersion = new ComparableVersion(minSupportedAppVersion.substring(1));
        this.isAvailableInBootloader = isAvailableInBootloader;
        this.currentVersion = currentVersion;
        this.characteristic = characteristic;
        this.converter = Preconditions.checkNotNull(converter, "converter == null");
    }

    @Override
    public final String getMinimumSupportedAppVersion() {
        return minSupportedAppVersionString;
    }

    @Override
    public final boolean isAvailable() {
        // Uses the read rules, which also need a stored value, so a property can be writable while
        // this returns false.
        return isAvailableForRead();
    }

    public final boolean isValid(T value) {
        return converter.isValid(value);
    }

    public final String expectFormatMessage() {
        return converter.expectFormatMessage();
    }

    @Nullable
    @Override
    public final T get() {
        // Decodes the value already held in the characteristic object, with no Bluetooth request;
        // null when the read rules fail, including when no value is stored yet.
        return !isAvailableForRead() ? null : converter.fromBytes(characteristic.getValue());
    }

    @Override
    public void getAsync(@NonNull final Callback<T> callback) {
        Preconditions.checkArgument(callback != null, "Callback cannot be null");

        // Reports failure at once on the calling thread, without issuing a GATT read.
        if (!blueRock.isConnected()) {
            callback.onFailure();
            return;
        }

        blueRock.readCharacteristic(characteristic, new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {

            @Override
            public void onSuccess(BluetoothGattCharacteristic characteristic) {
                callback.onValueReceived(converter.fromBytes(characteristic.getValue()));
            }

            @Override
            public void onFailure(GattError error, int status) {
                callback.onFailure();
            }
        });
    }

    public final void set(final T value, final BeaconConnection.WriteCallback writeCallback) {
        // Checks run in order, availability then converter validation; each failure goes to
        // writeCallback instead of throwing.
        if (!isAvailableForWrite()) {
            writeCallback.onError(new EstimoteDeviceException(EstimoteDeviceException.ERROR_CODE_SERVER_GENERIC, "Property is not available"));
            return;
        }

        if (!isValid(value)) {
            writeCallback.onError(new EstimoteDeviceException(EstimoteDeviceException.ERROR_CODE_SERVER_GENERIC, converter.expectFormatMessage()));
            return;
        }

        doSet(value, writeCallback);
    }

    /**
     * The converter builds the new bytes from the current ones, and they are stored in the
     * characteristic before the write is queued, so they stay there even if the write fails.
     */
    protected void doSet(final T value, final BeaconConnection.WriteCallback writeCallback) {
        final byte[] current = characteristic.getValue();
        final byte[] newValue = converter.toBytes(current, value);
        characteristic.setValue(newValue);

        blueRock.writeCharacteristic(characteristic, new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {

            @Override
            public void onSuccess(BluetoothGattCharacteristic characteristic) {
                writeCallback.onSuccess();
            }

            @Override
            public void onFailure(GattError error, int status) {
                writeCallback.onError(new EstimoteDeviceException(EstimoteDeviceException.ERROR_CODE_SERVER_GENERIC, "Could not write to beacon"));
            }
        });
    }

    public final void setNotificationListener(@Nullable final Callback<T> callback) {
        // A null callback turns notifications off instead of registering a listener.
        if (callback == null) {
            if (characteristic != null) {
                blueRock.disableAllNotifications(characteristic);
            }
        } else {
            // Registering needs an open connection; when closed this fails the precondition rather
            // than calling callback.
            Preconditions.checkArgument(blueRock.isConnected());

            blueRock.notifyCharacteristic(characteristic, new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {

                @Override
                public void onSuccess(BluetoothGattCharacteristic characteristic) {
                    callback.onValueReceived(converter.fromBytes(characteristic.getValue()));
                }

                @Override
                public void onFailure(GattError error, int status) {
                    callback.onFailure();
                }
            });
        }
    }

    /**
     * Same flow as setNotificationListener but subscribes through indications; the null case uses
     * the same disable call.
     */
    public final void setIndicationListener(@Nullable final Callback<T> callback) {
        if (callback == null) {
            if (characteristic != null) {
                blueRock.disableAllNotifications(characteristic);
            }
        } else {
            Preconditions.checkArgument(blueRock.isConnected());

            blueRock.indicateCharacteristic(characteristic, new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {

                @Override
                public void onSuccess(BluetoothGattCharacteristic characteristic ) {
                    callback.onValueReceived(converter.fromBytes(characteristic.getValue()));
                }

                @Override
                public void onFailure(GattError error, int status) {
                    callback.onFailure();
                }
            });
        }
    }

    public static <T> Builder<T> newBuilder() {
        return new Builder<T>();
    }

    /**
     * Seeds a new Builder with all six inputs of this instance, so a caller can change one, such
     * as the current software version, and build a new property.
     */
    public final Builder<T> builder() {
        return DeviceProperty.<T>newBuilder()
                .blueRock(blueRock)
                .minSupportedAppVersion(minSupportedAppVersionString)
                .availableInBootloader(isAvailableInBootloader)
                .currentSoftwareVersion(currentVersion)
                .characteristic(characteristic)
                .converter(converter);
    }

    private boolean isAvailableForWrite() {
        // Current software version determines if bootloader properties are available
        if (currentVersion == null || currentVersion.startsWith("B") && !isAvailableInBootloader) {
            return false;
        }

        // Drops the A or B prefix. Example: minimum A2.7.2 and current A3.0.0 compare 2.7.2 with
        // 3.0.0, giving a negative result, so writing is allowed if a characteristic exists.
        String versionWithoutPrefix = currentVersion.substring(1);
        ComparableVersion currentSoftwareVersion = new ComparableVersion(versionWithoutPrefix);
        return minSupportedAppVersion.compareTo(currentSoftwareVersion) <= 0 && characteristic != null;
    }

    private boolean isAvailableForRead() {
        // Current software version determines if bootloader properties are available
        if (currentVersion == null || currentVersion.startsWith("B") && !isAvailableInBootloader) {
            return false;
        }

        String versionWithoutPrefix = currentVersion.substring(1);
        ComparableVersion currentSoftwareVersion = new ComparableVersion(versionWithoutPrefix);
        // Adds a stored value to the write rules, since get decodes that value.
        return minSupportedAppVersion.compareTo(currentSoftwareVersion) <= 0
                && characteristic != null
                && characteristic.getValue() != null;
    }

    /**
     * Collects constructor inputs without checking them; the null and A-prefix checks happen in
     * the constructor that build calls.
     */
    static public class Builder<T> {

        private BlueRock blueRock;
        private String minSupportedAppVersion;
        private boolean isAvailableInBootloader;
        private String currentSoftwareVersion;
        private BluetoothGattCharacteristic characteristic;
        private Converter<T> converter;

        public Builder<T> blueRock(BlueRock blueRock) {
            this.blueRock = blueRock;
            return this;
        }

        public Builder<T> minSupportedAppVersion(String minSupportedAppVersion) {
            this.minSupportedAppVersion = minSupportedAppVersion;
            return this;
        }

        public Builder<T> availableInBootloader(boolean availableInBootloader) {
            this.isAvailableInBootloader = availableInBootloader;
            return this;
        }

        public Builder<T> currentSoftwareVersion(String currentSoftwareVersion) {
            this.currentSoftwareVersion = currentSoftwareVersion;
            return this;
        }

        public Builder<T> characteristic(BluetoothGattCharacteristic characteristic) {
            this.characteristic = characteristic;
            return this;
        }

        public Builder<T> converter(Converter<T> converter) {
            this.converter = converter;
            return this;
        }

        public DeviceProperty<T> build() {
            return new DeviceProperty<T>(
                    blueRock,
                    minSupportedAppVersion,
                    isAvailableInBootloader,
                    currentSoftwareVersion,
                    characteristic,
                    converter);
        }
    }
}
