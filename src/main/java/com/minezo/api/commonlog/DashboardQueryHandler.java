/*
 * Serves dashboard data as JSON over POST by forwarding queries to log query endpoints under
 * baseURL and reshaping some of the answers. Both endpoints first admit loopback callers or users
 * that Validation.CheckUser accepts. When the query carries a period, they then replace it with
 * timeBegin and timeEnd computed from the current UTC time. doDashboardQuery routes on
 * reportTemplate: bandwidth and payload fan out into several template queries and turn byte totals
 * into per-second rates with zero-filled time buckets. Application and URL category lists are
 * over-fetched and trimmed to topN, and every other template is forwarded unchanged.
 */
package com.minezo.api.commonlog;

import com.minezo.iwss.gui.Validation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

@Path("/dashboard_query")
public class DashboardQueryHandler extends CommonlogBaseService {
	/**
	 * Shared endpoint for all dashboard template queries, built once from the inherited baseURL
	 * when the class loads.
	 */
	private static String PostURL = baseURL + "/dashboard_query";

	/**
	 * Injected per request by JAX-RS and used only for the caller address and the user check.
	 */
	@Context
	HttpServletRequest hrequest;
	@Context
	HttpServletResponse hresponse;

	/**
	 * Handles /dash_ccca by forwarding to baseURL + /log_page_query rather than PostURL. The query
	 * object is written back as a string, so the forwarded body nests it as JSON text. Any
	 * exception, including an unparseable body, yields 500.
	 */
	@POST
	@Path("/dash_ccca")
	@Produces(MediaType.APPLICATION_JSON)
	public Response doCCCADashboardQuery(String PostData) throws IOException {
		if (!hrequest.getRemoteAddr().equals("127.0.0.1") && Validation.CheckUser(hrequest, hresponse) != 1)
			return Response.status(Response.Status.UNAUTHORIZED).build();

		Response response = null;
		try {
			JSONObject jsonPostData = JSONObject.fromObject(PostData);

			JSONObject jsonReportParam = JSONObject.fromObject(jsonPostData.get("query"));
			if (jsonReportParam.has("period")) {
				String period = jsonReportParam.getString("period");
				long currentTimestamp = Util.getUTCTimestamp();
				// Both bounds are derived from the same current timestamp, so begin and end
				// describe one consistent window.
				long timeBegin = Util.dashPeriod2Timestamp(currentTimestamp, period, "begin");
				long timeEnd = Util.dashPeriod2Timestamp(currentTimestamp, period, "end");
				jsonReportParam.put("timeBegin", timeBegin);
				jsonReportParam.put("timeEnd", timeEnd);
				jsonPostData.put("query", jsonReportParam.toString());
				// The body is only rewritten when a period was given; otherwise the original body
				// is forwarded as received.
				PostData = jsonPostData.toString();
			}
			response = Util.doPost(baseURL + "/log_page_query", PostData);
		} catch (Exception ex) {
			response = Response.serverError().build();
		}
		return response;
	}

