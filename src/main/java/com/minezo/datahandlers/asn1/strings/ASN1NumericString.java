package com.minezo.datahandlers.asn1.strings;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.ASN1Tag;
import com.minezo.datahandlers.asn1.PureByteStringHandler;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;

/**
 An implementation of the NumericString type.
 Made up of 10 decimal digits and spaces (" ", 0x20).
 */
public class ASN1NumericString extends ASN1ASCIIString {
    /**
     The default tag for this type
     */
    public static final ASN1Tag IMPLICIT_TAG = ASN1Tag.TAG_NumericString;
    /**
     The Factory instance for the NumericString type
     */
    public static final Factory FACT = new Factory();


    /**
     A Factory instance for ASN1NumericString objects
     */
    public static class Factory extends ASN1ASCIIString.Factory {
        /**
         * The ASCII parent supplies the encoding, so only the tag is chosen here.
         */
        private Factory() { super(IMPLICIT_TAG); }
        
        /**
         Parses a NumericString from the inputstream
         */
        public ASN1HumanReadableString parseReadableString(ASN1Decoder in, ASN1Tag baseTag) 
        throws ParsingException {
            // Forwards to parse, so the generic entry point and the typed one build the same
            // object.
            return parse(in, baseTag);
        }// parseReadableString(in, baseTag)

        /**
         Creates a NumericString from the given String
         */
        public ASN1HumanReadableString make (String data) {
            return make(getImplicitTag(), data);
        }// make(String)
        
        /**
         Parses a NumericString from the inputstream
         */
        public ASN1NumericString parse(ASN1Decoder in, ASN1Tag baseTag) throws ParsingException {
            // The bytes are stored unchanged and decoded only when a String is requested.
            return new ASN1NumericString(this, 
                                         getHandler(in, baseTag));
        }// parse(in, baseTag)
        
        /**
         Creates a new NumericString from the given ASN1 Tag/Bytes
         */
        public ASN1NumericString make(ASN1Tag baseTag, byte[] rawData, int limit) {
            return new ASN1NumericString(this, 
                                         getHandler(baseTag, rawData, limit));
        }// make(baseTag, rawData, limit)

        /**
         Creates a new NumericString from the given String
         */
        public ASN1NumericString make(ASN1Tag baseTag, String data) {
            // The String is encoded through ASCII, one byte per character.
            return make(baseTag, getBytes(data), -1);
        }// make(baseTag, data)
        public ASN1NumericString make(ASN1Tag baseTag, byte[] rawData) {
            // Passes the same -1 limit as the String overload.
            return make(baseTag, rawData, -1);
        }// make(baseTag, rawData)

        /**
         * Only the digits 0x30 to 0x39 and the space 0x20 pass. Masking first keeps high bytes
         * such as 0xb0 from being read as negative values. An empty array passes.
         */
        protected boolean validateChars(byte[] chars) {
            for (byte chr : chars) {
                int ch = chr & 0xff;
                // A byte fails only when it is both outside the digit range and not a space, so
                // "12 3" passes and "1-2" fails.
                if ((0x30 > ch || 0x39 < ch) && (' ' != ch)) { return false; }
            }
            return true;
        }// validateChars(chars)

    }// class Factory

    /**
     * Private, so instances only come through FACT.
     */
    private ASN1NumericString(Factory fact, PureByteStringHandler pbsh) { super(fact, pbsh); }
}// class ASN1NumericString
