/*
 * Reads the NT headers block at the reader's position. make checks the 4-byte signature and reads
 * the file header. The constructor then reads an optional header only when the file header
 * declares one of two accepted sizes. The reported length always adds the declared optional size,
 * whether or not that header was parsed. Directory lookups and the section count are delegated to
 * the nested headers.
 */
package com.minezo.datahandlers.windows.peformat;

import com.minezo.datahandlers.windows.HdrBase;
import com.minezo.datahandlers.windows.util.Util;
import com.minezo.util.PrefixedStringBuffer;
import com.minezo.util.io.TmReader;

import java.io.IOException;

public class ImageNtHeaders extends HdrBase {

	////////////////////////////////////////////////////////////////////////////////////
	// Constants

	/** Length if no ImageHeader32,64 for an Image */
	public static final int BASE_LENGTH = 4; // Int32

	public static final int MAGIC_NT_PE /* 'PE\0\0' */ = 0x00004550;

	////////////////////////////////////////////////////////////////////////////////////
	// Member Data

	private final int m_magic;

	private final ImageFileHeader m_fileHeader;

	private final ImageOptionalHeader m_optionalHeader;

	private final int m_len;

	////////////////////////////////////////////////////////////////////////////////////
	// Construction / Initialization

	public static ImageNtHeaders make(final TmReader tbar) throws IOException {
		final long startOffset = tbar.getOffset();
		final int magic = tbar.readInt();
		// On a mismatch the reader has already moved 4 bytes past the start.
		if (MAGIC_NT_PE != magic) {
			return null;
		}
		final ImageFileHeader fHdr = ImageFileHeader.make(tbar);
		if (null == fHdr) {
			return null;
		}
		return new ImageNtHeaders(tbar, startOffset, magic, fHdr);
	}

	private ImageNtHeaders(final TmReader tbar, final long startOffset,
			final int magic, final ImageFileHeader fHdr) throws IOException {
		super(startOffset, "ImageNtHeaders");
		this.m_magic = magic;
		this.m_fileHeader = fHdr;
		final int optHdeLen = m_fileHeader.getSizeOfOptionalHeader();
		// Only sizes 224 and 240 are parsed. Any other size, including 0, leaves m_optionalHeader
		// null, and callers see that through getOptionalHeader and getDirectoryEntry.
		if ((224 == optHdeLen) || (240 == optHdeLen)) {
			m_optionalHeader = ImageOptionalHeader.make(tbar);
		} else {
			m_optionalHeader = null;
		}
		// Example: 4 + 20 + 224 = 248. With a declared size of 0 the length is 24.
		m_len = BASE_LENGTH + m_fileHeader.getLength() + optHdeLen;
	}

	////////////////////////////////////////////////////////////////////////////////////
	// Methods

	@Override
	public int getLength() {
		return m_len;
	}

	@Override
	public void toString(final PrefixedStringBuffer psb) {
		toStringDescLn(psb);
		PrefixedStringBuffer sb = psb.incremented();
		Util.appendHexVal(sb, "m_magic ", m_magic).lineEnd();
		m_fileHeader.toString(sb);
		if (null != m_optionalHeader) {
			m_optionalHeader.toString(sb);
		} else {
			sb.lineEnd();
			sb.append("-no ImageOptionalHeader-").lineEnd();
		}
	}
	
	/**
	 * Get the offset to the ImageOptionalHeaders structure.
	 *  
	 * @return The offset 
	 */
	public int getOffsetToOptionalHdrs() {
		// Always 24 bytes from the start of the signature: 4 for the signature plus the 20-byte
		// file header.
		return BASE_LENGTH + m_fileHeader.getLength();
	}

	public ImageOptionalHeader getOptionalHeader() {
		return m_optionalHeader;
	}

	public ImageDataDirectory getDirectoryEntry(final ImageOptionalHeader.ImageDirEntryType ent) {
		// With no optional header there are no directories, so null is returned instead of
		// delegating.
		if (null == m_optionalHeader) {
			return null;
		}
		return m_optionalHeader.getDirectoryEntry(ent);
	}
	
	public int getNumberOfSections() {
		return m_fileHeader.getNumberOfSections();
	}
}
