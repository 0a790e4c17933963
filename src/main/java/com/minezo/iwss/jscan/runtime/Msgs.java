package com.minezo.iwss.jscan.runtime;

import java.util.Hashtable;

public abstract class Msgs
{
  /**
   * Generic locale localisation interface.
   */
  Msgs ()
  {
  }

  /**
   * Retrieve a message based on the given key.
   * If the key does not map to a localised message, the corresponding
   * default US English message (contained within this object) will be
   * returned.
   * If neither composition (locale translation combined with default
   * US English) succeeds, a "(?) " string will be prepended to the key.
   * <br/>
   * All fallback/problem scenarios will be logged via the System err stream.
   */
  public String getMsg (final String keyStr)
  {
    // An empty or null key returns just the "(?) " marker, with no key appended, unlike the
    // unmapped-key path in getDefaultMsg.
    if (null == keyStr || 0 == keyStr.length())
    {
      System.err.println ("Msgs: null or empty key");
      return (UNMAPPED_MSG);
    }

    // Implementations receive the lowercased key, so the translations they hold must be keyed in
    // lowercase.
    final String key = keyStr.toLowerCase();

    {
      final String msg = handleGetMsg (key);
      if (null != msg)  { return (msg); }
      // The original-case key is passed on so the logged and returned fallback text keeps the
      // caller's spelling; getDefaultMsg lowercases it again for the lookup.
      return (getDefaultMsg (keyStr));
    }
  }

  /**
   * Retrieve a message based on the given key.
   * A null return value must cause the default US English message
   * fallback mechanism to be activated.
   * Otherwise, the locale specific translation will be provided by the
   * implementation.
   */
  protected abstract String handleGetMsg (final String key);

  /**
   * Confirm the initialisation of the Msg.
   * An uninitialised Msg is one in which no initialisation and/or
   * configuration has completed, and thus any use will invalidate all
   * locale assumptions.
   */
  protected abstract boolean isInitialized ();

  /**
   * Retrieve the default US English message for the given key (not case
   * sensitive).
   * If the key does not map to an existing message, a "(?) " string
   * will be prepended to the key string, which will then be returned.
   * <br/>
   * A message will be logged to the System err stream if a default message
   * cannot be found.
   */
  public static String getDefaultMsg (final String key)
  {
    // The map keys are lowercased when it is built, so the lookup is case insensitive. For
    // example, "instr.button.YES" and "INSTR.BUTTON.yes" both find "Yes".
    final String msg = (String) ms_defaultMsgs.get (key.toLowerCase());
    if (null != msg)
    {
      // Reaching this point means the localised lookup already failed, so finding a default is
      // still logged as a fallback.
      System.err.println ("Msgs: Failed to find localized message for key "
                            + "\"" + key + "\" - using default English form");
      return (msg);
    }

    System.err.println ("Msgs: Failed to find message for key \"" + key + "\"");
    // The result is "(?) " followed by the key as given, for example "(?) instr.foo".
    return (UNMAPPED_MSG + key);
  }

  /////////////////////////////////////////////////////////////////////////////
  // message keys
  //
  public static final String MSG_PREFIX = "instr.";

  // generic dialog message keys
  public static final String D_APPALERT = MSG_PREFIX + "dialog.title.applet_alert";
  /**
   * The mixed case in these keys does not matter, because every lookup and the default map
   * lowercase them.
   */
  public static final String B_YES      = MSG_PREFIX + "button.YES";
  public static final String B_NO       = MSG_PREFIX + "button.NO";
  public static final String B_OK       = MSG_PREFIX + "button.OK";

  // action and button message keys
  public static final String B_ALLOW           = MSG_PREFIX + "button.allow";
  public static final String B_DISALLOW        = MSG_PREFIX + "button.disallow";
  public static final String B_STOP            = MSG_PREFIX + "button.stop_applet";
  public static final String A_FILE_READ       = MSG_PREFIX + "action.file.read";
  public static final String A_FILE_WRITE      = MSG_PREFIX + "action.file.write";
  public static final String A_FILE_DESTRUCTIVE =
    MSG_PREFIX + "action.file.destructive";
  public static final String A_FILE_NONDESTRUCTIVE =
    MSG_PREFIX + "action.file.nondestructive";
  public static final String A_FILE_DESTRUCTIVE_ALT =
    MSG_PREFIX + "action.file.destructive_alt";
  public static final String A_FILE_NONDESTRUCTIVE_ALT =
    MSG_PREFIX + "action.file.nondestructive_alt";
  public static final String A_INVOKE          = MSG_PREFIX + "action.invoke";
  public static final String A_INVOKE_SYS_ARG  = MSG_PREFIX + "action.invoke_sys_arg";
  public static final String A_INVOKE_SYS_NOARG  = MSG_PREFIX + "action.invoke_sys_noarg";
  public static final String A_BINDLOCAL       = MSG_PREFIX + "action.bind_local";
  public static final String A_BINDLOCAL_UNSPEC =
    MSG_PREFIX + "action.bind_local_unspec";
  public static final String A_CONNECT         = MSG_PREFIX + "action.connect";
  public static final String A_SENDDATA        = MSG_PREFIX + "action.send_data";
  public static final String A_RECEIVEDATA     = MSG_PREFIX + "action.receive_data";
  public static final String A_RUNTIME_EXEC     = MSG_PREFIX + "action.runtime.exec";

