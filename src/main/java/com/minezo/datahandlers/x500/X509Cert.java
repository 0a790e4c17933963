package com.minezo.datahandlers.x500;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.ASN1BaseTime;
import com.minezo.datahandlers.asn1.ASN1BitString;
import com.minezo.datahandlers.asn1.ASN1Composite;
import com.minezo.datahandlers.asn1.ASN1CompositeBase;
import com.minezo.datahandlers.asn1.ASN1Integer;
import com.minezo.datahandlers.asn1.ASN1Tag;
import com.minezo.datahandlers.asn1.coder.ASN1CoderFactory;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;
import com.minezo.datahandlers.asn1.coder.ASN1Encoder;
import com.minezo.datahandlers.pkcs.AlgorithmIdentifier;
import com.minezo.datahandlers.x500.extensions.X509CertExtension;
import com.minezo.util.PrefixedStringBuffer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

/**
 * An X509Cert represents an X509 V3 signed certificate as presented in a stream of ASN.1 data.
 * The generic parts of certificates are instances of X509TBSCert.
 */
public class X509Cert implements ASN1Composite {
    /** Factory used to construct instances of this class. */
    public static final Factory FACT = new Factory();

    private final Factory m_factory;
    private final ASN1Tag m_baseTag;
    private final X509TBSCert m_tbsCert;
    private final AlgorithmIdentifier m_signAlgorithm;
    private final ASN1BitString m_signatureBS;

    /** common c'tor being used on positive parsing */
    private X509Cert(Factory fact, X509TBSCert tbsCert, AlgorithmIdentifier signAlgorithm, ASN1BitString signatureBS) {
        m_factory = fact;
        // Every certificate is encoded as a SEQUENCE, regardless of how it was built or parsed.
        m_baseTag = ASN1Tag.TAG_Sequence;
        m_tbsCert = tbsCert;
        m_signAlgorithm = signAlgorithm;
        m_signatureBS = signatureBS;
    }

    /** Return factory used to build this class's instances */
    public ASN1CompositeBase.Factory getFactory() {
        return m_factory;
    }

    /** Return the base ASN1Tag of this certificate */
    public ASN1Tag getBaseTag() {
        return m_baseTag;
    }

    /** Return the ASN1Tag type info associated with this ASN1Composite instance. */
    public ASN1Tag getTag() { return m_baseTag; }

    /** Return a String representation of this certificate instance. */
    @Override
    public String toString() {
        PrefixedStringBuffer sb = new PrefixedStringBuffer();
        toString(sb);
        return sb.toString();
    }

    public void printTo(PrefixedStringBuffer sb) {
        // printTo includes tags in its output while toString leaves them out; both share
        // printTo(sb, includeTag).
        printTo(sb, true);
    }

    public void toString(PrefixedStringBuffer sb) {
        printTo(sb, false);
    }

    public void dump() {
        PrefixedStringBuffer sb = new PrefixedStringBuffer();
        sb.lineEnd().append("---------------------------------------------").appendln();
        printTo(sb, true);
        sb.lineEnd().append("---------------------------------------------").appendln();
        // The dump is bracketed by separator lines and goes to the debug logger, so it only
        // appears when that logger is enabled.
        X500SLog.loggers.debug.log(sb.toString());
    }

    public X509TBSCert getTBSCert() {
        return m_tbsCert;
    }

    /**
     * Compare this certificate with the specified object for
     * equality.  If the object is an instance of X509Cert, then
     * make a proper field-by-field comparison.
     *
     * @param other the object to be compared for equality with this certificate
     * @return <tt>true</tt> if the specified object is equal to this certificate
     */
    public boolean equals(Object other) {
        if (! (other instanceof X509Cert)) return false;
        return equals((X509Cert) other);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(m_signatureBS.getRawStringData());
    }

    public boolean equals(X509Cert cert) {
        if (this == cert) {
            return true;
        }
        // Equality covers the TBS part, algorithm and signature bits; the factory and tag are
        // ignored since every instance uses the same SEQUENCE tag.
        return m_tbsCert.equals(cert.m_tbsCert) &&
            m_signAlgorithm.equals(cert.m_signAlgorithm) &&
            m_signatureBS.equals(cert.m_signatureBS);
    }

    /**
     * Emit an instance of this certificate as ASN1Encoded data on the argument ASNEncoder.
     *
     * @param out instance of ASN1Encoder where the resulting ASN.1 stream data will be placed
     */
    public void emit(ASN1Encoder out) {
        Factory.render(this, out);
    }

    public byte[] render(final ASN1CoderFactory cf) {
        final ASN1Encoder out = cf.makeEncoder();
        emit(out);
        return out.toByteArray();
    }

    public byte[] getASN1Encoded(final ASN1CoderFactory cf) { return render(cf); }

    /**
     * Validates the to-be-signed part of this certificate.
     *
     * @throws X500CertificateException if the certificate is not valid
     */
    public void validate()
            throws X500CertificateException {
        // Only the TBS part is checked here; the signature is checked separately by verifyCert.
        m_tbsCert.validate();
    }

