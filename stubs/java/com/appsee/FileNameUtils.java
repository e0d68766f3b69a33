// Stand-in for the Appsee SDK's FileNameUtils: file name, text and hashing helpers.
package com.appsee;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

final class FileNameUtils {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    static String getExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.US);
    }

    static String getBaseName(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? fileName : fileName.substring(0, dot);
    }

    static boolean hasExtension(String fileName, String extension) {
        return getExtension(fileName).equalsIgnoreCase(extension);
    }

    static boolean isBlank(CharSequence text) {
        return Utils.isBlank(text);
    }

    static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    static boolean isNullOrEmpty(String text) {
        return isEmpty(text);
    }

    // a session token is the id of an earlier session
    static boolean isValidToken(String token) {
        if (isEmpty(token)) return false;
        try {
            UUID.fromString(token.replaceFirst("(\\w{8})(\\w{4})(\\w{4})(\\w{4})(\\w{12})", "$1-$2-$3-$4-$5"));
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    // true for a class name shrunk by an obfuscator, whose simple name is one or two letters
    static boolean isObfuscatedName(String className) {
        String simple = className.substring(className.lastIndexOf('.') + 1);
        return simple.length() <= 2;
    }

    static byte[] toBytes(String text) {
        return text.getBytes(UTF8);
    }

    static String computeHash(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(toBytes(text))) hex.append(String.format(Locale.US, "%02x", b));
        return hex.toString();
    }

    static String hash(String text) throws Exception {
        return computeHash(text);
    }

    static String encodeHeaderValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return value;
        }
    }

    static String formatDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private FileNameUtils() {
    }
}
