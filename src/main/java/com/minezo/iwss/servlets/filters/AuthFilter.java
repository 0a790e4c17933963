/*
 * Servlet filter that decides, for each console request, whether it goes on down the chain, is
 * refused with 403, or is redirected to a logon or error page. doFilter first reads the web
 * console and captive portal ports from intscan.ini and uses filterScanBeforeDeliver to admit
 * requests on other ports only for a short list of paths. It then reduces the request URI to a
 * lowercase prefix with getPrefix and matches it against static sets built from the string arrays;
 * public and logon paths pass at once. Any other prefix gets an AuthCheck from getAuthChecker, and
 * a failed check runs that checker's failureAction instead of the chain.
 */
package com.minezo.iwss.servlets.filters;

import com.minezo.api.administration.AdministrationAccount;
import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.IWSSUtil;
import com.minezo.iwss.gui.Validation;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * A filter for authentication checks for iwss's servlets, jsp's, and the like.
 *
 */
public class AuthFilter implements Filter
{
	
    /**
     * getPrefix merges this segment with the next one, so for "/servlet/x/y" the prefix is
     * "servlet/x" rather than just "servlet".
     */
    private static final String PREFIX_SERVLET = "servlet/";
    
    /**
     * Prefixes that pass without any authentication when the request arrives on the captive portal
     * port read from intscan.ini.
     */
    private static final String[] ALLOW_CAPTIVE_PORTAL =
    {
    	"servlet/com.minezo.iwss.gui.servlet.captiveportal"
    	, "servlet/com.minezo.iwss.gui.servlet.pas"
    };
    
    /**
     * Prefixes that filterScanBeforeDeliver still lets through when the request arrives on a port
     * that is neither the web console port nor the captive portal port; every other prefix on such
     * a port gets 403.
     */
    private static final String[] ALLOW_SCAN_BEFORE_DELIVER =
    {   "html"
        , "images"
        , "servlet/com.minezo.iwss.user.servlet.sendfile"
        , "servlet/com.minezo.iwss.dcs.servlet.cgilog"
        , "dcsredirect.jsp"
        , "servlet/com.minezo.iwss.gui.servlet.cleantempreport"
        , "servlet/com.minezo.iwss.gui.servlet.captiveportal"
        , "servlet/com.minezo.iwss.gui.servlet.pas"
    };

    /**
     * Array of all paths allowed without authentication.
     */
    private static final String[] ALLOW =
    {   
      "html"
      , "gpb"
      , "images"
      , "rest"
      , "report_error.jsp"
      , "databaseerror.jsp"
      , "servlet/com.minezo.iwss.user.servlet.sendfile"
      , "smartsearch.jsp"
      , "servlet/com.minezo.iwss.gui.servlet.pas"
      , "pac_files"
    };

    /**
     * doFilter checks these right after ALLOW and passes them without a session, so the /logon.jsp
     * redirect made by NormalAuthCheck can itself be served.
     */
    private static final String[] ALLOW_LOGON =
    {
        "logon.jsp"                     // normal logon page
        , "logon_report.jsp"            // report logon page
        , "logout.jsp"                  // logout page
        , "uilogonsubmit.jsp"
    };

