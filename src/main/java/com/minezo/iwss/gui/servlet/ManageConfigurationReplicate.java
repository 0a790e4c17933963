/*
 * Handles the replication settings page: doGet and doPost both pass to processRequest, which picks
 * an action from the op parameter (disable, role change, manual sync, create source, create
 * receiver or update rule). Whether this host is a source is the CCR replicate_source flag in
 * intscan.ini under the work path. The receiver rule lives in tb_configuration_replication,
 * reached with credentials from the Database section. Receiver-side actions first call
 * CheckReplicationSource, which runs a check script over SSH as root on the source, before
 * changing the table or pulling configuration. Most branches then write an audit entry through
 * logEntry and WriteAuditLog, write a CR event code and redirect to fromurl with errorCode and
 * action in the query string.
 */
package com.minezo.iwss.gui.servlet;

import com.minezo.iwss.gui.AuditTrailLogger;
import com.minezo.iwss.gui.CLICommandExecuter;
import com.minezo.iwss.gui.CLIException;
import com.minezo.iwss.gui.CLIResult;
import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.IWSSJNI;
import com.minezo.iwss.gui.IWSSUtil;
import com.minezo.iwss.gui.servlet.util.RemoteCmdUtil;
import com.minezo.iwss.gui.servlet.util.RemoteCommand;
import com.minezo.iwss.gui.servlet.util.RemoteCommandResult;
import com.minezo.iwss.gui.servlet.util.Sftp;
import com.minezo.iwss.gui.servlet.util.Ssh;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A servlet whose int constants are the result codes sent back in the errorCode query parameter;
 * helpers also return literal codes such as 1, 2, 3, 4 and 8.
 */
public class ManageConfigurationReplicate extends HttpServlet
{
	/**
	 * Zero is also what CheckReplicationSource returns when the source passes its check, so the
	 * two compare directly.
	 */
	public static final int SUCCESS = 0;
    /**
     * Returned before any remote or database work when the scheduled frequency is below 1 or the
     * source IP is the empty string.
     */
    public static final int ERR_INVALID_IP_PASSD  = -1;
    /**
     * Also returned when the database write after a passed check throws, and by the roleChanged
     * branch when password handling or interval parsing throws.
     */
    public static final int ERR_INVALID_SOURCE = -2;//source check error
        
    /**
     * Audit text that each op branch sets before calling WriteAuditLog; it is a field of the
     * servlet instance, so it keeps the last text assigned between calls.
     */
    String logEntry = "";
    
   /**
    * Initialize form exemplar
    */
    @Override
    public void init(ServletConfig config) throws ServletException
    {
      // Calling super.init keeps the ServletConfig available through getServletConfig.
      super.init(config);
    }

   /**
    * Servlet exemplar is reclaimed by garbage collection.
    */
    public void destroy() {}

   /**
    * Handles the HTTP <code>GET</code> method.
    * @param request servlet request
    * @param response servlet response
    */
    protected void doGet(HttpServletRequest request,
                         HttpServletResponse response)
      throws ServletException, IOException 
    {
      try {
         processRequest(request, response);
      } catch (ClassNotFoundException ex) {
      }
      catch (Exception ex) {
      }
    }

   /**
    * Handles the HTTP <code>POST</code> method.
    * @param request servlet request
    * @param response servlet response
    */
    protected void doPost(HttpServletRequest request,
                          HttpServletResponse response)
      throws ServletException, IOException {
      // Same dispatch as GET; exceptions that escape processRequest are only printed, so the
      // response is whatever was sent before the failure.
      try {
         processRequest(request, response);
      } catch (ClassNotFoundException ex) {
         ex.printStackTrace();
      }
      catch (Exception ex) {
         ex.printStackTrace();
      }
    }

