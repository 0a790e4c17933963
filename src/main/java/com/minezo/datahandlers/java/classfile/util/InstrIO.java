package com.minezo.datahandlers.java.classfile.util;

import com.minezo.datahandlers.java.classfile.InstructionProcessingException;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Class for I/O of various byte levels.
 */
public abstract class InstrIO {
    private InstrIO() {
    }

    //Disable checkstyle.
    //CHECKSTYLE:OFF

    /**
     * Reads and returns an unsigned byte from the specified input stream.
     *
     * @param input The input stream from which to read.
     * @return The value read.
     * @throws IOException Thrown if there is a problem reading the byte from
     *                     the input.
     */
    public static short readU1(final InputStream input)
            throws IOException {
        // The value is 0 to 255. A short is used so it stays non-negative.
        return (short) readBigEndian(input, 1, false);
    }

    /**
     * Reads and returns an unsigned 16-bit (2-byte) value from the
     * specified input stream.
     *
     * @param input The input stream from which to read.
     * @return The value read.
     * @throws IOException Thrown if there is a problem reading the byte from
     *                     the input.
     */
    public static int readU2(final InputStream input)
            throws IOException {
        // The value is 0 to 65535, which fits in an int without sign loss.
        return (int) readBigEndian(input, 2, false);
    }

    /**
     * Reads and returns an unsigned 32-bit (4-byte) value from the
     * specified input stream.
     *
     * @param input The input stream from which to read.
     * @return The value read.
     * @throws IOException Thrown if there is a problem reading the byte from
     *                     the input.
     */
    public static long readU4(final InputStream input)
            throws IOException {
        // The value is 0 to 4294967295, so a long is needed.
        return readBigEndian(input, 4, false);
    }

    /**
     * Reads and returns an unsigned 64-bit (8-byte) value from the
     * specified input stream.
     *
     * @param input The input stream from which to read.
     * @return The value read.
     * @throws IOException Thrown if there is a problem reading the byte from
     *                     the input.
     */
    public static long readU8(final InputStream input)
            throws IOException {
        // For 8 bytes the full 64 bits fill the long. A top bit of 1 therefore comes back as a
        // negative long.
        return readBigEndian(input, 8, false);
    }


    /**
     * Reads and returns a signed byte from the specified input stream.
     *
     * @param input The input stream from which to read.
     * @return The value read.
     * @throws IOException Thrown if there is a problem reading the byte from
     *                     the input.
     */
    public static byte readS1(final InputStream input)
            throws IOException {
        // The one byte is read as 0 to 255, and the narrowing cast turns 0x80 to 0xff into -128 to
        // -1.
        return (byte) readBigEndian(input, 1, true);
    }

    /**
     * Reads and returns a signed 16-bit (2-byte) value from the
     * specified input stream.
     *
     * @param input The input stream from which to read.
     * @return The value read.
     * @throws IOException Thrown if there is a problem reading the byte from
     *                     the input.
     */
    public static short readS2(final InputStream input)
            throws IOException {
        // A value read as 0xfffe (65534) narrows to the short -2. The signedness comes only from
        // this cast.
        return (short) readBigEndian(input, 2, true);
    }

    /**
     * Reads and returns a signed 32-bit (4-byte) value from the
     * specified input stream.
     *
     * @param input The input stream from which to read.
     * @return The value read.
     * @throws IOException Thrown if there is a problem reading the byte from
     *                     the input.
     */
    public static int readS4(final InputStream input)
            throws IOException {
        // A value read as 0xffffffff narrows to the int -1.
        return (int) readBigEndian(input, 4, true);
    }

    /**
     * Reads and returns a signed 64-bit (8-byte) value from the
     * specified input stream.
     *
     * @param input The input stream from which to read.
     * @return The value read.
     * @throws IOException Thrown if there is a problem reading the byte from
     *                     the input.
     */
    public static long readS8(final InputStream input)
            throws IOException {
        return readBigEndian(input, 8, true);
    }
    //CHECKSTYLE:ON

