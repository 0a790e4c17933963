/*
 * Parses a 40-byte export directory, then follows its address fields to load the function address
 * table, the name address table, the name ordinal table, each name string and the directory's own
 * name. Every followed address is shifted by addrAdjust before use. Table counts are first checked
 * by boundedCount, so a table that would run off the data loads as empty. After all the side
 * reads, the reader is put back just past the fixed 40 bytes. hasExport searches the loaded names,
 * and toString lists each name with its ordinal and the function address that ordinal selects.
 */
package com.minezo.datahandlers.windows.peformat;

import com.minezo.datahandlers.windows.HdrBase;
import com.minezo.datahandlers.windows.util.Util;
import com.minezo.util.Hex;
import com.minezo.util.PrefixedStringBuffer;
import com.minezo.util.io.TmReader;

import java.io.IOException;

public class ImageExportDirectory extends HdrBase {

	////////////////////////////////////////////////////////////////////////////////////
	// Constants
	
	public static final int LENGTH = 40;
	
	////////////////////////////////////////////////////////////////////////////////////
	// Member Data
	
	private final int m_Characteristics;
	private final int m_TimeDateStamp;
	private final int m_MajorVersion;
	private final int m_MinorVersion;
	private final int m_Name;
	private final int m_Base;
	private final int m_NumberOfFunctions;
	private final int m_NumberOfNames;
	private final int m_AddressOfFunctions;
	private final int m_AddressOfNames;
	private final int m_AddressOfNameOrdinals;

	/**
	 * Sized from the bounded counts below, not from the raw header counts.
	 */
	private final int[] m_functionAddrs;
	private final int[] m_nameAddrs;
	private final int[] m_nameOrdinals;
	
	private final String[] m_names;
	
	// debug
	private final String m_nameStr; // Name
	
	////////////////////////////////////////////////////////////////////////////////////
	//  Construction / Initialization
	
	public static ImageExportDirectory make(final TmReader tbar, final int addrAdjust) throws IOException {
		return new ImageExportDirectory(tbar, addrAdjust);
	}
	
	private ImageExportDirectory(final TmReader tbar, final int addrAdjust) throws IOException {
		super(tbar.getOffset(), "ImageExportDirectory");
		// The fixed part is two ints, two shorts and seven ints: 8 + 4 + 28 = 40 bytes, matching
		// LENGTH.
		m_Characteristics = tbar.readInt();
		m_TimeDateStamp = tbar.readInt();
		m_MajorVersion = tbar.readUnsignedShort();
		m_MinorVersion = tbar.readUnsignedShort();
		m_Name = tbar.readInt();
		m_Base = tbar.readInt();
		m_NumberOfFunctions = tbar.readInt();
		m_NumberOfNames = tbar.readInt();
		m_AddressOfFunctions = tbar.readInt();
		m_AddressOfNames = tbar.readInt();
		m_AddressOfNameOrdinals = tbar.readInt();
		
		// The position just after the fixed part is saved because the reads that follow jump
		// around the file.
		final long offset = tbar.getOffset();
		m_nameStr = Util.readAsciiStringStrict(tbar, m_Name, addrAdjust);
		
		final int numFunctions = boundedCount(tbar, m_AddressOfFunctions,
						m_NumberOfFunctions, 4, addrAdjust);
		// Both name tables use one count, the smaller of the two bounded results. This keeps the
		// name and ordinal arrays aligned index by index, which toString relies on. If either
		// table would run past the data, both come back empty.
		final int numNames = Math.min(
				boundedCount(tbar, m_AddressOfNames, m_NumberOfNames, 4, addrAdjust),
				boundedCount(tbar, m_AddressOfNameOrdinals, m_NumberOfNames, 2, addrAdjust));
		m_functionAddrs = Util.readInts(tbar, m_AddressOfFunctions,
						numFunctions, addrAdjust);
		m_nameAddrs = Util.readInts(tbar, m_AddressOfNames, 
						numNames, addrAdjust);
		m_nameOrdinals = Util.readShorts(tbar, m_AddressOfNameOrdinals, 
						numNames, addrAdjust);
		// Reads one string per entry in m_nameAddrs, each address shifted by addrAdjust.
		m_names = Util.readAsciiStringsStrict(tbar, m_nameAddrs, addrAdjust);
		
		// Restore offset
		tbar.setOffset(offset);
	}
	
