/*
 * Parses a Windows PE executable from a reader and keeps its headers and signature data. Parsing
 * runs through the nested Factory. It reads the DOS header, then the NT headers at the offset the
 * DOS header gives, then the section table, and then, if an optional header exists, the security,
 * import and export directory entries. The security entry's certificate table is decoded as PKCS#7
 * Authenticode data. Export and import directories are located by mapping their relative virtual
 * addresses through the section table. Later, produceSignatureDigest reuses the stored headers to
 * hash the file while skipping the checksum field, the security directory entry and the
 * certificate table.
 */
package com.minezo.datahandlers.windows.peformat;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.coder.ASN1CoderFactory;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;
import com.minezo.datahandlers.pkcs.PKCS7SignedData;
import com.minezo.datahandlers.windows.authenticode.AuthenticodeSignedFile;
import com.minezo.datahandlers.windows.authenticode.PKCS7SignedContentAuthenticode;
import com.minezo.util.PrefixedStringBuffer;
import com.minezo.util.io.TmReader;
import com.minezo.util.logger.TmLogger;

import java.io.EOFException;
import java.io.IOException;
import java.security.DigestException;
import java.security.MessageDigest;

public class PEFile extends AuthenticodeSignedFile
{
    /**
     * The single factory instance, since Factory's constructor is private.
     */
    public static final Factory FACT = new Factory();

    /**
     * Never null for an instance built by the factory, because parse returns null before
     * constructing anything when the DOS header cannot be read.
     */
    private final ImageDosHeader m_dosHdr;
    /**
     * The fields from here down are null when the object was built by makeUnsigned.
     */
    private final ImageNtHeaders m_ntHdrs;
    private final ImageOptionalHeader m_optHdr;
    private final ImageSectionHeader[] m_sections;
    /**
     * The security directory entry; it is also used to bound the last digested range.
     */
    private final ImageDataDirectory m_secDirEnt;

    private final ImageDataDirectory m_importDirEnt;
    private final ImageDataDirectory m_exportDirEnt;
    private final ImageExportDirectory m_expDir;
    private final ImageImportDirectory[] m_impDir;

    /**
     * Used whenever the DOS header was read but nothing later could be. The result has no
     * signature, no signature problem, and none of the later headers.
     */
    private static PEFile makeUnsigned(TmLogger debugLogger,
                                       String originFileName,
                                       ImageDosHeader dosHdr)
    {
        return new PEFile(debugLogger,
                          originFileName,
                          dosHdr,
                          null,
                          null,
                          null,
                          null,
                          null,
                          null,
                          null,
                          false,
                          null,
                          null);
    }

    private PEFile(TmLogger debugLogger,
                   String originFileName,
                   ImageDosHeader dosHdr,
                   ImageNtHeaders ntHdrs,
                   ImageOptionalHeader optHdr,
                   ImageSectionHeader[] sections,
                   ImageDataDirectory secDirEnr,
                   ImageDataDirectory importDirEnt,
                   ImageDataDirectory exportDirEnt,
                   PKCS7SignedData pkcs7,
                   boolean signatureProblem,
                   ImageExportDirectory expDir,
                   ImageImportDirectory[] impDir)
    {
        super(debugLogger,
              pkcs7,
              originFileName,
              signatureProblem);

        m_dosHdr = dosHdr;
        m_ntHdrs = ntHdrs;

        m_optHdr = optHdr;
        m_sections = sections;

        m_secDirEnt = secDirEnr;

        m_importDirEnt = importDirEnt;
        m_exportDirEnt = exportDirEnt;

        m_expDir = expDir;
        m_impDir = impDir;
    }

    /**
     * This is true only when the export directory lists both registration entry points; it is
     * false when no export directory was parsed.
     */
    public boolean isCOMObject()
    {
        if (null == m_expDir) return false;

        return m_expDir.hasExport("DllRegisterServer")
               && m_expDir.hasExport("DllUnregisterServer");
    }

    public String toString()
    {
        PrefixedStringBuffer sb = new PrefixedStringBuffer();
        toString(sb);
        return sb.toString();
    }

