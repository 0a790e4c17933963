/*
 * Base for header records that know their start offset and a description, while subclasses supply
 * the length and the text dump. The helpers write the description followed by the offset in hex,
 * in the form desc[0x…]:, and toString() renders through the subclass's
 * toString(PrefixedStringBuffer).
 */
package com.minezo.datahandlers.windows;

import com.minezo.util.Hex;
import com.minezo.util.PrefixedStringBuffer;

public abstract class HdrBase {
    private final long m_startOffset;

    private final String m_desc;

    protected HdrBase(long startOffset, String desc) {
        m_startOffset = startOffset;
        m_desc = desc;
    }

    public abstract int getLength();

    public abstract void toString(PrefixedStringBuffer psb);

    /**
     * returns starting offset
     */
    public long getStartOffset() {
        return m_startOffset;
    }

    public String getDesc() {
        return m_desc;
    }

    protected void toStringDescLn(PrefixedStringBuffer psb) {
        // Prints the offset with Long.toHexString and no padding, unlike the two helpers below,
        // which pass width 8 to Hex.encode.
        psb.lineEnd().append(m_desc).append("[0x").append(Long.toHexString(m_startOffset)).append("]:").lineEnd();
    }

    protected void toStringDesc(PrefixedStringBuffer psb) {
        psb.lineEnd().append(m_desc).append("[0x").append(Hex.encode(m_startOffset, 8)).append("]: ");
    }

    protected void appendDesc(PrefixedStringBuffer psb) {
        psb.append(m_desc).append("[0x").append(Hex.encode(m_startOffset, 8)).append("]: ");
    }

    public String toString() {
        PrefixedStringBuffer sb = new PrefixedStringBuffer();
        toString(sb);
        return sb.toString();
    }
}
