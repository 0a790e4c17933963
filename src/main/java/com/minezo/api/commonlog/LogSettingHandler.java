package com.minezo.api.commonlog;

import com.minezo.iwss.gui.AuditTrailLogger;
import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSUtil;
import com.minezo.iwss.gui.Validation;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Resource class; each public method is one HTTP endpoint, and the class keeps no state between
 * requests apart from the injected request and response.
 */
@Path("/log_setting")
public class LogSettingHandler extends CommonlogBaseService
{
 	/**
 	 * Downstream endpoint that removes one month of retrieved logs, built from the inherited
 	 * baseURL.
 	 */
 	static private String LogDeleteLogFilePostURL = baseURL + "/delete_retrieval";
    /**
     * Downstream endpoint that starts retrieval of an offloaded log folder.
     */
    static private String LogRetrievalPostURL = baseURL + "/log_retrieval";
	/**
	 * Injected by the JAX-RS runtime for each request; read for the caller's address and passed to
	 * CheckUser and the audit logger.
	 */
	@Context
    HttpServletRequest hrequest;
    /**
     * Injected alongside hrequest because Validation.CheckUser takes both.
     */
    @Context
    HttpServletResponse hresponse;
    /**
     * Directory where the offload device is mounted; doGetLogDir lists it and doPostMountDevice
     * creates, mounts and chowns it.
     */
    static final String DEFAULT_MOUNT_POINT = "/var/offload";
    static final String IWSS_INI_FILE = "/etc/iscan/intscan.ini";
    static final String COMMONLOG_INI_FILE = "/usr/trend/commonlog/config/logOffLoad.ini";    
    static final String LOG_FILTER_FILE = "/usr/trend/commonlog/agent/config/Except_list.ini";    
    static final String RESTART_SERVICE = "/usr/trend/commonlog/agent/S99ISlogagent restart";
    /**
     * Cache INI that supplies total_partition, the upper bound for purge_size in doPostLogPurge.
     */
    static final String IWSS_CACHE_INI_FILE = "/var/iwss/iwssCache.ini";
    static final String RELOAD_HTTPD_SERVICE = "/etc/iscan/S99ISproxy reload";
    static final String RELOAD_FTPD_SERVICE = "/etc/iscan/S99ISftp reload";
    static final String RELOAD_APPD_SERVICE = "/etc/iscan/S99ISappd reload";    
 	
    @Path("/log_time_range_limit")	      
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response doGetLogTimeRangeLimit() throws IOException
    {    	
        // The auth check runs before the try block, so an exception thrown by CheckUser escapes
        // this method rather than becoming a 500.
        if (!hrequest.getRemoteAddr().equals("127.0.0.1")  
                && Validation.CheckUser(hrequest, hresponse)!=1)
        {
            return Response.status(Status.UNAUTHORIZED).build();
        }
        Response response = null;
        try 
        {        	
	        IWSSINI ini = new IWSSINI(IWSS_INI_FILE);
	        JSONObject result = new JSONObject();
	        // read time range limitation from ini file
	        String log_time_range_limit = ini.GetKeyValue("CommonLog", "log_time_range_limit");
	        // An empty stored value falls back to "1", so the client always receives a non-empty
	        // limit as a string.
	        if (log_time_range_limit.equals(""))
	        {
	        	log_time_range_limit = "1"; // set to default as 1	        	
	        }
	        result.put("log_time_range_limit", log_time_range_limit);
	        response = Response.ok(result.toString()).build(); 	        
        }
        catch (Exception ex)
        {        	        	
            // Any failure, including a missing or unreadable INI file, turns into a bare 500 with
            // no body.
            ex.printStackTrace();
            response = Response.status(Status.INTERNAL_SERVER_ERROR).build();
        }
        return response;
    }

