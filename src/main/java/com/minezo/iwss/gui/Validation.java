/*
 * Guards the web console's pages by logging users on and then checking each request against what
 * that logon stored in the session. A logon comes either from a single sign-on cookie handled by
 * native IWSSJNI calls or from uid/passwd form fields, and its outcome is kept in the session
 * attributes "Logon", "UserId", "GroupId" and a cached "AccountInfo". CheckUserLogon and
 * CheckUserLogonRest write those attributes; CheckUser and ValidateUserRights later read them to
 * allow or refuse a request by group id, page path and menu access right. Page checks wait on the
 * static islogging flag while a logon in CheckUserLogon is in progress.
 */
package com.minezo.iwss.gui;

import com.minezo.api.administration.AdministrationAccount;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * validate http request according to session information and user privilege.
 *
 */

public class Validation {

    /**
     * Set for the duration of a CheckUserLogon call and polled by wait_logon, so page checks and
     * other logons pause until the current one finishes.
     */
    private static boolean islogging = false;

    /*
     * operation http service list
     */
    private static final String[] OP_SERVLETS = {
        "/au_update.jsp",
        "/dcs_register.jsp",
        "/ftp_clientip.jsp",
        "/ftp_config_proxy.jsp",
        "/ftp_destinationport.jsp",
        "/ftp_serverip.jsp",
        "/http_clientip.jsp",
        "/http_config_ldap_krbs.jsp",
        "/http_config_user.jsp",
        "/http_destinationport.jsp",
        "/http_httpsport.jsp",
        "/http_serverip.jsp",
        "/iwss_config_database.jsp",
        "/license_activate.jsp",
        "/logdirset.jsp",
        "/login_accounts.jsp",
        "/login_account_add_modify.jsp",
        "/notifications_ftptypeblock.jsp",
        "/notifications_httpscan.jsp",
        "/notifications_httptypeblock.jsp",
        "/notifications_imp2p.jsp",
        "/notifications_mmc.jsp",
        "/notifications_urlblock.jsp",
        "/productlicense.jsp",
        "/update_proxy.jsp",
        "/urlblocking_phish.jsp",
        "/urlf_reclassifyurl.jsp",
        "/world_virus_tracking.jsp",
        "/appliance/ftp_config_proxy.jsp",
        "/appliance/logdirset.jsp",
        "/aaxs_approved_url.jsp",
        "/accessquota_policy_acc_rule.jsp",
        "/accessquota_policy_list.jsp",
        "/addspywareexception.jsp",
        "/admin_patch_details.jsp",
        "/admin_patch_details_uninstall.jsp",
        "/admin_patch_installation.jsp",
        "/admin_patch_mgmt.jsp",
        "/admin_patch_mgmt_progress.jsp",
        "/admin_patch_uninstall.jsp",
        "/admin_threshold.jsp",
        "/dcsredirect.jsp",
        "/ftp_config_action.jsp",
        "/ftp_config_extension.jsp",
        "/ftp_config_scan.jsp",
        "/ftp_config_spyware.jsp",
        "/http_config_httpproxy.jsp",
        "/http_config_icap.jsp",
        "/http_config_ldap_ms.jsp",
        "/http_config_ldap_unix.jsp",
        "/http_query_method.jsp",
        "/http_settings.jsp",
        "/http_settings_option.jsp",
        "/http_settings_querymethod.jsp",
        "/http_url_cache.jsp",
        "/im_p2p_add_policy_account.jsp",
        "/im_p2p_add_policy_rule.jsp",
        "/im_p2p_policy_account.jsp",
        "/im_p2p_policy_list.jsp",
        "/im_p2p_policy_rule.jsp",
        "/iwss_config_general.jsp",
        "/iwss_config_servers.jsp",
        "/iwss_config_snmp.jsp",
        "/iwss_save_config_snmp.jsp",
        "/mmc_active_dc.jsp",
        "/mmc_cert_add.jsp",
        "/mmc_cert_detail.jsp",
        "/mmc_config_activex.jsp",
        "/mmc_config_java.jsp",
        "/mmc_config_resigncert.jsp",
        "/mmc_inactive_dc.jsp",
        "/mmc_policy_account.jsp",
        "/mmc_policy_activex.jsp",
        "/mmc_policy_exception.jsp",
        "/mmc_policy_hosts.jsp",
        "/mmc_policy_java.jsp",
        "/mmc_policy_list.jsp",
        "/notifications.jsp",
        "/notifications_engine_update.jsp",
        "/notifications_ftpscan.jsp",
        "/notifications_pattern_update.jsp",
        "/notifications_smtp.jsp",
        "/notifications_snmp.jsp",
        "/quota_account.jsp",
        "/save_http_query_method.jsp",
        "/save_http_settings_option.jsp",
        "/save_http_settings_querymethod.jsp",
        "/save_http_url_cache.jsp",
        "/save_tmcm_agent_settings.jsp",
        "/scan_policy_account.jsp",
        "/scan_policy_action.jsp",
        "/scan_policy_extension.jsp",
        "/scan_policy_list.jsp",
        "/scan_policy_rule.jsp",
        "/scan_policy_spyware.jsp",
        "/scan_policy_wrs_rule.jsp",
        "/support.jsp",
        "/tmcm_agent_progress.jsp",
        "/tmcm_agent_settings.jsp",
        "/tmcm_agent_settings2.jsp",
        "/trustedurl.jsp",
        "/updateimg.jsp",
        "/update.jsp",
        "/upgrade_instruction.jsp",
        "/urlblocking.jsp",
        "/urlf_approved_url.jsp",
        "/urlf_category_set.jsp",
        "/urlf_policy_account.jsp",
        "/urlf_policy_add_rule.jsp",
        "/urlf_policy_list.jsp",
        "/urlf_policy_rule.jsp",
        "/urlf_section_policy_rule.jsp",
        "/urlf_time_set.jsp",
        "/user_account_add_modify.jsp",
        "/webconsole.jsp"
    };

