/*
 * Checked exception that carries an error tag, an optional argument string and a response code
 * alongside the message and cause. The shorter constructors all chain to the five-argument one,
 * which defaults arg and cause to null and the response code to 200.
 */
package com.minezo.iwss.gui.servlet.util;

public class OperationException extends Exception {
    private final RequestConstants.ErrorTag m_tag;
    private final String m_arg;
    private final int m_respCode;

    public OperationException(RequestConstants.ErrorTag tag, String msg) {
        this(tag, msg, null, null);
    }

    public OperationException(RequestConstants.ErrorTag tag, String msg, String arg) {
        this(tag, msg, arg, null);
    }

    public OperationException(RequestConstants.ErrorTag tag, String msg, Throwable th) {
        this(tag, msg, null, th);
    }

    public OperationException(RequestConstants.ErrorTag tag, String msg, String arg, Throwable th) {
        this(tag, msg, arg, 200, th);
    }

    public OperationException(RequestConstants.ErrorTag tag, String msg, String arg, int respCode, Throwable th) {
        super(msg, th);
        
        m_tag = tag;
        m_arg = arg;
        m_respCode = respCode;
    }

    /**
     * Builds a copy with a different response code, since m_respCode is final. Tag, message, arg
     * and cause carry over, but the copy gets its own stack trace from this call site.
     */
    public OperationException regen(int respCode) {
        return new OperationException(m_tag, getMessage(), m_arg, respCode, getCause());
    }

    public RequestConstants.ErrorTag getTag() {
        return m_tag;
    }

    public String getArg() {
        return m_arg;
    }

    public int getRespCode() {
        return m_respCode;
    }
}
