/*
 * Drives one IWSS daemon command exchange: beginProcessing dispatches the first command code, read
 * before this handler was built, through a static registry of IWSSCmd instances, and an
 * unregistered code goes to the subclass's handleOther or is answered as bad. A START command
 * answers OK, receives one more message and dispatches its leading integer the same way, so a
 * session normally runs START then FILE or RESET. FILE reads serialized policy properties and a
 * file name, has the factory build a session Ctx from the basic one, and hands the file to the
 * factory's Processor.
 */
package com.minezo.iwss.core;

import com.minezo.framework.config.ConfigItemMgr;
import com.minezo.framework.ctx.Ctx;
import com.minezo.framework.keeper.Keeper;
import com.minezo.framework.logging.TmLoggerSet;
import com.minezo.iwss.commandhandler.CmdException;
import com.minezo.iwss.commandhandler.CmdSocket;
import com.minezo.iwss.commandhandler.CommandHandler;
import com.minezo.iwss.commandhandler.Op;
import com.minezo.iwss.commandhandler.Processor;
import com.minezo.util.Props;
import com.minezo.util.TempFileMgr;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 *Main machinery for handling IWSS to Daemon interface message processing.
 */
public abstract class IWSSCommandHandler extends CommandHandler {

    /*
     *Represents a valid command.
     */
    public static abstract class IWSSCmd extends Op.Cmd {
        /**
         * Maps each wire command code to its command and is filled by the IWSSCmd constructor as
         * the static command constants below are initialized; a second command with the same code
         * would replace the first.
         */
        private static final Map<Integer,IWSSCmd> ms_cmds = new HashMap<Integer, IWSSCmd>(10);
        /**
         * Returns null for any code with no registered command, which callers treat as an unknown
         * command.
         */
        static IWSSCmd resolve(int val) { return ms_cmds.get(val); }

        /**
         * Private, so the only instances are the anonymous subclasses declared in this class, and
         * each registers itself under its code as it is built.
         */
        private IWSSCmd(int val, String name) {
            super(PROCESS_OPS, val, name);
            ms_cmds.put(Integer.valueOf(val), this);
        }
        /**
         * Runs the command on the given handler by calling the matching private worker.
         */
        abstract void exec(IWSSCommandHandler cchParm) throws CmdException;
    }

//////////////////////////////////////////////////////////////////////////////////////////////////
//COMMANDS
//////////////////////////////////////////////////////////////////////////////////////////////////

    //All commands list here - must be robust in the face of out-of-sequence commands and unexpected data
    public static final Op.Cmd CMD_SESSION_FILE     = new IWSSCmd(        1, "FILE") {void exec(IWSSCommandHandler cchParm) throws CmdException {cchParm.cmdProcessFile();            }};
    /**
     * Code 3 opens a session and then reads and dispatches the next command, and code 1 processes
     * a file.
     */
    public static final Op.Cmd CMD_SESSION_START    = new IWSSCmd(        3, "START"){void exec(IWSSCommandHandler cchParm) throws CmdException {cchParm.cmdNewSession();              }};
    /**
     * Code 99 abandons the session before any file data, answering OK but logging a failure
     * marker.
     */
    public static final Op.Cmd CMD_RESET            = new IWSSCmd(       99, "RESET"){void exec(IWSSCommandHandler cchParm) throws CmdException {cchParm.cmdReset();                   }};

    /**
     * Result codes are sent as the first int of a reply, and the templates take the item as {0}
     * and the detail as {1}.
     */
    public static final Op.Rslt RESULT_ACCEPT         = new Op.Rslt(PROCESS_RSLTS, 1, "ACCEPT",           "{0} accepted: {1}");
    public static final Op.Rslt RESULT_REJECT         = new Op.Rslt(PROCESS_RSLTS, 2, "REJECT",           "{0} rejected: {1}");
    public static final Op.Rslt RESULT_MODIFY         = new Op.Rslt(PROCESS_RSLTS, 3, "MODIFY",           "{0} modified: {1}");
    public static final Op.Rslt RESULT_FAIL           = new Op.Rslt(PROCESS_RSLTS, 4, "FAIL",             "Failure processing {0}: {1}");
    public static final Op.Rslt RESULT_REJECT_STUBOUT = new Op.Rslt(PROCESS_RSLTS, 5, "REJECT_STUBOUT",   "{0} rejected - stubbed out: {1}");

