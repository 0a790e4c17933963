package com.minezo.api.commonlog;

import com.minezo.api.administration.AdministrationAccount;
import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSUtil;
import com.minezo.iwss.gui.Validation;
import com.minezo.iwss.policy.JdbcHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.DELETE;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.StreamingOutput;

import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONObject;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

@Path("/")
public class LogQueryHandler extends CommonlogBaseService {

	// columns holding UTC timestamps (in seconds)
	final static String TS_COLUMNS = "CLF_UTCTimeStamp|CLF_SessionStartTime|CLF_SessionEndTime|CLF_ActionTime";

	// intscan.ini file path
	final static String IWSS_INI_FILE = "/etc/iscan/intscan.ini";
	
    /**
     * Injected by JAX-RS for each request; supplies the remote address, the session holding
     * "AccountInfo", and the request passed to CheckUser.
     */
    @Context HttpServletRequest hrequest;
    /**
     * Passed to CheckUser and, in CSV export, written to directly to set the status, headers and
     * 401 error.
     */
    @Context HttpServletResponse hresponse;
    
    /**
     * Returns JSON {"session_flag": n}, where n is the session account's access right for key 6,
     * or 0 when the session holds no account.
     */
    @GET
    @Path("/get_sessionID")
    public Response doGetSessionID() throws IOException {
    	// The && short-circuits, so a loopback caller never reaches CheckUser; any other caller is
    	// refused unless CheckUser returns exactly 1. The same gate opens every endpoint below.
    	if(!(hrequest.getRemoteAddr()).equals("127.0.0.1") && Validation.CheckUser(hrequest,hresponse)!=1)
    	{
    		return Response.status(Response.Status.UNAUTHORIZED).build();
    	}
        ResponseBuilder rb = null;
        try {

            JSONObject res_obj = new JSONObject();
            int res;
            AdministrationAccount accountinfo;
            // getSession() with no argument creates a session when none exists, so a new session
            // simply yields a null attribute here.
            accountinfo = (AdministrationAccount) hrequest.getSession().getAttribute("AccountInfo");
            if(accountinfo == null){
            	res=0;
            }else{
            	// The value from getAccessRightByKeyID is passed to the client unchanged.
            	res = accountinfo.getRole().getAccessRightByKeyID(6);
            }
            res_obj.put("session_flag", res);
            rb = Response.status(Response.Status.OK).entity(res_obj.toString());
            
        } catch(Exception e) {
            // Any failure, including one inside the role lookup, becomes a bare 500 with no body.
            rb = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
        }
        return rb.build();
    }
    /**
     * Reads the saved filter and time range for the current account and the facet id given in did.
     */
    @GET
    @Path("/get_facetconfig")
    public Response doGetFacetConfig(@QueryParam("did") String did) throws IOException {
    	if(!(hrequest.getRemoteAddr()).equals("127.0.0.1") && Validation.CheckUser(hrequest,hresponse)!=1)
    	{
    		return Response.status(Response.Status.UNAUTHORIZED).build();
    	}
        ResponseBuilder rb = null;
        AdministrationAccount accountinfo;
    	accountinfo = (AdministrationAccount) hrequest.getSession().getAttribute("AccountInfo");
        // The query runs outside the try, with the account name and did as the statement's
        // parameters.
        ResultSet result = JdbcHelper.query("GetFacetFilter",accountinfo.getAccountName(),did);
        try {
            String config="";
            String timerange="";
            // Only the first row is read; when none exists both values fall back to "{}", so the
            // client always gets both keys.
            if(result.next()){
            	config=result.getString("Filter");
            	timerange=result.getString("TimeRange");
            }else{
            	config="{}";
            	timerange="{}";
            }
            
            JSONObject res_obj = new JSONObject();
            res_obj.put("facet_config", config);
            res_obj.put("time_range", timerange);
            // Logs the account, facet and values that were returned.
            IWSSUtil.UI_out_println("** Query facet customize database: account=" + accountinfo.getAccountName() +  ",facetname=" + did + ",filters=" + config + ",timerange=" + timerange);
            rb = Response.status(Response.Status.OK).entity(res_obj.toString());         
        } catch(Exception e) {
            rb = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
        }finally{
        	// Runs on the success and the error path alike, so the result set is released either
        	// way.
        	JdbcHelper.closeResultSet(result);
        }
        return rb.build();
    }
    
