package com.minezo.iwss.struts.action;

import com.minezo.iwss.deploywizard.model.ContentCache;
import com.minezo.iwss.deploywizardImpl.DeployWizardCluster;
import com.minezo.iwss.gui.AuditTrailLogger;
import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.IWSSUtil;
import com.minezo.iwss.gui.ResourceInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;

import net.sf.json.JSONArray;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.xml.sax.SAXException;

public class ContentCacheSSAction extends DispatchAction {

	/**
	 * The trailing space matters because each subcommand is appended directly, as in
	 * cacheShellPath + "GetMaxObj".
	 */
	private static final String cacheShellPath = "/usr/iwss/AdminUI/cache_helper.sh ";
	/**
	 * loadConfig and refresh run their helper Get* subcommands before opening this file, so the
	 * Cache and Record values they read come after those commands have run.
	 */
	private static final String cacheIniPath = "/var/iwss/iwssCache.ini";
	/**
	 * Holds one url_regex acl line per exception entry, followed by a single "no_cache deny
	 * no_cache_url_regex" line when there is at least one entry.
	 */
	private static final String exceptionListFilePath = "/var/iwss/cacheExceptionList";
	/**
	 * Read once by loadConfigExceptionImport, which adds its lines without conversion and then
	 * deletes the file.
	 */
	private static final String exceptionListFilePathTmp = "/var/iwss/cacheExceptionList.tmp";
	/**
	 * isClearing reports only whether this file exists, and doClear starts no new clear while it
	 * is present.
	 */
	private static final String clearMarkFile = "/var/iwss/CACHE_CLEAR.MARK";
	private static final String reloadSquid = "/etc/init.d/squid reload";
	/**
	 * Shown for an empty last_clear_date and as the default statistics in refresh.
	 */
	private static final String notacknowledge  = "N/A";

	/**
	 * Returns false in cluster, bridge or ICAP mode. Otherwise the http transparency key decides:
	 * "simple" gives false and "wccp" gives true. Any value other than "no" gives false, and with
	 * "no" the self_proxy key must be "yes" or "no" to give true. A parse or read exception in the
	 * try block gives false.
	 */
	public static boolean isProxy() {
		DeployWizardCluster clusterMode = new DeployWizardCluster();
		boolean isCluster = clusterMode.isInCluster();
		if (isCluster) {
			return false;
		}

		try {
			boolean isBridge, isICAP;
			isBridge = IWSSInfo.isBridgeMode();
			isICAP = IWSSInfo.ISICAP();
			if (isBridge)
				return false;

			if (isICAP)
				return false;

			IWSSINI protocol_ini = null;
			protocol_ini = new IWSSINI(IWSSInfo.GetHttpProxyPniPath());
			String http_self_proxy_status = protocol_ini.GetKeyValue("http",
					"self_proxy");
			String simple_transparency_status = protocol_ini.GetKeyValue(
					"http", "transparency");

			// Transparency is checked before self_proxy, so "wccp" returns true whatever
			// self_proxy holds.
			if (simple_transparency_status.compareToIgnoreCase("simple") == 0) {
				return false;
			} else if (simple_transparency_status.compareToIgnoreCase("wccp") == 0) {
				return true;
			}
			if (simple_transparency_status.compareToIgnoreCase("no") != 0) {
				return false;
			}

			if (http_self_proxy_status.compareToIgnoreCase("yes") == 0) {
				return true;
			} else if (http_self_proxy_status.compareToIgnoreCase("no") == 0) {
				return true;
			} else {
				return false;
			}

		} catch (ParserConfigurationException e) {

			e.printStackTrace();
		} catch (SAXException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}

		return false;

	}

