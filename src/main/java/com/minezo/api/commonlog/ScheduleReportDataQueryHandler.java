/*
 * Answers a POST with a report query built from a scheduled-report request. It rewrites the
 * request's reportParam before forwarding it one or more times to the report_query URL through
 * Util.doPost. Those edits include scheduledTime becoming a weekday-to-hour table, some template
 * names being swapped, topN being raised by five and LDAPGroups getting a default. The JSON
 * replies are then reshaped according to reportTemplate and chartType. Most results are arrays of
 * rows whose last column is a count; for chartType 2 (table), helpers append a bold "Total Count"
 * row, or a "No Data" row when there are no rows. Date-based templates walk the range one local
 * calendar day at a time, and resource bundles held by each instance turn category, application
 * and field IDs into display names.
 */
package com.minezo.api.commonlog;

import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSUtil;
import com.minezo.iwss.gui.Validation;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Bound under the schedule_report_query path; the single POST method below handles every report
 * template.
 */
@Path("/schedule_report_query") 
public class ScheduleReportDataQueryHandler extends CommonlogBaseService {
	/**
	 * Built once, when the class loads, from the inherited baseURL. Every outbound query in this
	 * class is sent here, and the helpers that take a URL argument are handed this same value.
	 */
	private static String PostURL = baseURL+"/report_query";
	/**
	 * Injected per request; read for the remote address and passed with the response to
	 * Validation.CheckUser.
	 */
	@Context
	HttpServletRequest hrequest; 
	@Context 
	HttpServletResponse hresponse;
	
