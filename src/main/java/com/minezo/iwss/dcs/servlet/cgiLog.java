/*
 * Receives a report whose query string carries a computer name, semicolon-separated result codes
 * and virus names, a generation time, an AUTH value and an optional UID. It answers every request
 * with a small HTML page holding a localized message. processRequest URL-decodes the query string.
 * IsFromValidServer then rebuilds AUTH with IWSSJNI.GetMD5AUTH from the first result code, the
 * computer name and the time, and compares it byte by byte with the value sent. Only on a match
 * does WriteDCSLogs walk the codes: it maps each through ComposeIWSSResultcode, writes report
 * entries, and updates the client IP list, retrying on later codes only while that update fails.
 */
package com.minezo.iwss.dcs.servlet;

import com.minezo.iwss.gui.IWSSJNI;
import com.minezo.iwss.gui.IWSSUtil;
import com.minezo.iwss.gui.MessageResourcesMgr;
import com.minezo.iwss.report.JavaReportLogging;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Declares no fields, so all request data lives in method locals and nothing is shared between
 * calls.
 */
public class cgiLog extends HttpServlet {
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
     * Returns false when any of ComputerName, ResultCode, AUTH, LogGenerationTime or VirusName is
     * missing; UID is not needed for the check. A non-numeric ResultCode or LogGenerationTime
     * makes parseInt or parseLong throw NumberFormatException, which is not caught here and
     * propagates out of processRequest.
     */
    private boolean IsFromValidServer(String qs) {
    	String ComputerName;
    	String ResultCode;
    	String LogGenerationTime;
    	String authstr;
    	String VirusName;
    	
    	ComputerName    = IWSSUtil.GetQueryStringKey(qs, "ComputerName");
    	ResultCode      = IWSSUtil.GetQueryStringKey(qs, "ResultCode");
    	LogGenerationTime= IWSSUtil.GetQueryStringKey(qs, "LogGenerationTime");
    	authstr         = IWSSUtil.GetQueryStringKey(qs, "AUTH");
    	VirusName       = IWSSUtil.GetQueryStringKey(qs, "VirusName");
    	
    	if ( (ComputerName == null) || (ResultCode == null) || (authstr == null)|| (LogGenerationTime == null) || (VirusName == null) ) {
    		return false;
    	}
    	
    	System.out.println("*****: ComputerName: "+ ComputerName);
    	System.out.println("*****: ResultCode: "+ ResultCode);
    	System.out.println("*****: LogGenerationTime: "+ LogGenerationTime);
    	System.out.println("*****: VirusName: "+ VirusName);
    	System.out.println("*****: auth old: "+authstr + "   -  "+authstr.length());
    	
    	// Only the first code goes into the hash, so ResultCode "3;4" is signed with 3. An empty
    	// ResultCode still splits into one empty element, which parseInt then rejects.
    	String[] resultcodelist = ResultCode.split(";");
    	if ( (resultcodelist == null) ) return false;
    	if ( (resultcodelist.length < 1) ) return false;
    	
    	int resultnum = Integer.parseInt(resultcodelist[0]);
    	long time_value = Long.parseLong(LogGenerationTime);
    	
    	System.out.println("*****: First ResultCode: "+ resultnum);
    	
    	// The sender must have hashed the same three values in the same way, because the result is
    	// compared exactly, case included.
    	String composeauth = IWSSJNI.GetMD5AUTH(resultnum, ComputerName, time_value);
    	IWSSUtil.UI_out_println("AUTH ID in cgiLog: "+composeauth);
    	
    	// Both sides are encoded with the platform default charset. A length mismatch rejects
    	// before the element loop runs.
    	byte[] oldauth = authstr.getBytes();
    	byte[] newauth = composeauth.getBytes();
    	if (oldauth.length != newauth.length){
    		return false;
    	}
    	for(int i=0;i<oldauth.length;i++)
    	{
    		if(oldauth[i]!=newauth[i])
    		{
    			return false;
    		}
    	}
    	
    	 return true;
    }
    
    /**
     * Passes 1, 3 and 4 through as strings and folds any other code into "-1", so 4 stays "4" and
     * 2 becomes "-1".
     */
    private String ComposeIWSSResultcode(int inputcode) {
    	String outputcode;
    	
    	IWSSUtil.UI_out_println("DCS result code "+inputcode);
    	
    	if ( (inputcode == 3) || (inputcode == 4) || (inputcode ==1) ) {
    		outputcode = Integer.toString(inputcode);
    	}
    	else {
    		outputcode = "-1";
    	}
    	
    	return outputcode;
    }
    
