/*
 * Gives concrete file handlers shared session state and helpers that turn a block decision into an
 * IWSSProcessingResult. The constructor fetches each collaborator once, from the session context,
 * the session info and the command handler, so subclasses read fields instead of looking them up
 * again. CertChainVerifier pairs the reason messages here with its signature statuses in its
 * descriptor constants, so changing a message here changes what those verification results report.
 */
package com.minezo.iwss.core;

import com.minezo.framework.ctx.Ctx;
import com.minezo.framework.logging.TmLoggerSet;
import com.minezo.framework.msgs.Msgs;
import com.minezo.iwss.commandhandler.CommandHandler;
import com.minezo.iwss.commandhandler.Op;
import com.minezo.util.TempFileMgr;

/**
 * Base class for file processors
 */
public abstract class FileHandlerBase extends FileHandler
{
    private static final Msgs.Mgr ms_msgMgr = Msgs.Mgr.get("filehandlerbase");
    
    /**
     * CertChainVerifier builds its not-subject, not-signed and not-verified descriptors from the
     * not-mobile-code, unsigned and by-policy reasons below.
     */
    public static final Msgs.Msg MSG_REASON_NOT_MOBILE_CODE = ms_msgMgr.makeMsg("r001", "[JSCAN] Not mobile code");
    public static final Msgs.Msg MSG_REASON_UNSIGNED = ms_msgMgr.makeMsg("r002", "[JSCAN] Object is unsigned");
    public static final Msgs.Msg MSG_REASON_BY_POLICY = ms_msgMgr.makeMsg("r003", "[JSCAN] Policy requirement");
    public static final Msgs.Msg MSG_REASON_INTERNAL_ERROR = ms_msgMgr.makeMsg("r004", "[JSCAN] Internal Error");
    
    public static final Msgs.Msg MSG_DESC_PROCESS_PROBLEM_FILE_DATA = ms_msgMgr.makeMsg("d001", "Failure processing file data");
    public static final Msgs.Msg MSG_DESC_TEMP_FILE_ACCESS_FAILED = ms_msgMgr.makeMsg("d002", "Failed to access file data");
    public static final Msgs.Msg MSG_DESC_NOT_A_SUBJECT_FILE = ms_msgMgr.makeMsg("d003", "Not a subject file");
    public static final Msgs.Msg MSG_DESC_BLOCKED = ms_msgMgr.makeMsg("d004", "File blocked");
    
    /**
     * Ready-made result for content outside inspection: it is accepted, is not blocked and is
     * described as not a subject file.
     */
    public static final IWSSProcessingResult RESULT_NOT_SUBJECT_FILE = new IWSSProcessingResult(IWSSCommandHandler.RESULT_ACCEPT, 
            MSG_DESC_NOT_A_SUBJECT_FILE, MSG_REASON_NOT_MOBILE_CODE, false);

    public static final String TESTDESC_PROCESSING = "PROCESSING: ";
    public static final String TESTDESC_STATUS = "STATUS: ";
    /**
     * Test tags are built from the prefixes, so TESTDESC_STATUS_UNSIGNED reads "STATUS: UNSIGNED"
     * and TESTDESC_ACTION_BLOCK reads "ACTION: BLOCK".
     */
    public static final String TESTDESC_STATUS_UNSIGNED = TESTDESC_STATUS + "UNSIGNED";
    public static final String TESTDESC_STATUS_SUBJECT_TYPE = TESTDESC_STATUS + "NOT SUBJECT FILE TYPE";
    public static final String TESTDESC_ACTION = "ACTION: ";
    public static final String TESTDESC_ACTION_BLOCK = TESTDESC_ACTION + "BLOCK";
    public static final String TESTDESC_ACTION_PASS = TESTDESC_ACTION + "PASS";
    public static final String TESTDESC_RESULT = "RESULT: ";
    

    protected final Ctx m_sessionCtx;
    protected final TmLoggerSet m_loggers;
    protected final CommandHandler m_handler;
    protected final IWSSSessionInfo m_sessionInfo;
    protected final Msgs m_msgs;
    protected final String m_originURL;
    protected final TempFileMgr m_tempFileMgr;


    /**
     * Create a new File Handler
     * @param sessionCtx Session Context
     * @param loggers Logging sink
     * @param commandHandler command handler
     * @param sessionInfo Client info
     */
    protected FileHandlerBase(Ctx sessionCtx, TmLoggerSet loggers, 
            CommandHandler commandHandler, IWSSSessionInfo sessionInfo)
    {
        m_sessionCtx = sessionCtx;
        m_loggers = loggers;
        m_handler = commandHandler;
        m_sessionInfo = sessionInfo;
        // Reads the message catalog from the core config found in the session context, so
        // m_sessionCtx must be assigned before this line.
        m_msgs = IWSSCoreConfig.in(m_sessionCtx).getMsgs();
        
        // The origin URL is read once from the session info, so m_sessionInfo must already be set.
        m_originURL = m_sessionInfo.getOriginURI();
        m_tempFileMgr = commandHandler.getTempFileMgr();
    }
    
    
    /**
     * Uses the descriptor's status description as the pass-through description and its reason in
     * both outcomes.
     */
    protected static IWSSProcessingResult makeResult(boolean blocked, SigStatusDesc sigStat)
    {
        return makeResult(blocked, sigStat.status.desc, sigStat.reason);
    }
    
    
    protected static IWSSProcessingResult makeResult(boolean blocked, Msgs.Msg desc, Msgs.Msg reason)
    {
        // Blocking replaces desc with MSG_DESC_BLOCKED and rejects, but keeps reason so the result
        // still says why. An unblocked result is accepted with desc.
        if ( blocked )
            return new IWSSProcessingResult(IWSSCommandHandler.RESULT_REJECT, MSG_DESC_BLOCKED, reason, true);
        else
            return new IWSSProcessingResult(IWSSCommandHandler.RESULT_ACCEPT, desc, reason, false);
    }

    
    /**
     * Unlike the overload above, the caller chooses the return code, and it is used whether or not
     * the file is blocked. Only the description and the block flag follow the blocked argument.
     */
    protected static IWSSProcessingResult makeResult(boolean blocked, Op.Rslt retCode, Msgs.Msg desc, Msgs.Msg reason)
    {
        if ( blocked )
            return new IWSSProcessingResult(retCode, MSG_DESC_BLOCKED, reason, true);
        else
            return new IWSSProcessingResult(retCode, desc, reason, false);
    }
  
    
    /**
     * Base class for File Handler Factories
     */
    public abstract static class Factory extends FileHandler.Factory
    {
        protected final String m_typeDesc;
        
        
        /**
         * The type description is stored once and returned unchanged by getFileTypeDesc.
         */
        protected Factory(String typeDesc)
        {
            m_typeDesc = typeDesc;
        }
        
        
        public String getFileTypeDesc(){ return m_typeDesc; }
    }

}
