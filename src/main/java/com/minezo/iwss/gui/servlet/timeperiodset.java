/*
 * Handles the scheduled-times form. After the session check passes, the op parameter chooses
 * between adding or updating one time period and deleting a list of them. Each change goes to
 * TimePeriod and is recorded in the audit trail, and a DaemonAction code is sent before the
 * browser is redirected back to the scheduled times page. doGet and doPost both route into
 * processRequest, and the servlet keeps no state between requests.
 */
package com.minezo.iwss.gui.servlet;

import com.minezo.iwss.gui.AuditTrailLogger;
import com.minezo.iwss.gui.DaemonAction;
import com.minezo.iwss.gui.IWSSUtil;
import com.minezo.iwss.gui.Validation;
import com.minezo.iwss.policy.JdbcHelper;
import com.minezo.iwss.policy.TimePeriod;

import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class timeperiodset extends HttpServlet {

    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    public void destroy() {
    }

    // <editor-fold desc="HttpServlet methods">

    protected void processRequest (HttpServletRequest request
												, HttpServletResponse response) throws
                    ServletException, IOException, ClassNotFoundException,
                    SQLException, ParserConfigurationException,
                    SAXException {
		/**
		 * Validation Checker
		 */
		if (Validation.CheckUser(request,response) != 1) {
			// Any result from Validation.CheckUser other than 1 sends the user to the logon page,
			// and the return stops the rest of the handler from writing to the same response.
			response.sendRedirect("/logon.jsp");
			return;
		}

        String op = request.getParameter ("op");
        System.out.println ("timeperiodset:op=" + op);
        // op is matched without regard to case, so "ADD" and "add" both take this branch; a
        // missing op falls through to the final else.
        if ( null != op && 0 == op.compareToIgnoreCase ("add")) {
            String periodid = request.getParameter ("periodid");
            // periodid must be a decimal integer; a missing or non-numeric value makes the Integer
            // constructor throw NumberFormatException, which doGet or doPost turns into a
            // ServletException.
            int intPeriodID = (new Integer (periodid)).intValue ();
            System.out.println ("timeperiodset:periodid=" + periodid);
            String periodname = request.getParameter ("periodname");
            // Name and description pass through JdbcHelper.Convert8859String before storage, while
            // periodtime is stored as received.
            periodname = JdbcHelper.Convert8859String ( periodname );

            String periodtime = request.getParameter ("periodtime");
            String description = request.getParameter ("description");
            description = JdbcHelper.Convert8859String ( description );

            String reload = request.getParameter ("reload");

            // a negative id means a new time period
            if ( intPeriodID < 0 ) {
                // For example, periodid=-1 creates a new period here, while periodid=7 takes the
                // else branch and updates period 7.
                TimePeriod.addTimePeriod (periodname, periodtime, description);
                try{
                    // Audit logging failures are swallowed so they cannot interrupt the request
                    // after the period has already been saved.
                    AuditTrailLogger.getInstance().log(request,"Add scheduled times: " + periodname );
                 }catch (Exception e){}
            } else {
                TimePeriod.updateTimePeriod
                                (intPeriodID, periodname, periodtime, description);
                try{
                    AuditTrailLogger.getInstance().log(request,"Update scheduled times: " + periodname );
                 }catch (Exception e){}
            }
            // Only the exact string "yes" triggers daemon action 2 after an add or update; unlike
            // the op check, this comparison is case-sensitive.
            if (reload.equals("yes") )
                DaemonAction.TakeAction (2);
        }
        else if(null != op && 0 == op.compareToIgnoreCase ("delete")) {
            // Every periodid value sent is taken, so a form with several checked boxes deletes
            // several periods in one request.
            String entities[] = request.getParameterValues ("periodid");
            if (null != entities) {
                for (int i = 0; i < entities.length; i++) {
                    System.out.println ("timeperiodset:periodid="
                                    + entities[i]);
                    // The display name for the audit entry comes from a companion parameter named
                    // periodname_<id>, for example periodname_5 for id 5, whose bytes are re-read
                    // as ISO-8859-1 and decoded as UTF-8.
                    String periodName = new String(request.getParameter
							      ("periodname_" + entities[i] ).getBytes(
							      "ISO-8859-1"),
							      "utf-8");
                    // Each id is parsed separately, so a non-numeric entry throws and ends the
                    // loop after the earlier ids have already been deleted.
                    TimePeriod.deleteTimePeriod (
                           (new Integer (entities[i])).intValue ());
                    try{
                       AuditTrailLogger.getInstance().log(request,"Delete scheduled times: " + periodName);
                    }catch (Exception e){}
                }
            }
            else {
                IWSSUtil.UI_out_println ("nothing selected.");
            }
            // Daemon action 3 is sent after every delete request, even when no ids were selected.
            IWSSUtil.UI_out_println ("daemon action: 3");
            DaemonAction.TakeAction (3);
        }
        else
            IWSSUtil.UI_out_println ("nothing selected.");
        response.sendRedirect("/scheduled_times.jsp");
    }

    protected void doGet (HttpServletRequest request
									, HttpServletResponse response) throws
                    ServletException, IOException {
        try {
            // Every exception from processRequest, IOException included, is wrapped in a
            // ServletException for the container.
            processRequest (request, response);
        } catch (java.lang.ClassNotFoundException e) {
            throw new ServletException(e);
        } catch (java.lang.Exception e) {
            throw new ServletException(e);
        }
    }

    protected void doPost (HttpServletRequest request
									, HttpServletResponse response) throws
                    ServletException, IOException {
        try {
            processRequest (request, response);
        } catch (java.lang.ClassNotFoundException e) {
            throw new ServletException(e);
        } catch (java.lang.Exception e) {
            throw new ServletException(e);
        }
    }

    public String getServletInfo() {
        return "Time Period Setting";
    }
    // </editor-fold>
}