	/**
	 * Default POST handler. reportParam must contain reportTemplate; if the template is missing,
	 * getString throws and the catch turns that into 500.
	 */
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	public Response doDashboardQuery(String PostData) throws IOException {
		if (!hrequest.getRemoteAddr().equals("127.0.0.1") && Validation.CheckUser(hrequest, hresponse) != 1)
			return Response.status(Response.Status.UNAUTHORIZED).build();

		Response response = null;

		// Parsing happens before the try, so a body that is not valid JSON raises from here
		// instead of becoming a 500 response.
		JSONObject jsonPostData = JSONObject.fromObject(PostData);
		JSONObject jsonReportParam = JSONObject.fromObject(jsonPostData.get("reportParam"));

		try {
			if (jsonReportParam.has("period")) {
				String period = jsonReportParam.getString("period");
				long currentTimestamp = Util.getUTCTimestamp();
				long timeBegin = Util.dashPeriod2Timestamp(currentTimestamp, period, "begin");
				long timeEnd = Util.dashPeriod2Timestamp(currentTimestamp, period, "end");
				jsonReportParam.put("timeBegin", timeBegin);
				jsonReportParam.put("timeEnd", timeEnd);
				// Stored back as a string; the helper methods re-parse it with
				// JSONObject.fromObject, so they see the added timeBegin and timeEnd.
				jsonPostData.put("reportParam", jsonReportParam.toString());
			}
			String DashboardTemplate = jsonReportParam.getString("reportTemplate");
			if (DashboardTemplate.equals("dash_bandwidth")) {
				response = getBandwith(jsonPostData);
			} else if (DashboardTemplate.equals("dash_payload")) {
				response = getPayload(jsonPostData);
			} else if (DashboardTemplate.equals("dash_app_category_block")) {
				// The block and access application templates share one handler, which sends the
				// template unchanged.
				response = getApp(jsonPostData);
			} else if (DashboardTemplate.equals("dash_app_category_access")) {
				response = getApp(jsonPostData);
			} else if (DashboardTemplate.equals("dash_url_category_block")) {
				response = getURLCategory("dash_url_category_block", jsonPostData);
			} else if (DashboardTemplate.equals("dash_url_category_access")) {
				response = getURLCategory("dash_url_category_access", jsonPostData);
			} else if (DashboardTemplate.equals("dash_users_block_by_internet_security")) {
				// These templates and the default case need no reshaping and are forwarded as is.
				response = Util.doPost(PostURL, jsonPostData.toString());
			} else if (DashboardTemplate.equals("dash_users_block_by_policy_enforcement")) {
				response = Util.doPost(PostURL, jsonPostData.toString());
			} else if (DashboardTemplate.equals("dash_top_policy_enforcement_for_application_control")) {
				response = Util.doPost(PostURL, jsonPostData.toString());
			} else if (DashboardTemplate.equals("dash_top_policy_enforcement_for_url_filtering")) {
				response = Util.doPost(PostURL, jsonPostData.toString());
			} else if (DashboardTemplate.equals("dash_top_policy_enforcement_for_dlp")) {
				response = Util.doPost(PostURL, jsonPostData.toString());
			} else {
				response = Util.doPost(PostURL, jsonPostData.toString());
			}
		} catch (Exception ex) {
			response = Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
		}
		return response;
	}

	/**
	 * Requests five more rows than the caller's topN (default 5), drops rows whose first column is
	 * "4", then keeps at most topN rows. Example: topN 3 asks for 8 rows; if rows two and five
	 * have ID "4", the result is rows one, three and four. If fewer rows survive, fewer are
	 * returned. A non-200 answer is passed back untouched.
	 */
	private Response getApp(JSONObject jsonPostData) {
		Response response = null;
		JSONObject jsonReportParam = JSONObject.fromObject(jsonPostData.get("reportParam"));
		int topN = 5;
		if (jsonReportParam.has("topN")) {
			topN = jsonReportParam.getInt("topN");
		} else {
			jsonReportParam.put("topN", topN);
		}
		jsonReportParam.put("topN", topN + 5);
		jsonPostData.put("reportParam", jsonReportParam);

		response = Util.doPost(PostURL, jsonPostData.toString());
		if (response.getStatus() == 200) {
			JSONArray newResult = new JSONArray();
			JSONArray result = JSONArray.fromObject(response.getEntity().toString());
			for (int i = 0; i < result.size(); i++) {
				JSONArray item = result.getJSONArray(i);
				String appID = item.getString(0);
				if (!appID.equals("4")) {
					newResult.add(item);
				} else {
					continue;
				}
				// Checked only after an add, so the loop stops as soon as topN rows are kept.
				if (newResult.size() >= topN) {
					break;
				}
			}
			response = Response.ok(newResult.toString()).build();
		}
		return response;
	}

