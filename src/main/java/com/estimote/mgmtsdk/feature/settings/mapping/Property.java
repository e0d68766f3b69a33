package com.estimote.mgmtsdk.feature.settings.mapping;

import android.support.annotation.Nullable;

/**
 * Property is a single setting, state of the beacon that can be read or written.
 *
 * @param <T> value type
 */
public interface Property<T> {

    /**
     * Async reads and listeners both report through this. onFailure carries no error detail; the
     * GATT error and status are dropped.
     */
    interface Callback<T> {
        /**
         * Called when setting value has been read successfully.
         */
        void onValueReceived(T t);

        /**
         * Called when setting value could not be read.
         */
        void onFailure();
    }

    /**
     * Gets the minimum app version that supports this property.
     * For example if this property requires firmware to update to app version 2.7.2, this method should than return "A2.7.2"
     */
    String getMinimumSupportedAppVersion();

    /**
     * Returns whether this property is supported on a device or not
     */
    boolean isAvailable();

    /**
     * Synchronously gets a property defined as T from the device, e.g. a name (String)
     * Returns null if device is not able to provide the value
     *
     * @return T
     */
    @Nullable
    T get();

    /**
     * Asynchronously gets a property defined as T from the device, e.g. a name (String)
     * It requests a read through BlueRock.
     */
    void getAsync(Callback<T> callback);
}