    /**
     * Writes nested output, with each level from incremented() indented further. Each optional
     * part is written only if it was parsed; empty import tables are left out.
     */
    public void toString(PrefixedStringBuffer psb)
    {
        psb.append("PEFile:").lineEnd();
        PrefixedStringBuffer sb = psb.incremented();

        m_dosHdr.toString(sb);

        if (null != m_ntHdrs)
            m_ntHdrs.toString(sb);

        if (null != m_sections)
        {
            sb.append("Sections").lineEnd();
            PrefixedStringBuffer sb2 = sb.incremented();
            for (ImageSectionHeader section :
                    m_sections)
            {
                section.toString(sb2);
            }
        }

        if (null != m_expDir)
        {
            m_expDir.toString(sb);
        }

        if (null != m_impDir && 0 < m_impDir.length)
        {
            sb.append("ImportDirectoryEntries").lineEnd();
            PrefixedStringBuffer sb2 = sb.incremented();
            for (ImageImportDirectory dir : m_impDir)
            {
                dir.toString(sb2);
            }
        }

        // COM Registration
        sb.append("Is COM Object: ")
                .append(isCOMObject())
                .lineEnd();
    }

    /**
     * True only when both the optional header and its security directory entry were obtained,
     * which is what produceSignatureDigest needs.
     */
    public boolean isKnownPEFormat()
    {
        return null != m_optHdr && null != m_secDirEnt;
    }

    /**
     * The hash covers three absolute ranges. The first runs from byte 0 to the checksum field. The
     * second runs from after the checksum to the security directory entry. The third runs from
     * after that 8-byte entry to the start of the certificate table, or to end of file. Example:
     * with the optional header at 0x98, a checksum field 64 bytes into it and 4 bytes long, the
     * first range is bytes 0 to 215 and the second starts at 220.
     */
    protected void produceSignatureDigest(TmReader tbar,
                                          MessageDigest md)
            throws DigestException, IOException
    {
        // Without an optional header, nothing is fed to the digest.
        if (null == m_optHdr) return;

        // DOS File Header
        tbar.setOffset((int) m_dosHdr.getExeHeaderOffsetAbsolute());
        // Nt Image Header
        tbar.incrementOffset(m_ntHdrs.getOffsetToOptionalHdrs());
        // Optional Image Headers
        long optHdrAbsOffset = tbar.getOffset();
        // The reader now sits on the checksum field's absolute offset.
        tbar.incrementOffset(m_optHdr.getOffsetToChecksumField());
        long startAbsOffset = 0;
        // The first range starts at 0, so the checksum's absolute offset is also its length.
        int len = (int) tbar.getOffset();
        doDigest(tbar, md, startAbsOffset, len);

        // resume after the checksum field, up to the security directory entry
        tbar.setOffset(optHdrAbsOffset);
        tbar.incrementOffset(m_optHdr.getOffsetToDirectoryEntry(
                ImageOptionalHeader.IMAGE_DIRECTORY_ENTRY_SECURITY));
        // Skip the checksum field itself.
        startAbsOffset = len + m_optHdr.getChecksumFieldLength();
        len = (int) (tbar.getOffset() - startAbsOffset);
        doDigest(tbar, md, startAbsOffset, len);

        startAbsOffset += len + 8;  // skip the 2 ints for the sig

        // Data Blocks
        // Digest: (doesn't include the "digital signature"):
        if (0 < m_secDirEnt.getVirtualAddressField())
        {
            // The certificate table address is treated as a file offset, as in
            // parsePKCS7SignedData, so the digest stops where the signature begins.
            len = m_secDirEnt.getVirtualAddressField()
                          - (int) (startAbsOffset);
        }
        else
        {
            // With no certificate table, hash everything to the end of the file.
            tbar.setOffset(startAbsOffset);
            len = (int) tbar.remaining();
        }
        doDigest(tbar, md, startAbsOffset, len);
    }

    /**
     * Each range is given as an absolute start and a length. Repositioning here lets callers move
     * the reader freely between ranges.
     */
    private void doDigest(TmReader tbar,
                          MessageDigest md,
                          long startOffset,
                          int len)
            throws DigestException, IOException
    {
        tbar.setOffset(startOffset);
        tbar.digestRange(md, 0, len);
    }

    public static class Factory extends AuthenticodeSignedFile.Factory
    {
        private Factory()
        {
            super("PEFile");
        }

        /**
         * Masks the leading int and compares it with the DOS executable magic, in big-endian
         * order; checkMagicLE does the same for little-endian.
         */
        public boolean checkMagicBE(int magic)
        {
            return ImageDosHeader.MAGIC_DOS_EXE_BE == (magic & ImageDosHeader.MAGIC_DOS_EXE_BE_MASK);
        }

