/*
 * Serves POST /report_query: after an access check, it turns an optional named period into
 * timeBegin/timeEnd seconds and then routes on reportParam.reportTemplate. Four chart and facet
 * templates share one path: it asks the backend at PostURL for five more rows than topN, then
 * reshapes the reply in mergeURLcategory. Any other template is forwarded unchanged through
 * Util.doPost, whose status is passed back. Any exception thrown inside the try becomes a bare
 * 500.
 */
package com.minezo.api.commonlog;

import com.minezo.iwss.gui.Validation;

import java.io.IOException;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

@Path("/report_query")
public class ReportQueryHandler extends CommonlogBaseService{

	
	/**
	 * Built once at class load from baseURL of CommonlogBaseService; every backend call made by
	 * this class posts here.
	 */
	private static String PostURL = baseURL + "/report_query";
	@Context HttpServletRequest hrequest;
	@Context HttpServletResponse hresponse;

	@POST
	@Produces("application/json")
	public Response doReportQuery(String PostData) throws IOException {
		if ( !(hrequest.getRemoteAddr().equals("127.0.0.1")) && (Validation.CheckUser(hrequest, hresponse) != 1))
			return Response.status(Response.Status.UNAUTHORIZED).build();

		Response response = null;
		// Parsing happens before the try below, so malformed JSON here is not turned into the 500
		// built in its catch.
		JSONObject jsonPostData = JSONObject.fromObject(PostData);
		JSONObject jsonReportParam = JSONObject.fromObject(jsonPostData.get("reportParam"));
		
		try {
			// When a period is given, the backend receives concrete bounds: begin from
			// facetPeriod2Timestamp and end as the current UTC second. E.g. L1H at 14:35 sends
			// timeBegin at 14:00 of that hour and timeEnd as now.
			if (jsonReportParam.has("period")) {
				String period = jsonReportParam.getString("period");
				
				long currentTimestamp = Util.getUTCTimestamp();
				long timeBegin = Util.facetPeriod2Timestamp(currentTimestamp , period , "begin");
				long timeEnd = Util.facetPeriod2Timestamp(currentTimestamp , period , "end");
				
				jsonReportParam.put("timeBegin", timeBegin);
				jsonReportParam.put("timeEnd", timeEnd);
				// Writes the updated parameters back so the forwarded body carries timeBegin and
				// timeEnd.
				jsonPostData.put("reportParam", jsonReportParam.toString());
			}
			
			// reportTemplate is required; getString throws when it is absent, and the catch then
			// yields 500.
			String reportTemplate = jsonReportParam.getString("reportTemplate");
			if (reportTemplate.equals("lc_policy_enforce"))
				response = getLogChartPolicyEnforce(jsonPostData);
			else if (reportTemplate.equals("lc_internet_access"))
				response = getLogChartInternetAccess(jsonPostData);
			else if (reportTemplate.equals("facet_internet_access"))
				response = getFacetInternetAccess(jsonPostData);
			else if (reportTemplate.equals("facet_policy_enforce"))
				response = getFacetPolicyEnforce(jsonPostData);
			else 
				response = Util.doPost(PostURL, jsonPostData.toString());
			
		} catch (Exception ex) {
			response = Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
		}		
		
		return response;
	}
	
	/**
	 * Reshapes the backend facet JSON in three steps. It drops CLF_AppID rows whose first element
	 * is "4", merges standard and custom URL categories into one CLF_URLCategory array ordered on
	 * element 1, and caps every array at topN entries. Each row is an array with an ID at index 0
	 * and an integer used for ordering at index 1.
	 */
	private String mergeURLcategory(String facets , JSONObject jsonPostData , int topN){
		JSONObject jsonReportParam = jsonPostData.getJSONObject("reportParam");
		JSONObject filters = jsonReportParam.getJSONObject("filters");
		JSONObject result = JSONObject.fromObject(facets);
		if (result.has("CLF_AppID")) {
			JSONArray newCLF_AppID = new JSONArray();
			JSONArray CLF_AppID = result.getJSONArray("CLF_AppID");
			for (int i = 0; i < CLF_AppID.size(); ++i) {
				JSONArray item = CLF_AppID.getJSONArray(i);
				String appID = item.getString(0);
				if (!appID.equals("4")) {
					newCLF_AppID.add(item);
				}
			}
			result.put("CLF_AppID", newCLF_AppID);
		}
		
		
		//URLCategory and CustomURLCategory
		JSONArray urlCategory = new JSONArray();
		// The condition reduces to: the filter has CLF_URLCategory, or the filter has no
		// CLF_CustomURLCategory. Standard categories are left out only when the request filters on
		// custom categories alone. IDs "0", "90" and empty are skipped, and each kept row gets a
		// trailing 0 marking it as standard.
		if ( !( ( filters.has("CLF_URLCategory") || filters.has("CLF_CustomURLCategory")) && !filters.has("CLF_URLCategory") )) {
			if (result.has("CLF_URLCategory")) {
				JSONArray CLF_URLCategory = result.getJSONArray("CLF_URLCategory");
				Iterator iterator = CLF_URLCategory.iterator();  
				while (iterator.hasNext()) { 
					JSONArray item = JSONArray.fromObject(iterator.next());
					String urlcategoryID_ = item.getString(0);
					if (!urlcategoryID_.equals("0") && !urlcategoryID_.equals("90") && !urlcategoryID_.equals("")) {
						item.add(0);
						urlCategory.add(item);
					}
				}
			}
		}
		// The original key is removed even if nothing was kept, so it reappears only when the
		// merged list is non-empty.
		result.remove("CLF_URLCategory");
		// Mirrors the check above: custom categories are left out only when the filter names
		// standard categories alone. Kept rows get a trailing 1.
		if ( !( (filters.has("CLF_URLCategory") || filters.has("CLF_CustomURLCategory")) && !filters.has("CLF_CustomURLCategory") )) {
			if (result.has("CLF_CustomURLCategory")) {
				JSONArray CLF_CustomURLCategory = result.getJSONArray("CLF_CustomURLCategory");
				Iterator iterator = CLF_CustomURLCategory.iterator();
				while (iterator.hasNext()) { 
					JSONArray item = JSONArray.fromObject(iterator.next());
					String urlcategoryID_ = item.getString(0);
					if (urlcategoryID_.equals("")) continue;
					item.add(1);
					urlCategory.add(item);
				}
			}
		}
		result.remove("CLF_CustomURLCategory");
		
		//sort urlCategory
		int length = urlCategory.size();
		// Bubble sort, descending on element 1. Ties keep their order, because only strictly
		// smaller neighbours swap; e.g. rows with 30, 50, 10 end as 50, 30, 10.
		for (int i = 0; i < length; ++i) {
			for (int j = length - 1; j > i; --j) {
				if (urlCategory.getJSONArray(j-1).getInt(1) < urlCategory.getJSONArray(j).getInt(1)) {
					JSONArray temp = urlCategory.getJSONArray(j-1);
					urlCategory.set(j-1, urlCategory.getJSONArray(j));
					urlCategory.set(j, temp);
				}
			}
		}
		// Removes rows from the tail until at most topN remain, so the lowest-ranked rows go
		// first.
		int tempTopN = Math.min(topN, urlCategory.size());
		while (tempTopN < urlCategory.size()) {
			urlCategory.remove(urlCategory.size()-1);
		}
		if (urlCategory.size() > 0) result.put("CLF_URLCategory", urlCategory);
		
		// Caps every remaining key at topN entries. Because the size test runs after each add, a
		// non-empty array keeps at least one entry even when topN is 0. Empty arrays are left as
		// they were.
		Iterator keyIter = result.keys();
		while (keyIter.hasNext()) {
			String key = keyIter.next().toString();
			JSONArray value = result.getJSONArray(key);
			JSONArray newValue = new JSONArray();
			for (int i = 0; i < value.size(); ++i) {
				newValue.add(value.get(i));
				if (newValue.size() >= topN) break;
			}
			if (newValue.size() > 0) result.put(key, newValue);
		}
		return result.toString();
	}
	
