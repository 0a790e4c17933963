/*
 * Builds the service contexts that scanning command handlers run in, and creates those handlers
 * and their file processors. configure must run first: it caches properties, temp dir and loggers,
 * and builds the signature, processor and instrumentation configs, the certificate manager and the
 * shared instrumentation report. appendPolicyToCtx then layers a session's combined policy and
 * per-file-type action configs on that context. makeFileProcessor adds a certificate-source
 * service and hands the result to a processor with four file-handler factories. A null return from
 * configure or appendPolicyToCtx signals a configuration failure.
 */
package com.minezo.iwss.jscan.processorimpl;

import com.minezo.framework.config.ConfigItemMgr;
import com.minezo.framework.ctx.Ctx;
import com.minezo.framework.keeper.Keeper;
import com.minezo.framework.logging.TmLoggerSet;
import com.minezo.framework.msgs.Msgs;
import com.minezo.iwss.certmgr.CertSourceMgr;
import com.minezo.iwss.commandhandler.CmdSocket;
import com.minezo.iwss.commandhandler.CommandHandler;
import com.minezo.iwss.commandhandler.Processor;
import com.minezo.iwss.core.FileHandler;
import com.minezo.iwss.core.IWSSCertSourceService;
import com.minezo.iwss.core.IWSSCommandHandler;
import com.minezo.iwss.core.IWSSCommandHandlerFactory;
import com.minezo.iwss.core.IWSSCoreConfig;
import com.minezo.iwss.core.IWSSEmail;
import com.minezo.iwss.core.IWSSSessionInfo;
import com.minezo.iwss.jscan.filehandlers.applet.AppletPolicyActionConfig;
import com.minezo.iwss.jscan.filehandlers.applet.AppletSigVerificationConfig;
import com.minezo.iwss.jscan.filehandlers.applet.ClassFileHandler;
import com.minezo.iwss.jscan.filehandlers.applet.JarFileHandler;
import com.minezo.iwss.jscan.filehandlers.authenticode.CabFileHandler;
import com.minezo.iwss.jscan.filehandlers.authenticode.CabFilePolicyActionConfig;
import com.minezo.iwss.jscan.filehandlers.authenticode.CabFileSigVerificationConfig;
import com.minezo.iwss.jscan.filehandlers.authenticode.PEFileHandler;
import com.minezo.iwss.jscan.filehandlers.authenticode.PEFilePolicyActionConfig;
import com.minezo.iwss.jscan.filehandlers.authenticode.PEFileSigVerificationConfig;
import com.minezo.iwss.jscan.instrument.InstrumentationConfig;
import com.minezo.iwss.jscan.instrument.InstrumentationReport;
import com.minezo.iwss.jscan.policy.CombinedPolicy;
import com.minezo.util.ImportListener;
import com.minezo.util.Props;
import com.minezo.util.TempFileMgr;
import com.minezo.util.logger.TmLogger;

import java.io.File;

/**
 * Factory for creating IWSS command handlers and other service providers.
 */
public class JscanCommandHandlerFactory implements IWSSCommandHandlerFactory {

	/**
	 * These fields are assigned by configure and stay null until it has run.
	 */
	private Props m_configProps = null;
	private File m_tempDir = null;
	
	private TmLoggerSet m_loggers = null;
	
	private CertSourceMgr m_certMgr = null;
	private InstrumentationReport m_instrReport = null;
	
	private FileHandler.Factory[] m_processorFactories = null;


	public Ctx makeSessionCtx(Ctx dispatchCtx) {
		// The certificate source is fetched from the manager on every call rather than cached.
		IWSSCertSourceService cs = IWSSCertSourceService.make(m_certMgr.getCertSource());
		
		return dispatchCtx.append(cs.asService());
	}
	
	public CommandHandler newCommandHandler(Ctx basicCtx, CmdSocket cmdSocket, int initialCmd) {
		// Each handler gets its own temp file manager over the shared temp directory, while one
		// instrumentation report is shared by all handlers.
		TempFileMgr tempfileMgr = new TempFileMgr(m_tempDir);
		
		return new JscanCommandHandler(basicCtx,m_loggers,cmdSocket,this,tempfileMgr,initialCmd,
									   m_instrReport);
    }

