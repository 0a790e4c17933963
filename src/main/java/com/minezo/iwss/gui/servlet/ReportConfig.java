/*
 * Serves the report configuration pages. After the logon check, processRequest dispatches on the
 * op parameter to one of these jobs: save report user/group selections, toggle or delete report
 * profile files, delete saved reports and templates, or write scheduled report templates and
 * profiles as INI files under the work path. Selections for daily, weekly and monthly reports are
 * persisted through ReportByCollection, while real-time ones are kept in the HTTP session. The
 * enable, delete and profile-writing branches check each target path with isWithinDir. Every
 * branch that changes files calls IWSSUtil.WriteCMConfigChangeEvent and then redirects back to the
 * caller's page, while selection branches answer with a page that closes its own window.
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
import com.minezo.iwss.report.UserList;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Keeps no instance fields, so every request works only from its parameters, the session and files
 * on disk.
 */
public class ReportConfig extends HttpServlet
{
    /**
     * Only delegates to HttpServlet.init, which stores the config so getServletConfig keeps
     * working.
     */
    public void init(ServletConfig config)
        throws ServletException
    {
        super.init(config);
    }

    public void destroy()
    {
    }

    /**
     * Resolves both paths with getCanonicalPath, which removes . and .. segments, then requires
     * the child to start with the base plus a separator. The separator stops a sibling such as
     * /w/report/profiles2/x.ini from matching base /w/report/profiles, and the base directory
     * itself never counts as inside. Example: base /w/report/profiles/ with child
     * /w/report/profiles/../x.ini resolves to /w/report/x.ini, which does not start with
     * /w/report/profiles/, so the result is false.
     */
    private static boolean isWithinDir(String baseDirPath, String path)
        throws IOException
    {
        String base = new File(baseDirPath).getCanonicalPath();
        String child = new File(path).getCanonicalPath();
        // A root base already ends with the separator, so it is not appended twice.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return child.startsWith(prefix);
    }

    /**
     * Answers with an empty HTML page whose onload script closes the browser window; the
     * list-selection ops call it last so the popup that posted them closes itself.
     */
    public void close_win(HttpServletRequest request, 
                          HttpServletResponse response)
        throws ServletException, IOException
    {
        response.setContentType("text/html");
        PrintWriter out = response.getWriter();
        out.println("<html>");
        out.println("<head>");
        out.println("<title>Servlet</title>");
        out.println("</head>");
        out.println("<body onload=\"javascript:self.close();\">");
        out.println("</body>");
        out.println("</html>");
        // Closing the writer commits the response, so nothing may be written or redirected after
        // this call.
        out.close();
    }

    //reporttype 0:daily; 1:weekly; 2:monthly;   reportcat 1:user; 2:group;
    public void saveaccount(int reporttype, int reportcat, 
                            HttpServletRequest request)
        throws ServletException, IOException
    {
        // Builds one ReportByItem per entitytype/entityname pair at the same index and persists
        // the whole collection with storeIntoDB; each entitytype value must parse as an integer.
        // With no entitytype values, the empty collection is still stored. Any failure, such as a
        // non-numeric type or fewer names than types, is printed and swallowed, so the caller
        // still goes on to close the window.
        try {
            ReportByCollection item = 
                new ReportByCollection(reporttype, reportcat);

            String[] entity_typelist = 
                request.getParameterValues("entitytype");

            String[] entity_namelist = 
                request.getParameterValues("entityname");
            if (entity_typelist != null) {
                for (int i = 0; i < entity_typelist.length; i++)
                    item.addItem(new ReportByItem(Integer.parseInt
                                                  (entity_typelist[i]), 
                                                  JdbcHelper.Convert8859String
                                                  (entity_namelist[i])));
            }
            item.storeIntoDB();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(e.toString());
        }
    }

