/*
 * Represents an ASN.1 SET, built the same way as ASN1Sequence and differing only in its tag and
 * class. The nested Factory decodes components with parseComponents, wraps a given component list,
 * or hands out a Builder preset with the SET tag.
 */
package com.minezo.datahandlers.asn1;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;

import java.util.List;

/**
 * This class represents an ASN.1 SET constructed type.
 *
 */
public class ASN1Set extends ASN1Collection {
    public static final ASN1Tag IMPLICIT_TAG = ASN1Tag.TAG_Set;

    public static final ASN1Set.Factory FACT = new ASN1Set.Factory();

    private ASN1Set(ASN1Set.Factory fact, ASN1Tag tag, List<ASN1Base> components) {
        super(fact, tag, components);
    }

    public static class Factory extends ASN1Collection.Factory {

        protected Factory() {
            super(IMPLICIT_TAG);
        }

        public ASN1Object parseObject(ASN1Decoder in, ASN1Tag tag) throws ParsingException {
            return parse(in, tag);
        }

        /**
         * The result keeps the tag passed in, so a context-tagged SET is not re-tagged as SET.
         */
        public ASN1Collection parse(ASN1Decoder in, ASN1Tag tag) throws ParsingException {
            List<ASN1Base> components = parseComponents(in);
            return new ASN1Set(this, tag, components);
        }

        public ASN1Collection make(ASN1Tag tag, List<ASN1Base> components) {
            return new ASN1Set(this, tag, components);
        }

        public ASN1Collection.Builder makeBuilder() {
            return ASN1Collection.Builder.make(this, IMPLICIT_TAG);
        }
    }
}
