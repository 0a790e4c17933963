package com.minezo.datahandlers.x500;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.coder.ASN1CoderFactory;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;
import com.minezo.datahandlers.oid.OID;
import com.minezo.datahandlers.pkcs.IssuerAndSerialNumber;
import com.minezo.datahandlers.x500.extensions.Ext_NS_certType;
import com.minezo.datahandlers.x500.extensions.Ext_X500_extKeyUsage;
import com.minezo.datahandlers.x500.extensions.Ext_X500_keyUsage;
import com.minezo.util.BasicCrypto;
import com.minezo.util.DateUtil;
import com.minezo.util.Hex;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

// -----------------------------------------------------------------------------
/**
 * A wrapper for a java.security.cert.X509Certificate that exposes
 * human-readable descriptions of its contents.
 */
public class X509CertHandle
{

    // -------------------------------------------------------------------------
    /** The original certificate */
    private final X509Certificate       m_cert;
    
    /** A useful cert data factory */
    private final ASN1CoderFactory      m_cf;
    
    /** The IssuerAndSerialNumber for this cert */
    private final IssuerAndSerialNumber m_isn;
    
    /** Controls indicates max number of intermediate CAs that follow */
    private final int                   m_pathLenConstraint;
    
    /** 'true' if certificate's Subject name matches it's Issuer name */
    private final boolean               m_isRootCA;
    
    /** 'true' if m_isRootCA, or CertPathConstraint is non-negative */
    private final boolean               m_isCA;
    
    /** Computed common name from cert's subject DN (may be just full name) */
    private final String                m_commonName;
    
    /** The full X500 cert subject name */
    private final String                m_subjectName;

    // -------------------------------------------------------------------------
    /** Lazy-evaluated full-blown fingerprint of the cert, based on its encoding */
    private String m_sha1Fingerprint = null;
    
    /** Lazy-evaluated full-blown fingerprint of the cert, based on its encoding */
    private String m_md5Fingerprint = null;


    // -------------------------------------------------------------------------
    /**
     * Make a handle for the given cert.
     *
     * @param cert        The cert to be wrapped
     */
    public X509CertHandle(X509Certificate cert)
    {
        // The wrapped certificate is kept by reference; all getters read it live except the fields
        // computed below.
        m_cert = cert;
        
        m_cf = ASN1CoderFactory.get(ASN1CoderFactory.DER_ENCODING);
        m_isn = IssuerAndSerialNumber.FACT.make(cert);
        
        // getBasicConstraints() returns -1 when the cert is not a CA or has no basicConstraints,
        // and Integer.MAX_VALUE for a CA with no path length limit.
        m_pathLenConstraint = m_cert.getBasicConstraints();
        // Root status here means only that subject and issuer names are equal; the signature is
        // not checked.
        m_isRootCA = m_cert.getSubjectX500Principal().equals(m_cert.getIssuerX500Principal());
        // A self-named cert counts as a CA even when basicConstraints is absent, so -1 alone does
        // not rule out CA status.
        m_isCA = m_isRootCA || ( 0 <= m_pathLenConstraint );
        
        m_subjectName = m_cert.getSubjectX500Principal().toString();
        // Must run after the other fields are set only by convention; makeCommonName is static and
        // reads the cert directly.
        m_commonName = makeCommonName( m_cert );
    }

    
    // -------------------------------------------------------------------------
    public ASN1CoderFactory getCoderFactory()
    {
        return m_cf;
    }

    public X509Certificate getCert()
    {
        return m_cert;
    }

    public IssuerAndSerialNumber getIsn()
    {
        return m_isn;
    }
    
    public Date getValidFrom()
    {
        return m_cert.getNotBefore();
    }
    
    public String getISOValidFrom()
    {
        return DateUtil.toISO8601DateTimeString( m_cert.getNotBefore() );
    }
    
    public Date getValidTo()
    {
        return m_cert.getNotAfter();
    }
    
    public String getISOValidTo()
    {
        return DateUtil.toISO8601DateTimeString( m_cert.getNotAfter() );
    }
    
    public String getCommonName()
    {
        return m_commonName;
    }
    
    public String getSubjectName()
    {
        return m_subjectName;
    }
    
    public String getSerialNumber()
    {
        BigInteger sn = m_cert.getSerialNumber();
        // Hex without leading zeros, and a negative serial gets a leading minus sign.
        return sn.toString(16);
    }
    
