/*
 * Ensures the audit trail log file exists. Its path is built from the logfile and logfile_prefix
 * keys of the audit-trail section, with fixed defaults for either part that is missing, empty or
 * unreadable. The constructor does all the work, and get_file_created_status then reports whether
 * that construction created the file.
 */
package com.minezo.iwss.gui;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class Create_Audit_Log_Info{
/*
Creating the log file for audit log
*/

    String nothing= "";

    String log_path = "/etc/iscan/log";
    String log_prefix = "audit.trail.log";
    /**
     * Stays false when the file already existed, so false does not mean the file is absent.
     */
    boolean file_created_status= false;
    
    String input_audit_log="/etc/iscan/log/audit.trail.log";

    public Create_Audit_Log_Info() throws IOException {
	    String log_path = "/etc/iscan/log";
	    String log_prefix = "audit.trail.log";
	    try {	    
		// Each key is looked up twice, once for the null/empty test and once for the value. Only a
		// non-empty value replaces the local default.
		if (null != IWSSInfo.GetKeyValue("audit-trail","logfile") && 0 <  IWSSInfo.GetKeyValue("audit-trail","logfile").length()) {
		    log_path = IWSSInfo.GetKeyValue("audit-trail","logfile");
		}
		if (null != IWSSInfo.GetKeyValue("audit-trail","logfile_prefix") && 0 < IWSSInfo.GetKeyValue("audit-trail","logfile_prefix").length()) {
		    log_prefix = IWSSInfo.GetKeyValue("audit-trail","logfile_prefix");
		}
	    } catch(Exception e) {
	    	// keep the default path and prefix
	    }
	    
	    // With no overrides this gives "/etc/iscan/log/audit.trail.log". A logfile value ending in
	    // a slash yields a doubled slash, which java.io.File normalises.
	    input_audit_log = log_path + "/" + log_prefix;
	
	    if(input_audit_log==null){
	        input_audit_log="/etc/iscan/log/audit.trail.log";
	    }
	    
      	    File data = new File(input_audit_log);
	    if (data.exists()) {
	    	System.out.println("Create_Audit_Log_Info:input_audio_log is existed");
	    }else{
	    	System.out.println("input_audio_log is not existed");
		// createNewFile makes only the file, not missing parent directories, and its IOException
		// propagates out of the constructor. It returns false if the file appeared in between.
		file_created_status= data.createNewFile();
		
		System.out.println("Create_Audit_Log_Info:file_created_status=" + file_created_status);	
  	    }/*end of if*/
    }

    
    public boolean get_file_created_status()
    {
        return file_created_status;
    }



    public static void main(String[] args) throws 
	IOException, 
	ParserConfigurationException, 
	SAXException
    {
	String nothing= "";
	
	
		
	BufferedReader br =new BufferedReader (new InputStreamReader(System.in)); 
	
	String WorkPath= null;
	String location_file_dsc= null;		

	boolean file_created_status= false;
	String input_audit_log="test_audit.trail.log";


	// Builds one instance against the configured path and prints whether this run created the
	// file.
	Create_Audit_Log_Info create_audit_log_info= new Create_Audit_Log_Info();


	file_created_status=create_audit_log_info.get_file_created_status();
	System.out.println("file_created_status="+file_created_status);

    }/* main */ 
}/*Create_Audit_Log_Info*/