        public boolean checkMagicLE(int magic)
        {
            return ImageDosHeader.MAGIC_DOS_EXE_LE == (magic & ImageDosHeader.MAGIC_DOS_EXE_LE_MASK);
        }

        /**
         * Returns null only if the DOS header cannot be read. Later failures give an unsigned
         * PEFile holding just the DOS header. A malformed signature instead gives a full PEFile
         * with signatureProblem set.
         */
        public AuthenticodeSignedFile parse(TmLogger debugLogger,
                                            TmReader tbar,
                                            String originFileName)
        {
            ImageDosHeader dosHdr = null;
            try
            {
                dosHdr = ImageDosHeader.make(tbar);
            }
            catch (IOException ioe)
            {
            }

            // make may also return null without throwing.
            if (null == dosHdr) return null;

            try
            {
                // The NT header offset must lie at or after the end of the DOS header and inside
                // the file; otherwise the file is treated as a bare DOS image.
                long hdrOffset = dosHdr.getExeHeaderOffsetAbsolute();

                // sanity
                if (tbar.getOffset() > hdrOffset
                    || tbar.getLength() <= hdrOffset)
                {
                    return makeUnsigned(debugLogger,
                                        originFileName,
                                        dosHdr);
                }

                tbar.setOffset((int) hdrOffset);

                ImageNtHeaders ntHdrs = ImageNtHeaders.make(tbar);
                if (null == ntHdrs)
                {
                    return makeUnsigned(debugLogger,
                                        originFileName,
                                        dosHdr);
                }

                // A section count of zero gives an empty array, and then no directory address can
                // be mapped to a file offset.
                int sectionCount = ntHdrs.getNumberOfSections();
                ImageSectionHeader[] sections =
                        new ImageSectionHeader[sectionCount];
                // The section table directly follows the NT headers.
                long sectionStart = ntHdrs.getStartOffset()
                                    + ntHdrs.getLength();
                tbar.setOffset(((int) sectionStart));
                for (int ii = 0; ii < sections.length; ++ii)
                {
                    sections[ii] = ImageSectionHeader.make(tbar);
                }

                ImageDataDirectory secDirEnt = null;
                ImageDataDirectory importDirEnt = null;
                ImageDataDirectory exportDirEnt = null;
                PKCS7SignedData pkcs7 = null;
                ImageExportDirectory expDir = null;
                ImageImportDirectory[] impDir = null;
                boolean signatureProblem = false;

                ImageOptionalHeader optHdr = ntHdrs.getOptionalHeader();
                if (null != optHdr)
                {
                    secDirEnt = optHdr.getDirectoryEntry(
                            ImageOptionalHeader.IMAGE_DIRECTORY_ENTRY_SECURITY);

                    importDirEnt = optHdr.getDirectoryEntry(
                            ImageOptionalHeader.IMAGE_DIRECTORY_ENTRY_IMPORT);
                    exportDirEnt = optHdr.getDirectoryEntry(
                            ImageOptionalHeader.IMAGE_DIRECTORY_ENTRY_EXPORT);

                    // A bad or truncated certificate table marks a signature problem but keeps the
                    // parsed headers. Any other IOException reaches the outer catch and gives an
                    // unsigned result.
                    try
                    {
                        pkcs7 = parsePKCS7SignedData(tbar,
                                                     secDirEnt);
                    }
                    catch (ParsingException pe)
                    {
                        signatureProblem = true;
                    }
                    catch (EOFException eofe)
                    {
                        signatureProblem = true;
                    }

                    expDir = parseExternalDirectory(tbar,
                                                    sections,
                                                    exportDirEnt);
                    impDir = parseImportDirectory(tbar,
                                                  sections,
                                                  importDirEnt,
                                                  optHdr.is32bit());
                }

                return new PEFile(debugLogger,
                                  originFileName,
                                  dosHdr,
                                  ntHdrs,
                                  optHdr,
                                  sections,
                                  secDirEnt,
                                  importDirEnt,
                                  exportDirEnt,
                                  pkcs7,
                                  signatureProblem,
                                  expDir,
                                  impDir);
            }
            catch (IOException ioe)
            {
                return makeUnsigned(debugLogger,
                                    originFileName,
                                    dosHdr);
            }
        }

