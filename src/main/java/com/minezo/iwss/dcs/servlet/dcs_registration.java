/*
 * Registers this host with a remote server, or unregisters it, for a logged-in user, then
 * redirects back to the fromurl page with an error string appended. processRequest first rejects a
 * registration whose resolved IP and port match an entry in the submitted ipstr/portstr list. It
 * then builds a signed query and sends it through connectDCS as an HTTP GET to the cgiReqReceiver
 * endpoint. The query carries UID, computer, IP, product, a notify URL pointing at the cgiLog
 * servlet, AUTH, a message code and a timestamp. A reply of "0" saves the submitted list through
 * updatedcslist. A reply of "30" during registration triggers an unregister followed by a fresh
 * register, and other replies become text from DCSUtil.GetRegisterError.
 */
package com.minezo.iwss.dcs.servlet;

import com.minezo.iwss.gui.DCSUtil;
import com.minezo.iwss.gui.DaemonAction;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.IWSSJNI;
import com.minezo.iwss.gui.IWSSUtil;
import com.minezo.iwss.gui.SecurityConfig;
import com.minezo.iwss.gui.Validation;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Date;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class dcs_registration extends HttpServlet {
	
   /** 
    * Initializes the servlet.
    */
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }
    
    /** 
    * Destroys the servlet.
    */
    public void destroy() {
    }
    
   /**
    * A null guid counts as registered. Otherwise the guid is matched case-insensitively against
    * every guidstr parameter value, and if that parameter is absent the result is false.
    */
   private boolean IsRegisteredonIWSS(HttpServletRequest request, String guid)
   {
	   String[] existed_guid = request.getParameterValues("guidstr");
	   
	   if (guid == null) {
		   return true;
	   }
	   
	   if ( (existed_guid == null) || (existed_guid.length < 1) )  return false;
	   for (int i=0;i<existed_guid.length;i++)
	   {  
		   if (existed_guid[i].compareToIgnoreCase(guid) == 0)
		   {
			   return true;
		   }
	   }
	   return false;
   }
   
   /**
    * Resolves a host name to its textual address. An IP string or an unresolvable name comes back
    * unchanged, and null becomes an empty string, so a string is returned in each case.
    */
   private String GetDCSIP(String input_dcshost) {
	   if (input_dcshost == null) return "";
	   if (IWSSUtil.IsIP(input_dcshost) == false) {
			String dcs_host = input_dcshost;
			try {
				InetAddress dcs_addr = InetAddress.getByName(dcs_host);
				String dcs_ip = dcs_addr.getHostAddress();
				return dcs_ip;
			}
			catch(UnknownHostException uhe1) {
				System.out.println("dcs_registration.GetDCSIP():"+uhe1.toString());
				return input_dcshost;
			}
		}
		else {
			return input_dcshost;
		}
   }
   
   /**
    * Compares the submitted ipaddr and portnumber with the existing entries, given as the parallel
    * arrays ipstr and portstr. Names are resolved on both sides, so a host name and its address
    * count as the same server. Each side is joined as address, a space, then port, and compared
    * case-insensitively. Missing parameters or an unresolvable submitted host return false, so
    * such input is not reported as a duplicate.
    */
   private boolean IsDuplicatedDCSServer(HttpServletRequest request) {
	   String[] ipstr = request.getParameterValues("ipstr");
	   String[] portstr = request.getParameterValues("portstr");
	   if ( (ipstr == null) || (portstr == null) || (ipstr.length < 1)||(portstr.length < 1) )  return false;
	   
	   String input_ipstr = request.getParameter("ipaddr");
	   String input_portnumber = request.getParameter("portnumber");
	   String input_ip = "";
	   String input_host = "";
	   
	   if ((input_ipstr == null)||(input_portnumber == null)) return false;
	   
	   if (IWSSUtil.IsIP(input_ipstr) == false) {
			input_host = input_ipstr;
			try {
				InetAddress dcs_addr = InetAddress.getByName(input_host);
				input_ip = dcs_addr.getHostAddress();
			}
			catch(UnknownHostException uhe1) {
				System.out.println("dcs_registration: "+uhe1.toString());
				return false;
			}
		}
		else {
			input_ip = input_ipstr;
		}
	   
	   // portstr is read at the same index, so it must be at least as long as ipstr. An existing
	   // entry whose host fails to resolve is skipped and the scan continues.
	   for (int i=0;i<ipstr.length;i++)
	   {  
		   if (IWSSUtil.IsIP(ipstr[i]) == false) {
				try {
					InetAddress dcs_addr = InetAddress.getByName(ipstr[i]);
					String tmpipport = dcs_addr.getHostAddress()+" "+portstr[i];
					
					if ( tmpipport.compareToIgnoreCase(input_ip+" "+input_portnumber) == 0) {
						return true;
					}
				}
				catch(UnknownHostException uhe1) {
					System.out.println("dcs_registration: existed dcs host"+ipstr[i]+": "+uhe1.toString());
				}
		   }
		   else {
			   String tmpipport = ipstr[i]+" "+portstr[i];
			   if ( tmpipport.compareToIgnoreCase(input_ip+" "+input_portnumber) == 0) {
					return true;
				}
		   }
	   }
	   return false;
   }
   
   /**
    * Writes the server list held in the request parameters to the config file named by the
    * DCS/dcs_list key. It then runs the daemonaction parameter through DaemonAction when that
    * value is nonzero. Any exception, including a non-numeric daemonaction, is logged and
    * swallowed, so the caller still redirects.
    */
   private void updatedcslist(HttpServletRequest request) {
	   try {
		   SecurityConfig serverlist = new SecurityConfig(IWSSInfo.GetKeyValue("DCS", "dcs_list"), 3);
		   serverlist.WriteConfig(request);
		   int daemon_action = 0;
		   if (request.getParameter("daemonaction") != null) {
		   	daemon_action = Integer.parseInt(request.getParameter("daemonaction"));
		   	IWSSUtil.UI_out_println("daemon action: "+daemon_action);
		   	if (daemon_action != 0){
		   		DaemonAction.TakeAction(daemon_action);
		   	}
		   }
	   }
	   catch(Exception e) {
		   System.out.println("Exception from updatedcslist(request): "+e.toString());
	   }
   }
   
   /**
    * Works like the one-argument form but also hands the guid to WriteConfig. It is used after a
    * successful registration, while the delete paths use the form without a guid.
    */
   private void updatedcslist(HttpServletRequest request, String guid) {
	   try {
		   SecurityConfig serverlist = new SecurityConfig(IWSSInfo.GetKeyValue("DCS", "dcs_list"), 3);
		   serverlist.WriteConfig(request, guid);
		   int daemon_action = 0;
		   if (request.getParameter("daemonaction") != null) {
		   	daemon_action = Integer.parseInt(request.getParameter("daemonaction"));
		   	IWSSUtil.UI_out_println("daemon action: "+daemon_action);
		   	if (daemon_action != 0){
		   		DaemonAction.TakeAction(daemon_action);
		   	}
		   }
	   }
	   catch(Exception e) {
		   System.out.println("Exception from updatedcslist(request,guid): "+e.toString());
	   }
   }
   
   /**
    * Opens the URL and reads the reply body into a String in 1000-byte reads, using the platform
    * default charset. Any exception yields "genericerror", which processRequest treats as an error
    * key of its own.
    */
   private String connectDCS(String inputurlstr) {
	   String retstr="";
	   try{
		   IWSSUtil.UI_out_println(inputurlstr);
		   URL myurlstr = new URL(inputurlstr);
		   
		   HttpURLConnection myurlcon = null;
		   {
			   myurlcon = (HttpURLConnection) myurlstr.openConnection();
		   }
		   
		   if (myurlcon !=null) {
			   myurlcon.connect();
			   java.io.InputStream myinputstream = myurlcon.getInputStream();
			   int totalread = 0;
			   byte[] inputbyte = new byte[1000];
			   
			   int len = myinputstream.read(inputbyte,0,1000);
			   totalread = len;
			   retstr  = new String(inputbyte, 0, len);
			   
			   // Reading goes on only while a read fills the whole buffer, so any shorter read is
			   // taken as the end of the body.
			   while(len == 1000) {
				   len = myinputstream.read(inputbyte,0,1000);
				   totalread = totalread + len;
				   retstr  = retstr + new String(inputbyte, 0, len);
			   }
			   myinputstream.close();
			   myurlcon.disconnect();
		   }
		   else {
			   IWSSUtil.UI_out_println("Could not create http url connection.");
			   retstr = "genericerror";
		   }
	   }
	   catch(Exception e) {
		   System.out.println("dcs_registration.connectDCS(): "+e.toString());
		   retstr = "genericerror";
	   }
	   return retstr;
   }
   
    /** 
    * Processes requests for both HTTP <code>GET</code> and <code>POST</code> methods.
    * @param request servlet request
    * @param response servlet response
    */
	protected void processRequest(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {
		// Users that Validation.CheckUser does not accept are sent to the logon page before any
		// parameter is read.
		if (Validation.CheckUser(request, response) != 1) {
		  response.sendRedirect("/logon.jsp");
		  return;
		}
		String computername="localhost";
		String ipstr = "localhost";
		// Whatever error text is appended to this base becomes the query string of the final
		// redirect.
		String wherefrom = request.getParameter("fromurl")+"?";
		String wherefromqs = "";
		// 0x3e9 is sent for registration and 0x3ea when op is "delete". The value travels as
		// Message and also feeds the AUTH hash.
		int isregistration = 0x3e9;
		
		//get local computer info
		try{
			InetAddress local_addr = InetAddress.getLocalHost();
			computername = local_addr.getHostName();
			ipstr = local_addr.getHostAddress();
			Date cur_time = new Date();
			// Seconds since the epoch. The same timestamp is reused for every request in this
			// call, including the unregister and re-register retries.
			long timestamp = cur_time.getTime() / 1000;
			
			// A missing op parameter throws here, and the outer catch turns that into the generic
			// error.
			if (request.getParameter("op").compareToIgnoreCase("delete") == 0)
			{
				isregistration = 0x3ea;
			}
			// Only registration is checked for duplicates, so deleting a listed server is not
			// blocked by its own entry.
			if ( (isregistration == 0x3e9)&&(IsDuplicatedDCSServer(request))) {
				IWSSUtil.UI_out_println("duplicated with current one");
				wherefromqs = DCSUtil.GetRegisterError("error30");
				wherefromqs = URLEncoder.encode(wherefromqs);
				response.sendRedirect(wherefrom+wherefromqs);
				return;
			}
			
			String productname = "IWSS";
			String productversion = "2.5";
			String authstr = "";
			String protocolstr = "http";
			String portnum = "1812";
			String guid = "";
			protocolstr = IWSSInfo.GetKeyValue("http","iscan_web_protocol");
			portnum = IWSSInfo.GetKeyValue("http","scan_before_deliver_server");
			
		// An absent or empty setting falls back to http and port 1812.
		if( (protocolstr == null) || (protocolstr.compareToIgnoreCase("") == 0) ) {
			protocolstr = "http";
		}
		if( (portnum == null) || (portnum.compareToIgnoreCase("") == 0) ) {
			portnum = "1812";
		}
			
		// Only the text after the last colon is kept, so "host:1812" becomes "1812". A value with
		// no colon stays whole because lastIndexOf returns -1.
		int colonLastIndex = portnum.lastIndexOf(":");
		portnum = portnum.substring(colonLastIndex+1);
		
		// The remote server is told to call back the cgiLog servlet at this host's address and web
		// port, which is where its signed reports arrive.
		String notifyurl = protocolstr+"://"+ipstr+":"+portnum+"/servlet/com.minezo.iwss.dcs.servlet.cgiLog";
		String inputurlstr_start = "http://"+request.getParameter("ipaddr")+":"+request.getParameter("portnumber")+"/DCS/cgiReqReceiver.exe?";
		guid = request.getParameter("guid");

		// When no guid is supplied, IWSSJNI.GetDCSGUID derives one from this computer's name, the
		// resolved server address and the port.
		if ( (guid == null)||(guid.compareToIgnoreCase("")==0))
		{
			if (request.getParameter("ipaddr") != null) {
				String dcsipaddr = GetDCSIP(request.getParameter("ipaddr"));
				guid = IWSSJNI.GetDCSGUID(computername,dcsipaddr,request.getParameter("portnumber"));
			}
			else {
				guid = "";
			}
		}
		
		//build the authstr:
		authstr = IWSSJNI.GetMD5AUTH(isregistration,computername, timestamp);
		
		//build the input string:
		String inputurlstr = "";
		// The whole parameter string, separators included, is URL-encoded as one piece and
		// appended after the endpoint's '?', so '&' and '=' travel percent-encoded.
		inputurlstr = inputurlstr + "UID="+guid;
		inputurlstr = inputurlstr + "&Computer="+computername+"&IP="+ipstr;
		inputurlstr = inputurlstr + "&ProductName="+productname+"&ProductVersion="+productversion;
		inputurlstr = inputurlstr + "&NotifyURL="+notifyurl+"&AUTH="+authstr+"&Message="+isregistration+"&Timestamp="+timestamp;
		inputurlstr = URLEncoder.encode(inputurlstr);
		inputurlstr = inputurlstr_start+inputurlstr;
		
		String inputcontent = "";
		inputcontent = connectDCS(inputurlstr);
		
		IWSSUtil.UI_out_println("return content:"+inputcontent);
		
		if ( inputcontent != null) {
			inputcontent = inputcontent.trim();
		}
		
		// A trimmed reply of "0" means success. Registration then stores the list with the guid
		// and deletion stores it without one, leaving wherefromqs empty so the redirect carries no
		// error.
		if (inputcontent.trim().compareToIgnoreCase("0") == 0) { //success
			if (isregistration == 0x3e9)
			{
				updatedcslist(request, guid);
			}
			else if (isregistration == 0x3ea)
			{
				updatedcslist(request);
			}
		}
		else if ((isregistration == 0x3e9) && (inputcontent.trim().compareToIgnoreCase("30") == 0))
		{
			//try first to unregister
			authstr = IWSSJNI.GetMD5AUTH(0x3ea,computername, timestamp);
			// Reply 30 during registration is handled by unregistering with a fresh AUTH for 0x3ea
			// and, if that returns "0", registering again with an AUTH for 0x3e9. Any other reply
			// at either step becomes its error key, so reply "12" maps to "error12".
			inputurlstr ="UID="+guid;
			inputurlstr = inputurlstr + "&Computer="+computername+"&IP="+ipstr;
			inputurlstr = inputurlstr + "&ProductName="+productname+"&ProductVersion="+productversion;
			inputurlstr = inputurlstr + "&NotifyURL="+notifyurl+"&AUTH="+authstr+"&Message="+0x3ea+"&Timestamp="+timestamp;
			inputurlstr = URLEncoder.encode(inputurlstr);
			inputurlstr = inputurlstr_start+inputurlstr;

			inputcontent = connectDCS(inputurlstr);
			IWSSUtil.UI_out_println("return content from unregister:"+inputcontent);
			if ( inputcontent != null) {
				inputcontent = inputcontent.trim();
			}
			if (inputcontent.trim().compareToIgnoreCase("0") == 0){ //success
				IWSSUtil.UI_out_println("return content from re-register:"+inputcontent);
				authstr = IWSSJNI.GetMD5AUTH(0x3e9,computername, timestamp);
				inputurlstr ="UID="+guid;
				inputurlstr = inputurlstr + "&Computer="+computername+"&IP="+ipstr;
				inputurlstr = inputurlstr + "&ProductName="+productname+"&ProductVersion="+productversion;
				inputurlstr = inputurlstr + "&NotifyURL="+notifyurl+"&AUTH="+authstr+"&Message="+0x3e9+"&Timestamp="+timestamp;
				inputurlstr = URLEncoder.encode(inputurlstr);
				inputurlstr = inputurlstr_start+inputurlstr;
				inputcontent = connectDCS(inputurlstr);
				if ( inputcontent != null) {
					inputcontent = inputcontent.trim();
				}
				if (inputcontent.trim().compareToIgnoreCase("0") == 0){ //success
					updatedcslist(request, guid);
				}
				else if (inputcontent.trim().compareToIgnoreCase("genericerror") == 0){
					wherefromqs = DCSUtil.GetRegisterError(inputcontent);
				}
				else {
					wherefromqs = DCSUtil.GetRegisterError("error"+inputcontent);
				}
			}
			else if (inputcontent.trim().compareToIgnoreCase("genericerror") == 0)
			{
				wherefromqs = DCSUtil.GetRegisterError(inputcontent);
			}
			else {
				wherefromqs = DCSUtil.GetRegisterError("error"+inputcontent);
			}
		}
		else if (isregistration == 0x3ea)
		{
			// On delete the list is written even when the reply is not "0", and the reply still
			// becomes the error shown.
			updatedcslist(request);
			if (inputcontent.trim().compareToIgnoreCase("genericerror") == 0) {
				wherefromqs = DCSUtil.GetRegisterError(inputcontent);
			}
			else {
				wherefromqs = DCSUtil.GetRegisterError("error"+inputcontent);
			}
		}
		else {
			// A registration failure other than 30 leaves the stored list unchanged.
			if (inputcontent.trim().compareToIgnoreCase("genericerror") == 0) {
				wherefromqs = DCSUtil.GetRegisterError(inputcontent);
			}
			else {
				wherefromqs = DCSUtil.GetRegisterError("error"+inputcontent);
			}
		}	
		}
		catch(Exception e1) {
			System.out.println("dcs_registration: "+ e1.toString());
			// An exception during delete still writes the list, the same as the failed-reply path.
			if (isregistration == 0x3ea)
			{
				updatedcslist(request);
			}
			wherefromqs = DCSUtil.GetRegisterError("genericerror");
		}
		// Encoded again so the error text forms a single query value after fromurl's '?'.
		wherefromqs = URLEncoder.encode(wherefromqs);
		response.sendRedirect(wherefrom+wherefromqs);
	}
    
    /** 
    * Handles the HTTP <code>GET</code> method.
    * @param request servlet request
    * @param response servlet response
    */
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
        processRequest(request, response);
    }
    
    /** 
    * Handles the HTTP <code>POST</code> method.
    * @param request servlet request
    * @param response servlet response
    */
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
        processRequest(request, response);
    }
    
    /** 
    * Returns a short description of the servlet.
    */
    public String getServletInfo() {
        return "Short description";
    }
}
