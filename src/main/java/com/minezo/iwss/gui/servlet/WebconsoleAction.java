/*
 * Handles the web console settings page: it accepts an uploaded keystore and switches the console
 * between plain HTTP and HTTPS. processRequest sends "upload" to uploadCertFile, which saves the
 * first non-empty file part as keystore.tmp under TOMCAT_HOME, and sends "changeMode" to
 * changeMode. For HTTPS, changeMode checks keystore.tmp (or, if it is absent, the installed
 * keystore) with the posted password through a TmCertAdmin. It then backs up and replaces the
 * keystore, writes a masked audit entry and runs the configtomcat script through exeChgMode. doGet
 * and doPost both swallow every exception that processRequest throws.
 */
package com.minezo.iwss.gui.servlet;

import com.minezo.iwss.certadmin.CertAdmin;
import com.minezo.iwss.certadmin.NoteKeeper;
import com.minezo.iwss.certadmin.TmCertAdmin;
import com.minezo.iwss.gui.AuditTrailLogger;
import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.IWSSUtil;
import com.minezo.iwss.gui.MMCConfigUtil;
import com.minezo.iwss.gui.MessageResourcesMgr;
import com.minezo.iwss.gui.ResourceInfo;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;

public class WebconsoleAction extends HttpServlet {