    /**
     * Reads in the specified number of bytes and returns them as an
     * array of {@code byte}s.
     *
     * @param input  The input stream from which to read.
     * @param nBytes The number of bytes to read in.
     * @return An array containing the values read in.
     * @throws IOException Thrown if there is a problem reading the bytes from
     *                     the input.
     */
    public static byte[] readBytes(final InputStream input,
                                   final int nBytes) throws IOException {
        // A negative nBytes makes the array allocation throw. Zero returns an empty array without
        // reading.
        byte[] ret = new byte[nBytes];

        // A single read may return fewer bytes than requested.
        int bytesRead = 0;
        // The loop repeats until all nBytes bytes are present, because one read may return fewer.
        // A short stream ends with EOFException, and bytes consumed before that are lost to the
        // caller.
        while (bytesRead < nBytes) {
            // Each read fills the array from the current position, so no earlier bytes are
            // overwritten.
            int count = input.read(ret, bytesRead, nBytes - bytesRead);
            if (count == -1) {
                throw new EOFException("Unexpected EOF reading " + nBytes
                        + " bytes");
            }
            bytesRead += count;
        }

        return ret;
    }

    /**
     * Reads in the specified number of bytes, interprets them as a
     * big-endian sequence, and returns them.
     *
     * @param input  The input stream from which to read.
     * @param nBytes The number of bytes to read in.
     * @param dbgSigned Boolean value to represent whether the of data was
     *                  signed or not.  For debug purposes only.
     * @return The value read, as a {@code long}.
     * @throws IOException Thrown if there is a problem reading the bytes from
     *                     the input.
     */
    private static long readBigEndian(final InputStream input,
                                      final int nBytes, final boolean dbgSigned)
            throws IOException {
        // Bytes are accumulated most significant first. The result is always the non-negative
        // unsigned value of the nBytes bytes, except when nBytes is 8 and the top bit is set.
        // Callers get signed values by narrowing this result.
        long ret = 0;

        for (int i = 0; i < nBytes; i++) {
            // InputStream.read() returns 0 to 255, or -1 at end of stream. Because of that range,
            // ch can be ORed in without masking.
            int ch = input.read();

            // End of stream.
            if (ch == -1) {
                // dbgSigned only changes the wording of the EOF message. It has no effect on the
                // value returned.
                String un = dbgSigned ? "" : "un";
                throw new EOFException("Unexpected EOF reading " + nBytes
                        + " " + un + "signed bytes");
            }

            // For the bytes 0x12 0x34 this gives 0x12, then 0x1234.
            ret = (ret << 8) | ch;
        }

        return ret;
    }

    //Disable checkstyle.
    //CHECKSTYLE:OFF

    /**
     * Reads and returns an unsigned byte from the specified input array.
     *
     * @param input The input array from which to read.
     * @param off The offset from the start of {@code input} from which to
     *            read the value.
     * @return The value read.
     * @throws InstructionProcessingException Thrown if there are not enough
     *                                        bytes to be read from the input.
     */
    public static short readU1(final byte[] input, final int off)
            throws InstructionProcessingException {
        return (short) readBigEndian(input, off, 1);
    }

    /**
     * Reads and returns an unsigned 16-bit (2-byte) value from the
     * specified input array.
     *
     * @param input The input array from which to read.
     * @param off The offset from the start of {@code input} from which to
     *            read the value.
     * @return The value read.
     * @throws InstructionProcessingException Thrown if there are not enough
     *                                        bytes to be read from the input.
     */
    public static int readU2(final byte[] input, final int off)
            throws InstructionProcessingException {
        return (int) readBigEndian(input, off, 2);
    }

    /**
     * Reads and returns an unsigned 32-bit (4-byte) value from the
     * specified input array.
     *
     * @param input The input array from which to read.
     * @param off The offset from the start of {@code input} from which to
     *            read the value.
     * @return The value read.
     * @throws InstructionProcessingException Thrown if there are not enough
     *                                        bytes to be read from the input.
     */
    public static long readU4(final byte[] input, final int off)
            throws InstructionProcessingException {
        return readBigEndian(input, off, 4);
    }

