/*
 * Runs the admin workflow for system patches over HTTP. An "action" parameter sends each request
 * to one of several steps: uploading a patch archive, starting an install or uninstall, or polling
 * for their results. An upload is stored under TOMCAT_HOME/patch and unpacked by running
 * PATCH_ROOT/bin/patchCmd, and the tagged lines that command leaves in PATCH_ROOT/log/patch.log
 * become a SystemPatch kept in the session. Install and uninstall each start a background thread
 * and hand it the session's PatchStatus, so later check requests from the same session read that
 * object's flags. Once a script-done flag is set, the check handlers re-read patch.log every five
 * seconds until a finish, error or reboot marker appears, then redirect to a result page.
 */
package com.minezo.iwss.gui.servlet;

import com.minezo.iwss.gui.AuditTrailLogger;
import com.minezo.iwss.gui.IWSSUtil;
import com.minezo.iwss.gui.MessageResourcesMgr;
import com.minezo.iwss.gui.PatchStatus;
import com.minezo.iwss.gui.SystemPatch;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;

public class ManagePatches extends HttpServlet {
    /**
     * Status codes returned by readInstallLog and readRollbackLog. PATCH_NOT_DONE means no marker
     * was found yet and keeps the polling loops going. PATCH_REBOOT is also copied into the
     * caller's retCode so the check handlers can send the reboot notice page.
     */
    public final static int PATCH_DONE = 0;
    public final static int PATCH_ERR = 1;
    public final static int PATCH_NOT_DONE = 2;
    public final static int PATCH_REBOOT = 3;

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
     * Processes requests for both HTTP <code>GET</code> and <code>POST</code> methods.
     * @param request servlet request
     * @param response servlet response
     */
    protected void processRequest(HttpServletRequest request, 
                                  HttpServletResponse response)
                           throws ServletException, IOException, ClassNotFoundException{
                               
        // Actions are matched ignoring case. A missing or unrecognised action does nothing except
        // fall through to the redirect to the patch management page.
        String action = request.getParameter("action");
        if (action != null){
            if (action.equalsIgnoreCase("upload")){                
                uploadPatchFile(request, response);     
            }else if(action.equalsIgnoreCase("install")){
                installPatch(request, response);
            }else if(action.equalsIgnoreCase("uninstall")){
                uninstallPatch(request, response);
            }else if(action.equalsIgnoreCase("checkInstall")){
                checkInstallDone(request, response);
            }else if(action.equalsIgnoreCase("checkRollback")){
                checkRollbackDone(request, response);
            }else if(action.equalsIgnoreCase("checkProgress")){
                checkProgress(request, response);
                // checkProgress writes a plain-text body for the polling page, so it returns here
                // before the redirect below could replace that body.
                return;
            }
        }
        response.sendRedirect("/admin_patch_mgmt.jsp");
    }
    
    /**
     * Handles the HTTP <code>GET</code> method.
     * @param request servlet request
     * @param response servlet response
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
        // Every exception from processRequest, checked or unchecked, is dropped here, so the
        // client gets whatever response had been produced up to the failure.
        try{
            processRequest(request, response);
        }catch(ClassNotFoundException cne){
            //nothing to do
        }catch(Exception e){
            //nothing to do
        }
    }
    
    /**
     * Handles the HTTP <code>POST</code> method.
     * @param request servlet request
     * @param response servlet response
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
        // Same exception handling as doGet.
        try{
            processRequest(request, response);
            }catch(ClassNotFoundException cne){
            //nothing to do
        }catch(Exception e){
            //nothing to do
        }
    }
    
    /** 
     * Returns a short description of the servlet.
     */
    public String getServletInfo() {
        return "Short description";
    }
    
    //pass in an array of numbers and check
    //if a particular category code has been checked
    private boolean IsChecked(String[] timelist, int category)
    {
        // A null list means nothing was checked. Each entry goes through Integer.parseInt, so a
        // non-numeric entry throws NumberFormatException to the caller. For example, {"1","4"}
        // with category 4 returns true on the second entry.
        if (timelist == null)
        {
            return false;
        }
        
        for (int i=0; i< timelist.length; i++){
            if (Integer.parseInt(timelist[i]) ==category){
                return true;
            }
        }
        
        return false;
    }
    