        private static PKCS7SignedData parsePKCS7SignedData(
                TmReader tbar,
                ImageDataDirectory secDirEnr)
                throws IOException, ParsingException
        {
            // Returns null, meaning no signature, when there is no entry, when the table holds
            // only the 8-byte header, or when the table does not end exactly at end of file.
            // Example: with a length of 10000 and an address of 9000, a size of 1000 is decoded
            // but a size of 900 is not.
            if (null == secDirEnr) return null;

            int secDirEntSize = secDirEnr.getSizeField();
            int secDirEntVaddr =
                    secDirEnr.getVirtualAddressField();

            // nothing beyond the certificate header
            if (secDirEntSize <= 8) return null;

            // am I too big to read?  if so, ignored.
            if (tbar.getLength() < secDirEntVaddr + secDirEntSize)
                return null;

            // the certificate table must end exactly at the end of the file
            if (tbar.getLength() != secDirEntVaddr + secDirEntSize)
                return null;

            tbar.setOffset(secDirEntVaddr);

            // Now at WIN_CERT_STRUCTURE; skip its two header ints
            tbar.readInt();
            tbar.readInt();

            byte[] pkcs7data = tbar.readBytes(secDirEntSize - 8);
            ASN1Decoder ddc =
                    ASN1CoderFactory.get(ASN1CoderFactory.DER_ENCODING)
                            .makeDecoder(pkcs7data);
            return PKCS7SignedData.FACT.parse(ddc,
                                              PKCS7SignedContentAuthenticode.FACT);
        }

        /**
         * Finds the first section whose half-open range from its virtual address to address plus
         * virtual size holds addr. Example: a section at 0x1000 of size 0x200 holds 0x11FF but not
         * 0x1200. The result is null for a null or empty table or when nothing matches.
         */
        private static ImageSectionHeader locateSection(
                ImageSectionHeader[] sections,
                int addr)
        {
            if (null != sections && 0 != sections.length)
            {
                for (ImageSectionHeader section : sections)
                {
                    int baseVaddr = section.getVirtualAddress();
                    if (addr >= baseVaddr
                        && addr < baseVaddr + section
                            .getVirtualSize())
                        return section;
                }
            }

            return null;
        }

        /**
         * Maps the export directory's RVA to a file offset through its containing section.
         * Example: section VA 0x2000, raw pointer 0x600, RVA 0x2040 gives offset 0x640 and a delta
         * of -0x1A00. The delta is handed to the directory parser with the reader.
         */
        private static ImageExportDirectory parseExternalDirectory(
                TmReader tbar,
                ImageSectionHeader[] sections,
                ImageDataDirectory dirEnr)
                throws IOException
        {
            if (null == dirEnr) return null;

            int dirEntSize = dirEnr.getSizeField();
            int dirEntVaddr = dirEnr.getVirtualAddressField();

            // An entry with zero or negative size means the directory is absent.
            if (0 >= dirEntSize) return null;

            ImageSectionHeader section = locateSection(sections,
                                                       dirEntVaddr);
            if (null == section) return null;

            int offset = section.getPointerToRawData()
                         + (dirEntVaddr - section.getVirtualAddress());
            int adjust = section.getPointerToRawData()
                         - section.getVirtualAddress();

            // dirEntVaddr plus adjust equals offset, so this checks that the whole directory lies
            // inside the file before reading it.
            if (!tbar.isValidRange(dirEntVaddr + adjust, dirEntSize))
                return null;

            tbar.setOffset(offset);
            return ImageExportDirectory.make(tbar, adjust);
        }

        /**
         * Works the same way as parseExternalDirectory, and also passes whether the optional
         * header is 32-bit to the import table parser.
         */
        private static ImageImportDirectory[] parseImportDirectory(
                TmReader tbar,
                ImageSectionHeader[] sections,
                ImageDataDirectory dirEnr,
                boolean is32bit)
                throws IOException
        {
            if (null == dirEnr) return null;

            int dirEntSize = dirEnr.getSizeField();
            int dirEntVaddr = dirEnr.getVirtualAddressField();

            if (0 >= dirEntSize) return null;

            ImageSectionHeader section = locateSection(sections,
                                                       dirEntVaddr);
            if (null == section) return null;

            int offset = section.getPointerToRawData()
                         + (dirEntVaddr - section.getVirtualAddress());
            int adjust = section.getPointerToRawData()
                         - section.getVirtualAddress();

            if (!tbar.isValidRange(dirEntVaddr + adjust, dirEntSize))
                return null;

            tbar.setOffset(offset);
            return ImageImportDirectory.makeTable(tbar,
                                                  is32bit,
                                                  adjust);
        }
    }
}
