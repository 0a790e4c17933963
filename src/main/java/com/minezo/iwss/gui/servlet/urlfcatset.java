package com.minezo.iwss.gui.servlet;

import com.minezo.iwss.gui.DaemonAction;
import com.minezo.iwss.gui.IWSSUtil;
import com.minezo.iwss.gui.UrlCategoryMapping;
import com.minezo.iwss.gui.Validation;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class urlfcatset extends HttpServlet {
    
    /** 
    * Initialise the servlet.
    * @param config Servlet configuration
    * @throws ServletException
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
        
        // Only a CheckUser result of 1 lets the request through. The return is needed because
        // sendRedirect does not stop the rest of the method from running.
        if( Validation.CheckUser(request,response) != 1 )
        {
            response.sendRedirect("/logon.jsp");
            return;
        } 
        String tid = request.getParameter("trendid");
        String []vid = request.getParameterValues("vendorid");
        IWSSUtil.UI_out_println("tid : " + tid);
        // The mapping is written only when at least one vendorid is sent. Without one, trendid is
        // logged but never parsed.
        if( vid != null )
        {
            for(int i=0; i<vid.length; i++)
            {
                IWSSUtil.UI_out_println("vid : " + vid[i]);
            }
            try{
                UrlCategoryMapping ins = new UrlCategoryMapping();
                // A missing or non-numeric trendid throws NumberFormatException here, which is not
                // caught below.
                ins.WriteData(vid, new Integer(tid));
            } 
            catch(ParserConfigurationException e){
            }
            catch(SAXException e){
            }
        }

        int daemon_action =0 ;
        // A daemonaction that is present but not numeric throws NumberFormatException. A value of
        // 0 triggers no action.
        if (request.getParameter("daemonaction")!=null){
            daemon_action = Integer.parseInt(request.getParameter("daemonaction"));
            IWSSUtil.UI_out_println("daemon action: " + daemon_action);
            if ( daemon_action!=0 ){
               DaemonAction.TakeAction(daemon_action);
           }
        }
        // Every request that passes the user check ends back on the category settings page.
        response.sendRedirect("/urlf_category_set.jsp");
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
