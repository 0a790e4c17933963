package com.minezo.iwss.jscan.runtime;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.TextArea;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Enumeration;

/**
 * This is the most direct ancestor class for all runtime policy enforcer code. Everything that is common among policies is housed here.
 */
public abstract class PolicyRuntime {

    /*
     * Constants
     */
    public static final String METH_PREFILTER = "preFilter";
    public static final String METH_POSTFILTER = "postFilter";

    public static String classNameSlashNotation(Class cl) {
        String clName = cl.getName();

        return clName.replace('.', '/');
    }

    public static final String PARAMDEF_PREFILTER = CallContext.ARG_POLICYFILTER;
    public static final String PARAMDEF_POSTFILTER = CallContext.ARG_POLICYFILTER;

    /*
     * URL for standard runtime class
     */

    public static final String RUNTIME_PACKAGE_BASE = "com/minezo/iwss/jscan/runtime";
    public static final String RUNTIME_URL_BASE = "/com/minezo/iwss/jscan/runtime";

    /*
     * Property keys
     */
    public static final String CFG_MISC_PROMPT_USER_BOOL = "misc.prompt_user";
    public static final String CFG_MISC_NOTIFY_USER_BOOL = "misc.notify_user";
    public static final String CFG_MISC_NO_USER_INTERACTION_BOOL = "misc.no_user_interaction";

    public static final String CFG_MISC_MAX_OFFENCE_COUNT_INT = "misc.max_offense_cnt";

    public static final String CFG_MISC_STRICT_ENFORCEMENT = "misc.strict_enforcement";

    public static final String CFG_JSCAN_SESSION_ORIGIN_URI = "jscan.session.origin_uri";
    public static final String CFG_JSCAN_SESSION_POLICYNAME = "jscan.session.policyname";

    /*
     * Report related Strings
     */
    public static final String REPORT_START_TAG = "Report?";
    public static final String REPORT_REASON_TAG = "Reason=";
    public static final String REPORT_URI_TAG = "URI=";
    public static final String REPORT_CLASS_TAG = "class=";
    public static final String REPORT_POLICYNAME_TAG = "Policyname=";
    public static final String REPORT_AMP = "&";

    public static final String CLASS_STRING = "java.lang.String";

    /*
     * State Variables
     */
    private PolicyProps m_props;     // property file for policy runtime
    protected Session m_ses;         // current session (Applet/user) 
    protected String m_name;         // policy name
    private String m_prefix;         // prefix for property look up

    private String m_policyName;     // policy name taken from session property
    private String m_originURI;      // the site base url

    private int m_maxOffenses;               // maximum offences allowed before termination of applet
    private boolean m_noUserInteraction;     // do not allow any user interaction
    private boolean m_doAllowDialog;         // ask the user whether the action is allowed
    private boolean m_doNotifyDialog;        // is there a dialog for attended sessions ?
    private boolean m_strictEnforcement;     // a more strict enforcement of the policy

    /**
     * Constructs a policy for a given policy name
     * @param policyName string of this policy
     * @param propPrefix name of owning policy, for property lookup of policy specific props
     */
    protected PolicyRuntime(String policyName, String propPrefix, Session ses) {
        m_ses = ses;
        m_props = m_ses.getProperties();
        m_name = policyName;
        m_prefix = propPrefix;        
        
        m_policyName = getB64StrProp(CFG_JSCAN_SESSION_POLICYNAME, null);
        m_originURI = getStrProp(CFG_JSCAN_SESSION_ORIGIN_URI, null);

        m_noUserInteraction = getBoolProp(CFG_MISC_NO_USER_INTERACTION_BOOL, false);
        // When no user interaction is allowed, both dialogs are forced off regardless of their own
        // properties; otherwise each defaults to on.
        m_doAllowDialog = (m_noUserInteraction) ? false : getBoolProp(PolicyRuntime.CFG_MISC_PROMPT_USER_BOOL, true);
        m_doNotifyDialog = (m_noUserInteraction) ? false : getBoolProp(PolicyRuntime.CFG_MISC_NOTIFY_USER_BOOL, true);
        // A value of zero or below (the default is -1) disables termination by offence count,
        // because stopActionInner only compares when the value is above zero.
        m_maxOffenses = getIntProp(PolicyRuntime.CFG_MISC_MAX_OFFENCE_COUNT_INT, -1);

        m_strictEnforcement = getBoolProp(PolicyRuntime.CFG_MISC_STRICT_ENFORCEMENT, false);
    }