   /**
    * Processes requests for both HTTP <code>GET</code> and <code>POST</code> methods.
    */
    protected void processRequest(HttpServletRequest request,
                                  HttpServletResponse response)
      throws ServletException, IOException, ClassNotFoundException
    {
      // Every redirect in this method is built from this value with a query string appended.
      String fromurl = request.getParameter("fromurl");
      // Only a path on this console is followed back; any other return URL goes to the root page.
      if (fromurl != null && !IWSSUtil.IsLocalUrl(fromurl))
         fromurl = "/";
      // Starts as SUCCESS; the disabled and roleChanged branches overwrite it, while createSource
      // and updateReplicate put their own codes in the redirect.
      int errorCode = SUCCESS;
      
      // Without an op parameter the request is only logged and redirected to fromurl; an op that
      // matches no branch gets no redirect.
      if (null != request.getParameter("op"))
      {
    	  // How to disable depends on the current role: a source clears its INI flag, a receiver
    	  // disables its rule rows in the database.
    	  if (request.getParameter("op").equalsIgnoreCase("disabled"))
    	  {
    		  try {
	    		  // Only the exact value 1 selects the source path; any other value, such as 0, is
	    		  // treated as a receiver.
	    		  if(IWSSInfo.GetKeyValue("CCR","replicate_source").compareTo("1") == 0)
	    		  {
	                  // The INI is loaded from the work path and edited in memory, and only
	                  // WriteConfig saves it; its boolean result picks code 0 or 1.
	                  String inifile = IWSSInfo.GetWorkPath()+"intscan.ini";
	                  IWSSINI pini=new IWSSINI(inifile);
	                  pini.SetKeyValue("CCR","replicate_source","0");
	                  if(pini.WriteConfig(inifile))
	                  {
	                	  logEntry = "CCR: Disable replicate source successful";
	                	  errorCode = SUCCESS;
	                  }
	                  else
	                  {
	                	  logEntry = "CCR: Disable replicate source failed";
	                	  // 1 is a plain failure code, separate from the negative constants.
	                	  errorCode = 1;
	                  }
	    		  }
	    		  else
	    		  {
	    			  //disable replicate receiver
	    			  errorCode = disableReceiver(request, response);
	    			  if( errorCode == SUCCESS)
	    				  logEntry = "CCR: Disable replicate receiver successful.";
	    			  else
	    				  logEntry = "CCR: Disable replicate receiver failed.";
	    			  }
	 			
	 			// The event code depends only on errorCode, so disabling a source and disabling a
	 			// receiver write the same pair of codes.
	 			if( errorCode == SUCCESS)
	 				IWSSJNI.WriteCREventLog(4);
	 			else
	 				IWSSJNI.WriteCREventLog(5);
	 			
	 			// The audit entry is written after the change attempt, so it records the outcome
	 			// text chosen above.
	 			WriteAuditLog(request, logEntry);
	 			// Any exception before this line skips the redirect, and the catch below only
	 			// prints it.
	 			response.sendRedirect(fromurl + "?errorCode=" + errorCode + "&action=disabled");
    		
    		  } catch (Exception e) {
    			  e.printStackTrace();
    		  }
    	  } 
    	  else if (request.getParameter("op").equalsIgnoreCase("roleChanged")) 
    	  {
    		  try {
    			  if(IWSSInfo.GetKeyValue("CCR","replicate_source").compareTo("1") == 0)
    			  {
    				  // create replicate receiver.
    				  String source_ip = request.getParameter("sourceIP");
    				  String password = request.getParameter("password");
    				  String encryptedPasswd = request.getParameter("encryptedPasswd");
    				  // Parsed with Integer.parseInt in the inner try below; a non-number is
    				  // caught there and yields ERR_INVALID_SOURCE.
    				  String interval = request.getParameter("scheduledFrequency");
    				  
    				  // These defaults hold when the management interface is not enabled:
    				  // managementIP stays empty, so only the data IP can match the source IP.
    				  String managementStatus = "disable";
    				  String managementIP = "";
    				  String ip = "";
    				  CLIResult result = null;
    				  
    				  //get data interface ip address.
    				  result = ExecuteCLICommand("show network data interface");
					  // GetCLIResult gives a trimmed value, or the empty default when the CLI
					  // result is null or lacks the key.
					  ip = GetCLIResult(result, "IP Address");
					  
					  //get managerment ip.
					  result = ExecuteCLICommand("show network mgmt interface");
					  managementStatus = GetCLIResult(result, "Management interface", "disable");
					  if( managementStatus.compareToIgnoreCase("enable") == 0 )
						  managementIP = GetCLIResult(result, "IP address");
					  
					/* need validate if is ip of itself or not.     */
					if(ip.equals(source_ip) || managementIP.equals(source_ip))
					{
						//try to set itself as replicate source, error occurred.
						errorCode = 8;
						// Code 8 is sent back when the source IP is one of this host's own
						// addresses; no SSH or database work happens in that case.
						System.out.println("CCR: CreatReplicationReceiver failed, cause set itself as replicate source");
						logEntry = "CCR: Replicate source changed as replicate receiver failed, cause try to to set itself as replicate source.";
					}
					else
					{
						// Exceptions from password handling, parsing or receiver creation map to
						// ERR_INVALID_SOURCE here and do not reach the outer catch.
						try{ 
							// Add the replication source  information
							if(password.equals(encryptedPasswd))
								encryptedPasswd = IWSSUtil.MyReplace(encryptedPasswd,"%quot;","\"");
            			  else
            				  encryptedPasswd=IWSSJNI.EncryptPasswd(password); 
							
							// Receiver creation checks the source over SSH and replaces the table
							// contents; the interval must parse to an int of at least 1.
							errorCode = CreatReplicationReceiver(Integer.parseInt(interval),source_ip,encryptedPasswd,1);
	    					if (errorCode == SUCCESS)
	    					{
	    						System.out.println("CCR: CreatReplicationReceiver Successfully");
	    						logEntry = "CCR: Replicate source changed as replicate receiver";
	    						// The source flag is cleared only after the receiver row is
	    						// written, so a failed creation leaves this host marked as a
	    						// source.
	    						String inifile = IWSSInfo.GetWorkPath()+"intscan.ini";
    							IWSSINI pini=new IWSSINI(inifile);
    					        pini.SetKeyValue("CCR","replicate_source","0");
    					        pini.WriteConfig(inifile);
	    					}
	    					else
	    					{
	    						System.out.println("CCR: CreatReplicationReceiver failed");
	    						logEntry = "CCR: Replicate source changed as replicate receiver failed";
	    					}
		    			}
		    			catch(Exception e)
		    				{
		    					System.out.println("CCR: reatReplicationReceiver failed");
		    					errorCode = ERR_INVALID_SOURCE;
		    					logEntry = "CCR: Replicate source changed as replicate receiver failed";
		    					e.printStackTrace();
		    				} 
					}
    				  
    								  
        		  }
    			  else
    			  {
    				  // The INI flag is set before the rule rows are disabled, and errorCode
    				  // reflects only the database step that follows.
    				  logEntry = "CCR: Replicate receiver changed as replicate source.";
    				  String inifile = IWSSInfo.GetWorkPath()+"intscan.ini";
    				  IWSSINI pini=new IWSSINI(inifile);
    				  pini.SetKeyValue("CCR","replicate_source","1");
    				  pini.WriteConfig(inifile);

    				  // disable replicate receiver.
    				  errorCode = disableReceiver(request, response);
    			  }
    		  } 
    		  catch (Exception e) {
    				e.printStackTrace();
    			}
    		  
    		  // Runs even after an exception in the try above, with errorCode and logEntry holding
    		  // whatever was set before it; errorCode stays SUCCESS if nothing set it.
    		  WriteAuditLog(request, logEntry);
    		  if( errorCode == SUCCESS)
  				IWSSJNI.WriteCREventLog(6);
  			else
  				IWSSJNI.WriteCREventLog(7);
    		  response.sendRedirect(fromurl + "?errorCode=" + errorCode + "&action=roleChanged");
    	  }
    	  else if (request.getParameter("op").equalsIgnoreCase("manualSync")) 
    	  {
    		  // Pulls the source's exported configuration and imports it locally; syncType 2 only
    		  // redirects without syncing.
    		  String ip = request.getParameter("sourceIP");
 			 String syncType = request.getParameter("syncType");
 			 String password = request.getParameter("password");
 			String encryptedPasswd = request.getParameter("encryptedPasswd");
 			String interval = request.getParameter("scheduledFrequency");
 			
 			// If the password field equals encryptedPasswd, the value is taken as already
 			// encrypted and only %quot; is turned back into a double quote; otherwise the plain
 			// password is encrypted. The createReceiver and updateReplicate branches repeat this
 			// step.
 			if(password.equals(encryptedPasswd))
            	   encryptedPasswd = IWSSUtil.MyReplace(encryptedPasswd,"%quot;","\"");
               else
            	   encryptedPasswd=IWSSJNI.EncryptPasswd(password); 
    		 
 			// For syncType 2 there is no audit entry or event code, and the redirect has no
 			// errorCode, only the action and the type.
 			if( syncType != null && syncType.equals("2"))
            {
				response.sendRedirect(fromurl + "?&action=manualSync" + "&syncType=" + syncType);
            }
			else
			{
				logEntry = "CCR: Configuration replicate manual sync.";
				WriteAuditLog(request, logEntry);
				// The result is the source check code, the SSH or copy stage code, or the exit
				// code of the local import.
				errorCode = this.manualReplicationSync( ip, encryptedPasswd, syncType);
				if(errorCode == SUCCESS)
					IWSSJNI.WriteCREventLog(0);
				else
					IWSSJNI.WriteCREventLog(1);
				response.sendRedirect(fromurl + "?errorCode=" + errorCode + "&action=manualSync" + "&syncType=" + syncType);
			}
      	  } 
    	  else if (request.getParameter("op").equalsIgnoreCase("createSource")) 
    	  {
    		  try {
                  // The audit entry is written before the INI write, so it is recorded even when
                  // WriteConfig fails.
                  String inifile = IWSSInfo.GetWorkPath()+"intscan.ini";
                  IWSSINI pini=new IWSSINI(inifile);
                  logEntry = "CCR: Set as replicate source.";
                  WriteAuditLog(request, logEntry);
                  pini.SetKeyValue("CCR","replicate_source","1");
                  if(pini.WriteConfig(inifile))
                  {
                	  IWSSJNI.WriteCREventLog(8);
                	  response.sendRedirect(fromurl + "?errorCode=" + SUCCESS + "&action=createSource");
                  }
                  else
                  {
                	  IWSSJNI.WriteCREventLog(9);
                	  response.sendRedirect(fromurl + "?errorCode=" + 1 + "&action=createSource");
                  }
                  
                 
            } catch (Exception e) {
               e.printStackTrace();
            }
    	  }
    	  else if (request.getParameter("op").equalsIgnoreCase("createReceiver")) 
    	  {
    		  try {
    			  String ip = request.getParameter("sourceIP");
    			  String password = request.getParameter("password");
    			  String encryptedPasswd = request.getParameter("encryptedPasswd");
    			  String interval = request.getParameter("scheduledFrequency");
    			  
    			if(password.equals(encryptedPasswd))
           			encryptedPasswd = IWSSUtil.MyReplace(encryptedPasswd,"%quot;","\"");
           		else
           			encryptedPasswd=IWSSJNI.EncryptPasswd(password); 
    				// Same password handling as in manualSync; the last argument is 2 here and 1
    				// in the roleChanged branch.
    				errorCode = CreatReplicationReceiver(Integer.parseInt(interval),ip,encryptedPasswd,2);
    				if (errorCode == SUCCESS)
    				{
    					// Only a successful creation gets an audit entry, with IP and interval in
    					// it; a failure writes only the event code before the redirect.
    					logEntry = "CCR: Set as replicate receiver, source ip: " + ip + ", scheduledFrequency: "+interval+"hour.";
    					WriteAuditLog(request, logEntry);
    					IWSSJNI.WriteCREventLog(10);
    				}
    				else
    					IWSSJNI.WriteCREventLog(11);
    				response.sendRedirect(fromurl + "?errorCode=" + errorCode + "&action=createReceiver");
    	  
    			   
            } catch (Exception e) {
               e.printStackTrace();
            }
    	  }
    	  else if (request.getParameter("op").equalsIgnoreCase("updateReplicate")) 
    	  {
 			 // This branch has no try, so an exception from parsing or encryption goes up to doGet
 			 // or doPost and no redirect is sent.
 			 String ip = request.getParameter("sourceIP");
 			 String password = request.getParameter("password");
 			String encryptedPasswd = request.getParameter("encryptedPasswd");
 			String interval = request.getParameter("scheduledFrequency");
    			  
 			if(password.equals(encryptedPasswd))
        		encryptedPasswd = IWSSUtil.MyReplace(encryptedPasswd,"%quot;","\"");
        	else
        		encryptedPasswd=IWSSJNI.EncryptPasswd(password); 
 			// updateReplicationRule checks the source over SSH again before it rewrites the stored
 			// rule.
 			int rc = updateReplicationRule(Integer.parseInt(interval),ip,encryptedPasswd);
 			if (rc == SUCCESS)
 			{
 				System.out.println("updateReplicateRule Successfully");
				logEntry = "CCR: Update replicate rule successful";
				IWSSJNI.WriteCREventLog(12);
            	}
        	else
        	{
        		System.out.println("CCR: updateReplicateRule failed");
        		logEntry = "CCR: updateReplicateRule failed";
        		IWSSJNI.WriteCREventLog(13);
        	}
        	WriteAuditLog(request, logEntry);
        	// rc, not errorCode, goes into the redirect, so the SUCCESS set at the start plays no
        	// part here.
        	response.sendRedirect(fromurl + "?errorCode=" + rc + "&action=updateReplicate");
      	  }
      }
      else
      {
         System.out.println("CCR: Unknown Parameter in Configuration Replication configurateion!");
         response.sendRedirect(fromurl);
      }
      
    }

