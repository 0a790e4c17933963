/*
 * Records administrator actions in two places: the system event log and an append-only text file.
 * The file location comes from the audit-trail logfile and logfile_prefix settings and falls back
 * to /etc/iscan/log/audit.trail.log. getInstance creates the shared logger lazily, and newInstance
 * replaces it and rereads the settings. log(request, msg) formats one entry and hands the file
 * line to the synchronized log(msg), which opens, writes and closes the file on every call.
 */
package com.minezo.iwss.gui;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

public class AuditTrailLogger {
    private static AuditTrailLogger m_audit_trail_logger = null;
	/**
	 * Static, so shared by every instance; it is reopened on each log call.
	 */
	private static FileWriter m_file_writer = null;
    private boolean m_ok = false;
	private String m_message = "";
	String log_path = "/etc/iscan/log";
	String log_prefix = "audit.trail.log";
	boolean file_exist_status = false;
	String audit_trail_log_access_str = "";

	public static final int EVT_AUDITING = 323220;
	public static final int MOD_LOG = 0x0b;
	public static final String tk_user = "tk_user";
	public static final String tk_date = "tk_date_field";
	public static final String tk_description = "tk_description";

    public static synchronized AuditTrailLogger getInstance() throws IOException{
	if (null == m_audit_trail_logger) {
	    m_audit_trail_logger = new AuditTrailLogger();
	}
	return m_audit_trail_logger;
    }

    public static synchronized void newInstance() throws IOException{
	m_audit_trail_logger = new AuditTrailLogger();
    }

    private AuditTrailLogger() throws IOException {

	try {
	    // A missing or empty setting keeps its default, and any exception while reading the
	    // settings is ignored, which also leaves the defaults.
	    if(null != IWSSInfo.GetKeyValue("audit-trail", "logfile") &&
		0 < IWSSInfo.GetKeyValue("audit-trail", "logfile").length())
		log_path = IWSSInfo.GetKeyValue("audit-trail", "logfile");

	    if(null != IWSSInfo.GetKeyValue("audit-trail","logfile_prefix") &&
		0 < IWSSInfo.GetKeyValue("audit-trail","logfile_prefix").length())
		log_prefix = IWSSInfo.GetKeyValue("audit-trail","logfile_prefix");
	}catch(Exception e)	{}

	// Append mode creates the file when it is absent; an IOException here propagates out of
	// getInstance or newInstance.
	m_file_writer = new FileWriter(log_path+"/"+log_prefix, true);
	if (null == m_file_writer) {
	    m_message = "ERROR: failed to creat file writer";
	    return;
	}
	try {
	    File file = new File(log_path+"/"+log_prefix);
	    file_exist_status = file.exists();
	    // The file is made 664 through an external chmod each time a logger is built.
	    if(file_exist_status)
	    {
	    audit_trail_log_access_str = "chmod 664 "+log_path+"/"+log_prefix;
	    Exec_Command.execPrint(audit_trail_log_access_str);
	    }
	}catch(java.lang.NullPointerException io)
	{
		io.printStackTrace();
	}
	m_ok = true;
    }

    public void log(HttpServletRequest request, String msg) throws IOException {
	String userid = "unknown_uid";
	String date = null;
	String syslog = null;

	if( null != request )
	    userid = request.getSession().getAttribute("UserId").toString();
	date = new Date().toString();
	// Example event text: tk_user=admin;tk_date_field=the date;tk_description=the message.
	syslog = new StringBuilder()
	    .append(tk_user).append("=").append(userid).append(";")
	    .append(tk_date).append("=").append(date).append(";")
	    .append(tk_description).append("=").append(msg).toString();
	// log for audit trail
	IWSSUtil.SystemEventLogF(EVT_AUDITING, MOD_LOG, syslog);
	// log for administrator
	log(date + "\t" + userid + "\t" + msg + System.getProperty("line.separator"));
    }

    synchronized public void log(String msg) throws IOException {
    	try
        {
        	// On an IOException the write is retried once and the chmod is reapplied; a second
        	// failure propagates to the caller.
        	m_file_writer = new FileWriter(log_path+"/"+log_prefix, true);
    		m_file_writer.write(msg);
    		m_file_writer.flush();
    		m_file_writer.close();
    	}
    	catch(IOException e)
    	{
    		System.out.println("m_file_writer error:"+e.getMessage());
    		m_file_writer = new FileWriter(log_path+"/"+log_prefix, true);
    		m_file_writer.write(msg);
    		m_file_writer.flush();
    		m_file_writer.close();
    		audit_trail_log_access_str = "chmod 664 "+log_path+"/"+log_prefix;
    	    Exec_Command.execPrint(audit_trail_log_access_str);
    	}
    }
    public boolean ok() { return m_ok; }
    public String getMsg() { return m_message; }
}