	public static String squid2ui(String pattern) {
		String httpHead = "http://";
		if (null == pattern || "".equals(pattern))
			return null;
		String[] segments = pattern.split("\\s+");
		pattern = segments[segments.length - 1];
		pattern = pattern.replace(httpHead, "");
		String tmp = pattern;
		pattern = "";
		boolean isbehind = false;
		for (int i = 0; i < tmp.length(); i++) {
			// A backslash is not copied; it only marks the next character as literal. isbehind is
			// cleared only when a character is appended.
			if (tmp.charAt(i) == '\\')
				isbehind = true;
			else if (tmp.charAt(i) == '.' && !isbehind)
				pattern = pattern + "?";
			else {
				pattern = pattern + tmp.charAt(i);
				isbehind = false;
			}
		}
		// "^x$" gives "x", "^x" gives "x*", "x$" gives "*x", and a pattern with neither anchor is
		// wrapped as "*x*".
		if (pattern.startsWith("^") && pattern.endsWith("$"))
			return pattern.substring(1, pattern.length() - 1);
		else {
			if (pattern.startsWith("^")) {
				return pattern.substring(1) + "*";
			} else if (pattern.endsWith("$")) {
				return "*" + pattern.substring(0, pattern.length() - 1);
			} else {
				return "*" + pattern + "*";
			}
		}
	}

	/**
	 * Escapes each '.' as "\." and turns '?' into the regex any-character '.'; all other
	 * characters, '*' included, pass unchanged. Example: "a.b?" becomes "a\.b.".
	 */
	public static String addreg(String pattern) {
		String acl = "";
		if (null == pattern)
			return null;
		for (int i = 0; i < pattern.length(); i++) {
			if (pattern.charAt(i) == '.')
				acl += ("\\.");
			else if (pattern.charAt(i) == '?')
				acl += ".";
			else
				acl += pattern.charAt(i);
		}
		return acl;
	}

	public static String ui2squid(String pattern) {
		String httpHead = "http://";
		if (null == pattern || "".equals(pattern))
			return null;
		pattern = addreg(pattern);
		if (pattern.startsWith("*") && pattern.endsWith("*")) {
			return "acl no_cache_url_regex url_regex -i "
					+ pattern.substring(1, pattern.length() - 1);
		} else {
			if (pattern.endsWith("*")) {
				return "acl no_cache_url_regex url_regex -i ^" + httpHead
						+ pattern.substring(0, pattern.length() - 1);
			} else if (pattern.startsWith("*")) {
				return "acl no_cache_url_regex url_regex -i "
						+ pattern.substring(1) + "$";
			} else {
				return "acl no_cache_url_regex url_regex -i ^" + httpHead
						+ pattern.substring(0, pattern.length()) + "$";
			}
		}
	}

	/**
	 * Any exception from the audit logger is caught and printed, so a logging failure never aborts
	 * the calling action.
	 */
	public static void writeLog(HttpServletRequest request, String logInfo) {
		try {
			AuditTrailLogger.getInstance().log(request, logInfo);
			System.out.println(logInfo);

		} catch (Exception e) {
			System.out.println("Write [" + logInfo + "] in Audit Log error: "
					+ e.getMessage());
		}
	}

	/**
	 * Returns a string token instead of a boolean; doClear compares it case-insensitively with
	 * "notClearing".
	 */
	public static String isClearing() {
		File f = new File(clearMarkFile);
		if (f != null && f.exists()) {
			return "clearing";
		} else {
			return "notClearing";
		}
	}

