/*
 * Holds an expected-lifetime table that Gson builds from JSON: four maps, one per JSON key
 * (interval, range, power_mode, broadcasting_schemes), each map from a string key to a TimeValue.
 * Nothing here computes lifetimes; the maps are exposed as the JSON gave them.
 */
package com.estimote.coresdk.cloud.model;

import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.annotations.SerializedName;

import java.util.Map;

public class BeaconExpectedLifetime {
    /**
     * String codes: 1 and 2 each stand alone and 3 is their sum, matching the name that combines
     * basic and smart.
     */
    public static final String NO_POWER_MODES = "0";
    public static final String BASIC_POWER_MODE = "1";
    public static final String SMART_POWER_MODE = "2";
    public static final String BASIC_AND_SMART_POWER_MODE = "3";

    /**
     * Keys stay strings as they appear in the JSON object, so a lookup must use the exact key
     * text, not a number.
     */
    @SerializedName("interval")
    public final Map<String, TimeValue> intervals;

    @SerializedName("range")
    public final Map<String, TimeValue> ranges;

    @SerializedName("power_mode")
    public final Map<String, TimeValue> powerModes;

    @SerializedName("broadcasting_schemes")
    public final Map<String, TimeValue> broadcastingSchemes;

    public BeaconExpectedLifetime(Map<String, TimeValue> intervals, Map<String, TimeValue> ranges, Map<String, TimeValue> powerModes, Map<String, TimeValue> broadcastingSchemes) {
        this.intervals = intervals;
        this.ranges = ranges;
        this.powerModes = powerModes;
        this.broadcastingSchemes = broadcastingSchemes;
    }

    /**
     * One table entry, read from the short JSON keys t and a; time stays a raw string and is not
     * parsed here.
     */
    public static class TimeValue {
        @SerializedName("t")
        public final String time;

        @SerializedName("a")
        public final boolean alert;

        public TimeValue(String time, boolean alert) {
            this.time = time;
            this.alert = alert;
        }
    }
}