    /**
     * Returns the short name of this policy
     */
    String getPolicyName() {
        return m_name;
    }

    boolean isEnforcementStrict() {
        return m_strictEnforcement;
    }

    /**
     * Policy specific checks, run before and after the filtered call
     */
    abstract void _preFilter(CallContext ctx);

    abstract void _postFilter(CallContext ctx);

    /**
     * Static helper, which creates the policy instance of a session
     */
    abstract static class Factory {

        private final String m_ctxKey;

        Factory(String ctxKey) {
            m_ctxKey = ctxKey;
        }

        public String getCtxKey() {
            return m_ctxKey;
        }

        abstract PolicyRuntime make(Session ses);
    }

    static void preFilter(CallContext ctx, Factory fact) {
        /*
         * Get session and policy instance (which actually does the work)
         */
        Session ses = Session.get();
        PolicyRuntime policy = accessInstance(fact, ses);

        // Status 1 is the value stopApplet sets, so once a session is being stopped, every later
        // filtered call halts its own thread instead of running the policy.
        if (ses.getStatus() == 1) {
            syserr("-->> Invocation of " + ctx.toString() + " with STOP set");
            ses.stopCurrentThread();
        } else {
            try {
                policy._preFilter(ctx);
            } catch (Exception e) {
                // Policy code signals denial only through SecurityException; any other exception
                // is wrapped so the filtered call is still refused rather than let through.
                if (e instanceof SecurityException) {
                    throw (SecurityException) e;
                } else {
                    // really unexpected exception
                    e.printStackTrace();
                    throw new SecurityException(e.toString());
                }
            }
        }
        return;
    }

    static void postFilter(CallContext ctx, Factory fact) {
        PolicyRuntime policy;
        Session ses;

        /*
         * Get session and policy instance (which actually does the work)
         */
        ses = Session.get();
        policy = accessInstance(fact, ses);

        try {
            policy._postFilter(ctx);
        } catch (Exception e) {
            if (e instanceof SecurityException) {
                throw (SecurityException) e;
            } else {
                // really unexpected exception
                e.printStackTrace();
                throw new SecurityException(e.toString());
            }
        }
    }

    /**
     * Tests whether action should be stopped (applet terminated (if dialog) and user shown dialogs).
     */
    boolean stopAction(String msgTag) {
        return stopAction(msgTag, (String[]) null);
    }

    /**
     * Tests whether action should be stopped (applet terminated (if dialog) and user shown dialogs).
     *
     * @param msgTag Key to identify the info dialog text which will be used (if dialog`s get shown).
     * @param param this Param will be used to format the message associated to given key.
     */
    boolean stopAction(String msgTag, String param) {
        return stopAction(msgTag, new String[]{param});
    }

    /**
     * Tests whether action should be stopped.
     *
     * @param msgTag Key to identify the info dialog text which will be used (if dialog`s get shown).
     * @param params These params are used to format the message associated to given key
     * @return true if action is to stopped prior it`s attempt (and applet gets terminated)
     */
    boolean stopAction(String msgTag, String[] params) {
        String msgFmt = m_ses.getMsg(msgTag);
        String msg = MessageFormat.format(msgFmt, (Object[]) params);

        return stopActionInner(msg);
    }

    /**
     * Returns string-valued property associated to the given key.
     */
    String getStrProp(String key, String dflt) {
        return m_props.getStrProp(key, dflt);
    }

    /**
     * Returns base64 string-valued property associated to the given key.
     */
    String getB64StrProp(String key, String dflt) {
        return m_props.getB64StrProp(key, dflt);
    }

    /**
     * Returns integer-valued property associated to the given key.
     */
    int getIntProp(String key, int dflt) {
        return m_props.getIntProp(key, dflt);
    }

