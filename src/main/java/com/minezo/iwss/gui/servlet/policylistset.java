/*
 * Handles the administration forms for approved URL lists, approved file-name lists and custom URL
 * categories. It also produces plain-text exports of those lists and of HTTPS tunnel allow and
 * block lists. processRequest checks the session, dispatches on the op parameter and afterwards
 * may trigger a daemon action for any op. Each save handler rebuilds a list entry from the
 * submitted approvedlist values, audit-logs every value, persists the entry through AllowedList
 * and redirects back to its page. The export handlers instead stream a bracketed section header
 * followed by one submitted value per line as a file download.
 */
package com.minezo.iwss.gui.servlet;

import com.minezo.iwss.gui.AuditTrailLogger;
import com.minezo.iwss.gui.DaemonAction;
import com.minezo.iwss.gui.IWSSUtil;
import com.minezo.iwss.gui.Validation;
import com.minezo.iwss.policy.AllowedFileListEntry;
import com.minezo.iwss.policy.AllowedList;
import com.minezo.iwss.policy.AllowedURLListEntry;
import com.minezo.iwss.policy.CustomCategoryListContent;
import com.minezo.iwss.policy.CustomCategoryListEntry;
import com.minezo.iwss.policy.FileListContent;
import com.minezo.iwss.policy.URLListContent;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class policylistset extends HttpServlet 
{
	/** 
	* Initializes the servlet.
	* @param config Servlet configuration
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
   
        //check user session
    	if(Validation.CheckUser(request, response) != 1)
		  {
		    // A session that CheckUser does not rate as 1 is sent to the logon page and the method
		    // returns at once, so no list change or daemon action happens.
		    response.sendRedirect("/logon.jsp");
		    return;
		  }

        String op = request.getParameter("op");
        String listid = request.getParameter("listid");
        // A missing listid becomes 0; a non-numeric one makes the Integer constructor throw
        // NumberFormatException before any dispatch.
        int intListID = (listid != null ? new Integer(listid).intValue(): 0);
        boolean b_new_list = false;
        
        System.out.println("policylistset:op=" + op);
        System.out.println("policylistset:listid is" + listid);

        // compareToIgnoreCase returning 0 is case-insensitive equality, so "HttpUrlPolicyApproved"
        // matches too. These six ops share the SQLException handling below, while the HTTPS tunnel
        // export is handled outside it.
        if (op.compareToIgnoreCase("httpurlpolicyapproved") == 0
        || op.compareToIgnoreCase("httpfilepolicyapproved") == 0
        || op.compareToIgnoreCase("httpurlapprovedexport") == 0
        || op.compareToIgnoreCase("httpfileapprovedexport") == 0
        || op.compareToIgnoreCase("httpcustomcategoryexport") == 0
        || op.compareToIgnoreCase("customcategoryurl") == 0)
        {
            // A list id of -2 marks a list being created; the handlers still receive -2 unchanged
            // as the id.
            if(intListID == -2) 
            {
                b_new_list = true;
            }

            try 
            {
                if(op.compareToIgnoreCase("httpurlpolicyapproved") == 0) 
                {
                    processURLRequest(request, response, intListID);
                }
                else if(op.compareToIgnoreCase("httpurlapprovedexport") == 0) 
                {
                    processExportRequest(request, response, intListID, 1);
                }
                else if(op.compareToIgnoreCase("httpfilepolicyapproved") == 0) 
                {
                    processFilenameRequest(request, response, intListID);
                }
                else if(op.compareToIgnoreCase("httpfileapprovedexport") == 0) 
                {
                    processExportRequest(request, response, intListID, 2);
                }
                else if(op.compareToIgnoreCase("customcategoryurl") == 0) 
                {
                    processCustomCategoryRequest(request, response, intListID);
                }
                else if(op.compareToIgnoreCase("httpcustomcategoryexport") == 0) 
                {
                    processExportRequest(request, response, intListID, 100);
                }
            }
            catch (SQLException e)
            {
                System.out.println("Failed to add or update list item");
                // sendError may only be used before the response is committed; if a handler has
                // already flushed output, the failure is just logged to stdout.
                if (!response.isCommitted())
                {
                    response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Failed to add or update list item");
                }
            }
        }
        else if(op.compareToIgnoreCase("httpstunnelexport") == 0)
        {
            processHttpsTunnelExport(request, response);
        }

        // daemon action
        int daemon_action = 0;
        // This step runs after every op, including after a save handler's redirect and for an op
        // that matched nothing; a non-numeric value makes parseInt throw NumberFormatException.
        if( request.getParameter("daemonaction") != null ) {
		    daemon_action = Integer.parseInt( request.getParameter("daemonaction") );
		    IWSSUtil.UI_out_println("daemon action: "+daemon_action);
		    if(daemon_action != 0) {  // 0 means "No change"
		        DaemonAction.TakeAction( daemon_action );
		    }
		}
    }
    
    /**
     * Handles the HTTP <code>GET</code> method.
     * @param request servlet request
     * @param response servlet response
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
        // GET and POST share processRequest, so every op works with either method.
        processRequest(request, response);
    }

    

    private void processHttpsTunnelExport(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
    {
        
        // The output has two sections. An allowlist of "a" and "b" with no blocklist gives the
        // lines "[allow]", "a", "b", "[block]"; a missing parameter leaves its section empty, but
        // its header is always written.
        String[] allowlist = request.getParameterValues("allowlist");
        String[] blocklist = request.getParameterValues("blocklist");
        PrintWriter out;
        out = response.getWriter();
        // The headers are set before any body line is printed, while the response is still
        // uncommitted, so they still reach the client.
        response.setHeader("Content-Disposition","attachment; filename=httpstunnel.txt"); 
        response.setContentType("application/octet-stream");

        out.println("[allow]");
        if(allowlist != null) {
            for (int i = 0; i < allowlist.length; i++) {

                // Each char is taken as one ISO-8859-1 byte and those bytes are decoded as UTF-8,
                // which turns a parameter read as Latin-1 back into UTF-8 text. For example, two
                // Latin-1 chars from one two-byte UTF-8 sequence become one character. Every
                // handler here repeats this step per value.
                String tmpurl = new String(allowlist[i].getBytes("ISO-8859-1"), "utf-8");
                // Any exception for one value is ignored, so the loop goes on to export the rest.
                try {
                    out.println(tmpurl);
                    System.out.println("Exporting: " + tmpurl);
                } catch (Exception e) {
                };
            }
        }

        out.println("[block]");
        if(blocklist != null) {
            for (int i = 0; i < blocklist.length; i++) {

                String tmpurl = new String(blocklist[i].getBytes("ISO-8859-1"), "utf-8");
                try {
                    out.println(tmpurl);
                    System.out.println("Exporting: " + tmpurl);
                } catch (Exception e) {
                };
            }
        }

    }
    
    /**
     * listType picks the download name and the section line: 1 gives approvedurl.txt with
     * "[approved]", 2 gives approvedfile.txt with "[approved]", and 100 gives customcategory.txt
     * with "[customcategory]". Any other value writes neither the header nor the section line,
     * only the values.
     */
    private void processExportRequest(HttpServletRequest request, HttpServletResponse response, int intListID, int listType)
    throws ServletException, IOException, SQLException 
    {
        String listname = "";
        String inputlist = new String("");
        String[] approvedlist = request.getParameterValues("approvedlist");
        
        PrintWriter out;
        out = response.getWriter();
        if(listType == 1) 
        {
            response.setHeader("Content-Disposition","attachment; filename=approvedurl.txt");
            out.println("[approved]");
        }
        else if(listType == 2) 
        {
            response.setHeader("Content-Disposition","attachment; filename=approvedfile.txt");
            out.println("[approved]");
        }
        else if(listType == 100)
        {
            response.setHeader("Content-Disposition", "attachment; filename=customcategory.txt");
            out.println("[customcategory]");
        }

        response.setContentType("application/octet-stream");

        System.out.println("getting list for export");
        // Without approvedlist values the download holds only the section line.
        if(approvedlist != null) 
        {
            for (int i = 0; i < approvedlist.length; i++) 
            {
                String tmpurl = new String(approvedlist[i].getBytes("ISO-8859-1"), "utf-8");
                inputlist = inputlist + "<A>" + tmpurl + "</A>";
                try 
                {
                    out.println(tmpurl);
                    System.out.println("Exporting: " + tmpurl);
                } 
                catch (Exception e) 
                {
                };
            }
        }
    }
    
    /**
    * Process equest for URL
    * @param request servlet request
    * @param response servlet
    */
    private void processURLRequest(HttpServletRequest request, HttpServletResponse response, int intListID)
    throws ServletException, IOException, SQLException 
    {
        String listname = "";
	    String inputlist = new String("");
	    inputlist = inputlist + "<UrlList>";
	    // The request must carry urllistname, since its value is re-decoded directly; the decoded
	    // name goes into the stored entry and every audit message.
	    listname = new String(request.getParameter("urllistname").getBytes("ISO-8859-1"), "utf-8");
	    System.out.println("Process URL request, list name is" + listname);
	    
	    // item gathers one URLListContent per submitted value, all tagged with the same list id,
	    // and is stored as a whole once the loop ends.
	    AllowedURLListEntry item = new AllowedURLListEntry(intListID, listname);
	    String[] approvedlist = request.getParameterValues("approvedlist");
	    System.out.println("getting approved list");
	    
	    if (approvedlist != null) 
	    {
	        System.out.println("Length of approved list is " + approvedlist.length);
		    for (int i = 0; i < approvedlist.length; i++) 
		    {
		        String tmpurl = new String(approvedlist[i].getBytes("ISO-8859-1"), "utf-8");
   			    inputlist = inputlist + "<A>" + tmpurl + "</A>";
		        // The audit log call comes first, so if it throws, that value is not added to
		        // item. Either failure is swallowed and the loop moves on to the next value.
		        try {
		            AuditTrailLogger.getInstance().log(request, "Approved URL list '" + listname + "' now contains: " + tmpurl);
		    	    System.out.println("Approved URL list '" + listname + "' now contains: " + tmpurl);
		            item.addListEntry(new URLListContent(intListID, tmpurl));
		        } catch(Exception e) {};
		    }
	    } 
	    else 
	    {
	        // With no approvedlist values the audit trail records an empty list, and item is still
	        // stored below with no entries.
	        try 
	        {
		        AuditTrailLogger.getInstance().log(request,"Approved URL list now contains: <empty>");
		    } 
		    catch (Exception e) {};
	    }
	
	    System.out.println("Updating allowed list " + listname);
	    // A SQLException here propagates to processRequest before the redirect is sent, and
	    // processRequest then answers with a 500 error if it still can.
	    AllowedList.updateAllowedListItem(item);
	    inputlist = inputlist + "</UrlList>";
	    response.sendRedirect("/http_trusted_url_list.jsp");
    }
    
    private void processFilenameRequest(HttpServletRequest request, HttpServletResponse response, int intListID)
    throws ServletException, IOException, SQLException
    {
	    String listname = "";
	    String inputlist = new String("");
	    inputlist = inputlist + "<FileList>";
	    listname = new String(request.getParameter("filelistname").getBytes("ISO-8859-1"), "utf-8");
	    
	    System.out.println("list name is" + listname);
	    // Follows the same flow as processURLRequest, but with the filelistname parameter,
	    // FileListContent entries and the trusted file list page as the redirect target.
	    AllowedFileListEntry item = new AllowedFileListEntry(intListID, listname);
	    String[] approvedlist = request.getParameterValues("approvedlist");
	    
	    System.out.println("getting approved list");
	    if (approvedlist != null) {
	        for (int i = 0; i < approvedlist.length; i++) {
		        String tmpfile = new String(approvedlist[i].getBytes("ISO-8859-1"), "utf-8");
   			    inputlist = inputlist + "<A>" + tmpfile + "</A>";
		        try {
		            AuditTrailLogger.getInstance().log(request, "Approved file list '" + listname + "' now contains: " + tmpfile );
		            System.out.println("Approved file list '" + listname + "' now contains: " + tmpfile );
		            item.addListEntry(new FileListContent(intListID, tmpfile));
		        } catch(Exception e) {};
		    }
	    } 
	    else 
	    {
	        try {
		        AuditTrailLogger.getInstance().log(request, "Approved File list '" + listname + "' now contains: <empty>" );
		    } 
		    catch (Exception e) {};
	    }
	    // The store runs even when no values were sent, and it comes before the redirect, so a SQL
	    // failure skips the redirect.
	    AllowedList.updateAllowedListItem( item);
	    inputlist = inputlist + "</FileList>";
	    response.sendRedirect("/http_trusted_file_list.jsp");
    }
    
    private void processCustomCategoryRequest(HttpServletRequest request, HttpServletResponse response, int intListID)
    throws ServletException, IOException, SQLException 
    {
        String listname = "";
        String inputlist = new String("");
        inputlist = inputlist + "<CustomCategory>";
        // Custom categories are submitted with the same urllistname and approvedlist fields as URL
        // lists, and each value becomes a CustomCategoryListContent item.
        listname = new String(request.getParameter("urllistname").getBytes("ISO-8859-1"), "utf-8");
        System.out.println("Process Custom Category request, name" + listname);

        CustomCategoryListEntry item = new CustomCategoryListEntry(intListID, listname);
        String[] customCategoryurl = request.getParameterValues("approvedlist");
        System.out.println("getting custom category URLs");

        if (customCategoryurl != null) 
        {
            System.out.println("Length of list is " + customCategoryurl.length);
            for (int i = 0; i < customCategoryurl.length; i++) 
            {
                String tmpurl = new String(customCategoryurl[i].getBytes("ISO-8859-1"), "utf-8");
                inputlist = inputlist + "<A>" + tmpurl + "</A>";
                try 
                {
                    AuditTrailLogger.getInstance().log(request, "Custom category list '" + listname + "' now contains: " + tmpurl);
                    System.out.println("Custom category list '" + listname + "' now contains: " + tmpurl);
                    item.addListEntry(new CustomCategoryListContent(intListID, tmpurl));
                } 
                catch(Exception e) {};
            }
        } 
        else 
        {
            try 
            {
                AuditTrailLogger.getInstance().log(request,"Custom category list '" + listname + "' now contains: <empty>");
		    } 
		    catch (Exception e) {};
        }

        System.out.println("Updating custom category " + listname);
        // Custom categories are stored through the same AllowedList update as the approved lists,
        // so SQL failures are answered the same way before any redirect.
        AllowedList.updateAllowedListItem(item);
        inputlist = inputlist + "</CustomCategory>";
        response.sendRedirect("/urlf_custom_category.jsp");    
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
