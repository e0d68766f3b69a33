// Stands in for the core SDK's broadcasting power levels, each with its power in dBm.
package com.estimote.coresdk.cloud.model;

public enum BroadcastingPower {
    LEVEL_1(-30),
    LEVEL_2(-20),
    LEVEL_3(-16),
    LEVEL_4(-12),
    LEVEL_5(-8),
    LEVEL_6(-4),
    LEVEL_7(0),
    LEVEL_8(4);

    public final int powerInDbm;

    BroadcastingPower(int powerInDbm) {
        this.powerInDbm = powerInDbm;
    }

    /** The level with exactly this power, or null. */
    public static BroadcastingPower fromDbm(int powerInDbm) {
        for (BroadcastingPower power : values()) {
            if (power.powerInDbm == powerInDbm) return power;
        }
        return null;
    }
}