    //Default result codes when data cannot be processed - these pass the data through rather than blocking it
    public static final Op.Rslt  DEFAULT_RESULT_CANNOTPROCESS   = RESULT_ACCEPT;
    /**
     * Both fallbacks are ACCEPT, so data that cannot be processed, or whose processing fails, is
     * let through.
     */
    public static final Op.Rslt  DEFAULT_RESULT_PROCESSFAILURE  = RESULT_ACCEPT;

    /**
     * Markers for the test logger: START when a session opens, END after a file is processed, and
     * FAILURE when a session ends without a processed file.
     */
    public static final String TESTDESC_FAILURE = "FAILURE";
    public static final String TESTDESC_START   = "START";
    public static final String TESTDESC_END     = "END";

    /**What have I got...*/
    protected final Ctx m_basicCtx;                             //Basic ctx for processing - used to instantiate full ctx for session
    protected final TempFileMgr m_tempFileMgr;
    /**
     * Supplies both the session Ctx, built from m_basicCtx plus policy data, and the Processor for
     * the file.
     */
    private  final IWSSCommandHandlerFactory m_chFact;            //For building the session ctx and the file processor
    /**
     * Command code read before this handler was built, and the only one beginProcessing
     * dispatches.
     */
    private  final int m_initialCmd;                            //First command received

    //--- CTOR ---//
    protected IWSSCommandHandler(Ctx basicCtx, TmLoggerSet logs, CmdSocket cmdSock, IWSSCommandHandlerFactory chFact, TempFileMgr tempFileMgr, int initialCmd) {
        super(logs, cmdSock);
        m_basicCtx = basicCtx;
        m_tempFileMgr = tempFileMgr;
        m_chFact = chFact;
        m_initialCmd = initialCmd;
    }

    //--- interface implementations ---//

    //--- getTempFileMgr() ---//
    public TempFileMgr getTempFileMgr() {return m_tempFileMgr;}

    //--- beginProcessing() ---//
    public void beginProcessing() throws CmdException {

        // Only the first command is dispatched here; any further command is read inside
        // cmdNewSession.
        IWSSCmd newCmd = IWSSCmd.resolve(m_initialCmd);
        if (null != newCmd) {
            newCmd.exec(this);
        } else {
            //Give child class a chance to process - we will either process other or send an unknown-command response below
            if (!handleOther(m_initialCmd)) {
                // Reached only when the code is neither registered nor handled by the subclass.
                sendResponse(RESULT_BAD, "Invalid command: "+m_initialCmd);
            }
        }
    }

    //--- sendResponse() ---//
    public void sendResponse(final Op.Rslt resultCode, final String reason, final String desc) throws CmdException {
        m_loggers.debug.log("sendResponse(): resultCode-[" + resultCode + "] reason-[" + reason + "] desc-[" + desc + "]", new Object[0]);
        CmdSocket.SendBuffer qbuff = m_cmdSocket.getSendBuffer();
        // Capacity is two bytes per character of each string plus a fixed 12 bytes, so both
        // strings must be non-null; for example, a 17-character reason with an empty desc gives 12
        // + 34 = 46.
        qbuff.setCapacity(4 + (2*reason.length()) + (2*desc.length()) + 8);
        qbuff.enqueueInt(resultCode.val);
        // desc is queued before reason, so the peer reads the description first even though the
        // parameters come in the other order.
        qbuff.enqueue(desc);
        qbuff.enqueue(reason);

        try {
            qbuff.send();
        } catch (CmdException ex) {
            // A send failure is logged with the lost description and then rethrown, so the caller
            // still sees it.
            m_loggers.warn.log("Failed to send response: {0}", new Object[] {ex.formatMsg()});
            m_loggers.warn.log("--- Response was: {0}", new Object[] {desc});
            throw ex;
        }
    }//--- END sendResponse() ---//