    /**
     * Reads and returns an unsigned 64-bit (8-byte) value from the
     * specified input array.
     *
     * @param input The input array from which to read.
     * @param off The offset from the start of {@code input} from which to
     *            read the value.
     * @return The value read.
     * @throws InstructionProcessingException Thrown if there are not enough
     *                                        bytes to be read from the input.
     */
    public static long readU8(final byte[] input, final int off)
            throws InstructionProcessingException {
        return readBigEndian(input, off, 8);
    }


    /**
     * Reads and returns a signed byte from the specified input array.
     *
     * @param input The input array from which to read.
     * @param off The offset from the start of {@code input} from which to
     *            read the value.
     * @return The value read.
     * @throws InstructionProcessingException Thrown if there are not enough
     *                                        bytes to be read from the input.
     */
    public static byte readS1(final byte[] input, final int off)
            throws InstructionProcessingException {
        // The unsigned byte read here narrows to the signed range -128 to 127.
        return (byte) readBigEndian(input, off, 1);
    }

    /**
     * Reads and returns a signed 16-bit (2-byte) value from the
     * specified input array.
     *
     * @param input The input array from which to read.
     * @param off The offset from the start of {@code input} from which to
     *            read the value.
     * @return The value read.
     * @throws InstructionProcessingException Thrown if there are not enough
     *                                        bytes to be read from the input.
     */
    public static short readS2(final byte[] input, final int off)
            throws InstructionProcessingException {
        // The unsigned 16-bit read here narrows to a short. For example, 0x8000 becomes -32768.
        return (short) readBigEndian(input, off, 2);
    }

    /**
     * Reads and returns a signed 32-bit (4-byte) value from the
     * specified input array.
     *
     * @param input The input array from which to read.
     * @param off The offset from the start of {@code input} from which to
     *            read the value.
     * @return The value read.
     * @throws InstructionProcessingException Thrown if there are not enough
     *                                        bytes to be read from the input.
     */
    public static int readS4(final byte[] input, final int off)
            throws InstructionProcessingException {
        return (int) readBigEndian(input, off, 4);
    }

    /**
     * Reads and returns a signed 64-bit (8-byte) value from the
     * specified input array.
     *
     * @param input The input array from which to read.
     * @param off The offset from the start of {@code input} from which to
     *            read the value.
     * @return The value read.
     * @throws InstructionProcessingException Thrown if there are not enough
     *                                        bytes to be read from the input.
     */
    public static long readS8(final byte[] input, final int off)
            throws InstructionProcessingException {
        return readBigEndian(input, off, 8);
    }
    //CHECKSTYLE:ON

    /**
     * Reads in the specified number of bytes and returns them as an
     * array of {@code byte}s.
     *
     * @param input The input array from which to read.
     * @param off The offset from the start of {@code input} from which to
     *            read the value.
     * @param nBytes The number of bytes to read in.
     * @return An array containing the values read in.
     * @throws InstructionProcessingException Thrown if there are not enough
     *                                        bytes to be read from the input.
     */
    public static byte[] readBytes(final byte[] input, final int off,
                                   final int nBytes)
            throws InstructionProcessingException {
        // Checking up front means nothing is copied when the array is too short. The message
        // reports the needed end position, off + nBytes.
        if (input.length < off + nBytes) {
            throw new InstructionProcessingException("Supplied data"
                    + " too small: size - " + input.length
                    + "; needed " + (off + nBytes));
        }

        byte[] ret = new byte[nBytes];
        System.arraycopy(input, off, ret, 0, nBytes);
        return ret;
    }

