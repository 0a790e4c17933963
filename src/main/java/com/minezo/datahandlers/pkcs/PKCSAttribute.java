package com.minezo.datahandlers.pkcs;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.ASN1CompositeBase;
import com.minezo.datahandlers.asn1.ASN1Object;
import com.minezo.datahandlers.asn1.ASN1ObjectIdentifier;
import com.minezo.datahandlers.asn1.ASN1OctetString;
import com.minezo.datahandlers.asn1.ASN1Tag;
import com.minezo.datahandlers.asn1.ASN1UTCTime;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;
import com.minezo.datahandlers.asn1.coder.ASN1Encoder;
import com.minezo.datahandlers.oid.OID;
import com.minezo.util.PrefixedStringBuffer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Provides access to specific attributes as defined in PKCS 9.
 * @todo FIXME: Add distinguished encoding. X.500 attributes may need to be emitted
 * using distinguished encoding.
 */
public class PKCSAttribute extends ASN1CompositeBase {
    /** Factory instance for building
     * PKCSAttribute instances.
     */
    public static final Factory FACT = new Factory();

    /**
     * The attribute type, kept as an OID wrapper.
     */
    private final OID m_type; // type
    /**
     * Holds at least one value when built by parse or by the make methods.
     */
    private final ASN1Object[] m_values; // values

    private PKCSAttribute(Factory fact, OID type, ASN1Object[] values) {
        super(fact, ASN1Tag.TAG_Sequence);
        m_type = type;
        m_values = values;
    }

    /** Returns the specified value, if available, otherwise null.
     * Currently only the first value is returned.
     * @param type the OID of the values that is being requested.
     * @return the first ASN1Object in the values array, if type matches,
     * otherwise null.
     */
    public ASN1Object getValue(ASN1ObjectIdentifier type) {
        // Only the first value is returned, even when the attribute holds several.
        if(m_type.getObjectIdentifier().equals(type))
            return m_values[0];
        return null;
    }

    public void emit(ASN1Encoder out) {
        ((Factory)getFactory()).emit(out, this);
    }

    public void printTo(PrefixedStringBuffer sb, boolean includeTag) {
        PrefixedStringBuffer sb1 = sb.incremented();
        // The type is printed at the current indent and the values one level deeper.
        sb.append("Type: "); m_type.printTo(sb, includeTag);
        sb.appendln().append("Values:").appendln();
        for(ASN1Object val : m_values) {
            val.printTo(sb1);
            sb.lineEnd();
        }
    }

    /** Factory for producing PKCS Attributes.
     */
    public static class Factory extends ASN1CompositeBase.Factory {
        protected Factory() {
            // We don't do strict checking, so we don't register with our super.
        }

        /** Decodes an X500 Attribute from the passed decoder (ASN.1 description is:)
         * <code>Attribute ::= SEQUENCE { type OBJECT IDENTIFIER,
         *                                values SET OF ANY }</code>
         * @param seq the decoder holding the Attribute
         * @return the decoded Attribute
         * @throws com.minezo.datahandlers.ParsingException if the Attribute is malformed or has no values
         */
        public PKCSAttribute parse(ASN1Decoder seq) throws ParsingException {
            // Layout: a SEQUENCE holding the type OID and then a SET of values of any type.
            ASN1Decoder in = seq.unwrapSequence();
            ASN1ObjectIdentifier type = in.getOID();
            in = in.unwrapSet();
            List<ASN1Object> values = new ArrayList<ASN1Object>();
            while(in.hasMore())
                values.add(in.getObject());
            // An empty value set is rejected, so m_values[0] exists for parsed attributes.
            if(values.size() == 0)
                throw new PKCSParsingException("X500 Attribute must have at least one value");
            ASN1Object[] valueArray = new ASN1Object[values.size()];
            valueArray = values.toArray(valueArray);
            OID typeOID = OID.FACT.make(type);
            return new PKCSAttribute(this, typeOID, valueArray);
        }

        /** Produce an X500 Attribute holding a message digest.
         * @param digest hashed bits
         * @return new Attribute instance
         */
        public PKCSAttribute makeMessageDigest(byte[] digest) {
            ASN1OctetString ocs = ASN1OctetString.FACT.make(digest);
            ASN1Object[] values = new ASN1Object[] {ocs};
            return new PKCSAttribute(this, OID.OID_PKCS_9_messageDigest, values);
        }

        /** Produce an X500 Attribute holding a Content Type Object Identifer.
         * @param value the Object Identifier identifying the content
         * @return new Attribute instance
         */
        public PKCSAttribute makeContentType(ASN1ObjectIdentifier value) {
            ASN1Object[] values = new ASN1Object[] {value};
            return new PKCSAttribute(this, OID.OID_PKCS_9_contentType, values);
        }

        /** Produce an X500 Attribute holding a signing time.
         * @param value the time to use for signing
         * @return new Attribute instance
         */
        public PKCSAttribute makeSigningTime(Calendar value) {
            ASN1UTCTime utc = ASN1UTCTime.FACT.make(value);
            ASN1Object[] values = new ASN1Object[] {utc};
            return new PKCSAttribute(this, OID.OID_PKCS_9_signingTime, values);
        }

        /** Produce an X500 Attribute holding a signing time.
         * <p>
         * The time will be set to be the current time.
         * </p>
         * @return new Attribute instance
         */
        public PKCSAttribute makeSigningTime() {
            return makeSigningTime(Calendar.getInstance());
        }

        /** Encodes the passed PKCS Attribute (holding one or more values)
         * into the passed encoder.
         * @param out the encoder to write to
         * @param attr the Attribute to encode
         */
        public void emit(ASN1Encoder out, PKCSAttribute attr) {
            // The values are gathered in their own encoder and wrapped as a SET inside the outer
            // SEQUENCE after the type OID.
            ASN1Encoder t = out.getEncoder();
            attr.m_type.getObjectIdentifier().emit(t);
            ASN1Encoder p = out.getEncoder();
            // Values are written in stored order and are not sorted as DER would require for a SET
            // OF.
            for(ASN1Object val : attr.m_values)
                val.emit(p);
            t.putSet(p);
            out.putTaggedAggregate(attr.getBaseTag(), t);
        }
    }
}