    /**
     * Stores the posted facetName, filters and timerange for the current account through the
     * "SetFacetFilter" statement.
     */
    @POST
    @Path("/set_facetconfig")
    @Produces (MediaType.APPLICATION_JSON)
    public Response doSetFacetConfig(String PostData) throws IOException{
    	if(!(hrequest.getRemoteAddr()).equals("127.0.0.1") && Validation.CheckUser(hrequest,hresponse)!=1)
    	{
    		return Response.status(Response.Status.UNAUTHORIZED).build();
    	}

    	JSONObject jsonPostData = JSONObject.fromObject(PostData);
    	AdministrationAccount accountinfo;
    	accountinfo = (AdministrationAccount) hrequest.getSession().getAttribute("AccountInfo");
    	// Logged before the update, so the log line appears even when the write then fails.
    	IWSSUtil.UI_out_println("** Update facet customize database: account=" + accountinfo.getAccountName() +  ",facetname=" + jsonPostData.get("facetName") + ",filters=" + jsonPostData.get("filters")
    										+ ",timerange=" + jsonPostData.get("timerange"));
    	// Values come from get(), so each keeps whatever JSON type the client sent. The 200 below
    	// is sent whatever update returns.
    	JdbcHelper.update("SetFacetFilter",accountinfo.getAccountName(),jsonPostData.get("facetName"),jsonPostData.get("filters"),jsonPostData.get("timerange"));

    	return Response.status(Response.Status.OK).build();
    }
    
    
    /**
     * Forwards a page query to the backend after adding session, schedule and time-range data;
     * with translate=1 it also rewrites the rows into a header-first array of readable values.
     */
    @POST
    @Path("/log_page_query")
    @Produces (MediaType.APPLICATION_JSON)
    public Response doLogPageQuery(String PostData) throws IOException {
    	if(!(hrequest.getRemoteAddr()).equals("127.0.0.1") && Validation.CheckUser(hrequest,hresponse)!=1)
    	{
    		return Response.status(Response.Status.UNAUTHORIZED).build();
    	}
    	
        //add session id
        String sessionId = hrequest.getRequestedSessionId();
        
        // The nested "query" member is parsed on its own into jsonReportParam just below.
        JSONObject jsonPostData = JSONObject.fromObject(PostData);
        
        //add time range
        JSONObject jsonReportParam = JSONObject.fromObject(jsonPostData.get("query"));
        // A "timeType" key is replaced by a "scheduledTime" object carrying that type, plus the
        // work-time settings when the type is non-zero.
        if(jsonReportParam.containsKey("timeType")){
            int timeType = jsonReportParam.getInt("timeType");
            JSONObject scheduledTime = new JSONObject();
            scheduledTime.put("timeType", timeType);
            // With timeType 0 the object is just {"timeType":0}; any other value adds the five
            // Policy keys from the ini file.
            if(timeType!=0){
            	try{
                    IWSSINI ini = new IWSSINI(IWSS_INI_FILE);
                    String workTimeDay = ini.GetKeyValue("Policy", "WorkTime_Day");
                    String workTimeAMStart = ini.GetKeyValue("Policy", "WorkTime_AM_Start");
                    String workTimeAMEnd = ini.GetKeyValue("Policy", "WorkTime_AM_End");
                    String workTimePMStart = ini.GetKeyValue("Policy", "WorkTime_PM_Start");
                    String workTimePMEnd = ini.GetKeyValue("Policy", "WorkTime_PM_End");
                    scheduledTime.put("WorkTime_Day", workTimeDay);
                    scheduledTime.put("WorkTime_AM_Start", workTimeAMStart);
                    scheduledTime.put("WorkTime_AM_End", workTimeAMEnd);
                    scheduledTime.put("WorkTime_PM_Start", workTimePMStart);
                    scheduledTime.put("WorkTime_PM_End", workTimePMEnd);
            	}catch(Exception ex){
            		ex.printStackTrace();
            	}
            }
            jsonReportParam.remove("timeType");
            jsonReportParam.put("scheduledTime", scheduledTime);
            // Removing and re-putting "query" makes the forwarded payload carry the rewritten
            // object instead of the original.
            jsonPostData.remove("query");
            jsonPostData.put("query", jsonReportParam);
        }
        
        // True only when "translate" is present and equals 1; getInt throws if the value is not
        // numeric.
        boolean translate = 
	        jsonPostData.has("translate") && 
	        jsonPostData.getInt("translate") == 1 ?    
	    	true : false;    
        
        // Both bounds are computed from one current UTC timestamp, so begin and end refer to the
        // same instant.
        if(jsonReportParam.has("period")){
        	String period = jsonReportParam.getString("period");
        	long currentTimestamp = Util.getUTCTimestamp();
            long timeBegin = Util.facetPeriod2Timestamp(currentTimestamp, period, "begin");
            long timeEnd   = Util.facetPeriod2Timestamp(currentTimestamp, period, "end");
            jsonReportParam.put("timeBegin", timeBegin);
			jsonReportParam.put("timeEnd", timeEnd);
			// Here "query" is replaced by the string form of the object, after any timeType
			// rewrite above.
			jsonPostData.put("query", jsonReportParam.toString());
        }

        jsonPostData.put("session_id", sessionId);
        PostData = jsonPostData.toString();
        // Without translation the backend's response is passed back as it came.
        if(!translate){
            return Util.doPost(baseURL + "/log_page_query", PostData);
        }else{ // translate message labels and time to human readable format
        	Response resp = Util.doPost(baseURL + "/log_page_query", PostData);
            // Any non-200 backend status becomes a bare 500; the backend body is dropped.
            if(resp.getStatus() == 200){
	            SimpleDateFormat dateFormat = null;
	            try{
	            	// The timestamp pattern comes from Common/csvtimeformat; on any failure the
	            	// fixed 12-hour pattern is used.
	            	IWSSINI ini = new IWSSINI(IWSS_INI_FILE);
	            	dateFormat = new SimpleDateFormat(
	            										ini.GetKeyValue("Common", "csvtimeformat")
	            									 );
	            }catch(Exception ex){
	            	System.out.println("Cannot get PDF date format from intscan.ini.");
	            	dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
	            }
	            // Timestamps are rendered in the zone that Util.setDefaultTimeZone returns.
	            dateFormat.setTimeZone(Util.setDefaultTimeZone());
	            
	            // Column ids are comma-separated in the request's top-level "column" value;
	            // position i here is position i in every result row.
	            String[] columns = jsonPostData.getString("column").split(",");
				// trans_index and rbs are parallel lists: rbs.get(k) is the bundle that translates
				// column trans_index.get(k).
				List<Integer> trans_index = new ArrayList<Integer>();
				List<ResourceBundle> rbs = new ArrayList<ResourceBundle>();
				List<Integer> ts_index = new ArrayList<Integer>();
				int idx_URLCategory = -1;
				int idx_CustomURLCategory = -1;
				ResourceBundle rbCLFDict = ResourceBundle.getBundle("CLFDict");
				ResourceBundle rbCLFDict2 = ResourceBundle.getBundle("CLFDictMore");
				// Example: "CLF_UTCTimeStamp,CLF_Action,CLF_URLCategory,CLF_CustomURLCategory"
				// gives ts_index [0], trans_index [1,2] with CLFDict and urlfcMapping,
				// idx_URLCategory 2 and idx_CustomURLCategory 3.
				for(int i = 0; i < columns.length; i++){
					String columnID = columns[i].trim();
					if(columnID.equals("CLF_MsgType")){
						trans_index.add(i);
						rbs.add(rbCLFDict);
					}else if(columnID.equals("CLF_Action")){
						trans_index.add(i);
						rbs.add(rbCLFDict);
					}else if(columnID.equals("CLF_RiskLevel")){
						trans_index.add(i);
						rbs.add(rbCLFDict2);
					}else if(columnID.equals("CLF_URLCategory")){
						trans_index.add(i);
						ResourceBundle rb_urlfc = ResourceBundle.getBundle("urlfcMapping");
						rbs.add(rb_urlfc);
						idx_URLCategory = i;
					}else if(columnID.equals("CLF_AppID")){
						trans_index.add(i);
						ResourceBundle rb_urlfc = ResourceBundle.getBundle("appcMapping");
						rbs.add(rb_urlfc);
					}else if(columnID.equals("CLF_CustomURLCategory")){
						// The custom category gets no bundle, so its values are shown raw; only
						// its index is kept for merging.
						idx_CustomURLCategory = i;
					}
					else if(TS_COLUMNS.contains(columnID)){
						ts_index.add(i);
					}
				}
				
				JSONArray rowLogs_trans;
				
				// The two category columns share one header cell, labelled with CLFDict's
				// CLF_URLCategory text, placed where the first of them appears.
				boolean done = false;
				rowLogs_trans = new JSONArray();
				JSONArray header_row = new JSONArray();
				for(int i = 0; i < columns.length; i++)
				{
					if(i == idx_URLCategory || i == idx_CustomURLCategory)
					{
						if(!done)
						{
							header_row.add(rbCLFDict.getString("CLF_URLCategory"));
							done = true;
						}
					}
					else
					{
						header_row.add(rbCLFDict.getString(columns[i]));
					}
				}
				// The header goes first, so the response is a JSON array whose first element is
				// the header and the rest are rows.
				rowLogs_trans.add(header_row);
				// The backend body must be a JSON object whose "results" is an array of row
				// arrays.
				JSONObject result = JSONObject.fromObject(resp.getEntity().toString());
	            JSONArray rowLogs = result.getJSONArray("results");
	            for(int num = 0; num < rowLogs.size(); num++){
	            	// Each row has its own try, so a malformed row is logged and left out while
	            	// the others are still returned.
	            	try{
	            		JSONArray fields = rowLogs.getJSONArray(num);
	            		JSONArray new_row = new JSONArray();
	            		for(int i = 0; i < trans_index.size(); i++){
	            			int idx = trans_index.get(i);
	            			ResourceBundle rb = rbs.get(i);
	            			// A value is replaced only when it is non-empty and found as a key in
	            			// its bundle; otherwise the raw value stays. The index check skips
	            			// rows shorter than the column list.
	            			if(idx < fields.size() && !fields.getString(idx).equals("") && rb.containsKey(fields.getString(idx))){
	            				fields.set(idx, rb.getString(fields.getString(idx)));
	            			}
	            		}
	            		
	            		for(int i = 0; i < ts_index.size(); i++){
	            			int idx = ts_index.get(i);
	            			// Stored values are seconds and are multiplied by 1000 for
	            			// milliseconds, e.g. "60" becomes 60000 ms. A non-numeric value throws
	            			// and drops the row through the catch.
	            			if(idx < fields.size() && !fields.getString(idx).equals("")){
	            				fields.set(idx, 
	            					dateFormat.format(Long.parseLong(fields.getString(idx)) * 1000)
			            		);
	            			}
	            		}
	            		// Reset for each row so that exactly one of the two category columns can
	            		// be emitted per row.
	            		done = false;
	            		for(int i = 0; i < fields.size(); i++)
	            		{
	            			// Columns other than the two category columns are always copied. When
	            			// only one category column was requested, it reaches the final else
	            			// and is copied too.
	            			if(i != idx_URLCategory && i != idx_CustomURLCategory)
	            			{
	            				new_row.add(fields.getString(i));
	            			}
	            			else if(idx_URLCategory >= 0 && idx_CustomURLCategory >= 0)
	            			{
	            				// With both present, the URL category is kept when it is non-empty
	            				// or the custom one is empty. Example: URL "A", custom "X" gives
	            				// "A"; URL "", custom "" gives "".
	            				if(!done && i == idx_URLCategory && (fields.getString(idx_CustomURLCategory).equals("") || !fields.getString(idx_URLCategory).equals("")))
	            				{
	            					new_row.add(fields.getString(i));
	            					done = true;
	            				}
	            				else if(!done && i == idx_CustomURLCategory && fields.getString(idx_URLCategory).equals(""))
	            				{
	            					new_row.add(fields.getString(i));
	            					done = true;
	            				}
	            			}
	            			else
	            			{
	            				new_row.add(fields.getString(i));
	            			}
	            		}
	            		rowLogs_trans.add(new_row);
	            	}catch(Exception e){
	            		e.printStackTrace();
	            	}
	            }

	            // Returns the header row followed by the translated rows.
	            return Response.status(Response.Status.OK).entity(rowLogs_trans.toString()).build();
            }
            else{
           	 	return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
            }
        }
    }
    
