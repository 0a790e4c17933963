package com.minezo.datahandlers.asn1.coder;

import com.minezo.datahandlers.asn1.der.DERCoderFactory;
import com.minezo.util.SimpleEnum;

/**
 * Makes the decoders and encoders of one ASN.1 encoding. The factory for an encoding is found with
 * {@link #get(Encoding)}; DER is the only encoding there is, and the default.
 */
public abstract class ASN1CoderFactory
{
    /**
     * The encoding rules a factory works with. Instances are compared by identity.
     */
    public static final class Encoding extends SimpleEnum
    {
        /**
         * The private constructor keeps DER_ENCODING the only instance, which lets get compare by
         * identity.
         */
        private Encoding(String desc)
        {
            super(desc);
        }
    }

    public static final Encoding DER_ENCODING = new Encoding("DER");

    /**
     * @return the factory for the given encoding
     * @throws IllegalArgumentException for an encoding that has no factory
     */
    public static ASN1CoderFactory get(Encoding encoding)
    {
        // A null or unknown encoding falls through to IllegalArgumentException.
        if (DER_ENCODING == encoding)
            return DERCoderFactory.theOne();
        throw new IllegalArgumentException("No ASN.1 coder factory for encoding " + encoding);
    }

    public static ASN1CoderFactory getDefault()
    {
        return get(DER_ENCODING);
    }

    /**
     * Subclasses only; instances are reached through get or getDefault.
     */
    protected ASN1CoderFactory()
    {
    }

    /**
     * @return a decoder reading the given data
     */
    public abstract ASN1Decoder makeDecoder(byte[] data);

    /**
     * @return a new, empty encoder
     */
    public abstract ASN1Encoder makeEncoder();

    public abstract Encoding getEncoding();
}