    /**
     * Copied into ms_allowPost; because it becomes a HashSet, the repeated
     * report_generate_category_select.jsp entry is stored only once.
     */
    private static final String[] ALLOW_POST = new String[]
    {                             
        "summary.jsp"    
        , "summaryurl.jsp"
        , "summary_spyware.jsp"
        , "summary_threat.jsp"
        , "system_dashboard.jsp"
        ,"password.jsp"    
        ,"passwordset.jsp"
        ,"dynamicchartprocess.jsp"
        ,"appdynamicchartprocess.jsp"
        ,"productlicense.jsp"
        ,"show_auditlog.jsp"
        , "show_viruslog.jsp"
        , "show_spywarelog.jsp"
        , "show_urlblog.jsp"
        , "show_botlog.jsp"
        , "show_dlplog.jsp"
        , "show_urlflog.jsp"
        , "show_urlalog.jsp"
        , "show_perflog.jsp"
        , "show_ftpgetlog.jsp"
        , "show_ftpputlog.jsp"
        , "show_cleanuplog.jsp"
        , "show_syseventlog.jsp"
        , "show_blocked_application_rules_log.jsp"
        , "show_http_inspection_log.jsp"
        ,"report_generate_category_select.jsp"
        ,"notifications_httptypeblock.jsp"
        ,"notifications_httpscan.jsp"
        ,"notifications_ftptypeblock.jsp"
        ,"notifications_mmc.jsp"
        ,"notifications_urlblock.jsp"
        ,"notifications_smtp.jsp"
        ,"notifications_snmp.jsp"
        ,"notifications_pattern_update.jsp"
        ,"notifications_certerr.jsp"
        ,"notifications_engine_update.jsp"
        ,"notifications_imp2p.jsp"
        ,"notifications_accessdeny.jsp"
        ,"notifications_ftpscan.jsp"
        ,"iwss_config_database.jsp"
        ,"quota_account.jsp"
        ,"selectuser.jsp"
        ,"selectgroup.jsp"
        ,"generate_reportperuser.jsp"
        ,"generate_report.jsp"
        ,"realtime_reportset.jsp"
        , "report_generate_category_select.jsp" 
        , "setsession.jsp"
        , "vlansettings.jsp"
        , "vlansettingsedit.jsp" 
        ,"staticroutes.jsp"        
        ,"staticrouteedit.jsp"
        ,"servlet/com.minezo.iwss.gui.servlet.managevlansettings"
        , "servlet/com.minezo.iwss.gui.servlet.managesroutesettings"
        ,"servlet/com.minezo.iwss.gui.servlet.exportauditlog" 
        ,"servlet/com.minezo.iwss.gui.servlet.exportlog"
        ,"servlet/com.minezo.iwss.gui.servlet.exportreport"
        ,"servlet/com.minezo.iwss.gui.servlet.reportsetting"
        , "servlet/com.minezo.iwss.gui.servlet.VerboseLog"
        , "deploywizard"
        , "get_time_dtc.jsp"
        , "httpconfig"
        , "go.jsp"
        , "http_extra_timequota_mgnt.jsp"
        , "gpb/status"
        
        , "application_control_policy_list.jsp"
        , "httpsdecrypt_policy_list.jsp"
        , "urlf_policy_list.jsp"
        , "scan_policy_list.jsp"
        , "inspection_policy_list.jsp"
        , "dlp_policy_list.jsp"
        , "mmc_policy_list.jsp"
        
        , "compliance_templates_edit.do"
        ,"change_status.jsp"
    };

    /**
     * Copied into ms_allowServletGet; the entries are all lowercase, matching the form that
     * getPrefix returns.
     */
    private static final String[] ALLOW_SERVLET_GET =
    {
        "servlet/com.minezo.iwss.gui.servlet.showreport"
        , "servlet/com.minezo.iwss.gui.servlet.cleantempreport"
        , "servlet/com.minezo.iwss.gui.servlet.httpxforwardheader"
        , "servlet/com.minezo.iwss.gui.servlet.turnonoff"
    };

    /**
     * Array of {@link AuthCheck.Factory} instances for paths with special authentication checks.
     *   Each instance takes in an argument of the path prefix to perform the special 
     *   authentication on.
     */
    private static final AuthCheck.Factory[] SPECIAL_AUTHENTICATORS =
    {
        new ScheduledReportAuthCheck.Factory("generate_reportperuser.jsp")
        , new ScheduledReportAuthCheck.Factory("generate_report.jsp")
        , new ShowReportAuthCheck.Factory("servlet/com.minezo.iwss.gui.servlet.showreport")
        , new NullAuthCheck.Factory("servlet/com.minezo.iwss.cgilog".isEmpty() ? "" : "servlet/com.minezo.iwss.gui.servlet.cleantempreport")
        , new NullAuthCheck.Factory("servlet/com.minezo.iwss.dcs.servlet.cgilog")
        , new NullAuthCheck.Factory("dcsredirect.jsp")
    };

