/*
 * Reads one hint/name record from a TmReader: an unsigned 16-bit hint followed by an ASCII string,
 * with the record's byte length measured by how far the reader moved. parse checks the start
 * position, and the constructor moves the reader to offset plus addrAdjust and leaves it just past
 * the string, so callers that need their old position must restore it themselves.
 */
package com.minezo.datahandlers.windows.peformat;

import com.minezo.datahandlers.windows.HdrBase;
import com.minezo.datahandlers.windows.util.Util;
import com.minezo.util.Hex;
import com.minezo.util.PrefixedStringBuffer;
import com.minezo.util.io.TmReader;

import java.io.IOException;

public class HintNameTableEntry extends HdrBase {

	////////////////////////////////////////////////////////////////////////////////////
	// Member Data
	
	private final int m_hint;
	private final String m_name;
	private final int m_len;
	
	////////////////////////////////////////////////////////////////////////////////////
	//  Construction / Initialization
	
	public static HintNameTableEntry parse(final TmReader tbar, final int offset,
			final int addrAdjust) throws IOException {
		// A zero or negative offset gives null without touching the reader.
		if (0 >= offset) {
			return null;
		}
		// Only the first byte at the adjusted position is checked; the reads that follow rely on
		// the reader itself.
		if (!tbar.isValidOffset(offset + addrAdjust)) {
			return null;
		}
		return new HintNameTableEntry(tbar, offset, addrAdjust);
	}
	
	private HintNameTableEntry(final TmReader tbar, final int offset,
			final int addrAdjust) throws IOException {
		super(offset, "HintNameTableEntry");
		tbar.setOffset(offset + addrAdjust);
		m_hint = tbar.readUnsignedShort();
		// m_len below depends on this call leaving the reader just past the string.
		m_name = Util.readAsciiStringStrict(tbar, (int)(tbar.getOffset()));
		// Length spans hint plus name and terminator, e.g. offset 0x100, adjust 0, reader ending
		// at 0x10A gives 10. The difference is taken from the adjusted read position, so
		// addrAdjust is not included.
		m_len = (int)(tbar.getOffset() - (offset + addrAdjust));
	}
	
	////////////////////////////////////////////////////////////////////////////////////
	//  Methods

	@Override
	public int getLength() {
		return m_len;
	}

	@Override
	public void toString(PrefixedStringBuffer psb) {
		toStringDescLn(psb);
		PrefixedStringBuffer psb2 = psb.incremented();
		Util.appendHexVal(psb2, "m_hint   ", m_hint).lineEnd();
		Util.appendVal   (psb2, "m_name   ", m_name).lineEnd();
	}

	/**
	 * Single-line form for use inside a caller's line: the hint is always 4 hex digits and no line
	 * end is added.
	 */
	public void appendString(PrefixedStringBuffer psb) {
		Util.appendVal(psb, "m_hint 0x", Hex.encode(m_hint, 4));
		Util.appendVal(psb, ", m_name   ", m_name);
	}

}
