package com.minezo.datahandlers.asn1;

import com.minezo.datahandlers.asn1.coder.ASN1Encoder;
import com.minezo.util.PrefixedStringBuffer;
import com.minezo.util.SimpleEnum;
import com.minezo.util.TmProcessingRuntimeException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * This class represents a tag of a TLV. A set of predefined, interned
 *  instances is available for the standard tags here.
 *  Applications need only use the public members.
 */
public abstract class ASN1Tag
{
    // ---------------
    // Static Members
    // ---------------
    public static final ClassVal CLASS_UNIVERSAL = new ClassVal("Universal");
    /**
     * Class checks compare with ==, so only these instances and CLASS_UNIVERSAL count. A ClassVal
     * built elsewhere with the same name matches none of the isXxxClass tests.
     */
    public static final ClassVal CLASS_CONTEXT = new ClassVal("Context");
    public static final ClassVal CLASS_PRIVATE = new ClassVal("Private");
    public static final ClassVal CLASS_APPLICATION = new ClassVal("Application");

    /**
     * isConstructed and isPrimitive compare with ==, so a tag reports either form only if it holds
     * one of these two instances.
     */
    public static final MethodVal METH_PRIMITIVE = new MethodVal("Primitive");
    public static final MethodVal METH_CONSTRUCTED = new MethodVal("Constructed");

    /**
     * TagVal's constructor is private, so these are the only values and the identity test in
     * sameTag holds. The first flag marks string types and the second marks human-readable ones.
     * BitString and OctetString are strings but not readable.
     */
    public static final TagVal TAG_END = new TagVal(false, false, "IndefiniteLengthEnd");
    public static final TagVal TAG_BOOLEAN = new TagVal(false, false, "Boolean");
    public static final TagVal TAG_INTEGER = new TagVal(false, false, "Integer");
    public static final TagVal TAG_BITSTRING = new TagVal(true, false, "BitString");

    public static final TagVal TAG_OCTETSTRING = new TagVal(true, false, "OctetString");

    public static final TagVal TAG_NULL = new TagVal(false, false, "Null");
    public static final TagVal TAG_OBJECTIDENTIFIER = new TagVal(false, false, "ObjectIdentifier");
    public static final TagVal TAG_OBJECTDESCRIPTOR = new TagVal(true, true, "ObjectDescriptor");
    public static final TagVal TAG_EXTERNAL = new TagVal(false, false, "External");
    public static final TagVal TAG_REAL = new TagVal(false, false, "Real");
    public static final TagVal TAG_ENUMERATED = new TagVal(false, false, "Enumerated");
    public static final TagVal TAG_EMBEDDEDPDV = new TagVal(false, false, "EmbeddedPDV");
    public static final TagVal TAG_UTF8STRING = new TagVal(true, true, "UTF8String");
    public static final TagVal TAG_RELATIVEOID = new TagVal(false, false, "RelativeOID");

    public static final TagVal TAG_SEQUENCE = new TagVal(false, false, "Sequence");
    public static final TagVal TAG_SET = new TagVal(false, false, "Set");

    public static final TagVal TAG_NUMERICSTRING = new TagVal(true, true, "NumericString");
    public static final TagVal TAG_PRINTABLESTRING = new TagVal(true, true, "PrintableString");
    public static final TagVal TAG_TELETEXSTRING = new TagVal(true, true, "TeletexString");
    public static final TagVal TAG_VIDEOTEXSTRING = new TagVal(true, true, "VideotexString");
    public static final TagVal TAG_IA5STRING = new TagVal(true, true, "IA5String");
    public static final TagVal TAG_UTCTIME = new TagVal(false, false, "UTCTime");
    public static final TagVal TAG_GENERALIZEDTIME = new TagVal(false, false, "GeneralizedTime");
    public static final TagVal TAG_GRAPHICSTRING = new TagVal(true, true, "GraphicString");
    public static final TagVal TAG_VISIBLESTRING = new TagVal(true, true, "VisibleString");
    public static final TagVal TAG_GENERALSTRING = new TagVal(true, true, "GeneralString");
    public static final TagVal TAG_UNIVERSALSTRING = new TagVal(true, true, "UniversalString");
    public static final TagVal TAG_CHARACTERSTRING = new TagVal(false, false, "CharacterString");
    public static final TagVal TAG_BMPSTRING = new TagVal(true, true, "BMPString");
    public static final TagVal TAG_OTHER = new TagVal(false, false, "-other-");