    /**
     * Fixed paths of the two HTML templates and of the directory where HTML and PDF files are
     * written.
     */
    String logExportPdfTemplate = "/etc/iscan/AdminUI/tomcat/webapps/ROOT/html/logExportTemplate.html";
    String facetExportPdfTemplate = "/etc/iscan/AdminUI/tomcat/webapps/ROOT/html/facetExportTemplate.html";
    String logExportPdfDir = "/etc/iscan/AdminUI/tomcat/webapps/ROOT/log_export_pdf/";
    
    /**
     * Supplies the host name for the $$deviceName$$ placeholder, or "" when the lookup throws.
     */
    public static String getLocalHostName() {
		try {
			InetAddress addr = InetAddress.getLocalHost();
			return addr.getHostName();
		} catch (Exception e) {
			return "";
		}

	}
    
    /**
     * Takes the form field "data", resolves any relative period inside logPageQueryParam.query,
     * then hands off to doLogExportPDF.
     */
    @POST
    @Path("/log_export_pdf")
    public Response doExportPdfForm(@FormParam("data") String data) throws IOException {
    	if(!(hrequest.getRemoteAddr()).equals("127.0.0.1") && Validation.CheckUser(hrequest,hresponse)!=1)
    	{
    		return Response.status(Response.Status.UNAUTHORIZED).build();
    	}
    	JSONObject reqData = JSONObject.fromObject(data);
    	
    	JSONObject jsonLogPageQueryParam = reqData.getJSONObject("logPageQueryParam");
    	JSONObject jsonQueryParam = jsonLogPageQueryParam.getJSONObject("query");
    	// Without a "period" the data string is passed on unchanged.
    	if(jsonQueryParam.has("period")){
        	String period = jsonQueryParam.getString("period");
        	long currentTimestamp = Util.getUTCTimestamp();
            long timeBegin = Util.facetPeriod2Timestamp(currentTimestamp, period, "begin");
            long timeEnd   = Util.facetPeriod2Timestamp(currentTimestamp, period, "end");
            jsonQueryParam.put("timeBegin", timeBegin);
            jsonQueryParam.put("timeEnd", timeEnd);
            jsonLogPageQueryParam.put("query", jsonQueryParam);
            reqData.put("logPageQueryParam", jsonLogPageQueryParam);
            data = reqData.toString();
        }
    	
    	// The access check is made above, before this hand-off.
    	return doLogExportPDF(data);
    	
    }
    
