/*
 * Pairs a beacon's color with its MAC address, both read by Gson from the JSON keys color and mac,
 * and prints them with toString.
 */
package com.estimote.coresdk.cloud.model;

import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.annotations.SerializedName;

public class BeaconPublicInfo {
    @SerializedName("color")
    public final Color color;

    /**
     * Kept as a plain String, unlike BeaconInfo, which types the same mac key as MacAddress.
     */
    @SerializedName("mac")
    public final String macAddress;

    public BeaconPublicInfo(Color color, String macAddress) {
        this.color = color;
        this.macAddress = macAddress;
    }

    @Override
    public String toString() {
        return "BeaconPublicInfo{" +
                "color=" + color +
                ", macAddress='" + macAddress + '\'' +
                '}';
    }
}
