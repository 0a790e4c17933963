package com.minezo.datahandlers.pkcs;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.ProcessingException;
import com.minezo.datahandlers.asn1.ASN1CompositeBase;
import com.minezo.datahandlers.asn1.ASN1Integer;
import com.minezo.datahandlers.asn1.ASN1Object;
import com.minezo.datahandlers.asn1.ASN1Tag;
import com.minezo.datahandlers.asn1.coder.ASN1CoderFactory;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;
import com.minezo.datahandlers.asn1.coder.ASN1Encoder;
import com.minezo.datahandlers.oid.OID;
import com.minezo.datahandlers.x500.X500Decoder;
import com.minezo.util.BasicCrypto;
import com.minezo.util.PrefixedStringBuffer;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

/**
 * PKCS#7 Signed Data Content Object, without special knowledge about the signed content.
 *
 */
public class PKCS7SignedData extends ASN1CompositeBase
{
	//============  nested class:  Factory  ==============================================================================================================================
	/**
	 * Factory Object for the content.
	 * This factory knows nothing about the actual type of ASN.1 object included. <P>
	 * This object also provides the method to build a {@link PKCS7SignedData} object.
	 */
	public static class Factory extends ASN1CompositeBase.Factory
	{
		//============  static data  ============================================================================================================================================
		private static final OID PKCS7_CONTENT_TYPE_OID  = OID.OID_PKCS_7_signedData;
		/**
		 * Parsing rejects any other version. emit() and printTo() always write this one, whatever
		 * was read.
		 */
		private static final ASN1Integer EXPECTED_VERSION = ASN1Integer.FACT.make(1L);

		//============  construction  ===========================================================================================================================================
		/**
		 * Protected Constructor
		 */
		protected Factory()
		{	}

		//============  parsing  ================================================================================================================================================
		/**
		 * Produce an object from a byte array input.
		 * @param derIn  a ASN1Decoder containing at least one ASN.1 object.
		 * @return the parsed object. This will always be non-null
		 * @throws ParsingException if anything goes wrong, with (almost) as much information as possible in the exception.
		 */
		public PKCS7SignedData parse(ASN1Decoder derIn) throws ParsingException
		{
			// Without a content factory, the standard one is used.
			return this.parse(derIn, PKCS7SignedContentStd.FACT);
		}

		/**
		 * Specialization Method to produce an object from a byte array input.
		 * @param derIn  a ASN1Decoder containing at least one ASN.1 object.
		 * @param contentFact the specialized factory for the content.
		 * @return the parsed object. This will always be non-null
		 * @throws ParsingException if anything goes wrong, with (almost) as much information as possible in the exception.
		 */
		public PKCS7SignedData parse(ASN1Decoder derIn, PKCS7SignedContent.Factory contentFact) throws ParsingException
		{
			/*
			 * PKCS7 v1.5 & CMS: The ContentInfo (outer layer)
			 * 		0     SEQUENCE {                    -- ContentInfo
			 * 		2        OBJECT IDENTIFIER signedData (1 2 840 113549 1 7 2)
			 * 		13        [０] {                     -- SEQUENCE {SignedData} (for this class)
			 * 		15          SEQUENCE {                  -- SignedData
			 * 		17            INTEGER vers(PKCS#7: 1 or CMS: 1)
			 * 		20            SET {                      -- Digest Algs Set
			 * 		22              AlgorithmIdentifer
			 * 		28            }
			 * 				       <<POSSIBLE SPECIALIZATION PROCESSING>>
			 * 		29            SEQUENCE {                 -- Content Info (recipient?)
			 * 		31              OBJECT IDENTIFIER {data|subclass} -- Type: (1 2 840 113549 1 7 1)
			 * 				        [０] {                     -- Types as Tagged Item
			 * 		33                   {object|octet string...}       -- Recipient Info (optional)
			 * 						);
			 * 					}
			 * 		63            }
			 * 		65            [１] {
			 * 		67              SEQUENCE {          -- EncryptedContentInfo
			 * 		69                OBJECT IDENTIFIER contentEnc       (1 2 840 113549 1 7 1)
			 * 		80                AlgorightmIdentifier
			 * 		91                [０] {
			 * 		93                  IMPLICIT[0]         (0 bytes)
			 * 					       }
			 * 			    	   }
			 * 		    	   }
			 * 		    	   [０] {                          -- Public Keys (Optional)
			 * 		    		   {certificate|PKCS*IdentifierAndPublicKey}
			 *                     [１] {                       -- Additional Public Keys (Optional)
			 *                         {certificate|PKCS*IdentifierAndPublicKey}
			 *                    }
			 *              }
			 *              [１]                             -- Certificate Revocation Lists (Optional)
			 *              SET {
			 *              }
			 *              SET {                         -- SignerInfo Set
			 *                  {SignerInfo}
			 *              }
			 *          }
			 *      }
			 *   	...
			 */
			ASN1Decoder in = derIn;
			in = in.unwrapSequence(); //hide ContentInfo

			// ContentInfo is a SEQUENCE of the type OID followed by the SignedData under [0]. Only
			// the SignedData goes on to parseInner().
			in.getOID(OID.OID_PKCS_7_signedData.getObjectIdentifier());
			in = in.unwrapTaggedAggregate(ASN1Tag.TAG_CTXConstructed_0);		//ContentInfo --> SignedData
			return this.parseInner(in, contentFact);
		}

