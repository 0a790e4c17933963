/*
 * Accepts an uploaded captive-portal image, checks its leading bytes for PNG, GIF or JPEG/JFIF
 * signatures, and installs it as cap_icon.png in the ROOT web app's images directory. GET and POST
 * both go to processRequest, which handles only action=upload and then redirects to the
 * captive-portal page. uploadLogoFile writes the part to a .tmp file, validates it with getType,
 * and only then replaces the existing image, redirecting with a fromUpload flag and a message from
 * MessageResourcesMgr. getUploadDate reads the same file's modification time, relying on the
 * static uploadFileName set by init.
 */
package com.minezo.iwss.gui.servlet;

import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.MessageResourcesMgr;
import com.minezo.iwss.gui.ResourceInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadBase;

/**
 * This class handles CaptivePortalImage Upload.
 */
@SuppressWarnings("unchecked")
public class CaptivePortalUpload extends HttpServlet {
    
  
    /**
     * Shared by all instances and by the static getUploadDate; it is null until init runs.
     */
    private static String uploadFileName;
    
    /**
     * Initializes the servlet.
     */
    @Override
    public void init(ServletConfig config) throws ServletException {
    	uploadFileName = "cap_icon.png";
    }
    
    /**
     * Destroys the servlet.
     */
    public void destroy() {

    }
    