    // --------
    // Some TagVal aliases (same instances, so same string name, too)
    // --------
    public static final TagVal TAG_INSTANCEOF = TAG_EXTERNAL;
    /**
     * An alias is the same instance as its target, so an aliased tag equals its target and prints
     * the target's name.
     */
    public static final TagVal TAG_ISO646STRING = TAG_VISIBLESTRING;
    public static final TagVal TAG_T61STRING = TAG_TELETEXSTRING;
    public static final TagVal TAG_SEQUENCEOF = TAG_SEQUENCE;
    public static final TagVal TAG_SETOF = TAG_SET;

    // Added as comprehensive interned instances
    public static final ASN1Tag TAG_INDEFLENGTH_END = Proto.FACT.makePrimitive(TAG_END);
    /**
     * This block must stay below the ClassVal, MethodVal and TagVal constants. Static fields
     * initialize in textual order, and the factory reads CLASS_UNIVERSAL, the method values and
     * TAG_OTHER while building each tag. Only Sequence and Set are made constructed.
     */
    public static final ASN1Tag TAG_Boolean = Proto.FACT.makePrimitive(TAG_BOOLEAN);
    public static final ASN1Tag TAG_Integer = Proto.FACT.makePrimitive(TAG_INTEGER);
    public static final ASN1Tag TAG_BitString = Proto.FACT.makePrimitive(TAG_BITSTRING);
    public static final ASN1Tag TAG_OctetString = Proto.FACT.makePrimitive(TAG_OCTETSTRING);
    public static final ASN1Tag TAG_Null = Proto.FACT.makePrimitive(TAG_NULL);
    public static final ASN1Tag TAG_ObjectIdentifier = Proto.FACT.makePrimitive(TAG_OBJECTIDENTIFIER);
    public static final ASN1Tag TAG_ObjectDescriptor = Proto.FACT.makePrimitive(TAG_OBJECTDESCRIPTOR);
    public static final ASN1Tag TAG_External = Proto.FACT.makePrimitive(TAG_EXTERNAL);
    public static final ASN1Tag TAG_Real = Proto.FACT.makePrimitive(TAG_REAL);
    public static final ASN1Tag TAG_Enumerated = Proto.FACT.makePrimitive(TAG_ENUMERATED);
    public static final ASN1Tag TAG_EmbeddedPDV = Proto.FACT.makePrimitive(TAG_EMBEDDEDPDV);
    public static final ASN1Tag TAG_UTF8String = Proto.FACT.makePrimitive(TAG_UTF8STRING);
    public static final ASN1Tag TAG_RelativeOID = Proto.FACT.makePrimitive(TAG_RELATIVEOID);
    public static final ASN1Tag TAG_Sequence = Proto.FACT.makeConstructed(TAG_SEQUENCE);
    public static final ASN1Tag TAG_Set = Proto.FACT.makeConstructed(TAG_SET);
    public static final ASN1Tag TAG_NumericString = Proto.FACT.makePrimitive(TAG_NUMERICSTRING);
    public static final ASN1Tag TAG_PrintableString = Proto.FACT.makePrimitive(TAG_PRINTABLESTRING);
    public static final ASN1Tag TAG_TeletexString = Proto.FACT.makePrimitive(TAG_TELETEXSTRING);
    public static final ASN1Tag TAG_VideotexString = Proto.FACT.makePrimitive(TAG_VIDEOTEXSTRING);
    public static final ASN1Tag TAG_IA5String = Proto.FACT.makePrimitive(TAG_IA5STRING);
    public static final ASN1Tag TAG_UTCTime = Proto.FACT.makePrimitive(TAG_UTCTIME);
    public static final ASN1Tag TAG_GeneralizedTime = Proto.FACT.makePrimitive(TAG_GENERALIZEDTIME);
    public static final ASN1Tag TAG_GraphicString = Proto.FACT.makePrimitive(TAG_GRAPHICSTRING);
    public static final ASN1Tag TAG_VisibleString = Proto.FACT.makePrimitive(TAG_VISIBLESTRING);
    public static final ASN1Tag TAG_GeneralString = Proto.FACT.makePrimitive(TAG_GENERALSTRING);
    public static final ASN1Tag TAG_UniversalString = Proto.FACT.makePrimitive(TAG_UNIVERSALSTRING);
    public static final ASN1Tag TAG_BMPString = Proto.FACT.makePrimitive(TAG_BMPSTRING);

