/*
 * Models the authority key identifier extension as three optional parts: a key identifier, issuer
 * general names and an issuer serial number. The factory's parse decodes the body's SEQUENCE by
 * context tags [0], [1] and [2] into those parts, leaving absent ones null. emit rebuilds a
 * SEQUENCE holding only the non-null parts in that same order, and printTo likewise skips null
 * parts.
 */
package com.minezo.datahandlers.x500.extensions;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.ASN1Boolean;
import com.minezo.datahandlers.asn1.ASN1Collection;
import com.minezo.datahandlers.asn1.ASN1Integer;
import com.minezo.datahandlers.asn1.ASN1ObjectIdentifier;
import com.minezo.datahandlers.asn1.ASN1OctetString;
import com.minezo.datahandlers.asn1.ASN1Sequence;
import com.minezo.datahandlers.asn1.ASN1Tag;
import com.minezo.datahandlers.asn1.coder.ASN1CoderFactory;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;
import com.minezo.datahandlers.asn1.coder.ASN1Encoder;
import com.minezo.datahandlers.oid.OID;
import com.minezo.datahandlers.x500.X500GeneralNames;
import com.minezo.datahandlers.x500.X500ParsingException;
import com.minezo.util.PrefixedStringBuffer;

public class Ext_X500_authorityKeyIdentifier extends X509CertExtension {

	public static class Factory extends X509CertExtension.Factory {
		
		protected Factory() {
			super(Ext_X500_authorityKeyIdentifier.OBJID);
		}
		
		@Override
		protected void emit(ASN1Encoder out, X509CertExtension ext) {
			Ext_X500_authorityKeyIdentifier authExt = (Ext_X500_authorityKeyIdentifier)ext;
			// Components are added in key ID, issuer, serial order and nulls are skipped, so an
			// extension with all three null encodes as an empty SEQUENCE.
			ASN1Collection.Builder seqBuilder = ASN1Sequence.FACT.makeBuilder();
			if (null != authExt.m_keyID) {
				seqBuilder.addComponent(authExt.m_keyID);
			}
			if (null != authExt.m_authorityCertIssuer) {
				seqBuilder.addComponent(authExt.m_authorityCertIssuer);
			}
			if (null != authExt.m_authorityCertSerialNumber) {
				seqBuilder.addComponent(authExt.m_authorityCertSerialNumber);
			}
			encode(out, ext, seqBuilder.buildIt());
		}
	

	@Override
	public X509CertExtension parseExtension(ASN1CoderFactory cf, OID oid,
			ASN1Boolean critical, ASN1OctetString body) throws ParsingException {
		return parse(cf, oid, critical, body);
	}

	public Ext_X500_authorityKeyIdentifier parse(ASN1CoderFactory cf,
			OID oid, ASN1Boolean critical, ASN1OctetString body) throws ParsingException {
		ASN1Decoder payload = getPayload(cf, body);
		// The payload must start with a SEQUENCE tag; its contents are then walked through a
		// separate decoder.
		payload.tagConsumeAndCheck(ASN1Tag.TAG_Sequence);
		ASN1Decoder contents = payload.getContentsDecoder();
		ASN1OctetString keyID = null;
		X500GeneralNames certIssuer = null;
		ASN1Integer certSN = null;
		// Stops at the end of the contents or, for an indefinite-length encoding, at the
		// end-of-contents marker, which is consumed after the loop.
		while (contents.hasMore() && !contents.checkTag(ASN1Tag.TAG_INDEFLENGTH_END)) {
			ASN1Tag tag1 = contents.getTag();
			// Only context-specific tags are accepted; a tag of any other class fails the whole
			// parse.
			if (!tag1.isContextClass()) {
				throw new X500ParsingException("Unrecognized component tag for authorityKeyIdentifier: " + tag1);
			}
			// Tags are matched in any order, and a repeated tag overwrites the earlier value; for
			// example, two [0] parts leave only the second key ID.
			switch(tag1.getContext()) {
				case 0:
					keyID = ASN1OctetString.FACT.parse(contents, tag1);
					break;
				case 1:
					certIssuer = X500GeneralNames.FACT.parseInner(contents.getContents(), tag1);
					break;
				case 2:
					certSN = ASN1Integer.FACT.parse(contents, tag1);
					break;
				default:
					throw new X500ParsingException("Unrecognized context tag for authorityKeyIdentifier: " + tag1);
			}
		}
		contents.consumeIndefLenTerminator();
		return new Ext_X500_authorityKeyIdentifier(this, critical, keyID, certIssuer, certSN);
	}
	
	/**
	 * Builds from already decoded parts. Any of them may be null and is then left out of emit and
	 * printTo.
	 */
	public Ext_X500_authorityKeyIdentifier make(
			ASN1ObjectIdentifier oid, ASN1Boolean critical, ASN1OctetString keyID, X500GeneralNames certIssuer, ASN1Integer certSN) {
		return new Ext_X500_authorityKeyIdentifier(this, critical, keyID, certIssuer, certSN);
	}
	}

	public static final OID OBJID = OID.OID_X500_CE_authorityKeyIdentifier;
	
	public static final Ext_X500_authorityKeyIdentifier.Factory FACT = new Ext_X500_authorityKeyIdentifier.Factory();
	
	
	protected final ASN1OctetString				m_keyID;
	private final X500GeneralNames				m_authorityCertIssuer;
	private final ASN1Integer					m_authorityCertSerialNumber;

	protected Ext_X500_authorityKeyIdentifier(Factory fact, ASN1Boolean critical,
			ASN1OctetString keyID,
			X500GeneralNames authorityCertIssuer,
			ASN1Integer authorityCertSerialNumber) {
		super(fact, critical);
		m_keyID = keyID;
		m_authorityCertIssuer = authorityCertIssuer;
		m_authorityCertSerialNumber = authorityCertSerialNumber;
	}

	public void printTo(PrefixedStringBuffer sb, boolean includeTag) {
		this.toStringInner(sb);
		PrefixedStringBuffer sb2 = sb.incremented();
		// Each present part gets a label line and is printed one level deeper than its label.
		if (null != m_keyID) {
			sb2.lineEnd().append("Key ID:").appendln();
			m_keyID.printTo(sb2.incremented(), includeTag);
		}
		if (null != m_authorityCertIssuer) {
			sb2.lineEnd().append("Certificate Issuer").appendln();
			m_authorityCertIssuer.printTo(sb2.incremented(), includeTag);
		}
		if (null != m_authorityCertSerialNumber) {
			sb2.lineEnd().append("Certificate Serial Number").appendln();
			m_authorityCertSerialNumber.printTo(sb2.incremented(), includeTag);
		}
		sb2.lineEnd();
	}
	
}
