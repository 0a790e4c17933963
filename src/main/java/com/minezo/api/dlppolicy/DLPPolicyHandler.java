/*
 * Exposes four POST endpoints through JAX-RS: a form login, an upload that saves a compliance
 * template file and then imports it, a bulk delete of DLP policies, and a bulk add of policies
 * read from a JSON body. The three endpoints other than login first call Validation.CheckUser with
 * the injected servlet request and response. They return 401 unless that call yields 1. File,
 * database and audit work is handed to the static methods of DLPPolicyUpdate. These handlers only
 * read parameters, pick a status code and build a plain-text response.
 */
package com.minezo.api.dlppolicy;

import com.sun.jersey.multipart.FormDataParam;
import com.minezo.iwss.gui.DaemonAction;
import com.minezo.iwss.gui.IWSSUtil;
import com.minezo.iwss.gui.Validation;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

@Path("/")
public class DLPPolicyHandler {
	public DLPPolicyHandler(){
	}
	
	/**
	 * Injected by the container for each request and passed to DLPPolicyUpdate, which takes the
	 * locale from it for the template import and logs audit entries against it.
	 */
	@Context HttpServletRequest request;
	@Context HttpServletResponse response;
	
	@POST
	@Path("login")
	@Produces(MediaType.TEXT_PLAIN)
	public Response doLogin(@FormParam("uid") String uid, @FormParam("passwd") String passwd) throws IOException {
        IWSSUtil.UI_out_println("Handle login request");
        
    	Response.ResponseBuilder rb;
    	
        // Only a return value of exactly 1 counts as success; any other value gives 401 with
        // "login failed".
        if(Validation.CheckUserLogonRest(request,uid,passwd) == 1) {
        	rb = Response.status(Response.Status.OK).entity("login successful");
        } else {
        	rb = Response.status(Response.Status.UNAUTHORIZED).entity("login failed");
        }
        
        return rb.build();
    }
	
	@POST
	@Path("updatetemplate")
	@Consumes(MediaType.MULTIPART_FORM_DATA)
	@Produces(MediaType.TEXT_PLAIN)
	public Response doUpdateDlpTemplate(@FormDataParam("file") InputStream uploadedStream)throws IOException {
		Response.ResponseBuilder rb;
		// The user is checked before anything is written, so a rejected caller never overwrites
		// the template file.
		if(Validation.CheckUser(request, response) != 1){
			rb = Response.status(Response.Status.UNAUTHORIZED);
			return rb.build();
		}
		
		IWSSUtil.UI_out_println("Handle update dlp template request");
		
		// The upload has to be on disk first, because UpdateDlpTemplate imports from the fixed
		// path that writeTemplateToFile writes and not from the stream.
		DLPPolicyUpdate.writeTemplateToFile(uploadedStream);
		
		// This is true even when some templates were rejected; only a failure of the import as a
		// whole maps to 500.
		if(DLPPolicyUpdate.UpdateDlpTemplate(request)) {
			rb = Response.status(Response.Status.OK).entity("import comliance template successfully");
		}
		else {
			rb = Response.status(500).entity("import compliance template failed");
		}
		return rb.build();
	}
	
	@POST
	@Path("deletepolicy")
	@Produces(MediaType.TEXT_PLAIN)
	public Response doDeleteDlpPolicy(@FormParam("deleteAllFromCM") String fromCM) throws SQLException, IOException {
		Response.ResponseBuilder rb;
		
		if(Validation.CheckUser(request, response) != 1){
			rb = Response.status(Response.Status.UNAUTHORIZED);
			return rb.build();
		}
		
		IWSSUtil.UI_out_println("Handle delelte dlp policy request");
		IWSSUtil.UI_out_println("deleteAllFromCM=" + fromCM);

		// Deletion needs the exact value "1"; a missing or empty value, or any other value such as
		// "true", gets 400 and nothing is deleted.
		if (fromCM != null && fromCM.compareTo("1") == 0) {
			DLPPolicyUpdate.DeleteDlpPolicy(request);
			rb = Response.status(Response.Status.OK).entity("delete dlp policy successfully");
		} else {
			rb = Response.status(Response.Status.BAD_REQUEST).entity("parameter error");
		}

		return rb.build();
	}
	
	@POST
	@Path("addpolicy")
	@Produces(MediaType.TEXT_PLAIN)
	public Response doAddDlpPolicy(String postData) throws SQLException, IOException {
		Response.ResponseBuilder rb;
		
		if (Validation.CheckUser(request, response) != 1) {
			rb = Response.status(Response.Status.UNAUTHORIZED);
			return rb.build();
		}

		IWSSUtil.UI_out_println("Handle add dlp policy request");
        
        JSONArray policyArray = JSONArray.fromObject(postData);
      
        // Each policy is stored as soon as it passes the check. A bad entry later in the array
        // therefore returns 400 after earlier policies were already added, and TakeAction below is
        // not reached.
        for(int i = 0; i < policyArray.size(); i++) {
        	JSONObject policy = (JSONObject)policyArray.get(i);
        	String policyName = policy.getString("policyname");
			JSONArray entityArray = policy.getJSONArray("entity");
			ArrayList<String> entityType = new ArrayList<String>();
			ArrayList<String> entityName = new ArrayList<String>();
			for (int j = 0; j < entityArray.size(); j++) {
				// Each entity entry must itself be an array: element 0 goes to the type list and
				// element 1 to the name list, so the two lists stay aligned by position.
				JSONArray entity = (JSONArray) entityArray.get(j);
				entityType.add((String) entity.get(0));
				entityName.add((String) entity.get(1));
			}
			String isEnable = policy.getString("isenable");
			String rule = policy.getString("rule");
			
			// Reject a policy without a name or without entities
			if(policyName.isEmpty()||entityType.isEmpty()||entityName.isEmpty()){
				IWSSUtil.UI_out_println("parameter error");
				rb = Response.status(Response.Status.BAD_REQUEST).entity("parameter error");
				return rb.build();
			}
			
			DLPPolicyUpdate.AddOneDlpPolicy(request,policyName, entityType, entityName, rule, isEnable);
		}
		
        // This runs once, after every policy in the array has been stored, not once per policy.
        DaemonAction.TakeAction(3);
		
		rb = Response.status(Response.Status.OK).entity("add policy successfully");
		return rb.build();
	}
	
}
