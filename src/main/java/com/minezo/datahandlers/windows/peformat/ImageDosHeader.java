/*
 * Parses the 64-byte header at the reader's current position. make reads and checks the two-byte
 * signature, then the constructor reads the remaining fields in their fixed order as unsigned
 * shorts, two reserved short arrays and a final int. The constructor's read order is the file
 * layout, so adding, removing or reordering a read shifts every later field. The last field is
 * exposed through getExeHeaderOffsetAbsolute, and toString dumps every field in hex.
 */
package com.minezo.datahandlers.windows.peformat;

import com.minezo.datahandlers.windows.HdrBase;
import com.minezo.datahandlers.windows.util.Util;
import com.minezo.util.PrefixedStringBuffer;
import com.minezo.util.io.TmReader;

import java.io.IOException;

public class ImageDosHeader extends HdrBase {

	////////////////////////////////////////////////////////////////////////////////////
	// Constants
	
	public static final int LENGTH = 64;
	
	public static final int MAGIC_DOS_EXE_LE_MASK = 0x0000ffff;
	/**
	 * make compares the first unsigned short it reads against this value.
	 */
	public static final int MAGIC_DOS_EXE_LE = 0x5a4d;

	public static final int MAGIC_DOS_EXE_BE_MASK = 0xffff0000;
	public static final int MAGIC_DOS_EXE_BE = 0x4d5a0000;
	
	////////////////////////////////////////////////////////////////////////////////////
	// Member Data
	
	private final int m_magic;
	private final int m_cblp;
	private final int m_cp;
	private final int m_crlc;
	private final int m_cparhdr;
	private final int m_minalloc;
	private final int m_maxalloc;
	private final int m_ss;
	private final int m_sp;
	private final int m_csum;
	private final int m_ip;
	private final int m_cs;
	private final int m_lfarlc;
	private final int m_ovno;
	private final int[] m_res;
	private final int m_oemid;
	private final int m_oeminfo;
	private final int[] m_res2;
	private final long m_lfanew;
	
	////////////////////////////////////////////////////////////////////////////////////
	//  Construction / Initialization
	
	public static ImageDosHeader make(final TmReader tbar) throws IOException {
		// Captured before the signature read, so the recorded offset is the header's first byte
		// even though make has already consumed two bytes.
		final long startOffset = tbar.getOffset();
		final int magic = tbar.readUnsignedShort(); 
		// On a mismatch the reader has already advanced two bytes, so a caller retrying from the
		// same spot must reset the offset first.
		if (MAGIC_DOS_EXE_LE != magic) {
			return null;
		}
		return new ImageDosHeader(tbar, startOffset, magic);
	}
	
	private ImageDosHeader(final TmReader tbar, final long startOffset,
			final int magic)
					throws IOException {
		super(startOffset, "ImageDosHeader");
		// magic has already been read, from 'make' fcn
		this.m_magic = magic; 
		// The reads after the signature are 13 shorts here, 4 reserved, 2 more, 10 reserved, then
		// a 4-byte int. With the signature that makes 30 shorts plus 4 bytes: 60 + 4 = 64,
		// matching LENGTH.
		this.m_cblp = tbar.readUnsignedShort();
		this.m_cp = tbar.readUnsignedShort();
		this.m_crlc = tbar.readUnsignedShort();
		this.m_cparhdr = tbar.readUnsignedShort();
		this.m_minalloc = tbar.readUnsignedShort();
		this.m_maxalloc = tbar.readUnsignedShort();
		this.m_ss = tbar.readUnsignedShort();
		this.m_sp = tbar.readUnsignedShort();
		this.m_csum = tbar.readUnsignedShort();
		this.m_ip = tbar.readUnsignedShort();
		this.m_cs = tbar.readUnsignedShort();
		this.m_lfarlc = tbar.readUnsignedShort();
		this.m_ovno = tbar.readUnsignedShort();
		this.m_res = readShorts(tbar, 4);
		this.m_oemid = tbar.readUnsignedShort();
		this.m_oeminfo = tbar.readUnsignedShort();
		this.m_res2 = readShorts(tbar, 10);
		// Read as an int and widened to long, so it keeps the int's sign.
		this.m_lfanew = tbar.readInt();
	} 
		
	////////////////////////////////////////////////////////////////////////////////////
	//  Methods

	@Override
	public void toString(final PrefixedStringBuffer psb) {
		toStringDescLn(psb);
		PrefixedStringBuffer sb = psb.incremented();
		Util.appendHexVal(sb, "m_magic    ", m_magic).lineEnd();
		Util.appendHexVal(sb, "m_cblp     ", m_cblp).lineEnd();
		Util.appendHexVal(sb, "m_cp       ", m_cp).lineEnd();
		Util.appendHexVal(sb, "m_crlc     ", m_crlc).lineEnd();
		Util.appendHexVal(sb, "m_cparhdr  ", m_cparhdr).lineEnd();
		Util.appendHexVal(sb, "m_minalloc ", m_minalloc).lineEnd();
		Util.appendHexVal(sb, "m_maxalloc ", m_maxalloc).lineEnd();
		Util.appendHexVal(sb, "m_ss       ", m_ss).lineEnd();
		Util.appendHexVal(sb, "m_sp       ", m_sp).lineEnd();
		Util.appendHexVal(sb, "m_csum     ", m_csum).lineEnd();
		Util.appendHexVal(sb, "m_ip       ", m_ip).lineEnd();
		Util.appendHexVal(sb, "m_cs       ", m_cs).lineEnd();
		Util.appendHexVal(sb, "m_lfarlc   ", m_lfarlc).lineEnd();
		Util.appendHexVal(sb, "m_ovno     ", m_ovno).lineEnd();
		Util.appendHexVals(sb, "m_res", m_res);
		Util.appendHexVal(sb, "m_oemid    ", m_oemid).lineEnd();
		Util.appendHexVal(sb, "m_oeminfo  ", m_oeminfo).lineEnd();
		Util.appendHexVals(sb, "m_res2", m_res2);
		Util.appendHexVal(sb, "m_lfanew   ", m_lfanew).lineEnd();
	}

	@Override
	public int getLength() {
		return LENGTH;
	}

	/**
	 * Returns the header's final int, read at byte 60 of the structure.
	 */
	public long getExeHeaderOffsetAbsolute() {
		return m_lfanew;
	}
	
	////////////////////////////////////////////////////////////////////////////////////
	// Helper functions

	private static int[] readShorts(final TmReader tbar, 
			final int len) throws IOException {
		// Reads len consecutive unsigned shorts in order; a len of 0 returns an empty array
		// without reading.
		final int[] shorts = new int[len];
		for (int ii = 0; ii < len; ii++) {
			shorts[ii] = tbar.readUnsignedShort();
		}
		return shorts;
	}
	
}
