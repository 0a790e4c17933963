/*
 * Represents the subject key identifier extension, whose value is a single octet string. The
 * Factory decodes that string from an extension body, wraps a string the caller supplies, or
 * derives one by hashing a public key's raw data with the SHA digest named by
 * AlgorithmIdentifier.ID_SHA. emit writes the stored octet string back through the shared encode
 * helper.
 */
package com.minezo.datahandlers.x500.extensions;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.ASN1Boolean;
import com.minezo.datahandlers.asn1.ASN1OctetString;
import com.minezo.datahandlers.asn1.ASN1Tag;
import com.minezo.datahandlers.asn1.coder.ASN1CoderFactory;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;
import com.minezo.datahandlers.asn1.coder.ASN1Encoder;
import com.minezo.datahandlers.oid.OID;
import com.minezo.datahandlers.pkcs.AlgorithmIdentifier;
import com.minezo.datahandlers.x500.X500CertificateException;
import com.minezo.datahandlers.x500.X509SubjectPublicKeyInfo;
import com.minezo.util.PrefixedStringBuffer;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Ext_X500_subjectKeyIdentifier extends X509CertExtension
{
    public static final OID OBJID = OID.OID_X500_CE_subjectKeyIdentifier;
    public static final Factory FACT = new Factory();

    /**
     * Holds the identifier bytes as an octet string. printTo and the factory's emit both read it.
     */
    private final ASN1OctetString m_keyID;

    protected Ext_X500_subjectKeyIdentifier(final Factory fact, final ASN1Boolean critical, final ASN1OctetString keyID)
    {
        super(fact, critical);
        m_keyID = keyID;
    }

    public void printTo(final PrefixedStringBuffer sb, final boolean includeTag)
    {
        toStringInner(sb);

        m_keyID.printTo(sb.incremented(), includeTag);
    }

    public static class Factory extends X509CertExtension.Factory
    {
        protected Factory()
        {
            super(OBJID);
        }

        @Override
        public X509CertExtension parseExtension(ASN1CoderFactory cf, OID oid,
                                                ASN1Boolean critical, ASN1OctetString body) throws ParsingException
        {
            return parse(cf, oid, critical, body);
        }

        /**
         * The payload must begin with an OCTET STRING tag. That tag is consumed and checked before
         * the string's contents are parsed.
         */
        public Ext_X500_subjectKeyIdentifier parse(final ASN1CoderFactory cf, final OID oid,
                                                   final ASN1Boolean critical, final ASN1OctetString body) throws ParsingException
        {
            ASN1Decoder payload = getPayload(cf, body);
            ASN1Tag tag = payload.tagConsumeAndCheck(ASN1Tag.TAG_OctetString);
            ASN1OctetString keyID = ASN1OctetString.FACT.parse(payload, tag);

            return new Ext_X500_subjectKeyIdentifier(this, critical, keyID);
        }

        public Ext_X500_subjectKeyIdentifier make(final ASN1Boolean critical, final ASN1OctetString keyID)
        {
            return new Ext_X500_subjectKeyIdentifier(this, critical, keyID);
        }

        /**
         * The identifier is the digest of pki's raw key data. The extension this builds is always
         * marked non-critical.
         */
        public Ext_X500_subjectKeyIdentifier make(final X509SubjectPublicKeyInfo pki) throws X500CertificateException
        {
            byte[] keyData = pki.getRawKeyData();
            MessageDigest md = getSHA();
            byte[] digest = md.digest(keyData);
            ASN1OctetString keyID = ASN1OctetString.FACT.make(digest);

            return make(ASN1Boolean.FALSE, keyID);
        }

        @Override
        public void emit( ASN1Encoder out, X509CertExtension ext)
        {
            encode(out, ext, ((Ext_X500_subjectKeyIdentifier)ext).m_keyID);
        }
    }

    /**
     * A new MessageDigest is created for each call, so separate make calls share no digest state.
     * If the algorithm is not available, the NoSuchAlgorithmException is wrapped in an
     * X500CertificateException whose message names the algorithm.
     */
    private static MessageDigest getSHA() throws X500CertificateException
    {
        final String sha = AlgorithmIdentifier.ID_SHA.getName();

        try
        {
            return MessageDigest.getInstance(sha);
        }
        catch (NoSuchAlgorithmException ex)
        {
            throw new X500CertificateException("Failed to get " + sha + " MessageDigest!", ex);
        }
    }
}
