/*
 * Collects the string constants for the certificate and mobile-code configuration pages: JSP page
 * names, servlet paths, request parameter names and values, operation codes, configuration keys
 * and sort options. As an interface that extends UIConstants, it makes every constant available to
 * any class that implements it, together with the inherited ones. Several codes are built by
 * joining a prefix to a base name, so changing a prefix changes every code built from it.
 */
package com.minezo.iwss.gui;

public interface MMCConfig extends UIConstants
{
	/**
	 * Page names are bare file names with no path, so they are resolved relative to whatever
	 * context serves them.
	 */
	public static final String JSP_PAGE_MMC_CONFIG_JAVA = "mmc_config_java.jsp";
	public static final String JSP_PAGE_MMC_CONFIG_ACTIVEX = "mmc_config_activex.jsp";
	public static final String JSP_PAGE_MMC_CONFIG_RESIGNCERT = "mmc_config_resigncert.jsp";
	public static final String JSP_PAGE_MMC_CONFIG_ACTIVE_CERTS_LIST = "mmc_active_dc.jsp";
	public static final String JSP_PAGE_MMC_CONFIG_INACTIVE_CERTS_LIST = "mmc_inactive_dc.jsp";
	public static final String JSP_PAGE_MMC_CONFIG_CERT_ADD = "mmc_cert_add.jsp";
	public static final String JSP_PAGE_MMC_CONFIG_CERT_DETAIL = "mmc_cert_detail.jsp";
	public static final String JSP_PAGE_MMC_CONFIG_AAXS_WHITELIST = "aaxs_approved_url.jsp";
	/**
	 * Servlet paths use the servlet/ prefix followed by the fully qualified class name.
	 */
	public static final String SERVLET_MMCCERTSET = "servlet/com.minezo.iwss.gui.servlet.mmccertset";	
	public static final String SERVLET_MMCCONFIGSET = "servlet/com.minezo.iwss.gui.servlet.mmcconfigset";
	/**
	 * These are the request parameter names. The values a request carries for them are the
	 * constants that follow.
	 */
	public static final String REQ_PARAM_WHEREFROM = "wherefrom";
	public static final String REQ_PARAM_HASHNAME = "hashname";
	public static final String REQ_PARAM_PASSWD = "passwd";
	public static final String REQ_PARAM_SETTING = "setting";
	public static final String REQ_PARAM_FROM = "from";
	public static final String REQ_PARAM_IMPORTEDFILE = "importedfile";
	public static final String REQ_PARAM_CERTID = "certid";
	public static final String REQ_PARAM_CERTOP = "certop";
	public static final String REQ_PARAM_CERTTYPE = "certtype";
	public static final String REQ_PARAM_IMPORTEDFILE_NEW="newimportedfile";
	public static final String REQ_PARAM_CERTUSERERROR = "certusererror";
	
	/**
	 * VAL_FROM_DELETE and OP_CONFIG_CERT_DELETE both equal "delete", so a value read back from a
	 * request cannot show which constant it came from.
	 */
	public static final String VAL_FROM_DELETE = "delete";
	public static final String VAL_FROM_IMPORT = "import";
	
