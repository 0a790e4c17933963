/*
 * Represents an ASN.1 ENUMERATED value as a BigInteger. The singleton FACT parses it by requiring
 * at least one content byte, decoding those bytes as an integer, and keeping the tag the value was
 * read under. Emitting re-encodes the integer under whatever tag the caller passes. Equality,
 * hashing and ordering use only the number, so values read under different tags still compare
 * equal.
 */
package com.minezo.datahandlers.asn1;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;
import com.minezo.datahandlers.asn1.coder.ASN1Encoder;
import com.minezo.util.PrefixedStringBuffer;

import java.math.BigInteger;

public class ASN1Enumerated extends ASN1Object
{
public static final ASN1Tag IMPLICIT_TAG = ASN1Tag.TAG_Enumerated;
public static class Factory extends ASN1Object.Factory
	{
	private Factory()
		{
		super(IMPLICIT_TAG);
		}
	public ASN1Object parseObject(ASN1Decoder in, ASN1Tag tag)
		throws ParsingException
		{
		return parse(in, tag);
		}
	public ASN1Enumerated parse(ASN1Decoder in, ASN1Tag tag)
		throws ParsingException
		{
		// Asks the decoder for contents at least one byte long, passing the implicit tag's name
		// along with the request.
		byte[] data = in.getContentsAsBytesLenGTE(1, getImplicitTag().getTagName());
		return new ASN1Enumerated(this, tag, in.decodeInteger(data));
		}
	public void emit(ASN1Tag tagOverride, ASN1Encoder out, ASN1Enumerated data)
		{
		out.put(tagOverride, out.encodeInteger(data.m_intValue));
		}
	}
public static final Factory FACT = new Factory();
private final BigInteger m_intValue;
private ASN1Enumerated(Factory fact, ASN1Tag tag, BigInteger intValue)
	{
	super(fact, tag);
	m_intValue = intValue;
	}
public BigInteger getValue()
	{
	return m_intValue;
	}
public BigInteger getAbsoluteValue()
	{
	return m_intValue.abs();
	}
public void printTo(PrefixedStringBuffer sb, boolean includeTag)
	{
	if (includeTag)
		printTag(sb);
	// Prints the absolute value in hex, so -5 and 5 both print as "5" and the sign is lost in this
	// form.
	sb.append(toString(16));
	}
public String toString(int radix)
	{
	return getAbsoluteValue().toString(radix);
	}
public boolean equals(Object other)
	{
	if (!(other instanceof ASN1Enumerated))
		return false;
	return equals((ASN1Enumerated)other);
	}
public boolean equals(ASN1Enumerated other)
	{
	if (null == other)
		return false;
	return m_intValue.equals(other.m_intValue);
	}
public int hashCode()
	{
	return m_intValue.hashCode();
	}
/**
 * Expects a non-null argument; unlike equals, a null here throws NullPointerException.
 */
public int compareTo(ASN1Enumerated other)
	{
	return m_intValue.compareTo(other.m_intValue);
	}
/**
 * The cast holds because the private constructor is only reached through this class's Factory.
 */
public void emit(ASN1Tag tagOverride, ASN1Encoder out)
	{
	((Factory)m_factory).emit(tagOverride, out, this);
	}
}
