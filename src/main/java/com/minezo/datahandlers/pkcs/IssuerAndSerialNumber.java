/*
 * Holds an issuer distinguished name and a certificate serial number as one DER SEQUENCE. It can
 * read that SEQUENCE from a decoder, build it from an X509Certificate, and write it back out.
 * Instances come only from the nested factory. Its parse reads the name and then the integer from
 * inside the sequence, make takes both from a certificate, and emit writes them in that same order
 * under the SEQUENCE tag. Equality and hashing use both fields together.
 */
package com.minezo.datahandlers.pkcs;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.ASN1CompositeBase;
import com.minezo.datahandlers.asn1.ASN1Integer;
import com.minezo.datahandlers.asn1.ASN1Tag;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;
import com.minezo.datahandlers.asn1.coder.ASN1Encoder;
import com.minezo.datahandlers.x500.X500Decoder;
import com.minezo.util.PrefixedStringBuffer;

import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

/***
 ***
 * DER handling for a tuple of { Issuer Name, Serial Number }.
 *
 */
public class IssuerAndSerialNumber
    extends ASN1CompositeBase
{
    /**
     * Issuer name; the emitter writes its DER encoding into the output unchanged.
     */
    private final X500Principal m_name;
    private final ASN1Integer m_serialno;

    /**
     * Shared factory instance; the constructor is private, so code outside this class creates
     * instances only through it.
     */
    public static final Factory FACT = new Factory();

    private IssuerAndSerialNumber( Factory fact,
                                   X500Principal name,
                                   ASN1Integer serialno )
    {
        // The base tag is fixed to SEQUENCE, and the emitter uses it as the outer tag.
        super( fact, ASN1Tag.TAG_Sequence );
        m_name = name;
        m_serialno = serialno;
    }

    /** Invokes the 'ASN1Emitable' protocol.
     **/
    public void emit( ASN1Encoder out )
    {
        ((Factory)getFactory()).emit( out, this );
    }

    public void printTo( PrefixedStringBuffer sb, boolean includeTag )
    {
        // Prints the serial number in base 16 after "0x", then the issuer name; includeTag is
        // ignored.
        sb.append( "[SN 0x" ).append( m_serialno.toString( 0x10 ) ).append( "] " ).
            append( m_name.toString() );
    }

    public boolean equals( Object other )
    {
        if ( this == other) {
            return true;
        }
        if ( !( other instanceof IssuerAndSerialNumber) )
            return false;
        IssuerAndSerialNumber otherIsn = (IssuerAndSerialNumber)other;
        return m_name.equals( otherIsn.m_name ) && m_serialno.equals( otherIsn.m_serialno );
    }

    public boolean matches( X509Certificate cert )
    {
        return m_name.equals( cert.getIssuerX500Principal() ) && m_serialno.equals( cert.getSerialNumber() );
    }

    public int hashCode()
    {
        // Built from the same two fields that equals compares, so equal objects get equal hashes.
        return m_name.hashCode() ^ m_serialno.hashCode();
    }

    public X500Principal getName()
    {
        return m_name;
    }
    
    public ASN1Integer getSerialno()
    {
        return m_serialno;
    }
    
    /***
     ** Standard ASN.1 factory.
     **/
    public static class Factory
        extends ASN1CompositeBase.Factory
    {
        protected Factory()
        {
        }
        
        public IssuerAndSerialNumber parse( ASN1Decoder derIn )
        throws ParsingException
        {
            // unwrapSequence yields a decoder over the sequence contents, so the name and then the
            // integer are read from inside it, in the order emit writes them.
            ASN1Decoder seq = derIn.unwrapSequence();
            X500Principal name = X500Decoder.getX500Principal( seq );
            ASN1Integer serialno = seq.getInteger();
            return new IssuerAndSerialNumber( this, name, serialno );
        }
        
        public IssuerAndSerialNumber make( X509Certificate cert )
        {
            return new IssuerAndSerialNumber
                ( this,
                  cert.getIssuerX500Principal(),
                  ASN1Integer.FACT.make( cert.getSerialNumber() ) );
        }
        
        /***
         ** Underlying emitter.  The issuer name and serial number of
         ** 'isn' are emitted as the contents of an aggregate carrying
         ** the object's base tag.
         **/
        public void emit( ASN1Encoder out, IssuerAndSerialNumber isn )
        {
            // The contents are gathered in a separate encoder so they are complete before being
            // wrapped under the base tag.
            ASN1Encoder p = out.getEncoder();
            p.putEncodedValue( isn.m_name.getEncoded() );
            p.putObject( isn.m_serialno );
            out.putTaggedAggregate( isn.getBaseTag(), p );
        }
    }
}