		/**
		 * Specialization Method to produce an object from a byte array input BUT Missing the outer Content Info.
		 * @param derIn  a ASN1Decoder containing at least one ASN.1 object.
		 * @param contentFact the specialized factory for the content.
		 * @return the parsed object. This will always be non-null
		 * @throws ParsingException if anything goes wrong, with (almost) as much information as possible in the exception.
		 */
		public PKCS7SignedData parseInner(ASN1Decoder derIn, PKCS7SignedContent.Factory contentFact) throws ParsingException
		{
			/*
			 * SignedData (embedded in outer layers)
			 * 		0    SEQUENCE {                  -- SignedData
			 * 		2      INTEGER vers(PKCS#7: 1 or CMS: 1)
			 * 		5      SET {                      -- Digest Algs Set
			 * 		7        AlgorithmIdentifer
			 * 		13      }
         	 * 				  <<POSSIBLE SPECIALIZATION PROCESSING>>
			 * 		14      SEQUENCE {                 -- Content Info (recipient?)
			 * 		16         OBJECT IDENTIFIER {data|subclass} -- Type: (1 2 840 113549 1 7 1)
			 * 				   [０] {                     -- Types as Tagged Item
			 * 		18            {object|octet string...}       -- Recipient Info (optional)
			 * 					);
			 * 				}
			 * 		48      }
			 *
			 *       [０] {                          -- Public Keys (Optional)
			 *           {certificate|PKCS*IdentifierAndPublicKey}
             *            [１] {                       -- Additional Public Keys (Optional)
             *                {certificate|PKCS*IdentifierAndPublicKey}
             *           }
             *       }
             *       [１]                             -- Certificate Revocation Lists (Optional)
             *       SET {
             *       }
			 * 		SET {                         -- SignerInfo Set
             *           {SignerInfo}
             *       }
			 *   }
			 */
			ASN1Decoder in = derIn;
			in = in.unwrapSequence();

		    // Only version 1 is accepted.
		    ASN1Integer ver = in.getInteger();
		    if(!ver.equals(EXPECTED_VERSION))
		    {	throw new PKCSParsingException("Cannot handle SignedData version "+ver.getAbsoluteValue());	}

	        AlgorithmIdentifier[] digestAlgorithms = PKCSDecoder.getAlgorithmIdentifiers(in);

	        // The encapsulated content type is read against the OID of the content factory.
	        ASN1Decoder t = in.unwrapSequence();
	        	t.getOID(contentFact.getExpectedOID().getObjectIdentifier());
	        PKCS7SignedContent signedContent = null;
	        // The [0] content is optional. When it is absent, signedContent stays null and the
	        // signature covers detached data, which verify() must be given.
	        if(t.hasMore())
	        {	ASN1Decoder dec = t.unwrapTaggedAggregate(ASN1Tag.TAG_CTXConstructed_0);
	        		signedContent = contentFact.parse(dec);
	        }


	        // There might be some certificates here
	        Map<IssuerAndSerialNumber,X509Certificate> isnCerts = new LinkedHashMap<>();
	        // Both maps stay empty, not null, when there are no certificates.
	        Map<X500Principal, X509Certificate> subjectCerts = new LinkedHashMap<>();
	        // The order is certificates [0], then CRLs [1], then the SignerInfo SET. checkTag only
	        // looks at the tag, so each optional block is read only if its tag comes next in this
	        // order.
	        if(in.checkTag(ASN1Tag.TAG_CTXConstructed_0))
	        {	X500Decoder.getCerts(in, 0, isnCerts, subjectCerts);	}

	        // There might be some CRLs here
	        ASN1Object[] crls = null;
	        if(in.checkTag(ASN1Tag.TAG_CTXConstructed_1))
	        {	crls = X500Decoder.getCRLs(in, 1);	}

	        List<PKCS7SignerInfo> siList = new ArrayList<>();
	        List<PKCS7SignerInfo> siConntersignedList = new ArrayList<>();
	        // Every SignerInfo goes into siList. Those with a counter-signature also go into the
	        // second list, in the same order.
	        this.getSignerInfos(in, siList, siConntersignedList, contentFact.getExpectedOID());
	        return new PKCS7SignedData(this, siList, siConntersignedList, isnCerts, subjectCerts, crls, digestAlgorithms, signedContent);
		}

