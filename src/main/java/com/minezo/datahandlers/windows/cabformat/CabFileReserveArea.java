/*
 * Parses the per-cabinet reserve area and, when its ID field equals 16, the signature directory
 * entry inside it, then supplies this area's share of the signature digest.
 */
package com.minezo.datahandlers.windows.cabformat;

import com.minezo.datahandlers.windows.HdrBase;
import com.minezo.datahandlers.windows.util.Util;
import com.minezo.util.Hex;
import com.minezo.util.PrefixedStringBuffer;
import com.minezo.util.io.TmReader;

import java.io.IOException;
import java.security.DigestException;
import java.security.MessageDigest;

public class CabFileReserveArea extends HdrBase {
	public static final int DIGITAL_SIGNATURE_EXIST_ID = 16;

	private final int m_len;
	private final int m_cbSizeOfUnknowDataBeforeCertDataDirectory;
	private final int m_bDigitalSignatureID;
	private final CabFileDataDirectory m_secDirEntry;
	private final byte []m_extra;

	public static CabFileReserveArea make(TmReader tbar, int len) throws IOException {
		return new CabFileReserveArea(tbar, len);
	}

	/**
	 * After the two 16-bit fields, the reader is moved ahead by the leading-data size to read the
	 * directory and is then put back, so the directory bytes also end up in m_extra. Whatever
	 * remains of len after the fields becomes m_extra; for example, len 20 leaves 16 bytes.
	 */
	private CabFileReserveArea(TmReader tbar, int len) throws IOException {
		super(tbar.getOffset(), CabFileReserveArea.class.getSimpleName());
		m_len = len;
		m_cbSizeOfUnknowDataBeforeCertDataDirectory = tbar.readUnsignedShort();
		m_bDigitalSignatureID = tbar.readUnsignedShort();
		if (DIGITAL_SIGNATURE_EXIST_ID == m_bDigitalSignatureID) {
			long currOffset = tbar.getOffset();
			if (0 < m_cbSizeOfUnknowDataBeforeCertDataDirectory) {
				tbar.incrementOffset(m_cbSizeOfUnknowDataBeforeCertDataDirectory);
			}
			m_secDirEntry = CabFileDataDirectory.make(tbar);
			tbar.setOffset(currOffset);
		} else {
			m_secDirEntry = null;
		}
		long remaining = len - (tbar.getOffset() - getStartOffset());
		m_extra = tbar.readBytes((int)remaining);
	}

	public void toString(PrefixedStringBuffer sb) {
		toStringDescLn(sb);
		PrefixedStringBuffer psb = sb.incremented();
		Util.appendHexVal(psb,
				"m_cbSizeOfUnknowDataBeforeCertDataDirectory ",
				m_cbSizeOfUnknowDataBeforeCertDataDirectory).lineEnd();
		Util.appendHexVal(psb, "m_bDigitalSignatureID ",
				m_bDigitalSignatureID).lineEnd();
		if (null != m_extra && 0 != m_extra.length) {
			psb.append("m_extra:").lineEnd();
			Hex.encodeFormatted(psb.incremented(), m_extra);
			psb.lineEnd();
		} else {
			psb.append("m_extra: -none-").lineEnd();
		}
		if (null == m_secDirEntry) {
			psb.append("SecurityDirectoryEntry: -none-");
		} else {
			psb.append("SecurityDirectoryEntry:").lineEnd();
			m_secDirEntry.toString(psb.incremented());
		}
	}

	public int getLength() {
		return m_len;
	}
	
	public int getSizeOfUnknowDataBeforeCertDataDirectory() {
		return m_cbSizeOfUnknowDataBeforeCertDataDirectory;
	}
	
	public int getDigitalSignatureID() {
		return m_bDigitalSignatureID;
	}

	public boolean cabHasSignature() {
		return m_bDigitalSignatureID == DIGITAL_SIGNATURE_EXIST_ID;
	}

	public CabFileDataDirectory getSecurityDirectoryEntry() {
		return m_secDirEntry;
	}

	/**
	 * Hashes the first 2 bytes, then the leading-data bytes starting at relative position 4,
	 * measured the same way as the first range. It then advances the reader past the whole area,
	 * so CabFile can continue directly with the strings.
	 */
	public boolean produceSignatureDigest(TmReader tbar, MessageDigest md)
			throws IOException, DigestException {
		tbar.digestRange(md, 0, 2);
		if (0 < m_cbSizeOfUnknowDataBeforeCertDataDirectory) {
			tbar.digestRange(md, 8 - 4, m_cbSizeOfUnknowDataBeforeCertDataDirectory);
		}
		tbar.incrementOffset(m_len);
		return true;
	}
}
