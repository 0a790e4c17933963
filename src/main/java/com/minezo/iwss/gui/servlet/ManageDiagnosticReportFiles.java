/*
 * Serves logged-in users' requests to delete or download diagnostic report files. The files live
 * in the folder named by ReportPath in the Common section of diagnostic_tool.ini under the work
 * path. Delete removes every selected file and redirects to fromurl, while download streams only
 * the first selected file as an attachment. Each selected name goes through resolveReportFile,
 * which reduces it to a plain file name inside that folder.
 */
package com.minezo.iwss.gui.servlet;

import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.Validation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ManageDiagnosticReportFiles extends HttpServlet {
    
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
    protected void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	// Only a CheckUser result of 1 lets the request go on; anything else redirects to the
    	// logon page and ends it.
    	if (Validation.CheckUser(request, response) != 1)
		{                                        
            response.sendRedirect("/logon.jsp");
            return;
		}

        request.getParameter("op");
        String fromurl = request.getParameter("fromurl");
        String action = request.getParameter("action");
        IWSSINI pini = null;
        String dumpPath = null;
        // Null when no selectDumps parameter is sent.
        String[] dumpList = request.getParameterValues("selectDumps");
        //get the path.
        try
        {
            // A failure here is swallowed and leaves pini null, which makes the request end with
            // no output.
            pini = new IWSSINI(IWSSInfo.GetWorkPath() + File.separator + "DiagnosticTool" + File.separator + "diagnostic_tool.ini");
        }
        catch(Exception e)
        {            
        }



        // Without the ini, a report folder or a selection, nothing is done and no redirect is
        // sent.
        if (pini != null && dumpList != null && dumpList.length > 0)
        {
            dumpPath = pini.GetKeyValue("Common", "ReportPath");
            if (dumpPath != null)
            {
                File dumpDir = new File(dumpPath);
                // action is dereferenced below, so it must be sent; an action other than delete or
                // download produces no output.
                if (dumpDir.isDirectory())
                {
                    /* if this function is delete action */
                    if (action.equalsIgnoreCase("delete"))
                    {
                        String filePath = dumpDir.getPath();
                        // Each file is handled on its own: an exception is printed and the loop
                        // goes on, and the redirect to fromurl follows even if some deletes
                        // failed.
                        for (int i = 0; i < dumpList.length; i++)
                        {                            
                            try
                            {
                                String dumpFile = dumpList[i];

                                int tmpIndex = dumpFile.lastIndexOf(File.separator);
                                if (tmpIndex != -1)
                                {
                                        // The cut keeps the separator, so "old/r1.tar" becomes
                                        // "/r1.tar"; resolveReportFile then keeps only "r1.tar".
                                        dumpFile = dumpFile.substring(tmpIndex);
                                }

                                File fileName = resolveReportFile(new File(filePath), dumpFile);
                                // The boolean result of delete is ignored, so a file that could
                                // not be removed goes unreported.
                                fileName.delete();
                            }
                            catch(Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                        /* turn to from url */
                        response.sendRedirect(fromurl);
                    }
                    else if (action.equalsIgnoreCase("download"))
                    {
                        if (dumpList != null && dumpList.length > 0)
                        {
                            String filePath = dumpDir.getPath();



                            try
                            {
                                /* only download the first file */
                                String dumpFile = dumpList[0];

                                int tmpIndex = dumpFile.lastIndexOf(File.separator);
                                if (tmpIndex != -1)
                                {
                                        dumpFile = dumpFile.substring(tmpIndex);
                                }



                                File fileName = resolveReportFile(new File(filePath), dumpFile);
                                response.setContentType("APPLICATION/OCTET-STREAM");
                                // The suggested download name is the parameter as sent, while the
                                // bytes come from the resolved file.
                                response.setHeader("Content-Disposition","attachment; filename=\"" + dumpList[0] + "\"");
                                // If the file cannot be opened, the exception is caught below
                                // after the content type and header are already set.
                                FileInputStream fileInputStream = new FileInputStream(fileName);
                                byte[] buff = new byte[1024];
                                OutputStream out = response.getOutputStream();
                                int len;


                                // read returns -1 at end of file and may fill fewer than 1024
                                // bytes, so only len bytes are written each time.
                                while ((len = fileInputStream.read(buff,0,1024)) != -1)
                                {
                                    out.write(buff, 0, len);
                                }



                                fileInputStream.close();
                                out.flush();
                                out.close();
                                response.flushBuffer();


                            }
                            catch(Exception e)
                            {
                                // Errors are only printed, and the client may already have
                                // received part of the file.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Resolves a report file name to a file directly inside the report folder.
     */
    private static File resolveReportFile(File dir, String name) throws IOException {
        // getName keeps the last path part and getCanonicalFile resolves ".." and symbolic links,
        // so the target must sit directly in the folder. For example, "../x" becomes "x" inside
        // it, while ".." resolves to the folder's parent and throws IOException, as does a link
        // pointing outside.
        File base = dir.getCanonicalFile();
        File target = new File(base, new File(name).getName()).getCanonicalFile();
        if (!base.equals(target.getParentFile())) {
            throw new IOException("Invalid file name: " + name);
        }
        return target;
    }

    // <editor-fold defaultstate="collapsed" desc="HttpServlet methods. Click on the + sign on the left to edit the code.">
    /** 
     * Handles the HTTP <code>GET</code> method.
     * @param request servlet request
     * @param response servlet response
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // GET and POST requests are handled the same way.
        processRequest(request, response);
    }
    
    /** 
     * Handles the HTTP <code>POST</code> method.
     * @param request servlet request
     * @param response servlet response
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
    }
    // </editor-fold>
    
}