    /**
     * {@link AuthCheck.Factory} instance used for paths that don't have any special authentication
     *   to be performed. Any path not in {@link #ALLOW} or {@link #ALLOW_LOGON}
     *   that isn't in {@link #SPECIAL_AUTHENTICATORS} ends up with this default, which performs standard
     *   authentication checks and redirects to "/logon.jsp" when the
     *   authentication check fails.
     */
    private static final AuthCheck.Factory NORMAL_AUTHENTICATOR = new NormalAuthCheck.Factory("/");

    // Converts of all of the above arrays to sets, organized by the category to which they belong.
    private static final Set<String> ms_allow = produceSetFromArray(ALLOW);
    private static final Set<String> ms_allowLogon = produceSetFromArray(ALLOW_LOGON);
    private static final Set<String> ms_allowPost = produceSetFromArray(ALLOW_POST);
    private static final Set<String> ms_allowServletGet = produceSetFromArray(ALLOW_SERVLET_GET);
    /**
     * Membership is exact string equality on the prefix, so "html" matches "/html/a.htm" but not
     * "/htmlx/a.htm", whose prefix is "htmlx".
     */
    private static final Set<String> ms_allScanBeforeDeliver = produceSetFromArray(ALLOW_SCAN_BEFORE_DELIVER);
	/**
	 * doFilter reads this only when the request's port also equals the captive portal port.
	 */
	private static final Set<String> ms_allCaptivePortal = produceSetFromArray(ALLOW_CAPTIVE_PORTAL);

    // Creates a map that uses the paths of SPECIAL_AUTHENTICATORS as keys to get their matching instances
    private static final Map<String, AuthCheck.Factory> ms_authenticatorMap = produceMapFromAuthCheckFactoryArray(SPECIAL_AUTHENTICATORS);

