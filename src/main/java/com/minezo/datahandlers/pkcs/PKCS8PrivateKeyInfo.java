package com.minezo.datahandlers.pkcs;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.ASN1Composite;
import com.minezo.datahandlers.asn1.ASN1CompositeBase;
import com.minezo.datahandlers.asn1.ASN1Integer;
import com.minezo.datahandlers.asn1.ASN1Object;
import com.minezo.datahandlers.asn1.ASN1OctetString;
import com.minezo.datahandlers.asn1.ASN1Set;
import com.minezo.datahandlers.asn1.ASN1Tag;
import com.minezo.datahandlers.asn1.coder.ASN1CoderFactory;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;
import com.minezo.datahandlers.asn1.coder.ASN1Encoder;
import com.minezo.util.Hex;
import com.minezo.util.PrefixedStringBuffer;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;

/** Basic PKCS#8 Private Key Info Parser
 * PrivateKeyInfo ::= SEQUENCE {
 *  version Version,
 *  privateKeyAlgorithm   PrivateKeyAlgorithmIdentifier,
 *  privateKey            PrivateKey,
 *  attributes            [0] IMPLICIT Attributes OPTIONAL }
 *
 * Version ::= INTEGER
 * PrivateKeyAlgorithmIdentifier ::= AlgorithmIdentifier
 * PrivateKey ::= OCTET STRING
 * Attributes ::= SET OF Attribute
 */
public class PKCS8PrivateKeyInfo extends PKCS8EncodedKeySpec implements ASN1Composite {
    /**
     * Shared instance; the constructor is protected, so this is the usual way to parse or build
     * key infos.
     */
    public static final Factory FACT = new Factory();

    private final Factory m_factory;
    private final ASN1Tag m_baseTag;
    private final ASN1Integer m_version; // version
    private final AlgorithmIdentifier m_algid; // algID
    private final ASN1OctetString m_keyData; // privateKeyOctets
    private ASN1Set m_attrs; // attrs (optional)

    /**
     * Cache for hashCode; -1 marks "not yet computed", so a real hash of -1 is recomputed on every
     * call but stays correct.
     */
    private int m_hashCode = -1;

    /**
     * The encoded bytes go to PKCS8EncodedKeySpec so that a KeyFactory sees the whole
     * PrivateKeyInfo, while the parsed fields serve emit and printing.
     */
    private PKCS8PrivateKeyInfo(Factory fact, ASN1Integer version, AlgorithmIdentifier algid,
                                  ASN1OctetString key, ASN1Set attrs, byte[] keyInfoData) {
        super(keyInfoData);
        m_factory = fact;
        m_baseTag = ASN1Tag.TAG_Sequence;
        m_version = version;
        m_algid = algid;
        m_keyData = key;
        m_attrs = attrs;
    }

    public ASN1CompositeBase.Factory getFactory() {
        return m_factory;
    }

    public ASN1Tag getBaseTag() {
        return m_baseTag;
    }

    /** Retrieves the tag for the receiver.
     * @return the tag
     */
    public ASN1Tag getTag() {
        return m_baseTag;
    }

    /** Extracts the PrivateKey described in the receiver using the
     * information contained in the receiver.
     * @return the private key
     * @throws NoSuchAlgorithmException if the required algorithm is not supported by JCE.
     * @throws InvalidKeySpecException If the key data is not properly passed to JCE.
     */
    public PrivateKey producePrivateKey() throws NoSuchAlgorithmException, InvalidKeySpecException {
        // The algorithm name comes from the algorithm ID, and this object is passed as the key
        // spec, so the JCE provider decodes the full PKCS#8 encoding given at construction.
        KeyFactory kf = KeyFactory.getInstance(m_algid.getAlgorithm());
        return kf.generatePrivate(this);
    }

    /** Retrieves the name of the algorithm used.
     * @return the algorithm used
     */
    public String getAlgorithm() {
        return m_algid.getName();
    }