	/**
	 * Runs three queries (in, out, total) on the same reportParam by changing reportTemplate
	 * before each post. Each answer, a map from bucket timestamp to byte count, is then converted
	 * into a rate. All three must return 200, otherwise the result is 500 with no body. timeBegin
	 * and timeEnd must be present, which holds when a period was given.
	 */
	private Response getBandwith(JSONObject jsonPostData) {
		Response response = null;
		JSONObject result = new JSONObject();
		JSONObject jsonReportParam = JSONObject.fromObject(jsonPostData.get("reportParam"));
		jsonReportParam.put("reportTemplate", "dash_bandwidth_in");
		// The parameter object is stored again before each post so that the serialized body
		// carries the template just set.
		jsonPostData.put("reportParam", jsonReportParam);
		Response response_in = Util.doPost(PostURL, jsonPostData.toString());
		jsonReportParam.put("reportTemplate", "dash_bandwidth_out");
		jsonPostData.put("reportParam", jsonReportParam);
		Response response_out = Util.doPost(PostURL, jsonPostData.toString());
		jsonReportParam.put("reportTemplate", "dash_bandwidth_total");
		jsonPostData.put("reportParam", jsonReportParam);
		Response response_total = Util.doPost(PostURL, jsonPostData.toString());

		if (response_in.getStatus() == 200 && response_out.getStatus() == 200 && response_total.getStatus() == 200) {
			long timeBegin = jsonReportParam.getLong("timeBegin");
			long timeEnd = jsonReportParam.getLong("timeEnd");
			long time_range = timeEnd - timeBegin;
			long value;
			// Buckets are one minute for windows up to an hour and one hour beyond; for example, a
			// 3600 s range keeps 60 while a 7200 s range uses 3600.
			long interval = 60;

			if (time_range > 3600) {
				interval = 3600;
			}

			// bytes per interval to kilobits per second
			JSONObject result_tmp = JSONObject.fromObject(response_in.getEntity().toString());
			Iterator<?> keyIter = result_tmp.keys();
			while (keyIter.hasNext()) {
				String key = (String) keyIter.next();
				// Integer division: 7,500,000 bytes in a 60 s bucket gives 7,500,000 / 125 =
				// 60,000, then / 60 = 1000.
				value = result_tmp.getLong(key) / 125 / interval;
				result_tmp.put(key, value);
			}

			// fill missing time slots with zero
			long timeBeginTemp = timeBegin;
			// Each step floors the cursor to a bucket boundary before checking it, so the first
			// key can precede timeBegin. Example with interval 60, timeBegin 1000 and timeEnd
			// 1200: keys 960, 1020, 1080 and 1140 are ensured, and existing values are kept.
			while (timeBeginTemp < timeEnd) {

				while (timeBeginTemp < timeEnd) {
					timeBeginTemp /= interval;
					timeBeginTemp *= interval;
					if (!result_tmp.has(String.valueOf(timeBeginTemp))) {
						result_tmp.put(String.valueOf(timeBeginTemp), 0);
					}
					timeBeginTemp += interval;
				}
			}

			// Each series is stored as a JSON string, so the client must parse the three values
			// again.
			result.put("dash_bandwidth_in", result_tmp.toString());

			result_tmp = JSONObject.fromObject(response_out.getEntity().toString());
			keyIter = result_tmp.keys();
			while (keyIter.hasNext()) {
				String key = (String) keyIter.next();
				value = result_tmp.getLong(key) / 125 / interval;
				result_tmp.put(key, value);
			}

			timeBeginTemp = timeBegin;
			while (timeBeginTemp < timeEnd) {

				while (timeBeginTemp < timeEnd) {
					timeBeginTemp /= interval;
					timeBeginTemp *= interval;
					if (!result_tmp.has(String.valueOf(timeBeginTemp))) {
						result_tmp.put(String.valueOf(timeBeginTemp), 0);
					}
					timeBeginTemp += interval;
				}
			}

			result.put("dash_bandwidth_out", result_tmp.toString());

			result_tmp = JSONObject.fromObject(response_total.getEntity().toString());
			keyIter = result_tmp.keys();
			while (keyIter.hasNext()) {
				String key = (String) keyIter.next();
				value = result_tmp.getLong(key) / 125 / interval;
				result_tmp.put(key, value);
			}

			timeBeginTemp = timeBegin;
			while (timeBeginTemp < timeEnd) {

				while (timeBeginTemp < timeEnd) {
					timeBeginTemp /= interval;
					timeBeginTemp *= interval;
					if (!result_tmp.has(String.valueOf(timeBeginTemp))) {
						result_tmp.put(String.valueOf(timeBeginTemp), 0);
					}
					timeBeginTemp += interval;
				}
			}

			result.put("dash_bandwidth_total", result_tmp.toString());
			response = Response.status(200).entity(result.toString()).build();
		} else {
			response = Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
		}
		return response;
	}

