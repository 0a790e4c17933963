/*
 * Adapts the Authenticode indirect data to the PKCS#7 signed-content interface, so the signature
 * code can take from it the bytes to sign, the signed hash and its algorithm. Every operation is
 * passed on to the wrapped SPCIndirectData. The Factory is matched by the indirect-data content
 * type OID and parses the DER content through SPCIndirectData.FACT.
 */
package com.minezo.datahandlers.windows.authenticode;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.ASN1Tag;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;
import com.minezo.datahandlers.asn1.coder.ASN1Encoder;
import com.minezo.datahandlers.oid.OID;
import com.minezo.datahandlers.pkcs.AlgorithmIdentifier;
import com.minezo.datahandlers.pkcs.PKCS7SignedContent;
import com.minezo.util.PrefixedStringBuffer;

public class PKCS7SignedContentAuthenticode extends PKCS7SignedContent {
    /**
     * Content type OID given to the base class and returned by the Factory as its expected OID.
     */
    private static final OID PKCS7_CONTENT_TYPE_OID = OID.OID_MS_AC_SPC_indirectData;
    public static final Factory FACT = new Factory();

    private final SPCIndirectData m_content;

    private PKCS7SignedContentAuthenticode(SPCIndirectData content) {
        super(FACT, ASN1Tag.TAG_Sequence, PKCS7_CONTENT_TYPE_OID);

        m_content = content;
    }

    public void emit(ASN1Encoder out) {
        m_content.emit(out);
    }

    public void printTo(PrefixedStringBuffer psb, boolean includeTag) {
        m_content.printTo(psb, includeTag);
    }

    @Override
    public byte[] getDataToSign() {
        return m_content.produceTBSData();
    }

    @Override
    public byte[] getContentHash() {
        return m_content.getHashValue();
    }

    @Override
    public AlgorithmIdentifier getContentHashAlgorithm() {
        return m_content.getHashAlgorithm();
    }

    public static class Factory extends PKCS7SignedContent.Factory {
        protected Factory() {
        }

        @Override
        public OID getExpectedOID() {
            return PKCS7_CONTENT_TYPE_OID;
        }

        @Override
        public PKCS7SignedContent parse(ASN1Decoder derIn) throws ParsingException {
            SPCIndirectData idata = SPCIndirectData.FACT.parse(derIn);

            return new PKCS7SignedContentAuthenticode(idata);
        }
    }//class Factory
}//class PKCS7SignedContentAuthenticode
