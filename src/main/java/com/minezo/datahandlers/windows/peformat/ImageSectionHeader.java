/*
 * Reads a 40-byte PE section header in the field order of the winnt.h structure quoted below,
 * keeping the raw 8-byte name and the numeric fields. make is the only way to build one and reads
 * the fields from the reader's current position. The four getters expose the section's virtual and
 * raw placement, and toString dumps every field.
 */
package com.minezo.datahandlers.windows.peformat;

import com.minezo.datahandlers.windows.HdrBase;
import com.minezo.datahandlers.windows.util.Util;
import com.minezo.util.PrefixedStringBuffer;
import com.minezo.util.io.TmReader;

import java.io.IOException;

public class ImageSectionHeader extends HdrBase {

    /**
     * An 8-byte name, six 4-byte values, two 2-byte counts and a 4-byte flags word: 8 + 24 + 4 + 4
     * = 40.
     */
    public static final int LENGTH = 40;
    public static final int IMAGE_SIZEOF_SHORT_NAME = 8;

    // From winnt.h...
    //
    //#define IMAGE_SIZEOF_SHORT_NAME 8
    //typedef struct _IMAGE_SECTION_HEADER {
    //    BYTE    Name[IMAGE_SIZEOF_SHORT_NAME];
    //    union {
    //            DWORD   PhysicalAddress;
    //            DWORD   VirtualSize;
    //    } Misc;
    //    DWORD   VirtualAddress;
    //    DWORD   SizeOfRawData;
    //    DWORD   PointerToRawData;
    //    DWORD   PointerToRelocations;
    //    DWORD   PointerToLinenumbers;
    //    WORD    NumberOfRelocations;
    //    WORD    NumberOfLinenumbers;
    //    DWORD   Characteristics;
    //} IMAGE_SECTION_HEADER, *PIMAGE_SECTION_HEADER;
    //#define IMAGE_SIZEOF_SECTION_HEADER          40

    private final byte[] m_Name = new byte[IMAGE_SIZEOF_SHORT_NAME];
    /**
     * Holds the 4 bytes of the Misc union, read under its VirtualSize name.
     */
    private final int m_VirtualSize;
    private final int m_VirtualAddress;
    private final int m_SizeOfRawData;
    private final int m_PointerToRawData;
    private final int m_PointerToRelocations;
    private final int m_PointerToLinenumbers;
    /**
     * Both counts are 16 bits on disk and are read unsigned, so they range from 0 to 65535.
     */
    private final int m_NumberOfRelocations;
    private final int m_NumberOfLinenumbers;
    private final int m_Characteristics;

    public static ImageSectionHeader make(TmReader tbar)
    throws IOException {
        return new ImageSectionHeader(tbar);
    }

    /**
     * The offset is captured before any read so the base records where the header starts.
     */
    private ImageSectionHeader(TmReader tbar) throws IOException {
        super(tbar.getOffset(), "ImageSectionHeader");

        tbar.readFully(m_Name);
        m_VirtualSize = tbar.readInt();
        m_VirtualAddress = tbar.readInt();
        m_SizeOfRawData = tbar.readInt();
        m_PointerToRawData = tbar.readInt();
        m_PointerToRelocations = tbar.readInt();
        m_PointerToLinenumbers = tbar.readInt();
        m_NumberOfRelocations = tbar.readUnsignedShort();
        m_NumberOfLinenumbers = tbar.readUnsignedShort();
        m_Characteristics = tbar.readInt();
    }

    /**
     * All numeric fields, including the two counts, are printed in hex after the name.
     */
    @Override
    public void toString(PrefixedStringBuffer psb) {
        toStringDescLn(psb);
        PrefixedStringBuffer sb = psb.incremented();

        Util.appendString(sb, "m_Name                 ", m_Name).lineEnd();
        Util.appendHexVal(sb, "m_VirtualSize          ", m_VirtualSize).lineEnd();
        Util.appendHexVal(sb, "m_VirtualAddress       ", m_VirtualAddress).lineEnd();
        Util.appendHexVal(sb, "m_SizeOfRawData        ", m_SizeOfRawData).lineEnd();
        Util.appendHexVal(sb, "m_PointerToRawData     ", m_PointerToRawData).lineEnd();
        Util.appendHexVal(sb, "m_PointerToRelocations ", m_PointerToRelocations).lineEnd();
        Util.appendHexVal(sb, "m_PointerToLinenumbers ", m_PointerToLinenumbers).lineEnd();
        Util.appendHexVal(sb, "m_NumberOfRelocations  ", m_NumberOfRelocations).lineEnd();
        Util.appendHexVal(sb, "m_NumberOfLinenumbers  ", m_NumberOfLinenumbers).lineEnd();
        Util.appendHexVal(sb, "m_Characteristics      ", m_Characteristics).lineEnd();
    }

    /**
     * Fixed because every field has a fixed width; it never depends on the bytes read.
     */
    @Override
    public int getLength() { return LENGTH; }

    public int getVirtualSize() { return m_VirtualSize; }
    public int getVirtualAddress() { return m_VirtualAddress; }
    public int getSizeOfRawData() { return m_SizeOfRawData; }
    public int getPointerToRawData() { return m_PointerToRawData; }
}
