// Stands in for the core SDK's kinds of RSSI estimate cache.
package com.estimote.coresdk.recognition.internal.estimators.caches;

public enum CacheType {
    NO_CACHE
}
