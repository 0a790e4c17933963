/*
 * Parses and re-encodes the Authenticode indirect-data structure described below, keeping only the
 * digest algorithm, the file hash and the exact bytes the signature covers. Parsing walks the
 * outer sequence: the first inner sequence is dispatched on its type OID to the PE or CAB variant,
 * which checks and skips its fixed-shape value, and the second yields the DigestInfo. Encoding
 * rebuilds the structure from those fields, writing a fixed constant for the data value whatever
 * the input held, so re-encoded output need not match the parsed bytes. The signed data is
 * therefore taken from the saved raw content.
 */
package com.minezo.datahandlers.windows.authenticode;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.ASN1BitString;
import com.minezo.datahandlers.asn1.ASN1CompositeBase;
import com.minezo.datahandlers.asn1.ASN1ObjectIdentifier;
import com.minezo.datahandlers.asn1.ASN1OctetString;
import com.minezo.datahandlers.asn1.ASN1Tag;
import com.minezo.datahandlers.asn1.coder.ASN1CoderFactory;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;
import com.minezo.datahandlers.asn1.coder.ASN1Encoder;
import com.minezo.datahandlers.oid.OID;
import com.minezo.datahandlers.pkcs.AlgorithmIdentifier;
import com.minezo.datahandlers.pkcs.PKCSDecoder;
import com.minezo.util.PrefixedStringBuffer;

/**
 * ASN.1:
 * <pre>
 * SpcIndirectDataContent ::= SEQUENCE {
 * data                     		SpcAttributeTypeAndOptionalValue,
 * messageDigest           		DigestInfo
 * }
 * SpcAttributeTypeAndOptionalValue ::= SEQUENCE {
 * type                     		ObjID,
 * value                    		[0] EXPLICIT ANY OPTIONAL
 * }
 * DigestInfo ::= SEQUENCE {
 * digestAlgorithm           	AlgorithmIdentifier,
 * digest                   		OCTETSTRING
 * }
 * </pre>
 */
public class SPCIndirectData extends ASN1CompositeBase {
    public static final Factory FACT = new Factory();

    /**
     * Digest bytes from the DigestInfo octet string; verify() compares them with the digest
     * computed over the file.
     */
    private final byte[] m_hashValue;
    private final AlgorithmIdentifier m_hashAlg;
    /**
     * Records only which variant, PE or CAB, was parsed; emit uses it to rebuild the data field.
     */
    private final ContentConstantData m_constantData;
    /**
     * Raw contents of the outer sequence, without its tag and length, exactly as read from the
     * input.
     */
    private final byte[] m_tbsContent;

    private SPCIndirectData(Factory fact, byte[] hashValue, AlgorithmIdentifier hashAlg, ContentConstantData constantData, byte[] tbsContent) {
        super(fact, ASN1Tag.TAG_Sequence);

        m_hashValue = hashValue;
        m_hashAlg = hashAlg;
        m_constantData = constantData;
        m_tbsContent = tbsContent;
    }

    public byte[] getHashValue() {
        return m_hashValue;
    }

    public byte[] produceTBSData() {
        return m_tbsContent;
    }

    public AlgorithmIdentifier getHashAlgorithm() {
        return m_hashAlg;
    }

    public void emit(ASN1Encoder out) {
        FACT.emit(out, this);
    }

    /**
     * Dumps a re-encoding rather than the original bytes, so the data field shows the constant
     * value whatever the input held.
     */
    public void printTo(PrefixedStringBuffer sb, boolean includeTag) {
        ASN1CoderFactory cf = ASN1CoderFactory.getDefault();
        ASN1Encoder out = cf.makeEncoder();
        emit(out);

        ASN1Decoder derDec = cf.makeDecoder(out.toByteArray());
        derDec.consumAndDumpAll(sb);
    }

    public static class Factory extends ASN1CompositeBase.Factory {
        protected Factory() {
        }

