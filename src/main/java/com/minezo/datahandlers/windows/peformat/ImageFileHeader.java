/*
 * Reads the 20-byte file header from the reader's current position, advancing it by exactly
 * LENGTH. It exposes the optional header size and the section count. ImageNtHeaders uses the size
 * to decide whether to parse an optional header and to compute its own length.
 */
package com.minezo.datahandlers.windows.peformat;

import com.minezo.datahandlers.windows.HdrBase;
import com.minezo.datahandlers.windows.util.Util;
import com.minezo.util.PrefixedStringBuffer;
import com.minezo.util.io.TmReader;

import java.io.IOException;

public class ImageFileHeader extends HdrBase {

	////////////////////////////////////////////////////////////////////////////////////
	// Constants
	
	public static final int LENGTH = 20;
	
	////////////////////////////////////////////////////////////////////////////////////
	// Member Data
	
	private final int m_machine;
	private final int m_numberOfSections;
	private final int m_timeDateStamp;
	private final int m_pointerToSymbolTable;
	private final int m_numberOfSymbols;
	private final int m_sizeOfOptionalHeader;
	private final int m_characteristics;
	
	////////////////////////////////////////////////////////////////////////////////////
	//  Construction / Initialization
	
	public static ImageFileHeader make(final TmReader tbar) throws IOException {
		return new ImageFileHeader(tbar);
	}
	
	private ImageFileHeader(final TmReader tbar) 
					throws IOException {
		super(tbar.getOffset(), "ImageFileHeader");
		// The layout is short, short, int, int, int, short, short: 2 + 2 + 4 + 4 + 4 + 2 + 2 = 20
		// bytes.
		this.m_machine = tbar.readUnsignedShort();
		this.m_numberOfSections = tbar.readUnsignedShort();
		this.m_timeDateStamp = tbar.readInt();
		this.m_pointerToSymbolTable = tbar.readInt();
		this.m_numberOfSymbols = tbar.readInt();
		this.m_sizeOfOptionalHeader = tbar.readUnsignedShort();
		this.m_characteristics = tbar.readUnsignedShort();
	}
	
	////////////////////////////////////////////////////////////////////////////////////
	//  Methods

	@Override
	public void toString(final PrefixedStringBuffer psb) {
		toStringDescLn(psb);
		PrefixedStringBuffer sb = psb.incremented();
		// Machine, section count and symbol count print in decimal; the rest print in hex.
		Util.appendVal   (sb, "m_machine               ", m_machine).lineEnd();
		Util.appendVal   (sb, "m_numberOfSections      ", m_numberOfSections).lineEnd();
		Util.appendHexVal(sb, "m_timeDateStamp         ", m_timeDateStamp).lineEnd();
		Util.appendHexVal(sb, "m_pointerToSymbolTable  ", m_pointerToSymbolTable).lineEnd();
		Util.appendVal   (sb, "m_numberOfSymbols       ", m_numberOfSymbols).lineEnd();
		Util.appendHexVal(sb, "m_sizeOfOptionalHeader  ", m_sizeOfOptionalHeader).lineEnd();
		Util.appendHexVal(sb, "m_characteristics       ", m_characteristics).lineEnd();
	}

	@Override
	public int getLength() {
		return LENGTH;
	}
	
	/**
	 * Raw declared size. ImageNtHeaders adds it to its length even when it does not parse an
	 * optional header.
	 */
	public int getSizeOfOptionalHeader() {
		return m_sizeOfOptionalHeader;
	}
	
	/**
	 * Raw count as read; nothing here checks it against the file size.
	 */
	public int getNumberOfSections() {
		return m_numberOfSections;
	}

}