    /**
     * The operation page paths, built once into a hash set for lookup in CheckUser; entries must
     * be lower case because the request path is lowercased before the lookup.
     */
    private static final Set<String> op_servlets_set = produceSetFromArray(OP_SERVLETS);

    public static void Logout(HttpServletRequest httpservletrequest) {
        HttpSession httpsession = httpservletrequest.getSession();
        // getSession() creates a session when there is none, so only a session that existed before
        // this request is invalidated.
        if (httpsession != null && !httpsession.isNew()) {
            httpsession.invalidate();
        }
    }

    public static int ValidateUser(String uid, String passwd) {
        // Returns the native logon result, which callers treat as a group id: 1 is mapped to 102,
        // and values below 100 are failures.
        return IWSSJNI.Logon(uid, passwd, 0);
    }

    /** Menu key ids of the role access rights (AdministrationRole.getAccessRightByKeyID). */
    public static final class MAIN_MENU {
        public static final int ADMINISTRATION = 1003;

        private MAIN_MENU() {
        }
    }

    /** The account name that a user logs on with. */
    public static String getUID(String user) {
        // A null name becomes the empty string, so account loading never receives null.
        return user == null ? "" : user;
    }

    /**
     * Logs a user on through the REST service with the given account and password, as the logon
     * form does. Returns 1 when the user is logged on.
     */
    public static int CheckUserLogonRest(HttpServletRequest httpservletrequest, String uid, String passwd) throws IOException {
        if (uid == null || passwd == null) {
            return 0;
        }
        HttpSession session = httpservletrequest.getSession();
        int gid = ValidateUser(uid, passwd);
        // A result of 1 counts as group 102, so it passes the check below.
        if (gid == 1) {
            gid = 102;
        }
        // Any other result under 100, such as 0, is a failed logon, and the flag is set on the
        // existing session.
        if (gid < 100) {
            session.setAttribute("Logon", "no");
            return 0;
        }
        // Replacing the session gives the logged-on user a new session id and drops any attributes
        // set before logon.
        session.invalidate();
        session = httpservletrequest.getSession(true);
        session.setAttribute("Logon", "yes");
        session.setAttribute("UserId", uid);
        session.setAttribute("GroupId", Integer.toString(gid));
        // Loads and caches the account with its role now, so later ValidateUserRights calls find
        // it in the session.
        getAccountInfo(session);
        AuditTrailLogger.getInstance().log(httpservletrequest, "user log on");
        return 1;
    }

    /**
     * Checks that the logged-on user's role grants at least the given access right on a menu.
     * Returns 1 when it does, -1 when no user is logged on, 0 otherwise.
     */
    public static int ValidateUserRights(HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse, int menuID, int access) throws IOException {
        HttpSession session = httpservletrequest.getSession();
        Object objLogon = session.getAttribute("Logon");
        // Only a "Logon" value of exactly "yes" counts as logged on; a missing attribute or "no"
        // gives -1.
        if (objLogon == null || objLogon.toString().compareTo("yes") != 0) {
            return -1;
        }
        // A session without a loadable account or role is refused with 0 rather than -1.
        AdministrationAccount account = getAccountInfo(session);
        if (account == null || account.getRole() == null) {
            return 0;
        }
        // Passes when the role's right for the menu is at least the requested level: a right of 2
        // against a request of 1 gives 1, and against a request of 3 gives 0.
        return account.getRole().getAccessRightByKeyID(menuID) >= access ? 1 : 0;
    }

