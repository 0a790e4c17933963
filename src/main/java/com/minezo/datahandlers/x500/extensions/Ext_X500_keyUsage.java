/*
 * Represents the X.509 key usage extension as a bit string whose positions are named by the BitDef
 * table below. Storage, display and encoding of the flags are handled by Ext_Base_BooleanBitArray.
 * The Factory creates instances from an encoded body, from raw contents, or from bytes the caller
 * supplies. The Builder collects individual bits and then asks the Factory for the finished
 * extension.
 */
package com.minezo.datahandlers.x500.extensions;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.ASN1BitString;
import com.minezo.datahandlers.asn1.ASN1Boolean;
import com.minezo.datahandlers.asn1.ASN1OctetString;
import com.minezo.datahandlers.asn1.coder.ASN1CoderFactory;
import com.minezo.datahandlers.oid.OID;
import com.minezo.util.BitDef;

public class Ext_X500_keyUsage extends Ext_Base_BooleanBitArray
{
    public static final OID OBJID = OID.OID_X500_CE_keyUsage;
    public static final Factory FACT = new Factory();

    /**
     * This manager registers every BIT_ definition below, and it is handed to each instance so the
     * base class can name the bits that are set.
     */
    private static final BitDef.Mgr ms_bitDefs = new BitDef.Mgr();

    /**
     * Positions run from 0 to 8, so the ninth flag, decipherOnly, falls beyond a single byte of
     * the bit string.
     */
    public static final BitDef
        BIT_digitalSignature = ms_bitDefs.makeBitDef(0, "digitalSignature", "Digital Signature"),
        BIT_nonRepudiation = ms_bitDefs.makeBitDef(1, "nonRepudiation", "Nonrepudiation"),
        BIT_keyEncipherment = ms_bitDefs.makeBitDef(2, "keyEncipherment", "Key Encipherment"),
        BIT_dataEncipherment = ms_bitDefs.makeBitDef(3, "dataEncipherment", "Data Encipherment"),
        BIT_keyAgreement = ms_bitDefs.makeBitDef(4, "keyAgreement", "Key Agreement"),
        BIT_keyCertSign = ms_bitDefs.makeBitDef(5, "keyCertSign", "Certificate Signing"),
        BIT_cRLSign = ms_bitDefs.makeBitDef(6, "cRLSign", "CRL Signing"),
        BIT_encipherOnly = ms_bitDefs.makeBitDef(7, "encipherOnly", "Encrypt Only"),
        BIT_decipherOnly = ms_bitDefs.makeBitDef(8, "decipherOnly", "Decrypt Only");

    protected Ext_X500_keyUsage(final Factory fact, final ASN1Boolean critical, final ASN1BitString bits)
    {
        super(fact, critical, bits, ms_bitDefs);
    }

    public static class Factory extends Ext_Base_BooleanBitArray.Factory
    {
        private Factory()
        {
            super(OBJID);
        }

        @Override
        public X509CertExtension parseExtension(ASN1CoderFactory cf, OID oid, ASN1Boolean critical, ASN1OctetString body) throws ParsingException
        {
            return parse(cf, oid, critical, body);
        }

        public Ext_X500_keyUsage parse(ASN1CoderFactory cf, OID oid, ASN1Boolean critical, ASN1OctetString body) throws ParsingException
        {
            ASN1BitString bs = getBitString(cf, body);
            return new Ext_X500_keyUsage(this, critical, bs);
        }

        public Ext_X500_keyUsage parseFromContents(ASN1CoderFactory cf, final boolean critical, final byte[] octetStringBytes) throws ParsingException
        {
            ASN1Boolean crit = ASN1Boolean.FACT.make(critical);
            ASN1BitString bs = getBitString(cf, octetStringBytes);

            return new Ext_X500_keyUsage(this, crit, bs);
        }

        /**
         * The cast keeps only the low eight bits of the int. For example, 0x1A5 becomes the single
         * byte 0xA5, so a flag above position 7 cannot be given through this overload.
         */
        public Ext_X500_keyUsage make(final boolean critical, final int bits)
        {
            return make(critical, new byte[]{(byte)bits});
        }

        /**
         * significantBits is passed straight to ASN1BitString's makePrimitive along with the
         * bytes, unlike the overload that takes only data.
         */
        public Ext_X500_keyUsage make(final boolean critical, final byte[] bits, final int significantBits)
        {

            ASN1Boolean crit = ASN1Boolean.FACT.make(critical);
            ASN1BitString bs = ASN1BitString.FACT.makePrimitive(bits, significantBits);

            return new Ext_X500_keyUsage(this, crit, bs);
        }

        public Ext_X500_keyUsage make(final boolean critical, final byte[] data)
        {
            ASN1Boolean crit = ASN1Boolean.FACT.make(critical);
            ASN1BitString bs = ASN1BitString.FACT.make(data);

            return new Ext_X500_keyUsage(this, crit, bs);
        }

        /**
         * Each call returns a new Builder that is linked to this factory and to the given coder
         * factory.
         */
        public Builder makeBuilder(ASN1CoderFactory cf)
        {
            return new Builder(this, cf);
        }
    }

    public static class Builder extends Ext_Base_BooleanBitArray.Builder
    {
        protected Builder(Factory fact, ASN1CoderFactory cf)
        {
            super(fact, cf);
        }

        public Ext_X500_keyUsage build(final boolean critical)
        {
            // The cast relies on m_fact being the key usage Factory that was passed to the
            // constructor. The bytes and the significant-bit count collected by the base builder
            // go to the three-argument make.
            return ((Factory)m_fact).make(critical, getBytes(), getSignificantBits());
        }
    }
}
