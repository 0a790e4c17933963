package com.minezo.datahandlers.asn1.strings;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.ASN1Tag;
import com.minezo.datahandlers.asn1.PureByteStringHandler;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;

/**
 *  ASN1VisibleString - a subset of printable characters defined by ISO IR #6.
 */
public class ASN1VisibleString extends ASN1ASCIIString
{
	/// Tag value for this String type. ///
	public static final ASN1Tag IMPLICIT_TAG = ASN1Tag.TAG_VisibleString;

	/// Factory for ASN1VisibleString objects. ///
	public static final Factory FACT = new Factory();

	/**
	 * Factory for making ASN1VisibleString objects. This Factory has ASN1 tag
	 * TAG_VisibleString, and class ASN1_UNIVERSAL.
	 */
	public static class Factory extends ASN1ASCIIString.Factory
	{
		/**
		 * Create a new factory.
		 */
		private Factory()
		{
			// Takes only the tag; byte encoding and checks come from the ASCII parent, except that
			// validateChars is narrowed here.
			super(IMPLICIT_TAG);
		}

		/* (non-Javadoc)
		 * @see com.minezo.datahandlers.asn1.strings.ASN1ASCIIString.Factory#parseReadableString(com.minezo.datahandlers.asn1.coder.ASN1Decoder, com.minezo.datahandlers.asn1.ASN1Tag)
		 */
		@Override
		public ASN1HumanReadableString parseReadableString(ASN1Decoder in,
														   ASN1Tag baseTag)
			throws ParsingException
		{
			// Delegates to parse so the generic factory call returns an ASN1VisibleString.
			return parse(in, baseTag);
		}

		/* (non-Javadoc)
		 * @see com.minezo.datahandlers.asn1.strings.ASN1HumanReadableString.Factory#make(java.lang.String)
		 */
		@Override
		public ASN1HumanReadableString make(String data)
		{
			// A plain String always gets the implicit tag.
			return make(getImplicitTag(), data);
		}

		/**
		 * Parse a ASN1VisibleString from the input stream.
		 *
		 * @param in ASN1Decoder to read from.
		 * @param baseTag tag of the top of an explicit tag wrapped string.
		 *
		 * @return a ASN1VisibleString object.
		 *
		 * @throws ParsingException if there is a problem parsing the value.
		 */
		public ASN1VisibleString parse(ASN1Decoder in, ASN1Tag baseTag)
			throws ParsingException
		{
			// The decoded handler becomes the string's data, tied to this factory.
			return new ASN1VisibleString(this, getHandler(in, baseTag));
		}

		/**
		 * Return a ASN1VisibleString loaded from rawData.
		 *
		 * @param baseTag tag of the top of an explicit tag wrapped string.
		 * @param rawData bytes that contain the ASN1VisibleString's contents.
		 *
		 * @return a new ASN1VisibleString object.
		 */
		public ASN1VisibleString make(ASN1Tag baseTag, byte[] rawData, int limit)
		{
			// A limit of -1 is the no-limit value the other overloads use.
			return new ASN1VisibleString(this, getHandler(baseTag, rawData, limit));
		}

		/**
		 * Return a new ASN1VisibleString initialized with the value of a String.
		 *
		 * @param baseTag ASN1Tag of the top of an explicit tag wrapped string.
		 * @param data String to encode.
		 * @return new ASN1VisibleString initialized with value.
		 */
		public ASN1VisibleString make(ASN1Tag baseTag, String data)
		{
			// Bytes come from the ASCII getBytes, then are built with no limit.
			return make(baseTag, getBytes(data), -1);
		}

		/**
		 * Return a new ASN1VisibleString loaded from rawData without a limit.
		 */
		public ASN1VisibleString make(ASN1Tag baseTag, byte[] rawData)
		{
			// Same as the three-argument form with a limit of -1.
			return make(baseTag, rawData, -1);
		}

		/**
		 * Accept only characters in the range 0x20 to 0x7E.
		 */
		@Override
		protected boolean validateChars(byte[] chars)
		{
			// An empty array has nothing to reject and returns true.
			for (byte chr : chars)
			{
				// Masking with 0xFF makes bytes 0x80 to 0xFF count as 128 to 255, not negative
				// values, so the upper bound rejects them.
				int ch = chr & 0xFF;
				// Only 32 to 126 are accepted, so every control character fails; one bad
				// byte rejects the whole array.
				if (32 > ch || 126 < ch)
				{
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * Create an ASN1VisibleString with shared data.
	 */
	private ASN1VisibleString(Factory fact, PureByteStringHandler pbsh)
	{
		// Private so that instances come only from FACT.
		super(fact, pbsh);
	}
}
