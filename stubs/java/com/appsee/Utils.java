// Stand-in for the Appsee SDK's Utils: text helpers.
package com.appsee;

final class Utils {
    static boolean isBlank(CharSequence text) {
        return text == null || text.toString().trim().isEmpty();
    }

    private Utils() {
    }
}
