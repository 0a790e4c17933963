/*
 * Models a PKCS#1 DigestInfo, which pairs a digest algorithm identifier with the digest bytes. The
 * factory either parses both from inside a SEQUENCE or builds one from an algorithm and a raw byte
 * array. The emit method writes the algorithm and then the octet string under the SEQUENCE tag.
 * The printTo method renders an indented, multi-line dump with the digest in formatted hex.
 */
package com.minezo.datahandlers.pkcs;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.ASN1CompositeBase;
import com.minezo.datahandlers.asn1.ASN1OctetString;
import com.minezo.datahandlers.asn1.ASN1Tag;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;
import com.minezo.datahandlers.asn1.coder.ASN1Encoder;
import com.minezo.util.Hex;
import com.minezo.util.PrefixedStringBuffer;

/***
 ** DER handling for the PKCS#1 DigestInfo.
 ** <p/>The specification below for the type:
 ** <pre>
 **    DigestInfo ::= SEQUENCE {
 **         digestAlgorithm AlgorithmIdentifier,
 **         digest OCTET STRING
 **     }
 ** </pre>
 **
 */
public class PKCS1DigestInfo
    extends ASN1CompositeBase
{
    private final AlgorithmIdentifier m_algid;
    private final ASN1OctetString m_digest;
    
    public static final Factory FACT = new Factory();
    
    private PKCS1DigestInfo( Factory fact,
                             AlgorithmIdentifier algid,
                             ASN1OctetString digest )
    {
        super( fact, ASN1Tag.TAG_Sequence );
        m_algid = algid;
        m_digest = digest;
    }
    
    public boolean equals( Object other )
    {
        if ( this == other ) {
            return true;
        }
        if ( !(other instanceof PKCS1DigestInfo) )
            return false;
        PKCS1DigestInfo otherIsn = (PKCS1DigestInfo)other;
        // Equality needs both the algorithm and the digest to match, and hashCode XORs the same
        // two fields, so equal objects get equal hashes.
        return m_algid.equals( otherIsn.m_algid ) && m_digest.equals( otherIsn.m_digest );
    }
    
    public int hashCode()
    {
        return m_algid.hashCode() ^ m_digest.hashCode();
    }
    
    public AlgorithmIdentifier getAlg()
    {
        return m_algid;
    }
    
    public ASN1OctetString getDigest()
    {
        return m_digest;
    }
    
    public byte[] getDigestData()
    {
        // Returns the octet string's raw content bytes, without its tag and length.
        return m_digest.getRawStringData();
    }
    
    /** Invokes the 'ASN1Emitable' protocol.
     **/
    public void emit( ASN1Encoder out )
    {
        ((Factory)getFactory()).emit( out, this );
    }
    
    public void printTo( PrefixedStringBuffer sb, boolean includeTag )
    {
        // sb2 is one indent deeper than sb; the algorithm and the DigestData label go there, and
        // the hex bytes go one level deeper still.
        PrefixedStringBuffer sb2 = sb.incremented();
        
        sb.append( "PKCS1DigestInfo:" ).appendln();
        m_algid.printTo( sb2, includeTag );
        sb2.lineEnd().append( "DigestData:" ).appendln();
        byte[] rawData = this.getDigestData();
        Hex.encodeFormatted( sb2.incremented(), rawData );
        sb2.lineEnd();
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
        
        public PKCS1DigestInfo parse( ASN1Decoder derIn )
        throws ParsingException
        {
            ASN1Decoder dec = derIn.unwrapSequence();
            AlgorithmIdentifier alg = AlgorithmIdentifier.FACT.parse( dec );
            // Consumes the next tag and checks that it is OCTET STRING; that tag is then handed to
            // the octet string parser, which reads the body.
            ASN1Tag tag = dec.tagConsumeAndCheck( ASN1Tag.TAG_OctetString );
            ASN1OctetString ocs = ASN1OctetString.FACT.parse( dec, tag );
            return new PKCS1DigestInfo( this, alg, ocs );
        }
        
        public PKCS1DigestInfo make( AlgorithmIdentifier alg, byte[] digest )
        {
            // Wraps the raw digest bytes as an OCTET STRING value.
            return new PKCS1DigestInfo( this, alg, ASN1OctetString.FACT.make( digest ) );
        }
        
        public void emit( ASN1Encoder out, PKCS1DigestInfo di )
        {
            // Encodes the algorithm and then the digest into a child encoder, matching the order
            // parse reads them, and wraps the result under the SEQUENCE base tag.
            ASN1Encoder p = out.getEncoder();
            di.m_algid.emit( p );
            di.m_digest.emit( p );
            out.putTaggedAggregate( di.getBaseTag(), p );
        }
    }
}