    /**
     * Reads in the specified number of bytes, interprets them as a
     * big-endian sequence, and returns them.
     *
     * @param input The input array from which to read.
     * @param off The offset from the start of {@code input} from which to
     *            read the value.
     * @param nBytes The number of bytes to read in.
     * @return The value read, as a {@code long}.
     * @throws InstructionProcessingException Thrown if there are not enough
     *                                        bytes to be read from the input.
     */
    static long readBigEndian(final byte[] input, final int off,
                              final int nBytes)
            throws InstructionProcessingException {
        // The range check runs before the loop, so indexing input always stays within bounds.
        if (input.length < off + nBytes) {
            throw new InstructionProcessingException("Supplied data"
                    + " too small: size - " + input.length
                    + "; needed " + (off + nBytes));
        }

        long ret = 0;

        for (int i = 0; i < nBytes; i++) {
            // The & 0xff undoes Java's sign extension of byte. Without it, a byte like 0x80 would
            // become -128 and set all the higher bits of ret.
            int ch = input[off + i] & 0xff;
            ret = (ret << 8) | ch;
        }

        return ret;
    }

    /**
     * Writes the 1-byte input integer to a binary stream.
     *
     * @param output The output stream to which to write.
     * @param val The input integer.
     * @throws IOException Thrown if there is a problem writing the value
     *                     to the output stream.
     */
    public static void writeU1(final OutputStream output, final short val)
            throws IOException {
        // Only the low 8 bits of val are written. For example, 0x1ff writes 0xff.
        writeBigEndian(output, (long) val, 1);
    }

    /**
     * Writes the 2-byte input integer to a binary stream.
     *
     * @param output The output stream to which to write.
     * @param val The input integer.
     * @throws IOException Thrown if there is a problem writing the value
     *                     to the output stream.
     */
    public static void writeU2(final OutputStream output, final int val)
            throws IOException {
        writeBigEndian(output, (long) val, 2);
    }

    /**
     * Writes the 4-byte input integer to a binary stream.
     *
     * @param output The output stream to which to write.
     * @param val The input integer.
     * @throws IOException Thrown if there is a problem writing the value
     *                     to the output stream.
     */
    public static void writeU4(final OutputStream output, final long val)
            throws IOException {
        writeBigEndian(output, val, 4);
    }

    /**
     * Writes the 8-byte input integer to a binary stream.
     *
     * @param output The output stream to which to write.
     * @param val The input integer.
     * @throws IOException Thrown if there is a problem writing the value
     *                     to the output stream.
     */
    public static void writeU8(final OutputStream output, final long val)
            throws IOException {
        writeBigEndian(output, val, 8);
    }

    /**
     * Writes the 1-byte input integer to a binary stream.
     *
     * @param output The output stream to which to write.
     * @param val The input integer.
     * @throws IOException Thrown if there is a problem writing the value
     *                     to the output stream.
     */
    public static void writeS1(final OutputStream output, final byte val)
            throws IOException {
        // A negative byte widens to a sign-extended long, and its low byte is written unchanged.
        // For example, -1 writes 0xff.
        writeBigEndian(output, (long) val, 1);
    }

    /**
     * Writes the 2-byte input integer to a binary stream.
     *
     * @param output The output stream to which to write.
     * @param val The input integer.
     * @throws IOException Thrown if there is a problem writing the value
     *                     to the output stream.
     */
    public static void writeS2(final OutputStream output, final short val)
            throws IOException {
        // A negative short writes its two's-complement bytes. For example, -2 writes ff fe.
        writeBigEndian(output, (long) val, 2);
    }

    /**
     * Writes the 4-byte input integer to a binary stream.
     *
     * @param output The output stream to which to write.
     * @param val The input integer.
     * @throws IOException Thrown if there is a problem writing the value
     *                     to the output stream.
     */
    public static void writeS4(final OutputStream output, final int val)
            throws IOException {
        writeBigEndian(output, val, 4);
    }

    /**
     * Writes the 8-byte input integer to a binary stream.
     *
     * @param output The output stream to which to write.
     * @param val The input integer.
     * @throws IOException Thrown if there is a problem writing the value
     *                     to the output stream.
     */
    public static void writeS8(final OutputStream output, final long val)
            throws IOException {
        writeBigEndian(output, val, 8);
    }

    /**
     * Writes the input bytes to a binary stream.
     *
     * @param output The output stream to which to write.
     * @param data The input bytes.
     * @throws IOException Thrown if there is a problem writing the value
     *                     to the output stream.
     */
    public static void writeBytes(final OutputStream output,
                                  final byte[] data) throws IOException {
        output.write(data);
    }


