/*
 * Serves as the base for extensions whose value is a BIT STRING of named flags. Factory subclasses
 * decode the body into an ASN1BitString through getBitString, from either an OCTET STRING or its
 * raw bytes, and emit writes the stored bit string back. Each extension keeps both the encoded bit
 * string and a BitSetByteArray view of it. A BitDef.Mgr supplied by the subclass names the bits
 * for isSet and the describe methods.
 */
package com.minezo.datahandlers.x500.extensions;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.ASN1BitString;
import com.minezo.datahandlers.asn1.ASN1Boolean;
import com.minezo.datahandlers.asn1.ASN1OctetString;
import com.minezo.datahandlers.asn1.coder.ASN1CoderFactory;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;
import com.minezo.datahandlers.asn1.coder.ASN1Encoder;
import com.minezo.datahandlers.oid.OID;
import com.minezo.util.BitDef;
import com.minezo.util.BitSetByteArray;
import com.minezo.util.PrefixedStringBuffer;

public abstract class Ext_Base_BooleanBitArray extends X509CertExtension {

	
	public static abstract class Factory extends X509CertExtension.Factory {
		
		protected Factory(OID objid) {
			super(objid);
		}

		@Override
		protected void emit(ASN1Encoder out, X509CertExtension ext) {
			Ext_Base_BooleanBitArray boolExt = (Ext_Base_BooleanBitArray)ext;
			encode(out, ext, boolExt.m_bits);
		}
		
		protected ASN1BitString getBitString(ASN1CoderFactory cf, ASN1OctetString body) throws ParsingException {
			ASN1Decoder payload = getPayload(cf, body);
			ASN1BitString bitstring = payload.getBitString();
			return bitstring;
		}
		
		protected ASN1BitString getBitString(ASN1CoderFactory cf, byte[] octetStringBytes) throws ParsingException {
			ASN1Decoder payload = getPayload(cf, octetStringBytes);
			ASN1BitString bitstring = payload.getBitString();
			return bitstring;
		}
	}
	
	public static abstract class Builder extends X509CertExtension.Builder {

		/**
		 * Collects bits set by setBit; subclasses read them back as bytes plus a significant-bit
		 * count.
		 */
		protected final BitSetByteArray m_bitData = new BitSetByteArray();
		
		protected Builder(Factory fact, ASN1CoderFactory cf) {
			super(fact, cf);
		}
		
		public void setBit(BitDef bit) {
			m_bitData.setBit(bit);
		}
		
		protected byte[] getBytes() {
			return m_bitData.getBytes();
		}
		
		protected int getSignificantBits() {
			return m_bitData.getSignificantBits();
		}
	
	}
	
	protected final ASN1BitString m_bits;
	protected final BitSetByteArray m_bitData;
	protected final BitDef.Mgr m_bitDefs;

	/**
	 * Derives the bit view from the string's raw bytes and its count of unused bits in the final
	 * byte, so both fields describe the same value.
	 */
	protected Ext_Base_BooleanBitArray(Factory fact, ASN1Boolean critical, ASN1BitString bits, BitDef.Mgr bitDefs) {
		super(fact, critical);
		m_bits = bits;
		m_bitData = new BitSetByteArray(m_bits.getRawStringData(), m_bits.getUnusedBitsInFinalByte());
		m_bitDefs = bitDefs;
	}
	
	/**
	 * Stores the given view as is, with no check against bits. Since emit writes m_bits while
	 * isSet and the describe methods read m_bitData, callers must pass matching values.
	 */
	protected Ext_Base_BooleanBitArray(Factory fact, ASN1Boolean critical, ASN1BitString bits, BitSetByteArray bitData, BitDef.Mgr bitDefs) {
		super(fact, critical);
		m_bits = bits;
		m_bitData = bitData;
		m_bitDefs = bitDefs;
	}

	public boolean isSet(BitDef bd) {
		return m_bitData.isSet(bd);
	}
	
	public void printTo(PrefixedStringBuffer sb, boolean includeTag) {
		this.toStringInner(sb);
		m_bitDefs.describeBitsSet(sb.incremented(), m_bitData);
	}
	
	public String describeBitsSet() {
		PrefixedStringBuffer sb = new PrefixedStringBuffer();
		describeBitsSet(sb);
		return sb.toString();
	}
	
	public void describeBitsSet(PrefixedStringBuffer sb)  {
		m_bitDefs.describeBitsSet(sb, m_bitData);
	}
	
	public String describeBitsSetLongForm() {
		PrefixedStringBuffer sb = new PrefixedStringBuffer();
		describeBitsSetLongForm(sb);
		return sb.toString();
	}
	
	
	/**
	 * Passing true asks the manager for the long form of each bit that is set.
	 */
	public void describeBitsSetLongForm(PrefixedStringBuffer sb)  {
		m_bitDefs.describeBitsSet(sb, m_bitData, true);
	}
}
