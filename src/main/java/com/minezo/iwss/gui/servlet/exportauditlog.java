/*
 * Streams a CSV of audit-trail records to a logged-in user as a download. processRequest redirects
 * anyone CheckUser does not accept, then gathers the time-range parameters and a set of user
 * names. It hands these, with the log path and sort key, to Read_Audit_Log_Sort_Date_User_Info,
 * whose map supplies the records. Each record is written as a user,date,action line into a new
 * temporary file under the work path's tmp folder, which is sent back with its byte size as
 * Content-Length and then deleted. doGet and doPost both route here.
 */
package com.minezo.iwss.gui.servlet;

import com.minezo.iwss.gui.Audit_Log_Rec;
import com.minezo.iwss.gui.IWSSJNI;
import com.minezo.iwss.gui.IWSSUtil;
import com.minezo.iwss.gui.Read_Audit_Log_Sort_Date_User_Info;
import com.minezo.iwss.gui.Validation;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@SuppressWarnings("serial")
public class exportauditlog extends HttpServlet {
	
	/**
	 * processRequest redeclares most of these fields as locals, so per-request data stays out of
	 * this servlet instance, which the container shares across requests; the method reads only
	 * nothing, key_date_audit_log_treemap and filename from the fields.
	 */
	int i = 0;
	String nothing = "";
	String input_audit_log  = "/etc/iscan/log/audit.trail.log";

 	TreeMap user_treemap = new TreeMap();
	Set     set_user_treemap = null;
	Iterator iterator_user_treemap = null;
	Map.Entry mapentry_user_treemap = null;

	TreeMap date_user_audit_log_treemap = new TreeMap();
	String key_date_audit_log_treemap = null;

    String user_name  = nothing;
    String date_str   = nothing;
    String action_name= nothing;

	Set     set_date_audit_log_treemap = null;
	Iterator iterator_date_audit_log_treemap = null;
	Map.Entry mapentry_date_audit_log_treemap = null;

	String WorkPath   = null;

    Audit_Log_Rec audit_log_rec_info = null;
    String auditlog_class_color = nothing;

    FileWriter filewriter = null;

    File tmpdir = null;
    File tmplogfile = null;

    String logPath = null;
    String logFilename  = null;
   	String tmpdirstr = nothing;

    long filesize = 0;
    String filesize_str = nothing;
    /**
     * Name the browser is told to save the download as; the temporary file keeps its own generated
     * name.
     */
    String filename = "auditlog.csv";

    public void init(ServletConfig config) throws ServletException {
	  super.init(config);
    }