    /**
     * Pairs result codes and virus names by position, and codes beyond the last name get an empty
     * name. Every code must be an integer, or parseInt throws out of the loop after earlier
     * entries have already been written.
     */
    private void WriteDCSLogs(long LogGenerationTime, String UID, String ComputerName, String VirusNames, String ResultCodes) {
    	String[] resultcodelist = ResultCodes.split(";");
    	if ( (resultcodelist == null) ) return;
    	if ( (resultcodelist.length < 1) ) return;
    	
    	boolean FirstTimeUpdate = true;
    	String[] virusnamelist = VirusNames.split(";");
    	
    	for(int i=0;i<resultcodelist.length;i++){
    		String iwssresultcode = ComposeIWSSResultcode(Integer.parseInt(resultcodelist[i]));
    		String onevirusname = "";
    		if(i < virusnamelist.length && virusnamelist[i] != null){
    			onevirusname = virusnamelist[i];
    		} 
    			// Code 1 is never written to the report; 3, 4 and -1 are.
    			if (iwssresultcode.compareToIgnoreCase("1") != 0){
    				JavaReportLogging.writeToDCSLog(LogGenerationTime, UID, ComputerName, onevirusname, iwssresultcode);
    			}
		
		// the client IP list is updated once, for the first unknown result code
		if ((iwssresultcode.compareToIgnoreCase("3") != 0) && (iwssresultcode.compareToIgnoreCase("4") != 0) && (iwssresultcode.compareToIgnoreCase("1") != 0)) {
			// The flag clears only after UpdateIPToServer returns 0. With codes "2;5" and a failed
			// first update, the update is tried again for 5.
			if (FirstTimeUpdate) {
				if (IWSSJNI.UpdateIPToServer(ComputerName) == 0) {
					FirstTimeUpdate = false;
					System.out.println("Updated client ip list.");
				}
				else {
					System.out.println("Failed to update client ip list.");
				}
			}	
		}
    }
   }
    
    /** 
    * Processes requests for both HTTP <code>GET</code> and <code>POST</code> methods.
    * @param request servlet request
    * @param response servlet response
    */
    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
    	System.out.println("Get into cgiLog servlet..........................");
        String returnstr = "";
        String qs = request.getQueryString();
        
        if (qs != null) {
        // The whole query string is decoded once here, so every GetQueryStringKey call in this
        // class works on decoded text.
        qs = URLDecoder.decode(qs);
        }
        
        String ResultCode = "";
        String VirusName = "";
        String ComputerName = "";
        long LogGenerationTime = 0;
        String UID = "";
        
        if (qs == null) {
        	System.out.println("It is an invalid request.");
        	returnstr = MessageResourcesMgr.mrAdmin.getMessage("admin.cgilog.invalid_request");
        }
        else if (IsFromValidServer(qs)) {
        	ResultCode      = IWSSUtil.GetQueryStringKey(qs, "ResultCode");
        	VirusName       = IWSSUtil.GetQueryStringKey(qs, "VirusName");
        	ComputerName    = IWSSUtil.GetQueryStringKey(qs, "ComputerName");
        	// IsFromValidServer already parsed this value successfully, so the catch only serves
        	// as a fallback that records time 0.
        	try {
        		LogGenerationTime  = Long.parseLong(IWSSUtil.GetQueryStringKey(qs, "LogGenerationTime"));
        	}
			catch(NumberFormatException ne) {
				LogGenerationTime = 0;
			}
        	UID             = IWSSUtil.GetQueryStringKey(qs, "UID");
        	
        	// A missing UID becomes a single space rather than null; UID is not part of the AUTH
        	// check.
        	if (UID == null) {
				UID = " ";
			}
        	
        	WriteDCSLogs(LogGenerationTime,UID,ComputerName,VirusName,ResultCode);
        	returnstr = MessageResourcesMgr.mrAdmin.getMessage("admin.cgilog.done");
        }
        else {
        	System.out.println("This request is from invalid dcs server, reject!");
        	returnstr = MessageResourcesMgr.mrAdmin.getMessage("admin.cgilog.invalid_dcs_server");
        }
        
        // Every branch reaches this point, so accepted and rejected requests get the same page
        // shape and differ only in the message text.
        response.setContentType("text/html");
        PrintWriter out = response.getWriter();
        out.println("<html>");
        out.println("<head>");
        out.println("<title>Servlet</title>");
        out.println("</head>");
        out.println("<body>");
        out.println("<p>"+returnstr+"</p>");
        out.println("</body>");
        out.println("</html>");
        out.close();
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
