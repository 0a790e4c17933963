/*
 * Represents the issuer alternative name extension, whose value is a set of general names. The
 * name handling and encoding live in Ext_Base_AltName. This file only ties them to the
 * issuerAltName OID and supplies a factory that builds this concrete type.
 */
package com.minezo.datahandlers.x500.extensions;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.ASN1Boolean;
import com.minezo.datahandlers.asn1.ASN1OctetString;
import com.minezo.datahandlers.asn1.coder.ASN1CoderFactory;
import com.minezo.datahandlers.oid.OID;
import com.minezo.datahandlers.x500.X500GeneralNames;

public class Ext_X500_issuerAltName extends Ext_Base_AltName
{
    public static final OID OBJID = OID.OID_X500_CE_issuerAltName;
    public static final Factory FACT = new Factory();

    public Ext_X500_issuerAltName(final Factory fact, final ASN1Boolean critical, final X500GeneralNames names)
    {
        super(fact, critical, names);
    }

    public static class Factory extends Ext_Base_AltName.Factory
    {
        protected Factory()
        {
            super(OBJID);
        }

        @Override
        public X509CertExtension parseExtension(ASN1CoderFactory cf, OID oid, ASN1Boolean critical, ASN1OctetString body) throws ParsingException
        {
            return parse(cf, oid, critical, body);
        }

        /**
         * getAltName, inherited from the alt-name base factory, decodes the body into general
         * names. The result is wrapped with the given critical flag.
         */
        public Ext_X500_issuerAltName parse(ASN1CoderFactory cf, OID oid, ASN1Boolean critical, ASN1OctetString body) throws ParsingException
        {
            X500GeneralNames gns = getAltName(cf, body);
            return new Ext_X500_issuerAltName(this, critical, gns);
        }
    }
}
