/*
 * Handles a settings request. After a user check, it may run a daemon action named by a numeric
 * parameter. It then writes the request's settings to intscan.ini in the work directory and either
 * redirects or returns a page that closes its window. GET and POST both run processRequest, and
 * the boolean from saveEntries chooses between the success path and a redirect back to fromurl.
 */
package com.minezo.iwss.gui.servlet;

import com.minezo.iwss.gui.DaemonAction;
import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.IWSSUtil;
import com.minezo.iwss.gui.Validation;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MetricSetting extends HttpServlet {

    public void init(ServletConfig config) throws javax.servlet.ServletException {
        super.init(config);
    }

    public void destroy() {
    }

    public void close_win(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        // Writes a minimal page whose body onload runs self.close(), so the popup window closes
        // itself once the settings are saved and no redirect page was given.
        resp.setContentType("text/html");
        PrintWriter out = resp.getWriter();

        out.println("<html>");
        out.println("<head>");
        out.println("<title>Servlet</title>");
        out.println("</head>");
        out.println("<body onload=\"javascript:self.close();\">");
        out.println("</body>");
        out.println("</html>");
        out.close();
    }

    public boolean saveEntries(HttpServletRequest request) throws ServletException, IOException {

        IWSSINI cINI    = null;
        String  path = null;

        try
        {
            StringBuffer buffer = new StringBuffer();
            // The config path is the work path with intscan.ini appended directly, so GetWorkPath
            // must already end with a separator.
            buffer.append(IWSSInfo.GetWorkPath());
            buffer.append("intscan.ini");

            path = buffer.toString();

            // IWSSINI is built from the request's parameters and then written to the path. Any
            // exception from either step is logged, and false is returned instead of being thrown.
            cINI = new IWSSINI(request);
            cINI.WriteConfig(path);

        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.println(e.toString());
            return false;
        }
        return true;
    }

    protected void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        // Any result other than 1 sends the user to the logon page and stops, so nothing is saved.
        if(Validation.CheckUser(request, response) !=1){
            response.sendRedirect("/logon.jsp");
            return;
        }

        int daemonAction = 0;

        if(request.getParameter("daemonaction") != null)
        {
            // parseInt runs outside the try block, so a non-numeric daemonaction throws
            // NumberFormatException before anything is saved. A value of 0 is parsed but runs no
            // action.
            daemonAction = Integer.parseInt(request.getParameter("daemonaction"));
            IWSSUtil.UI_out_println("daemon action: "+ daemonAction);

            if(daemonAction != 0)
            {
                DaemonAction.TakeAction(daemonAction);
            }
        }

        String fromurl  = request.getParameter("fromurl");
        String url_redirect = request.getParameter("redirect_page");

        String backUri = "../";
        String seperator = "?";

        try {
            if(saveEntries(request) == true)
            {
                // The literal text "null" is treated the same as a missing or empty redirect_page,
                // and in that case the window is closed instead.
                if( (url_redirect != null) && (!url_redirect.equals("")) && (!url_redirect.equals("null")) )
                {
                    StringBuffer uri = null;

                    // A value starting with a single '/' (not "//" or "/\") is used as given.
                    // Anything else is prefixed with "../". For example, "/a.jsp" gives
                    // "/a.jsp?redirect_page=/a.jsp", and "b.jsp" gives
                    // "../b.jsp?redirect_page=b.jsp".
                    if(url_redirect.charAt(0)=='/' && !url_redirect.startsWith("//") && !url_redirect.startsWith("/\\"))
                    {
                        uri = new StringBuffer(url_redirect);
                    }
                    else
                    {
                        uri = new StringBuffer(backUri);
                        uri.append(url_redirect);
                    }

                    uri.append(seperator);
                    uri.append("redirect_page=");
                    uri.append(url_redirect);

                    response.sendRedirect(uri.toString());
                }
                else
                    close_win(request,response);
            }
            else {
                response.sendRedirect(fromurl);
            }
        }
        catch (Exception e)
        {
             // Exceptions here are only printed, and no response is written by this handler.
             System.out.println("***" + e.toString());
        }
    }

     /**
     * Processes HTTP GET requests.
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        processRequest(request, response);
    }

    /**
     * Processes HTTP POST requests.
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
