package com.minezo.datahandlers.asn1.der;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.ASN1Tag;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;
import com.minezo.datahandlers.asn1.coder.ASN1Encoder;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents a set of ASN.1 encoding information associated with a particular
 * object type within the DER encoding rules.
 * <p>
 * Rules for use:
 * <ol type="a">
 * <li>Common tags (universal and some context sensitive ones) are available
 * as static members. Tags with larger values must be parsed from a
 * DER-encoded stream using the parse method of a DERTag.Factory instance.
 * <li>It is not practical to create long-tag instances without a DERTag
 * instance (either a tag that was defined in a particular ASN.1 module or one
 * encountered in a DER-encoded stream).
 * <li>Instances of DERTag may be safely compared to each other, but not to
 * independent instances of the ASN1Tag interface.
 * </ol>
 */
public class DERTag extends ASN1Tag {
    /**
     * FACT must stay declared before the TAG_ constants below, because static initializers run in
     * text order and each constant calls FACT.
     */
    public static final Factory FACT = new Factory();

    /**
     * Create DERTag instances by taking DERTagValues from the available static
     * members and forming a DERTag instance with the given method and class
     * values. In all cases where <code>context</code> is needed, it is
     * taken from the <code>tag</code> member.
     * <p>
     * Create long tag instances by parsing from a DER encoding stream using a
     * Factory instance.
     * <p>
     * Access existing DERTag instances through an independent ASN1Tag instance
     * by using the Factory resolve method.
     */
    public static class Factory {
        /**
         * Maps each tag to its first-seen instance so that equal tags share one object.
         * Synchronized because the single factory is shared by every caller.
         */
        private final Map<DERTag,DERTag> m_internTags
            = Collections.synchronizedMap(
                new HashMap<DERTag, DERTag>());

        private Factory() { }

        /**
         * Parse a DER Tag from an input stream.
         */
        public DERTag parse(ASN1Decoder in) throws ParsingException {
            // The single identifier octet carries the class in bits 7-6, the method in bit 5 and
            // the short tag number in bits 4-0. For example, 0xA1 yields context, constructed,
            // number 1.
            final int c = in.getNextStreamByte();
            // Must read before class and method are decoded from c, since it may consume further
            // long-form octets from the stream.
            final DERTagValue tag = DERTagValue.get(c, in);
            final DERTagClass tclass = DERTagClass.get(c);
            final DERTagMethod tmethod = DERTagMethod.get(c);

            return makeTag(tclass, tmethod, tag);
        }

        /**
         * Return a DER Tag that matches the given data, which is either
         * an instance of DERTag or something else that implements
         * ASN1Tag.
         */
        public DERTag resolve(ASN1Tag tag) {
            // DERTag instances are returned as they are, so no new tag is created or interned for
            // them.
            if (tag instanceof DERTag)
                return (DERTag)tag;
            return makeTag(
                DERTagClass.get(tag.getClassVal()),
                DERTagMethod.get(tag.getMethodVal()),
                DERTagValue.get(tag));
        }

        /**
         * Create a primitive DER Tag with the given value and the Universal
         * class type.
         */
        public DERTag makePrimitive(DERTagValue tag) {
            return makeTag(
                DERTagClass.CLASS_UNIVERSAL,
                DERTagMethod.METH_PRIMITIVE,
                tag);
        }

        /**
         * Create a constructed DER Tag with the given value and the Universal
         * class type.
         */
        public DERTag makeConstructed(DERTagValue tag) {
            return makeTag(
                DERTagClass.CLASS_UNIVERSAL,
                DERTagMethod.METH_CONSTRUCTED,
                tag);
        }

        /**
         * Create a constructed DER Tag that is context-sensitive (the Tag
         * Number may have any value from 0 to 31).
         */
        public DERTag makeConstructedContext(int ctx) {
            return makeTag(
                DERTagClass.CLASS_CONTEXT,
                DERTagMethod.METH_CONSTRUCTED,
                ctx);
        }