    protected int setDataIPConfig(HttpServletRequest request,
            HttpServletResponse response)
    				throws ServletException, IOException, ClassNotFoundException
    {
    	
    	return 0;
    }
    /**
     * Sets enabled=0 on every rule row with a non-empty source_ip; returns 0 when the statement
     * runs and -1 on any exception, including a failed connection.
     */
    protected int disableReceiver(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
		Connection conn = null; 			
        PreparedStatement stmt = null; 		
		ResultSet result=null;
		
		int errorCode = 0;
		
		String SQL_DISABLE_REPLICATE_RULE = "UPDATE tb_configuration_replication SET enabled=0 where source_ip <> '' ";
		
        String fromurl = request.getParameter("fromurl");
        
        try
	    {
		    // A non-empty stored database password is decrypted; a missing or empty one becomes
		    // the empty string. The other database methods follow the same rule.
		    String user = IWSSInfo.GetKeyValue("Database","m_user");
		    String db_password = IWSSInfo.GetKeyValue("Database","m_password");
		    String jdbcURL = IWSSInfo.GetKeyValue("Database","JdbcUrl");
	      
		    if(null != db_password && db_password.length() > 0)
		    	db_password = IWSSJNI.DecryptPasswd(db_password);
		    else
		    	db_password = "";

		    conn = java.sql.DriverManager.getConnection(jdbcURL, user, db_password);
		    
		    //update tb_configuration_replication
		    stmt = conn.prepareStatement(SQL_DISABLE_REPLICATE_RULE);
		    stmt.execute();

		    conn.close();
		    conn = null;
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	errorCode = -1;
	    }
      
	    return errorCode;
    }
    /**
     * Checks the arguments, checks the source, registers it with ConfigurationReplicateItem, then
     * replaces the table contents with one enabled rule. A failed check returns before any local
     * change.
     */
    public int CreatReplicationReceiver(int scheduledFrequency , String source_ip, String password, int syncType)
    {
    	// Example: a scheduledFrequency of 0, or a source_ip of "", returns -1 at once without
    	// touching SSH or the database.
    	if(scheduledFrequency < 1 || "".equals(source_ip))
    	{
    		System.out.println("CCR: CreatReplicationReceiver() invalid parameter");
    		return ERR_INVALID_IP_PASSD;
    	}
	    //init
	    int rc      = 0;
		
		CLIResult res;
		// The local version string is passed as the argument to the source's check script.
		res = ExecuteCLICommand("show system version");
		String va_version = res.getKeyValue("IWSVA");		
		//check the replicate source receiveable.
    	if((rc = CheckReplicationSource(source_ip,IWSSJNI.DecryptPasswd(password),va_version)) != 0)
    	{
    		// The password arrives encrypted and is decrypted for SSH; a non-zero check code such
    		// as 2 (no connection) or 3 (authentication refused) is returned unchanged.
    		System.out.println("CCR: CreatReplicationReceiver() failed CheckReplicationSourcefailed return : "+rc);
    		return rc;
    	}
    	
    	//add replicate source
    	ConfigurationReplicateItem group = new ConfigurationReplicateItem();
    	// The source is registered with the decrypted root password before the table write; if the
    	// database step then fails, this registration stays in place.
    	group.AddConfigurationReplicateSource(source_ip,"root",IWSSJNI.DecryptPasswd(password));
    	//write new rule into table
    	
		Connection conn = null; 			
        PreparedStatement stmt = null; 		
		ResultSet result=null;
		
		// Deleting every row first leaves only the row inserted below after a successful run.
		String SQL_PURGE_OLD_RECORD = "DELETE from tb_configuration_replication;";
		String SQL_UPDATE_REPLICATE_RULE = "INSERT INTO tb_configuration_replication(source_ip , root_password, scheduled_frequency, enabled) values (?, ?, ?, 1)";
        
        try
	    {
		    String user = IWSSInfo.GetKeyValue("Database","m_user");
		    String db_password = IWSSInfo.GetKeyValue("Database","m_password");
		    if(null != db_password && db_password.length() > 0)
		    	 db_password = IWSSJNI.DecryptPasswd(db_password);
	      else
	    	  db_password = "";
		    String jdbcURL = IWSSInfo.GetKeyValue("Database","JdbcUrl");
	      
		    conn = java.sql.DriverManager.getConnection(jdbcURL, user, db_password);
		    
		    //purge old record from table
		    stmt = conn.prepareStatement(SQL_PURGE_OLD_RECORD);
		    stmt.execute();
		    stmt = conn.prepareStatement(SQL_UPDATE_REPLICATE_RULE);
		    stmt.setString(1, source_ip);
		    // The stored password is the encrypted value with a % added on each side, the same
		    // form updateReplicationRule writes.
		    stmt.setString(2, "%"+password+"%");
		    stmt.setInt(3, scheduledFrequency);
		    stmt.execute();

		    conn.close();
		    conn = null;
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	return ERR_INVALID_SOURCE;
	    }
      
	    return SUCCESS;
    }
    /**
     * Connects to the source over SSH as root, runs its check script with this host's version
     * quoted as the argument and returns the script's exit code. Local codes are 2 for no
     * connection, 3 for refused credentials and 4 for an exception, so 0 can come only from the
     * script.
     */
    public static int CheckReplicationSource(String source_ip, String password, String va_version)
    {
    	int source_result_code = 0;
    	
    	RemoteCommand CMD_CHECK_SOURCE = new RemoteCommand("/usr/iwss/checkReplicateSource.sh \""+va_version+"\"", 10);
    	// Port 22 is kept unless CCR source_ssh_port holds a non-empty value; a non-numeric value
    	// throws, is printed and leaves 22.
    	int ssh_port = 22;
    	try{
    		String source_port = IWSSInfo.GetKeyValue("CCR","source_ssh_port");
   			if(source_port != null && source_port.compareTo("") != 0)
   				ssh_port = new Integer(source_port);
    	}catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	//do ssh connect
    	com.trilead.ssh2.Connection source_sshConn = Ssh.doConnect(source_ip, ssh_port);
    	if(source_sshConn == null)
    	{
    		System.out.println("CCR: failed to connect ip: " + source_ip);
                source_result_code = 2;
    	}
    	//do ssh authentication
    	if(source_result_code == 0)
    	{
    		Ssh source_ssh = null;
    		try
    		{
    			if(!Ssh.doAuth(source_sshConn,"root", password))
        		{
    				System.out.println("CCR: ssh authentication failed for ip " + source_ip + " with username: root");
                        source_result_code = 3;
        		}
    			else
    			{
    				source_ssh = Ssh.make(source_sshConn, source_ip, "root"); 
    				RemoteCommandResult source_result =  CMD_CHECK_SOURCE.run(source_ssh);
    				// Returning inside the try still runs the finally, which closes the session.
    				return source_result.getRc();
    			}
    		}
    		catch(Exception e)
    		{
    			System.out.println("CCR: failed to do synch action on ip: " + source_ip);
    			source_result_code = 4;
    		}
    		finally
    		{
    			if(source_ssh != null)
    				source_ssh.close();
    		}
    	}
    	return source_result_code;
    }
    
