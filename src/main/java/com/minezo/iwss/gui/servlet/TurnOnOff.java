/*
 * Handles logged-on requests to start or stop services. The qs_protocol and qs_action parameters
 * select the bypass bridge command, run through IWSSUtil.exeUihelperCmd, or otherwise
 * IWSSJNI.ServiceAction. For http and ftp start/stop, the requested daemon state is also recorded
 * in intscan.ini, and smtp actions are also passed to IWSSUtil.CommandMailDaemon. The browser is
 * then sent to qs_fromurl, or to the summary page when that is absent or empty.
 */
package com.minezo.iwss.gui.servlet;

import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.IWSSJNI;
import com.minezo.iwss.gui.IWSSUtil;
import com.minezo.iwss.gui.Validation;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TurnOnOff extends HttpServlet

{

    /**
     * Shared by doGet and doPost; only a CheckUser result of 1 passes, and every other value
     * redirects to the logon page.
     */
    protected void processRequest(HttpServletRequest request,
                                  HttpServletResponse response)
        throws ServletException, IOException
    {
        // authenticate user
        if (Validation.CheckUser(request, response) != 1) {
            response.sendRedirect("/logon.jsp");
            return;
        }
        String protocol = request.getParameter("qs_protocol");
        String action = request.getParameter("qs_action");
        String fromurl = request.getParameter("qs_fromurl");

        // If either parameter is missing, no service is touched and only the redirect happens.
        if (protocol != null && action != null) {
            String cmdStr = "";
            // Only "on" and "off" build a command, e.g. "/usr/iwss/bypassbridge on"; any other
            // bypass action does nothing.
            if(protocol.equals("bypass")) {
              cmdStr = "/usr/iwss/bypassbridge ";
              if(action.equals("on")) {
                cmdStr += "on";
                IWSSUtil.exeUihelperCmd("turn on bypass",cmdStr);
              }
              else if (action.equals("off")) {
                cmdStr +="off";
                IWSSUtil.exeUihelperCmd("turn off bypass", cmdStr);
              }
            }
            else
              IWSSJNI.ServiceAction(protocol, action);

            IWSSINI pini = null;
            try {
                pini = new IWSSINI(IWSSInfo.GetWorkPath() + "intscan.ini");
            } catch (Exception e) {
                // A load failure is only printed and leaves pini null, which skips all config
                // steps below, including the smtp call.
                e.printStackTrace();
            }

            if (pini != null) {
                // Starts true and is cleared only when no branch matches; for example, ftp with
                // "restart" writes nothing, while any smtp action still rewrites intscan.ini.
                boolean b_save_config = true;
                if (protocol.equals("http") && action.equals("start")) {
                    pini.SetKeyValue("http", "ui_set_http_daemon", "start");
                } else if (protocol.equals("http") && action.equals("stop")) {
                    pini.SetKeyValue("http", "ui_set_http_daemon", "stop");
                } else if (protocol.equals("ftp") && action.equals("start")) {
                    pini.SetKeyValue("ftp", "ui_set_ftp_daemon", "start");
                } else if (protocol.equals("ftp") && action.equals("stop")) {
                    pini.SetKeyValue("ftp", "ui_set_ftp_daemon", "stop");
                }
				else if(protocol.equals("smtp")) {
					IWSSUtil.CommandMailDaemon(action);
				}
                else {
                    b_save_config = false;
                }

                if (b_save_config) {
                    try {
                        pini.WriteConfig(IWSSInfo.GetWorkPath() + 
                                         "intscan.ini");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // The redirect happens whether or not an action ran.
        if (fromurl != null && fromurl.length() > 0) {
            response.sendRedirect(fromurl);
        } else {
            response.sendRedirect("/summarymmc.jsp");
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

    public String getServletInfo()
    {
        return "Turn on/off http/ftp daemon";
    }

}
