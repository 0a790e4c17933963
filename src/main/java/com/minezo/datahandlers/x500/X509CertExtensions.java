package com.minezo.datahandlers.x500;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.ASN1Boolean;
import com.minezo.datahandlers.asn1.ASN1CompositeBase;
import com.minezo.datahandlers.asn1.ASN1ObjectIdentifier;
import com.minezo.datahandlers.asn1.ASN1OctetString;
import com.minezo.datahandlers.asn1.ASN1Tag;
import com.minezo.datahandlers.asn1.coder.ASN1CoderFactory;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;
import com.minezo.datahandlers.asn1.coder.ASN1Encoder;
import com.minezo.datahandlers.oid.OID;
import com.minezo.datahandlers.x500.extensions.Ext_NS_certType;
import com.minezo.datahandlers.x500.extensions.Ext_X500_authorityKeyIdentifier;
import com.minezo.datahandlers.x500.extensions.Ext_X500_basicConstraints;
import com.minezo.datahandlers.x500.extensions.Ext_X500_cRLDistributionPoints;
import com.minezo.datahandlers.x500.extensions.Ext_X500_extKeyUsage;
import com.minezo.datahandlers.x500.extensions.Ext_X500_keyUsage;
import com.minezo.datahandlers.x500.extensions.Ext_X500_subjectAltName;
import com.minezo.datahandlers.x500.extensions.Ext_X500_subjectKeyIdentifier;
import com.minezo.datahandlers.x500.extensions.Ext_opaque;
import com.minezo.datahandlers.x500.extensions.X509CertExtension;
import com.minezo.util.PrefixedStringBuffer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class X509CertExtensions extends ASN1CompositeBase {
    public static final Factory FACT = new Factory();


    /**
     * In insertion order, so iteration and emit keep the order of parsing or adding; the two
     * critical maps are unordered subsets of it.
     */
    private final Map<OID, X509CertExtension> m_extensions;
    private final Map<OID, X509CertExtension> m_knownCriticalExtensions;
    private final Map<OID, X509CertExtension> m_opaqueCriticalExtensions;


    private X509CertExtensions(
            final Factory fact,
            final Map<OID, X509CertExtension> extensions,
            final Map<OID, X509CertExtension> knownCriticalExtensions,
            Map<OID, X509CertExtension> opaqueCriticalExtensions)
    {
        super(fact, ASN1Tag.TAG_Sequence);
        m_extensions = extensions;
        m_knownCriticalExtensions = knownCriticalExtensions;
        m_opaqueCriticalExtensions = opaqueCriticalExtensions;
    }

    /**
     * Iterator over all X509Extension in this collection.
     * @return an Iterator for all X509Extension in this collection.
     */
    public Iterator<X509CertExtension> getExtensions() {
        return m_extensions.values().iterator();
    }

    /**
     * Returns a map of extensions known by this class containing the entries
     * of both the known and the opaque critical extensions.
     *
     * @return a map of extensions known by this class containing the entries
     * of both the known and the opaque critical extensions.
     */
    public Map<OID, X509CertExtension> getCriticalExtensions() {
        final int size = m_knownCriticalExtensions.size() + m_opaqueCriticalExtensions.size();
        // Pre-sized to the combined count; if an OID is in both maps, the opaque entry is kept
        // because it is put last.
        final Map<OID, X509CertExtension> extensions = new HashMap<OID, X509CertExtension>(size);

        // last put wins
        extensions.putAll(m_knownCriticalExtensions);
        extensions.putAll(m_opaqueCriticalExtensions);

        return extensions;
    }

    public boolean hasCriticalExtensions() {
        // True when either critical map has an entry; non-critical extensions never count.
        return 0 < m_knownCriticalExtensions.size() || 0 < m_opaqueCriticalExtensions.size();
    }

    public boolean hasOpaqueCriticalExtensions() { return 0 < m_opaqueCriticalExtensions.size(); }

    /**
     * Obtain an extension identified by an ASN1ObjectID, return null if not found.
     *
     * @param aoid the ASN1ObjectID specifying the OID of the extension
     * @return an X509CertExtension specific to aoid,  or null if not found
     */
    public X509CertExtension get(ASN1ObjectIdentifier aoid) {
        final OID oid = OID.FACT.get(aoid);
        // An OID that OID.FACT does not know cannot be a key in the map, so the lookup is skipped.
        if (null == oid) return null;
        return m_extensions.get(oid);
    }

    public X509CertExtension get(OID oid) {
        return m_extensions.get(oid);
    }

    private static <T> T typed(X509CertExtension ext, Class<T> cls) {
        return cls.isInstance(ext) ? cls.cast(ext) : null;
    }

    public Ext_X500_basicConstraints getBasicConstraints() {
        // An extension that fell back to the opaque handler is not the typed class, so these
        // getters return null for it.
        return typed(get(Ext_X500_basicConstraints.OBJID), Ext_X500_basicConstraints.class);
    }

    /**
     * Return the CRL distribution points for an X509Cert.
     *
     * @return the CRL, or null if no extension found
     */
    public Ext_X500_cRLDistributionPoints getCRLDistributionPoints() {
        return typed(get(Ext_X500_cRLDistributionPoints.OBJID), Ext_X500_cRLDistributionPoints.class);
    }

    public Ext_X500_keyUsage getKeyUsage() { return typed(get(Ext_X500_keyUsage.OBJID), Ext_X500_keyUsage.class); }

    public Ext_X500_extKeyUsage getExtKeyUsage() { return typed(get(Ext_X500_extKeyUsage.OBJID), Ext_X500_extKeyUsage.class); }

    public Ext_X500_subjectAltName getSubjectAltName() {
        return typed(get(Ext_X500_subjectAltName.OBJID), Ext_X500_subjectAltName.class);
    }

    public Ext_NS_certType getNSCertType() { return typed(get(Ext_NS_certType.OBJID), Ext_NS_certType.class); }

    public Ext_X500_authorityKeyIdentifier getAuthorityKeyIdentifier() {
        return typed(get(Ext_X500_authorityKeyIdentifier.OBJID), Ext_X500_authorityKeyIdentifier.class);
    }

    public Ext_X500_subjectKeyIdentifier getSubjectKeyIdentifier() {
        return typed(get(Ext_X500_subjectKeyIdentifier.OBJID), Ext_X500_subjectKeyIdentifier.class);
    }

    public int getCount() {
        return m_extensions.size();
    }

    public void emit(ASN1Encoder out) {
        ((Factory) getFactory()).emit(out, this);
    }

    public void printTo(PrefixedStringBuffer sb, boolean includeTag) {
        sb.append("X509CertExtensions").appendln();
        final PrefixedStringBuffer s1 = sb.incremented();
        for (X509CertExtension ext : m_extensions.values()) {
            ext.printTo(s1, includeTag);
            s1.lineEnd();
        }
    }

    /**
     * This class is responsible for parsing X509 certificate extensions.
     */
    public static class Factory extends ASN1CompositeBase.Factory {
        protected Factory() { }

        public X509CertExtensions parse(ASN1Decoder in)
            throws ParsingException
        {
            final Map<OID, X509CertExtension> extensions =
                new LinkedHashMap<OID, X509CertExtension>();

            final Map<OID, X509CertExtension> knownCriticalExtensions =
                new HashMap<OID, X509CertExtension>();

            final Map<OID, X509CertExtension> opaqueCriticalExtensions =
                new HashMap<OID, X509CertExtension>();


            // Extensions are a SEQUENCE of SEQUENCEs; the loop ends when the outer sequence has no
            // more elements, so an empty list gives empty maps.
            ASN1Decoder seq = in.unwrapSequence();

            while (seq.hasMore()) {
                final ASN1Decoder innerSeq = seq.unwrapSequence();

                final ASN1ObjectIdentifier aoid = innerSeq.getOID();
                // The critical flag is optional, so it is null when the next element is not a
                // BOOLEAN.
                final ASN1Boolean critical = getCritical(innerSeq);
                final ASN1OctetString body = innerSeq.getOctetString();


                // Unlike get(ASN1ObjectIdentifier), this uses make, so OIDs not already known
                // still get a key.
                final OID oid = OID.FACT.make(aoid);
                // The coder factory comes from the outer decoder, so extension bodies are parsed
                // with the same encoding rules.
                parseExtension(in.getFactory(),
                    oid, critical, body,
                    extensions,
                    knownCriticalExtensions,
                    opaqueCriticalExtensions);
            }
            // create extensions and return
            return new X509CertExtensions(
                this,
                extensions,
                knownCriticalExtensions,
                opaqueCriticalExtensions
            );
        }

        public void emit(ASN1Encoder out, X509CertExtensions exts) {
            final ASN1Encoder seq = out.getEncoder();
            for (X509CertExtension ext : exts.m_extensions.values()) {
                ext.emit(seq);
            }
            out.putTaggedAggregate(exts.getBaseTag(), seq);
        }

        /**
         * Returns a builder for X509 extensions.
         *
         * @return builder for X509CertExtensions list
         */
        public X509CertExtensions.Builder getBuilder(ASN1CoderFactory cf) {
            return new Builder(this, cf);
        }

        /**
         * Only peeks at the tag; the octet string is not consumed when the flag is absent.
         */
        protected ASN1Boolean getCritical(ASN1Decoder in)
            throws ParsingException
        {
            if (! in.checkTag(ASN1Tag.TAG_Boolean)) {
                return null;
            }
            return in.getBoolean();
        }

        /**
         * Instantiate an extension by class calling its factory.
         *
         * @param cf the factory used to render any subobject
         * @param oid the OID of the extension as presented by the cert
         * @param critical true if the extension is critical
         * @param body extension's specific data
         * @param extensions the map of all extensions known by X509CertExtensions
         * @param knownCriticalExtensions the map of all known critical extensions
         * @param opaqueCriticalExtensions the map of all opaque critical extensions
         */
        private void parseExtension(
            ASN1CoderFactory            cf,
            OID                        oid,
            ASN1Boolean                 critical,
            ASN1OctetString             body,
            Map<OID, X509CertExtension>    extensions,
            Map<OID, X509CertExtension>    knownCriticalExtensions,
            Map<OID, X509CertExtension>    opaqueCriticalExtensions)
        {
            X509CertExtension ext;

            final X509CertExtension.Factory fact = X509CertExtension.getFactoryFor(oid);
            try {
                // A body that fails to parse is not fatal; it is kept as an opaque extension, and
                // if that one is critical it lands in the opaque-critical map.
                ext = fact.parseExtension(cf, oid, critical, body);
            } catch (ParsingException ex) {
                X500SLog.loggers.debug.log(
                    "X509Extension data for {0} could not be parsed: " +
                        "will use opaque handler. Exception: {1}",
                    oid,
                    ex.toString());
                ext = Ext_opaque.Factory.makeFactory(oid).make(oid, critical, body);
            }

            // A repeated OID replaces the earlier entry but keeps its original position, since
            // LinkedHashMap keeps the first insertion order.
            extensions.put(oid, ext);

            // Each extension goes into exactly one critical map, chosen by isOpaque after a
            // possible fallback.
            if (ext.isCritical()) {
                if (ext.isOpaque()) {
                    opaqueCriticalExtensions.put(oid, ext);
                } else {
                    knownCriticalExtensions.put(oid, ext);
                }
            }
        }
    }

    public static class Builder extends ASN1CompositeBase.Builder {
        private final Map<OID, X509CertExtension> m_extensions =
            new LinkedHashMap<OID, X509CertExtension>();

        private final Map<OID, X509CertExtension> m_knownCriticalExtensions =
            new HashMap<OID, X509CertExtension>();
        private final Map<OID, X509CertExtension> m_opaqueCriticalExtensions =
            new HashMap<OID, X509CertExtension>();

        private final Factory m_fact;

        protected Builder(
            Factory fact,
            ASN1CoderFactory cf)
        {
            super(cf);
            m_fact = fact;
        }

        public void addExtension(X509CertExtension ext) {
            // Adding the same OID twice replaces the entry; an extension that was critical stays
            // in a critical map even if the new one is not.
            m_extensions.put(ext.getOID(), ext);
            if (ext.isCritical()) {
                if (ext.isOpaque()) {
                    m_opaqueCriticalExtensions.put(ext.getOID(), ext);
                } else {
                    m_knownCriticalExtensions.put(ext.getOID(), ext);
                }
            }
        }

        public int size() {
            return m_extensions.size();
        }

        public X509CertExtensions build() {
            // The builder's own maps are handed over without copying, so adding after build()
            // changes the built object as well.
            return new X509CertExtensions(
                m_fact,
                m_extensions,
                m_knownCriticalExtensions,
                m_opaqueCriticalExtensions);
        }
    }
}
