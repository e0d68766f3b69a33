// Stands in for the management SDK's firmware version as major.minor, ordered numerically.
package com.estimote.mgmtsdk.feature.settings.mapping;

public class Version implements Comparable<Version> {
    public final int major;
    public final int minor;

    public Version(int major, int minor) {
        this.major = major;
        this.minor = minor;
    }

    /** Reads the first two numbers of a version text such as "A3.2.1" or "4.0"; 0.0 when there are none. */
    public static Version fromString(String text) {
        int[] parts = new int[2];
        int index = 0;
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i <= text.length() && index < 2; i++) {
            char c = i < text.length() ? text.charAt(i) : '.';
            if (Character.isDigit(c)) {
                digits.append(c);
            } else if (digits.length() > 0) {
                parts[index++] = Integer.parseInt(digits.toString());
                digits.setLength(0);
                if (c != '.') break;
            }
        }
        return new Version(parts[0], parts[1]);
    }

    @Override public int compareTo(Version other) {
        if (major != other.major) return major < other.major ? -1 : 1;
        if (minor != other.minor) return minor < other.minor ? -1 : 1;
        return 0;
    }

    @Override public boolean equals(Object o) {
        return o instanceof Version && compareTo((Version) o) == 0;
    }

    @Override public int hashCode() {
        return 31 * major + minor;
    }

    @Override public String toString() {
        return major + "." + minor;
    }
}
