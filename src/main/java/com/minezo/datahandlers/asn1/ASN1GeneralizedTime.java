/*
 * Wraps an ASN.1 GeneralizedTime as a Calendar, which is held by the ASN1BaseTime parent. The
 * singleton FACT decodes the contents into a Calendar and keeps the tag they were read under. make
 * builds new values under the implicit tag. Emitting asks the encoder to encode the stored
 * calendar under the tag the caller passes.
 */
package com.minezo.datahandlers.asn1;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;
import com.minezo.datahandlers.asn1.coder.ASN1Encoder;

import java.util.Calendar;

public class ASN1GeneralizedTime extends ASN1BaseTime
{
public static final ASN1Tag IMPLICIT_TAG = ASN1Tag.TAG_GeneralizedTime;
public static class Factory extends ASN1BaseTime.Factory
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
	public ASN1GeneralizedTime parse(ASN1Decoder in, ASN1Tag baseTag)
		throws ParsingException
		{
		// Unlike the integer types, this requests no minimum content length before decoding.
		byte[] data = in.getContentsAsBytes();
		Calendar cal = in.decodeGeneralizedTime(data);
		return new ASN1GeneralizedTime(this, baseTag, cal);
		}
	/**
	 * Stores the given Calendar as passed, under the implicit tag.
	 */
	public ASN1GeneralizedTime make(Calendar cal)
		{
		return new ASN1GeneralizedTime(this, getImplicitTag(), cal);
		}
	public void emit(ASN1Tag tagOverride, ASN1Encoder out, ASN1GeneralizedTime time)
		{
		out.put(tagOverride, out.encodeGeneralizedTime(time.m_value));
		}
	}
public static final Factory FACT = new Factory();
private ASN1GeneralizedTime(Factory fact, ASN1Tag tag, Calendar value)
	{
	super(fact, tag, value);
	}
public void emit(ASN1Tag tagOverride, ASN1Encoder out)
	{
	((Factory)m_factory).emit(tagOverride, out, this);
	}
}
