/*
 * Hashes a string's UTF-8 bytes with MD5 and gives the digest as lower-case hex text.
 */
package draberen.client.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public class HashGenerator {

    /**
     * Lower-case hex MD5 of the string's UTF-8 bytes.
     */
    public static String getMd5(String input) {
        try {
            // HexFormat.of() writes two lower-case characters per byte, so the 16-byte MD5 digest
            // always gives 32 characters.
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(input.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this unchecked wrap spares callers the
            // checked exception.
            throw new IllegalStateException(e);
        }
    }
}
