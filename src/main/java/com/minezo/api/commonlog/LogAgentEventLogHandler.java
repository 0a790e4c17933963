/*
 * Exposes two GET endpoints for a log agent, each open to loopback callers or users accepted by
 * Validation.CheckUser. One passes an action code to a native event-log writer and returns its
 * text. The other reads custom URL categories through JdbcHelper and returns them as an id-to-name
 * JSON object.
 */
package com.minezo.api.commonlog;

import com.minezo.iwss.gui.IWSSJNI;
import com.minezo.iwss.gui.Validation;
import com.minezo.iwss.policy.JdbcHelper;

import java.io.IOException;
import java.sql.ResultSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import net.sf.json.JSONObject;

@Path("/log_agent")
public class LogAgentEventLogHandler {

	@Context
	HttpServletRequest hrequest;
	@Context
	HttpServletResponse hresponse;

	@GET
	@Path("/event")
	@Produces(MediaType.TEXT_PLAIN)
	public Response doWriteEventLog(@QueryParam("action") int action) throws IOException {
		if (!hrequest.getRemoteAddr().equals("127.0.0.1") && Validation.CheckUser(hrequest, hresponse) != 1)
			return Response.status(Response.Status.UNAUTHORIZED).build();

		// The action query parameter is bound as int, so JAX-RS rejects a non-numeric value before
		// this method runs.
		String result = IWSSJNI.WriteLogAgentEventLog(action);
		return Response.ok(result).build();
	}

	@GET
	@Path("/custom_category")
	@Produces(MediaType.APPLICATION_JSON)
	public Response doQueryCustomURLCategory() throws IOException {
		if (!hrequest.getRemoteAddr().equals("127.0.0.1") && Validation.CheckUser(hrequest, hresponse) != 1)
			return Response.status(Response.Status.UNAUTHORIZED).build();

		Response response = null;
		JSONObject result = new JSONObject();
		ResultSet rs = null;

		try {
			rs = JdbcHelper.query("QueryCustomURLCategory");
			while (rs.next()) {
				String id = rs.getString("id");
				String name = rs.getString("name");
				// Duplicate ids overwrite earlier names, so the last row wins.
				result.put(id, name);
			}
			response = Response.ok(result.toString()).build();
		} catch (Exception ex) {
			// Any failure in the query or row reads gives 400.
			response = Response.status(Response.Status.BAD_REQUEST).build();
		} finally {
			// Runs on both success and failure; rs may still be null if the query threw.
			JdbcHelper.closeResultSet(rs);
		}
		return response;
	}
}
