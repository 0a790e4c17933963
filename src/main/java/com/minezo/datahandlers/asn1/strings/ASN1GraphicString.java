package com.minezo.datahandlers.asn1.strings;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.ASN1Tag;
import com.minezo.datahandlers.asn1.PureByteStringHandler;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;

/**
 An implementation of the GraphicString type.
 */
public class ASN1GraphicString extends ASN1ISO2022String {
    /**
     The default tag for this type
     */
    public static final ASN1Tag IMPLICIT_TAG = ASN1Tag.TAG_GraphicString;
    /**
     The Factory instance for the GraphicString type
     */
    public static final Factory FACT = new Factory();


    /**
     A Factory instance for ASN1GraphicString objects
     */
    public static class Factory extends ASN1ISO2022String.Factory {
        /**
         * The ISO-2022 parent supplies the encoding, so only the tag is chosen here.
         */
        private Factory() { super(IMPLICIT_TAG); }
        
        /**
         Parses a GraphicString from the inputstream
         */
        public ASN1HumanReadableString parseReadableString(ASN1Decoder in, ASN1Tag baseTag) 
        throws ParsingException {
            // Forwards to parse, so the generic entry point and the typed one build the same
            // object.
            return parse(in, baseTag);
        }// parseReadableString(in, baseTag)

        /**
         Creates a GraphicString from the given String
         */
        public ASN1HumanReadableString make (String data) { return make(getImplicitTag(), data); }
        
        /**
         Parses a GraphicString from the inputstream
         */
        public ASN1GraphicString parse(ASN1Decoder in, ASN1Tag baseTag) throws ParsingException {
            // The raw bytes are stored unchanged and decoded only when a String is requested.
            return new ASN1GraphicString(this, getHandler(in, baseTag));
        }// parse(in, baseTag)
        
        /**
         Creates a new GraphicString from the given ASN1 Tag/Bytes
         */
        public ASN1GraphicString make(ASN1Tag baseTag, byte[] rawData, int limit) {
            return new ASN1GraphicString(this, getHandler(baseTag, rawData, limit));
        }// make(baseTag, rawData, limit)

        /**
         Creates a new GraphicString from the given String
         */
        public ASN1GraphicString make(ASN1Tag baseTag, String data) {
            // getBytes tries ISO-2022-JP and falls back to ASCII through altGetBytes, so the
            // stored bytes depend on which charsets the VM has.
            return make(baseTag, getBytes(data), -1);
        }// make(baseTag, data)
        public ASN1GraphicString make(ASN1Tag baseTag, byte[] rawData) {
            // Passes the same -1 limit as the String overload.
            return make(baseTag, rawData, -1);
        }// make(baseTag, rawData)

    }// class Factory


    /**
     * Private, so instances only come through FACT.
     */
    private ASN1GraphicString(Factory fact, PureByteStringHandler pbsh) { super(fact, pbsh); }
}// class ASN1GraphicString
