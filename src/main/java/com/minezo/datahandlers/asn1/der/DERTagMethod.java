package com.minezo.datahandlers.asn1.der;

import com.minezo.datahandlers.asn1.ASN1Tag;

/**
 * Represents the Primitive or Constructed method of an ASN1 tag, separated
 * from other components of the ASN1 tag.
 */
class DERTagMethod {
    // Tag Byte Method Mask Values
    private static final int tagByte_methodMask = 0x20;
    /**
     * The method value is bit 5 of the identifier octet, in place for ORing into the encoded byte.
     */
    private static final int tagByte_methodPrimitive = 0x00;
    private static final int tagByte_methodConstructed = 0x20;

    // Standard Method Structure where common methods are kept
    static final DERTagMethod METH_PRIMITIVE
        = new DERTagMethod(tagByte_methodPrimitive, ASN1Tag.METH_PRIMITIVE);
    static final DERTagMethod METH_CONSTRUCTED
        = new DERTagMethod(tagByte_methodConstructed, ASN1Tag.METH_CONSTRUCTED);

    /**
     * Find an existing DERTagMethod based on the method bit of the given
     * tag byte.
     */
    static DERTagMethod get(int val) {
        // Only bit 5 decides. All other bits of val are ignored.
        final int meth = (val & tagByte_methodMask);
        return (meth == tagByte_methodConstructed)
            ? METH_CONSTRUCTED : METH_PRIMITIVE;
    }
    /**
     * Find an existing DERTagMethod based on the given <code>methodVal</code>
     * argument.
     */
    static DERTagMethod get(ASN1Tag.MethodVal val) {
        // Anything that is not primitive, null included, is treated as constructed.
        return (ASN1Tag.METH_PRIMITIVE == val)
            ? METH_PRIMITIVE : METH_CONSTRUCTED;
    }

    /**
     * Constructs a DERTagMethod instance with the value of the tag byte
     * and the ASN1Tag method value.
     * This is the private method for DERTagMethod objects; the standard set may
     * be obtained with the get method.
     */
    private DERTagMethod(int pValue, ASN1Tag.MethodVal pDesc) {
        value = pValue;
        desc = pDesc;
    }

    // Member data storage
    final int value;
    final ASN1Tag.MethodVal desc;
}
