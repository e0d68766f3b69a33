// Stands in for the management SDK's motion state of a beacon.
package com.estimote.mgmtsdk.feature.settings.api;

public enum MotionState {
    MOVING,
    NOT_MOVING
}