    /**
     * Builds an HTML report from a template and turns it into a PDF. Expects facet, optional
     * chart, currentTimeZone, logPageQueryParam and a boolean "log" in the posted JSON.
     */
    public Response doLogExportPDF(String PostData){
    	Response response = null; 		
		try{
			JSONObject req = JSONObject.fromObject(PostData);
			JSONObject facet   = JSONObject.fromObject(req.get("facet"));
			String chart       = "";
			if(req.has("chart"))
			{
				chart  = req.getString("chart");
			}
			String tz          = req.getString("currentTimeZone");
			JSONObject logPageQueryParam = JSONObject.fromObject(req.get("logPageQueryParam"));
			// log=true picks the log template and adds fetched log rows; false picks the facet
			// template and skips the log query.
			boolean log_flag   = req.getBoolean("log");
			FileInputStream reader = null;
			
			if(log_flag)
				reader = new FileInputStream(logExportPdfTemplate);
			else
				reader = new FileInputStream(facetExportPdfTemplate);
			
			// The template is read one byte at a time, each byte appended as one char.
			StringBuffer sb = new StringBuffer();
			int TempByte = 0;
			while((TempByte = reader.read()) != -1) {
			    sb.append((char)TempByte);
			}
			reader.close();
			
			String template = sb.toString(); 
			// Literal placeholders in the template that are replaced below with String.replace,
			// which swaps every occurrence.
			String currentTimeZone = "$$currentTimeZone$$";
			String deviceName      = "$$deviceName$$";
			String generateDate    = "$$generatedTime$$";
			String facetDataTag    = "$$facetDataTag$$";
			String chartDataTag    = "$$chartDataTag$$";
			String logDataTag      = "$$rowLogDataTag$$";
			
			// The time zone text is HTML-escaped before insertion.
			template = template.replace(currentTimeZone, StringEscapeUtils.escapeHtml(tz));
			template = template.replace(deviceName, getLocalHostName());
			template = template.replace(generateDate, Util.UTCtimestamp2localDateString(Long.valueOf(Util.getUTCTimestamp())));
			
			String facetData = "";
			// Each facet key becomes a heading row, then one two-cell row for each [label, value]
			// pair. Example: {"Action":[["Block",3]]} gives heading "Action" and a row Block | 3,
			// all escaped.
			Iterator facetItem = facet.keys();
			while(facetItem.hasNext()){
				String facetItemName = facetItem.next().toString();
				
				JSONArray facetItemData = JSONArray.fromObject(facet.get(facetItemName));
				String tempdata = String.format("<tr><td colspan=2 align=\"center\"><font color=\"#0080ff\"><u>%s</u></font></td></tr>", StringEscapeUtils.escapeHtml(facetItemName));
				for(int i=0;i<facetItemData.size();i++){
					JSONArray item = facetItemData.getJSONArray(i);
					tempdata += String.format("<tr><td>%s</td><td>%s</td></tr>", StringEscapeUtils.escapeHtml(String.valueOf(item.get(0))), StringEscapeUtils.escapeHtml(String.valueOf(item.get(1))));
				}
				facetData += tempdata;
			}
			template = template.replace(facetDataTag, facetData);
			// The chart markup is inserted as given, or as "" when the request has no chart.
			template = template.replace(chartDataTag, chart);
			
			if(log_flag)
			{
				SimpleDateFormat dateFormat = null;
				try{
	            	IWSSINI ini = new IWSSINI(IWSS_INI_FILE);
	            	dateFormat = new SimpleDateFormat(
	            										ini.GetKeyValue("Common", "csvtimeformat")
	            									 );
	            }catch(Exception ex){
	            	System.out.println("Cannot get PDF date format from intscan.ini.");
	            	dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
	            }
	            dateFormat.setTimeZone(Util.setDefaultTimeZone());
				// The log query is fixed to the first page: limit 1000, skip 0.
				JSONObject paging = new JSONObject();
				paging.put("limit", 1000);
				paging.put("skip", 0);
				logPageQueryParam.put("paging", paging);
				
				String logPageQueryURL = baseURL + "/log_page_query";
				String columnName = "";
				// Header cells follow the same merge rule as doLogPageQuery: one CLF_URLCategory
				// cell for both category columns.
				String[] columns = logPageQueryParam.getString("column").split(",");
				ResourceBundle rbCLFDict = ResourceBundle.getBundle("CLFDict");
				boolean done = false;
				for(int i=0;i<columns.length;i++){
					String l10nColumns = "";
					if(columns[i].equals("CLF_URLCategory") || columns[i].equals("CLF_CustomURLCategory"))
					{
						if(!done)
						{
							l10nColumns = rbCLFDict.getString("CLF_URLCategory");
							done = true;
							columnName += String.format("<td><font color=\"#0080ff\"><u><b>%s</b></font></u></td>", l10nColumns);
						}
					}
					else
					{
						l10nColumns = rbCLFDict.getString(columns[i]);
						columnName += String.format("<td><font color=\"#0080ff\"><u><b>%s</b></font></u></td>", l10nColumns);
					}
				}
				String rowLogDatas = String.format("<tr>%s</tr>",columnName);
				
				// On a non-200 status rowLogDatas keeps only the header row, and that is what the
				// template receives.
				Response resp      = Util.doPost(logPageQueryURL,logPageQueryParam.toString());
				if(resp.getStatus()==200){
					
					
					List<Integer> trans_index = new ArrayList<Integer>();
					List<ResourceBundle> rbs = new ArrayList<ResourceBundle>();
					List<Integer> ts_index = new ArrayList<Integer>();
					int idx_URLCategory = -1;
					int idx_CustomURLCategory = -1;
					ResourceBundle rbCLFDict1 = ResourceBundle.getBundle("CLFDict");
					ResourceBundle rbCLFDict2 = ResourceBundle.getBundle("CLFDictMore");
					// Same column-to-bundle and timestamp indexing as doLogPageQuery.
					String[] columns1 = logPageQueryParam.getString("column").split(",");
					for(int i = 0; i < columns1.length; i++){
						String columnID = columns1[i].trim();
						if(columnID.equals("CLF_MsgType")){
							trans_index.add(i);
							rbs.add(rbCLFDict1);
						}else if(columnID.equals("CLF_Action")){
							trans_index.add(i);
							rbs.add(rbCLFDict1);
						}else if(columnID.equals("CLF_RiskLevel")){
							trans_index.add(i);
							rbs.add(rbCLFDict2);
						}else if(columnID.equals("CLF_URLCategory")){
							trans_index.add(i);
							ResourceBundle rb_urlfc = ResourceBundle.getBundle("urlfcMapping");
							rbs.add(rb_urlfc);
							idx_URLCategory = i;
						}else if(columnID.equals("CLF_AppID")){
							trans_index.add(i);
							ResourceBundle rb_urlfc = ResourceBundle.getBundle("appcMapping");
							rbs.add(rb_urlfc);
						}
						else if(columnID.equals("CLF_CustomURLCategory")){
							idx_CustomURLCategory = i;
						}
						else if(TS_COLUMNS.contains(columnID)){
							ts_index.add(i);
						}
					}

					done = false;
					JSONObject result = JSONObject.fromObject(resp.getEntity().toString());
					JSONArray rowLogs = result.getJSONArray("results");
					// Rows are translated, formatted and merged as in doLogPageQuery, but each
					// cell is HTML-escaped into a td element.
					for(int num=0;num<rowLogs.size();num++){
						try{
							String rowLogData = "";
							JSONArray fields = rowLogs.getJSONArray(num);
		            		for(int i = 0; i < trans_index.size(); i++){
		            			int idx = trans_index.get(i);
		            			ResourceBundle rb = rbs.get(i);
		            			// Only non-empty values found as keys in their bundle are
		            			// translated; the index check skips short rows.
		            			if(idx < fields.size() && !fields.getString(idx).equals("") && rb.containsKey(fields.getString(idx))){
		            				fields.set(idx, rb.getString(fields.getString(idx)));
		            			}
		            		}
		            		
		            		for(int i = 0; i < ts_index.size(); i++){
		            			int idx = ts_index.get(i);
		            			// Seconds are multiplied by 1000 before formatting; a non-numeric
		            			// value drops the row through the catch below.
		            			if(idx < fields.size() && !fields.getString(idx).equals("")){
		            				fields.set(idx, 
				            					dateFormat.format(Long.parseLong(fields.getString(idx)) * 1000)
				            		);
		            			}
		            		}
		            		// Reset for each row so that only one category cell is emitted.
		            		done = false;
		            		for(int i = 0; i < fields.size(); i++){
		            			if(i != idx_URLCategory && i != idx_CustomURLCategory)
		            			{
		            				rowLogData += String.format("<td>%s</td>", StringEscapeUtils.escapeHtml(fields.getString(i)));
		            			}
		            			else if(idx_URLCategory >= 0 && idx_CustomURLCategory >= 0)
		            			{
		            				// Keeps the URL category when it is non-empty or the custom
		            				// one is empty, as in the JSON path.
		            				if(!done && i == idx_URLCategory && (fields.getString(idx_CustomURLCategory).equals("") || !fields.getString(idx_URLCategory).equals("")))
		            				{
		            					rowLogData += String.format("<td>%s</td>", StringEscapeUtils.escapeHtml(fields.getString(i)));
		            					done = true;
		            				}
		            				else if(!done && i == idx_CustomURLCategory && fields.getString(idx_URLCategory).equals(""))
		            				{
		            					rowLogData += String.format("<td>%s</td>", StringEscapeUtils.escapeHtml(fields.getString(i)));
		            					done = true;
		            				}
		            			}
		            			else
		            			{ 
		            				rowLogData += String.format("<td>%s</td>", StringEscapeUtils.escapeHtml(fields.getString(i)));
		            			}
		            		}
		            		rowLogDatas += String.format("<tr>%s</tr>",rowLogData);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}
				// The log placeholder is filled only on this path; the facet template is left as
				// it was read.
				template = template.replace(logDataTag, rowLogDatas);
			}

			// mkdir creates only the last directory level.
			File filePath = new File(logExportPdfDir);
			if(!filePath.exists())
				filePath.mkdir();
			
			// A random UUID name keeps concurrent exports from overwriting each other's files.
			String htmlFile = logExportPdfDir + UUID.randomUUID().toString() + ".html";
			
			FileWriter writer = new FileWriter(htmlFile);
			writer.write(template);
			writer.close();

			
			String pdfFile = htmlFile + ".pdf";
			
			// The converter reads the HTML and writes htmlFile + ".pdf", waiting 1000 ms for page
			// scripts and using margins of 5 on each side.
			String convertCmd = String.format("/usr/iwss/schedule_report/handlers/wkhtmltopdf  --javascript-delay 1000 --margin-left 5 --margin-right 5 %s %s",htmlFile,pdfFile);
			Util.ExecuteCommand(convertCmd);
			
			// Only the HTML file is removed; the PDF stays in the export directory after it is
			// returned.
			String rmHtmlFile = String.format("rm -rf %s",htmlFile);
			Util.ExecuteCommand(rmHtmlFile);
			
			File file = new File(pdfFile);
			// The file becomes the body as a download named by the fixed Content-Disposition
			// header.
			ResponseBuilder rb = Response.ok(file);
			rb.header("Content-Disposition","attachment;filename=IWSVA_LogExport.pdf");
			rb.header("Content-Type","application/pdf");
			response = rb.build();
		}catch(JSONException e){
			response = Response.serverError().build();
		}catch(FileNotFoundException e){
			response = Response.serverError().build();
		}catch(IOException e){
			response = Response.serverError().build();
		}

    	
    	return response;
    }
    
    /**
     * Returns a StreamingOutput, so the backend call and all writing happen when the container
     * writes the response body, not when this method returns.
     */
    @POST
    @Path("/log_export_csv")
    public StreamingOutput doLogExportCSV(@FormParam("data")  String data) throws IOException {
    	if(!(hrequest.getRemoteAddr()).equals("127.0.0.1") && Validation.CheckUser(hrequest,hresponse)!=1)
    	{
        	// A refused caller also gets a stream, whose write sends 401 through the servlet
        	// response.
        	StreamingOutput stream = new StreamingOutput() {
        	    public void write(OutputStream output) throws IOException, WebApplicationException {
        	    	hresponse.sendError(401);
        	    }
        	};
        	
        	return stream;
    	}

      	StreamingOutput stream = new StreamingOutput() {
    	    @SuppressWarnings("deprecation")
    		public void write(OutputStream output) throws IOException, WebApplicationException {
    	    	
    	    	// Uses the backend's streaming query, which answers with tab-separated lines read
    	    	// one at a time below.
    	    	String url = baseURL + "/log_stream_query";
    			PostMethod httpPost = new PostMethod(url);
    			
    			// clf_timeout is applied to both the head/body wait and the socket read timeout.
    			httpPost.getParams().setParameter("http.protocol.head-body-timeout", clf_timeout);
    			httpPost.getParams().setSoTimeout(clf_timeout);  			
    			BufferedReader reader = null;
    			try{      				
    				JSONObject reqData = JSONObject.fromObject(data);
    				JSONObject jsonQueryParam = JSONObject.fromObject(reqData.get("query"));
    				// Any relative period is resolved into timeBegin/timeEnd as in the other
    				// endpoints.
    				if(jsonQueryParam.has("period")){
    		        	String period = jsonQueryParam.getString("period");
    		        	long currentTimestamp = Util.getUTCTimestamp();
    		            long timeBegin = Util.facetPeriod2Timestamp(currentTimestamp, period, "begin");
    		            long timeEnd   = Util.facetPeriod2Timestamp(currentTimestamp, period, "end");
    		            jsonQueryParam.put("timeBegin", timeBegin);
    		            jsonQueryParam.put("timeEnd", timeEnd);
    		            reqData.put("query", jsonQueryParam);
    		            
    		        }
    				
    				// "column" must be a JSON string; the cast throws otherwise, and the outer
    				// catch then ends the stream.
    				String[] columns = ((String)reqData.get("column")).split(",");
    				SimpleDateFormat dateFormat = null;
    				try{
    	            	IWSSINI ini = new IWSSINI(IWSS_INI_FILE);
    	            	dateFormat = new SimpleDateFormat(
    	            										ini.GetKeyValue("Common", "csvtimeformat")
    	            									 );
    	            }catch(Exception ex){
    	            	System.out.println("Cannot get CSV date format from intscan.ini.");
    	            	dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
    	            }
    	            dateFormat.setTimeZone(Util.setDefaultTimeZone());
    				List<Integer> trans_index = new ArrayList<Integer>();
    				List<ResourceBundle> rbs = new ArrayList<ResourceBundle>();
    				List<Integer> ts_index = new ArrayList<Integer>();
    				int idx_URLCategory = -1;
    				int idx_CustomURLCategory = -1;
    				ResourceBundle rbCLFDict = ResourceBundle.getBundle("CLFDict");
    				ResourceBundle rbCLFDict2 = ResourceBundle.getBundle("CLFDictMore");
    				for(int i = 0; i < columns.length; i++){
    					String columnID = columns[i].trim();
    					if(columnID.equals("CLF_MsgType")){
    						trans_index.add(i);
    						rbs.add(rbCLFDict);
    					}else if(columnID.equals("CLF_Action")){
    						trans_index.add(i);
    						rbs.add(rbCLFDict);
    					}else if(columnID.equals("CLF_RiskLevel")){
    						trans_index.add(i);
    						rbs.add(rbCLFDict2);
    					}else if(columnID.equals("CLF_URLCategory")){
    						trans_index.add(i);
    						ResourceBundle rb_urlfc = ResourceBundle.getBundle("urlfcMapping");
    						rbs.add(rb_urlfc);
    						idx_URLCategory = i;
    					}else if(columnID.equals("CLF_AppID")){
    						trans_index.add(i);
    						ResourceBundle rb_urlfc = ResourceBundle.getBundle("appcMapping");
    						rbs.add(rb_urlfc);
    					}
    					else if(columnID.equals("CLF_ErrorCode")){
    						trans_index.add(i);
    						rbs.add(rbCLFDict);
    					}
    					else if(columnID.equals("CLF_CustomURLCategory")){
    						idx_CustomURLCategory = i;
    					}
    					else if(TS_COLUMNS.contains(columnID)){
    						ts_index.add(i);
    					}
    				}
    				HttpClient httpClient = new HttpClient();
    				StringRequestEntity reqEntity = new StringRequestEntity(reqData.toString(),"application/json","utf-8");
    				httpPost.setRequestEntity(reqEntity);
    				int code = httpClient.executeMethod(httpPost);
    				// The backend's status is copied onto this response before any body bytes are
    				// written.
    				hresponse.setStatus(code);
    				if(code == HttpServletResponse.SC_OK){
    					// http header
    					hresponse.setHeader("Content-Disposition", "attachment;filename=" + "\"IWSVA_LogExport.csv\"");
    					hresponse.setHeader("Content-Type", "text/csv");
    					
    					// UTF8 BOM
    					String UTF8_BOM = "\uFEFF";
    					// U+FEFF is written ahead of the header row.
    					output.write(UTF8_BOM.getBytes());
    					// title row
    					boolean done = false;
    					// first keeps a comma from preceding the first header cell.
    					boolean first = true;
    					for(int i = 0; i < columns.length; i++)
    					{
    						// Both category columns share one header cell labelled
    						// CLF_URLCategory, written at the first of their positions.
    						if(i == idx_URLCategory || i == idx_CustomURLCategory)
    						{
    							if(!done)
    							{
    								if(!first)
    									output.write(',');
    								else
    									first = false;
    								output.write(rbCLFDict.getString("CLF_URLCategory").getBytes());
    								
    								done = true;
    							}
    						}
    						else
    						{
    							if(!first)
    								output.write(',');
    							else
    								first = false;
    							output.write(rbCLFDict.getString(columns[i]).getBytes());
    						}
    					}
    					output.write('\n');
    				}else{
    					// On failure the backend body is relayed line by line as plain text.
    					hresponse.setHeader("Content-Type", "text/plain");
    				}
    				// write fields
    				reader = new BufferedReader(new InputStreamReader(httpPost.getResponseBodyAsStream(), "utf-8"));
    				String rawline = null;
    				while((rawline = reader.readLine()) != null){
    					try{
    						if(code == HttpServletResponse.SC_OK){
    							// Fields are split on tabs. A field holding a comma is wrapped in
    							// double quotes with inner double quotes turned into single
    							// quotes, e.g. a,"b becomes "a,'b"; a field with quotes but no
    							// comma only has them replaced.
    							String[] fields = new String(rawline).split("\t");  
	    						for(int i = 0; i < fields.length; i++){
	    			        		String field = fields[i];
	    			        		if(field.contains(",")){
	    			        			fields[i] = String.format("\"%s\"",field.replace("\"", "'"));
	    			        		}else if(field.contains("\"")){
	    			        			fields[i] = field.replace("\"", "'");
	    			        		}
	    			        	}
	    						for(int i = 0; i < trans_index.size(); i++){
	    			        		int idx = trans_index.get(i);
	    			        		ResourceBundle rb = rbs.get(i);
	    			        		// Translated only when the value is non-empty and is a key in
	    			        		// its bundle.
	    			        		if(idx < fields.length && !fields[idx].equals("") && rb.containsKey(fields[idx])){
	    			        			fields[idx] = rb.getString(fields[idx]);
	    			        		}
	    			        	}
	    						for(int i = 0; i < ts_index.size(); i++){
	    			        		int idx = ts_index.get(i);
	    			        		if(idx < fields.length && !fields[idx].equals("")){
	    			        			// Values are seconds and are multiplied by 1000 before
	    			        			// formatting; a non-numeric value makes the catch skip the
	    			        			// line.
	    			        			fields[idx] = dateFormat.format(Long.parseLong(fields[idx]) * 1000);
	    			        		}
	    			        	}
	    			        	String line = new String();
	    						// Positions are visited in order, and the first that qualifies is
	    						// written: the URL category when it is non-empty or the custom one
	    						// is empty, or the custom category when it is non-empty.
	    						if(idx_URLCategory >= 0 && idx_CustomURLCategory >= 0)
	    			        	{
	    			        		boolean done = false;
	    			        		for(int i = 0; i < fields.length; i++)
	    			        		{
	    			        			if(!done && i == idx_URLCategory && (!fields[idx_URLCategory].equals("") || fields[idx_CustomURLCategory].equals("")))
	    			        			{
	    			        				line += fields[i] + ",";
	    			        				done = true;
	    			        			}
	    			        			else if(!done && i == idx_CustomURLCategory && !fields[idx_CustomURLCategory].equals(""))
	    			        			{

	    			        				line += fields[i] + ",";
	    			        				done = true;
	    			        			}
	    			        			else if(i != idx_URLCategory && i != idx_CustomURLCategory)
	    			        			{
	    			        				line += fields[i] + ",";
	    			        			}
	    			        		}
	    			        		// Drops the trailing comma left by the loop, then ends the
	    			        		// line.
	    			        		line = line.substring(0, line.length()-1);
	    			        		line += '\n';
	    			        	}
	    			        	else
	    			        	{
	    							// With at most one category column requested, all fields are
	    							// simply joined with commas.
	    							line = StringUtils.join(fields, ",");
	    							line += '\n';
	    			        	}
    							output.write(line.getBytes());
    						}else{
    							// Non-200 lines are copied unchanged.
    							output.write((rawline + '\n').getBytes());
    						}
    					}catch(Exception e){
    						e.printStackTrace();
    					}
    				}
    				reader.close(); 
    	    	}catch(Exception ex){
    	    		ex.printStackTrace();
    	    	}finally{
    	    		// The connection is released on every path, and the reader is closed if it was
    	    		// opened.
    	    		httpPost.releaseConnection();
    	    		try{
    	    			if(reader != null)
    	    				reader.close();
    	    		}catch(IOException ex){
    	    			ex.printStackTrace();
    	    		}
    	    	}
    	    }
    	};
    	
    	return stream;
    }
    
    /**
     * Returns every favorite as [FavoriteID, FavoriteName, Description, LogFilters] inside one
     * JSON array.
     */
    @GET
    @Path("/log_favorite")
    @Produces (MediaType.APPLICATION_JSON)
    public Response doGetLogFavoriteList() throws IOException {
    	if(!(hrequest.getRemoteAddr()).equals("127.0.0.1") && Validation.CheckUser(hrequest,hresponse)!=1)
    	{
    		return Response.status(Response.Status.UNAUTHORIZED).build();
    	}
    	    	
    	JSONArray result = new JSONArray();   	
    	
    	ResultSet rs = JdbcHelper.query("GetLogFavoriteList");	
    	ResponseBuilder rb;
    	try{    		
    		while(rs.next()){
    			JSONArray fav = new JSONArray();
    			fav.add(rs.getInt("FavoriteID"));
    			fav.add(rs.getString("FavoriteName"));
    			fav.add(rs.getString("Description"));
    			fav.add(rs.getString("LogFilters"));
    			result.add(fav);
    		}
    		
    		rb = Response.status(Response.Status.OK).entity(result.toString());
    	}catch(SQLException e){
    		e.printStackTrace();
    		// A SQL error becomes a 500 whose body is the exception message.
    		rb = Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getMessage());
    	}finally{
    		JdbcHelper.closeResultSet(rs);
    	}
    	
    	return rb.build();
    }
    
    /**
     * Returns one favorite as [id, name, description, filters], or an empty array when no row
     * matches.
     */
    @GET
    @Path("/log_favorite/{id}")
    @Produces (MediaType.APPLICATION_JSON)
    public Response doGetLogFavorite(@PathParam("id") String id) throws IOException {
    	if(!(hrequest.getRemoteAddr()).equals("127.0.0.1") && Validation.CheckUser(hrequest,hresponse)!=1)
    	{
    		return Response.status(Response.Status.UNAUTHORIZED).build();
    	}
    	
    	// A non-numeric id throws NumberFormatException here, before any query runs.
    	int favID = Integer.parseInt(id);
    	JSONArray result = new JSONArray();
    	ResultSet rs = JdbcHelper.query("GetLogFavorite", favID);
    	
		ResponseBuilder rb;
		try{
			if(rs.next()){
				result.add(rs.getInt("FavoriteID"));
				result.add(rs.getString("FavoriteName"));
				result.add(rs.getString("Description"));
				result.add(rs.getString("LogFilters"));
			}
			
	    	rb = Response.status(Response.Status.OK).entity(result.toString());
		}catch(SQLException e){
			e.printStackTrace();
			rb = Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getMessage());
		}finally{
    		JdbcHelper.closeResultSet(rs);
    	}

    	return rb.build();
    }
    
