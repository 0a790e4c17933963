/*
 * Parses the import directory table. makeTable reads 20-byte descriptors one after another until
 * it meets one whose four address fields are all zero, and returns the earlier ones as an array.
 * Each descriptor also follows its name and lookup entries through addrAdjust, then puts the
 * reader back just past its own 20 bytes, which is what lets the next make read the next
 * descriptor. The terminating descriptor is read fully but not kept, so the reader ends just past
 * it.
 */
package com.minezo.datahandlers.windows.peformat;

import com.minezo.datahandlers.windows.HdrBase;
import com.minezo.datahandlers.windows.util.Util;
import com.minezo.util.PrefixedStringBuffer;
import com.minezo.util.io.TmReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImageImportDirectory extends HdrBase {

	////////////////////////////////////////////////////////////////////////////////////
	// Constants
	
	public static final int LENGTH = 20;
	
	////////////////////////////////////////////////////////////////////////////////////
	// Member Data
	
	private final int m_Characteristics;
	private final int m_TimeDateStamp;
	private final int m_ForwarderChain;
	private final int m_Name;
	private final int m_FirstThunk;

	// debug
	private final String m_nameStr;
	private final ImportLookupEntry[] m_entries;
	
	////////////////////////////////////////////////////////////////////////////////////
	//  Construction / Initialization
	
	public static ImageImportDirectory[] makeTable(
			final TmReader tbar,
			final boolean is32bit,
			final int addrAdjust)
					throws IOException {
		final List<ImageImportDirectory> ents = new ArrayList<ImageImportDirectory>();
		ImageImportDirectory dir;
		
		// There is no count bound: the loop stops only at an empty descriptor or when a read
		// throws.
		for (;;) {
			dir = make(tbar, is32bit, addrAdjust);
			if (dir.isEmpty()) {
				break;
			} else {
				ents.add(dir);
			}
		}
		final ImageImportDirectory[] dirs = new ImageImportDirectory[ents.size()];
		return ents.toArray(dirs);
	}
	
	public static ImageImportDirectory make(
			final TmReader tbar,
			final boolean is32bit,
			final int addrAdjust)
					throws IOException {
		return new ImageImportDirectory(tbar, is32bit, addrAdjust);
	}
	
	private ImageImportDirectory(final TmReader tbar,
			final boolean is32bit,
			final int addrAdjust) throws IOException {
		super(tbar.getOffset(), "ImageImportDirectory");
		m_Characteristics = tbar.readInt();
		m_TimeDateStamp = tbar.readInt();
		m_ForwarderChain = tbar.readInt();
		m_Name = tbar.readInt();
		m_FirstThunk = tbar.readInt();
		
		// Saved so the side reads below cannot disturb the descriptor sequence that makeTable
		// walks.
		final long offset = tbar.getOffset();
		m_nameStr = Util.readAsciiStringStrict(tbar, m_Name, addrAdjust);
		// Entries are parsed from the m_Characteristics value, with is32bit and addrAdjust passed
		// through unchanged.
		m_entries = ImportLookupEntry.parseArray(tbar, 
				m_Characteristics, is32bit, addrAdjust);
		tbar.setOffset(offset);
	}
	
	////////////////////////////////////////////////////////////////////////////////////
	//  Methods

	@Override
	public void toString(final PrefixedStringBuffer psb) {
		toStringDescLn(psb);
		PrefixedStringBuffer sb = psb.incremented();
		Util.appendHexVal(sb, "m_Characteristics ", m_Characteristics).lineEnd();
		Util.appendHexVal(sb, "m_TimeDateStamp   ", m_TimeDateStamp).lineEnd();
		Util.appendHexVal(sb, "m_ForwarderChain  ", m_ForwarderChain).lineEnd();
		Util.appendHexVal(sb, "m_Name            ", m_Name).lineEnd();
		Util.appendHexVal(sb, "m_FirstThunk      ", m_FirstThunk).lineEnd();
		Util.appendVal(sb, "m_nameStr         ", m_nameStr).lineEnd();
		// A null entry array prints as -none-; an empty one prints only the heading.
		if (null != m_entries) {
			sb.append("ImportLookupEntries:").lineEnd();
			final PrefixedStringBuffer sb2 = sb.incremented();
			for (ImportLookupEntry entry: m_entries) {
				entry.toString(sb2);
			}
		} else {
			sb.append("ImportLookupEntries: -none-").lineEnd();
		}
	}

	@Override
	public int getLength() {
		return LENGTH;
	}
	
	/**
	 * TimeDateStamp is left out of the test, so a descriptor with only a stamp still counts as
	 * empty and ends the table.
	 */
	public boolean isEmpty() {
		return ((0 == m_Characteristics) &&
			    (0 == m_ForwarderChain) &&
			    (0 == m_Name) &&
	    		(0 == m_FirstThunk));
	}

}