	/**
	 * The trailing underscore separates the list prefix from the operation. For example, "active_"
	 * plus "delete" gives "active_delete".
	 */
	public static final String OP_BASE_ACTIVE = "active_";
	public static final String OP_BASE_INACTIVE = "inactive_";
	public static final String OP_CONFIG_CERT_DELETE = "delete";
	public static final String OP_CONFIG_CERT_ACTIVATE = "activate";
	public static final String OP_CONFIG_CERT_ADD = "cert_add";
	public static final String OP_CONFIG_CERT_BLACKLIST = "blacklist";
	public static final String OP_CONFIG_CERT_BLACKLISTREMOVE = "blacklistremove";
	public static final String OP_CONFIG_CERT_UNKNOWN = "unknown";
	/**
	 * Both operands are compile-time constants, so each combined code is itself a constant string.
	 * For example, OP_CONFIG_INACTIVE_CERT_ADD is "inactive_cert_add". Only delete, activate and
	 * cert_add exist with both prefixes; the blacklist codes exist only with the active prefix.
	 */
	public static final String OP_CONFIG_ACTIVE_DELETE = OP_BASE_ACTIVE+OP_CONFIG_CERT_DELETE;
	public static final String OP_CONFIG_ACTIVE_ACTIVATE = OP_BASE_ACTIVE+OP_CONFIG_CERT_ACTIVATE;
	public static final String OP_CONFIG_ACTIVE_CERT_ADD = OP_BASE_ACTIVE+OP_CONFIG_CERT_ADD;
	public static final String OP_CONFIG_ACTIVE_BLACKLIST = OP_BASE_ACTIVE+OP_CONFIG_CERT_BLACKLIST;
	public static final String OP_CONFIG_ACTIVE_BLACKLISTREMOVE = OP_BASE_ACTIVE+OP_CONFIG_CERT_BLACKLISTREMOVE;
	public static final String OP_CONFIG_INACTIVE_DELETE = OP_BASE_INACTIVE+OP_CONFIG_CERT_DELETE;
	public static final String OP_CONFIG_INACTIVE_ACTIVATE = OP_BASE_INACTIVE+OP_CONFIG_CERT_ACTIVATE;
	public static final String OP_CONFIG_INACTIVE_CERT_ADD = OP_BASE_INACTIVE+OP_CONFIG_CERT_ADD;
	/**
	 * These operation codes match the JSP page names above without the ".jsp" extension, such as
	 * "mmc_config_java".
	 */
	public static final String OP_CONFIG_JAVA = "mmc_config_java";
	public static final String OP_CONFIG_ACTIVEX = "mmc_config_activex";
	public static final String OP_CONFIG_DELETE_RESIGNING_CERT = "mmc_config_java_delete";
	public static final String OP_CONFIG_ADD_RESIGNING_CERT = "mmc_config_java_add";
	public static final String OPTYPE_ACTIVE = "active";
	public static final String OPTYPE_INACTIVE = "inactive";
	
	/**
	 * Section name for the items below, written with an upper-case J. Configuration lookups are
	 * likely case-sensitive, so the exact casing may matter.
	 */
	public static final String SECTION_JSCAN = "Jscan";
	/**
	 * Each base key ends in a dot, so whatever is appended forms the final key segment. For
	 * example, "jscan.certs." followed by a suffix becomes a single key.
	 */
	public static final String CFG_ITEM_BASE_CABFILE = "jscan.sess_cab_ver.";
	public static final String CFG_ITEM_BASE_PEFILE = "jscan.sess_pe_ver.";
	public static final String CFG_ITEM_BASE_APPLET = "jscan.sess_applet_ver.";
	public static final String CFG_ITEM_BASE_CERTS = "jscan.certs.";
	/**
	 * Short prefixes ending in an underscore, such as "certs_", parallel to the dotted
	 * CFG_ITEM_BASE_ keys above.
	 */
	public static final String VAL_KEY_BASE_APPLET = "applet_";
	public static final String VAL_KEY_BASE_CERTS = "certs_";
	public static final String VAL_KEY_BASE_CABFILE = "cab_";
	public static final String VAL_KEY_BASE_PEFILE = "pe_";
	public static final String ITEM_CHECK_SIGNER_EXP = "check_signer_exp";
	public static final String ITEM_CHECK_CHAIN_EXP = "check_chain_exp";
	public static final String ITEM_CHECK_REVOKE = "check_revoke";
	public static final String ITEM_STATUS_UNKNOWN_REVOKE = "unknown_revoke_status";
	public static final String ITEM_STATUS_UNKNOWN_TRUST = "unknown_trust_status";
	public static final String ITEM_STRIP_ALL_SIGS = "strip_all_signatures";
	public static final String ITEM_USE_TIMESTAMP = "use_timestamp";
	public static final String ITEM_TIMESTAMPS_DONT_EXPIRE = "timestamps_dont_expire";
	
	/**
	 * Item names for re-signing. ITEM_RESIGN_KEY_PW names a password item and holds no password
	 * itself.
	 */
	public static final String ITEM_RESIGN_ENABLE = "resign_enable";
	public static final String ITEM_RESIGN_KEY_PW = "resign_key_pw";
	
	public static final String CFG_ITEM_BASE_DIR = "jscan.base_dir";
	
	/**
	 * Parameter names for list sorting. The column values are the SORTBY_ strings, and the
	 * direction is either "up" or "down".
	 */
	public static final String PARAM_SORTTYPE = "sorttype";
	public static final String PARAM_SORTORDER = "sortorder";
	public static final String SORTBY_NAME = "name";
	public static final String SORTBY_TYPE = "type";
	public static final String SORTBY_STATUS = "status";
	public static final String SORTBY_URL = "url";
	public static final String SORTBY_TIME = "time";
	public static final String SORTORDER_UP = "up";
	public static final String SORTORDER_DOWN = "down";
}
