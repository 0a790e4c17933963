package com.minezo.util;

/**
 * A named flag: either a mask within an integer field of a given width (BitSetNormal), or a bit
 * index within a bit string, bit 0 being the most significant bit of the first byte
 * (BitSetByteArray).
 */
public class BitDef {
    private final int m_mask;
    private final int m_bitIndex;
    private final String m_shortName;
    private final String m_longName;

    /**
     * bitIndex is -1 for a mask definition, and mask is 0 for a bit index of 32 or more.
     */
    private BitDef(int mask, int bitIndex, String shortName, String longName) {
        m_mask = mask;
        m_bitIndex = bitIndex;
        m_shortName = shortName;
        m_longName = longName;
    }

    /** The mask in an integer field; for a bit index n it is 1 &lt;&lt; n. */
    int getMask() {
        return m_mask;
    }

    /** The bit index in a bit string, or -1 for a mask definition. */
    int getBitIndex() {
        return m_bitIndex;
    }

    public String toString() {
        return m_shortName;
    }

    /** Makes the definitions of one set of flags and describes which of them a BitSet has set. */
    public static class Mgr {
        private final java.util.List<BitDef> m_defs = new java.util.ArrayList<BitDef>();

        /** A flag given by its mask in a field of width bits. */
        public BitDef makeBitDef(int mask, int width, String name) {
            // A zero mask would match nothing, and bits at or above width lie outside the field.
            // For width 8, mask 0x100 fails because 0x100 >>> 8 is 1. From width 32 on, any
            // nonzero mask passes.
            if (0 == mask || (width < 32 && 0 != (mask >>> width))) {
                throw new TmInitializationRuntimeException("Invalid mask 0x" + Integer.toHexString(mask)
                        + " for a " + width + " bit field: " + name);
            }
            return add(new BitDef(mask, -1, name, name));
        }

        /** A flag given by its bit index in a bit string. */
        public BitDef makeBitDef(int bitIndex, String name) {
            return makeBitDef(bitIndex, name, name);
        }

        /** A flag given by its bit index, with a short name and a long (descriptive) name. */
        public BitDef makeBitDef(int bitIndex, String shortName, String longName) {
            // Negative indexes are rejected because -1 marks a mask definition.
            if (0 > bitIndex) {
                throw new TmInitializationRuntimeException("Invalid bit index " + bitIndex + ": " + shortName);
            }
            // An index of 32 or more has no int mask, and BitSetNormal never counts a mask of 0 as
            // set.
            int mask = (bitIndex < 32) ? (1 << bitIndex) : 0;
            return add(new BitDef(mask, bitIndex, shortName, longName));
        }

        /** Appends the short names of the flags set, separated by a space. */
        public void describeBitsSet(PrefixedStringBuffer psb, BitSet bits) {
            describeBitsSet(psb, bits, false);
        }

        /** Appends the names (the long names if longForm) of the flags set, separated by ", " in long form or a space. */
        public void describeBitsSet(PrefixedStringBuffer psb, BitSet bits, boolean longForm) {
            // Flags are listed in the order they were defined, not in bit order.
            boolean first = true;
            for (BitDef bd : m_defs) {
                if (!bits.isSet(bd)) continue;
                if (!first) psb.append(longForm ? ", " : " ");
                psb.append(longForm ? bd.m_longName : bd.m_shortName);
                first = false;
            }
        }

        /**
         * Synchronized so that definitions made from several threads do not corrupt the list.
         */
        private synchronized BitDef add(BitDef bd) {
            m_defs.add(bd);
            return bd;
        }
    }
}