        public SPCIndirectData parse(ASN1Decoder derIn) throws ParsingException {
            // Takes the whole encoded item from derIn and decodes a copy, so the same bytes can be
            // read again for the signed data.
            byte[] rawData = derIn.toByteArray();
            ASN1Decoder der = derIn.getDecoder(rawData);
            ASN1Decoder outer = der.unwrapSequence();

            // Order matters: each unwrapSequence advances outer, so the data sequence must be read
            // before the DigestInfo.
            ASN1Decoder seq1 = outer.unwrapSequence();
            ASN1ObjectIdentifier typeOid = seq1.getOID();
            ContentConstantData constantData;
            if (ContentConstantDataPE.checkTypeOid(typeOid)) {
                constantData = ContentConstantDataPE.parse(seq1);
            }
            else if (ContentConstantDataCAB.checkTypeOid(typeOid)) {
                constantData = ContentConstantDataCAB.parse(seq1);
            }
            else {
                // Unknown type OIDs abort parsing rather than being kept as opaque data.
                throw new AuthenticodeParsingException("Unexpected content type OID: " + typeOid);
            }

            ASN1Decoder seq2 = outer.unwrapSequence();
            AlgorithmIdentifier algID = PKCSDecoder.getAlgorithmIdentifier(seq2);
            ASN1OctetString hashData = seq2.getOctetString();
            // Uses derIn's coder factory, so the raw bytes are read again with the same encoding
            // rules.
            byte[] tbsData = getTBSDataFromRawContent(rawData, derIn.getFactory());

            return new SPCIndirectData(this, hashData.getRawStringData(), algID, constantData, tbsData);
        }

        /**
         * The full {@link SPCIndirectData} BLOB, but without the outer tag and length. This also includes the "constant" data
         * that we're currently ignoring.
         *
         * @param derData raw, original SignedContent
         * @return byte[]
         */
        private byte[] getTBSDataFromRawContent(byte[] derData, ASN1CoderFactory coderFact) throws ParsingException {
            // For example, for the input 30 05 followed by five content bytes, this returns those
            // five bytes.
            ASN1Decoder dec = coderFact.makeDecoder(derData);

            try {
                return dec.unwrapSequence().readRemaining();
            }
            catch(ParsingException ex) {
                // Wraps the decoder failure in an AuthenticodeParsingException, keeping the cause.
                throw new AuthenticodeParsingException("Problem processing signed content", ex);
            }
        }

        /**
         * Writes the data field and then the DigestInfo into a nested encoder and wraps both as
         * the outer sequence, in the same order parse reads them.
         */
        public void emit(ASN1Encoder out, SPCIndirectData idata) {
            ASN1Encoder outerSeq = out.getEncoder();
            idata.m_constantData.emit(outerSeq);
            emitHashData(outerSeq, idata);
            out.putSequence(outerSeq);
        }

        /**
         * DigestInfo is encoded as the algorithm identifier followed by the hash as an octet
         * string.
         */
        private void emitHashData(ASN1Encoder out,  SPCIndirectData idata) {
            ASN1Encoder seq2 = out.getEncoder();
            ASN1OctetString hashData = ASN1OctetString.FACT.make(idata.m_hashValue);
            seq2.putObject(idata.m_hashAlg);
            seq2.putObject(hashData);
            out.putSequence(seq2);
        }
    }//class Factory

    /**
     * Base of the two data-field variants; it keeps only the type OID and leaves the encoding to
     * each variant.
     */
    private static abstract class ContentConstantData {
        //"<<<Obsolete>>>" in Unicode
        public static final byte[] CONSTANT_CONTENT = {
                0x00, 0x3c, 0x00, 0x3c, 0x00, 0x3c, 0x00, 0x4f, 0x00, 0x62, 0x00, 0x73, 0x00, 0x6f, 0x00, 0x6c,
                0x00, 0x65, 0x00, 0x74, 0x00, 0x65, 0x00, 0x3e, 0x00, 0x3e, 0x00, 0x3e,
        };

        private final OID m_typeOid;

        protected ContentConstantData(OID typeOid) {
            m_typeOid = typeOid;
        }

        public OID getTypeOID() {
            return m_typeOid;
        }

        public abstract void emit(ASN1Encoder out);
    }//class ContentConstantData

    private static class ContentConstantDataPE extends ContentConstantData {
        public static final OID TYPE_OID = OID.OID_MS_AC_SPC_peImageData;

