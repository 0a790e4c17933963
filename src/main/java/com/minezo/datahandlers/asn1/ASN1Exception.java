/*
 * An IOException subtype for ASN.1 errors, optionally carrying an underlying cause.
 */
package com.minezo.datahandlers.asn1;

import java.io.IOException;

public class ASN1Exception extends IOException
{
public ASN1Exception(String s)
	{
	super(s);
	}

public ASN1Exception(String s, Throwable cause)
	{
	super(s);
	initCause(cause);
	}
}
