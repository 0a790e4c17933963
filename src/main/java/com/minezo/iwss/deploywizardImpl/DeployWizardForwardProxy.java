/*
 * Collects, loads and saves the forward-proxy settings of the deploy wizard, keeping them in the
 * session attribute "forward" as a ForwardProxy between steps. doProcess replaces that object with
 * values from the submitted form. loadConfiguration fills it from the HTTP proxy PNI file and
 * intscan.ini only when the session has none. saveConfiguration writes it back to both files and,
 * with an upstream proxy, runs the content cache helper; it returns true early when singlemode is
 * not "forward". Load and save return false when they catch an exception and true otherwise.
 */
package com.minezo.iwss.deploywizardImpl;

import com.minezo.iwss.deploywizard.DeployWizard;
import com.minezo.iwss.deploywizard.DeployWizardUtil;
import com.minezo.iwss.deploywizard.model.ForwardProxy;
import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.IWSSUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class DeployWizardForwardProxy extends DeployWizardUtil implements
		DeployWizard {

	/**
	 * Builds a fresh ForwardProxy from the form and stores it as "forward", replacing any earlier
	 * object, so fields missing from the form are not carried over from a loaded configuration.
	 * Upstream proxy and guest login are on only when their field equals "enabled",
	 * case-sensitive.
	 */
	public void doProcess(HttpServletRequest request,
			HttpServletResponse response) {

		ForwardProxy forwardProxy = new ForwardProxy();
		String email = request.getParameter("email");
		forwardProxy.setEmail(email);

		String httplistenport = request.getParameter("httplistenport");
		forwardProxy.setHttplistenport(httplistenport);

		String upstream = request.getParameter("upstream");
		if (null != upstream && upstream.equals("enabled")) {
			String upstreamserver = request.getParameter("proxyserver");
			String upstreamport = request.getParameter("portnumber");
			forwardProxy.setUpstreamproxy(true);
			forwardProxy.setUpstreamserver(upstreamserver);
			forwardProxy.setUpstreamport(upstreamport);
		}

		// The update connection fields are copied as raw strings; saveConfiguration treats the
		// connection as on only when the value is "yes", ignoring case.
		String updateConnection = request.getParameter("updateConnection");
		String updateConnectionServer = request
				.getParameter("updateConnectionServer");
		String updateConnectionPort = request
				.getParameter("updateConnectionPort");
		// update
		forwardProxy.setUpdateConnection(updateConnection);
		forwardProxy.setUpdateConnectionServer(updateConnectionServer);
		forwardProxy.setUpdateConnectionPort(updateConnectionPort);
		// guest login
		String guestlogin = request.getParameter("guestlogin");
		if (null != guestlogin && guestlogin.equals("enabled")) {
			String guestport = request.getParameter("guestport");
			forwardProxy.setGuestlogin(true);
			forwardProxy.setGuestport(guestport);
		}
		HttpSession session = request.getSession();
		session.setAttribute("forward", forwardProxy);
	}

	public List getDaemonAction() {
		return null;
	}

	/************************************************************************
	 * Loads the forward proxy configuration into the session unless it is
	 * already there.
	 * 
	 * @param request
	 * @param response
	 * @return
	 ***********************************************************************/
	public boolean loadConfiguration(HttpServletRequest request,
			HttpServletResponse response) {
		HttpSession session = request.getSession();

		ForwardProxy forwardProxy = (ForwardProxy) session
				.getAttribute("forward");
		// The files are read only when the session holds no "forward" object, so values entered in
		// an earlier step survive a reload. A failed read leaves the attribute unset, so the next
		// call reads the files again.
		if (forwardProxy == null) {
			// exe for function load
			forwardProxy = new ForwardProxy();
			try {
				String intscanPath = IWSSInfo.GetWorkPath() + "intscan.ini";
				String httpPath = IWSSInfo.GetHttpProxyPniPath();

				IWSSINI pni = new IWSSINI(httpPath);
				// listen port
				String httplistenport = pni.GetKeyValue("main", "port");

				forwardProxy.setHttplistenport(httplistenport);
				// upstream dto
				String self_proxy = pni.GetKeyValue("http", "self_proxy");
				// A self_proxy of "no" marks an upstream server, whose host and port are then read
				// from the same http section.
				if ("no".equalsIgnoreCase(self_proxy)) {
					String original_server = pni.GetKeyValue("http",
							"original_server");
					String original_server_port = pni.GetKeyValue("http",
							"original_server_port");
					forwardProxy.setUpstreamproxy(true);
					forwardProxy.setUpstreamserver(original_server);

					forwardProxy.setUpstreamport(original_server_port);

				}

				// guest login dto
				IWSSINI ini = new IWSSINI(intscanPath);
				// The guest login switch is read from intscan.ini, while its port comes from the
				// PNI file's main section.
				String guestlogin = ini.GetKeyValue("http", "guest_user_login");
				if ("yes".equalsIgnoreCase(guestlogin)) {
					String guestport = pni.GetKeyValue("main", "guestport");
					forwardProxy.setGuestlogin(true);

					forwardProxy.setGuestport(guestport);

				}

				String uid_solution = ini.GetKeyValue(
						"user-identification", "user_identification_solution");
				// uid_solution
				session.setAttribute("uid_solution", uid_solution);
				String anonymous_ftp_mail_addres = pni.GetKeyValue("http",
						"anonymous_ftp_mail_address");

				// An empty mail address in the file is replaced by a fixed default, so the form
				// gets a non-empty address.
				if (anonymous_ftp_mail_addres.equals("")) {
					anonymous_ftp_mail_addres = "anonymous@proxy.example";

				}
				// mail address
				forwardProxy.setEmail(anonymous_ftp_mail_addres);

				// update dto
				String updateConnection = ini.GetKeyValue("registration",
						"use_proxy");
				String updateConnectionServer = ini.GetKeyValue("registration",
						"reg_proxy");
				String updateConnectionPort = ini.GetKeyValue("registration",
						"reg_port");
				// The update flag is set only for "yes"; server and port are copied in either
				// case.
				if ("yes".equalsIgnoreCase(updateConnection)) {
					forwardProxy.setUpdateConnection("yes");

				}

				forwardProxy.setUpdateConnectionServer(updateConnectionServer);
				forwardProxy.setUpdateConnectionPort(updateConnectionPort);

				session.setAttribute("forward", forwardProxy);
			} catch (Exception e) {
				IWSSUtil
						.UI_err_println("[Deploy Wizard]Load Forward proxy error: flag = ");
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	/************************************************************************
	 * Saves the forward proxy configuration from the session to the
	 * configuration files.
	 * 
	 * @param request
	 * @param response
	 * @return
	 ***********************************************************************/
	public boolean saveConfiguration(HttpServletRequest request,
			HttpServletResponse response) {
		// The mode flags are reset before the singlemode check, so they change even when this
		// method returns early for another mode.
		setICAPMode(false);
		setBridgeMode(false);

		HttpSession session = request.getSession();
			if (!"forward".equalsIgnoreCase(session.getAttribute("singlemode").toString()))
				return true;

		ForwardProxy forwardProxy = (ForwardProxy) request.getSession()
				.getAttribute("forward");

		if (forwardProxy == null) {
			forwardProxy = new ForwardProxy();
		}
		try {
			String intscanPath = IWSSInfo.GetWorkPath() + "intscan.ini";
			String httpPath = IWSSInfo.GetHttpProxyPniPath();
			IWSSINI pni = new IWSSINI(httpPath);
			// self_proxy and transparency are first set to the plain forward-proxy values; the
			// upstream branch below overwrites self_proxy with "no", so this order matters.
			pni.SetKeyValue("http", "self_proxy", "yes");
			pni.SetKeyValue("http", "transparency", "no");

			pni.SetKeyValue("main", "port", singleLine(forwardProxy.getHttplistenport()));

			if (forwardProxy.isUpstreamproxy()) {
				pni.SetKeyValue("http", "self_proxy", "no");
				pni.SetKeyValue("http", "original_server", singleLine(forwardProxy.getUpstreamserver()));
				pni.SetKeyValue("http", "original_server_port", singleLine(forwardProxy.getUpstreamport()));
			} 

			IWSSINI ini = new IWSSINI(intscanPath);
			// guest_user_login is written as "yes" or "no" on each save, but guestport is written
			// only when guest login is on, so otherwise the old port stays in the file.
			if (forwardProxy.isGuestlogin()) {
				ini.SetKeyValue("http", "guest_user_login", "yes");
				pni.SetKeyValue("main", "guestport", singleLine(forwardProxy.getGuestport()));
			} else
				ini.SetKeyValue("http", "guest_user_login", "no");

			// With the update connection on and an upstream proxy set, registration uses the
			// upstream server and port and ignores the separately entered update server and port.
			// With it off, only use_proxy changes, and reg_proxy and reg_port keep their old
			// values.
			if ("yes".equalsIgnoreCase(forwardProxy.getUpdateConnection())) {
				if (forwardProxy.isUpstreamproxy()) {
					ini.SetKeyValue("registration", "use_proxy", "yes");
					ini.SetKeyValue("registration", "reg_proxy", singleLine(forwardProxy.getUpstreamserver()));
					ini.SetKeyValue("registration", "reg_port", singleLine(forwardProxy.getUpstreamport()));
				} else {
					ini.SetKeyValue("registration", "use_proxy", "yes");
					ini.SetKeyValue("registration", "reg_proxy",singleLine(forwardProxy.getUpdateConnectionServer()));
					ini.SetKeyValue("registration", "reg_port", singleLine(forwardProxy.getUpdateConnectionPort()));
				}
			} else
				ini.SetKeyValue("registration", "use_proxy", "no");

			pni.SetKeyValue("http", "anonymous_ftp_mail_address", singleLine(forwardProxy.getEmail()));

			// intscan.ini is written before the PNI file; if the second write throws, the first
			// file stays changed and false is returned.
			ini.WriteConfig(intscanPath);
			pni.WriteConfig(httpPath);
			// contentCache
			if (forwardProxy.isUpstreamproxy()) {
				String cacheIniPath = "/var/iwss/iwssCache.ini";
				String cacheShellPath = "/usr/iwss/AdminUI/cache_helper.sh ";
				String cmdStr = "";
				String log = "";
				IWSSINI cacheini = new IWSSINI("/var/iwss/iwssCache.ini");
				boolean enable_content_cache = false;

				String enable_cache_string = cacheini.GetKeyValue("Cache","enable");
				if ("yes".equalsIgnoreCase(enable_cache_string)) {
					enable_content_cache = true;
				} else {
					enable_content_cache = false;
				}

				cmdStr = cacheShellPath + "EnableCache";
				log = "[Deploywizard do sync job for squid.conf]";
				IWSSUtil.exeUihelperCmd(log, cmdStr);
				// roll back
				if (!enable_content_cache) {
					cmdStr = cacheShellPath + "DisableCache";
					log = "[Deploywizard role back content cache setting for iwssCache.ini]";
					IWSSUtil.exeUihelperCmd(log, cmdStr);
				}
			}

		} catch (Exception e) {
			// Errors are logged, and the method returns false.
			IWSSUtil.UI_err_println("Load forward proxy configure ERROR");
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Removes every carriage return and line feed so a form value cannot start a new INI line,
	 * e.g. "8080\r\n" becomes "8080"; null is returned unchanged.
	 */
	private static String singleLine(String value) {
		if (value == null)
			return null;
		return value.replaceAll("[\\r\\n]", "");
	}
}
