/*
 * Represents an ASN.1 BOOLEAN as a single Java boolean, with shared TRUE and FALSE instances
 * handed out by Factory.make. Parsing reads one content byte through the decoder, and emission
 * goes through the factory. Equality and hashing use only the value, so parsed instances equal the
 * shared ones.
 */
package com.minezo.datahandlers.asn1;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;
import com.minezo.datahandlers.asn1.coder.ASN1Encoder;
import com.minezo.util.PrefixedStringBuffer;

/**
 * ASN.1 BOOLEAN
 * 
 * This class implements handling for ASN.1 "BOOLEAN" types
 */
public class ASN1Boolean
    extends ASN1Object
{
    public static final ASN1Tag IMPLICIT_TAG = ASN1Tag.TAG_Boolean;
    /**
     * Must be declared before TRUE and FALSE, since static fields initialize in textual order and
     * both constants are built with FACT.
     */
    public static final Factory FACT = new Factory();

    public final static ASN1Boolean TRUE
        = new ASN1Boolean( FACT, IMPLICIT_TAG, true);
    public final static ASN1Boolean FALSE
        = new ASN1Boolean( FACT, IMPLICIT_TAG, false);
    
    private final boolean m_value;
    
    private ASN1Boolean( final Factory fact, final ASN1Tag tag, final boolean value) {
        super( fact, tag);
        m_value = value;
    }
    
    public boolean getValue() { return m_value; }
    
    public void printTo( final PrefixedStringBuffer sb, final boolean includeTag) {
        if ( includeTag) {
            printTag( sb);
        }
        sb.append( m_value ? "TRUE" : "FALSE");
    }
    
    @Override
    public boolean equals( final Object other) {
        if ( ! ( other instanceof ASN1Boolean)) return false;
        return equals( ( ASN1Boolean) other);
    }
    
    public boolean equals( final ASN1Boolean other) {
        if ( null == other) return false;
        return m_value == other.m_value;
    }
    
    @Override
    public int hashCode() {
        // Equal values give equal hashes, matching equals.
        return m_value ? 0xff : 0;
    }

    public void emit( final ASN1Tag tagOverride, final ASN1Encoder out) {
        ((Factory) m_factory).emit( tagOverride, out, this);
    }
    
    public static class Factory
        extends ASN1Object.Factory
    {   
        private Factory() { super( IMPLICIT_TAG); }
        
        public ASN1Object parseObject( final ASN1Decoder in, final ASN1Tag baseTag) throws ParsingException {
            return parse( in, baseTag);
        }
        
        public ASN1Boolean parse( final ASN1Decoder in, final ASN1Tag baseTag) throws ParsingException {
            // Reads the contents with an expected length of 1; the result is a new instance
            // carrying baseTag, which can differ from the implicit tag, rather than a shared
            // constant.
            final byte[] data = in.getContentsAsBytesLenEQ( 1, getImplicitTag().getTagName());
            final boolean value = in.decodeBoolean( data);
            return new ASN1Boolean( this, baseTag, value);
        }
        
        public void emit( final ASN1Tag tagOverride, final ASN1Encoder out, final ASN1Boolean data) {
            out.put( tagOverride, out.encodeBoolean( data.m_value));
        }
        
        /**
         * Returns one of the two shared constants, so building a value allocates nothing.
         */
        public ASN1Boolean make( final boolean value) { return value ? TRUE : FALSE; }
    }
}
