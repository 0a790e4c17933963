package com.minezo.datahandlers.asn1.der;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.ASN1Tag;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;
import com.minezo.datahandlers.asn1.coder.ASN1Encoder;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents the numeric portion of a DER tag, carrying the standard
 * ASN1 tags and providing methods to read and write the stream encoding of
 * the tag value.
 */
class DERTagValue {
    // Standard Type Structure where common types are kept
    private static final Map<Integer, DERTagValue> ms_standardTagsByValue
        = new HashMap<Integer, DERTagValue>();
    /**
     * Both maps must be declared above the tag_ constants, because make() fills them during static
     * initialization in text order.
     */
    private static final Map<ASN1Tag.TagVal, DERTagValue> ms_standardTagsByType
        = new HashMap<ASN1Tag.TagVal, DERTagValue>();

    // Tag Byte Type Mask Values
    private static final int tagByte_typeMask = 0x1f;
    private static final int tagByte_longTypeFlag = 0x1f;
    private static final int tagByte_tagContinuedFlag = 0x80;
    /**
     * Keeps the low seven data bits of each long-form octet. The higher bits of an int octet are
     * expected to be zero.
     */
    private static final int tagByte_typeMaskLong = ~tagByte_tagContinuedFlag;

    // Type Constants

    static final DERTagValue tag_End = make(0, ASN1Tag.TAG_END);
    /**
     * Numbers 14 and 15 are not registered, so get() returns a fresh TAG_OTHER instance for them.
     */
    static final DERTagValue tag_Boolean = make(1, ASN1Tag.TAG_BOOLEAN);
    static final DERTagValue tag_Integer = make(2, ASN1Tag.TAG_INTEGER);
    static final DERTagValue tag_BitString = make(3, ASN1Tag.TAG_BITSTRING);
    static final DERTagValue tag_OctetString = make(4, ASN1Tag.TAG_OCTETSTRING);
    static final DERTagValue tag_Null = make(5, ASN1Tag.TAG_NULL);
    static final DERTagValue tag_ObjectIdentifier = make(6, ASN1Tag.TAG_OBJECTIDENTIFIER);
    static final DERTagValue tag_ObjectDescriptor = make(7, ASN1Tag.TAG_OBJECTDESCRIPTOR);
    static final DERTagValue tag_External = make(8, ASN1Tag.TAG_EXTERNAL);
    static final DERTagValue tag_Real = make(9, ASN1Tag.TAG_REAL);
    static final DERTagValue tag_Enumerated = make(10, ASN1Tag.TAG_ENUMERATED);
    static final DERTagValue tag_EmbeddedPDV = make(11, ASN1Tag.TAG_EMBEDDEDPDV);
    static final DERTagValue tag_UTF8String = make(12, ASN1Tag.TAG_UTF8STRING);
    static final DERTagValue tag_RelativeOID = make(13, ASN1Tag.TAG_RELATIVEOID);
    static final DERTagValue tag_Sequence = make(16, ASN1Tag.TAG_SEQUENCE);
    static final DERTagValue tag_Set = make(17, ASN1Tag.TAG_SET);
    static final DERTagValue tag_NumericString = make(18, ASN1Tag.TAG_NUMERICSTRING);
    static final DERTagValue tag_PrintableString = make(19, ASN1Tag.TAG_PRINTABLESTRING);
    static final DERTagValue tag_TeletexString = make(20, ASN1Tag.TAG_TELETEXSTRING);
    static final DERTagValue tag_VideotexString = make(21, ASN1Tag.TAG_VIDEOTEXSTRING);
    static final DERTagValue tag_IA5String = make(22, ASN1Tag.TAG_IA5STRING);
    static final DERTagValue tag_UTCTime = make(23, ASN1Tag.TAG_UTCTIME);
    static final DERTagValue tag_GeneralizedTime = make(24, ASN1Tag.TAG_GENERALIZEDTIME);
    static final DERTagValue tag_GraphicString = make(25, ASN1Tag.TAG_GRAPHICSTRING);
    static final DERTagValue tag_VisibleString = make(26, ASN1Tag.TAG_VISIBLESTRING);
    static final DERTagValue tag_GeneralString = make(27, ASN1Tag.TAG_GENERALSTRING);
    static final DERTagValue tag_UniversalString = make(28, ASN1Tag.TAG_UNIVERSALSTRING);
    static final DERTagValue tag_CharacterString = make(29, ASN1Tag.TAG_CHARACTERSTRING);
    static final DERTagValue tag_BMPString = make(30, ASN1Tag.TAG_BMPSTRING);

