/*
 * Servlet that applies the user-identification form: GET is handled as POST, and each request
 * first stores the LDAP advanced TTL setting, then updates the authentication flags in intscan.ini
 * and may write the captive portal page. It then dispatches on the "op" parameter to save, add or
 * delete a domain through the shared DomainHandler singleton. After any domain change,
 * modifyDomain() rebuilds the INI and transparent-auth settings from the full domain list and
 * restarts the daemons. Every path ends by redirecting to the user identification page.
 */
package com.minezo.iwss.gui.servlet;

import com.minezo.api.ldap.DomainHandler;
import com.minezo.api.ldap.DomainList;
import com.minezo.api.ldap.LDAPSettingHandler;
import com.minezo.api.ldap.TransparentAuthHandler;
import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.resource.AuthAdvancedInfoType;
import com.minezo.resource.AuthInfoType;
import com.minezo.resource.DomainInfo;
import com.minezo.resource.DomainType;
import com.minezo.resource.ServerListType;
import com.minezo.resource.ServerType;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DomainController extends HttpServlet {

	/**
	 * Singleton handler shared by every request; the add, save and delete paths all change the
	 * stored domain list through it.
	 */
	protected static DomainHandler dhandler = DomainHandler.getInstance();
	/**
	 * Overwritten at the start of each doPost; only getParam reads it.
	 */
	protected static HttpServletRequest request;

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Form settings are applied whether they arrive by GET or by POST.
		doPost(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		DomainController.request = request;
		DomainType sess = new DomainType();
		String operation = request.getParameter("op");

		// Runs on every request, before the operation is checked, so even a delete or an unknown
		// op stores the TTL and expiry values in advanced mode.
		LDAPSettingHandler.getInstance().putSetting(
															   request.getParameter("ttl_type"),
															   request.getParameter("expire_time"),
															   "advanced");
		
		String captive_enable=null;
		String guest_enable=null;
		String captive_portal_html=null;
		String cookie_enable="no";
		// An auth_method of "0" turns captive portal and guest off; any other non-empty value
		// turns captive on and takes guest and cookie from "true" checkbox values. A missing or
		// empty auth_method leaves captive_enable null, so the INI block below is skipped.
		if (request.getParameter("auth_method")!=null && request.getParameter("auth_method").length()!=0){
			if (request.getParameter("auth_method").equals("0")){
				captive_enable="no";
				guest_enable="no";
			}
			else{
				captive_enable="yes";
				if (request.getParameter("guest_enable")!=null && request.getParameter("guest_enable").equals("true"))
					guest_enable="yes";
				else
					guest_enable="no";
				cookie_enable="no";
				if (request.getParameter("cookie_enable")!=null && request.getParameter("cookie_enable").equals("true"))
					cookie_enable="yes";
				System.out.println("cookie_enable = "+cookie_enable);
				
				if (request.getParameter("captive_portal")!=null){
						captive_portal_html=request.getParameter("captive_portal");
				}
			}
		}else{
			System.out.println("no authentication information");
		}		
		// intscan.ini is touched only when an auth_method was submitted; the three keys are set in
		// memory, and WriteConfig persists them together.
		if (captive_enable!=null){
			
			IWSSINI clusterini=null;
			String inifile=null;				
			try {														
				inifile = IWSSInfo.GetWorkPath();
				inifile += "intscan.ini";
				clusterini = new IWSSINI(inifile);
			}catch(Exception e){
				e.printStackTrace();			
			}
			
			clusterini.SetKeyValue("LDAP-Setting","captive_portal",captive_enable);
			clusterini.SetKeyValue("LDAP-Setting","guest_policy",guest_enable);
			clusterini.SetKeyValue("cookie-authentication","enable_domain_cookie",cookie_enable);
			clusterini.WriteConfig(inifile);
			
			//Write Captive Portal Page
			if (captive_enable.equals("yes") && captive_portal_html!=null){
				try{
					String captive_portal_page_path=clusterini.GetKeyValue("LDAP-Setting","captive_portal_page_path");
					String captive_portal_page=IWSSInfo.GetWorkPath()+captive_portal_page_path;
					BufferedWriter output = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(captive_portal_page), "utf-8"));
					
					// the parameter arrives as ISO-8859-1, re-decode it as UTF-8
					String decoded_input_value =new String(captive_portal_html.getBytes("ISO-8859-1"),"utf-8");
					output.write(decoded_input_value);
					
					output.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}		
		
		
		if (operation.equals("save")) {
			
			String[] IP = request.getParameterValues("ip");
			String[] port = request.getParameterValues("port");
			sess.setServerlist(new ServerListType());
			
			if(IP != null){
				// Only the first server is read, or the first two when the "enable" parameter is
				// present. For example, with enable set, ip=[a,b] and port=[389,636] give two
				// servers; a non-numeric port makes parseInt throw.
				int length = request.getParameter("enable") != null ? 2 : 1;
				for (int i = 0; i < length; ++i){
					ServerType server = addServer( IP[i], Integer.parseInt(port[i]));
					sess.getServerlist().getServer().add(server);
				}
			}
						
			// The server list is set before createObject so the relationship type can be applied
			// to it; the domain is then stored and the INI rebuilt from the new list.
			createObject(request,sess);
			modifyDomain(sess);
			modifyDomain();

			response.sendRedirect("/http_config_user_idetification.jsp");
		} else if(operation.equals("delDomain")){			
			String domainID = request.getParameter("domainID");		
			// The id is passed to the handler as the raw request string, without parsing.
			delDomain(domainID);
			modifyDomain();
			
			response.sendRedirect("/http_config_user_idetification.jsp");
		} else if (operation.equals("add")){
						
			String[] IP = request.getParameterValues("ip");
			String[] port = request.getParameterValues("port");
			sess.setServerlist(new ServerListType());
			
			if(IP != null){
				int length = request.getParameter("enable") != null ? 2 : 1;
				for (int i = 0; i < length; i++){
					ServerType server = addServer( IP[i], Integer.parseInt(port[i]));
					sess.getServerlist().getServer().add(server);
				}
			}
						
			createObject(request,sess);				// initialize Domain Object info			
			addDomain(sess);						// Add domain to the list
			modifyDomain();

			response.sendRedirect("/http_config_user_idetification.jsp");			
		}else{
			// unknown operation: just restart the daemons
			AuthItemController.restartDaemons();			
			response.sendRedirect("/http_config_user_idetification.jsp");
		}
	}
	
	/******************************************************************
	 * add server object to domain object
	 *****************************************************************/
	private ServerType addServer( String ip,int port){
		ServerType server = new ServerType();
		server.setAddress(ip);
		server.setPort(port);
		return server;
	}
	
	/******************************************************************
	 * Add a new domain
	 * errors are printed to the error stream
	 * @param DomainType - the parameter is the domain object which is ready to be added
	 *****************************************************************/
	private void addDomain(DomainType domain) {
		try {
			// Exceptions are printed and swallowed, so the caller still runs modifyDomain() and
			// redirects.
			dhandler.postDomainType( domain);
		} catch (ServletException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}	
	
	/******************************************************************
	 * Convert parameter into a domain obejct
	 * for edit and commit , we have the domain id , otherwise
	 * we will set vendor id based on it's serverType
	 * finally we set the server list relationship type if one is given.
	 *****************************************************************/
	private void createObject(HttpServletRequest request,DomainType type) {
		String id = request.getParameter( "did");
		String dbn = request.getParameter( "name");
		String serverType = request.getParameter( "serverType");
		String relationship = request.getParameter( "relationship");
		String server = request.getParameter( "server");
		String pw = request.getParameter( "pw");
		String mode =request.getParameter( "mode");
		String realm = request.getParameter( "realm");
		String domain = request.getParameter( "domain");
		String adminServer = request.getParameter( "adminServer");
		String portNumber = request.getParameter( "portNumber");
		String ldaps_mode = request.getParameter( "ldaps_mode");				
		// The "server" parameter is stored as the administrator and "name" as the base DN; the
		// domain mode is always advanced, while the "mode" parameter only sets the auth info mode
		// below.
		type.setAdministrator( server);
		type.setBdn( dbn);
		type.setPassword( pw);
		type.setMode( DomainList.DomainMode.advanced.toString());
		
		
		// The LDAPS mode is left unset when the parameter is absent.
		if( ldaps_mode != null) {
			type.setLdapsMode( Integer.parseInt( ldaps_mode));
		}
		
		// An existing domain (did present) keeps its ID and vendor from the request. A new one
		// takes its vendor from the Vendor enum by the ordinal in serverType, so "0" selects the
		// first constant.
		if ( id != null){
			// item to be modified
			type.setID( Integer.parseInt( id));				// domain id
			type.setVendor( request.getParameter( "vendor"));		// vendor id			
		}else{
			type.setVendor( DomainList.Vendor.values()[ Integer.valueOf( serverType).intValue()].toString());			
		}
		
		AuthInfoType info = new AuthInfoType();
		info.setMode( mode );
		// Kerberos KDC details are attached only in kerberos mode; every other mode clears the
		// advanced info.
		if ( info.getMode().equals( "kerberos")){
			AuthAdvancedInfoType advance = new AuthAdvancedInfoType();
			advance.setDomain( domain);
			advance.setKdcPort( portNumber);
			advance.setRealm( realm);
			advance.setKdcServer( adminServer);
			info.setAdvancedInfo( advance);
		}
		else {
			info.setAdvancedInfo( null);
		}
		type.setAuthinfo( info);
		
		if( type.getServerlist() != null && relationship != null) {
			// A value of "1" means failover and any other value means roundrobin.
			type.getServerlist().setRelationship( relationship.equals( "1") ? "failover" : "roundrobin");
		}	
	}
	
	
	/******************************************************************
	 * delete a domain by its id
	 *****************************************************************/
	private void delDomain( String id) {
		dhandler.deleteDomain( id);
	}
	
	
	/******************************************************************
	 * Edit a domain
	 * this function is useble while we modify a domain object
	 *****************************************************************/
	private void modifyDomain(DomainType domain) {
		try {
			// Updates the stored domain; failures are printed and swallowed, just as in addDomain.
			dhandler.putDomainType( domain);
		} catch (ServletException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	/******************************************************************
	 * @param String Parameter name
	 * get a parameter from the request with parameter name
	 *@return result of getting parameter
	 *****************************************************************/
	private String getParam( String param) {
		// Returns null when no request has been stored yet or when no name is given.
		if ( request != null) {
			if ( param != null) {
				return request.getParameter( param);
			}
		}
		return null;
	}
	
	// update intscan.ini and the LDAP settings after the domain list changed
	private void modifyDomain()	throws ServletException, IOException {
				
		DomainInfo infos = null;
		List<DomainType> list;
		
		IWSSINI clusterini=null;
		String inifile=null;				
		try{			
			inifile = IWSSInfo.GetWorkPath();
			inifile += "intscan.ini";
			clusterini = new IWSSINI(inifile);
		}catch (Exception e){
			e.printStackTrace();
		}				
		// These defaults are what gets sent to TransparentAuthHandler when no Microsoft domain
		// exists.
		String userName="";
		String ps="";
		String windows_client="ignore";
		String dc_query="ignore";
				
		infos = DomainHandler.getInstance().getAllDomains();
		list = infos.getDomain();
		if(list.size() > 0){		// at least one domain
			
			// Only the first domain whose vendor starts with "Microsoft" is used; its
			// administrator and password become the transparent-auth credentials, and the loop
			// breaks after it.
			for( DomainType type:list) {
				if( ! type.getVendor().startsWith( "Microsoft")) {
					continue;
				}				
				userName = type.getAdministrator();
				ps = type.getPassword();
				// saveDC is called with empty values and "false" flags; a result of 1 sets
				// windows_client and dc_query to "ignore".
				int saveSuccess = AuthItemController.saveDC("", "", "", "false","false");
				if (saveSuccess ==1){
					windows_client = "ignore";
					dc_query = "ignore";	
				}
				break;
			}
			// Solution "3" is written whenever at least one domain exists, and "1" when the list
			// is empty.
			clusterini.SetKeyValue("user-identification","user_identification_solution","3");
		}else{	// no domain exist
			clusterini.SetKeyValue("user-identification","user_identification_solution","1");
			// close LDAP , so we update LDAP setting
			String inifile2=null;
			IWSSINI clusterini2=null;
			try {											
				inifile2 = IWSSInfo.GetWorkPath();
				inifile2 += "commonldap/LdapSetting.ini";
				clusterini2 = new IWSSINI(inifile2);
			}catch(Exception e){
				e.printStackTrace();				
			}
			// update Ldap setting			
			clusterini2.SetKeyValue("General","LdapMode","none");			
			clusterini2.WriteConfig(inifile2);									// write to config
			
			TransparentAuthHandler.getInstance().empty();
			DomainHandler.getInstance().deleteAllServer();
		}
						
		// NTLM is "yes" only when every domain's vendor starts with "Microsoft"; an empty list
		// also gives "yes", while one Microsoft domain plus one other gives "no".
		boolean NTLM = true;
		for( DomainType type:list) {
			if( ! type.getVendor().startsWith( "Microsoft")) {
				NTLM = false;
				break;
			}
		}
		clusterini.SetKeyValue("LDAP-Setting","NTLM", NTLM ? "yes" : "no");		
		clusterini.WriteConfig(inifile);
				
		// The daemons are restarted after both INI files and the auth settings are written, so
		// they pick up the new configuration.
		TransparentAuthHandler.getInstance().putSetting(windows_client, dc_query,userName,ps);
		AuthItemController.restartDaemons();		
	}		
}
