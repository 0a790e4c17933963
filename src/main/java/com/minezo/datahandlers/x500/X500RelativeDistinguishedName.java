/*
 * Represents one relative distinguished name: a SET of attribute type-and-value items held in an
 * array in parsed or added order. Instances come from the factory, either by decoding a SET whose
 * members are SEQUENCE-wrapped items, by wrapping one or more given items, or through a builder
 * that collects items and then calls the factory. The object renders as comma-separated type=value
 * text and encodes back as its items wrapped under the SET tag.
 */
package com.minezo.datahandlers.x500;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.ASN1CompositeBase;
import com.minezo.datahandlers.asn1.ASN1Tag;
import com.minezo.datahandlers.asn1.coder.ASN1CoderFactory;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;
import com.minezo.datahandlers.asn1.coder.ASN1Encoder;
import com.minezo.datahandlers.oid.OID;
import com.minezo.util.PrefixedStringBuffer;

import java.util.ArrayList;
import java.util.List;

public final class X500RelativeDistinguishedName
        extends ASN1CompositeBase
{
    public static final Factory FACT = new Factory();

    /**
     * make with an array stores the caller's array itself rather than a copy, so later changes to
     * that array show here; order matters for equals.
     */
    private X500AttributeTypeAndValue[] m_names;

    /**
     * Each RDN is a SET which may contain any number of AttributeTypeAndValue items.
     * In certificates, it seems that most RDN have only 1 AVA
     * But, here we parse & capture all of them anyhow.
     */
    private X500RelativeDistinguishedName(
            Factory                         fact
        ,   X500AttributeTypeAndValue[]     names
        ,   ASN1Tag                         tag)
    {
        super(fact, tag);

        m_names = names;
    }

    /**
     * equivalently, same names in the same order
     */
    public boolean equals(X500RelativeDistinguishedName    x500name)
     {
        // Comparison is order-sensitive: the same two items as [CN, O] versus [O, CN] fail at
        // index 0. This overload takes an RDN, so it does not override Object.equals.
        if (this == x500name)
            return true;
        if (m_names.length != x500name.m_names.length)
            return false;
        for (int ii = 0; ii < m_names.length; ++ii)
            {
            if (!m_names[ii].equals(x500name.m_names[ii]))
                return false;
            }
        return true;
    }

    @Override
    public void emit(ASN1Encoder out)
    {
        ((Factory)getFactory()).emit(out, this);
    }

    /**
     * Writes only the items without the SET wrapper, for callers that supply their own enclosing
     * tag.
     */
    public void emitInner(ASN1Encoder out)
    { ((Factory)getFactory()).emitInner(out, this); }

    /**
     * Retrieves a quoted name forms
     */
    public String getQuoted()
    {
        PrefixedStringBuffer    sb  = new PrefixedStringBuffer();
        getQuoted(sb);
        return sb.toString();
    }

    /**
     * Appends items as name=value pairs joined by a comma and space, so two items give text shaped
     * like a=x, b=y.
     */
    public void getQuoted(PrefixedStringBuffer sb)
    {
        // sep starts empty so the first item gets no leading separator; every later item is
        // preceded by a comma and space.
        String  sep = "";
        for (X500AttributeTypeAndValue ata : m_names)
            {
            OID oid  = ata.getType();
            X500AttributeTypeAndValue.TypeAssoc   assoc   = X500AttributeTypeAndValue.TypeAssoc.get(oid);
            // Types with no known association fall back to the dotted numeric OID form, so unknown
            // attributes still print.
            String      name    = (null != assoc) ? assoc.abbrev : oid.getDotForm();
            sb.append(sep).append(name).append('=').append(ata.getEscapededValue());
            sep = ", ";
            }
    }

    @Override
    public void printTo(PrefixedStringBuffer sb, boolean includeTag)
    { getQuoted(sb); }


    public String getAttribute(X500AttributeTypeAndValue.TypeAssoc assoc)
    {
        for (X500AttributeTypeAndValue ata : m_names)
            {
            // Returns the value of the first item whose type matches the association's OID; later
            // items of the same type are ignored, and null means none matched.
            if (ata.getType().equals(assoc.oid))
                return ata.getValue();
            }
        return null;
    }

    public static class Factory
            extends ASN1CompositeBase.Factory
    {
        protected Factory()
        {
        }

        /**
         * @param  in      ASN1Decoder holding the tagged Set of this RDN
         * @return the parsed object
         * @exception ParsingException thrown if parsing fails
         */
        public X500RelativeDistinguishedName parse(ASN1Decoder in)
                throws ParsingException
        { return parseInner(in.unwrapSet(), ASN1Tag.TAG_Set); }

        /**
         * @param  in      ASN1Decoder holding the contents of this RDN
         * @param  tag     not used; the result always carries the Set tag
         * @exception ParsingException thrown if parsing fails
         */
        public X500RelativeDistinguishedName parseInner(ASN1Decoder in, ASN1Tag tag)
                throws ParsingException
        {
            List<X500AttributeTypeAndValue> lst = new ArrayList<>();

            // Reads items only while the next element is tagged SEQUENCE; the first element with
            // any other tag ends the loop.
            while (in.checkTag(ASN1Tag.TAG_Sequence))
                {
                // Each item is unwrapped here, so the item parser receives only its inner fields.
                ASN1Decoder         q       = in.unwrapSequence();
                X500AttributeTypeAndValue   ava     = X500AttributeTypeAndValue.FACT.parse(q);
                lst.add(ava);
                }

            X500AttributeTypeAndValue[]   names = new X500AttributeTypeAndValue[lst.size()];

            names = lst.toArray(names);
            return new X500RelativeDistinguishedName(this, names, ASN1Tag.TAG_Set);
        }

        /**
         * Builds a single-item RDN, the one-attribute case, from an association and a string
         * value.
         */
        public X500RelativeDistinguishedName    make(
                X500AttributeTypeAndValue.TypeAssoc   assoc
            ,   String      value)
        {
            final X500AttributeTypeAndValue   ava = X500AttributeTypeAndValue.FACT.make(assoc, value);
            return make(new X500AttributeTypeAndValue[] {ava});
        }

        public X500RelativeDistinguishedName    make(X500AttributeTypeAndValue ava)
        { return make(new X500AttributeTypeAndValue[] {ava}); }

        /**
         * An empty array gives an RDN with no items, whose getQuoted returns empty text and whose
         * getAttribute returns null.
         */
        public X500RelativeDistinguishedName    make(X500AttributeTypeAndValue[] avas)
        { return new X500RelativeDistinguishedName(this, avas, ASN1Tag.TAG_Set); }

        public void emit(ASN1Encoder out, X500RelativeDistinguishedName rdn)
        {
            // Items are written into a child encoder first so the SET header can be emitted around
            // their complete encoding.
            ASN1Encoder q = out.getEncoder();
            emitInner(q, rdn);
            out.putTaggedAggregate(rdn.getBaseTag(), q);
        }

        public void emitInner(ASN1Encoder p, X500RelativeDistinguishedName rdn)
        {
            for (X500AttributeTypeAndValue ata : rdn.m_names)
                { ata.emit(p); }
        }

        /**
         * The builder keeps this factory so that build goes through make.
         */
        public Builder  makeBuilder(ASN1CoderFactory cf)
        { return new Builder(this, cf); }
    }

    /**
     * Accumulates items across addAttribute calls and turns them into one multi-valued RDN on
     * build, keeping the order they were added.
     */
    public static class Builder
            extends ASN1CompositeBase.Builder
    {
        private final List<X500AttributeTypeAndValue>   m_AVAs = new ArrayList<>();
        private final Factory m_fact;

         private Builder(Factory fact, ASN1CoderFactory cf)
        {
            super(cf);
            m_fact = fact;
         }

        /**
         * The list is copied into a new array, so adding more items or calling build again does
         * not change an RDN already built.
         */
        public X500RelativeDistinguishedName    build()
        {
            X500AttributeTypeAndValue[] avas = new X500AttributeTypeAndValue[m_AVAs.size()];
            avas = m_AVAs.toArray(avas);
            return m_fact.make(avas);
        }

        /**
         * Adds an item for an arbitrary type OID; the overload below takes a known association
         * instead.
         */
        public void addAttribute(OID type, String value)
        {
            X500AttributeTypeAndValue   ava = X500AttributeTypeAndValue.FACT.make(type, value);
            m_AVAs.add(ava);
        }

        public void addAttribute(X500AttributeTypeAndValue.TypeAssoc assoc, String value)
        {
            X500AttributeTypeAndValue   ava = X500AttributeTypeAndValue.FACT.make(assoc, value);
            m_AVAs.add(ava);
        }

    }   // end: Builder
}
