// Stands in for the core SDK's cloud record of a beacon firmware release.
package com.estimote.coresdk.cloud.model;

public class Firmware {
    public String hardware;
    public String software;
}