    public String getIssuerName()
    {
        return m_cert.getIssuerX500Principal().toString();
    }
    
    // -------------------------------------------------------------------------
    /**
     * A human-readable string that describes the keyUsage extension,
     * if the cert has one, or the empty String if no extension is found.
     */
    public String getKeyUsage()
    {
        byte[] octetStringBytes =
            m_cert.getExtensionValue( OID.OID_X500_CE_keyUsage.getDotForm() );
        // No extension present gives the empty string, the same result as an unparsable one below.
        if ( null == octetStringBytes )return "";
        
        Ext_X500_keyUsage ku;
        try
        {
            // getExtensionValue returns the DER OCTET STRING wrapper, so the bytes are parsed as
            // contents rather than as the raw extension value.
            ku = Ext_X500_keyUsage.FACT.parseFromContents( m_cf, false, octetStringBytes );
        }
        catch (ParsingException e)
        {
            return "";
        }
        
        return ku.describeBitsSetLongForm();
    }

    // -------------------------------------------------------------------------
    /**
     * A human-readable string that describes the specific Netscape certification
     * type extension.
     * @return      the empty string if no such extension exists, else a
     *              description of the bits set
     */
    public String getNetscapeCertificationType()
    {
        byte[] octetStringBytes =
            m_cert.getExtensionValue( OID.OID_NS_certType.getDotForm() );
        if ( null == octetStringBytes )return "";
        
        Ext_NS_certType ku;
        try
        {
            ku = Ext_NS_certType.FACT.parseFromContents( m_cf, false, octetStringBytes );
        }
        catch (ParsingException e)
        {
            return "";
        }
        
        return ku.describeBitsSetLongForm();
    }

    // -------------------------------------------------------------------------
    /**
     * A human-readable string that describes the extendedKeyUsage extension,
     * if the cert has one, or the empty String if no extension is found.
     */
    public String getCertificationPurpose()
    {
        byte[] octetStringBytes =
            m_cert.getExtensionValue( OID.OID_X500_CE_extKeyUsage.getDotForm() );
        if ( null == octetStringBytes )return "";
        
        Ext_X500_extKeyUsage eku;
        try
        {
            eku = Ext_X500_extKeyUsage.FACT.parseFromContents( m_cf, false, octetStringBytes );
        }
        catch (ParsingException e)
        {
            return "";
        }
        
        return eku.describe();
    }


    // -------------------------------------------------------------------------
    /**
     * A human-readable string that describes the certificate's public key,
     * or a more basic description of the public key in cases where the cert's
     * public key cannot be interpreted as an X509SubjectPublicKeyInfo block.
     */
    public String getPublicKeyDescription()
    {
        // Uses the default coder factory rather than m_cf, so the key may be decoded with a
        // different encoding rule.
        ASN1CoderFactory cf = ASN1CoderFactory.getDefault();
        
        PublicKey pk = m_cert.getPublicKey();
        
        X509SubjectPublicKeyInfo spki = null;
        try
        {
            spki = X509SubjectPublicKeyInfo.FACT.make( cf, pk );
        }
        catch (ParsingException ex)
        {
            X500SLog.loggers.warn.log( "Failed to parse public key into a SubjectPublicKeyInfo: {0}", ex );
        }
        
        // Falls back to the bare algorithm name, for example "RSA", when the key encoding cannot
        // be parsed.
        if ( null != spki )return spki.describe();
        
        return pk.getAlgorithm();
    }

    
    // -------------------------------------------------------------------------
    /**
     * A lazy-evaluated "GUID"-like string which may be used for uniquely
     * identifying the cert to a reasonable level of certainty. This uses SHA-1.
     */
    public String getSHA1Fingerprint()
    {
        // Not synchronized; concurrent first calls may each compute the digest, but they store
        // equal strings.
        if ( null == m_sha1Fingerprint )m_sha1Fingerprint =
            makeFingerprint( m_cert, BasicCrypto.getSHA1() );
        return m_sha1Fingerprint;
    }
    
    public String getMD5Fingerprint()
    {
        if ( null == m_md5Fingerprint )m_md5Fingerprint =
            makeFingerprint( m_cert, BasicCrypto.getMD5() );
        return m_md5Fingerprint;
    }


    // -------------------------------------------------------------------------
    /**
     * Check whether the given path length is compatible with this certificate.
     */
    public boolean checkPathLenConstraint(int pathLen)
    {
        int constraint = getPathLenConstraint();
        // -1 means no permitted path at all, so even a path length of 0 is rejected.
        if ( -1 == constraint )return false;
        
        return pathLen <= constraint;
    }

