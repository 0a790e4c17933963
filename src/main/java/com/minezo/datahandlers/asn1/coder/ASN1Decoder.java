/*
 * The reading side of the coders: DERCoderFactory.makeDecoder returns a DERDecoder over a byte
 * array, paired with ASN1Encoder for writing. The methods come in layers: raw access to the next
 * tag, length and contents octets; typed getters that return ASN.1 value objects; decodeX methods
 * that take a byte array of contents octets, as the counterparts of ASN1Encoder's encodeX; and
 * methods that return a further ASN1Decoder, so nested structures are read one decoder per level.
 * Failures come as ParsingException on the methods that declare it; hasMore, checkTag and the dump
 * methods declare none.
 */
package com.minezo.datahandlers.asn1.coder;

import com.minezo.datahandlers.ParsingException;
import com.minezo.datahandlers.asn1.ASN1BaseTime;
import com.minezo.datahandlers.asn1.ASN1BitString;
import com.minezo.datahandlers.asn1.ASN1Boolean;
import com.minezo.datahandlers.asn1.ASN1Integer;
import com.minezo.datahandlers.asn1.ASN1Object;
import com.minezo.datahandlers.asn1.ASN1ObjectIdentifier;
import com.minezo.datahandlers.asn1.ASN1OctetString;
import com.minezo.datahandlers.asn1.ASN1Sequence;
import com.minezo.datahandlers.asn1.ASN1Set;
import com.minezo.datahandlers.asn1.ASN1Tag;
import com.minezo.datahandlers.asn1.strings.ASN1HumanReadableString;
import com.minezo.util.PrefixedStringBuffer;

import java.io.InputStream;
import java.math.BigInteger;
import java.util.Calendar;

/**
 * Reads ASN.1 values off encoded data, one <code>tag,length,value</code> tuple after the other.
 * The get methods consume what they read; the check methods do not.
 */
public interface ASN1Decoder
{
    public InputStream asInputStream();

    public boolean hasMore();

    /**
     * @return a decoder of the same kind reading the given data
     */
    public ASN1Decoder getDecoder(byte[] stuff);

    /**
     * Under the contract above this leaves the next tuple unread, so a caller can test for an
     * optional element first and only then call a get or consume method.
     */
    public boolean checkTag(ASN1Tag tag);

    public void consumeIndefLenTerminator() throws ParsingException;

    public ASN1Tag getTag() throws ParsingException;

    public ASN1Tag tagConsumeAndCheck(ASN1Tag tag) throws ParsingException;

    public ASN1Tag tagConsumeAndCheckTagValue(ASN1Tag tag) throws ParsingException;

    public int getLength() throws ParsingException;

    public int lengthConsumeAndCheckEQ(int expectedLen, String desc) throws ParsingException;

    public byte[] getContentsAsBytes() throws ParsingException;

    public byte[] getContentsAsBytesLenGTE(int expectedLen, String desc) throws ParsingException;

    public byte[] getContentsAsBytesLenEQ(int expectedLen, String desc) throws ParsingException;

    public ASN1Decoder getContentsDecoder() throws ParsingException;

    public int getNextStreamByte() throws ParsingException;

    public void readFully(byte[] buff, int offset, int len) throws ParsingException;

    public byte[] toByteArray() throws ParsingException;

    public byte[] readRemaining() throws ParsingException;

    public byte[] getNextValueEncoded() throws ParsingException;

    public ASN1Object getObject() throws ParsingException;

    public void consumAndDumpAll();

    public void consumAndDumpAll(PrefixedStringBuffer sb);

    public ASN1Boolean getBoolean() throws ParsingException;

    public boolean decodeBoolean(byte[] data) throws ParsingException;

    public ASN1Integer getInteger() throws ParsingException;

    /**
     * DEREncoder writes integers with BigInteger.toByteArray, so data must be read as signed two's
     * complement: 00 80 is 128, while 80 alone is -128.
     */
    public BigInteger decodeInteger(byte[] data) throws ParsingException;

    public ASN1BaseTime getTime() throws ParsingException;

    public Calendar decodeUTCTime(byte[] data) throws ParsingException;

    public Calendar decodeGeneralizedTime(byte[] data) throws ParsingException;

    public ASN1ObjectIdentifier getOID() throws ParsingException;

    public ASN1ObjectIdentifier getOID(ASN1ObjectIdentifier expected) throws ParsingException;

    /**
     * DEREncoder packs the first two arcs into one subidentifier, 40 * first + second, so a
     * leading 2A must come back as arcs 1 and 2 for a round trip.
     */
    public int[] decodeObjectIdentifierData(byte[] data);

    public ASN1BitString getBitString() throws ParsingException;

    public ASN1BitString getTaggedBitString(ASN1Tag basic) throws ParsingException;

    public ASN1OctetString getOctetString() throws ParsingException;

    public ASN1OctetString getTaggedOctetString(ASN1Tag basic) throws ParsingException;

    public ASN1HumanReadableString getReadableString() throws ParsingException;

    public ASN1Object[] getComponents() throws ParsingException;

    public ASN1Set getSet() throws ParsingException;

    public ASN1Set getSet(ASN1Tag tagAssertion) throws ParsingException;

    public ASN1Sequence getSequence() throws ParsingException;

    public ASN1Sequence getSequence(ASN1Tag tagAssertion) throws ParsingException;

    /**
     * unwrapSequence, unwrapSet and unwrapTaggedAggregate return a decoder, not a value, so the
     * components of an aggregate are read through a decoder of their own.
     */
    public ASN1Decoder unwrapSequence() throws ParsingException;

    public ASN1Decoder unwrapSet() throws ParsingException;

    public ASN1Decoder unwrapTaggedAggregate(ASN1Tag tag) throws ParsingException;

    public ASN1Decoder getContents() throws ParsingException;

    /**
     * Together with getEncoding, ties a decoder to its factory, as ASN1Encoder does for encoders.
     */
    public ASN1CoderFactory getFactory();

    public ASN1CoderFactory.Encoding getEncoding();
}
