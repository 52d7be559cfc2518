/*
 * Static helpers for byte-level work: splitting a number into its two low bytes, rejoining two
 * bytes into a 16-bit length, checking for printable ASCII, parsing hex text into a caller's
 * buffer, and formatting bytes as colon-separated uppercase hex.
 */
package com.syraro.android.utils;

import java.util.Formatter;

public class ByteUtils {
    private static boolean isPrintableChar(char c) {
        // Accepts space (32) through tilde (126); control characters and everything from 127 up
        // fail.
        return c >= ' ' && c < 127;
    }

    /**
     * Keeps bits 0 to 7, so 0x1234 gives 0x34.
     */
    public static byte lowByte(long value) {
        return (byte) (value & 255);
    }

    /**
     * Keeps bits 8 to 15 after the cast, so 0x1234 gives 0x12 and any higher bits are dropped.
     */
    public static byte highByte(long value) {
        return (byte) (value >> 8);
    }

    /**
     * Both branches give the unsigned big-endian value of the two bytes, from 0 to 65535. For
     * example, MSB 0x81 and LSB 0x02 take the second branch: (0x01 << 8) | 0x02 | 0x8000 = 0x8102
     * = 33026.
     */
    public static long decodeCompactLength(byte MSB, byte LSB) {
        return (MSB & 128) == 0 ? ((long) (MSB & 255) << 8) | ((long) (LSB & 255)) : (((long) (MSB & 127)) << 8) | ((long) (LSB & 255)) | 32768;
    }

    /**
     * Null gives false; an empty string gives true.
     */
    public static boolean isPrintableAscii(String string) {
        if (string == null) {
            return false;
        }
        int n = string.length();
        for (int i = 0; i < n; i++) {
            if (!isPrintableChar(string.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Skips non-hex characters and pairs hex digits into bytes, so "0A:ff" writes 0x0A and 0xFF
     * and returns 2. The result counts complete bytes and is 0 for null. A trailing odd digit is
     * stored as a high nibble but not counted. byteList must have room for every byte, or the
     * write throws.
     */
    public static int hexStringToBytes(String hexString, byte[] byteList) {
        int stringIndex = 0;
        int byteListIndex = 0;
        if (hexString != null) {
            boolean highNibble = true;
            while (stringIndex < hexString.length()) {
                if ((hexString.charAt(stringIndex) >= '0' && hexString.charAt(stringIndex) <= '9') || ((hexString.charAt(stringIndex) >= 'a' && hexString.charAt(stringIndex) <= 'f') || (hexString.charAt(stringIndex) >= 'A' && hexString.charAt(stringIndex) <= 'F'))) {
                    if (highNibble) {
                        byteList[byteListIndex] = (byte) (Character.digit(hexString.charAt(stringIndex), 16) << 4);
                    } else {
                        // Byte addition wraps, so 0xF0 (stored as -16) plus 15 gives 0xFF.
                        byteList[byteListIndex] = (byte) (byteList[byteListIndex] + ((byte) Character.digit(hexString.charAt(stringIndex), 16)));
                        byteListIndex++;
                    }
                    highNibble = !highNibble;
                }
                stringIndex++;
            }
            stringIndex = byteListIndex;
        }
        return stringIndex;
    }

    /**
     * Formats {0x01, 0xAB} as "01:AB", or as "AB:01" when reverse is true; an empty array gives an
     * empty string. Negative bytes print as their unsigned value, so -1 prints as FF.
     */
    static String bytesToHexOrdered(byte[] bytes, boolean reverse) {
        StringBuilder sb = new StringBuilder(bytes.length * 3);
        Formatter formatter = new Formatter(sb);
        int i;
        if (!reverse) {
            for (i = 0; i < bytes.length; i++) {
                if (i < bytes.length - 1) {
                    formatter.format("%02X:", bytes[i]);
                } else {
                    formatter.format("%02X", bytes[i]);
                }
            }
        } else {
            for (i = bytes.length - 1; i >= 0; i--) {
                if (i > 0) {
                    formatter.format("%02X:", bytes[i]);
                } else {
                    formatter.format("%02X", bytes[i]);
                }
            }
        }
        formatter.close();
        return sb.toString();
    }

    /**
     * Formats only the first length bytes in the same way. A length above bytes.length throws, and
     * zero or less gives an empty string.
     */
    public static String bytesToHexWithLength(byte[] bytes, int length) {
        StringBuilder sb = new StringBuilder(bytes.length * 3);
        Formatter formatter = new Formatter(sb);
        int i = 0;
        while (i < length) {
            if (i < length - 1) {
                formatter.format("%02X:", bytes[i]);
            } else {
                formatter.format("%02X", bytes[i]);
            }
            i++;
        }
        formatter.close();
        return sb.toString();
    }
}
