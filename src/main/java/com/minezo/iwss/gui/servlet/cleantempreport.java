/*
 * Clears generated report output and prunes stored reports on any GET or POST. processRequest
 * first empties four folders under the web root. It then reads report_dir and the daily, weekly
 * and monthly retention counts from report.ini. For each of the three report folders it lists
 * entries through a ReportFilter and calls RemoveReport when there are more entries than the count
 * allows. RemoveReport deletes empty entries outright, orders the rest newest first by the date
 * SetReportFileProperty parses from each name, deletes every entry beyond the kept count, and
 * echoes each deletion as an HTML paragraph.
 */
package com.minezo.iwss.gui.servlet;

import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.IWSSUtil;
import com.minezo.iwss.gui.ReportFilter;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@SuppressWarnings("serial")
public class cleantempreport extends HttpServlet {
   
	public void init(ServletConfig config) throws ServletException
	{
	  super.init(config);
	}

    public void destroy() {

    }

	/**
	 * Counts a path as empty when it has no entries or when File.list returns null, which happens
	 * for a missing path or one that is not a directory; RemoveReport deletes such entries without
	 * ranking them.
	 */
	private boolean MyIsDirEmpty(String dirname)
	{
	  File dirptr = new File(dirname);
	  String dirlist[] = dirptr.list();
	  if (dirlist != null)
	  {
	     if (dirlist.length == 0)
	        return true;
	     else
	        return false;
	  }
	  else
	     return true;
	}

	/**
	 * Reads fields 1, 2 and 3 of the dot-separated name as year, month and day, ignores field 0,
	 * and stores that day's midnight as timeval. The month is lowered by one because Calendar
	 * months start at 0, so a month field of 3 becomes Calendar index 2. A name with fewer than
	 * four fields, or with a non-numeric field, throws, and the exception reaches processRequest's
	 * catch.
	 */
	private ReportFile SetReportFileProperty(String filetimestr, String fileprefix)
	{
	  ReportFile onefile = new ReportFile();
	  String report_dateinfo[] = filetimestr.split("\\.");
	  onefile.filename = fileprefix + File.separatorChar + filetimestr;
	  Calendar cal = Calendar.getInstance();
	  cal.set(Integer.parseInt(report_dateinfo[1]), Integer.parseInt(report_dateinfo[2])-1, Integer.parseInt(report_dateinfo[3]), 0, 0, 0);
	  onefile.timeval = cal.getTimeInMillis();
	  return onefile;
	}

