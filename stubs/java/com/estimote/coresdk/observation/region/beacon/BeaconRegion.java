// Stands in for the core SDK's beacon region: an identifier and an optional proximity UUID, major and minor (null matches any).
package com.estimote.coresdk.observation.region.beacon;

import java.util.UUID;

public class BeaconRegion {
    private final String identifier;
    private final UUID proximityUUID;
    private final Integer major;
    private final Integer minor;

    public BeaconRegion(String identifier, UUID proximityUUID, Integer major, Integer minor) {
        this.identifier = identifier;
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
    }

    public String getIdentifier() { return identifier; }

    public UUID getProximityUUID() { return proximityUUID; }

    public Integer getMajor() { return major; }

    public Integer getMinor() { return minor; }

    @Override public String toString() {
        return "BeaconRegion{identifier='" + identifier + "', proximityUUID=" + proximityUUID + ", major=" + major
                + ", minor=" + minor + '}';
    }
}
