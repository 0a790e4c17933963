/*
 * Servlet that sets this host's configuration-replication role by rewriting the CCR section of the
 * intscan.ini file: role 1 is source, 2 is receiver and 0 is standalone. It also force-deletes a
 * receiver and pushes configuration to selected receivers. GET and POST both go through
 * processRequest, which picks one private handler from the "op" parameter. Each handler updates
 * the ini file or calls the replication classes, writes an audit entry on success, and redirects
 * to replication_config.jsp with an errorCode of 0 or, on failure, a nonzero value.
 */
package com.minezo.iwss.gui.servlet;

import com.minezo.iwss.gui.AuditTrailLogger;
import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSUtil;
import com.minezo.iwss.gui.ReplicationManager;
import com.minezo.iwss.gui.ReplicationReceiver;
import com.minezo.iwss.gui.ReplicationSource;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class  ReplicationSet extends HttpServlet {
    /**
     * Ini file that setSource, setReceiver and unSet read and rewrite; each builds a fresh IWSSINI
     * from it and writes it back to the same path.
     */
    public static final String INTSCAN_INI = "/etc/iscan/intscan.ini";
	String logEntry = "";
	
    public ReplicationSet()
    {
    }

    public void init(ServletConfig config) throws ServletException
    {
        super.init(config);
    }

    public void destroy()
    {
    }

    /**
     * Exceptions from processRequest are caught and dropped without any output, while doPost
     * prints their stack traces.
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        try
        {
            processRequest(request, response);
        }
        catch(ClassNotFoundException classnotfoundexception) { }
        catch(Exception exception) { }
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        try
        {
            processRequest(request, response);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            classnotfoundexception.printStackTrace();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException, ClassNotFoundException
    {
    	String op = request.getParameter("op");
        
        IWSSUtil.UI_out_println("CCR: ReplicationSet:op=" + op);
        // Matching ignores case, so "SetSource" selects setSource. A missing op makes
        // compareToIgnoreCase throw, which doGet or doPost catches. An unknown op is only logged,
        // and no redirect is sent.
        if(op.compareToIgnoreCase("setsource")==0)
	 		setSource(request,response);
	 	else if(op.compareToIgnoreCase("setreceiver")==0)
	 		setReceiver(request, response);
	 	else if(op.compareToIgnoreCase("unset")==0)
	 		unSet(request,response);
		else if(op.compareToIgnoreCase("delete")==0)
			deleteReceiver(request, response);
		else if(op.compareToIgnoreCase("replicate")==0)
			replicate(request, response);
		else
			IWSSUtil.UI_out_println("CCR: ReplicationSet: Unknown Parameter!");
    }

	private void setSource(HttpServletRequest request, HttpServletResponse response) throws IOException {
		int preServerRole = 0;
		int errorCode = 0;
		try{
			IWSSINI intscanIni = new IWSSINI(INTSCAN_INI);
			// A missing or non-numeric server_role makes parseInt throw before anything is set, so
			// the file stays unchanged and errorCode becomes 1.
			preServerRole= Integer.parseInt(intscanIni.GetKeyValue("CCR","server_role"));
	 		intscanIni.SetKeyValue("CCR","server_role","1");
            intscanIni.SetKeyValue("CCR", "replicate_freq","1");
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar calNow = Calendar.getInstance();
            // Records the switch time as local time in yyyy-MM-dd HH:mm:ss form.
            intscanIni.SetKeyValue("CCR", "LastUpdateTime", dateFormat.format(calNow.getTime()));
            intscanIni.WriteConfig(INTSCAN_INI);
            // Runs only after the file is written. If the previous role was receiver (2), all
            // devices are removed. A failure here still leaves the new role saved, but it sets
            // errorCode to 1 and skips the audit entry.
            if(preServerRole == 2)
            	ReplicationManager.deleteAllDevice();
            AuditTrailLogger.getInstance().log(request, "Set Configuration Replication Server Role to Source");
		}catch(Exception e){
			errorCode=1;
			System.out.println("CCR: ReplicationSet: Set Server Role to Source fail.");
			e.printStackTrace();
		}
		response.sendRedirect("/replication_config.jsp?errorCode="+errorCode);
	}
	
	private void setReceiver(HttpServletRequest request, HttpServletResponse response) throws IOException {
		int errorCode=0;
        String sourceIP = request.getParameter("sourceIP");
        String port = request.getParameter("port");
        String protocol = request.getParameter("protocol");
        String user = request.getParameter("user");
        String passwd = request.getParameter("passwd");
		// Registration must return 0 before the ini file is touched. Any nonzero code goes
		// straight to the page, and the role stays unchanged.
		errorCode = ReplicationReceiver.registerReceiver(sourceIP, protocol, port, user, passwd);
		if(errorCode == 0){
			try{
				IWSSINI intscanIni = new IWSSINI(INTSCAN_INI);
				intscanIni.SetKeyValue("CCR","server_role","2");
                intscanIni.SetKeyValue("CCR", "replicate_freq","0");
                // Receiver and standalone roles both clear the timestamp and set replicate_freq to
                // 0.
                intscanIni.SetKeyValue("CCR", "LastUpdateTime", "");
                intscanIni.WriteConfig(INTSCAN_INI);
                AuditTrailLogger.getInstance().log(request, "Set Configuration Replication Server Role to Receiver");
			}catch(Exception e){
				errorCode=1;
				System.out.println("CCR: ReplicationSet: Set Server Role to Receiver fail.");
				e.printStackTrace();
			}
		}
		response.sendRedirect("/replication_config.jsp?errorCode="+errorCode);
	}
	
	private void unSet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		int preServerRole = 0;
		int errorCode=0;
		try{
			
			IWSSINI intscanIni = new IWSSINI(INTSCAN_INI);
			// Reads the old role before overwriting it. A parse failure leaves the file untouched
			// and sets errorCode to 1.
			preServerRole= Integer.parseInt(intscanIni.GetKeyValue("CCR","server_role"));
			intscanIni.SetKeyValue("CCR","server_role","0");
            intscanIni.SetKeyValue("CCR","replicate_freq","0");
            intscanIni.SetKeyValue("CCR", "LastUpdateTime", "");
            intscanIni.WriteConfig(INTSCAN_INI);
            // Unlike setSource, the audit entry is written before devices are deleted, so it stays
            // logged even if the deletion then fails.
            AuditTrailLogger.getInstance().log(request, "Set Configuration Replication Server Role to Standalone");
            //Delete all device if original role is receiver
            if(preServerRole == 2)
            	ReplicationManager.deleteAllDevice();
		}catch(Exception e){
			errorCode=1;
			System.out.println("CCR: ReplicationSet: Set Server Role to Standalone fail");
			e.printStackTrace();
		}
		response.sendRedirect("/replication_config.jsp?errorCode="+errorCode);
	}
	
	private void deleteReceiver(HttpServletRequest request, HttpServletResponse response) throws IOException {
		int errorCode=0;
		String device = request.getParameter("device");
		// Without a device parameter nothing is deleted, yet the redirect still reports errorCode
		// 0.
		if(null!=device){
			IWSSUtil.UI_out_println("CCR: ReplicationSet:device=" + device);
			ReplicationManager.deleteDevice(device);
			AuditTrailLogger.getInstance().log(request, "Force delete Receiver: " + device);
		}
		else{
			IWSSUtil.UI_out_println("CCR: ReplicationSet: nothing selected.");
		}
		// errorCode is never changed in this method, so the page always gets 0 along with
		// op=delete.
		response.sendRedirect("/replication_config.jsp?errorCode="+errorCode+"&op=delete");
	}
	
	private void replicate(HttpServletRequest request,HttpServletResponse response) throws IOException{
		int errorCode=0;
		String device[] = request.getParameterValues("devicelist");
		String type = request.getParameter("type");
		// A missing devicelist, or one with no values, skips both export and replication.
		if(null!=device && device.length>0){
			//export config
			ReplicationManager.exportConfig();
			//replicate
			ReplicationSource.replicateToReceiver(device,type);
			// Logs one audit entry per device after the single replication call. With
			// devicelist=a&devicelist=b, it records two entries: "to: a" and then "to: b".
			for(int i=0;i<device.length;i++){
				IWSSUtil.UI_out_println("CCR: ReplicationSet:device=" + device[i]);
				AuditTrailLogger.getInstance().log(request, "Configuration Replicate to: " + device[i]);
			}
		}
		else{
			IWSSUtil.UI_out_println("CCR: ReplicationSet: nothing selected.");
		}
		response.sendRedirect("/replication_config.jsp?errorCode="+errorCode+"&op=replicate");
	}
}