    /**
     * Saves the first file part of a multipart request into the patch directory and unpacks it
     * through untarPatchFile. On success it puts the resulting SystemPatch into the session as
     * "newPatch" for the installation page. A failure is reported to the management page as a
     * URL-encoded errorMessage parameter.
     */
    protected void uploadPatchFile(HttpServletRequest request, HttpServletResponse response)
                      throws ServletException, IOException {
        String errorMsg = "";
        
        // Uploads land in TOMCAT_HOME/patch, which is separate from PATCH_ROOT, where the scripts
        // and the log live.
        String tomcatHome = System.getenv("TOMCAT_HOME");
        boolean uploadOK = false;

        String patchPath = tomcatHome + "/patch/";
        IWSSUtil.UI_out_println("*** upload patch path = " + patchPath);
        File pDir = new File(patchPath);
        // mkdir creates only the last directory level; if it cannot be made, the later write fails
        // and that exception's message becomes the error.
        if (! pDir.exists()){
            pDir.mkdir();
        }
                
        DiskFileUpload upload = new DiskFileUpload();
        // A size threshold of zero makes commons-fileupload keep every part on disk, so parts are
        // buffered as temporary files in the patch directory rather than in memory.
        upload.setSizeThreshold(0);
        upload.setRepositoryPath(patchPath);
        File uploadFile = null;

        try{
            List items = upload.parseRequest(request);
            Iterator iter = items.iterator();
            while (iter.hasNext()) {
                 FileItem item = (FileItem) iter.next();
                 
                 // Form fields are skipped. The first part that is a file is processed, and the
                 // break at the end of the loop body stops after it whether or not it was saved.
                 if (item.isFormField()) {
                     //only the first file item is handled
                     continue;
                 } else {
                     // A zero-length file part yields the "empty" message and leaves uploadOK
                     // false.
                     if (item.getSize() <= 0){
                        errorMsg = MessageResourcesMgr.mrAdmin.getMessage("admin.system_patch.errormsg_empty");
                     }else{
                        String fName = item.getName();
                        
                        //the client may send a full path (DOS or Unix style),
                        //keep only the file name part
                        int lastSlashIdx = Math.max(fName.lastIndexOf("\\"), fName.lastIndexOf("/"));
                        // For example, "C:\patches\p1.tgz" has its last separator at index 10, so
                        // pos is 11 and the name becomes "p1.tgz". A name ending in a separator,
                        // such as "dir/", has nothing after it and is rejected as invalid.
                        if (lastSlashIdx >= 0){
                            int pos = lastSlashIdx + 1;
                            if ( pos >= fName.length()){
                                errorMsg = MessageResourcesMgr.mrAdmin.getMessage("admin.system_patch.errormsg_invalid");                            
                                break;
                            }
                            fName = fName.substring(pos);
                        }
                    
                        // The stripped name is resolved inside patchPath, the same directory that
                        // holds the temporary upload files.
                        uploadFile = new File(patchPath, fName);
                        item.write(uploadFile);
                        uploadOK = true;
                        // Audit logging failures are ignored, so they cannot turn a saved upload
                        // into an error.
                        try{
                            AuditTrailLogger.getInstance().log(request,
                                                           "Upload patch file: " + fName);
                        }catch(Exception e){
                            //do nothing
                        }
                    }    
                 }
                 break;
            }
        }catch(Exception e){
            // Parse or write failures carry their exception message to the error redirect below.
            errorMsg = e.getMessage();
            e.printStackTrace();
        }        

        if ( uploadOK ){
            SystemPatch patchObj = new SystemPatch();
            StringBuffer errBuf = new StringBuffer("");
            // errBuf collects the text of the untar log's [[Error]] line, or the invalid-patch
            // message, for the redirect when unpacking fails.
            boolean untarOk = untarPatchFile( uploadFile, patchObj, errBuf);

            if (untarOk){
                // The unpacked patch details reach the installation page only through this session
                // attribute.
                HttpSession sess = request.getSession();
                sess.setAttribute("newPatch", patchObj);
                response.sendRedirect("/admin_patch_installation.jsp");
            }else{
                response.sendRedirect("/admin_patch_mgmt.jsp?errorMessage=" + urlEncode(errBuf.toString()));
            }
        }else{
            if (errorMsg.length() > 0){
                response.sendRedirect("/admin_patch_mgmt.jsp?errorMessage=" + urlEncode(errorMsg));  
            }
            response.sendRedirect("/admin_patch_mgmt.jsp");       
        }
   }

