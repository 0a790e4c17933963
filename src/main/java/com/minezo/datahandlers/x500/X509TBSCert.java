package com.minezo.datahandlers.x500;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.ASN1BaseTime;
import com.minezo.datahandlers.asn1.ASN1BitString;
import com.minezo.datahandlers.asn1.ASN1CompositeBase;
import com.minezo.datahandlers.asn1.ASN1Integer;
import com.minezo.datahandlers.asn1.ASN1ObjectIdentifier;
import com.minezo.datahandlers.asn1.ASN1Tag;
import com.minezo.datahandlers.asn1.coder.ASN1CoderFactory;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;
import com.minezo.datahandlers.asn1.coder.ASN1Encoder;
import com.minezo.datahandlers.oid.OID;
import com.minezo.datahandlers.pkcs.AlgorithmIdentifier;
import com.minezo.datahandlers.x500.extensions.X509CertExtension;
import com.minezo.util.PrefixedStringBuffer;

import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.Calendar;

/**
 * TBS(ToBeSigned) part of an X509Cert
 */
public class X509TBSCert extends ASN1CompositeBase
{
    public static final Factory FACT = new Factory();

    private static final ASN1Integer VERSION_1 = ASN1Integer.FACT.make(0L);
    private static final ASN1Integer VERSION_3 = ASN1Integer.FACT.make(2L);

    /**
     * Factory for X509TBSCert s.
     */
    public static class Factory extends ASN1CompositeBase.Factory
    {
        protected Factory()
        {
        }

        /**
         * Construct a {@link X509TBSCert} from the next value contained by the given
         * {@link ASN1Decoder}.
         * @param in decoder providing the encoded TBSCertificate
         * @return a {@link X509TBSCert} parsed from the decoder
         * @exception ParsingException
         */
        public X509TBSCert parse(ASN1Decoder in) throws ParsingException
        {
            return parse(in.getFactory(), in.getNextValueEncoded());
        }

        /**
         * Construct a {@link X509TBSCert} from the given encoded value.
         * @param coderFact coder factory used to decode the value
         * @param tbsEncodedSource encoded TBSCertificate
         * @return a {@link X509TBSCert} parsed from the <code>tbsEncodedSource</code>
         * @exception ParsingException
         */
        public X509TBSCert parse(ASN1CoderFactory coderFact, byte[] tbsEncodedSource)
                throws ParsingException
        {
            // The encoded bytes are kept as given so that signature checks and same-encoding
            // re-emits use exactly the bytes that were read, not a re-rendered form.
            ASN1Decoder in = coderFact.makeDecoder(tbsEncodedSource).unwrapSequence();

            ASN1Integer version = null;
            int vers = 0;

            // The version field is optional. When it is absent, vers stays 0 and version stays
            // null, which getVersionValue reports as version 1.
            if (in.checkTag(ASN1Tag.TAG_CTXConstructed_0)) {
                // explicit version so decode the integer
                version = in.unwrapTaggedAggregate(ASN1Tag.TAG_CTXConstructed_0).getInteger();
                vers = version.getIntValue();
            }

            ASN1Integer serialnum = in.getInteger();
            AlgorithmIdentifier issuerAlgorithm = AlgorithmIdentifier.FACT.parse(in);
            X500RDNSequence issuerName = X500RDNSequence.FACT.parse(in);

            ASN1Decoder validity = in.unwrapSequence();
            ASN1BaseTime notBefore = validity.getTime();
            ASN1BaseTime notAfter = validity.getTime();

            X500RDNSequence subjectName = X500RDNSequence.FACT.parse(in);

            X509SubjectPublicKeyInfo subjectKeyInfo = X509SubjectPublicKeyInfo.FACT.parse(in);

            ASN1BitString issuerUniqueIdBS = null;
            ASN1BitString subjectUniqueIdBS = null;
            // Unique ids are only looked for when the encoded version is above 0. In a version 1
            // certificate, trailing tagged fields are not read here.
            if (vers > 0) {
                if (in.checkTag(ASN1Tag.TAG_CTXPrimitive_1)) {
                    issuerUniqueIdBS = in.getTaggedBitString(ASN1Tag.TAG_CTXPrimitive_1);
                }
                if (in.checkTag(ASN1Tag.TAG_CTXPrimitive_2)) {
                    subjectUniqueIdBS = in.getTaggedBitString(ASN1Tag.TAG_CTXPrimitive_2);
                }
            }

            X509CertExtensions extensions = null;
            // Extensions are only read when the encoded version is above 1. A [3] element in a
            // lower-version certificate is not consumed by this parser.
            if (vers > 1) {
                if (in.checkTag(ASN1Tag.TAG_CTXConstructed_3)) {
                    // explicit v3 so decode the extensions
                    byte[] encodedExtensions = in.unwrapTaggedAggregate(
                            ASN1Tag.TAG_CTXConstructed_3).getNextValueEncoded();

                    // The extensions are parsed from their own decoder over the unwrapped bytes,
                    // so the outer decoder's position is not tied to the extension parser.
                    extensions = X509CertExtensions.FACT.parse(in.getDecoder(encodedExtensions));
                }
            }

            // The key is produced while parsing, so an unknown algorithm or a bad key spec fails
            // the whole parse with an X500ParsingException.
            PublicKey subjectKey = getPublicKey(subjectKeyInfo);

            return new X509TBSCert(this, version, serialnum, issuerAlgorithm, issuerName,
                    notBefore, notAfter, subjectName, subjectKeyInfo, extensions, subjectKey,
                    issuerUniqueIdBS, subjectUniqueIdBS,
                    tbsEncodedSource, coderFact.getEncoding());
        }

