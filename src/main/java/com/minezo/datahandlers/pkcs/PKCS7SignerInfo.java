/*
 * Models a PKCS#7 SignerInfo: the Factory parses one from an ASN.1 decoder and writes it back out,
 * the Builder creates and signs a new one, and the instance verifies its signature against
 * certificates looked up by issuer and serial number. Parsing reads the fields in SignerInfo
 * order, keeps the exact bytes of the authenticated attributes, takes the message digest from
 * them, checks the structure, and parses any countersignature found in the unauthenticated
 * attributes as another SignerInfo. Verification checks the signature over the authenticated
 * attributes rebuilt as a SET, then compares a digest of the content with the stored message
 * digest. All fields are final and set only by the private constructor, which both Factory paths
 * use.
 */
package com.minezo.datahandlers.pkcs;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.ProcessingException;
import com.minezo.datahandlers.asn1.ASN1CompositeBase;
import com.minezo.datahandlers.asn1.ASN1Integer;
import com.minezo.datahandlers.asn1.ASN1Object;
import com.minezo.datahandlers.asn1.ASN1ObjectIdentifier;
import com.minezo.datahandlers.asn1.ASN1OctetString;
import com.minezo.datahandlers.asn1.ASN1Tag;
import com.minezo.datahandlers.asn1.coder.ASN1CoderFactory;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;
import com.minezo.datahandlers.asn1.coder.ASN1Encoder;
import com.minezo.datahandlers.oid.OID;
import com.minezo.util.BasicCrypto;
import com.minezo.util.Hex;
import com.minezo.util.PrefixedStringBuffer;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class PKCS7SignerInfo
    extends ASN1CompositeBase
{
    /**
     * Parsing rejects any version other than this one, and emit always writes this constant rather
     * than a parsed value.
     */
    private static final ASN1Integer VERSION = ASN1Integer.FACT.make( 1L );
    public static final PKCS7SignerInfo.Factory FACT = new PKCS7SignerInfo.Factory();
    
    private final IssuerAndSerialNumber m_issuerAndSerial;
    private final AlgorithmIdentifier m_digestAlgorithm;
    private final AlgorithmIdentifier m_encryptAlgorithm;
    /**
     * Null when the encoded SignerInfo had no [0] authenticated attributes; parse and buildSigned
     * set this together with m_authAttrBytesAsSigned.
     */
    private final PKCSAttribute [] m_authAttributes;
    private final ASN1OctetString m_encryptedDigest;
    private final PKCSAttribute [] m_unauthAttributes;
    /**
     * Parsed from the first PKCS#9 countersignature attribute among the unauthenticated
     * attributes; objects from the Builder never have one.
     */
    private final PKCS7SignerInfo m_counterSig;
    /**
     * Content bytes of the [0] authenticated attributes as received, or as encoded by the Builder;
     * verification rebuilds the signed SET from these so that the original attribute order and
     * encoding are kept.
     */
    private final byte [] m_authAttrBytesAsSigned;
    /**
     * Encoding of the decoder used for parsing, or of the Builder's coder factory; later
     * re-encoding for verification and DigestInfo checks uses the same encoding.
     */
    private final ASN1CoderFactory.Encoding m_originalEncoding;
    /**
     * Raw octets of the messageDigest authenticated attribute; null only when there are no
     * authenticated attributes.
     */
    private final byte [] m_digestOfData;
    
    /**
     * @param data The unverified message content.
     * @param certs The certificates by issuer and serial number.
     * @return Verification certificate on success, <code>null</code> on failure.
     */
    public X509Certificate verify(final byte [] data,final Map<IssuerAndSerialNumber,X509Certificate> certs)
        throws ProcessingException
    {
        // Treats this signer info as a main signature, not a countersignature.
        return verify(data,certs,false);
    }
    
    /**
     * @param data The unverified message content.
     * @param certs The certificates by issuer and serial number.
     * @param counterSignature Whether this signer info is a countersignature.
     * @return Verification certificate on success, <code>null</code> on failure.
     */
    public X509Certificate verify(
        final byte [] data,final Map<IssuerAndSerialNumber,X509Certificate> certs,final boolean counterSignature)
            throws ProcessingException
    {
        // A missing signer certificate is an exception, so a null return from this method means
        // only that the signature did not verify.
        final X509Certificate cert = findSignerCert(m_issuerAndSerial,certs);
        if( null == cert )
        {
            throw new PKCSProcessingException("Invalid certificate: Signer certificate not found");
        }
        return verify(data,cert,counterSignature) ? cert : null;
    }
    
    public boolean verify(final byte [] data,final X509Certificate cert,final boolean counterSignature)
            throws ProcessingException
    {
        // Without authenticated attributes the signature covers the content itself, so no separate
        // digest comparison follows.
        if( null == m_authAttrBytesAsSigned )
        {
            return innerVerify(data,cert);
        }

        // The signature covers the attributes encoded as a SET rather than under their [0] tag, so
        // that form must be rebuilt before checking.
        final byte [] authAttrOuter = getAuthAttrBytesForVerification(counterSignature);
        if( !counterSignature )
        {
            // Main signatures go through java.security.Signature; countersignatures use
            // verifyCounterSig, which for RSA keys also accepts a decrypted bare digest.
            if( !innerVerify(authAttrOuter,cert) )
            {
                PKCSSLog.loggers.debug.log("--Verify of AuthenticatedAttributes FAILED--");
                return false;
            }
        }
        else
        {
            if( !verifyCounterSig(authAttrOuter,cert) )
            {
                PKCSSLog.loggers.debug.log("--Verify of AuthenticatedAttributes FAILED--");
                return false;
            }
        }

        // The attribute signature alone does not bind the content; the content is tied in by
        // hashing it with the signer's digest algorithm and comparing with the messageDigest
        // attribute. For a countersignature the content is the parent's encrypted digest.
        MessageDigest md = getMD(m_digestAlgorithm);
        final byte [] digest = md.digest(data);
        return Arrays.equals(digest,m_digestOfData);
    }
    
    /**
     * For a main signature the stored bytes are copied verbatim; for a countersignature each
     * parsed attribute is emitted again in array order. Both paths end as a SET in the original
     * encoding, matching what buildSigned signs.
     */
    private byte [] getAuthAttrBytesForVerification(final boolean counterSignature)
    {
        final ASN1Encoder enc = ASN1CoderFactory.get(m_originalEncoding).makeEncoder();
        if( !counterSignature )
        {
            enc.putEncodedValue(m_authAttrBytesAsSigned);
        }
        else
        {
            // m_authAttributes is non-null here because the caller returns early when
            // m_authAttrBytesAsSigned is null, and both are set together.
            for( final PKCSAttribute authAttribute : m_authAttributes )
            {
                authAttribute.emit(enc);
            }
        }
        return enc.asSet().toByteArray();
    }
    
    /**
     * Get the signature certificate from a map of certificates.
     * @param certs The certificates by issuer and serial number.
     * @return The corresponding certificate, or <code>null</code> if not found.
     */
    public X509Certificate getCertificate(
        final Map<IssuerAndSerialNumber,X509Certificate> certs)
    {
        return findSignerCert(m_issuerAndSerial,certs);
    }
    
    public IssuerAndSerialNumber getISN() { return m_issuerAndSerial; }
    
    /*
     * Do not return the data, but a copy of it.
     */
    public byte [] getDigestOfData()
    {
        // Returns a fresh copy so callers cannot change the stored digest; null when there were no
        // authenticated attributes.
        if( null == m_digestOfData ) { return null; }
        final byte [] stuff = new byte[m_digestOfData.length];
        System.arraycopy(m_digestOfData,0,stuff,0,m_digestOfData.length);
        return stuff;
    }
    
    /**
     * Both return the value of the first attribute matching the OID, or null when none matches or
     * the attribute array is null.
     */
    public ASN1Object getAuthAttribute(final OID oid) { return getAttribute(m_authAttributes,oid); }
    public ASN1Object getUnauthAttribute(final OID oid) { return getAttribute(m_unauthAttributes,oid); }
    
    public boolean hasCounterSignature() { return null != m_counterSig; }
    
    public PKCS7SignerInfo getCounterSignature() { return m_counterSig; }
    
    public boolean isTimeStamped(final Map<IssuerAndSerialNumber,X509Certificate> certsByISN) {
        // Only the countersignature's signer can mark this signature as time-stamped; the main
        // signer's certificate is not examined.
        if( !hasCounterSignature() ) { return false; }
        return m_counterSig.isTimeStamp(certsByISN);
    }
    
    public boolean isTimeStamp(final Map<IssuerAndSerialNumber,X509Certificate> certsByISN) {
        //
        // Check the signer certificate for the time-stamping extended key usage,
        // falling back to a time stamp mark in the subject name.
        //
        IssuerAndSerialNumber isn = m_issuerAndSerial;
        // The signer certificate found by issuer and serial is tested; a null result skips the
        // loop and the method returns false.
        X509Certificate cert = getCertificate(certsByISN);
        boolean timeStampInSubject = false;
        // An id-kp-timeStamping extended key usage returns true at once; a subject-name match is
        // only recorded, and the loop ends when the issuer and serial built from the certificate
        // equal the previous ones.
        while( null != cert ) {
            //
            // Using extended usage.
            //
            if( checkExtendedKeyUsage(cert,OID.OID_PKIX_KP_timeStamping) ) { return true; }
            //
            // Check for 'TIMESTAMP' or 'TIME STAMP' in the subject name.
            //
            timeStampInSubject |= hackTimeStampInSubject(cert);
            IssuerAndSerialNumber previsn = isn;
            isn = IssuerAndSerialNumber.FACT.make(cert);
            if( isn.equals(previsn) ) { break; }
        }
        
        return timeStampInSubject;
    } 
    /**
     * The subject DN is upper-cased first, so a subject such as "CN=Time Stamp Signer" matches the
     * "TIME STAMP" test.
     */
    private static boolean hackTimeStampInSubject(X509Certificate cert) {
        //
        // We do not call checkExtendedKeyUsage(cert,OID.OID_PKIX_KP_timeStamping) again,
        // since we already have a check in the caller.
        //
        String subjectDN = cert.getSubjectX500Principal().toString().toUpperCase();
        return (-1 != subjectDN.indexOf("TIMESTAMP")) || (-1 != subjectDN.indexOf("TIME STAMP"));
    }
    
    /**
     * getExtendedKeyUsage gives dotted-decimal OID strings, or null when the certificate has no
     * such extension, so the OID is compared in dot form; a parse failure is logged and counts as
     * no match.
     */
    private static boolean checkExtendedKeyUsage(final X509Certificate cert,final OID ekuOid) {
        final List<String> ekulist;
        try {
            ekulist = cert.getExtendedKeyUsage();
        }
        catch( CertificateParsingException ex ) {
            PKCSSLog.loggers.warn.log("PKCS7SignerInfo.isTimeStamp(): failed to get ExtendKeyUsage list from certificate",ex);
            return false;
        }
        if( null == ekulist ) { return false; }
        final String ekuDotForm = ekuOid.getDotForm();
        for( final String eku : ekulist ) {
            if( ekuDotForm.equals(eku) ) { return true; }
        }
        return false;
    }
    
    /**
     * Validate/verify the countersignature (time-stamp) of this signerinfo's encrypted digest.
     * This does NOT validate the countersignature's time-stamp itself!!!
     * @param certs The certificates by issuer and serial number.
     * @return The authenticating signing certificate.
     * @throws ProcessingException 
     */
    public X509Certificate validateCounterSignature(final Map<IssuerAndSerialNumber,X509Certificate> certs)
        throws ProcessingException
    {
        // The countersignature signs this signer's encrypted digest octets, so those are passed as
        // its content; without a countersignature the result is null.
        final PKCS7SignerInfo counterSig = getCounterSignature();
        if( null == counterSig ) { return null; }
        return counterSig.verify(m_encryptedDigest.getRawStringData(),certs,true);
    }
    
    public void emit(final ASN1Encoder out)
    {
        ((PKCS7SignerInfo.Factory)(getFactory())).emit(out,this);
    }
    public static class Factory
        extends com.minezo.datahandlers.asn1.ASN1CompositeBase.Factory
    {
        protected Factory() {}
        
        /**
         * Builds a decoder over the bytes with the given coder factory; that decoder's encoding
         * becomes the object's original encoding.
         */
        public PKCS7SignerInfo parse(final byte [] stuff,final OID expectedContentType,final ASN1CoderFactory coderFact)
            throws ParsingException
        {
            return parse(coderFact.makeDecoder(stuff),expectedContentType);
        }
        
        /**
         * A null expectedContentType relaxes validateStructure, so a contentType attribute becomes
         * optional and one authenticated attribute is enough.
         */
        public PKCS7SignerInfo parse(final ASN1Decoder derIn,final OID expectedContentType)
            throws ParsingException
        {
            ASN1Decoder in = derIn;
            in = in.unwrapSequence();
            final ASN1Integer ver = in.getInteger();
            if( !ver.equals(VERSION) )
            {
                // Only version 1 is handled; any other value stops parsing here.
                throw new PKCSParsingException("Cannot handle SignedData SignerInfo version "+ver.getAbsoluteValue());
            }
            final IssuerAndSerialNumber issuerAndSerial = PKCSDecoder.getPKCS7IssuerAndSerialNumber(in);
            final AlgorithmIdentifier digestAlgorithm = PKCSDecoder.getAlgorithmIdentifier(in);
            byte [] authAttrBytesAsSigned = null;
            PKCSAttribute [] authAttributes = null;
            // The [0] authenticated attributes are optional; when present their raw bytes are
            // saved before decoding so verification can reproduce exactly what was signed.
            if( in.checkTag(ASN1Tag.TAG_CTXConstructed_0) )
            {
                final ASN1Decoder seq = in.unwrapTaggedAggregate(ASN1Tag.TAG_CTXConstructed_0);
                authAttrBytesAsSigned = seq.toByteArray();
                // Separate decoder over the signed bytes of the attributes.
                final ASN1Decoder attrs = seq.getDecoder(authAttrBytesAsSigned);
                authAttributes = PKCSDecoder.getPKCSAttributes(attrs);
            }
            final AlgorithmIdentifier encryptAlgorithm = PKCSDecoder.getAlgorithmIdentifier(in);
            final ASN1OctetString encryptedDigest = in.getOctetString();
            PKCSAttribute [] unauthAttributes = null;
            // hasMore is tested first so a SignerInfo that ends after the encrypted digest is
            // accepted without looking for a [1] tag.
            if( in.hasMore() && in.checkTag(ASN1Tag.TAG_CTXConstructed_1) )
            {
                unauthAttributes = PKCSDecoder.getPKCSAttributes(in,1);
            }
            
            // Throws when authenticated attributes exist but none is a messageDigest; returns null
            // when there are none at all.
            final byte [] digestOfData = getDigestOfDataAttr(authAttributes);
            validateStructure(digestAlgorithm,authAttributes,expectedContentType);
            
            // The countersignature is parsed with the same coder factory as this object, so nested
            // countersignatures are parsed recursively too.
            final PKCS7SignerInfo csi = getCounterSignature(derIn.getFactory(),unauthAttributes);
            return new PKCS7SignerInfo(
                this,issuerAndSerial,digestAlgorithm,authAttributes,encryptAlgorithm,encryptedDigest,unauthAttributes,
                csi,authAttrBytesAsSigned,derIn.getEncoding(),digestOfData);
        }
        
        /**
         * Used only by the Builder; the countersignature is always null here.
         */
        private PKCS7SignerInfo make(
            final IssuerAndSerialNumber issuerAndSerial,
            final AlgorithmIdentifier digestAlgorithm,
            final PKCSAttribute [] authAttributes,
            final AlgorithmIdentifier encryptAlgorithm,
            final ASN1OctetString encryptedDigest,
            final PKCSAttribute [] unauthAttributes,
            final byte [] authAttrBytesAsSigned,
            final ASN1CoderFactory.Encoding originalEncoding,
            final byte [] digestOfData)
        {
            return new PKCS7SignerInfo(
                this,issuerAndSerial,digestAlgorithm,authAttributes,encryptAlgorithm,encryptedDigest,unauthAttributes,
                null,authAttrBytesAsSigned,originalEncoding,digestOfData);
        }
        
        /**
         * Fields are written in SignerInfo order into an inner encoder, the optional attribute
         * sets are added under [0] and [1] only when non-null, and the result is wrapped in this
         * object's base tag. The authenticated attributes are re-emitted from the parsed objects,
         * not from the saved signed bytes.
         */
        public void emit(final ASN1Encoder out,final PKCS7SignerInfo si)
        {
            final ASN1Encoder outer = out.getEncoder();
            VERSION.emit(outer);
            si.m_issuerAndSerial.emit(outer);
            si.m_digestAlgorithm.emit(outer);
            if( null != si.m_authAttributes )
            {
                // Each attribute set gets its own fresh encoder from out, separate from the outer
                // sequence encoder.
                final ASN1Encoder p = PKCS7SignerInfo.makeAttrEncoder(out.getEncoder(),si.m_authAttributes);
                outer.putConstructedContext(0,p);
            }
            si.m_encryptAlgorithm.emit(outer);
            si.m_encryptedDigest.emit(outer);
            if( null != si.m_unauthAttributes )
            {
                final ASN1Encoder p = PKCS7SignerInfo.makeAttrEncoder(out.getEncoder(),si.m_unauthAttributes);
                outer.putConstructedContext(1,p);
            }
            out.putTaggedAggregate(si.getBaseTag(),outer);
        }
        
        public PKCS7SignerInfo.Builder makeBuilder(final ASN1CoderFactory coderFact)
        {
            return new PKCS7SignerInfo.Builder(this,coderFact);
        }
        
        /**
         * Only the first countersignature attribute is used; its value is re-encoded with the
         * given coder factory and parsed with no expected content type. A PKCSParsingException is
         * rethrown with a message naming the countersignature; other ParsingExceptions pass
         * through unchanged.
         */
        private static PKCS7SignerInfo getCounterSignature(
            final ASN1CoderFactory cf,final PKCSAttribute [] unauthAttributes)
                throws ParsingException
        {
            final ASN1Object obj =
                    PKCS7SignerInfo.getAttribute(unauthAttributes,OID.OID_PKCS_9_counterSignature);
            if( null == obj ) { return null; }
            try {
                return PKCS7SignerInfo.FACT.parse(obj.getASN1Encoded(cf),null,cf);
            }
            catch( PKCSParsingException ex )
            {
                throw new PKCSParsingException(
                    "PKCS#9 Countersignature could not be parsed as a PKCS#7 SignerInfo object",ex);
            }
        }
        
        /**
         * The first attribute holding a messageDigest value wins, and its octet string contents
         * are returned as is.
         */
        private static byte [] getDigestOfDataAttr(final PKCSAttribute [] authAttributes) throws ParsingException {
            if( null == authAttributes ) { return null; }
            for( final PKCSAttribute authAttribute : authAttributes )
            {
                final ASN1Object value = authAttribute.getValue(
                    OID.OID_PKCS_9_messageDigest.getObjectIdentifier());
                if( value != null )
                {
                    return ((ASN1OctetString)value).getRawStringData();
                }
            }
            throw new PKCSParsingException(
                    "Invalid format - PKCS7SignedData SignerInfo AuthAttributes: no message digest found");
        }
        
        private static void validateStructure(
            final AlgorithmIdentifier digestAlgorithm,
            final PKCSAttribute [] authAttributes,
            final OID expectedContentType)
                throws ParsingException
        {
            // Only checks that a MessageDigest can be obtained for the digest algorithm name; the
            // instance is discarded, and a missing provider fails parsing rather than
            // verification.
            try
            {
                BasicCrypto.getMD(digestAlgorithm.getName());
            }
            catch( NoSuchAlgorithmException ex )
            {
                throw new PKCSParsingException(
                    "PROVIDER FAILURE: failed to get "+digestAlgorithm.getName()+" MessageDigest",ex);
            }
            if( null == authAttributes ) { return; }
            // With an expected content type both contentType and messageDigest must be present, so
            // at least 2 attributes are needed; otherwise only messageDigest is required, so 1.
            final int required = (null == expectedContentType) ? 1 : 2;
            if( authAttributes.length < required )
            {
                throw new PKCSParsingException(
                        "Invalid format - PKCS7SignedData SignerInfo AuthAttributes: less than "+required+" attributes found");
            }
            final ASN1Object value = PKCS7SignerInfo.getAttribute(authAttributes,OID.OID_PKCS_9_contentType);
            if( null == value )
            {
                // A missing contentType is an error only when a content type is expected, as in a
                // main signature; countersignatures are parsed with null.
                if( null != expectedContentType )
                {
                    throw new PKCSParsingException(
                            "Invalid format - PKCS7SignedData SignerInfo AuthAttributes: no PKCS#9 content type entry");
                }
            }
            else if( value instanceof ASN1ObjectIdentifier )
            {
                // Without an expected type, any OID value is accepted as long as the entry holds
                // an ObjectIdentifier.
                if( null == expectedContentType ) { return; }
                final ASN1ObjectIdentifier oidval = (ASN1ObjectIdentifier)value;
                if( !expectedContentType.getObjectIdentifier().equals(oidval) )
                {
                    throw new PKCSParsingException(
                        "Invalid format - PKCS7SignedData SignerInfo AuthAttributes: PKCS#9 content type is not \""+
                        expectedContentType.getDesc()+"\" (actual \""+oidval.getDotForm()+"\"");
                }
            }
            else
            {
                throw new PKCSParsingException(
                        "Invalid format - PKCS7SignedData SignerInfo AuthAttributes: PKCS#9 content type entry is not an ObjectIdentifier");
            }
        }
    }

    private PKCS7SignerInfo(
        final PKCS7SignerInfo.Factory fact,
        final IssuerAndSerialNumber issuerAndSerial,
        final AlgorithmIdentifier digestAlgorithm,
        final PKCSAttribute [] authAttributes,
        final AlgorithmIdentifier encryptAlgorithm,
        final ASN1OctetString encryptedDigest,
        final PKCSAttribute [] unauthAttributes,
        final PKCS7SignerInfo counterSig,
        final byte [] authAttrBytesAsSigned,
        final ASN1CoderFactory.Encoding originalEncoding,
        final byte [] digestOfData)
    {
        // Every SignerInfo is tagged as a SEQUENCE, which emit uses as the outer wrapper through
        // getBaseTag.
        super(fact,ASN1Tag.TAG_Sequence);
        
        m_issuerAndSerial = issuerAndSerial;
        m_digestAlgorithm = digestAlgorithm;
        m_authAttributes = authAttributes;
        m_encryptAlgorithm = encryptAlgorithm;
        m_encryptedDigest = encryptedDigest;
        m_unauthAttributes = unauthAttributes;
        m_counterSig = counterSig;
        m_authAttrBytesAsSigned = authAttrBytesAsSigned;
        m_originalEncoding = originalEncoding;
        m_digestOfData = digestOfData;
    }
    
    /**
     * sb, sb1 and sb2 are successive indentation levels; headings go at sb1 and nested values at
     * sb2, with the issuer and serial one level deeper still.
     */
    public void printTo(final PrefixedStringBuffer sb,final boolean includeTag)
    {
        final PrefixedStringBuffer sb1 = sb.incremented();
        final PrefixedStringBuffer sb2 = sb1.incremented();
        sb.append("PKCS7SignerInfo:").appendln();
            sb1.append("VERSION: ");VERSION.printTo(sb1);sb1.lineEnd();
            sb1.append("Signer Certificate IssuerAndSerialNumber:").appendln();
                m_issuerAndSerial.printTo(sb2.incremented(),includeTag);sb.lineEnd();
            sb1.append("DigestAlgorithmIdentifier:").appendln();
                m_digestAlgorithm.printTo(sb2,includeTag);sb.lineEnd();
            sb1.append("authenticatedAttributes:").lineEnd();
            if( null != m_authAttributes )
            {
                for( final PKCSAttribute attr : m_authAttributes )
                {
                    attr.printTo(sb2,includeTag);
                    sb2.lineEnd();
                }
            }
            sb.lineEnd();
            sb1.append("DigestEncryptionAlgorithmIdentifier:").appendln();
                m_encryptAlgorithm.printTo(sb2,includeTag);sb.lineEnd();
            sb1.append("EncryptedDigest:").lineEnd();
                m_encryptedDigest.printTo(sb2,includeTag);sb.lineEnd();
            sb1.append("unauthenticatedAttributes:").lineEnd();
            if( null != m_unauthAttributes )
            {
                for( final PKCSAttribute attr : m_unauthAttributes )
                {
                    attr.printTo(sb2,includeTag);
                    sb2.lineEnd();
                }
            }
            sb.lineEnd();
            sb1.append("digestOfData (from PKCS_9_messageDigest authenticatedAttribute):").lineEnd();
            if( null != m_digestOfData )
            {
                Hex.encodeGrouped(sb2,m_digestOfData);
            }
            sb.lineEnd();
    }
    
    /**
     * @param data The unverified message content.
     * @param cert The signature verification certificate.
     * @return <code>true</code> if the signature is verified, <code>false</code> otherwise.
     * @throws ProcessingException if the signature cannot be processed.
     */
    private boolean innerVerify(final byte [] data,final X509Certificate cert)
            throws ProcessingException
    {
        final Signature sig = getSig(cert);
        try {
            sig.update(data);
            final byte [] sigStuff = m_encryptedDigest.getRawStringData();
            return sig.verify(sigStuff);
        }
        catch( SignatureException ex )
        {
            throw new PKCSProcessingException("Invalid signature",ex);
        }
    }
    
    /**
     * Non-RSA keys use the normal Signature check. For RSA the encrypted digest is decrypted with
     * the public key and accepted if it equals the bare digest of the data, or else if it decodes
     * as a DigestInfo whose digest matches.
     */
    private boolean verifyCounterSig(final byte [] data,final X509Certificate cert)
            throws ProcessingException
    {
        final String keyAlg = cert.getPublicKey().getAlgorithm();
        if( !"RSA".equalsIgnoreCase(keyAlg) )
        {
            return innerVerify(data,cert);
        }
        //
        // Just do RSA.
        //
        MessageDigest md = getMD(m_digestAlgorithm);
        byte [] digest = md.digest(data);
        
        final Cipher cipher = getPublicCipherForVerify(cert);
        
        final byte [] sigStuff = m_encryptedDigest.getRawStringData();
        final byte [] result = decryptDigest(cipher,sigStuff);
        // Bad padding or a wrong block size counts as a failed verification, not an error.
        if( null == result ) { return false; }
        
        if( Arrays.equals(result,digest) ) { return true; }
        //
        // Otherwise try to read the decrypted data as a DigestInfo structure.
        //
        final PKCS1DigestInfo digestInfo = processDigestInfo(result);
        if( null == digestInfo ) { return false; }
        // The DigestInfo's own algorithm takes precedence: if this signer names SHA-1 but the
        // DigestInfo names SHA-256, the data is hashed again with SHA-256 before comparing.
        if( !m_digestAlgorithm.equals(digestInfo.getAlg()) )
        {
            md = getMD(digestInfo.getAlg());
            digest = md.digest(data);
        }
        return Arrays.equals(digestInfo.getDigestData(),digest);
    }
    
    /**
     * Returns null for anything other than a well-formed DigestInfo SEQUENCE, including bytes that
     * fail to parse.
     */
    private PKCS1DigestInfo processDigestInfo(final byte [] stuff)
    {
        final ASN1Decoder dec = ASN1CoderFactory.get(m_originalEncoding).makeDecoder(stuff);
        if( !dec.checkTag(ASN1Tag.TAG_Sequence) ) { return null; }
        final PKCS1DigestInfo digestInfo;
        try
        {
            digestInfo = PKCS1DigestInfo.FACT.parse(dec);
        }
        catch( ParsingException ex )
        {
            // Just failed to deserialize the thing.
            return null;
        }
        //
        // The decrypted data must be exactly the encoding of the DigestInfo.
        //
        final ASN1Encoder out = ASN1CoderFactory.get(m_originalEncoding).makeEncoder();
        final ASN1Encoder seq = out.getEncoder();
        digestInfo.getAlg().emit(seq);
        ASN1OctetString.FACT.make(digestInfo.getDigestData()).emit(seq);
        out.putTaggedAggregate(ASN1Tag.TAG_Sequence,seq);
        return Arrays.equals(out.toByteArray(),stuff) ? digestInfo : null;
    }
    
    private Signature getSig(final X509Certificate cert)
        throws ProcessingException
    {
        return getSig(cert,m_digestAlgorithm);
    }
    
    /**
     * The transformation is built from the key algorithm, for example "RSA/ECB/PKCS1Padding", and
     * the cipher is set up to decrypt with the certificate's public key.
     */
    private Cipher getPublicCipherForVerify(final X509Certificate cert)
        throws ProcessingException
    {
        final String keyAlg = cert.getPublicKey().getAlgorithm();
        Cipher cipher;
        try {
            cipher = Cipher.getInstance(keyAlg+"/ECB/PKCS1Padding");
        }
        catch( NoSuchAlgorithmException ex ) {
            throw new PKCSProcessingException("Failed to get public key Cipher "+keyAlg,ex);
        }
        catch( NoSuchPaddingException ex ) {
            throw new PKCSProcessingException("Failed to get public key Cipher "+keyAlg,ex);
        }
        try
        {
            cipher.init(Cipher.DECRYPT_MODE,cert);
        }
        catch( InvalidKeyException ex )
        {
            throw new PKCSProcessingException(
                "Failed to initialize public key Cipher "+keyAlg+" for signature verification",ex);
        }
        return cipher;
    }
    
    /**
     * The output of update is ignored, so this relies on the cipher returning the whole plaintext
     * from doFinal; padding and block-size errors are reported as null.
     */
    private byte [] decryptDigest(final Cipher cipher,final byte [] encryptedDigest)
    {
        try {
            cipher.update(encryptedDigest);
            return cipher.doFinal();
        }
        catch( IllegalBlockSizeException ex ) { return null; }
        catch( BadPaddingException ex ) { return null; }
    }
    
    /*
     * Get the certificate corresponding to this particular signer.
     */
    private static X509Certificate findSignerCert(
        final IssuerAndSerialNumber isn,final Map<IssuerAndSerialNumber,X509Certificate> certs)
    {
        // Lookup depends on IssuerAndSerialNumber equality and hashing; an absent entry gives
        // null.
        return certs.get(isn);
    }

    /**
     * Emits each attribute in array order into the given encoder and returns that same encoder, so
     * callers can wrap it as a SET or a tagged context.
     */
    private static ASN1Encoder makeAttrEncoder(
        final ASN1Encoder p,final PKCSAttribute [] attrs)
    {
        for( final PKCSAttribute attr : attrs )
        {
            attr.emit(p);
        }
        return p;
    }
    
    /**
     * Prepares a Signature for signing with the private key's own algorithm and the given digest
     * algorithm.
     */
    private static Signature getSig(
        final PrivateKey pk,final AlgorithmIdentifier digestAlgorithm)
            throws ProcessingException
    {
        final String keyalg = pk.getAlgorithm();
        final Signature sig = getSig(keyalg,digestAlgorithm);
        try {
            sig.initSign(pk);
        }
        catch( InvalidKeyException ex )
        {
            throw new PKCSProcessingException("Invalid private key",ex);
        }
        return sig;
    }
    
    /**
     * Prepares a Signature for verifying with the certificate, mapping key problems to a
     * processing exception.
     */
    private static Signature getSig(
        final X509Certificate cert,final AlgorithmIdentifier digestAlgorithm)
            throws ProcessingException
    {
        final String keyalg = cert.getPublicKey().getAlgorithm();
        final Signature sig = getSig(keyalg,digestAlgorithm);
        try {
            sig.initVerify(cert);
        }
        catch( InvalidKeyException ex )
        {
            throw new PKCSProcessingException("Invalid public key in certificate",ex);
        }
        return sig;
    }
    
    /**
     * The key algorithm name and the digest algorithm's name are passed to BasicCrypto, which
     * resolves the Signature; an unknown pair becomes a processing exception naming both.
     */
    private static Signature getSig(final String keyalg,final AlgorithmIdentifier digestAlgorithm)
        throws ProcessingException
    {
        final String hashAlg = digestAlgorithm.getAlgorithm();
        try {
            return BasicCrypto.getSig(keyalg,hashAlg);
        }
        catch( NoSuchAlgorithmException ex )
        {
            throw new PKCSProcessingException("Cannot resolve signature algorithm" +
                " (keyalg "+keyalg+", hashalg "+hashAlg+")",ex);
        }
    }
    
    private static MessageDigest getMD(final AlgorithmIdentifier digestAlgorithm)
            throws ProcessingException
    {
        final String hashAlg = digestAlgorithm.getAlgorithm();
        try {
            return BasicCrypto.getMD(hashAlg);
        }
        catch( NoSuchAlgorithmException ex )
        {
            throw new PKCSProcessingException("Cannot resolve MessageDigest algorithm "+hashAlg,ex);
        }
    }
    
    /**
     * Called with a key algorithm name such as "RSA" to build the digest encryption algorithm
     * identifier.
     */
    private static AlgorithmIdentifier getAlgID(final String type)
            throws ProcessingException
    {
            return AlgorithmIdentifier.FACT.make(type);
    }
    
    /**
     * Returns the value of the first attribute that holds the OID, so a duplicate attribute later
     * in the array is ignored.
     */
    private static ASN1Object getAttribute(
        final PKCSAttribute [] attributes,final OID oid)
    {
        if( null == attributes ) { return null; }

        for( final PKCSAttribute attribute : attributes )
        {
            final ASN1Object value = attribute.getValue(oid.getObjectIdentifier());
            if( null != value )
            {
                return value;
            }
        }
        return null;
    }
    
    public static class Builder extends ASN1CompositeBase.Builder
    {
        private final PKCS7SignerInfo.Factory m_fact;
        
        protected Builder(final PKCS7SignerInfo.Factory fact,final ASN1CoderFactory coderFact)
        {
            super(coderFact);
            m_fact = fact;
        }
        
        /**
         * The caller must supply digestOfData already computed with digestAlgorithm; it is stored
         * as the messageDigest attribute and is not checked here. The three authenticated
         * attributes are content type data, signing time and message digest, and the result has no
         * unauthenticated attributes or countersignature.
         */
        public PKCS7SignerInfo buildSigned(
            final X509Certificate cert,final AlgorithmIdentifier digestAlgorithm,
            final byte [] digestOfData,final PrivateKey pk)
            throws ProcessingException
        {
            final IssuerAndSerialNumber issuerAndSerial = IssuerAndSerialNumber.FACT.make(cert);
            
            final String algName = cert.getPublicKey().getAlgorithm();
            // The encryption algorithm is taken from the certificate's key, while the signature
            // itself is made with pk's algorithm.
            final AlgorithmIdentifier encryptAlgorithm = getAlgID(algName);
            
            final PKCSAttribute [] authAttributes = new PKCSAttribute[] {
                PKCSAttribute.FACT.makeContentType(
                    OID.OID_PKCS_7_data.getObjectIdentifier()),
                PKCSAttribute.FACT.makeSigningTime(),
                PKCSAttribute.FACT.makeMessageDigest(digestOfData)
            };
            
            final ASN1Encoder authAttr = makeAttrEncoder(getEncoder(),authAttributes);
            // The inner bytes become m_authAttrBytesAsSigned, and the SET form is what gets
            // signed, matching what getAuthAttrBytesForVerification rebuilds from those inner
            // bytes.
            final byte [] authAttrBytesAsSigned = authAttr.toByteArray();
            final byte [] authAttrOuter = authAttr.asSet().toByteArray();
            
            final Signature sig = getSig(pk,digestAlgorithm);
            final ASN1OctetString encryptedDigest;
            try {
                sig.update(authAttrOuter);
                // The signature value becomes the encrypted digest; a SignatureException here is
                // reported as a signing failure of the private key.
                encryptedDigest = ASN1OctetString.FACT.make(sig.sign());
            }
            catch( SignatureException ex )
            {
                throw new PKCSProcessingException("Invalid signer private key - Signing failed",ex);
            }
            // The Builder's coder encoding is recorded so later verification re-encodes the
            // attributes the same way they were signed.
            return m_fact.make(
                issuerAndSerial,digestAlgorithm,authAttributes,encryptAlgorithm,encryptedDigest,
                null,authAttrBytesAsSigned,getCoderFactory().getEncoding(),digestOfData);
        }
    }
}
