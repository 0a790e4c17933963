/*
 * Updates the diagnostic tool's INI file from a form and then redirects to the page named by
 * tourl. A signed-in check runs first, and a request that fails it is sent to the logon page. The
 * INI file lives at the same path under the work folder for both the read and the write-back.
 */
package com.minezo.iwss.gui.servlet;

import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.Validation;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DiagnosticConfig extends HttpServlet
{
    public DiagnosticConfig()
    {
    }

    public void init(ServletConfig s) throws ServletException
    {
        super.init(s);
    }

    public void destroy()
    {
    }

    protected void processRequest(HttpServletRequest request,
                                  HttpServletResponse response)
            throws ServletException, java.io.IOException
    {
        // CheckUser must return exactly 1; any other value redirects to the logon page.
        if (Validation.CheckUser(request, response) == 1)
        {
            String tourl = request.getParameter("tourl");
            String action = request.getParameter("action");
            String pingAddress = request.getParameter("ping");
            String httpAddress = request.getParameter("http");
            String ftpAddress = request.getParameter("ftp");
            IWSSINI pini = null;
            try
            {
                pini = new IWSSINI(IWSSInfo.GetWorkPath() + File.separator +
                                   "DiagnosticTool" + File.separator +
                                   "diagnostic_tool.ini");
                // Only the "modify" action writes anything. Any other action sends no redirect,
                // and a missing action or address parameter throws inside the try, where the
                // exception is only printed.
                if (action.equalsIgnoreCase("modify"))
                {
                    // Each address is saved only when it is non-empty and not "N/A". A skipped
                    // field keeps whatever value is already in the INI file.
                    if (pingAddress.length() != 0 && !pingAddress.equals("N/A"))
                    {
                        pini.SetKeyValue("PingTest", "WebSite", pingAddress);
                    }

                    if (httpAddress.length() != 0 && !httpAddress.equals("N/A"))
                    {
                        pini.SetKeyValue("HttpGet", "HttpUrl", httpAddress);
                    }

                    if (ftpAddress.length() != 0 && !ftpAddress.equals("N/A"))
                    {
                        pini.SetKeyValue("FtpDownload", "FtpFile", ftpAddress);
                    }

                    // The whole INI is written back, including the untouched keys, before the
                    // redirect to tourl.
                    pini.WriteConfig(IWSSInfo.GetWorkPath() + File.separator +
                                     "DiagnosticTool" + File.separator +
                                     "diagnostic_tool.ini");
                    response.sendRedirect(tourl);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        else
        {
            response.sendRedirect("/logon.jsp");
        }
    }

    protected void doGet(HttpServletRequest request,
                         HttpServletResponse response)
            throws ServletException, IOException
    {
        processRequest(request, response);
    }

    protected void doPost(HttpServletRequest request,
                          HttpServletResponse response)
            throws ServletException, IOException
    {
        processRequest(request, response);
    }
}
