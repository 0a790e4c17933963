package com.minezo.datahandlers.x500;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.ASN1CompositeBase;
import com.minezo.datahandlers.asn1.ASN1Tag;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;
import com.minezo.datahandlers.asn1.coder.ASN1Encoder;
import com.minezo.util.PrefixedStringBuffer;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a General Names ASN1Object
 * (or, GeneralNames). It contains an array of GeneralName objects,
 * and provides helpful functions.
 */
public final class X500GeneralNames
        extends ASN1CompositeBase
{
    public static final Factory FACT = new Factory();

    private final X500GeneralName[] m_names;

    /**
     * @param  fact   the factory that created this GeneralNames
     * @param  names  the names belonging to this GeneralNames object; this
     *                array becomes the property of this object
     * @param  tag    the base tag of this object
     */
    private X500GeneralNames(
            Factory     fact,
            X500GeneralName[]   names,
            ASN1Tag     tag)
    {
        super(fact, tag);

        m_names = names;
    }

    /**
     * Retrieves the names held by this GeneralNames
     */
    public X500GeneralName[]  getNames()
    { return m_names; }

    /**
     * Element-wise comparison in order: same length and each name equal at the same index. This
     * overloads rather than overrides Object.equals, so collections and calls through an Object
     * reference do not use it.
     */
    public boolean equals(X500GeneralNames x500names)
    {
        if (this == x500names)
            return true;
        if (m_names.length != x500names.m_names.length)
            return false;
        for (int ii = 0; ii < m_names.length; ++ii)
            {
            // Throws NullPointerException if the argument is null, because its m_names is read
            // before any null check.
            if (!m_names[ii].equals(x500names.m_names[ii]))
                return false;
            }
        return true;
    }

    @Override
    public void emit(ASN1Encoder out)
    { ((Factory)getFactory()).emit(out, this); }
    /**
     * Writes only the contained names with no enclosing tag, so a caller can wrap them under an
     * implicit tag of its own.
     */
    public void emitInner(ASN1Encoder out)
    { ((Factory)getFactory()).emitInner(out, this); }

    @Override
    public void printTo(PrefixedStringBuffer sb, boolean includeTag)
    {
        sb.append("GeneralNames: ");
        // The tag is printed only on request, so the same output serves both tagged and plain
        // dumps.
        if (includeTag)
            this.getBaseTag().printTo(sb);
        sb.lineEnd();
        PrefixedStringBuffer sb2 = sb.incremented();
        for (X500GeneralName name : m_names)
            {
            name.printTo(sb2, includeTag);
            sb2.lineEnd();
            }
    }


    public static class Factory
            extends ASN1CompositeBase.Factory
    {
        protected Factory()
        {
        }

        public X500GeneralNames  parse(ASN1Decoder in)
                throws ParsingException
        {
            in = in.unwrapSequence();
            // The outer SEQUENCE wrapper is consumed here, so parseInner always sees bare
            // GeneralName elements.
            return parseInner(in, ASN1Tag.TAG_Sequence);
        }

        /**
         * @param  in      ASN1Decoder holding the contents of this GeneralNames
         * @param  tag     base tag for this GeneralNames
         * @exception ParsingException thrown if parsing fails
         */
        public X500GeneralNames  parseInner(ASN1Decoder in, ASN1Tag tag)
                throws ParsingException
        {
            List<X500GeneralName> gnames = new ArrayList<>();
            // Reads until the decoder is exhausted; an empty input yields a GeneralNames with a
            // zero-length array, not null.
            while (in.hasMore())
                {
                X500GeneralName  gn = X500GeneralName.FACT.parse(in);
                gnames.add(gn);
                }
            X500GeneralName[]   names = new X500GeneralName[gnames.size()];
            names = gnames.toArray(names);

            // The tag passed in is kept as the base tag, so emit re-wraps the content under that
            // same tag.
            return new X500GeneralNames(this, names, tag);
        }

        /**
         * Writes out the DER encoded form
         */
        public void emit(ASN1Encoder out, X500GeneralNames gns)
        {
            // Content is encoded into a child encoder first because the enclosing tag needs the
            // finished length.
            ASN1Encoder p = out.getEncoder();
            emitInner(p, gns);
            out.putTaggedAggregate(gns.getBaseTag(), p);
        }

        /**
         * Writes out the DER encoded un-tagged Sequence
         */
        public void emitInner(ASN1Encoder out, X500GeneralNames gns)
        {
            for (X500GeneralName name : gns.m_names)
                name.emit(out);
        }
    }
}