	/**
	 * Asks the backend for topN+5 rows (with the default topN of 5, that is 10). This leaves room
	 * for the rows mergeURLcategory removes, and the reply is then cut back to the caller's topN.
	 * A non-200 reply becomes a bare 500.
	 */
	private Response getLogChartPolicyEnforce(JSONObject jsonPostData){
		JSONObject jsonReportParam = jsonPostData.getJSONObject("reportParam");
		int topN = 5;
		if (jsonReportParam.has("topN"))
			topN = jsonReportParam.getInt("topN");
		jsonReportParam.put("topN", topN + 5);
		jsonPostData.put("reportParam", jsonReportParam);
		Response response = Util.doPost(PostURL, jsonPostData.toString());
		if (response.getStatus() == 200) {
			String result = mergeURLcategory(response.getEntity().toString(), jsonPostData, topN);
			response = Response.ok(result).build();
		}else 
			response = Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
		return response;
	}
	
	/**
	 * Same steps as getLogChartPolicyEnforce; only the reportTemplate that selects it differs.
	 */
	private Response getLogChartInternetAccess(JSONObject jsonPostData){
		JSONObject jsonReportParam = jsonPostData.getJSONObject("reportParam");
		int topN = 5;
		if (jsonReportParam.has("topN"))
			topN = jsonReportParam.getInt("topN");
		jsonReportParam.put("topN", topN + 5);
		jsonPostData.put("reportParam", jsonReportParam);
		Response response = Util.doPost(PostURL, jsonPostData.toString());
		if (response.getStatus() == 200) {
			String result = mergeURLcategory(response.getEntity().toString(), jsonPostData, topN);
			response = Response.ok(result).build();
		}else 
			response = Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
		return response;
	}
	
	/**
	 * Same steps as getLogChartPolicyEnforce, selected by facet_internet_access.
	 */
	private Response getFacetInternetAccess(JSONObject jsonPostData){
		JSONObject jsonReportParam = jsonPostData.getJSONObject("reportParam");
		int topN = 5;
		if (jsonReportParam.has("topN"))
			topN = jsonReportParam.getInt("topN");
		jsonReportParam.put("topN", topN + 5);
		jsonPostData.put("reportParam", jsonReportParam);
		Response response = Util.doPost(PostURL, jsonPostData.toString());
		if (response.getStatus() == 200) {
			String result = mergeURLcategory(response.getEntity().toString(), jsonPostData, topN);
			response = Response.ok(result).build();
		}else 
			response = Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
		return response;
	}
	
	/**
	 * Same steps as getLogChartPolicyEnforce, selected by facet_policy_enforce.
	 */
	private Response getFacetPolicyEnforce(JSONObject jsonPostData) {
		JSONObject jsonReportParam = jsonPostData.getJSONObject("reportParam");
		int topN = 5;
		if (jsonReportParam.has("topN"))
			topN = jsonReportParam.getInt("topN");
		jsonReportParam.put("topN", topN + 5);
		jsonPostData.put("reportParam", jsonReportParam);
		Response response = Util.doPost(PostURL, jsonPostData.toString());
		if (response.getStatus() == 200) {
			String result = mergeURLcategory(response.getEntity().toString(), jsonPostData, topN);
			response = Response.ok(result).build();
		}else 
			response = Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
		return response;
	}

}