    /**
     * Clears the install flags and message in the session's PatchStatus, then starts an applyPatch
     * runnable on a new thread with the log path, the script directory and that status object. It
     * then sends the browser to the progress page without waiting for the thread.
     */
    protected void installPatch(HttpServletRequest request, HttpServletResponse response)
                 throws IOException{
        
        String logPath = getPatchLogPath();
        String scriptPath = getPatchBinPath();
        PatchStatus statusObj = getPatchStatusObj(request); 
        // The flags are reset before the thread starts so that a result left from an earlier
        // install is not read as this one's.
        statusObj.setInstallDone(false);
        statusObj.setInstallScriptDone(false);
        statusObj.setInstallErr(false);
        statusObj.setInstallMsg("");
        
        // The thread is given the same PatchStatus instance the session holds, which is how later
        // check requests from this session observe it.
        applyPatch applyClass = new applyPatch(logPath, scriptPath, statusObj);
        Thread applyTh = new Thread (applyClass);
        applyTh.start();
        try{
            AuditTrailLogger.getInstance().log(request, "Install patch");
        }catch(Exception e){
            //do nothing
        }
        response.sendRedirect("/admin_patch_mgmt_progress.jsp");
    }
    
    /**
     * Once the status object reports the install script done, waits on patch.log through
     * checkInstallLog and records the outcome and message in the status object. It then redirects
     * to the reboot notice, or to the management page with patchOK=y or n and type=i. While the
     * script is not done, it sends the browser back to the progress page if a patch id is set,
     * otherwise to the management page.
     */
    protected void checkInstallDone(HttpServletRequest request, HttpServletResponse response)
                 throws IOException{
        
         PatchStatus statusObj = getPatchStatusObj(request);
         if (statusObj.isInstallScriptDone()){
             String logPath = getPatchLogPath();
             StringBuffer errBuf = new StringBuffer();
             // retCode is a one-element out-parameter. It keeps -1 when no reboot is requested,
             // and checkInstallLog sets it to PATCH_REBOOT when the log asks for one.
             int[] retCode = new int[1];
             retCode[0] = -1;

             // This call can block the request for up to about thirty minutes while the log is
             // polled.
             boolean installOk = checkInstallLog(logPath, errBuf, retCode);
             if (installOk){
                 statusObj.setInstallErr(false);
                 statusObj.setInstallMsg(errBuf.toString());
                 if (retCode[0] == PATCH_REBOOT){
                     response.sendRedirect("/html/systemRebootMsg.htm");                     
                 }else{
                     response.sendRedirect("/admin_patch_mgmt.jsp?patchOK=y&type=i");
                 }
             }else{
                 statusObj.setInstallErr(true);
                 statusObj.setInstallMsg(errBuf.toString());
                 response.sendRedirect("/admin_patch_mgmt.jsp?patchOK=n&type=i");
             }
         }
         
         String patchId = statusObj.getPatchId();
         if (patchId.length() != 0){
             response.sendRedirect("/admin_patch_mgmt_progress.jsp");
         }
         else{
             response.sendRedirect("/admin_patch_mgmt.jsp");
         }
    }
    
