/*
 * The one DER factory, which ASN1CoderFactory.get returns for DER_ENCODING; each make call returns
 * a fresh decoder or encoder.
 */
package com.minezo.datahandlers.asn1.der;

import com.minezo.datahandlers.asn1.coder.ASN1CoderFactory;
import com.minezo.datahandlers.asn1.coder.ASN1Decoder;
import com.minezo.datahandlers.asn1.coder.ASN1Encoder;

/**
 * The coder factory of the DER encoding: makes {@link DERDecoder}s and {@link DEREncoder}s.
 */
public final class DERCoderFactory extends ASN1CoderFactory
{
    private static final DERCoderFactory ms_theOne = new DERCoderFactory();

    public static DERCoderFactory theOne()
    {
        return ms_theOne;
    }

    /**
     * Private, so ms_theOne stays the only instance.
     */
    private DERCoderFactory()
    {
    }

    public ASN1Decoder makeDecoder(byte[] data)
    {
        return new DERDecoder(data);
    }

    public ASN1Encoder makeEncoder()
    {
        return new DEREncoder();
    }

    public Encoding getEncoding()
    {
        return DER_ENCODING;
    }
}
