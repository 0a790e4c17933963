/*
 * Stops calls to selected java.lang.Runtime and java.lang.System methods, and calls into the
 * com.ms and netscape packages, according to session policy. The static preFilter and postFilter
 * entry points pass each call and FACT to the inherited filters. _preFilter finds the matcher in
 * MATCHERS that the call hits, picks a Msgs action key and its parameters, and reports them
 * through stopAction. Two boolean policy properties, read once in the constructor, can let com.ms
 * or netscape calls through. System.getProperty is stopped only for sensitive names or under
 * strict enforcement, and every other matched call is stopped.
 */
package com.minezo.iwss.jscan.runtime;

import java.util.Vector;

/**
 * Handles miscellaneous method calls.
 */
public final class MiscPolicyRuntime
  extends PolicyRuntime
{

  /**
   * Class name in slash notation.
   */
  public static final String FULLCLASSPATH =
      classNameSlashNotation (MiscPolicyRuntime.class);

  public static final String NAME = "Misc";
  public static final String PROP_PREFIX = "misc";

  public static final Factory FACT = new Factory (NAME);

  /**
   * block access to com.ms packages bool
   */
  public static final String CFG_MISC_BLOCK_COM_MS_PKGS_BOOL =
      "block_com_ms_pkgs";

  /**
   * block access to netscape packages bool
   */
  public static final String CFG_MISC_BLOCK_NETSCAPE_PKGS_BOOL =
      "block_netscape_pkgs";

  /**
   * Class constructor
   *
   * @param ses Session the content belongs to.
   *            Must not be null.
   */
  MiscPolicyRuntime (final Session ses)
  {
    super (NAME, PROP_PREFIX, ses);

    // Both flags default to true, so com.ms and netscape calls are stopped unless policy
    // properties turn this off.
    m_blockComMsPkgUse =
        getBoolPolicyProp (CFG_MISC_BLOCK_COM_MS_PKGS_BOOL, true);
    m_blockNetscapePkgUse =
        getBoolPolicyProp (CFG_MISC_BLOCK_NETSCAPE_PKGS_BOOL, true);
  }

  public static void preFilter (final CallContext ctx)
  {
    preFilter (ctx, FACT);
  }

  public static void postFilter (final CallContext ctx)
  {
    postFilter (ctx, FACT);
  }

  void _preFilter (final CallContext ctx)
  {
    final String cname = ctx.getClassName();
    final String mname = ctx.getRefName();
    // Matchers are compared by identity with the static instances below, so the order of this
    // chain matters. getProperty also takes a String argument and must be tested before the
    // generic hasArg branch, or it would always be stopped.
    final MethodRefMatcher          mrm    = MATCHERS.getMatch (ctx);
    
    if (MATCH_MS_CLASSES == mrm)
    {
      if (! m_blockComMsPkgUse)  { return; }

      {
        // The reported text is the class name, '#', the method name and "()", shown through the
        // single-parameter A_INVOKE message.
        final String param = ctx.getClassName() + "#" + mname + "()";
                      stopAction (Msgs.A_INVOKE, param);
      }
    }
    else if (MATCH_NETSCAPE_CLASSES == mrm)
    {
      if (! m_blockNetscapePkgUse)  { return; }

      {
        final String param = ctx.getClassName() + "#" + mname + "()";
                      stopAction (Msgs.A_INVOKE, param);
      }
    }
    else if (MATCH_JAVA_RUNTIME_EXEC == mrm)
    {
      // Reports the program being started, taken from exec's first argument.
      final String execName = getExecTarget (ctx);
                    stopAction (Msgs.A_RUNTIME_EXEC, execName);
    }
    else if (MATCH_SYS_GETPROPERTY == mrm)
    {
      final String arg = getStrArg (ctx);
      // Harmless properties return early without a stop. For example, "java.version" passes unless
      // enforcement is strict, while "user.home" is always stopped.
      if (! enforceForProperty (arg))  { return; }

      {
        final String[] params =
            {
            cname,
            mname,
            arg
            };

        stopAction (Msgs.A_INVOKE_SYS_ARG, params);
      }
    }
    else if (mrm.hasArg())
    {
      final String arg = getStrArg (ctx);
      {
        final String[] params =
            {
            cname,
            mname,
            arg
            };

        stopAction (Msgs.A_INVOKE_SYS_ARG, params);
      }
    }
    else
    {
      {
        // Matchers without an argument are reported by class and method name only, using the
        // no-argument message.
        final String[] params =
            {
            cname,
            mname
            };

        stopAction (Msgs.A_INVOKE_SYS_NOARG, params);
      }
    }
  }

  void _postFilter (final CallContext ctx)
  { /* nothing to do */ }

  /*##################################################### PRIVATE */
  private boolean  m_blockComMsPkgUse;
  private boolean  m_blockNetscapePkgUse;

  /**
   * Checks run in order: names in the sensitive list are always enforced, strict mode enforces
   * every name, and otherwise only java., os. or user. names outside the general list are
   * enforced. The list lookups are case-insensitive, so "JAVA.HOME" is enforced because it
   * lowercases to "java.home".
   */
  private boolean enforceForProperty (final String prop)
  {
    if (SYSTEM_PROPERTIES_SENSITIVE.contains (prop.toLowerCase()))
    { return (true); }
    if (isEnforcementStrict())
    { return (true); }
    return (isSensitiveTopLevel (prop)
              &&
            (! SYSTEM_PROPERTIES_GENERAL.contains (prop.toLowerCase())));
  }

  /**
   * This prefix test is case-sensitive, unlike the list lookups. "file.separator" fails it, so
   * that name is never enforced outside strict mode.
   */
  private boolean isSensitiveTopLevel (final String prop)
  {
    return (prop.startsWith ("java.")
              ||
            prop.startsWith ("os.")
              ||
            prop.startsWith ("user."));
  }

  /**
   * Entries must be lowercase because lookups lowercase the property name first.
   */
  private static final String[] SYSTEM_PROPS_GENERAL =
    {
    "java.version",
    "java.vendor",
    "java.vendor.url",
    "java.vm.specification.version",
    "java.vm.specification.vendor",
    "java.vm.specification.name",
    "java.vm.version",
    "java.vm.vendor",
    "java.vm.name",
    "java.specification.version",
    "java.specification.vendor",
    "java.specification.name",
    "java.class.version",
    "java.compiler",
    "file.separator",
    "path.separator",
    "line.separator",
    "os.name",
    "os.arch",
    "os.version"
    };
  /**
   * These names are stopped whether or not enforcement is strict.
   */
  private static final String[] SYSTEM_PROPS_SENSITIVE =
    {
    "java.home",
    "java.class.path",
    "java.library.path",
    "java.io.tmpdir",
    "java.ext.dirs",
    "user.name" ,
    "user.home",
    "user.dir"
    };
  private static final Vector SYSTEM_PROPERTIES_GENERAL
    = arrayToVector (SYSTEM_PROPS_GENERAL);
  private static final Vector SYSTEM_PROPERTIES_SENSITIVE
    = arrayToVector (SYSTEM_PROPS_SENSITIVE);

  private static final String STRING_ARG = "(Ljava/lang/String;*";
  private static final String RUNTIME_CLASS   = "java/lang/Runtime";
  private static final String SYSTEM_CLASS    = "java/lang/System";
  private static final String[] RUNTIME_METHODS_OTHER =
    {
    "exit",
    "gc",
    "halt",
    "addShutdownHook",
    "removeShutdownHook",
    "runFinalization",
    "runFinalizersOnExit",
    "traceInstructions",
    "traceMethodCalls",
    };
  private static final String[] RUNTIME_METHODS_LOAD =
    {
    "load",
    "loadLibrary",
    };
  private static final String[] SYSTEM_METHODS_OTHER =
    {
    "exit",
    "gc",
    "inheritedChannel",
    "runFinalization",
    "setProperties",
    "getProperties",
    };
  private static final String[] SYSTEM_METHODS_PROPERTY_SET =
    {
    "clearProperty",
    "setProperty",
    };
  private static final String[] SYSTEM_METHODS_LOAD =
    {
    "load",
    "loadLibrary",
    };

  /**
   * Static fields initialise in textual order, so MATCHERS must be declared before the make calls
   * that register matchers in it.
   */
  public static final MethodRefMatcher.Set MATCHERS =
    new MethodRefMatcher.Set();
  public static final MethodRefMatcher MATCH_JAVA_RUNTIME_EXEC =
      MATCHERS.make (RUNTIME_CLASS, "exec");
  public static final MethodRefMatcher MATCH_JAVA_RUNTIME_OTHER =
      MATCHERS.make (RUNTIME_CLASS, RUNTIME_METHODS_OTHER);
  public static final MethodRefMatcher MATCH_JAVA_RUNTIME_LOAD =
      MATCHERS.make (RUNTIME_CLASS, RUNTIME_METHODS_LOAD, STRING_ARG);
  public static final MethodRefMatcher MATCH_JAVA_SYSTEM_OTHER =
      MATCHERS.make (SYSTEM_CLASS, SYSTEM_METHODS_OTHER);
  public static final MethodRefMatcher MATCH_JAVA_SYSTEM_LOAD =
      MATCHERS.make (SYSTEM_CLASS, SYSTEM_METHODS_LOAD, STRING_ARG);
  public static final MethodRefMatcher MATCH_SYS_SETPROPERTY =
      MATCHERS.make (SYSTEM_CLASS, SYSTEM_METHODS_PROPERTY_SET, STRING_ARG);
  public static final MethodRefMatcher MATCH_SYS_GETENV =
      MATCHERS.make (SYSTEM_CLASS, "getenv", STRING_ARG);
  public static final MethodRefMatcher MATCH_SYS_GETPROPERTY =
      MATCHERS.make (SYSTEM_CLASS, "getProperty", STRING_ARG);

  /**
   * Matches calls into com.ms packages.
   */
  public static final MethodRefMatcher MATCH_MS_CLASSES =
      MATCHERS.make ("com/ms/*");

  /**
   * Matches calls into netscape packages, excluding netscape.security.
   */
  public static final MethodRefMatcher MATCH_NETSCAPE_CLASSES =
      MATCHERS.make
        (new String[]
                 {
                 "-netscape/security/*",
                 "netscape/*"
                 });

  /**
   * Never returns null, so enforceForProperty can call toLowerCase safely. An empty result matches
   * neither list nor any prefix, so it is stopped only in strict mode.
   */
  private static String getStrArg (final CallContext ctx)
  {
    final RuntimeValue rtv = ctx.getArg (0);
    if (null == rtv) { return (""); }

    final Object obj = rtv.getObjectValue();
    if (! (obj instanceof String)) { return (""); }

    return ((String) obj);

  }

  /**
   * Handles both exec(String) and exec(String[]). For an array only the first element is used, so
   * {"cmd", "/c", "dir"} reports "cmd". An empty array or an unrecognised argument gives "".
   */
  private static String getExecTarget (final CallContext ctx)
  {
    final RuntimeValue rtv = ctx.getArg (0);
    if (null == rtv) { return (""); }

    final Object obj = rtv.getObjectValue();
    if (obj instanceof String)  { return ((String) obj); }
    if (obj instanceof String[])
    {
      final String[] array = (String[]) obj;
      if (0 == array.length)  { return (""); }

      return (array[0]);
    }

    return ("");

  }

  /**
   * Copies the lists into Vectors so that enforceForProperty can test membership with contains.
   */
  private static Vector arrayToVector (final String[] array)
  {
    final Vector ret = new Vector();
    for (int ii = 0; ii < array.length; ++ii)
    { ret.addElement (array[ii]); }

    return (ret);

  }

  /*######################################################## STATIC */
  static class Factory
    extends PolicyRuntime.Factory
  {
    Factory (final String ctxKey)
    {
      super (ctxKey);
    }

    /**
     * Builds a fresh runtime for the session, which reads its two policy flags at this point.
     */
    PolicyRuntime make (final Session ses)
    {
      return (new MiscPolicyRuntime (ses));
    }
  }
}
