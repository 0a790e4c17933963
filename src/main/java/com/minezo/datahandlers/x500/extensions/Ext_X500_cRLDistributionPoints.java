/*
 * Wraps a CRL distribution points structure as a certificate extension. The factory's parse
 * unwraps the body and hands the decoder to X500CRLDistributionPoints parsing, while make wraps an
 * already built structure. Both end in a constructor that keeps the structure in m_payload. emit
 * encodes that same object, and printTo prints it one indent level under the extension header.
 */
package com.minezo.datahandlers.x500.extensions;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.ASN1Boolean;
import com.minezo.datahandlers.asn1.ASN1OctetString;
import com.minezo.datahandlers.asn1.coder.ASN1CoderFactory;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;
import com.minezo.datahandlers.asn1.coder.ASN1Encoder;
import com.minezo.datahandlers.oid.OID;
import com.minezo.datahandlers.x500.X500CRLDistributionPoints;
import com.minezo.util.PrefixedStringBuffer;

/**
 * An X.509 Extension whose value is a CRL Distribution Point.
 * 
 *
 */
public class Ext_X500_cRLDistributionPoints extends X509CertExtension {


	public static class Factory extends X509CertExtension.Factory {
		
		private Factory() {
			super(Ext_X500_cRLDistributionPoints.OBJID);
		}

		@Override
		public X509CertExtension parseExtension(ASN1CoderFactory cf,
				OID oid, ASN1Boolean critical, ASN1OctetString body)
				throws ParsingException {
			return parse(cf, oid, critical, body);
		}
		
		public Ext_X500_cRLDistributionPoints parse(ASN1CoderFactory cf,
				OID oid, ASN1Boolean critical, ASN1OctetString body) throws ParsingException {
			ASN1Decoder payload = getPayload(cf, body);
			X500CRLDistributionPoints crldps = X500CRLDistributionPoints.FACT.parse(payload);
			return new Ext_X500_cRLDistributionPoints(this, critical, crldps);
		}

		/**
		 * Takes the structure as given, without re-encoding or checking it; emit later writes
		 * exactly this object.
		 */
		public Ext_X500_cRLDistributionPoints make(ASN1Boolean critical, X500CRLDistributionPoints payload) {
			return new Ext_X500_cRLDistributionPoints(this, critical, payload);
		}

		@Override
		protected void emit(ASN1Encoder out, X509CertExtension ext) {
			// The cast assumes ext was made by this factory; another extension type throws
			// ClassCastException.
			encode(out, ext, ((Ext_X500_cRLDistributionPoints)ext).m_payload);
		}
	}
	
	
	
	public static final OID					OBJID = OID.OID_X500_CE_cRLDistributionPoints;	
	public static final Ext_X500_cRLDistributionPoints.Factory FACT = new Ext_X500_cRLDistributionPoints.Factory();
	
	private final X500CRLDistributionPoints m_payload;

	protected Ext_X500_cRLDistributionPoints(Factory fact, ASN1Boolean critical, X500CRLDistributionPoints payload) {
		super(fact, critical);
		m_payload = payload;
	}

	public void printTo(PrefixedStringBuffer sb, boolean includeTag) {
		this.toStringInner(sb);
		m_payload.printTo(sb.incremented(), includeTag);
	}
	
	/**
	 * Returns the stored object itself, so callers see the parsed or supplied value.
	 */
	public X500CRLDistributionPoints getCRLDistributionPoints() {
		return m_payload;
	}
}