    // Aliases sharing the tag number of another type
    static final DERTagValue tag_InstanceOf = tag_External;
    static final DERTagValue tag_ISO646String = tag_VisibleString;
    static final DERTagValue tag_T61String = tag_TeletexString;
    static final DERTagValue tag_SequenceOf = tag_Sequence;
    static final DERTagValue tag_SetOf = tag_Set;

    /**
     * The numeric value of the tag.
     */
    final int tag;

    /**
     * The description of the DER tag.
     */
    final ASN1Tag.TagVal desc;

    /**
     * Find an existing DERTagValue based on the low five bits of the given
     * tag byte, if that value can be represented by a single identifier octet
     * (i.e. values for the tag number must range from zero to 30).
     * <p>
     * To get the full range of possible tag numbers, the tag byte and any
     * extension bytes must be read from a stream.
     */
    static DERTagValue get(int pTag) {
        // Tag number 31 is the long-form marker and is not registered, so it comes back as a new
        // TAG_OTHER holding 31.
        final int tagByte = pTag & tagByte_typeMask;
        final DERTagValue tg = ms_standardTagsByValue.get(tagByte);
        if (null != tg)
            return tg;
        return new DERTagValue(tagByte, ASN1Tag.TAG_OTHER);
    }

    /**
     * Find an existing DERTagValue based on the given <code>pDesc</code>
     * argument if one exists.
     * Otherwise a new TAG_OTHER instance with the tag number -1 is returned.
     */
    static DERTagValue get(ASN1Tag.TagVal pDesc) {
        final DERTagValue tg = ms_standardTagsByType.get(pDesc);
        if (null != tg)
            return tg;
        return new DERTagValue(-1, ASN1Tag.TAG_OTHER);
    }

    /**
     * Find an existing DERTagValue based on the tag type of the given
     * argument if one exists.
     * Otherwise a new TAG_OTHER instance is returned whose tag number is the
     * context of the given argument.
     */
    static DERTagValue get(ASN1Tag val) {
        if (val instanceof DERTag)
            return ((DERTag)val).m_tag;
        final DERTagValue tg = ms_standardTagsByType.get(val.getTagVal());
        if (null != tg)
            return tg;
        // A non-standard type keeps its context as the tag number.
        return new DERTagValue(val.getContext(), ASN1Tag.TAG_OTHER);
    }

    /**
     * Find an existing DERTagValue based on the given Tag-Byte value, reading
     * extension bytes from the input stream if one is present.
     * Long tags are returned as new TAG_OTHER instances.
     * <p>
     * By providing the ASN1Decoder argument, this method is also capable of
     * reading tag values of 31 and above (which are possible in the DER encoding).
     * @throws ParsingException if extended tag value exceeds 4 bytes
     */
    static DERTagValue get(int pTag, ASN1Decoder in) throws ParsingException {
        final int tagByte = pTag & tagByte_typeMask;
        // Only the marker value 31 in the low five bits starts long form. Every other value is
        // handled by the short lookup.
        if (tagByte_longTypeFlag != tagByte)
            return get(pTag);
        int tagVal=0, c;
        // Each extension octet adds seven bits, most significant first. Bit 7 set means another
        // octet follows. For example, 0x81 0x48 gives (1<<7)|0x48 = 200.
        do {
            c = in.getNextStreamByte();
            tagVal = continuedTagValue(tagVal, c);
        } while (moreTagValueToCome(c));
        return new DERTagValue(tagVal, ASN1Tag.TAG_OTHER);
    }