    /** Returns the algorithm ID.
     * @return the algorithm ID
     */
    public AlgorithmIdentifier getAlgorithmID() {
        return m_algid;
    }

    public boolean equals(Object other) {
        if(!(other instanceof PKCS8PrivateKeyInfo))
            return false;
        return equals((PKCS8PrivateKeyInfo)other);
    }

    /**
     * Equality compares the re-emitted encodings, not the bytes held by the key spec, so two
     * instances built from different sources match when their fields encode the same.
     */
    public boolean equals(PKCS8PrivateKeyInfo other) {
        if(this == other)
            return true;
        ASN1CoderFactory cf = ASN1CoderFactory.getDefault();
        return Arrays.equals(getASN1Encoded(cf), other.getASN1Encoded(cf));
    }

    public int hashCode() {
        // Fields are final apart from m_attrs, which nothing here reassigns, so a hash computed
        // once stays valid.
        if(-1 == m_hashCode) {
            ASN1CoderFactory cf = ASN1CoderFactory.getDefault();
            byte[] enc = getASN1Encoded(cf);
            int hash = 17;
            for(byte ch : enc) {
                // Each byte is masked to 0..255 so negative bytes do not give negative terms; for
                // example, bytes {0x30, 0x01} give (17*17+48)*17+1 = 5730.
                hash = hash * 17 + (ch & 0xFF);
            }
            m_hashCode = hash;
        }
        return m_hashCode;
    }

    /** Emits the receiver to the passed ASN.1 encoder.
     * @param out the encoder
     */
    public void emit(ASN1Encoder out) {
        ((Factory)getFactory()).emit(out, this);
    }

    /** Returns the ASN.1 encoding of the receiver using the passed coder factory.
     * @param cf the coder factory
     * @return the encoded version of the receiver
     */
    public byte[] getASN1Encoded(ASN1CoderFactory cf) {
        ASN1Encoder out = cf.makeEncoder();
        m_factory.emit(out, this);
        return out.toByteArray();
    }

    /** Retrieves the raw key data described by the receiver
     * (just the key, not algorithm ID or attributes).
     * @return the raw key data
     */
    public byte[] getRawKeyData() {
        // Returns the contents of the OCTET STRING, which is itself often an encoded structure;
        // printTo tries to decode it for display.
        return m_keyData.getRawStringData();
    }

    public String toString() {
        PrefixedStringBuffer psb = new PrefixedStringBuffer();
        toString(psb);
        return psb.toString();
    }

    public void printTo(PrefixedStringBuffer psb) {
        printTo(psb, true);
    }
    public void toString(PrefixedStringBuffer psb) {
        printTo(psb, false);
    }

    /** Method to simplify debugging.
     */
    public void dump() {
        PrefixedStringBuffer sb = new PrefixedStringBuffer();
        sb.lineEnd().append("---------------------------------------------").appendln();
        printTo(sb, true);
        sb.lineEnd().append("---------------------------------------------").appendln();
        PKCSSLog.loggers.debug.log(sb.toString());
    }

    public void printTo(PrefixedStringBuffer sb, boolean includeTag) {
        PrefixedStringBuffer sb2 = sb.incremented();
        sb.append("PKCS8PrivateKeyInfo:").appendln();
        m_algid.printTo(sb2, includeTag);
        sb2.lineEnd().append("KeyData:").appendln();
        byte[] rawData = getRawKeyData();
        Hex.encodeFormatted(sb2.incremented(), rawData);
        sb2.lineEnd();
        if(null != m_attrs) {
            // This label prints the attributes block, not key data.
            sb2.append("KeyData:").appendln();
            m_attrs.printTo(sb2.incremented(), includeTag);
            sb2.lineEnd();
        }
        // Decoding the key bytes is only for display; a failure is logged as a warning and does
        // not abort printing.
        ASN1Decoder decoder = ASN1CoderFactory.getDefault().makeDecoder(rawData);
        try {
            ASN1Object obj = decoder.getObject();
            obj.printTo(sb2, includeTag);
            sb2.lineEnd();
        } catch(ParsingException ex) {
                PKCSSLog.loggers.warn.log("Failed to parse key data",ex);
        }
    }