    /**
     * Runs its checks in a fixed order: the port-based delivery filter, the captive portal bypass,
     * the ALLOW and ALLOW_LOGON sets, then a per-path AuthCheck. Each branch that forwards or
     * rejects returns at once, so the chain runs at most once per request.
     */
    public void doFilter(ServletRequest paramServletRequest, ServletResponse paramServletResponse, FilterChain chain) throws java.io.IOException, javax.servlet.ServletException
    {
        // The casts assume an HTTP container; a non-HTTP request would throw ClassCastException
        // here.
        HttpServletRequest request = (HttpServletRequest)paramServletRequest;
        HttpServletResponse response = (HttpServletResponse)paramServletResponse;
        
        // A false result means filterScanBeforeDeliver has already sent 403, so nothing more may
        // be written to the response.
        if(!filterScanBeforeDeliver(request, response)){
        	return;
        }
        
        request.getRequestURI();
        // Computed once and reused by every set and map lookup below; for example
        // "/servlet/com.minezo.iwss.gui.servlet.pas" gives
        // "servlet/com.minezo.iwss.gui.servlet.pas".
        String prefix = getPrefix(request);
        
        try
        {
			// A new IWSSINI is built from the file on each request; nothing from it is cached in
			// the filter.
			String configFile = IWSSInfo.GetWorkPath() + "intscan.ini";
            IWSSINI configContent = new IWSSINI(configFile);
             
            int localPort = request.getServerPort();
            
            String iscan_webconsole_port = 
            	configContent.GetKeyValue(
            		"http"
            		,"iscan_web_server"
            		);
            
            String iscan_captiveportal_port = 
            	configContent.GetKeyValue(
            		"LDAP-Setting"
            		,"captive_portal_port"
            		);
            
            
            int port_offset = 0;
	    	if((port_offset = iscan_webconsole_port.indexOf(":")) != -1){
	    		if(iscan_webconsole_port.startsWith("[")){
	    			port_offset = iscan_webconsole_port.lastIndexOf(":");
	    		}
	    		iscan_webconsole_port = 
	    			iscan_webconsole_port.substring(
	    				port_offset + 1
	    				);
	    	}
            
            // Requests on the captive portal port with a captive portal prefix skip every
            // authentication step. A non-numeric port setting makes parseInt throw
            // NumberFormatException, which the catch below absorbs.
            if (
            		localPort == 
            			Integer.parseInt(
            				iscan_captiveportal_port
            				)
            	&& ms_allCaptivePortal.contains(prefix)
            	){
            	chain.doFilter(paramServletRequest, paramServletResponse); 
            	return;
            }

            // On any port other than the console port, the delivery filter runs again; a false
            // result means the 403 is already sent.
            if(localPort != 
            		Integer.parseInt(
        				iscan_webconsole_port)
				&& !filterScanBeforeDeliver(
					request
					, response
					)){
				return;
			}
            
		} catch (Exception e) {
            // Configuration or parse failures are only logged; the request is not rejected here
            // and still meets the allow lists and authentication below.
            e.printStackTrace();
			System.err.println("doFilter(): catch a exception");
        }

        // Paths that need no authentication pass straight through.
        
        if (ms_allow.contains(prefix))
        {
            chain.doFilter(paramServletRequest, paramServletResponse); 
            return;
        }

        if(ms_allowLogon.contains(prefix))
        {
            chain.doFilter(paramServletRequest, paramServletResponse); 
            return;            
        }
        
        // Returns a path-specific checker, or the normal session check when none applies; see
        // getAuthChecker.
        AuthCheck auth = getAuthChecker(request, response, prefix);            

        if (!auth.checkAuthentication())
        {
            // The checker's failureAction sends the redirect itself, and the chain is not run, so
            // the protected resource is never reached.
            auth.failureAction();
            return;
        }

        request.getMethod();

        if (auth.isUnrestricted())
        {
            chain.doFilter(paramServletRequest, paramServletResponse);   
            return;
        }

        chain.doFilter(paramServletRequest, paramServletResponse);
    
    }
    
    /**
     * Returns true when the request may go on and false after sending 403. Requests on the web
     * console port or the captive portal port pass at once. On any other port, only prefixes in
     * ms_allScanBeforeDeliver pass.
     */
    public boolean filterScanBeforeDeliver(
    	HttpServletRequest request
    	, HttpServletResponse response
    	) {
    	
    	//Check if it's needed to filter request
    	try {
    		
			String configFile = IWSSInfo.GetWorkPath() + "intscan.ini";
            IWSSINI configContent = new IWSSINI(configFile);
            
            String iscan_webconsole_port = 
            	configContent.GetKeyValue(
            		"http"
            		,"iscan_web_server"
            		);
            
            String iscan_captiveportal_port = 
            	configContent.GetKeyValue(
            		"LDAP-Setting"
            		,"captive_portal_port"
            		);
            
	    	// Unlike doFilter, this always takes the text after the last colon, which gives the
	    	// same port for "host:8443", "[fe80::1]:8443" and "8443".
	    	int offset = iscan_webconsole_port.lastIndexOf(":");
	    	if(offset != -1){
	    		iscan_webconsole_port = 
	    			iscan_webconsole_port
	    				.substring(offset + 1);
	    	}
	    	
	    	Integer webconsole_port = 
	    		Integer.parseInt(
	    			iscan_webconsole_port
	    			);
	    	 	
	    	Integer captiveportal_port = 
	    		Integer.parseInt(
	    			iscan_captiveportal_port
	    			);
	    	
	    	// For example, with console port 8443 and captive portal port 8090, a request on 8443
	    	// or 8090 returns true here, while one on 8080 falls through to the prefix check.
	    	int localPort = request.getServerPort();
			if(
					localPort == webconsole_port.intValue()
					|| localPort == captiveportal_port.intValue()
				){
				return true;
			}
			
		} catch (Exception e) {
			System.err.println("filterScanBeforeDeliver(): catch a exception");
			// Returning true on a configuration or parse error leaves the decision to the allow
			// lists and authentication in doFilter.
			return true;
		}

    	// Reached only for requests on other ports, where the listed html, images, page and
    	// servlet prefixes are the only ones delivered.
    	String prefix = getPrefix(request);
    	
    	//Check if it's needed to deny request
    	if(ms_allScanBeforeDeliver.contains(prefix)){
    		return true;
    	}
    	
    	//Should be denied
    	try {
    		
			// sendError commits the response; a failure while sending it is only logged, and the
			// method still returns false.
			response.sendError(403);
			
		} catch (Exception e) {
			System.err.println("Exception when write 403 to client");
		}
		
		System.err.println("filterScanBeforeDeliver(): Deny, " + prefix);
		
    	return false;
    }

