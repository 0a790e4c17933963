package com.minezo.datahandlers.asn1.strings;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.ASN1SLog;
import com.minezo.datahandlers.asn1.ASN1Tag;
import com.minezo.datahandlers.asn1.PureByteStringHandler;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;
import com.minezo.util.UnicodeUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * ASN1UniversalString - implements originating mixed character string created
 * from mixed character sets.
 */
public class ASN1UniversalString extends ASN1UnicodeString
{
	/// Character encoding of the String. ///
	public static final UnicodeUtil.Encoding ENCODING = UnicodeUtil.Encoding.UTF32_BE;
	/// Character encoding of the String in case of error ENCODING. ///
	public static final UnicodeUtil.Encoding ALT_ENCODING = UnicodeUtil.Encoding.UTF16_BE;
	/// Tag value for this String type. ///
	public static final ASN1Tag IMPLICIT_TAG = ASN1Tag.TAG_UniversalString;

	/// Factory for ASN1UniversalString objects. ///
	public static final Factory FACT = new Factory();

	/**
	 * Factory for making ASN1UniversalString objects. This Factory has ASN1 tag
	 * TAG_UniversalString, and class ASN1_UNIVERSAL.
	 */
	public static class Factory extends ASN1UnicodeString.Factory
	{
		/**
		 * Create a new factory.
		 */
		private Factory()
		{
			// UTF-32 big-endian is the main encoding; altGetBytes supplies a conversion through
			// UTF-16 big-endian as well.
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
			// Delegates to parse so the generic factory call returns an ASN1UniversalString.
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
		 * Parse a ASN1UniversalString from the input stream.
		 *
		 * @param in ASN1Decoder to read from.
		 * @param baseTag tag of the top of an explicit tag wrapped string.
		 *
		 * @return a ASN1UniversalString object.
		 *
		 * @throws ParsingException if there is a problem parsing the value.
		 */
		public ASN1UniversalString parse(ASN1Decoder in, ASN1Tag baseTag)
			throws ParsingException
		{
			// The decoded handler becomes the string's data, tied to this factory.
			return new ASN1UniversalString(this, getHandler(in, baseTag));
		}

		/**
		 * Return a ASN1UniversalString loaded from rawData.
		 *
		 * @param baseTag tag of the top of an explicit tag wrapped string.
		 * @param rawData bytes that contain the ASN1UniversalString's contents.
		 *
		 * @return a new ASN1UniversalString object.
		 */
		public ASN1UniversalString make(ASN1Tag baseTag, byte[] rawData, int limit)
		{
			// A limit of -1 is the no-limit value the other overloads use.
			return new ASN1UniversalString(this, getHandler(baseTag, rawData, limit));
		}

		/**
		 * Return a new ASN1UniversalString initialized with the value of a String.
		 *
		 * @param baseTag ASN1Tag of the top of an explicit tag wrapped string.
		 * @param data String to encode.
		 * @return new ASN1UniversalString initialized with value.
		 */
		public ASN1UniversalString make(ASN1Tag baseTag, String data)
		{
			// Bytes come from the factory's encoding, then are built with no limit.
			return make(baseTag, getBytes(data), -1);
		}

		/**
		 * Return a new ASN1UniversalString loaded from rawData without a limit.
		 */
		public ASN1UniversalString make(ASN1Tag baseTag, byte[] rawData)
		{
			// Same as the three-argument form with a limit of -1.
			return make(baseTag, rawData, -1);
		}

		/**
		 * Convert the String to UTF-32 by way of its UTF-16 encoding.
		 * @see com.minezo.datahandlers.asn1.strings.ASN1HumanReadableString.Factory#altGetBytes(java.lang.String)
		 */
		@Override
		protected byte[] altGetBytes(String data)
		{
			// Returning null when UTF-16BE is not available follows the same convention as every
			// other failure in this method.
			if (!Charset.isSupported(ALT_ENCODING.getName()))
			{
				return null;
			}
			try
			{
				// UTF-16BE output has no byte order mark and comes in big-endian 16-bit units, so
				// each readUnsignedShort reads one code unit.
				byte[] utf16 = data.getBytes(ALT_ENCODING.getName());
				ByteArrayInputStream bais = new ByteArrayInputStream(utf16);
				DataInputStream dis = new DataInputStream(bais);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				// For a byte array stream, available() is the number of unread bytes, so the loop
				// runs until the input is used up.
				while (0 < dis.available())
				{
					int ch = dis.readUnsignedShort();
					// A code unit outside 0xD800 to 0xDFFF is its own code point and is written as
					// a 4-byte big-endian value.
					if (isGoodUTF16Char(ch))
					{
						dos.writeInt(ch);
					}
					else if (isSurrogate(ch, SURROGATE_1))
					{
						// A high surrogate has to be followed by another unit; if the input ends
						// here, the result is null.
						if (0 < dis.available())
						{
							int ch2 = dis.readUnsignedShort();
							// Only a low surrogate (0xDC00 to 0xDFFF) completes the pair; anything
							// else makes the whole conversion fail.
							if (isSurrogate(ch2, SURROGATE_2))
							{
								dos.writeInt(assembleUTF32Char(ch, ch2));
							}
							else
							{
								ASN1SLog.loggers.warn.log("Invalid UTF-16 Surrogate value - second byte is 0x{0}",
												 new Object[]{Integer.toHexString(ch2)});
								return null;
							}
						}
						else // we have a first surrogate, but no second
						{
							ASN1SLog.loggers.warn.log("Invalid UTF-16 Surrogate value - no second byte", new Object[0]);
							return null;
						}
					}
					else
					{
						// This branch is reached only by a low surrogate that has no high
						// surrogate before it.
						ASN1SLog.loggers.warn.log("Invalid UTF-16 Surrogate value - first byte is 0x{0}",
										 new Object[]{Integer.toHexString(ch)});
						return null;
					}
				}
				// Flushing before toByteArray makes sure every written int is in the output array.
				dos.flush();
				dos.close();
				return baos.toByteArray();
			}
			catch (IOException ex)
			{
				// Any read or write failure logs the exception and returns null instead of
				// throwing.
				ASN1SLog.loggers.warn.log("Exception while converting a UTF-16 String to " +
								 "a UTF-32 byte array: {0}", new Object[]{ex});
				return null;
			}
		}

		/**
		 * Convert a surrogate pair from UTF-16 format to UTF-32.
		 * @param ch1 first surrogate character.
		 * @param ch2 second surrogate character.
		 * @return Unicode codepoint stored in a 32-bit value.
		 */
		private int assembleUTF32Char(int ch1, int ch2)
		{
			// Each surrogate keeps its low 10 bits. For example, 0xD83D and 0xDE00 give 0x3D and
			// 0x200, and 0x10000 + (0x3D << 10 | 0x200) = 0x1F600.
			int utf32_1 = ch1 & VALUE_MASK;
			int utf32_2 = ch2 & VALUE_MASK;
			// 10 bits from each surrogate, offset past the Basic Multilingual Plane
			return 0x10000 + (utf32_1 << 10 | utf32_2);
		}

		/**
		 * Test to see if the UTF-16 character is non-surrogate.
		 * @param ch character to test.
		 * @return true if ch is not a part of a surrogate pair.
		 */
		private boolean isGoodUTF16Char(int ch)
		{
			// True for anything outside the whole surrogate range 0xD800 to 0xDFFF, whether high
			// or low.
			return ch < SURROGATE_1 || ch > LIMIT_2;
		}

		/**
		 * Test to see if the UTF-16 character is a surrogate.
		 * @param ch character to test.
		 * @param surrogateMarker surrogate bit pattern.
		 * @return true if ch is a surrogate.
		 */
		private boolean isSurrogate(int ch, int surrogateMarker)
		{
			// Masking with 0xFC00 keeps the top six bits: 0xD800 marks a high surrogate and 0xDC00
			// marks a low one.
			return surrogateMarker == (ch & SURROGATE_MASK);
		}

		/// Mask used to get to surrogate bits. ///
		private static final int SURROGATE_MASK = 0xFC00;
		/// Shifted character bit pattern expected in high surrogate bytes. ///
		private static final int SURROGATE_1    = 0xD800;
		/// Shifted character bit pattern expected in low surrogate bytes. ///
		private static final int SURROGATE_2    = 0xDC00;
		/// Mask used to mask off the 6-bit surrogate codes. ///
		private static final int VALUE_MASK	 = ~SURROGATE_MASK;
		/// Smallest useful surrogate value. ///
		private static final int LIMIT_1 = SURROGATE_1;
		/// Largest surrogate value. ///
		private static final int LIMIT_2 = 0xDFFF;
	}

	/**
	 * Create an ASN1UniversalString with shared data.
	 */
	private ASN1UniversalString(Factory fact, PureByteStringHandler pbsh)
	{
		// Private so that instances come only from FACT.
		super(fact, pbsh);
	}
}