    /**
     * Returns boolean-valued property associated to the given key.
     */
    boolean getBoolProp(String key, boolean dflt) {
        return m_props.getBoolProp(key, dflt);
    }

    /**
     * Returns string-valued property associated to the given key prefixed by the policy prefix.
     * @param pkey key without prefix
     */
    String getStrPolicyProp(String pkey, String dflt) {
        String key = composeKey(pkey);

        return getStrProp(key, dflt);
    }

    /**
     * Returns integer-valued property associated to the given key prefixed by the policy prefix.
     * @param pkey key without prefix
     */
    int getIntPolicyProp(String pkey, int dflt) {
        String key = composeKey(pkey);

        return getIntProp(key, dflt);
    }

    /**
     * Returns boolean-valued property associated to the given key prefixed by the policy prefix.
     * @param pkey key without prefix
     */
    boolean getBoolPolicyProp(String pkey, boolean dflt) {
        String key = composeKey(pkey);

        return getBoolProp(key, dflt);
    }

    /*
     * ------------------ Private Implementation Domain  -------------------
     */
    /**
     * Obtains a policy instance from a Session.
     */
    private static PolicyRuntime accessInstance(Factory fact, Session ses) {
        PolicyRuntime policy;

        // Each policy keeps one instance per session, stored under its factory's key and created
        // on first use; later calls reuse it, so offence state and properties are read once.
        policy = (PolicyRuntime) ses.getKey(fact.getCtxKey());
        if (null == policy) {
            policy = fact.make(ses);

            ses.setKey(fact.getCtxKey(), policy);
        }

        return policy;
    }

    private boolean stopActionInner(String info) {
        boolean destroy = false;
        boolean silent = false;
        
        /* If STOP has already been set, prevent this thread from running any more. */
        if (m_ses.getStatus() == 1) {

            syserr("-->> Reinvocation with STOP set");
            m_ses.stopCurrentThread();
            return false;
        }

        /*
         * Attended session
         */
        if (m_doAllowDialog) {
            int act = showAllowDialog(info);

            // Dialog result 0 allows the action with no report and no offence, and 2 terminates
            // the applet; any other value falls through to report and count the offence.
            if (act == 0) {
                return false;
            } else if (act == 2) {
                destroy = true;
            }
        }

        /* Report the offending action */
        if (!silent) {
            report(info);
        }

        // Termination chosen in the allow dialog is reported first and skips the offence count.
        // stopApplet ends by throwing, so the return is reached only if that throw is caught by
        // the code inside.
        if (destroy) {
            // applet gets terminated
            stopApplet();
            return true;
        }

        // The OK dialog is shown only when no allow dialog was shown, so the user sees at most one
        // dialog per offence.
        if (m_doNotifyDialog && !m_doAllowDialog) {
            destroy = showOKDialog(info);
        }

        if (!destroy) {
            /*
             * Offence count
             */
            m_ses.incrOffenceCount();

            /*
             * Close applet if requested
             */
            if (m_maxOffenses > 0) {
                // Example: with max offences 3, the first two offences throw SecurityException and
                // the third terminates the applet.
                if (m_ses.getOffenceCount() >= m_maxOffenses) {
                    destroy = true;
                }
            }
        }

        // A non-terminated offence never returns normally: the caller sees a SecurityException,
        // which preFilter passes on unchanged.
        if (!destroy) {
            // stop action by throwing security exception
            throw makeSecurityException(info);
        } else {
            // applet gets terminated
            stopApplet();
        }

        return true;
    }

    /*
     * STOP !!!
     *
     * Steps:
     *    - close windows and dialogs of the session.
     *    - stop all applets and all active threads.
     *    - we throw an AppletTrapStopError as a last attempt, which we hope does not get caught.
     */
    private void stopApplet() {
        // The status is set before anything is closed, so threads entering preFilter or
        // stopActionInner during the shutdown stop themselves.
        m_ses.setStatus(1);

        // close windows and dialogs ...
        m_ses.closeAllActiveWindows();
        m_ses.closeAllOpenDialogs();

        // stop all applets
        stopApplets();

        // let other threads work on their way
        try {
            // One second lets the ClearAppletThreads started above replace the applet contents
            // before the remaining threads are stopped.
            Thread.sleep(1000);
        } catch (InterruptedException ex) {
        }

        // now all threads ??
        try {
            m_ses.stopAllActiveThreads();
        } catch (Exception ex) {
        }

        // this should never get used !!! (its just in case we`re not in the same thread anymore)
        throw new AppletTrapStopError(m_ses.getMsg("instr.action.policy_stop_error"));
    }

