/*
 * Decides whether a byte stream is a CAB cabinet and, if so, whether it carries an Authenticode
 * signature, then recomputes the digest that signature covers. Factory.parse reads the fixed
 * header and, only when the reserve flag is set, the option header and the per-cabinet reserve
 * area. From the reserve area it takes a directory entry that locates the PKCS#7 blob, then reads
 * the NUL-terminated strings after the reserve area. produceSignatureDigest later walks the same
 * regions in the same order, using the objects and offsets captured during parsing.
 */
package com.minezo.datahandlers.windows.cabformat;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.coder.ASN1CoderFactory;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;
import com.minezo.datahandlers.pkcs.PKCS7SignedData;
import com.minezo.datahandlers.windows.authenticode.AuthenticodeSignedFile;
import com.minezo.datahandlers.windows.authenticode.PKCS7SignedContentAuthenticode;
import com.minezo.util.PrefixedStringBuffer;
import com.minezo.util.io.TmReader;
import com.minezo.util.logger.TmLogger;

import java.io.IOException;
import java.security.DigestException;
import java.security.MessageDigest;

public class CabFile extends AuthenticodeSignedFile {
	public static final Factory FACT = new Factory();

	private final CabFileHeader m_cabHdr ;
	private final CabFileOptionHeader m_optHdr;
	private final CabFileReserveArea m_reserveData;
	private final CabFileDataDirectory m_secDirEntry;
	private final byte []m_stringData;
	/**
	 * Reader offset just past the strings; the final digested range runs from here to the
	 * signature's start.
	 */
	private final int m_offsetToRemaining;

	/**
	 * Any path that finds no usable signature ends here, so a CAB without a signature is still
	 * returned as a CabFile, with a null PKCS#7 and no option header.
	 */
	private static CabFile makeUnsigned(TmLogger debugLogger,
			String originFileName, CabFileHeader cabHdr) {
		return new CabFile(debugLogger, originFileName, cabHdr, null, null, null, null, false, null, 0);
	}

	private CabFile(TmLogger debugLogger, String originFileName,
					CabFileHeader cabHdr,
					CabFileOptionHeader optHdr,
					CabFileReserveArea reserveData,
					CabFileDataDirectory secDirEntry,
					PKCS7SignedData pkcs7,
					boolean signatureProblem,
					byte []stringData,
					int offsetToRemaining) {
		super(debugLogger, pkcs7, originFileName, signatureProblem);
		m_cabHdr = cabHdr;
		m_optHdr = optHdr;
		m_reserveData = reserveData;
		m_secDirEntry = secDirEntry;
		m_stringData = stringData;
		m_offsetToRemaining = offsetToRemaining;
	}

	public boolean isCOMObject() {
		return true;
	}
	
	public String toString() {
		PrefixedStringBuffer sb = new PrefixedStringBuffer();
		toString(sb);
		return sb.toString();
	}

	public void toString(PrefixedStringBuffer psb) {
		psb.append("CabFile:").lineEnd();
		PrefixedStringBuffer sb = psb.incremented();
		m_cabHdr.toString(sb);
		// The option header, reserve area and directory entry are either all set or all null, so
		// checking one is enough before printing the reserve area.
		if(null == m_optHdr) {
			return;
		}
		m_optHdr.toString(sb);
		m_reserveData.toString(sb);
	}

	/**
	 * True only for instances built on the full signature path, where a reserve area and its
	 * directory entry were both parsed.
	 */
	public boolean isKnownCabFormat() {
		return null != m_reserveData && null != m_secDirEntry;
	}

	protected void produceSignatureDigest(TmReader tbar, MessageDigest md)
			throws DigestException, IOException {
		tbar.reset();
		m_cabHdr.produceSignatureDigest(tbar, md);
		// Unsigned instances only hash the header.
		if(null == m_optHdr) {
			return;
		}
		// The option header's four bytes are stepped over and left out of the digest.
		m_optHdr.skip(tbar);
		if (null != m_reserveData) {
			m_reserveData.produceSignatureDigest(tbar, md);
		}
		if(null != m_stringData) {
			md.update(m_stringData);
		}

		// digest everything from the end of the strings up to the signature
		tbar.setOffset(m_offsetToRemaining);
		// Hashes the gap between the strings and the signature blob, which itself is excluded; for
		// example, strings ending at 80 and a blob at 900 give 820 bytes.
		tbar.digestRange(md, 0, m_secDirEntry.getOffsetField() - m_offsetToRemaining);
	}

	public static class Factory extends AuthenticodeSignedFile.Factory {
		private Factory() {
			super(CabFile.class.getSimpleName());
		}

		public boolean checkMagicBE(int magic) {
			return CabFileHeader.MAGIC_CAB_BE == magic;
		}

		public boolean checkMagicLE(int magic) {
			return CabFileHeader.MAGIC_CAB_LE == magic;
		}

