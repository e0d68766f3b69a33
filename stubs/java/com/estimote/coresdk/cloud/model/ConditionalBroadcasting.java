// Stands in for the core SDK's conditional broadcasting modes.
package com.estimote.coresdk.cloud.model;

public enum ConditionalBroadcasting {
    OFF,
    MOTION_ONLY,
    FLIP_TO_SLEEP
}
