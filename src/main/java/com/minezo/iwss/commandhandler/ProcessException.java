/*
 * Exception for processing failures whose message is a MessageFormat pattern filled in at
 * construction, with every constructor funnelling into the array form. Unlike CmdException it
 * carries no result code, and it keeps neither the pattern nor the parameters.
 */
package com.minezo.iwss.commandhandler;

import com.minezo.util.TmBaseException;

import java.text.MessageFormat;

public class ProcessException extends TmBaseException
{
    public ProcessException(String msg)
    {
        this(msg, (String[])null, null);
    }

    public ProcessException(String msg, String param)
    {
        this(msg, new String[] {param}, null);
    }

    public ProcessException(String msg, String param1, String param2)
    {
        this(msg, new String[] {param1, param2}, null);
    }

    public ProcessException(String msg, Throwable th)
    {
        this(msg, (String[])null, th);
    }

    public ProcessException(String msg, String param, Throwable th)
    {
        this(msg, new String[] {param}, th);
    }

    public ProcessException(String msg, String param1, String param2, Throwable th)
    {
        this(msg, new String[] {param1, param2}, th);
    }

    /**
     * A null array leaves placeholders such as {0} unreplaced in the message.
     */
    public ProcessException(String msg, String[] params, Throwable th)
    {
        super(MessageFormat.format(msg, (Object[])params), th);
    }
}