	/**
	 * Same shape as getBandwith but with two series, HTTP and FTP, and a divisor of 1024 instead
	 * of 125: 6,144,000 bytes in a 60 s bucket becomes 6000, then 100. Both queries must return
	 * 200, else the result is 500.
	 */
	private Response getPayload(JSONObject jsonPostData) {
		Response response = null;
		JSONObject result = new JSONObject();
		JSONObject jsonReportParam = JSONObject.fromObject(jsonPostData.get("reportParam"));
		jsonReportParam.put("reportTemplate", "dash_http_payload");
		jsonPostData.put("reportParam", jsonReportParam);
		Response response_http = Util.doPost(PostURL, jsonPostData.toString());
		jsonReportParam.put("reportTemplate", "dash_ftp_payload");
		jsonPostData.put("reportParam", jsonReportParam);
		Response response_ftp = Util.doPost(PostURL, jsonPostData.toString());

		if (response_http.getStatus() == 200 && response_ftp.getStatus() == 200) {
			long timeBegin = jsonReportParam.getLong("timeBegin");
			long timeEnd = jsonReportParam.getLong("timeEnd");
			long time_range = timeEnd - timeBegin;
			long value;
			long interval = 60;

			if (time_range > 3600) {
				interval = 3600;
			}

			JSONObject result_tmp = JSONObject.fromObject(response_http.getEntity().toString());
			Iterator<?> keyIter = result_tmp.keys();
			while (keyIter.hasNext()) {
				String key = (String) keyIter.next();
				value = result_tmp.getLong(key) / 1024 / interval;
				result_tmp.put(key, value);
			}

			long timeBeginTemp = timeBegin;
			while (timeBeginTemp < timeEnd) {

				while (timeBeginTemp < timeEnd) {
					timeBeginTemp /= interval;
					timeBeginTemp *= interval;
					if (!result_tmp.has(String.valueOf(timeBeginTemp))) {
						result_tmp.put(String.valueOf(timeBeginTemp), 0);
					}
					timeBeginTemp += interval;
				}
			}

			result.put("dash_http_payload", result_tmp.toString());

			result_tmp = JSONObject.fromObject(response_ftp.getEntity().toString());
			keyIter = result_tmp.keys();
			while (keyIter.hasNext()) {
				String key = (String) keyIter.next();
				value = result_tmp.getLong(key) / 1024 / interval;
				result_tmp.put(key, value);
			}

			timeBeginTemp = timeBegin;
			while (timeBeginTemp < timeEnd) {
				while (timeBeginTemp < timeEnd) {
					timeBeginTemp /= interval;
					timeBeginTemp *= interval;
					if (!result_tmp.has(String.valueOf(timeBeginTemp))) {
						result_tmp.put(String.valueOf(timeBeginTemp), 0);
					}
					timeBeginTemp += interval;
				}
			}
			result.put("dash_ftp_payload", result_tmp.toString());
			response = Response.status(200).entity(result.toString()).build();
		} else {
			response = Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
		}
		return response;
	}