    public void init(FilterConfig filterConfig)   throws javax.servlet.ServletException 
    {
    }
    
    public void destroy() 
    {
    }        
    
    /**
     * Looks the prefix up in ms_authenticatorMap and falls back to NORMAL_AUTHENTICATOR when no
     * factory is registered or the factory's canApply declines. For example,
     * "/generate_report.jsp" with op=realtime_report finds the scheduled report factory, but
     * canApply returns false, so the normal session check is used instead of the secure password
     * check.
     */
    private static AuthCheck getAuthChecker(HttpServletRequest request, HttpServletResponse response, String prefix)
    {
        AuthCheck.Factory authFact = ms_authenticatorMap.get(prefix);
        if (null == authFact) 
        {
            return NORMAL_AUTHENTICATOR.make(request, response);
        }
        
        final boolean bCanApply = authFact.canApply(request, response);
        if (!bCanApply)
        {
            return NORMAL_AUTHENTICATOR.make(request, response);
        }
        else
        {
            return authFact.make(request, response);
        }

    }

    /**
     * Returns the lowercased first path segment of the request URI; for URIs under /servlet/ it
     * returns "servlet/" plus the next segment. For example, "/Servlet/Com.X/extra" lowercases to
     * "/servlet/com.x/extra". The leading slash is skipped (start 1), then "servlet/" is skipped
     * (scan from 9). The next slash is found at 14, giving "servlet/com.x".
     */
    private static String getPrefix(HttpServletRequest request)
    {
        String basePath = request.getRequestURI();
        if (null == basePath || 0 == basePath.length())
        {
            // A null or empty URI maps to "", which no set or map holds, so such a request goes to
            // the normal authentication check.
            return "";
        }

        final String path = basePath.toLowerCase();
        
        int scanIdx = 0;

        if ('/' == path.charAt(0))
        {
            // A bare "/" also yields "" instead of running the segment scan on an empty remainder.
            if (1 == basePath.length())
            {
                return "";
            }
            scanIdx++;
        }        

        final int strtIdx = scanIdx;
        
        // Only the "servlet/" segment is merged with the one after it; any other first segment
        // ends the prefix at the next slash.
        if (path.startsWith(PREFIX_SERVLET, scanIdx))
        {
            scanIdx += PREFIX_SERVLET.length();
        }
        
        int slashIdx = path.indexOf('/', scanIdx);
        // With no further slash the prefix runs to the end, so "/logon.jsp" gives "logon.jsp".
        final int endIdx = (-1 != slashIdx) ? slashIdx : path.length();
        
        return path.substring(strtIdx, endIdx);
    }

    private static Set<String> produceSetFromArray(String[] array)
    {
        Set<String> set = new HashSet<String>(array.length);
        set.addAll(Arrays.asList(array));
        return set;
    }
    