    @Path("/purge")	      
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response doGetLogPurge() throws IOException
    {    	
        if (!hrequest.getRemoteAddr().equals("127.0.0.1")  
                && Validation.CheckUser(hrequest, hresponse)!=1)
        {
            return Response.status(Status.UNAUTHORIZED).build();
        }
        Response response = null;
        try 
        {        	
	        // Purge limits and the mount device come from the main INI; offload state and the
	        // retrieval folder list come from the commonlog INI.
	        IWSSINI ini = new IWSSINI(IWSS_INI_FILE);
	        IWSSINI cini = new IWSSINI(COMMONLOG_INI_FILE);
	        JSONObject result = new JSONObject();
	        // Values are passed through as the raw INI strings, so the client gets "7" rather than
	        // 7, and an unset key comes back as whatever GetKeyValue returns for it.
	        result.put("purge_days", ini.GetKeyValue("CommonLog", "purge_days")); 	        
	        result.put("purge_size", ini.GetKeyValue("CommonLog", "purge_size")); 	        
	        result.put("enable_log_offload", cini.GetKeyValue("logoffLoad", "logoffLoadEnable")); 
	        result.put("enable_historical_report_mode", cini.GetKeyValue("logoffLoad", "logRetrievalEnable"));
	        result.put("mount_device", ini.GetKeyValue("CommonLog", "mount_device"));
	        result.put("last_log_offload_time", cini.GetKeyValue("logoffLoad", "logoffLoadStart"));
	        result.put("retrieval_files", cini.GetKeyValue("logoffLoad", "logRetrievalFolder"));	        
	        response = Response.ok(result.toString()).build(); 	        
        }
        catch (Exception ex)
        {        	        	
            ex.printStackTrace();
            response = Response.status(Status.INTERNAL_SERVER_ERROR).build();
        }
        return response;
    }    
    @Path("/delete_retrieval_log_file")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public Response doPostLogFileDelete(String PostData)
    {
        Response response = null;
        try {
            // In this method the auth check sits inside the try, so an exception from CheckUser
            // becomes a 500 instead of escaping.
            if (!hrequest.getRemoteAddr().equals("127.0.0.1")  
                    && Validation.CheckUser(hrequest, hresponse)!=1)
            {
                return Response.status(Status.UNAUTHORIZED).build();
            }
	        JSONObject jsonPostData = JSONObject.fromObject(PostData);
	        String folder = jsonPostData.getString("file"); 
	        JSONObject result = new JSONObject();
	        JSONObject postData = new JSONObject();
	        IWSSUtil.UI_out_println(folder);
	        // The folder name must begin with a year-month token of four year digits followed by
	        // the month, ending at the first underscore; a shorter token makes substring throw and
	        // a non-numeric one makes parseInt throw, and both become a 500.
	        String fulltime = folder.split("_")[0];
	        String year = fulltime.substring(0, 4);
	        String month = fulltime.substring(4);
	        Calendar ca = Calendar.getInstance();
            // Calendar months are zero-based, hence month minus one; a token ending in 02 selects
            // February. The millisecond field keeps the current time's value, and dividing by 1000
            // discards it.
            ca.set(Integer.parseInt(year),Integer.parseInt(month)-1,1,0,0,0);
            long timeBegin = (ca.getTimeInMillis())/1000;
            // Gives the last day of the selected month, so February yields 28 or 29 depending on
            // the year, and the range ends at 23:59:59 of that day in the server's default time
            // zone.
            int max_date_of_month = ca.getActualMaximum(Calendar.DATE);
            ca.set(Integer.parseInt(year),Integer.parseInt(month)-1,max_date_of_month,23,59,59);
            long timeEnd = (ca.getTimeInMillis())/1000;
	        
	        postData.put("cid", "0");
	        postData.put("timeBegin", timeBegin); 
	        postData.put("timeEnd", timeEnd); 
	        postData.put("folder", folder); 
	        
	        // The downstream status only sets the success flag; the client still gets 200 with
	        // success true or false unless an exception occurs.
	        response = Util.doPost(LogDeleteLogFilePostURL, postData.toString());
            if(200 == response.getStatus())
            {
	            // Only a successful downstream delete is audited.
	            AuditTrailLogger.getInstance().log(hrequest, "Log offload: delete the retrival log " + folder);
	    		result.put("success", true);	    		
            }
            else
            {
            	result.put("success", false);
            }

	        response = Response.ok(result.toString()).build(); 
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            response = Response.status(Status.INTERNAL_SERVER_ERROR).build();
        }
        return response;
    }
    