    /**
     * Works like installPatch but for rollback. It resets the rollback flags, stores the requested
     * patch id in the session's PatchStatus, starts a rollbackPatch runnable for the named patch
     * on a new thread, and sends the browser to the uninstall page for that id.
     */
    protected void uninstallPatch(HttpServletRequest request, HttpServletResponse response)
                 throws IOException{
        
        String patchName = request.getParameter("patchName");     
        String patchId = request.getParameter("patchId");
        
        String logPath = getPatchLogPath();
        String scriptPath = getPatchBinPath();
        PatchStatus statusObj = getPatchStatusObj(request);
        statusObj.setRollbackScriptDone(false);
        statusObj.setRollbackErr(false);
        statusObj.setRollbackMsg("");
        // The stored patch id is what checkRollbackDone later uses to send the browser back to the
        // uninstall page for the same patch.
        statusObj.setPatchId(patchId);
                
         rollbackPatch rollbackClass = new rollbackPatch(logPath, scriptPath, patchName, statusObj);
         Thread rollbackTh = new Thread (rollbackClass);
         rollbackTh.start();
         try{
            AuditTrailLogger.getInstance().log(request, "Uninstall patch: " + patchName);
         }catch(Exception e){
            //do nothing
         }
        response.sendRedirect("/admin_patch_uninstall.jsp?patchId=" + patchId);
    }

    /**
     * Answers each poll with at most one uncached line. RollbackDone=1 takes precedence when both
     * flags are set; if neither script is done the body is empty.
     */
    protected void checkProgress(HttpServletRequest request, HttpServletResponse response)
                  throws IOException{
        PatchStatus statusObj = getPatchStatusObj(request); 
        response.setContentType("text/html");
        response.setHeader("Pragma", "no-cache");
        response.setHeader("Cache-Control", "no-cache");
        request.setCharacterEncoding("utf-8");
        response.setCharacterEncoding("utf-8"); 
        
        PrintWriter out = response.getWriter();
                       
        if (statusObj.isRollbackScriptDone()){
             out.println("RollbackDone=1");
        }else if(statusObj.isInstallScriptDone()){
            out.println("InstallDone=1");
        }
   }
    
    /**
     * Rollback counterpart of checkInstallDone. It polls through checkRollbackLog, uses the same
     * out-parameter for a reboot request, puts type=r in the result redirect, and uses the
     * uninstall page as the waiting page.
     */
    protected void checkRollbackDone(HttpServletRequest request, HttpServletResponse response)
                 throws IOException{
        PatchStatus statusObj = getPatchStatusObj(request); 
        
        if (statusObj.isRollbackScriptDone()){
             String logPath = getPatchLogPath();
             StringBuffer errBuf = new StringBuffer();
             int[] retCode = new int[1];
             retCode[0] = -1;
             
             boolean rollbackOk = checkRollbackLog(logPath, errBuf, retCode);
             if (rollbackOk) {
                 statusObj.setRollbackErr(false);
                 statusObj.setRollbackMsg(errBuf.toString());
                 if (retCode[0] == PATCH_REBOOT){
                     response.sendRedirect("/html/systemRebootMsg.htm");                     
                 }else{
                     response.sendRedirect("/admin_patch_mgmt.jsp?patchOK=y&type=r");
                 }
             }else{
                 statusObj.setRollbackErr(true);
                 statusObj.setRollbackMsg(errBuf.toString());
                 response.sendRedirect("/admin_patch_mgmt.jsp?patchOK=n&type=r");
             }
         }

         // While the rollback is not done, the browser returns to the uninstall page of the patch
         // id stored by uninstallPatch.
         String patchId = statusObj.getPatchId();
         if (patchId.length() != 0){
             response.sendRedirect("/admin_patch_uninstall.jsp?patchId=" + patchId);
         }
         else{
             response.sendRedirect("/admin_patch_mgmt.jsp");
         }
    }
    
