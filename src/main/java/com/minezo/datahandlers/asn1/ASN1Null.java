/*
 * Represents the ASN.1 NULL value, which has no contents. Parsing through FACT requires a content
 * length of zero. Emitting writes the encoder's null encoding under the caller's tag. NULL is a
 * shared instance under the implicit tag, but parse still creates a new instance each time.
 * Because of that, equality treats every ASN1Null as equal to every other one, and hashCode is a
 * constant to match.
 */
package com.minezo.datahandlers.asn1;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;
import com.minezo.datahandlers.asn1.coder.ASN1Encoder;
import com.minezo.util.PrefixedStringBuffer;

public class ASN1Null extends ASN1Object
{
public static final ASN1Tag IMPLICIT_TAG = ASN1Tag.TAG_Null;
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
	public ASN1Null parse(ASN1Decoder in, ASN1Tag tag)
		throws ParsingException
		{
		in.lengthConsumeAndCheckEQ(0, "Null");
		return new ASN1Null(this, tag);
		}
	public void emit(ASN1Tag tagOverride, ASN1Encoder out, ASN1Null data)
		{
		out.put(tagOverride, out.encodeNull());
		}
	}
public static final Factory FACT = new Factory();
/**
 * Must follow FACT, since it passes FACT to the constructor, which stores the factory that emit
 * later casts and uses.
 */
public static final ASN1Null NULL = new ASN1Null(FACT, IMPLICIT_TAG);
private ASN1Null(Factory fact, ASN1Tag tag)
	{
	super(fact, tag);
	}
/**
 * Prints no value text at all; it only prints the tag, and only when includeTag is true.
 */
public void printTo(PrefixedStringBuffer sb, boolean includeTag)
	{
	if (includeTag)
		printTag(sb);
	}
public boolean equals(Object other)
	{
	if (!(other instanceof ASN1Null))
		return false;
	return equals((ASN1Null)other);
	}
public boolean equals(ASN1Null other)
	{
	return (null != other);
	}
public int hashCode()
	{
	return 0;
	}
public void emit(ASN1Tag tagOverride, ASN1Encoder out)
	{
	((Factory)m_factory).emit(tagOverride, out, this);
	}
}
