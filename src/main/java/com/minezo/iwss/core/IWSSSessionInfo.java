package com.minezo.iwss.core;

import com.minezo.framework.config.ConfigItemMgr;
import com.minezo.framework.config.StrConfigItem;
import com.minezo.framework.logging.TL_DateFormatter;
import com.minezo.framework.logging.TmLoggerSet;
import com.minezo.util.Base64;
import com.minezo.util.MsgFmt.Token;
import com.minezo.util.MsgFmt.TokenValue;
import com.minezo.util.Props;
import com.minezo.util.TmDataException;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Session values read once from the session Props, plus the local host name, used to fill response
 * message tokens.
 */
public class IWSSSessionInfo
{
	// Constants -----------------------------------------------------------
	// Tokens available for email response notification.
	//
	public static final Token TOKEN_USER		= new Token('N');	// Daemon users
	public static final Token TOKEN_REASONS		= new Token('X');
	public static final Token TOKEN_DATE		= new Token('Y');
	public static final Token TOKEN_URL			= new Token('U');
	public static final Token TOKEN_POLICY 		= new Token('Z');
	public static final Token TOKEN_PROTOCOL 	= new Token('D');
	public static final Token TOKEN_IWSSHOST 	= new Token('H');
	public static final Token TOKEN_CERTINFO 	= new Token('W'); //certificate token

	// Only need one TLDF for the entire app. For consistency of date/time
	// formatting and a bit of efficiency.
	//
	private static final TL_DateFormatter TL_DATE_FORMAT
		= new TL_DateFormatter("yyyy-MM-dd HH:mm:ss 'GMT'Z");

	// Configuration items..
	//
	private static final ConfigItemMgr ms_cfgMgr
			= ConfigItemMgr.make("IWSSSessionInfo");

	// Session information passed from the Jscan daemon via the session Props file.
	//
	public static final StrConfigItem CFG_JSCAN_SESSION_ORIGIN_URI
		= ms_cfgMgr.makeStr("jscan.session.origin_uri", "-none-");
	/**
	 * Defaults to "-none-" before base64 decoding, so a missing value is itself decoded.
	 */
	public static final StrConfigItem CFG_JSCAN_SESSION_POLICYNAME
		= ms_cfgMgr.makeStr("jscan.session.policyname", "-none-");

	// Assuming that the user name and hostname are "real" values if
	// specified at all (ie, they default to null instead of "-none-").
	//
	public static final StrConfigItem CFG_JSCAN_SESSION_USER_IPADDR
		= ms_cfgMgr.makeStr("jscan.session.user_ipaddr", null);
	public static final StrConfigItem CFG_JSCAN_SESSION_USER_NAME
		= ms_cfgMgr.makeStr("jscan.session.user_name", null);
	public static final StrConfigItem CFG_JSCAN_SESSION_USER_HOSTNAME
		= ms_cfgMgr.makeStr("jscan.session.user_hostname", null);
	public static final StrConfigItem CFG_JSCAN_SESSION_DAEMON_PROTOCOL
		= ms_cfgMgr.makeStr("jscan.session.daemon_protocol", "http");

	public IWSSSessionInfo(TmLoggerSet loggers, Props props)
	{
		// Get session values needed from the Jscan configuration based
		// on the session props file (session=<path>). Only do once.
		//
		m_originURI = getSessionValue(loggers, props, CFG_JSCAN_SESSION_ORIGIN_URI);
		// All session values are null when no session Props are given, including the protocol
		// despite its "http" default.
		m_userIPAddr = getSessionValue(loggers, props, CFG_JSCAN_SESSION_USER_IPADDR);
		m_userName = getSessionValue(loggers, props, CFG_JSCAN_SESSION_USER_NAME);
		m_userHostName = getSessionValue(loggers, props, CFG_JSCAN_SESSION_USER_HOSTNAME);
		m_daemonProtocol = getSessionValue(loggers, props, CFG_JSCAN_SESSION_DAEMON_PROTOCOL);
		m_policyName = getB64SessionValue(loggers, props, CFG_JSCAN_SESSION_POLICYNAME);

		String hostName;
		try
		{
			hostName = InetAddress.getLocalHost().getHostName();
		}
		catch(java.net.UnknownHostException ex)
		{
			loggers.debug.log("IWSSSessionInfo: unable to resolve localHost name");
			// The local host name is looked up once per instance; a lookup failure leaves this
			// placeholder rather than failing construction.
			hostName = "(-unknown-)";
		}
		m_hostName = hostName;
	}

	// Builds the token map for response message substitution.
	//
	public Map<Character, TokenValue> getTokenValueSet(String reasons)
	{
		// Token keys are characters; a later entry with the same key replaces an earlier one.
		Map<Character, TokenValue> tokMap = new HashMap<Character, TokenValue>();

		addToMap(tokMap, getTokenValueDate());
		addToMap(tokMap, getTokenValueReasons(reasons));
		addToMap(tokMap, getTokenValueOriginURI());
		addToMap(tokMap, getTokenValueUser());
		addToMap(tokMap, getTokenValuePolicyName());
		addToMap(tokMap, getTokenValueDaemonProtocol());
		addToMap(tokMap, getTokenValueDaemonHostName());

		return tokMap;
	}

	/**
	 *  This is an alternate version of getTokenValueSet for certificate
	 *  information. It uses no session state, so it is static.
	 */
	public static Map<Character, TokenValue> getCertInfoTokenValueSet(
			String url, String info)
	{
		// Only date, certificate info and URL are filled; other tokens stay unsubstituted for
		// certificate messages.
		Map<Character, TokenValue> tokMap = new HashMap<Character, TokenValue>();

		addToMap(tokMap, getTokenValueDate());
		addToMap(tokMap, getTokenValueCertInfo(info));
		addToMap(tokMap, getTokenValueOriginURI(url));

		return tokMap;
	}