    // Added as convenience instances
    public static final ASN1Tag TAG_CTXConstructed_0 = Proto.FACT.makeConstructedContext(0);
    /**
     * Context tags carry TAG_OTHER. Equality and hashing use only class, method and context
     * number, so makeConstructedContext(1) called anywhere returns a tag equal to this one.
     */
    public static final ASN1Tag TAG_CTXConstructed_1 = Proto.FACT.makeConstructedContext(1);
    public static final ASN1Tag TAG_CTXConstructed_2 = Proto.FACT.makeConstructedContext(2);
    public static final ASN1Tag TAG_CTXConstructed_3 = Proto.FACT.makeConstructedContext(3);

    public static final ASN1Tag TAG_CTXPrimitive_0 = Proto.FACT.makePrimitiveContext(0);
    public static final ASN1Tag TAG_CTXPrimitive_1 = Proto.FACT.makePrimitiveContext(1);
    public static final ASN1Tag TAG_CTXPrimitive_2 = Proto.FACT.makePrimitiveContext(2);
    public static final ASN1Tag TAG_CTXPrimitive_3 = Proto.FACT.makePrimitiveContext(3);

    // -----------------
    // Instance Members
    // -----------------
    protected final TagVal m_tagVal;
    protected final ClassVal m_classVal;
    protected final MethodVal m_methodVal;
    /**
     * Meaningful only for non-universal tags. The factory stores -1 for universal ones, and
     * getContext ignores this field for them.
     */
    protected final int m_ctx;

    // ------------
    // Constructor
    // ------------
    public ASN1Tag(TagVal tagVal, ClassVal classVal, MethodVal methodVal, int ctx)
    {
        m_tagVal = tagVal;
        m_classVal = classVal;
        m_methodVal = methodVal;
        m_ctx = ctx;
    }// End public

    // -----------------
    // Abstract Methods
    // -----------------

    /**
       Returns the equivalent ASN1Tag of constructed form.
    */
    abstract public ASN1Tag constructedForm();

    /**
       Returns the equivalent ASN1Tag of primitive form.
    */
    abstract public ASN1Tag primitiveForm();

    /**
       Emits a tag in encoded form.
    */
    abstract public void encodeTo(ASN1Encoder out);

    // -------------
    // Other Method
    // -------------
    public boolean isStringType()
    {
        return this.m_tagVal.isString;
    }//End public

    public boolean isReadableStringType()
    {
        return this.m_tagVal.isHumanReadableString;
    }//End public

    /**
       True if method val is CONSTRUCTED. Otherwise, false.
    */
    public boolean isConstructed()
    {
        return this.m_methodVal == METH_CONSTRUCTED;
    }// End public

    /**
       True if method val is PRIMITIVE. Otherwise, false.
    */
    public boolean isPrimitive()
    {
        return this.m_methodVal == METH_PRIMITIVE;
    }// End public

    /**
       True if class val equals CLASS_CONTEXT. Otherwise, false.
    */
    public boolean isContextClass()
    {
        return this.m_classVal == CLASS_CONTEXT;
    }// End public

    /**
       True if class val is CLASS_UNIVERSAL. Otherwise, false.
    */
    public boolean isUniversalClass()
    {
        return this.m_classVal == CLASS_UNIVERSAL;
    }// End public

    /**
       True if class val is CLASS_PRIVATE. Otherwise, false.
    */
    public boolean isPrivateClass()
    {
        return this.m_classVal == CLASS_PRIVATE;
    }// End public

    /**
       True if class val is CLASS_APPLICATION. Otherwise, false.
    */
    public boolean isApplicationClass()
    {
        return this.m_classVal == CLASS_APPLICATION;
    }// End public

    /**
       Returns the context value, or -1 for universal tags.
    */
    public int getContext()
    {
        // Universal tags report -1 whatever m_ctx holds. Because of this, sameTag between two
        // non-universal tags never looks at the TagVal.
        if(isUniversalClass())
            return -1;

        return this.m_ctx;
    }// End public

