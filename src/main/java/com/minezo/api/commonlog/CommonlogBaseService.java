package com.minezo.api.commonlog;

import com.minezo.iwss.gui.IWSSINI;

/**
 * Base of the common-log handlers: baseURL is the local common-log (CLF) service,
 * http://127.0.0.1:<port>, the port read once from intscan.ini [CommonLog] clf_port (8002 when
 * unset), and clf_timeout the timeout of its calls, the one Util reads from [CommonLog] clf_timeout.
 * Not a subclass of Util: a handler has an instance method of the same signature as a static one
 * of Util.
 */
public class CommonlogBaseService {
	static final String DEFAULT_CLF_PORT = "8002";
	/**
	 * Computed once, when the class loads, so a changed clf_port takes effect only when the class
	 * is loaded again.
	 */
	protected static String baseURL = "http://127.0.0.1:" + loadCLFPort();
	protected static int clf_timeout = Util.clf_timeout;

	private static String loadCLFPort() {
		String port = null;
		try {
			IWSSINI ConfigReader = new IWSSINI("/etc/iscan/intscan.ini");
			port = ConfigReader.GetKeyValue("CommonLog", "clf_port");
		} catch (Exception e) {
			port = null;
		}
		if (port == null || port.trim().length() == 0) {
			port = DEFAULT_CLF_PORT;
		}
		// Trimmed so stray spaces never end up in the URL.
		return port.trim();
	}
}