    /**
     * Attempts to verify that the signature on the certificate is correct by deducing
     * the algorithm used from the signature alg found in the certificate
     * and using the public key passed as argument.
     *
     * @param verifierKey the public key of the issuer of the certificate
     * @throws X500CertificateException on unsupported signature algorithms,
     *     incorrect key or invalid signature
     */
    public void verifyCert(final PublicKey verifierKey)
        throws X500CertificateException {

        try {
            // The algorithm comes from the outer signature field, not from the signature algorithm
            // inside the TBS part, so the two fields are not compared here.
            final Signature sign = Signature.getInstance(m_signAlgorithm.getName());
            sign.initVerify(verifierKey);
            // The TBS bytes must be fed before verify(); verify() then consumes the signature
            // field's raw bits as the signature value.
            m_tbsCert.initVerify(sign);
            // A false result and a SignatureException both become INVALID_SIGNATURE, so callers
            // see one error code for a bad signature.
            if (! sign.verify(m_signatureBS.getRawStringData())) {
                throw new X500CertificateException(
                        X500CertificateException.INVALID_SIGNATURE,
                        "Signature by <" + m_tbsCert.getIssuerName().toString() + "> " +
                                "for <" + m_tbsCert.getSubjectName().toString() + ">");
            }
        } catch (NoSuchAlgorithmException alge) {
            throw new X500CertificateException(
                    X500CertificateException.INVALID_SIGNATURE,
                    "Unsupported signature algorithm" +
                            " (" + m_signAlgorithm.getName() + ") ",
                    alge);
        } catch (InvalidKeyException ke) {
            // An InvalidKeyException is reported as a signature and key algorithm mismatch, for
            // example an RSA signature checked with an EC key.
            throw new X500CertificateException(
                    X500CertificateException.INVALID_PUBLIC_KEY,
                    "Algorithms mismatch: " +
                            "Signature (" + m_signAlgorithm.getName() + ") and " +
                            "PublicKey (" + verifierKey.getAlgorithm() + ") ",
                    ke);
        } catch (SignatureException se) {
            throw new X500CertificateException(
                    X500CertificateException.INVALID_SIGNATURE,
                    "Signature by <" + m_tbsCert.getIssuerName().toString() + "> " +
                            "for <" + m_tbsCert.getSubjectName().toString() + ">",
                    se);
        }
    }

    public void printTo(PrefixedStringBuffer sb, boolean includeTag) {
        final PrefixedStringBuffer sb1 = sb.incremented(1);
        final PrefixedStringBuffer sb2 = sb.incremented(2);

        sb.append("X509 Certificate:").appendln();
        m_tbsCert.printTo(sb1, includeTag);
        sb1.append("Signature Algorithm: ");
        sb1.lineEnd();
        m_signAlgorithm.printTo(sb2, includeTag);
        sb1.lineEnd();
        sb1.append("Signature: ");
        sb1.lineEnd();
        m_signatureBS.printTo(sb2, includeTag);
        sb1.lineEnd();
    }

    /**
     * Returns the java.security.cert.X509Certificate instance for this X500 cert.
     *
     * @return the java.security.cert.X509Certificate instance
     * @throws X500CertificateException  thrown if the conversion fails
     */
    public X509Certificate convert()
            throws X500CertificateException
    {
        // The JDK CertificateFactory expects DER, so the certificate is always re-encoded with the
        // DER coder, whatever coder it was parsed with.
        final ASN1CoderFactory cf = ASN1CoderFactory.get(ASN1CoderFactory.DER_ENCODING);

        final InputStream in = new ByteArrayInputStream(render(cf));

        final CertificateFactory certf = getX509CertificateFactory();
        try {
            // The JDK re-parses the bytes here, so anything this class accepted but the JDK
            // rejects surfaces as an X500CertificateException.
            return (X509Certificate)(certf.generateCertificate(in));
        } catch (CertificateException ce) {
            throw new X500CertificateException(
                    "Failed to produce Java X509Certificate from X509Cert DER data", ce);
        }
    }

    private static CertificateFactory getX509CertificateFactory()
            throws X500CertificateException
    {
        try {
            return CertificateFactory.getInstance("X.509");
        } catch (CertificateException ce) {
            throw new X500CertificateException(
                    "Failed to get CertificateFactory instance",
                    ce);
        }
    }

    public static class Factory extends ASN1CompositeBase.Factory {
        /** Limit construction to X509Cert scope */
        protected Factory() {}

        public X509Cert convert(final ASN1CoderFactory cf, Certificate cert)
            throws ParsingException
        {
            try {
                // The JDK certificate's DER bytes are parsed again into this class's own model.
                return parse(cert.getEncoded(), cf);
            } catch (CertificateEncodingException cee){
                throw new X500ParsingException("Problem with Java X509Certificate encoding", cee);
            }
        }

        public X509Cert parse(ASN1Decoder in)
            throws ParsingException
        {
            // The whole next value, tag included, is taken as raw bytes and decoded from scratch
            // with the same coder factory.
            return parse(in.getNextValueEncoded(), in.getFactory());
        }