    /**
     * Write out an encoding of this DERTagValue.
     */
    void emitData(ASN1Encoder out, int classValue, int methodValue) {
        // Numbers 0-30 fit in the identifier octet. Numbers of 31 and above need the 0x1F marker
        // followed by base-128 octets.
        if (tag < 31) {
            out.putByte(classValue | methodValue | tag);
            return;
        }
        out.putByte(classValue | methodValue | tagByte_longTypeFlag);
        // Four groups cover numbers from 2^21 up to 2^28-1. Every octet but the last has bit 7
        // set. For example, 200 is emitted as 0x1F|class|method, then 0x81, then 0x48.
        if (tag >= 0x00200000) {
            out.putByte((tag >>> 21) & ~tagByte_tagContinuedFlag | tagByte_tagContinuedFlag);
            out.putByte((tag >>> 14) & ~tagByte_tagContinuedFlag | tagByte_tagContinuedFlag);
            out.putByte((tag >>> 7) & ~tagByte_tagContinuedFlag | tagByte_tagContinuedFlag);
            out.putByte(tag & ~tagByte_tagContinuedFlag);
        } else if (tag >= 0x00004000) {
            out.putByte((tag >>> 14) & ~tagByte_tagContinuedFlag | tagByte_tagContinuedFlag);
            out.putByte((tag >>> 7) & ~tagByte_tagContinuedFlag | tagByte_tagContinuedFlag);
            out.putByte(tag & ~tagByte_tagContinuedFlag);
        } else if (tag >= 0x00000080) {
            out.putByte((tag >>> 7) & ~tagByte_tagContinuedFlag | tagByte_tagContinuedFlag);
            out.putByte(tag & ~tagByte_tagContinuedFlag);
        } else {
            // Numbers 31-127 need only one extension octet, which has bit 7 clear.
            out.putByte(tag);
        }
    }

    /**
     * Find or create the standard DERTagValue object for the given tag
     * creation values.
     */
    private static DERTagValue make(
        int pTag, ASN1Tag.TagVal pDesc) {
        final int tagByte = pTag & tagByte_typeMask;
        DERTagValue tg = ms_standardTagsByValue.get(tagByte);
        if (null != tg)
            return tg;
        tg = new DERTagValue(tagByte,pDesc);
        // Since tagByte is masked to five bits, every standard value is registered in both maps.
        if (tagByte_longTypeFlag >= tagByte) {
            ms_standardTagsByValue.put(tagByte, tg);
            ms_standardTagsByType.put(pDesc, tg);
        }
        return tg;
    }

    /**
     * Construct a new DERTagValue object.
     */
    private DERTagValue(int pTag, ASN1Tag.TagVal pDesc) {
        tag = pTag;
        desc = pDesc;
    }

    // Bits that must be clear before another 7-bit group is shifted in;
    // limits extended tag values to 4 octets
    private static final int TAG_SHIFT_CHECK_MASK = 0x1fc00000;

    /**
     * Determine if the given byte of tag value number extension indicates that
     * the tag value continues beyond the current byte.
     */
    private static boolean moreTagValueToCome(int continuedTag) {
        return (0 != (tagByte_tagContinuedFlag & continuedTag));
    }

    /**
     * Compute and return the result of continuing the given tag value number
     * with the given byte in its extension number encoding.
     */
    private static int continuedTagValue(int currentTagValue, int continuedTag)
        throws ParsingException {
        // The check runs before shifting, so the accumulated value never overflows into the sign
        // bit. An over-long tag raises DERParsingException instead.
        if (0 != (TAG_SHIFT_CHECK_MASK & currentTagValue))
            throw new DERParsingException("Cannot handle DER extended tag value longer than 4 octets");
        return ( (currentTagValue << 7) | (continuedTag & tagByte_typeMaskLong) );
    }
}
