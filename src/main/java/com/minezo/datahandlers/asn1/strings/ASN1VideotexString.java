package com.minezo.datahandlers.asn1.strings;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.ASN1Tag;
import com.minezo.datahandlers.asn1.PureByteStringHandler;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;

/**
 * ASN1VideotexString - implements grid-oriented text processing strings.
 */
public class ASN1VideotexString extends ASN1ISO2022String
{
	/// Tag value for this String type. ///
	public static final ASN1Tag IMPLICIT_TAG = ASN1Tag.TAG_VideotexString;

	/// Factory for ASN1VideotexString objects. ///
	public static final Factory FACT = new Factory();

	/**
	 * Factory for making ASN1VideotexString objects. This Factory has ASN1 tag
	 * TAG_VideotexString, and class ASN1_UNIVERSAL.
	 */
	public static class Factory extends ASN1ISO2022String.Factory
	{
		/**
		 * Create a new factory.
		 */
		private Factory()
		{
			// Takes only the tag; the encoding is left to the ISO 2022 parent factory.
			super(IMPLICIT_TAG);
		}

		/* (non-Javadoc)
		 * @see com.minezo.datahandlers.asn1.strings.ASN1ISO2022String.Factory#parseReadableString(com.minezo.datahandlers.asn1.coder.ASN1Decoder, com.minezo.datahandlers.asn1.ASN1Tag)
		 */
		@Override
		public ASN1HumanReadableString parseReadableString(ASN1Decoder in,
														   ASN1Tag baseTag)
			throws ParsingException
		{
			// Delegates to parse so the generic factory call returns an ASN1VideotexString.
			return parse(in, baseTag);
		}

		/* (non-Javadoc)
		 * @see com.minezo.datahandlers.asn1.strings.ASN1HumanReadableString.Factory#make(java.lang.String)
		 */
		@Override
		public ASN1HumanReadableString make(String data)
		{
			// A plain String always gets the implicit tag; use make(ASN1Tag, String) for an
			// explicit tag.
			return make(getImplicitTag(), data);
		}

		/**
		 * Parse a ASN1VideotexString from the input stream.
		 *
		 * @param in ASN1Decoder to read from.
		 * @param baseTag tag of the top of an explicit tag wrapped string.
		 *
		 * @return a ASN1VideotexString object.
		 *
		 * @throws ParsingException if there is a problem parsing the value.
		 */
		public ASN1VideotexString parse(ASN1Decoder in, ASN1Tag baseTag)
			throws ParsingException
		{
			// The decoded handler becomes the string's data, tied to this factory.
			return new ASN1VideotexString(this, getHandler(in, baseTag));
		}

		/**
		 * Return a ASN1VideotexString loaded from rawData.
		 *
		 * @param baseTag tag of the top of an explicit tag wrapped string.
		 * @param rawData bytes that contain the ASN1VideotexString's contents.
		 *
		 * @return a new ASN1VideotexString object.
		 */
		public ASN1VideotexString make(ASN1Tag baseTag, byte[] rawData, int limit)
		{
			// A limit of -1 is the no-limit value the other overloads use.
			return new ASN1VideotexString(this, getHandler(baseTag, rawData, limit));
		}

		/**
		 * Return a new ASN1VideotexString initialized with the value of a String.
		 *
		 * @param baseTag ASN1Tag of the top of an explicit tag wrapped string.
		 * @param data String to encode.
		 * @return new ASN1VideotexString initialized with value.
		 */
		public ASN1VideotexString make(ASN1Tag baseTag, String data)
		{
			// Bytes come from the factory's getBytes, then are built with no limit.
			return make(baseTag, getBytes(data), -1);
		}

		/**
		 * Return a new ASN1VideotexString loaded from rawData without a limit.
		 */
		public ASN1VideotexString make(ASN1Tag baseTag, byte[] rawData)
		{
			// Same as the three-argument form with a limit of -1.
			return make(baseTag, rawData, -1);
		}
	}

	/**
	 * Create an ASN1VideotexString with shared data.
	 */
	private ASN1VideotexString(Factory fact, PureByteStringHandler pbsh)
	{
		// Private so that instances come only from FACT.
		super(fact, pbsh);
	}
}
