package com.minezo.datahandlers.asn1.der;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.ASN1BaseString;
import com.minezo.datahandlers.asn1.ASN1BaseTime;
import com.minezo.datahandlers.asn1.ASN1BitString;
import com.minezo.datahandlers.asn1.ASN1Boolean;
import com.minezo.datahandlers.asn1.ASN1GeneralizedTime;
import com.minezo.datahandlers.asn1.ASN1Integer;
import com.minezo.datahandlers.asn1.ASN1Null;
import com.minezo.datahandlers.asn1.ASN1Object;
import com.minezo.datahandlers.asn1.ASN1ObjectIdentifier;
import com.minezo.datahandlers.asn1.ASN1OctetString;
import com.minezo.datahandlers.asn1.ASN1Sequence;
import com.minezo.datahandlers.asn1.ASN1Set;
import com.minezo.datahandlers.asn1.ASN1Tag;
import com.minezo.datahandlers.asn1.ASN1UTCTime;
import com.minezo.datahandlers.asn1.coder.ASN1CoderFactory;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;
import com.minezo.datahandlers.asn1.strings.ASN1BMPString;
import com.minezo.datahandlers.asn1.strings.ASN1GeneralString;
import com.minezo.datahandlers.asn1.strings.ASN1GraphicString;
import com.minezo.datahandlers.asn1.strings.ASN1HumanReadableString;
import com.minezo.datahandlers.asn1.strings.ASN1IA5String;
import com.minezo.datahandlers.asn1.strings.ASN1NumericString;
import com.minezo.datahandlers.asn1.strings.ASN1PrintableString;
import com.minezo.datahandlers.asn1.strings.ASN1TeletexString;
import com.minezo.datahandlers.asn1.strings.ASN1UTF8String;
import com.minezo.datahandlers.asn1.strings.ASN1UniversalString;
import com.minezo.datahandlers.asn1.strings.ASN1VideotexString;
import com.minezo.datahandlers.asn1.strings.ASN1VisibleString;
import com.minezo.util.AsciiUtil;
import com.minezo.util.PrefixedStringBuffer;
import com.minezo.util.io.TmInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * This class decodes data in DER/BER format and returns instances of
 * {@link ASN1Object} derived classes.
 * 
 */
