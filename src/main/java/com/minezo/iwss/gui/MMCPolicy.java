/*
 * Constants for the MMC policy screens: JSP page names, setting keys and the action values those
 * settings take. Most settings come in pairs: an ITEM_ key in dotted form and a REQ_ key, the same
 * text with dots replaced by underscores, as in "file.read.state" and "file_read_state". The
 * applet, PE and CAB action keys are built by joining a prefix with a suffix, so each config key
 * and its request twin follow one pattern. Every field is a compile-time constant, so classes that
 * use these values hold copies of them.
 */
package com.minezo.iwss.gui;

public abstract interface MMCPolicy extends UIConstants
{
  /**
   * File names of the JSP pages for the policy screens.
   */
  public static final String JSP_PAGE_MMC_POLICY_ACCOUNT = "mmc_policy_account.jsp";
  public static final String JSP_PAGE_MMC_POLICY_EXCEPTION = "mmc_policy_exception.jsp";
  public static final String JSP_PAGE_MMC_POLICY_HOSTS = "mmc_policy_hosts.jsp";
  public static final String JSP_PAGE_MMC_POLICY_JAVA = "mmc_policy_java.jsp";
  public static final String JSP_PAGE_MMC_POLICY_ACTIVEX = "mmc_policy_activex.jsp";
  public static final String JSP_PAGE_MMC_POLICY_LIST = "mmc_policy_list.jsp";
  public static final String OP_POLICY_MMC = "mmc";
  public static final String REQ_PARAM_MMC_EXCEPT_TYPE = "type";
  /**
   * Dotted ITEM_INSTR_ keys for the instrumentation settings. Their underscore twins start at
   * REQ_INSTR_FILE_DESTRUCTIVE_STATE, but the ex_list and in_list keys below have no REQ_ twin
   * among these constants.
   */
  public static final String ITEM_INSTR_FILE_DESTRUCTIVE_STATE = "file.destructive.state";
  public static final String ITEM_INSTR_FILE_NONDESTRUCTIVE_STATE = "file.nondestructive.state";
  public static final String ITEM_INSTR_FILE_WRITE_STATE = "file.write.state";
  public static final String ITEM_INSTR_FILE_READ_STATE = "file.read.state";
  public static final String ITEM_INSTR_NET_BIND_ENABLE = "net.bind_enable";
  public static final String ITEM_INSTR_NET_CONNECT_SRC = "net.connect_src";
  public static final String ITEM_INSTR_NET_CONNECT_OTHER = "net.connect_other";
  public static final String ITEM_INSTR_THREAD_THREADGROUP_CREATE = "thread.threadgroup_create";
  public static final String ITEM_INSTR_THREAD_THREAD_NUM_LIMITED = "thread.thread_num_limited";
  public static final String ITEM_INSTR_THREAD_THREAD_NUM_MAX = "thread.thread_num_max";
  public static final String ITEM_INSTR_WINDOW_NUM_LIMITED = "window.num_limited";
  public static final String ITEM_INSTR_WINDOW_NUM_MAX = "window.num_max";
  public static final String ITEM_INSTR_FILE_DESTRUCTIVE_EX_LIST = "file.destructive.ex_list";
  public static final String ITEM_INSTR_FILE_DESTRUCTIVE_IN_LIST = "file.destructive.in_list";
  public static final String ITEM_INSTR_FILE_NONDESTRUCTIVE_EX_LIST = "file.nondestructive.ex_list";
  public static final String ITEM_INSTR_FILE_NONDESTRUCTIVE_IN_LIST = "file.nondestructive.in_list";
  public static final String ITEM_INSTR_FILE_WRITE_EX_LIST = "file.write.ex_list";
  public static final String ITEM_INSTR_FILE_WRITE_IN_LIST = "file.write.in_list";
  public static final String ITEM_INSTR_FILE_READ_EX_LIST = "file.read.ex_list";
  public static final String ITEM_INSTR_FILE_READ_IN_LIST = "file.read.in_list";
  public static final String ITEM_INSTR_NET_CONNECT_EX_DOM_LIST = "net.connect_ex_dom_list";
  public static final String ITEM_INSTR_NET_CONNECT_IN_DOM_LIST = "net.connect_in_dom_list";
  public static final String REQ_INSTR_FILE_DESTRUCTIVE_STATE = "file_destructive_state";
  public static final String REQ_INSTR_FILE_NONDESTRUCTIVE_STATE = "file_nondestructive_state";
  public static final String REQ_INSTR_FILE_WRITE_STATE = "file_write_state";
  public static final String REQ_INSTR_FILE_READ_STATE = "file_read_state";
  public static final String REQ_INSTR_NET_BIND_ENABLE = "net_bind_enable";
  public static final String REQ_INSTR_NET_CONNECT_SRC = "net_connect_src";
  public static final String REQ_INSTR_NET_CONNECT_OTHER = "net_connect_other";
  public static final String REQ_INSTR_THREAD_THREADGROUP_CREATE = "thread_threadgroup_create";
  public static final String REQ_INSTR_THREAD_THREAD_NUM_LIMITED = "thread_thread_num_limited";
  public static final String REQ_INSTR_THREAD_THREAD_NUM_MAX = "thread_thread_num_max";
  public static final String REQ_INSTR_WINDOW_NUM_LIMITED = "window_num_limited";
  public static final String REQ_INSTR_WINDOW_NUM_MAX = "window_num_max";
  /**
   * Bare suffixes, joined further down with PFX_ITEM_APPLET and PFX_REQ_APPLET; for example,
   * ITEM_APPLET_ACT_BLOCK_ALL is "jscan.sess_applet_act.block_all".
   */
  public static final String ITEM_BLOCK_ALL = "block_all";
  public static final String ITEM_SIG_TRUSTED = "sig_trusted";
  public static final String ITEM_SIG_BLACKLISTED = "sig_blacklisted";
  public static final String ITEM_UNSIGNED = "unsigned";
  public static final String ITEM_SIG_INVALID = "sig_invalid";
  /**
   * The CAB and PE keys below spell these same suffixes as their own literals instead of referring
   * to these fields, so renaming one of these leaves the CAB and PE keys unchanged.
   */
  public static final String ITEM_ACTION = "action";
  public static final String ITEM_BLOCK_INVALID = "block_invalid";
  public static final String ITEM_BLOCK_BLACKLISTED = "block_blacklisted";
  public static final String ITEM_BLOCK_UNSIGNED = "block_unsigned";
  public static final String ITEM_ENFORCE_COM_ONLY = "enforce_for_com_objects_only";
  /**
   * Each prefix pair is the dotted config form and the underscore request form. The applet prefix
   * starts with "jscan" while the PE and CAB prefixes start with "mmc".
   */
  public static final String PFX_ITEM_APPLET = "jscan.sess_applet_act.";
  public static final String PFX_REQ_APPLET = "jscan_sess_applet_act_";
  public static final String PFX_ITEM_PE = "mmc.sess_pe_act.";
  public static final String PFX_REQ_PE = "mmc_sess_pe_act_";
  public static final String PFX_ITEM_CAB = "mmc.sess_cab_act.";
  public static final String PFX_REQ_CAB = "mmc_sess_cab_act_";
  /**
   * For example, ITEM_CAB_ACTION is "mmc.sess_cab_act.action" and its request twin REQ_CAB_ACTION
   * is "mmc_sess_cab_act_action".
   */
  public static final String ITEM_CAB_ACTION = PFX_ITEM_CAB + "action";
  public static final String ITEM_CAB_BLOCK_INVALID = PFX_ITEM_CAB + "block_invalid";
  public static final String ITEM_CAB_BLOCK_BLACKLISTED = PFX_ITEM_CAB + "block_blacklisted";
  public static final String ITEM_CAB_BLOCK_UNSIGNED = PFX_ITEM_CAB + "block_unsigned";