    /**
       Returns true if other is an ASN1Tag, and equal.
    */
    public boolean equals(Object other)
    {
        // instanceof also rejects null, so equals(null) returns false here, while the ASN1Tag
        // overload would dereference its argument.
        if(!(other instanceof ASN1Tag))
            return false;

        return equals((ASN1Tag)other);
    }// End public

    /**
       Hash code consistent with equals(ASN1Tag).
    */
    public int hashCode()
    {
        // Mirrors equals: class and method always, then the TagVal for universal tags or the
        // context number otherwise. Two constructed [Context (2)] tags with different TagVals
        // therefore hash alike, just as they compare equal.
        int h = 31 * Objects.hashCode(this.m_classVal) + Objects.hashCode(this.m_methodVal);
        return 31 * h + (isUniversalClass() ? Objects.hashCode(this.m_tagVal) : getContext());
    }// End public

    /**
       Returns true if this and other are the same tag, class, and method.
    */
    public boolean equals(ASN1Tag o)
    {
        if(this == o)
            return true;

        // o must be non-null. sameTag alone looks only at this tag's class, and sameClass is what
        // keeps the combined result symmetric.
        return sameTag(o) && sameClass(o) && sameMethod(o);
    }// End public

    /**
       If this is a universal tag, the result will depend on TagVal equality.
       Otherwise, the result hinges on context.
    */
    public boolean sameTag(ASN1Tag o)
    {
        if(isUniversalClass())
            return this.m_tagVal == o.getTagVal();

        return getContext() == o.getContext();
    }// End public

    /**
       Compares the two tag Class values, returns true only if they're equal.
    */
    public boolean sameClass(ASN1Tag o)
    {
        return this.m_classVal == o.getClassVal();
    }// End public

    /**
       Compares the two tag Method values, returns true only if they're equal.
    */
    public boolean sameMethod(ASN1Tag o)
    {
        return this.m_methodVal == o.getMethodVal();
    }// End public

    /**
       Returns the classval.
    */
    public ClassVal getClassVal()
    {
        return this.m_classVal;
    }// End public

    /**
       Returns the methodval.
    */
    public MethodVal getMethodVal()
    {
        return this.m_methodVal;
    }// End public

    /**
       Returns the tagval.
    */
    public TagVal getTagVal()
    {
        return this.m_tagVal;
    }// End public

    /**
       Returns the tagval name.
    */
    public String getTagName()
    {
        return this.m_tagVal.name;
    }// End public

    /**
       Prints a representation of the tag.
    */
    public void printTo(PrefixedStringBuffer psb)
    {
        toString(psb);
    }// End public

    /**
       Returns a String representation.
    */
    public String toString()
    {
        PrefixedStringBuffer psb = new PrefixedStringBuffer();
        toString(psb);
        return psb.toString();
    }// End public

    /**
       Returns a String representation.
    */
    public String toString(String indent)
    {
        PrefixedStringBuffer psb = new PrefixedStringBuffer(indent);
        toString(psb);
        return psb.toString();
    }// End public

    /**
       Appends a String representation to sb.
    */
    public void toString(PrefixedStringBuffer sb)
    {
        // Produces "[Universal Integer] " for a primitive universal tag and "[Context Constructed
        // (0)] " for a constructed context tag. The method name appears only for constructed tags.
        sb.append('[')
            .append(this.m_classVal.name)
            .append(isConstructed() ? (" " + this.m_methodVal.name + " ") : " ")
            .append((this.m_classVal == CLASS_UNIVERSAL) ? this.m_tagVal.name : ("(" + this.m_ctx + ")"))
            .append("] ");
    }// End public

    // ------------------
    // ClassVal Class
    // ------------------
    public static class ClassVal extends SimpleEnum
    {
        final String name;
        // Class Constructor
        public ClassVal(String desc)
        {
            super(desc);
            this.name = desc;
        }
    }// End public static

    // ------------------
    // MethodVal Class
    // ------------------
    public static class MethodVal extends SimpleEnum
    {
        final String name;
        // Class Constructor
        public MethodVal(String desc)
        {
            super(desc);
            this.name = desc;
        }
    }// End public static

