/*
 * Imports a cache exception list from a multipart upload. Each uploaded part is read line by line,
 * and the trimmed, non-blank lines that follow a [no_cache] header are appended to one temporary
 * list on disk. The request is then forwarded to the exception import screen.
 */
package com.minezo.iwss.struts.action;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;

public class ContentCahceExceptionFileUpload extends HttpServlet {
	
	/**
	 * Each POST overwrites this list, because the FileWriter is opened without append mode; all
	 * parts of one request write into the same list.
	 */
	private final static String exceptionlistTmp = "/var/iwss/cacheExceptionList.tmp";

 /*
  * Collects the entries of the [no_cache] sections of the uploaded files
  * into the temporary exception list, then forwards to the import page.
  */
 public void doPost(HttpServletRequest request, HttpServletResponse response)
			 throws ServletException, IOException {
  try {
   DiskFileUpload fu = new DiskFileUpload();
   // maximum upload size
   fu.setSizeMax(4 * 1024 * 1024);
   // items larger than this are stored on disk
   fu.setSizeThreshold(4096);
  
   List fileItems = (List) fu.parseRequest(request);

   Iterator i = fileItems.iterator();

   FileWriter	listwrite = new FileWriter(exceptionlistTmp);
   BufferedWriter	listwritebuffer = new BufferedWriter(listwrite);
   // The section flag is declared outside the loop, so it carries over from one uploaded part to
   // the next: a part with no header continues whatever section the previous part ended in.
   boolean		isNocache = false;
   
   
   while (i.hasNext()) {
    
	FileItem fileItem = (FileItem) i.next();

        InputStream in = null;
        InputStreamReader inReader =null;
        BufferedReader buffReader =null;
        in=fileItem.getInputStream();
        inReader = new InputStreamReader(in);
        buffReader = new BufferedReader(inReader);
        String line = null;
        
        while ((line = buffReader.readLine()) != null) {
	           line = line.trim();
	           if ("".equals(line))
	           	continue;
	             
           	   // Any line starting with '[' counts as a header and is never written. The match
           	   // compares the whole trimmed line ignoring case, so '[NO_CACHE]' turns capture on
           	   // while '[no_cache] x' turns it off.
           	   if (line.startsWith("[")) {
	               if (line.equalsIgnoreCase("[no_cache]"))
	                 {
	               isNocache = true;
	                 }
	               else
	               {
	               isNocache = false;
	               }              
	           	   continue;
	           }
           	   if (isNocache)
          	   {
           	      listwritebuffer.write(line,0,line.length());
           	      listwritebuffer.newLine();
          	   }
      	}
    
    }
    
   listwritebuffer.close();
   listwrite.close();
  }
  
  
  catch (Exception e) {
   // Parse and I/O failures become a ServletException, so the forward below is reached only after
   // the list was written.
   throw new ServletException("Failed to import cache exception list", e);
  }
  
	RequestDispatcher rd=request.getRequestDispatcher("/httpconfig/ss.do?method=loadConfigExceptionImport");
	rd.forward(request,response);

 }



}
