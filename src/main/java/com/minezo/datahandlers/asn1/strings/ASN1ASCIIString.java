package com.minezo.datahandlers.asn1.strings;

import com.minezo.datahandlers.asn1.ASN1Tag;
import com.minezo.datahandlers.asn1.PureByteStringHandler;
import com.minezo.util.UnicodeUtil;

/**
 An ASN.1 String type that contains ASCII characters
 */
public abstract class ASN1ASCIIString extends ASN1HumanReadableString {
    /**
     The ordinal value of the first control character in ASCII
     */
    public static final int LOWER_LIMIT_CONTROL = 0x00;
    /**
     The ordinal value of the last control character in ASCII
     */
    public static final int UPPER_LIMIT_CONTROL = 0x1f;
    /**
     The ordinal value of the first readable character in ASCII
     */
    public static final int LOWER_LIMIT_VISIBLE = 0x21;
    /**
     The ordinal value of the last readable character in ASCII
     */
    public static final int UPPER_LIMIT_VISIBLE = 0x7e;
    /**
     The ordinal value of the ASCII delete character
     */
    public static final int ASCII_DEL = 0x7f;
    /**
     The lower limit of the 7 bit part of the basic character set
     */
    public static final int LOWER_LIMIT_7BIT = 0x00;
    /**
     The upper limit of the 7 bit part of the basic character set
     */
    public static final int UPPER_LIMIT_7BIT = 0x7f;
    /**
     The character encoding used by this type
     */
    public static final UnicodeUtil.Encoding ENCODING = UnicodeUtil.Encoding.ASCII;


    /**
     A base factory functionality class for ASN1ASCIIString implementations that ensures they have 
     the correct encoding
     */
    public static abstract class Factory extends ASN1HumanReadableString.Factory {
        /**
         * Every subclass gets the ASCII encoding from this constructor, so getBytes and
         * getStringValue convert through ASCII unless a subclass overrides them.
         */
        protected Factory(ASN1Tag implicitTag) { super(implicitTag, ENCODING); }
    }// class Factory

    /**
     * Abstract and protected, so instances only come from concrete subclasses such as the IA5,
     * Numeric and Printable strings, each paired with its own factory.
     */
    protected ASN1ASCIIString(Factory fact, 
                              PureByteStringHandler pbsh) { super(fact, pbsh); }
}// class ASN1ASCIIString
