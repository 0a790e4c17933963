/*
 * Exports one selected log as a CSV download. Each request first passes Validation.CheckUser, and
 * any result other than 1 redirects to the logon page. processRequest reads the range, dates and
 * sort settings into a LogParameter and uses the logtype parameter to pick a download filename and
 * a JavaLog query, which fills one shared Vector. For URL access logs, getUrlMapping then rewrites
 * each record's category id as a category name in place. A CSVConstructor writes the Vector to a
 * temporary file, which is streamed to the client and deleted afterwards.
 */
package com.minezo.iwss.gui.servlet;

import com.minezo.iwss.gui.Category_Name_Id_Mapping_Info;
import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.IWSSJNI;
import com.minezo.iwss.gui.IWSSUtil;
import com.minezo.iwss.gui.LogParameter;
import com.minezo.iwss.gui.Validation;
import com.minezo.iwss.report.CSVConstructor;
import com.minezo.iwss.report.JavaLog;
import com.minezo.iwss.report.UrlLog;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class exportlog extends HttpServlet {

    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    public void destroy() {
    }

    /**
     * Replaces the category field of every UrlLog in results, changing it from an id to its name
     * in place; elements of other types are skipped. The map file path is read from the
     * vendor/category_map_file key of IWSSPIUrlFilter.dsc in the work path. If that key is
     * missing, the method returns and leaves results unchanged. A null id, or an id with no entry
     * in the map, becomes the empty string, so such a record is exported with an empty category
     * column.
     */
    private void getUrlMapping(Vector results) throws IOException {
        String nothing = "";
        Vector url_category_mapping_list = new Vector();
        String selected_category_name = nothing;
        String selected_category_id = nothing;
        HashMap category_id_name_hashmap = new HashMap();
        String WorkPath = null;
        String location_file_dsc = null;
        WorkPath = IWSSUtil.CheckPathEndSlash(IWSSJNI.GetWorkPath());
        String map_file = null;
        location_file_dsc = WorkPath + "IWSSPIUrlFilter.dsc";
        // Parse and read failures are only printed, and execution continues with map_file still
        // null. Only a descriptor that reads successfully but lacks the key makes the method
        // return early.
        try {
            IWSSINI dsc = new IWSSINI(location_file_dsc);
            map_file = dsc.GetKeyValue("vendor", "category_map_file");
            if (map_file == null) {
                return;
            }
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String input_category = map_file;
        Category_Name_Id_Mapping_Info category_name_id_mapping_info = new Category_Name_Id_Mapping_Info(input_category);

        // The id-to-name map is built once and reused for every record in the loop below.
        category_id_name_hashmap = category_name_id_mapping_info.get_category_id_name_hashmap();

        int size = results.size();
        System.out.println("exportlog:size=" + size);
        for (int i = 0; i < size; i++) {
            if (results.elementAt(i) instanceof UrlLog) {
                UrlLog ulist = (UrlLog) (results.elementAt(i));
                selected_category_id = ulist.category;
                System.out.println("exportlog:selected_category_id=" + selected_category_id);
                // get selected category name
                if (selected_category_id != null)
                    selected_category_name = (String) category_id_name_hashmap.get(selected_category_id);
                else
                    selected_category_name = nothing;

                System.out.println("exportlog:selected_category_name: " + selected_category_name);

                // A lookup of an unknown id returns null, so it is set to empty here before being
                // passed to new String below.
                if (selected_category_name == null)
                    selected_category_name = nothing;

                ((UrlLog) (results.elementAt(i))).category = new String(selected_category_name);

            }
        }

    }


    /**
     * Shared by doGet and doPost. Each logtype branch sets the attachment filename and fills
     * results through the matching JavaLog call. When IWSSInfo.ISHTTPS() is true, the
     * protocol-aware overloads also receive the Protocol_Choose value. Branches that accept
     * RightList, Action_Choose or connectionfail read them straight from the request.
     */
    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        if (Validation.CheckUser(request, response) != 1) {
            response.sendRedirect("/logon.jsp");
            return;
        }

        LogParameter logpara = new LogParameter();
        logpara.SetLogParameter(request);

        // Protocol_Choose is read only when ISHTTPS is true; otherwise protocolpara stays empty
        // and only the overloads without a protocol argument are called.
        String protocolpara = "";
        if (IWSSInfo.ISHTTPS())
            protocolpara = request.getParameter("Protocol_Choose");
        String actionpara = "";
        actionpara = request.getParameter("Action_Choose");

        com.minezo.iwss.report.JavaLog export_log = new com.minezo.iwss.report.JavaLog();
        Vector results = new Vector();
        String filename = "iwsslog.csv";
        CSVConstructor csvc = null;
        try {
            // The CSV time format comes from the Common/csvtimeformat key; any exception during
            // construction is caught here, and csvc then remains null.
            csvc = new CSVConstructor(IWSSInfo.GetKeyValue("Common", "csvtimeformat"));
        } catch (Exception ee) {
        }

        // A request without logtype ends here and returns no body.
        if (request.getParameter("logtype") == null) return;
        // Matching is case-insensitive, so for example "URLA" also selects this branch.
        if (request.getParameter("logtype").compareToIgnoreCase("urla") == 0) {
            filename = "urlaccesslog.csv";
            int retval;
            if (IWSSInfo.ISHTTPS())
                retval = export_log.getUrlAccessLog(logpara.range, logpara.startDate, logpara.endDate, logpara.sortBy, protocolpara, results);
            else
                retval = export_log.getUrlAccessLog(logpara.range, logpara.startDate, logpara.endDate, logpara.sortBy, results);

            // replace category ids with category names
            if (retval > 0 || retval == -2) {
                // Mapping runs only when getUrlAccessLog returned a positive value or -2. Any
                // other return leaves the records with their raw category ids.
                getUrlMapping(results);
            }

        } else if (request.getParameter("logtype").compareToIgnoreCase("virus") == 0) {
            filename = "viruslog.csv";
            // Each RightList value has its ISO-8859-1 bytes reinterpreted as UTF-8, so a multibyte
            // name sent by the browser becomes the intended characters before filtering. A null
            // array, meaning no selection was sent, is passed on as null. The branches below that
            // read RightList repeat this same decoding.
            String[] vlist = request.getParameterValues("RightList");
            int k = 0;
            if (vlist != null)
                for (k = 0; k < vlist.length; k++)
                    vlist[k] = new String(vlist[k].getBytes("ISO-8859-1"), "utf-8");
            if (IWSSInfo.ISHTTPS())
                export_log.getVirusLog(logpara.range, logpara.startDate, logpara.endDate, vlist, logpara.sortBy, protocolpara, results);
            else
                export_log.getVirusLog(logpara.range, logpara.startDate, logpara.endDate, vlist, logpara.sortBy, results);
        } else if (request.getParameter("logtype").compareToIgnoreCase("bot") == 0) {
            filename = "botlog.csv";
            String[] vlist = request.getParameterValues("RightList");
            int k = 0;
            if (vlist != null)
                for (k = 0; k < vlist.length; k++)
                    vlist[k] = new String(vlist[k].getBytes("ISO-8859-1"), "utf-8");
            export_log.getBotLog(logpara.range, logpara.startDate, logpara.endDate, vlist, logpara.sortBy, results);
        } else if (request.getParameter("logtype").compareToIgnoreCase("spyware") == 0) {
            filename = "graywarelog.csv";
            String[] vlist = request.getParameterValues("RightList");
            int k = 0;
            if (vlist != null)
                for (k = 0; k < vlist.length; k++)
                    vlist[k] = new String(vlist[k].getBytes("ISO-8859-1"), "utf-8");
            if (IWSSInfo.ISHTTPS())
                export_log.getSpywareLog(logpara.range, logpara.startDate, logpara.endDate, vlist, logpara.sortBy, protocolpara, results);
            else
                export_log.getSpywareLog(logpara.range, logpara.startDate, logpara.endDate, vlist, logpara.sortBy, results);
        } else if (request.getParameter("logtype").compareToIgnoreCase("sysevent") == 0) {
            filename = "syseventlog.csv";
            String[] selist = request.getParameterValues("RightList");
            int k = 0;
            if (selist != null)
                for (k = 0; k < selist.length; k++)
                    selist[k] = new String(selist[k].getBytes("ISO-8859-1"), "utf-8");
            export_log.getSysEventLog(logpara.range, logpara.startDate, logpara.endDate, selist, logpara.sortBy, results);
        } else if (request.getParameter("logtype").compareToIgnoreCase("urlb") == 0) {
            filename = "urlblockinglog.csv";
            String[] ulist = request.getParameterValues("RightList");
            int k = 0;
            if (ulist != null)
                for (k = 0; k < ulist.length; k++)
                    ulist[k] = new String(ulist[k].getBytes("ISO-8859-1"), "utf-8");
            if (IWSSInfo.ISHTTPS())
                export_log.getUrlBlockingLog(logpara.range, logpara.startDate, logpara.endDate, ulist, logpara.sortBy, protocolpara, results);
            else
                export_log.getUrlBlockingLog(logpara.range, logpara.startDate, logpara.endDate, ulist, logpara.sortBy, results);
        } else if (request.getParameter("logtype").compareToIgnoreCase("urlf") == 0) {
            filename = "urlfilteringlog.csv";
            String[] ulist = request.getParameterValues("RightList");
            int k = 0;
            if (ulist != null)
                for (k = 0; k < ulist.length; k++)
                    ulist[k] = new String(ulist[k].getBytes("ISO-8859-1"), "utf-8");
            if (IWSSInfo.ISHTTPS())
                export_log.getUrlFilteringLog(logpara.range, logpara.startDate, logpara.endDate, ulist, logpara.sortBy, protocolpara, actionpara, results);
            else
                export_log.getUrlFilteringLog(logpara.range, logpara.startDate, logpara.endDate, ulist, logpara.sortBy, actionpara, results);
        } else if (request.getParameter("logtype").compareToIgnoreCase("perf") == 0) {
            filename = "performancelog.csv";
            export_log.getPerformanceLog(logpara.range, logpara.startDate, logpara.endDate, logpara.sortBy, results);
        } else if (request.getParameter("logtype").compareToIgnoreCase("ftpput") == 0) {
            // ftpput and ftpget make the same getFTPLog call with logpara.ftpType. Only the
            // download filename differs between these two branches.
            filename = "ftpputlog.csv";
            export_log.getFTPLog(logpara.range, logpara.startDate, logpara.endDate, logpara.sortBy, logpara.ftpType, results);
        } else if (request.getParameter("logtype").compareToIgnoreCase("ftpget") == 0) {
            filename = "ftpgetlog.csv";
            export_log.getFTPLog(logpara.range, logpara.startDate, logpara.endDate, logpara.sortBy, logpara.ftpType, results);
        } else if (request.getParameter("logtype").compareToIgnoreCase("cleanup") == 0) {
            filename = "cleanup.csv";
            String[] vlist = request.getParameterValues("RightList");
            int k = 0;
            // A connectionfail value of "yes" in any case sets report type -2 on the CSV builder;
            // any other value, or a missing one, sets -3. The type must be set before
            // constructFile runs below.
            if (request.getParameter("connectionfail") != null &&
                    request.getParameter("connectionfail").compareToIgnoreCase("yes") == 0)
                csvc.setReportType(-2);
            else
                csvc.setReportType(-3);
            if (vlist != null)
                for (k = 0; k < vlist.length; k++)
                    vlist[k] = new String(vlist[k].getBytes("ISO-8859-1"), "utf-8");
            export_log.getCleanupLog(logpara.range, logpara.startDate, logpara.endDate, vlist, logpara.sortBy, results);
        } else if (request.getParameter("logtype").compareToIgnoreCase("appcontrol") == 0) {
            filename = "appcontrol.csv";
            String[] rlist = request.getParameterValues("RightList");
            int k = 0;
            // Same connectionfail rule as the cleanup branch: "yes" selects -2, otherwise -3.
            if (request.getParameter("connectionfail") != null &&
                    request.getParameter("connectionfail").compareToIgnoreCase("yes") == 0)
                csvc.setReportType(-2);
            else
                csvc.setReportType(-3);
            if (rlist != null)
                for (k = 0; k < rlist.length; k++)
                    rlist[k] = new String(rlist[k].getBytes("ISO-8859-1"), "utf-8");
            export_log.getBlockedApplicationRulesLog(logpara.range, logpara.startDate, logpara.endDate,
                    rlist, logpara.sortBy, results);
        } else if (request.getParameter("logtype").compareToIgnoreCase("httpinspection") == 0) {
            filename = "httpinspection.csv";
            String[] rlist = request.getParameterValues("RightList");
            int k = 0;
            if (rlist != null)
                for (k = 0; k < rlist.length; k++)
                    rlist[k] = new String(rlist[k].getBytes("ISO-8859-1"), "utf-8");
            if (IWSSInfo.ISHTTPS())
                export_log.getHttpInspectionLog(logpara.range, logpara.startDate, logpara.endDate,
                        rlist, logpara.sortBy, protocolpara, actionpara, results);
            else
                export_log.getHttpInspectionLog(logpara.range, logpara.startDate, logpara.endDate,
                        rlist, logpara.sortBy, actionpara, results);
        } else if (request.getParameter("logtype").compareToIgnoreCase("dlp") == 0) {
            filename = "dlp.csv";
            String[] rlist = request.getParameterValues("RightList");
            int k = 0;
            if (rlist != null)
                for (k = 0; k < rlist.length; k++)
                    rlist[k] = new String(rlist[k].getBytes("ISO-8859-1"), "utf-8");
            if (IWSSInfo.ISHTTPS())
                export_log.getDLPLog(logpara.range, logpara.startDate, logpara.endDate,
                        rlist, logpara.sortBy, protocolpara, actionpara, results);
            else
                export_log.getDLPLog(logpara.range, logpara.startDate, logpara.endDate,
                        rlist, logpara.sortBy, actionpara, results);
        } else {
            // An unrecognized logtype ends the request without writing any output.
            return;
        }

        // constructFile writes results to a temporary file. Its name and size are read afterwards,
        // and the size becomes the Content-Length header.
        csvc.constructFile(results);
        String csvfilename = csvc.GetTmpFile();
        int filesize = csvc.GetFileSize();

        // Headers are set before getOutputStream and the first write, because a committed response
        // no longer accepts header changes.
        response.setHeader("Content-Type", "application/ms-excel");
        response.setHeader("Content-Length", java.lang.Integer.toString(filesize));
        response.setHeader("Content-Disposition", "attachment;filename=\"" + filename + "\"");

        ServletOutputStream out = response.getOutputStream();
        byte[] data_buf = new byte[4096];
        int len;
        FileInputStream in;
        try {
            in = new FileInputStream(csvfilename);
        } catch (Exception ex) {
            // If the temporary file cannot be opened, the response is closed with an empty body
            // and the temporary file is still removed.
            out.close();
            csvc.CleanTmpFile();
            return;
        }
        // Copies the file in 4096-byte chunks until read returns -1. The temp file is removed
        // after the copy, even when the copy stops early.
        try {
            while ((len = in.read(data_buf, 0, 4096)) != -1) {
                out.write(data_buf, 0, len);
            }
        } finally {
            // The nested finally makes CleanTmpFile run even when closing either stream throws.
            try {
                in.close();
                out.close();
            } finally {
                csvc.CleanTmpFile();
            }
        }
    }

    /**
     * GET and POST requests are handled the same way.
     */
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
