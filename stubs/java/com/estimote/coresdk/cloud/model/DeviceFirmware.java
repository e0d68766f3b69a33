// Stands in for the core SDK's cloud record of a device's firmware versions and its download.
package com.estimote.coresdk.cloud.model;

public class DeviceFirmware {
    public String hardware;
    public String software;
    public String application;
    public String bootloader;
    public String url;
    private String path;

    public String getPath() {
        return path;
    }
}