        /**
         * Create a primitive DER Tag that is context-sensitive (the Tag
         * Number may have any value from 0 to 31).
         */
        public DERTag makePrimitiveContext(int ctx) {
            return makeTag(
                DERTagClass.CLASS_CONTEXT,
                DERTagMethod.METH_PRIMITIVE,
                ctx);
        }

        /**
         * Only the low five bits of tag are kept, so this overload cannot express tag numbers of
         * 31 and above.
         */
        private DERTag makeTag(DERTagClass cls, DERTagMethod mthd, int tag) {
            final DERTagValue tg = DERTagValue.get(tag);
            return makeTag(cls, mthd, tg);
        }
        private DERTag makeTag(DERTagClass cls, DERTagMethod mthd, DERTagValue tag) {
            // Universal tags carry context -1. Every other class uses the tag number as its
            // context.
            final int ctx = (cls.desc == CLASS_UNIVERSAL) ? -1 : tag.tag;
            return intern(new DERTag(cls, mthd, tag, ctx));
        }

        /**
         * Returns the previously stored equal tag if one exists. Otherwise tg itself is stored and
         * returned. The check and the put are separate synchronized calls, so two threads can both
         * store their own instance.
         */
        private DERTag intern(DERTag tg) {
            final DERTag itag = m_internTags.get(tg);
            if (null != itag)
                return itag;
            m_internTags.put(tg,tg);
            return tg;
        }
    }

    /**
     * Pre-defined DERTags with a Tag Number below 31.
     */
    // Universal
    public static final DERTag TAG_Boolean
        = FACT.makePrimitive(DERTagValue.tag_Boolean);
    public static final DERTag TAG_Integer
        = FACT.makePrimitive(DERTagValue.tag_Integer);
    public static final DERTag TAG_BitString
        = FACT.makePrimitive(DERTagValue.tag_BitString);
    public static final DERTag TAG_OctetString
        = FACT.makePrimitive(DERTagValue.tag_OctetString);
    public static final DERTag TAG_Null
        = FACT.makePrimitive(DERTagValue.tag_Null);
    public static final DERTag TAG_ObjectIdentifier
        = FACT.makePrimitive(DERTagValue.tag_ObjectIdentifier);
    public static final DERTag TAG_Enumerated
        = FACT.makePrimitive(DERTagValue.tag_Enumerated);
    public static final DERTag TAG_NumericString
        = FACT.makePrimitive(DERTagValue.tag_NumericString);
    public static final DERTag TAG_PrintableString
        = FACT.makePrimitive(DERTagValue.tag_PrintableString);
    public static final DERTag TAG_TeletexString
        = FACT.makePrimitive(DERTagValue.tag_TeletexString);
    public static final DERTag TAG_VideotexString
        = FACT.makePrimitive(DERTagValue.tag_VideotexString);
    public static final DERTag TAG_IA5String
        = FACT.makePrimitive(DERTagValue.tag_IA5String);
    public static final DERTag TAG_GraphicString
        = FACT.makePrimitive(DERTagValue.tag_GraphicString);
    public static final DERTag TAG_VisibleString
        = FACT.makePrimitive(DERTagValue.tag_VisibleString);
    public static final DERTag TAG_GeneralString
        = FACT.makePrimitive(DERTagValue.tag_GeneralString);
    public static final DERTag TAG_UniversalString
        = FACT.makePrimitive(DERTagValue.tag_UniversalString);
    public static final DERTag TAG_BMPString
        = FACT.makePrimitive(DERTagValue.tag_BMPString);
    public static final DERTag TAG_UTF8String
        = FACT.makePrimitive(DERTagValue.tag_UTF8String);
    public static final DERTag TAG_UTCTime
        = FACT.makePrimitive(DERTagValue.tag_UTCTime);
    public static final DERTag TAG_GeneralizedTime
        = FACT.makePrimitive(DERTagValue.tag_GeneralizedTime);