    public static class Factory extends ASN1CompositeBase.Factory {
        private static final ASN1Integer VERSION = ASN1Integer.FACT.make(0L); // Used by the make() methods
        /**
         * Not registering means this factory is not looked up by tag; callers must call parse
         * directly.
         */
        protected Factory() {
            // Note we don't register with our super class
        }

        public PKCS8PrivateKeyInfo parse(ASN1Decoder in) throws ParsingException {
            // The whole encoded element is captured first so that the exact input bytes can be
            // kept as the key spec encoding.
            byte[] keyInfoData = in.getNextValueEncoded();
            ASN1Decoder kid = in.getDecoder(keyInfoData);
            kid = kid.unwrapSequence();
            ASN1Integer ver = kid.getInteger();
            AlgorithmIdentifier algid = AlgorithmIdentifier.FACT.parse(kid);
            ASN1OctetString keyData = kid.getOctetString();
            ASN1Set attrs = null;
            // Attributes are optional and, when present, must carry the context tag [0]
            // constructed.
            if(kid.hasMore())
                attrs = kid.getSet(ASN1Tag.TAG_CTXConstructed_0);
            return new PKCS8PrivateKeyInfo(this, ver, algid, keyData, attrs, keyInfoData);
        }

        public PKCS8PrivateKeyInfo make(ASN1CoderFactory coderFact, AlgorithmIdentifier algID, ASN1OctetString keyData, ASN1Set attrs) throws ParsingException {
            byte[] rawKeyData = keyData.getRawStringData();
            // The attrs argument is ignored: the object gets null attributes and the encoding
            // holds only version, algorithm ID and key.
            return new PKCS8PrivateKeyInfo(this, VERSION, algID, keyData, null, encode(coderFact, algID, rawKeyData));
        }

        public PKCS8PrivateKeyInfo make(ASN1CoderFactory coderFact, AlgorithmIdentifier algID, byte[] rawKeyData) {
            ASN1OctetString keyData = ASN1OctetString.FACT.make(rawKeyData);
            return new PKCS8PrivateKeyInfo(this, VERSION, algID, keyData, null, encode(coderFact, algID, rawKeyData));
        }

        /**
         * Field order must follow the ASN.1 definition: version, algorithm, key, then optional
         * attributes.
         */
        public void emit(ASN1Encoder out, PKCS8PrivateKeyInfo kd) {
            ASN1Encoder t = out.getEncoder();
            kd.m_version.emit(t);
            kd.m_algid.emit(t);
            kd.m_keyData.emit(t);
            if(null != kd.m_attrs)
                kd.m_attrs.emit(t);
            out.putTaggedAggregate(kd.getBaseTag(), t);
        }

        /** Helper to encode new data structures.
         * @param coderFact the coder factory
         * @param algid the algorithm ID
         * @param keydata the raw key data
         * @return the encoded data
         */
        private byte[] encode(ASN1CoderFactory coderFact, AlgorithmIdentifier algid, byte[] keydata) {
            // This builds the same SEQUENCE as emit with version 0 and no attributes, so the spec
            // bytes agree with the fields set by make.
            ASN1Encoder outer = coderFact.makeEncoder();
            ASN1Encoder inner = outer.getEncoder();
            VERSION.emit(inner);
            algid.emit(inner);
            ASN1OctetString.FACT.encodeValue(inner, keydata);
            // ToDo: Do we really need/want to support
            // public PKCS8PrivateKeyInfo make(ASN1CoderFactory coderFact, AlgorithmIdentifier algID, ASN1OctetString keyData, ASN1Set attrs)?
            outer.putSequence(inner);
            return outer.toByteArray();
        }
    }
}