        private PKCS7SignedData make(List<PKCS7SignerInfo> siList, Map<IssuerAndSerialNumber, X509Certificate> isnCerts, Map<X500Principal, X509Certificate> subjectCerts, AlgorithmIdentifier digestAlgorithm, PKCS7SignedContent signedContent)
        {
            //combine everything
            AlgorithmIdentifier[] digestAlgorithms = {digestAlgorithm};
            // A built object has no CRLs and no counter-signed signers.
            return new PKCS7SignedData(this, siList, new ArrayList<>(), isnCerts, subjectCerts, null, digestAlgorithms, signedContent);
        }

        /**
         * Create a builder for a signed object.<p>
         * This must be initialized by calling {@link PKCS7SignedData.Builder#initExternalData(AlgorithmIdentifier, byte[])} and by adding signers
         * @return the builder.
         */
		public PKCS7SignedData.Builder makeBuilder(ASN1CoderFactory cf)
		{	return new PKCS7SignedData.Builder(this, cf);	}

		public void emit(ASN1Encoder out, PKCS7SignedData pkcs7)
		{
			/*
			 * PKCS7 v1.5 & CMS: The ContentInfo (outer layer)
			 * 		0     SEQUENCE {                    -- ContentInfo
			 * 		2        OBJECT IDENTIFIER signedData (1 2 840 113549 1 7 2)
			 * 		13        [０] {                     -- SEQUENCE {SignedData} (for this class)
			 * 		15          SEQUENCE {                  -- SignedData
			 * 		17            INTEGER vers(PKCS#7: 1 or CMS: 1)
			 * 		20            SET {                      -- Digest Algs Set
			 * 		22              AlgorithmIdentifer
			 * 		28            }
			 * 				       <<POSSIBLE SPECIALIZATION PROCESSING>>
			 * 		29            SEQUENCE {                 -- Content Info (recipient?)
			 * 		31              OBJECT IDENTIFIER {data|subclass} -- Type: (1 2 840 113549 1 7 1)
			 * 				        [０] {                     -- Types as Tagged Item
			 * 		33                   {object|octet string...}       -- Recipient Info (optional)
			 * 						);
			 * 					}
			 * 		63            }
			 * 		65            [１] {
			 * 		67              SEQUENCE {          -- EncryptedContentInfo
			 * 		69                OBJECT IDENTIFIER contentEnc       (1 2 840 113549 1 7 1)
			 * 		80                AlgorightmIdentifier
			 * 		91                [０] {
			 * 		93                  IMPLICIT[0]         (0 bytes)
			 * 					       }
			 * 			    	   }
			 * 		    	   }
			 * 		    	   [０] {                          -- Public Keys (Optional)
			 * 		    		   {certificate|PKCS*IdentifierAndPublicKey}
			 *                     [１] {                       -- Additional Public Keys (Optional)
			 *                         {certificate|PKCS*IdentifierAndPublicKey}
			 *                    }
			 *              }
			 *              [１]                             -- Certificate Revocation Lists (Optional)
			 *              SET {
			 *              }
			 *              SET {                         -- SignerInfo Set
			 *                  {SignerInfo}
			 *              }
			 *          }
			 *      }
			 *   	...
			 */
	        ASN1Encoder outerContentInfo = out.getEncoder();
	        // ContentInfo holds the signedData OID, then the SignedData as a SEQUENCE inside [0],
	        // which is added at the end.
	        PKCS7_CONTENT_TYPE_OID.getObjectIdentifier().emit(outerContentInfo);			//ContentInfo

		        ASN1Encoder content = out.getEncoder();										//SignedData
		        	content.putObject(EXPECTED_VERSION);

		        	ASN1Encoder digestAlgorithms = out.getEncoder();
		        		// A null array gives an empty digest algorithm SET.
		        		if(null != pkcs7.m_digestAlgorithms)
		        		{	for(AlgorithmIdentifier alg : pkcs7.m_digestAlgorithms)
		        			{	alg.emit(digestAlgorithms);	}
		        		}
		        	content.putSet(digestAlgorithms);

		        	ASN1Encoder signedData = out.getEncoder();
		        		// With no content, only the data OID is written, which makes a detached
		        		// signature.
		        		if(null != pkcs7.m_signedContent)
		        		{	pkcs7.m_signedContent.getDataOID().getObjectIdentifier().emit(signedData);

			        		ASN1Encoder internalSignedData = out.getEncoder();
			        			pkcs7.m_signedContent.emit(internalSignedData);

				        	signedData.putTaggedAggregate(ASN1Tag.TAG_CTXConstructed_0, internalSignedData);		//NOT OPTIONAL
			        	}
		        		else
		        		{	OID.OID_PKCS_7_data.getObjectIdentifier().emit(signedData);		//NOT OPTIONAL (when nothing is here)
		        		}
		        	content.putSequence(signedData);

		        // Both creation paths pass a non-null map, so the [0] block is always written,
		        // even empty when there are no certificates. Only the ISN map is written; the
		        // subject map is not.
		        if(null != pkcs7.m_certsByISN)
		        {	ASN1Encoder certEncoder = out.getEncoder();
			       	for(X509Certificate cert : pkcs7.m_certsByISN.values())
			       	{
			       		// A certificate that fails to encode is logged and left out, and the rest
			       		// are still written.
			       		try
			       		{	byte[] stuff = cert.getEncoded();
			       			certEncoder.putEncodedValue(stuff);
				       	}
			       		catch(CertificateEncodingException ex)
			       		{	PKCSSLog.loggers.warn.log("Failed to encode certificate in chain", new Object[]{ex}); ex.printStackTrace(); }
				   	}
		        	content.putTaggedAggregate(ASN1Tag.TAG_CTXConstructed_0, certEncoder);
		        }

		        // CRLs [1] are written only when some were parsed, so a built object never has
		        // them.
		        if(null != pkcs7.m_crls)
		        {	ASN1Encoder crlEncoder = out.getEncoder();
		        	for(ASN1Object crl : pkcs7.m_crls)
			       	{	crl.emit(crlEncoder);	   }
		        	content.putTaggedAggregate(ASN1Tag.TAG_CTXConstructed_1, crlEncoder);
		        }

	        	ASN1Encoder signerInfos = out.getEncoder();							//SignerInfos
		        	if(0 < pkcs7.m_signerInfos.size())
		        	{	for(PKCS7SignerInfo si : pkcs7.m_signerInfos)
		        		{	si.emit(signerInfos);	}
		        	}
	        	content.putSet(signerInfos);

	        // The SignedData SEQUENCE goes into [0] after the OID, and the whole is wrapped in the
	        // base tag, a SEQUENCE.
	        outerContentInfo.putConstructedContext(0, out.getEncoder().putSequence(content) );
	        out.putTaggedAggregate(pkcs7.getBaseTag(), outerContentInfo);
		}