    /*
    reporttype	    0:daily; 1:weekly; 2:monthly; 3:realtime;

    reportcat	    1:user (stored as "userlist"); 2:group (stored as "grouplist");
    */
    public void saveaccountinsession(int reporttype, int reportcat, 
                                     HttpServletRequest request)
        throws ServletException, IOException
    {

        // Keeps the selection in the session instead of the database. Only reportcat decides the
        // key: 1 gives userlist, and every other value, not just 2, gives grouplist.
        try {
            HttpSession session_for_list = request.getSession();

            if (session_for_list == null)
                return;

            String[] entity_typelist = 
                request.getParameterValues("entitytype");

            String[] entity_namelist = 
                request.getParameterValues("entityname");

            // ulist stays null when no entitytype arrives; setAttribute with a null value acts
            // like removeAttribute, so an empty submission clears an earlier list.
            UserList ulist = null;

            if (entity_typelist != null) {
                ulist = new UserList(entity_typelist.length);
                for (int i = 0; i < entity_typelist.length; i++) {

                    // Types and names are paired by index, as in saveaccount, and the UserList is
                    // sized to the number of types.
                    ulist.AddUser(Integer.parseInt(entity_typelist[i]), 
                                  JdbcHelper.Convert8859String(entity_namelist[i]));
                }
            }

            if (reportcat == 1)
                session_for_list.setAttribute("userlist", ulist);
            else
                session_for_list.setAttribute("grouplist", ulist);
        } catch (Exception e) {
            // If anything fails before setAttribute, the session keeps its previous list.
            e.printStackTrace();
            System.out.println(e.toString());
        }
    }

