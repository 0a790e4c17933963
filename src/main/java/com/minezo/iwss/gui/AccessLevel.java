/*
 * Gates page controls on the role of the logged-in account. A static table built at class load
 * maps each JSP servlet path to a numeric access key. allowAccess reads the role from the
 * session's AccountInfo and returns that role's right for the current page's key. The HTML helpers
 * render their normal markup only when that right is above 1. Otherwise they return an empty
 * string, an anchor with no id or href, or a hidden input with the same name and an empty value.
 * Attributes whose argument is null are left out.
 */
package com.minezo.iwss.gui;

import com.minezo.api.administration.AdministrationAccount;
import com.minezo.api.administration.AdministrationRole;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

abstract public class AccessLevel {
    /**
     * The private constructor on an abstract class means no instance can exist; every member is
     * static.
     */
    private AccessLevel() {
    }

    /**
     * Each entry has the form path:key. Paths must be lowercase, because lookups lowercase the
     * request path.
     */
    private static final String SERVLETS_SET[] =
    {
	"/http_config_contentcache_exception.jsp:409",
	"/http_config_contentcache_ss.jsp:409",
	"/admin_patch_details_uninstall.jsp:1007",
	"/admin_patch_installation.jsp:1007",
	"/admin_patch_mgmt.jsp:1007",
	"/admin_patch_mgmt2.jsp:1007",
	"/config_backup_collapsed.jsp:1006",
	"/config_backup_result.jsp:1006",
	"/http_config_captive_portal.jsp:1003",
	"/iwss_config_general.jsp:1003",
	"/http_config_ldap_whitelist.jsp:1003",
	"/iwss_config_autodeploy.jsp:1003",
	"/license_activate.jsp:1010",
	"/login_accounts.jsp:1005",
	"/role_management.jsp:1005",
	"/login_account_add_modify.jsp:1005",
	"/manual_update.jsp:8",
	"/notifications_accessdeny.jsp:9",
	"/notifications_application.jsp:9",
	"/notifications_ccca.jsp:9",
	"/notifications_certerr.jsp:9",
	"/notifications_dlptypeblock.jsp:9",
	"/notifications_engine_update.jsp:9",
	"/notifications_ftpdlptypeblock.jsp:9",
	"/notifications_ftpscan.jsp:9",
	"/notifications_ftptypeblock.jsp:9",
	"/notifications_ha_events.jsp:9",
	"/notifications_httpscan.jsp:9",
	"/notifications_httptypeblock.jsp:9",
	"/notifications_mmc.jsp:9",
	"/notifications_pattern_update.jsp:9",
	"/notifications_smart_scan_event.jsp:9",
	"/notifications_smtp.jsp:9",
	"/notifications_snmp.jsp:9",
	"/notifications_sslhanderr.jsp:9",
	"/notifications_timequota_block_by_uf.jsp:9",
	"/notifications_urlblock.jsp:9",
	"/notifications_urlblock_by_inspection.jsp:9",
	"/notifications_urlblock_by_uf.jsp:9",
	"/notifications_urloverride.jsp:9",
	"/notifications_urlwarn.jsp:9",
	"/staticroutes.jsp:1004",
	"/support.jsp:1011",
	"/support_capture_packet.jsp:1011",
	"/support_diagnostic_tool.jsp:1011",
	"/support_verbose_log.jsp:1011",
	"/update.jsp:8",
	"/updateimg.jsp:8",
	"/update_proxy.jsp:8",

	"/viruslogset.jsp:6",
	"/spywarelogset.jsp:6",
	"/botlogset.jsp:6",
	"/urlblogset.jsp:6",
	"/urlalogset.jsp:6",
	"/perflogset.jsp:6",
	"/ftpgetlogset.jsp:6",
	"/ftpputlogset.jsp:6",
	"/cleanuplogset.jsp:6",
	"/show_cleanuplog.jsp:6",
	"/show_ftpgetlog.jsp:6",
	"/show_ftpputlog.jsp:6",
	"/show_perflog.jsp:6",
	"/show_spywarelog.jsp:6",
	"/show_botlog.jsp:6",
	"/show_urlalog.jsp:6",
	"/show_urlblog.jsp:6",
	"/show_viruslog.jsp:6",
	"/report_logsetting.jsp:6",
	"/system_logsetting.jsp:6",
	"/delete_perflog.jsp:6",
	"/delete_urlalog.jsp:6",
	"/delete_urlblog.jsp:6",
	"/delete_viruslog.jsp:6",

	"/realtime_reportset.jsp:7",
	"/selectuser.jsp:7",
	"/selectgroup.jsp:7",
	"/generate_report.jsp:7",
	"/report_generate_category_select.jsp:7",
	"/setsession.jsp:7",
	"/dailyreportset.jsp:7",
	"/weeklyreportset.jsp:7",
	"/monthlyreportset.jsp:7",
	"/reports.jsp:7",

	"/summary_hardware_status.jsp:1",
	"/report_action.jsp:7",

	"/central_log.jsp:1003",
	"/scan_mode.jsp:1003",
	"/admin_threshold.jsp:1",
    };

