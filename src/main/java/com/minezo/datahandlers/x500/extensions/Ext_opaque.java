/*
 * Holds an extension that has no dedicated class, keeping its OID and its undecoded value side by
 * side. A Factory is made per OID on request and stores the body without looking inside it. emit
 * writes the stored bytes back unchanged inside the extension's container.
 */
package com.minezo.datahandlers.x500.extensions;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.ASN1Boolean;
import com.minezo.datahandlers.asn1.ASN1Object;
import com.minezo.datahandlers.asn1.ASN1OctetString;
import com.minezo.datahandlers.asn1.coder.ASN1CoderFactory;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;
import com.minezo.datahandlers.asn1.coder.ASN1Encoder;
import com.minezo.datahandlers.oid.OID;
import com.minezo.datahandlers.x500.X500SLog;
import com.minezo.util.Hex;
import com.minezo.util.PrefixedStringBuffer;

/**
 * An extension that isn't explicitly supported by the cert library.
 * Its value is provided as an opaque blob of raw data.
 */
public class Ext_opaque extends X509CertExtension
{
    /**
     * Stored on each instance so that getOID reports the extension's own identifier.
     */
    private final OID m_oid;
    private final ASN1OctetString m_rawValue;

    protected Ext_opaque(final Factory fact, final OID oid, final ASN1Boolean critical, final ASN1OctetString rawValue)
    {
        super(fact, critical);
        m_oid = oid;
        m_rawValue = rawValue;
    }

    @Override
    public OID getOID()
    {
        return m_oid;
    }

    /**
     * Always writes a hex dump of the raw value first, then tries to decode those bytes as one
     * ASN.1 object and print it. If decoding fails, a warning is logged and the hex dump is the
     * only output.
     */
    public void printTo(final PrefixedStringBuffer sb, final boolean includeTag)
    {
        toStringInner(sb);

        final PrefixedStringBuffer sb2 = sb.incremented();
        final byte[] rawData = m_rawValue.getRawStringData();
        Hex.encodeFormatted(sb2, rawData);

        final ASN1Decoder dd = ASN1CoderFactory.getDefault().makeDecoder(rawData);

        try
        {
            final ASN1Object obj = dd.getObject();
            obj.printTo(sb2, includeTag);
            sb2.lineEnd();
        }
        catch (ParsingException ex)
        {
            X500SLog.loggers.warn.log("Failed to parse extension data", new Object[]{ex});
        }
    }

    @Override
    public boolean isOpaque()
    {
        return true;
    }

    public static class Factory extends X509CertExtension.Factory
    {
        /**
         * Unlike the singleton FACT of the specific extensions, each call creates a separate
         * factory bound to the OID it is given.
         */
        public static Factory makeFactory(final OID oid)
        {
            return new Factory(oid);
        }

        private Factory(final OID oid)
        {
            super(oid);
        }

        @Override
        public X509CertExtension parseExtension(ASN1CoderFactory cf, OID oid, ASN1Boolean critical, ASN1OctetString body) throws ParsingException
        {
            return parse(oid, critical, body);
        }

        /**
         * The body is not parsed at all, so malformed content is accepted here and shows up only
         * when printTo tries to decode it.
         */
        public Ext_opaque parse(final OID oid, final ASN1Boolean critical, final ASN1OctetString body) throws ParsingException
        {
            return new Ext_opaque(this, oid, critical, body);
        }

        public Ext_opaque make(final OID oid, final ASN1Boolean critical, final ASN1OctetString rawValue)
        {
            return new Ext_opaque(this, oid, critical, rawValue);
        }

        @Override
        protected void emit(final ASN1Encoder out, final X509CertExtension ext)
        {
            // encodeContainer prepares the container that the extension's fields are written into.
            // The raw value is then emitted into that container unchanged, and the whole container
            // is placed under the extension's base tag.
            final ASN1Encoder seq = encodeContainer(out.getFactory(), ext);
            ((Ext_opaque)ext).m_rawValue.emit(seq);
            out.putTaggedAggregate(ext.getBaseTag(), seq);
        }
    }
}
