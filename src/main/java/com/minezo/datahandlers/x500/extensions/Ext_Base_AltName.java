/*
 * Serves as the base for certificate extensions whose value is a GeneralNames list. A subclass
 * factory decodes the extension body through getAltName, which unwraps the payload and parses it
 * as GeneralNames. The result is stored once in m_names, and emit writes those same names back
 * through encode, so parsing and encoding share one field.
 */
package com.minezo.datahandlers.x500.extensions;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.ASN1Boolean;
import com.minezo.datahandlers.asn1.ASN1OctetString;
import com.minezo.datahandlers.asn1.coder.ASN1CoderFactory;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;
import com.minezo.datahandlers.asn1.coder.ASN1Encoder;
import com.minezo.datahandlers.oid.OID;
import com.minezo.datahandlers.x500.X500GeneralNames;
import com.minezo.util.PrefixedStringBuffer;

public abstract class Ext_Base_AltName extends X509CertExtension {


	public static abstract class Factory extends X509CertExtension.Factory {
		
		protected Factory(OID objid) {
			super(objid);
		}
		
		@Override
		protected void emit(ASN1Encoder out, X509CertExtension ext) {
			// The cast requires that this factory is only handed extensions derived from this
			// class; any other type throws ClassCastException.
			Ext_Base_AltName altNameExt = (Ext_Base_AltName)ext;
			encode(out, ext, altNameExt.m_names);
		}

		protected X500GeneralNames getAltName(ASN1CoderFactory cf, ASN1OctetString body) throws ParsingException {
			ASN1Decoder payload = getPayload(cf, body);
			X500GeneralNames genNames = X500GeneralNames.FACT.parse(payload);
			return genNames;
		}
		
	}
	
	protected final X500GeneralNames m_names;

	public void printTo(PrefixedStringBuffer sb, boolean includeTag) {
		this.toStringInner(sb);
		m_names.printTo(sb.incremented(), includeTag);
	}
	
	protected Ext_Base_AltName(Factory fact, ASN1Boolean critical, X500GeneralNames names) {
		super(fact, critical);
		m_names = names;
	}


}