  public static final String A_POLICY_STOP_ERROR =
    MSG_PREFIX + "action.policy_stop_error";
  public static final String A_POLICY_SECURITY_EX =
    MSG_PREFIX + "action.policy_security_exception";

  public static final String M_APPLETWARN      =
    MSG_PREFIX + "msg.dialog.action_warning_start";
  public static final String M_APPLETSTOPPED   =
    MSG_PREFIX + "msg.dialog.applet_stopped";
  public static final String M_ASKSTOPAPPLET   =
    MSG_PREFIX + "msg.dialog.ask_stop_applet";
  public static final String M_APPLET_TERMINATED =
    MSG_PREFIX + "msg.dialog.applet_terminated";
  public static final String M_THREADLIMIT     =
    MSG_PREFIX + "msg.thread.limit";
  public static final String M_THREADGROUPLIMIT =
    MSG_PREFIX + "msg.thread.group_limit";
  public static final String M_WINDOWLIMIT     =
    MSG_PREFIX + "msg.window.limit";

  /////////////////////////////////////////////////////////////////////////////
  // constants for messages
  //
  private static final String[][] DEFAULTS =
    {
    {D_APPALERT, "APPLET ALERT"},
    {B_YES,      "Yes"},
    {B_NO,       "No"},
    {B_OK,       "OK"},
    {B_ALLOW,    "Allow"},
    {B_DISALLOW, "Disallow"},
    {B_STOP,     "Stop Applet"},
    {A_FILE_READ, "perform a read operation on file {0}"},
    {A_FILE_WRITE, "perform a write operation on file {0}"},
    {A_FILE_DESTRUCTIVE, "perform a \"{1}\" state change operation on file {0}"},
    {A_FILE_NONDESTRUCTIVE, "access the \"{1}\" state attributes of file {0}"},
    {A_FILE_DESTRUCTIVE_ALT,
     "perform a \"{0}\" state change operation"},
    {A_FILE_NONDESTRUCTIVE_ALT, "access \"{0}\" state attributes"},
    {M_APPLETWARN, "The applet is attempting to {0}"},
    {M_APPLETSTOPPED,
     "The applet has been terminated because it was "+
     "attempting to perform an action that violates corporate security policy."},
    {A_INVOKE, "invoke {0}"},
    {A_INVOKE_SYS_ARG, "invoke the {0}.{1}() operation on {2}"},
    {A_INVOKE_SYS_NOARG, "invoke the {0}.{1}() operation"},
    {A_BINDLOCAL, "bind local port {0}"},
    {A_BINDLOCAL_UNSPEC, "bind to a free local port"},
    {A_CONNECT, "connect to {0}"},
    {A_SENDDATA, "send data to {0}"},
    {A_RECEIVEDATA, "receive data from {0}"},
    {A_RUNTIME_EXEC, "run the following executable: {0}"},
    {A_POLICY_STOP_ERROR, "Applet disabled by IWSS Javascan site policy."},

    {A_POLICY_SECURITY_EX,
     "The Applet is not allowed to {0} by IWSS Javascan site policy."},

    {M_ASKSTOPAPPLET, "Do you want to stop the applet now?"},
    {M_APPLET_TERMINATED, "APPLET TERMINATED"},
    {M_THREADLIMIT,
     "have more than {0} active threads"},
    {M_THREADGROUPLIMIT, "create new thread groups"},
    {M_WINDOWLIMIT,
     "have more than {0} active windows"},
    };

  public static final  String UNMAPPED_MSG = "(?) ";
  /**
   * This relies on DEFAULTS and UNMAPPED_MSG being initialised first. Static fields initialise in
   * textual order, so moving this field above DEFAULTS would pass null to makeMsgMap.
   */
  private static final Hashtable ms_defaultMsgs = makeMsgMap (DEFAULTS);

  private static Hashtable makeMsgMap (final String[][] contents)
  {
    final Hashtable map = new Hashtable (contents.length);
    for (int ii = 0; ii < contents.length; ++ii)
    {
      // If two entries lowercase to the same key, the later entry replaces the earlier one.
      map.put (contents[ii][0].toLowerCase(), contents[ii][1]);
    }

    return (map);

  }

}