	private static void addToMap(
		Map<Character, TokenValue> tokMap, TokenValue tv)
	{
		tokMap.put(tv.getKey(), tv);
	}

	public static TokenValue getTokenValueDate()
	{
		return new TokenValue(TOKEN_DATE, getFormattedDate());
	}

	public static TokenValue getTokenValueReasons(String reasons)
	{
		return new TokenValue(TOKEN_REASONS, reasons);
	}

	public TokenValue getTokenValueOriginURI()
	{
		return new TokenValue(TOKEN_URL, m_originURI);
	}

	public TokenValue getTokenValueUser()
	{
		return new TokenValue(TOKEN_USER, getUserIdentity());
	}

	public TokenValue getTokenValuePolicyName()
	{
		return new TokenValue(TOKEN_POLICY, m_policyName);
	}

	public TokenValue getTokenValueDaemonProtocol()
	{
		return new TokenValue(TOKEN_PROTOCOL, m_daemonProtocol);
	}

	public TokenValue getTokenValueDaemonHostName()
	{
		return new TokenValue(TOKEN_IWSSHOST, m_hostName);
	}

	public static TokenValue getTokenValueCertInfo(String info)
	{
		return new TokenValue(TOKEN_CERTINFO, info);
	}

	public static TokenValue getTokenValueOriginURI(String originURI)
	{
		return new TokenValue(TOKEN_URL, originURI);
	}

	// Accessor methods ----------------------------------------------------
	public String getOriginURI()
	{
		return m_originURI;
	}
	public String getPolicyName()
	{
		return m_policyName;
	}
	public String getUserIPAddr()
	{
		return m_userIPAddr;
	}
	public String getUserName()
	{
		return m_userName;
	}
	public String getUserHostName()
	{
		return m_userHostName;
	}
	public String getDaemonProtocol()
	{
		return m_daemonProtocol;
	}
	public String getDaemonHostName()
	{
		return m_hostName;
	}

	// For the user identification for response messages, just take the
	// user name if it's there. Otherwise, take the machine name it's
	// coming from.
	public String getUserIdentity()
	{
		// Falls back to the host name, which may also be null when neither is configured.
		return (null != m_userName) ? m_userName : m_userHostName;
	}

	// To string methods ---------------------------------------------------
	public String toString()
	{
		return toString("");
	}
	public String toString(String indent)
	{
		StringBuffer sb = new StringBuffer();
		appendln(sb, indent, "originURI", m_originURI);
		appendln(sb, indent, "policyName", m_policyName);
		appendln(sb, indent, "userIPAddr", m_userIPAddr);
		appendln(sb, indent, "userName", m_userName);
		appendln(sb, indent, "userHostName", m_userHostName);
		appendln(sb, indent, "daemonProtocol", m_daemonProtocol);
		appendln(sb, indent, "hostName", m_hostName);
		return sb.toString();
	}

	// Helper methods -----------------------------------------------------
	//
	/** Returns the "formatted" date. */
	public static String getDate()
	{
		return getFormattedDate();
	}

	public static String getFormattedDate()
	{
		// The shared formatter keeps every timestamp in one format, with the GMT offset appended
		// by the Z pattern.
		DateFormat df = TL_DATE_FORMAT.getFormatter(); // Gets TL DateFormatter.
		return df.format(new Date());
	}

	private static String getB64SessionValue(
			TmLoggerSet loggers, Props sessionProps, StrConfigItem cfgItem)
	{
		// The policy name is carried base64 encoded so any UTF-8 text can pass through the Props
		// file.
		String b64data = getSessionValue(loggers, sessionProps, cfgItem);
		if(null == b64data)
			return null;
		byte[] decoded;

		try
		{
			decoded = Base64.decode(b64data);
		}
		catch(TmDataException ex)
		{
			loggers.warn.log(
				"IWSSSessionInfo.getB64SessionValue(): TmDataFormatException decoding base64", ex);
			// Bad base64 yields a visible placeholder instead of failing session setup.
			return "[??]";
		}

		try
		{
			return new String(decoded, "UTF-8");
		}
		catch(UnsupportedEncodingException ex)
		{
			loggers.warn.log(
				"IWSSSessionInfo.getB64SessionValue(): UnsupportedEncodingException translating to UTF-8 - using default encoding", ex);

			// Falls back to the platform default charset only if UTF-8 is unavailable.
			return new String(decoded);
		}
	}

	// Local utility methods to return a value from the given session props.
	// Note that there is a severity warning checked for an attempt to access
	// a non-existent session props file.
	//
	private static String getSessionValue(
			TmLoggerSet loggers, Props sessionProps, StrConfigItem cfgItem)
	{
		// If there are no session Props, just return the default value as null.
		//
		if(null == sessionProps)
			return null;

		// Missing keys are reported on the warn logger and the default of the config item is used.
		return cfgItem.getFrom(loggers.warn, sessionProps, null);
	}

	private static void appendln(
		StringBuffer sb, String indent, String desc, String val)
	{
		sb.append(indent).append(desc).append(": ").append(val).append("\n");
	}

	// Fields --------------------------------------------------------------
	private final String m_originURI;
	private final String m_policyName;
	private final String m_userIPAddr;
	private final String m_userName;
	private final String m_userHostName;
	private final String m_daemonProtocol;
	private final String m_hostName;
}
