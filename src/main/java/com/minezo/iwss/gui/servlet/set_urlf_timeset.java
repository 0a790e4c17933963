package com.minezo.iwss.gui.servlet;

import com.minezo.iwss.gui.DaemonAction;
import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.Validation;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Writes the request's settings to intscan.ini, optionally triggers daemon actions, then returns
 * to the time-setting page.
 */
public class set_urlf_timeset extends HttpServlet {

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
   	IWSSINI pini = null;
   	try {
   		// Parser errors are swallowed, so the daemon actions and redirect still happen. An
   		// IOException leaves the method.
   		pini = new IWSSINI(request);
		pini.WriteConfig(IWSSInfo.GetWorkPath()+"intscan.ini");
	}catch (ParserConfigurationException e) {} catch (SAXException e1) {}
	int app_daemonaction = 0;
	// Each action is optional and skipped when absent or 0. A non-numeric value throws before the
	// redirect.
	if (request.getParameter("app_daemonaction") != null) {
		app_daemonaction = Integer.parseInt(request.getParameter("app_daemonaction"));
		if (app_daemonaction != 0)
			DaemonAction.TakeAction(app_daemonaction);
	}	
	// Runs after app_daemonaction, and both may run in one request.
	int daemon_action = 0;
	if (request.getParameter("daemonaction") != null) {
		daemon_action = Integer.parseInt(request.getParameter("daemonaction"));
		if (daemon_action != 0)
			DaemonAction.TakeAction(daemon_action);
	}
	// The redirect happens whether or not the ini write succeeded.
	response.sendRedirect("/urlf_time_set.jsp");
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
       return "Set URLF Time-Setting";
   }
}