        X509TBSCert make(ASN1Integer version,
                ASN1Integer serialnum, AlgorithmIdentifier issuerAlgorithm,
                X500RDNSequence issuerName, ASN1BaseTime notBefore, ASN1BaseTime notAfter,
                X500RDNSequence subjectName, X509SubjectPublicKeyInfo subjectKeyInfo,
                X509CertExtensions extensions, PublicKey subjectKey,
                ASN1BitString issuerUniqueIdBS, ASN1BitString subjectUniqueIdBS,
                byte[] tbsEncodedSource, ASN1CoderFactory.Encoding originalEncoding)
        {
            return new X509TBSCert(this, version, serialnum, issuerAlgorithm, issuerName,
                    notBefore, notAfter, subjectName, subjectKeyInfo, extensions, subjectKey,
                    issuerUniqueIdBS, subjectUniqueIdBS,
                    tbsEncodedSource, originalEncoding);
        }

        /**
         * Construct a {@link Builder} using the given coder factory.
         * @param coderFact coder factory used by the builder
         * @return a builder
         */
        public Builder makeBuilder(ASN1CoderFactory coderFact)
        {
            return new Builder(this, coderFact);
        }

        /**
         * Re-encodes from the fields in the order of the TBSCertificate sequence. Optional parts
         * are written only when they are present: version, unique ids and extensions.
         */
        public void render(X509TBSCert cert, ASN1Encoder out)
        {
            ASN1Encoder inner = out.getEncoder();

            if (null != cert.m_version) {
                inner.putExplicit(ASN1Tag.TAG_CTXConstructed_0, cert.m_version);
            }
            cert.m_serialnum.emit(inner);
            cert.m_issuerAlgorithm.emit(inner);
            cert.m_issuerName.emit(inner);

            ASN1Encoder validity = out.getEncoder();
            cert.m_notBefore.emit(validity);
            cert.m_notAfter.emit(validity);
            inner.putSequence(validity);

            cert.m_subjectName.emit(inner);
            cert.m_subjectKeyInfo.emit(inner);

            if (null != cert.m_issuerUniqueIdBS) {
                inner.putObject(ASN1Tag.TAG_CTXPrimitive_1, cert.m_issuerUniqueIdBS);
            }
            if (null != cert.m_subjectUniqueIdBS) {
                inner.putObject(ASN1Tag.TAG_CTXPrimitive_2, cert.m_subjectUniqueIdBS);
            }

            // The extensions are encoded into a separate encoder first, so they can be wrapped in
            // the [3] tag around their complete encoding.
            if (cert.m_extensions != null) {
                ASN1Encoder p = out.getEncoder();
                cert.m_extensions.emit(p);
                inner.putTaggedAggregate(ASN1Tag.TAG_CTXConstructed_3, p);
            }

            out.putSequence(inner);
        }

