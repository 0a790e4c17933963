/*
 * Exception for DER decoding failures; both constructors pass the message, and the cause if given,
 * straight to ASN1ParsingException.
 */
package com.minezo.datahandlers.asn1.der;

import com.minezo.datahandlers.asn1.ASN1ParsingException;

/**
 * Thrown when DER data cannot be decoded.
 */
public class DERParsingException extends ASN1ParsingException
{
    public DERParsingException(String msg)
    {
        super(msg);
    }

    public DERParsingException(String msg, Throwable cause)
    {
        super(msg, cause);
    }
}
