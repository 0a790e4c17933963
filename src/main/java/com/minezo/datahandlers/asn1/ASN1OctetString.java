/*
 * Represents an ASN.1 OCTET STRING as a thin subclass of ASN1BaseString, with its content held by
 * a PureByteStringHandler. The nested Factory builds instances either from a decoder or from raw
 * bytes, and it picks the handler through the base factory's getHandler methods.
 */
package com.minezo.datahandlers.asn1;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;
import com.minezo.datahandlers.asn1.coder.ASN1Encoder;

/**
 * This class represents an ASN.1 OCTET STRING type.
 *
 */
public class ASN1OctetString extends ASN1BaseString {
    public static final ASN1Tag IMPLICIT_TAG = ASN1Tag.TAG_OctetString;

    public static final ASN1OctetString.Factory FACT = new ASN1OctetString.Factory();

    private ASN1OctetString(ASN1OctetString.Factory fact, PureByteStringHandler pbsh) {
        super(fact, pbsh, false);
    }

    public static class Factory extends ASN1BaseString.Factory {

        private Factory() {
            super(IMPLICIT_TAG);
        }

        public ASN1Object parseObject(ASN1Decoder in, ASN1Tag tag) throws ParsingException {
            return parse(in, tag);
        }

        public ASN1OctetString parse(ASN1Decoder in, ASN1Tag baseTag) throws ParsingException {
            return new ASN1OctetString(this, getHandler(in, baseTag));
        }

        /**
         * Uses the OCTET STRING tag and, through the two-argument form, passes -1 as the limit.
         */
        public ASN1OctetString make(byte[] rawData) {
            return make(getImplicitTag(), rawData);
        }

        public ASN1OctetString make(ASN1Tag baseTag, byte[] rawData, int limit) {
            return new ASN1OctetString(this, getHandler(baseTag, rawData, limit));
        }

        public ASN1OctetString make(ASN1Tag baseTag, byte[] rawData) {
            // Passes -1 as the limit, where the three-argument form passes the caller's value.
            return new ASN1OctetString(this, getHandler(baseTag, rawData, -1));
        }

        /**
         * Writes rawBitData as contents under the OCTET STRING tag, never under a caller's tag.
         */
        public void encodeValue(ASN1Encoder out, byte[] rawBitData) {
            out.put(getImplicitTag(), rawBitData);
        }
    }

}
