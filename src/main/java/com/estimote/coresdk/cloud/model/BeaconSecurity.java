/*
 * Pairs a MAC address string with an integer id, read by Gson from the JSON keys mac and real_id
 * and printed by toString.
 */
package com.estimote.coresdk.cloud.model;

import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.annotations.SerializedName;

public class BeaconSecurity {
    @SerializedName("mac")
    public final String macAddress;

    /**
     * Boxed Integer, so it stays null when the JSON omits real_id.
     */
    @SerializedName("real_id")
    public final Integer realId;

    public BeaconSecurity(String macAddress, Integer realId) {
        this.macAddress = macAddress;
        this.realId = realId;
    }

    @Override
    public String toString() {
        return "BeaconSecurity{" +
                "macAddress='" + macAddress + '\'' +
                ", realId='" + realId + '\'' +
                '}';
    }
}
