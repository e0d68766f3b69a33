// Stand-in for the Appsee SDK's MissingClassMarker: marks a view class that could not be loaded.
package com.appsee;

final class MissingClassMarker {
    private MissingClassMarker() {
    }
}
