package com.minezo.iwss.jscan.processorimpl;

import com.minezo.framework.config.FileConfigItem;
import com.minezo.framework.config.StrConfigItem;
import com.minezo.framework.keeper.Keeper;
import com.minezo.framework.msgs.Msgs;
import com.minezo.iwss.core.IWSSCoreConfig;
import com.minezo.iwss.core.IWSSProcessingResult;
import com.minezo.iwss.core.IWSSSessionInfo;
import com.minezo.util.MsgFmt;
import com.minezo.util.Props;
import com.minezo.util.logger.TmLogger;

import java.util.Map;

/**
 * Reusable message formatting for blocked response messages.
 * You must define tokens in messages using the 'MsgFmt' class.
 */
public class BlockedResponseMsgFormatter extends MsgFmt {
	private final Msgs m_msgs;
	
	private final String m_mainMsg;
	private final String m_additionalMsg;

	/**
	 * Creates a BlockedResponseMsgFormatter with its messages taken
	 * directly from a specified set of configuration items.
	 */
	public static BlockedResponseMsgFormatter make(Keeper keeper, Props configProps, Msgs msgs,
			String defaultMainBlockMsg,
			StrConfigItem cfgUseAdditionalMsg, FileConfigItem cfgAdditionalMsg) {
		
		String mainBlockMsg = defaultMainBlockMsg;  // possibly override by action configuration
		
		String useAdditionalMsg = cfgUseAdditionalMsg.getValue(keeper.dataProblem,configProps);
		String additionalBlockMsg;
		
		// When the setting is "no", the configured file is never read and only the default main
		// message is used.
		if ( IWSSCoreConfig.VER_ADDTL.no.name().equals(useAdditionalMsg) ) {
			additionalBlockMsg = null;
		} else {
			String additionalMsg = cfgAdditionalMsg.getUTF8Contents(keeper.dataProblem,configProps,null);
			// A missing or unreadable file leaves the default main message in place, whatever the
			// setting says.
			if ( null == additionalMsg ) {
				additionalBlockMsg = null;
			} else if ( IWSSCoreConfig.VER_ADDTL.replace.name().equals(useAdditionalMsg) ) {
				// With "replace", the file contents become the main message and no additional
				// message is sent; any other setting value appends the file as an additional
				// message.
				mainBlockMsg = additionalMsg;
				additionalBlockMsg = null;
			} else {
				additionalBlockMsg = additionalMsg;
			}
		}
		
		return new BlockedResponseMsgFormatter(msgs,mainBlockMsg,additionalBlockMsg);
	}
	
	private BlockedResponseMsgFormatter(Msgs msgs, String mainMsg, String additionalMsg) {
		m_msgs = msgs;
		
		m_mainMsg = mainMsg;
		m_additionalMsg = additionalMsg;
	}

	/**
	 * Generates the processing result string for the message.
	 * This implementation substitutes tokens in messages using the 'MsgFmt' class.
	 * Tokens can also be used in the additional message.
	 */
	public String format(TmLogger logger,IWSSSessionInfo si,IWSSProcessingResult pr,boolean blocked) {
		
		String processingDesc = pr.makeResponseString(logger,m_msgs);

		// Unblocked results skip token substitution and return the processing description
		// unchanged.
		if ( !blocked ) {
			return processingDesc;
		}

		// The processing description is passed in so it can be used as a token value in the main
		// or additional message.
		Map<Character,MsgFmt.TokenValue> values = si.getTokenValueSet(processingDesc);
		
		return format(values,m_mainMsg,m_additionalMsg);
	}	
}