	/**
	 * Null and empty paths return false before any File is built.
	 */
	public static boolean isFileExits(String filepath) {
		if (null == filepath || "".equals(filepath))
			return false;
		else {
			File f = new File(filepath);
			if (f != null && f.exists()) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	/**
	 * On an ini read failure the error is printed and no reload is issued.
	 */
	public static void reloadSquid(){
		try {
			IWSSINI cacheini = new IWSSINI(cacheIniPath);
			String enable_cache_string = cacheini.GetKeyValue("Cache", "enable");
			if("yes".equalsIgnoreCase(enable_cache_string)){
				IWSSUtil.exeUihelperCmd("http config content cache reload squid",reloadSquid);
			}
		} catch (Exception e) {
			IWSSUtil.UI_err_println("http config content cache read iwssCache.ini");
			e.printStackTrace();
		}
	}
	
	/**
	 * Accepts only strings made entirely of letters, such as "KB" or "MB", and throws otherwise.
	 * The unit is checked this way before processRequest appends it to a helper command string. An
	 * empty string passes because the loop never runs.
	 */
	private static String unitParam(String value) {
		for (int i = 0; i < value.length(); i++) {
			if (!Character.isLetter(value.charAt(i)))
				throw new IllegalArgumentException("Invalid size unit: " + value);
		}
		return value;
	}

	/**
	 * Null or empty input gives null. A leading '-' is removed, and if fewer than four characters
	 * remain the rest is returned unchanged, so "-5%" gives "5%". Otherwise everything but the
	 * last character is parsed as a float, and values above 100 become "100%", so "123.5%" gives
	 * "100%". A non-numeric body throws NumberFormatException.
	 */
	public static String trimInfo(String rate){
		if (null==rate || "".equals(rate))
			return null;
		if(rate.startsWith("-")){
			 rate=rate.substring(1);
			 if (rate.length()<4)
				 return rate;			
		}		
		if (Float.parseFloat(rate.substring(0, rate.length()-1)) > 100)
			 rate ="100%";
		return rate;
	}

	/**
	 * Fields start at "failed" or empty so that, if reading stops at an exception, values read so
	 * far keep their data and the rest keep these defaults. The session attributes are set in
	 * every case.
	 */
	public ActionForward loadConfig(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		boolean enable_content_cache = true;
		String enable_cache_string = "failed";
		String last_clear_date = "failed";
		String available = "failed";
		String free_space = "failed";
		String current_cache_space = "failed";
		String minimumobject = "failed";
		String maximumobject = "failed";
		String maximumobjectsize = "";
		String maximumobjectselect = "";
		String minimumobjectsize = "";
		String minimumobjectselect = "";
		String current_cache_space_setting = "failed";
		String request_hit = "";
		String byte_hit = "";
		String disk_usage = "";
		String numbers_objects = "";
		String[] strs = null;
		String cmdStr = "";

		// The four helper calls must run before the ini is opened; the values read below are taken
		// after them.
		cmdStr = cacheShellPath + "GetMaxObj";
		IWSSUtil.exeUihelperCmd("get http config content GetMaxObj", cmdStr);
		cmdStr = cacheShellPath + "GetMinObj";
		IWSSUtil.exeUihelperCmd("get http config content GetMinObj", cmdStr);
		cmdStr = cacheShellPath + "GetCacheInfo";
		IWSSUtil.exeUihelperCmd("get http config content GetCacheInfo", cmdStr);
		cmdStr = cacheShellPath + "GetRateInfo";
		IWSSUtil.exeUihelperCmd("get http config content GetRateInfo", cmdStr);

		try {
			IWSSINI cacheini = new IWSSINI(cacheIniPath);

			enable_cache_string = cacheini.GetKeyValue("Cache", "enable");
			if ("yes".equalsIgnoreCase(enable_cache_string)) {
				enable_content_cache = true;
			} else {
				enable_content_cache = false;
			}
			last_clear_date = cacheini
					.GetKeyValue("Cache", "last_clear_date");
			// An empty date becomes "N/A"; otherwise the value is parsed as a long and formatted
			// by ResourceInfo.GetICUTime.
			if ("".equalsIgnoreCase(last_clear_date))
				last_clear_date = notacknowledge;
			else
				last_clear_date = ResourceInfo.GetICUTime(Long
						.parseLong(last_clear_date));

			free_space = cacheini.GetKeyValue("Record", "free_space");
			current_cache_space = cacheini.GetKeyValue("Record",
					"current_cache_space");
			if (null == free_space || "".equalsIgnoreCase(free_space))
				free_space = "0";
			if (null == current_cache_space
					|| "".equalsIgnoreCase(current_cache_space))
				current_cache_space = "0 MB";

			// The used space is expected as "<number> <unit>" and is normalized to MB. For KB, any
			// positive count becomes count/1024 + 1, so 2048 KB gives 3 MB, and 0 KB stays 0. For
			// GB the count is multiplied by 1024, so 2 GB gives 2048; any other unit keeps the
			// number as it is.
			strs = current_cache_space.split(" ");
			int current_used = Integer.parseInt(strs[0]);
			if ("KB".equalsIgnoreCase(strs[1])) {
				if (current_used > 0)
					current_used = current_used / 1024 + 1;
				else
					current_used = 0;
			} else if ("GB".equalsIgnoreCase(strs[1])) {
				current_used = current_used * 1024;
			}
			current_cache_space = current_used + " MB";

			// free_space is added as read to the normalized used figure; with free "500" and "2
			// GB" used, available is "2548".
			available = String
					.valueOf(Integer.parseInt(free_space) + current_used);

			maximumobject = cacheini.GetKeyValue("Record", "maximumobject");
			
			request_hit = cacheini.GetKeyValue("Record", "request_hit");
			request_hit =trimInfo(request_hit);
			byte_hit = cacheini.GetKeyValue("Record", "byte_hit");
			byte_hit =trimInfo(byte_hit);
			disk_usage = cacheini.GetKeyValue("Record", "cache_disk_usage");
			disk_usage =trimInfo(disk_usage);
			numbers_objects = cacheini.GetKeyValue("Record", "numbers_objects");

			minimumobject = cacheini.GetKeyValue("Record", "minimumobject");

			current_cache_space_setting = cacheini.GetKeyValue("Record",
					"currentCacheSetting");

			// Each object limit is split into size and unit at a single space, so "4 MB" gives "4"
			// and "MB". A value without a space throws; the catch below then leaves the later
			// fields at their defaults.
			strs = maximumobject.split(" ");
			maximumobjectsize = strs[0];
			maximumobjectselect = strs[1];

			strs = minimumobject.split(" ");
			minimumobjectsize = strs[0];
			minimumobjectselect = strs[1];

		} catch (Exception e) {
			IWSSUtil.UI_err_println("http config content cache read iwssCache.ini");
			e.printStackTrace();
		}

		request.getSession().setAttribute("enable_content_cache",
				enable_content_cache);
		request.getSession().setAttribute("purge_time", last_clear_date);
		request.getSession().setAttribute("available_space", available);
		request.getSession().setAttribute("cache_space_setting",
				current_cache_space_setting);
		request.getSession().setAttribute("cache_space_used",
				current_cache_space);
		request.getSession().setAttribute("minumsize", minimumobjectsize);
		request.getSession().setAttribute("minumselect", minimumobjectselect);
		request.getSession().setAttribute("maxnumsize", maximumobjectsize);
		request.getSession()
				.setAttribute("maxnumselect", maximumobjectselect);
		request.getSession().setAttribute("request_hit", request_hit);
		request.getSession().setAttribute("byte_hit", byte_hit);
		request.getSession().setAttribute("disk_usage", disk_usage);
		request.getSession()
				.setAttribute("numbers_objects", numbers_objects);
	    // isProxy re-reads the cluster and protocol settings on every page load.
	    if (isProxy()) {
		    request.getSession().setAttribute("isProxy", "yes");
	    } else {
		    request.getSession().setAttribute("isProxy", "no");
	    }

		return mapping
				.findForward("http_config_contentcache_ss_loadconfiguration");
	}

	/**
	 * Only actionType "save" does work; any other value returns null, so Struts forwards nowhere.
	 * EnableCache or DisableCache runs first. Next the space and sizes are parsed as integers and
	 * the units pass through unitParam; a failure there propagates out of the action after that
	 * first command has already run.
	 */
	public ActionForward processRequest(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		String actionType = request.getParameter("actionType").toString();
		String enable_cache = "";
		String cmdStr = "";
		String log = "";
		if ("save".equalsIgnoreCase(actionType)) {
			enable_cache = request
					.getParameter("enablecontentcacheCheckBoxName");
			if (null != enable_cache
					&& "enabled".equalsIgnoreCase(enable_cache)) {
				cmdStr = cacheShellPath + "EnableCache";
				IWSSUtil.exeUihelperCmd("http config content cache EnableCache", cmdStr);
				log = log + "EnableCache; ";
			} else {
				cmdStr = cacheShellPath + "DisableCache";
				IWSSUtil.exeUihelperCmd("http config content cache EnableCache", cmdStr);
				log = log + "DisableCache; ";
			}

			int minumsize = 0;
			int maxnumsize = 0;
			String cache_space = "";
			String minumselect = "";
			String maxnumselect = "";
			// The round trip through Integer.parseInt means only an integer string reaches the
			// SetCacheSpace command.
			cache_space = String.valueOf(Integer.parseInt(request
					.getParameter("cache_space_setting").toString()));
			minumsize = Integer.parseInt(request.getParameter("minumsize")
					.toString());
			maxnumsize = Integer.parseInt(request.getParameter("maxnumsize")
					.toString());
			minumselect = unitParam(request.getParameter("minumselect").toString());
			maxnumselect = unitParam(request.getParameter("maxnumselect").toString());

			log = log + "SetCacheSpace " + cache_space + "MB; ";
			log = log + "SetMinObj " + minumsize + minumselect + "; ";
			log = log + "SetMaxObj " + maxnumsize + maxnumselect + "; ";

			// The three Set* commands run in this order, and then the audit entry is written.
			// reloadSquid comes last and reloads only if the ini reports the cache enabled.
			cmdStr = cacheShellPath + "SetCacheSpace " + cache_space;
			IWSSUtil.exeUihelperCmd("http config content cache SetCacheSpace", cmdStr);
			cmdStr = cacheShellPath + "SetMinObj " + minumsize + " "
					+ minumselect;
			IWSSUtil.exeUihelperCmd("http config content cache SetMinObj", cmdStr);
			cmdStr = cacheShellPath + "SetMaxObj " + maxnumsize + " "
					+ maxnumselect;
			IWSSUtil.exeUihelperCmd("http config content cache SetMaxObj", cmdStr);
			writeLog(request, log);
			reloadSquid();
		} else {
			return null;
		}

		return mapping.findForward("reloadss");

	}

	/**
	 * Runs GetRateInfo, then fills the statistics only when the cache is enabled; otherwise every
	 * field stays "N/A". The bean is written to the response as a one-element JSON array, and null
	 * is returned because the response is already written.
	 */
	public ActionForward refresh(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String request_hit = notacknowledge;
		String byte_hit = notacknowledge;
		String disk_usage = notacknowledge;
		String numbers_objects = notacknowledge;
		String log = "";
		String cmdStr = "";
		cmdStr = cacheShellPath + "GetRateInfo";
		IWSSUtil.exeUihelperCmd("http config content cache GetRateInfo", cmdStr);

		try {
			IWSSINI cacheini = new IWSSINI(cacheIniPath);
			String enable_cache_string = cacheini.GetKeyValue("Cache",
					"enable");
			if ("yes".equalsIgnoreCase(enable_cache_string)) {
				request_hit = trimInfo(cacheini.GetKeyValue("Record", "request_hit"));
				byte_hit = trimInfo(cacheini.GetKeyValue("Record", "byte_hit"));
				disk_usage = trimInfo(cacheini.GetKeyValue("Record", "cache_disk_usage"));
				numbers_objects = cacheini
						.GetKeyValue("Record", "numbers_objects");
				log += "refresh :Request hit " + request_hit + "; " + "Byte hit "
						+ byte_hit + "; " + "Cache disk usage " + disk_usage
						+ "; " + "Number of objects " + numbers_objects + "; ";
				writeLog(request, log);
			}
		} catch (Exception e) {
			IWSSUtil.UI_err_println("http config content cache read iwssCache.ini");
			e.printStackTrace();
		}
		// This object is built even when the ini read failed, so the client always receives all
		// four fields.
		ContentCache contentcache = new ContentCache();
		contentcache.setRequest_hit(request_hit);
		contentcache.setByte_hit(byte_hit);
		contentcache.setDisk_usage(disk_usage);
		contentcache.setNumbers_objects(numbers_objects);
		JSONArray jsonArray = JSONArray.fromObject(contentcache);
		response.getWriter().print(jsonArray.toString());

		return null;
	}

	/**
	 * When the clear mark file is absent, ClearCache runs on a new thread and the method returns
	 * without waiting; the audit entry is written right after the thread starts. When the file is
	 * present, nothing runs and nothing is logged.
	 */
	public static void doClear(HttpServletRequest request) {
		String clear = isClearing();
		if ("notClearing".equalsIgnoreCase(clear)) {
			Thread t = new Thread() {
				@Override
				public void run() {
					String cmdStr = cacheShellPath + "ClearCache";
					IWSSUtil.exeUihelperCmd("---thread----new thread http config content cache clear", cmdStr);
				}
			};
			t.start();

			String log = "clear content cache";
			writeLog(request, log);
		}
	}

	/**
	 * Reads the enable flag and converts each stored acl line back to page form with squid2ui.
	 * Empty lines and the closing no_cache deny line are skipped. importSuccess is set to "failed"
	 * so the view can tell this plain load from the import path.
	 */
	public ActionForward loadConfigException(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		boolean enable_content_cache = false;
		String enable_cache_string = "failed";

		try {
			IWSSINI cacheini = new IWSSINI(cacheIniPath);
			enable_cache_string = cacheini.GetKeyValue("Cache", "enable");
			if ("yes".equalsIgnoreCase(enable_cache_string)) {
				enable_content_cache = true;
			} else {
				enable_content_cache = false;
			}
		} catch (Exception e) {
			IWSSUtil.UI_err_println("http config content cache read iwssCache.ini");
			e.printStackTrace();
		}

		ArrayList<String> urllists = new ArrayList<String>();
		try {
			if (isFileExits(exceptionListFilePath)) {
				FileReader readlist = new FileReader(exceptionListFilePath);
				BufferedReader listbuffer = new BufferedReader(readlist);
				// ready() ends the loop once no buffered input remains; a missing list file leaves
				// urllists empty.
				while (listbuffer.ready()) {
					String readline = listbuffer.readLine();
					if (!"".equalsIgnoreCase(readline)
							&& readline.indexOf("no_cache deny") < 0) {
						urllists.add(squid2ui(readline));
						System.out
								.println("read exception list***********************"
										+ readline);
					}
				}
				listbuffer.close();
				readlist.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		request.getSession().setAttribute("enable_content_cache",
				enable_content_cache);
		request.getSession().setAttribute("urllists", urllists);
		request.getSession().setAttribute("importSuccess", "failed");
		return mapping
				.findForward("http_config_contentcache_exceptionlist_loadconfiguration");
	}

	/**
	 * An actionType other than "list" skips the file rewrite and the enable command, but still
	 * reloads squid and forwards.
	 */
	public ActionForward saveExceptionList(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String actionType = "";
		String inputlists = "";
		String enable_cache = "";
		String cmdStr = "";
		String log = "";
		actionType = request.getParameter("actionType").toString();

		// The list file is rewritten from scratch, one acl line per non-empty entry split at ';' or
		// a line break.
		if ("list".equalsIgnoreCase(actionType)) {
			inputlists = request.getParameter("inputBlockList").toString();
			// Splitting at ';', '\r' or '\n' yields empty pieces; for example, "a;b\r\nc" gives
			// "a", "b", "", "c", and the empty piece is skipped.
			String[] urllists = inputlists.split("[;\\r\\n]");
			boolean isLists = false;
			try {
				FileWriter listwrite = new FileWriter(exceptionListFilePath);
				BufferedWriter listwritebuffer = new BufferedWriter(listwrite);
				for (int i = 0; i < urllists.length; i++) {
					if (!"".equalsIgnoreCase(urllists[i])) {
						String url = ui2squid(urllists[i]);
						listwritebuffer.write(url, 0, url.length());
						listwritebuffer.newLine();
						isLists = true;
					}
				}
				// The deny line is written only after at least one acl line, so empty input leaves
				// an empty list file.
				if (isLists) {
					String nocache_type = "";
					nocache_type = "no_cache deny no_cache_url_regex";
					listwritebuffer
							.write(nocache_type, 0, nocache_type.length());
					listwritebuffer.newLine();
				}
				listwritebuffer.close();
				listwrite.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			enable_cache = request
					.getParameter("enablecontentcacheCheckBoxName");
			if (enable_cache != null
					&& "enabled".equalsIgnoreCase(enable_cache)) {
				cmdStr = cacheShellPath + "EnableCache";
				log = log + "EnableCache; ";
			} else {
				cmdStr = cacheShellPath + "DisableCache";
				log = log + "DisableCache; ";
			}
			log = log + "save content cache exception list; ";
			// The enable or disable command chosen above runs only after the list file has been
			// written and closed.
			IWSSUtil.exeUihelperCmd("http config content cache EnableCache", cmdStr);
			writeLog(request, log);
		}
		reloadSquid();
		return mapping.findForward("reloadexception");
	}

	/**
	 * Same as loadConfigException, but it also appends the staging file's non-empty lines without
	 * squid2ui conversion and deletes that file afterwards. importSuccess is set to "success".
	 */
	public ActionForward loadConfigExceptionImport(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		boolean enable_content_cache = false;
		String enable_cache_string = "failed";

		try {
			IWSSINI cacheini = new IWSSINI(cacheIniPath);
			enable_cache_string = cacheini.GetKeyValue("Cache", "enable");
			if ("yes".equalsIgnoreCase(enable_cache_string)) {
				enable_content_cache = true;
			} else {
				enable_content_cache = false;
			}
		} catch (Exception e) {
			IWSSUtil.UI_err_println("http config content cache read iwssCache.ini");
			e.printStackTrace();
		}

		ArrayList<String> urllists = new ArrayList<String>();
		try {
			if (isFileExits(exceptionListFilePath)) {
				FileReader readlist = new FileReader(exceptionListFilePath);
				BufferedReader listbuffer = new BufferedReader(readlist);
				while (listbuffer.ready()) {
					String readline = listbuffer.readLine();
					if (!"".equalsIgnoreCase(readline)
							&& readline.indexOf("no_cache deny") < 0) {
						urllists.add(squid2ui(readline));
						System.out
								.println("read exception list***********************"
										+ readline);
					}
				}
				listbuffer.close();
				readlist.close();
			}
			if (isFileExits(exceptionListFilePathTmp)) {
				FileReader readlist = new FileReader(exceptionListFilePathTmp);
				BufferedReader listbuffer = new BufferedReader(readlist);
				while (listbuffer.ready()) {
					String readline = listbuffer.readLine();
					if (!"".equalsIgnoreCase(readline)) {
						urllists.add(readline);
						System.out
								.println("read exception list***********************"
										+ readline);
					}
				}
				listbuffer.close();
				readlist.close();
				// Deleting the staging file means its lines are shown only by the first load after
				// an import.
				File tmp = new File(exceptionListFilePathTmp);
				tmp.delete();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		request.getSession().setAttribute("enable_content_cache",
				enable_content_cache);
		request.getSession().setAttribute("urllists", urllists);
		request.getSession().setAttribute("importSuccess", "success");
		return mapping
				.findForward("http_config_contentcache_exceptionlist_loadconfiguration");
	}

}
