/*
 * Shared base for composite ASN.1 values. Each instance holds a base tag and an optional factory.
 * Encoding, printing and debug dumps all go through the emit and two-argument printTo methods that
 * subclasses supply. The nested Builder wraps one coder factory, so the decoders and encoders it
 * hands out come from the same source. For text output, toString leaves the tag out, while
 * printTo(psb) and dump include it.
 */
package com.minezo.datahandlers.asn1;

import com.minezo.datahandlers.asn1.coder.ASN1CoderFactory;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;
import com.minezo.datahandlers.asn1.coder.ASN1Encoder;
import com.minezo.util.PrefixedStringBuffer;

public abstract class ASN1CompositeBase  implements ASN1Composite
{
public static abstract class Factory implements ASN1Composite.Factory
{
protected Factory() {}
}
public static abstract class Builder implements ASN1Composite.Builder
{
protected final ASN1CoderFactory m_coderFact;
protected Builder(ASN1CoderFactory coderFact)
	{
	m_coderFact = coderFact;
	}
public ASN1Decoder getDecoder(byte[] stuff)
	{
	return m_coderFact.makeDecoder(stuff);
	}
public ASN1Encoder getEncoder()
	{
	return m_coderFact.makeEncoder();
	}
public ASN1CoderFactory getCoderFactory()
	{
	return m_coderFact;
	}
}
protected final ASN1Tag m_baseTag;
protected final Factory m_factory;
protected ASN1CompositeBase(ASN1CompositeBase.Factory fact, ASN1Tag baseTag)
	{
	m_baseTag = baseTag;
	m_factory = fact;
	}
/**
 * Passes a null factory, so getFactory returns null for instances built this way.
 */
protected ASN1CompositeBase(ASN1Tag baseTag)
	{
	this(null, baseTag);
	}
/**
 * Makes a fresh encoder on each call, so the returned bytes hold only this value's encoding.
 */
public byte[] getASN1Encoded(ASN1CoderFactory cf)
	{
	ASN1Encoder out = cf.makeEncoder();
	emit(out);
	return out.toByteArray();
	}
public String toString()
	{
	PrefixedStringBuffer psb = new PrefixedStringBuffer();
	toString(psb);
	return psb.toString();
	}
public void printTo(PrefixedStringBuffer psb)
	{
	printTo(psb, true);
	}
public void toString(PrefixedStringBuffer psb)
	{
	printTo(psb, false);
	}
public void dump()
	{
	PrefixedStringBuffer sb = new PrefixedStringBuffer();
	sb.lineEnd().append("---------------------------------------------").appendln();
	printTo(sb, true);
	sb.lineEnd().append("---------------------------------------------").appendln();
	ASN1SLog.loggers.debug.log(sb.toString(), new Object[0]);
	}
public ASN1Tag getBaseTag()
	{
	return m_baseTag;
	}
public ASN1Tag getTag()
	{
	return m_baseTag;
	}
public Factory getFactory()
	{
	return m_factory;
	}
}