        /**
         * Read the SignerInfos. This takes a set object
         * @param in  the set decoder
         * @throws ParsingException if anything goes wrong
         */
        private void getSignerInfos(ASN1Decoder in, List<PKCS7SignerInfo> siList, List<PKCS7SignerInfo> siConntersignedList, OID expectedContentType) throws ParsingException
        {
        	// Each SignerInfo is parsed with the expected content type of the content factory.
        	ASN1Decoder set = in.unwrapSet();
			while(set.hasMore())
			{	PKCS7SignerInfo si = PKCS7SignerInfo.FACT.parse(set, expectedContentType);
				siList.add(si);
				if(si.hasCounterSignature())
				{	siConntersignedList.add(si);
				}
			}
        }
	}

	//============  nested class:  Builder  ====================================================================================================================================
	public static class Builder extends ASN1CompositeBase.Builder
	{
		//============  instance data  ==========================================================================================================================================
		private final PKCS7SignedData.Factory m_fact;
        /**
         * The order of use is one initInternalData() or initExternalData(), then addSigner() once
         * or more, then buildIt().
         */
        private boolean m_initialized = false;
        private boolean m_signed = false;
        private PKCS7SignedContent m_signedContent = null;

        private AlgorithmIdentifier m_digestAlgorithm = null;
        private byte[] m_digestOfData = null;