        /**
         * Converts the two checked key-construction exceptions into parsing failures, keeping the
         * cause.
         */
        private PublicKey getPublicKey(X509SubjectPublicKeyInfo subjectKeyInfo)
                throws ParsingException
        {
            try {
                return subjectKeyInfo.producePublicKey();
            } catch (NoSuchAlgorithmException ex) {
                throw new X500ParsingException("Unknown Algorithm", ex);
            } catch (InvalidKeySpecException ex) {
                throw new X500ParsingException("Problem producing PublicKey from "
                        + "SubjectPublicKey specification", ex);
            }
        }
    }

    /**
     * X509TBSCert specific Builder
     */
    public static class Builder extends ASN1CompositeBase.Builder
    {
        private final Factory m_fact;

        private final X509CertExtensions.Builder m_extensions;

        protected Builder(Factory fact, ASN1CoderFactory cf)
        {
            super(cf);

            m_fact = fact;

            m_extensions = X509CertExtensions.FACT.getBuilder(cf);
        }

        /**
         * Add the given extension to the list of extensions for the {@link X509TBSCert}
         * @param ext
         */
        public void addExtension(X509CertExtension ext)
        {
            m_extensions.addExtension(ext);
        }

        /**
         * Build new {@link X509TBSCert}.
         * @param issuer used to sign this {@link X509TBSCert}
         * @param serialnum
         * @param subjectName
         * @param subjectKey to be used for this {@link X509TBSCert}
         * @param notBefore
         * @param notAfter
         * @return a new {@link X509TBSCert}
         * @exception ParsingException produced when this {@link Builder} builds data that
         * cannot be parsed.
         */
        public X509TBSCert buildIt(X500Signer issuer,
                ASN1Integer serialnum,
                X500RDNSequence subjectName, PublicKey subjectKey,
                ASN1BaseTime notBefore, ASN1BaseTime notAfter) throws ParsingException
        {
            // Any added extension forces the value 2 (version 3). Otherwise the value 0 (version
            // 1) is used, and it is still written explicitly below.
            ASN1Integer version = (0 != m_extensions.size()) ? VERSION_3 : VERSION_1;

            AlgorithmIdentifier issuerAlgorithm = issuer.getAlgorithmID();
            X509SubjectPublicKeyInfo subjectKeyInfo
                    = X509SubjectPublicKeyInfo.FACT.make(getCoderFactory(), subjectKey);

            X500RDNSequence issuerName = issuer.getSignerName();
            // When the signer supplies no name, the subject doubles as issuer, giving a
            // self-issued certificate.
            if (null == issuerName) {
                // issuerName not available from signer
                // use subject
                issuerName = subjectName;
            }

            ASN1Encoder tbsInner = getEncoder();
            tbsInner.putExplicit(ASN1Tag.TAG_CTXConstructed_0, version);
            serialnum.emit(tbsInner);
            issuerAlgorithm.emit(tbsInner);
            issuerName.emit(tbsInner);

            ASN1Encoder validity = tbsInner.getEncoder();
            notBefore.emit(validity);
            notAfter.emit(validity);
            tbsInner.putSequence(validity);

            subjectName.emit(tbsInner);
            subjectKeyInfo.emit(tbsInner);

            X509CertExtensions extensions = null;
            if (0 != m_extensions.size()) {
                extensions = m_extensions.build();
                tbsInner.putExplicit(ASN1Tag.TAG_CTXConstructed_3, extensions);
            }

            // this next step is critical because we need the encoding of
            // the sequence as source for the signature
            ASN1Encoder tbsOuter = tbsInner.asSequence();
            // These exact bytes become both the signing input used by initSign and the stored
            // source for later emit and equals calls.
            byte[] tbsEncodedSource = tbsOuter.toByteArray();

            // Built certificates never carry unique ids.
            return m_fact.make(version, serialnum, issuerAlgorithm, issuerName,
                    notBefore, notAfter, subjectName, subjectKeyInfo, extensions, subjectKey,
                    null, null, // unique Ids
                    tbsEncodedSource, getCoderFactory().getEncoding());
        }

    }

    // version is default so missing implies v1
    private final ASN1Integer m_version;
    private final ASN1Integer m_serialnum;
    private final AlgorithmIdentifier m_issuerAlgorithm;
    private final X500RDNSequence m_issuerName;
    private final ASN1BaseTime m_notBefore;
    private final ASN1BaseTime m_notAfter;
    private final X500RDNSequence m_subjectName;
    private final X509SubjectPublicKeyInfo m_subjectKeyInfo;
    private final PublicKey m_publicKey;
    private final ASN1BitString m_issuerUniqueIdBS;
    private final ASN1BitString m_subjectUniqueIdBS;
    private final X509CertExtensions m_extensions;

