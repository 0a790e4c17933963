package com.minezo.datahandlers.pkcs;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.ASN1CompositeBase;
import com.minezo.datahandlers.asn1.ASN1Tag;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;
import com.minezo.datahandlers.oid.OID;

/***
 ** This is an abstract base class for all forms of signed data.  It defines the
 ** data object being signed (accessed by 'getDataToSign()' for the appropriate
 ** subclasses) as well as it's corresponding hash, if any (accessed by
 ** 'getContentHash()' for appropriate subclasses).
 **
 */
public abstract class PKCS7SignedContent
    extends ASN1CompositeBase
{
    /**
     * Content type OID; each subclass fixes it to the type it handles.
     */
    private final OID m_dataOID;
    
    protected PKCS7SignedContent( ASN1CompositeBase.Factory fact,
                                  ASN1Tag baseTag,
                                  OID dataOID )
    {
        super( fact, baseTag );
        m_dataOID = dataOID;
    }
    
    /***
     ** Standard ASN.1 factory.
     **/
    public static abstract class Factory
        extends ASN1CompositeBase.Factory
    {
        protected Factory()
        {
        }
        
        /**
         * Content type OID this factory handles, so callers can choose a factory by the OID found
         * in the input.
         */
        public abstract OID getExpectedOID();

        /**
         * Reads the content element only; the content type OID has already been read by the
         * caller.
         */
        public abstract PKCS7SignedContent parse( ASN1Decoder derIn )
        throws ParsingException;
    }
    
    /***
     ** Returns the data OID retrieved from the PKCS#7 -- this indicates what
     ** content is signed.
     */
    public OID getDataOID()
    {
        // Set once in the constructor and never null for subclasses that pass a constant.
        return m_dataOID;
    }
    
    /***
     ** Returns the (sometimes hashed) 'signed data' from the PKCS#7 -- this
     ** is what gets signed.  If the PKCS#7 requires prehashing, it may be
     ** obtained from 'getContentHash'.
     */
    public abstract byte[] getDataToSign();
    
    /***
     ** If the PKCS#7 requires pre-hashing, this method returns the hash,
     ** otherwise 'null' is returned.
     */
    public abstract byte[] getContentHash();
    
    /***
     ** If the PKCS#7 requires pre-hashing, this method returns the
     ** the hash algorithm used to prehash it, otherwise 'null' is returned.
     */
    public abstract AlgorithmIdentifier getContentHashAlgorithm();
}
