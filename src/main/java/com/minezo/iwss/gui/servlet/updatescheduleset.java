/*
 * Saves the update-schedule settings when any of them changed and returns the browser to the page
 * it came from. processRequest builds an IWSSINI from the request and compares, ignoring case, the
 * type, start hour, start minute and frequency keys of the Pattern, Engine, spam, Imp2p and urlf
 * groups with the values IWSSInfo reports. Any group that differs sets IsChanged, and only then is
 * the configuration written to intscan.ini under the work path and a change event raised. The
 * final redirect goes to the fromurl parameter only when isLocalPath accepts it, otherwise to the
 * site root.
 */
package com.minezo.iwss.gui.servlet;

import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.IWSSUtil;
import com.minezo.iwss.gui.Validation;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class updatescheduleset extends HttpServlet {

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    @Override
    public void destroy() {
    }

    /**
     * Processes requests for both HTTP
     * <code>GET</code> and
     * <code>POST</code> methods.
     *
     * @param request servlet request
     * @param response servlet response
     */
    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // CheckUser must return 1; otherwise the browser goes to the logon page without the
        // configuration being touched.
        if (Validation.CheckUser(request, response) != 1) {
            response.sendRedirect("/logon.jsp");
            return;
        }

        // If building the IWSSINI fails with a parser error, IsChanged is still false, so the
        // write below is skipped.
        IWSSINI pini = null;
        String wherefrom = request.getParameter("fromurl");
        boolean IsChanged = false;

        // ParserConfigurationException and SAXException are swallowed in both try blocks, so a
        // parse or write failure still ends in the redirect below.
        try {
            pini = new IWSSINI(request);
            // A group counts as unchanged only when all four keys match ignoring case, so one
            // differing key, for example Pattern_startminute 30 against 45, marks the
            // configuration changed, while case-only differences count as unchanged.
            if (pini.GetKeyValue("Pattern-Update", "Pattern_type").compareToIgnoreCase(IWSSInfo.GetKeyValue("Pattern-Update", "Pattern_type")) == 0
                    && pini.GetKeyValue("Pattern-Update", "Pattern_starthour").compareToIgnoreCase(IWSSInfo.GetKeyValue("Pattern-Update", "Pattern_starthour")) == 0
                    && pini.GetKeyValue("Pattern-Update", "Pattern_startminute").compareToIgnoreCase(IWSSInfo.GetKeyValue("Pattern-Update", "Pattern_startminute")) == 0
                    && pini.GetKeyValue("Pattern-Update", "Pattern_frequency").compareToIgnoreCase(IWSSInfo.GetKeyValue("Pattern-Update", "Pattern_frequency")) == 0) {
                IWSSUtil.UI_out_println("Pattern schedule is not changed");
            } else {
                IWSSUtil.UI_out_println("Pattern schedule is changed");
                IsChanged = true;
            }

            // The checks don't stop at the first change: every group is compared and logged, and
            // later groups can only set IsChanged, never clear it.
            if (pini.GetKeyValue("Pattern-Update", "Engine_type").compareToIgnoreCase(IWSSInfo.GetKeyValue("Pattern-Update", "Engine_type")) == 0
                    && pini.GetKeyValue("Pattern-Update", "Engine_starthour").compareToIgnoreCase(IWSSInfo.GetKeyValue("Pattern-Update", "Engine_starthour")) == 0
                    && pini.GetKeyValue("Pattern-Update", "Engine_startminute").compareToIgnoreCase(IWSSInfo.GetKeyValue("Pattern-Update", "Engine_startminute")) == 0
                    && pini.GetKeyValue("Pattern-Update", "Engine_frequency").compareToIgnoreCase(IWSSInfo.GetKeyValue("Pattern-Update", "Engine_frequency")) == 0) {
                IWSSUtil.UI_out_println("Engine schedule is not changed");
            } else {
                IWSSUtil.UI_out_println("Engine schedule is changed");
                IsChanged = true;
            }

            if (pini.GetKeyValue("Pattern-Update", "spam_type").compareToIgnoreCase(IWSSInfo.GetKeyValue("Pattern-Update", "spam_type")) == 0
                    && pini.GetKeyValue("Pattern-Update", "spam_starthour").compareToIgnoreCase(IWSSInfo.GetKeyValue("Pattern-Update", "spam_starthour")) == 0
                    && pini.GetKeyValue("Pattern-Update", "spam_startminute").compareToIgnoreCase(IWSSInfo.GetKeyValue("Pattern-Update", "spam_startminute")) == 0
                    && pini.GetKeyValue("Pattern-Update", "spam_frequency").compareToIgnoreCase(IWSSInfo.GetKeyValue("Pattern-Update", "spam_frequency")) == 0) {
                IWSSUtil.UI_out_println("Anti-spam Engine schedule is not changed");
            } else {
                IWSSUtil.UI_out_println("Anti-spam Engine schedule is changed");
                IsChanged = true;
            }

            if (pini.GetKeyValue("Pattern-Update", "Imp2p_type").compareToIgnoreCase(IWSSInfo.GetKeyValue("Pattern-Update", "Imp2p_type")) == 0
                    && pini.GetKeyValue("Pattern-Update", "Imp2p_starthour").compareToIgnoreCase(IWSSInfo.GetKeyValue("Pattern-Update", "Imp2p_starthour")) == 0
                    && pini.GetKeyValue("Pattern-Update", "Imp2p_startminute").compareToIgnoreCase(IWSSInfo.GetKeyValue("Pattern-Update", "Imp2p_startminute")) == 0
                    && pini.GetKeyValue("Pattern-Update", "Imp2p_frequency").compareToIgnoreCase(IWSSInfo.GetKeyValue("Pattern-Update", "Imp2p_frequency")) == 0) {
                IWSSUtil.UI_out_println("Imp2p schedule is not changed");
            } else {
                IWSSUtil.UI_out_println("Imp2p schedule is changed");
                IsChanged = true;
            }

            if (pini.GetKeyValue("Pattern-Update", "urlf_type").compareToIgnoreCase(IWSSInfo.GetKeyValue("Pattern-Update", "urlf_type")) == 0
                    && pini.GetKeyValue("Pattern-Update", "urlf_starthour").compareToIgnoreCase(IWSSInfo.GetKeyValue("Pattern-Update", "urlf_starthour")) == 0
                    && pini.GetKeyValue("Pattern-Update", "urlf_startminute").compareToIgnoreCase(IWSSInfo.GetKeyValue("Pattern-Update", "urlf_startminute")) == 0
                    && pini.GetKeyValue("Pattern-Update", "urlf_frequency").compareToIgnoreCase(IWSSInfo.GetKeyValue("Pattern-Update", "urlf_frequency")) == 0) {
                IWSSUtil.UI_out_println("URLF database update schedule is not changed");
            } else {
                IWSSUtil.UI_out_println("URLF database update schedule is changed");
                IsChanged = true;
            }

        } catch (ParserConfigurationException e) {
        } catch (SAXException e) {
        }

        try {
            if (IsChanged == true) {
                // The file is written once for all groups, and the change event is raised only
                // after the write returns without an exception.
                pini.WriteConfig(IWSSInfo.GetWorkPath() + "intscan.ini");
                IWSSUtil.WriteCMConfigChangeEvent();
            }

        } catch (ParserConfigurationException e) {
        } catch (SAXException e) {
        }

        // fromurl is followed only when isLocalPath accepts it; a null, absolute or otherwise
        // rejected value sends the browser to /.
        response.sendRedirect(isLocalPath(wherefrom) ? wherefrom : "/");
    }

    private static boolean isLocalPath(String url) {
        if (url == null || !url.startsWith("/") || url.startsWith("//") || url.startsWith("/\\")) {
            return false;
        }
        // Any character below 0x20 (tab, CR, LF and the rest of the ASCII control range) or DEL
        // (0x7f) rejects the whole string.
        for (int i = 0; i < url.length(); i++) {
            if (url.charAt(i) < 0x20 || url.charAt(i) == 0x7f) {
                return false;
            }
        }
        return true;
    }

    /**
     * Handles the HTTP
     * <code>GET</code> method.
     *
     * @param request servlet request
     * @param response servlet response
     */
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // No wrapping is needed here, since processRequest handles its parser exceptions itself
        // and only throws ServletException or IOException.
        processRequest(request, response);
    }

    /**
     * Handles the HTTP
     * <code>POST</code> method.
     *
     * @param request servlet request
     * @param response servlet response
     */
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        processRequest(request, response);
    }

    /**
     * Returns a short description of the servlet.
     *
     * @return a String containing servlet description
     */
    public String getServletInfo() {
        return "Short description";
    }
}