	/**
	 * Merges built-in and custom category rankings into one list of at most topN rows. Both
	 * queries ask for topN + 5 rows so that filtered entries leave room. Each kept row gets a
	 * trailing flag, 0 for built-in and 1 for custom, and rows are ordered by the count in column
	 * 1, highest first. A non-200 answer from either query gives 500.
	 */
	private Response getURLCategory(String categoryType, JSONObject jsonPostData) {
		Response response = null;
		JSONObject jsonReportParam = JSONObject.fromObject(jsonPostData.get("reportParam"));
		int topN = 5;
		if (jsonReportParam.has("topN")) {
			topN = jsonReportParam.getInt("topN");
		} else {
			jsonReportParam.put("topN", topN);
		}

		jsonReportParam.put("topN", topN + 5);
		String urlCategoryReport = null;
		String customCategoryReport = null;
		// Any categoryType other than the block template selects the access pair.
		if (categoryType.equals("dash_url_category_block")) {
			urlCategoryReport = "dash_url_category_block";
			customCategoryReport = "dash_url_custom_category_block";
		} else {
			urlCategoryReport = "dash_url_category_access";
			customCategoryReport = "dash_url_custom_category_access";
		}

		jsonReportParam.put("reportTemplate", urlCategoryReport);
		jsonPostData.put("reportParam", jsonReportParam);
		Response response_urlcategory = Util.doPost(PostURL, jsonPostData.toString());
		jsonReportParam.put("reportTemplate", customCategoryReport);

		jsonPostData.put("reportParam", jsonReportParam);
		Response response_customcategory = Util.doPost(PostURL, jsonPostData.toString());
		if (response_urlcategory.getStatus() == 200 && response_customcategory.getStatus() == 200) {
			JSONArray urlCategory = JSONArray.fromObject(response_urlcategory.getEntity().toString());

			JSONArray customCategory = JSONArray.fromObject(response_customcategory.getEntity().toString());
			List<JSONArray> categoryList = new ArrayList<JSONArray>();
			List<Integer> countList = new ArrayList<Integer>();

			Iterator<?> it = urlCategory.iterator();
			while (it.hasNext()) {
				JSONArray item = JSONArray.fromObject(it.next());
				String categoryID = item.getString(0);
				// Built-in IDs "0", "90" and empty are dropped, while custom categories drop only
				// empty IDs.
				if (categoryID.equals("0") || categoryID.equals("90") || categoryID.equals(""))
					continue;
				int count = item.getInt(1);
				item.add(0);
				categoryList.add(item);
				countList.add(count);
			}

			it = customCategory.iterator();
			while (it.hasNext()) {
				JSONArray item = JSONArray.fromObject(it.next());
				String categoryID = item.getString(0);
				if (categoryID.equals("")) {
					continue;
				}
				int count = item.getInt(1);
				item.add(1);
				categoryList.add(item);
				countList.add(count);
			}

			// bubble sort
			int length = categoryList.size();
			// Swaps only on a strictly smaller count, so equal counts keep insertion order and
			// built-in rows stay ahead of custom rows with the same count. countList and
			// categoryList are swapped together so they stay aligned. Example: counts 5, 9, 5 end
			// as 9, 5, 5.
			for (int i = 0; i < length; i++) {
				for (int j = length - 1; j > i; j--) {
					if (countList.get(j - 1) < countList.get(j)) {
						int tempCount = countList.get(j - 1);
						countList.set(j - 1, countList.get(j));
						countList.set(j, tempCount);
						JSONArray tempCategory = categoryList.get(j - 1);
						categoryList.set(j - 1, categoryList.get(j));
						categoryList.set(j, tempCategory);
					}
				}
			}
			JSONArray result = new JSONArray();

			// Handles the case where fewer merged rows than topN exist.
			int num = Math.min(topN, categoryList.size());
			for (int i = 0; i < num; i++) {
				result.add(categoryList.get(i));
			}
			response = Response.ok(result.toString()).build();
		} else {
			response = Response.serverError().build();
		}
		return response;

	}
}
