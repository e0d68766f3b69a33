/*
 * Lists broadcasting schemes. Their declaration order fixes the ordinals that BeaconInfoSettings
 * writes into parcels.
 */
package com.estimote.coresdk.cloud.model;

public enum BroadcastingScheme {
    ESTIMOTE_DEFAULT,
    EDDYSTONE_UID,
    EDDYSTONE_URL,
    EDDYSTONE_EID,
    CONNECTIVITY,
    NEARABLE
}
