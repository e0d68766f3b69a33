// Stand-in for the Appsee SDK's StringDecoder: its string literals arrive blanked, so nothing is decoded.
package com.appsee;

final class StringDecoder {
    static String decode(String str) {
        return str;
    }

    static String unscramble(String str) {
        return str;
    }
}
