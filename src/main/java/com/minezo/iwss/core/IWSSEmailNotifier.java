/*
 * Builds and sends notification e-mails whose body text is chosen from configuration. The static
 * make method reads the enabled flag and the additional-message settings once, then stores a main
 * body and an optional additional body in an immutable notifier. Each enqueueEmailMsg call fills
 * the substitution tokens, formats them with both bodies through the inherited format method, and
 * queues the result with the fixed subject line. A disabled notifier keeps both bodies null and
 * queues nothing.
 */
package com.minezo.iwss.core;

import com.minezo.framework.config.BoolConfigItem;
import com.minezo.framework.config.FileConfigItem;
import com.minezo.framework.config.StrConfigItem;
import com.minezo.framework.keeper.Keeper;
import com.minezo.framework.msgs.Msgs;
import com.minezo.iwss.commandhandler.ProcessingResult;
import com.minezo.util.MsgFmt;
import com.minezo.util.Props;
import com.minezo.util.logger.TmLogger;

import java.util.Map;

public class IWSSEmailNotifier extends MsgFmt
{
	// Interface -----------------------------------------------------------
	public static IWSSEmailNotifier make(
		Keeper keeper,
		Props props,
		IWSSEmail iwssEmail,
		Msgs msgs,
		String subjectLine,
		String defaultBody,
		BoolConfigItem cfgEnabled,
		StrConfigItem cfgUseAdditionalMsg,
		FileConfigItem cfgAdditionalMsg)
	{
		// Get values from configuration.
		//
		boolean enabled			= cfgEnabled.getValue(keeper.dataProblem, props);
		// Starts as the default body and is swapped out only in replace mode when the file text
		// could be read.
		String mainEmailMsg = defaultBody;
		String additionalEmailMsg;

		if(!enabled)
		{
			// If not enabled, save some time.
			//
			mainEmailMsg = null;
			additionalEmailMsg = null;
		}
		else
		{
			// See how (whether) an additional response message should be used.
			// If it should be used, decide whether it should be used instead of,
			// or in addition to, the default response message.
			//
			String useAdditionalMsg = cfgUseAdditionalMsg.getValue(keeper.dataProblem, props);
			// In "no" mode the message file is never read.
			if(IWSSCoreConfig.VER_ADDTL.no.name().equals(useAdditionalMsg))
			{
				additionalEmailMsg = null;
			}
			else
			{
				String additionalMsg = cfgAdditionalMsg.getUTF8Contents(keeper.dataProblem, props, null);
				// If the file yields no text, the default body is sent on its own.
				if(null == additionalMsg)
				{
					additionalEmailMsg = null;
				}
				else if(IWSSCoreConfig.VER_ADDTL.replace.name().equals(useAdditionalMsg))
				{
					// In replace mode the file text becomes the whole body, so only one body is
					// passed to format.
					mainEmailMsg = additionalMsg;
					additionalEmailMsg = null;
				}
				else
				{
					// Any other mode value keeps the default body and appends the file text as the
					// additional message.
					additionalEmailMsg = additionalMsg;
				}
			}
		}

		return new IWSSEmailNotifier(
			iwssEmail,
			msgs,
			subjectLine,
			enabled,
			mainEmailMsg,
			additionalEmailMsg);
	}

	public void enqueueEmailMsg(
		TmLogger logger,
		IWSSSessionInfo si,
		ProcessingResult pr)
	{
		// Get the 'reasons' string and use it for the 'reason' parameter substitution.
		//
		String respString = pr.makeResponseString(logger, m_msgs);
		// The result's response string becomes the reasons token value next to the session's date,
		// URL, user, policy, protocol and host tokens.
		Map<Character, TokenValue> values = si.getTokenValueSet(respString);
		enqueueEmailMsg(values);
	}

	public void enqueueEmailMsg(Map<Character, TokenValue> values)
	{
		// Returning here means the null bodies of a disabled notifier never reach format.
		if(! m_enabled)
			return;
		String msg = format(values, m_mainEmailMsg, m_additionalEmailMsg);
		m_iwssEmail.enqueueMsg(m_subjectLine, msg);
	}

	// Constructor ---------------------------------------------------------
	private IWSSEmailNotifier(
		IWSSEmail iwssEmail,
		Msgs msgs,
		String subjectLine,
		boolean enabled,
		String mainEmailMsg,
		String additionalEmailMsg)
	{
		m_subjectLine = subjectLine;
		m_enabled = enabled;
		m_mainEmailMsg = mainEmailMsg;
		m_iwssEmail = iwssEmail;
		m_msgs = msgs;
		m_additionalEmailMsg = additionalEmailMsg;
	}

	// Fields --------------------------------------------------------------
	private final boolean m_enabled;
	private final String m_subjectLine;
	private final String m_mainEmailMsg;
	private final String m_additionalEmailMsg;
	private final IWSSEmail	m_iwssEmail;
	private final Msgs m_msgs;
}