  public static final String REQ_CAB_ACTION = PFX_REQ_CAB + "action";
  public static final String REQ_CAB_BLOCK_INVALID = PFX_REQ_CAB + "block_invalid";
  public static final String REQ_CAB_BLOCK_BLACKLISTED = PFX_REQ_CAB + "block_blacklisted";
  public static final String REQ_CAB_BLOCK_UNSIGNED = PFX_REQ_CAB + "block_unsigned";

  public static final String ITEM_PE_ACTION = PFX_ITEM_PE + "action";
  public static final String ITEM_PE_BLOCK_INVALID = PFX_ITEM_PE + "block_invalid";
  public static final String ITEM_PE_BLOCK_BLACKLISTED = PFX_ITEM_PE + "block_blacklisted";
  public static final String ITEM_PE_BLOCK_UNSIGNED = PFX_ITEM_PE + "block_unsigned";
  /**
   * The COM-objects-only setting has a PE key but no CAB or applet counterpart here.
   */
  public static final String ITEM_PE_ENFORCE_COM_ONLY = PFX_ITEM_PE + "enforce_for_com_objects_only";

  public static final String REQ_PE_ACTION = PFX_REQ_PE + "action";
  public static final String REQ_PE_BLOCK_INVALID = PFX_REQ_PE + "block_invalid";
  public static final String REQ_PE_BLOCK_BLACKLISTED = PFX_REQ_PE + "block_blacklisted";
  public static final String REQ_PE_BLOCK_UNSIGNED = PFX_REQ_PE + "block_unsigned";
  public static final String REQ_PE_ENFORCE_COM_ONLY = PFX_REQ_PE + "enforce_for_com_objects_only";