    @Path("/purge")	      
    @POST
    @Produces(MediaType.TEXT_PLAIN)
    public Response doPostLogPurge(String PostData) throws IOException
    {
    	if (!hrequest.getRemoteAddr().equals("127.0.0.1")  
                && Validation.CheckUser(hrequest, hresponse)!=1)
        {
            return Response.status(Status.UNAUTHORIZED).build();
        }
    	Response response = null;
    	try {
	        // Expects purge_days and purge_size as strings and both enable flags as integers; a
	        // missing key or a wrong type throws and yields a 500.
	        JSONObject jsonPostData = JSONObject.fromObject(PostData);
	        
	        // get old purge days and size in UI
	        IWSSINI ini = new IWSSINI(IWSS_INI_FILE);
	        IWSSINI cacheini= new IWSSINI(IWSS_CACHE_INI_FILE);
	        IWSSUtil.UI_out_println("yes");
	        IWSSINI cini = new IWSSINI(COMMONLOG_INI_FILE);
	        String purge_days = jsonPostData.getString("purge_days"); 	        
	        String purge_size = jsonPostData.getString("purge_size"); 
	        int enable_log_offload = jsonPostData.getInt("enable_log_offload");
	        int enable_historical_report_mode = jsonPostData.getInt("enable_historical_report_mode");
	        // purge days only support digit input
	        boolean is_days_str = purge_days.matches("[0-9]+");
	        // purge size only support digit input
	        boolean is_size_str = purge_size.matches("[0-9]+"); 
	        // Built in advance so that each validation failure below can return the same bodiless
	        // 500.
	        response = Response.status(Status.INTERNAL_SERVER_ERROR).build();
	        // non-digit purge days or size input returns an error
	        if(!is_days_str || !is_size_str) {
		        return response;
	        }
	        // cast string to int for compare
	        int purge_days_int = Integer.parseInt(purge_days);
	        int purge_size_int = Integer.parseInt(purge_size);
	        // non-positive purge days or size returns an error
	        if(purge_days_int <= 0 || purge_size_int <= 0) {
		        return response;
	        }
	        // The stored values must parse as integers too, or the whole update fails with a 500
	        // before anything is written.
	        int old_days = Integer.parseInt(ini.GetKeyValue("CommonLog", "purge_days"));
	        int old_size = Integer.parseInt(ini.GetKeyValue("CommonLog", "purge_size"));
	        int total_size = Integer.parseInt(cacheini.GetKeyValue("Record", "total_partition"));
	        // total_partition is divided by 1024 with integer division to match the GB figure used
	        // in the error message; 51200 becomes 50 and 51199 becomes 49.
	        total_size /= 1024;
	        boolean change_status = false;
	        String log_content = "Log Settings Changed";
	        String for_days = " days";
	        String for_day = " day";
	        // purge_size may equal the partition size but not exceed it; with total_size 50, a
	        // purge_size of 50 is accepted and 51 is rejected with a 500.
	        if ( (purge_size_int) <= (total_size) ) {	        
		        // Each setting is written only when it differs from the stored value, and each
		        // change appends a clause to the audit text in the order days, size, offload,
		        // historical mode.
		        if( purge_days_int != old_days) {
		        	change_status = true;
		        	// Picks singular or plural for the audit text: 1 gives "purge days changed to
		        	// 1 day" and 7 gives "7 days".
		        	if (purge_days_int == 1) {
		        		log_content = log_content + ", purge days changed to " + purge_days + for_day;
		        	} else {
		        		log_content = log_content + ", purge days changed to " + purge_days + for_days;
		        	}
		        	ini.SetKeyValue("CommonLog", "purge_days", purge_days);
		        }
		        if( purge_size_int != old_size) {
		        	change_status = true;
		        	log_content = log_content + ", purge disk size changed to " + purge_size + " GB";
		        	ini.SetKeyValue("CommonLog", "purge_size", purge_size);
		        }		        
		        // The commonlog INI flags are parsed only after the size check passes; a
		        // non-numeric stored flag aborts with a 500 after days and size were set in memory
		        // but before anything is saved.
		        int old_enable_log_offload = Integer.parseInt(cini.GetKeyValue("logoffLoad", "logoffLoadEnable"));
		        int old_enable_historical_report_mode = Integer.parseInt(cini.GetKeyValue("logoffLoad", "logRetrievalEnable"));

		        if( old_enable_log_offload != enable_log_offload) {
		        	change_status = true;
		        	// Any value other than 0 counts as enable in the audit text, and the given
		        	// integer is stored unchanged.
		        	if (enable_log_offload == 0) {
		        		log_content = log_content + ", disable log offload";
		        	} else {
		        		log_content = log_content + ", enable log offload";
		        	}
		        	cini.SetKeyValue("logoffLoad", "logoffLoadEnable", Integer.toString(enable_log_offload));
		        }
		        		        
		        if( old_enable_historical_report_mode != enable_historical_report_mode) {
		        	change_status = true;		        	
		        	if (enable_historical_report_mode == 0) {
		        		log_content = log_content + ", disable historical report mode";
		        	} else {
		        		log_content = log_content + ", enable historical report mode";
		        	}
		        	cini.SetKeyValue("logoffLoad", "logRetrievalEnable", Integer.toString(enable_historical_report_mode));
		        }				        
		        // When change_status is true both INI files are saved, even if only one of them
		        // changed; when nothing changed, neither file is written and no audit entry is
		        // made, but the result is still 200.
		        if(change_status) {
		        	IWSSUtil.UI_out_println("get here");
		        	ini.WriteConfig(IWSS_INI_FILE);
		        	cini.WriteConfig(COMMONLOG_INI_FILE);
		        	// send message to log
			        AuditTrailLogger.getInstance().log(hrequest, log_content);
		        }
		        // Success is a 200 with no body, which fits the TEXT_PLAIN media type this
		        // endpoint declares.
		        response = Response.ok().build();
	        } else {
	        	System.out.println("Error: Maximum logs disk should be small than log partition:"+ total_size + "GB");
	        	response = Response.status(Status.INTERNAL_SERVER_ERROR).build();
	        }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            response = Response.status(Status.INTERNAL_SERVER_ERROR).build();
        }
    	return response;
    }
    
