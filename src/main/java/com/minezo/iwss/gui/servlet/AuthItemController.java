/*
 * Applies user-authentication settings posted from the configuration page, then redirects back to
 * it. doPost stores optional expiry settings, writes captive-portal, guest and cookie flags to
 * intscan.ini under the work path, and saves posted portal HTML to the page file that ini names.
 * With no op it clears the identification setup; with op=save in basic mode it records the domain,
 * stores detected controllers through saveDC and turns NTLM on. Both branches rewrite the ini and
 * call restartDaemons, which stops the services, runs the sync script and starts them again.
 */
package com.minezo.iwss.gui.servlet;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.WebResource;
import com.minezo.api.ldap.DomainHandler;
import com.minezo.api.ldap.LDAPSettingHandler;
import com.minezo.api.ldap.TransparentAuthHandler;
import com.minezo.api.ldap.WmiDCDetecter;
import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.IWSSJNI;
import com.minezo.iwss.gui.IWSSUtil;
import com.minezo.resource.DomainControllers;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AuthItemController extends HttpServlet 
{

	private static final long serialVersionUID = 1L;
	/**
	 * Jersey resource for the wmi_domain_controllers path under the REST API link, built once per
	 * servlet instance in init.
	 */
	protected WebResource webRes;
	protected Client client;
	
    /**
     * Initializes the servlet.
     */
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		this.webRes = Client.create().resource(IWSSUtil.getRestApiLink()+"/wmi_domain_controllers");
	}

	/**
	 * Destroys the servlet.
	 */
	public void destroy() {

	}    
    /**
	 * Handles the HTTP <code>GET</code> method.
	 * @param request servlet request
	 * @param response servlet response
	 */
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // GET is handled exactly like POST, so query-string parameters change settings the same
        // way form fields do.
        this.doPost(request, response);
    } 
    /**
     * Processes requests for both HTTP <code>GET</code> and <code>POST</code>
     * methods.
     * @param request servlet request
     * @param response servlet response
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse response) 
    	    throws ServletException, IOException 
        {
        // Both parameters must be present; the pair is stored under the "basic" key before any ini
        // work, whatever the other fields hold.
        if(request.getParameter("ttl_type")!=null&&request.getParameter("expire_time")!=null){
            LDAPSettingHandler.getInstance().putSetting(request.getParameter("ttl_type"), request.getParameter("expire_time"),"basic");
        }
        
    	 
         // captive_enable stays null when auth_method is missing, which skips the first ini block;
         // guest and cookie stay "no" unless the portal is enabled.
         String captive_enable = null;
         String guest_enable = "no";
         String cookie_enable = "no";
         String captive_portal_html = null;
         
         if(request.getParameter("auth_method") == null) 
         {
        	 System.out.println("no authentication information");
         }
         else if(request.getParameter("auth_method").equals("0"))
         {
             captive_enable = "no";
         }
         else
         {
        	 // Any auth_method other than "0" enables the portal; the guest and cookie flags turn
        	 // on only for the exact text "true".
        	 captive_enable = "yes";
        	 String parameter_guest = request.getParameter("guest_enable");
        	 String parameter_cookie = request.getParameter("cookie_enable");
             if(parameter_guest != null && parameter_guest.equals("true"))
             {
                 guest_enable = "yes";
             }
             if(parameter_cookie != null && parameter_cookie.equals("true"))
             {
                 cookie_enable = "yes";
             }
             System.out.println("parameter_cookie = "+parameter_cookie);
             
             // deal with captive_portal page
             if(request.getParameter("captive_portal")!=null)
             {
                 captive_portal_html = request.getParameter("captive_portal");
             } 
         }
         
         if(captive_enable != null)
         {
             String inifile = null;
             IWSSINI clusterini =null;
             try 
             {
                 inifile = IWSSInfo.GetWorkPath() +  "intscan.ini";
                 clusterini  = new IWSSINI(inifile);
             } 
             catch (Exception e) 
             {
                 e.printStackTrace();
             } 

             // The three keys are always written together, so disabling the portal also resets
             // guest_policy and enable_domain_cookie to "no".
             clusterini.SetKeyValue("LDAP-Setting","captive_portal",captive_enable);
             clusterini.SetKeyValue("LDAP-Setting", "guest_policy", guest_enable);
             clusterini.SetKeyValue("cookie-authentication", "enable_domain_cookie", cookie_enable);
             clusterini.WriteConfig(inifile);
             if(captive_enable.equals("yes") 
                     && captive_portal_html != null)
             {
                 try
                 {
                     // The page path is read from the ini just saved and appended to the work
                     // path; the page file is overwritten each time.
                     String captive_portal_page_path = clusterini.GetKeyValue("LDAP-Setting", "captive_portal_page_path");
                     String captive_portal_page = IWSSInfo.GetWorkPath() +captive_portal_page_path;
                     //change the encoding to utf-8
                     BufferedWriter output = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(captive_portal_page),"utf-8")); 
                     // Each char is turned back into its ISO-8859-1 byte and the bytes are decoded
                     // as UTF-8, which restores text whose UTF-8 bytes were read as ISO-8859-1:
                     // "Ã©" (bytes C3 A9) becomes "é"; chars outside ISO-8859-1 become '?' first.
                     String decoded_input_value = new String(captive_portal_html.getBytes("ISO-8859-1"),"utf-8");
                     output.write(decoded_input_value);
                     output.close();
                 }
                 catch (Exception e) 
                 {
                     e.printStackTrace();
                 }
             }
         }
         // Only a missing op or "save" rewrites the ini and restarts services; any other value
         // just redirects.
         String operation = request.getParameter("op");
         if(operation == null || operation.equals("save"))
         {
                String inifile = null;
                IWSSINI clusterini =null;
                try 
                {
                    inifile = IWSSInfo.GetWorkPath() +  "intscan.ini";
                    clusterini  = new IWSSINI(inifile);
                } 
                catch (Exception e) 
                {
                    e.printStackTrace();
                } 
                // A missing op acts as a reset to solution "1", dropping all transparent-auth
                // settings and stored domains.
                if(operation == null)
                {
                    clusterini.SetKeyValue("user-identification", "user_identification_solution", "1");
                    TransparentAuthHandler.getInstance().empty();
                    DomainHandler.getInstance().deleteAll();
                }
                else if(operation.equals("save"))
                {

                    String windows_client = "ignore";
                    String dc_query = "ignore";
                    
                    // When op is "save", mode1 must be present, and under basic so must encry, as
                    // equals is called on them directly; other modes still rewrite the ini and
                    // restart.
                    if(request.getParameter("mode1").equals("basic"))
                    {
                        DomainHandler.getInstance().basicDomain(request.getParameter("serviceAccount"), request.getParameter("password"),request.getParameter("domainName"),request.getParameter("encry"));
                        String password = request.getParameter("password");
                            // Only the copy given to TransparentAuthHandler is encrypted;
                            // basicDomain and saveDC get the raw request password plus the encry
                            // flag.
                            if(request.getParameter("encry").equals("true"))
                                password = IWSSJNI.EncryptPasswd(password);
                        
                        
                        // The "true" argument is saveDC's isBasic; windows_client and dc_query are
                        // "ignore" whatever saveDC returns.
                        int saveSuccess = saveDC(request.getParameter("domainName"),request.getParameter("serviceAccount"),request.getParameter("password"),request.getParameter("encry"),"true");
                        if (saveSuccess == 1) {
                          windows_client = "ignore";
                          dc_query = "ignore";
                        }
                        TransparentAuthHandler.getInstance().putSetting(windows_client, dc_query, request.getParameter("serviceAccount"), password);
                        clusterini.SetKeyValue("LDAP-Setting", "NTLM", "yes");
                        clusterini.SetKeyValue("user-identification", "user_identification_solution", "3");
                    }
                    
                }
                // Saved before restartDaemons, so the new values are on disk when the services
                // start again.
                clusterini.WriteConfig(inifile);
                restartDaemons();
         }
         response.sendRedirect("/http_config_user_idetification.jsp");

         
        }
    
	
	/**
	 * Stops the proxy when it is running, stops the other listed services, waits for the sync
	 * script, restarts the services and updates the firewall rules; an IOException from exec goes
	 * up to doPost before its redirect.
	 */
	protected static void restartDaemons() throws IOException
    {
        String sync = "/etc/iscan/commonldap/LdapSyncTool.sh";
        String[] Cmds1=
        {
                    "/usr/iwss/S99ISappd stop",
                    "/usr/iwss/S99ISAuthDaemon clean",
                    "/usr/iwss/S99ISAuthDaemon stop",
                    "/usr/iwss/S99ISwmid stop",
        };
        String stopProxy= "/usr/iwss/S99ISproxy stop";
        // The grep process matches its own pattern, so the count is 1 when iwssd is absent; more
        // than 1 means at least one iwssd process runs.
        String[] isProxylive =
            {
                    "/bin/sh", "-c","ps ax | grep '/usr/iwss/iwssd' | wc -l"
        };
        
        
        String[] Cmds2=
        {           "/usr/iwss/S99ISwmid start",
                    "/usr/iwss/S99ISAuthDaemon start",
                    "/usr/iwss/S99ISproxy start",
                    "/usr/iwss/S99ISappd start"
        };
        Process c=null;
        Process c1=null;
        
        //check whether the proxy daemon is running
        
        c = Runtime.getRuntime().exec(isProxylive);
        BufferedReader bufferedReader = new BufferedReader(
            new InputStreamReader(c.getInputStream()));

        String line = null;
        while ((line = bufferedReader.readLine()) != null) {
           if (Integer.parseInt(line.trim()) >1)
           {
               
               IWSSUtil.exeUihelperCmd("stop proxy Daemon", stopProxy);
               System.out.println("Finish:" + stopProxy);
           }
           
        }
        
        for( int i=0; i<Cmds1.length; i++)
        {
            IWSSUtil.exeUihelperCmd("stop Daemon", Cmds1[i]);
            System.out.println("Finish:" + Cmds1[i]);
        }
        
        // The sync script is awaited so it finishes between the stop and start phases; an
        // interrupt only prints a trace and moves on.
        c = Runtime.getRuntime().exec(sync);
        try {
            c.waitFor();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        System.out.println("Finish:" + sync);
        
        for(int i=0;i<Cmds2.length;i++){
            IWSSUtil.exeUihelperCmd("start Daemon", Cmds2[i]);
            System.out.println("Finish:" + Cmds2[i]);
        }
        System.out.println("update firewall");
        IWSSUtil.updateFirewallRule();
    }
	
	
	/**
	 * Returns 1 when WmiDCDetecter.getDC finds at least one controller and they are stored,
	 * otherwise 0, including after ServletException or IOException.
	 */
	public static int saveDC(String domain,String username, String password,String encry,String isBasic)
	{
		
		try {
			DomainControllers dcs = WmiDCDetecter.getDC(domain, username, password,encry,isBasic, "true");
			
	
			if (dcs == null ||dcs.getController() == null||dcs.getController().size() == 0) 
			{
				return 0;
			}
			
			
			// The stored servers are deleted only after a non-empty result, so a detection that
			// finds nothing leaves them in place.
			DomainHandler.getInstance().deleteAllServer();
			DomainHandler.getInstance().postDCServer(dcs);
			return 1;
	
		} catch (ServletException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return 0;
	}
}
