/*
 * Downloads a report file that was generated earlier into the tmp directory under the work path.
 * After the logon check, exportformat=pdf selects the exportpdfname parameter and a PDF content
 * type. Any other value, or none, selects exportname and a spreadsheet content type. The file is
 * sent only if it exists and its canonical parent directory equals the canonical tmp directory;
 * otherwise the request ends with no body. Unlike the log export, the file is not deleted after it
 * is sent.
 */
package com.minezo.iwss.gui.servlet;

import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.IWSSUtil;
import com.minezo.iwss.gui.Validation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class exportreport extends HttpServlet {

    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    public void destroy() {
    }

    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        if (Validation.CheckUser(request, response) != 1) {
            response.sendRedirect("/logon.jsp");
            return;
        }

        String format = null;
        String tarfilename = null;
        String filename;
        format = request.getParameter("exportformat");
        if (format != null && format.equalsIgnoreCase("pdf")) {
            try {
                tarfilename = IWSSInfo.GetWorkPath() + "tmp/" + request.getParameter("exportpdfname");
            } catch (Exception ee) {
                System.out.println("failed to get target pdf filename");
            }

            tarfilename = IWSSUtil.FormatPath(tarfilename);
            filename = request.getParameter("exportpdfname");
            response.setHeader("Content-Type", "application/pdf");
        } else {
            try {
                tarfilename = IWSSInfo.GetWorkPath() + "tmp/" + request.getParameter("exportname");
            } catch (Exception ee) {
                System.out.println("failed to get target csv filename");
            }
            tarfilename = IWSSUtil.FormatPath(tarfilename);
            filename = request.getParameter("exportname");
            response.setHeader("Content-Type", "application/ms-excel");
        }

        File tmppdffile = new File(tarfilename);
        if (tmppdffile.exists() == false) return;
        // only files directly inside the tmp directory may be downloaded
        try {
            // Canonical paths resolve links and segments such as "..". A name like ../x resolves
            // outside tmp, so its parent differs and the request returns. A name such as sub/a.pdf
            // is also refused, because its parent is tmp/sub.
            String fileAbsPath = new java.io.File(tmppdffile.getCanonicalPath()).getParent();
            String tmpAbsPath = new java.io.File(IWSSInfo.GetWorkPath() + "tmp/").getCanonicalPath();
            if (!fileAbsPath.equals(tmpAbsPath)) {
                System.out.println("invalid file path, ignore the download");
                return;
            }
        } catch (Exception eio) {
            // A failure while resolving either path also ends the request without output.
            return;
        }

        // The length read here is sent as Content-Length before any bytes are streamed.
        long filesize = tmppdffile.length();

        String filesize_str = Long.toString(filesize);
        response.setHeader("Content-Length", filesize_str);
        response.setHeader("Content-Disposition", "attachment;filename=\"" + filename + "\"");

        ServletOutputStream out = response.getOutputStream();

        byte[] data_buf = new byte[4096];
        int len;
        FileInputStream in;
        try {
            in = new FileInputStream(tarfilename);
        } catch (Exception ex) {
            // If the file cannot be opened, the output stream is closed with an empty body.
            out.close();
            return;
        }
        while ((len = in.read(data_buf, 0, 4096)) != -1) {
            out.write(data_buf, 0, len);
        }
        in.close();
        out.close();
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
