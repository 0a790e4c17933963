/*
 * Serves the configuration backup and restore pages. The action request parameter routes each call
 * to one of: upload and check a package, import it, export the configuration, download an export,
 * turn scheduled backup on or off, or delete or apply a scheduled backup file. Long work runs as a
 * runnable on a new thread, and the request redirects at once to a progress page or a result page
 * that carries an errorMessage code. Exit codes from migration.sh decide the redirect: it is run
 * with -m to test for an import or export already running, and with -C to check a package.
 * Scheduled backup state lives in two places: the enable key in the INI file and a line in the
 * cron file.
 */
package com.minezo.iwss.gui.servlet;

import com.minezo.iwss.gui.AuditTrailLogger;
import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;

public class ConfigBackup extends HttpServlet
{
    static final String IWSS_INI_FILE = "/etc/iscan/intscan.ini";
    /**
     * Folder that the delete and apply actions search by name prefix. isImportablePackage also
     * accepts a package whose parent is this folder.
     */
    static final String SCHEDULED_BACKUP_FILE_FOLDER = "/var/iwss/migration/schedule";
    /**
     * Runs the version command and joins every output line with no separator. It takes the second
     * space-separated word of the result, keeps the text before its first underscore, and builds
     * the factory package path from that. Output such as "name V_build" gives
     * ".../IWSVA_V_Linux.tar". Output with fewer than two words throws
     * ArrayIndexOutOfBoundsException, which reaches the caller.
     */
    public String getDefaultConfigurationFilePath() throws Exception
    {
        InputStream in = IWSSUtil.exeUihelperCmdWithReturn("Get Default Factory Setting Name",
                "/usr/iwss/iwssd -v");
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuffer buffer = new StringBuffer();
        String line = "";
        while ((line = reader.readLine()) != null)
            buffer.append(line);
        IWSSUtil.UI_out_println(buffer.toString());
        String target = buffer.toString();
        // Split on a single space: a leading space makes index 1 the first word rather than the
        // second.
        String product_info = target.split(" ")[1];
        String iwsva_ver = (product_info.split("_"))[0];
        return "/usr/iwss/migration/migration_packages/" + "IWSVA_" + iwsva_ver + "_Linux" + ".tar";
    }
    public void init(ServletConfig s) throws ServletException
    {
        super.init(s);
    }

    public void destroy()
    {
    }

    protected void processRequest(HttpServletRequest request,
                                  HttpServletResponse response)
            throws ServletException, java.io.IOException,
            java.lang.ClassNotFoundException
    {
        // A null or unrecognised action falls through every branch, so no response body or
        // redirect is written.
        String action = request.getParameter("action");
        if (action != null)
        {
            // "import" is tested in its own if statement ahead of the else-if chain. No other
            // branch matches that value, so only importConfig runs for it.
            if (action.equalsIgnoreCase("import"))
            {
                importConfig(request, response);
            }

            // UploadCheckPkg
            if (action.equalsIgnoreCase("upload_check"))
            {
                uploadCheckPkg(request, response);
            }
            else if (action.equalsIgnoreCase("export"))
            {
                exportConfig(request, response);
            }
            else if (action.equalsIgnoreCase("download"))
            {
                downloadExportPkg(request, response);
            }
            else if (action.equalsIgnoreCase("enable_scheduled_backup"))
            {
                enable_scheduled_backup(request,response);
            }
            else if (action.equalsIgnoreCase("disable_scheduled_backup"))
            {
                disable_scheduled_backup_settings(response);
            }
            else if (action.equalsIgnoreCase("delete_config_item"))
            {
                delete_scheduled_config_file(request,response);
            }
            else if (action.equalsIgnoreCase("apply_config_item"))
            {
                import_scheduled_backup_file(request,response);
            }
        }
    }