    public void destroy() {

    }

    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
    {
        // Any result other than 1 sends the caller to the logon page and ends the request.
        if (Validation.CheckUser(request,response)!=1)
        {
            response.sendRedirect("/logon.jsp");
            return;
        }

        // The ten time fields are logged and passed unchanged, possibly null, to the log reader.
        String time_type_str= request.getParameter("timetype");
        System.out.println("time_type_str=" + time_type_str);
 
        String dateop_str     = request.getParameter("dateop");
        System.out.println("dateop_str=" + dateop_str);
  
	    String smonth_str     = request.getParameter("smonth");
        System.out.println("smonth_str=" + smonth_str);

	    String sday_str       = request.getParameter("sday");
	    System.out.println("sday_str=" + sday_str);

	    String syear_str      = request.getParameter("syear");
	    System.out.println("syear_str=" + syear_str);

	    String shour_str      = request.getParameter("shour");
	    System.out.println("shour_str=" + shour_str);    

	    String emonth_str     = request.getParameter("emonth");
	    System.out.println("emonth_str=" + emonth_str);

	    String eday_str       = request.getParameter("eday");
	    System.out.println("eday_str=" + eday_str);
 
	    String eyear_str      = request.getParameter("eyear");
	    System.out.println("eyear_str=" + eyear_str);

	    String ehour_str      = request.getParameter("ehour");
	    System.out.println("ehour_str=" + ehour_str);

	    int user_list_size    = 0;
	    int k = 0;
	    String user_name_list_str = nothing;
	    String[] user_list    = request.getParameterValues("RightList");

	    // start each export with only the users selected in this request
	    int i = 0;
	    TreeMap user_treemap = new TreeMap();

	    if (user_list != null){

	        user_list_size = user_list.length;
	        for (k=0; k<user_list.length; k++){
	            // Takes the bytes of a value the container decoded as ISO-8859-1 and decodes them
	            // again as UTF-8, recovering names with non-Latin characters.
	            user_list[k] = new String(user_list[k].getBytes("ISO-8859-1"),"utf-8");
	            // Joins the names with colons, so RightList values a, b and c give a:b:c, the same
	            // form the user_name_list parameter uses below.
	            if (k==0){
	                user_name_list_str = user_list[k];
	            }
	            if (k>0) {
	                user_name_list_str = user_name_list_str + ":" + user_list[k];
	            }
	        }
	        for (i=0; i<user_list_size; i++){
	            // As TreeMap keys the names are de-duplicated and sorted; key and value are the
	            // same string.
	            user_treemap.put(user_list[i], user_list[i]);
	        }
	    }

	    if (user_list == null){
	        user_name_list_str = request.getParameter("user_name_list");

	        // StringTokenizer skips empty tokens, so a::b yields just a and b.
	        StringTokenizer parser = new StringTokenizer(user_name_list_str, ":");
	        String token_str = nothing;
	        while (parser.hasMoreTokens()) {
	            token_str = parser.nextToken();
	            user_treemap.put(token_str, token_str);
	        }
	    }

	    String sortby_str     = request.getParameter("sortby");

	    // The native work path is normalized to end with a slash so log/audit.trail.log and tmp
	    // can be appended directly.
	    String WorkPath = IWSSUtil.CheckPathEndSlash(IWSSJNI.GetWorkPath());

	    String input_audit_log = WorkPath + "log/audit.trail.log";

	    String tmpdirstr = nothing;
	    File tmpdir = null;
	    File tmplogfile = null;
	    String logPath = null;
	    String logFilename = null;
	    long filesize = 0;

        // The reader gets every filter at construction; its result is fetched later through
        // get_date_user_audit_log_treemap.
        Read_Audit_Log_Sort_Date_User_Info read_audio_log_sort_date_user_info = new Read_Audit_Log_Sort_Date_User_Info(input_audit_log,time_type_str,dateop_str,smonth_str,sday_str,syear_str,shour_str,emonth_str,eday_str,eyear_str,ehour_str,sortby_str,user_treemap);

	    try {
        
		  tmpdirstr = WorkPath + "tmp";
		  System.out.println("tmpdirstr=" + tmpdirstr);
		  tmpdir = new File(tmpdirstr);    
		  System.out.println("tmpdir=" + tmpdir);

		  if (tmpdir != null)
		    {
		      // createTempFile makes a new file with an auditlog prefix, a generated middle part
		      // and a .csv suffix, so parallel exports write to different files.
		      tmplogfile = File.createTempFile("auditlog", ".csv", tmpdir);
		    }
		  else
		    {
		      tmplogfile = File.createTempFile("auditlog", ".csv");
		    }

		  logPath = tmplogfile.getPath();
		  logFilename = tmplogfile.getName();

		  // The file was just created, so this is 0; the real size is read again after writing.
		  filesize = tmplogfile.length();

		  System.out.println("exportauditlog:log path: " + logPath);
		  System.out.println("exportauditlog:logFilename: " + logFilename);
		  System.out.println("exportauditlog:filesize: " + filesize);
		}
	    catch (Exception ioe) 
		{
           System.out.println("The error: " + ioe.toString() );
		}
      // false opens the file for overwriting rather than appending.
      FileWriter filewriter = new FileWriter( logPath, false );
  
      // UTF-8 byte order mark
      byte[] b = {(byte)0xef,(byte)0xbb,(byte)0xbf};
      String bs = new String(b);
      filewriter.write(bs);

      TreeMap date_user_audit_log_treemap = read_audio_log_sort_date_user_info.get_date_user_audit_log_treemap();

      Set set_date_audit_log_treemap = date_user_audit_log_treemap.entrySet();
      Iterator iterator_date_audit_log_treemap = set_date_audit_log_treemap.iterator();

      // Rows follow the ascending key order of the reader's TreeMap, so that map's keys set the
      // order of the CSV.
      while (iterator_date_audit_log_treemap.hasNext()){
     
         Map.Entry mapentry_date_audit_log_treemap = (Map.Entry) iterator_date_audit_log_treemap.next();

         Audit_Log_Rec audit_log_rec_info = (Audit_Log_Rec) mapentry_date_audit_log_treemap.getValue();

         // Entries with a null record are skipped.
         if (audit_log_rec_info != null){

            String date_str            = audit_log_rec_info.get_date_str();
            String user_name      = audit_log_rec_info.get_user_name();
            String action_name    = audit_log_rec_info.get_action_name();
    
            System.out.print(key_date_audit_log_treemap + "-");
	        System.out.print(":" + user_name);
            System.out.print(":" + date_str);
            System.out.println(":" + action_name);

            // Fields are written as they are, separated by commas and ended with a newline.
            filewriter.write(user_name);
            filewriter.write(",");
            filewriter.write(date_str);
            filewriter.write(",");
            filewriter.write(action_name); 
            filewriter.write("\n");

	     }
      }

      filewriter.close();

      // Measured after close so that all flushed content, byte order mark included, is counted for
      // Content-Length.
      filesize = tmplogfile.length();

      String filesize_str = Long.toString(filesize);
      System.out.println("filesize_str: " + filesize_str);
      System.out.println("filesize: " + filesize);

      response.setHeader("Content-Type",   "application/ms-excel");
      response.setHeader("Content-Length", filesize_str); 
		
      response.setHeader("Content-Disposition", "attachment;filename=\""+filename+"\"");

      // The temporary file is copied line by line: readLine drops each line ending and println
      // adds the platform line separator.
      PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(response.getOutputStream(), "UTF-8")));

	  BufferedReader in = new BufferedReader( new FileReader(tmplogfile) );
	
      String line = nothing;

      while ((line = in.readLine()) != null) {

         System.out.println(line);
         out.println(line);
	  }

      in.close();
 	
      out.close();	

      // The temporary file is removed once sent, so the tmp folder does not collect exports.
      if (tmplogfile != null)
        {
          tmplogfile.delete();
        }

    }

    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        processRequest(request, response);
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        processRequest(request, response);
    }

    public String getServletInfo() {
        return "Short description";
    }
}
