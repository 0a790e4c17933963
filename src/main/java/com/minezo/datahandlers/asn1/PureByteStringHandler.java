package com.minezo.datahandlers.asn1;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;
import com.minezo.datahandlers.asn1.coder.ASN1Encoder;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
   Handles byte string data that may be encoded in primitive or constructed form.
   Only implicit tagging should be used with this class (to allow constructed-tag decoding).
*/
public class PureByteStringHandler
{
    // ----------------
    // Static Constant
    // ----------------
    public static final Factory FACT = new Factory();

    /**
     * A smaller non-negative maxLen is raised to this value, so maxLen 4 still yields segments of
     * up to 10 bytes.
     */
    public static final int REASONABLE_LOWER_LIMIT = 10;

    // -----------------
    // Instance Members
    // -----------------
    /** The actual tag-type, if you care. */
    private final ASN1Tag m_tag;
    /** Implicit (constructed or primitive) tag if used. May be same as tag. */
    private final ASN1Tag m_implicitTag;
    /** Data in byte format (if primitive). */
    private final byte[] m_primitiveData;
    /** Component handlers (if constructed). */
    private final List<PureByteStringHandler> m_constructedData;

    // ------------
    // Constructor
    // ------------
    private PureByteStringHandler(ASN1Tag tag, ASN1Tag implicitTag, byte[] data)
    {
        // Exactly one of the two data fields is non-null, and isConstructed, composeData and emit
        // test for that. Data here must therefore not be null.
        this.m_tag = tag;
        this.m_implicitTag = implicitTag;
        this.m_primitiveData = data;
        this.m_constructedData = null;
    }// End private

    /**
     * The list is stored as given, not copied, so later changes to it show up in this handler.
     */
    private PureByteStringHandler(ASN1Tag tag, ASN1Tag implicitTag, List<PureByteStringHandler> constructedData)
    {
        this.m_tag = tag;
        this.m_implicitTag = implicitTag;
        this.m_primitiveData = null;
        this.m_constructedData = constructedData;
    }// End private

    // ------------
    // Properties
    // ------------
    /**
       Returns the tag parsed, as given.
    */
    public ASN1Tag getTag()
    {
        return this.m_tag;
    }// End public

    /**
       Returns the implicit tag that was parsed, as given.
    */
    public ASN1Tag getImplicitTag()
    {
        return this.m_implicitTag;
    }// End public

    /**
       Returns Whether the data was parsed in constructed form.
    */
    public boolean isConstructed()
    {
        return (null != this.m_constructedData);
    }// End public

    /**
       If primitive, the data, as a byte[].
    */
    public byte[] getPrimitiveData()
    {
        return this.m_primitiveData;
    }// End public

    /**
       If constructed, the list of (composite-parts) objects.
    */
    public List<PureByteStringHandler> getConstructedData()
    {
        return this.m_constructedData;
    }// End public

