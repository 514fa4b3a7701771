/*
 * Stand-in for the platform's class ej.sni.SNI: only the members this project calls.
 */
package ej.sni;

import java.nio.charset.StandardCharsets;

/**
 * Conversions between Java strings and 0-terminated C strings.
 */
public class SNI {

    /**
     * Writes the characters of the string, then a 0, into the buffer.
     *
     * @param string
     *            the string.
     * @param cString
     *            the target buffer.
     * @throws IndexOutOfBoundsException
     *             if the characters and the 0 do not fit.
     */
    public static void toCString(String string, byte[] cString) {
        byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(bytes, 0, cString, 0, bytes.length);
        cString[bytes.length] = 0;
    }

    /**
     * Reads a string up to the first 0 of the buffer.
     *
     * @param cString
     *            the buffer.
     * @return the string.
     */
    public static String toJavaString(byte[] cString) {
        int length = 0;
        while (length < cString.length && cString[length] != 0) {
            length++;
        }
        return new String(cString, 0, length, StandardCharsets.UTF_8);
    }
}
