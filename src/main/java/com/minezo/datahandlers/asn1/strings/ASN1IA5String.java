package com.minezo.datahandlers.asn1.strings;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.ASN1Tag;
import com.minezo.datahandlers.asn1.PureByteStringHandler;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;

/**
 An implementation of the IA5String type.
 Made up of characters in the ASCII set.
 */
public class ASN1IA5String extends ASN1ASCIIString {
    /**
     The default tag for this type
     */
    public static final ASN1Tag IMPLICIT_TAG = ASN1Tag.TAG_IA5String;
    /**
     The Factory instance for the IA5String type
     */
    public static final Factory FACT = new Factory();


    /**
     A Factory instance for ASN1IA5String objects
     */
    public static class Factory extends ASN1ASCIIString.Factory {
        /**
         * The ASCII parent supplies the encoding, so only the tag is chosen here.
         */
        private Factory() { super(IMPLICIT_TAG); }
        
        /**
         Parses a IA5String from the inputstream
         */
        public ASN1HumanReadableString parseReadableString(ASN1Decoder in, ASN1Tag baseTag) 
        throws ParsingException {
            // Forwards to parse, so the generic entry point and the typed one build the same
            // object.
            return parse(in, baseTag);
        }// parseReadableString(in, baseTag)

        /**
         Creates a IA5String from the given String
         */
        public ASN1HumanReadableString make (String data) { return make(getImplicitTag(), data); }
        
        /**
         Parses a IA5String from the inputstream
         */
        public ASN1IA5String parse(ASN1Decoder in, ASN1Tag baseTag) throws ParsingException {
            // The bytes are stored unchanged and decoded only when a String is requested.
            return new ASN1IA5String(this, getHandler(in, baseTag));
        }// parse(in, baseTag)
        
        /**
         Creates a new IA5String from the given ASN1 Tag/Bytes
         */
        public ASN1IA5String make(ASN1Tag baseTag, byte[] rawData, int limit) {
            return new ASN1IA5String(this, getHandler(baseTag, rawData, limit));
        }// make(baseTag, rawData, limit)

        /**
         Creates a new IA5String from the given String
         */
        public ASN1IA5String make(ASN1Tag baseTag, String data) {
            // The String is encoded through ASCII, one byte per character.
            return make(baseTag, getBytes(data), -1);
        }// make(baseTag, data)
        public ASN1IA5String make(ASN1Tag baseTag, byte[] rawData) {
            // Passes the same -1 limit as the String overload.
            return make(baseTag, rawData, -1);
        }// make(baseTag, rawData)

        /**
         * Accepts only bytes from 0x00 to 0x7f. Masking with 0xff turns a negative byte into a
         * value of 128 to 255, so 0x80 is read as 128 and rejected. An empty array passes.
         */
        protected boolean validateChars(byte[] chars) {
            for (byte ch : chars) {
                if (LOWER_LIMIT_7BIT > (ch & 0xff)  
                    || UPPER_LIMIT_7BIT < (ch & 0xff)) return false;
            }
            return true;
        }
    }// class Factory


    /**
     * Private, so instances only come through FACT.
     */
    private ASN1IA5String(Factory fact, PureByteStringHandler pbsh) { super(fact, pbsh); }
}// class ASN1IA5String
