/*
 * Shows and saves the X-Forwarded-For settings kept in the HTTP proxy settings file. GET and POST
 * both go to processRequest, which acts on the "method" parameter. A "load" request works out the
 * deployment mode, copies the parse_forwarded_for and forwarded_for_action keys into request
 * attributes, and forwards to the JSP page. A "save" request checks user rights, writes the posted
 * values to the file, records them in the audit trail and starts a daemon action. It then forwards
 * back through the load path.
 */
package com.minezo.iwss.gui.servlet;

import com.minezo.iwss.deploywizardImpl.DeployWizardCluster;
import com.minezo.iwss.gui.AuditTrailLogger;
import com.minezo.iwss.gui.DaemonAction;
import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.IWSSUtil;
import com.minezo.iwss.gui.Validation;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class HttpXForwardHeader  extends HttpServlet{
	
	private static final long serialVersionUID = 1L;

	/**
	 * Passed with access to ValidateUserRights, and only on the save path.
	 */
	private static final int menuID = Validation.MAIN_MENU.ADMINISTRATION;
	private int access = 3;

	public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

	public void destroy() {

	}
	
	/**
	 * A missing or unknown method value leaves the response untouched. Exceptions are printed, not
	 * rethrown.
	 */
	protected void processRequest(HttpServletRequest request, HttpServletResponse response) {
		try {
			String method = request.getParameter("method");
		    if("load".equals(method)){
		    	this.loadConfiguration(request,response);
		    	RequestDispatcher dispatcher = request.getRequestDispatcher("/http_config_x_forwarded_header.jsp");
		    	dispatcher.forward(request, response);
		    }else if("save".equals(method)){
		    	// Only 1 lets the save go on; -1 sends the user to log on, and any other value answers
		    	// 404.
		    	switch (Validation.ValidateUserRights(request, response, menuID, access)) {
		    	case 1:
		    		break;
		    	case -1:
		    		response.sendRedirect("/logon.jsp");
		    		return;
		    	default:
		    		IWSSUtil.UI_out_println("HttpXForwardHeader: low privilege, return 404");
		    		response.sendError(HttpServletResponse.SC_NOT_FOUND);
		    		return;
		    	}
		    	this.saveConfiguration(request,response);
		    	// Sending this servlet's path with method=load rebuilds the page from the file
		    	// just written, not from the posted values.
		    	RequestDispatcher dispatcher = request.getRequestDispatcher("com.minezo.iwss.gui.servlet.HttpXForwardHeader?method=load");
		    	dispatcher.forward(request, response);
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,java.io.IOException
	{
		processRequest(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,java.io.IOException {
		try	{
			processRequest(request, response);
		}
		catch (Exception exception) {
		}
	}
	
	/**
	 * The modes are checked in order: semibridge, then ICAP or the file's keys when the proxy is
	 * neither bridge nor cluster, and otherwise "bridge". So a cluster that is not semibridge ends
	 * as "bridge", because the last branch overwrites the earlier "cluster".
	 */
	private void loadConfiguration(HttpServletRequest request, HttpServletResponse response){
        boolean isCluster = false;
        String deploymode="";
        try {
        	DeployWizardCluster clusterMode = new DeployWizardCluster();
        	isCluster = clusterMode.isInCluster();
        	IWSSINI protocol_ini=new IWSSINI(IWSSInfo.GetHttpProxyPniPath());
        	if (isCluster)
        		deploymode="cluster";
        	boolean isBridge = IWSSInfo.isBridgeMode();
        	boolean isICAP = IWSSInfo.ISICAP();
        	boolean isSemiBridge=IWSSInfo.isSemiBridgeMode();       	
        	if (isSemiBridge)
        		deploymode="semibridge";
        	else if(!isBridge && !isCluster ){
    			if (isICAP) {
    				deploymode="ICAP";
    			}else{
    				String http_self_proxy_status;
    				String simple_transparency_status;
    				http_self_proxy_status = protocol_ini.GetKeyValue("http", "self_proxy");
    				simple_transparency_status = protocol_ini.GetKeyValue("http", "transparency");
    				// With transparency "no", a self_proxy of "yes" or "no" gives "forward" and
    				// "reverse" gives "reverse". An unknown value in either key is logged and
    				// leaves deploymode as the empty string.
    				if (simple_transparency_status.compareToIgnoreCase("simple") == 0) {
    					deploymode="simple";
        				
    				} else if (simple_transparency_status.compareToIgnoreCase("wccp") == 0) {
    					deploymode="wccp";
    				
    				} else if (simple_transparency_status.compareToIgnoreCase("no") == 0) {
    					if (http_self_proxy_status.compareToIgnoreCase("yes") == 0 || http_self_proxy_status.compareToIgnoreCase("no") == 0) {
    	        			
    						deploymode="forward";
    	        		}else if (http_self_proxy_status.compareToIgnoreCase("reverse") == 0) {
    	        			deploymode="reverse";
    	        		}else {
    	    	    			IWSSUtil.UI_err_println("Read deploy mode error http_self_proxy_status = "+http_self_proxy_status);
    	    	    			
    	                }
    		         	
    		        }else {   
    		        	IWSSUtil.UI_err_println("Read deploy mode error simple_transparency_status = "+simple_transparency_status);
    			    	
    		        }
        		}
        	}else{
        		deploymode="bridge";
        		
        	}

        	request.setAttribute("deploymode",deploymode);
            deploymode = request.getAttribute("deploymode").toString();

            //read from http_proxy.pni
 	        String parse_forwarded_for;
 	        String forwarded_for_action;
 	        parse_forwarded_for= protocol_ini.GetKeyValue("http", "parse_forwarded_for");
			forwarded_for_action= protocol_ini.GetKeyValue("http", "forwarded_for_action");

			// These attribute names match the parameter names that saveConfiguration reads.
			request.setAttribute("forward",parse_forwarded_for);
	        request.setAttribute("forwardaction",forwarded_for_action);
	    
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		} catch (SAXException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	
	

	/**
	 * Only the file path and the two posted parameters are read here, so the deployment mode plays
	 * no part in the save.
	 */
	private void saveConfiguration(HttpServletRequest request, HttpServletResponse response){
		   try {
		        //read from the request and write to http_proxy.pni
	 	        String parse_forwarded_for;
	 	        String forwarded_for_action;
	 	        parse_forwarded_for = request.getParameter("forward");
	 	        forwarded_for_action=request.getParameter("forwardaction");
	 	        
	 	        String httpPath=IWSSInfo.GetHttpProxyPniPath();
        		IWSSINI protocol_ini=new IWSSINI(httpPath);
        		
        		// A missing parameter keeps the key's current value, but the file is still written
        		// back in full.
        		if (parse_forwarded_for!=null)
        			protocol_ini.SetKeyValue("http", "parse_forwarded_for", parse_forwarded_for);
        		if (forwarded_for_action!=null)
        			protocol_ini.SetKeyValue("http", "forwarded_for_action", forwarded_for_action);
        		protocol_ini.WriteConfig(httpPath);
	 	        
	 	        String cmd = "";
				String logInfo = "";

				// For forward=yes and forwardaction=x, logInfo becomes "SetForward yes;
				// SetForwardaction x; ". A missing parameter shows as "null".
				cmd = "SetForward " + parse_forwarded_for;
				logInfo += (cmd + "; ");
				
				cmd = "SetForwardaction " + forwarded_for_action;
				logInfo += (cmd + "; ");			
				// An audit failure is only printed, so the daemon action still runs.
				try {
		        	AuditTrailLogger.getInstance().log(request, logInfo);
					System.out.println(logInfo);							
				}
				catch (Exception e) {
					System.out.println("Write [" + logInfo + "] in Audit Log error: " + e.getMessage());  
				}
				
				int deamonAction=3;

		    	// This runs only after the file has been written. An exception while reading or
		    	// writing skips it and goes to the outer catch.
		    	DaemonAction.TakeAction(deamonAction);
				
			} catch (Exception e) {
				IWSSUtil.UI_err_println("Load forward proxy configure ERROR");
				e.printStackTrace();
			}           

	}
}