  /**
   * These keys are built from the bare suffixes above, so changing ITEM_BLOCK_ALL or the others
   * changes both the ITEM_APPLET_ACT_ and REQ_APPLET_ACT_ values. Because they are constants, code
   * that uses them takes the new value only when it is recompiled.
   */
  public static final String ITEM_APPLET_ACT_BLOCK_ALL = PFX_ITEM_APPLET + ITEM_BLOCK_ALL;
  public static final String ITEM_APPLET_ACT_SIG_TRUSTED = PFX_ITEM_APPLET + ITEM_SIG_TRUSTED;
  public static final String ITEM_APPLET_ACT_SIG_BLACKLISTED = PFX_ITEM_APPLET + ITEM_SIG_BLACKLISTED;
  public static final String ITEM_APPLET_ACT_UNSIGNED = PFX_ITEM_APPLET + ITEM_UNSIGNED;
  public static final String ITEM_APPLET_ACT_SIG_INVALID = PFX_ITEM_APPLET + ITEM_SIG_INVALID;
  public static final String REQ_APPLET_ACT_BLOCK_ALL = PFX_REQ_APPLET + ITEM_BLOCK_ALL;
  public static final String REQ_APPLET_ACT_SIG_TRUSTED = PFX_REQ_APPLET + ITEM_SIG_TRUSTED;
  public static final String REQ_APPLET_ACT_SIG_BLACKLISTED = PFX_REQ_APPLET + ITEM_SIG_BLACKLISTED;
  public static final String REQ_APPLET_ACT_UNSIGNED = PFX_REQ_APPLET + ITEM_UNSIGNED;
  public static final String REQ_APPLET_ACT_SIG_INVALID = PFX_REQ_APPLET + ITEM_SIG_INVALID;

  /**
   * The text values an action setting can hold; "instrument-resign" is the only one with a hyphen.
   */
  public static final String DIR_BLOCKALL = "blockall";
  public static final String DIR_ALLOWALL = "allowall";
  public static final String DIR_VALIDATE = "validate";
  public static final String DIR_PASS = "pass";
  public static final String DIR_BLOCK = "block";
  public static final String DIR_INSTRUMENT = "instrument";
  public static final String DIR_INSTRUMENT_RESIGN = "instrument-resign";
}
