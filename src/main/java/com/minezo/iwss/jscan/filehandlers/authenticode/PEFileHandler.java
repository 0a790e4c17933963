/*
 * Handles Windows PE files as the cab handler does for cabinets: the nested Factory recognizes the
 * file by its leading magic value and builds a handler per request, and processFile fetches the PE
 * policy-action and signature-verification settings from the session context and hands them, with
 * PEFile.FACT and the PE reason messages, to the shared processFile of
 * AuthenticodeFileHandlerBase.
 */
package com.minezo.iwss.jscan.filehandlers.authenticode;

import com.minezo.datahandlers.windows.peformat.PEFile;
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

public class PEFileHandler
extends AuthenticodeFileHandlerBase
{
	public static final Factory FACT = new Factory();
	public static final String TESTDESC_PROCESSING_PEFILE = "PROCESSING: PEFILE";
	
	private static final Msgs.Mgr ms_msgMgr = Msgs.Mgr.get("pefilefilehandler");
	
	/**
	 * Reason messages for the all-blocked and all-allowed outcomes, with ids r001 and r002 under
	 * the "pefilefilehandler" manager.
	 */
	public static final Msgs.Msg MSG_REASON_ALL_BLOCKED = ms_msgMgr.makeMsg("r001", "[JSCAN] All PE files blocked");
	public static final Msgs.Msg MSG_REASON_ALL_ALLOWED = ms_msgMgr.makeMsg("r002", "[JSCAN] All PE files allowed");
	
	public PEFileHandler(Ctx sessionCtx, TmLoggerSet loggers, CommandHandler ch, IWSSSessionInfo sessionInfo)
	{
		super(sessionCtx, loggers, ch, sessionInfo);
	}
	
	@Override
	public IWSSProcessingResult processFile(File inputFile) throws ProcessException
	{
		m_loggers.test.log(TESTDESC_PROCESSING_PEFILE);
		// Both in() lookups declare ServiceNotFoundException, so the PE config services must be in
		// the session context first.
		AuthenticodeFilePolicyActionConfig actConfig = PEFilePolicyActionConfig.in(m_sessionCtx);
		AuthenticodeFileSigVerificationConfig verConfig = PEFileSigVerificationConfig.in(m_sessionCtx);
		
		return processFile(
				PEFile.FACT, inputFile,
				actConfig, verConfig,
				MSG_REASON_ALL_BLOCKED, MSG_REASON_ALL_ALLOWED);
	}
	
	public static class Factory
	extends FileHandlerBase.Factory
	{
		protected Factory() { super("Windows PE File"); }
		
		public boolean canProcess(int magic)
		{
			// Recognition rests wholly on PEFile.FACT's magic check.
			return PEFile.FACT.checkMagicBE(magic);
		}
		
		@Override
		public FileHandler getProcessor(Ctx sessionCtx, TmLoggerSet loggers,
				IWSSCommandHandler ch, IWSSSessionInfo sessionInfo)
		{
			return new PEFileHandler(sessionCtx, loggers, ch, sessionInfo);
		}
	}
}
