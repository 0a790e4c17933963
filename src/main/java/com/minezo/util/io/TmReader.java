package com.minezo.util.io;

import java.io.EOFException;
import java.io.IOException;
import java.security.DigestException;
import java.security.MessageDigest;

/**
 * Random-access reading of little-endian binary data with a current offset.
 */
public abstract class TmReader {
    /**
     * Not checked when set, so it may lie outside the data. Reads then throw EOFException.
     */
    private long m_offset;

    /** The length of the data. */
    public abstract long getLength();

    /** Reads len bytes at absolute position pos into b at off; the range must lie in the data. */
    protected abstract void readAt(long pos, byte[] b, int off, int len) throws IOException;

    /** A reader of the same data with its own offset. */
    public abstract TmReader duplicate();

    /** Releases the data; a failure to do so is ignored. */
    public abstract void close();

    public long getOffset() {
        return m_offset;
    }

    public void setOffset(long offset) {
        m_offset = offset;
    }

    public void incrementOffset(long delta) {
        m_offset += delta;
    }

    /** Back to offset 0. */
    public void reset() {
        m_offset = 0;
    }

    /** The bytes from the offset to the end. */
    public long remaining() {
        // The offset may be past the end; this then gives 0, not a negative count.
        return Math.max(0, getLength() - m_offset);
    }

    public boolean isValidOffset(long offset) {
        // The length itself is not a valid offset, but a range may end there.
        return 0 <= offset && offset < getLength();
    }

    public boolean isValidRange(long offset, int len) {
        // Summed in long, so offset + len cannot overflow an int. A range at length - 4 with len 4
        // is valid.
        return 0 <= offset && 0 <= len && offset + len <= getLength();
    }

    public byte readByte() throws IOException {
        return take(1)[0];
    }

    public int readUnsignedByte() throws IOException {
        return take(1)[0] & 0xFF;
    }

    public int readUnsignedShort() throws IOException {
        byte[] b = take(2);
        // Low byte first: the bytes 0x34 0x12 give 0x1234.
        return (b[0] & 0xFF) | ((b[1] & 0xFF) << 8);
    }

    public int readInt() throws IOException {
        byte[] b = take(4);
        // The result is signed: four 0xFF bytes give -1.
        return (b[0] & 0xFF) | ((b[1] & 0xFF) << 8) | ((b[2] & 0xFF) << 16) | ((b[3] & 0xFF) << 24);
    }

    public long readLong() throws IOException {
        byte[] b = take(8);
        long rv = 0;
        // Shifts in from the last byte, so b[7] ends up most significant.
        for (int i = 7; i >= 0; --i) rv = (rv << 8) | (b[i] & 0xFF);
        return rv;
    }

    public byte[] readBytes(int len) throws IOException {
        return take(len);
    }

    public void readFully(byte[] b) throws IOException {
        check(m_offset, b.length);
        readAt(m_offset, b, 0, b.length);
        m_offset += b.length;
    }

    public void skipBytes(int n) throws IOException {
        check(m_offset, n);
        m_offset += n;
    }

    /**
     * Moves the offset past the next byte equal to value.
     *
     * @return false (the offset then at the end) if there is no such byte
     */
    public boolean skipToByteAfter(int value) throws IOException {
        byte[] b = new byte[1];
        long len = getLength();
        while (m_offset < len) {
            // The offset moves past every byte read, the match included. It ends at the length
            // when nothing matches. Only the low 8 bits of value count, so -1 matches 0xFF.
            readAt(m_offset++, b, 0, 1);
            if ((b[0] & 0xFF) == (value & 0xFF)) return true;
        }
        return false;
    }

    /**
     * Feeds len bytes starting relOffset bytes after the offset to md; the offset does not move.
     */
    public void digestRange(MessageDigest md, long relOffset, long len) throws IOException, DigestException {
        // relOffset may be negative; only the absolute range has to lie within the data.
        if (0 > len) throw new DigestException("Negative digest length " + len);
        long pos = m_offset + relOffset;
        if (0 > pos || pos + len > getLength()) {
            throw new EOFException("Digest range " + pos + "+" + len + " beyond data length " + getLength());
        }
        // The buffer holds at most 64 KiB. With len 0 nothing is fed to md.
        byte[] buf = new byte[(int) Math.min(len, 65536)];
        while (0 < len) {
            int n = (int) Math.min(len, buf.length);
            readAt(pos, buf, 0, n);
            md.update(buf, 0, n);
            pos += n;
            len -= n;
        }
    }

    private byte[] take(int len) throws IOException {
        // Checked before allocating, so a negative or too large len throws EOFException. The
        // offset moves only after a successful read.
        check(m_offset, len);
        byte[] b = new byte[len];
        readAt(m_offset, b, 0, len);
        m_offset += len;
        return b;
    }

    private void check(long pos, int len) throws IOException {
        if (0 > len || 0 > pos || pos + len > getLength()) {
            throw new EOFException("Read of " + len + " bytes at offset " + pos + " beyond data length " + getLength());
        }
    }
}
