package com.minezo.datahandlers.asn1.strings;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.ASN1BaseString;
import com.minezo.datahandlers.asn1.ASN1Object;
import com.minezo.datahandlers.asn1.ASN1SLog;
import com.minezo.datahandlers.asn1.ASN1Tag;
import com.minezo.datahandlers.asn1.PureByteStringHandler;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;
import com.minezo.util.PrefixedStringBuffer;
import com.minezo.util.UnicodeUtil;

import java.io.UnsupportedEncodingException;

/**
 ASN.1 String types that have human readable data.
 They are all stored as raw bytes, and turned into strings on request.
 */
public abstract class ASN1HumanReadableString extends ASN1BaseString {

    /**
     * Maps a universal string tag to its shared factory instance. The tests run in order and stop
     * at the first match; a tag matching none of them, including a non-string tag, falls through
     * to IA5String without any warning.
     */
    public static ASN1HumanReadableString.Factory getFactory(ASN1Tag tag) {
        if (tag.sameTag(ASN1Tag.TAG_NumericString)) {
            return ASN1NumericString.FACT;
        } else if (tag.sameTag(ASN1Tag.TAG_PrintableString)) {
            return ASN1PrintableString.FACT;
        } else if (tag.sameTag(ASN1Tag.TAG_TeletexString)) {
            return  ASN1TeletexString.FACT;
        } else if (tag.sameTag(ASN1Tag.TAG_VideotexString)) {
            return  ASN1VideotexString.FACT;
        } else if (tag.sameTag(ASN1Tag.TAG_IA5String)) {
            return  ASN1IA5String.FACT;
        } else if (tag.sameTag(ASN1Tag.TAG_GraphicString)) {
            return  ASN1GraphicString.FACT;
        } else if (tag.sameTag(ASN1Tag.TAG_VisibleString)) {
            return  ASN1VisibleString.FACT;
        } else if (tag.sameTag(ASN1Tag.TAG_GeneralString)) {
            return  ASN1GeneralString.FACT;
        } else if (tag.sameTag(ASN1Tag.TAG_UniversalString)) {
            return  ASN1UniversalString.FACT;
        } else if (tag.sameTag(ASN1Tag.TAG_BMPString)) {
            return  ASN1BMPString.FACT;
        } else if (tag.sameTag(ASN1Tag.TAG_UTF8String)) {
            return ASN1UTF8String.FACT;
        } else {
            // An unknown tag quietly gets IA5String here, unlike factoryFor, which logs a warning
            // and falls back to UTF8String.
            return ASN1IA5String.FACT;
        }
    }

    public static ASN1HumanReadableString.Factory getDefaultFactory() { 
        return ASN1IA5String.FACT; 
    }

    /**
     A base factory class for ASN1HumanReadableString implementations
     */
    public static abstract class Factory extends ASN1BaseString.Factory {
        /**
         Where the character encoding of the resulting Strings will be stored
         */
        protected final UnicodeUtil.Encoding m_encoding;

        /**
         Any subclass must specify both the implicit tag used and the encoding used for the 
         individual characters that make up this human readable string
         */
        protected Factory(ASN1Tag implicitTag, UnicodeUtil.Encoding encoding) { 
            // The superclass takes only the tag; the encoding is stored separately so that every
            // string conversion in this class and its subclasses uses it.
            super(implicitTag);
            m_encoding = encoding;
        }
        
        public UnicodeUtil.Encoding getEncoding() { return m_encoding; }

        /**
         By default, all characters are accepted.
         Types with a restricted alphabet override this method.
         */
        protected boolean validateChars(byte[] chars) { return true; }

        /**
         Parses the string
         */
        public ASN1Object parseObject(ASN1Decoder in, ASN1Tag baseTag) throws ParsingException { 
            // Narrows the generic object parse to the readable-string parse that each concrete
            // factory implements.
            return parseReadableString(in, baseTag); 
        }// parseObject(in, baseTag)

        /**
         Parses the string
         */
        public abstract ASN1HumanReadableString parseReadableString(ASN1Decoder in, 
                                                                    ASN1Tag baseTag) 
        throws ParsingException;

        /**
         Turns a String into an object of the given class using the default ASN1 Tag
         */
        public abstract ASN1HumanReadableString make (String data);

        /**
         Converts Java Strings to bytes using the proper encoding
         */
        public byte[] getBytes(String str) {
            // The order of fallbacks is the named charset first, then the subclass's altGetBytes,
            // then the VM default charset. Because of this, the returned bytes can differ between
            // VMs for the same input string.
            try {
                return str.getBytes(m_encoding.getName());
            } catch (UnsupportedEncodingException e) {
                ASN1SLog.loggers.warn.log("Encoding \"{0}\" is unsupported", new Object[]{m_encoding});
                byte[] ret = altGetBytes(str);
                // A null from altGetBytes means no alternate encoding applies, so the VM default
                // is used instead.
                if (null != ret) return ret;
                return str.getBytes();
            }
        }// getBytes(str)

        /**
         Allow for subclasses to define an alternate way to get bytes should the default method 
         fail to acquire a good encoding
         */
        protected byte[] altGetBytes(String str) { return null; }

        public ASN1HumanReadableString.Factory factoryFor(ASN1Tag stringType) {
            // Unlike getFactory, this goes through the general object registry and can return any
            // ASN.1 factory, so the result has to be checked.
            ASN1Object.Factory fact = ASN1Object.getFactoryFor(stringType);
            if (!(fact instanceof ASN1HumanReadableString.Factory)) {
                ASN1SLog.loggers.warn.log("Not a ASN1HumanReadableString type: {0}", new Object[]{stringType});
                // A non-string tag is logged and then handled as UTF8String; the cast below cannot
                // fail.
                fact = ASN1UTF8String.FACT;
            }
            return (ASN1HumanReadableString.Factory)fact;
        }// factoryFor(stringType)

    }// class Factory


    protected ASN1HumanReadableString(Factory fact, PureByteStringHandler pbsh) {
        // The third argument is always true for every readable string type.
        super(fact, pbsh, true);
    }// ASN1HumanReadableString(fact, pbsh)
    
    /**
     * Reads the encoding from the factory, so the object itself does not store one.
     */
    public UnicodeUtil.Encoding getEncoding() { return ((Factory)m_factory).getEncoding(); }
    
    /**
     Turns the raw data back into a Java String using the encoding of the string type.
     If that encoding is unsupported, the default VM encoding is used.
     */
    public String getStringValue() {
        try {
            // Decodes again on every call, with no cached result. An unsupported charset falls
            // back to the VM default here without trying altGetBytes, so the bytes may not decode
            // to the String they were built from.
            return new String(getRawStringData(), getEncoding().getName());
        } catch (java.io.UnsupportedEncodingException e) {
            ASN1SLog.loggers.warn.log("Encoding \"{0}\" for " + getTag() + " is unsupported", 
                                      new Object[]{getEncoding()});
            return new String(getRawStringData());
        }
    }// getStringValue()
    
    public void printTo(PrefixedStringBuffer sb, boolean includeTag) {
        // The tag, when asked for, is written before the decoded text.
        if (includeTag) printTag(sb);  
        sb.append(getStringValue());
    }// printTo
}// class ASN1HumanReadableString