    /**
     * Keys each factory by its getForPath value; if two factories share a path, HashMap.put keeps
     * the later one.
     */
    private static Map<String, AuthCheck.Factory> produceMapFromAuthCheckFactoryArray(AuthCheck.Factory[] array)
    {
        Map<String, AuthCheck.Factory> map = new HashMap<String, AuthCheck.Factory>(array.length);
        for (AuthCheck.Factory authFact : array)
        {
            map.put(authFact.getForPath(), authFact);
        }
        return map;
    }

    /**
     * Base for per-request authentication checkers. A Factory builds a checker for one request,
     * the constructor reads the session attributes once, and subclasses supply checkAuthentication
     * and the redirect actions.
     */
    private static abstract class AuthCheck
    {
        /**
         * Factories are created once in static fields and shared by all requests, so they hold
         * only the fixed path. canApply lets a factory decline a request, and getAuthChecker then
         * falls back to the normal check.
         */
        private static abstract class Factory
        {
            final String m_forPath;
            
            Factory(String forPath)
            {
                m_forPath = forPath;
            }
            
            String getForPath()
            {
                return m_forPath;
            }
            abstract boolean canApply(HttpServletRequest request, HttpServletResponse response);
            abstract AuthCheck make(HttpServletRequest request, HttpServletResponse response);
        }

        final Factory m_fact;
        final HttpServletRequest m_request;
        final HttpServletResponse m_response;

        final AdministrationAccount m_account;
        final String m_groupId;
        final String m_userId;
        final String m_sessID;

        AuthCheck(Factory fact, HttpServletRequest request, HttpServletResponse response)
        {
            m_fact = fact;
            m_request = request;
            m_response = response;
            
            // getSession() creates a session when none exists, so building any checker gives the
            // client a session; the attributes read below are null in a session where they were
            // never set.
            HttpSession sess = m_request.getSession();
            m_groupId = (String)sess.getAttribute("GroupId");
            m_userId = (String)sess.getAttribute("UserId");
            // Keeps the first six characters of the session id for getDesc; the id must be at
            // least six characters long, or substring throws.
            m_sessID = sess.getId().substring(0, 6);
            m_account = (AdministrationAccount)sess.getAttribute("AccountInfo");
        }

        String getGroupID()
        {
            return m_groupId;
        }

        String getUserID()
        {
            return m_userId;
        }
        
        String getSessionPrefix()
        {
            return m_sessID;
        }
        
        AdministrationAccount getAdministrationAccount()
        {
            return m_account;
        }
        
        /**
         * For example, a session prefix "A1B2C3", user "u1" and group "7" give "A1B2C3-u1-7"; a
         * null attribute prints as "null".
         */
        String getDesc()
        {
            return m_sessID + "-" + m_userId + "-" + m_groupId;
        }
        
        /**
         * When this returns false, doFilter returns without running the chain, so failureAction
         * must produce the whole response itself.
         */
        abstract boolean checkAuthentication();
        abstract void failureAction() throws java.io.IOException;
        abstract void violationAction() throws java.io.IOException;

        // Accounts with role id 0 are unrestricted
        boolean isUnrestricted()
        {
            // A missing AccountInfo attribute counts as restricted rather than throwing.
            return m_account != null && m_account.getRoleID() == 0;
        }
        
    }

    /**
     * Checker for the special paths that need no session: checkAuthentication always passes and
     * the session's account is ignored, so doFilter never reaches failureAction for these paths.
     */
    private static class NullAuthCheck extends AuthCheck
    {
        private static class Factory extends AuthCheck.Factory
        {
            Factory(String forPath)
            {
                super(forPath);
            }

            @Override
            boolean canApply(HttpServletRequest request, HttpServletResponse response)
            {
                return true;
            }
            
            @Override
            NullAuthCheck make(HttpServletRequest request, HttpServletResponse response)
            {
                return new NullAuthCheck(this, request, response);
            }
            
        }

        NullAuthCheck(Factory fact, HttpServletRequest request, HttpServletResponse response)
        {
            super(fact, request, response);
        }