    /**
     * Stores the value {@code val} in big-endian byte order, using
     * the specified number of bytes.
     *
     * @param output The output stream to which to write.
     * @param val   The {@code long} value to write.
     * @param nBytes The number of bytes to write it out with.
     * @throws IOException Thrown if there is a problem writing the value
     *                     to the output stream.
     */
    private static void writeBigEndian(final OutputStream output,
                                       final long val, final int nBytes)
            throws IOException {
        // The mask is positioned on the most significant byte of the nBytes-byte field. For nBytes
        // = 4 it ends at 0xff000000.
        long mask = 0xff;

        for (int i = 1; i < nBytes; i++) {
            mask <<= 8;
        }

        // This writes most significant byte first. For val = 0x01020304 and nBytes = 4 the stream
        // receives 01 02 03 04. Higher bits of val are ignored.
        for (int i = 0; i < nBytes; i++) {
            // After an arithmetic shift of a negative mask (nBytes = 8), this value can carry bits
            // above the current byte. OutputStream.write(int) writes only the low 8 bits, so the
            // byte that reaches the stream is the right one.
            int byteVal = (int) ((val & mask) >> (8 * (nBytes - i - 1)));
            output.write(byteVal);
            mask >>= 8;
        }
    }

    /**
     * Writes the 1-byte input integer to a binary byte array.
     *
     * @param output The output array to which to write.
     * @param off The offset from the start of {@code output} to which to
     *            write the value.
     * @param val The input integer.
     * @throws InstructionProcessingException Thrown if there are not enough
     *                                        bytes in the output array.
     */
    public static void writeU1(final byte[] output, final int off,
                               final short val)
            throws InstructionProcessingException {
        writeBigEndian(output, off, (long) val, 1);
    }

    /**
     * Writes the 2-byte input integer to a binary byte array.
     *
     * @param output The output array to which to write.
     * @param off The offset from the start of {@code output} to which to
     *            write the value.
     * @param val The input integer.
     * @throws InstructionProcessingException Thrown if there are not enough
     *                                        bytes in the output array.
     */
    public static void writeU2(final byte[] output, final int off,
                               final int val)
            throws InstructionProcessingException {
        writeBigEndian(output, off, (long) val, 2);
    }

    /**
     * Writes the 4-byte input integer to a binary byte array.
     *
     * @param output The output array to which to write.
     * @param off The offset from the start of {@code output} to which to
     *            write the value.
     * @param val The input integer.
     * @throws InstructionProcessingException Thrown if there are not enough
     *                                        bytes in the output array.
     */
    public static void writeU4(final byte[] output, final int off,
                               final long val)
            throws InstructionProcessingException {
        writeBigEndian(output, off, val, 4);
    }

    /**
     * Writes the 8-byte input integer to a binary byte array.
     *
     * @param output The output array to which to write.
     * @param off The offset from the start of {@code output} to which to
     *            write the value.
     * @param val The input integer.
     * @throws InstructionProcessingException Thrown if there are not enough
     *                                        bytes in the output array.
     */
    public static void writeU8(final byte[] output, final int off,
                               final long val)
            throws InstructionProcessingException {
        writeBigEndian(output, off, val, 8);
    }

    /**
     * Writes the 1-byte input integer to a binary byte array.
     *
     * @param output The output array to which to write.
     * @param off The offset from the start of {@code output} to which to
     *            write the value.
     * @param val The input integer.
     * @throws InstructionProcessingException Thrown if there are not enough
     *                                        bytes in the output array.
     */
    public static void writeS1(final byte[] output, final int off,
                               final byte val)
            throws InstructionProcessingException {
        writeBigEndian(output, off, (long) val, 1);
    }

