/*
 * Parses a PE optional header from a TmReader. make reads the two-byte magic and builds a header
 * only for the 32-bit (0x10b) or 64-bit (0x20b) form, returning null for any other value. The
 * constructor then reads every field in on-disk order, widening the fields whose size depends on
 * the form, and finally reads the data directory table. ImageDirEntryType instances name the
 * sixteen directory slots and double as indexes into that table. The computed length, the fixed
 * checksum offset and the directory offsets let callers find byte ranges measured from the header
 * start, and toString dumps every field and directory entry.
 */
package com.minezo.datahandlers.windows.peformat;

import com.minezo.datahandlers.windows.HdrBase;
import com.minezo.datahandlers.windows.util.Util;
import com.minezo.util.PrefixedStringBuffer;
import com.minezo.util.io.TmReader;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ImageOptionalHeader extends HdrBase {

    public static final int MAGIC_OPT_32 = 0x10b;
    public static final int MAGIC_OPT_64 = 0x20b;

    /**
     * Byte counts of the fixed fields before the data directory, magic included. The 64-bit form
     * is 16 bytes longer: ImageBase grows by 4, the four stack/heap sizes grow by 4 each, and
     * BaseOfData is dropped (4 + 16 - 4 = 16).
     */
    public static final int BASE_LENGTH_32BIT = 96;
    public static final int BASE_LENGTH_64BIT = 112;

    public static final int IMAGE_NUMBEROF_DIRECTORY_ENTRIES
        = 16;

    /**
     * Each directory entry is 8 bytes, so a full table of 16 entries adds 128 bytes, giving 224
     * and 240 for the full 32-bit and 64-bit headers.
     */
    public static final int DATA_DIRECTORY_LENGTH
        = (IMAGE_NUMBEROF_DIRECTORY_ENTRIES * 8);

    public static final int LENGTH_32BIT
        = BASE_LENGTH_32BIT + DATA_DIRECTORY_LENGTH;
    public static final int LENGTH_64BIT
        = BASE_LENGTH_64BIT + DATA_DIRECTORY_LENGTH;

    /* Directory Entries */
    public static class ImageDirEntryType {
        /**
         * Filled by the constructor as each instance is built. The instances are created by
         * ImageOptionalHeader's static initializer, so get returns null for every index until that
         * outer class has been initialized.
         */
        private static final Map<Integer, ImageDirEntryType> DIR_ENTRIES
            = new HashMap<Integer, ImageDirEntryType>(15);

        public final int idx;
        public final String desc;

        private ImageDirEntryType(int pIdx, String pDesc) {
            idx = pIdx;
            desc = pDesc;
            DIR_ENTRIES.put(idx, this);
        }

        /**
         * Returns null for an index with no registered instance, such as any value outside 0 to
         * 15.
         */
        public static ImageDirEntryType get(int idx) {
            return DIR_ENTRIES.get(idx);
        }

        @Override
        public String toString() {
            PrefixedStringBuffer sb = new PrefixedStringBuffer();
            toString(sb);
            return sb.toString();
        }

        /**
         * Writes the form ImageDirectoryEntry<1-Import Directory>.
         */
        public void toString(PrefixedStringBuffer sb) {
            sb.append("ImageDirectoryEntry<").append(idx)
                .append('-').append(desc).append('>');
        }
    }

    /** Export Directory */
    public static final ImageDirEntryType
    IMAGE_DIRECTORY_ENTRY_EXPORT =
        new ImageDirEntryType(0, "Export Directory");

    /** Import Directory */
    public static final ImageDirEntryType
    IMAGE_DIRECTORY_ENTRY_IMPORT =
        new ImageDirEntryType(1, "Import Directory");

    /** Resource Directory */
    public static final ImageDirEntryType
    IMAGE_DIRECTORY_ENTRY_RESOURCE =
        new ImageDirEntryType(2, "Resource Directory");

    /** Exception Directory */
    public static final ImageDirEntryType
    IMAGE_DIRECTORY_ENTRY_EXCEPTION
        = new ImageDirEntryType(3, "Exception Directory");

    /** Security Directory */
    public static final ImageDirEntryType
    IMAGE_DIRECTORY_ENTRY_SECURITY
        = new ImageDirEntryType(4, "Security Directory");

    /** Base Relocation Table */
    public static final ImageDirEntryType
    IMAGE_DIRECTORY_ENTRY_BASERELOC
        = new ImageDirEntryType(5, "Base Relocation Table");

    /** Debug Directory */
    public static final ImageDirEntryType
    IMAGE_DIRECTORY_ENTRY_DEBUG
        = new ImageDirEntryType(6, "Debug Directory");

    /** Architecture Specific Data */
    public static final ImageDirEntryType
    IMAGE_DIRECTORY_ENTRY_ARCHITECTURE
        = new ImageDirEntryType(7, "Architecture Specific Data");

    /** RVA of GP */
    public static final ImageDirEntryType
    IMAGE_DIRECTORY_ENTRY_GLOBALPTR
        = new ImageDirEntryType(8, "RVA of GP");

    /** TLS Directory */
    public static final ImageDirEntryType
    IMAGE_DIRECTORY_ENTRY_TLS
        = new ImageDirEntryType(9, "TLS Directory");

    /** Load Configuration Directory */
    public static final ImageDirEntryType
    IMAGE_DIRECTORY_ENTRY_LOAD_CONFIG
        = new ImageDirEntryType(10, "Load Configuration Directory");

    /** Bound Import Directory in headers */
    public static final ImageDirEntryType
    IMAGE_DIRECTORY_ENTRY_BOUND_IMPORT
        = new ImageDirEntryType(11, "Bound Import Directory in headers");

    /** Import Address Table */
    public static final ImageDirEntryType
    IMAGE_DIRECTORY_ENTRY_IAT
        = new ImageDirEntryType(12, "Import Address Table");

    /** Delay Load Import Descriptors */
    public static final ImageDirEntryType
    IMAGE_DIRECTORY_ENTRY_DELAY_IMPORT
        = new ImageDirEntryType(13, "Delay Load Import Descriptors");

    /** COM Runtime descriptor */
    public static final ImageDirEntryType
    IMAGE_DIRECTORY_ENTRY_COM_DESCRIPTOR
        = new ImageDirEntryType(14, "COM Runtime descriptor");

    /**
     * Slot 15 is registered as well, so get resolves all sixteen indexes of a full table.
     */
    public static final ImageDirEntryType
    IMAGE_DIRECTORY_ENTRY_RESERVED_1
        = new ImageDirEntryType(15, "-reserved-");

    /**
     * Equals the index of the COM descriptor, the last non-reserved slot; the reserved slot 15
     * lies above it.
     */
    public static final int
    IMAGE_DIRECTORY_ENTRY_MAX
        = 14;

    /**
     * The checksum starts 64 bytes into the header in both forms. The 64-bit form's 8-byte
     * ImageBase takes exactly the 8 bytes that BaseOfData plus the 4-byte ImageBase take in the
     * 32-bit form, and the fields that differ in width come after the checksum.
     */
    private static final int CHECKSUM_FIELD_OFFSET = 64;
    private static final int CHECKSUM_FIELD_LENGTH = 4;

    private final int m_magic;
    private final int m_majorLinkerVersion;
    private final int m_minorLinkerVersion;
    private final int m_sizeOfCode;
    private final int m_sizeOfInitializedData;
    private final int m_sizeOfUninitializedData;
    private final int m_addressOfEntryPoint;
    private final int m_baseOfCode;
    private final int m_baseOfData;

    /**
     * Held as a long in both forms; the 32-bit value is zero-extended, so addresses at or above
     * 0x80000000 stay positive.
     */
    private final long m_imageBase;

    private final int m_sectionAlignment;
    private final int m_fileAlignment;
    private final int m_majorOperatingSystemVersion;
    private final int m_minorOperatingSystemVersion;
    private final int m_majorImageVersion;
    private final int m_minorImageVersion;
    private final int m_majorSubsystemVersion;
    private final int m_minorSubsystemVersion;
    private final int m_win32VersionValue;
    private final int m_sizeOfImage;
    private final int m_sizeOfHeaders;
    private final int m_checkSum;
    private final int m_subsystem;
    private final int m_dllCharacteristics;

    /**
     * These are 8 bytes each in the 64-bit form and 4 zero-extended bytes each in the 32-bit form.
     */
    private final long m_sizeOfStackReserve;
    private final long m_sizeOfStackCommit;
    private final long m_sizeOfHeapReserve;
    private final long m_sizeOfHeapCommit;

    private final int m_loaderFlags;
    private final int m_numberOfRvaAndSizes;
    private final ImageDataDirectory[] m_dataDirectory;
    private final boolean m_is32bit;

    /**
     * Length as read: the fixed part for this form plus 8 bytes per directory entry actually read,
     * which can differ from the 16-slot constants.
     */
    private final int m_len;

    /**
     * The start offset is taken before the magic is read because the header, and every offset that
     * getLength and the directory methods report, is measured from the magic.
     */
    public static ImageOptionalHeader make(TmReader tbar) throws IOException {
        final long startOffset = tbar.getOffset();

        final int magic = tbar.readUnsignedShort();

        if ((MAGIC_OPT_32 != magic) && (MAGIC_OPT_64 != magic))
            return null;

        return new ImageOptionalHeader(tbar, magic, startOffset);
    }

    /**
     * Expects the reader positioned just after the magic, which make has already consumed. Fields
     * are read strictly in file order, so moving any read shifts every later field.
     */
    private ImageOptionalHeader(TmReader tbar,
                                int magic,
                                long startOffset)
    throws IOException
    {
        super(startOffset, "ImageOptionalHeader");

        m_magic = magic;
        m_is32bit = (MAGIC_OPT_32 == magic);

        m_majorLinkerVersion = tbar.readByte();
        m_minorLinkerVersion = tbar.readByte();
        m_sizeOfCode = tbar.readInt();
        m_sizeOfInitializedData = tbar.readInt();
        m_sizeOfUninitializedData = tbar.readInt();
        m_addressOfEntryPoint = tbar.readInt();
        m_baseOfCode = tbar.readInt();

        // Only the 32-bit form has BaseOfData; in the 64-bit form those 4 bytes are part of the
        // 8-byte ImageBase, so BaseOfData is stored as 0 there.
        if (m_is32bit) {
            m_baseOfData = tbar.readInt();
            m_imageBase = maskIntToLong(tbar.readInt());
        } else {
            m_baseOfData = 0;
            m_imageBase = tbar.readLong();
        }

        m_sectionAlignment = tbar.readInt();
        m_fileAlignment = tbar.readInt();
        m_majorOperatingSystemVersion = tbar.readUnsignedShort();
        m_minorOperatingSystemVersion = tbar.readUnsignedShort();
        m_majorImageVersion = tbar.readUnsignedShort();
        m_minorImageVersion = tbar.readUnsignedShort();
        m_majorSubsystemVersion = tbar.readUnsignedShort();
        m_minorSubsystemVersion = tbar.readUnsignedShort();
        m_win32VersionValue = tbar.readInt();
        m_sizeOfImage = tbar.readInt();
        m_sizeOfHeaders = tbar.readInt();
        m_checkSum = tbar.readInt();
        m_subsystem = tbar.readUnsignedShort();
        m_dllCharacteristics = tbar.readUnsignedShort();

        // Stack and heap sizes follow the pointer width: four 4-byte values in the 32-bit form and
        // four 8-byte values in the 64-bit form.
        if (m_is32bit) {
            m_sizeOfStackReserve = maskIntToLong(tbar.readInt());
            m_sizeOfStackCommit = maskIntToLong(tbar.readInt());
            m_sizeOfHeapReserve = maskIntToLong(tbar.readInt());
            m_sizeOfHeapCommit = maskIntToLong(tbar.readInt());
        } else {
            m_sizeOfStackReserve = tbar.readLong();
            m_sizeOfStackCommit = tbar.readLong();
            m_sizeOfHeapReserve = tbar.readLong();
            m_sizeOfHeapCommit = tbar.readLong();
        }

        m_loaderFlags = tbar.readInt();
        m_numberOfRvaAndSizes = tbar.readInt();

        // The declared count decides how many entries are read; readDirectoryEntries may raise it
        // to 16 or reject it.
        m_dataDirectory = readDirectoryEntries(tbar, m_numberOfRvaAndSizes);

        // Example: a 32-bit header declaring 16 entries gives 96 + 16 * 8 = 224, and one declaring
        // 0 gives 96.
        m_len = (m_is32bit ? BASE_LENGTH_32BIT : BASE_LENGTH_64BIT)
                  + (m_dataDirectory.length
                        * 8);
    }

    /**
     * Returns an empty array for a zero or negative count. Otherwise it reads at least 16 entries,
     * so a declared count of 5 still reads 16, and a larger declared count is read as given.
     */
    private static ImageDataDirectory[]
    readDirectoryEntries(TmReader tbar, int entryCount)
    throws IOException {

        if (0 >= entryCount)
            return new ImageDataDirectory[0];

        final int count
            = ((IMAGE_NUMBEROF_DIRECTORY_ENTRIES <= entryCount)
                ? entryCount
                : IMAGE_NUMBEROF_DIRECTORY_ENTRIES);

        // Only counts above 16 are checked against the available data before the array is
        // allocated. The 8L keeps the product in a long, so a count of Integer.MAX_VALUE gives
        // 17179869176 and is rejected instead of wrapping.
        if (IMAGE_NUMBEROF_DIRECTORY_ENTRIES < count) {
            final long byteLen = 8L * count;
            if ((Integer.MAX_VALUE < byteLen)
                || !tbar.isValidRange(tbar.getOffset(), (int) byteLen))
                throw new IOException(
                    "Data directory count exceeds available data: "
                    + entryCount);
        }

        final ImageDataDirectory[] dir = new ImageDataDirectory[count];

        // Each entry is given its slot index, so dir[ii] belongs to the ImageDirEntryType whose
        // idx is ii.
        for (int ii = 0; ii < count; ii++) {
            dir[ii] = ImageDataDirectory.make(tbar, ii);
        }

        return dir;
    }

    @Override
    public int getLength() { return m_len; }

    @Override
    public void toString(PrefixedStringBuffer psb) {

        toStringDescLn(psb);
        PrefixedStringBuffer sb = psb.incremented();

                    Util.appendVal   (sb, "m_is32bit                     ", m_is32bit                    ).lineEnd();

                    Util.appendHexVal(sb, "m_magic                       ", m_magic                      ).lineEnd();
                    Util.appendVal   (sb, "m_majorLinkerVersion          ", m_majorLinkerVersion         ).lineEnd();
                    Util.appendVal   (sb, "m_minorLinkerVersion          ", m_minorLinkerVersion         ).lineEnd();
                    Util.appendHexVal(sb, "m_sizeOfCode                  ", m_sizeOfCode                 ).lineEnd();
                    Util.appendHexVal(sb, "m_sizeOfInitializedData       ", m_sizeOfInitializedData      ).lineEnd();
                    Util.appendHexVal(sb, "m_sizeOfUninitializedData     ", m_sizeOfUninitializedData    ).lineEnd();
                    Util.appendHexVal(sb, "m_addressOfEntryPoint         ", m_addressOfEntryPoint        ).lineEnd();
                    Util.appendHexVal(sb, "m_baseOfCode                  ", m_baseOfCode                 ).lineEnd();
                    Util.appendHexVal(sb, "m_baseOfData                  ", m_baseOfData                 ).lineEnd();
                    Util.appendHexVal(sb, "m_imageBase                   ", m_imageBase                  ).lineEnd();
                    Util.appendHexVal(sb, "m_sectionAlignment            ", m_sectionAlignment           ).lineEnd();
                    Util.appendHexVal(sb, "m_fileAlignment               ", m_fileAlignment              ).lineEnd();
                    Util.appendVal   (sb, "m_majorOperatingSystemVersion ", m_majorOperatingSystemVersion).lineEnd();
                    Util.appendVal   (sb, "m_minorOperatingSystemVersion ", m_minorOperatingSystemVersion).lineEnd();
                    Util.appendVal   (sb, "m_majorImageVersion           ", m_majorImageVersion          ).lineEnd();
                    Util.appendVal   (sb, "m_minorImageVersion           ", m_minorImageVersion          ).lineEnd();
                    Util.appendVal   (sb, "m_majorSubsystemVersion       ", m_majorSubsystemVersion      ).lineEnd();
                    Util.appendVal   (sb, "m_minorSubsystemVersion       ", m_minorSubsystemVersion      ).lineEnd();
                    Util.appendVal   (sb, "m_win32VersionValue           ", m_win32VersionValue          ).lineEnd();
                    Util.appendHexVal(sb, "m_sizeOfImage                 ", m_sizeOfImage                ).lineEnd();
                    Util.appendHexVal(sb, "m_sizeOfHeaders               ", m_sizeOfHeaders              ).lineEnd();
                    Util.appendHexVal(sb, "m_checkSum                    ", m_checkSum                   ).lineEnd();
                    Util.appendHexVal(sb, "m_subsystem                   ", m_subsystem                  ).lineEnd();
                    Util.appendHexVal(sb, "m_dllCharacteristics          ", m_dllCharacteristics         ).lineEnd();
                    Util.appendHexVal(sb, "m_sizeOfStackReserve          ", m_sizeOfStackReserve         ).lineEnd();
                    Util.appendHexVal(sb, "m_sizeOfStackCommit           ", m_sizeOfStackCommit          ).lineEnd();
                    Util.appendHexVal(sb, "m_sizeOfHeapReserve           ", m_sizeOfHeapReserve          ).lineEnd();
                    Util.appendHexVal(sb, "m_sizeOfHeapCommit            ", m_sizeOfHeapCommit           ).lineEnd();
                    Util.appendHexVal(sb, "m_loaderFlags                 ", m_loaderFlags                ).lineEnd();
                    Util.appendHexVal(sb, "m_numberOfRvaAndSizes         ", m_numberOfRvaAndSizes        ).lineEnd();

        for (ImageDataDirectory dir : m_dataDirectory)
            dir.toString(sb);
    }

    public boolean is32bit() { return m_is32bit; }

    /**
     * Measured from the header start, so bytes 64 to 67 hold the checksum and
     * getOffsetAfterChecksumField returns 68; a caller adds the header's own file offset to get
     * file positions.
     */
    public int getOffsetToChecksumField()
    { return CHECKSUM_FIELD_OFFSET; }

    public int getChecksumFieldLength()
    { return CHECKSUM_FIELD_LENGTH; }

    public int getOffsetAfterChecksumField()
    { return (getOffsetToChecksumField() + getChecksumFieldLength()); }

    /**
     * Counts back from the end of the header, 8 bytes for each slot from ent onward. Example: in a
     * 32-bit header with 16 entries (length 224), the import slot (idx 1) is at 224 - 8 * 15 =
     * 104, which is 96 + 8.
     */
    public int getOffsetToDirectoryEntry(ImageDirEntryType ent) {
        final int entsFromEnd
            = (IMAGE_NUMBEROF_DIRECTORY_ENTRIES - ent.idx);

        final int bytesFromEnd
            = (8 * entsFromEnd);

        return (getLength() - bytesFromEnd);
    }

    /**
     * Offset of the first byte after that 8-byte entry, for example 112 for the import slot in the
     * example above.
     */
    public int getOffsetFromDirectoryEntry(ImageDirEntryType ent)
    { return (getOffsetToDirectoryEntry(ent) + 8); }

    /**
     * Indexes the table directly, so ent.idx must be below the number of entries read. With a
     * declared count of 0 the table is empty, and every lookup throws
     * ArrayIndexOutOfBoundsException.
     */
    public ImageDataDirectory getDirectoryEntry(ImageDirEntryType ent) {
        return m_dataDirectory[ent.idx];
    }

    // Convert a signed Integer to an unsigned Long.
    private static long maskIntToLong(int val) {
        // Example: -1 becomes 0xFFFFFFFF (4294967295) rather than staying negative.
        return 0xFFFFFFFFL & val;
    }
}