        /**
         * True only when the parsed OID equals TYPE_OID's object identifier.
         */
        public static boolean checkTypeOid(ASN1ObjectIdentifier typeOid) {
            return TYPE_OID.getObjectIdentifier().equals(typeOid);
        }

        protected ContentConstantDataPE() {
            super(TYPE_OID);
        }

        /**
         * Walks the expected nesting (sequence, bit string, [0], [2], then a [0] octet string) and
         * discards every value read, so only the shape is checked.
         */
        public static ContentConstantData parse(ASN1Decoder derIn) throws ParsingException {
            //skip this bit
            ASN1Decoder seq1Inner1 = derIn.unwrapSequence();
            seq1Inner1.getBitString();
            ASN1Decoder seq1Inner2 = seq1Inner1.unwrapTaggedAggregate(ASN1Tag.TAG_CTXConstructed_0);
            ASN1Decoder seq1Inner3 = seq1Inner2.unwrapTaggedAggregate(ASN1Tag.TAG_CTXConstructed_2);
            seq1Inner3.getTaggedOctetString(ASN1Tag.TAG_CTXPrimitive_0);

            return new ContentConstantDataPE();
        }

        @Override
        public void emit(ASN1Encoder out) {
            //[2] EXPLICIT {
            //  [0] { "<" "<" "<" "O" "b" "s" "o" "l" "e" "t" "e" ">" ">" ">" }
            //}
            ASN1Encoder seq1Inner2 = out.getEncoder();
            seq1Inner2.put(ASN1Tag.TAG_CTXPrimitive_0, CONSTANT_CONTENT);
            seq1Inner2 = seq1Inner2.asTaggedAggregate(ASN1Tag.TAG_CTXConstructed_2);

            //SEQUENCE {
            //  BIT STRING { }
            //  [0] EXPLICIT { the [2] block above }
            //}
            ASN1Encoder seq1Inner1 = out.getEncoder();
            // Always written empty, whatever the parsed bit string held.
            ASN1BitString bs = ASN1BitString.FACT.make(new byte[0]);
            seq1Inner1.putObject(bs);
            seq1Inner1.putTaggedAggregate(ASN1Tag.TAG_CTXConstructed_0, seq1Inner2);

            //SEQUENCE {
            //  OID { TYPE_OID }
            //  the SEQUENCE above
            //}
            ASN1Encoder seq1 = out.getEncoder();
            seq1.putObject(TYPE_OID.getObjectIdentifier());
            seq1.putSequence(seq1Inner1);

            out.putSequence(seq1);
        }
    }//class ContentConstantDataPE

    private static class ContentConstantDataCAB extends ContentConstantData {
        public static final OID TYPE_OID = OID.OID_MS_AC_SPC_cabData;

        public static boolean checkTypeOid(ASN1ObjectIdentifier typeOid) {
            return TYPE_OID.getObjectIdentifier().equals(typeOid);
        }

        protected ContentConstantDataCAB() {
            super(TYPE_OID);
        }

        /**
         * The CAB value is shallower than the PE one: a [2] block wrapping a [0] octet string,
         * with no inner sequence or bit string.
         */
        public static ContentConstantData parse(ASN1Decoder derIn) throws ParsingException {
            //skip this bit
            ASN1Decoder seq1Inner1 = derIn.unwrapTaggedAggregate(ASN1Tag.TAG_CTXConstructed_2);
            seq1Inner1.getTaggedOctetString(ASN1Tag.TAG_CTXPrimitive_0);

            return new ContentConstantDataCAB();
        }

        @Override
        public void emit(ASN1Encoder out) {
            ASN1Encoder seq1 = out.getEncoder();
            // The OID goes straight into seq1, and the [2] block follows it in the same sequence.
            TYPE_OID.getObjectIdentifier().emit(seq1);
            ASN1Encoder ctx0Inner = out.getEncoder();
            ctx0Inner.put(ASN1Tag.TAG_CTXPrimitive_0, CONSTANT_CONTENT);
            seq1.putTaggedAggregate(ASN1Tag.TAG_CTXConstructed_2, ctx0Inner);
            out.putSequence(seq1);
        }
    }//class ContentConstantDataCAB
}//class SPCIndirectData
