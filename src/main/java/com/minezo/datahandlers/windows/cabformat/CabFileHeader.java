package com.minezo.datahandlers.windows.cabformat;

import com.minezo.datahandlers.windows.HdrBase;
import com.minezo.datahandlers.windows.util.Util;
import com.minezo.util.PrefixedStringBuffer;
import com.minezo.util.io.TmReader;

import java.io.IOException;
import java.security.DigestException;
import java.security.MessageDigest;

public class CabFileHeader extends HdrBase {
	/**
	 * Fixed header size in bytes; produceSignatureDigest relies on it to step past the header.
	 */
	public static final int LENGTH = 36;

	public static final int MAGIC_CAB_LE = 0x4643534D;
	public static final int MAGIC_CAB_BE = 0x4D534346;
	
	/* flags */
	public static final int CAB_FLAG_HASPREV = 0x0001;
	public static final int CAB_FLAG_HASNEXT = 0x0002;
	public static final int CAB_FLAG_RESERVE = 0x0004;

	public static final int CAB_ATTRIB_READONLY  = 0x0001;
	public static final int CAB_ATTRIB_HIDDEN	= 0x0002;
	public static final int CAB_ATTRIB_SYSTEM	= 0x0004;
	public static final int CAB_ATTRIB_VOLUME	= 0x0008;
	public static final int CAB_ATTRIB_DIRECTORY = 0x0010;
	public static final int CAB_ATTRIB_ARCHIVE   = 0x0020;

	public static final int CAB_FILE_FIRST = 0x0000;
	public static final int CAB_FILE_NEXT = 0x0001;
	public static final int CAB_FILE_SPLIT       = 0xFFFE;
	public static final int CAB_FILE_CONTINUED =   0xFFFD;

	private final int m_signature;	 // cabinet file signature
	private final int m_csumHeader;	// checksum of this CFHEADER entry
	private final int m_cbCabinet;	 // size of this cabinet file in bytes
	private final int m_csumFolders;   // checksum of CFFOLDER entries in this cabinet
	private final int m_coffFiles; // offset of the first CFFILE entry
	private final int m_csumFiles;	// checksum of CFFILE entries in this cabinet
	private final int m_versionMinor;// cabinet file format version, minor
	private final int m_versionMajor;// cabinet file format version, major
	private final int m_cFolders;	// number of CFFOLDER entries in this cabinet
	private final int m_cFiles;	// number of CFFILE entries in this cabinet
	private final int m_flags;	 // cabinet file option indicators
	private final int m_setID;	 // must be the same for all cabinets in a set
	private final int m_iCabinet;	// number of this cabinet file in a set

	public static CabFileHeader make(TmReader tbar) throws IOException {
		long startOffset = tbar.getOffset();
		int magic = tbar.readInt();
		// Only the little-endian magic is accepted; any other value yields null so the caller
		// treats the data as not a CAB.
		if(MAGIC_CAB_LE != magic) {
			return null;
		}
		return new CabFileHeader(tbar, startOffset, magic);
	}

	private CabFileHeader(TmReader tbar, long startOffset, int magic) throws IOException {
		super(startOffset, CabFileHeader.class.getSimpleName());
		m_signature = magic;
		m_csumHeader = tbar.readInt();
		m_cbCabinet = tbar.readInt();
		m_csumFolders = tbar.readInt();
		m_coffFiles = tbar.readInt();
		m_csumFiles = tbar.readInt();
		m_versionMinor = tbar.readUnsignedByte();
		m_versionMajor = tbar.readUnsignedByte();
		m_cFolders = tbar.readUnsignedShort();
		m_cFiles = tbar.readUnsignedShort();
		m_flags = tbar.readUnsignedShort();
		m_setID = tbar.readUnsignedShort();
		m_iCabinet = tbar.readUnsignedShort();
	}

	public void toString(PrefixedStringBuffer sb) {
		toStringDescLn(sb);
		PrefixedStringBuffer psb = sb.incremented();
		Util.appendHexVal(psb, "m_signature    ", m_signature).lineEnd();
		Util.appendHexVal(psb, "m_csumHeader   ", m_csumHeader).lineEnd();
		Util.appendHexVal(psb, "m_cbCabinet    ", m_cbCabinet).lineEnd();
		Util.appendHexVal(psb, "m_csumFolders  ", m_csumFolders).lineEnd();
		Util.appendHexVal(psb, "m_coffFiles    ", m_coffFiles).lineEnd();
		Util.appendHexVal(psb, "m_csumFiles    ", m_csumFiles).lineEnd();
		Util.appendVal(psb, "m_versionMinor ", m_versionMinor).lineEnd();
		Util.appendVal(psb, "m_versionMajor ", m_versionMajor).lineEnd();
		Util.appendVal(psb, "m_cFolders     ", m_cFolders).lineEnd();
		Util.appendVal(psb, "m_cFiles       ", m_cFiles).lineEnd();
		Util.appendHexVal(psb, "m_flags        ", m_flags).lineEnd();
		Util.appendHexVal(psb, "m_setID        ", m_setID).lineEnd();
		Util.appendVal(psb, "m_iCabinet     ", m_iCabinet).lineEnd();
	}

	public int getLength() {
		return LENGTH;
	}

	public boolean hasReserve() {
		return bitSet(m_flags, CAB_FLAG_RESERVE);
	}

	public boolean hasPrev() {
		return bitSet(m_flags, CAB_FLAG_HASPREV);
	}

	public boolean hasNext() {
		return bitSet(m_flags, CAB_FLAG_HASNEXT);
	}

	/**
	 * Each of the previous and next links adds two strings, so the count is 0, 2 or 4.
	 */
	public int stringCount() {
		return	(bitSet(m_flags, CAB_FLAG_HASPREV) ? 1 * 2 : 0) +
			(bitSet(m_flags, CAB_FLAG_HASNEXT) ? 1 * 2 : 0);
	}

	// digests the header except for the checksum field
	public boolean produceSignatureDigest(TmReader tbar, MessageDigest md)
		throws IOException, DigestException {
		// Digests bytes 0-3 (the magic) and 8-35, skipping the four bytes at 4, which the file may
		// change after signing.
		tbar.digestRange(md, 0, 4);
		// LENGTH - LENGTH + 8 is simply 8; 8 + 28 = 36 covers the rest of the header.
		tbar.digestRange(md, LENGTH - LENGTH + 8, 28);
		tbar.incrementOffset(LENGTH);
		return true;
	}

	private static boolean bitSet(int flags, int bitMask) {
		return 0 != (flags & bitMask);
	}
}
