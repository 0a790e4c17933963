/*
 * Reads an 8-byte directory entry as two 32-bit ints, an offset followed by a size, from the
 * reader's current position and advances the reader past both. The reserve area builds one to
 * locate the signature blob, and CabFile checks and uses the offset and size it holds.
 */
package com.minezo.datahandlers.windows.cabformat;

import com.minezo.datahandlers.windows.HdrBase;
import com.minezo.datahandlers.windows.util.Util;
import com.minezo.util.PrefixedStringBuffer;
import com.minezo.util.io.TmReader;

import java.io.IOException;

public class CabFileDataDirectory extends HdrBase {
	public static final int LENGTH = 8;

	private final int m_dwOffset;
	private final int m_dwSize;

	public static CabFileDataDirectory make(TmReader tbar) throws IOException {
		return new CabFileDataDirectory(tbar);
	}

	private CabFileDataDirectory(TmReader tbar) throws IOException {
		super(tbar.getOffset(), CabFileDataDirectory.class.getSimpleName());
		m_dwOffset = tbar.readInt();
		m_dwSize = tbar.readInt();
	}

	public void toString(PrefixedStringBuffer sb) {
		toStringDescLn(sb);
		PrefixedStringBuffer psb = sb.incremented();
		Util.appendHexVal(psb, "m_virtualAddress ",
				m_dwOffset).lineEnd();
		Util.appendHexVal(psb, "m_size           ",
				m_dwSize).lineEnd();
	}

	public int getLength() {
		return LENGTH;
	}
	
	public int getSizeField() {
		return m_dwSize;
	}
	
	public int getOffsetField() {
		return m_dwOffset;
	}
}