	/**
	 * Builds vlist by insertion sort in descending timeval, so index 0 is the newest. An entry
	 * goes before the first element it is strictly newer than, so entries with equal dates keep
	 * arrival order. Then every element from index keptno on is deleted: with five non-empty
	 * entries and keptno 2, indexes 2, 3 and 4 go.
	 */
	private void RemoveReport(String filelist[], int keptno, String reportdir, PrintWriter out)
	{
	  boolean IsInsert=false;
	  Vector vlist = new Vector();
	  ReportFile onefile = null;
	  ReportFile tmpfile;
	  int listlength = filelist.length;
	  for (int i=0;i<listlength;i++)
	  {
	     onefile = SetReportFileProperty(filelist[i],reportdir);
       if (MyIsDirEmpty(onefile.filename))
       {
	        IWSSUtil.DeleteFiles(onefile.filename);
       }
       else
       {
	       // keep the list ordered from newest to oldest
	       if (vlist.size() != 0)
         {
	          int j=0;
            for (j=0;j<vlist.size();j++)  
            {
               tmpfile=(ReportFile)vlist.get(j);
	             if (onefile.timeval > tmpfile.timeval)
	             {
	                vlist.insertElementAt(onefile, j);
	                IsInsert = true;
	                break;
	             }
            }
	          // No older element was found, so j equals vlist.size() and the entry is appended at
	          // the end.
	          if (IsInsert == false)
	             vlist.insertElementAt(onefile, j);
         }
	       else
	          vlist.add(onefile);
	       // Reset so the next file's search starts unflagged.
	       IsInsert=false;
       }
	  }

	  if (vlist.size() > keptno){
        for(int k=0;k<(vlist.size()-keptno);k++){
        	tmpfile = (ReportFile)vlist.get(k+keptno);
        	IWSSUtil.DeleteFiles(tmpfile.filename);
        	out.println("<p>Deleted " + tmpfile.filename + "</p>");
      	}
	  }
	}

    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
    {
        response.setContentType("text/html");
        PrintWriter out = response.getWriter();
        out.println("<html>");
        out.println("<head>");
        out.println("<title>Servlet</title>");
        out.println("</head>");
        out.println("<body>");
        IWSSUtil.UI_out_println("starting cleaning report ....");
        try{
		  String tmpreportdir = IWSSInfo.GetWorkPath() + "AdminUI/tomcat/webapps/ROOT/report/";
	      // Empties the four generated-report folders before any retention setting is read, so
	      // these deletions have already happened even if reading report.ini fails later.
	      IWSSUtil.DeleteSubFiles(tmpreportdir + "images");
	      IWSSUtil.DeleteSubFiles(tmpreportdir + "daily");
	      IWSSUtil.DeleteSubFiles(tmpreportdir + "weekly");
	      IWSSUtil.DeleteSubFiles(tmpreportdir + "monthly");
		  out.println("<p>Deleted temp report files.</p>");

	      String reportinifile = IWSSInfo.GetWorkPath() + "report.ini";

	      IWSSINI reportini = new IWSSINI(reportinifile);

	      String reportdir = IWSSUtil.CheckPathEndSlash(reportini.GetKeyValue("setting","report_dir"));

	    if (reportdir.charAt(reportdir.length()-1) != '/')
	        reportdir = reportdir.concat("/");

		int daily_keptno = 0;
		int weekly_keptno = 0;
		int monthly_keptno = 0;

		// A missing or non-numeric count makes parseInt throw, which skips all three pruning
		// steps.
		daily_keptno = Integer.parseInt(reportini.GetKeyValue("setting","daily_kept"));
		weekly_keptno = Integer.parseInt(reportini.GetKeyValue("setting","weekly_kept"));
		monthly_keptno = Integer.parseInt(reportini.GetKeyValue("setting","monthly_kept"));


		Vector dailyvlist = new Vector();

		Vector weeklyvlist = new Vector();

		ReportFilter rfileter = new ReportFilter();

		File dailydir = new File(reportdir + "daily");
	        String dailylist[] = dailydir.list(rfileter);

		// list returns null when the folder is missing or unreadable, and that case prints the
		// same message as being within the limit; the count compared here includes entries that
		// RemoveReport will later drop as empty.
		if ( dailylist != null){
			if (dailylist.length > daily_keptno)
			   RemoveReport(dailylist, daily_keptno, reportdir + "daily", out);
			else
			   out.println("<p>no daily report need to be deleted.</p>");
		}
		else
			out.println("<p>no daily report need to be deleted.</p>");

		File weeklydir = new File(reportdir + "weekly");
	        String weeklylist[] = weeklydir.list(rfileter);

		if ( weeklylist != null){
			if (weeklylist.length > weekly_keptno)
			   RemoveReport(weeklylist, weekly_keptno, reportdir + "weekly", out);
			else
			   out.println("<p>no weekly report need to be deleted.</p>");
		}
		else 
			out.println("<p>no weekly report need to be deleted.</p>");

		File monthlydir = new File(reportdir + "monthly");
	    String monthlylist[] = monthlydir.list(rfileter);

		if ( monthlylist != null){
			if (monthlylist.length > monthly_keptno)
			   RemoveReport(monthlylist, monthly_keptno, reportdir + "monthly", out);
			else
				out.println("<p>no monthly report need to be deleted.</p>");
		}
		else 
			   out.println("<p>no monthly report need to be deleted.</p>");

	    }
	    catch(Exception e1)
        {
            // Errors go only to the server console, and the response is left without its closing
            // tags.
            System.out.println("Error: " + e1.toString());
            return;
        }
	    IWSSUtil.UI_out_println("end of cleaning report ....");
        out.println("</body>");
        out.println("</html>");
        out.close();
    }

    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException 
    {
        processRequest(request, response);
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
    {
        processRequest(request, response);
    }

    public String getServletInfo()
    {
        return "Short description";
    }

}
