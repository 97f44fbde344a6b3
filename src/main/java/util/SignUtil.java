/*
 * Hashes a string's UTF-8 bytes with SHA-1 and writes the 20-byte digest as 40 lower-case hex
 * digits with no separator. hex puts the separator only between bytes, so {0x0a, 0xff} with ":"
 * gives "0a:ff".
 */
package util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 signatures as lower-case hex.
 */
public class SignUtil {

    public static String sign(String text) {
        return hex(sha1(text.getBytes(StandardCharsets.UTF_8)), "");
    }

    static byte[] sha1(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes, String separator) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            if (sb.length() > 0) {
                sb.append(separator);
            }
            // Masking with 0xff turns a negative byte such as -1 into 255, so it prints as ff.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
