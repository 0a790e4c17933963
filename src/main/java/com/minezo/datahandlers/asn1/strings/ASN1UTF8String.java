package com.minezo.datahandlers.asn1.strings;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.ASN1Tag;
import com.minezo.datahandlers.asn1.PureByteStringHandler;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;
import com.minezo.util.UnicodeUtil;

/**
 * ASN1UTF8String - implements UTF-8 String that supports international characters, etc.
 */
public class ASN1UTF8String extends ASN1UnicodeString
{
	/// Character encoding of the String. ///
	public static final UnicodeUtil.Encoding ENCODING = UnicodeUtil.Encoding.UTF8;
	/// Tag value for this String type. ///
	public static final ASN1Tag IMPLICIT_TAG = ASN1Tag.TAG_UTF8String;

	/// Factory for ASN1UTF8String objects. ///
	public static final Factory FACT = new Factory();

	/**
	 * Factory for making ASN1UTF8String objects. This Factory has ASN1 tag
	 * TAG_UTF8String, and class ASN1_UNIVERSAL.
	 */
	public static class Factory extends ASN1UnicodeString.Factory
	{
		/**
		 * Create a new factory.
		 */
		private Factory()
		{
			// Registers this factory with the UTF8String tag and UTF-8 encoding, so getBytes and
			// the handlers produced here encode and decode through UTF-8.
			super(IMPLICIT_TAG, ENCODING);
		}

		/* (non-Javadoc)
		 * @see com.minezo.datahandlers.asn1.strings.ASN1UnicodeString.Factory#parseReadableString(com.minezo.datahandlers.asn1.coder.ASN1Decoder, com.minezo.datahandlers.asn1.ASN1Tag)
		 */
		@Override
		public ASN1HumanReadableString parseReadableString(ASN1Decoder in,
														   ASN1Tag baseTag)
			throws ParsingException
		{
			// Delegates to parse so callers of the generic factory get an ASN1UTF8String built
			// from the same handler logic.
			return parse(in, baseTag);
		}

		/* (non-Javadoc)
		 * @see com.minezo.datahandlers.asn1.strings.ASN1HumanReadableString.Factory#make(java.lang.String)
		 */
		@Override
		public ASN1HumanReadableString make(String data)
		{
			// A plain String always gets the implicit tag; use make(ASN1Tag, String) when the
			// value sits under an explicit tag.
			return make(getImplicitTag(), data);
		}

		/**
		 * Parse a ASN1UTF8String from the input stream.
		 *
		 * @param in ASN1Decoder to read from.
		 * @param baseTag tag of the top of an explicit tag wrapped string.
		 *
		 * @return a ASN1UTF8String object.
		 *
		 * @throws ParsingException if there is a problem parsing the value.
		 */
		public ASN1UTF8String parse(ASN1Decoder in, ASN1Tag baseTag)
			throws ParsingException
		{
			// The handler read from the decoder becomes the object's data, and the new string
			// keeps this factory as its creator.
			return new ASN1UTF8String(this, getHandler(in, baseTag));
		}

		/**
		 * Return a ASN1UTF8String loaded from rawData.
		 *
		 * @param baseTag tag of the top of an explicit tag wrapped string.
		 * @param rawData bytes that contain the ASN1UTF8String's contents.
		 *
		 * @return a new ASN1UTF8String object.
		 */
		public ASN1UTF8String make(ASN1Tag baseTag, byte[] rawData, int limit)
		{
			// A limit of -1 is what the other overloads pass when no limit applies.
			return new ASN1UTF8String(this, getHandler(baseTag, rawData, limit));
		}

		/**
		 * Return a new ASN1UTF8String initialized with the value of a String.
		 *
		 * @param baseTag ASN1Tag of the top of an explicit tag wrapped string.
		 * @param data String to encode.
		 * @return new ASN1UTF8String initialized with value.
		 */
		public ASN1UTF8String make(ASN1Tag baseTag, String data)
		{
			// The String is turned into bytes by the factory's encoding first, then built with no
			// limit.
			return make(baseTag, getBytes(data), -1);
		}

		/**
		 * Return a new ASN1UTF8String loaded from rawData without a limit.
		 */
		public ASN1UTF8String make(ASN1Tag baseTag, byte[] rawData)
		{
			// Same as the three-argument form with the no-limit value of -1.
			return make(baseTag, rawData, -1);
		}
	}

	/**
	 * Create an ASN1UTF8String with shared data.
	 */
	private ASN1UTF8String(Factory fact, PureByteStringHandler pbsh)
	{
		// Private so that instances come only from FACT, which ties each one to the UTF-8 factory.
		super(fact, pbsh);
	}
}