    private final byte[] m_tbsCertASN1EncodedSource;
    private final ASN1CoderFactory.Encoding m_sourceEncoding;

    private X509TBSCert(Factory fact, ASN1Integer version, ASN1Integer serialnum,
            AlgorithmIdentifier issuerAlgorithm, X500RDNSequence issuerName,
            ASN1BaseTime notBefore, ASN1BaseTime notAfter,
            X500RDNSequence subjectName, X509SubjectPublicKeyInfo subjectKeyInfo,
            X509CertExtensions extensions, PublicKey publicKey,
            ASN1BitString issuerUniqueIdBS, ASN1BitString subjectUniqueIdBS,
            byte[] tbsCertOriginalEncoding, ASN1CoderFactory.Encoding originalEncoding)
    {
        super(fact, ASN1Tag.TAG_Sequence);

        m_version = version;
        m_serialnum = serialnum;
        m_issuerAlgorithm = issuerAlgorithm;
        m_issuerName = issuerName;
        m_notBefore = notBefore;
        m_notAfter = notAfter;
        m_subjectName = subjectName;
        m_subjectKeyInfo = subjectKeyInfo;
        m_extensions = extensions;
        m_publicKey = publicKey;
        m_issuerUniqueIdBS = issuerUniqueIdBS;
        m_subjectUniqueIdBS = subjectUniqueIdBS;

        m_tbsCertASN1EncodedSource = tbsCertOriginalEncoding;
        m_sourceEncoding = originalEncoding;
    }

    /**
     * Initialize given Signature for verification.
     * @param sign
     * @throws SignatureException
     */
    void initVerify(Signature sign) throws SignatureException
    {
        // Verification must feed the stored source bytes, not a re-rendering. A different encoding
        // of the same fields would not match the signature.
        sign.update(m_tbsCertASN1EncodedSource, 0, m_tbsCertASN1EncodedSource.length);
    }

    /**
     * Initialize given Signature for signing.
     * @param sign
     * @throws SignatureException
     */
    void initSign(Signature sign) throws SignatureException
    {
        // Signing uses the same stored bytes that a verifier will later feed through initVerify.
        sign.update(m_tbsCertASN1EncodedSource, 0, m_tbsCertASN1EncodedSource.length);
    }

    /**
     * Access {@link PublicKey} in this {@link X509TBSCert}.
     * @return the public key
     */
    public PublicKey getPublicKey()
    {
        return m_publicKey;
    }

    /**
     * provide the version
     * @return version as ASN1Integer
     */
    public ASN1Integer getVersion()
    {
        return m_version;
    }

    /**
     * provide the version as integer value.
     * @return integer version value
     */
    public int getVersionValue()
    {
        // 0.. 1 ,1 .. 2, 2..3
        return (null != m_version) ? m_version.getValue().intValue() + 1 : 1;
    }

    /**
     * Provide the certificate's serial number as ASN1Integer.
     * @return serial number
     */
    public ASN1Integer getSerialNumber()
    {
        return m_serialnum;
    }

    /**
     * Provide the algorithm identifier for the issuer.
     * @return algorithm used
     */
    public AlgorithmIdentifier getIssuerAlgorithm()
    {
        return m_issuerAlgorithm;
    }

    /**
     * Provide the name of the issuer of this certificate.
     * @return issuer name
     */
    public X500RDNSequence getIssuerName()
    {
        return m_issuerName;
    }

    /**
     * Provide the not before for this certificate.
     * @return not before
     */
    public ASN1BaseTime getNotBefore()
    {
        return m_notBefore;
    }

    /**
     * Provide the not after for this certificate.
     * @return not after
     */
    public ASN1BaseTime getNotAfter()
    {
        return m_notAfter;
    }

    /**
     * Provide the subject name for this certificate.
     * @return subject name
     */
    public X500RDNSequence getSubjectName()
    {
        return m_subjectName;
    }

    /**
     * Provide the subject key information for this certificate.
     * @return the {@link X509SubjectPublicKeyInfo}
     */
    public X509SubjectPublicKeyInfo getSubjectKeyInfo()
    {
        return m_subjectKeyInfo;
    }

    /**
     * Provide the issuer unique id.
     * @return issuer unique id
     */
    public ASN1BitString getIssuerUniqueID()
    {
        return m_issuerUniqueIdBS;
    }