    @DELETE
    @Path("/log_favorite/{id}")
    @Produces (MediaType.APPLICATION_JSON)
    public Response doDeleteLogFavorite(@PathParam("id") String id) throws IOException {
    	if(!(hrequest.getRemoteAddr()).equals("127.0.0.1") && Validation.CheckUser(hrequest,hresponse)!=1)
    	{
    		return Response.status(Response.Status.UNAUTHORIZED).build();
    	}

    	
    	// Same id parsing as the single-favorite read; a non-numeric id throws before the delete.
    	int favID = Integer.parseInt(id);
    	ResponseBuilder rb;
    	// A negative update result counts as failure; zero or more returns 200.
    	if(JdbcHelper.update("DeleteLogFavorite", favID) < 0){
    		rb = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
    	}else{
    		rb = Response.status(Response.Status.OK);
    	}

    	return rb.build();
    }
    
    @POST
    @Path("/log_favorite")
    @Produces (MediaType.APPLICATION_JSON)
    public Response doAddLogFavorite(String PostData) throws IOException {
    	if(!(hrequest.getRemoteAddr()).equals("127.0.0.1") && Validation.CheckUser(hrequest,hresponse)!=1)
    	{
    		return Response.status(Response.Status.UNAUTHORIZED).build();
    	}

    	JSONObject req = JSONObject.fromObject(PostData);
    	ResponseBuilder rb;
    	// getString throws a JSONException when favoriteName, description or logFilters is
    	// missing.
    	if(JdbcHelper.update("AddLogFavorite", req.getString("favoriteName"), req.getString("description"), req.getString("logFilters")) < 0){
    		rb = Response.status(Response.Status.INTERNAL_SERVER_ERROR);
    	}else{
    		rb = Response.status(Response.Status.OK);
    	}
    	
    	return rb.build();
    }
    