        @Override
        boolean checkAuthentication()
        {
            return true;
        }
        
        @Override
        void failureAction()
        {
            //Shouldn't reach here
        }

        @Override
        void violationAction()
        {
            //Shouldn't reach here
        }

        @Override
        boolean isUnrestricted()
        {
            return true;
        }
    }

    /**
     * Default checker built by NORMAL_AUTHENTICATOR for every prefix without a special factory; it
     * passes only when Validation.CheckUser returns 1 and otherwise redirects to the root logon
     * page.
     */
    private static class NormalAuthCheck extends AuthCheck
    {
        private static final String PATH_ABSOLUTE_LOGON_JSP = "/logon.jsp";
        private static final String PATH_ABSOLUTE_LOGOUT_JSP = "/logout.jsp";

        private static class Factory extends AuthCheck.Factory
        {
            Factory(String forPath)
            {
                super(forPath);
            }
            
            @Override
            boolean canApply(HttpServletRequest request, HttpServletResponse response)
            {
                return true;
            }

            @Override
            NormalAuthCheck make(HttpServletRequest request, HttpServletResponse response) 
            {
                return new NormalAuthCheck(this, request, response);
            }
        }

        NormalAuthCheck(Factory fact, HttpServletRequest request, HttpServletResponse response)
        {
            super(fact, request, response);
        }

        /**
         * Wraps the logic for the normal case of checking if each user's session is valid or not.
         */
        @Override
        boolean checkAuthentication()
        {
            try
            {
                // Any result other than 1 counts as failure; an IOException from the check is
                // logged and also treated as failure, which leads to the logon redirect.
                return 1 == Validation.CheckUser(m_request, m_response);
            }
            catch (java.io.IOException ex)
            {               
                System.err.println("--> NormalAuthCheck: EXCEPTION DURING AUTHENTICATION CHECK FOR " + m_request.getRequestURI());
                ex.printStackTrace();
                return false;
            }
        }
        
        @Override
        void failureAction() throws java.io.IOException
        {
            System.err.println("--> NormalAuthCheck: REDIRECTING TO LOGON FOR " + m_request.getRequestURI());
            // The target is absolute from the server root and is listed in ALLOW_LOGON, so it
            // passes this filter without a session.
            m_response.sendRedirect(PATH_ABSOLUTE_LOGON_JSP);
        }
        
        @Override
        void violationAction() throws java.io.IOException
        {
            m_response.sendRedirect(PATH_ABSOLUTE_LOGOUT_JSP);
        }

    }

    /**
     * Checker for the report generation pages that authenticates by a securepassword request
     * parameter instead of a session. Its factory applies unless op equals realtime_report in any
     * letter case; a missing op also applies, because equalsIgnoreCase(null) is false.
     */
    private static class ScheduledReportAuthCheck extends AuthCheck
    {
        private static class Factory extends AuthCheck.Factory
        {
            Factory(String forPath)
            {
                super(forPath);
            }

            @Override
            boolean canApply(HttpServletRequest request, HttpServletResponse response)
            {
                final String op = request.getParameter("op");
                return !"realtime_report".equalsIgnoreCase(op);              
            }

            @Override
            ScheduledReportAuthCheck make(HttpServletRequest request, HttpServletResponse response) 
            {
                return new ScheduledReportAuthCheck(this, request, response);
            }
        }

        private static final String PATH_ABSOLUTE_REPORTERROR_JSP = "/report_error.jsp";

        ScheduledReportAuthCheck(Factory fact, HttpServletRequest request, HttpServletResponse response)
        {
            super(fact, request, response);
        }

        @Override
        boolean checkAuthentication()
        {
            // A request without securepassword fails at once; otherwise
            // IWSSUtil.CheckScheduleReportSecure decides.
            String sp = m_request.getParameter("securepassword");
            if (null == sp)
            {
                return false;
            }
            else
            {
                final boolean ret = IWSSUtil.CheckScheduleReportSecure(sp);
                return ret;
            }
        }