	////////////////////////////////////////////////////////////////////////////////////
	//  Methods

	@Override
	public void toString(final PrefixedStringBuffer psb) {
		toStringDescLn(psb);
		PrefixedStringBuffer sb = psb.incremented();
		Util.appendHexVal(sb, "m_Characteristics       ", m_Characteristics).lineEnd();
		Util.appendHexVal(sb, "m_TimeDateStamp         ", m_TimeDateStamp).lineEnd();
		Util.appendVal   (sb, "m_MajorVersion          ", m_MajorVersion).lineEnd();
		Util.appendVal   (sb, "m_MinorVersion          ", m_MinorVersion).lineEnd();
		Util.appendHexVal(sb, "m_Name                  ", m_Name).lineEnd();
		Util.appendHexVal(sb, "m_Base                  ", m_Base).lineEnd();
		Util.appendVal   (sb, "m_NumberOfFunctions     ", m_NumberOfFunctions).lineEnd();
		Util.appendVal   (sb, "m_NumberOfNames         ", m_NumberOfNames).lineEnd();
		Util.appendHexVal(sb, "m_AddressOfFunctions    ", m_AddressOfFunctions).lineEnd();
		Util.appendHexVal(sb, "m_AddressOfNames        ", m_AddressOfNames).lineEnd();
		Util.appendHexVal(sb, "m_AddressOfNameOrdinals ", m_AddressOfNameOrdinals).lineEnd();
		
		Util.appendVal   (sb, "m_nameStr               ", m_nameStr).lineEnd();
		Util.appendHexVals(sb, "functionAddrs", m_functionAddrs);
		// The names list is skipped when m_nameAddrs is null. Ordinals are printed padded to width
		// 6.
		if (null != m_nameAddrs) {
			sb.append("Names:").lineEnd();
			final PrefixedStringBuffer sb2 = sb.incremented();
			for (int ii = 0; ii < m_nameAddrs.length; ii++) {
				sb2.append("0x")
					.append(Hex.encode(m_nameAddrs[ii], 8))
					.append(" ")
					.append(Util.pad(' ', "" + m_nameOrdinals[ii], 6))
					.append(" [function 0x")
					.append(Hex.encode(getFunctionAddrForOrdinal(m_nameOrdinals[ii]), 8))
					.append(']')
					.append(" ")
					.append(m_names[ii])
					.lineEnd();
			}
		}
	}

	/**
	 * Case-insensitive exact match against each loaded name. A null exp or no names gives false,
	 * and null elements never match because equalsIgnoreCase(null) is false.
	 */
	public boolean hasExport(final String exp) {
		if (null == m_names) {
			return false;
		}
		if (null == exp) {
			return false;
		}
		for (final String name: m_names) {
			if (exp.equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public int getLength() {
		return LENGTH;
	}
	
	/**
	 * Returns count if the table's last byte lies at a valid offset, else 0; a non-positive count
	 * gives 0. The sum is done in long so a huge count cannot wrap. Example: addr 0x2000,
	 * addrAdjust -0x1000, count 3, entrySize 4 gives last 0x100B, and 3 is returned only if 0x100B
	 * is valid. Only that end byte is tested.
	 */
	private static int boundedCount(final TmReader tbar, final int addr,
			final int count, final int entrySize, final int addrAdjust) {
		if (count <= 0) {
			return 0;
		}
		final long last = (long) addr + addrAdjust + (long) count * entrySize - 1;
		if (last < 0 || last > Integer.MAX_VALUE) {
			return 0;
		}
		return tbar.isValidOffset((int) last) ? count : 0;
	}

	/**
	 * Uses the ordinal directly as a zero-based index into m_functionAddrs; any value outside the
	 * array yields -1.
	 */
	private int getFunctionAddrForOrdinal(final int ordinal) {
		if ((0 <= ordinal) && m_functionAddrs.length > ordinal) {
			return m_functionAddrs[ordinal]; 
		}
		return -1;
	}

}
