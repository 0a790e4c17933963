/*
 * Parses PE import lookup table entries, each a 4-byte value in the 32-bit form or an 8-byte value
 * in the 64-bit form. parseArray walks the table from a virtual address plus an adjustment. It
 * parses one entry per slot until it reaches a zero value or the end of readable data, then
 * restores the reader's position. Each entry uses its top bit to decide between an import by
 * ordinal, keeping the low bits, and an import by name, parsing the HintNameTableEntry at the
 * address the value holds.
 */
package com.minezo.datahandlers.windows.peformat;

import com.minezo.datahandlers.windows.HdrBase;
import com.minezo.datahandlers.windows.util.Util;
import com.minezo.util.Hex;
import com.minezo.util.PrefixedStringBuffer;
import com.minezo.util.io.TmReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImportLookupEntry extends HdrBase {

    /**
     * Flag bits for an import by ordinal: bit 63 in the 64-bit form and bit 31 (0x80000000) in the
     * 32-bit form.
     */
    private static final long MASK_64BIT = Long.MIN_VALUE;
    private static final long MASK_32BIT
        = (0xFFFFFFFFL & (0x80000000L));

    private final int m_len;

    /* entry 00000000 is Terminal entry */
    private final long m_value;
    /**
     * Set to -1 for an entry that is terminal or that imports by name.
     */
    private final long m_ordinal;

    private final HintNameTableEntry m_name;

    /**
     * Parse array of entries.
     * Note: returns null if vaddr <= 0 or the adjusted offset is invalid.
     */
    public static ImportLookupEntry[] parseArray(
        TmReader tbar, int vaddr,
        boolean is32bit, int addrAdjust)
    throws IOException {

        if (0 >= vaddr)
            return null;

        final long origOffset = tbar.getOffset();
        // The table address becomes a reader offset by adding addrAdjust, the same adjustment
        // later passed to each entry for its name lookup.
        final int offset = vaddr + addrAdjust;

        if (!tbar.isValidOffset(offset))
            return null;

        final int len = is32bit ? 4 : 8;

        List<ImportLookupEntry> ents
            = new ArrayList<ImportLookupEntry>();

        long nextOffset = offset;

        // Stops at the first zero entry or when fewer than len bytes remain. If the first slot
        // already stops the loop, the result is an empty array rather than null.
        while (true) {

            if (!tbar.isValidRange(nextOffset, len))
                break;

            // Seeking to the computed slot on each pass keeps the stride at len bytes, whatever
            // position parsing leaves the reader at.
            tbar.setOffset(nextOffset);

            ImportLookupEntry ent
                = ImportLookupEntry.parse(tbar, is32bit, addrAdjust);

            if (ent.isTerminal())
                break;

            ents.add(ent);

            nextOffset += len;
        }

        // Puts the reader back where the caller had it, so a normal return leaves the position
        // unchanged.
        tbar.setOffset(origOffset);

        ImportLookupEntry[] ret
            = new ImportLookupEntry[ents.size()];

        ents.toArray(ret);

        return ret;
    }

    public static ImportLookupEntry parse(
        TmReader tbar, boolean is32bit, int addrAdjust)
    throws IOException
    { return new ImportLookupEntry(tbar, is32bit, addrAdjust); }

    private ImportLookupEntry(
        TmReader tbar, boolean is32bit, int addrAdjust)
    throws IOException {

        super(tbar.getOffset(), "ImportLookupEntry");

        final boolean isOrdinal;
        final long mask;

        if (is32bit) {

            // Zero-extended so that bit 31 is tested within a positive long.
            m_value = (0xFFFFFFFFL & ((long) tbar.readInt()));
            isOrdinal = (0L != (m_value & MASK_32BIT));
            mask = MASK_32BIT;
            m_len = 4;

        } else {

            m_value = tbar.readLong();
            isOrdinal = (0L != (m_value & MASK_64BIT));
            mask = MASK_64BIT;
            m_len = 8;
        }

        /* entry 00000000 is Terminal entry */
        if (0L == m_value) {

            m_ordinal = -1L;
            m_name = null;

        } else if (isOrdinal) {

            // Example: the 32-bit value 0x80000010 has bit 31 cleared and gives ordinal 16.
            m_ordinal = ((~mask) & m_value);
            m_name = null;

        } else {

            m_ordinal = -1L;
            // Otherwise the value itself is an address; it is cast to int and adjusted in the same
            // way as the table address.
            m_name
                = HintNameTableEntry
                        .parse(tbar, (int) m_value, addrAdjust);
        }
    }

    @Override
    public void toString(PrefixedStringBuffer sb) {

        toStringDesc(sb);

        Util.appendVal(sb, "m_value 0x", Hex.encode(m_value, 8));

        // A terminal entry prints only its value; an ordinal entry adds the ordinal, and a name
        // entry adds its hint/name text.
        if (0L == m_value) {// entry 00000000 is Terminal entry

            sb.lineEnd();

        } else if (-1L != m_ordinal) {

            sb.append(" - ");
            Util.appendVal(sb, "m_ordinal ", m_ordinal).lineEnd();

        } else if (null != m_name) {

            sb.append(" -                 ");

            m_name.appendString(sb);
            sb.lineEnd();
        }
    }

    public boolean isTerminal() { return (0L == m_value); }

    @Override
    public int getLength() { return m_len; }
}
