package com.minezo.util;

/**
 * ASCII text helpers.
 */
public final class AsciiUtil {
    private AsciiUtil() {
    }

    /** One char per byte (the byte's unsigned value). */
    public static String makeAsciiString(byte[] data) {
        char[] chars = new char[data.length];
        // The 0xFF mask keeps bytes 0x80 to 0xFF as chars 128 to 255; without it 0x80 would become
        // char 0xFF80.
        for (int i = 0; i < data.length; ++i) chars[i] = (char) (data[i] & 0xFF);
        return new String(chars);
    }
}
