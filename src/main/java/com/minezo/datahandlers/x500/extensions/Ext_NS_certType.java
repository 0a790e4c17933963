/*
 * Models the Netscape certificate type extension as a bit array. Its Factory decodes the body's
 * BIT STRING from an ASN1OctetString or from raw octet-string bytes, or builds one from an int.
 * Every path ends in the same constructor, which attaches the shared ms_bitDefs table. The eight
 * BitDef constants register bit positions 0 to 7 with display names in that table during class
 * initialization.
 */
package com.minezo.datahandlers.x500.extensions;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.ASN1BitString;
import com.minezo.datahandlers.asn1.ASN1Boolean;
import com.minezo.datahandlers.asn1.ASN1ObjectIdentifier;
import com.minezo.datahandlers.asn1.ASN1OctetString;
import com.minezo.datahandlers.asn1.coder.ASN1CoderFactory;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;
import com.minezo.datahandlers.oid.OID;
import com.minezo.util.BitDef;

/**
 * An X.509 Extension whose value is a Netscape certtype.
 * 
 *
 */
public class Ext_NS_certType extends Ext_Base_BooleanBitArray {

	
	public static class Factory extends Ext_Base_BooleanBitArray.Factory {
		
		private Factory() {
			super(Ext_NS_certType.OBJID);
		}

		@Override
		public X509CertExtension parseExtension(ASN1CoderFactory cf,
				OID oid, ASN1Boolean critical, ASN1OctetString body)
				throws ParsingException {
			return parse(cf, oid, critical, body);
		}
		
		public Ext_NS_certType parse(ASN1CoderFactory cf,
				OID oid, ASN1Boolean critical, ASN1OctetString body) throws ParsingException {
			ASN1Decoder payload = getPayload(cf, body);
			ASN1BitString bs = payload.getBitString();
			return new Ext_NS_certType(this, critical, bs);
		}
		
		public Ext_NS_certType parseFromContents(ASN1CoderFactory cf,
				boolean critical, byte[] octetStringBytes) throws ParsingException {
			// The constructor takes an ASN1Boolean, so the plain flag is wrapped first.
			ASN1Boolean crit = ASN1Boolean.FACT.make(critical);
			ASN1BitString bs = getBitString(cf, octetStringBytes);
			return new Ext_NS_certType(this, crit, bs);
		}
		
		public Ext_NS_certType make(ASN1ObjectIdentifier oid, ASN1Boolean critical, int bits) {
			// The cast keeps only the low eight bits of the argument, giving a one-byte bit
			// string; for example 0x1A3 becomes the single byte 0xA3.
			ASN1BitString bs = ASN1BitString.FACT.make(new byte[] { (byte)bits});
			return new Ext_NS_certType(this, critical, bs);
		}
	}
	
	
	public static final OID					OBJID = OID.OID_NS_certType;	
	public static final Ext_NS_certType.Factory FACT = new Ext_NS_certType.Factory();
	
	/**
	 * Shared by every instance. The BitDef constants below fill it as the class initializes, and
	 * the constructor hands it to the base for naming bits.
	 */
	private static final BitDef.Mgr ms_bitDefs = new BitDef.Mgr();
	
	public static final BitDef BIT_sslClient = ms_bitDefs.makeBitDef(0,"SSL Client");
	
	public static final BitDef BIT_sslServer = ms_bitDefs.makeBitDef(1,"SSL Server");
	
	public static final BitDef BIT_smime = ms_bitDefs.makeBitDef(2,"S/MINE");
	
	public static final BitDef BIT_objectSigning = ms_bitDefs.makeBitDef(3,"Object Signing");
	
	public static final BitDef BIT_RESERVED = ms_bitDefs.makeBitDef(4,"RESERVED");
	
	public static final BitDef BIT_sslCA = ms_bitDefs.makeBitDef(5,"SSL CA");
	
	public static final BitDef BIT_smimeCA = ms_bitDefs.makeBitDef(6,"S/MIME CA");
	
	public static final BitDef BIT_objectSigningCA = ms_bitDefs.makeBitDef(7,"Object Signing CA");

	

	protected Ext_NS_certType(Factory fact, ASN1Boolean critical, ASN1BitString bits) {
		super(fact, critical, bits, ms_bitDefs);
	}
	
}