    /**
     * 
     * @param request
     * @param response
     */
    protected void processRequest(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException, ClassNotFoundException {
        // Requests without action, or with any action other than upload (case-insensitive), get no
        // redirect or body.
        String action = request.getParameter("action");
        System.out.println("processRequest");
        if(action != null)
        {
        
            System.out.println("processRequest: "+action);
            if(action.equalsIgnoreCase("upload"))
            {
                
                    uploadLogoFile(request, response);
                    response.sendRedirect("/http_config_captive_portal.jsp");
                
                
                
            }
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
            HttpServletResponse response) throws ServletException, IOException 
            {
        // Any exception from processRequest is caught without logging, so the response is left as
        // it stands.
        try {
        	System.out.println("doGet");
        	processRequest(request, response);
        } catch (ClassNotFoundException ex) {
            
        } catch (Exception ex) {
            
        }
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
    	try {
    		System.out.println("doPost");
            processRequest(request, response);
        } catch (ClassNotFoundException ex) {
            
        } catch (Exception ex) {
            
        }
    }
    /**
     * Returns the image's last-modified time formatted by ResourceInfo.GetICUTime, or an empty
     * string when the file is missing or any step throws.
     */
    public static String getUploadDate()
    {
    	String uploadDate = "";
    	try
        {
    		String fileName = uploadFileName;
            String filename = IWSSInfo.GetWorkPath() + "AdminUI/tomcat/webapps/ROOT/images/" + fileName;
            System.out.println("upload:"+"uploadFile"+filename);
            //check the logo file is exited or not
            File uploadFile = new File(filename);
            if (uploadFile.exists())
            {
                // lastModified is in milliseconds and is divided by 1000 for GetICUTime, e.g.
                // 1234567890123 becomes 1234567890 seconds.
                long dateMill = uploadFile.lastModified();
                System.out.println("upload:"+"uploadFile"+ dateMill);
                //get the upload logo date
                uploadDate = ResourceInfo.GetICUTime(dateMill/1000);
                System.out.println("upload:"+"uploadFile"+uploadDate);
            }
        }
        catch (Exception e) 
        {
            e.printStackTrace();
        }
    	return uploadDate;
    }
    protected void uploadLogoFile(HttpServletRequest request,
            HttpServletResponse response) throws IOException
    {
        boolean uploadOK = false;
        String errorMsg = "";
        try
        {
            // The upload repository, the temp file and the final image all live in this directory,
            // which getUploadDate reads too.
            String patchHome = IWSSInfo.GetWorkPath() + "AdminUI/tomcat/webapps/ROOT/images/";

            DiskFileUpload upload = new DiskFileUpload();
            // Threshold 0 spools every part to a file in the images directory; the 1048576-byte
            // limit applies to the whole request and raises SizeLimitExceededException, handled
            // below.
            upload.setSizeThreshold(0);
            upload.setSizeMax(1048576L);
            upload.setRepositoryPath(patchHome);

            List items = upload.parseRequest(request);
            Iterator iter = items.iterator();
            
            while (iter.hasNext()) {
                FileItem item = (FileItem) iter.next();
                // Only the first non-empty file part counts: a zero size stops the loop with
                // upload_empty, a blank name skips to the next part, and any processed part ends
                // the loop.
                if (!item.isFormField()) 
                {
                    if(item.getSize() <= 0)//check the upload file size
                    {
                        errorMsg = MessageResourcesMgr.mrAdmin
                        .getMessage("admin.network_config.captive_portal.upload_empty");
                        break;
                    }
                    String pathSrc = item.getName();
                    
                    if(pathSrc.trim().equals(""))
                    {
                        continue;
                    }
                    
                    System.out.println("upload:"+"uploadFile"+ uploadFileName);
                    // Written as cap_icon.png.tmp first, so a rejected upload never overwrites the
                    // current cap_icon.png.
                    File uploadFile = new File(patchHome, uploadFileName + ".tmp");
                    item.write(uploadFile);
                    //judge the upload file format
                    uploadOK = getType(uploadFile);
                    
                    // if the file format is invalid
                    if (!uploadOK) 
                    {
                        errorMsg = MessageResourcesMgr.mrAdmin
                                .getMessage("admin.network_config.captive_portal.upload_fomat");
                        uploadFile.delete();
                    }
                    else if(uploadFileName != "")
                    {
                        // File.renameTo may fail when the target exists, so the old image is
                        // deleted first; a failed rename removes the temp file and reports
                        // failure.
                        File existFile = new File(patchHome, uploadFileName);
                        if(existFile.exists())
                        {
                            existFile.delete();
                        }
                        uploadOK = uploadFile.renameTo(existFile);
                        if (!uploadOK)
                        {
                            uploadFile.delete();
                        }
                    }
                    break;
                }
            }
        }
        catch (FileUploadBase.SizeLimitExceededException e)
        {
            errorMsg = MessageResourcesMgr.mrAdmin
            .getMessage("admin.network_config.captive_portal.upload_exceed");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        // uploadOK decides fromUpload; a message already set for format, size or empty upload wins
        // over the default success or failure text.
        if (uploadOK)
        {
            if(errorMsg == "" || errorMsg.length() == 0)
            {
                System.out.println("upload:"+"upload_success");
                errorMsg = MessageResourcesMgr.mrAdmin
                .getMessage("admin.network_config.captive_portal.upload_success");
            }
            // The message is URL-encoded as UTF-8 so it survives as a query parameter.
            response.sendRedirect("/http_config_captive_portal.jsp?"+ "fromUpload=yes&errorMessage=" 
            		+ URLEncoder.encode(errorMsg,"utf-8"));
        }
        else{
            if(errorMsg == "" || errorMsg.length() == 0)
            {
                System.out.println("upload:"+"upload_failed");
                errorMsg = MessageResourcesMgr.mrAdmin.getMessage("admin.network_config.captive_portal.upload_failed");
            }

            response.sendRedirect("/http_config_captive_portal.jsp?"
                    + "fromUpload=no&errorMessage=" + URLEncoder.encode(errorMsg,"utf-8"));
        }
    }
    
    /**
     * Returns a short description of the servlet.
     */
    public String getServletInfo() {
        return "Short description";
    }
    
    /**
     * judge the upload file format
     * @param file
     * @return
     */
    private boolean getType(File file)
    {
    	// get the first 10 chars of file, according to PNG and GIF specification, 
    	// it's enough to determine if the format is valid
        byte[] tempbytes = new byte[10]; 
        // Entries beyond what was read stay 0, so a test needing them fails; a read error leaves
        // all ten at 0 and the result is false.
        try
        {
            int byteread = 0; // the readable chars in the file
            InputStream in = new FileInputStream(file);
            byteread = in.read(tempbytes);
            in.close();
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
        
        //PNG: bytes 1-3 are "PNG"
        if (tempbytes[1] == 0x50 && tempbytes[2] == 0x4E && tempbytes[3] == 0x47)
        {
            return true;
        }
        //GIF: starts with "GIF"
        else if (tempbytes[0] == 0x47 && tempbytes[1] == 0x49 && tempbytes[2] == 0x46)
        {
            return true;
        }
        //JPG(JPEG): bytes 6-9 are "JFIF"
        else if (tempbytes[6] == 0x4A && tempbytes[7] == 0x46 && tempbytes[8] == 0x49 && tempbytes[9] == 0x46)
        {
            return true;
        }
        return false;
    }
}