    /**
     * Runs "patchCmd u" on the uploaded file to unpack the patch,
     * then reads the patch information from the patch log.
     */
    private boolean untarPatchFile( File uploadedFile, SystemPatch patchObj, StringBuffer errBuf){
        boolean retStatus = false;
        
        String logPath = getPatchLogPath();
        String binDir = getPatchBinPath();
        
        File scriptPath = new File(binDir);
        
        String patchFile = "";
        // A null file returns false without touching the log or errBuf.
        if (uploadedFile != null){
            // The current patch log is handed to BackupLogFile with a .bak target before the
            // deletion below, so the previous run's output is kept aside.
            BackupLogFile.backupLog(binDir,
                                    logPath, 
                                    logPath + ".bak");
            
            patchFile = uploadedFile.getAbsolutePath();

            String cmd1 = binDir + "/patchCmd";
            String cmd2 = "u";
            String cmd3 = patchFile + " > " + logPath;
            // Each array element is passed to patchCmd as a separate argument, and the bin
            // directory is the working directory of the process.
            String[] cmds = new String[] { cmd1 , cmd2 , cmd3 }; 
            IWSSUtil.UI_out_println("untar patch cmd1: " + cmd1);
            IWSSUtil.UI_out_println("untar patch cmd2: " + cmd2);
            IWSSUtil.UI_out_println("untar patch cmd3: " + cmd3);
         
            //To make sure there is no 
            //error patch information in the log,
            //it removes the previous patch log.
            try{
                File logFile = new File(logPath);
                logFile.delete();     
            }catch(Exception e)     {
                System.out.println("Cannot empty the previous patch log!!!");
            }    
            
            try{
                Process cmdp=Runtime.getRuntime().exec(cmds, null, scriptPath);      
                // waitFor blocks until patchCmd exits. Its exit value is only logged, and success
                // is judged from the log alone.
                int rc = cmdp.waitFor();
                IWSSUtil.UI_out_println("untar patch cmd exit value: " + rc);
            }catch(Exception e)     {
                System.out.println("Error untar patch cmd " + e.toString());
            }   
            
            boolean untarOK = checkUntarLog(logPath, patchObj, errBuf);
             if (untarOK){
                 retStatus =true;
             }    
        }
        
        return retStatus;
    }