public final class DERDecoder extends ByteArrayInputStream implements
		ASN1Decoder, DERConstants {
	/** A constant specifying the buffer size for reading data. */
	public static final int READ_BUFFER_SIZE = 4 * 1024;

	/**
	 * Constructs a <code>DERDecoder</code> working on a byte array.
	 * 
	 * @param data
	 *            Data to decode
	 */
	DERDecoder(byte[] data) {
		super(data);
	}

	/**
	 * Returns this decoder as an {@link InputStream} instance. Note that this
	 * method does <b>not</b> create a new instance but a method for
	 * <i>casting</i> this instance to an {@link InputStream}.
	 * 
	 * @return This instance as an {@link InputStream}
	 */
	public InputStream asInputStream() {
		return this;
	}

	public int available() {
		// Reporting 0 when the next tag is the indefinite-length end marker makes loops over
		// hasMore() or available() stop at the end of an indefinite-length container rather than
		// reading the terminator as a component.
		return checkTag(DERTag.TAG_INDEFLENGTH_END) ? 0 : super.available();
	}

	/**
	 * Check if decoder contains more data to be read.
	 * 
	 * @return Boolean indicating if this decoder has more data
	 *         (<code>true</code>) or not (<code>false</code>)
	 */
	public boolean hasMore() {
		return (0 < available());
	}

	/**
	 * Creates a decoder working on the provided data and of the same type this
	 * decoder is.
	 * 
	 * @param stuff
	 *            Data to be decoded
	 * @return A decoder instance
	 */
	public ASN1Decoder getDecoder(byte[] stuff) {
		return new DERDecoder(stuff);
	}

	// //////////////////////////////////////////////////////////////////////
	// Methods defined in DERDecoder, Generic
	// //////////////////////////////////////////////////////////////////////

	/**
	 * Returns the next tag but does <b>not</b> consume it.<br>
	 * <b>WARNING: Be careful when calling this in an if statement! The input
	 * stream position has to remain unchanged.</b>
	 * 
	 * @return Tag
	 * @throws ParsingException
	 *             Thrown upon error
	 */
	public ASN1Tag peekTag() throws ParsingException {
		// The shared mark field is overwritten here, so no caller may rely on a mark set earlier
		// surviving a peek.
		this.mark = this.pos;
		try {
			return getTag();
		} finally {
			// Restoring the position in finally leaves the stream unchanged even when parsing the
			// tag throws.
			this.pos = this.mark;
		}
	}

	/**
	 * Checks if the next <code>tag,length</code> tuple's value is itself the
	 * next set of <code>tag,length</code> tuples and if so examines the values.
	 * 
	 * @param tag1
	 *            Assertion for the container's tag
	 * @param tag2
	 *            Assertion for the enclosed tag
	 * @return Boolean <code>true</code> if the assertions are true;
	 *         <code>false</code> otherwise
	 */
	public boolean checkTags(ASN1Tag tag1, ASN1Tag tag2) {
		boolean ret = false;
		// The position is saved here and restored in finally, so this check never consumes input,
		// whatever it finds.
		this.mark = this.pos;
		try {
			ASN1Tag tags = getTag();
			if (tag1.equals(tags)) {
				getLength();
				tags = getTag();
				ret = tag2.equals(tags);
			}
		} catch (ParsingException pe) {
			// Unparsable data does not match
		} finally {
			this.pos = this.mark;
		}
		return ret;
	}

	/**
	 * Obtain the next <code>tag,length</code> tuple and its value, which
	 * <i>may</i> be itself the next set of <code>tag,length</code> tuples
	 * 
	 * @return The entire <code>tag,length,value</code> tuple
	 * @throws ParsingException
	 */
	public byte[] peekDerValue() throws ParsingException {
		// A local copy of the position is kept because getNextValueEncoded overwrites the shared
		// mark field.
		int imark = this.pos;
		try {
			return getNextValueEncoded();
		} finally {
			this.pos = imark;
		}
	}

	/**
	 * Checks if the next {@link ASN1Tag ASN1Tag} object matches the supplied
	 * one.
	 * 
	 * @param tag
	 *            {@link ASN1Tag Tag} to assert
	 * @return Boolean result of the assertion
	 */
	public boolean checkTag(ASN1Tag tag) {
		try {
			return tag.equals(peekTag());
		} catch (ParsingException pe) {
			return false;
		}
	}

	/**
	 * Assert the next tag to be the same specified.
	 * 
	 * @param tag
	 *            {@link ASN1Tag Tag} to assert
	 * @throws ParsingException
	 *             Thrown upon error
	 */
	public void assertTag(ASN1Tag tag) throws ParsingException {
		ASN1Tag content = peekTag();
		if (!tag.equals(content))
			throw new DERParsingException("DER decoder, tag expected: [" + tag
					+ "], found: [" + content + "]");
	}

	/**
	 * Assert the next tag to be the same <em>value</em> specified.
	 * 
	 * @param tag
	 *            {@link ASN1Tag Tag} to assert
	 * @throws ParsingException
	 *             Thrown upon error
	 */
	public void assertTagValue(ASN1Tag tag) throws ParsingException {
		ASN1Tag content = peekTag();
		if (!tag.sameTag(content))
			throw new DERParsingException("DER decoder, tag value expected: ["
					+ tag + "], found: [" + content + "]");
	}

	/**
	 * Checks whether the next value is a human readable string type.
	 * 
	 * @return Boolean indicating whether the next value is a readable string
	 *         type
	 */
	public boolean nextIsReadableStringType() {
		try {
			return peekTag().isReadableStringType();
		} catch (ParsingException pe) {
			return false;
		}
	}

	/**
	 * Checks whether the next value is a String type.
	 * 
	 * @return Boolean indicating whether the next value is a String type
	 */
	public boolean nextIsStringType() {
		try {
			return peekTag().isStringType();
		} catch (ParsingException pe) {
			return false;
		}
	}

	/**
	 * Consume (ignore) stream bytes for an indefinite length terminator.
	 * 
	 * @throws ParsingException
	 *             Upon abnormal termination
	 */
	public void consumeIndefLenTerminator() throws ParsingException {
		// This does nothing unless the next tag is the end marker, so it is safe to call after any
		// value.
		if (!checkTag(DERTag.TAG_INDEFLENGTH_END))
			return;
		getTag(); // Consume the tag
		getLength(); // Consume the indefinite length
		return;
	}

	/**
	 * Reads a tag from the underlying stream.
	 * 
	 * @return Tag
	 * @throws ParsingException
	 */
	public ASN1Tag getTag() throws ParsingException {
		return DERTag.FACT.parse(this);
	}

	/**
	 * Gets the tag and asserts that it is the same specified
	 * 
	 * @param tag
	 * @return {@link ASN1Tag Tag}, for convenience
	 * @throws ParsingException
	 *             Thrown upon de-serialization error
	 */
	public ASN1Tag tagConsumeAndCheck(ASN1Tag tag) throws ParsingException {
		ASN1Tag mytag = getTag();
		if (!tag.equals(mytag))
			throw new DERParsingException("DER decoder, tag expected: [" + tag
					+ "], found: [" + mytag + "]");
		return mytag;
	}

	/**
	 * Gets the tag and asserts that the <em>value</em> of the tag is as
	 * specified; for convenience it returns the full tag
	 * 
	 * @param tag
	 * @return Full tag
	 * @throws ParsingException
	 *             Thrown upon error
	 */
	public ASN1Tag tagConsumeAndCheckTagValue(ASN1Tag tag)
			throws ParsingException {
		ASN1Tag mytag = getTag();
		if (!tag.sameTag(mytag))
			throw new DERParsingException("DER decoder, tag value expected: ["
					+ tag + "], found: [" + mytag + "]");
		return mytag;
	}

	/**
	 * reads a length field from the stream
	 * 
	 * @return length: <code>-1</code> in case of indefinite length
	 * @throws ParsingException
	 *             Upon error
	 */
	public int getLength() throws ParsingException {
		// A first byte below 128 is the short form and is the length itself; 128 means indefinite
		// length; higher values give the count of length bytes that follow.
		int c = getNextStreamByte();
		if (c < 128) {
			return c;
		} else if (c == 128) {
			return -1;
		} else {
			c -= 128;
			// At most four length bytes are accepted so the value fits an int. For example 0x82
			// 0x01 0x00 reads two bytes and gives 256.
			if (c > 0 && c <= 4) {
				int len = 0;
				for (; c > 0; c--)
					len = (len << 8) + getNextStreamByte();
				// Four length bytes with the top bit set overflow into a negative int, which is
				// rejected here.
				if (len < 0)
					throw new DERParsingException("Length field out of range");
				return len;
			} else
				throw new DERParsingException("Invalid length of length field");
		}
	}

	/**
	 * reads and checks a length field from the stream; equality
	 * 
	 * @param expectedLen
	 * @param desc
	 *            Descriptive name of value
	 * @return The actual length
	 * @throws ParsingException
	 *             Thrown upon error
	 */
	public int lengthConsumeAndCheckEQ(int expectedLen, String desc)
			throws ParsingException {
		int len = getLength();
		if (len != expectedLen)
			throw new DERParsingException("DER decoder, " + desc
					+ " length error");
		return len;
	}

	/**
	 * Reads and checks a length field from the stream; greater than or equal to
	 * specified length
	 * 
	 * @param expectedLen
	 * @param desc
	 *            Descriptive name of value
	 * @return The actual length
	 * @throws ParsingException
	 */
	public int lengthConsumeAndCheckGTE(int expectedLen, String desc)
			throws ParsingException {
		int len = getLength();
		if (len < expectedLen)
			throw new DERParsingException("DER decoder, " + desc
					+ " length error");
		return len;
	}

	/**
	 * Returns the contents of the <code>tag,length,value</code> tuple just read
	 * as bytes.
	 * 
	 * @return Contents as bytes of the most recently read
	 *         <code>tag,length,value</code> tuple
	 * @throws ParsingException
	 *             If the <tt>length</tt> field does not match what is specified
	 */
	public byte[] getContentsAsBytes() throws ParsingException {
		int len = getLength();
		if (len == 0) {
			return new byte[0];
		} else {
			// For an indefinite length, everything left in the stream is returned, including any
			// end marker.
			return (len != -1 ? readFully(len) : readRemaining());
		}
	}

	/**
	 * Returns the contents of the <code>tag,length,value</code> tuple just read
	 * as bytes and checks for the length.
	 * 
	 * @param expectedLen
	 * @param desc
	 *            Descriptive name of value
	 * @return Contents as bytes of the most recently read
	 *         <code>tag,length,value</code> tuple
	 * @throws ParsingException
	 */
	public byte[] getContentsAsBytesLenGTE(int expectedLen, String desc)
			throws ParsingException {
		int len = getLength();
		if (-1 == len)
			throw new DERParsingException("Unexpected indefinite length for \""
					+ desc + "\"");
		if (expectedLen > len)
			throw new DERParsingException(
					"Contents length less than expected for \"" + desc
							+ "\" (expected " + expectedLen + ", actual " + len
							+ ")");
		if (len == 0)
			return new byte[0];
		return readFully(len);
	}

	/**
	 * Returns the contents of the <code>tag,length,value</code> tuple just read
	 * as bytes and checks for the length.
	 * 
	 * @param expectedLen
	 * @param desc
	 *            Descriptive name of value
	 * @return Contents as bytes of the most recently read
	 *         <code>tag,length,value</code> tuple
	 * @throws ParsingException
	 */
	public byte[] getContentsAsBytesLenEQ(int expectedLen, String desc)
			throws ParsingException {
		int len = getLength();
		// An indefinite length is accepted only when the caller passes -1 as the expected length.
		if (-1 == len && -1 != expectedLen)
			throw new DERParsingException("Unexpected indefinite length for \""
					+ desc + "\"");
		if (expectedLen != len)
			throw new DERParsingException(
					"Contents length does not equal expected for \"" + desc
							+ "\" (expected " + expectedLen + ", actual " + len
							+ ")");
		if (len == 0)
			return new byte[0];
		return readFully(len);
	}

	/**
	 * Return a decoder of the same type as this one for deserializing the <code>tag,length,value</code> tuple's
	 * contents just read
	 * 
	 * @return Decoder for de-serializing the <code>tag,length,value</code> tuple's contents just read; <i>null</i> if
	 *         there are no contents
	 * @throws ParsingException
	 */
	public ASN1Decoder getContentsDecoder() throws ParsingException {
		int len = getLength();
		if (len == 0)
			return null;
		// For an indefinite length this decoder itself is returned, so the caller reads the
		// contents from this stream and must consume the end marker afterwards.
		return (-1 == len ? this : getDecoder(readFully(len)));
	}

	/**
	 * Get one next byte off the stream.
	 * 
	 * @return Next byte off the stream
	 * @throws ParsingException
	 *             Thrown upon EOF
	 */
	public int getNextStreamByte() throws ParsingException {
		int ch = this.read();
		if (-1 == ch)
			throw new DERParsingException("EOF reached");
		return ch;
	}

	/**
	 * Read the specified number of bytes from the backing array starting at a
	 * specific index into the given array. If insufficient bytes are available
	 * then an exception is thrown
	 * 
	 * @param buff
	 *            Byte array to copy into
	 * @param offset
	 *            Index into the byte array
	 * @param len
	 *            Number of bytes to copy
	 * @throws ParsingException
	 *             Thrown upon error
	 */
	public void readFully(byte[] buff, int offset, int len)
			throws ParsingException {
		// The available bytes are checked first, so a short read never partially fills the buffer.
		if (super.available() < len)
			throw new DERParsingException("EOF reached");
		int read = this.read(buff, offset, len);
		if (len != read)
			throw new DERParsingException("EOF reached");
	}

	/**
	 * Read all remaining bytes into a byte array; same as
	 * {@link #readRemaining()}.
	 */
	public byte[] toByteArray() throws ParsingException {
		return readRemaining();
	}

	/**
	 * Read all remaining bytes into a byte array.
	 * 
	 * @return Remaining data to read
	 * @throws ParsingException
	 */
	public byte[] readRemaining() throws ParsingException {
		TmInputStream tis = new TmInputStream(this);
		try {
			return tis.readAll();
		} catch (IOException ioe) {
			throw new DERParsingException("EOF reached");
		}
	}

	/**
	 * obtain the next <code>tag,length,value</code> tuple as a byte array.
	 * 
	 * @return <code>tag,length,value</code> tuple as a byte array
	 */
	public byte[] getNextValueEncoded() throws ParsingException {
		byte[] data;
		this.mark = this.pos;
		getTag(); // Ignore tag
		int len = getLength();
		// For an indefinite length, null is returned and the position is reset to the start of the
		// tag.
		if (len == -1) { // Indefinite length
			this.pos = this.mark;
			return null;
		}
		// If the length is definite
		if (super.available() < len) {
			this.pos = this.mark;
			throw new DERParsingException("EOF reached");
		}
		// Read the entire tag,length,value tuple
		data = new byte[this.pos - this.mark + len];
		this.pos = this.mark;
		if (this.read(data, 0, data.length) != data.length)
			throw new DERParsingException("EOF reached");
		return data;
	}

	public String toString() {
		StringBuffer out = new StringBuffer();
		// The dump covers only the unread part of the buffer, as hex byte pairs.
		out.append("Length: ").append(this.count - this.pos)
				.append("\r\nContent: ");
		for (int i = this.pos; i < this.count; i++) {
			out
					.append(Character.forDigit((this.buf[i] & 0xf0) >>> 4,
							16)).append(
							Character.forDigit(this.buf[i] & 0xf, 16))
					.append(' ');
		}
		out.append("\r\n");
		return out.toString();
	}

	/**
	 * Calling this method assumes the next object in the DER stream can be handled by one of the classed derived from
	 * {@link ASN1Object ASN1Object}
	 * 
	 * @return An {@link ASN1Object ASN1Object} derivative corresponding to the just read
	 *         <code>tag,length,value</code> data
	 * @throws ParsingException
	 */
	public ASN1Object getObject() throws ParsingException {
		ASN1Tag mytag = getTag();
		ASN1Object.Factory fact = ASN1Object.getFactoryFor(mytag);
		return fact.parseObject(this, mytag);
	}

	/**
	 * Dumps all contents of decoder, whether DER or not
	 */
	public void consumAndDumpAll() {
		try {
			// Any parsing failure silently ends the dump; whatever was already dumped stays.
			while (hasMore()) {
				ASN1Object obj = getObject();
				obj.dump();
				consumeIndefLenTerminator();
			}
		} catch (Exception ignored) {
			// Nothing to do
		}
	}

	/**
	 * Dumps all contents of decoder, whether DER or not
	 * 
	 * @param sb
	 */
	public void consumAndDumpAll(PrefixedStringBuffer sb) {
		try {
			while (hasMore()) {
				ASN1Object obj = getObject();
				sb.lineEnd().append(
						"---------------------------------------------")
						.appendln();
				obj.printTo(sb, true);
				sb.lineEnd().append(
						"---------------------------------------------")
						.appendln();
				consumeIndefLenTerminator();
			}
		} catch (Exception ignored) {
			// Nothing to do
		}
	}

	/**
	 * Dumps contents of a byte array to a {@link PrefixedStringBuffer PrefixedStringBuffer}.
	 * 
	 * @param sb
	 * @param stuff
	 */
	public static void dumpDER(PrefixedStringBuffer sb, byte[] stuff) {
		ASN1Decoder ddc = new DERDecoder(stuff);
		ddc.consumAndDumpAll(sb);
	}

	/**
	 * Dumps contents of a byte array.
	 * 
	 * @param stuff
	 */
	public static void dumpDER(byte[] stuff) {
		ASN1Decoder ddc = new DERDecoder(stuff);
		ddc.consumAndDumpAll();
	}

	// //////////////////////////////////////////////////////////////////////
	// Methods defined in DERDecoder, specific to ASN.1 types
	// //////////////////////////////////////////////////////////////////////

	/**
	 * Obtain a {@link ASN1Boolean ASN1Boolean} and advance the data pointer.
	 * 
	 * @return {@link ASN1Boolean ASN1Boolean}
	 * @throws ParsingException
	 *             Thrown upon de-serialization error
	 */
	public ASN1Boolean getBoolean() throws ParsingException {
		ASN1Tag mytag = tagConsumeAndCheck(DERTag.TAG_Boolean);
		return ASN1Boolean.FACT.parse(this, mytag);
	}

	/**
	 * Decode the boolean value from the given contents bytes.
	 * 
	 * <code>For internal use only</code>
	 * 
	 * @param data
	 *            Byte data
	 * @return Boolean value
	 */
	public boolean decodeBoolean(byte[] data) throws ParsingException {
		if (null == data)
			throw new DERParsingException(
					"DER decoder: null value for Boolean");
		if (1 != data.length)
			throw new DERParsingException(
					"DER decoder: Boolean length not 1: " + data.length);
		// Any nonzero byte is read as true.
		return (0 != data[0]);
	}

	/**
	 * Obtain an {@link ASN1Integer ASN1Integer} and advance the data pointer.
	 * 
	 * @return {@link ASN1Integer ASN1Integer}
	 * @throws ParsingException
	 *             Thrown upon de-serialization error
	 */
	public ASN1Integer getInteger() throws ParsingException {
		ASN1Tag mytag = tagConsumeAndCheck(DERTag.TAG_Integer);
		return ASN1Integer.FACT.parse(this, mytag);
	}

	/**
	 * Decode the integer value from the given contents bytes.
	 * 
	 * <i><b>For internal use only</b></i>
	 * 
	 * @param data
	 *            Byte data
	 * @return BigInteger value
	 */
	public BigInteger decodeInteger(byte[] data) throws ParsingException {
		if (null == data)
			throw new DERParsingException(
					"DER decoder: null value for Integer value");
		// The contents are read as a two's complement big-endian value, so a leading byte with the
		// high bit set gives a negative number.
		return new BigInteger(data);
	}

	/**
	 * Obtain a {@link ASN1Null ASN1Null} and advance the data pointer.
	 * 
	 * @return {@link ASN1Null ASN1Null}
	 * @throws ParsingException
	 *             Thrown upon de-serialization error
	 */
	public ASN1Null getNull() throws ParsingException {
		ASN1Tag mytag = tagConsumeAndCheck(DERTag.TAG_Null);
		return ASN1Null.FACT.parse(this, mytag);
	}

	/**
	 * Obtain a {@link ASN1BaseTime time object} and advance the data pointer;
	 * must be either {@link ASN1UTCTime ASN1UTCTime} or {@link ASN1GeneralizedTime ASN1GeneralizedTime}.
	 * 
	 * @return {@link ASN1BaseTime ASN1BaseTime}
	 * @throws ParsingException
	 */
	public ASN1BaseTime getTime() throws ParsingException {
		// Both checks only peek; the chosen getter consumes the tag. The error path consumes the
		// unexpected tag.
		if (checkTag(DERTag.TAG_UTCTime))
			return getUTCTime();
		else if (checkTag(DERTag.TAG_GeneralizedTime))
			return getGeneralizedTime();
		else
			throw new DERParsingException("DER decoder, expected: ["
					+ DERTag.TAG_UTCTime + "] or [" + DERTag.TAG_GeneralizedTime
					+ "], found: [" + getTag() + "]");
	}

	/**
	 * Obtain a {@link ASN1UTCTime UTCTime object} and advance the data pointer.
	 * 
	 * @return {@link ASN1UTCTime UTCTime}
	 * @throws ParsingException
	 *             Thrown upon de-serialization error
	 */
	public ASN1UTCTime getUTCTime() throws ParsingException {
		ASN1Tag mytag = tagConsumeAndCheck(DERTag.TAG_UTCTime);
		return ASN1UTCTime.FACT.parse(this, mytag);
	}

	/**
	 * Decode the UTCTime value from the given contents bytes.
	 * 
	 * <i><b>For internal use only</b></i>
	 * 
	 * @param data
	 *            Byte data
	 * @return Calendar value
	 */
	public Calendar decodeUTCTime(byte[] data) throws ParsingException {
		String ascii = AsciiUtil.makeAsciiString(data);
		int len = data.length;
		// The allowed lengths are 10 digits or 12 digits (with seconds), each followed by a
		// one-byte or five-byte zone suffix.
		if (!(len == 11 || len == 13 || len == 15 || len == 17))
			throw new DERParsingException("UTCTime length error [" + ascii
					+ "]");

		int year = get2digitValue(data, 0);
		// Calendar months are zero-based, so one is subtracted from the month.
		int month = get2digitValue(data, 2) - 1;
		int day = get2digitValue(data, 4);
		int hour = get2digitValue(data, 6);
		int min = get2digitValue(data, 8);
		int sec = 0;
		// Seconds are present only in the 13- and 17-byte forms.
		if (len == 13 || len == 17)
			sec = get2digitValue(data, 10);

		// Character.digit returns -1 for a non-digit, so malformed digits give values that these
		// range checks reject.
		if (month < 0 || month > 11 || day <= 0 || day > 31
				|| hour >= 24 || min >= 60 || sec >= 60)
			throw new DERParsingException("UTCTime format error [" + ascii
					+ "]");

		// Two-digit years below 50 are placed in the 2000s and the rest in the 1900s. For example
		// 49 becomes 2049 and 50 becomes 1950.
		year += 1900;
		if (year < 1950)
			year += 100;

		Calendar cal = getCalendarInstance();
		cal.set(year, month, day, hour, min, sec);
		return cal;
	}

	/**
	 * Obtain an instance of {@link Calendar Calendar} in the GMT time zone.
	 * 
	 * @return {@link Calendar Calendar}
	 */
	protected static Calendar getCalendarInstance() {
		// All decoded times are set in GMT, so the result does not depend on the default time
		// zone.
		return Calendar.getInstance(TimeZone.getTimeZone("GMT"));
	}

	/**
	 * Obtain a 2-digit value as an integer
	 * 
	 * <i><b>For internal use only</b></i>
	 * 
	 * @param data
	 *            Byte
	 * @param idx
	 *            Index into byte array
	 * @return Integer value of the 2 digits
	 */
	protected static int get2digitValue(byte[] data, int idx) {
		// Non-digit bytes make Character.digit return -1, producing out-of-range values rather
		// than an exception.
		return 10 * Character.digit((char) data[idx], 10)
				+ Character.digit((char) data[idx + 1], 10);
	}

	/**
	 * Obtain a 4-digit value as an integer
	 *
	 * <i><b>For internal use only</b></i>
	 * 
	 * @param data
	 *            Byte
	 * @param idx
	 *            Index into byte array
	 * @return Integer value of the 4 digits
	 */
	protected static int get4digitValue(byte[] data, int idx) {
		return 1000 * Character.digit((char) data[idx], 10) + 100
				* Character.digit((char) data[idx + 1], 10) + 10
				* Character.digit((char) data[idx + 2], 10)
				+ Character.digit((char) data[idx + 3], 10);
	}

	/**
	 * Obtain a {@link ASN1GeneralizedTime GeneralizedTime object} and advance the data pointer.
	 * 
	 * @return {@link ASN1GeneralizedTime GeneralizedTime}
	 * @throws ParsingException
	 */
	public ASN1GeneralizedTime getGeneralizedTime() throws ParsingException {
		ASN1Tag mytag = tagConsumeAndCheck(DERTag.TAG_GeneralizedTime);
		return ASN1GeneralizedTime.FACT.parse(this, mytag);
	}

	/**
	 * Decode the GeneralizedTime value from the given contents bytes.
	 * 
	 * <i><b>For internal use only</b></i>
	 * 
	 * @param data
	 *            Byte data
	 * @return Calendar Value
	 */
	public Calendar decodeGeneralizedTime(byte[] data) throws ParsingException {
		String ascii = AsciiUtil.makeAsciiString(data);
		int len = data.length;
		// Only lengths of 13 or at least 15 pass: 12 digits with 'Z', or 14 digits with 'Z',
		// optionally with a fraction.
		if (13 > len || (13 < len && 15 > len))
			throw new DERParsingException(
					"GeneralizedTime length error: " + len + " (should be "
							+ 13 + " or " + 15 + ") [" + ascii + "]");

		// Byte value 90 is ASCII 'Z'; only UTC-terminated values are accepted.
		if (data[len - 1] != 90)
			throw new DERParsingException(
					"GeneralizedTime format error, not terminated with \"90\" ["
							+ ascii + "]");

		// Fractional seconds follow a '.' right after the seconds digits
		if (15 < len && 46 != data[14])
			throw new DERParsingException(
					"GeneralizedTime format error, data format error [" + ascii
							+ "]");

		int year = get4digitValue(data, 0);
		int month = get2digitValue(data, 4) - 1;
		int day = get2digitValue(data, 6);
		int hour = get2digitValue(data, 8);
		int min = get2digitValue(data, 10);

		int sec = 0;
		if (len > 13)
			sec = get2digitValue(data, 12);

		if (year < 0 || month < 0 || month > 11 || day <= 0 || day > 31
				|| hour >= 24 || min >= 60 || sec >= 60)
			throw new DERParsingException(
					"GeneralizedTime format error: time value(s) [" + ascii
							+ "]");

		Calendar cal = getCalendarInstance();
		cal.set(year, month, day, hour, min, sec);
		return cal;
	}

	/**
	 * Obtain an {@link ASN1ObjectIdentifier ASN1ObjectIdentifier}
	 * and advance the data pointer.
	 * 
	 * @return {@link ASN1ObjectIdentifier ASN1ObjectIdentifier}
	 * @throws ParsingException
	 */
	public ASN1ObjectIdentifier getOID() throws ParsingException {
		ASN1Tag mytag = tagConsumeAndCheck(DERTag.TAG_ObjectIdentifier);
		return ASN1ObjectIdentifier.FACT.parse(this, mytag);
	}

	/**
	 * Obtain an {@link ASN1ObjectIdentifier ASN1ObjectIdentifier} and check
	 * that it equals the expected one; throw an exception if it does not.
	 * 
	 * @param expected
	 *            Object identifier
	 * @return ASN1ObjectIdentifier object identifier
	 * @throws ParsingException
	 *             If id is not the expected one
	 */
	public ASN1ObjectIdentifier getOID(ASN1ObjectIdentifier expected)
			throws ParsingException {
		ASN1ObjectIdentifier type = getOID();
		if (!type.equals(expected))
			throw new DERParsingException("Unsupported data type: Expected "
					+ expected.toString() + ", found " + type.toString());
		return type;
	}

	/**
	 * Decode the oid value from the given contents bytes.
	 * 
	 * <i><b>For internal use only</b></i>
	 * 
	 * @param data
	 *            Byte data
	 * @return OID value
	 */
	public int[] decodeObjectIdentifierData(byte[] data) {
		// Each contents byte yields at most one arc, plus one extra arc from the first byte, so
		// twice the data length is always enough room.
		IntBuffer ib = IntBuffer.allocate(data.length * 2);
		// The first byte holds the first two arcs as 40 * first + second. For example 42 gives
		// 1.2, and any value of 80 or more gives arc 2 with the remainder as the second arc.
		int s = data[0] & 0xff;
		if (s < 80) {
			ib.put(s / 40);
			ib.put(s % 40);
		} else {
			ib.put(2);
			ib.put(s - 80);
		}
		if (1 < data.length) {
			int i = 1;
			do {
				s = 0;
				// Base-128 digits; the last one has the high bit cleared
				while (i < data.length) {
					int n = data[i] & 0xff;
					s = s << 7 | n & 0x7f;
					i++;
					if (n < 128)
						break;
				}
				ib.put(s);
			} while (i < data.length);
		}
		ib.flip();
		int[] ints = new int[ib.limit()];
		ib.get(ints);
		return ints;
	}

	public ASN1BitString getBitString() throws ParsingException {
		ASN1Tag mytag = tagConsumeAndCheckTagValue(ASN1BitString.IMPLICIT_TAG);
		return ASN1BitString.FACT.parse(this, mytag);
	}

	public ASN1BitString getTaggedBitString(ASN1Tag basic)
			throws ParsingException {
		ASN1Tag mytag = tagConsumeAndCheckTagValue(basic);
		return ASN1BitString.FACT.parse(this, mytag);
	}

	public ASN1OctetString getOctetString() throws ParsingException {
		ASN1Tag mytag = tagConsumeAndCheckTagValue(ASN1OctetString.IMPLICIT_TAG);
		return ASN1OctetString.FACT.parse(this, mytag);
	}

	public ASN1OctetString getTaggedOctetString(ASN1Tag basic)
			throws ParsingException {
		ASN1Tag mytag = tagConsumeAndCheckTagValue(basic);
		return ASN1OctetString.FACT.parse(this, mytag);
	}

	/**
	 * Obtain an {@link ASN1HumanReadableString ASN1HumanReadableString} and advance the data pointer.
	 * 
	 * @return {@link ASN1HumanReadableString ASN1HumanReadableString}
	 * @throws ParsingException
	 */
	public ASN1HumanReadableString getReadableString() throws ParsingException {
		ASN1Tag mytag = getTag();
		ASN1HumanReadableString hrs = getReadableString(mytag);
		if (null == hrs)
			throw new DERParsingException(
					"DER decoder: expected readable String type, found: ["
							+ mytag + "]");
		return hrs;
	}

	/**
	 * Obtain a {@link ASN1BaseString base binary string} and advance the data pointer.
	 * 
	 * @return {@link ASN1BaseString ASN1BaseString}
	 * @throws ParsingException
	 */
	public ASN1BaseString getBinaryString() throws ParsingException {
		ASN1Tag mytag = getTag();
		ASN1BaseString bs = getBinaryString(mytag);
		if (null == bs)
			throw new DERParsingException(
					"DER decoder: expected binary String type, found: [" + mytag
							+ "]");
		return bs;
	}

	// Called by getBinaryString().
	private ASN1BaseString getBinaryString(ASN1Tag tag) throws ParsingException {
		if (tag.sameTag(DERTag.TAG_OctetString))
			return ASN1OctetString.FACT.parse(this, tag);
		if (tag.sameTag(DERTag.TAG_BitString))
			return ASN1BitString.FACT.parse(this, tag);
		// Any tag other than OCTET STRING or BIT STRING is parsed as an OCTET STRING with the tag
		// kept as read.
		return ASN1OctetString.FACT.parse(this, tag);
	}

	// Called by getReadableString().
	private ASN1HumanReadableString getReadableString(ASN1Tag tag)
			throws ParsingException {
		return ASN1HumanReadableString.getFactory(tag)
				.parseReadableString(this, tag);
	}

	/**
	 * Obtain an {@link ASN1NumericString ASN1NumericString} and advance the data pointer.
	 * 
	 * @return {@link ASN1NumericString ASN1NumericString}
	 * @throws ParsingException
	 */
	public ASN1NumericString getNumericString() throws ParsingException {
		ASN1Tag tag = tagConsumeAndCheckTagValue(DERTag.TAG_NumericString);
		return ASN1NumericString.FACT.parse(this, tag);
	}

	/**
	 * Obtain an {@link ASN1PrintableString ASN1PrintableString} and
	 * advance the data pointer.
	 * 
	 * @return {@link ASN1PrintableString ASN1PrintableString}
	 * @throws ParsingException
	 */
	public ASN1PrintableString getPrintableString() throws ParsingException {
		ASN1Tag tag = tagConsumeAndCheckTagValue(DERTag.TAG_PrintableString);
		return ASN1PrintableString.FACT.parse(this, tag);
	}

	/**
	 * Obtain an {@link ASN1TeletexString ASN1TeletexString} and advance the data pointer.
	 * 
	 * @return {@link ASN1TeletexString ASN1TeletexString}
	 * @throws ParsingException
	 */
	public ASN1TeletexString getTeletexString() throws ParsingException {
		ASN1Tag tag = tagConsumeAndCheckTagValue(DERTag.TAG_TeletexString);
		return ASN1TeletexString.FACT.parse(this, tag);
	}

	/**
	 * Obtain an {@link ASN1VideotexString ASN1VideotexString} and advance the data pointer.
	 * 
	 * @return {@link ASN1VideotexString ASN1VideotexString}
	 * @throws ParsingException
	 */
	public ASN1VideotexString getVideotexString() throws ParsingException {
		ASN1Tag tag = tagConsumeAndCheckTagValue(DERTag.TAG_VideotexString);
		return ASN1VideotexString.FACT.parse(this, tag);
	}

	/**
	 * Obtain an {@link ASN1IA5String ASN1IA5String} and advance the data pointer.
	 * 
	 * @return {@link ASN1IA5String ASN1IA5String}
	 * @throws ParsingException
	 */
	public ASN1IA5String getIA5String() throws ParsingException {
		ASN1Tag tag = tagConsumeAndCheckTagValue(DERTag.TAG_IA5String);
		return ASN1IA5String.FACT.parse(this, tag);
	}

	/**
	 * Obtain an {@link ASN1GraphicString ASN1GraphicString} and advance the data pointer.
	 * 
	 * @return {@link ASN1GraphicString ASN1GraphicString}
	 * @throws ParsingException
	 */
	public ASN1GraphicString getGraphicString() throws ParsingException {
		ASN1Tag tag = tagConsumeAndCheckTagValue(DERTag.TAG_GraphicString);
		return ASN1GraphicString.FACT.parse(this, tag);
	}

	/**
	 * Obtain an {@link ASN1VisibleString ASN1VisibleString} and advance the data pointer.
	 * 
	 * @return {@link ASN1VisibleString ASN1VisibleString}
	 * @throws ParsingException
	 */
	public ASN1VisibleString getVisibleString() throws ParsingException {
		ASN1Tag tag = tagConsumeAndCheckTagValue(DERTag.TAG_VisibleString);
		return ASN1VisibleString.FACT.parse(this, tag);
	}

	/**
	 * Obtain an {@link ASN1GeneralString ASN1GeneralString} and advance the data pointer.
	 * 
	 * @return {@link ASN1GeneralString ASN1GeneralString}
	 * @throws ParsingException
	 */
	public ASN1GeneralString getGeneralString() throws ParsingException {
		ASN1Tag tag = tagConsumeAndCheckTagValue(DERTag.TAG_GeneralString);
		return ASN1GeneralString.FACT.parse(this, tag);
	}

	/**
	 * Obtain an {@link ASN1UniversalString ASN1UniversalString} and advance the data pointer.
	 * 
	 * @return {@link ASN1UniversalString ASN1UniversalString}
	 * @throws ParsingException
	 */
	public ASN1UniversalString getUniversalString() throws ParsingException {
		ASN1Tag tag = tagConsumeAndCheckTagValue(DERTag.TAG_UniversalString);
		return ASN1UniversalString.FACT.parse(this, tag);
	}

	/**
	 * Obtain an {@link ASN1BMPString ASN1BMPString} and advance the data pointer.
	 * 
	 * @return {@link ASN1BMPString ASN1BMPString}
	 * @throws ParsingException
	 */
	public ASN1BMPString getBMPString() throws ParsingException {
		ASN1Tag tag = tagConsumeAndCheckTagValue(DERTag.TAG_BMPString);
		return ASN1BMPString.FACT.parse(this, tag);
	}

	/**
	 * Obtain an {@link ASN1UTF8String ASN1UTF8String} and advance the data pointer.
	 * 
	 * @return {@link ASN1UTF8String ASN1UTF8String}
	 * @throws ParsingException
	 */
	public ASN1UTF8String getUTF8String() throws ParsingException {
		ASN1Tag tag = tagConsumeAndCheckTagValue(DERTag.TAG_UTF8String);
		return ASN1UTF8String.FACT.parse(this, tag);
	}

	public ASN1Object[] getComponents() throws ParsingException {
		List<ASN1Object> comps = new ArrayList<ASN1Object>();
		// Components are read until available() reports 0, which includes stopping at an
		// indefinite-length end marker without consuming it.
		while (available() > 0)
			comps.add(getObject());
		ASN1Object[] stuff = new ASN1Object[comps.size()];
		return comps.toArray(stuff);
	}

	/**
	 * Obtain an {@link ASN1Set ASN1Set} and advance the data pointer.
	 * 
	 * @return {@link ASN1Set ASN1Set}
	 * @throws ParsingException
	 */
	public ASN1Set getSet() throws ParsingException {
		return getSet(DERTag.TAG_Set);
	}

	/**
	 * Obtain an {@link ASN1Set ASN1Set} and advance the data pointer.
	 * 
	 * @param tagAssertion
	 * @return {@link ASN1Set ASN1Set}
	 * @throws ParsingException
	 */
	public ASN1Set getSet(ASN1Tag tagAssertion) throws ParsingException {
		ASN1Tag mytag = tagConsumeAndCheck(tagAssertion);
		return (ASN1Set) ASN1Set.FACT.parse(this, mytag);
	}

	/**
	 * Obtain an {@link ASN1Sequence ASN1Sequence} and advance the data pointer.
	 * 
	 * @return {@link ASN1Sequence ASN1Sequence}
	 * @throws ParsingException
	 */
	public ASN1Sequence getSequence() throws ParsingException {
		return getSequence(DERTag.TAG_Sequence);
	}

	/**
	 * Obtain an {@link ASN1Sequence ASN1Sequence} and advance the data pointer.
	 * 
	 * @param tagAssertion
	 * @return {@link ASN1Sequence ASN1Sequence}
	 * @throws ParsingException
	 */
	public ASN1Sequence getSequence(ASN1Tag tagAssertion)
			throws ParsingException {
		ASN1Tag mytag = tagConsumeAndCheck(tagAssertion);
		return (ASN1Sequence) ASN1Sequence.FACT.parse(this, mytag);
	}

	/**
	 * Obtain a decoder for deserializing the octet string's contents.
	 * 
	 * @return Decoder for deserializing the OCTET STRING's contents
	 * @throws ParsingException
	 */
	public ASN1Decoder unwrapOctetString() throws ParsingException {
		ASN1OctetString os = getOctetString();
		return new DERDecoder(os.getRawStringData());
	}

	/**
	 * Obtain a decoder for deserializing the bit string'd contents.
	 * 
	 * @return Decoder for deserializing the bit string's contents
	 * @throws ParsingException
	 */
	public ASN1Decoder unwrapBitString() throws ParsingException {
		ASN1BitString bs = getBitString();
		return new DERDecoder(bs.getRawStringData());
	}

	/**
	 * Obtain a decoder for deserializing the SEQUENCE's contents.
	 * 
	 * @return Decoder for deserializing the SEQUENCE's contents
	 * @throws ParsingException
	 */
	public ASN1Decoder unwrapSequence() throws ParsingException {
		return unwrapTaggedAggregate(ASN1Tag.TAG_Sequence);
	}

	/**
	 * Obtain a decoder for deserializing the SET's contents.
	 * 
	 * @return Decoder for deserializing the SET's contents
	 * @throws ParsingException
	 */
	public ASN1Decoder unwrapSet() throws ParsingException {
		return unwrapTaggedAggregate(ASN1Tag.TAG_Set);
	}

	/**
	 * Obtain a decoder for deserializing an aggregate with the specified tag's contents.
	 * 
	 * @param tag
	 * @return Decoder for deserializing an aggregate's contents
	 * @throws ParsingException
	 */
	public ASN1Decoder unwrapTaggedAggregate(ASN1Tag tag)
			throws ParsingException {
		ASN1Tag mytag = tagConsumeAndCheck(tag);
		// Only a constructed encoding of the aggregate tag is accepted.
		if (!mytag.isConstructed())
			throw new DERParsingException("DER decoder, Aggregate tag error"
					+ mytag);
		return getContents();
	}

	/**
	 * Obtain a decoder for deserializing a the contents; if the length is indefinite then the whole contents are read
	 * into memory
	 * 
	 * @return Decoder for deserializing the contents
	 * @throws ParsingException
	 */
	public ASN1Decoder getContents() throws ParsingException {
		int len = getLength();
		// Empty contents still yield a decoder rather than null, unlike getContentsDecoder.
		if (len == 0)
			return new DERDecoder(new byte[0]);
		if (0 < len)
			return new DERDecoder(readFully(len));
		// Indefinite length
		// If length is indefinite, use up input and buffer it
		int strt = this.pos;
		skipIndefiniteLengthContents();
		int end = this.pos;
		// The two-byte end-of-contents tuple is not part of the contents
		len = end - strt - 2;
		this.pos = strt;
		byte[] contents = readFully(len);
		this.pos = end;
		return new DERDecoder(contents);
	}

	/**
	 * Obtain the encoding factory instance for this decoder.
	 * 
	 * @return Encoding factory
	 */
	public ASN1CoderFactory getFactory() {
		return DERCoderFactory.theOne();
	}

	/**
	 * Obtain the encoding this decoder uses.
	 * 
	 * @return Encoding
	 */
	public ASN1CoderFactory.Encoding getEncoding() {
		return ASN1CoderFactory.DER_ENCODING;
	}

	// //////////////////////////////////////////////////////////////////////
	// Private helpers
	// //////////////////////////////////////////////////////////////////////

	/**
	 * Reads in the <code>len</code> number of bytes starting at <code>pos</code> and returns a byte array.
	 * 
	 * @param len
	 * @return Data, as byte array
	 * @throws ParsingException
	 */
	private byte[] readFully(int len) throws ParsingException {
		// The length is checked against what is left before allocating, so a large declared length
		// fails without allocating a buffer of that size.
		if (super.available() < len)
			throw new DERParsingException("EOF reached");
		byte[] ret = new byte[len];
		// This should increment the "pos" instance variable
		this.readFully(ret, 0, len);
		return ret;
	}

	/**
	 * Utility method used by {@link DERDecoder#getContents()}.
	 * 
	 * @throws ParsingException
	 *             Upon error
	 */
	private void skipIndefiniteLengthContents() throws ParsingException {
		// Skip to the end of the indefinite length contents
		while (!checkTag(ASN1Tag.TAG_INDEFLENGTH_END)) {
			// getTag() consumes the current tag
			getTag();
			int len = getLength();
			if (0 > len) {
				// Recursive call
				skipIndefiniteLengthContents();
			} else if (0 < len) {
				this.skip(len);
			}
		}
		// Consume the indefinite length terminating tuple
		getTag();
		getLength();
	}

}