    @Path("/get_log_dir")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response doGetLogDir()
    {    	
        Response response = null;
        try 
        {
            if (!hrequest.getRemoteAddr().equals("127.0.0.1")  
                    && Validation.CheckUser(hrequest, hresponse)!=1)
            {
                return Response.status(Status.UNAUTHORIZED).build();
            }
	    	JSONObject result = new JSONObject();
	    	JSONArray folders = new JSONArray();   
	        File mount_point = new File(DEFAULT_MOUNT_POINT);
	        // listFiles returns null when the mount point does not exist or cannot be read, which
	        // the check below turns into an empty dirs array.
	        File files[] = mount_point.listFiles();
	        if(files != null) {
	        	for (int i=0 ; i < files.length ; i++){
	                // Only subdirectories are listed, since those are the names the retrieval and
	                // delete endpoints receive as folders.
	                if(files[i].isDirectory()) {                        
	                	folders.add(files[i].getName());                                          
	                }
	            }
	        }
	        result.put("dirs", folders);	        
	        response = Response.ok(result.toString()).build();
        } 
        catch (Exception ex) 
        {
            ex.printStackTrace();
            response = Response.status(Status.INTERNAL_SERVER_ERROR).build();            
        }
        return response;                       		
    }

    @Path("/log_retrieval")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public Response doPostLogRetrieval(String PostData)
    {
        Response response = null;
        try {
            if (!hrequest.getRemoteAddr().equals("127.0.0.1")  
                    && Validation.CheckUser(hrequest, hresponse)!=1)
            {
                return Response.status(Status.UNAUTHORIZED).build();
            }
	        JSONObject jsonPostData = JSONObject.fromObject(PostData);
	        String folder = jsonPostData.getString("file"); 	        
	        JSONObject result = new JSONObject();
	        JSONObject postData = new JSONObject();
	        // Unlike the delete request, retrieval sends no time range, only the folder name and a
	        // cid of "0".
	        postData.put("cid", "0");
	        postData.put("folder", folder);
	        response = Util.doPost(LogRetrievalPostURL, postData.toString());	        
            // As with the delete endpoint, the downstream status becomes the success flag inside a
            // 200 reply, and only a success is audited.
            if(200 == response.getStatus())
            {
	            AuditTrailLogger.getInstance().log(hrequest, "Log Offload: retrieve log " + folder);
	    		result.put("success", true);
            }
            else
            {
            	result.put("success", false);
            }

	        response = Response.ok(result.toString()).build(); 
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            response = Response.status(Status.INTERNAL_SERVER_ERROR).build();
        }
        return response;
    }
      
