/*
 * Serves a stored temporary file to the client and then deletes it. The file name comes from the
 * query string and is looked up first under the tmpfs directory, then under the temp directory.
 * Each header line in the companion ".hdr" file is copied into a response header, and the body is
 * streamed to the client. GET and POST both go through processRequest. Both files are deleted once
 * streaming finishes, or if reading or sending them fails, but not on the early returns before
 * that.
 */
package com.minezo.iwss.user.servlet;

import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.IWSSUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class sendfile extends HttpServlet {
    
    /**
     * Initializes the servlet.
     * @param config 
     * @throws javax.servlet.ServletException 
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
     * @param request 
     * @param response 
     * @throws javax.servlet.ServletException 
     * @throws java.io.IOException 
     */
    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
        
        String base_file_name, tmpfile_dir;
        try{
        	// Only the second token is used, whatever the key is. For "name=report%20a.pdf&x=1"
        	// the tokens are "name", "report%20a.pdf", "x" and "1", giving "report a.pdf" after
        	// decoding. With no second token, NoSuchElementException ends the request with an
        	// empty response.
        	StringTokenizer query_string_tokenizer = new StringTokenizer (request.getQueryString(), "=&");
        	query_string_tokenizer.nextToken();
        	base_file_name = URLDecoder.decode(query_string_tokenizer.nextToken(), "utf-8");
        }catch(NoSuchElementException ex){
        	System.out.println("[sendfile.jave exception]");
        	ex.printStackTrace();
        	return;
        }
        // the file name must stay inside the temp directories
        if (base_file_name.contains("..")) {
            System.out.println("[sendfile.jave exception]: invalid file name");
            return;
        }
         
        try{
            // An empty configured tmpdir falls back to the "tmp" folder under the work path.
            tmpfile_dir = IWSSUtil.CheckPathEndSlash(IWSSInfo.GetKeyValue("http","tmpdir"));
            if(tmpfile_dir==null || tmpfile_dir.compareToIgnoreCase("")==0)
                tmpfile_dir = IWSSUtil.CheckPathEndSlash(IWSSInfo.GetWorkPath()+"tmp");
        }catch(Exception e){
        	System.out.println("[sendfile.jave exception when get tmpdir]");
        	e.printStackTrace();
        	return;
        }
        String tmpfs_dir;
        try{
            // Unlike tmpdir, a null tmpfsdir skips CheckPathEndSlash. Null or empty falls back to
            // "tmp/tmpfs" under the work path.
            tmpfs_dir = IWSSInfo.GetKeyValue("http","tmpfsdir");
            if(tmpfs_dir != null)
                tmpfs_dir = IWSSUtil.CheckPathEndSlash(tmpfs_dir);
            if(tmpfs_dir==null || tmpfs_dir.compareToIgnoreCase("")==0)
                tmpfs_dir = IWSSUtil.CheckPathEndSlash(IWSSInfo.GetWorkPath()+"tmp/tmpfs");
        }catch(Exception e){
        	System.out.println("[sendfile.jave exception when get tmpfsdir]");
        	e.printStackTrace();
        	return;
        }
        // The tmpfs copy wins if it exists. Otherwise the temp-directory path is used without an
        // existence check, so a missing file first surfaces as an exception when the ".hdr" file
        // is opened below.
        String testName = tmpfs_dir + base_file_name;
        try{
            File existTest = new File(testName);
            if(existTest.exists()){
                base_file_name = testName; 
            }
            else{
                base_file_name = tmpfile_dir + base_file_name; 
            }
        }catch(Exception e){
            System.out.println("[sendfile.jave exception]:");
            e.printStackTrace();
            return;         
        }
        // The header file sits beside the body, e.g. ".../tmp/abc" pairs with ".../tmp/abc.hdr".
        String header_file_name = base_file_name + ".hdr";
        String agent = request.getHeader("USER-AGENT");
        // A null User-Agent counts as not MSIE.
        Boolean isMSIE = false;
        if(null != agent && -1 != agent.indexOf("MSIE")){
            isMSIE = true;
        }
        try{
            int index;
            // ISO-8859-1 maps each byte to one char, so header bytes pass through unchanged.
            BufferedReader header_in = new BufferedReader(new InputStreamReader(new FileInputStream(header_file_name),"ISO-8859-1"));
            String header_line_buf = header_in.readLine(); // skip status line
            
            while (null != (header_line_buf = header_in.readLine())) {
                if (0 == header_line_buf.length()) continue;
                
                // Name is the text before the first ':' and value is everything after it, leading
                // space included: "Content-Type: text/plain" gives "Content-Type" and "
                // text/plain".
                if (-1 == (index = header_line_buf.indexOf(':'))) continue;
                
                // The match is anywhere in the line, not just in the header name.
                int content_index = header_line_buf.indexOf("Content-Disposition");
                // non-MSIE browsers get the URL-decoded Content-Disposition value
                if(!isMSIE && content_index != -1){
                    String encoded = header_line_buf.substring(index+1, header_line_buf.length());
                    // The value is URL-decoded as UTF-8, and its UTF-8 bytes are then re-read as
                    // ISO-8859-1 chars. For example, "%C3%A9" gives "é", whose bytes C3 A9 become
                    // two chars, so a byte-per-char header writer emits the UTF-8 bytes.
                    String decoded = new String(URLDecoder.decode(encoded, "UTF-8").getBytes("UTF-8"), "ISO-8859-1");
                    response.setHeader(header_line_buf.substring(0, index), decoded);
                }
                else{
                    response.setHeader(header_line_buf.substring(0, index), header_line_buf.substring(index+1, header_line_buf.length()));
                }
            }
            // Set after the file's headers, so setHeader replaces any Connection value the file
            // supplied.
            response.setHeader("Connection", "close");
            
            header_in.close();
            
            // Headers must all be set before the body is written; the body is then copied in
            // chunks of up to 4096 bytes.
            ServletOutputStream out = response.getOutputStream();
            byte []data_buf = new byte[4096];
            int len;
            
            FileInputStream body_in = new FileInputStream(base_file_name);
            while (-1 != (len = body_in.read(data_buf, 0, 4096))) {
                out.write(data_buf, 0, len);
            }
            body_in.close();
            out.close();
            
        }
        catch(Exception ex){
            System.out.println("[sendfile.jave exception]:");
            ex.printStackTrace();
            // Both files are removed even after a failed send.
            deleteTmpFiles(base_file_name, header_file_name);
            return;
        }
        deleteTmpFiles(base_file_name, header_file_name);
    }
    
    /** 
     * Handles the HTTP <code>GET</code> method.
     * @param request servlet request
     * @param response servlet response
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
        processRequest(request, response);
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
    
    // deletes the sent body file and its header file
    private void deleteTmpFiles(String base_file_name, String header_file_name){
        File f;
        f = new File(base_file_name);
        if (!f.delete()) IWSSUtil.UI_out_println("delete "+base_file_name+" failed");
        f = new File(header_file_name);
        if(!f.delete()) IWSSUtil.UI_out_println("delete "+header_file_name+" failed");
    }
}