        private final List<PKCS7SignerInfo> m_signerInfos = new ArrayList<>();

        private final Map<IssuerAndSerialNumber,X509Certificate> m_certsByISN = new LinkedHashMap<>();
        private final Map<X500Principal, X509Certificate> m_certsBySubjectDN = new LinkedHashMap<>();

		//============  construction  ===========================================================================================================================================
		private Builder(PKCS7SignedData.Factory fact, ASN1CoderFactory cf)
		{	super(cf);
			m_fact = fact;
		}

        /**
         * init() runs first, so when it throws, the content is not kept.
         */
        public void initInternalData(AlgorithmIdentifier digestAlgorithm, PKCS7SignedContent signedContent) throws ProcessingException
        {	this.init(digestAlgorithm, signedContent.getDataToSign());
            m_signedContent = signedContent;
        }

        public void initExternalData(AlgorithmIdentifier digestAlgorithm, byte[] tbsData) throws ProcessingException
        {	this.init(digestAlgorithm, tbsData);
        }

        private void init(AlgorithmIdentifier digestAlgorithm, byte[] tbsData) throws ProcessingException
        {	m_digestAlgorithm = digestAlgorithm;
            if(m_initialized)
            {	throw new PKCSProcessingException("Already initialized");	}

            MessageDigest md;
            try
            {	md = BasicCrypto.getMD(m_digestAlgorithm.getName());
            }
            catch(NoSuchAlgorithmException ex)
            {	throw new PKCSProcessingException("PROVIDER FAILURE: failed to get "+m_digestAlgorithm.getName()+" MessageDigest", ex);	}

            // The data is digested once here, and every signer added later signs this same digest.
            md.update(tbsData);
            m_digestOfData = md.digest();
            m_initialized = true;
        }

        public void addSigner(PrivateKey pk, Certificate[] chain) throws ProcessingException
        {
        	if(!m_initialized)
        	{	throw new PKCSProcessingException("Signing not initialized");	}

        	// Only a self-issued last certificate is dropped. chain[0] must be the signer's own
        	// certificate.
        	chain = Builder.removeRootCert(chain);
        	if((null == chain) || (0 == chain.length) )
        	{	throw new PKCSProcessingException("Certificate chain required" ); }

            PKCS7SignerInfo.Builder sib = PKCS7SignerInfo.FACT.makeBuilder(this.getCoderFactory());
            // Certificates must be X509Certificate; any other type fails with a
            // ClassCastException.
            PKCS7SignerInfo si = sib.buildSigned((X509Certificate)chain[0], m_digestAlgorithm, m_digestOfData, pk);
            m_signerInfos.add(si);

            // Every certificate of the chain goes into both maps. One already there under the same
            // key is replaced but keeps its place in the order.
            for(Certificate chainCert : chain)
            {	X509Certificate cert = (X509Certificate)chainCert;

            	IssuerAndSerialNumber isn = IssuerAndSerialNumber.FACT.make(cert);
            	m_certsByISN.put(isn, cert);

            	m_certsBySubjectDN.put(cert.getSubjectX500Principal(), cert);
            }

            m_signed = true;
        }

        private static Certificate[] removeRootCert(Certificate[] chainCerts)
        {
        	// A chain of zero or one certificate is kept as is, so a lone self-signed signer
        	// certificate stays.
        	if((null == chainCerts) || (1 >= chainCerts.length))
        	{	return chainCerts;	}

        	int clen = chainCerts.length;
        	if(!Builder.checkIfRootCert((X509Certificate)chainCerts[clen-1]))
        	{	return chainCerts;	}

        	// For example, [leaf, intermediate, root] becomes [leaf, intermediate].
        	clen--;
        	Certificate[] newChain = new Certificate[clen];
        	System.arraycopy(chainCerts, 0, newChain, 0, clen);
        	return newChain;
        }

        /**
         * A certificate counts as a root when it is self-issued by name only; its signature is not
         * checked.
         */
        private static boolean checkIfRootCert(X509Certificate cert)
        {	return (cert.getIssuerX500Principal().equals(cert.getSubjectX500Principal())) ;	}