	final static String IWSS_INI_FILE = "/etc/iscan/intscan.ini";
	/**
	 * ResourceBundle.getBundle throws MissingResourceException when a bundle cannot be found, so a
	 * missing mapping file makes construction of this handler fail.
	 */
	private ResourceBundle rb_urlfc = ResourceBundle.getBundle("urlfcMapping");
	private ResourceBundle rb_appid = ResourceBundle.getBundle("appcMapping");
	private ResourceBundle rb_CLFDict = ResourceBundle.getBundle("CLFDict");
	private ResourceBundle rb_CLFDict2 = ResourceBundle.getBundle("CLFDictMore");
	/**
	 * Maps a field or facet type to the bundle that translates its IDs. A key being present is the
	 * only test i18nNeedTranslate makes, and CLF_MsgType, CLF_Action and CLF_Fields all share the
	 * CLFDict bundle.
	 */
	Map<String, ResourceBundle> rb_map = new HashMap<String, ResourceBundle>();
	/**
	 * Fills rb_map. This must happen before any translation helper runs, since an unregistered
	 * type is passed through untranslated.
	 */
	public ScheduleReportDataQueryHandler() {
		rb_map.put("CLF_URLCategory", rb_urlfc);
		rb_map.put("CLF_AppID", rb_appid);
		rb_map.put("CLF_MsgType", rb_CLFDict);
		rb_map.put("CLF_Action", rb_CLFDict);
		rb_map.put("CLF_Fields", rb_CLFDict);
		rb_map.put("CLF_RiskLevel", rb_CLFDict2);
	}
	/**
	 * True only for the six types registered in the constructor; for example,
	 * CLF_CustomURLCategory returns false, so its rows keep their raw names.
	 */
	private boolean i18nNeedTranslate(String type) {
		return rb_map.containsKey(type);
	}
	/**
	 * For a registered type, the ID is looked up in that type's bundle; ResourceBundle.getString
	 * throws MissingResourceException for an ID the bundle lacks, and callers let that reach their
	 * catch, which answers 500. For an unregistered type, the ID comes back unchanged.
	 */
	private String i18nID2Name(String type, String id) {
		if (rb_map.containsKey(type)) {
			return rb_map.get(type).getString(id);
		} else {
			return id;
		}
	}
	private String i18nConvertTime(String time) {
		return "";
	}
	/**
	 * Merges two lists of [name, count] rows into at most topN rows, always taking the higher
	 * count first and taking the standard category on a tie (>=). Example: urlCat counts [9,5],
	 * custom [7], topN 2: 9 is taken (i=1), then 7 beats 5 (j=1), and i+j reaches 2, so the result
	 * is [9,7]. If either list is empty, the other is returned as it stands, with no topN cut.
	 */
	private JSONArray mergeURLCategoryWithCustomURLCategory (JSONArray urlCat, JSONArray customURLCat, int topN) {
		JSONArray result = new JSONArray();
		if (urlCat.size() == 0) {
			return customURLCat;
		}
		if (customURLCat.size() == 0) {
			return urlCat;
		}
		int i = 0;
		int j = 0;
		// i+j counts the rows already taken, so all three loops stop once topN rows are in the
		// result.
		while ((i < urlCat.size()) && (j < customURLCat.size()) && (i+j < topN)) {
			if (urlCat.getJSONArray(i).getLong(1) >= customURLCat.getJSONArray(j).getLong(1)) {
				result.add(urlCat.get(i));
				i++;
			} else {
				result.add(customURLCat.get(j));
				j++;
			}
		}
		// fill up with whatever remains in either list
		while ((i < urlCat.size()) && (i+j < topN)) {
			result.add(urlCat.get(i));
			i++;
		}
		// The first loop ends either when one list runs out or when topN is reached, so at most
		// one of these two tail loops adds any rows.
		while ((j < customURLCat.size()) && (i+j < topN)) {
			result.add(customURLCat.get(j));
			j++;
		}
		return result;
	}
	/**
	 * The ini file read by checkLDAPStatus on every call; nothing is cached between requests.
	 */
	private String SystemFilePath = "/etc/iscan/intscan.ini";
	/**
	 * Returns true only when the user_identification_solution key under user-identification parses
	 * to 3. A file that cannot be read, a missing key or a non-numeric value is printed and gives
	 * false, and the group templates then answer with an empty array.
	 */
	private boolean checkLDAPStatus() {
		boolean result = false;
		try {
			IWSSINI ConfigReader = new IWSSINI(SystemFilePath);
			// Integer.parseInt throws NumberFormatException on a null or non-numeric value; the
			// catch below turns that into a false result.
			int user_identification_solution = Integer.parseInt(ConfigReader.GetKeyValue("user-identification", "user_identification_solution"));
			if (user_identification_solution == 3)
				result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println(String.format("check LDAP status result: %s", result));
		return result;
	}
	/**
	 * Converts column 1 of every row from seconds to hours rounded to two decimals, writing into
	 * the given array and returning it. Column 0, the label, is left alone, so this also works on
	 * an appended total row whose column 1 is a number.
	 */
	private JSONArray convertUnitBrowsetime(JSONArray result) {
		for (int i = 0;i < result.size();i++) {
			JSONArray item = result.getJSONArray(i);
			// Rounds by formatting with %.2f and parsing the text back. Example: 5400 becomes 1.5
			// and 100 becomes 0.03, since 100/3600 is 0.0277…
			double hours = Double.parseDouble( String.format("%.2f", item.getLong(1) / 3600.0 ) );
			item.set(1, hours);
			result.set(i,item);
		}
		return result;
	}
	/**
	 * Appends a total row that sums column 1 and then converts every row, the total included, to
	 * hours. Example: [[a,3600],[b,1800]] gives [[a,1.0],[b,0.5],[Total Count,1.5]]. An empty list
	 * gets only a "No Data" row and skips the conversion, because its column 1 is an empty string.
	 */
	private JSONArray getTotalBrowsetime(JSONArray result) {
		JSONArray totalItem = new JSONArray();
		if (result.size() == 0) {
			totalItem.add("<b>No Data</b>");
			totalItem.add("");
			result.add(totalItem);
		} else {
			long total = 0;
			for (int i=0;i<result.size();i++) {
				JSONArray item = result.getJSONArray(i);
				total += item.getLong(1);
			}
			totalItem.add("<b>Total Count</b>");
			totalItem.add(total);
			result.add(totalItem);
			result = convertUnitBrowsetime(result);
		}
		return result;
	}
	/**
	 * Same as the array overload, but the rows come from the body of a 200 reply; any other status
	 * gives a single "No Data, Error" row, so the result always has at least one row.
	 */
	private JSONArray getTotalBrowsetime(Response response) {
		JSONArray result = new JSONArray();
		JSONArray totalItem = new JSONArray();
		if (response.getStatus() == 200) {
			result = JSONArray.fromObject(response.getEntity().toString());
			if (result.size() == 0) {
				totalItem.add("<b>No Data</b>");
				totalItem.add("");
				result.add(totalItem);
			} else {
				long total = 0;
				for (int i=0;i<result.size();i++) {
					JSONArray item = result.getJSONArray(i);
					total += item.getLong(1);
				}
				totalItem.add("<b>Total Count</b>");
				totalItem.add(total);
				result.add(totalItem);
				result = convertUnitBrowsetime(result);
			}	
		} else {
			totalItem.add("<b>No Data, Error</b>");
			totalItem.add("");		
			result.add(totalItem);
		}
		return result;
	}
	/**
	 * Divides the count column by 125.0, in place. For every row but the last, that column is the
	 * last index of the first row, which assumes all data rows have the same width. The final row
	 * is always converted at column 1, matching the two-column total row the bandwidth helpers
	 * append. Example: a count of 1000 becomes 8.0.
	 */
	private JSONArray convertUnit(JSONArray result) {
		if (result.size() >0 ) {
			int len = result.getJSONArray(0).size() - 1;
			for (int i=0;i<result.size();i++) {
				JSONArray item = result.getJSONArray(i);
				if (i != (result.size() - 1)) {
					double value = item.getLong(len) / 125.0;
					item.set(len, value);
				} else {
					double value = item.getLong(1) / 125.0;
					item.set(1, value);
				}
				result.set(i,item);
			}
		}
		return result;
	}
	/**
	 * Parses a 200 reply, appends a total summing the last column of each row, and converts every
	 * row with convertUnit. An empty reply gets a "No Data" row and a non-200 reply gets a "No
	 * Data, Error" row, and neither is converted.
	 */
	private JSONArray getTotalBandwidth(Response response) {
		JSONArray result = new JSONArray();
		JSONArray totalItem = new JSONArray();
		if (response.getStatus() == 200) {
			result = JSONArray.fromObject(response.getEntity().toString());
			if (result.size() == 0) {
				totalItem.add("<b>No Data</b>");
				totalItem.add("");
				result.add(totalItem);
			} else {
				long total = 0;
				// Taken from the first row only, so all rows are summed at the same index; a
				// three-column row such as [site, category, bytes] is summed at column 2.
				int item_len = result.getJSONArray(0).size() -1;
				for (int i=0;i<result.size();i++) {
					JSONArray item = result.getJSONArray(i);
					total += item.getLong(item_len);
				}
				totalItem.add("<b>Total Count</b>");
				totalItem.add(total);
				result.add(totalItem);
				result = convertUnit(result);
			}	
		} else {
			totalItem.add("<b>No Data, Error</b>");
			totalItem.add("");		
			result.add(totalItem);
		}
		return result;
	}
	/**
	 * Array version used on two-column [name, value] rows: it sums column 1, appends the total row
	 * and converts every row with convertUnit. An empty list gets only a "No Data" row.
	 */
	private JSONArray getTotalBandwidth(JSONArray result) {
		JSONArray totalItem = new JSONArray();
		if (result.size() == 0) {
			totalItem.add("<b>No Data</b>");
			totalItem.add("");
			result.add(totalItem);
		} else {
			long total = 0;
			for (int i=0;i<result.size();i++) {
				JSONArray item = result.getJSONArray(i);
				total += item.getLong(1);
			}
			totalItem.add("<b>Total Count</b>");
			totalItem.add(total);
			result.add(totalItem);
			result = convertUnit(result);
		}
		return result;
	}
	/**
	 * Rebuilds each three-column row as [column 0 as text, column 1 translated as a
	 * CLF_URLCategory ID, column 2 as an int], so the category ID shows as its display name. The
	 * last row is copied untouched because getTotal or getTotalBandwidth has just appended the
	 * total or "No Data" row there.
	 */
	private JSONArray process_dynamic_url_list(JSONArray tmp_result) {
		JSONArray result = new JSONArray();
		for (int i=0;i<tmp_result.size();i++) {
			JSONArray arr1 = tmp_result.getJSONArray(i);
			JSONArray arr2 = new JSONArray();
			// When the input holds only the appended "No Data" row, size-1 is 0, so that single
			// row is copied and no translation is attempted.
			if (i != (tmp_result.size()-1)) {
				arr2.add(arr1.getString(0));
				arr2.add(i18nID2Name("CLF_URLCategory", arr1.getString(1)));
				arr2.add(arr1.getInt(2));
			} else {
				arr2 = arr1;
			}
			result.add(arr2);
		}
		return result;
	}
	/**
	 * Appends a row to the given array, which is also returned. For a non-empty list, the row is a
	 * total of each row's last column, with the width taken from the first row. Example:
	 * [[x,4],[y,6]] gains [Total Count,10]. An empty list gains ["<b>No Data</b>", ""].
	 */
	private JSONArray getTotal(JSONArray result) {
		JSONArray total = new JSONArray();
		if (result.size() == 0) {
			total.add("<b>No Data</b>");
			total.add("");
		} else {
			long total_cnt = 0;
			int item_len = result.getJSONArray(0).size() - 1;
			for (int i=0;i<result.size();i++) {
				JSONArray item = result.getJSONArray(i);
				total_cnt += item.getLong(item_len);
			}
			total.add("<b>Total Count</b>");
			total.add(total_cnt);
		}
		result.add(total);
		return result;
	}
	/**
	 * Response version: parses a 200 body and appends the same total or "No Data" row, while any
	 * other status yields only a "No Data, Error" row. Callers wrap the returned array in a new
	 * 200 response, so an upstream failure reaches the client as a one-row table.
	 */
	private JSONArray getTotal(Response response) {
		JSONArray result = new JSONArray();
		JSONArray total = new JSONArray();
		if (response.getStatus() == 200) {
			result = JSONArray.fromObject(response.getEntity().toString());
			if (result.size() == 0) {
				total.add("<b>No Data</b>");
				total.add("");
			} else {
				long total_cnt = 0;
				int item_len = result.getJSONArray(0).size() - 1;
				for (int i=0;i<result.size();i++) {
					JSONArray item = result.getJSONArray(i);
					total_cnt += item.getLong(item_len);
				}
				total.add("<b>Total Count</b>");
				total.add(total_cnt);
			}	
		} else {
			total.add("<b>No Data, Error</b>");
			total.add("");		
		}
		result.add(total);
		return result;
	}
	/**
	 * Returns an empty object for "0"; otherwise it returns WorkTime_Day, mapping each day key to
	 * a list of [startHour, endHour] pairs. A null time_str throws on equals, and a malformed
	 * entry throws on split or parseInt; both reach the dispatcher's catch, which answers 500.
	 */
	JSONObject process_scheduled_time_filter(String time_str) {
		/* time_str is "0" for no filter, otherwise "Day=start:end|start:end;Day=..."
		 * with start and end given in minutes.
		 * output of this function:
		 * {
		 * 		"WorkTime_Day":{
		 * 			"0":[ 
		 * 				[startHour, endHour], ...
		 * 			],
		 * 			...
		 * 		}
		 * }
		 * "0".."6": Sunday..Saturday
		 */
		JSONObject time_obj = new JSONObject();
		if (time_str.equals("0")) {
			return time_obj;
		}
		JSONObject time_obj_items = new JSONObject();
		// Entries are split on ';' and each one on '='. A day name outside Sunday..Saturday is
		// kept as its own key, and a day that appears twice keeps only its last list, because the
		// put below replaces the earlier one.
		String[] time_arr = time_str.split(";");
		for (int i=0;i<time_arr.length;i++) {
			String date = time_arr[i].split("=")[0];
			if (date.equals("Sunday")) {
				date = "0";
			} else if (date.equals("Monday")) {
				date = "1";
			} else if (date.equals("Tuesday")) {
				date = "2";
			} else if (date.equals("Wednesday")) {
				date = "3";
			} else if (date.equals("Thursday")) {
				date = "4";
			} else if (date.equals("Friday")) {
				date = "5";
			} else if (date.equals("Saturday")) {
				date = "6";
			}
			// The part after '=' is split on '|' into ranges; an entry with no '=' has no index 1
			// and throws ArrayIndexOutOfBoundsException.
			String[] time_list = time_arr[i].split("=")[1].split("\\|");
			JSONArray json_time_list = new JSONArray();
			for(int j=0;j<time_list.length;j++) {
				// A start that falls inside an hour rounds up to the next whole hour. The end
				// becomes the last hour the range touches: Monday=510:1050 gives start 510/60+1 =
				// 9 and end 1050/60 = 17, so [9,17].
				int time_start = Integer.parseInt(time_list[j].split(":")[0]);
				int time_end = Integer.parseInt(time_list[j].split(":")[1]);
				// convert minutes to hours
				if (time_start % 60 != 0) {
					time_start = time_start/60 + 1;
				} else {
					time_start = time_start/60;
				}
				if (time_end % 60 != 0) {
					// The +1 -1 cancels, so a mid-hour end keeps that partial hour: 1050 (17:30)
					// gives 17.
					time_end = time_end/60 + 1 -1;
				} else {
					// An end exactly on the hour drops that hour: 1020 (17:00) gives 16, so
					// Monday=480:1020 becomes [8,16].
					time_end = time_end/60 -1;
				}
				JSONArray temp = new JSONArray();
				temp.add(time_start);
				temp.add(time_end);
				json_time_list.add(temp);
			}
			// above is the time list for one date
			time_obj_items.put(date, json_time_list);
		}
		// With no ';' entries this branch is never reached, so the wrapper always holds at least
		// one day key here.
		time_obj.put("WorkTime_Day", time_obj_items);
		return time_obj;
	}
	/**
	 * Expects a body such as {"reportParam": {...}} whose reportParam holds at least scheduledTime
	 * and reportTemplate, and for most templates chartType. topN is also needed by the URL,
	 * application and facet templates, and timeBegin and timeEnd (seconds) by the date and trend
	 * ones. A missing key throws and comes back as 500.
	 */
	@POST
	@Produces("application/json")
	public Response doScheduleReportDataQueryHandler(String PostData) throws IOException {
		
		// Only the exact IPv4 loopback string skips the user check; any other remote address,
		// including an IPv6 loopback form, must get 1 from Validation.CheckUser or receive 401.
		if (!hrequest.getRemoteAddr().equals("127.0.0.1")) { 
			// need check for non-localhost request
			if (Validation.CheckUser(hrequest, hresponse) != 1) {
				return Response.status(Response.Status.UNAUTHORIZED).build();
			}
		}

		// Every branch below assigns this, so null is returned only if a helper itself returns
		// null.
		Response response = null;
		try {
			JSONObject jsonPostData = JSONObject.fromObject(PostData);
			JSONObject jsonReportParam = JSONObject.fromObject(jsonPostData.get("reportParam"));
			// convert scheduledTime to valid format
			JSONObject scheduled_time_filter = process_scheduled_time_filter(jsonReportParam.getString("scheduledTime"));
			jsonReportParam.remove("scheduledTime");
			jsonReportParam.put("scheduledTime", scheduled_time_filter);
			jsonPostData.put("reportParam", jsonReportParam);
			// Logs the rewritten request through IWSSUtil.UI_out_println before dispatching.
			IWSSUtil.UI_out_println(jsonPostData.toString());
			// Templates are matched with exact, case-sensitive equals in the order below; only the
			// facet branch uses a substring test, and anything unmatched is forwarded unchanged.
			String reportTemplate = jsonReportParam.getString("reportTemplate");
			
			// Pattern shared by most templates: forward once. A table (chartType 2) gets a total
			// row from getTotal(Response) and is re-sent with status 200. Any other chart type
			// returns the upstream response, status included, as it stands.
			if (reportTemplate.equals("top_malware_spyware_detection")) {
				
				response = Util.doPost(PostURL, jsonPostData.toString());
				int chartType = jsonReportParam.getInt("chartType");
				if (chartType == 2) { // Table
					JSONArray result = getTotal(response);
					response = Response.ok(result.toString()).build();
				}
	
			} else if (reportTemplate.equals("top_botnet_detection")) {
				
				response = Util.doPost(PostURL, jsonPostData.toString());
				int chartType = jsonReportParam.getInt("chartType");
				if (chartType == 2) { // Table
					JSONArray result = getTotal(response);
					response = Response.ok(result.toString()).build();
				}
				
			} else if (reportTemplate.equals("top_advanced_threats_detection")) {
				
				response = Util.doPost(PostURL, jsonPostData.toString());
				int chartType = jsonReportParam.getInt("chartType");
				if (chartType == 2) { // Table
					JSONArray result = getTotal(response);
					response = Response.ok(result.toString()).build();
				}
				
			} else if (reportTemplate.equals("top_custom_defense_apt_blocking")) {
		
				response = Util.doPost(PostURL, jsonPostData.toString());
				int chartType = jsonReportParam.getInt("chartType");
				if (chartType == 2) { // Table
					JSONArray result = getTotal(response);
					response = Response.ok(result.toString()).build();
				}
	
			} else if (reportTemplate.equals("c&c_contact_alert_count_by_date")) {
	
				// The upstream reply is a timestamp-to-count object; getcccaDateReport folds it
				// into one row per local day with a non-zero count.
				response = getcccaDateReport(PostURL, jsonPostData.toString());
				
			} else if (reportTemplate.equals("top_c&c_contact_ip_domains")) {
	
				response = Util.doPost(PostURL, jsonPostData.toString());
				int chartType = jsonReportParam.getInt("chartType");
				if (chartType == 2) { // Table
					JSONArray result = getTotal(response);
					response = Response.ok(result.toString()).build();
				}
	
			} else if (reportTemplate.equals("top_users_hosts_detected_by_c&c_contact_alert")) {
	
				response = Util.doPost(PostURL, jsonPostData.toString());
				int chartType = jsonReportParam.getInt("chartType");
				if (chartType == 2) { // Table
					JSONArray result = getTotal(response);
					response = Response.ok(result.toString()).build();
				}
	
			} else if (reportTemplate.equals("top_groups_detected_by_c&c_contact_alert")) {
	
				// Group templates need checkLDAPStatus to be true; otherwise they answer 200 with
				// an empty JSON array and send no query at all.
				if (!checkLDAPStatus()) {
					return Response.ok(new JSONArray().toString()).build();
				}
				if (!jsonReportParam.has("LDAPGroups")) {
					// With no LDAPGroups key, the query is sent with a list holding one empty
					// string.
					jsonReportParam.put("LDAPGroups", JSONArray.fromObject("['']"));
					// Writes the edited params back into jsonPostData, because the body that gets
					// posted is the serialized jsonPostData.
					jsonPostData.put("reportParam", jsonReportParam);
				}
				response = Util.doPost(PostURL, jsonPostData.toString());
				int chartType = jsonReportParam.getInt("chartType");
				if (chartType == 2) { // Table
					JSONArray result = getTotal(response);
					response = Response.ok(result.toString()).build();
				}
			
			} else if (reportTemplate.equals("top_malicious_sites_blocked")) {
	
				response = Util.doPost(PostURL, jsonPostData.toString());
				int chartType = jsonReportParam.getInt("chartType");
				if (chartType == 2) { // Table
					JSONArray result = getTotal(response);
					response = Response.ok(result.toString()).build();
				}
	
			} else if (reportTemplate.equals("top_users_blocked_by_malware_spyware")) {
	
				response = Util.doPost(PostURL, jsonPostData.toString());
				int chartType = jsonReportParam.getInt("chartType");
				if (chartType == 2) { // Table
					JSONArray result = getTotal(response);
					response = Response.ok(result.toString()).build();
				}
	
			} else if (reportTemplate.equals("top_users_blocked_by_malicious_sites")) {
	
				response = Util.doPost(PostURL, jsonPostData.toString());
				int chartType = jsonReportParam.getInt("chartType");
				if (chartType == 2) { // Table
					JSONArray result = getTotal(response);
					response = Response.ok(result.toString()).build();
				}
	
			} else if (reportTemplate.equals("top_groups_blocked_by_malware_spyware")) {
	
				if (!checkLDAPStatus()) {
					return Response.ok(new JSONArray().toString()).build();
				}
				if (!jsonReportParam.has("LDAPGroups")) {
					jsonReportParam.put("LDAPGroups", JSONArray.fromObject("['']"));
					jsonPostData.put("reportParam", jsonReportParam);
				}
				response = Util.doPost(PostURL, jsonPostData.toString());
				int chartType = jsonReportParam.getInt("chartType");
				if (chartType == 2) { // Table
					JSONArray result = getTotal(response);
					response = Response.ok(result.toString()).build();
				}
			
			} else if (reportTemplate.equals("top_groups_blocked_by_malicious_site")) {
	
				if (!checkLDAPStatus()) {
					return Response.ok(new JSONArray().toString()).build();
				}
				if (!jsonReportParam.has("LDAPGroups")) {
					jsonReportParam.put("LDAPGroups", JSONArray.fromObject("['']"));
					jsonPostData.put("reportParam", jsonReportParam);
				}
				// The incoming template name ends in "site", but the query is sent as the plural
				// "top_groups_blocked_by_malicious_sites". The rename comes after the LDAPGroups
				// default, and both edits are written back before posting.
				jsonReportParam.put("reportTemplate", "top_groups_blocked_by_malicious_sites");
				jsonPostData.put("reportParam", jsonReportParam);
				response = Util.doPost(PostURL, jsonPostData.toString());
				int chartType = jsonReportParam.getInt("chartType");
				if (chartType == 2) { // Table
					JSONArray result = getTotal(response);
					response = Response.ok(result.toString()).build();
				}
			} else if (reportTemplate.equals("malicious_sites_blocked_by_date")) {
	
				// Both date templates are split into one query per local day by getDateReport.
				response = getDateReport(PostURL, jsonPostData.toString());
				
			} else if (reportTemplate.equals("malware_spyware_detection_by_date")) {
	
				response = getDateReport(PostURL, jsonPostData.toString());
	
			} else if (reportTemplate.equals("malware_spyware_detection_trend")) {
				
				// Returns an object mapping each local midnight in the range to its summed count.
				response = getTrendReport(PostURL, jsonPostData.toString());
	
			} else if (reportTemplate.equals("top_applications_visited")) {
			
				// Application IDs are translated and the list is cut to topN in getAppReport;
				// top_applications_blocked below uses the same helper.
				response = getAppReport(PostURL, jsonPostData.toString());
				
			} else if (reportTemplate.equals("top_url_categories_visited")) {
				// Standard and custom URL categories are fetched separately and merged by count in
				// getURLReport.
				response = getURLReport(PostURL, jsonPostData.toString());
				
			} else if (reportTemplate.equals("top_sites_visited")) {
				
				// For tables the template becomes top_sites_visited_table. Rows then get a total
				// from getTotal and a translated category column from process_dynamic_url_list;
				// other chart types forward the original template.
				int chartType = jsonReportParam.getInt("chartType");
				if (chartType == 2) {
					JSONObject rp = JSONObject.fromObject( jsonPostData.get("reportParam") );
					rp.put("reportTemplate", "top_sites_visited_table");
					jsonPostData.put("reportParam", rp);
					response = Util.doPost(PostURL, jsonPostData.toString());
					JSONArray tmp_result = getTotal(response);
					JSONArray result = process_dynamic_url_list(tmp_result);
					response = Response.ok(result.toString()).build();
				} else {
					response = Util.doPost(PostURL, jsonPostData.toString());
				}
				
			} else if (reportTemplate.equals("top_users_by_requests")) {
	
				response = Util.doPost(PostURL, jsonPostData.toString());
				int chartType = jsonReportParam.getInt("chartType");
				if (chartType == 2) { // Table
					JSONArray result = getTotal(response);
					response = Response.ok(result.toString()).build();
				}
			
			} else if (reportTemplate.equals("top_groups_by_requests")) {
				if (!checkLDAPStatus()) {
					return Response.ok(new JSONArray().toString()).build();
				}
				if (!jsonReportParam.has("LDAPGroups")) {
					jsonReportParam.put("LDAPGroups", JSONArray.fromObject("['']"));
					jsonPostData.put("reportParam", jsonReportParam);
				}
				response = Util.doPost(PostURL, jsonPostData.toString());
				int chartType = jsonReportParam.getInt("chartType");
				if (chartType == 2) { // Table
					JSONArray result = getTotal(response);
					response = Response.ok(result.toString()).build();
				}
	
			} else if (reportTemplate.equals("top_url_categories_by_browse_time")) {
	
				// Merges standard and custom categories by browse time and reports hours.
				response = getBrowseTimeURLCategory(PostURL, jsonPostData.toString());
	
			} else if (reportTemplate.equals("top_sites_visited_by_browse_time")) {
				
				// Forwarded as rep_browse_time_site. A table gets a total in hours; other chart
				// types get hours on a 200 reply. A non-200 reply ends up as an empty array with
				// status 200, because result stays empty and is always wrapped in Response.ok.
				jsonReportParam.put("reportTemplate", "rep_browse_time_site");
				jsonPostData.put("reportParam", jsonReportParam);
				response = Util.doPost(PostURL, jsonPostData.toString());
				int chartType = jsonReportParam.getInt("chartType");
				JSONArray result = new JSONArray();
				if (chartType == 2) {
					result = getTotalBrowsetime(response);
				} else if (response.getStatus() == 200) {
					result = JSONArray.fromObject(response.getEntity().toString());
					result = convertUnitBrowsetime(result);
				}
				response = Response.ok(result.toString()).build();
	
			} else if (reportTemplate.equals("top_users_by_browse_time")) {
	
				// Same handling as the browse-time sites branch, without renaming the template.
				response = Util.doPost(PostURL, jsonPostData.toString());
				int chartType = jsonReportParam.getInt("chartType");
				JSONArray result = new JSONArray();
				if (chartType == 2) {
					result = getTotalBrowsetime(response);
				} else if (response.getStatus() == 200) {
					result = JSONArray.fromObject(response.getEntity().toString());
					result = convertUnitBrowsetime(result);
				}
				response = Response.ok(result.toString()).build();
	
			} else if (reportTemplate.equals("top_url_categories_by_bandwidth")) {
				// Both bandwidth helpers merge or filter the rows, cut them to topN, then divide
				// by 125.0 through convertUnit.
				response = getURLReportBandwidth(PostURL, jsonPostData.toString());
			} else if (reportTemplate.equals("top_applications_by_bandwidth")) {
				response = getAppReportBandwidth(PostURL, jsonPostData.toString());
			} else if (reportTemplate.equals("top_users_by_bandwidth")) {
	
				// A table gets a total of the last column plus conversion. Other chart types are
				// converted on a 200 reply, and a non-200 reply becomes an empty array with status
				// 200.
				response = Util.doPost(PostURL, jsonPostData.toString());
				int chartType = jsonReportParam.getInt("chartType");
				JSONArray result = new JSONArray();
				if (chartType == 2) {
					result = getTotalBandwidth(response);
				} else {
					if (response.getStatus() == 200) {
						result = JSONArray.fromObject(response.getEntity().toString());
						result = convertUnit(result);
					}
				}
				response = Response.ok(result.toString()).build();
				
			} else if (reportTemplate.equals("top_groups_by_bandwidth")) {
	
				// Group version of the bandwidth branch: the LDAP gate and LDAPGroups default come
				// first, then the same total and conversion rules.
				if (!checkLDAPStatus()) {
					return Response.ok(new JSONArray().toString()).build();
				}
				if (!jsonReportParam.has("LDAPGroups")) {
					jsonReportParam.put("LDAPGroups", JSONArray.fromObject("['']"));
					jsonPostData.put("reportParam", jsonReportParam);
				}
				response = Util.doPost(PostURL, jsonPostData.toString());
				int chartType = jsonReportParam.getInt("chartType");
				JSONArray result = new JSONArray();
				if (chartType == 2) { // Table
					result = getTotalBandwidth(response);
				} else {
					if (response.getStatus() == 200) {
						result = JSONArray.fromObject(response.getEntity().toString());
						result = convertUnit(result);
					}
				}
				response = Response.ok(result.toString()).build();
				
			} else if (reportTemplate.equals("top_sites_by_bandwidth")) {
	
				// For tables the template becomes top_sites_by_bandwidth_table. The total is taken
				// from the last column and every row is converted before the category column is
				// translated, so the total row stays in a form process_dynamic_url_list copies
				// untouched.
				int chartType = jsonReportParam.getInt("chartType");
				JSONArray result = new JSONArray();
				if (chartType == 2) {
					JSONObject rp = JSONObject.fromObject( jsonPostData.get("reportParam") );
					rp.put("reportTemplate", "top_sites_by_bandwidth_table");
					jsonPostData.put("reportParam", rp);
					response = Util.doPost(PostURL, jsonPostData.toString());
					JSONArray tmp_result = getTotalBandwidth(response);
					result = process_dynamic_url_list(tmp_result);
				} else {
					response = Util.doPost(PostURL, jsonPostData.toString());
					if (response.getStatus() == 200) {
						result = JSONArray.fromObject(response.getEntity().toString());
						result = convertUnit(result);
					}
				}
				response = Response.ok(result.toString()).build();
				
				
			} else if (reportTemplate.equals("top_url_categories_blocked")) {
	
				// Uses the blocked-category query pair, with IDs translated and the merged list
				// cut to topN.
				response = getURLReportPolicyEnforcement(PostURL, jsonPostData.toString());
	
			} else if (reportTemplate.equals("top_applications_blocked")) {
			
				response = getAppReport(PostURL, jsonPostData.toString());
	
			} else if (reportTemplate.equals("top_users_enforced")) {
	
				response = Util.doPost(PostURL, jsonPostData.toString());
				int chartType = jsonReportParam.getInt("chartType");
				if (chartType == 2) { // Table
					JSONArray result = getTotal(response);
					response = Response.ok(result.toString()).build();
				}
					
			} else if (reportTemplate.equals("top_groups_enforced")) {
	
				// Unlike most of the count branches, a non-table reply that is not 200 comes back
				// as an empty array with status 200, not as the upstream response.
				if (!checkLDAPStatus()) {
					return Response.ok(new JSONArray().toString()).build();
				}
				if (!jsonReportParam.has("LDAPGroups")) {
					jsonReportParam.put("LDAPGroups", JSONArray.fromObject("['']"));
					jsonPostData.put("reportParam", jsonReportParam);
				}
				response = Util.doPost(PostURL, jsonPostData.toString());
				int chartType = jsonReportParam.getInt("chartType");
				JSONArray result = new JSONArray();
				if (chartType == 2) { // Table
					result = getTotal(response);
				} else {
					if (response.getStatus() == 200) {
						result = JSONArray.fromObject(response.getEntity().toString());
					}
				}
				response = Response.ok(result.toString()).build();
				
			} else if (reportTemplate.equals("top_sites_blocked")) {
	
				response = Util.doPost(PostURL, jsonPostData.toString());
				int chartType = jsonReportParam.getInt("chartType");
				if (chartType == 2) { // Table
					JSONArray result = getTotal(response);
					response = Response.ok(result.toString()).build();
				}
						
			} else if (reportTemplate.equals("top_dlp_templates_blocked_by_requests")) {
	
				response = Util.doPost(PostURL, jsonPostData.toString());
				int chartType = jsonReportParam.getInt("chartType");
				if (chartType == 2) { // Table
					JSONArray result = getTotal(response);
					response = Response.ok(result.toString()).build();
				}
							
			} else if (reportTemplate.equals("top_blocked_users")) {
	
				response = Util.doPost(PostURL, jsonPostData.toString());
				int chartType = jsonReportParam.getInt("chartType");
				if (chartType == 2) { // Table
					JSONArray result = getTotal(response);					
					response = Response.ok(result.toString()).build();
				}
						
			} else if (reportTemplate.equals("top_blocked_groups")) {
	
				// Same gate, default and empty-array rule as top_groups_enforced.
				if (!checkLDAPStatus()) {
					return Response.ok(new JSONArray().toString()).build();
				}
				if (!jsonReportParam.has("LDAPGroups")) {
					jsonReportParam.put("LDAPGroups", JSONArray.fromObject("['']"));
					jsonPostData.put("reportParam", jsonReportParam);
				}
				response = Util.doPost(PostURL, jsonPostData.toString());
				int chartType = jsonReportParam.getInt("chartType");
				JSONArray result = new JSONArray();
				if (chartType == 2) { // Table
					result = getTotal(response);
				} else {
					if (response.getStatus() == 200) {
						result = JSONArray.fromObject(response.getEntity().toString());
					}
				}
				response = Response.ok(result.toString()).build();
						
			} else if (reportTemplate.equals("most_violation_for_access_quota_control_policy")) {
	
				response = Util.doPost(PostURL, jsonPostData.toString());
				int chartType = jsonReportParam.getInt("chartType");
				if (chartType == 2) { // Table
					JSONArray result = getTotal(response);
					response = Response.ok(result.toString()).build();
				}
							
			} else if (reportTemplate.equals("most_violation_for_applets_and_activex_policy")) {
	
				response = Util.doPost(PostURL, jsonPostData.toString());
				int chartType = jsonReportParam.getInt("chartType");
				if (chartType == 2) { // Table
					JSONArray result = getTotal(response);
					response = Response.ok(result.toString()).build();
				}
						
			} else if (reportTemplate.equals("most_violation_for_http_inspection_policy")) {
	
				response = Util.doPost(PostURL, jsonPostData.toString());
				int chartType = jsonReportParam.getInt("chartType");
				if (chartType == 2) { // Table
					JSONArray result = getTotal(response);
					response = Response.ok(result.toString()).build();
				}				
			} else if (reportTemplate.equals("most_violation_for_url_filtering_policy")) {
	
				response = Util.doPost(PostURL, jsonPostData.toString());
				int chartType = jsonReportParam.getInt("chartType");
				if (chartType == 2) { // Table
					JSONArray result = getTotal(response);
					response = Response.ok(result.toString()).build();
				}						
			} else if (reportTemplate.equals("most_violation_for_application_control_policy")) {
	
				response = Util.doPost(PostURL, jsonPostData.toString());
				int chartType = jsonReportParam.getInt("chartType");
				if (chartType == 2) { // Table
					JSONArray result = getTotal(response);
					response = Response.ok(result.toString()).build();
				}							
			} else if (reportTemplate.equals("most_violation_for_data_loss_prevention_policy")) {
	
				response = Util.doPost(PostURL, jsonPostData.toString());
				int chartType = jsonReportParam.getInt("chartType");
				if (chartType == 2) { // Table
					JSONArray result = getTotal(response);
					response = Response.ok(result.toString()).build();
				}								
			} else if (reportTemplate.equals("most_violation_for_http_malware_scan_policy")) {
	
				response = Util.doPost(PostURL, jsonPostData.toString());
				int chartType = jsonReportParam.getInt("chartType");
				if (chartType == 2) { // Table
					JSONArray result = getTotal(response);
					response = Response.ok(result.toString()).build();
				}			
			} else if (reportTemplate.equals("top_users_by_bot_net_detection")) {
	
				response = Util.doPost(PostURL, jsonPostData.toString());
				int chartType = jsonReportParam.getInt("chartType");
				if (chartType == 2) { // Table
					JSONArray result = getTotal(response);
					response = Response.ok(result.toString()).build();
				}						
			} else if (reportTemplate.equals("top_users_by_http_inspection")) {
	
				response = Util.doPost(PostURL, jsonPostData.toString());
				int chartType = jsonReportParam.getInt("chartType");
				if (chartType == 2) { // Table
					JSONArray result = getTotal(response);
					response = Response.ok(result.toString()).build();
				}
							
			} else if (reportTemplate.equals("activity_level_by_days")) {
				// Sends two trend queries, activity_level_http_by_hours and then
				// activity_level_https_by_hours, each with reportTemplate replaced before posting.
				// Each reply must be a JSON object of day timestamps to counts. A failed trend
				// call returns a 500 with no entity, so toString throws here and the outer catch
				// answers 500.
				jsonPostData.remove("reportParam");
				jsonReportParam.remove("reportTemplate");
				jsonReportParam.put("reportTemplate", "activity_level_http_by_hours");
				jsonPostData.put("reportParam", jsonReportParam);
				response = getTrendReport(PostURL, jsonPostData.toString());
				JSONObject http_data = JSONObject.fromObject(response.getEntity().toString());
				
				jsonPostData.remove("reportParam");
				jsonReportParam.remove("reportTemplate");
				jsonReportParam.put("reportTemplate", "activity_level_https_by_hours");
				jsonPostData.put("reportParam", jsonReportParam);
				response = getTrendReport(PostURL, jsonPostData.toString());
				JSONObject https_data = JSONObject.fromObject(response.getEntity().toString());
				
				int chartType = jsonReportParam.getInt("chartType");
				// chartType 5 returns both objects under "http" and "https". chartType 2 builds a
				// two-count table, and any other chart type returns the https trend response from
				// the last call.
				if (5 == chartType) {
					// return http and https data in one object
					JSONObject http_https_data = new JSONObject();
					http_https_data.put("http", http_data);
					http_https_data.put("https", https_data);
					response = Response.ok(http_https_data.toString()).build();
				} else if (2 == chartType) {
					response = getTotalForMultiTrend(http_data, https_data);
				}
				
			} else if (reportTemplate.equals("total_traffic_by_days")) {
				// A table gets per-day rows with a total from getTotalFromTime; other chart types
				// get the day-keyed trend object.
				int chartType = jsonReportParam.getInt("chartType");
				if (2 == chartType) {
					response = getTotalFromTime(PostURL, jsonPostData.toString());
				} else {
					response = getTrendReport(PostURL, jsonPostData.toString());
				}
			} else if (reportTemplate.indexOf("facet_") >= 0 && reportTemplate.indexOf("facet_total_") <0 ) {
				response = Util.doPost(PostURL, jsonPostData.toString());
				// topN is used only to cap the merged URL category list below; the other facets
				// keep every row the server sent.
				int topN= jsonReportParam.getInt("topN");
				if (response.getStatus() == 200) {
					// The body is an object from facet name to rows of [id, count]. Facets
					// registered in rb_map are rebuilt with a translated id and the count, and
					// only the first two columns are kept.
					JSONObject facets = JSONObject.fromObject(response.getEntity().toString());
					JSONObject facets2 = new JSONObject();
					Iterator facet_keys = facets.keys();
					while (facet_keys.hasNext()) {
						String facetName = facet_keys.next().toString();
						JSONArray facetData = JSONArray.fromObject(facets.get(facetName));
						JSONArray facetNewData = new JSONArray();
						if (i18nNeedTranslate(facetName)) {
							for (int i=0;i<facetData.size();i++) {
								JSONArray facetRow = facetData.getJSONArray(i);
								JSONArray newRow = new JSONArray();
								newRow.add(i18nID2Name(facetName, facetRow.get(0).toString()));
								newRow.add(facetRow.get(1));
								facetNewData.add(newRow);
							}
							facets2.put(facetName, facetNewData);
						} else {
							facets2.put(facetName, facetData);
						}
					}	
					// When both category facets are present, the custom list is merged into
					// CLF_URLCategory by count, capped at topN, and its own key is removed.
					if (facets2.has("CLF_URLCategory") && facets2.has("CLF_CustomURLCategory")) {
						JSONArray cat = mergeURLCategoryWithCustomURLCategory((JSONArray)(facets2.get("CLF_URLCategory")), 
								(JSONArray)(facets2.get("CLF_CustomURLCategory")), topN);
						facets2.put("CLF_URLCategory", cat);
						facets2.remove("CLF_CustomURLCategory");
					}
					// Adds CLF_Fields, mapping each remaining facet name to its CLFDict display
					// name. A facet name absent from that bundle throws, and the request answers
					// 500.
					JSONObject i18n_facet_name = new JSONObject();
					facet_keys = facets2.keys();
					while(facet_keys.hasNext()) {
						String facetName = facet_keys.next().toString();
						i18n_facet_name.put(facetName, i18nID2Name("CLF_Fields", facetName));
					}
					if (i18n_facet_name.size() > 0) {
						facets2.put("CLF_Fields", i18n_facet_name);
					}
					// Only a 200 reply is rebuilt; any other status is returned as the upstream
					// response.
					response = Response.ok(facets2.toString()).build();
				}
			} else {
				// Templates not listed above are forwarded with only the scheduledTime rewrite.
				response = Util.doPost(PostURL, jsonPostData.toString());
			}
		} catch (Exception ex)  {
			// Any parse, lookup or upstream error in the branches above ends here as a 500 with no
			// body.
			ex.printStackTrace();
			response = Response.serverError().build();
		}
		return response;	
	}
	/**
	 * Splits the range into local days, starting at the midnight on or before timeBegin, and sends
	 * one query per day for [midnight, next midnight). Each day that returns rows adds a date
	 * header row, those rows, and a Total Count row summing column 1. Example: timeBegin Monday
	 * 15:00 and timeEnd Wednesday 10:00 query Mon, Tue and all of Wed, because Wed 00:00 is still
	 * before timeEnd. Days with no rows or a non-200 reply add nothing.
	 */
	private Response getDateReport(String URL, String PostData) {
		Response response = null;
		try {
			JSONObject jsonPostData = JSONObject.fromObject(PostData);
			JSONObject jsonReportParam = JSONObject.fromObject(jsonPostData.get("reportParam"));
			long timeBegin = jsonReportParam.getLong("timeBegin");
			long timeEnd = jsonReportParam.getLong("timeEnd");
			
			//If timeBegin is not the beginning of a day, need to set to the beginning of a day.
			Calendar caBegin = Calendar.getInstance();
			// Request times are seconds, while Calendar works in milliseconds; truncation happens
			// in the default time zone.
			caBegin.setTimeInMillis(timeBegin*1000);
			caBegin.set(Calendar.SECOND, 0);
			caBegin.set(Calendar.MINUTE, 0);
			caBegin.set(Calendar.HOUR_OF_DAY, 0);
		
			Calendar caEnd = Calendar.getInstance();
			// caEnd starts equal to caBegin, and after each pass caBegin is moved to caEnd, so
			// both hold the same day when the next day is computed.
			caEnd.setTimeInMillis(caBegin.getTimeInMillis());
			
			JSONArray result = new JSONArray();
			while (caBegin.getTimeInMillis()/1000 < timeEnd ) {
				jsonReportParam.put("timeBegin", caBegin.getTimeInMillis()/1000);
				// Calendar is lenient by default, so day-of-year + 1 on the last day of a year
				// rolls into the next year. The step also keeps local midnight across
				// daylight-saving changes, where adding a fixed 86400 seconds would not.
				caEnd.set(Calendar.DAY_OF_YEAR, (caBegin.get(Calendar.DAY_OF_YEAR)+1));
				jsonReportParam.put("timeEnd", caEnd.getTimeInMillis()/1000);
				jsonPostData.put("reportParam", jsonReportParam);
				response = Util.doPost(PostURL, jsonPostData.toString());
				if (response.getStatus() == 200) {
					JSONArray responseList = JSONArray.fromObject(response.getEntity().toString());
					if (responseList.size() > 0) {
						JSONArray item = new JSONArray();
						// Header row for the day: the local yyyy/MM/dd date in a coloured,
						// underlined font tag, with an empty count cell.
						item.add("<font color=\"#0080ff\"><u>"+UTCtimestamp2localDateString(caBegin.getTimeInMillis()/1000)+"</u></font>");
						item.add("");
						result.add(item);
						long totalCount = 0;
						for (int i = 0; i < responseList.size(); i++) {
							item = responseList.getJSONArray(i);
							result.add(item);
							// Column 1 of each row is summed for that day only; there is no grand
							// total across days.
							totalCount += item.getLong(1);
						}
						item = new JSONArray();
						item.add("<b>Total Count</b>");
						item.add(totalCount);
						result.add(item);
					}
				}
				caBegin.setTimeInMillis(caEnd.getTimeInMillis());	
			}
			// The client always gets at least one row.
			if (result.size() == 0) {
				JSONArray totalItem = new JSONArray();
				totalItem.add("<b>No Data</b>");
				totalItem.add("");
				result.add(totalItem);
			}
			response = Response.ok(result.toString()).build();
		} catch (Exception ex) {
			// Errors are logged, not printed, and the client gets a 500 with no body.
			IWSSUtil.UI_out_println(ex.toString());
			response = Response.serverError().build();
		}
		return response;
	}
	/**
	 * Sends one query for the whole range. The reply is an object of timestamp to count. Every
	 * local midnight in the range is seeded with 0, then each reply timestamp is folded onto its
	 * own day's midnight, so several timestamps on one day add up. Example: 3 at 09:00 and 4 at
	 * 18:00 on the same day give that day 7. Only days with a count above 0 become [yyyy/MM/dd,
	 * count] rows, and a non-200 reply is returned as it came.
	 */
	private Response getcccaDateReport(String URL, String PostData) {
		Response response = null;
		try {
			// The query is sent with the body as received, before the range is parsed from it.
			response = Util.doPost(PostURL, PostData);
			JSONObject jsonPostData = JSONObject.fromObject(PostData);
			JSONObject jsonReportParam = JSONObject.fromObject(jsonPostData.get("reportParam"));
			long timeBegin = jsonReportParam.getLong("timeBegin");
			long timeEnd = jsonReportParam.getLong("timeEnd");
			Calendar ca = Calendar.getInstance();
			ca.setTimeInMillis(timeBegin*1000);
			ca.set(Calendar.SECOND, 0);
			ca.set(Calendar.MINUTE, 0);
			ca.set(Calendar.HOUR_OF_DAY, 0);
			if (response.getStatus() == 200) {
				JSONObject resultObject = new JSONObject();
				//initialize resultObject with time range
				while (ca.getTimeInMillis()/1000 < timeEnd) {
					// The seed fixes which days exist. Reply timestamps outside the range are
					// still added below as new keys.
					resultObject.put(Long.toString(ca.getTimeInMillis()/1000), 0);
					ca.set(Calendar.DAY_OF_YEAR, (ca.get(Calendar.DAY_OF_YEAR)+1));
				}
				JSONObject responseList = JSONObject.fromObject(response.getEntity().toString());
				IWSSUtil.UI_out_println(responseList.toString());
				
				//accumulate duplicated date. 
				Iterator<?> it = responseList.keys();
				while(it.hasNext()) {
					String key = (String)it.next();
					long value = responseList.getLong(key);
					long timestamp = Long.parseLong(key);
					ca.setTimeInMillis(timestamp*1000);
					ca.set(Calendar.SECOND, 0);
					ca.set(Calendar.MINUTE, 0);
					ca.set(Calendar.HOUR_OF_DAY, 0);
					timestamp = ca.getTimeInMillis()/1000;
					String datetimestamp = Long.toString(timestamp); 
					// Sums counts that land on the same local day; a day first seen in the reply
					// starts from its own value.
					if (resultObject.has(datetimestamp)) {
						value = resultObject.getLong(datetimestamp) + value;
						resultObject.put(datetimestamp, value);
					} else {
						resultObject.put(datetimestamp, value);
					}
				}
				IWSSUtil.UI_out_println(resultObject.toString());
				
				JSONArray resultArray = new JSONArray();
				it = resultObject.keys();
				while(it.hasNext()) {
					String key = (String)it.next();
					long value = resultObject.getLong(key);
					// Seeded days that stay at 0 are left out, so an empty reply gives an empty
					// array.
					if (value > 0) {
						JSONArray temp = new JSONArray();
						temp.add(UTCtimestamp2localDateString(Long.parseLong(key)));
						temp.add(value);
						resultArray.add(temp);
					}
				}
				response = Response.ok(resultArray.toString()).build();
			}
		} catch (Exception ex) {
			IWSSUtil.UI_out_println(ex.toString());
			response = Response.serverError().build();
		}
		return response;
	}
	/**
	 * Formats a seconds timestamp as a yyyy/MM/dd date in the default time zone. DateFormat.format
	 * accepts the resulting millisecond Number, and a new formatter per call is used because
	 * SimpleDateFormat is not thread-safe. A null argument throws on unboxing.
	 */
	public String UTCtimestamp2localDateString(Long UTCtimestamp) {
    	SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
    	return format.format(UTCtimestamp*1000);
    }
	public String UTCtimestamp2localDateTimeString(Long UTCtimestamp) {
		// Same conversion, but at hour precision: the minutes are the literal "00" in the pattern,
		// so 14:37 shows as "14:00".
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:00");
    	return format.format(UTCtimestamp*1000);
	}
	/**
	 * Builds time labels from the hour of timeBegin up to timeEnd: hourly when the range is at
	 * most 432000 seconds (five days), daily otherwise. Each data timestamp is cut to its hour and
	 * placed only where its label matches exactly. In daily mode the labels keep timeBegin's hour,
	 * so only counts at that hour of day are placed. Any chartType other than 4 or 2 returns null.
	 */
	private Response prepareStackChartData(String PostData, JSONObject data, int chartType) {
		/*
		 * PostData is the data posted to commonlog; it supplies the time range.
		 * data maps each stack key to {timestamp: count}, e.g. {"CLF_AS": {"<ts>": 72449, ...}, ...}
		 * 
		 * output:
		 * 	chartType 4: {"catSet": [time labels], "dataSet": [{"name": key, "data": [counts per time label]}, ...]}
		 * 	chartType 2: rows of [time label, count per key..., row total]
		 * 
		 * ranges longer than five days are bucketed daily, otherwise hourly.
		 */
		Response response = null;		
		
		try {			
			IWSSUtil.UI_out_println("The orig data for stack bar is:");
			IWSSUtil.UI_out_println(data.toString());
			JSONObject jsonPostData = JSONObject.fromObject(PostData);
			JSONObject jsonReportParam = JSONObject.fromObject(jsonPostData.get("reportParam"));
			long timeBegin = jsonReportParam.getLong("timeBegin");
			long timeEnd = jsonReportParam.getLong("timeEnd");
			int flag = 0; // means hourly
			// The comparison is strict, so a range of exactly 432000 seconds stays hourly and
			// yields 120 labels.
			if (timeEnd - timeBegin > 5 * 24* 3600) {
				flag = 1; // means daily
			}
			Calendar ca = Calendar.getInstance();
			ca.setTimeInMillis(timeBegin*1000);
			ca.set(Calendar.SECOND, 0);
			ca.set(Calendar.MINUTE, 0);
		
			String time;
			// result4 for the stack chart, result2 for the table
			JSONObject result4 = new JSONObject();
			JSONArray result2 = new JSONArray();
			
			JSONArray catSet = new JSONArray();
			if (flag == 0) {
				//set result.category
				while (ca.getTimeInMillis()/1000 < timeEnd) {			
					time = UTCtimestamp2localDateTimeString(ca.getTimeInMillis()/1000);
					catSet.add(time);
					// Calendar's lenient setting rolls hour 24 into the next day, so the labels
					// continue across midnight.
					ca.set(Calendar.HOUR_OF_DAY, ca.get(Calendar.HOUR_OF_DAY)+1);
				}
			} else if (flag == 1) {
				while (ca.getTimeInMillis()/1000 < timeEnd) {
					time = UTCtimestamp2localDateTimeString(ca.getTimeInMillis()/1000);
					catSet.add(time);
					ca.set(Calendar.DAY_OF_YEAR, (ca.get(Calendar.DAY_OF_YEAR)+1));
				}
			}
			result4.put("catSet", catSet);
			
			// for stack chart
			Iterator<?> it = data.keys();
			JSONObject stackItems = new JSONObject();
			String key,key2;
			JSONArray nums;
			int timeListLen = catSet.size();
			
			if (chartType == 4) {
				JSONArray dataSet = new JSONArray();
				// {"name":"", "data":[1,2,43,5]}
				while (it.hasNext()) {
					JSONObject item = new JSONObject();
					key = (String)it.next();       // name of the stack key, i.e., Malware/Spyware
					item.put("name", key);
					nums = new JSONArray();
					// Each series starts with one zero per label, so labels with no data still
					// show as 0.
					for (int i=0;i<timeListLen;i++) {
						nums.add(0);
					}
					stackItems = JSONObject.fromObject(data.get(key));
					Iterator<?> tmp_it = stackItems.keys();
					while (tmp_it.hasNext()) {
						key2 = (String)tmp_it.next();
						long ts = Long.parseLong(key2);
						long count = stackItems.getLong(key2);
						ca.setTimeInMillis(ts*1000);
						ca.set(Calendar.SECOND, 0);
						ca.set(Calendar.MINUTE, 0);
						String tmpTime = UTCtimestamp2localDateTimeString(ca.getTimeInMillis()/1000);
						int ts_index = catSet.indexOf(tmpTime);
						if (ts_index != -1) {
							// set, not add: a later timestamp with the same hour label replaces
							// the earlier count instead of summing with it.
							nums.set(ts_index, count);
						}
					}
					item.put("data", nums);
					dataSet.add(item);
				}
				result4.put("dataSet", dataSet);
				IWSSUtil.UI_out_println("The post data to schedule report for stack column:");
				IWSSUtil.UI_out_println(result4.toString());
				response = Response.ok(result4.toString()).build();
				
			} else if (chartType == 2) {
				// for stack table
				// each row: [time label, count per key..., total]
				
				int colSize = data.size();
				// Each table row holds the label, one column per data key and a final total
				// column, all starting at 0; colSize+1 is the index of the total column.
				for (int i=0;i<timeListLen;i++) {
					JSONArray item = new JSONArray();
					item.add(catSet.get(i));
					for (int j=0;j<colSize;j++) {
						item.add(0);
					}
					item.add(0); // add one more column for sum/total
					result2.add(item);
				}
				
				// Key columns start at 1 and follow the iteration order of data's keys, one column
				// per key.
				int offset = 1;
				
				while (it.hasNext()) {
					key = (String)it.next();       // CLF_AS, for example
					stackItems = JSONObject.fromObject(data.get(key));
					Iterator<?> tmp_it = stackItems.keys();
					while (tmp_it.hasNext()) {
						key2 = (String)tmp_it.next();
						long ts = Long.parseLong(key2);
						long count = stackItems.getLong(key2);
						ca.setTimeInMillis(ts*1000);
						ca.set(Calendar.SECOND, 0);
						ca.set(Calendar.MINUTE, 0);
						String tmpTime = UTCtimestamp2localDateTimeString(ca.getTimeInMillis()/1000);
						int ts_index = catSet.indexOf(tmpTime);
						if (ts_index != -1) {
							// The key's column takes the count, and the row total grows by the
							// same count.
							result2.getJSONArray(ts_index).set(offset, count);
							int tc = result2.getJSONArray(ts_index).getInt(colSize+1);
							tc += count;
							result2.getJSONArray(ts_index).set(colSize+1,tc);
						}
					}
					offset += 1;
				}
				IWSSUtil.UI_out_println("The post data to schedule report for stack column:");
				IWSSUtil.UI_out_println(result2.toString());
				response = Response.ok(result2.toString()).build();
			}
			
		} catch (Exception ex) {
			// Failures here give a 500 without logging.
			response = Response.serverError().build();
		}
		
		return response;
		
	}
	/**
	 * Makes one row per key of obj1: [date, obj1 count, obj2 count]. obj2 must hold every key obj1
	 * has, or getLong throws and the caller answers 500. Rows where both counts are 0 are dropped,
	 * but their values still go into the Total Count row appended with both sums.
	 */
	private Response getTotalForMultiTrend(JSONObject obj1, JSONObject obj2) {
		Response response = null;
		JSONArray result_array = new JSONArray();
		int total1 = 0;
		int total2 = 0;
		Iterator<?> it = obj1.keys();
		while(it.hasNext()) {
			JSONArray item = new JSONArray();
			String key = (String)it.next();
			long time = Long.parseLong(key);
			String time_str = UTCtimestamp2localDateString(time);
			long obj1_count = obj1.getLong(key);
			long obj2_count = obj2.getLong(key);
			item.add(time_str);
			item.add(obj1_count);
			item.add(obj2_count);
			result_array.add(item);
		}
		// remove items with 0 count, from the end loop
		for (int i=result_array.size()-1;i>=0;i--) {
			JSONArray temp_item = JSONArray.fromObject(result_array.get(i));
			long c1 = temp_item.getLong(1);
			long c2 = temp_item.getLong(2);
			total1 += c1;
			total2 += c2;
			if (0 == c1 && 0 == c2) {
				// Removing while walking backward leaves the indexes still to be visited
				// unchanged.
				result_array.remove(i);
			}
		}
		JSONArray total_traffic = new JSONArray();
		total_traffic.add("<b>Total Count</b>");
		total_traffic.add(total1);
		total_traffic.add(total2);
		result_array.add(total_traffic);
		response = Response.ok(result_array.toString()).build();
		return response;
	}
	/**
	 * Unlike the other helpers, this one posts to its URL argument. It seeds one [yyyy/MM/dd, 0]
	 * row per local day in the range, with the matching midnight key at the same index in
	 * timeArray. Reply counts are summed into their day, counts for days outside the range are
	 * ignored, and zero-count days are removed before getTotal appends the total. A non-200 reply
	 * is returned unchanged.
	 */
	private Response getTotalFromTime(String URL, String PostData) {
		Response response = null;
		try {
			response = Util.doPost(URL, PostData);
			JSONObject jsonPostData = JSONObject.fromObject(PostData);
			JSONObject jsonReportParam = JSONObject.fromObject(jsonPostData.get("reportParam"));
			long timeBegin = jsonReportParam.getLong("timeBegin");
			long timeEnd = jsonReportParam.getLong("timeEnd");
			Calendar ca = Calendar.getInstance();
			ca.setTimeInMillis(timeBegin*1000);
			ca.set(Calendar.SECOND, 0);
			ca.set(Calendar.MINUTE, 0);
			ca.set(Calendar.HOUR_OF_DAY, 0);
			JSONArray timeArray = new JSONArray();
			JSONArray resultArray = new JSONArray();
			if (200 == response.getStatus()) {
				while (ca.getTimeInMillis()/1000 < timeEnd) {
					JSONArray result_item = new JSONArray();
					String time = UTCtimestamp2localDateString(ca.getTimeInMillis()/1000);
					timeArray.add(Long.toString(ca.getTimeInMillis()/1000));
					result_item.add(time);
					result_item.add(0);
					resultArray.add(result_item);
					ca.set(Calendar.DAY_OF_YEAR, (ca.get(Calendar.DAY_OF_YEAR)+1));
				}
				JSONObject respList = JSONObject.fromObject( response.getEntity().toString() );
				IWSSUtil.UI_out_println("The trend data from commonlog");
				IWSSUtil.UI_out_println(respList.toString());
				Iterator<?> it = respList.keys();
				while(it.hasNext()) {
					String key = (String)it.next();
					long ts = Long.parseLong(key);
					long count = respList.getLong(key);
					ca.setTimeInMillis(ts*1000);
					ca.set(Calendar.SECOND, 0);
					ca.set(Calendar.MINUTE, 0);
					ca.set(Calendar.HOUR_OF_DAY, 0);
					String datetimestamp = Long.toString( ca.getTimeInMillis()/1000 );
					// timeArray holds the midnight keys as strings, so the lookup uses the string
					// form of the truncated timestamp.
					int ts_index = timeArray.indexOf(datetimestamp);
					if (ts_index != -1) {
						// should found the item with this time in resultArray
						// find the corresponding time
						JSONArray time_temp = JSONArray.fromObject(resultArray.get(ts_index));
						String time_str = time_temp.getString(0);
						Long currentCount = time_temp.getLong(1) + count;
						// now set new name count pair
						JSONArray result_item = new JSONArray();
						result_item.add(time_str);
						result_item.add(currentCount);
						resultArray.set(ts_index, result_item);
					}
				}
				// remove item with count 0, from the end
				for (int i=resultArray.size()-1;i>=0;i--) {
					JSONArray item = JSONArray.fromObject(resultArray.get(i));
					Long item_count = item.getLong(1);
					if (0 == item_count) {
						// Removing from the end keeps the indexes of rows not yet checked valid;
						// if every day is 0, the list ends up empty.
						resultArray.remove(i);
					}
				}
				response = Response.ok(resultArray.toString()).build();
				// Wrapping the rows in a 200 response lets getTotal(Response) append the total. An
				// empty list gets "No Data" instead of "No Data, Error".
				JSONArray total_result = getTotal(response);
				response = Response.ok(total_result.toString()).build();
			}
		} catch (Exception ex) {
			response = Response.serverError().build();
		}
		return response;
	}
	/**
	 * Sends one query and, on a 200 reply, returns an object mapping every local midnight from
	 * timeBegin's day up to timeEnd to the summed counts of the reply timestamps that fall on that
	 * day. Days with no data stay 0, and reply timestamps outside the range are dropped by the has
	 * check. A non-200 reply is returned as it came.
	 */
	private Response getTrendReport(String URL, String PostData) {
		Response response = null;
		try {
			response = Util.doPost(PostURL, PostData);
			JSONObject jsonPostData = JSONObject.fromObject(PostData);
			JSONObject jsonReportParam = JSONObject.fromObject(jsonPostData.get("reportParam"));
			long timeBegin = jsonReportParam.getLong("timeBegin");
			long timeEnd = jsonReportParam.getLong("timeEnd");
			Calendar ca = Calendar.getInstance();
			ca.setTimeInMillis(timeBegin*1000);
			ca.set(Calendar.SECOND, 0);
			ca.set(Calendar.MINUTE, 0);
			ca.set(Calendar.HOUR_OF_DAY, 0);
			
			if (response.getStatus() == 200) {
				JSONObject resultObject = new JSONObject();
				//initialize resultObject with time range
				while (ca.getTimeInMillis()/1000 < timeEnd) {
					resultObject.put(Long.toString(ca.getTimeInMillis()/1000), 0);
					ca.set(Calendar.DAY_OF_YEAR, (ca.get(Calendar.DAY_OF_YEAR)+1));
				}
				JSONObject respList = JSONObject.fromObject(response.getEntity().toString());
				IWSSUtil.UI_out_println(respList.toString());
				Iterator<?> it = respList.keys();
				while(it.hasNext()) {
					String key = (String)it.next();
					long ts = Long.parseLong(key);
					long count = respList.getLong(key);
					ca.setTimeInMillis(ts*1000);
					ca.set(Calendar.SECOND, 0);
					ca.set(Calendar.MINUTE, 0);
					ca.set(Calendar.HOUR_OF_DAY, 0);
					String datetimestamp = Long.toString(ca.getTimeInMillis()/1000); 
					if (resultObject.has(datetimestamp)) {
						long currentCount = resultObject.getLong(datetimestamp) + count;
						resultObject.put(datetimestamp, currentCount);
					}
				}
				IWSSUtil.UI_out_println(resultObject.toString());
				response = Response.ok(resultObject.toString()).build();
			}
		} catch (Exception ex) {
			response = Response.serverError().build();
		}
		return response;
	}
	/**
	 * Sends two queries for topN+5 rows each, one for standard and one for custom blocked
	 * categories. Standard rows with IDs "0", "90" or "" are skipped and the rest translated
	 * through urlfcMapping; custom rows keep their names and only empty ones are skipped. The
	 * merged list is sorted by count, cut to topN, and given a total for tables. A query that
	 * fails is skipped, so two failures give an empty list, or only "No Data" for a table.
	 */
	private Response getURLReportPolicyEnforcement(String URL, String PostData) {
		Response response = null;
		try {
			JSONObject jsonPostData = JSONObject.fromObject(PostData);
			JSONObject jsonReportParam = JSONObject.fromObject(jsonPostData.get("reportParam"));
			int topN= jsonReportParam.getInt("topN");
			jsonReportParam.put("topN", topN+5);
			int chartType = jsonReportParam.getInt("chartType");
			jsonReportParam.put("reportTemplate", "top_url_categories_blocked");
			jsonPostData.put("reportParam", jsonReportParam);
			Response responseURLCategory = Util.doPost(PostURL, jsonPostData.toString());
			jsonReportParam.put("reportTemplate", "top_custom_url_categories_blocked");
			jsonPostData.put("reportParam", jsonReportParam);
			Response responseCustomCategory = Util.doPost(PostURL, jsonPostData.toString());
			JSONArray result = new JSONArray();
			if (responseURLCategory.getStatus() == 200) {
				// A translated ID missing from the bundle throws, and the whole report becomes a
				// 500.
				ResourceBundle rb_urlfc = ResourceBundle.getBundle("urlfcMapping");
				JSONArray responseList = JSONArray.fromObject(responseURLCategory.getEntity().toString());
				for (int i=0;i<responseList.size();i++) {
					JSONArray item = responseList.getJSONArray(i);
					String urlID = item.getString(0);
					if (!urlID.equals("0") && !urlID.equals("90") && !urlID.equals("")) {
						item.set(0, rb_urlfc.getString(urlID));
						result.add(item);
					}
				}
			}
			if (responseCustomCategory.getStatus() == 200) {
				JSONArray responseList = JSONArray.fromObject(responseCustomCategory.getEntity().toString());
				for (int i=0;i<responseList.size();i++) {
					JSONArray item = responseList.getJSONArray(i);
					String urlID = item.getString(0);
					if (!urlID.equals("")) {
						result.add(item);
					}
				}
			}
			//sort by number
			int length = result.size();
			// Bubble sort, descending by column 1. Rows are swapped only when strictly smaller, so
			// equal counts keep standard-before-custom order. Example with topN 2:
			// [[catA,30],[Mine,40],[catB,10]] sorts to Mine, catA, catB and is cut to
			// [[Mine,40],[catA,30]].
			for (int i=0;i<length;i++) {
				for (int j=length-1;j>i;j--) {
					if (result.getJSONArray(j-1).getLong(1) < result.getJSONArray(j).getLong(1)) {
						JSONArray temp = result.getJSONArray(j-1);
						result.set(j-1, result.getJSONArray(j));
						result.set(j, temp);
					}
				}
			}
			// Trims from the end after sorting, so the rows removed are the lowest counts.
			while (result.size() > topN) {
				result.remove(result.size()-1);
			}
			if (chartType == 2) {
				result = getTotal(result);
			}
			response = Response.ok(result.toString()).build();
		} catch (Exception ex) {
			response = Response.serverError().build();
		}
		return response;
	}
	/**
	 * Same two-query merge as the blocked-category report, using rep_browse_time_category and
	 * rep_browse_time_custom_category. The merged rows, cut to topN, are reported in hours, and
	 * tables get a Total Count row in hours.
	 */
	private Response getBrowseTimeURLCategory(String URL, String PostData) {
		Response response = null;
		try {
			JSONObject jsonPostData = JSONObject.fromObject(PostData);
			JSONObject jsonReportParam = JSONObject.fromObject(jsonPostData.get("reportParam"));
			int topN= jsonReportParam.getInt("topN");
			jsonReportParam.put("topN", topN+5);
			int chartType = jsonReportParam.getInt("chartType");
			jsonReportParam.put("reportTemplate", "rep_browse_time_category");
			jsonPostData.put("reportParam", jsonReportParam);
			Response responseURLCategory = Util.doPost(PostURL, jsonPostData.toString());
			jsonReportParam.put("reportTemplate", "rep_browse_time_custom_category");
			jsonPostData.put("reportParam", jsonReportParam);
			Response responseCustomCategory = Util.doPost(PostURL, jsonPostData.toString());
			JSONArray result = new JSONArray();
			if (responseURLCategory.getStatus() == 200) {
				ResourceBundle rb_urlfc = ResourceBundle.getBundle("urlfcMapping");
				JSONArray responseList = JSONArray.fromObject(responseURLCategory.getEntity().toString());
				for (int i=0;i<responseList.size();i++) {
					JSONArray item = responseList.getJSONArray(i);
					String urlID = item.getString(0);
					if (!urlID.equals("0") && !urlID.equals("90") && !urlID.equals("")) {
						item.set(0, rb_urlfc.getString(urlID));
						result.add(item);
					}
				}
			}
			if (responseCustomCategory.getStatus() == 200) {
				JSONArray responseList = JSONArray.fromObject(responseCustomCategory.getEntity().toString());
				for (int i=0;i<responseList.size();i++) {
					JSONArray item = responseList.getJSONArray(i);
					String urlID = item.getString(0);
					if (!urlID.equals("")) {
						result.add(item);
					}
				}
			}
			//sort by number
			int length = result.size();
			for (int i=0;i<length;i++) {
				for (int j=length-1;j>i;j--) {
					if (result.getJSONArray(j-1).getLong(1) < result.getJSONArray(j).getLong(1)) {
						JSONArray temp = result.getJSONArray(j-1);
						result.set(j-1, result.getJSONArray(j));
						result.set(j, temp);
					}
				}
			}
			while (result.size() > topN) {
				result.remove(result.size()-1);
			}
			if (chartType == 2) {
				result = getTotalBrowsetime(result);
			} else {
				result = convertUnitBrowsetime(result);
			}
			response = Response.ok(result.toString()).build();
		} catch (Exception ex) {
			response = Response.serverError().build();
		}
		return response;
	}
	/**
	 * Same two-query merge, using the standard and custom bandwidth templates. Every value is then
	 * divided by 125.0: through getTotalBandwidth for tables, which also appends a total, or
	 * convertUnit otherwise.
	 */
	private Response getURLReportBandwidth(String URL, String PostData) {
		Response response = null;
		try {
			JSONObject jsonPostData = JSONObject.fromObject(PostData);
			JSONObject jsonReportParam = JSONObject.fromObject(jsonPostData.get("reportParam"));
			int topN= jsonReportParam.getInt("topN");
			jsonReportParam.put("topN", topN+5);
			int chartType = jsonReportParam.getInt("chartType");
			jsonReportParam.put("reportTemplate", "top_url_categories_by_bandwidth");
			jsonPostData.put("reportParam", jsonReportParam);
			Response responseURLCategory = Util.doPost(PostURL, jsonPostData.toString());
			jsonReportParam.put("reportTemplate", "top_custom_url_categories_by_bandwidth");
			jsonPostData.put("reportParam", jsonReportParam);
			Response responseCustomCategory = Util.doPost(PostURL, jsonPostData.toString());
			JSONArray result = new JSONArray();
			if (responseURLCategory.getStatus() == 200) {
				ResourceBundle rb_urlfc = ResourceBundle.getBundle("urlfcMapping");
				JSONArray responseList = JSONArray.fromObject(responseURLCategory.getEntity().toString());
				for (int i=0;i<responseList.size();i++) {
					JSONArray item = responseList.getJSONArray(i);
					String urlID = item.getString(0);
					if (!urlID.equals("0") && !urlID.equals("90") && !urlID.equals("")) {
						item.set(0, rb_urlfc.getString(urlID));
						result.add(item);
					}
				}
			}
			if (responseCustomCategory.getStatus() == 200) {
				JSONArray responseList = JSONArray.fromObject(responseCustomCategory.getEntity().toString());
				for (int i=0;i<responseList.size();i++) {
					JSONArray item = responseList.getJSONArray(i);
					String urlID = item.getString(0);
					if (!urlID.equals("")) {
						result.add(item);
					}
				}
			}
			//sort by number
			int length = result.size();
			for (int i=0;i<length;i++) {
				for (int j=length-1;j>i;j--) {
					if (result.getJSONArray(j-1).getLong(1) < result.getJSONArray(j).getLong(1)) {
						JSONArray temp = result.getJSONArray(j-1);
						result.set(j-1, result.getJSONArray(j));
						result.set(j, temp);
					}
				}
			}
			while (result.size() > topN) {
				result.remove(result.size()-1);
			}
			if (chartType == 2) {
				// The merged rows have two columns, so the array overload sums column 1 before
				// converting.
				result = getTotalBandwidth(result);
			} else {
				result = convertUnit(result);
			}
			response = Response.ok(result.toString()).build();
		} catch (Exception ex) {
			response = Response.serverError().build();
		}
		return response;
	}
	/**
	 * Sends one query for topN+5 rows. Rows with application ID "4" are skipped and the rest
	 * translated through appcMapping, stopping once topN rows are kept, and the rows are then
	 * converted with the bandwidth unit. On a non-200 reply, a table gets a "No Data, Error" row,
	 * and other chart types get the upstream response as it came.
	 */
	private Response getAppReportBandwidth(String URL, String PostData) {
		Response response = null;
		try {
			JSONObject jsonPostData = JSONObject.fromObject(PostData);
			JSONObject jsonReportParam = JSONObject.fromObject(jsonPostData.get("reportParam"));
			int chartType = jsonReportParam.getInt("chartType");
			int topN = jsonReportParam.getInt("topN");
			jsonReportParam.put("topN", topN+5);
			jsonPostData.put("reportParam", jsonReportParam);
			response = Util.doPost(PostURL, jsonPostData.toString());
			if (response.getStatus() == 200) {
				ResourceBundle rb_appfc = ResourceBundle.getBundle("appcMapping");
				JSONArray result = new JSONArray();
				JSONArray appList = JSONArray.fromObject(response.getEntity().toString());
				for (int i=0;i<appList.size();i++) {
					JSONArray appItem = appList.getJSONArray(i);
					String appID = appItem.getString(0);
					// A skipped row does not count toward topN, so the padded query still leaves
					// topN rows when some are filtered.
					if (!appID.equals("4")) {
						appItem.set(0, rb_appfc.getString(appID));
						result.add(appItem);
						if (result.size() >= topN) {
							break;
						}
					}
				}
				if (chartType == 2) {
					result = getTotalBandwidth(result);
				} else {
					result = convertUnit(result);
				}
				response = Response.ok(result.toString()).build();
			} else {
				if (chartType == 2) {
					JSONArray result = getTotal(response);
					response = Response.ok(result.toString()).build();
				}
			}
		} catch (Exception ex) {
			response = Response.serverError().build();
		}
		return response;
		
	}
	/**
	 * Count version of the two-query category merge, using top_url_categories_visited and its
	 * custom counterpart. No unit conversion is done, and tables get getTotal's Total Count row.
	 */
	private Response getURLReport(String URL, String PostData) {
		Response response = null;
		try {
			JSONObject jsonPostData = JSONObject.fromObject(PostData);
			JSONObject jsonReportParam = JSONObject.fromObject(jsonPostData.get("reportParam"));
			int topN = jsonReportParam.getInt("topN");
			jsonReportParam.put("topN", topN+5);
			int chartType = jsonReportParam.getInt("chartType");
			jsonReportParam.put("reportTemplate", "top_url_categories_visited");
			jsonPostData.put("reportParam", jsonReportParam);
			Response responseURLCategory = Util.doPost(PostURL, jsonPostData.toString());
			jsonReportParam.put("reportTemplate", "top_custom_url_categories_visited");
			jsonPostData.put("reportParam", jsonReportParam);
			Response responseCustomCategory = Util.doPost(PostURL, jsonPostData.toString());
			JSONArray result = new JSONArray();
			if (responseURLCategory.getStatus() == 200) {
				ResourceBundle rb_urlfc = ResourceBundle.getBundle("urlfcMapping");
				JSONArray responseList = JSONArray.fromObject(responseURLCategory.getEntity().toString());
				for (int i=0;i<responseList.size();i++) {
					JSONArray item = responseList.getJSONArray(i);
					String urlID = item.getString(0);
					if (!urlID.equals("0") && !urlID.equals("90") && !urlID.equals("")) {
						item.set(0, rb_urlfc.getString(urlID));
						result.add(item);
					}
				}
			}
			if (responseCustomCategory.getStatus() == 200) {
				JSONArray responseList = JSONArray.fromObject(responseCustomCategory.getEntity().toString());
				for (int i=0;i<responseList.size();i++) {
					JSONArray item = responseList.getJSONArray(i);
					String urlID = item.getString(0);
					if (!urlID.equals("")) {
						result.add(item);
					}
				}
			}
			//sort by number
			int length = result.size();
			for (int i=0;i<length;i++) {
				for (int j=length-1;j>i;j--) {
					if (result.getJSONArray(j-1).getLong(1) < result.getJSONArray(j).getLong(1)) {
						JSONArray temp = result.getJSONArray(j-1);
						result.set(j-1, result.getJSONArray(j));
						result.set(j, temp);
					}
				}
			}
			while (result.size() > topN) {
				result.remove(result.size()-1);
			}
			if (chartType == 2) {
				result = getTotal(result);
			} 
			
			response = Response.ok(result.toString()).build();
		} catch (Exception ex) {
			response = Response.serverError().build();
		}
		return response;
	}
	/**
	 * Count version of the application report, used for both visited and blocked applications: the
	 * incoming template is forwarded with topN+5, ID "4" rows are skipped, the rest are
	 * translated, and the list stops at topN. Tables get a total, and a failed table query gets
	 * the "No Data, Error" row.
	 */
	private Response getAppReport(String URL, String PostData) {
		Response response = null;
		try {
			JSONObject jsonPostData = JSONObject.fromObject(PostData);
			JSONObject jsonReportParam = JSONObject.fromObject(jsonPostData.get("reportParam"));
			int chartType = jsonReportParam.getInt("chartType");
			int topN = jsonReportParam.getInt("topN");
			jsonReportParam.put("topN", topN+5);
			jsonPostData.put("reportParam", jsonReportParam);
			response = Util.doPost(PostURL, jsonPostData.toString());
			if (response.getStatus() == 200) {
				ResourceBundle rb_appfc = ResourceBundle.getBundle("appcMapping");
				JSONArray result = new JSONArray();
				JSONArray appList = JSONArray.fromObject(response.getEntity().toString());
				for (int i=0;i<appList.size();i++) {
					JSONArray appItem = appList.getJSONArray(i);
					String appID = appItem.getString(0);
					if (!appID.equals("4")) {
						appItem.set(0, rb_appfc.getString(appID));
						result.add(appItem);
						if (result.size() >= topN) {
							break;
						}
					}
				}
				if (chartType == 2) {
					result = getTotal(result);
				} 
				response = Response.ok(result.toString()).build();
			} else {
				// for get total.
				if (chartType == 2) {
					JSONArray result = getTotal(response);
					response = Response.ok(result.toString()).build();
				}
			}
		} catch (Exception ex) {
			// Unlike the other helpers, this one prints the stack trace before answering 500.
			ex.printStackTrace();
			response = Response.serverError().build();
		}
		return response;
	}

}
