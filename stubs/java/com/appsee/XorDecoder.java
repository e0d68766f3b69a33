// Stand-in for the Appsee SDK's XorDecoder: its string literals arrive blanked, so nothing is decoded.
package com.appsee;

final class XorDecoder {
    static String xorDecode(String str) {
        return str;
    }
}
