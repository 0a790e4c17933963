package com.minezo.util;

/**
 * A set of flags defined by BitDefs.
 */
public interface BitSet {
    /**
     * Returns false for a flag this set has no position for.
     */
    boolean isSet(BitDef bd);
}
