/*
 * Takes an uploaded OS-update archive and streams the progress of the resulting update back as
 * HTML. Coordination with the updating side goes through marker files under /etc/iscan. The
 * servlet holds a processing lock while it works and creates a request marker once the archive is
 * saved. It then polls for the updating marker and the update log, copying new log lines to the
 * page until a "done" line appears or ten minutes pass. Lock files older than thirty minutes count
 * as stale and are deleted or replaced, so a crashed request cannot block updates forever.
 */
package com.minezo.iwss.gui.servlet;

import com.minezo.iwss.gui.AuditTrailLogger;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.IWSSJNI;
import com.minezo.iwss.gui.MessageResourcesMgr;
import com.minezo.iwss.gui.Validation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;

public class updateimgset extends HttpServlet {
    /**
     * Held for the whole request, so a second upload is refused while one is in progress.
     */
    public static final String ISPROCESSINGREQUEST = "/etc/iscan/.isprocessingrequest";
    /**
     * Created after a successful upload and removed once status polling ends.
     */
    public static final String ISUPDATEREQUESTSET = "/etc/iscan/.isupdaterequestset";
    /**
     * Its presence, if younger than thirty minutes, makes CheckUpdateStatus read the update log.
     */
    public static final String ISSYSTEMUPDATING = "/etc/iscan/.issystemupdating";
    public static final String SYSTEMUPDATELOG = "/etc/iscan/log/systemupdatelog";
    /**
     * 10 × 60 × 1000 = 600,000 ms, the most CheckUpdateStatus will wait in total.
     */
    public static final long timeout_value =10*60*1000L;//10min
    public updateimgset() {
        super();
    }

    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    public void destroy() {
    }
    
    /**
     * Reports a lock as held only if the file exists and was modified less than thirty minutes
     * ago. A stale file is deleted as a side effect, so checking a lock can also clear it.
     */
    boolean IsLocked(String LOCKFILENAME)
    {
        File lockfile = new File(LOCKFILENAME);
        
        boolean lockstatus = true;
        
        // 30 × 60 × 1000 = 1,800,000 ms.
        long halfhour = 30 * 60 * 1000l;
        
        if(lockfile == null){
        	System.out.println("fail to init");
            lockstatus = false;
        } else if (lockfile.exists()) {	            			
				long lastmodifiedtime = lockfile.lastModified();
				Date localnow = new Date();
				long nowtime = localnow.getTime();
				if ((nowtime - lastmodifiedtime) >= halfhour) {
                lockfile.delete();
					lockstatus = false;
				}
        } else {
            lockstatus = false;
        }
        return lockstatus;
    }
    /**
     * Returns true only if this call created the lock file. An existing file blocks creation
     * unless it is at least thirty minutes old. Any IOException, such as a missing directory,
     * counts as failure.
     */
    boolean CreateLock(String LOCKFILENAME)
    {
        boolean lockstatus = false;
        
        long halfhour = 30 * 60 * 1000l;
        
        try {
            File lockfile = new File(LOCKFILENAME);
            
            if(lockfile == null ){
                lockstatus = false;
            } else if ( lockfile.createNewFile() ){
                lockstatus = true;
            } else {
                		long lastmodifiedtime = lockfile.lastModified();
				Date localnow = new Date();
				long nowtime = localnow.getTime();
				// Example: a lock last touched 40 minutes ago gives 2,400,000 ≥ 1,800,000, so it
				// is deleted and recreated. One touched 5 minutes ago is left alone, and the call
				// returns false.
				if ((nowtime - lastmodifiedtime) >= halfhour) {
                    lockfile.delete();
					if (lockfile.createNewFile()) {
						lockstatus = true;
            } else {
						lockstatus = false;
					}
				} else {
                lockstatus = false;
        }
            }
        } catch (IOException e) {
        	System.out.println(e.toString());
            lockstatus = false;
        }
        return lockstatus;
    }
    /**
     * Deletes the marker without checking who created it or whether the delete worked.
     */
    void Unlock(String LOCKFILENAME)
    {
        File lockfile = new File(LOCKFILENAME);
        
        if( lockfile != null) 
           lockfile.delete();
    	}
    void header_part(PrintWriter out){
        out.println("<html>");
        out.println("<head>");
        out.println("<title>Servlet</title>");
        out.println("</head>");
        out.println("<body>");
        out.println("<p>");
    }
    /**
     * Closes the writer, so it must be the last output of a request.
     */
    void foot_part(PrintWriter out){
        out.println("<input name=\"Return\" type=\"button\" onclick=\"javascript:self.location.replace('/updateimg.jsp')\"  value=\""+MessageResourcesMgr.mrAdmin.getMessage("admin.update_os.return")+"\">");
        out.println("</p>");
        out.println("</body>");
        out.println("</html>");
        out.close();
    }
    
