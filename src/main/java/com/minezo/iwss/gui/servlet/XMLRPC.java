/*
 * Applies a form of HTTPS certificate-checking switches to the intscan.ini configuration file.
 * processRequest checks the login and loads the file from the work path. Each of the six request
 * parameters that is present goes to setKeyValue, which writes yes or no under the https-scanning
 * section and records an audit entry. Parameters missing from the request leave their keys
 * untouched. After all six checks, the file is written once, an optional daemon action runs, and
 * the browser is redirected.
 */
package com.minezo.iwss.gui.servlet;

import com.minezo.iwss.gui.AuditTrailLogger;
import com.minezo.iwss.gui.DaemonAction;
import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSJNI;
import com.minezo.iwss.gui.IWSSUtil;
import com.minezo.iwss.gui.Validation;

import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class XMLRPC extends HttpServlet {
   private String[] m_iwssParams =
   {
	   "cert_validation",
	   "deny_cnurl_mismatch",
	   "allow_wildcard_cert",
	   "deny_expired_cert",
	   "verify_cert_chain",
	   "check_crl_revoke"
   };

   public void init(ServletConfig config) throws ServletException {
      super.init(config);
   }

   public void destroy() {
   }

   protected void processRequest(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {	   
	  // Any result other than 1 from CheckUser sends the browser to the logon page before the
	  // configuration file is read or changed.
	  if (Validation.CheckUser(request, response) != 1) {
		    response.sendRedirect("/logon.jsp");
		    return;
	  }
      
	  String fromurl = request.getParameter("fromurl");
      String nothing = "";
      String WorkPath =nothing;
      String location_file_ini =nothing;
      IWSSINI ini=null;
      // The work path goes through CheckPathEndSlash before the file name is appended to it, and
      // no separator is added at this step.
      WorkPath = IWSSUtil.CheckPathEndSlash(IWSSJNI.GetWorkPath());
      location_file_ini = WorkPath + "intscan.ini";
      
      try{
    	  ini = new  IWSSINI(location_file_ini);
      }
      catch(Exception e){
    	  // If the file cannot be loaded, the method returns without a redirect or a body, and no
    	  // setting is changed.
    	  return;
      }
      
      
      // All six keys live in this one section. yesLogEntry, noLogEntry and iniKey are reassigned
      // inside each block before its setKeyValue call, so every block must set all three first.
      String httpsSect = "https-scanning";
      String yesLogEntry =nothing;
      String noLogEntry =nothing;
      String requestParam =nothing;
      String iniKey =nothing;
      Hashtable configs= new Hashtable();
      
      //(1)
      //jsp parameter : cert_validation, section : https-scanning, key: cert_validation_enable
      requestParam = request.getParameter("cert_validation");      
      //If present.
      if(requestParam != null){
    	  yesLogEntry ="Enable the Certificate Verification";
    	  noLogEntry ="Disable the Certificate Verification";
    	  iniKey ="cert_validation_enable";
          // A present parameter of any value becomes an explicit yes or no key. A request that
          // carries only cert_validation=no changes cert_validation_enable and nothing else.
          setKeyValue(request, requestParam, ini,  httpsSect, iniKey, yesLogEntry, noLogEntry);          
          configs.put("cert_validation",requestParam);
      }    
      
    //(2)
      //jsp parameter : deny_cnurl_mismatch, section : https-scanning, key: deny_cnurl_mismatch_enable
      requestParam = request.getParameter("deny_cnurl_mismatch");     
      //If present.
      if(requestParam != null){
    	  yesLogEntry ="Deny Certificates where the CommonName does not match the URL";
    	  noLogEntry ="Accept Certificates where the CommonName does not match the URL";
    	  iniKey ="deny_cnurl_mismatch_enable";
          setKeyValue(request, requestParam, ini,  httpsSect, iniKey, yesLogEntry, noLogEntry);         
          configs.put("deny_cnurl_mismatch",requestParam);
      }      
      
    //(3)
      //jsp parameter : allow_wildcard_cert, section : https-scanning, key: allow_wildcard_cert_enable
      requestParam = request.getParameter("allow_wildcard_cert");
      //If present.
      if(requestParam != null){
    	  yesLogEntry ="Allow Wildcard-Certificates";
    	  noLogEntry ="Do not allow Wildcard-Certificates";
    	  iniKey ="allow_wildcard_cert_enable";
          setKeyValue(request, requestParam, ini,  httpsSect, iniKey, yesLogEntry, noLogEntry);          
          configs.put("allow_wildcard_cert",requestParam);
      }
      
    //(4)
      //jsp parameter : deny_expired_cert, section : https-scanning, key: deny_expired_cert_enable
      requestParam = request.getParameter("deny_expired_cert");
      //If present.
      if(requestParam != null){
    	  yesLogEntry ="Deny expired or wrong purpose certificates";
    	  noLogEntry ="Accept expired or wrong purpose certificates";
    	  iniKey ="deny_expired_cert_enable";
          setKeyValue(request, requestParam, ini,  httpsSect, iniKey, yesLogEntry, noLogEntry);          
          configs.put("deny_expired_cert",requestParam);
      }
      
    //(5)
      //jsp parameter : verify_cert_chain, section : https-scanning, key: verify_cert_chain_enable
      requestParam = request.getParameter("verify_cert_chain");
      //If present.
      if(requestParam != null){
    	  yesLogEntry ="Verify entire certificate chain";
    	  noLogEntry ="Do not verify entire certificate chain";
    	  iniKey ="verify_cert_chain_enable";
          setKeyValue(request, requestParam, ini,  httpsSect, iniKey, yesLogEntry, noLogEntry);          
          configs.put("verify_cert_chain",requestParam);
      }
      
    //(6)
      //jsp parameter : check_crl_revoke, section : https-scanning, key: check_crl_revoke_enable
      requestParam = request.getParameter("check_crl_revoke");
      //If present.
      if(requestParam != null){
    	  yesLogEntry ="Enable certificate Revocation check by CRL";
    	  noLogEntry ="Disable certificate Revocation check by CRL";
    	  iniKey ="check_crl_revoke_enable";
          setKeyValue(request, requestParam, ini,  httpsSect, iniKey, yesLogEntry, noLogEntry);          
          configs.put("check_crl_revoke",requestParam);
      }
      
      // The file is written once, after all six blocks, with whichever keys were set above.
      ini.WriteConfig(location_file_ini);
      
      int daemon_action=0;
	  //parameter1: daemonaction
	  if (request.getParameter("daemonaction")!=null){
		  // The daemonaction value must be a decimal integer, or NumberFormatException is thrown;
		  // by then the file has already been written. A value of 0 takes no action.
		  daemon_action = (new Integer(request.getParameter("daemonaction"))).intValue();
		  if (daemon_action !=0){
			  DaemonAction.TakeAction(daemon_action);
		  }		  
	  }
	  // Only a URL that IsLocalUrl accepts is used as the redirect target. Anything else goes to
	  // the site root.
	  if (IWSSUtil.IsLocalUrl(fromurl)) {
		  response.sendRedirect(fromurl);
	  } else {
		  response.sendRedirect("/");
	  }
      return;
   }

   //write to log and set key-value.
   protected void setKeyValue(HttpServletRequest request,String param,IWSSINI intscan,String section, String key,String yesEntry, String noEntry)
	   throws ServletException, IOException {
	   
	   // Only a case-insensitive match of yes stores yes. Any other value, such as no, on or an
	   // empty string, stores no and picks the no log text. For example, YES gives yes and true
	   // gives no.
	   String logEntry ="";
	   
	   //set
	   if(param.compareToIgnoreCase("yes") == 0){
		   intscan.SetKeyValue(section,key, "yes");
		   logEntry = yesEntry;		   
	   }
	   else{
		   intscan.SetKeyValue(section,key, "no");
		   logEntry = noEntry;
	   }
	   
	   //Write Log
	   try {
			// Logging runs after the key is set, and its exceptions are caught and printed. A
			// logging error therefore neither stops nor reverses the setting.
			AuditTrailLogger.getInstance().log(request, logEntry);
			System.out.println(logEntry);
		} catch (Exception e) {
			System.out.println("CertVerification Error in Audit Log: " + e.getMessage());
		}	
	   
   }
   
   // <editor-fold defaultstate="collapsed" desc="HttpServlet methods. Click on the + sign on the left to edit the code.">
   /** Handles the HTTP <code>GET</code> method.
    * @param request servlet request
    * @param response servlet response
    */
   protected void doGet(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {
      // GET and POST both run processRequest, so the form works with either method.
      processRequest(request, response);
   }

   /** Handles the HTTP <code>POST</code> method.
    * @param request servlet request
    * @param response servlet response
    */
   protected void doPost(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {
      processRequest(request, response);
   }
   // </editor-fold>
}
