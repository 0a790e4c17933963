/*
 * Holds shared string constants for the web UI: the character set, form and page names, the
 * servlet path prefix, common value words, request parameter names and an operation name.
 */
package com.minezo.iwss.gui;

/**
 * Interface fields are implicitly public static final, so classes can use these by name or by
 * implementing the interface.
 */
public interface UIConstants {
    /* Character encoding */
    public static final String CHARSET_ENCODING_UTF8 = "utf-8";

    public static final String FORM_NAME_SAVEFORM = "saveform";

    /* JSP page names */
    public static final String JSP_PAGE_LOGON = "logon.jsp";

    /* Servlet names */

    public static final String SERVLET_BASE_DIR = "servlet";
    /**
     * Joined with SERVLET_BASE_DIR to build SERVLET_BASE, so changing it moves every servlet path
     * built from that prefix.
     */
    public static final String SERVLET_PACKAGE = "com.minezo.iwss.gui.servlet";
    /**
     * Evaluates to "servlet/com.minezo.iwss.gui.servlet.", so appending a class name gives that
     * servlet's path.
     */
    public static final String SERVLET_BASE = SERVLET_BASE_DIR + "/" + SERVLET_PACKAGE + ".";


    /* Value constants */
    public static final String VAL_ENABLED = "enabled";
    public static final String VAL_DISABLED = "disabled";
    public static final String VAL_VALID = "valid";
    public static final String VAL_INVALID = "invalid";
    public static final String VAL_UNSIGNED = "unsigned";

    public static final String VAL_TRUE = "true";
    public static final String VAL_FALSE = "false";
    public static final String VAL_YES = "yes";
    public static final String VAL_NO = "no";

    /*  common request parameter name */
    public static final String REQ_PARAM_OP = "op";
    public static final String REQ_PARAM_DAEMONACTION = "daemonaction";
    public static final String REQ_PARAM_FROMURL = "fromurl";
    public static final String REQ_PARAM_ERRORMSG = "errormsg";
    public static final String REQ_PARAM_TYPE = "type";
    public static final String REQ_PARAM_ERROR = "error";

    /*  common operation name */
    public static final String OP_SAVE = "save";
}
