// Stands in for the core SDK's builder of an RSSI cache of a given kind.
package com.estimote.coresdk.recognition.internal.estimators.caches;

public class RssiCacheBuilder {
    private final CacheType cacheType;

    public RssiCacheBuilder(CacheType cacheType) {
        this.cacheType = cacheType;
    }

    public RssiCache build() {
        return new RssiCache(cacheType);
    }
}
