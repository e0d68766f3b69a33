// Stand-in for the Appsee SDK's CaptureFrame: its string literals arrive blanked, so nothing is decoded.
package com.appsee;

final class CaptureFrame {
    static String decode(String str) {
        return str;
    }
}
