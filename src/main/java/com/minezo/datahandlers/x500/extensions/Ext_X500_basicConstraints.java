/*
 * Models the basic constraints extension as a CA flag and a path length limit. Parsing reads an
 * optional BOOLEAN and an optional INTEGER from a SEQUENCE. The constructor fills absent values
 * with FALSE and -1 and records in two flags whether each was present. emit uses those flags so
 * that values explicitly encoded are written back even when they equal the defaults.
 */
package com.minezo.datahandlers.x500.extensions;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.ASN1Boolean;
import com.minezo.datahandlers.asn1.ASN1Collection;
import com.minezo.datahandlers.asn1.ASN1Integer;
import com.minezo.datahandlers.asn1.ASN1OctetString;
import com.minezo.datahandlers.asn1.ASN1Sequence;
import com.minezo.datahandlers.asn1.ASN1Tag;
import com.minezo.datahandlers.asn1.coder.ASN1CoderFactory;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;
import com.minezo.datahandlers.asn1.coder.ASN1Encoder;
import com.minezo.datahandlers.oid.OID;
import com.minezo.util.PrefixedStringBuffer;

/**
 * An X.509 Extension whose value is the basicConstraints extension.
 * 
 *
 */
public class Ext_X500_basicConstraints extends X509CertExtension {

	public static class Factory extends X509CertExtension.Factory {
		
		private Factory() {
			super(Ext_X500_basicConstraints.OBJID);
		}
		
		@Override
		public X509CertExtension parseExtension(ASN1CoderFactory cf,
				OID oid, ASN1Boolean critical, ASN1OctetString body)
			throws ParsingException {
			return parse(cf, oid, critical, body);
		}
		
		public Ext_X500_basicConstraints parse(ASN1CoderFactory cf, OID oid,
				ASN1Boolean critical, ASN1OctetString body)
		throws ParsingException {
			ASN1Decoder payload = getPayload(cf, body);
			ASN1Decoder seq = payload.unwrapSequence();
			ASN1Boolean isCA = null;
			ASN1Integer pathLenConstraint = null;
			if (seq.hasMore()) {
				// The flag is optional, so a first element that is not a BOOLEAN is left for the
				// integer read below.
				if (seq.checkTag(ASN1Tag.TAG_Boolean)) {
					isCA = seq.getBoolean();
				}
				if (seq.hasMore()) {
					pathLenConstraint = seq.getInteger();
				}
			}
			return new Ext_X500_basicConstraints(this, critical, isCA, pathLenConstraint);
		}

		/**
		 * Creates a critical CA extension, and a negative argument omits the path length. For
		 * example, make(-1) stores -1 as not set, so emit writes a SEQUENCE holding only TRUE,
		 * while make(0) also writes the INTEGER 0.
		 */
		public Ext_X500_basicConstraints make(int pPathLen) {
			ASN1Boolean critical = ASN1Boolean.FACT.make(true);
			ASN1Integer pathLen = null;
			if (0 <= pPathLen) {
				pathLen = ASN1Integer.FACT.make(pPathLen);
			}
			return new Ext_X500_basicConstraints(this, critical, ASN1Boolean.TRUE, pathLen);
		}

		@Override
		public void emit(ASN1Encoder out, X509CertExtension ext) {
			Ext_X500_basicConstraints bcext = (Ext_X500_basicConstraints)ext;
			ASN1Collection.Builder bld = ASN1Sequence.FACT.makeBuilder();
			// isCA is written when it is true or when the parsed input carried it. The path length
			// is only considered inside this branch, and is written when it is zero or more or was
			// present in the input.
			if (bcext.m_isCA.getValue() || bcext.m_isCASet) {
				bld.addComponent(bcext.m_isCA);
				if (	(-1 < bcext.m_pathLengthConstraint.getIntValue() ) ||
						(bcext.m_pathLengthConstraintSet)) {
					bld.addComponent(bcext.m_pathLengthConstraint);
				}
			}
			encode(out, ext, bld.buildIt());
		}

	}

	public static final int PATH_LEN_UNLIMITED = -1;
	public static final ASN1Integer INT_PATH_LEN_UNLIMITED = ASN1Integer.MINUS_ONE;
	
	
	public static final OID					OBJID = OID.OID_X500_CE_basicConstraints;	
	public static final Ext_X500_basicConstraints.Factory FACT = new Ext_X500_basicConstraints.Factory();
	
	private final ASN1Boolean m_isCA;
	private final ASN1Integer m_pathLengthConstraint;
	private final boolean m_isCASet;
	private final boolean m_pathLengthConstraintSet;

	private Ext_X500_basicConstraints(Factory fact, ASN1Boolean critical,
			ASN1Boolean isCA,
			ASN1Integer pathLengthConstraint) {
		super(fact, critical);
		// Null means the field was absent; defaults take its place so printTo and emit never see
		// null.
		m_isCASet = null != isCA;
		m_isCA = (m_isCASet) ? isCA: ASN1Boolean.FALSE;
		m_pathLengthConstraintSet = null != pathLengthConstraint;
		m_pathLengthConstraint = (m_pathLengthConstraintSet) ? pathLengthConstraint : INT_PATH_LEN_UNLIMITED;

	}
	
	public void printTo(PrefixedStringBuffer sb, boolean includeTag) {
		this.toStringInner(sb);
		PrefixedStringBuffer sb2 = sb.incremented();
		sb2.append("isCA: ");
		m_isCA.printTo(sb2, includeTag);
		sb2.appendln();
		sb2.append("pathLengthConstraint: ");
		m_pathLengthConstraint.printTo(sb2, includeTag);
		sb2.appendln();
	}

}
