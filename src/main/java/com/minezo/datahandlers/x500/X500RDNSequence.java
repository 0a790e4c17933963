package com.minezo.datahandlers.x500;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.ASN1CompositeBase;
import com.minezo.datahandlers.asn1.ASN1Tag;
import com.minezo.datahandlers.asn1.coder.ASN1CoderFactory;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;
import com.minezo.datahandlers.asn1.coder.ASN1Encoder;
import com.minezo.util.PrefixedStringBuffer;

import java.util.ArrayList;
import java.util.List;

/**
 * Representation of both the
 * - Name
 * - RelativeDistinguishedNames
 * ASN types.
 * The RDNSequence is a sequence of zero or more RelativeDistinguishedNames.
 * The RelativeDistinguishedName is a set of one or more AttributeTypeAndValue
 * which more uniquely identifies the issuer, for example, based on the LocationName
 * or BusinessCategory or SerialNumber.
 * AttributeTypeAndValue associates a particular OID Type with a particular textual Value.
 * <p>
 * The equals() operator does a sloppy comparison against m_names
 * Sloppy means, for example, that if one RDNSequence has 2 RDN and the other has 30,
 *   then they're not equal; but if they each have the same 30
 *   (but in different orders) then they're equal.
 */
public final class X500RDNSequence
        extends ASN1CompositeBase
{
    public static final Factory FACT = new Factory();

    private X500RelativeDistinguishedName[] m_names;

    /**
     * @param  fact  the factory that created this RDNSequence
     * @param  tag   the base tag of this object
     * @param  names  the names belonging to this object; this object takes
     *                control of this array
     */
    private X500RDNSequence(
            Factory                     fact,
            ASN1Tag                     tag,
            X500RelativeDistinguishedName[]     names)
    {
        super(fact, tag);

        m_names = names;
    }

    public void emit(ASN1Encoder out)
    {
        ((Factory)getFactory()).emit(out, this);
    }

    /**
     * Any non-X500RDNSequence, null included, compares unequal. hashCode is not overridden here,
     * so hash-based collections may not honour this equality.
     */
    @Override
    public boolean equals(Object other)
    {
        if (!(other instanceof X500RDNSequence))
            return false;
        return equals((X500RDNSequence)other);
    }

    public boolean equals(X500RDNSequence x500names)
    {
        if (this == x500names)
            return true;
        if (m_names.length != x500names.m_names.length)
            return false;

        // Order-insensitive multiset match. Each of our RDNs must claim a distinct unused RDN in
        // the other. For example, [A,B,A] against [A,A,B] matches, but [A,A,B] against [A,B,B]
        // does not. Cost is O(n²).
        int     max         = m_names.length;
        // A clone is used so that matched entries can be nulled without changing the other
        // object's array.
        X500RelativeDistinguishedName[]  otherRDNs   = x500names.m_names.clone();

        for (int ii = 0; ii < max; ++ii)
            {
            int     jj;
            for (jj = 0; jj < max; ++jj)
                {
                if  (       (null != otherRDNs[jj])
                        &&  m_names[ii].equals(otherRDNs[jj])
                        )
                    {
                    // Marking the match used stops a duplicate on this side from matching the same
                    // entry twice.
                    otherRDNs[jj] = null;
                    break;
                    }
                }
            // The inner loop ran to the end, meaning no unused match was found for this RDN.
            if (max ==  jj)
                return false;
            }
        return true;
    }

    /**
     * Strict, order-sensitive comparison, unlike equals.
     */
    public boolean equals1(X500RDNSequence x500names)
    {
        if (this == x500names)
            return true;
        if (m_names.length != x500names.m_names.length)
            return false;
        for (int ii = 0; ii < m_names.length; ++ii)
            {
            if (!m_names[ii].equals(x500names.m_names[ii]))
                return false;
            }
        return true;
    }

    /**
     * Retrieves a quoted name form
     */
    public String  getName()
    {
        PrefixedStringBuffer    sb  = new PrefixedStringBuffer();
        // The separator starts empty, so no leading comma appears. Two RDNs give "X, Y"; none give
        // "".
        String                  sep = "";
        for (X500RelativeDistinguishedName name : m_names)
            {
            sb.append(sep);
            name.toString(sb);
            sep = ", ";
            }
        return sb.toString();
    }

    @Override
    public void printTo(PrefixedStringBuffer sb, boolean includeTag)
    { sb.append(getName()); }

    /**
     * Returns the first match in RDN order, or null if no RDN holds the attribute.
     */
    public String getAttribute(X500AttributeTypeAndValue.TypeAssoc assoc)
    {
        for (X500RelativeDistinguishedName name : m_names)
            {
            String  attr = name.getAttribute(assoc);
            if (null != attr)
                return attr;
            }
        return null;
    }


    public static class Factory
            extends ASN1CompositeBase.Factory
    {
        protected Factory()
        { }

        public X500RDNSequence parse(ASN1Decoder  in)
                throws ParsingException
        { return parse(ASN1Tag.TAG_Sequence, in.unwrapSequence()); }

        /**
         * @param  tag     base tag for this RDNSequence
         * @param  in      ASN1Decoder holding the contents of this RDNSequence
         * @exception ParsingException thrown if parsing fails
         */
        public X500RDNSequence  parse(ASN1Tag tag, ASN1Decoder in)
                throws ParsingException
        {
            List<X500RelativeDistinguishedName> rdns = new ArrayList<>();
            // Reading stops at the first element that is not a SET; any later elements are left
            // unread in the decoder.
            while (in.checkTag(ASN1Tag.TAG_Set))
                {
                X500RelativeDistinguishedName rdn = X500RelativeDistinguishedName.FACT.parse(in);
                rdns.add(rdn);
                }
            X500RelativeDistinguishedName[] names = new X500RelativeDistinguishedName[rdns.size()];
            names = rdns.toArray(names);

            return new X500RDNSequence(this, tag, names);
        }

        public X500RDNSequence  parse(String value)
            throws ParsingException
        {
            // Each parsed AVA becomes its own single-valued RDN, so a string never produces a
            // multi-valued RDN.
            X500AttributeTypeAndValue[]   avas = X500AttributeTypeAndValue.FACT.parseDN(value);

            X500RelativeDistinguishedName[] rdns = new X500RelativeDistinguishedName[avas.length];
            for (int ii = 0; ii < rdns.length; ++ii)
                rdns[ii] = X500RelativeDistinguishedName.FACT.make(avas[ii]);
            return make(rdns);
        }

        public X500RDNSequence  make(X500RelativeDistinguishedName[] rdns)
        {
            // Always tagged SEQUENCE; the array is taken over by the new object.
            return new X500RDNSequence(this, ASN1Tag.TAG_Sequence, rdns);
        }

        public void emit(ASN1Encoder out, X500RDNSequence rdn)
        {
            ASN1Encoder p = out.getEncoder();
            for (X500RelativeDistinguishedName name : rdn.m_names)
                name.emit(p);
            out.putTaggedAggregate(rdn.getBaseTag(), p);
        }

        /**
         * Builder for assembling a name one attribute at a time.
         */
        public Builder  makeBuilder(ASN1CoderFactory cf)
        { return new Builder(this, cf); }
    }

    public static class Builder
            extends ASN1CompositeBase.Builder
    {
        private final List<X500RelativeDistinguishedName>       m_RDNs = new ArrayList<>();
        private final Factory           m_fact;

         private Builder(Factory fact, ASN1CoderFactory cf)
        {
            super(cf);
            m_fact  = fact;
         }

        public X500RDNSequence  build()
        {
            X500RelativeDistinguishedName[] rdns = new X500RelativeDistinguishedName[m_RDNs.size()];
            rdns = m_RDNs.toArray(rdns);
            // RDNs keep the order in which attributes were added.
            return m_fact.make(rdns);
        }

        public void addCommonName(String value)
        { addAttribute(X500AttributeTypeAndValue.DN_COMMON_NAME, value); }

        public void addCountry(String value)
        { addAttribute(X500AttributeTypeAndValue.DN_COUNTRY, value); }

        public void addLocality(String value)
        { addAttribute(X500AttributeTypeAndValue.DN_LOCALITY, value); }

        public void addState(String value)
        { addAttribute(X500AttributeTypeAndValue.DN_STATE, value); }

        public void addStreet(String value)
        { addAttribute(X500AttributeTypeAndValue.DN_STREET, value); }

        public void addOrg(String value)
        { addAttribute(X500AttributeTypeAndValue.DN_ORGANIZATION, value); }

        public void addOrgUnit(String value)
        { addAttribute(X500AttributeTypeAndValue.DN_ORGANIZATIONAL_UNIT, value); }

        public void addEmailAddress(String value)
        { addAttribute(X500AttributeTypeAndValue.DN_EMAIL_ADDRESS, value); }

        /**
         * Each call adds a separate single-AVA RDN, never extending an existing one.
         */
        public void addAttribute(X500AttributeTypeAndValue.TypeAssoc assoc, String value)
        {
            X500RelativeDistinguishedName   xn = X500RelativeDistinguishedName.FACT.make(assoc, value);
            m_RDNs.add(xn);
        }

    }   // end: Builder
}