    /**
     * Shared by doGet and doPost. Only a CheckUser result of 1 passes; every other value redirects
     * to the logon page. Each op branch returns or redirects on its own, and a null or
     * unrecognised op returns without writing any response.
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
        IWSSINI iniFile = null;
        // Several redirects append "&name=value" to these pages, so they are expected to already
        // carry a query string.
        String previousPage = request.getParameter("previousPage");
        String originalPage = request.getParameter("originalPage");
        String nextPage = request.getParameter("nextPage");
        String op = request.getParameter("op");
        // Logs every incoming op to the UI output.
        IWSSUtil.UI_out_println("---------op--------" + op);

        try {
            // Both directories are built by string concatenation onto the work path, and the file
            // names below are appended to them the same way.
            String templateDirPath = 
                IWSSInfo.GetWorkPath() + "report/templates/";
            String profileDirPath = IWSSInfo.GetWorkPath() + "report/profiles/";
            // Built from the request before the op check; only the two report_sched branches read
            // it and write it to disk.
            iniFile = new IWSSINI(request);

            if (op == null)
                return;

            //----------------用户选择名单---------------------------
            if (op.compareToIgnoreCase("weekly_user") == 0 || 
                op.compareToIgnoreCase("weekly_group") == 0) {
                // The list ops combine a period with a category, matched case-insensitively:
                // weekly gives reporttype 1, _user gives reportcat 1 and _group gives 2, so
                // "Weekly_Group" saves with (1, 2).
                int reporttype = 1;
                int reportcat;

                if (op.compareToIgnoreCase("weekly_user") == 0)
                    reportcat = 1;
                else
                    reportcat = 2;
                // The save runs before close_win because close_win commits the response.
                saveaccount(reporttype, reportcat, request);
                close_win(request, response);
                return;
            }
            if (op.compareToIgnoreCase("daily_user") == 0 || 
                op.compareToIgnoreCase("daily_group") == 0) {
                // Daily selections use reporttype 0 with the same _user/_group split.
                int reporttype = 0;
                int reportcat;

                if (op.compareToIgnoreCase("daily_user") == 0)
                    reportcat = 1;
                else
                    reportcat = 2;
                saveaccount(reporttype, reportcat, request);
                close_win(request, response);
                return;
            }
            if (op.compareToIgnoreCase("monthly_user") == 0 || 
                op.compareToIgnoreCase("monthly_group") == 0) {
                // Monthly selections use reporttype 2.
                int reporttype = 2;
                int reportcat;

                if (op.compareToIgnoreCase("monthly_user") == 0)
                    reportcat = 1;
                else
                    reportcat = 2;
                saveaccount(reporttype, reportcat, request);
                close_win(request, response);
                return;
            }
            if (op.compareToIgnoreCase("realtime_user") == 0 || 
                op.compareToIgnoreCase("realtime_group") == 0) {
                // Real-time lists go to the session; saveaccountinsession keys only on reportcat,
                // so this type value plays no part in where the list goes.
                int reporttype = 3; //实时报表
                int reportcat;

                if (op.compareToIgnoreCase("realtime_user") == 0)
                    reportcat = 1;
                else
                    reportcat = 2;
                saveaccountinsession(reporttype, reportcat, request);
                close_win(request, response);
                return;
            }
            //----------------用户选择名单done---------------------------

            // enable profile
            else if (op.compareToIgnoreCase("enable_profile") == 0) {
                // get the target profile
                String target = request.getParameter("targets");
                // targets is a single file name joined onto the profile directory; a name that
                // resolves outside it sends the browser back with nothing changed.
                String filename = profileDirPath + target;
                if (!isWithinDir(profileDirPath, filename)) {
                    response.sendRedirect(previousPage);
                    return;
                }

                // load the profile contents
                IWSSINI enableIniFile = new IWSSINI(filename);

                // inverse profile's enabled status
                String enabled = enableIniFile.GetKeyValue("profile", 
                                                           "enabled");
                // Any value other than "yes" (case-insensitive) becomes "yes", and "yes" becomes
                // "no"; for example "YES" turns into "no" and "off" into "yes".
                enableIniFile.SetKeyValue("profile", "enabled", 
                                          (enabled.compareToIgnoreCase("yes") == 
                                           0 ? "no" : "yes"));

                // save the profile contents
                enableIniFile.WriteConfig(filename);
                // Recorded only after the toggled profile has been written back to the same file.
                IWSSUtil.WriteCMConfigChangeEvent();
                // redirect browser to the previous page
                response.sendRedirect(previousPage);
                return;
            }

            // add profile
            else if (op.compareToIgnoreCase("add_profile") == 0) {
                // get the profile creation mode
                String mode = request.getParameter("mode");

                // go to the templates directory
                File templateDir = new File(templateDirPath);
                // Only the number of entries matters, and any file counts, including .tmp or .lock
                // entries.
                String templateChildren[] = templateDir.list();

                // check if templates exist
                if (templateChildren.length <= 0) {
                    // redirect browser to previous page and indicate that no templates exist
                    response.sendRedirect(previousPage + "&error=noTemplates");
                    return;
                }

                // redirect to nextPage now
                response.sendRedirect(nextPage + "&mode=" + mode);
                return;
            }

            // delete profile
            else if (op.compareToIgnoreCase("delete_profile") == 0) {
                // get targets to be deleted
                String targets = request.getParameter("targets");
                // Names are separated by semicolons, e.g. "a.ini;b.ini"; StringTokenizer skips
                // empty tokens, so ";;a.ini" yields one name.
                StringTokenizer st = new StringTokenizer(targets, ";");

                // for each target, delete it from the filesystem
                while (st.hasMoreTokens()) {
                    // delete the target from the filesystem
                    String tok = st.nextToken();
                    String target = profileDirPath + tok;
                    // A name that resolves outside the profiles directory is skipped silently, and
                    // the remaining names are still processed.
                    if (!isWithinDir(profileDirPath, target))
                        continue;
                    File targetFile = new File(target);
                    // File.delete returns false for a missing file and the results are ignored, so
                    // absent .tmp or .lock siblings do no harm.
                    targetFile.delete();
                    File tmpTargetFile = new File(target + ".tmp");
                    tmpTargetFile.delete();
                    File lockTargetFile = new File(target + ".lock");
                    lockTargetFile.delete();
                }
                // Written once after the loop, even if every name was skipped.
                IWSSUtil.WriteCMConfigChangeEvent();
                // redirect browser to previous page
                response.sendRedirect(previousPage);
                return;
            }

            else if (op.compareToIgnoreCase("delete_saved_reports") == 0) {
                // get targets to be deleted
                String targets = request.getParameter("targets");
                StringTokenizer st = new StringTokenizer(targets, ";");

                // get report dir info
                String rinifile = IWSSInfo.GetWorkPath() + "report.ini";
                // The saved-report root comes from the report_dir key in the setting section of
                // report.ini in the work path.
                IWSSINI reportinfo = new IWSSINI(rinifile);
                String reportPath = 
                    reportinfo.GetKeyValue("setting", "report_dir");
                // Ensures a trailing slash so that, for example, /data/rpt plus type daily becomes
                // /data/rpt/daily/.
                if (reportPath.charAt(reportPath.length() - 1) != '/')
                    reportPath = reportPath + "/";
                String reportTypePath = 
                    reportPath + request.getParameter("type") + "/";
                File reportDir = new File(reportTypePath);

                // for each target, delete it from the filesystem
                while (st.hasMoreTokens()) {
                    // delete the target from the filesystem
                    String tok = st.nextToken();
                    // Decoding before the join lets the canonical-path check see encoded sequences
                    // such as %2E%2E%2F as the ../ they stand for.
                    tok = URLDecoder.decode(tok); //先Decode，再拼接文件路径
                    String target = reportTypePath + tok;
                    // The first check keeps the target under the report root even if the type
                    // parameter leads elsewhere (type "../x" puts reportTypePath outside it); the
                    // second keeps it inside the chosen type directory.
                    if (!isWithinDir(reportPath, target) || 
                        !isWithinDir(reportTypePath, target))
                        continue;
                    IWSSUtil.DeleteFiles(target);
                }
                IWSSUtil.WriteCMConfigChangeEvent();
                // redirect browser to previous page
                response.sendRedirect(previousPage);
                return;
            }

            // delete template
            else if (op.compareToIgnoreCase("delete_template") == 0) {
                // get targets to be deleted
                String targets = request.getParameter("targets");
                StringTokenizer st = new StringTokenizer(targets, ";");

                // go to the profiles directory
                File profileDir = new File(profileDirPath);
                // The profiles directory is listed once, and every target template is checked
                // against this same listing.
                String profileChildren[] = profileDir.list();

                // for each target, delete it from the filesystem
                while (st.hasMoreTokens()) {
                    // check the profiles directory and see if the template is still in use
                    String tok = st.nextToken();
                    String target = templateDirPath + tok;
                    if (!isWithinDir(templateDirPath, target))
                        continue;

                    // Each profile except .tmp files is compared by its template key in the
                    // profile section against the target's name key in the template section, using
                    // case-sensitive compareTo.
                    for (int i = 0; i < profileChildren.length; i++) {
                        // skip .tmp files
                        if (profileChildren[i].endsWith(".tmp"))
                            continue;
                        IWSSINI profile = 
                            new IWSSINI(profileDirPath + profileChildren[i]);
                        // The target INI is re-read for every profile examined.
                        IWSSINI targetFile = new IWSSINI(target);

                        // compare template names
                        if (profile.GetKeyValue("profile", 
                                                "template").compareTo(targetFile.GetKeyValue("template", 
                                                                                             "name")) == 
                            0) {
                            // redirect browser to previous page and indicate that the template is in use
                            response.sendRedirect(previousPage + 
                                                  "?error=templateInUse");
                            // Stops at the first template still in use. Targets deleted earlier in
                            // the same request stay deleted, later ones are not examined, and no
                            // change event is written.
                            return;
                        }
                    }
                    // A template is removed, with its .tmp and .lock siblings, only after no
                    // profile referred to it.
                    File targetFile = new File(target);
                    targetFile.delete();
                    File tmpTargetFile = new File(target + ".tmp");
                    tmpTargetFile.delete();
                    File lockTargetFile = new File(target + ".lock");
                    lockTargetFile.delete();
                }
                IWSSUtil.WriteCMConfigChangeEvent();
                // redirect browser to previous page
                response.sendRedirect(previousPage);
                return;
            }

            else if (op.compareToIgnoreCase("report_sched_template") == 0) {
                File inputFile, outputFile;

                // get the filename
                String templateName = request.getParameter("template__name");
                // Treats the parameter's characters as ISO-8859-1 bytes and decodes them again as
                // UTF-8, recovering UTF-8 text that was read as Latin-1; getBASE64Ext then turns
                // the name into the file name part.
                templateName = 
                        new String(templateName.getBytes("ISO-8859-1"), "utf-8");
                templateName = IWSSUtil.getBASE64Ext(templateName);
                String filename = "report_template_" + templateName + ".ini";

                // check if filename already exists
                File checkFile = new File(templateDirPath + filename);
                // The duplicate check applies only to add and copy, so an edit may write over an
                // existing file.
                if (checkFile.exists() && 
                    (request.getParameter("mode").compareToIgnoreCase("add") == 
                     0 || 
                     request.getParameter("mode").compareToIgnoreCase("copy") == 
                     0)) {
                    // redirect browser to original page and indicate that filename already exists
                    response.sendRedirect(originalPage + "&error=nameExists");
                    return;
                }

                // check mode
                inputFile = null;
                // The name parameter holds the template's previous name and goes through the same
                // two steps, so both names compare as file names.
                String preFileName = request.getParameter("name");
                preFileName = 
                        new String(preFileName.getBytes("ISO-8859-1"), "utf-8");
                preFileName = IWSSUtil.getBASE64Ext(preFileName);
                String previousFilename = 
                    "report_template_" + preFileName + ".ini";

                // With an unchanged name, nothing is copied and the form contents are later
                // written over the existing file.
                if (previousFilename.compareTo(filename) == 0) {
                    // just write the contents on top of the already existing file
                    inputFile = null;
                } else {
                    // Add and copy both start from report_template_default.ini at the top of the
                    // work path, not from the templates directory.
                    if (request.getParameter("mode").compareToIgnoreCase("add") == 
                        0 || 
                        request.getParameter("mode").compareToIgnoreCase("copy") == 
                        0) {
                        // create a new file
                        inputFile = 
                                new File(IWSSInfo.GetWorkPath() + "report_template_default.ini");
                    } else {
                        // get the previous filename and set the input file
                        previousFilename = 
                                "report_template_" + preFileName + ".ini";
                        if (previousFilename.compareTo(filename) != 0)
                            inputFile = 
                                    new File(templateDirPath + previousFilename);
                    }
                    // The character copy creates the file under the new name before the form
                    // contents are written to it; FileReader and FileWriter both use the platform
                    // default charset.
                    outputFile = new File(templateDirPath + filename);

                    FileReader in = new FileReader(inputFile);
                    FileWriter out = new FileWriter(outputFile);
                    int c;

                    while ((c = in.read()) != -1)
                        out.write(c);

                    in.close();
                    out.close();

                    // An edit that renames a template removes the old file and its .tmp and .lock
                    // siblings, so only the new name remains.
                    if (request.getParameter("mode").compareToIgnoreCase("edit") == 
                        0) {
                        inputFile.delete();
                        File tmpFile = 
                            new File(templateDirPath + previousFilename + 
                                     ".tmp");
                        tmpFile.delete();
                        File lockFile = 
                            new File(templateDirPath + previousFilename + 
                                     ".lock");
                        lockFile.delete();
                    }
                }
                String rptByType = "";
                   rptByType= iniFile.GetKeyValue("template", "reportby");    
                   IWSSUtil.UI_out_println("--ReportBy:--" +rptByType);
                   // Only reports limited to specific users or groups carry a stored selection,
                   // read from the session key user_tmpl_reportby or group_tmpl_reportby.
                   if(rptByType.compareToIgnoreCase("specificuser") == 0 || rptByType.compareToIgnoreCase("specificgroups") == 0) {
                       String strcat = "";
                       if(rptByType.compareToIgnoreCase("specificuser") == 0)  
                           strcat = "user_";
                       else 
                           strcat = "group_";
                       Object val = IWSSSession.getSession(strcat+"tmpl_reportby",request);
                       if(val != null){
                           // The cast requires a ReportByCollection under that session key;
                           // convertToStr turns it into the reportby_value text.
                           ReportByCollection rbc = (ReportByCollection)val;                       
                           String val11 = rbc.convertToStr();
                           iniFile.InsertKeyValue("template", "reportby_value", val11);
                           IWSSUtil.UI_out_println("--entity_value_0:" +iniFile.GetKeyValue("template", "reportby_value"));
                       }
                       else IWSSUtil.UI_out_println("----save specificuser / groups -----");
                   }
                //URL类报表：保存会话中选择的分类，键名为category_key
                if (iniFile.GetKeyValue("template", 
                                        "URL_Most_active_users").compareToIgnoreCase("yes") == 
                    0 || 
                    iniFile.GetKeyValue("template", 
                                        "URL_Most_active_URLs").compareToIgnoreCase("yes") == 
                    0 || 
                    iniFile.GetKeyValue("template", 
                                        "URL_Most_Monitor_Users").compareToIgnoreCase("yes") == 
                    0 || 
                    iniFile.GetKeyValue("template", 
                                        "URL_Most_Monitor_URLs").compareToIgnoreCase("yes") == 
                    0) {
                    // If any of the four URL report flags is "yes", the session's
                    // tmplCategoryIndex, taken through toString so any object type works, is
                    // stored as category_key; an absent or empty value leaves the key out.
                    String keyCategory = "tmplCategoryIndex";
                    Object objCtIndex = 
                        IWSSSession.getSession(keyCategory, request);

                    String strCtIndex = "";
                    if (objCtIndex != null)
                        strCtIndex = (new String("") + objCtIndex.toString());
                    if (strCtIndex.length() > 0) {
                        iniFile.InsertKeyValue("template", "category_key", 
                                               strCtIndex);
                    }
                }
                //报表选择应用协议/应用活跃用户时，保存会话中选择的应用分类，键名为app_category_key
                if (iniFile.GetKeyValue("template", 
                                        "Most_app_protocol_used").compareToIgnoreCase("yes") == 
                    0 || 
                    iniFile.GetKeyValue("template", 
                                        "Most_app_active_users").compareToIgnoreCase("yes") == 
                    0) {
                    // Application reports read their own session key and store it under
                    // app_category_key.
                    String keyAppCategory = "tmplAppCategoryIndex";
                    Object objCtIndex = 
                        IWSSSession.getSession(keyAppCategory, request);

                    String strCtIndex = "";
                    if (objCtIndex != null)
                        strCtIndex = (new String("") + objCtIndex.toString());
                    if (strCtIndex.length() > 0) {
                        iniFile.InsertKeyValue("template", 
                                               "app_category_key", 
                                               strCtIndex);
                    }
                }

                //报表选择http检查阻止/监控最多的用户时，保存会话中选择的分类，键名为category_key
                if (iniFile.GetKeyValue("template", 
                                        "Most_http_inspection_blocked_users").compareToIgnoreCase("yes") == 
                    0 || 
                    iniFile.GetKeyValue("template", 
                                        "Most_http_inspection_monitored_users").compareToIgnoreCase("yes") == 
                    0) {
                    // Uses the same session key and INI key as the URL reports, so a template that
                    // sets both kinds of flag gets a single category selection.
                    String keyCategory = "tmplCategoryIndex";
                    Object objCtIndex = 
                        IWSSSession.getSession(keyCategory, request);

                    String strCtIndex = "";
                    if (objCtIndex != null)
                        strCtIndex = (new String("") + objCtIndex.toString());
                    if (strCtIndex.length() > 0) {
                        iniFile.InsertKeyValue("template", "category_key", 
                                               strCtIndex);
                    }
                }

                // write the profile contents
                iniFile.WriteConfig(templateDirPath + filename);
                IWSSUtil.WriteCMConfigChangeEvent();
                // redirect browser to the previous page
                response.sendRedirect(previousPage);
            } else if (op.compareToIgnoreCase("report_sched_profile") != 0) {
                return;
            }

            else {
                File inputFile, outputFile;

                // get the filename
                String reportName = request.getParameter("profile__name");
                // Same re-decoding and getBASE64Ext step as the template name.
                reportName = 
                        new String(reportName.getBytes("ISO-8859-1"), "utf-8");
                reportName = IWSSUtil.getBASE64Ext(reportName);
                // The report type is part of the name; for example, type daily and an encoded name
                // X give report_daily_X.ini.
                String filename = 
                    "report_" + request.getParameter("type") + "_" + reportName + 
                    ".ini";

                // check if filename already exists
                File checkFile = new File(profileDirPath + filename);
                // Unlike templates, only add mode rejects an existing name; copy is not checked
                // here.
                if (checkFile.exists() && 
                    request.getParameter("mode").compareToIgnoreCase("add") == 
                    0) {
                    // redirect browser to original page and indicate that filename already exists
                    response.sendRedirect(originalPage + "&error=nameExists");
                    return;
                }

                // check mode
                inputFile = null;
                String preFileName = request.getParameter("name");
                preFileName = 
                        new String(preFileName.getBytes("ISO-8859-1"), "utf-8");
                preFileName = IWSSUtil.getBASE64Ext(preFileName);
                String previousFilename = 
                    "report_" + request.getParameter("type") + "_" + 
                    preFileName + ".ini";
                // Both the new and the previous file paths must stay inside the profiles directory
                // before anything is copied, since the type parameter is joined into both;
                // otherwise the browser goes back with nothing changed.
                if (!isWithinDir(profileDirPath, profileDirPath + filename) || 
                    !isWithinDir(profileDirPath, profileDirPath + previousFilename)) {
                    response.sendRedirect(previousPage);
                    return;
                }

                if (previousFilename.compareTo(filename) == 0) {
                    // just write the contents on top of the already existing file
                    inputFile = null;
                }

                else {
                    // Add starts from report_profile_default.ini in the work path; every other
                    // mode copies the previous profile.
                    if (request.getParameter("mode").compareToIgnoreCase("add") == 
                        0) {
                        // create a new file
                        inputFile = 
                                new File(IWSSInfo.GetWorkPath() + "report_profile_default.ini");
                    } else {
                        // get the previous filename and set the input file
                        previousFilename = 
                                ("report_" + request.getParameter("type") + "_" + 
                                 preFileName + ".ini");
                        if (previousFilename.compareTo(filename) != 0)
                            inputFile = 
                                    new File(profileDirPath + previousFilename);
                    }
                    outputFile = new File(profileDirPath + filename);

                    FileReader in = new FileReader(inputFile);
                    FileWriter out = new FileWriter(outputFile);
                    int c;

                    while ((c = in.read()) != -1)
                        out.write(c);

                    in.close();
                    out.close();

                    // A renamed edit removes the old profile and its .tmp file.
                    if (request.getParameter("mode").compareToIgnoreCase("edit") == 
                        0) {
                        inputFile.delete();
                        File tmpFile = 
                            new File(profileDirPath + previousFilename + 
                                     ".tmp");
                        tmpFile.delete();
                    }
                }
                // Store base64 string of template into profile ini
                String tmplName = iniFile.GetKeyValue("profile", "template");
                // The same transform that builds template file names above, so the profile also
                // carries the template name in that form.
                tmplName = IWSSUtil.getBASE64Ext(tmplName);
                iniFile.SetKeyValue("profile", "template_base64", tmplName);
                // write the profile contents
                iniFile.WriteConfig(profileDirPath + filename);
                IWSSUtil.WriteCMConfigChangeEvent();
                // redirect browser to the previous page
                response.sendRedirect(previousPage);
            }
        } catch (Exception e) {
            // Any exception is only printed: no redirect or page is sent, and files written before
            // the failure stay as they are.
            System.out.println("***" + e.toString());
        }
    }

    protected void doGet(HttpServletRequest request, 
                         HttpServletResponse response)
        throws ServletException, IOException
    {
        // GET and POST take the same path.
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
        return "Configure report template";
    }

}
