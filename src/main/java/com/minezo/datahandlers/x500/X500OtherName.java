/*
 * Holds an OtherName value: an object identifier paired with an arbitrary ASN.1 object, read from
 * and written back to DER through the nested factory. Parsing unwraps the outer SEQUENCE, reads an
 * OBJECT IDENTIFIER first, converts it to an OID, then takes the next object as the value.
 * Emitting reverses this, writing the identifier and value into a child encoder that is then
 * wrapped under the base tag.
 */
package com.minezo.datahandlers.x500;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.ASN1CompositeBase;
import com.minezo.datahandlers.asn1.ASN1Object;
import com.minezo.datahandlers.asn1.ASN1ObjectIdentifier;
import com.minezo.datahandlers.asn1.ASN1Tag;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;
import com.minezo.datahandlers.asn1.coder.ASN1Encoder;
import com.minezo.datahandlers.oid.OID;
import com.minezo.util.PrefixedStringBuffer;

/**
 * Representation of an OtherName structure.
 * OtherName ::= SEQUENCE {
 *     type-id OBJECT IDENTIFIER,
 *     value [0] EXPLICIT ANY DEFINED BY type-id }
 */
public class X500OtherName
    extends ASN1CompositeBase
{
    public static final Factory         FACT = new Factory();

    private final OID                   m_oid;
    private final ASN1Object            m_value;

    private X500OtherName(
            Factory                     fact,
            ASN1Tag                     tag,
            OID                         oid,
            ASN1Object                  value)
    {
        super(fact, tag);

        m_oid   = oid;
        m_value = value;
    }

    public void emit(ASN1Encoder out)
    { ((Factory)this.getFactory()).emit(out, this); }

    @Override
    public void printTo(PrefixedStringBuffer sb, boolean includeTag)
    {
        // The value is printed one indent level below the identifier line.
        m_oid.printTo(sb, includeTag);
        sb.lineEnd();
        m_value.printTo(sb.incremented(), includeTag);
    }

    public static class Factory
            extends ASN1CompositeBase.Factory
    {
         protected Factory()
        { }

        public X500OtherName  parse(ASN1Decoder  in)
                throws ParsingException
        { return parse(ASN1Tag.TAG_Sequence, in.unwrapSequence()); }

        /**
         * The decoder must already be positioned inside the sequence; tag becomes the result's
         * base tag and is what emit later wraps the contents in.
         */
        public X500OtherName  parse(ASN1Tag tag, ASN1Decoder in)
                throws ParsingException
        {
            // Consumes the next tag and checks it against OBJECT IDENTIFIER before the
            // identifier's contents are parsed under that tag.
            ASN1Tag                     oidTag  = in.tagConsumeAndCheck(ASN1Tag.TAG_ObjectIdentifier);
            ASN1ObjectIdentifier        aoid    = ASN1ObjectIdentifier.FACT.parse(in, oidTag);
            OID                         oid     = OID.FACT.make(aoid);

            // The value is taken as the next object without interpreting it by type-id, and
            // emitContents writes it back through that object's own emit.
            ASN1Object                  value   = in.getObject();

            return new X500OtherName(this, tag, oid, value);
        }

        public void emit(ASN1Encoder out, X500OtherName on)
        {
            // Contents go into a child encoder first so the enclosing tag can be written around
            // their finished encoding.
            ASN1Encoder p = out.getEncoder();
            emitContents(p, on);
            out.putTaggedAggregate(on.getBaseTag(), p);
        }
        public void emitContents(ASN1Encoder out, X500OtherName on)
        {
            on.m_oid.getObjectIdentifier().emit(out);
            on.m_value.emit(out);
        }
    }
}