    // -------------------------------------------------------------------------
    /** @return     'true' if the cert is "self-signed" */
    public boolean isRootCA()
    {
        return m_isRootCA;
    }

    public boolean isIntermediateCACert()
    {
        return m_isCA && !m_isRootCA;
    }
    
    // -------------------------------------------------------------------------
    public boolean isCACert()
    {
        return m_isCA;
    }

    // -------------------------------------------------------------------------
    /** @return     'true' if the cert has keyCertSign() asserted, or no key usage at all */
    public boolean isKeyCertSignKUAsserted()
    {
        boolean[] keyUsage = m_cert.getKeyUsage();
        // index 5 of the key usage bits is keyCertSign
        return null == keyUsage || keyUsage[5];
    }

    
    // -------------------------------------------------------------------------
    public int getPathLenConstraint()
    {
        // Root certs with no basicConstraints are treated as unlimited, so checkPathLenConstraint
        // accepts any length for them.
        if ( -1 != m_pathLenConstraint )return m_pathLenConstraint;
        
        return m_isRootCA ? Integer.MAX_VALUE : -1;
    }
    
    // -------------------------------------------------------------------------
    /**
     * Make a suitable textual description.
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        return m_isn.toString();
    }

    // -------------------------------------------------------------------------
    /**
     * Make a hashcode suitable for reference in a hash table, taken from the
     * wrapped certificate.
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        return m_cert.hashCode();
    }

    // -------------------------------------------------------------------------
    /**
     * Two handles are equal when their wrapped certificates are equal.
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object other)
    {
        if ( ! ( other instanceof X509CertHandle ) )return false;
        
        return m_cert.equals( ( (X509CertHandle)other).getCert() );
    }

    // -------------------------------------------------------------------------
    private static String makeFingerprint(X509Certificate cert, MessageDigest md)
    {
        byte[] stuff = getCertEncoded( cert );
        // An unencodable cert yields the empty string, which is then cached as its fingerprint.
        if ( null == stuff )return "";
        
        stuff = md.digest( stuff );
        // Digest bytes are hex encoded in groups of 2.
        return Hex.encodeSimpleGrouped( stuff, 2 );
    }

    // -------------------------------------------------------------------------
    private static byte[] getCertEncoded(X509Certificate cert)
    {
        try
        {
            return cert.getEncoded();
        }
        catch (CertificateEncodingException ex)
        {
            System.err.println( "TmCertHandle.getCertEncoded(): " + ex );
        }
        return null;
    }

    // -------------------------------------------------------------------------
    /**
     * Build a simple "CN" (common name) from the complete subjectDN.
     */
    private static String makeCommonName(X509Certificate cert)
    {
        X500Principal subjectDN = cert.getSubjectX500Principal();
        
        ASN1CoderFactory cf = ASN1CoderFactory.getDefault();
        ASN1Decoder dd = cf.makeDecoder( subjectDN.getEncoded() );
        
        X500RDNSequence rdnseq;
        try
        {
            rdnseq = X500RDNSequence.FACT.parse( dd );
        }
        catch (ParsingException e)
        {
            // An unparsable subject falls back to the full principal string.
            return subjectDN.toString();
        }
        
        String cn = rdnseq.getAttribute( X500AttributeTypeAndValue.DN_COMMON_NAME );
        if ( null != cn )return cn;
        
        String org     = rdnseq.getAttribute( X500AttributeTypeAndValue.DN_ORGANIZATION );
        String orgunit = rdnseq.getAttribute( X500AttributeTypeAndValue.DN_ORGANIZATIONAL_UNIT );
        // Without CN, O or OU the full DN string is used instead.
        if ( null == org && null == orgunit )return subjectDN.toString();
        
        String sep = "";
        
        if ( null != org )
        {
            cn = org;
            sep = ", ";
        }
        
        if ( null != orgunit )
        {
            // Result has the form "O, OU" when both exist, and just "OU" when O is absent.
            cn = ( null == cn ? "" : cn ) + (sep + orgunit);
            sep = ", ";
        }

        String country = rdnseq.getAttribute( X500AttributeTypeAndValue.DN_COUNTRY );
        // Country is appended only after O or OU, for example "Acme, Sales, US".
        if ( null != country )cn = cn + (sep + country);
        
        return cn;
    }

}
