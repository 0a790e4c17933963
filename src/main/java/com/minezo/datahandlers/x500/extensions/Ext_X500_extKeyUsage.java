/*
 * Models an X.509 extended key usage extension whose value is an ASN.1 sequence of purpose
 * identifiers, and turns those purposes into readable text. The nested Factory creates instances
 * by decoding an extension body (parse, parseFromContents) or from a sequence the caller already
 * has (make). It writes them back out through emit. printTo and describeTo both get their labels
 * from describePurpose, which tries the local table first, then the OID registry's simple
 * description, then the dotted form.
 */
package com.minezo.datahandlers.x500.extensions;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.ASN1Base;
import com.minezo.datahandlers.asn1.ASN1Boolean;
import com.minezo.datahandlers.asn1.ASN1Object;
import com.minezo.datahandlers.asn1.ASN1ObjectIdentifier;
import com.minezo.datahandlers.asn1.ASN1OctetString;
import com.minezo.datahandlers.asn1.ASN1Sequence;
import com.minezo.datahandlers.asn1.ASN1Tag;
import com.minezo.datahandlers.asn1.coder.ASN1CoderFactory;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;
import com.minezo.datahandlers.asn1.coder.ASN1Encoder;
import com.minezo.datahandlers.oid.OID;
import com.minezo.util.PrefixedStringBuffer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Ext_X500_extKeyUsage extends X509CertExtension
{
    public static final OID OBJID = OID.OID_X500_CE_extKeyUsage;
    public static final Factory FACT = new Factory();
    /**
     * Filled once when the class loads. An entry here wins over OID.getSimpleDesc in
     * describePurpose, so the Microsoft-specific purposes get the labels written here.
     */
    private static final Map<OID, String> ms_oid2desc = initDescs();

    /**
     * Holds the sequence exactly as parsed or as passed to make. contains, printTo, describeTo and
     * the factory's emit all read this same object.
     */
    protected final ASN1Sequence m_purposes;

    private static Map<OID, String> initDescs()
    {
        Map<OID, String> oid2desc = new HashMap<OID, String>();
        oid2desc.put(OID.OID_PKIX_KP_serverAuth, "Server Authentication");
        oid2desc.put(OID.OID_PKIX_KP_clientAuth, "Client Authentication");
        oid2desc.put(OID.OID_PKIX_KP_codeSigning, "Code Signing");
        oid2desc.put(OID.OID_PKIX_KP_emailProtection, "Email Protection");
        oid2desc.put(OID.OID_PKIX_KP_timeStamping, "Time Stamping");
        oid2desc.put(OID.OID_PKIX_KP_OCSPSigning, "OCSP Signing");
        oid2desc.put(OID.OID_MS_AC_SPC_individualSpKeyPurpose, "MS Authenticode Individual Code Signing");
        oid2desc.put(OID.OID_MS_AC_SPC_commercialSpKeyPurpose, "MS Authenticode Commercial Code Signing");
        oid2desc.put(OID.OID_MS_C20_SGC_usageCTLSign, "MS Certificate Trust List Signing");
        oid2desc.put(OID.OID_MS_C20_SGC_usageTimestampSign, "MS Timestamp Signing");
        return oid2desc;
    }

    protected Ext_X500_extKeyUsage(final Factory fact, final ASN1Boolean critical, final ASN1Sequence purposes)
    {
        super(fact, critical);
        m_purposes = purposes;
    }

    /**
     * Membership is decided entirely by ASN1Sequence.contains, so its matching rules apply here.
     */
    public boolean contains(final ASN1Object obj)
    {
        return m_purposes.contains(obj);
    }

    /**
     * Writes the common extension header, then one indented line per component. Identifier
     * components are replaced by their describePurpose label, and any other component prints
     * itself with its tag.
     */
    public void printTo(final PrefixedStringBuffer sb, final boolean includeTag)
    {
        toStringInner(sb);

        PrefixedStringBuffer psb2 = sb.incremented();
        for (final Iterator<ASN1Base> it = m_purposes.getComponents(); it.hasNext();)
        {
            final ASN1Base obj = it.next();

            if (obj instanceof ASN1ObjectIdentifier)
            {
                String desc = describePurpose((ASN1ObjectIdentifier)obj);
                psb2.append(desc);
            }
            else obj.printTo(psb2, true);

            psb2.lineEnd();
        }
    }

    public String describe()
    {
        final PrefixedStringBuffer sb = new PrefixedStringBuffer();
        describeTo(sb);
        return sb.toString();
    }

    public void describeTo(final PrefixedStringBuffer sb)
    {
        // The separator is empty for the first label and becomes ", " after it, so two purposes
        // give "Server Authentication, Code Signing" with no leading comma. Components that are
        // not identifiers are skipped and do not move the separator on.
        String sep = "";
        for (final Iterator<ASN1Base> it = m_purposes.getComponents(); it.hasNext();)
        {
            final ASN1Base obj = it.next();

            if (!(obj instanceof ASN1ObjectIdentifier))
                continue;

            String desc = describePurpose((ASN1ObjectIdentifier)obj);

            sb.append(sep).append(desc);
            sep = ", ";
        }
    }

    /**
     * An identifier that OID.FACT does not know returns its dotted form at once. A known OID with
     * no table entry and no simple description also ends with the dotted form, so the result is
     * never null.
     */
    private String describePurpose(final ASN1ObjectIdentifier objid)
    {
        OID oid = OID.FACT.get(objid);

        if (null == oid)
            return objid.getDotForm();

        String desc = ms_oid2desc.get(oid);

        if (null == desc)
            desc = oid.getSimpleDesc();

        if (null == desc)
            desc = objid.getDotForm();

        return desc;
    }

    /**
     * FACT is the only instance this file creates, and its constructor ties it to OBJID.
     */
    public static class Factory extends X509CertExtension.Factory
    {
        protected Factory()
        {
            super(OBJID);
        }

        @Override
        protected void emit( ASN1Encoder out, X509CertExtension ext)
        {
            // The cast assumes that ext was produced by this factory, so it is an extended key
            // usage instance.
            encode(out, ext, ((Ext_X500_extKeyUsage)ext).m_purposes);
        }

        @Override
        public X509CertExtension parseExtension(ASN1CoderFactory cf, OID oid, ASN1Boolean critical, ASN1OctetString body) throws ParsingException
        {
            return parse(cf, oid, critical, body);
        }

        /**
         * The body's payload must begin with a SEQUENCE tag. tagConsumeAndCheck reads that tag
         * before ASN1Sequence.FACT parses the contents, and a different tag ends the call with a
         * ParsingException.
         */
        public Ext_X500_extKeyUsage parse(ASN1CoderFactory cf, OID oid, ASN1Boolean critical, ASN1OctetString body) throws ParsingException
        {
            ASN1Decoder payload = getPayload(cf, body);
            ASN1Tag tag = payload.tagConsumeAndCheck(ASN1Tag.TAG_Sequence);
            ASN1Sequence seq = (ASN1Sequence)ASN1Sequence.FACT.parse(payload, tag);

            return new Ext_X500_extKeyUsage(this, critical, seq);
        }

        /**
         * Takes the raw bytes inside the extension's octet string and a plain boolean, and wraps
         * the boolean as an ASN1Boolean before building the instance.
         */
        public Ext_X500_extKeyUsage parseFromContents(ASN1CoderFactory cf, final boolean critical, final byte[] octetStringBytes) throws ParsingException
        {
            ASN1Boolean crit = ASN1Boolean.FACT.make(critical);
            ASN1Sequence seq = getSequence(cf, octetStringBytes);

            return new Ext_X500_extKeyUsage(this, crit, seq);
        }

        public Ext_X500_extKeyUsage make(final boolean critical, final ASN1Sequence purposes)
        {
            ASN1Boolean crit = ASN1Boolean.FACT.make(critical);

            return new Ext_X500_extKeyUsage(this, crit, purposes);
        }

        protected ASN1Sequence getSequence(ASN1CoderFactory cf, byte[] octetStringBytes) throws ParsingException
        {
            ASN1Decoder payload = getPayload(cf, octetStringBytes);
            return payload.getSequence();
        }
    }
}
