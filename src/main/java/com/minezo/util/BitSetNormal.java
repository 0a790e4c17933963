package com.minezo.util;

/**
 * Flags held in an int, tested with the BitDef's mask.
 */
public class BitSetNormal implements BitSet {
    private final int m_flags;

    public BitSetNormal(int flags) {
        m_flags = flags;
    }

    public boolean isSet(BitDef bd) {
        int mask = bd.getMask();
        // A zero mask, which a bit index of 32 or more has, never counts as set.
        return 0 != mask && mask == (m_flags & mask);
    }
}
