/*
 * Parsing error for the x500 package, a ParsingException built from a message and optionally an
 * underlying cause.
 */
package com.minezo.datahandlers.x500;

import com.minezo.datahandlers.ParsingException;

public class X500ParsingException
    extends ParsingException
{
    public X500ParsingException(String msg)
    {
        super(msg);
    }

    public X500ParsingException(  String    msg
                                , Throwable th)
    {
        super(msg, th);
    }

}
