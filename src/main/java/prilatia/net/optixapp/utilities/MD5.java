/*
 * Hashes the UTF-8 bytes of the text with MessageDigest's MD5 and writes each digest byte, taken
 * as 0 to 255, as two zero-padded hex digits; for example, the value 10 becomes 0a. The checked
 * NoSuchAlgorithmException is rethrown unchecked as an IllegalStateException.
 */
package prilatia.net.optixapp.utilities;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of a string as 32 lower-case hex digits.
 */
public final class MD5 {

    private MD5() {
    }

    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