    /**
     *Implement this in a child class to support additional processing.
     * @return true if request was processed, false otherwise.
     * @throws CmdException
     */
    protected abstract boolean handleOther(int cmd) throws CmdException;

//////////////////////////////////////////////////////////////////////////////////////////////////
//WORKERS
//////////////////////////////////////////////////////////////////////////////////////////////////

    //--- cmdNewSession() ---//
    private void cmdNewSession() throws CmdException {

        m_loggers.test.log(TESTDESC_START, new Object[0]);
        m_loggers.debug.log("New session", new Object[0]);

        //We don't need any data from the remote client -- just send a response and wait for a command.
        sendResponse(RESULT_OK, "Session initiated");

        // The command after START arrives in a new message whose leading int is the command code;
        // anything after it stays in the receive buffer for that command to read.
        m_cmdSocket.getRecvBuffer().recv();
        int commandType = m_cmdSocket.getRecvBuffer().dequeueInt();

        IWSSCmd newCmd = IWSSCmd.resolve(commandType);
        if (null != newCmd) {
            newCmd.exec(this);
        } else {
            // Unlike beginProcessing, this path does not try handleOther, so subclass commands are
            // only accepted as the first command.
            sendResponse(RESULT_BAD, "Invalid command type: "+commandType);
            m_loggers.test.log(TESTDESC_FAILURE, new Object[0]);
        }
    }

    //---  cmdProcessFile() ---//
    private void cmdProcessFile() throws CmdException {

        m_loggers.debug.log("Processing session policy", new Object[0]);

        Keeper keeper = new Keeper("Session Policy");                //For warnings produced while deserializing policy data
        // Reads from the receive buffer without a new recv, so the policy string and file name
        // must follow the command code in the message already received, props first and then the
        // name.
        Props sessionProps = readSessionProps();
        String fileName = receiveString();
        m_loggers.debug.log("Filename {0} received", new Object[] {fileName});
        // A null result means the policy could not be used, and the reasons are collected in
        // keeper.
        Ctx sessionCtx = m_chFact.appendPolicyToCtx(m_basicCtx, keeper, sessionProps);

        if (null == sessionCtx) {
            // The text in keeper is sent back so the peer can see why the policy was refused.
            sendResponse(RESULT_BAD, "Failure processing session policy data:\n" + keeper.toString());
            m_loggers.test.log(TESTDESC_FAILURE, new Object[0]);
            return;
        } else {
            Processor processor = m_chFact.makeFileProcessor(sessionCtx, this, sessionProps, new File(fileName));
            // END is logged only if doProcess returns; a CmdException from it skips the marker and
            // propagates.
            processor.doProcess();
            m_loggers.test.log(TESTDESC_END, new Object[0]);
        }

    }

    //--- cmdReset() ---//
    private void cmdReset() throws CmdException {
        // Answers OK so the peer can finish, but logs FAILURE because no file was processed.
        sendResponse(RESULT_OK, "Session reset before data received");
        m_loggers.test.log(TESTDESC_FAILURE, new Object[0]);
    }

//////////////////////////////////////////////////////////////////////////////////////////////////
//SUBROUTINES
//////////////////////////////////////////////////////////////////////////////////////////////////

    //--- readSessionProps() ---//
    private Props readSessionProps() throws CmdException {
        String newProps = m_cmdSocket.getRecvBuffer().dequeueString();
        // Policy data arrives as one string with '|' between entries, which becomes properties
        // text; for example, a=1|b=2 becomes the two lines a=1 and b=2. A '|' inside a value also
        // becomes a line break.
        newProps = newProps.replace('|', '\n');
        return ConfigItemMgr.deserializeProperties(newProps);
    }

}