    /**
     * Built once when the class loads; Hashtable synchronizes its reads across request threads.
     */
    private final static Hashtable<String, Integer> ms_ServletSet = produceTableFromArray( SERVLETS_SET );

    public static String URLLINK(HttpServletRequest request, HttpServletResponse response, String href) {
	return URLLINK(request, response, href, null, null);
    }

    public static String URLLINK(HttpServletRequest request, HttpServletResponse response, String href, String on_click) {
	return URLLINK(request, response, href, on_click, null);
    }

    /**
     * Emits only the opening <a ...> tag, and the caller writes the text and </a>. With href
     * "x.jsp" and the other arguments null, an allowed user gets <a href="x.jsp">, and a user
     * whose right is 0 or 1 gets an empty string.
     */
    public static String URLLINK(HttpServletRequest request, HttpServletResponse response, String href, String on_click, String class_name) {
	AdministrationAccount accountinfo = (AdministrationAccount) request.getSession().getAttribute("AccountInfo");
	int ret = allowAccess(accountinfo, request.getServletPath());
	if (ret <= 1) {
	    return "";
	}

	String href_str  = strVal(href,       " href=\""   + href       + "\"");
	String on_click_str  = strVal(on_click,       " onClick=\""   + on_click       + "\"");
	String class_name_str  = strVal(class_name,       " class=\""   + class_name       + "\"");
	return "<a"+ href_str + on_click_str + class_name_str +">";
    }
    /**
     * Unlike URLLINK, a denied user still gets an anchor that carries the i18n key, but it has no
     * link target.
     */
    public static String URLLINK_REPORT(HttpServletRequest request, HttpServletResponse response, String id, String i18n,String href)
    {

	AdministrationAccount accountinfo = (AdministrationAccount) request.getSession().getAttribute("AccountInfo");
	String format = "<a id=\"%s\" i18n=\"%s\" href=\"%s\"></a>";
	int ret=allowAccess(accountinfo, request.getServletPath());

	if(ret<=1){
	    format = "<a id=\"%s\" i18n=\"%s\"></a>";
	    // The shorter format has only two placeholders, so href is dropped and the id becomes the
	    // empty string.
	    return String.format(format,  "", i18n );
	}


	return String.format(format, id, i18n, href);

}
    /**
     * Denied users get nothing at all, not even a hidden placeholder.
     */
    public static String BUTTON_REPORT(HttpServletRequest request, HttpServletResponse response, String id, String value)
    {

	AdministrationAccount accountinfo = (AdministrationAccount) request.getSession().getAttribute("AccountInfo");
	String format = "<button id=\"%s\">%s</button>";
	int ret=allowAccess(accountinfo, request.getServletPath());

	if(ret<=1)
	{
	    return "";
	}
	else
	{
	    String button = String.format(format, id, value);
	    return button;
	}


   }

