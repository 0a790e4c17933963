package com.minezo.datahandlers.asn1.strings;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.ASN1Tag;
import com.minezo.datahandlers.asn1.PureByteStringHandler;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;
import com.minezo.util.UnicodeUtil;

/**
 An implementation of the BMPString type.  
 Its character set is UCS-2, but the byte representation is the same as that of 
 UTF-16BE.  The data is handled internally as a byte string.
 */
public class ASN1BMPString extends ASN1UnicodeString {
    /**
     The encoding used for this type
     */
    public static final UnicodeUtil.Encoding ENCODING = UnicodeUtil.Encoding.UTF16_BE;
    /**
     The default tag for this type
     */
    public static final ASN1Tag IMPLICIT_TAG = ASN1Tag.TAG_BMPString;
    /**
     The Factory instance for the BMPString type
     */
    public static final Factory FACT = new Factory();


    /**
     A Factory instance for ASN1BMPString objects
     */
    public static class Factory extends ASN1UnicodeString.Factory {
        /**
         * Private so that FACT stays the single instance; code outside gets BMPString objects
         * through FACT only.
         */
        private Factory() { super(IMPLICIT_TAG, ENCODING); }
        
        /**
         Parses a BMPString from the inputstream
         */
        public ASN1HumanReadableString 
        parseReadableString(ASN1Decoder in, ASN1Tag baseTag) throws ParsingException {
            // Forwards to parse, which returns the narrower ASN1BMPString type, so both entry
            // points build the object the same way.
            return parse(in, baseTag);
        }// parseReadableString(in, baseTag)

        /**
         Creates a BMPString from the given String
         */
        public ASN1HumanReadableString make (String data) {
            // Uses the BMPString universal tag; call make(baseTag, data) to apply a context tag
            // instead.
            return make(getImplicitTag(), data);
        }// make(String)
        
        /**
         Parses a BMPString from the inputstream
         */
        public ASN1BMPString parse(ASN1Decoder in, ASN1Tag baseTag) throws ParsingException {
            // The bytes are kept as the handler gives them, undecoded; conversion to a Java String
            // happens later, in getStringValue.
            return new ASN1BMPString(this, 
                                     getHandler(in, baseTag));
        }// parse(in, baseTag)
        
        /**
         Creates a new BMPString from the given ASN1 Tag/Bytes
         */
        public ASN1BMPString make(ASN1Tag baseTag, byte[] rawData, int limit) {
            return new ASN1BMPString(this, 
                                     getHandler(baseTag, rawData, limit));
        }// make(baseTag, rawData, limit)

        /**
         Creates a new BMPString from the given String
         */
        public ASN1BMPString make(ASN1Tag baseTag, String data) {
            // The String is encoded as UTF-16BE, two bytes per BMP character, so "AB" becomes four
            // bytes. The -1 limit is passed on to getHandler unchanged.
            return make(baseTag, getBytes(data), -1);
        }// make(baseTag, data)
        public ASN1BMPString make(ASN1Tag baseTag, byte[] rawData) {
            // Convenience overload for raw bytes, passing the same -1 limit as the String form.
            return make(baseTag, rawData, -1);
        }// make(baseTag, rawData)

    }// class Factory

    /**
     * Private, so that parse and make, which attach FACT, are the only ways to build one.
     */
    private ASN1BMPString(Factory fact, PureByteStringHandler pbsh) { super(fact, pbsh); }
}// class ASN1BMPString
