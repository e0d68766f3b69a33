// Stands in for the core SDK's RSSI estimator per device; without a cache the measured RSSI is the estimate.
package com.estimote.coresdk.recognition.internal.estimators.caches;

import android.bluetooth.BluetoothDevice;

public class RssiCache {
    private final CacheType cacheType;

    RssiCache(CacheType cacheType) {
        this.cacheType = cacheType;
    }

    public int getEstimatedRssiForDevice(BluetoothDevice device, int rssi, long timestamp) {
        return rssi;
    }
}
