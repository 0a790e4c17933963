/*
 * Represents an ASN.1 INTEGER and keeps two forms of it: a BigInteger and a byte array. The bytes
 * are the raw contents when parsed, or BigInteger.toByteArray output when built with make. The
 * singleton FACT parses, builds and emits values, and ZERO, ONE and MINUS_ONE are prebuilt
 * constants. Only getMaxBitLength and the printing of long values read the bytes; equality,
 * hashing, ordering and encoding use the BigInteger alone.
 */
package com.minezo.datahandlers.asn1;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;
import com.minezo.datahandlers.asn1.coder.ASN1Encoder;
import com.minezo.util.Hex;
import com.minezo.util.PrefixedStringBuffer;

import java.math.BigInteger;

public class ASN1Integer extends ASN1Object
{
public static final ASN1Tag IMPLICIT_TAG = ASN1Tag.TAG_Integer;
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
	public ASN1Integer parse(ASN1Decoder in, ASN1Tag tag)
		throws ParsingException
		{
		byte[] data = in.getContentsAsBytesLenGTE(1, getImplicitTag().getTagName());
		// Keeps the raw content bytes, so bit length and printing reflect the bytes exactly as
		// received.
		return new ASN1Integer(this, tag, in.decodeInteger(data), data);
		}
	public void emit(ASN1Tag tagOverride, ASN1Encoder out, ASN1Integer data)
		{
		out.put(tagOverride, out.encodeInteger(data.m_intValue));
		}
	public ASN1Integer make(BigInteger value)
		{
		return new ASN1Integer(this, getImplicitTag(), value, value.toByteArray());
		}
	public ASN1Integer make(long value)
		{
		return make(BigInteger.valueOf(value));
		}
	}
public static final Factory FACT = new Factory();
/**
 * These must follow FACT: static fields initialize top-down, and make runs on FACT, which would
 * still be null above it.
 */
public static final ASN1Integer ZERO = ASN1Integer.FACT.make(0L);
public static final ASN1Integer ONE = ASN1Integer.FACT.make(1L);
public static final ASN1Integer MINUS_ONE = ASN1Integer.FACT.make(-1L);
private final byte[] m_value;
private final BigInteger m_intValue;
private ASN1Integer(Factory fact, ASN1Tag tag, BigInteger intValue, byte[] value)
	{
	super(fact, tag);
	m_value = value;
	m_intValue = intValue;
	}
public BigInteger getValue()
	{
	return m_intValue;
	}
public int getIntValue()
	{
	// BigInteger.intValue keeps only the low 32 bits, so values outside int range wrap without
	// error; getLongValue likewise keeps 64 bits.
	return m_intValue.intValue();
	}
public long getLongValue()
	{
	return m_intValue.longValue();
	}
public BigInteger getAbsoluteValue()
	{
	return m_intValue.abs();
	}
/**
 * Counts the bits of the stored bytes, dropping one leading zero byte, which pads the sign of a
 * positive two's-complement value. For example, 255 is stored as 00 FF and gives 8, not 16.
 */
public int getMaxBitLength()
	{
	if (0 == m_value.length)
		return 0;
	return 8 * ((0 == m_value[0]) ? m_value.length - 1 : m_value.length);
	}
public void printTo(PrefixedStringBuffer sb, boolean includeTag)
	{
	if (includeTag)
		printTag(sb);
	// Values of up to eight bytes print inline as hex of the absolute value. Longer ones go on a
	// new line as grouped hex of the bytes, written through sb.incremented() and skipping a
	// leading zero pad byte.
	if (8 >= m_value.length)
		sb.append(toString(16));
	else
		{
		sb.lineEnd();
		int strt = (0 == m_value[0]) ? 1 : 0;
		Hex.encodeGrouped(sb.incremented(), m_value, strt);
		}
	}
public String toString(int radix)
	{
	return getAbsoluteValue().toString(radix);
	}
public boolean equals(Object other)
	{
	if (!(other instanceof ASN1Integer))
		return false;
	return equals((ASN1Integer)other);
	}
public boolean equals(ASN1Integer other)
	{
	if (null == other)
		return false;
	return m_intValue.equals(other.m_intValue);
	}
public int hashCode()
	{
	return m_intValue.hashCode();
	}
public int compareTo(ASN1Integer other)
	{
	return m_intValue.compareTo(other.m_intValue);
	}
public void emit(ASN1Tag tagOverride, ASN1Encoder out)
	{
	((Factory)m_factory).emit(tagOverride, out, this);
	}
}