		public AuthenticodeSignedFile parse(TmLogger debugLogger,
											TmReader tbar,
											String originFileName)
			throws ParsingException {
			CabFileHeader cabHdr = null;
			try {
				cabHdr = CabFileHeader.make(tbar);
			} catch (IOException _ignore) {
			} catch (Exception ex) {
				debugLogger.log("Exception parsing CAB file", new Object[]{ex});
			} catch (ThreadDeath ex) {
				throw ex;
			} catch (VirtualMachineError ex) {
				throw ex;
			} catch(Error ex) {
				debugLogger.log("Error parsing CAB file", new Object[]{ex});
			}
			// No header object means the magic did not match or reading failed, so the stream is
			// not treated as a CAB at all.
			if(null == cabHdr) {
				return null;
			}
			try {
				if (! cabHdr.hasReserve()) {
					return makeUnsigned(debugLogger, originFileName, cabHdr);
				}
				CabFileOptionHeader optHdr = CabFileOptionHeader.make(tbar);
				int reserveDataSize = optHdr.getPerCabinetReserveAreaSize();
				if (0 >= reserveDataSize) {
					return makeUnsigned(debugLogger, originFileName, cabHdr);
				}
				CabFileReserveArea reserveData = CabFileReserveArea.make(tbar, reserveDataSize);
				if (! reserveData.cabHasSignature()) {
					return makeUnsigned(debugLogger, originFileName, cabHdr);
				}
				CabFileDataDirectory secDirEntry = reserveData.getSecurityDirectoryEntry();
				if(null == secDirEntry) {
					return makeUnsigned(debugLogger, originFileName, cabHdr);
				}
				// A zero offset or a zero size marks an empty security directory, which is treated
				// as no signature.
				if(0 == secDirEntry.getOffsetField() || 0 == secDirEntry.getSizeField()) {
					return makeUnsigned(debugLogger, originFileName, cabHdr);
				}
				PKCS7SignedData pkcs7 = null;
				boolean signatureProblem = false;
				try {
					// A duplicate reader is used so the jump to the signature leaves the main
					// reader just after the reserve area, where the strings start.
					pkcs7 = parsePKCS7SignedData(tbar.duplicate(), secDirEntry);
				}catch (IOException ex) {
					// An I/O failure while reading the blob still yields a signed-format CabFile,
					// flagged as having a signature problem.
					signatureProblem = true;
				}
				//could a cab signature really be there without strings?
				byte []stringData = getStringData(tbar, cabHdr);
				// Taken after getStringData, which leaves the reader just past the last string
				// terminator.
				int offsetToRemaining = (int)tbar.getOffset();
				return new CabFile(debugLogger, originFileName, cabHdr, optHdr, reserveData, secDirEntry, pkcs7, signatureProblem, stringData,
						offsetToRemaining);
			} catch (IOException ex) {
				return makeUnsigned(debugLogger, originFileName, cabHdr);
			} catch (Exception ex) {
				debugLogger.log("Exception parsing CAB file", new Object[]{ex});
				return makeUnsigned(debugLogger, originFileName, cabHdr);
			} catch(Error ex) {
				debugLogger.log("Error parsing CAB file", new Object[]{ex});
				return makeUnsigned(debugLogger, originFileName, cabHdr);
			}
		}
		
		private static PKCS7SignedData parsePKCS7SignedData(TmReader tbar, CabFileDataDirectory secDirEntry)
			throws IOException, ParsingException {
			if(null == secDirEntry) {
				return null;
			}
			int secDirEntSize = secDirEntry.getSizeField();
			int secDirEntVaddr = secDirEntry.getOffsetField();
			if(0 >= secDirEntSize) {
				return null;
			}
			//if this is in the middle of the strings there are strings after it! - Not a cab.
			if(tbar.getOffset() > secDirEntVaddr) {
				// The blob may not start before the end of the reserve area.
				return null;
			}
			//signature runs past the end of the data - Not a CAB!
			if(tbar.getLength() < secDirEntVaddr + secDirEntSize) {
				return null;
			}
			//if there's more then it's not our signature
			if (tbar.getLength() != secDirEntVaddr + secDirEntSize) {
				return null;
			}
			tbar.setOffset(secDirEntVaddr);
			byte []pkcs7data = tbar.readBytes(secDirEntSize);
			ASN1Decoder decoder = ASN1CoderFactory.get(ASN1CoderFactory.DER_ENCODING).makeDecoder(pkcs7data);
			return PKCS7SignedData.FACT.parse(decoder, PKCS7SignedContentAuthenticode.FACT);
		}

		private static byte[] getStringData(TmReader tbar, CabFileHeader cabHdr) throws IOException {
			// stringCount gives two strings for each of the previous and next flags, so the count
			// is 0, 2 or 4.
			int stringCount = cabHdr.stringCount();
			if(0 == stringCount) {
				return new byte[0];
			}
			int strtIdx = (int)tbar.getOffset();
			for(int ii = 0; ii < stringCount; ++ii) {
				// Each pass moves past one zero terminator; if a terminator is missing, null is
				// returned and the digest then skips the strings.
				if(! tbar.skipToByteAfter(0))  {
					return null;
				}
			}
			// The span is measured, then re-read from its start; for two strings "a\0b\0" this
			// gives a length of 4.
			int len = (int)tbar.getOffset() - strtIdx;
			tbar.setOffset(strtIdx);
			return tbar.readBytes(len);
		}
	}
}
