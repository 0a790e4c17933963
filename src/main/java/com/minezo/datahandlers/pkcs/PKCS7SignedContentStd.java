/*
 * Signed content whose data to sign is simply the bytes of an OCTET STRING, labelled with the
 * PKCS#7 data content type OID. The factory either parses that octet string from a decoder or
 * wraps raw bytes in one. No pre-hash is involved, so both hash accessors return null. Both emit
 * and printTo delegate to the octet string.
 */
package com.minezo.datahandlers.pkcs;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.ASN1OctetString;
import com.minezo.datahandlers.asn1.ASN1Tag;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;
import com.minezo.datahandlers.asn1.coder.ASN1Encoder;
import com.minezo.datahandlers.oid.OID;
import com.minezo.util.PrefixedStringBuffer;

/***
 ** A "standard" signature; the signed data is just the content past the data.
 **
 */
public class PKCS7SignedContentStd
    extends PKCS7SignedContent
{
    private final ASN1OctetString m_content;
    private static final OID PKCS7_CONTENT_TYPE_OID = OID.OID_PKCS_7_data;
    
    public static final Factory FACT = new Factory();
    
    private PKCS7SignedContentStd( ASN1OctetString content )
    {
        // The base tag is OCTET STRING, and the data OID is the PKCS#7 data type for every
        // instance.
        super( FACT, ASN1Tag.TAG_OctetString, PKCS7_CONTENT_TYPE_OID );
        m_content = content;
    }
    
    /** Invokes the 'ASN1Emitable' protocol
     */
    public void emit( ASN1Encoder out )
    {
        // Writes only the octet string; the content type OID is not part of this encoding.
        m_content.emit( out );
    }
    
    public void printTo( PrefixedStringBuffer psb, boolean includeTag )
    {
        m_content.printTo( psb, includeTag );
    }
    
    public byte[] getDataToSign()
    {
        // The octet string's raw bytes, without tag or length, are what gets signed.
        return m_content.getRawStringData();
    }
    
    public byte[] getContentHash()
    {
        return null;
    }
    
    public AlgorithmIdentifier getContentHashAlgorithm()
    {
        return null;
    }
    
    /***
     ** Standard ASN.1 factory.
     **/
    public static class Factory
        extends PKCS7SignedContent.Factory
    {
        protected Factory()
        {
        }
        
        public OID getExpectedOID()
        {
            return PKCS7_CONTENT_TYPE_OID;
        }
        
        public PKCS7SignedContent parse( ASN1Decoder derIn )
        throws ParsingException
        {
            // The data is read as a single octet string from the decoder's current position.
            ASN1OctetString content = derIn.getOctetString();
            return new PKCS7SignedContentStd( content );
        }
        
        public PKCS7SignedContent make( byte[] rawSignedContent )
        {
            ASN1OctetString content = ASN1OctetString.FACT.make( rawSignedContent );
            return new PKCS7SignedContentStd( content );
        }
    }
}