    /**
     * Parses the untar log. Expected lines:
     [[Patch-Number]]12345
     [[Patch-Title]]Update web server
     [[Patch-Description]]This is description for the patch.
     [[Patch-Type]]a or o
     [[Restart-UI]]1
     [[Restart-Web]]1
     [[Restart-Mail]]0
     [[Restart-System]]0

     * [[Error]] error message
     */
    private boolean checkUntarLog(String logpath,
                                  SystemPatch pObj, 
                                  StringBuffer errBuf){                           
        boolean retVal = false;
        String numKey = "[[Patch-Number]]";
        String titleKey = "[[Patch-Title]]";
        String descKey = "[[Patch-Description]]";
        String restartUIKey  = "[[Restart-UI]]";
        String restartWebKey = "[[Restart-Web]]";
        String restartMailKey = "[[Restart-Mail]]";
        String restartSysKey  = "[[Restart-System]]";
        String patchTypeKey = "[[Patch-Type]]";
        
        String errorStrKey = "[[Error]]";
        boolean foundErr = false;
        
        if (logpath != null){
             BufferedReader bRdr = null;

             try {
                 File untarLog = new File(logpath);
                 FileReader ins = new FileReader(untarLog);
                 bRdr = new BufferedReader(ins);
                 String aLine = null;
                 boolean inPatchItem = false;
                 // Counts every recognised key line, so the test below checks how many such lines
                 // appeared, not which keys they were. A log with each of the eight keys once
                 // gives exactly 8.
                 int numOfKeyneed = 0;

                 while ((aLine = bRdr.readLine()) != null) {
                     if(aLine.startsWith(numKey)){
                            String value = aLine.substring(numKey.length());
                            numOfKeyneed++;
                            pObj.setName(value);
                     }else if(aLine.startsWith(titleKey)){
                            String value = aLine.substring(titleKey.length());
                            numOfKeyneed++;
                            pObj.setInfo(value);
                     }else if(aLine.startsWith(descKey)){
                            String value = aLine.substring(descKey.length());
                            numOfKeyneed++;
                            pObj.setDesc(value);
                     }else if(aLine.startsWith(restartUIKey)){
                            String value = aLine.substring(restartUIKey.length());
                            numOfKeyneed++;
                             value = value.trim();
                             // The value after the key is trimmed and only its first character is
                             // tested, so "1" sets the flag and "0" leaves it. An empty value
                             // makes charAt throw, which the catch below turns into the
                             // invalid-patch message.
                             if ( value != null && value.charAt(0) == '1') {
                                 pObj.setRestartUI(true);
                             }
                     }else if(aLine.startsWith(restartWebKey)){
                            String value = aLine.substring(restartWebKey.length());
                            numOfKeyneed++;
                             value = value.trim();
                             if ( value != null && value.charAt(0) == '1') {
                                 pObj.setRestartWeb(true);
                             }
                     }else if(aLine.startsWith(restartMailKey)){
                            String value = aLine.substring(restartMailKey.length());
                            numOfKeyneed++;
                             value = value.trim();
                             if ( value != null && value.charAt(0) == '1') {
                                 pObj.setRestartMail(true);
                             }
                     }else if(aLine.startsWith(restartSysKey)){
                             String value = aLine.substring(restartSysKey.length());
                             numOfKeyneed++;
                             value = value.trim();
                             if ( value != null && value.charAt(0) == '1') {
                                 pObj.setRestartSystem(true);
                             }                     
                     }
                     else if(aLine.startsWith(patchTypeKey)){
                            String value = aLine.substring(patchTypeKey.length());
                            numOfKeyneed++;
                            System.out.println("value = " + value);
                             value = value.trim();
                             // Patch-Type selects an OS patch ('o') or an application patch ('a').
                             // Any other first character stops parsing as a failure without adding
                             // text to errBuf.
                             if ( value != null && value.charAt(0) == 'o') {
                                 System.out.println("OS patch");
                                 pObj.setApplicationPatchType(false);  //OS patch
                             }else if ( value != null && value.charAt(0) == 'a') {
                                System.out.println("Application patch");
                                 pObj.setApplicationPatchType(true);  //application patch
                             }else{
                                 System.out.println("invalid patch");

                                 retVal = false;
                                 foundErr = true;
                                 break;
                             }
                     }else if(aLine.startsWith(errorStrKey)){
                         // The first [[Error]] line ends parsing, and its trimmed text becomes the
                         // message shown to the administrator.
                         String value = aLine.substring(errorStrKey.length());
                         value = value.trim();
                         errBuf.append(value);
                         retVal = false;                        
                         foundErr = true;
                         break;
                     }
                 }
                 if (!foundErr){
                     // Reached only when no [[Error]] line or bad patch type stopped the loop.
                     if (numOfKeyneed >= 8){
                         retVal = true;
                     }else{
                         //there are less than 8 tags in this patch tar
                         String invalid_patch = MessageResourcesMgr.mrAdmin.getMessage("admin.system_patch.errormsg_invalid_patch");  
                         errBuf.append( invalid_patch);
                         retVal = false;
                     }
                 }
             }catch (Exception e) {
                  //reading patch log fail.
                  String invalid_patch = MessageResourcesMgr.mrAdmin.getMessage("admin.system_patch.errormsg_invalid_patch");  
                  // A missing or unreadable log, or a runtime exception while parsing, leaves
                  // retVal false with the invalid-patch message.
                  errBuf.append( invalid_patch);
              }finally{
                  try{
                      if(bRdr != null){
                          bRdr.close();
                          bRdr = null;
                      }
                  }catch(Exception e){}
              }
        }
    return retVal;
    }
    