	public Ctx configure(Ctx baseCtx, TmLoggerSet loggers, Keeper keeper) {
		Ctx basicCtx = baseCtx;
		
		m_loggers = loggers;
		
		IWSSCoreConfig iwssCoreConfig = IWSSCoreConfig.in(baseCtx);
		m_configProps = iwssCoreConfig.getConfigProps();
		m_tempDir = iwssCoreConfig.getTempDir();
		File baseDir = iwssCoreConfig.getBaseDir();

		File logDir = iwssCoreConfig.getLogDir();
		Msgs msgs = iwssCoreConfig.getMsgs();

		IWSSEmail iwssEmail = iwssCoreConfig.getIwssEmail();
		
		// Fills the command registry before handlers exist; a failure is logged to the keeper, not
		// thrown.
		initCommandHandlerClass(keeper);
		
		AppletSigVerificationConfig javaSigConfig = 
				AppletSigVerificationConfig.make(keeper,m_configProps);
		CabFileSigVerificationConfig cabSigConfig = 
				CabFileSigVerificationConfig.make(keeper,m_configProps);
		PEFileSigVerificationConfig peSigConfig = 
				PEFileSigVerificationConfig.make(keeper,m_configProps);
		
		JscanProcessorConfig procConfig = 
				JscanProcessorConfig.make(keeper,m_configProps,iwssEmail,msgs,m_loggers);
		
		InstrumentationConfig instrConfig = 
			InstrumentationConfig.make(keeper,m_configProps,baseDir,m_tempDir,msgs);

		m_instrReport = InstrumentationReport.make(keeper,logDir,m_loggers);

		// The processor config supplies the listener the certificate manager is given for newly
		// imported certificates.
		ImportListener newCertNotifier = procConfig.getNewCertNotifier();
		
		m_certMgr = CertSourceMgr.make(keeper,loggers,msgs,m_configProps,
									   baseDir,newCertNotifier);
		
		// An exception while turning any config into a service is logged and ends configuration
		// with null, so m_processorFactories is not assigned.
		try {
			basicCtx = basicCtx.append(javaSigConfig.asService());
			basicCtx = basicCtx.append(cabSigConfig.asService());
			basicCtx = basicCtx.append(peSigConfig.asService());
			
			basicCtx = basicCtx.append(instrConfig.asService());
			
			basicCtx = basicCtx.append(procConfig.asService());
		} catch ( Exception ex ) {
			keeper.processProblem.log("CONFIGURATION PROBLEMS:\n{0}",new Object[]{ex.toString(),ex});
			return null;
		}
		
		// Every processor made by makeFileProcessor receives this same array.
		m_processorFactories = new FileHandler.Factory[]{
			JarFileHandler.FACT, ClassFileHandler.FACT,
			CabFileHandler.FACT, PEFileHandler.FACT};
		
		return basicCtx;
	}
	
	public Ctx appendPolicyToCtx(Ctx basicCtx,Keeper keeper,Props sessionProps) {
		CombinedPolicy sessionPolicy =
			CombinedPolicy.make(sessionProps,m_loggers);
		// Without a policy the call returns null before any action config is built.
		if ( null == sessionPolicy ) {
			return null;
		}

		AppletPolicyActionConfig javaPolicyActionConfig = 
							AppletPolicyActionConfig.make(keeper,sessionProps);
		CabFilePolicyActionConfig cabPolicyActionConfig = 
							CabFilePolicyActionConfig.make(keeper,sessionProps);
		PEFilePolicyActionConfig pePolicyActionConfig = 
							PEFilePolicyActionConfig.make(keeper,sessionProps);
		// The action configs record problems in the keeper instead of throwing, so the count is
		// checked once all three exist; any recorded problem, earlier ones included, yields null
		// rather than a partial context.
		if ( keeper.problems() > 0 ) {
			return null;
		}
		
		Ctx sessionCtx = basicCtx.append(javaPolicyActionConfig.asService());
		sessionCtx = sessionCtx.append(cabPolicyActionConfig.asService());
		sessionCtx = sessionCtx.append(pePolicyActionConfig.asService());
		
		// The policy service goes on top of the three action configs.
		return sessionCtx.append(sessionPolicy.asService());
	}
	
	public Processor makeFileProcessor(Ctx ctx,IWSSCommandHandler ch,
								Props sessionProps,File dataFile) {
		// A certificate-source service is added for this processor on top of the supplied context.
		Ctx sessionCtx = makeSessionCtx(ctx);
		
		IWSSSessionInfo sessionInfo = new IWSSSessionInfo(m_loggers,sessionProps);
		// logSession reads CombinedPolicy from sessionCtx, so when test logging is on, ctx should
		// already hold the policy added by appendPolicyToCtx.
		logSession(m_loggers.test,sessionCtx,m_configProps,sessionProps,sessionInfo);
		
		return new JscanProcessorImpl(sessionCtx,m_loggers,ch,sessionInfo,dataFile,
									  m_processorFactories);
	}
	
	/**
	 * Forces the static initialization of JscanCommandHandler, logging any failure.
	 */
	private static void initCommandHandlerClass(Keeper keeper) {
		// Catching Error as well covers failures raised during class initialization, so
		// configuration goes on after logging them.
		try {
			JscanCommandHandler.init();
		} catch ( Exception ex ) {
			keeper.processProblem.log("Exception from JscanCommandHandler static initialization",new Object[]{ex});
		} catch ( Error err ) {
			keeper.processProblem.log("Error from JscanCommandHandler static initialization",new Object[]{err});
		}
	}
	
	private static void logSession(TmLogger logger,Ctx sessionCtx,Props configProps,
						    Props sessionProps,IWSSSessionInfo sessionInfo) {
		// Skips building the session dump entirely when the test logger is off.
		if ( !logger.isLogging() ) {
			return;
		}
		
		logger.log("IWSSSessionInfo:\n{0}",new Object[]{sessionInfo.toString("\t")});
		
		logger.log("Session policy properties:",new Object[0]);
		CombinedPolicy.in(sessionCtx).logProperties(logger,"\t");
		
		logger.log("Action policy properties:",new Object[0]);
		// Action config values are listed as resolved from the session properties, while the root
		// manager below uses the global config properties.
		AppletPolicyActionConfig.ms_cfgMgr.logAll(logger,"\t",sessionProps);
		CabFilePolicyActionConfig.ms_cfgMgr.logAll(logger,"\t",sessionProps);
		PEFilePolicyActionConfig.ms_cfgMgr.logAll(logger,"\t",sessionProps);
		
		logger.log("Global properties:",new Object[0]);
		ConfigItemMgr.ROOT_CFGMGR.logAll(logger,"\t",configProps);
	}
}