	private static DateFormat dFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);

	/**
	 * These are internal mode codes for exeChgMode; the script receives "1" for HTTP and "2" for
	 * SSL_PWD, not these numbers.
	 */
	private static final int  HTTP  = 1;	
	private static final int  SSL_ONLY  = 2;	
	private static final int  SSL_PWD  = 3;	

	@Override
	public void init(ServletConfig config) throws ServletException {
	        super.init(config);
	}

	public void destroy() {
	}

	/**
	 * A missing or unknown action writes nothing and sends no redirect.
	 */
	protected void processRequest(HttpServletRequest request, HttpServletResponse response)
	    throws ServletException, IOException, ClassNotFoundException {
	    
	    String action = request.getParameter("action");
	    
	    if (action != null) {
		    if(action.equalsIgnoreCase("upload")){
		    	uploadCertFile(request, response);
		    	
		        response.sendRedirect("/webConsole.jsp");
		    }
		    else if(action.equalsIgnoreCase("changeMode")){
		    	changeMode(request, response);
		    }
	    }
        
	}
	
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
	    try {
	        // Every exception is dropped, so the client gets only what was committed to the
	        // response before it was thrown.
	        processRequest(request, response);
	    } catch (ClassNotFoundException cex) {
	    	
	    } catch (Exception ex) {
	       
	    }
	}
	
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
	    try {
	        processRequest(request, response);
	    } catch (ClassNotFoundException cex) {
	    	
	    } catch (Exception ex) {
	    	
	    }
	}
	
	protected void uploadCertFile(HttpServletRequest request, HttpServletResponse response)throws IOException{
		boolean uploadOK = false;
		String errorMsg = "";

		String tomcatHome = System.getenv("TOMCAT_HOME");
		IWSSUtil.UI_out_println("*** tomcat home = " + tomcatHome);
		try {
			DiskFileUpload upload= new DiskFileUpload();
			// A zero threshold makes every uploaded part go to a temporary file in the repository
			// directory instead of staying in memory.
			upload.setSizeThreshold(0);
			upload.setRepositoryPath(tomcatHome);  
            
			List items=upload.parseRequest(request);
			Iterator iter=items.iterator();
			while(iter.hasNext()) {
				FileItem item=(FileItem)iter.next();
	            // The first file part ends the loop whether it is empty or saved, so later file
	            // parts are ignored; plain form fields are skipped.
	            if(!item.isFormField()){
	            	if(item.getSize()<=0){
	            		errorMsg = MessageResourcesMgr.mrAdmin.getMessage("admin.web_console.errormsg_empty");
	                }
	            	else{
	            		// upload to keystore.tmp
	            		String fName = "keystore.tmp";
	            		// The fixed name means a new upload replaces any pending one, and
	            		// changeMode looks for exactly this file.
	            		File uploadFile = new File(tomcatHome,  fName);
		                 item.write(uploadFile);  
		                 uploadOK = true;  
	            	}	                 			
	            	break;
	             }
	        }
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		
		if(uploadOK){
			System.out.println("upload successfully!");
			response.sendRedirect("/webConsole.jsp?fromUpload=yes");
        } else {
        	// No message set means either no file part arrived or an exception occurred, so the
        	// generic failure text is used.
        	if((errorMsg == "") || (errorMsg.length() == 0)){
        		errorMsg = MessageResourcesMgr.mrAdmin.getMessage("admin.web_console.errormsg_failed");
        	}
        	response.sendRedirect("/webConsole.jsp?fromUpload=yes&errorMessage="+errorMsg);
        }
	}
    	
    /**
     * Returns true only when a CertAdmin can be built and it loads the file with the posted
     * sslPassword; otherwise it appends a URL-encoded reason to errors.
     */
    private static boolean testLoadKeyStoreFile(HttpServletRequest request, File uploadFile, StringBuffer errors)
	{
		String     pwd = request.getParameter("sslPassword");
		
		NoteKeeper keeper = NoteKeeper.make("WebconsoleAction.testLoadKeyStoreFile()");

		CertAdmin  cs = getCertAdmin(keeper);
		if (null == cs) {
			checkKeeper(keeper, errors, "Failed to create CertAdmin - check log.");
			return false;
		}

		if (null == cs.loadKeyStoreFile(keeper, uploadFile, pwd)) {
			checkKeeper(keeper, errors, "Failed to load KeyStore, please go back to check it.");
			return false;
		}
		
		return true;
	}
    	
    /**
     * Returns null when the base directory is missing or when the keeper has recorded problems
     * after construction; the language comes from intscan.ini.
     */
    private static CertAdmin getCertAdmin(NoteKeeper keeper)
	{
		String basedir = getJavascanBaseDir();
		if (null == basedir) {
			IWSSUtil.UI_err_println("WebconsoleAction: Javascan base directory config value \"jscan.base_dir\" is not defined"); 
			return null;
		}
		
	        TmCertAdmin admin = TmCertAdmin.make(keeper, new File(basedir), getIntscanCommonLang(), true);
	        if (0 != keeper.problems()) {
		      	IWSSUtil.UI_err_println("WebconsoleAction: Problems encountered loading certificates:\n" + keeper.toString());
			return null;
		}
		
        return (CertAdmin)admin;
	}
				
    /**
     * Reads jscan.base_dir from the Jscan section of the Javascan .dsc file, and returns null if
     * the file cannot be opened or the key is undefined.
     */
    private static String getJavascanBaseDir()
	{
		IWSSINI ini;

		try {
			ini = new IWSSINI(IWSSInfo.GetJavascan_Dsc());
		}
		catch (Exception ex) {
			IWSSUtil.UI_err_println("WebconsoleAction: Exception accessing Javascan plugin .dsc file: " + ex);
			return null;
		}

		String basedir = ini.GetKeyValue("Jscan", "jscan.base_dir");
		if (null == basedir) {
			IWSSUtil.UI_err_println("WebconsoleAction: Javascan base directory config value \"jscan.base_dir\" is not defined"); 
		}
		return basedir;
	}
        
    /**
     * The "en" fallback applies only when the lookup throws; a null returned without an exception
     * is passed through unchanged.
     */
    private static String getIntscanCommonLang()
	{
		String ret = null;
		try {
			ret = IWSSInfo.GetKeyValue("Common", "lang");
		}
		catch (Exception ex) {
			IWSSUtil.UI_err_println("WebconsoleAction: Exception accessing [Common]lang value in intscan.ini: " + ex);
			ret = "en";
		}
		return ret;
	}

    /**
     * Prefers user notes over problems and problems over the default text, then strips, escapes
     * and URL-encodes the result so it can be placed in a redirect query string.
     */
    private static void checkKeeper(NoteKeeper keeper, StringBuffer errors, String defaultErrorMsg)
	{
		String err = (0 != keeper.userNotes())
			? keeper.getUserNotes()
			: ((0 != keeper.problems()) 
				? keeper.getProblems()
				: defaultErrorMsg
			);
		
		err = stripTrailingLineend(err);
		err = MMCConfigUtil.escapeLineends(err);
		err = urlEncode(err);
		errors.append(err);
	}

    private static String urlEncode(String val)
	{
		try { val = URLEncoder.encode(val, "utf-8"); }
		catch (UnsupportedEncodingException ex) {
			// On failure the value is returned unencoded.
			IWSSUtil.UI_err_println("WebconsoleAction: Exception URLEncoding error value using UTF-8: " + ex);
		}
		return val;
	}

    /**
     * Removes at most one trailing "\n" or "\r\n"; for example, "bad\r\n" becomes "bad", "bad\n\n"
     * becomes "bad\n", and a lone trailing "\r" is kept.
     */
    private static String stripTrailingLineend(String val)
	{
		if (0 == val.length()) { return ""; }
		
		int idx = val.length();
		if ('\n' == val.charAt(idx-1)) {
			idx--;
			if ((0 < idx) && ('\r' == val.charAt(idx-1))) { idx--; }
		}
		return val.substring(0, idx);
	}

    protected void changeMode(HttpServletRequest request, HttpServletResponse response)throws IOException{
		String mode = request.getParameter("modeType");
		String  port="";
		if (mode != null) {
			String str_audit_trail = "Tomcat config changed: ";
			if(mode.equalsIgnoreCase("http")){
				port = request.getParameter("httpPort");
				if(port != null)
					port = port.trim();
				
				str_audit_trail += "HTTP port=";
				str_audit_trail += port;
				try {
					AuditTrailLogger.getInstance().log(request, str_audit_trail);
				} catch (Exception e) {}
				
				// The HTTP switch runs without any keystore check.
				exeChgMode(HTTP, port, null);
			}
			else if(mode.equalsIgnoreCase("https")){
				String tomcatHome = System.getenv("TOMCAT_HOME");
				String keyFile = tomcatHome+"/keystore";
				String keyBak = tomcatHome+"/keystore.bak";
				String keyTemp = tomcatHome+"/keystore.tmp";
				String errorMsg="";
				 
				StringBuffer errors = new StringBuffer();
				
			    //Firstly Check keystore.tmp
				File uploadFile = new File(keyTemp);
				 
				boolean iskeytemp = true;
			    // With no pending keystore.tmp, the installed keystore is tested instead, so HTTPS
			    // can be enabled with the existing certificate and a password; iskeytemp records
			    // which file was tested.
			    if((null == uploadFile) || !uploadFile.exists()){
			    	uploadFile = null;

			    	//Check keystore file
			    	uploadFile = new File(keyFile);
			    	if(null == uploadFile){
			    		errorMsg = MessageResourcesMgr.mrAdmin.getMessage("admin.web_console.errormsg_access");
			    		response.sendRedirect("/webConsole.jsp?errorMessage="+errorMsg);
			    		return;	
			    	}
			    	
			    	iskeytemp = false;
			    }
 
			    if (! testLoadKeyStoreFile(request, uploadFile, errors)) {
			    	 
			    	 errorMsg = errors.toString();
					 if((errorMsg == "") || (errorMsg.length() == 0)){
						 errorMsg = MessageResourcesMgr.mrAdmin.getMessage("admin.web_console.errormsg_keystore");
					 }
					 // Only the temporary file is deleted on failure, so the installed keystore is
					 // never removed by a rejected upload.
					 if(iskeytemp)
						uploadFile.delete();
					 
					 response.sendRedirect("/webConsole.jsp?errorMessage="+errorMsg);
					 return;
				}
			    			     
				//copy keystore to keystore.bak
				exeCmd("cp "+keyFile+" "+keyBak);
				//move temp file to keystore 
				exeCmd("mv "+keyTemp +" "+keyFile);
								
				port = request.getParameter("sslPort");

				String pwd = request.getParameter("sslPassword");
				if(pwd != null)
					pwd = pwd.trim();
				else
					pwd = "\"\"";
				
				String pwd_hidden = "******";
				
				str_audit_trail += "HTTPS port=";
				str_audit_trail += port;
				str_audit_trail += " password=";
				// Only the mask is written to the audit trail, never the password.
				str_audit_trail += pwd_hidden;
				try {
					AuditTrailLogger.getInstance().log(request, str_audit_trail);
				} catch (Exception e) {}
				
				exeChgMode(SSL_PWD, port, pwd);
			}
			else
				response.sendRedirect("/webConsole.jsp");
		}else
			response.sendRedirect("/webConsole.jsp");
	}
    
    /**
     * Builds an argument array: [script, "1", port] for HTTP or [script, "2", port, pwd] for
     * SSL_PWD, so no value is split on spaces. Integer.parseInt throws for a null or non-numeric
     * port, and the catch below then skips the firewall update and the script. The call waits for
     * the script to finish; its exit code is only logged.
     */
    private void exeChgMode(int action, String port, String pwd){
		
		String[] cmdArrayHttp = new String[3];
		String[] cmdArraySsl = new String[4];

		String cmd = "/etc/iscan/AdminUI/configtomcat";

		if(action==HTTP){
			cmdArrayHttp[0] = cmd;
			cmdArrayHttp[1]="1";
			cmdArrayHttp[2]=port;
		}
		else if(action==SSL_PWD){
			cmdArraySsl[0] = cmd;
			cmdArraySsl[1]="2";
			cmdArraySsl[2]=port;
			cmdArraySsl[3]=pwd;
		}

		int rc = -1;
		try {
			//open port before restart tomcat
			IWSSUtil.updateFirewallRule("tomcat", Integer.parseInt(port));
			
			Process cmdp; 
			if(action == HTTP){
				IWSSUtil.UI_out_println("*** change http command str0 ***--> " + cmdArrayHttp[0]);
				IWSSUtil.UI_out_println("*** change http command str1 ***--> " + cmdArrayHttp[1]);
				IWSSUtil.UI_out_println("*** change http command str2 ***--> " + cmdArrayHttp[2]);
				cmdp = Runtime.getRuntime().exec(cmdArrayHttp, null, null);
			}
			else{ //SSL_PWD
				IWSSUtil.UI_out_println("*** change ssl command str0 ***--> " + cmdArraySsl[0]);
				IWSSUtil.UI_out_println("*** change ssl command str1 ***--> " + cmdArraySsl[1]);
				IWSSUtil.UI_out_println("*** change ssl command str2 ***--> " + cmdArraySsl[2]);
				// the password itself is not written to the log
				IWSSUtil.UI_out_println("*** change ssl command str3 ***--> " + "******");
				cmdp = Runtime.getRuntime().exec(cmdArraySsl, null, null);
			}
			
			rc = cmdp.waitFor();
			IWSSUtil.UI_out_println("*** exit value: " + rc);
		} catch ( Exception e ) {
			 System.out.println( "Error from configtomcat command " + e.toString());
		 }		 
	}
  


    public String getServletInfo() {
        return "Short description";
    }
    
    //-- Returns true if the category is in the list.
    private boolean IsChecked(String[] timelist, int category)
    {
            if (timelist == null)
                    return false;

            for (int i = 0; i < timelist.length; i++)
            {
                    if (Integer.parseInt(timelist[i]) == category)
                            return true;
            }       

            return false;
    }	        
  
	//get certification uploaded date and time
	public static String getCertUploadDate(){
		String uploadDate = "";
		String tomcatHome = System.getenv("TOMCAT_HOME");
	 	String certPath = tomcatHome+"/keystore";

		try{
			File cert = new File(certPath);
			if(cert.exists()){
				long dateMill = cert.lastModified();
	            uploadDate = ResourceInfo.GetICUTime(dateMill/1000);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return uploadDate;
	}
	
    private void exeCmd(String command){
		if(command != null){
			try{
				IWSSUtil.UI_out_println("*** exeCmd--> " + command);
			    // The single-string exec splits the command on whitespace and runs it directly
			    // without a shell; the call blocks until the command exits, and the exit code is
			    // only logged.
			    Process cmdp = Runtime.getRuntime().exec( command, null, null);
			    int rc = cmdp.waitFor();
			    IWSSUtil.UI_out_println("*** exit value--> " + rc);
			}catch ( Exception e ) {
				e.printStackTrace();
			 }
		}
	}
}