    /**
     * Deletes a scheduled backup file. It looks for the first file in the schedule folder whose
     * name starts with item_id and passes that file's path to a deleteScheduleItem runnable on its
     * own thread. listFiles gives no ordering, so when several names share the prefix, the one
     * picked depends on the directory listing.
     */
    protected void delete_scheduled_config_file(HttpServletRequest request, HttpServletResponse response)
    {
        try{
            String target = request.getParameter("item_id");
            File target_folder = new File (SCHEDULED_BACKUP_FILE_FOLDER);
            File[] files = target_folder.listFiles();
            int i = 0;
            String binPath = getBinPath();
            String file_name = null;
            for(i = 0; i < files.length; i++)
            {
                if(files[i].getName().startsWith(target))
                {
                    file_name =files[i].getAbsolutePath();
                    break;
                }

            }
            // The loop leaves i equal to files.length only when no name matched, because a match
            // exits through break first.
            if(i == files.length)
            {
                response.sendRedirect("/config_backup_collapsed.jsp" + "?errorMessage="+"delete_scheduled_backup_item_failure");
                return;
            }
            // Deletion is refused with errorMessage 2 whenever IsMultiProcess reports that an
            // import or export script is already active.
            if (!IsMultiProcess(2))
            {
                deleteScheduleItem deleteScheduleItemClass = new deleteScheduleItem(binPath,file_name);
                Thread exportTh = new Thread(deleteScheduleItemClass);
                exportTh.start();
            }
            else
            {
                // return with error message
                response.sendRedirect("/config_backup_collapsed.jsp" + "?errorMessage="+2);
                return;
            }
            try
            {
                AuditTrailLogger.getInstance().log(request,
                        "Delete scheduled backup configuration file.");
            }
            catch (Exception e)
            {}
            
            // Waits 500 ms before redirecting, so the deletion thread has had at least that long
            // to run before the listing page is requested.
            Thread.sleep(500);
            response.sendRedirect("/config_backup_collapsed.jsp" + "?errorMessage="+ "delete_scheduled_backup_item_success");

        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Applies a scheduled backup. The item_id "default" selects the factory package; any other
     * value selects the first schedule-folder file whose name starts with it. The chosen file goes
     * through DoPreImportCheck, and only exit code 0 starts an import thread and redirects to the
     * progress page.
     */
    protected void import_scheduled_backup_file(HttpServletRequest request, HttpServletResponse response)
    {
        try{
            String target = request.getParameter("item_id");
            // The default path is computed even when a scheduled file is chosen, so a failing
            // version command aborts this method in either case.
            String file_path = getDefaultConfigurationFilePath();
            int res = 0;
            if(target.equalsIgnoreCase("default"))
            {
                // the default configuration package is used as is
            }
            else
            {
                File target_folder = new File (SCHEDULED_BACKUP_FILE_FOLDER);
                File[] files = target_folder.listFiles();
                int i = 0;
                for(i = 0; i < files.length; i++)
                {
                    if(files[i].getName().startsWith(target))
                        break;
                }
                if(i == files.length)
                {
                    response.sendRedirect("/config_backup_collapsed.jsp" + "?errorMessage="+"apply_scheduled_backup_file_failure");
                    return;
                }
                file_path =files[i].getAbsolutePath();
            }
            IWSSUtil.UI_out_println(file_path);
            File target_file = new File(file_path);
            res = DoPreImportCheck (target_file);
            // map the pre-import check result to a page message
            if (res == 0)
            {
                String binDir = getBinPath();
                importConfig importClass = new importConfig(target_file, binDir,"0");
                Thread importTh = new Thread(importClass);
                importTh.start();
                // save audit trail
                try
                {
                    AuditTrailLogger.getInstance().log(request,
                            "Import config");
                }
                catch (Exception e)
                {}
                response.sendRedirect("/config_backup_progress.jsp" + "?op=import");
            }
            else if(res == 1){
                response.sendRedirect("/config_backup_collapsed.jsp" +
                        "?errorMessage=" + 0 +
                        "&packageName=" + target_file.getAbsolutePath());
            }
            else  if((res == 151) || (res == 152)){
                response.sendRedirect("/config_backup_collapsed.jsp"+"?errorMessage=" + 2);
            }else if ( res == 153){
                response.sendRedirect("/config_backup_collapsed.jsp"+"?errorMessage=" + 4);            
            }else if ( res == 154){
                response.sendRedirect("/config_backup_collapsed.jsp"+"?errorMessage=" + 5);     
            }else if ( res == 155){
                response.sendRedirect("/config_backup_collapsed.jsp" + "?errorMessage=" + 7);     
            }else{
                response.sendRedirect("/config_backup_collapsed.jsp" + "?errorMessage=" + 6);
            }

        }catch(Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Turns on scheduled backup. It sets enable to 1 in the INI file before the cron line is
     * added, so a failed cron append still leaves the flag written as 1.
     */
    protected void enable_scheduled_backup (HttpServletRequest request, HttpServletResponse response)
    {
        try
        {
            int res = 0;
            /* save the setting to intscan.ini */
            IWSSINI ini = new IWSSINI(IWSS_INI_FILE);
             ini.SetKeyValue("configuration-backup-restore", "enable", "1");
            ini.WriteConfig(IWSS_INI_FILE);

            /* create the cron job */

            String crontime = ini.GetKeyValue("configuration-backup-restore", "schedule_time");
            String[] crontime_arr = crontime.split(":");
            // schedule_time is read as "HH:MM" and reordered into a daily cron expression with
            // minute first. For example, "02:30" becomes "30 2 * * *"; parseInt drops the leading
            // zero. A value without a colon throws, and the exception is only printed.
            crontime = Integer.parseInt(crontime_arr[1]) + " " + Integer.parseInt(crontime_arr[0]) + " * * *";
            IWSSUtil.UI_out_println("//////////////////////");
            IWSSUtil.UI_out_println(crontime);
            IWSSUtil.UI_out_println("////////////////////////");
            String scheduled_backup_cmd = "/usr/iwss/migration/migration.sh -S > /dev/null 2>&1";
            // Appends a new line on every call. Repeated enables therefore leave several matching
            // lines, and disable removes all of them at once.
            String cmd = "/bin/echo \"" + crontime + " " + scheduled_backup_cmd + "\"" + " >> /var/spool/cron/iscan";
            IWSSUtil.UI_out_println(cmd);
            res = IWSSUtil.exeUihelperCmd("scheduled_backup_add", cmd);
            IWSSUtil.UI_out_println(res + "");
            // Any non-zero result from the helper command redirects with the cron-job failure
            // message.
            if ( res != 0){
                response.sendRedirect("/config_backup_collapsed.jsp"+"?errorMessage="
                        + "scheduled_backup_failure_in_create_cronjob");
            }else{
                response.sendRedirect("/config_backup_collapsed.jsp"+"?errorMessage="
                        + "scheduled_backup_success");
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Sets enable to 0 in the INI file, then runs sed to delete every cron line containing
     * "migration.sh -S", which matches each line the enable action appends.
     */
    protected void disable_scheduled_backup_settings (HttpServletResponse response)
    {
        try
        {
            // change the value in intscan.ini file.
            IWSSINI ini = new IWSSINI(IWSS_INI_FILE);
            ini.SetKeyValue("configuration-backup-restore", "enable", "0");
            ini.WriteConfig(IWSS_INI_FILE);

            // delete the cron job.
            String cmd = "sed -i \'/migration.sh -S/\'d /var/spool/cron/iscan";
            IWSSUtil.UI_out_println(cmd);
            int res = IWSSUtil.exeUihelperCmd("scheduled_backup_delete", cmd);

            if ( res == 0){
                response.sendRedirect("/config_backup_collapsed.jsp"+"?errorMessage="
                        + "disable_scheduled_backup_success");
            }else{
                response.sendRedirect("/config_backup_collapsed.jsp"+"?errorMessage="
                        + "disable_scheduled_backup_failure");
            }            
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Exceptions from processRequest, checked or not, are swallowed here, so the client gets
     * whatever response was committed before the failure.
     */
    protected void doGet(HttpServletRequest request,
                         HttpServletResponse response)
            throws ServletException, IOException
    {
        try
        {
            processRequest(request, response);
        }
        catch (ClassNotFoundException e)
        {}
        catch (Exception e)
        {}
    }

    protected void doPost(HttpServletRequest request,
                          HttpServletResponse response)
            throws ServletException, IOException
    {
        try
        {
            processRequest(request, response);
        }
        catch (ClassNotFoundException e)
        {}
        catch (Exception e)
        {}
    }

    /**
     * Streams an exported package to the browser. Only the last line of pkg_name is kept, and the
     * download name is that line's final slash-separated segment. The file's canonical parent must
     * equal the canonical export folder; otherwise nothing is written.
     */
    protected void downloadExportPkg(HttpServletRequest request,
                                     HttpServletResponse response)
            throws ServletException, IOException
    {
        String pkgFullName = request.getParameter("pkg_name");
        String pkgName = "";
        // Splitting on CR and LF and keeping the final token discards any earlier lines of the
        // parameter.
        StringTokenizer token = new StringTokenizer(pkgFullName, "\r\n");
        /* keep only the last line of the parameter */
        while (token.hasMoreElements())
        {
            pkgFullName = token.nextToken();
        }
        if ((pkgFullName != null) && (pkgFullName.length() > 0))
        {
            try
            {
                token = new StringTokenizer(pkgFullName, "/\r\n");
                while (token.hasMoreElements())
                {
                    pkgName = token.nextToken();
                }
                // only files directly inside the export folder may be downloaded
                try {
                // Canonicalising resolves ".." and symbolic links first. For example,
                // "/var/iwss/migration/export/../x.tar" has parent "/var/iwss/migration" and is
                // rejected. A file inside a subfolder of the export folder is rejected as well.
                String fileAbsPath = new File(new File(pkgFullName).getCanonicalPath()).getParent();
                String defaultPath = new File("/var/iwss/migration/export").getCanonicalPath();

                if (!fileAbsPath.equals(defaultPath))
                {
                  System.out.println("invalid file path, ignore the download");
                  return;
                }
                } catch (Exception eio)
                {
                  eio.printStackTrace();
                  return;
                }
                
                File file = new File(pkgFullName);
                response.setContentType("APPLICATION/OCTET-STREAM");
                response.setHeader("Content-Disposition",
                                   "attachment; filename=\"" + pkgName + "\"");

                FileInputStream fileInputStream = new FileInputStream(pkgFullName);
                byte[] buff = new byte[1024];
                int len;
                OutputStream out = response.getOutputStream();
                // Copies the file in chunks of at most 1024 bytes until read returns -1.
                while((len = fileInputStream.read(buff,0,1024)) != -1){
                    out.write(buff,0,len);
                }
                fileInputStream.close();
                out.flush();
                out.close();
                response.flushBuffer();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Refuses with errorMessage 2 when IsMultiProcess(2) reports a running script. Otherwise it
     * starts the exportConfig runnable on a new thread and redirects to the progress page without
     * waiting for the thread.
     */
    protected void exportConfig(HttpServletRequest request,
                                HttpServletResponse response)
            throws ServletException, IOException
    {
        String errorMsg = "";

        if (!IsMultiProcess(2))
        {
            String binDir = getBinPath();
            exportConfig exportClass = new exportConfig(binDir);
            Thread exportTh = new Thread(exportClass);
            exportTh.start();

            // save audit trail
            try
            {
                AuditTrailLogger.getInstance().log(request,
                        "Export config");
            }
            catch (Exception e)
            {}
            response.sendRedirect("/config_backup_progress.jsp"
                                  + "?op=export");
        }
        else
        {
            // return with error message
            response.sendRedirect("/config_backup_collapsed.jsp"
                                  + "?errorMessage="
                                  + 2);
        }
    }

    /**
     * Imports the package named by the packageName parameter, passing the type parameter to the
     * importConfig runnable. The name must pass isImportablePackage, which keeps imports to the
     * upload, schedule and factory folders; otherwise the page gets errorMessage 6.
     */
    protected void importConfig(HttpServletRequest request,
                                HttpServletResponse response)
            throws ServletException, IOException
    {
        if (IsMultiProcess(1))
        {
            response.sendRedirect("/config_backup_collapsed.jsp"
                                  + "?errorMessage="
                                  + 2);
            return;
        }

        String type = request.getParameter("type");
        String pkgName = request.getParameter("packageName");
        if (!isImportablePackage(pkgName))
        {
            response.sendRedirect("/config_backup_collapsed.jsp"
                                  + "?errorMessage="
                                  + 6);
            return;
        }
        
        String binDir = getBinPath();
        File uploadFile = new File(pkgName);
        // if it is default configuration, auto_run_flag should be set to yes.   
        try{
            // Only when the name equals the factory package path exactly is auto_run set to yes in
            // the deployment-wizard section. A failure in this step is printed and the import
            // still starts.
            if(pkgName.equals(getDefaultConfigurationFilePath()))
            {
                IWSSINI ini = new IWSSINI(IWSS_INI_FILE) ;
                ini.SetKeyValue("deployment-wizard", "auto_run", "yes");
                ini.WriteConfig(IWSS_INI_FILE);
            }
        }catch(Exception e1){
            e1.printStackTrace();
        }
        importConfig importClass = new importConfig(uploadFile, binDir,type);
        Thread importTh = new Thread(importClass);
        importTh.start();

        // save audit trail
        try
        {
            AuditTrailLogger.getInstance().log(request,
                    "Import config");
        }
        catch (Exception e)
        {}

        response.sendRedirect("/config_backup_progress.jsp" + "?op=import");
    }

    /**
     * Accepts a multipart upload and writes the first non-form file item into TOMCAT_HOME/import,
     * creating that folder if needed. It then runs DoPreImportCheck on the file and, on exit code
     * 0, starts the import straight away. Other exit codes map to the same errorMessage values as
     * import_scheduled_backup_file.
     */
    protected void uploadCheckPkg(HttpServletRequest request,
                                  HttpServletResponse response)
            throws ServletException, IOException
    {
        String errorMsg = "";
        // If TOMCAT_HOME is not set, concatenation yields the relative path "null/import/".
        String tomcatHome = System.getenv("TOMCAT_HOME");
        boolean uploadOK = false;
        String importPath = tomcatHome + "/import/";
        IWSSUtil.UI_out_println("*** import path = " + importPath);
        /* Check the import dir exist or not */
        File pDir = new File(importPath);
        if (pDir.exists() == false)
        {
            pDir.mkdir();
        }

        DiskFileUpload upload = new DiskFileUpload();
        /* keep no upload data in memory */
        upload.setSizeThreshold(0);
        /* the location for saving data that is larger than getSizeThreshold() */
        upload.setRepositoryPath(importPath);
        File uploadFile = null;
        try
        {
            // Parse MIME stream.
            List items = upload.parseRequest(request);
            // Process the first uploaded file item.
            Iterator iter = items.iterator();

            // Only the first file item is processed: every path through it ends in break, whether
            // it fails or succeeds.
            while (iter.hasNext())
            {
                FileItem item = (FileItem) iter.next();
                if (!item.isFormField())
                {
                    // A size of zero or below counts as no file, and uploadOK stays false.
                    if (item.getSize() <= 0)
                    {
                        errorMsg = "File is empty or does not exist";
                        break;
                    }
                    String fName = item.getName();

                    // strip a client-side Windows path from the file name
                    int lastSlashIdx = fName.lastIndexOf("\\");
                    // Browsers may send a full client path, such as "C:\dir\pkg.tar". Everything
                    // up to the last backslash is cut off, leaving "pkg.tar". A name ending in a
                    // backslash leaves nothing and is rejected.
                    if (lastSlashIdx >= 0)
                    {
                        lastSlashIdx++;
                        int pos;

                        pos = lastSlashIdx;

                        if(pos >= fName.length())
                        {
                            errorMsg = "File name is invalid";
                            break;
                        }
                        fName = fName.substring(pos);
                    }
                    // getName also removes any forward-slash directory part. Rejecting empty, ".",
                    // and ".." keeps the target a plain file inside importPath.
                    fName = new File(fName).getName();
                    if (fName.length() == 0 || fName.equals(".") || fName.equals(".."))
                    {
                        errorMsg = "File name is invalid";
                        break;
                    }

                    uploadFile = new File(importPath, fName);
                    /* write the uploaded file to the repositoryPath */
                    item.write(uploadFile);
                    uploadOK = true;
                    
                 // save audit trail
                    try
                    {
                        AuditTrailLogger.getInstance().log(request,
                                "Upload import file: " + fName);
                    }
                    catch (Exception e)
                    {}
                    break;
                }
            }
        }
        catch (Exception e)
        {
            errorMsg = e.getMessage();
            e.printStackTrace();
        }

     // uploadOK is set only after item.write succeeds, so checking the file is reached only for a
     // file actually stored on disk.
     if (uploadOK == true)
     {
       if (uploadFile == null) // something wrong
       {
         response.sendRedirect("/config_backup_collapsed.jsp"+"?errorMessage="+
                               1);
       }

       // map the pre-import check result to a page message
       int checkRet = DoPreImportCheck (uploadFile);
       if (checkRet == 0)
       {
         String binDir = getBinPath();
         importConfig importClass = new importConfig(uploadFile, binDir, "0");

         Thread importTh = new Thread(importClass);
         importTh.start();

         // save audit trail
         try
         {
           AuditTrailLogger.getInstance().log(request,
                                              "Import config");
         }
         catch (Exception e)
         {}

         response.sendRedirect("/config_backup_progress.jsp" +
                               "?op=import");
       }
       else if(checkRet == 1){
         response.sendRedirect("/config_backup_collapsed.jsp" +
             "?errorMessage=" + 0 +
             "&packageName=" + uploadFile.getAbsolutePath());
       }
       else if((checkRet == 151) || (checkRet == 152)){
         response.sendRedirect("/config_backup_collapsed.jsp"+"?errorMessage="
                               + 2);
       } else if ( checkRet == 153){
         response.sendRedirect("/config_backup_collapsed.jsp"+"?errorMessage="
                               + 4);         
       } else if ( checkRet == 154){
         response.sendRedirect("/config_backup_collapsed.jsp"+"?errorMessage="
                               + 5); 
       } else if ( checkRet == 155){
           response.sendRedirect("/config_backup_collapsed.jsp" + "?errorMessage=" + 7);           
       } else{
         response.sendRedirect("/config_backup_collapsed.jsp" +
             "?errorMessage=" + 6);
       }
     }
     else
     {
       // An empty errorMsg together with uploadOK false means the request held no file item at
       // all.
       if (errorMsg.length() > 0)
       {
         IWSSUtil.UI_out_println("upload faild with errorMsg:" + errorMsg);
         response.sendRedirect("/config_backup_collapsed.jsp"+"?errorMessage="+
                               3);
       }
       response.sendRedirect("/config_backup_collapsed.jsp");
     }
    }

    /**
     * Runs migration.sh -m from the migration folder and waits for it to exit. Types 1 and 2 both
     * run this same script. The method returns false only when the exit code is 0; a non-zero
     * code, or an exception that leaves rc at -1, returns true, which blocks the operation.
     */
    private boolean IsMultiProcess(int type)
    {
        boolean retStatus = true;

        //type: 1=import, 2=export

        String binDir = getBinPath();
        String cmd1 = "";
        if(type == 1)
        {
            cmd1 = binDir + "/" + "migration.sh";
        }
        else
        if (type == 2)
        {
            cmd1 = binDir + "/" + "migration.sh";
        }
        String cmd2 = "-m";
        String[] cmds = new String[] {cmd1, cmd2};

        IWSSUtil.UI_out_println("import config cmd1: " + cmd1);
        IWSSUtil.UI_out_println("import config cmd2: " + cmd2);

        int rc = -1;
        try
        {
            File scriptPath = new File(binDir);
            Process cmdp = Runtime.getRuntime().exec(cmds, null, scriptPath);
            rc = cmdp.waitFor();
            IWSSUtil.UI_out_println("Import/Export cmd exit value: " + rc);
        }
        catch (Exception e)
        {
            System.out.println("Error Import/Export cmd " + e.toString());
        }

        if (rc == 0)
        {
            retStatus = false;
        }
        return retStatus;
    }

    /**
     * Runs migration.sh -C with the file's absolute path and returns its exit code. If starting
     * the script or waiting for it fails, it returns -1, which callers map to errorMessage 6.
     */
    private int DoPreImportCheck (File uploadedFile)
    {
        String binDir = getBinPath();
        String importFile = uploadedFile.getAbsolutePath();

        String cmd1 = "";
        cmd1 = binDir + "/" + "migration.sh";
        String cmd2 = "-C";
        String cmd3 = importFile;
        
        
        String[] cmds = new String[] {cmd1, cmd2, cmd3};

        IWSSUtil.UI_out_println("import config cmd1: " + cmd1);
        IWSSUtil.UI_out_println("import config cmd2: " + cmd2);
        IWSSUtil.UI_out_println("import config cmd3: " + cmd3);

        int rc = -1;
        try
        {
            File scriptPath = new File(binDir);
            Process cmdp = Runtime.getRuntime().exec(cmds, null, scriptPath);
            rc = cmdp.waitFor();
            IWSSUtil.UI_out_println("Import check cmd exit value: " + rc);
        }
        catch (Exception e)
        {
            System.out.println("Error Import check cmd " + e.toString());
        }
        return rc;
    }

    /**
     * Accepts a non-empty name only if its canonical parent folder equals the canonical form of
     * one of three bases: the upload folder, the schedule folder, or the factory package folder.
     * The bases are canonicalised too, so the trailing slash on the upload base does not prevent a
     * match.
     */
    private boolean isImportablePackage(String pkgName)
    {
        if (pkgName == null || pkgName.length() == 0)
        {
            return false;
        }
        String parent;
        try
        {
            parent = new File(pkgName).getCanonicalFile().getParent();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        if (parent == null)
        {
            return false;
        }
        // If the version command fails, bases[2] stays null and that base is skipped; the other
        // two can still match.
        String[] bases = new String[3];
        bases[0] = System.getenv("TOMCAT_HOME") + "/import/";
        bases[1] = SCHEDULED_BACKUP_FILE_FOLDER;
        try
        {
            bases[2] = new File(getDefaultConfigurationFilePath()).getParent();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        for (int i = 0; i < bases.length; i++)
        {
            if (bases[i] == null)
            {
                continue;
            }
            try
            {
                // An exception while canonicalising one base is printed and the next base is still
                // tried.
                if (parent.equals(new File(bases[i]).getCanonicalPath()))
                {
                    return true;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Type 1 selects the import result file; every other value selects the export result file.
     */
    private String getLogPath(int type)
    {
        if (type == 1)
        {
            // import
            return "/tmp/import_result.txt";
        }
        else
        {
            // export
            return "/tmp/export_result.txt";
        }
    }

    private String getBinPath()
    {
        String binPath = "/usr/iwss/migration";
        return binPath;
    }
}