        public PKCS7SignedData buildIt() throws ProcessingException
        {
            // At least one addSigner() is needed.
            if(!m_signed)
            {	throw new PKCSProcessingException("Not yet signed");	}

            return m_fact.make(m_signerInfos, m_certsByISN, m_certsBySubjectDN, m_digestAlgorithm, m_signedContent);
        }
	}

	//============  static data  ==========================================================================================================================================
	public static final PKCS7SignedData.Factory FACT = new PKCS7SignedData.Factory();

	//============  instance data  ========================================================================================================================================
	private final AlgorithmIdentifier[] m_digestAlgorithms;
	private final Map<IssuerAndSerialNumber,X509Certificate> m_certsByISN;
	private final Map<X500Principal, X509Certificate> m_certsBySubjectDN;

	private final ASN1Object[] m_crls;
	private final List<PKCS7SignerInfo> m_signerInfos;
	private final List<PKCS7SignerInfo> m_signerInfosConntersigned;

	private final PKCS7SignedContent m_signedContent;

	/**
	 * Result of the first search, kept by getTimeStampedSigner().
	 */
	private boolean m_timeStampExamined = false;
	private PKCS7SignerInfo m_timeStampedSigner = null;

	//============  construction  ===========================================================================================================================================
    private PKCS7SignedData(
    		PKCS7SignedData.Factory fact,
    		List<PKCS7SignerInfo> signerInfos, List<PKCS7SignerInfo> signerInfosConntersigned,
    		Map<IssuerAndSerialNumber,X509Certificate> isnCerts, Map<X500Principal, X509Certificate> subjectCerts,
    		ASN1Object[] crls, AlgorithmIdentifier[] digestAlgorithms, PKCS7SignedContent signedContent)
    {	super(fact, ASN1Tag.TAG_Sequence);
    	m_signerInfos = signerInfos;
    	m_signerInfosConntersigned = signerInfosConntersigned;
    	m_certsByISN = isnCerts;
    	m_certsBySubjectDN = subjectCerts;
    	m_crls = crls;
    	m_digestAlgorithms = digestAlgorithms;
    	m_signedContent = signedContent;
    }

    public PKCS7SignedContent getSignedContent()
    {	return m_signedContent;	}

    public Map<IssuerAndSerialNumber,X509Certificate> getCertsByISN()
    {	return m_certsByISN;	}

    /**
     * This is true when any parsed SignerInfo has a counter-signature, and always false for a
     * built object.
     */
    public boolean hasCounterSignatures()
    {	return (0 < m_signerInfosConntersigned.size());	}

	public boolean hasTimeStamp()
	{	return (null != this.getTimeStampedSigner());	}

	public PKCS7SignerInfo getTimeStampedSigner()
	{
		// With no counter-signed signer the answer is null, and nothing is cached.
		if(!this.hasCounterSignatures())
		{	return null;	}

		if(!m_timeStampExamined)
		{	//Only do this once
			m_timeStampExamined = true;
			// The first match in SignerInfo order wins. If there is none, null is cached and the
			// search is not repeated.
			for(PKCS7SignerInfo si : m_signerInfosConntersigned)
			{	if(si.isTimeStamped(m_certsByISN))
				{	//Found the first instance of a time-stamped object
					m_timeStampedSigner = si;
					break;
				}
			}
		}

		return m_timeStampedSigner;
	}

	public X509Certificate verifyTimeStamp(ASN1CoderFactory cf) throws ProcessingException
	{
		PKCS7SignerInfo tssi = this.getTimeStampedSigner();
		// Null when there is no time-stamped signer, matching what hasTimeStamp() reports.
		if(null == tssi)		//sanity check
		{	return null;	}

		return tssi.validateCounterSignature(m_certsByISN);
	}


	public X509Certificate[] getCertChainFor(X509Certificate signerCert)
	{
        IssuerAndSerialNumber isn = IssuerAndSerialNumber.FACT.make(signerCert);
        // Null when the signer certificate is not among the embedded ones, matched by issuer and
        // serial number.
        if(!m_certsByISN.containsKey(isn))
        {	return null;	}

        X509Certificate cert = signerCert;
        List<X509Certificate> list = new ArrayList<>();
        list.add(signerCert);

        // Walks up by issuer name until it reaches a self-issued certificate, a missing issuer, or
        // a certificate already in the list. For example, leaf to intermediate to root gives
        // [leaf, intermediate, root].
        while(!cert.getSubjectX500Principal().equals(cert.getIssuerX500Principal()))
        {	cert = m_certsBySubjectDN.get(cert.getIssuerX500Principal());
	       	if((null == cert) || list.contains(cert))
	        {	break;	}

	       	list.add(cert);
        }

        X509Certificate[] certs = new X509Certificate[list.size()];
        return list.toArray(certs);
	}