    private void stopApplets() {
        String msg;
        Enumeration iter = m_ses.getApplets();
        
        msg = m_ses.getMsg("instr.msg.dialog.applet_stopped");
        while (iter.hasMoreElements()) {
            Applet applet = (Applet) iter.nextElement();
            
            // make sure we have not already stopped this applet
            if (m_ses.isStoppedApplet(applet)) {
                continue;
            }

            ClearAppletThread cat = new ClearAppletThread(m_ses, applet, msg, m_noUserInteraction);

            cat.start();            
            m_ses.setAppletStopped(applet);
        }
    }

    private int showAllowDialog(String info) {
        Object[] param = {info};
        String msg;
        AllowDialog allow;

        msg = MessageFormat.format(m_ses.getMsg("instr.msg.dialog.action_warning_start"), param);
        allow = AllowDialog.make(msg, m_ses, 1);

        return allow.display();
    }

    private boolean showOKDialog(String info) {
        Object[] param = {info};
        String msg;
        OkDialog d;
        boolean terminateApplet;

        msg = MessageFormat.format(m_ses.getMsg("instr.msg.dialog.action_warning_start"), param);
        d = OkDialog.make(msg, m_ses, "instr.msg.dialog.ask_stop_applet", true);

        terminateApplet = d.display();

        return terminateApplet;
    }

    private SecurityException makeSecurityException(String info) {
        Object[] param = {info};
        String exmsg;

        exmsg = MessageFormat.format(m_ses.getMsg("instr.action.policy_security_exception"), param);

        return new SecurityException(exmsg);
    }

    /**
     * Inserts the prefix for property look up.
     */
    private String composeKey(String key) {
        // Example: prefix "reflection" and key "x" give "reflection.x"; with a null prefix the key
        // is used unchanged.
        return (m_prefix == null) ? key : m_prefix + "." + key;
    }

    /*
     * *************************************************
     *  Reporting methods
     * ***************************************************
     */
    private void report(String msg) {
        // No origin URI means there is nowhere to send a report, so the whole report is skipped.
        if (null == m_originURI) {
            return;
        }
        
        String policy = (null != m_policyName) ? m_policyName : "unknown";

        StringBuffer rpt;
        try {
            /*
             * Create the report
             */
            rpt = new StringBuffer();
            // The report is built as "Report?Reason=...&URI=...&class=...&Policyname=...", with
            // each value URL-encoded, and is appended to the origin path.
            rpt.append(REPORT_START_TAG);
            rptAppend(rpt, REPORT_REASON_TAG, msg, false);
            rptAppend(rpt, REPORT_URI_TAG, m_originURI, false);

            /*
             * all classes
             */
            Enumeration iter = m_ses.getApplets();

            while (iter.hasMoreElements()) {
                Applet applet = (Applet) iter.nextElement();
                
                // make sure we have not already stopped this applet
                if (m_ses.isStoppedApplet(applet)) {
                    continue;
                }
                rptAppend(rpt, REPORT_CLASS_TAG, applet.getClass().getName(), false);
            }

            /*
             * policyname
             */
            rptAppend(rpt, PolicyRuntime.REPORT_POLICYNAME_TAG, policy, true);
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }

        // The report is sent on its own thread so the network request does not delay the
        // enforcement decision.
        ReportThread rpth = new ReportThread(m_originURI, rpt.toString());

        rpth.start();
    }

    private static void rptAppend(StringBuffer rpt, String tag, String val, boolean atEnd) {
        rpt.append(tag);

        // This single-argument URLEncoder.encode uses the platform default charset.
        String encoded = URLEncoder.encode(val);

        rpt.append(encoded);

        if (!atEnd) {
            rpt.append(REPORT_AMP);
        }
    }

