/*
 * Adds extra command-socket commands, looked up by numeric code, to the base IWSS handler.
 * handleOther resolves a code through a static registry and runs the matching command against this
 * handler; CMD_REPORT_DATA (code 10) passes the next received string to the shared instrumentation
 * report and replies OK.
 */
package com.minezo.iwss.jscan.processorimpl;

import com.minezo.framework.ctx.Ctx;
import com.minezo.framework.logging.TmLoggerSet;
import com.minezo.iwss.commandhandler.CmdException;
import com.minezo.iwss.commandhandler.CmdSocket;
import com.minezo.iwss.commandhandler.CommandHandler;
import com.minezo.iwss.commandhandler.Op;
import com.minezo.iwss.core.IWSSCommandHandler;
import com.minezo.iwss.core.IWSSCommandHandlerFactory;
import com.minezo.iwss.jscan.instrument.InstrumentationReport;
import com.minezo.util.TempFileMgr;

import java.util.HashMap;
import java.util.Map;

/**
 * Interface/driver for the command socket.  This class processes one instance
 * of a command socket connected to IWSS.  The basic IWSS processing behavior is
 * handled by the superclass.
 */
public class JscanCommandHandler extends IWSSCommandHandler {
	public static abstract class JscanCmd extends Op.Cmd {
		/**
		 * Shared by all handler instances; a second constant with the same code would replace the
		 * first entry.
		 */
		private final static Map<Integer,JscanCmd> ms_cmds = new HashMap<Integer,JscanCmd>(1);
		
		/**
		 * Returns null for an unregistered code.
		 */
		static JscanCmd resolve(int val) { return ms_cmds.get(Integer.valueOf(val)); }
		
		private JscanCmd(int val, String desc) {
			super(CommandHandler.PROCESS_OPS,val,desc);
			// Each constant registers itself here when it is constructed during static
			// initialization.
			ms_cmds.put(Integer.valueOf(val),this);
		}
		
		abstract void exec(JscanCommandHandler chj) throws CmdException;
	}
	
	public final static JscanCmd CMD_REPORT_DATA = new JscanCmd(10,"REPORT_DATA") {
		void exec(JscanCommandHandler cmds) throws CmdException {
			cmds.processReport();
		}
	};

	private final InstrumentationReport m_instrReport;
	
	/**
	 * Calling any static method forces class initialization, which builds CMD_REPORT_DATA and so
	 * fills the registry before lookups.
	 */
	static void init() {
		// force static init to run
	}
	
	protected JscanCommandHandler(Ctx basicCtx, TmLoggerSet loggers, CmdSocket cmdSocket,
								IWSSCommandHandlerFactory chFact,TempFileMgr tempFileMgr,int initialCmd, 
								InstrumentationReport instrReport) {
		super(basicCtx,loggers,cmdSocket,chFact,tempFileMgr,initialCmd);
		
		m_instrReport = instrReport;
	}
	
	protected boolean handleOther(int cmd) throws CmdException {
		JscanCmd newCmd = JscanCmd.resolve(cmd);
		if ( null != newCmd ) {
			// True means the code was consumed; false reports it as unrecognized.
			newCmd.exec(this);
			return true;
		} else {
			return false;
		}
	}
	
	void processReport() throws CmdException {
		m_loggers.info.log("Processing report data",new Object[0]);
		
		String reportData = m_cmdSocket.getRecvBuffer().dequeueString();

		m_instrReport.processReport(reportData);
		
		sendResponse(RESULT_OK,"Report data processed");
	}
}
