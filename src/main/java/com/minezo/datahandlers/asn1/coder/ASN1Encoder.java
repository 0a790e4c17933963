package com.minezo.datahandlers.asn1.coder;

import com.minezo.datahandlers.asn1.ASN1Base;
import com.minezo.datahandlers.asn1.ASN1Object;
import com.minezo.datahandlers.asn1.ASN1Tag;

import java.math.BigInteger;
import java.util.Calendar;

/**
 * Collects encoded <code>tag,length,value</code> tuples. Aggregates are built by encoding the
 * components into an encoder of their own (from {@link #getEncoder()}) and then putting that
 * encoder, wrapped under the aggregate's tag, into the outer one.
 */
public interface ASN1Encoder
{
    /**
     * @return a new, empty encoder of the same kind
     */
    public ASN1Encoder getEncoder();

    /**
     * Writes one <code>tag,length,value</code> tuple with the given contents octets.
     */
    public void put(ASN1Tag tag, byte[] contents);

    /**
     * Writes one raw byte (used by the tags to write their identifier octets).
     */
    public void putByte(int b);

    /**
     * Writes bytes that already are a complete encoding.
     */
    public void putEncodedValue(byte[] encoded);

    /**
     * Writes the object under its own tag.
     */
    public void putObject(ASN1Base obj);

    /**
     * Writes the object under the given (implicit) tag instead of its own.
     */
    public void putObject(ASN1Tag implicitTag, ASN1Object obj);

    /**
     * Writes the contents of <code>inner</code> as a SEQUENCE.
     * @return this encoder
     */
    public ASN1Encoder putSequence(ASN1Encoder inner);

    /**
     * Writes the contents of <code>inner</code> as a SET, in the order they were put.
     * @return this encoder
     */
    public ASN1Encoder putSet(ASN1Encoder inner);

    /**
     * Writes the contents of <code>inner</code> as a constructed value under the given tag.
     * @return this encoder
     */
    public ASN1Encoder putTaggedAggregate(ASN1Tag tag, ASN1Encoder inner);

    /**
     * Writes the contents of <code>inner</code> under the constructed context tag [ctx].
     * @return this encoder
     */
    public ASN1Encoder putConstructedContext(int ctx, ASN1Encoder inner);

    /**
     * Writes the object's complete encoding wrapped in the given (explicit) constructed tag.
     */
    public void putExplicit(ASN1Tag tag, ASN1Base obj);

    /**
     * Writes a BIT STRING: the count of unused bits of the last byte, then the data.
     */
    public void putBitString(ASN1Tag tag, byte[] data, int unusedBits);

    /**
     * @return a new encoder holding this encoder's contents as a SEQUENCE
     */
    public ASN1Encoder asSequence();

    /**
     * @return a new encoder holding this encoder's contents as a SET
     */
    public ASN1Encoder asSet();

    /**
     * @return a new encoder holding this encoder's contents as a constructed value under the tag
     */
    public ASN1Encoder asTaggedAggregate(ASN1Tag tag);

    // The encodeX methods return the contents octets only, to be written with put(tag, ..).
    public byte[] encodeBoolean(boolean value);

    /**
     * Returns the contents octets only; put adds the tag and length.
     */
    public byte[] encodeInteger(BigInteger value);

    public byte[] encodeNull();

    /**
     * arcs is the integer form held by ASN1ObjectIdentifier. The result has no tag or length;
     * ASN1ObjectIdentifier.Factory.emit passes it to put under the override tag.
     */
    public byte[] encodeObjectIdentifier(int[] arcs);

    public byte[] encodeUTCTime(Calendar time);

    public byte[] encodeGeneralizedTime(Calendar time);

    /**
     * @return everything written so far
     */
    public byte[] toByteArray();

    /**
     * Encoders from getEncoder, asSequence and the like report the same encoding and factory as
     * this one.
     */
    public ASN1CoderFactory.Encoding getEncoding();

    public ASN1CoderFactory getFactory();
}