    private static void syserr(String msg) {
        System.err.println(msg);
        System.err.flush();
    }

    public static String invokeStringGetter(Object obj, String className, String method) {
        Object retval = invokeZeroArgMethod(obj, className, method, CLASS_STRING);

        if (null == retval) {
            return null;
        }

        return (String) retval;
    }

    /**
     * Uses reflection to invoke a method that has no arguments and checks the class of its return value.
     * @param obj the object on which to invoke the method
     * @return the return value of the method or null if something went wrong
     */
    public static Object invokeZeroArgMethod(Object obj, String className, String method, String returnClass) {

        Object retVal;

        if (null == obj) {
            return null;
        }

        Class cl = obj.getClass();

        if (!checkClass(cl, className)) {
            return null;
        }

        Method meth = getMethod(cl, method);

        if (null == meth) {
            return null;
        }

        try {
            // Only a public zero-argument method found by getMethod is invoked; failures give null
            // instead of an exception.
            retVal = meth.invoke(obj, (Object[]) null);
        } catch (IllegalAccessException e) {
            return null;
        } catch (InvocationTargetException e) {
            return null;
        }

        // The return value must be the named class or a subclass of it; a null return also yields
        // null.
        if (!checkClass(retVal, returnClass)) {
            return null;
        }

        return retVal;
    }

    public static Method getMethod(Class cl, String method) {

        if (null == cl) {
            return null;
        }

        try {
            return cl.getMethod(method);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    public static boolean checkClass(Object obj, String className) {
        if (null == obj) {
            return false;
        }

        return checkClass(obj.getClass(), className);
    }

    public static boolean checkClass(Class cl, String className) {

        if (null == cl) {
            return false;
        }

        // Names are compared exactly and only the superclass chain is walked, so interfaces never
        // match.
        if (cl.getName().equals(className)) {
            return true;
        }

        return checkClass(cl.getSuperclass(), className);
    }

    /*
     * Auxiliary - runnables
     */
    private static class ClearAppletThread extends Thread {

        private final Session m_ses;
        private final Applet m_applet;
        private final String m_msg;
        private final boolean m_noUserInteraction;

        private ClearAppletThread(Session ses, Applet applet, String msg, boolean noUserInteraction) {
            m_ses = ses;
            m_applet = applet;
            m_msg = msg;
            m_noUserInteraction = noUserInteraction;
        }

        /**
         * The applet's components are cleared first; the stop message is then shown in the applet
         * area or, failing that, in a dialog.
         */
        public void run() {
            m_applet.removeAll();
            m_applet.invalidate();
            m_applet.setLayout(new BorderLayout());

            if (StubAppletDisplay.useAppletArea(m_applet)) {
                showInAppletArea();
            } else {
                showInDialog();
            }
        }

        private void showInDialog() {
            // With user interaction turned off, no dialog is shown and the applet is simply left
            // empty.
            if (m_noUserInteraction) {
                return;
            }

            AlertDialog d = AlertDialog.make(m_ses, m_msg, "instr.msg.dialog.applet_terminated");
            d.display();
        }

        private void showInAppletArea() {
            TextArea ta = StubAppletDisplay.getTextArea(m_msg);

            m_applet.add(BorderLayout.CENTER, ta);
            ta.invalidate();
            m_applet.validate();
        }
    }

    /* Sends the report to the origin site */
    private static class ReportThread extends Thread {

        private final String m_infoStr;
        private final String m_originURI;

        private ReportThread(String originURI, String infoStr) {
            m_originURI = originURI;
            m_infoStr = infoStr;
        }

        public void run() {
            if (null == m_originURI) {
                System.err.println("Origin URI not available - cannot send report");
                return;
            }

            try {
                URL url = new URL(m_originURI + RUNTIME_URL_BASE + "/" + m_infoStr);
                URLConnection urlConn = url.openConnection();
                urlConn.setDoInput(true);

                urlConn.connect();

                InputStream in = urlConn.getInputStream();

                // Read and discard the response
                byte[] buf = new byte[1024];

                while (in.read(buf) > 0);
            } catch (Exception e) {
                System.err.println("Error while reporting ...");
                e.printStackTrace();
            }
        }
    }

}