    /** The session's account with its role ("AccountInfo"), loaded for the session's UserId when not there yet. */
    private static AdministrationAccount getAccountInfo(HttpSession session) {
        AdministrationAccount account = (AdministrationAccount) session.getAttribute("AccountInfo");
        Object uid = session.getAttribute("UserId");
        // The account is loaded once per session and then cached; when loading fails nothing is
        // cached, so the next call tries again.
        if (account == null && uid != null) {
            account = AdministrationAccount.createAccount();
            try {
                if (!account.LoadAccountByName(getUID(uid.toString()))) {
                    return null;
                }
            } catch (Exception e) {
                IWSSUtil.UI_out_println("cannot load account " + uid + ": " + e.toString());
                return null;
            }
            session.setAttribute("AccountInfo", account);
        }
        return account;
    }

    private static int CheckUserbyForm(HttpServletRequest httpservletrequest){
        String uid = httpservletrequest.getParameter("uid");
        String passwd = httpservletrequest.getParameter("passwd");
        if (uid != null && passwd != null) {
            // Returns the native logon result unchanged; when either field is absent, 0 is
            // returned without a native call.
            int iStatus = ValidateUser(uid, passwd);
            try {
                // Switches the iwss.jscan logger off after each form check, whatever the logon
                // result, and ignores any failure in doing so.
                Logger.getLogger("iwss.jscan").setLevel(Level.OFF);
            } catch (Exception ex) {
            }

            return iStatus;
        }
        return 0;
    }

    private static Cookie get_LogonCookie(HttpServletRequest httpservletrequest) {

        Cookie cookies[] = httpservletrequest.getCookies();
        // getCookies gives null when the request carries no cookies, and that yields null here as
        // well.
        if (cookies == null) {
            return null;
        }
        for (int i = 0; i < 0 + cookies.length; i++) {

            if (cookies[i].getName().equals("LogonSessionID")) {
                return cookies[i];
            }

        }
        return null;

    }

    public static String GetCookieData(HttpServletRequest httpservletrequest, String key) throws IOException {

        Cookie cookies[] = httpservletrequest.getCookies();

        String data = null;

        if (cookies != null) {

            // The loop does not stop at a match, so when two cookies share a name, the value of
            // the later one is returned.
            for (int i = 0; i < 0 + cookies.length; i++) {

                if (cookies[i].getName().equals(key)) {
                    data = cookies[i].getValue();
                }
            }
        }

        return data;
    }

    private static void set_islogging() {
        islogging = true;
    }

    private static void unset_islogging() {
        islogging = false;
    }

    private static void wait_logon() {
        int i = 0;
        // Polls every 60 ms and gives up after 1000 polls, about 60 seconds, or on interrupt, and
        // then lets the caller go on even if the flag is still set.
        while (islogging) {
            try {
                i++;
                Thread.sleep(60);
                if (i > 1000) {
                    System.out.println("timeout logon count: " + i);
                    return;
                }
      
            } catch (InterruptedException ex) {
                return;
            }

        }
        if (i > 0)
           System.out.println("logon count: " + i);
    }