    /**
     * Writes the 2-byte input integer to a binary byte array.
     *
     * @param output The output array to which to write.
     * @param off The offset from the start of {@code output} to which to
     *            write the value.
     * @param val The input integer.
     * @throws InstructionProcessingException Thrown if there are not enough
     *                                        bytes in the output array.
     */
    public static void writeS2(final byte[] output, final int off,
                               final short val)
            throws InstructionProcessingException {
        writeBigEndian(output, off, (long) val, 2);
    }

    /**
     * Writes the 4-byte input integer to a binary byte array.
     *
     * @param output The output array to which to write.
     * @param off The offset from the start of {@code output} to which to
     *            write the value.
     * @param val The input integer.
     * @throws InstructionProcessingException Thrown if there are not enough
     *                                        bytes in the output array.
     */
    public static void writeS4(final byte[] output, final int off,
                               final int val)
            throws InstructionProcessingException {
        writeBigEndian(output, off, val, 4);
    }

    /**
     * Writes the 8-byte input integer to a binary byte array.
     *
     * @param output The output array to which to write.
     * @param off The offset from the start of {@code output} to which to
     *            write the value.
     * @param val The input integer.
     * @throws InstructionProcessingException Thrown if there are not enough
     *                                        bytes in the output array.
     */
    public static void writeS8(final byte[] output, final int off,
                               final long val)
            throws InstructionProcessingException {
        writeBigEndian(output, off, val, 8);
    }

    /**
     * Writes the input bytes to a binary byte array.
     *
     * @param output The output array to which to write.
     * @param off The offset from the start of {@code output} to which to
     *            write {@code data}.
     * @param data The input bytes.
     * @throws InstructionProcessingException Thrown if there are not enough
     *                                        bytes in the output array.
     */
    public static void writeBytes(final byte[] output, final int off,
                                  final byte[] data)
            throws InstructionProcessingException {
        // The buffer size is checked before copying, so output is left untouched when data does
        // not fit after off.
        if (output.length < off + data.length) {
            throw new InstructionProcessingException("Supplied buffer"
                    + " too small: size - " + output.length
                    + "; needed " + (off + data.length));
        }

        System.arraycopy(data, 0, output, off, data.length);
    }


    /**
     * Stores the value {@code val} in big-endian byte order, using
     * the specified number of bytes.
     *
     * @param output The output array to which to write.
     * @param off The offset from the start of {@code output} to which to
     *            write the value.
     * @param val   The {@code long} value to write.
     * @param nBytes The number of bytes to write it out with,
     *               from 0 to 8.
     * @throws InstructionProcessingException Thrown if there are not enough
     *                                        bytes in the output array or
     *                                        {@code nBytes} is out of range.
     */
    static void writeBigEndian(final byte[] output, final int off,
                               final long val, final int nBytes)
            throws InstructionProcessingException {
        // This rejects a write that would run past the end of output before any byte is changed.
        if (output.length < off + nBytes) {
            throw new InstructionProcessingException("Supplied buffer"
                    + " too small: size - " + output.length
                    + "; needed " + (off + nBytes));
        }

        // nBytes is checked only after the size check. A negative count passes that check and is
        // rejected here; zero is accepted and writes nothing.
        if ((0 > nBytes) || (8 < nBytes)) {
            throw new InstructionProcessingException("Bytes to write count"
                + " is less than zero or longer than 8 bytes: " + nBytes);
        }

        // The mask starts on the lowest byte and is shifted up to the most significant byte to be
        // written. For nBytes = 2 it ends at 0xff00.
        long mask = 0xff;

        for (int i = 1; i < nBytes; i++) {
            mask <<= 8;
        }

        // Bytes go out most significant first. For val = 0x1234 and nBytes = 2, output[off] = 0x12
        // and output[off + 1] = 0x34. Bits of val above nBytes bytes are dropped.
        for (int i = 0; i < nBytes; i++) {
            // For nBytes = 8 the mask starts negative, so the right shifts extend the sign and the
            // mask can keep higher bits. The cast to byte keeps only the low 8 bits, and those are
            // the intended byte, so the result is still correct.
            output[off + i] =
                (byte) ((val & mask) >> (8 * (nBytes - i - 1)));
            mask >>= 8;
        }
    }
}