    /**
     * Saves the first non-empty file field named "imagefile" as updateimg.tar.gz in the work
     * path's tmp directory and returns true. An empty file part ends the scan with false at once.
     * Parse or write errors are printed and also yield false.
     */
    boolean IsDownload(HttpServletRequest request, PrintWriter out)
    {
        boolean IsUploaded = false;
        try{
    	String filepath = IWSSInfo.GetWorkPath() + "tmp";
            // Assume that the request contains a multipart/form-data and
            // obtain the list of FileItem instances
            DiskFileUpload upload = new DiskFileUpload();
            // A threshold of 0 makes commons-fileupload spool every file part to the repository
            // directory instead of keeping it in memory.
            upload.setSizeThreshold(0);
            upload.setRepositoryPath(filepath);
            List items = upload.parseRequest(request);
            // Process the uploaded items
            Iterator iter = items.iterator();
            while (iter.hasNext())
                {
                FileItem item = (FileItem) iter.next();
                if (item.isFormField())
                    {
                    System.out.println("it is not field");
                } else{
                    if (item.getSize() <= 0) {
                        System.out.println("File is empty or does not exist");
                        out.println(MessageResourcesMgr.mrAdmin.getMessage("admin.update_os.upload_first")+"<br>");
                        out.flush();
                        return IsUploaded;
                    }
                    String fieldname = item.getFieldName();
                    System.out.println("field name = " + fieldname);
                    // File parts under any other field name are skipped, so a form without an
                    // "imagefile" field returns false.
                    if (fieldname != null && fieldname.compareToIgnoreCase("imagefile") == 0) {
                        // get and save file
                        String fName = "updateimg.tar.gz";
                        File uploadFile = new File(filepath, fName);
                        System.out.println("start to uploading "
                        + filepath + "/" + fName + ".....");
                        out.println(MessageResourcesMgr.mrAdmin.getMessage("admin.update_os.start_upload")+"<br> ");
                        // Save the uploaded file to uploadFile
                        item.write(uploadFile);
                        IsUploaded = true;
                        System.out.println("done of uploading");
                        out.println(MessageResourcesMgr.mrAdmin.getMessage("admin.update_os.upload_done")+"<br>");
                        out.flush();
                        return IsUploaded;
     }
                }
            }
        } catch (Exception e){
            System.out.println( e.toString());
        }
        return IsUploaded;
    }
    /**
     * Counts log lines already shown. It is instance state, reset at the start of each
     * CheckUpdateStatus call.
     */
    private int log_seek_position = 0; //log seek position
    boolean IsFileExisted(String filename){
        File thefile = new File(filename);
        if (thefile==null) return false;
        return thefile.exists();
    }
    /**
     * Polls every 100 ms. While the updating marker is held and the log exists, it rereads the log
     * from the top and prints only lines past log_seek_position. It returns on a "done" line, on
     * the ten-minute timeout measured from entry, or on any exception, whose text is printed to
     * the page.
     */
    void CheckUpdateStatus(PrintWriter out)
    {
        long starttime = (new Date()).getTime();
        long endtime = (new Date()).getTime();
        log_seek_position = 0;
        try {
            while (true) {
                if (IsLocked(ISSYSTEMUPDATING)) {
                    // The inner loop keeps rereading as long as the log file exists, without
                    // rechecking the updating marker.
                    while (IsFileExisted(SYSTEMUPDATELOG)){
                        BufferedReader logr = new BufferedReader(new InputStreamReader(new FileInputStream(SYSTEMUPDATELOG), "utf-8"));
                        if (logr != null) {
                            int linenum = 0;
                            while (true) {
                                String oneline = logr.readLine();
                                if (oneline == null) {
                                    out.flush();
                                    log_seek_position = linenum;
                                    logr.close();
                                    break;
                                } else {
                                    linenum++;
                                    if (linenum > log_seek_position) {
                                        // The "done" match ignores case and must be the whole
                                        // line; the line itself is not printed.
                                        if (oneline.compareToIgnoreCase("done") == 0) {
                                            out.flush();
                                            logr.close();
                                            return ;
                                        } else {
                                            out.println(oneline + "<br>");
                                        }
                                    }
                                }
                            }
                        }
                        endtime = (new Date()).getTime();
                        if ((endtime - starttime) > timeout_value) {
                            out.println(MessageResourcesMgr.mrAdmin.getMessage("admin.update_os.timeout")+"<br>");
                            out.flush();
                            return;
                        }
                        // The 100 ms pauses keep the loop from busy-waiting between rereads and
                        // marker checks.
                        Thread.sleep(100L);
                    }
                    endtime = (new Date()).getTime();
                    if ((endtime - starttime) > timeout_value) {
                        out.println(MessageResourcesMgr.mrAdmin.getMessage("admin.update_os.timeout")+"<br>");
                        out.flush();
                        return;
                    }
                    Thread.sleep(100L);
                }else {
                    endtime = (new Date()).getTime();
                    if ((endtime - starttime) > timeout_value) {
                        out.println(MessageResourcesMgr.mrAdmin.getMessage("admin.update_os.timeout")+"<br>");
                        out.flush();
                        return;
                    }
                    Thread.sleep(100L);
                }
            }
        } catch (Exception e) {
            out.println(e.toString() + "<br>");
            out.flush();
            return;
        }
    }
    /**
     * Writes a small HTML page whose body reports each stage. The processing lock is released on
     * every path after it is created, and foot_part closes the page each time.
     */
    protected void processRequest(HttpServletRequest request,
                                  HttpServletResponse response)
                                  throws ServletException, java.io.IOException {
        //Check user
        if (Validation.CheckUser(request,response) != 1) {
            response.sendRedirect("/logon.jsp");
            return;
        }
        response.setContentType("text/html");
	response.setHeader("Pragma","no-cache");
	response.setHeader("Cache-Control", "no-cache");
        request.setCharacterEncoding("utf-8");
        response.setCharacterEncoding("utf-8");
        PrintWriter out = response.getWriter();
        header_part(out);
        
        // Checked before CreateLock so the user sees the "other update" message instead of the
        // generic lock failure.
        if (IsLocked(ISPROCESSINGREQUEST)) {
            out.println(MessageResourcesMgr.mrAdmin.getMessage("admin.update_os.other_update")+"<br>");
            foot_part(out);
            return;
        }
        if (!CreateLock(ISPROCESSINGREQUEST)) {
            out.println(MessageResourcesMgr.mrAdmin.getMessage("admin.update_os.not_create_lock")+"<br>");
            foot_part(out);
            return;
        }
        String contenttype = request.getContentType();

        // Anything but a multipart/form-data request is answered with the "upload first" message.
        if ((contenttype != null) && (contenttype.indexOf("multipart/form-data") >= 0)) {
        	
            if (!IsDownload(request, out)) {
                out.println(MessageResourcesMgr.mrAdmin.getMessage("admin.update_os.fail_download")+"<br>");
                Unlock(ISPROCESSINGREQUEST);
                foot_part(out);
                return ;
            }

            // If the request marker cannot be created, the upload stays on disk but polling is
            // skipped and the processing lock is released.
            if (!CreateLock(ISUPDATEREQUESTSET)) {
                out.println(MessageResourcesMgr.mrAdmin.getMessage("admin.update_os.not_create_request_file")+"<br>");
                Unlock(ISPROCESSINGREQUEST);
                foot_part(out);
                return ;
            }

            // Records the OS version before the update so the audit trail has the starting point;
            // audit failures are only printed.
            String current_version = IWSSJNI.GetOSInfo();
            try {
                AuditTrailLogger.getInstance().log(request, "UpdateOS Current Version: " + current_version);
            } catch (Exception e) {
                System.out.println("UpdateOS Error in Audit Log: " + e.getMessage());
            }
            // Markers are removed only after polling finishes, so they remain for up to ten
            // minutes of waiting.
            CheckUpdateStatus(out);
            Unlock(ISUPDATEREQUESTSET);
            Unlock(ISPROCESSINGREQUEST);
            foot_part(out);
            return ;

        }else{
            out.println(MessageResourcesMgr.mrAdmin.getMessage("admin.update_os.make_sure_upload_first")+"<br>");
               Unlock(ISPROCESSINGREQUEST);
                foot_part(out);
                return ;
        }
    }

    // doGet
    protected void doGet(HttpServletRequest request,
                         HttpServletResponse response)
        throws ServletException, java.io.IOException {
        // Unlike the policy servlet, IOExceptions pass straight to the container, while most
        // failures are shown on the page instead.
        processRequest(request, response);
    }

    // doPost
    protected void doPost(HttpServletRequest request,
                          HttpServletResponse response)
        throws ServletException, java.io.IOException {
        processRequest(request, response);
    }
}
