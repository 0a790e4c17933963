/*
 * Saves report "report by" entity selections and report.ini settings from the admin UI. After the
 * login check, processRequest picks a branch from the case-insensitive "op" parameter. Each daily,
 * weekly and monthly user or group op passes a report type and category to saveaccount, which
 * stores the entity list in the database. Template and realtime ops use saveaccountinsession,
 * which keeps the list in the HTTP session instead. Every one of those branches then answers with
 * close_win's self-closing page. Any other op may write a category key into one report.ini
 * section, then writes report.ini, raises the config change event and redirects to "fromurl".
 */
package com.minezo.iwss.gui.servlet;

import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.IWSSSession;
import com.minezo.iwss.gui.IWSSUtil;
import com.minezo.iwss.gui.Validation;
import com.minezo.iwss.policy.JdbcHelper;
import com.minezo.iwss.report.ReportByCollection;
import com.minezo.iwss.report.ReportByItem;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class reportsetting extends HttpServlet {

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
     * Sends a minimal HTML page whose onload handler calls self.close(), so the window that posted
     * the form closes itself. The report-by branches of processRequest answer with this page
     * rather than a redirect.
     */
    public void close_win(HttpServletRequest request,
	    HttpServletResponse response) throws ServletException, IOException {
	response.setContentType("text/html");
	PrintWriter out = response.getWriter();

	out.println("<html>");
	out.println("<head>");
	out.println("<title>" + "Servlet" + "</title>");
	out.println("</head>");
	out.println("<body onload=\"" + "javascript:self.close();\">");
	out.println("</body>");
	out.println("</html>");
	out.close();
    }

    /**
     * Builds one ReportByCollection for the given type and category. For each posted "entitytype"
     * value it adds an item that pairs that number with the "entityname" value at the same index.
     * It then stores the collection. Any exception, such as a non-numeric entity type, is printed
     * and swallowed, so the caller still closes the window.
     */
    public void saveaccount(int reporttype, int reportcat,
	    HttpServletRequest request) throws ServletException, IOException {
	try {
	    ReportByCollection item = new ReportByCollection(reporttype,
		    reportcat);

	    String[] entity_typelist = request.getParameterValues("entitytype");
	    String[] entity_namelist = request.getParameterValues("entityname");

	    if (entity_typelist != null) {
		for (int i = 0; i < entity_typelist.length; i++) {
		    item.addItem(new ReportByItem(Integer
			    .parseInt(entity_typelist[i]), JdbcHelper
			    .Convert8859String(entity_namelist[i], false)));
		}
	    }
	    // Runs even when no "entitytype" values were posted; in that case the collection is stored
	    // with no items.
	    item.storeIntoDB();

	} catch (Exception e) {
	    e.printStackTrace();
	    System.out.println(e.toString());
	}
    }

    /**
     * Parses the posted entity lists the same way as saveaccount but keeps the collection in the
     * session rather than the database. For example, reporttype 4 with reportcat 1 is stored under
     * "user_tmpl_reportby", and reporttype 3 with reportcat 2 under "group_realtime_reportby".
     */
    public void saveaccountinsession(int reporttype, int reportcat,
	    HttpServletRequest request) throws ServletException, IOException {
	try {

	    HttpSession session_for_list = request.getSession();
	    if (session_for_list == null) {
		return;
	    }

	    // Stays null when no "entitytype" values were posted. The Servlet API treats setAttribute
	    // with a null value as removing the attribute.
	    ReportByCollection rbc = null;
	    String[] entity_typelist = request.getParameterValues("entitytype");
	    String[] entity_namelist = request.getParameterValues("entityname");

	    if (entity_typelist != null) {
		rbc = new ReportByCollection(reporttype, reportcat);

		for (int i = 0; i < entity_typelist.length; i++) {
		    rbc.addItem(new ReportByItem(Integer
			    .parseInt(entity_typelist[i]), JdbcHelper
			    .Convert8859String(entity_namelist[i], false)));
		}
	    }

	    String strcat = "";
	    // Only category 1 gets the "user_" prefix; every other category is stored under "group_".
	    if (reportcat == 1)
		strcat = "user_";
	    else
		strcat = "group_";

	    // Only type 4 goes to the "tmpl" key; every other type, including realtime's 3, uses the
	    // "realtime" key.
	    if (reporttype != 4) {
		session_for_list.setAttribute(strcat + "realtime_reportby", rbc);
	    } else {
		session_for_list.setAttribute(strcat + "tmpl_reportby", rbc);
	    }

	} catch (Exception e) {
	    e.printStackTrace();
	    System.out.println(e.toString());
	}
    }

    /**
     * Processes requests for both HTTP <code>GET</code> and <code>POST</code>
     * methods.
     * 
     * @param request
     *            servlet request
     * @param response
     *            servlet response
     */
    protected void processRequest(HttpServletRequest request,
	    HttpServletResponse response) throws ServletException, IOException {

	// Only a CheckUser result of 1 continues; anything else is redirected to the logon page before
	// any parameter is read.
	if (Validation.CheckUser(request, response) != 1) {
	    response.sendRedirect("/logon.jsp");
	    return;
	}

	IWSSINI pini = null;
	IWSSINI ini2 = null;

	String wherefrom = request.getParameter("fromurl");
	String op = request.getParameter("op");
	// The category index comes from the session, is kept as its string form, and stays empty when
	// absent. Only the dailyset, weeklyset and monthlyset branches below use it.
	String keyCategory = "rtCategoryIndex";
	Object objCtIndex = IWSSSession.getSession(keyCategory,
		request);
	String strCtIndex = "";
	if (objCtIndex != null) {
		strCtIndex = "" + objCtIndex.toString();
	}
	

	IWSSUtil.UI_out_println("---------op--------" + op);
	IWSSUtil.UI_out_println("---------category--------" + strCtIndex);

	try {
	    // The INI object is built from the request before op is checked. A null op returns with
	    // nothing written and no response body.
	    pini = new IWSSINI(request);
	    if (op == null)
		return;

	    // Each of the five op pairs sets a fixed report type (daily 0, weekly 1, monthly 2,
	    // realtime 3, template 4). The category is 1 for the "_user" variant and 2 for "_group".
	    // For example, "Daily_Group" gives type 0 and category 2.
	    if (op.compareToIgnoreCase("weekly_user") == 0
		    || op.compareToIgnoreCase("weekly_group") == 0) {
		int reporttype = 1;
		int reportcat = 2;
		if (op.compareToIgnoreCase("weekly_user") == 0)
		    reportcat = 1;
		saveaccount(reporttype, reportcat, request);
		close_win(request, response);
		return;
	    }
	    if (op.compareToIgnoreCase("daily_user") == 0
		    || op.compareToIgnoreCase("daily_group") == 0) {
		int reporttype = 0;
		int reportcat = 2;
		if (op.compareToIgnoreCase("daily_user") == 0)
		    reportcat = 1;
		saveaccount(reporttype, reportcat, request);
		close_win(request, response);
		return;
	    }

	    if (op.compareToIgnoreCase("monthly_user") == 0
		    || op.compareToIgnoreCase("monthly_group") == 0) {
		int reporttype = 2;
		int reportcat = 2;
		if (op.compareToIgnoreCase("monthly_user") == 0)
		    reportcat = 1;
		saveaccount(reporttype, reportcat, request);
		close_win(request, response);
		return;
	    }

	    // Template and realtime selections go to the session through saveaccountinsession instead
	    // of the database.
	    if (op.compareToIgnoreCase("template_user") == 0
		    || op.compareToIgnoreCase("template_group") == 0) {
		int reporttype = 4;
		int reportcat = 2;
		if (op.compareToIgnoreCase("template_user") == 0)
		    reportcat = 1;
		saveaccountinsession(reporttype, reportcat, request);
		close_win(request, response);
		return;
	    }

	    if (op.compareToIgnoreCase("realtime_user") == 0
		    || op.compareToIgnoreCase("realtime_group") == 0) {
		int reporttype = 3;
		int reportcat = 2;
		if (op.compareToIgnoreCase("realtime_user") == 0)
		    reportcat = 1;
		saveaccountinsession(reporttype, reportcat, request);
		close_win(request, response);
		return;
	    }
		// Ops that matched none of the branches above end up here. dailyset, weeklyset and
		// monthlyset choose an INI section; any other op leaves the section empty and still falls
		// through to the write below.
		String strSection = "";
		if (op.compareToIgnoreCase("dailyset") == 0) {
			strSection = "daily";
		}
		else if (op.compareToIgnoreCase("weeklyset") == 0) {
			strSection = "weekly";
		}
		else if (op.compareToIgnoreCase("monthlyset") == 0) {
			strSection = "monthly";
		}
		// The category key is written only when a section was chosen and the session held a
		// category index.
		if (strSection.length() > 0 && strCtIndex.length() > 0)
		{
			pini.InsertKeyValue(strSection, "categorykey", strCtIndex);
			IWSSUtil.UI_out_println("-Save Category infommation: " + IWSSInfo.GetWorkPath() + ":" + strSection + ":" + strCtIndex);
		}
		
	    // Every op that reaches this point rewrites report.ini, raises the change event and
	    // redirects to "fromurl".
	    pini.WriteConfig(IWSSInfo.GetWorkPath() + "report.ini");
	    // Notify change event to C&M.
	    IWSSUtil.WriteCMConfigChangeEvent();
	    response.sendRedirect(wherefrom);
	} catch (Exception e) {
	    // Exceptions from any branch are only printed; no error page is sent from here.
	    System.out.println("***" + e.toString());
	}

    }

    /**
     * Handles the HTTP <code>GET</code> method.
     * 
     * @param request
     *            servlet request
     * @param response
     *            servlet response
     */
    protected void doGet(HttpServletRequest request,
	    HttpServletResponse response) throws ServletException, IOException {
	processRequest(request, response);
    }

    /**
     * Handles the HTTP <code>POST</code> method.
     * 
     * @param request
     *            servlet request
     * @param response
     *            servlet response
     */
    protected void doPost(HttpServletRequest request,
	    HttpServletResponse response) throws ServletException, IOException {
	processRequest(request, response);
    }

    /**
     * Returns a short description of the servlet.
     */
    public String getServletInfo() {
	return "Short description";
    }
}
