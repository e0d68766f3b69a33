/*
 * Kinds of configurable device; ConfigurableDevice parcels these by ordinal.
 */
package com.estimote.coresdk.recognition.packets;

public enum DeviceType {
    LOCATION_BEACON,
    PROXIMITY_BEACON,
    NEARABLE,
    MIRROR
}
