package com.minezo.datahandlers.asn1;

import com.minezo.datahandlers.ParsingException;

/**
 * This class is the base class for ParsingException exceptions
 * thrown when parsing ASN1.
 *
 */
public class ASN1ParsingException extends ParsingException {
    /**
     * Constructors are protected, so only subclasses create these exceptions.
     */
    protected ASN1ParsingException(String s) {
        super(s);
    }

    protected ASN1ParsingException(String s, Throwable cause) {
        super(s, cause);
    }
}
