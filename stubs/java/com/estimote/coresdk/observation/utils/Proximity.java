// Stands in for the core SDK's coarse distance classes.
package com.estimote.coresdk.observation.utils;

public enum Proximity {
    UNKNOWN,
    IMMEDIATE,
    NEAR,
    FAR
}
