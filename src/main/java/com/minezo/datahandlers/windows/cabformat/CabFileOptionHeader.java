package com.minezo.datahandlers.windows.cabformat;

import com.minezo.datahandlers.windows.HdrBase;
import com.minezo.datahandlers.windows.util.Util;
import com.minezo.util.PrefixedStringBuffer;
import com.minezo.util.io.TmReader;

import java.io.IOException;

/**
 * Holds the fixed 4-byte block read after the header when the reserve flag is set.
 */
public class CabFileOptionHeader extends HdrBase {
	public static final int LENGTH = 4;

	//(optional) size of per-cabinet reserved area
	private final int m_cbCFHeader;
	//(optional) size of per-folder reserved area
	private final int m_cbCFFolder;
	//(optional) size of per-datablock reserved area
	private final int m_cbCFData;

	public static CabFileOptionHeader make(TmReader tbar) throws IOException {
		return new CabFileOptionHeader(tbar);
	}

	/**
	 * The three fields are read in order: a 16-bit per-cabinet size, then one byte each for the
	 * per-folder and per-datablock sizes.
	 */
	private CabFileOptionHeader(TmReader tbar) throws IOException {
		super(tbar.getOffset(), CabFileOptionHeader.class.getSimpleName());
		m_cbCFHeader = tbar.readUnsignedShort();
		m_cbCFFolder = tbar.readUnsignedByte();
		m_cbCFData = tbar.readUnsignedByte();
	}

	public void toString(PrefixedStringBuffer sb) {
		toStringDescLn(sb);
		PrefixedStringBuffer psb = sb.incremented();
		Util.appendHexVal(psb, "m_cbCFHeader ", m_cbCFHeader).lineEnd();
		Util.appendHexVal(psb, "m_cbCFFolder ", m_cbCFFolder).lineEnd();
		Util.appendHexVal(psb, "m_cbCFData   ", m_cbCFData).lineEnd();
	}

	public int getLength() {
		return LENGTH;
	}

	/**
	 * Used while digesting, with the reader at the start of this block; the bytes are passed over
	 * without being read.
	 */
	public void skip(TmReader tbar) throws IOException {
		tbar.skipBytes(getLength());
	}

	/**
	 * CabFile reads this as the length of the reserve area; a value of zero means there is no
	 * signature.
	 */
	public int getPerCabinetReserveAreaSize() {
		return m_cbCFHeader;
	}
}
