/*
 * Builds a report request for the cgiLog servlet from form parameters and redirects the browser to
 * it. The first entry of the semicolon-separated FunctionCode is signed with IWSSJNI.GetMD5AUTH,
 * together with the clientip value and the current time in seconds. cgiLog can then rebuild the
 * same AUTH from ResultCode, ComputerName and LogGenerationTime.
 */
package com.minezo.iwss.dcs.servlet;

import com.minezo.iwss.gui.IWSSJNI;
import com.minezo.iwss.gui.IWSSUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Date;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class writedcslog extends HttpServlet {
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
        // FunctionCode is required: without it split throws NullPointerException, and a
        // non-numeric first entry makes parseInt throw.
        String FunctionCode = request.getParameter("FunctionCode");
        String VirusName = request.getParameter("virusname");
        String ComputerName = request.getParameter("clientip");
        long LogGenerationTime = 0;
        String UID = request.getParameter("UID");
        if (UID == null) UID = "";
       
        String dcshost = request.getParameter("dcshostname");
        String dcsip = request.getParameter("dcsip");
        // dcsport must be present and numeric, or parseInt throws before the redirect is built.
        int dcsport  = Integer.parseInt(request.getParameter("dcsport"));
        String authstr = "";
        Date cur_time = new Date();
        long timestamp = cur_time.getTime() / 1000;
        
        // The target is a path on this same server, so the browser follows the redirect to cgiLog
        // here.
        String notifyurl = "/servlet/com.minezo.iwss.dcs.servlet.cgiLog?";
      
        
        String[] functioncodelist = FunctionCode.split(";");
        
        // Only the first code is signed, so FunctionCode "3;1" signs 3, matching the first element
        // that cgiLog hashes.
        authstr = IWSSJNI.GetMD5AUTH(Integer.parseInt(functioncodelist[0]), ComputerName, timestamp);
        IWSSUtil.UI_out_println("Auth ID="+ authstr);
        
        String inputurlstr = "";
        
        inputurlstr = inputurlstr + "&ComputerName="+ComputerName;
        // LogGenerationTime carries the same timestamp used for AUTH, and cgiLog needs it to
        // rebuild the hash.
        inputurlstr = inputurlstr + "&AUTH="+authstr+"&LogGenerationTime="+timestamp;
        inputurlstr = inputurlstr + "&UID="+UID;
        inputurlstr = inputurlstr + "&VirusName="+VirusName;
        inputurlstr = inputurlstr + "&ResultCode="+FunctionCode;
        // The pair list is encoded as one piece; cgiLog decodes the full query string with
        // URLDecoder before reading keys, which undoes this step.
        inputurlstr = URLEncoder.encode(inputurlstr);
        inputurlstr = notifyurl+inputurlstr;
        
        System.out.println("--------------------------------------------------");
        System.out.println(inputurlstr);
        response.sendRedirect(inputurlstr);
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
