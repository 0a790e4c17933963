/*
 * Serves a stored report to an authorized user. It resolves "reportpath" under report_dir from
 * report.ini and copies that folder into the web app's report area. HTML reports are then shown by
 * redirecting to the copy's report.htm, while PDF and CSV reports are streamed as downloads by
 * downloadFile. isUnderFolder must accept both the source and the copy destination before anything
 * is copied. Errors on this path redirect to the report error page.
 */
package com.minezo.iwss.gui.servlet;

import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.IWSSUtil;
import com.minezo.iwss.gui.Validation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class showreport extends HttpServlet {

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
	// check administrator or any super users
	String tourl = null;
	String srcdir = null;
	String destdir = null;
	String no_auth = null;
	// Users who fail CheckUser still pass when CheckUserLogon returns 1 or any group id of 100 or
	// more. For example, gid 50 is sent to logon_report.jsp with the original query string.
	if (Validation.CheckUser(request, response) != 1) {// not
								// administrator
							    // or any super users
	    int gid = Validation.CheckUserLogon(request, response);
	    if(gid != 1 && gid < 100) {// enter password
		response.sendRedirect("/logon_report.jsp?" + request.getQueryString());
		return;
	    }		
	}	
	
	String reportpath = null;
	String format = null;
	String reportname = null;
	String utf8tmp = null; 

	reportpath = request.getParameter("reportpath");
	format = request.getParameter("format");
	reportname = request.getParameter("reportname");
	// reportname is not required; when absent, the concatenations below name the download
	// "null.pdf" or "null.csv".
	if (reportpath == null || format == null) {
	    response.sendRedirect("/report_error.jsp?noreport");
	    return;
	}
	System.out.println("reportPath:" + reportpath);
	System.out.println("reportname:" + reportname);
	try {
	    String rinifile = IWSSInfo.GetWorkPath() + "report.ini";
	    IWSSINI reportinfo = new IWSSINI(rinifile);
	    String report_dir = reportinfo
		    .GetKeyValue("setting", "report_dir");
	    IWSSUtil.CheckPathEndSlash(report_dir);
	    // Makes sure report_dir ends in "/" before reportpath is appended. A missing report_dir
	    // key throws here and ends on the nonexistreport page.
	    if (report_dir.charAt(report_dir.length() - 1) != '/')// check /
		report_dir = report_dir.concat("/");
	    srcdir = report_dir + reportpath;// attach the report file
						    // path
	    // copy the report to the working folder
	    String adminuipath = IWSSUtil.FormatPath(IWSSInfo.GetWorkPath()
		    + "AdminUI\\tomcat\\webapps\\ROOT\\report\\");
	    destdir = adminuipath + reportpath;

	    // Both paths are checked after canonicalization. A reportpath that resolves outside either
	    // folder is refused before any copy happens.
	    if (!isUnderFolder(report_dir, srcdir)
		    || !isUnderFolder(adminuipath, destdir)) {
		response.sendRedirect("/report_error.jsp?nonexistreport");
		return;
	    }
	   
	    // A failed copy is only logged; the redirect or download below still runs against destdir.
	    if (IWSSUtil.CopyFilesRecursive(srcdir, destdir) == false)
		IWSSUtil.UI_out_println("Copy report failed: " + srcdir + " ==> "
			+ destdir);
	    // Change a redirect url
	    
	    if (format.equalsIgnoreCase("html")) {
            // reportpath is split at its first "/" and each part is URL-encoded on its own, so
            // that slash stays literal while later slashes become %2F. A trailing slash is
            // dropped. For example, "my rpt/x/" gives "/report/my+rpt/x/report.htm". A path with
            // no slash makes substring throw, which ends on the error page.
            int slashFirst = reportpath.indexOf("/");
            String reportFold = reportpath.substring(0,slashFirst );
            String reportFile = reportpath.substring(slashFirst+1,reportpath.length());
	
            if(reportpath.charAt(reportpath.length() -1 ) != '/') 
            	tourl = "/report/"+ URLEncoder.encode(reportFold, "UTF-8") + "/" + URLEncoder.encode(reportFile, "UTF-8") + "/report.htm";
            else
        	tourl = "/report/" + URLEncoder.encode(reportFold, "UTF-8") + "/" + URLEncoder.encode(reportFile.substring(0, reportFile.length() -1), "UTF-8")+ "/report.htm";
            System.out.println("url:" + tourl);
	    response.sendRedirect(tourl);
	    } else if (format.equalsIgnoreCase("pdf")) { // handle the pdf file
		downloadFile(request, response, IWSSUtil
			.CheckPathEndSlash(destdir)
			+ "report.pdf", reportname + ".pdf", "pdf");

	    } else if (format.equalsIgnoreCase("csv")) {// handle the csv file
		downloadFile(request, response, IWSSUtil
			.CheckPathEndSlash(destdir)
			+ "report.csv", reportname + ".csv", "csv");

	    }

	} catch (Exception e) {
	    response.sendRedirect("/report_error.jsp?nonexistreport");
	    System.out.println("exception in showreport(non-existing report): "
		    + e.toString());
	}

    }

    /**
     * Returns true only when path lies strictly inside base, after both have been resolved to
     * canonical form. The trailing separator stops "/data/rep" from matching "/data/report", and
     * the length check rejects base itself. For example, base "/data/rep" with "/data/rep/../x"
     * resolves to "/data/x" and returns false.
     */
    private static boolean isUnderFolder(String base, String path)
	    throws IOException {
	String basePath = new File(base).getCanonicalPath();
	String target = new File(path).getCanonicalPath();
	String prefix = basePath.endsWith(File.separator) ? basePath
		: basePath + File.separator;
	return target.startsWith(prefix) && target.length() > prefix.length();
    }

    /**
     * Sets the content type from filetype and Content-Length from the file's size on disk. The
     * file name in Content-Disposition is URL-encoded. The file is then copied to the response in
     * 4096-byte chunks. Every exception is swallowed, so a missing file leaves the headers set and
     * sends no body.
     */
    protected void downloadFile(HttpServletRequest request,
	    HttpServletResponse response, String destFile, String fileName,
	    String filetype) {
	File tmpcsvfile = null;
	String filesize_str = "";
	try {
	    tmpcsvfile = new File(destFile);
	    long filesize = tmpcsvfile.length();
	    filesize_str = Long.toString(filesize);
	    if (filetype.compareToIgnoreCase("csv") == 0)
		response.setHeader("Content-Type", "application/ms-excel");
	    else if (filetype.compareToIgnoreCase("pdf") == 0)
		response.setHeader("Content-Type", "application/pdf");
	    response.setHeader("Content-Length", filesize_str);
	    response.setHeader("Content-Disposition",
		    "attachment;filename=\""
			    + URLEncoder.encode(fileName,"UTF-8") + "\"");
	    ServletOutputStream out = response.getOutputStream();
	    byte[] data_buf = new byte[4096];
	    FileInputStream in = new FileInputStream(destFile);
	    int len;
	    // read returns -1 at end of file, and only len bytes are written because the last chunk
	    // can be shorter than the buffer.
	    while ((len = in.read(data_buf, 0, 4096)) != -1) {
		out.write(data_buf, 0, len);
	    }
	    in.close();
	    out.close();

	} catch (Exception ex) {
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
