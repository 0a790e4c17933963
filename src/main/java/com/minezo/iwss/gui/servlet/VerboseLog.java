/*
 * Turns verbose logging for the http and ftp services on and off through intscan.ini, and lists,
 * deletes and downloads the resulting log files. GET and POST both land in doPost, which branches
 * on the "action" parameter. "start" sets verbose=1 and an IP filter in both sections; "stop"
 * clears them and reports the first rotated log file of the start day and of today. In both cases
 * the ini is written and then each service is told to reload. "delete" and "download" map a bare
 * file name to the http or ftp log directory by its prefix.
 */
package com.minezo.iwss.gui.servlet;

import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.IWSSJNI;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class VerboseLog extends HttpServlet {
	private static final long serialVersionUID = 1L;
	/**
	 * Kept on the servlet instance rather than locally, and rebuilt from the work path on every
	 * start or stop request.
	 */
	String inifile = null;
	IWSSINI clusterini = null;
	
	/**
	 * Static and shared by every request; init limits it to two fraction digits, so a 12345-byte
	 * file is shown as 12.35 (grouping and decimal mark follow the default locale).
	 */
	private static NumberFormat nformat = NumberFormat.getInstance();
	
	@Override
	public void init(ServletConfig config)throws ServletException {
		super.init(config);
		
		nformat.setMaximumFractionDigits(2);
	}

	public void destroy(){
		
	}
	
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
										throws ServletException, IOException {
			// GET goes through the same branching, so a plain link triggers the same action as a
			// form post.
			doPost(request,response);					
	}
	
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
									throws ServletException, IOException {
		
	    String operation = request.getParameter("action");
	
	    if (operation.equals("start")) {		
	    	//extract ips	    	
	    	String ips = request.getParameter("ips");
	    	if (ips != null) {
	    		// an ini value is a single line
	    		ips = ips.replaceAll("[\\r\\n]", "");
	    	}
	    	
	    	try {
	    		inifile = IWSSInfo.GetWorkPath() + "intscan.ini";
				clusterini = new IWSSINI(inifile);
			} catch (Exception e) {
				e.printStackTrace();
			}	    	
	    	
			// Both sections get the same flag and filter, so the http and ftp services always
			// trace the same clients.
			clusterini.SetKeyValue("http", "verbose", "1");
			clusterini.SetKeyValue("ftp", "verbose", "1");
					
			clusterini.SetKeyValue("http", "verbose_filter", ips);
			clusterini.SetKeyValue("ftp", "verbose_filter", ips);
			// The file is written before the reload calls so that each service reloads with the
			// new values.
			clusterini.WriteConfig(inifile);
			
			IWSSJNI.ServiceAction("http", "reload");
			IWSSJNI.ServiceAction("ftp", "reload");
			
			response.setContentType("text/xml");
			response.setHeader("Cache-Control", "no-cache");
			PrintWriter out = response.getWriter();
			out.write("ok");
			out.close();
	    }
	    else if (operation.equals("stop")) {
	    	//read seconds from parameter
	    	String strSeconds = request.getParameter("seconds");
	    	// Long.parseLong throws NumberFormatException for a missing or non-numeric value, and
	    	// nothing here catches it.
	    	long  seconds =  Long.parseLong(strSeconds);
			try {
				inifile = IWSSInfo.GetWorkPath() + "intscan.ini";
				clusterini = new IWSSINI(inifile);
			} catch (Exception e) {
				e.printStackTrace();
			}	    	
	    	
			clusterini.SetKeyValue("http", "verbose", "0");
			clusterini.SetKeyValue("ftp", "verbose", "0");
					
			// An empty filter is written rather than the key being removed.
			clusterini.SetKeyValue("http", "verbose_filter", "");
			clusterini.SetKeyValue("ftp", "verbose_filter", "");
			clusterini.WriteConfig(inifile);
			
			IWSSJNI.ServiceAction("http", "reload");
			IWSSJNI.ServiceAction("ftp", "reload");
	    	
			response.setContentType("text/xml");
			response.setHeader("Cache-Control", "no-cache");
			PrintWriter out = response.getWriter();
			
			//translate seconds into start day and today date string
			Date now = new Date();
			// The start time is now minus the elapsed seconds; for example, seconds=3600 at 00:30
			// gives 23:30 of the previous day, so startDay differs from day and the previous day's
			// files are listed too.
			Date startDate = new Date(now.getTime() - seconds*1000);
			SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");

			String day = f.format(now);     		  
			String startDay = f.format(startDate);
			
			//read log dir and log file prefix from ini
			String httplogDir = null;
			String httplogPrefix = null;
			String ftplogDir = null;
			String ftplogPrefix = null;
		
			try {					
				httplogDir = IWSSInfo.GetKeyValue("http", "logfile");					
				ftplogDir = IWSSInfo.GetKeyValue("ftp", "logfile");					
				httplogPrefix = IWSSInfo.GetKeyValue("http", "logfile_prefix");
				ftplogPrefix = IWSSInfo.GetKeyValue("ftp", "logfile_prefix");
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
			
			String token = null;
			
			// Only the start day and today are examined, so for a run longer than one day the
			// files of the days in between are not listed.
			if(!day.equals(startDay)) {
				//Generate filename according to log file name and rotation setting.
				File startF1 = new File(httplogDir + File.separator + httplogPrefix + "." + startDay + ".0001");
				if (startF1.exists()) {
					// Only the ".0001" rotation file is reported, as "prefix.<yyyyMMdd>.0001[size
					// K]" plus a newline; for example, a 2500-byte file shows as "[2.5K]".
					token = httplogPrefix + "." + startDay + ".0001" + "[" + nformat.format(startF1.length()/1000.0) + "K]" + "\n";
					out.write(token);
				}	
				
				File startF2 = new File(ftplogDir + File.separator + ftplogPrefix + "." + startDay + ".0001");
				if (startF2.exists()) {
					token = ftplogPrefix + "." + startDay + ".0001" + "[" + nformat.format(startF2.length()/1000.0) + "K]" + "\n";
					out.write(token);
				}				
			}
			
			File f1 = new File(httplogDir + File.separator + httplogPrefix + "." + day + ".0001");
			if (f1.exists()) {
				token = httplogPrefix + "." + day + ".0001" + "[" + nformat.format(f1.length()/1000.0) + "K]" + "\n";
				out.write(token);
			}	
			
			//last token has no trailing new line
			File f2 = new File(ftplogDir + File.separator + ftplogPrefix + "." + day + ".0001");
			if (f2.exists()) {
				token = ftplogPrefix + "." + day + ".0001"  + "[" + nformat.format(f2.length()/1000.0) + "K]";
				out.write(token);
			}				
			out.close();
	    }
   		else if(operation.equals("delete")) {
			// Each selected value is resolved and deleted on its own, and a failure on one is
			// logged without stopping the rest.
			String[] dumpList = request.getParameterValues("selectDumps");
			
			String httplogDir=null;
			String ftplogDir=null;
			String httplogPrefix=null;
			
			try {					
				httplogDir = IWSSInfo.GetKeyValue("http", "logfile");					
				ftplogDir = IWSSInfo.GetKeyValue("ftp", "logfile");					
				httplogPrefix = IWSSInfo.GetKeyValue("http", "logfile_prefix");
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
			
			for(int i = 0; i < dumpList.length; i++){
				try{
					File file = null;
					// keep only the file name so the path cannot leave the log directory
					String dumpFile = new File(dumpList[i]).getName();
					// A name starting with the http log prefix is taken from the http log
					// directory; any other name goes to the ftp log directory.
					if(dumpFile.startsWith(httplogPrefix))
						file = new File(httplogDir+File.separator+dumpFile);
					else
						file = new File(ftplogDir+File.separator+dumpFile);						
					// The boolean result of delete is ignored, so a file that cannot be removed is
					// skipped silently.
					file.delete();                   
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
			// The client is sent back to the listing page once all deletions have been attempted.
			response.sendRedirect("/support_verbose_log.jsp");                   
		}
   		else if(operation.equals("download")) {
   			String[] dumpList = request.getParameterValues("selectDumps");
			
			String httplogDir=null;
			String ftplogDir=null;
			String httplogPrefix=null;
			
			try {					
				httplogDir = IWSSInfo.GetKeyValue("http", "logfile");					
				ftplogDir = IWSSInfo.GetKeyValue("ftp", "logfile");					
				httplogPrefix = IWSSInfo.GetKeyValue("http", "logfile_prefix");
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
							
			// Only the first selected name is downloaded; when nothing is selected, no body or
			// headers are written.
			if(dumpList!=null && dumpList.length>0){
				try {
					File fileName;	
					// keep only the file name so the path cannot leave the log directory
					String dumpFile = new File(dumpList[0]).getName();
					if(dumpFile.startsWith(httplogPrefix))
						fileName = new File(httplogDir + File.separator + dumpFile);						
					else
						fileName = new File(ftplogDir + File.separator + dumpFile);							
						
					response.setContentType("APPLICATION/OCTET-STREAM");
					response.setHeader("Content-Disposition", "attachment; filename=\"" + dumpList[0] + "\"");

					FileInputStream fileInputStream = new FileInputStream(fileName);
					byte[] buff = new byte[4096];
					int len;
					
					OutputStream out = response.getOutputStream();

					// The file is copied in 4096-byte chunks, so it is never held in memory as a
					// whole.
					while((len = fileInputStream.read(buff, 0, 4096))!= -1) {
						out.write(buff, 0, len);
					}
					
					fileInputStream.close();
			
					out.flush();
					out.close();
					response.flushBuffer();
				} 
				catch(Exception e) {
					e.printStackTrace();
				}
			 }
		}
	}
}