	 /**
	  * Runs in order: source check, export on the source to a fixed temporary tar, SFTP download,
	  * local import with a proxy reload, then deletion of the local copy. A failing check or
	  * transfer returns its code early; otherwise the import's exit code is returned.
	  */
	 public static int manualReplicationSync(String source_ip, String password, String type)
	 {
        //init
        int rc = 0;
        CLIResult res;
		res = ExecuteCLICommand("show system version");
		String va_version = res.getKeyValue("IWSVA");		
        //check the replicate source receiveable.
    	if((rc = CheckReplicationSource(source_ip,IWSSJNI.DecryptPasswd(password),va_version)) != 0)
    	{
    		return rc;
    	}
    	
	 	//file name
	 	 
	 	 String iwss_home_folder = "/usr/iwss/";
	 	 String tmpConfigFilePathOnARM = "replication/"; 
	 	 String tmpConfigFilePostfix = ".tar";
	 	 String tmpConfigFilePathOnVA = "/tmp/"; 
		 String tmpConfigFilePrefix = "Replication";
		 String tmpConfigFileNameOnVA = "configPackage.tar";
	 	 
	 	 // Example: the download goes to /usr/iwss/replication/Replication.tar, or to
	 	 // /tmp/Replication.tar if that folder is missing and cannot be created.
	 	 String temp_filename_on_va = iwss_home_folder + tmpConfigFilePathOnARM;
	 	 File fl_temp_folder = new File(temp_filename_on_va);
	 	 
    	 if(!fl_temp_folder.exists() && !fl_temp_folder.mkdir())
    		 temp_filename_on_va = tmpConfigFilePathOnVA ;
    	 
    	 temp_filename_on_va += tmpConfigFilePrefix+ tmpConfigFilePostfix;
    	 	
	     //command on source.
	     RemoteCommand CMD_SOURCE_TO_EXPORT = new RemoteCommand("su - iscan -c \"" + iwss_home_folder +"migration/migration.sh -E "+ tmpConfigFilePathOnVA+tmpConfigFileNameOnVA+"\"", 240);
	     
    	 // Collects the code of each stage; only the return value reaches the caller.
    	 ConfigurationReplicateActionResult action_result = new ConfigurationReplicateActionResult();
    	 int source_result_code = 0;
    	 int import_result = 0;
    	 int ssh_port = 22;
    	 try{
     		String source_port = IWSSInfo.GetKeyValue("CCR","source_ssh_port");
    			if(source_port != null && source_port.compareTo("") != 0)
    				ssh_port = new Integer(source_port);
     	}catch(Exception e)
     	{
     		e.printStackTrace();
     	}
    	
         com.trilead.ssh2.Connection source_sshConn = null;
         try{
		    // Only an exception thrown by doConnect yields code 2 on this path.
		    source_sshConn = Ssh.doConnect(source_ip, ssh_port);
		 }
		 catch(Exception e)
		 {
			System.out.println("CCR: failed to connect ip: " + source_ip);
	        source_result_code = 2;
		 }	 
		 
		 if(source_result_code == 0)
	     {
			Ssh source_ssh = null;
			Sftp sftp = null;
	     	try
	     	{
	     		// The caller passes the encrypted form, so it is decrypted again here for
	     		// authentication.
	     		if(!Ssh.doAuth(source_sshConn,"root", IWSSJNI.DecryptPasswd(password)))
	     		{
	     			System.out.println("CCR: ssh authentication failed for ip " + source_ip + " with username: root ");
	     			source_result_code = 3;
	     		}
	     		else
	     		{
		     		source_ssh = Ssh.make(source_sshConn, source_ip, "root"); 
		     		// The export runs as the iscan user and writes /tmp/configPackage.tar on the
		     		// source; a non-zero exit gives code 4.
		     		RemoteCommandResult source_result =  CMD_SOURCE_TO_EXPORT.run(source_ssh);
		     		if(source_result.getRc() != 0)
		     		{
		     			System.out.println("CCR: failed to execute export command on source");
		             	source_result_code = 4;
		     		}
		     		else
		     		{
						System.out.println("CCR: begin to use sftp to get export package on VA: " + tmpConfigFilePathOnVA+tmpConfigFileNameOnVA + " to local: " + temp_filename_on_va);
						//copy files to local
				 		sftp = RemoteCmdUtil.getSftp(source_ssh);
	
		     			File fl = new File(temp_filename_on_va);
	     				RemoteCmdUtil.copyFileFromRemote(sftp, tmpConfigFilePathOnVA+tmpConfigFileNameOnVA, fl);	
	     				File fl_arm = new File(temp_filename_on_va);
	     				// The only transfer check is whether the local file exists after the copy;
	     				// if it does not, the code is 4.
	     				if(!fl_arm.exists()) 
	     				{
				        		source_result_code = 4;
				        	}
	     				System.out.println("CCR: Successfully download export package: " + temp_filename_on_va);	     									    							    					    		
		     		}
	     		}
	     	}
	     	catch(Exception e)
	     	{
	     		System.out.println("CCR: failed to do synch action on ip: " + source_ip);
	     		source_result_code = 4;
	     	}
	     	finally
	     	{
	     		if(source_ssh != null)
	     			source_ssh.close();
	     		if(sftp != null)
	     			sftp.close();
	     	}
	     }
    
	        action_result.AddActionResult(source_result_code);
	        if(source_result_code != 0)
    			return source_result_code;
    			
 			//import
            try{           	
            	String cmd = iwss_home_folder +
				"migration/migration.sh -I "+ temp_filename_on_va+" --DBPolicy";
            	System.out.println("CCR: Import DBPolicy cmd -- " + cmd);
            	Process cmdp = Runtime.getRuntime().exec(cmd, null, null);
	       		// Both output streams are read before waitFor so the child process cannot block on
	       		// a full pipe.
	       		ConfigurationReplicateAction.drain(cmdp.getInputStream());
	       		ConfigurationReplicateAction.drain(cmdp.getErrorStream());
	       		rc = cmdp.waitFor();
	       		action_result.AddActionResult(rc);
	       		// The import's exit code is the result; the reload's exit code is only printed.
	       		import_result = rc;
	       		System.out.println("CCR: Import DBPolicy which exit code -- " + rc);
	       		
	       		//reload policy
	       		cmd = iwss_home_folder + 
				"S99ISproxy reload";
	       		cmdp = Runtime.getRuntime().exec(cmd, null, null);
	       		rc = cmdp.waitFor();
	       		System.out.println("CCR: Reload Policy exit code -- " + rc);
	
	        }catch(Exception e){
	        	System.out.println("CCR: Error Import check cmd " + e.toString());
	        	// An exception while running either command returns 4.
	        	import_result = 4;
	        }
	        
            // The local package is deleted whether or not the import succeeded.
            File temp_file = new File(temp_filename_on_va);
	        if(temp_file.exists())
	        	temp_file.delete();
	        	
	        return import_result;
	    		
	  }
	 /**
	  * Same argument check and source check as CreatReplicationReceiver, but it rewrites
	  * frequency, IP and password on every row with a non-empty source_ip instead of replacing the
	  * table. Returns 0, the check code, or -2 on a database error.
	  */
	 public int updateReplicationRule(int scheduledFrequency , String source_ip, String password)
	 {
		 if(scheduledFrequency < 1 || "".equals(source_ip))
		 {
			 System.out.println("CCR: updateReplicationRule() with invalid parameter");
			 return ERR_INVALID_IP_PASSD;
		 }
	     
		 int rc      = 0;
		 CLIResult res;
		 res = ExecuteCLICommand("show system version");
		 String va_version = res.getKeyValue("IWSVA");		

		 if((rc = CheckReplicationSource(source_ip,IWSSJNI.DecryptPasswd(password),va_version)) != 0)
	     {
	    	 System.out.println("CCR: CheckReplicationSource failed return : "+rc);
	    	 return rc;
	     }
			
			Connection conn = null; 			
	        PreparedStatement stmt = null; 		
	        ResultSet result=null;

		    	
			String SQL_UPDATE_REPLICATE_RULE = "UPDATE tb_configuration_replication SET scheduled_frequency=?, source_ip=?, root_password=? WHERE source_ip <> '';";
	        
	        try
		    {
			    String user = IWSSInfo.GetKeyValue("Database", "m_user");
			    String db_password = IWSSInfo.GetKeyValue("Database", "m_password");
			    if (null != db_password && db_password.length() > 0)
			    	db_password = IWSSJNI.DecryptPasswd(db_password);
			    else
			    	db_password = "";
			    String jdbcURL = IWSSInfo.GetKeyValue("Database", "JdbcUrl");
			      
			    conn = java.sql.DriverManager.getConnection(jdbcURL, user, db_password);
			    stmt = conn.prepareStatement(SQL_UPDATE_REPLICATE_RULE);

			    // c numbers the placeholders in SQL order, from 1 to 3.
			    int c = 0;
			    stmt.setInt(++c, scheduledFrequency);
			    stmt.setString(++c, source_ip);
			    stmt.setString(++c, "%"+ password +"%");
			    stmt.executeUpdate();
			    
			    conn.close();
			    conn = null;
		    } catch (Exception e) 
		    {
		    	e.printStackTrace();
		    	return ERR_INVALID_SOURCE;
		    }
	        // rc is always 0 here, because a non-zero check result returned earlier.
	        return rc;
	        
	 }
	 