    public static final DERTag TAG_Set
        = FACT.makeConstructed(DERTagValue.tag_Set);
    public static final DERTag TAG_Sequence
        = FACT.makeConstructed(DERTagValue.tag_Sequence);

    // Context-Sensitive
    public static final DERTag TAG_CTXConstructed_0
        = FACT.makeConstructedContext(0);
    public static final DERTag TAG_CTXConstructed_1
        = FACT.makeConstructedContext(1);
    public static final DERTag TAG_CTXConstructed_2
        = FACT.makeConstructedContext(2);
    public static final DERTag TAG_CTXConstructed_3
        = FACT.makeConstructedContext(3);

    public static final DERTag TAG_CTXPrimitive_0
        = FACT.makePrimitiveContext(0);
    public static final DERTag TAG_CTXPrimitive_1
        = FACT.makePrimitiveContext(1);
    public static final DERTag TAG_CTXPrimitive_2
        = FACT.makePrimitiveContext(2);
    public static final DERTag TAG_CTXPrimitive_3
        = FACT.makePrimitiveContext(3);

    /**
     * Universal primitive number 0, the identifier octet 0x00.
     */
    public static final DERTag TAG_INDEFLENGTH_END
        = FACT.makeTag(
            DERTagClass.CLASS_UNIVERSAL,
            DERTagMethod.METH_PRIMITIVE,
            0);

    /**
     * The tag number for this tag.
     */
    public int getTag() { return m_tag.tag; }

    /**
     * Return a tag value that is identical to this tag except that the method
     * is changed to Constructed.
     */
    @Override
    public ASN1Tag constructedForm() {
        // Keeps class and number and only swaps the method. The result goes through the factory,
        // so it is the interned instance.
        if (isConstructed())
            return this;
        return FACT.makeTag(m_class,
            DERTagMethod.METH_CONSTRUCTED,
            m_tag.tag);
    }
    /**
     * Return a tag value that is identical to this tag except that the method
     * is changed to Primitive.
     */
    @Override
    public ASN1Tag primitiveForm() {
        if (isPrimitive())
            return this;
        return FACT.makeTag(m_class,
            DERTagMethod.METH_PRIMITIVE,
            m_tag.tag);
    }

    /**
     * Tags with the same class, method and number compare equal even when they are different
     * objects.
     */
    public boolean equals(DERTag other) {
        if (this == other)
            return true;

        return innerValue() == other.innerValue();
    }
    @Override
    public int hashCode() {
        // Matches equals(DERTag), which also compares innerValue.
        return innerValue();
    }

    /**
     * Write out an encoding of this tag.
     */
    @Override
    public void encodeTo(ASN1Encoder out) {
        m_tag.emitData(out, m_class.value, m_method.value);
    }

    /**
     * The class and method bits go into the top byte and the number into the low bits. For
     * example, context constructed 1 gives (0x80|0x20)<<24 | 1 = 0xA0000001. This stays distinct
     * only while tag numbers fit below bit 24.
     */
    private int innerValue() {
        return (m_method.value | m_class.value) << 24 | m_tag.tag;
    }

    /**
     * Constructor for DERTag.
     * @param cls The class of the tag.
     * @param mthd The method (primitive or constructed) of the tag.
     * @param tag The tag number and its description.
     * @param ctx The context number, or -1 for universal tags.
     */
    private DERTag(
        DERTagClass cls,
        DERTagMethod mthd,
        DERTagValue tag,
        int ctx) {
        // ctx is -1 for universal tags and the tag number otherwise, as chosen in makeTag.
        super(tag.desc, cls.desc, mthd.desc, ctx);
        m_class = cls;
        m_method = mthd;
        m_tag = tag;
    }

    final DERTagClass m_class;
    final DERTagMethod m_method;
    final DERTagValue m_tag;
}
