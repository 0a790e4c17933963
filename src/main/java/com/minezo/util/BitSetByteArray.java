package com.minezo.util;

/**
 * Flags held in a bit string (as in an ASN.1 BIT STRING): bit 0 is the most significant bit of
 * the first byte.
 */
public class BitSetByteArray implements BitSet {
    private byte[] m_bytes;
    private int m_bits;

    /** An empty bit string, for setting bits. */
    public BitSetByteArray() {
        m_bytes = new byte[0];
        m_bits = 0;
    }

    /** The bits of raw, the last unusedBitsInLastByte bits of its last byte not counting. */
    public BitSetByteArray(byte[] raw, int unusedBitsInLastByte) {
        m_bytes = raw.clone();
        // If there are more unused bits than bits, the result is zero bits, not a negative count.
        // Two bytes with 3 unused bits give 13 bits.
        m_bits = Math.max(0, raw.length * 8 - unusedBitsInLastByte);
    }

    public boolean isSet(BitDef bd) {
        int idx = bd.getBitIndex();
        if (0 > idx || idx >= m_bits) return false;
        // idx >> 3 picks the byte and 0x80 >> (idx & 7) picks the bit from the top; index 9 is
        // mask 0x40 of byte 1.
        return 0 != (m_bytes[idx >> 3] & (0x80 >> (idx & 7)));
    }

    public void setBit(BitDef bd) {
        int idx = bd.getBitIndex();
        if (0 > idx) throw new IllegalArgumentException("Not a bit string flag: " + bd);
        int need = (idx >> 3) + 1;
        // The array grows just enough to hold the byte of idx; the new bytes are zero.
        if (m_bytes.length < need) m_bytes = java.util.Arrays.copyOf(m_bytes, need);
        m_bytes[idx >> 3] |= (byte) (0x80 >> (idx & 7));
        if (idx >= m_bits) m_bits = idx + 1;
    }

    /** The bytes holding the significant bits. */
    public byte[] getBytes() {
        // (m_bits + 7) / 8 rounds up: 13 bits need 2 bytes.
        return java.util.Arrays.copyOf(m_bytes, (m_bits + 7) / 8);
    }

    /**
     * The number of bits up to and including the last bit set (DER leaves trailing zero bits of a
     * named bit list out), so getBytes().length * 8 - getSignificantBits() bits are unused.
     */
    public int getSignificantBits() {
        int bits = m_bits;
        while (0 < bits && 0 == (m_bytes[(bits - 1) >> 3] & (0x80 >> ((bits - 1) & 7)))) --bits;
        return bits;
    }
}
