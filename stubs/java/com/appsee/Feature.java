// Stand-in for the Appsee SDK's Feature: optional SDK features, enabled by a bit mask from the settings.
package com.appsee;

import java.util.EnumSet;

enum Feature {
    LOGGING;

    static EnumSet<Feature> fromMask(long mask) {
        EnumSet<Feature> features = EnumSet.noneOf(Feature.class);
        for (Feature f : values()) {
            if ((mask & (1L << f.ordinal())) != 0) features.add(f);
        }
        return features;
    }
}
