/*
 * Holds a result code with description and reason messages. It joins the two as "description:
 * reason", taking the texts either from a Msgs catalog with a logger or from each message's
 * default text.
 */
package com.minezo.iwss.commandhandler;

import com.minezo.framework.msgs.Msgs;
import com.minezo.util.logger.TmLogger;

public class ProcessingResult
{
    public final Op.Rslt retCode;
    public final Msgs.Msg desc;
    public final Msgs.Msg reason;

    public ProcessingResult(Op.Rslt p_retCode, Msgs.Msg p_desc, Msgs.Msg p_reason)
    {
        this.retCode = p_retCode;
        this.desc = p_desc;
        this.reason = p_reason;
    }

    public String makeResponseString(TmLogger logger, Msgs msgs)
    {
        return makeResponseString(getDesc(logger, msgs), getReason(logger, msgs));
    }

    public String makeDefaultResponseString()
    {
        return makeResponseString(desc.getDefault(), reason.getDefault());
    }

    public String getReason(TmLogger logger, Msgs msgs)
    {
        return msgs.getMessage(logger, reason);
    }

    public String getDesc(TmLogger logger, Msgs msgs)
    {
        return msgs.getMessage(logger, desc);
    }

    /**
     * Uses the default texts, so no catalog is needed, and puts the code's own text in brackets in
     * front.
     */
    public String toString()
    {
        return "[" + retCode + "] " + makeDefaultResponseString();
    }

    /**
     * A description "Blocked" and a reason "policy" give "Blocked: policy".
     */
    private static String makeResponseString(String descr, String rsn)
    {
        return descr + ": " + rsn;
    }
}
