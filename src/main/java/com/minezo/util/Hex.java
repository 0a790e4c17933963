package com.minezo.util;

/**
 * Hexadecimal text for byte data and numbers.
 */
public final class Hex {
    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();
    private static final int FORMATTED_LINE_BYTES = 16;
    private static final int GROUPED_LINE_BYTES = 16;
    private static final int GROUP_BYTES = 4;

    private Hex() {
    }

    /** Two hex digits per byte, no separators. */
    public static String encode(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        appendBytes(sb, data, 0, data.length);
        return sb.toString();
    }

    /** The low bits of value as exactly digits hex digits, zero-padded. */
    public static String encode(long value, int digits) {
        char[] out = new char[digits];
        for (int i = digits - 1; i >= 0; --i) {
            // Digits are filled from the right and higher bits are dropped: (0x12345, 4) gives
            // "2345".
            out[i] = DIGITS[(int) (value & 0xF)];
            // The unsigned shift makes digits beyond 16 read 0 for a negative value rather than F.
            value >>>= 4;
        }
        return new String(out);
    }

    /**
     * A hex dump, one line per 16 bytes: the offset, the bytes in hex, and the printable ASCII
     * characters (others as '.').
     */
    public static void encodeFormatted(PrefixedStringBuffer psb, byte[] data) {
        psb.lineEnd();
        for (int off = 0; off < data.length; off += FORMATTED_LINE_BYTES) {
            int end = Math.min(off + FORMATTED_LINE_BYTES, data.length);
            StringBuilder line = new StringBuilder(80);
            // The offset is shown as 4 digits, so from 0x10000 on only its low 4 digits appear.
            line.append(encode(off, 4)).append(": ");
            // A short last line is padded with three spaces per missing byte, so the ASCII column
            // lines up.
            for (int i = off; i < off + FORMATTED_LINE_BYTES; ++i) {
                if (i < end) {
                    appendBytes(line, data, i, 1);
                    line.append(' ');
                } else {
                    line.append("   ");
                }
            }
            line.append(' ');
            for (int i = off; i < end; ++i) {
                int c = data[i] & 0xFF;
                // Only 0x20 to 0x7E count as printable; control bytes and bytes from 0x7F on are
                // shown as '.'.
                line.append((0x20 <= c && c < 0x7F) ? (char) c : '.');
            }
            psb.appendln(line.toString());
        }
    }

    /** The bytes in hex, in groups of 4 bytes separated by a space, 16 bytes a line. */
    public static void encodeGrouped(PrefixedStringBuffer psb, byte[] data) {
        encodeGrouped(psb, data, 0);
    }

    /** As encodeGrouped(psb, data), from index start of data. */
    public static void encodeGrouped(PrefixedStringBuffer psb, byte[] data, int start) {
        psb.lineEnd();
        // Line and group boundaries are counted from start, not from index 0.
        for (int off = start; off < data.length; off += GROUPED_LINE_BYTES) {
            int end = Math.min(off + GROUPED_LINE_BYTES, data.length);
            StringBuilder line = new StringBuilder(40);
            for (int g = off; g < end; g += GROUP_BYTES) {
                if (g != off) line.append(' ');
                // The last group of a line is shorter than 4 bytes when fewer bytes remain.
                appendBytes(line, data, g, Math.min(GROUP_BYTES, end - g));
            }
            psb.appendln(line.toString());
        }
    }

    /** The bytes in hex on one line, in groups of group bytes separated by a space. */
    public static String encodeSimpleGrouped(byte[] data, int group) {
        StringBuilder sb = new StringBuilder(data.length * 3);
        // group must be at least 1 for the loop to advance.
        for (int g = 0; g < data.length; g += group) {
            if (0 != g) sb.append(' ');
            appendBytes(sb, data, g, Math.min(group, data.length - g));
        }
        return sb.toString();
    }

    private static void appendBytes(StringBuilder sb, byte[] data, int off, int len) {
        for (int i = off; i < off + len; ++i) {
            // Masking after >> 4 gives the high digit even for a negative byte.
            sb.append(DIGITS[(data[i] >> 4) & 0xF]).append(DIGITS[data[i] & 0xF]);
        }
    }
}