	 /**
	  * Returns null when the CLI throws CLIException; GetCLIResult treats a null result as a
	  * missing key.
	  */
	 public static CLIResult ExecuteCLICommand(String command)
		{
			CLIResult result = null;
			try
			{
				IWSSUtil.UI_out_println("*** command str ***--> "+command);
				result = CLICommandExecuter.exec(command, true);
			} 
			catch (CLIException e) 
			{
				result = null;
				System.out.println("CLIException ["+ command +"]");
				e.printStackTrace();
			}
			return result;
		}
		/**
		 * Example: a null result with default disable gives disable; a present value such as "
		 * enable " is trimmed to enable.
		 */
		public String GetCLIResult(CLIResult result, String KeyName, String DefaultValue)
		{
			String value = DefaultValue;
			if(result != null)
			{
				value = result.getKeyValue(KeyName);
				if(value == null)
					value = DefaultValue;
			}
			value = value.trim();
			return value;
		}
		/**
		 * The empty-string default lets callers use equals on the result without a null check.
		 */
		public String GetCLIResult(CLIResult result, String KeyName)
		{
			return GetCLIResult(result, KeyName, "");
		}
		/**
		 * Audit failures are printed, not thrown, so a logging error does not stop the redirect
		 * that follows.
		 */
		private void WriteAuditLog(HttpServletRequest request, String logInfo)
		{
			try
			{
				AuditTrailLogger.getInstance().log(request, logInfo);
				System.out.println(logInfo);
			} catch (Exception e) 
			{
				System.out.println("Write ["+logInfo+"] in Audit Log error: " + e.getMessage());
			}
		}
		private void HandleCLIException(CLIException e,  String command, String logInfo)
		{
			System.out.println("CCR: An Exception happend when execute [" + command + "]");
			e.printStackTrace();
			logInfo = "[CLIException] " + logInfo;
		}
}