    // ------------------
    // TagVal Class
    // ------------------
    public static class TagVal extends SimpleEnum
    {
        final boolean isString;
        final boolean isHumanReadableString;
        final String name;

        // Class Constructor
        private TagVal(boolean pIsString, boolean pIsHumanReadableString, String desc)
        {
            // Private, so that no TagVal exists beyond the constants declared in ASN1Tag.
            super(desc);
            this.isString = pIsString;
            this.isHumanReadableString = pIsHumanReadableString;
            this.name = desc;
        }
    }// End public static

    // --------------------
    // ASN1Tag Internal Class
    // --------------------
    /**
       This is the only concrete implementation of ASN1Tag.
    */
    public static class Proto extends ASN1Tag
    {
        // -----------------
        // Static Members
        // -----------------
        public static final Factory FACT = new Factory();

        // ------------
        // Constructor
        // ------------
        private Proto(ClassVal classVal, MethodVal methodVal, TagVal tagVal, int ctx)
        {
            super(tagVal, classVal, methodVal, ctx);
        }// End private

        // ------------
        // Inherited
        // ------------
        /** @see com.minezo.datahandlers.asn1.ASN1Tag#constructedForm() */
        public ASN1Tag constructedForm()
        {
            // Returns a new, non-interned instance even when the form is unchanged, so compare the
            // result with equals, not ==.
            return new Proto(this.m_classVal, METH_CONSTRUCTED, this.m_tagVal, this.m_ctx);
        }// End public

        /** @see com.minezo.datahandlers.asn1.ASN1Tag#primitiveForm() */
        public ASN1Tag primitiveForm()
        {
            return new Proto(this.m_classVal, METH_PRIMITIVE, this.m_tagVal, this.m_ctx);
        }// End public

        public void encodeTo(ASN1Encoder out)
        {
            // Always logs a warning and throws. Proto cannot write itself, and tags in this
            // package reach the output through ASN1Encoder.put instead.
            ASN1SLog.loggers.warn.log("Proto.encodeTo() invoked!", new Object[0]);
            throw new TmProcessingRuntimeException("Proto.encodeTo() invoked!");
        }// End public

        // -------
        // Factory
        // -------
        public static class Factory
        {
            /**
             * Keyed by equals and hashCode, with each instance as its own value. get and put are
             * separate synchronized calls, so two threads interning an equal new tag at the same
             * moment may each get their own instance. Rely on equals, not identity.
             */
            private final Map<ASN1Tag, ASN1Tag> m_internTags = Collections.synchronizedMap(new HashMap<ASN1Tag, ASN1Tag>());

            /**
             * Private, so FACT is the single factory and the sole owner of the intern table.
             */
            private Factory()
            {
            }// End private

            public ASN1Tag makePrimitive(TagVal tag)
            {
                // Universal tags store -1 as context, and hashing and equality use the TagVal
                // instead.
                return makeTag(CLASS_UNIVERSAL, METH_PRIMITIVE, tag, -1);
            }// End public

            public ASN1Tag makeConstructed(TagVal tag)
            {
                return makeTag(CLASS_UNIVERSAL, METH_CONSTRUCTED, tag, -1);
            }// End public

            public ASN1Tag makeConstructedContext(int ctx)
            {
                // ctx is not range-checked. A negative value is stored as given and compared like
                // any other.
                return makeTag(CLASS_CONTEXT, METH_CONSTRUCTED, TAG_OTHER, ctx);
            }// End public

            public ASN1Tag makePrimitiveContext(int ctx)
            {
                return makeTag(CLASS_CONTEXT, METH_PRIMITIVE, TAG_OTHER, ctx);
            }// End public

            private ASN1Tag makeTag(ClassVal cls, MethodVal mthd, TagVal tag, int ctx)
            {
                return intern(new Proto(cls, mthd, tag, ctx));
            }// End private

            // -------------
            // Other Method
            // -------------
            private ASN1Tag intern(ASN1Tag tg)
            {
                // Returns the earlier equal instance when one exists, so a repeated
                // makePrimitive(TAG_INTEGER) gives back TAG_Integer itself.
                ASN1Tag itag = this.m_internTags.get(tg);
                if(null != itag)
                    return itag;

                this.m_internTags.put(tg, tg);
                return tg;
            }// End private
        }// End public static
    }// End public static
}// End public abstract
