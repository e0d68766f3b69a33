// Stands in for the core SDK's cloud record of a nearable.
package com.estimote.coresdk.cloud.model;

public class NearableInfo {
    public String identifier;
    public NearableType type;
    public Color color;
    public boolean brokenTemperature;
    public boolean brokenMotion;
}
