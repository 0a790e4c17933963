/*
 * Wraps a result code and a MessageFormat pattern with its parameters, and every convenience
 * constructor funnels into the array form. The parent exception receives the formatted text. The
 * raw pattern and parameters are also kept, so formatMsg can rebuild the same text later, for
 * example when logging before a re-throw.
 */
package com.minezo.iwss.commandhandler;

import com.minezo.util.TmBaseException;

import java.text.MessageFormat;

/**
 * This is basically a fancy wrapper for Exception that keep the parameters for possible re-throws.
 **/
public class CmdException extends TmBaseException
{
    private final Op.Rslt m_retCode;
    private final String m_msg;
    private final String[] m_params;

    public CmdException(Op.Rslt retCode, String msg)
    {
        this(retCode, msg, (String[])null, null);
    }

    public CmdException(Op.Rslt retCode, String msg, String param)
    {
        this(retCode, msg, new String[] {param}, null);
    }

    public CmdException(Op.Rslt retCode, String msg, String param1, String param2)
    {
        this(retCode, msg, new String[] {param1, param2}, null);
    }

    public CmdException(Op.Rslt retCode, String msg, Throwable th)
    {
        this(retCode, msg, (String[])null, th);
    }

    public CmdException(Op.Rslt retCode, String msg, String param, Throwable th)
    {
        this(retCode, msg, new String[] {param}, th);
    }

    public CmdException(Op.Rslt retCode, String msg, String param1, String param2, Throwable th)
    {
        this(retCode, msg, new String[] {param1, param2}, th);
    }

    /**
     * A null params array formats with no arguments, so a placeholder such as {0} stays in the
     * text unreplaced. Single quotes in the pattern follow MessageFormat quoting rules.
     */
    public CmdException(Op.Rslt retCode, String msg, String[] params, Throwable th)
    {
        super(MessageFormat.format(msg, (Object[])params), th);
        m_retCode = retCode;
        m_msg = msg;
        m_params = params;
    }

    /**
     * Formats again on each call from the stored pattern and parameters, giving the same text the
     * parent received.
     */
    public String formatMsg()
    {
        return MessageFormat.format(m_msg, (Object[])m_params);
    }

    public Op.Rslt getRetCode()
    {
        return m_retCode;
    }
}