	/**
	 * Verify this object, when it relies on the embedded content vs detached content.
	 * @return the list of certificates associated with the corresponding signatures
	 * @throws ProcessingException if anything goes wrong.
	 */
	public X509Certificate[] verifyWithInternalContent() throws ProcessingException
	{	return this.verify(null);	}

	/**
	 * Verify this object.
	 * @param externalSignedData if non-null, this is the value that is being verified; else PKCS7 Content is verified
	 * @return the list of certificates associated with the corresponding signatures
	 * @throws ProcessingException if anything goes wrong.
	 */
	public X509Certificate[] verify(byte[] externalSignedData) throws ProcessingException
	{
		List<X509Certificate> certs = new ArrayList<>();
		// No signers, or no data to check, gives an empty array rather than an exception, so a
		// caller must check the length.
		if(m_signerInfos.size() == 0)
		{	return new X509Certificate[0];	}

		// External data, when given, takes precedence over the embedded content.
		byte[] signedData = (null != externalSignedData) ? externalSignedData
				: ((null != m_signedContent) ? m_signedContent.getDataToSign() : null);
		if(null == signedData)
		{	//there is no data associated with this object
			return new X509Certificate[0];
		}

		// All signers must verify, and the first failure throws. The certificates come back in
		// SignerInfo order.
		for(PKCS7SignerInfo signerInfo : m_signerInfos)
		{
			X509Certificate cert = signerInfo.verify(signedData, m_certsByISN);
			if(null == cert)
			{	throw new PKCSProcessingException("Invalid signature");	}
			certs.add(cert);
		}

		X509Certificate[] signers = new X509Certificate[certs.size()];
		return certs.toArray(signers);
	}

	public void emit(ASN1Encoder out)
	{	((PKCS7SignedData.Factory)this.getFactory()).emit(out, this);	}

	//============  ASN1CompositeBase  ======================================================================================================================================
	public void printTo(PrefixedStringBuffer sb, boolean includeTag)
	{
		PrefixedStringBuffer sb1 = sb.incremented();
		PrefixedStringBuffer sb2 = sb1.incremented();

		sb.append("PKCS7SignedData:").appendln();
		// The version printed is the constant, not the one parsed.
		sb1.append("VERSION: "); Factory.EXPECTED_VERSION.printTo(sb1, includeTag);
		sb1.lineEnd();

		sb1.append("Digest Algorithms:").lineEnd();
		for(AlgorithmIdentifier m_digestAlgorithm : m_digestAlgorithms)
		{	m_digestAlgorithm.printTo(sb2, includeTag);
			sb2.lineEnd();
		}
		sb1.lineEnd();

		if(null != m_signedContent)
		{
			sb1.append("Signed Content:").lineEnd();
			m_signedContent.printTo(sb2, includeTag);
		}
		else
		{	sb1.append("Signed Content: -none-");
		}
		sb1.lineEnd();

		if(0 < m_certsByISN.size())
		{
			sb1.append("Certificates:").lineEnd();
			// Certificates are listed by issuer and serial number only.
			for(IssuerAndSerialNumber isn : m_certsByISN.keySet())
			{	isn.printTo(sb2, includeTag);
				sb2.lineEnd();
			}
		}
		else
		{	sb1.append("Certificates: -none-");
		}
		sb1.lineEnd();

		if(null != m_crls)
		{
			sb1.append("CRLs:").lineEnd();
			for(ASN1Object m_crl : m_crls)
			{	m_crl.printTo(sb2, includeTag);
				sb2.lineEnd();
			}
		}
		else
		{	sb1.append("CRLs: -none-");
		}
		sb1.lineEnd();

		if(0 < m_signerInfos.size())
		{
			sb1.append("SignerInfos:").lineEnd();
			for(PKCS7SignerInfo si : m_signerInfos)
			{	si.printTo(sb2, includeTag);
				sb2.lineEnd();
			}
		}
		else
		{	sb1.append("SignerInfos: -none-");
		}
		sb1.lineEnd();}
}