    /**
     * Polls patch.log through readInstallLog every five seconds while it reports PATCH_NOT_DONE.
     * times runs from 0 through 360, so there are at most 361 reads, about thirty minutes. On
     * PATCH_DONE the first line of /tmp/patch.success becomes the message, and the result is true
     * only if that line exists. On PATCH_REBOOT it sets retCode and returns true. An error or a
     * timeout returns false.
     */
    private boolean checkInstallLog(String logpath,
                                  StringBuffer errBuf,
                                  int[] retCode){
        boolean retVal = false;
                      
        int patchStatus = PATCH_NOT_DONE;
        int times = 0;
        
        while (patchStatus == PATCH_NOT_DONE && times  <=  60 * 6 ){
            patchStatus = readInstallLog(logpath, errBuf);
            if (patchStatus == PATCH_NOT_DONE){
                try{
                    Thread.sleep(1000 * 5);
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
            ++times;
        }  
        
        if (patchStatus == PATCH_DONE){
            //check success log
          BufferedReader inRdr = null;
          try{
                File successLog = new File("/tmp/patch.success");
                FileReader fr = new FileReader(successLog);
              inRdr = new BufferedReader(fr);
              String line = inRdr.readLine();

            if (line != null){
                errBuf.append(line);
                retVal = true;
            }   
          }catch(Exception ex){
             ex.printStackTrace(); 
          }finally{
              try{
                  if(inRdr != null){
                      inRdr.close();
                      inRdr = null;
                  }
              }catch(Exception e){}
          }
        }else if(patchStatus == PATCH_REBOOT){
            if (retCode != null){
                retCode[0] = PATCH_REBOOT;
            }
            retVal = true;
        }else{
            retVal = false;
        }
        
        return retVal;
    }

     /**
      * Scans patch.log from its first line on each call and returns on the first marker found. A
      * line starting with [[Error]] gives PATCH_ERR and appends its text to errBuf. A line equal,
      * ignoring case, to [[Restart-System]] or "Rebooting the system" gives PATCH_REBOOT. A line
      * starting with [[Finished]] gives PATCH_DONE. With no marker, or if the file cannot be read,
      * it returns PATCH_NOT_DONE, so a log that does not exist yet keeps the caller polling.
      */
     private int readInstallLog(String logpath, StringBuffer errBuf){
        int retVal = PATCH_NOT_DONE;
        String errorStrKey = "[[Error]]";
        String finishKey = "[[Finished]]";
        String rebootKey1 = "[[Restart-System]]";
        String rebootKey2 = "Rebooting the system";

        if (logpath != null){
             BufferedReader bRdr = null;

             try {
                 File installLog = new File(logpath);
                 FileReader ins = new FileReader(installLog);
                 bRdr = new BufferedReader(ins);
                 String aLine = null;
                 
                 while ((aLine = bRdr.readLine()) != null) {
                     // Lines are trimmed, so indented markers still match. The reboot test needs
                     // the whole trimmed line to match, so a line such as "[[Restart-System]]0"
                     // does not count.
                     aLine = aLine.trim();
                     if(aLine.startsWith(errorStrKey)){
                            String value = aLine.substring(errorStrKey.length());
                            value = value.trim();
                            errBuf.append(value);
                            retVal = PATCH_ERR; 
                            break;
                     }else if (aLine.equalsIgnoreCase(rebootKey1) || aLine.equalsIgnoreCase(rebootKey2) ){
                         IWSSUtil.UI_out_println("*** patch request system reboot *** " + aLine);
                         retVal = PATCH_REBOOT;
                         break;
                     }else if(aLine.startsWith(finishKey)){
                         retVal = PATCH_DONE;
                         break;
                     }
                 }
             }catch (Exception e) {
                 e.printStackTrace();
              }finally{
                  try{
                      if(bRdr != null){
                          bRdr.close();
                          bRdr = null;
                      }
                  }catch(Exception e){}
              }
        }
        
        return retVal;
    }
     
    /**
     * Same polling, success-file and reboot handling as checkInstallLog, driven by
     * readRollbackLog.
     */
    private boolean checkRollbackLog(String logpath,
                                  StringBuffer errBuf,
                                  int[] retCode){
        boolean retVal = false;
        int patchStatus = PATCH_NOT_DONE;
        int times = 0;
        
        while (patchStatus == PATCH_NOT_DONE && times  <=  60 * 6 ){
            patchStatus = readRollbackLog(logpath, errBuf);
            if (patchStatus == PATCH_NOT_DONE){
                try{
                    Thread.sleep(1000 * 5);
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
            ++times;    
        }
        
        if (patchStatus == PATCH_DONE){
            //check success log
            BufferedReader inRdr = null;
            try{
                File successLog = new File("/tmp/patch.success");
                FileReader fr = new FileReader(successLog);
                inRdr = new BufferedReader(fr);
                String line = inRdr.readLine();

                if (line != null){
                    errBuf.append(line);
                    retVal = true;
                }   
            }catch(Exception ex){
                ex.printStackTrace(); 
            }finally{
                try{
                    if(inRdr != null){
                        inRdr.close();
                        inRdr = null;
                    }
                }catch(Exception e){}
            }
        }else if(patchStatus == PATCH_REBOOT){
            if (retCode != null){
                retCode[0] = PATCH_REBOOT;
            }
            retVal = true;
        }else{
            retVal = false;
        }
        
        return retVal;
    }

     /**
      * Matches the same markers as readInstallLog, but lines are not trimmed. A marker therefore
      * counts only at the very start of a line, and the reboot text only as the whole untrimmed
      * line.
      */
     private int readRollbackLog(String logpath, StringBuffer errBuf){
        int retVal = PATCH_NOT_DONE;
        String errorStrKey = "[[Error]]";
        String finishKey = "[[Finished]]";
        String rebootKey1 = "[[Restart-System]]";
        String rebootKey2 = "Rebooting the system";
        
        if (logpath != null){
             BufferedReader bRdr = null;

             try {
                 File rollbackLog = new File(logpath);
                 FileReader ins = new FileReader(rollbackLog);
                 bRdr = new BufferedReader(ins);
                 String aLine = null;
                 
                 while ((aLine = bRdr.readLine()) != null) {
                     if(aLine.startsWith(errorStrKey)){
                            String value = aLine.substring(errorStrKey.length());
                            value = value.trim();
                            errBuf.append(value);
                            retVal = PATCH_ERR; 
                            break;
                     }else if (aLine.equalsIgnoreCase(rebootKey1) || aLine.equalsIgnoreCase(rebootKey2)){
                         IWSSUtil.UI_out_println("*** uninstall request system reboot *** " + aLine);
                         retVal = PATCH_REBOOT;
                         break;
                     }
                     else if(aLine.startsWith(finishKey)){
                         retVal = PATCH_DONE;
                         break;
                     }
                 }
             }catch (Exception e) {
                 e.printStackTrace();
              }finally{
                  try{
                      if(bRdr != null){
                          bRdr.close();
                          bRdr = null;
                      }
                  }catch(Exception e){}
              }
        }
        
        return retVal;
    }
     

    /**
     * Encodes the message as a UTF-8 query value; for example, "bad patch" becomes "bad+patch". If
     * the encoding were unsupported, it returns the text unchanged.
     */
    private static String urlEncode(String val){
        String retVal = val;
        try{
            retVal = URLEncoder.encode(val, "utf-8");
        }catch (UnsupportedEncodingException ex){
            IWSSUtil.UI_err_println("ManagePatches: Exception URLEncoding error value using UTF-8: " + ex);
        }
        return retVal;
    }
    
    /**
     * Keeps one PatchStatus per HTTP session, created on first use and stored under
     * "patchStatusObj". The same instance is given to the worker threads, so they and later
     * requests of the session work on one object.
     */
    private PatchStatus getPatchStatusObj(HttpServletRequest request){
        PatchStatus obj = null;
        HttpSession sess = request.getSession();
        obj = (PatchStatus) sess.getAttribute("patchStatusObj");
        if (obj == null){
            obj = new PatchStatus();
            sess.setAttribute("patchStatusObj", obj);
        }
        return obj; 
    }
    
    /**
     * Reads PATCH_ROOT on every call; the log is PATCH_ROOT/log/patch.log.
     */
    private String getPatchLogPath(){
         String patchRoot = System.getenv("PATCH_ROOT");
         String logPath = patchRoot + "/log" + "/" + "patch.log";        
         return logPath;
    }
    
    /**
     * Scripts, including patchCmd, are run from PATCH_ROOT/bin.
     */
    private String getPatchBinPath(){
         String patchRoot = System.getenv("PATCH_ROOT");
         String binPath = patchRoot + "/bin";        
         return binPath;
    }
}
