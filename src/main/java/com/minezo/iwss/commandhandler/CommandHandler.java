/*
 * Base for the handler of one command connection. Subclasses supply beginProcessing and the
 * temp-file manager, while the shared code writes responses to the command socket and reads
 * strings from it. It also fixes the code ranges and the system result codes. Op checks each code
 * against its manager's range and rejects repeats at construction, so these constants are
 * validated when the class initializes.
 */
package com.minezo.iwss.commandhandler;

import com.minezo.framework.logging.TmLoggerSet;
import com.minezo.util.TempFileMgr;

/**
 * Template Method implementation of Command execution processing.
 */
public abstract class CommandHandler
{
    /**
     * Inclusive ranges: system operations 100-1000, processor operations 1-99, system results
     * every negative value, processor results 1-1000, so system and processor results are split by
     * sign.
     */
    public static final Op.Mgr SYSTEM_OPS = new Op.Mgr("System Operations", 100, 1000);
    public static final Op.Mgr PROCESS_OPS = new Op.Mgr("Processor Operations", 1, 99);
    public static final Op.Mgr SYSTEM_RSLTS = new Op.Mgr("System Results", Integer.MIN_VALUE, -1);
    public static final Op.Mgr PROCESS_RSLTS = new Op.Mgr("Processor Results", 1, 1000);

    /**
     * Aborted takes -1, the top of the system result range; the other system results step down to
     * -10, -30 and -100.
     */
    public static final Op.Rslt RESULT_ABORTED = new Op.Rslt(SYSTEM_RSLTS, -1, "ABORTED", "Command aborted");

    public static final Op.Rslt RESULT_OK = new Op.Rslt(SYSTEM_RSLTS, -10, "OK", "Command Accepted");
    public static final Op.Rslt RESULT_BAD = new Op.Rslt(SYSTEM_RSLTS, -30, "BAD", "Command invalid");
    public static final Op.Rslt RESULT_INTERNAL_ERR = new Op.Rslt(SYSTEM_RSLTS, -100, "INTERNAL ERROR",
                                                                  "Internal error");


    protected final CmdSocket m_cmdSocket;
    protected final TmLoggerSet m_loggers;

    protected CommandHandler(TmLoggerSet loggers, CmdSocket cmdSocket)
    {
        m_cmdSocket = cmdSocket;
        m_loggers = loggers;
    }

    /**
     * Response layout is the int result value followed by the description string; desc must be
     * non-null, since its length is read.
     */
    public void sendResponse(Op.Rslt resultCode, String desc) throws CmdException
    {
        m_loggers.diag.log("sendResponse(): resultCode-[" + resultCode + "] desc-[" + desc + "]");

        CmdSocket.SendBuffer qbuff = m_cmdSocket.getSendBuffer();
        // Reserves 4 bytes for the code, 2 per description character and 8 more; a 10-character
        // description reserves 32.
        qbuff.setCapacity(4 + desc.length() * 2 + 8);
        qbuff.enqueueInt(resultCode.val);
        qbuff.enqueue(desc);
        
        try {
            qbuff.send();
        } catch (CmdException ex) {
            m_loggers.warn.log("Failed to send response: {0}", ex.formatMsg());
            m_loggers.warn.log("--- Response was: {0}", desc);
            throw ex;
        }
    }

    /**
     * Same as sendResponse, but any CmdException is dropped here after sendResponse has logged its
     * warnings.
     */
    public void sendResponseSafe(Op.Rslt resultCode, String desc)
    {
        try {
            sendResponse(resultCode, desc);
        } catch (CmdException ex) {
        }
    }

    /**
     * Extracts String definition from recv buffer.
     * @return extracted String.
     * @throws CmdException when errors encountered durings extraction.
     */
    public String receiveString() throws CmdException
    {
        return m_cmdSocket.getRecvBuffer().dequeueString();
    }

    /**
     * @return TempFileMgr for this command handler.
     */
    public abstract TempFileMgr getTempFileMgr();

    /**
     * Begin processing.
     * @throws CmdException
     */
    public abstract void beginProcessing() throws CmdException;
}
