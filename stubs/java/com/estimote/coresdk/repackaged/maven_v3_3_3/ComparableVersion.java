// Stands in for the repackaged version comparator: dotted numeric parts compared in order, a text qualifier ranks before the release.
package com.estimote.coresdk.repackaged.maven_v3_3_3;

import java.util.ArrayList;
import java.util.List;

/**
 * Compares dotted numbers, then one lowercased qualifier as plain text ranked below the bare
 * release, whereas Maven ranks sp above the release and reads ga and final as the release.
 */
public class ComparableVersion implements Comparable<ComparableVersion> {
    private final String value;
    private final List<Integer> numbers = new ArrayList<>();
    private final String qualifier;

    public ComparableVersion(String version) {
        this.value = version;
        String rest = version.trim();
        int dash = rest.indexOf('-');
        String main = dash >= 0 ? rest.substring(0, dash) : rest;
        String qualifier = dash >= 0 ? rest.substring(dash + 1) : "";
        for (String part : main.split("\\.")) {
            int end = 0;
            while (end < part.length() && Character.isDigit(part.charAt(end))) end++;
            numbers.add(end == 0 ? 0 : Integer.parseInt(part.substring(0, end)));
            if (end < part.length() && qualifier.isEmpty()) qualifier = part.substring(end);
        }
        while (numbers.size() > 1 && numbers.get(numbers.size() - 1) == 0) numbers.remove(numbers.size() - 1);
        this.qualifier = qualifier.toLowerCase();
    }

    @Override public int compareTo(ComparableVersion other) {
        for (int i = 0; i < Math.max(numbers.size(), other.numbers.size()); i++) {
            int a = i < numbers.size() ? numbers.get(i) : 0;
            int b = i < other.numbers.size() ? other.numbers.get(i) : 0;
            if (a != b) return a < b ? -1 : 1;
        }
        if (qualifier.equals(other.qualifier)) return 0;
        if (qualifier.isEmpty()) return 1;
        if (other.qualifier.isEmpty()) return -1;
        return qualifier.compareTo(other.qualifier);
    }

    @Override public boolean equals(Object o) {
        return o instanceof ComparableVersion && compareTo((ComparableVersion) o) == 0;
    }

    @Override public int hashCode() {
        return numbers.hashCode() * 31 + qualifier.hashCode();
    }

    @Override public String toString() {
        return value;
    }
}
