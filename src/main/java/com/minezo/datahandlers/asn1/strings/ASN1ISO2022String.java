package com.minezo.datahandlers.asn1.strings;

import com.minezo.datahandlers.asn1.ASN1Tag;
import com.minezo.datahandlers.asn1.PureByteStringHandler;
import com.minezo.util.UnicodeUtil;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 An abstract class for the ASN.1 String types that are specified to use 
 ISO-2022-JP or its like.
 */
public abstract class ASN1ISO2022String extends ASN1HumanReadableString {
    /*
     The encoding used by this type
     */
    public static final UnicodeUtil.Encoding ENCODING = UnicodeUtil.Encoding.ISO_2022_JP;
    /**
     The alternate encoding used for this type when ENCODING is not recognized
     */
    public static final UnicodeUtil.Encoding ALT_ENCODING = UnicodeUtil.Encoding.ASCII;


    /**
     A base factory functionality class for ASN1ISO2022String implementations that ensures they 
     have the correct encoding
     */
    public static abstract class Factory extends ASN1HumanReadableString.Factory {
        /**
         * Fixes the encoding to ISO-2022-JP for the Teletex, Graphic and General string types.
         */
        protected Factory(ASN1Tag implicitTag) { super(implicitTag, ENCODING); }

        /**
         Return an array of bytes that it uses for the basic encoding
         */
        @Override
        protected byte[] altGetBytes(String data) {
            // Checking the charset first avoids the exception path; a null return tells getBytes
            // to fall back to the VM default.
            if (!Charset.isSupported(ALT_ENCODING.getName())) return null;
            try {
                return data.getBytes(ALT_ENCODING.getName());
            } catch (UnsupportedEncodingException e) {}
            return null;
        }// altGetBytes(data)
    }// class Factory

    /**
     * Protected, so only the concrete ISO-2022 subclasses can construct one.
     */
    protected ASN1ISO2022String(Factory fact, PureByteStringHandler pbsh) { super(fact, pbsh); }
}// class ASN1ISO2022String