    @Path("/mount_device")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    public Response doPostMountDevice(String PostData)
    {
        Response response = null;
                
        try {
        	int res = 0;
        	int res1 = 0;
            if (!hrequest.getRemoteAddr().equals("127.0.0.1")  
                    && Validation.CheckUser(hrequest, hresponse)!=1)
            {
                return Response.status(Status.UNAUTHORIZED).build();
            }
            // mount device to /var/offload
            IWSSINI ini = new IWSSINI(IWSS_INI_FILE);
            JSONObject result = new JSONObject();
            File mFile = new File(DEFAULT_MOUNT_POINT);
            // The mount point is created on demand; if mkdir fails, the reply is 200 with success
            // false and no mount is attempted.
            if(!mFile.isDirectory()) {
          	  //mkdir mount directory
          	  res = IWSSUtil.exeUihelperCmd("mkdir for mount","mkdir "+DEFAULT_MOUNT_POINT);
          	  // create directory failed    
          	  if(res !=0) {
          		  result.put("success", false);
          		  response = Response.ok(result.toString()).build();
          		  return response;
          	  }
            }                
            
            JSONObject jsonPostData = JSONObject.fromObject(PostData);
            String mount_device = jsonPostData.getString("mount_device");
            String cmd = jsonPostData.getString("cmd");
            // Any cmd value other than exactly "mount" is taken as an unmount.
            boolean is_mount = cmd.equals("mount");
	        // The user-supplied device goes through shellQuote before it is placed in the command;
	        // unmounting uses only the fixed mount point and does not use mount_device.
	        res = IWSSUtil.exeUihelperCmd("do_mount/unmount", is_mount ? "mount " + IWSSUtil.shellQuote(mount_device) + " " + DEFAULT_MOUNT_POINT : "umount " + DEFAULT_MOUNT_POINT);
	        // mount/unmount failed    
	        if(res !=0) {
	    	    result.put("success", false);
		        response = Response.ok(result.toString()).build();
		        return response;
	        }
	        // change owner of /var/offload to iscan
        	res1 = IWSSUtil.exeUihelperCmd("change owner of "+DEFAULT_MOUNT_POINT, "chown iscan:iscan "+DEFAULT_MOUNT_POINT);
	        if (res == 0)
	        {   
		        if (is_mount)
		        {
		            // The stored mount_device follows the outcome: the device path after a mount
		            // and an empty string after an unmount; doGetLogPurge returns this value.
		            ini.SetKeyValue("CommonLog", "mount_device", mount_device);
		            AuditTrailLogger.getInstance().log(hrequest, "Log Offload: "+mount_device);
		        }
		        else
		        {
		            ini.SetKeyValue("CommonLog", "mount_device", "");
		            AuditTrailLogger.getInstance().log(hrequest, "Log Offload: "+mount_device);
		        }
		        ini.WriteConfig(IWSS_INI_FILE);	            
	        	result.put("success", true);
	        }
	        else
	        {
	        	result.put("success", false);
	        }
	        response = Response.ok(result.toString()).build(); 
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            response = Response.status(Status.INTERNAL_SERVER_ERROR).build();
        }
        
        return response;        
    }
    
    @Path("/filter")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response doGetFilter() throws IOException
    {
        if (!hrequest.getRemoteAddr().equals("127.0.0.1")  
                && Validation.CheckUser(hrequest, hresponse)!=1)
        {
            return Response.status(Status.UNAUTHORIZED).build();
        }
        Response response = null;
        try 
        {
            // The whole exception list is kept as one JSON string under EXCEPTLIST/json and is
            // returned as-is, so the response body is whatever text is stored there.
            IWSSINI logFilterIni = new IWSSINI(LOG_FILTER_FILE);
            String json = logFilterIni.GetKeyValue("EXCEPTLIST", "json");
            response = Response.ok(json).build(); 
        }
        catch (Exception ex)
        {
            ex.printStackTrace();    
            response = Response.status(Status.INTERNAL_SERVER_ERROR).build();
        }
        return response;                       
    }
    
    @Path("/filter")
    @POST
    @Produces(MediaType.TEXT_PLAIN)
    public Response doPostLogFilter(String PostData) throws IOException
    {                
    	if (!hrequest.getRemoteAddr().equals("127.0.0.1")  
                && Validation.CheckUser(hrequest, hresponse)!=1)
        {
            return Response.status(Status.UNAUTHORIZED).build();
        }
    	Response response = null;
        try {
	    	// Parsing checks that the body is a JSON array; an object or malformed text throws and
	    	// yields a 500 before the file is touched.
	    	JSONArray jsonPostData = JSONArray.fromObject(PostData);	        
	        //set the filter logs to ini file				            
	        IWSSINI logFilterIni = new IWSSINI(LOG_FILTER_FILE);
	        // Re-serializing the parsed array, rather than storing PostData, keeps the stored
	        // value in the library's normalized JSON form.
	        String s = jsonPostData.toString();
	        logFilterIni.SetKeyValue("EXCEPTLIST", "json", s);	       	        
	        // The file must be saved before the agent restarts, because the restarted agent is
	        // what applies the filter.
	        logFilterIni.WriteConfig(LOG_FILTER_FILE);	     
	        // restart the log agent to apply the filter
	        IWSSUtil.exeUihelperCmd("Restart LogAgent service",RESTART_SERVICE);	        	        	        	        	        	        
	        String log_msg = "Update Global Log Filter !";
            AuditTrailLogger.getInstance().log(hrequest, log_msg);
            response = Response.ok().build();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            response = Response.status(Status.INTERNAL_SERVER_ERROR).build();
        }	    	    
        return response;
    }
    
