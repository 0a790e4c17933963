package com.minezo.datahandlers.asn1.strings;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.ASN1Tag;
import com.minezo.datahandlers.asn1.PureByteStringHandler;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;

/**
 An implementation of the PrintableString type.
 Made up of most of the characters in the ASCII set.
 */
public class ASN1PrintableString extends ASN1ASCIIString {
    /**
     The default tag for this type
     */
    public static final ASN1Tag IMPLICIT_TAG = ASN1Tag.TAG_PrintableString;
    /**
     The Factory instance for the PrintableString type
     */
    public static final Factory FACT = new Factory();


    /**
     A Factory instance for ASN1PrintableString objects
     */
    public static class Factory extends ASN1ASCIIString.Factory {
        /**
         * The ASCII parent supplies the encoding, so only the tag is chosen here.
         */
        private Factory() { super(IMPLICIT_TAG); }
        
        /**
         Parses a PrintableString from the inputstream
         */
        public ASN1HumanReadableString parseReadableString(ASN1Decoder in, ASN1Tag baseTag) 
        throws ParsingException {
            // Forwards to parse, so the generic entry point and the typed one build the same
            // object.
            return parse(in, baseTag);
        }// parseReadableString(in, baseTag)
        
        /**
         Creates a PrintableString from the given String
         */
        public ASN1HumanReadableString make (String data) {
            return make(getImplicitTag(), data);
        }// make(String)
        
        /**
         Parses a PrintableString from the inputstream
         */
        public ASN1PrintableString parse(ASN1Decoder in, ASN1Tag baseTag) throws ParsingException {
            // The bytes are stored unchanged and decoded only when a String is requested.
            return new ASN1PrintableString(this, 
                                           getHandler(in, baseTag));
        }// parse(in, baseTag)
        
        /**
         Creates a new PrintableString from the given ASN1 Tag/Bytes
         */
        public ASN1PrintableString make(ASN1Tag baseTag, byte[] rawData, int limit) {
            return new ASN1PrintableString(this, 
                                           getHandler(baseTag, rawData, limit));
        }// make(baseTag, rawData, limit)

        /**
         Creates a new PrintableString from the given String
         */
        public ASN1PrintableString make(ASN1Tag baseTag, String data) {
            // The String is encoded through ASCII, one byte per character.
            return make(baseTag, getBytes(data), -1);
        }// make(baseTag, data)
        public ASN1PrintableString make(ASN1Tag baseTag, byte[] rawData) {
            // Passes the same -1 limit as the String overload.
            return make(baseTag, rawData, -1);
        }// make(baseTag, rawData)

        /**
         * Accepts digits, both letter cases, space, and the characters ' ( ) + , - . / : ? and
         * nothing else. A byte is rejected only if every clause holds, meaning it falls outside
         * all of these groups. An empty array passes.
         */
        protected boolean validateChars(byte[] chars) {
            for (byte chr : chars) {
                int ch = chr & 0xff;
                // The range from '+' to '/' already covers '+', so the separate '+' clause does
                // not change the result. Characters such as '*', '=', '@' and '"' fall outside
                // every clause and are rejected.
                if ((0x30 > ch || 0x39 < ch) &&  /* digits */
                    ('A' > ch || 'Z' < ch) &&    /* uppercase alphabet*/
                    ('a' > ch || 'z' < ch) &&    /* lowercase alphabet */
                    (' ' != ch) && /* space */
                    ('\'' > ch || ')' < ch) &&   /* '() */
                    ('+' > ch || '/' < ch) &&    /* +,-./ */
                    (':' != ch) &&               /* : */
                    ('+' != ch) &&               /* + */
                    ('?' != ch)) {               /* ? */
                        return false;
                }
            }
            return true;
        }

    }// class Factory


    private ASN1PrintableString(Factory fact, PureByteStringHandler pbsh) { super(fact, pbsh); }
}// class ASN1PrintableString
