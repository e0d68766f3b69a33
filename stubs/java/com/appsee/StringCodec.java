// Stand-in for the Appsee SDK's StringCodec: its string literals arrive blanked, so nothing is decoded.
package com.appsee;

final class StringCodec {
    static String decode(String str) {
        return str;
    }
}
