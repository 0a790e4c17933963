/*
 * Builds DER bytes in one growing buffer, m_out. Every put writes the identifier octets, then the
 * length, then the contents. Aggregates nest by encoding the components into a fresh encoder from
 * getEncoder and then copying its bytes in as the contents of a constructed tag, so an inner
 * encoder must be complete before it is put. The encodeX helpers only compute contents octets;
 * callers pair them with put and a tag.
 */
package com.minezo.datahandlers.asn1.der;

import com.minezo.datahandlers.asn1.ASN1Base;
import com.minezo.datahandlers.asn1.ASN1Object;
import com.minezo.datahandlers.asn1.ASN1Tag;
import com.minezo.datahandlers.asn1.coder.ASN1CoderFactory;
import com.minezo.datahandlers.asn1.coder.ASN1Encoder;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Encodes ASN.1 values in DER: definite lengths in their shortest form, tags through
 * {@link DERTag#encodeTo(ASN1Encoder)}. Components of a SET are kept in the order they were put.
 */
public final class DEREncoder implements ASN1Encoder, DERConstants
{
    private final ByteArrayOutputStream m_out = new ByteArrayOutputStream();

    DEREncoder()
    {
    }

    public ASN1Encoder getEncoder()
    {
        return new DEREncoder();
    }

    public void put(ASN1Tag tag, byte[] contents)
    {
        // The tag is resolved to its DER form and writes its identifier octets into this encoder
        // through putByte, before the length.
        DERTag.FACT.resolve(tag).encodeTo(this);
        putLength(contents.length);
        m_out.write(contents, 0, contents.length);
    }

    public void putByte(int b)
    {
        m_out.write(b);
    }

    public void putEncodedValue(byte[] encoded)
    {
        m_out.write(encoded, 0, encoded.length);
    }

    public void putObject(ASN1Base obj)
    {
        obj.emit(this);
    }

    public void putObject(ASN1Tag implicitTag, ASN1Object obj)
    {
        obj.emit(implicitTag, this);
    }

    public ASN1Encoder putSequence(ASN1Encoder inner)
    {
        return putTaggedAggregate(ASN1Tag.TAG_Sequence, inner);
    }

    public ASN1Encoder putSet(ASN1Encoder inner)
    {
        return putTaggedAggregate(ASN1Tag.TAG_Set, inner);
    }

    public ASN1Encoder putTaggedAggregate(ASN1Tag tag, ASN1Encoder inner)
    {
        // inner's bytes are read once, here, as the contents; anything written to inner afterwards
        // is not included.
        put(tag.constructedForm(), inner.toByteArray());
        return this;
    }

    public ASN1Encoder putConstructedContext(int ctx, ASN1Encoder inner)
    {
        put(DERTag.FACT.makeConstructedContext(ctx), inner.toByteArray());
        return this;
    }

    public void putExplicit(ASN1Tag tag, ASN1Base obj)
    {
        // Unlike putObject(implicitTag, obj), which replaces obj's tag, this keeps obj's own tag
        // and wraps it, so the outer contents are obj's full encoding.
        ASN1Encoder inner = getEncoder();
        obj.emit(inner);
        putTaggedAggregate(tag, inner);
    }

    public void putBitString(ASN1Tag tag, byte[] data, int unusedBits)
    {
        byte[] contents = new byte[data.length + 1];
        // Example: data A0 with 5 unused bits gives the contents 05 A0.
        contents[0] = (byte) unusedBits;
        System.arraycopy(data, 0, contents, 1, data.length);
        put(tag.primitiveForm(), contents);
    }

    public ASN1Encoder asSequence()
    {
        return getEncoder().putSequence(this);
    }

    public ASN1Encoder asSet()
    {
        return getEncoder().putSet(this);
    }

    public ASN1Encoder asTaggedAggregate(ASN1Tag tag)
    {
        return getEncoder().putTaggedAggregate(tag, this);
    }

    public byte[] encodeBoolean(boolean value)
    {
        // DER writes TRUE as all bits set
        return new byte[] { (byte) (value ? 0xFF : 0x00) };
    }

    public byte[] encodeInteger(BigInteger value)
    {
        // two's complement, big-endian, in the fewest octets
        return value.toByteArray();
    }

    public byte[] encodeNull()
    {
        return new byte[0];
    }

    public byte[] encodeObjectIdentifier(int[] arcs)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The first two arcs share one subidentifier: 40 * first + second
        putBase128(out, 40 * arcs[0] + (1 < arcs.length ? arcs[1] : 0));
        // Each arc from index 2 on gets its own subidentifier, e.g. 1.2.840 encodes as 2A, then 86
        // 48; arcs needs at least one element, and a single arc is taken with a second arc of 0.
        for (int i = 2; i < arcs.length; i++)
            putBase128(out, arcs[i]);
        return out.toByteArray();
    }

    public byte[] encodeUTCTime(Calendar time)
    {
        // YYMMDDHHMMSSZ in GMT
        return formatTime(time, false).getBytes();
    }

    public byte[] encodeGeneralizedTime(Calendar time)
    {
        // YYYYMMDDHHMMSSZ in GMT, without fractional seconds
        return formatTime(time, true).getBytes();
    }

    public byte[] toByteArray()
    {
        return m_out.toByteArray();
    }

    public ASN1CoderFactory.Encoding getEncoding()
    {
        return ASN1CoderFactory.DER_ENCODING;
    }

    public ASN1CoderFactory getFactory()
    {
        return DERCoderFactory.theOne();
    }

    /**
     * Short form below 128, else 0x80 + count of length octets, then the octets big-endian.
     */
    private void putLength(int len)
    {
        if (len < 128) {
            m_out.write(len);
            return;
        }
        int n = 0;
        // Counts the octets len needs: 300 needs 2, so its length is written as 82 01 2C.
        for (int l = len; 0 != l; l >>>= 8)
            n++;
        m_out.write(0x80 | n);
        for (int i = n - 1; i >= 0; i--)
            m_out.write(len >>> (8 * i));
    }

    private static void putBase128(ByteArrayOutputStream out, int value)
    {
        // every octet but the last has bit 7 set
        int shift = 28;
        // Skips the leading 7-bit groups that are zero; for value 0, shift ends at 0 and only 00
        // is written.
        while (shift > 0 && 0 == (value >>> shift))
            shift -= 7;
        // For 840 the loop writes 86, which is group 6 with the continuation bit, and the line
        // after writes 48.
        for (; shift > 0; shift -= 7)
            out.write(0x80 | ((value >>> shift) & 0x7F));
        out.write(value & 0x7F);
    }

    private static String formatTime(Calendar time, boolean fourDigitYear)
    {
        // Reads the same instant in GMT, so the fields do not depend on the caller's zone; MONTH
        // is zero-based, hence the +1, and UTCTime keeps only year % 100, padded to two digits.
        Calendar gmt = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        gmt.setTimeInMillis(time.getTimeInMillis());
        int year = gmt.get(Calendar.YEAR);
        // Locale.ROOT keeps the digits ASCII whatever the default locale is.
        return String.format(Locale.ROOT, fourDigitYear ? "%04d%02d%02d%02d%02d%02dZ" : "%02d%02d%02d%02d%02d%02dZ",
                fourDigitYear ? year : year % 100,
                gmt.get(Calendar.MONTH) + 1, gmt.get(Calendar.DAY_OF_MONTH),
                gmt.get(Calendar.HOUR_OF_DAY), gmt.get(Calendar.MINUTE), gmt.get(Calendar.SECOND));
    }
}
