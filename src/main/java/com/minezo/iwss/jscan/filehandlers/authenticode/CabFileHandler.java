/*
 * Handles Windows cabinet files. The nested Factory recognizes a cab file by its leading magic
 * value and builds a handler per request; processFile fetches the cab policy-action and
 * signature-verification settings from the session context and hands them, with CabFile.FACT and
 * the cab reason messages, to the shared processFile of AuthenticodeFileHandlerBase.
 */
package com.minezo.iwss.jscan.filehandlers.authenticode;

import com.minezo.datahandlers.windows.cabformat.CabFile;
import com.minezo.framework.ctx.Ctx;
import com.minezo.framework.logging.TmLoggerSet;
import com.minezo.framework.msgs.Msgs;
import com.minezo.iwss.commandhandler.CommandHandler;
import com.minezo.iwss.commandhandler.ProcessException;
import com.minezo.iwss.core.FileHandler;
import com.minezo.iwss.core.FileHandlerBase;
import com.minezo.iwss.core.IWSSCommandHandler;
import com.minezo.iwss.core.IWSSProcessingResult;
import com.minezo.iwss.core.IWSSSessionInfo;

import java.io.File;

public class CabFileHandler
extends AuthenticodeFileHandlerBase
{
	public static final Factory FACT = new Factory();
	public static final String TESTDESC_PROCESSING_CABFILE = "PROCESSING: CABFILE";
	
	private static final Msgs.Mgr ms_msgMgr = Msgs.Mgr.get("cabfilefilehandler");
	
	/**
	 * Reason messages for the all-blocked and all-allowed outcomes, handed to the shared
	 * processFile; r001 and r002 are their ids within this message manager.
	 */
	public static final Msgs.Msg MSG_REASON_ALL_BLOCKED = ms_msgMgr.makeMsg(
			"r001", "[JSCAN] All cab files blocked");
	public static final Msgs.Msg MSG_REASON_ALL_ALLOWED = ms_msgMgr.makeMsg(
			"r002", "[JSCAN] All cab files allowed");
	
	public CabFileHandler(
			Ctx sessionCtx,
			TmLoggerSet loggers,
			CommandHandler ch,
			IWSSSessionInfo sessionInfo)
	{
		super(sessionCtx, loggers, ch, sessionInfo);
	}
	
	@Override
	public IWSSProcessingResult processFile(File inputFile) throws ProcessException
	{
		m_loggers.test.log(TESTDESC_PROCESSING_CABFILE);
		// Each in() lookup declares ServiceNotFoundException, so both cab config services must be
		// in the session context before a file is processed.
		AuthenticodeFilePolicyActionConfig actConfig = CabFilePolicyActionConfig.in(m_sessionCtx);
		AuthenticodeFileSigVerificationConfig verConfig = CabFileSigVerificationConfig.in(m_sessionCtx);
		
		return processFile(
				CabFile.FACT, inputFile,
				actConfig, verConfig,
				MSG_REASON_ALL_BLOCKED, MSG_REASON_ALL_ALLOWED);
	}
	
	public static class Factory
	extends FileHandlerBase.Factory
	{
		protected Factory() { super("Windows Cab file"); }
		
		public boolean canProcess(int magic)
		{
			// Matching rests wholly on CabFile.FACT's magic check; no other bytes are looked at
			// here.
			return CabFile.FACT.checkMagicBE(magic);
		}
		
		@Override
		public FileHandler getProcessor(
				Ctx sessionCtx,
				TmLoggerSet loggers,
				IWSSCommandHandler ch,
				IWSSSessionInfo sessionInfo)
		{
			return new CabFileHandler(sessionCtx, loggers, ch, sessionInfo);
		}
	}
}