    /**
     * Forwards a value search to the backend. For CLF_URLCategory it merges suggestions from the
     * URL and custom URL category columns, capped at 10 entries.
     */
    @POST
    @Path("/log_search")
    @Produces (MediaType.APPLICATION_JSON)
    public Response doLogSearch(String PostData) throws IOException{
    	if(!(hrequest.getRemoteAddr()).equals("127.0.0.1") && Validation.CheckUser(hrequest,hresponse)!=1)
    	{
    		return Response.status(Response.Status.UNAUTHORIZED).build();
    	}

    	JSONObject jsonPostData = JSONObject.fromObject(PostData);
    	
    	String column_type = jsonPostData.getString("column");
    	Response response = null;
    	int i=0;
    	try{
    		if (column_type.equals("CLF_URLCategory")){	
    			Response response1 = Util.doPost(baseURL + "/log_search", PostData);
        		JSONArray result_arr1 = JSONArray.fromObject(response1.getEntity().toString());    			
    			// Ten or more URL-category results are cut to the first 10, and the custom
    			// category is not queried.
    			if(result_arr1.size()>=10){
    				JSONArray result_arr_tmp = new JSONArray();
    				for (i=0;i<10;i++)
    				{
    					result_arr_tmp.add(result_arr1.get(i));
    				}
    				response = Response.status(Status.OK).entity(result_arr_tmp.toString()).build();    				
        		}
        		else{
        			// Only "column" is changed for the second query; every other request field is
        			// sent again as it was.
        			jsonPostData.put("column", "CLF_CustomURLCategory");
        			Response response2 = Util.doPost(baseURL + "/log_search", jsonPostData.toString());
        			JSONArray result_arr2 = JSONArray.fromObject(response2.getEntity().toString());
        			for (i=0;i<result_arr2.size();i++){
        				result_arr1.add(result_arr2.get(i));
        			};
        			// Custom results are appended after the URL ones. Example: 7 + 5 = 12 entries,
        			// so the first 10 are returned: 7 URL, then 3 custom.
        			if(result_arr1.size()<= 10){
        				response = Response.status(Status.OK).entity(result_arr1.toString()).build();    				
        			}
        			else{
        				JSONArray result_arr_tmp = new JSONArray();
        				for (i=0;i<10;i++){
        					result_arr_tmp.add(result_arr1.get(i));
        				}
        				response = Response.status(Status.OK).entity(result_arr_tmp.toString()).build();
        			}     			
        		}
    		}
    		else{
    			// Other columns are forwarded as received and the backend response is returned
    			// unchanged.
    			response = Util.doPost(baseURL + "/log_search", PostData);    			
    		}
    	}catch(Exception ex){
    		// Any failure, such as a backend body that is not a JSON array, gives a bare 500.
    		response = Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
    	}
    	
        return response;
    }
}
