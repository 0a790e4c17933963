/*
 * Answers a start notification sent by GET or POST: it URL-decodes the query string, prints
 * selected keys to standard output, then replies with the single line "1". The AUTH key is never
 * looked up; only a masked placeholder is printed.
 */
package com.minezo.iwss.gui.servlet;

import com.minezo.iwss.gui.IWSSUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class cgiOnStart extends HttpServlet {
   
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }
   
    public void destroy() {
    }
    
    
    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
    	
		String sQueryString = request.getQueryString();
		// Despite its name, sEncodedQS holds the decoded text; it stays null when there is no
		// query string, which skips the logging but still sends the reply.
		String sEncodedQS = (sQueryString != null) ? URLDecoder.decode(sQueryString) : null;
		if (sEncodedQS != null)
		{
			// IWSSUtil.GetQueryStringKey looks up each key in the decoded text, one output line
			// per key, in fixed order.
			System.out.println("Computer=" + IWSSUtil.GetQueryStringKey(sEncodedQS, "Computer"));
			System.out.println("IP=" + IWSSUtil.GetQueryStringKey(sEncodedQS, "IP"));
			System.out.println("ProductName=" + IWSSUtil.GetQueryStringKey(sEncodedQS, "ProductName"));
			System.out.println("ProductVersion=" + IWSSUtil.GetQueryStringKey(sEncodedQS, "ProductVersion"));
			System.out.println("NotifyURL=" + IWSSUtil.GetQueryStringKey(sEncodedQS, "NotifyURL"));
			// the auth value is not written to the log
			System.out.println("AUTH=****");
			System.out.println("Message=" + IWSSUtil.GetQueryStringKey(sEncodedQS, "Message"));
			System.out.println("Timestamp=" + IWSSUtil.GetQueryStringKey(sEncodedQS, "Timestamp"));
		}
       // The reply is the same for every request, whatever the query held.
       response.setContentType("text/html");
       PrintWriter out = response.getWriter();	   
	   out.println("1");	  		
       out.close();   	
    	
    }

    /**
     * GET and POST share processRequest, and only the query string is read, never a POST body.
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
    	processRequest(request, response);
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        processRequest(request, response);
    }

    public String getServletInfo() {
        return "Short description";
    }
}