        public X509Cert parse(
            byte[]         signedCertASN1,
            ASN1CoderFactory coderFact)
            throws ParsingException
        {
            // Fields are read in the fixed certificate order: TBS part, signature algorithm, then
            // signature bit string.
            final ASN1Decoder in = coderFact.makeDecoder(signedCertASN1).unwrapSequence();

            final X509TBSCert tbsCert = X509TBSCert.FACT.parse(in);
            final AlgorithmIdentifier signAlgorithm = AlgorithmIdentifier.FACT.parse(in);
            final ASN1BitString signatureBS = in.getBitString();

            return new X509Cert(this, tbsCert, signAlgorithm, signatureBS);
        }

        public X509Cert make(X509TBSCert tbsCert, AlgorithmIdentifier signAlg, ASN1BitString signature) {
            return new X509Cert(this, tbsCert, signAlg, signature);
        }

        public X509Cert.Builder makeBuilder(
            ASN1CoderFactory   cf,
            X500RDNSequence    subjectName,
            ASN1Integer          serialnum,
            ASN1BaseTime     notBefore,
            ASN1BaseTime     notAfter,
            String             desc)
        {
            return new Builder(this, cf, subjectName,
                    serialnum,
                    notBefore, notAfter, desc);
        }

        public X509Cert.Builder makeBuilder(
            ASN1CoderFactory   cf,
            X500RDNSequence    subjectName,
            long               serialnum,
            ASN1BaseTime     notBefore,
            ASN1BaseTime     notAfter,
            String             desc)
        {
            return new Builder(this, cf, subjectName,
                    ASN1Integer.FACT.make(serialnum),
                    notBefore, notAfter, desc);
        }

        private static void render(X509Cert cert, ASN1Encoder out) {
            // The three fields are encoded into a child encoder first and then wrapped in one
            // tagged SEQUENCE, so the outer length covers all of them.
            final ASN1Encoder inner = out.getEncoder();

            cert.m_tbsCert.render(inner);
            cert.m_signAlgorithm.emit(inner);
            cert.m_signatureBS.emit(inner);

            out.putTaggedAggregate(cert.getBaseTag(), inner);
        }
    }

    /** A builder of signed X509Cert instances */
    public static class Builder extends ASN1CompositeBase.Builder {
        private final Factory m_fact;
        private final X509TBSCert.Builder m_tbsBuilder;

        private final ASN1Integer m_serialnum;
        private final X500RDNSequence m_subjectName;
        private final ASN1BaseTime m_notBefore;
        private final ASN1BaseTime m_notAfter;

        private final String m_desc;

        private PublicKey m_subjectKey = null;

        /** Limit construction to X509Cert scope */
        private Builder(
            Factory fact,
            ASN1CoderFactory   cf,
            X500RDNSequence    subjectName,
            ASN1Integer          serialnum,
            ASN1BaseTime     notBefore,
            ASN1BaseTime     notAfter,
            String             desc)
        {
            super(cf);
            m_fact = fact;
            m_serialnum = serialnum;
            m_subjectName = subjectName;
            m_notBefore = notBefore;
            m_notAfter = notAfter;
            m_desc = desc;
            m_tbsBuilder = X509TBSCert.FACT.makeBuilder(cf);
        }

        public String getDesc() { return m_desc; }

        public X500RDNSequence getSubjectRDN() { return m_subjectName; }

        public void addExtension(X509CertExtension ext) {
            m_tbsBuilder.addExtension(ext);
        }

        public void setPublicKey(final PublicKey pk) {
            m_subjectKey = pk;
        }

        public X509Cert buildSigned(X500Signer issuer)
            throws X500CertificateException, NoSuchAlgorithmException, ParsingException
        {
            // The subject key may still be null if setPublicKey was never called; it is passed to
            // the TBS builder as it is.
            final X509TBSCert tbsCert = m_tbsBuilder.buildIt(
                issuer, m_serialnum, m_subjectName, m_subjectKey,
                m_notBefore, m_notAfter);

            // The outer signature algorithm is taken from the signer, the same one whose Signature
            // instance produces the bytes below.
            final AlgorithmIdentifier signAlgorithm = issuer.getAlgorithmID();

            final byte[] bs = signCertificate(issuer, tbsCert);

            // The raw signature bytes are wrapped whole into a BIT STRING.
            final ASN1BitString signatureBS = ASN1BitString.FACT.make(bs);

            return m_fact.make(tbsCert, signAlgorithm, signatureBS);
        }

        /** Feeds the TBS certificate to the signer and returns the signature bytes. */
        private static byte[] signCertificate(X500Signer issuer, X509TBSCert tbsCert)
            throws X500CertificateException
        {
            try {
                issuer.update(tbsCert);
                return issuer.sign();
            } catch (SignatureException se){
                // Any SignatureException from update or sign is reported as SIGNATURE_ERROR.
                throw new X500CertificateException(
                    X500CertificateException.SIGNATURE_ERROR,
                    "Incomplete X509 Certificate before signing",
                    se);
            }
        }
    }
}
