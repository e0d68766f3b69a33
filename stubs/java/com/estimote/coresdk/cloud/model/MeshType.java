// Stands in for the core SDK's mesh kinds, read from and written as their cloud text.
package com.estimote.coresdk.cloud.model;

public enum MeshType {
    MESH("mesh"),
    UNKNOWN("unknown");

    private final String text;

    MeshType(String text) {
        this.text = text;
    }

    public static MeshType fromString(String text) {
        for (MeshType value : values()) {
            if (value.text.equalsIgnoreCase(text)) return value;
        }
        return UNKNOWN;
    }

    @Override public String toString() {
        return text;
    }
}