        @Override
        void failureAction() throws java.io.IOException
        {
            System.err.println("--> ScheduledReportAuthCheck: REDIRECTING TO ERROR PAGE FOR " + m_request.getRequestURI());
            // The report error page is in ALLOW, so the redirect can be served without logging on.
            m_response.sendRedirect(PATH_ABSOLUTE_REPORTERROR_JSP + "?wrongreport");
        }

        @Override
        void violationAction() throws java.io.IOException
        {
            m_response.sendRedirect(PATH_ABSOLUTE_REPORTERROR_JSP + "?wrongreport");
        }
    }

    /**
     * Checker for the showreport servlet. It passes when report authentication is disabled, when a
     * console session is valid, or when a report logon is valid. Otherwise it sends the client to
     * the report logon page.
     */
    private static class ShowReportAuthCheck extends AuthCheck
    {
        private static class Factory extends AuthCheck.Factory
        {
            Factory(String forPath)
            {
                super(forPath);
            }

            @Override
            boolean canApply(HttpServletRequest request, HttpServletResponse response)
            {
                return true;
            }

            @Override
            ShowReportAuthCheck make(HttpServletRequest request, HttpServletResponse response) 
            {
                return new ShowReportAuthCheck(this, request, response);
            }
        }

        private static final String PATH_ABSOLUTE_LOGONREPORT_JSP = "/logon_report.jsp";

        ShowReportAuthCheck(Factory fact, HttpServletRequest request, HttpServletResponse response)
        {
            super(fact, request, response);
        }

        @Override
        boolean checkAuthentication()
        {
            // Passes when any of these holds:
            //   1. checkNoAuth() reports that report authentication is disabled.
            //   2. The user's normal logon is valid.
            //   3. The user's report logon is valid.
          
            if (checkNoAuth())
            {
                return true;
            }
            
            try
            {
                if (1 == Validation.CheckUser(m_request, m_response))
                {
                    return true;
                }
                else
                {
                    // A report logon result counts as valid when it is exactly 1 or at least 100;
                    // for example 0, 2 and 99 fail, while 1, 100 and 250 pass.
                    int gid = Validation.CheckUserLogon(m_request, m_response);
                    return 1 == gid || gid >= 100;
                }
            }
            catch (java.io.IOException ex)
            {        
                System.err.println("--> ShowReportAuthCheck: EXCEPTION DURING AUTHENTICATION CHECK FOR " + m_request.getRequestURI());
                ex.printStackTrace();
                return false;
            }
        }
        
        @Override
        void failureAction() throws java.io.IOException
        {
            System.err.println("--> ShowReportAuthCheck: REDIRECTING TO REPORT LOGON FOR " + m_request.getRequestURI());
            // The original query string is carried to logon_report.jsp, which ALLOW_LOGON lets
            // through without a session.
            m_response.sendRedirect(PATH_ABSOLUTE_LOGONREPORT_JSP + "?" + m_request.getQueryString());
        }

        @Override
        void violationAction() throws java.io.IOException
        {
            m_response.sendRedirect(PATH_ABSOLUTE_LOGONREPORT_JSP + "?" + m_request.getQueryString());
        } 
                
        /**
         * Reads disable_report_auth from the setting section of report.ini on every call. Only the
         * exact string "1" disables report authentication, and any error reading the file yields
         * false, so authentication stays required.
         */
        boolean checkNoAuth()
        {
            try
            {
                String rinifile = IWSSInfo.GetWorkPath() + "report.ini";
                IWSSINI reportinfo = new IWSSINI(rinifile);
    
                final String noAuthStr = reportinfo.GetKeyValue("setting", "disable_report_auth");                    
                return "1".equals(noAuthStr);
            }
            catch (Exception e)
            {
                System.err.println("Exception in AuthFilter for " + m_fact.getForPath() + " (configuration access error): " + e.toString());
                return false;
            }
        }
    }

}
