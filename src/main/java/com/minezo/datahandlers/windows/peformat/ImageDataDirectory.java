/*
 * Holds one 8-byte data-directory slot, an address and a size read as two consecutive ints at the
 * reader's current position, labelled with the entry type looked up from its index. Building one
 * advances the reader by LENGTH, so consecutive make calls read consecutive slots.
 */
package com.minezo.datahandlers.windows.peformat;

import com.minezo.datahandlers.windows.HdrBase;
import com.minezo.datahandlers.windows.util.Util;
import com.minezo.util.PrefixedStringBuffer;
import com.minezo.util.io.TmReader;

import java.io.IOException;

public class ImageDataDirectory extends HdrBase {

	////////////////////////////////////////////////////////////////////////////////////
	// Constants
	
	public static final int LENGTH = 8;
	
	////////////////////////////////////////////////////////////////////////////////////
	// Member Data
	
	private final ImageOptionalHeader.ImageDirEntryType m_ent;

	private final int m_virtualAddress;
	private final int m_size;
	
	////////////////////////////////////////////////////////////////////////////////////
	//  Construction / Initialization
	
	public static ImageDataDirectory make(final TmReader tbar, final int idx) 
					throws IOException {
		// idx only picks the type and label; it does not move the reader.
		final ImageOptionalHeader.ImageDirEntryType ent = ImageOptionalHeader.ImageDirEntryType.get(idx);
		return new ImageDataDirectory(tbar, ent);
	}
	
	private ImageDataDirectory(final TmReader tbar, final ImageOptionalHeader.ImageDirEntryType ent) 
					throws IOException {
		// The start offset is captured before the two reads, so it points at the slot's first
		// byte.
		super(tbar.getOffset(), ent.toString());
		this.m_ent = ent;
		// Order matters: address first, then size. Both are raw values, not checked against the
		// file.
		this.m_virtualAddress = tbar.readInt();
		this.m_size = tbar.readInt();
	}
	
	////////////////////////////////////////////////////////////////////////////////////
	//  Methods

	@Override
	public void toString(final PrefixedStringBuffer sb) {
		toStringDescLn(sb);
		PrefixedStringBuffer psb = sb.incremented();
		Util.appendHexVal(psb, "m_virtualAddress ", m_virtualAddress).lineEnd();
		Util.appendHexVal(psb, "m_size           ", m_size).lineEnd();
	}

	@Override
	public int getLength() {
		return LENGTH;
	}

	public int getSizeField() {
		return m_size;
	}

	public int getVirtualAddressField() {
		return m_virtualAddress;
	}

	public ImageOptionalHeader.ImageDirEntryType getEntryType() {
		return m_ent;
	}
}