    /**
     * Provide the subject unique id.
     * @return subject unique id
     */
    public ASN1BitString getSubjectUniqueID()
    {
        return m_subjectUniqueIdBS;
    }

    /**
     * Get extension specified by given {@link OID}. If the extension is missing the method
     * will return null.
     * @param oid of the expected extension
     * @return an {@link X509CertExtension} or null
     */
    public X509CertExtension getExtension(OID oid)
    {
        return getExtension(oid.getObjectIdentifier());
    }

    /**
     * Get extension specified by given {@link ASN1ObjectIdentifier}. If the extension is
     * missing the method will return null.
     * @param oid of the expected extension
     * @return an {@link X509CertExtension} or null
     */
    public X509CertExtension getExtension(ASN1ObjectIdentifier oid)
    {
        if (null == m_extensions) {
            return null;
        }

        return m_extensions.get(oid);
    }

    /**
     * Provide all {@link X509CertExtensions} for this {@link X509TBSCert}.
     * @return the {@link X509CertExtensions} or null.
     */
    public X509CertExtensions getExtensions()
    {
        return m_extensions;
    }

    @Override
    public boolean equals(Object other)
    {
        if (!(other instanceof X509TBSCert)) {
            return false;
        }
        return equals((X509TBSCert)other);
    }

    /**
     * Equality rests only on the stored source bytes. Two certificates with equal fields but
     * different encodings are unequal. Passing null throws when the fields are accessed.
     */
    public boolean equals(X509TBSCert cert)
    {
        if (this == cert) {
            return true;
        }

        // the source encodings shall be identical
        return Arrays.equals(m_tbsCertASN1EncodedSource,
                cert.m_tbsCertASN1EncodedSource);
    }

    /**
     * When the encodings match, the original bytes are copied unchanged so that the signature
     * stays valid. Only a different encoding triggers a re-render.
     */
    public void emit(ASN1Encoder out)
    {
        if (m_sourceEncoding == out.getEncoding()) {
            // just use the source encoding
            out.putEncodedValue(m_tbsCertASN1EncodedSource);
        } else {
            //render a new encoding
            render(out);
        }
    }

    public void render(ASN1Encoder out)
    {
        ((Factory)getFactory()).render(this, out);
    }

    /**
     * Partial validation of the certificate information based on current time.
     * @throws X500CertificateException
     */
    public void validate() throws X500CertificateException
    {
        Calendar now = Calendar.getInstance();

        if (now.before(m_notBefore)) {
            throw new X500CertificateException(X500CertificateException.INVALID_NOTBEFORE);
        }
        if (now.after(m_notAfter)) {
            throw new X500CertificateException(X500CertificateException.INVALID_EXPIRED);
        }
    }

    /**
     * Fill the given {@link PrefixedStringBuffer} with a describing text, indenting
     * the contained members. The tag is printed if requested.
     * @param sb1 the buffer to fill
     * @param tag controls printing of tags
     */
    public void printTo(PrefixedStringBuffer sb1, boolean tag)
    {
        // unique IDs are not printed
        PrefixedStringBuffer sb2 = sb1.incremented(1);
        PrefixedStringBuffer sb3 = sb1.incremented(2);

        sb1.append("X509 TBS Certificate:").appendln();

        sb2.append("Version: ").append(getVersionValue()).appendln();

        sb2.append("Subject: "); m_subjectName.printTo(sb2, tag); sb2.lineEnd();
        sb2.append("Issuer: "); m_issuerName.printTo(sb2, tag); sb2.lineEnd();
        sb2.append("Serial Number: "); m_serialnum.printTo(sb2, tag); sb2.lineEnd();

        sb2.append("Issuer siging algorithm: ");
        m_issuerAlgorithm.printTo(sb2, tag); sb2.lineEnd();

        sb2.append("Validity:").appendln();
        sb3.append("Valid from: "); m_notBefore.printTo(sb3, tag); sb3.lineEnd();
        sb3.append("Valid to: "); m_notAfter.printTo(sb3, tag); sb3.lineEnd();

        sb2.append("Subject key:").appendln();
        m_subjectKeyInfo.describeTo(sb3); sb3.lineEnd();
        m_subjectKeyInfo.printTo(sb3, tag);

        if (null != m_extensions) {
            m_extensions.printTo(sb2, tag);
        }
    }

}
