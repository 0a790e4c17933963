package com.minezo.datahandlers.asn1.der;

import com.minezo.datahandlers.asn1.ASN1Tag;

/**
 * Represents the class of a DER separately from other components of the
 * tag.
 */
class DERTagClass {
    // Tag Byte Class Mask Values
    private final static int tagByte_classMask = 0xc0;
    /**
     * The class values are the two high bits of the identifier octet, already in place, so they
     * can be ORed straight into the encoded byte.
     */
    private final static int tagByte_classUniversal = 0x00;
    private final static int tagByte_classApplication = 0x40;
    private final static int tagByte_classContext = 0x80;
    private final static int tagByte_classPrivate = 0xc0;

    // Standard Class Structure where all classes are actually kept
    static final DERTagClass CLASS_UNIVERSAL
        = new DERTagClass(tagByte_classUniversal, ASN1Tag.CLASS_UNIVERSAL);
    static final DERTagClass CLASS_CONTEXT
        = new DERTagClass(tagByte_classContext, ASN1Tag.CLASS_CONTEXT);
    static final DERTagClass CLASS_PRIVATE
        = new DERTagClass(tagByte_classPrivate, ASN1Tag.CLASS_PRIVATE);
    static final DERTagClass CLASS_APPLICATION
        = new DERTagClass(tagByte_classApplication, ASN1Tag.CLASS_APPLICATION);

    /**
     * Find an existing DERTagClass based on the class bits of the given
     * tag byte.
     */
    static DERTagClass get(int val) {
        // Only bits 7-6 are examined. Any value whose class bits are 00 falls through to
        // universal.
        switch (val & tagByte_classMask) {
        case tagByte_classApplication:
            return CLASS_APPLICATION;
        case tagByte_classContext:
            return CLASS_CONTEXT;
        case tagByte_classPrivate:
            return CLASS_PRIVATE;
        }
        return CLASS_UNIVERSAL;
    }
    /**
     * Find an existing DERTagClass based on the given <code>classVal</code>
     * argument.
     */
    static DERTagClass get(ASN1Tag.ClassVal val) {
        // Any value other than universal, context or application, null included, maps to private.
        if (ASN1Tag.CLASS_UNIVERSAL == val)
            return CLASS_UNIVERSAL;
        if (ASN1Tag.CLASS_CONTEXT == val)
            return CLASS_CONTEXT;
        if (ASN1Tag.CLASS_APPLICATION == val)
            return CLASS_APPLICATION;
        return CLASS_PRIVATE;
    }

    /**
     * Constructs a DERTagClass instance with the value of the tag byte
     * and the ASN1Tag class value.
     * This is the private method for DERTagClass objects; the standard set may
     * be obtained with the get method.
     */
    private DERTagClass(int pValue, ASN1Tag.ClassVal pDesc) {
        value = pValue;
        desc = pDesc;
    }

    // Member data storage
    final int value;
    final ASN1Tag.ClassVal desc;
}
