// Stands in for the repackaged okio entry points: delegates to the served okio.
package com.estimote.coresdk.repackaged.okio_v1_3_0.okio;

import java.io.InputStream;

public final class Okio {
    private Okio() {}

    public static okio.Source source(InputStream in) {
        return okio.Okio.source(in);
    }

    public static okio.BufferedSource buffer(okio.Source source) {
        return okio.Okio.buffer(source);
    }
}