    public static int CheckUserLogon(HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse) throws IOException {

        int istatus = 0;
        int gid;

        HttpSession session = httpservletrequest.getSession();
        if (session == null) {
            return istatus;
        }

        // Waits for any logon in progress and then claims the flag; every return after this point
        // has to clear it again.
        wait_logon();
        set_islogging();

        String sessionid = session.getId();
        IWSSUtil.UI_out_println("sessionid : " + sessionid);

        Object objLogon = session.getAttribute("Logon");
        if (objLogon != null) {
            String strLogon = objLogon.toString();
            if (strLogon != null) {

                // A session that is already logged on returns 1 at once rather than its group id,
                // clearing the flag first.
                if (strLogon.compareTo("yes") == 0) {
                    unset_islogging();
                    return 1;
                }
                // Any other value is set to "no" before a new logon is tried.
                session.setAttribute("Logon", "no");
            }
        } else {
            session.setAttribute("Logon", "no");
        }

        // Single sign-on is used only when the SSO parameter is "1" and the TMCM_Session_Data
        // cookie is present; otherwise the form fields are checked.
        String tmcm_sso = httpservletrequest.getParameter("SSO");
        String tmcm_cookie = GetCookieData(httpservletrequest, "TMCM_Session_Data");

        // Single Sign On
        if (tmcm_cookie != null && tmcm_sso != null && tmcm_sso.compareTo("1") == 0) {

            // Each native step returns 1 on failure; the first failure leaves the session logged
            // off with group 0, and only when all three steps pass is the user logged on as group
            // 100.
            int ret_code = IWSSJNI.SaveTMCMInfo(tmcm_cookie);
            if (ret_code == 1) {
                session.setAttribute("Logon", "no");
                gid = 0;
            } else {
                ret_code = IWSSJNI.IsSessionExpired();
                if (ret_code == 1) {
                    session.setAttribute("Logon", "no");
                    gid = 0;
                } else {
                    ret_code = IWSSJNI.ParseSessionData();
                    if (ret_code == 1) {
                        session.setAttribute("Logon", "no");
                        gid = 0;
                    } else {
                        gid = 100;
                        // The native user id gets a TMCM_ prefix; no account is loaded here,
                        // because getAccountInfo does that when it is first needed.
                        String uid = "TMCM_" + IWSSJNI.GetTMCMUserID();
                        session.invalidate();
                        session = httpservletrequest.getSession(true);
                        session.setAttribute("Logon", "yes");
                        session.setAttribute("UserId", uid);
                        session.setAttribute("GroupId", Integer.toString(gid));

                        AuditTrailLogger.getInstance().log(httpservletrequest, "user log on");
                    }
                }
            }

            // get the response and send it
            String response = IWSSJNI.CreateSessionResponse();
            // The header is sent whether the logon succeeded or not. The native response is split
            // at its first space: the part before it, less its last character, is the header name,
            // and the rest is its value. For "Name: val" the space is at 5, giving header "Name"
            // and value "val".
            int nSize = response.indexOf(' ');
            String header = response.substring(0, nSize - 1);
            String cookie_value = response.substring(nSize + 1, response.length());

            httpservletresponse.setContentType("text/html");
            httpservletresponse.setHeader(header, cookie_value);

            // Releases the native SSO data once the header has been set.
            IWSSJNI.ClearData();
        } else {

            gid = CheckUserbyForm(httpservletrequest);
            IWSSUtil.UI_out_println("user access group : " + gid);

            // As in CheckUserLogonRest, 1 counts as group 102.
            if (gid == 1) {
                gid = 102;
            }

            if (gid >= 100) {
                session.invalidate();
                session = httpservletrequest.getSession(true);
                session.setAttribute("Logon", "yes");

                String uid = httpservletrequest.getParameter("uid");

                session.setAttribute("UserId", uid);
                session.setAttribute("GroupId", Integer.toString(gid));
                // Caches the account at logon so that ValidateUserRights need not load it.
                getAccountInfo(session);

                AuditTrailLogger.getInstance().log(httpservletrequest, "user log on");

            } else {
                session.setAttribute("Logon", "no");
            }
        }

        unset_islogging();
        // On a fresh logon this returns the group id, which is 100 or more only on success, rather
        // than 1.
        return gid;
    }

    private static Set<String> produceSetFromArray(String[] set) {
        // Presizes the set to the array length; duplicate entries collapse into one.
        Set<String> theSet = new HashSet<String>(set.length);
        theSet.addAll(Arrays.asList(set));
        return theSet;

    }

    public static int CheckUser(HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse) throws IOException {

        String strLogon;
        String strGrp;
        HttpSession session = httpservletrequest.getSession();
        if (session == null) {
            return 0;
        }

        // Waits for a logon in progress but, unlike CheckUserLogon, does not claim the flag.
        wait_logon();
        Object objLogon = session.getAttribute("Logon");
        if (objLogon != null) {

            if ((strLogon = objLogon.toString()) == null || strLogon.compareTo("yes") != 0) {
                return 0;
            }

            // Both logon methods store GroupId as a decimal string, which is parsed here.
            strGrp = session.getAttribute("GroupId").toString();
            int iGrp = Integer.parseInt(strGrp);

            // Group 100 may open every page.
            if (iGrp == 100) {
                return 1;
            }

            String servletPath = httpservletrequest.getServletPath();
            servletPath = servletPath.toLowerCase();
            // Pages not in the operation list are open to any logged-on group; the lowercased path
            // is what gets matched, so "/Update.jsp" is looked up as "/update.jsp".
            if (!op_servlets_set.contains(servletPath)) {
                return 1;
            }

            // Operation pages are refused to every group except 100 and 101.
            if (iGrp != 101) {
                return 0;
            }

            String tmp_op = httpservletrequest.getParameter("op");
            String tmp_daemonaction = httpservletrequest.getParameter("daemonaction");

            // Group 101 may view an operation page but may not send an op or daemonaction
            // parameter, so the request is refused when either one is present, even if it is
            // empty.
            if (tmp_op != null || tmp_daemonaction != null) {
                return 0;
            }

            return 1;

        }

        return 0;

    }
}