    /**
     * Same as the eight-argument form with disabled null, so the button is enabled.
     */
    public static String BUTTON(HttpServletRequest request, HttpServletResponse response, String name, String class_name, String on_click, String value, String style) {
	return BUTTON(request, response, name, class_name, on_click,value, style, null);
    }
    public static String BUTTON(HttpServletRequest request, HttpServletResponse response, String name, String class_name, String on_click, String value, String style, String disabled) {
	AdministrationAccount accountinfo = (AdministrationAccount) request.getSession().getAttribute("AccountInfo");
	// name_str is built before the access check because both branches use it.
	String name_str  = strVal(name,       " name=\""   + name       + "\"");
	int ret = allowAccess(accountinfo, request.getServletPath());
	if (ret <= 1) {
	    // The hidden input keeps the field name with an empty value, so a submitted form still
	    // carries that name.
	    return "<input type=\"hidden\""+ name_str + " value=\"\">";
	}

	String class_str  = strVal(class_name,       " class=\""   + class_name       + "\"");
	String on_click_str  = strVal(on_click,    " onClick=\"" + on_click    + "\"");
	String value_str  = strVal(value,          " value=\""   + value       + "\"");
	String style_str  = strVal(style,          " style=\""   + style       + "\"");
	// Any non-null disabled argument, even "false", adds the bare disabled attribute.
	String disabled_str  = strVal(disabled,          " disabled");
	String type_str = " type=\"button\"";

	return "<input" + name_str + type_str + class_str + on_click_str + value_str + style_str + disabled_str + ">";
    }

    /**
     * Uses the same gating as BUTTON. Denied users get a hidden input with the name and an empty
     * value; others get a type=file input with the optional class, size, onkeydown and onchange
     * attributes.
     */
    public static String FILE(HttpServletRequest request, HttpServletResponse response, String name, String class_name, String size, String on_key_down, String on_change) {
	AdministrationAccount accountinfo = (AdministrationAccount) request.getSession().getAttribute("AccountInfo");
	String name_str  = strVal(name,    " name=\"" + name    + "\"");
	int ret = allowAccess(accountinfo, request.getServletPath());
	if (ret <= 1) {
	    return "<input type=\"hidden\""+ name_str + " value=\"\">";
	}

	String class_str  = strVal(class_name,        " class=\""   + class_name       + "\"");
	String size_str  = strVal(size,               " size=\"" + size       + "\"");
	String on_key_down_str  = strVal(on_key_down, " onkeydown=\"" + on_key_down    + "\"");
	String on_change_str   = strVal(on_change,    " onchange=\"" + on_change + "\"");
	String type_str = " type=\"file\"";
	return "<input" + name_str + type_str + class_str + size_str + on_key_down_str + on_change_str + ">";
    }


 /*********************************************************
	Function: allowAccess
	Purpose: look up the access right of the account's role for the current servlet
	Parameter: account - accountinfo in current session
			   cur_servlet - servletpath in current request
	Return: the role's access right, or 0 when there is no account,
	        no role or the servlet is not listed
 *********************************************************/

    public static int allowAccess(AdministrationAccount account, String cur_servlet) {
	if (null == account) {
	    return 0;
	}
	AdministrationRole roleinfo = account.getRole();
	if(roleinfo == null)
	    return 0;
	else
	{
	    // The path is lowercased before the lookup, so /Support.jsp matches /support.jsp;
	    // cur_servlet must not be null.
	    Integer ret = ms_ServletSet.get(cur_servlet.toLowerCase());
	    if(ret == null)
		return 0;
	    else
		return roleinfo.getAccessRightByKeyID(ret.intValue());
	}

    }

    /**
     * fullVal is always built by the caller, with "null" inside it when val is null, but in that
     * case it is discarded and "" is returned.
     */
    private static String strVal(String val, String fullVal) {
        return null == val ? "" : fullVal;
    }
   /**
    * Duplicates in the array collapse into one set element.
    */
   private static Set<String> produceSetFromArray(String array[]) {
      Set<String> set = new HashSet<String>(array.length);
      set.addAll(Arrays.asList(array));
      return set;
   }

   private static Hashtable<String, Integer> produceTableFromArray(String array[]) {
      Hashtable<String, Integer> table = new Hashtable<String, Integer>(array.length);

      for (int index = 0; index < array.length; ++index) {
		  String tmp = array[index];

		  // Splits at the first colon: "/update.jsp:8" gives key /update.jsp and value 8. Without
		  // a colon, indexOf returns -1, substring throws, and class initialisation fails.
		  int pos = tmp.indexOf(':');
		  String kv   = tmp.substring(0, pos);
		  String v    = tmp.substring(pos+1);

		  // A non-numeric key makes Integer.valueOf throw; a repeated path overwrites the earlier
		  // value.
		  table.put(kv, Integer.valueOf(v));
      }

      return table;
   }


}