    // -------------
    // Other Method
    // -------------
    public byte[] composeData(Container container)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        composeData(container, baos);
        return baos.toByteArray();
    }// End public

    /**
     * Concatenates leaf contents depth-first, passing each primitive piece through the container.
     */
    public void composeData(Container container, ByteArrayOutputStream baos)
    {
        if(null != this.m_primitiveData)
            extractRawStringData(container, baos, this.m_primitiveData);
        else
            getConstructedRawStringData(container, baos, this.m_constructedData);
    }// End public

    public void emit(ASN1Tag tag, ASN1Encoder out)
    {
        // The given tag's form is replaced to match the stored data, so a primitive tag may be
        // passed for constructed data.
        if(null != this.m_primitiveData)
            out.put(tag.primitiveForm(), this.m_primitiveData);
        else
            emitConstructed(tag, out);
    }// End public

    private void emitConstructed(ASN1Tag tag, ASN1Encoder out)
    {
        // An empty list still writes a constructed TLV with zero-length contents.
        if(0 == this.m_constructedData.size())
        {
            out.put(tag.constructedForm(), new byte[0]);
            return;
        }

        // Segments are written under m_implicitTag, not the outer tag, and then wrapped as one
        // constructed value.
        ASN1Encoder inner = out.getEncoder();
        for(PureByteStringHandler pbsh : this.m_constructedData)
            pbsh.emit(this.m_implicitTag, inner);

        out.put(tag.constructedForm(), inner.toByteArray());
    }// End private

    private static void extractRawStringData(Container container, ByteArrayOutputStream baos, byte[] data)
    {
        container.extractRawStringData(baos, data);
    }// End private static

    private static void getConstructedRawStringData(Container container, ByteArrayOutputStream baos, List<PureByteStringHandler> components)
    {
        for(PureByteStringHandler pbsh : components)
            pbsh.composeData(container, baos);
    }// End private static

    // -------------
    // Interface
    // -------------
    public static interface Container
    {
        public void extractRawStringData(ByteArrayOutputStream baos, byte[] data);
    }// End public static

    // -------------
    // Internal Class
    // -------------
    public static class Factory
    {
        private Factory()
        {
        }// End private

        public PureByteStringHandler parse(ASN1Decoder in, ASN1Tag baseTag, ASN1Tag implicitTag) throws ParsingException
        {
            if(baseTag.isConstructed())
                return new PureByteStringHandler(baseTag, implicitTag, parseConstructed(in, implicitTag));
            else
                return new PureByteStringHandler(baseTag, implicitTag, parsePrimitive(in));
        }// End public

        public PureByteStringHandler make(ASN1Tag baseTag, ASN1Tag implicitTag, byte[] rawData, int maxLen)
        {
            // Avoids constructed form, if no max limit has been set.
            if(0 > maxLen)
                return new PureByteStringHandler(baseTag.primitiveForm(), implicitTag, rawData);

            // A negative maxLen has already returned as primitive. For example, 25 bytes with
            // maxLen 10 give segments of 10, 10 and 5 bytes, and maxLen 0 through 9 acts as 10.
            maxLen = Math.max(maxLen, REASONABLE_LOWER_LIMIT);

            if((0 <= maxLen) && (rawData.length > maxLen))
            {
                List<PureByteStringHandler> constructedData = new ArrayList<PureByteStringHandler>();

                // Split the data into chunks of at most maxLen bytes
                for(int idx = 0; rawData.length > idx; idx = idx + maxLen)
                {
                    int lim = Math.min(rawData.length - idx, maxLen);
                    byte[] stuff = new byte[lim];
                    System.arraycopy(rawData, idx, stuff, 0, lim);

                    // Each segment carries the implicit tag, and emit forces that tag to primitive
                    // form.
                    constructedData.add(new PureByteStringHandler(implicitTag, implicitTag, stuff));
                }

                return new PureByteStringHandler(baseTag.constructedForm(), implicitTag, constructedData);
            }
            else
                return new PureByteStringHandler(baseTag.primitiveForm(), implicitTag, rawData);
        }// End public

        public PureByteStringHandler make(ASN1Tag baseTag, ASN1Tag implicitTag, List<PureByteStringHandler> constructedData)
        {
            return new PureByteStringHandler(baseTag.constructedForm(), implicitTag, constructedData);
        }// End public

        // -------------
        // Other Method
        // -------------
        static byte[] parsePrimitive(ASN1Decoder in) throws ParsingException
        {
            return in.getContentsAsBytes();
        }// End static

        static List<PureByteStringHandler> parseConstructed(ASN1Decoder in, ASN1Tag typeTag) throws ParsingException
        {
            List<PureByteStringHandler> ret = new ArrayList<PureByteStringHandler>();
            // A null contents decoder yields an empty list, which emits as an empty constructed
            // value.
            ASN1Decoder inner = in.getContentsDecoder();

            // No contents decoder: nothing to parse
            if(null == inner)
                return ret;

            // Stops at the end of the contents or at an end-of-contents tag. Each segment's tag is
            // checked against typeTag, and a segment may itself be constructed and is then parsed
            // recursively.
            while(inner.hasMore() && !inner.checkTag(ASN1Tag.TAG_INDEFLENGTH_END))
            {
                ASN1Tag mytag = inner.tagConsumeAndCheckTagValue(typeTag);

                PureByteStringHandler pbsh = FACT.parse(inner, mytag, typeTag);

                ret.add(pbsh);
            }
            inner.consumeIndefLenTerminator();
            return ret;
        }// End static
    }// End public static
}// End public
