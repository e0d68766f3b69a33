// Stands in for the core SDK's three-axis reading (acceleration, magnetic field).
package com.estimote.coresdk.recognition.utils;

public class Vector {
    public final double x;
    public final double y;
    public final double z;

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override public String toString() {
        return "Vector{x=" + x + ", y=" + y + ", z=" + z + '}';
    }
}