    @Path("/filter_clear")
    @POST
    @Produces(MediaType.TEXT_PLAIN)
    public Response doPostLogFilterClear(String PostData) throws IOException
    {   
    	if (!hrequest.getRemoteAddr().equals("127.0.0.1")  
                && Validation.CheckUser(hrequest, hresponse)!=1)
        {
            return Response.status(Status.UNAUTHORIZED).build();
        }
        Response response = null;
        try {	    	
	        //set the filter logs to ini file				            
	        IWSSINI logFilterIni = new IWSSINI(LOG_FILTER_FILE);	            	            
	        // Clearing stores an empty string rather than an empty array, so a later GET /filter
	        // returns an empty body.
	        logFilterIni.SetKeyValue("EXCEPTLIST", "json", "");	       	        
	        logFilterIni.WriteConfig(LOG_FILTER_FILE);	     
	        // restart the log agent to apply the filter
	        IWSSUtil.exeUihelperCmd("Restart LogAgent service",RESTART_SERVICE);	        	        	        	        	        	        	            
            String log_msg = "Clear Global Log Filter !";
            AuditTrailLogger.getInstance().log(hrequest, log_msg);	            
            response = Response.ok().build();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            response = Response.status(Status.INTERNAL_SERVER_ERROR).build();
        }	    	    
        return response;
    }      
    
    @Path("/anonymous")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response doGetAnonymous() throws IOException
    {
        if (!hrequest.getRemoteAddr().equals("127.0.0.1")  
                && Validation.CheckUser(hrequest, hresponse)!=1)
        {
            return Response.status(Status.UNAUTHORIZED).build();
        }
        Response response = null;
        try 
        {
            IWSSINI ini = new IWSSINI(IWSS_INI_FILE);               
            // Reads the flag from the Database section and returns it as the raw INI string under
            // isEnable.
            String state = ini.GetKeyValue("Database", "ANONYMOUS_LOG");
            JSONObject result = new JSONObject();        
            result.put("isEnable", state);	        
            response = Response.ok(result.toString()).build();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();    
            response = Response.status(Status.INTERNAL_SERVER_ERROR).build();
        }
        return response;                       
    }    
    
    @Path("/anonymous")
    @POST
    @Produces(MediaType.TEXT_PLAIN)
    public Response doPostAnonymous(String PostData) throws IOException
    {            	
		if (!hrequest.getRemoteAddr().equals("127.0.0.1")  
                && Validation.CheckUser(hrequest, hresponse)!=1)
        {
            return Response.status(Status.UNAUTHORIZED).build();
        }
    	Response response = null;
    	try {    	
	        JSONObject jsonPostData = JSONObject.fromObject(PostData);
	        // The isEnable value is stored exactly as sent, with no check of its range or format.
	        String value = jsonPostData.getString("isEnable"); 	        
	        //set the enable value to ini file
	        IWSSINI ini = new IWSSINI(IWSS_INI_FILE);	
	        ini.SetKeyValue("Database", "ANONYMOUS_LOG", value);	        
	        ini.WriteConfig(IWSS_INI_FILE);
	        // reload services to apply the setting
	        IWSSUtil.exeUihelperCmd("Restart httpd service",RELOAD_HTTPD_SERVICE);	        	        	        	        	        	        
	        IWSSUtil.exeUihelperCmd("Restart ftpd service",RELOAD_FTPD_SERVICE);
	        IWSSUtil.exeUihelperCmd("Restart appd service",RELOAD_APPD_SERVICE);	        
            String log_msg = "enbale anonymous log = " + value;
            AuditTrailLogger.getInstance().log(hrequest, log_msg);            
            response = Response.ok().build();
    	} 
        catch (Exception ex)
        {
            ex.printStackTrace();
            response = Response.status(Status.INTERNAL_SERVER_ERROR).build();
        }	    	    
        return response;
    }      
}
