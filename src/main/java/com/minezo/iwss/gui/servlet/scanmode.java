/*
 * Saves the scan method chosen in the admin UI after testing the servers it depends on. Mode "1"
 * tests the global server named in intscan.ini. Mode "2" tests the posted local server and, when
 * HA is enabled, a second server. A failing test writes its code to the response and stops before
 * anything is saved. Otherwise the method is written to intscan.ini, mode "2" also records each
 * server's URL and up/down status in local_sps.ini, and the change is audited before daemon
 * actions 1 and 4 run.
 */
package com.minezo.iwss.gui.servlet;

import com.minezo.iwss.gui.AuditTrailLogger;
import com.minezo.iwss.gui.DaemonAction;
import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.IWSSJNI;
import com.minezo.iwss.gui.Validation;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class scanmode extends HttpServlet {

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
     * Processes requests for both HTTP <code>GET</code> and <code>POST</code> methods.
     * @param request servlet request
     * @param response servlet response
     */
    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

    	
    	if (Validation.CheckUser(request, response) != 1){
		    response.sendRedirect("/logon.jsp");
		    return;
		}
	
    	int ret=0;
    	int ret2=0;
    	String fromurl=request.getParameter("fromurl");
    	String scan_mode= request.getParameter("scan_method");
    	String enable_sps_ha= request.getParameter("enable_sps_ha");
    	String sps_server= request.getParameter("sps_server");
    	String ha_server=request.getParameter("ha_server");
    	String file_path="";
    	System.out.println("fromurl="+fromurl);
    	System.out.println("scanmode :scan_mode="+scan_mode);
    	// Values other than "1" and "2" skip testing and go straight to saving.
    	if (scan_mode.equals("1")){
        	ret = doTestConnection(request, response);
        	if (ret != 0) {
        		// doTestConnection already wrote its result to the response, so on failure the
        		// same code appears twice in the body.
        		response.getWriter().print(ret);	//response failure to javascript
        		return;
        	}
    	}else if(scan_mode.equals("2")){
    		 ret = doTestLocalSPS(request, response, sps_server);
    		 if(enable_sps_ha.equals("1")){
    			 ret2 = doTestLocalSPS(request, response, ha_server);
    			 // With HA enabled, saving stops only when both servers fail, and the primary's
    			 // code is echoed. For example, primary 2 and HA 0 still saves, with the primary
    			 // marked down.
    			 if((ret != 0) && (ret2!=0)){
    				 response.getWriter().print(ret);	//response failure to javascript
    				return;
    			 }
    		 }else{
    			 if (ret != 0) {
	        		response.getWriter().print(ret);	//response failure to javascript
	        		return;
	        	}
    		 }
    	}
    	
    	
		try {
			file_path = IWSSInfo.GetWorkPath()+"intscan.ini";
			IWSSINI inip = new IWSSINI(file_path);	
			inip.SetKeyValue("Scan-configuration","scan_method",scan_mode);
			
			if(scan_mode.equals("2")){
				String file_path2 = IWSSInfo.GetWorkPath();
				file_path2 = file_path2+"local_sps.ini";
				IWSSINI sps_ini = new IWSSINI(file_path2);
				sps_ini.SetKeyValue("Primary","url",sps_server);
				// The status stores this request's test result; ret is 0 only when the primary
				// passed.
				if (ret != 0) {
					sps_ini.SetKeyValue("Primary","status","down");
	        	}else {
	        		sps_ini.SetKeyValue("Primary","status","up");
	        	}
				if(enable_sps_ha.equals("1")){
					inip.SetKeyValue("Scan-configuration","enable_sps_ha","yes");
					sps_ini.SetKeyValue("Secondary","url",ha_server);
					if (ret2 != 0) {
						sps_ini.SetKeyValue("Secondary","status","down");
		        	}else {
		        		sps_ini.SetKeyValue("Secondary","status","up");
		        	}
				}else{
					inip.SetKeyValue("Scan-configuration","enable_sps_ha","no");
				}
				// local_sps.ini is written before intscan.ini, and only in mode "2".
				sps_ini.WriteConfig(file_path2);
			}
			inip.WriteConfig(file_path);	
		} catch (ParserConfigurationException e1) {			
			e1.printStackTrace();
		} catch (SAXException e1) {			
			e1.printStackTrace();
		} catch (IOException e1) {			
			e1.printStackTrace();
		}	
		 try
	     {
	     	// A failure to write the audit entry is ignored so that the daemon actions still run.
	     	AuditTrailLogger.getInstance().log(request, " scan_method=" + scan_mode );
	     }
	     catch (Exception e)
	     {
	     }
	    // Actions 1 and 4 run in this order after every save that gets past the tests.
	    DaemonAction.TakeAction(1);
	    DaemonAction.TakeAction(4);  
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
        return "scan mode setting";
    }

    /**
     * Reads icrc_global_server from intscan.ini and tests it with flag 1. The result is written to
     * the response and the audit log, then returned. processRequest treats any nonzero result as
     * failure.
     */
    public int doTestConnection(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		int rc=0;
		String file_path = "";			
		String sps_server = "";
    	try{        		
    		file_path = IWSSInfo.GetWorkPath()+"intscan.ini";
    		IWSSINI inip = new IWSSINI(file_path);	
    		sps_server = inip.GetKeyValue("Scan-configuration","icrc_global_server");
    	}catch (ParserConfigurationException e1) {			
    		e1.printStackTrace();
    	} catch (SAXException e1) {			
    		e1.printStackTrace();
    	} catch (IOException e1) {			
    		e1.printStackTrace();
    	}
    	System.out.println("global SPS is:"+sps_server);  	    	    	
    	rc = IWSSJNI.SmartProtectionServerTest(sps_server,1);
    	System.out.println("global SPS test result:"+rc);
    	response.getWriter().print(rc);
    	try{
   		 AuditTrailLogger.getInstance().log(request, "Test SPS Connection, server: " + sps_server + " result: " + rc);
   		 }catch (Exception e) {	    
           }
    	return rc;
    }
    
    /**
     * Same as doTestConnection but uses flag 0 and a server supplied by the caller, with no INI
     * lookup; processRequest calls it once per configured server.
     */
    public int doTestLocalSPS(HttpServletRequest request, HttpServletResponse response, String sps_server) throws ServletException, IOException {
    	int rc=0;   	
    	System.out.println("local SPS is:"+sps_server);
    	rc = IWSSJNI.SmartProtectionServerTest(sps_server,0);
    	System.out.println("local SPS test result:"+rc);
    	response.getWriter().print(rc);
    	try{
    		 AuditTrailLogger.getInstance().log(request, "Test SPS Connection, server: " + sps_server + " result: " + rc);
    		 }catch (Exception e) {	    
            }
    	return rc;
    }
}
