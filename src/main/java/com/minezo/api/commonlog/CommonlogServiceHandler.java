package com.minezo.api.commonlog;

import com.minezo.iwss.gui.Validation;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

public class CommonlogServiceHandler extends CommonlogBaseService {
	
	/**
	 * Injected per request; used for the caller's address and for CheckUser.
	 */
	@Context
	HttpServletRequest hrequest;
	
	@Context
	HttpServletResponse hresponse;
	
	@POST
	@Path("/report_query")
	@Produces("application/json")
	public Response doReportQuery(String PostData) throws IOException {		
		
		// Loopback callers skip CheckUser entirely because of the short-circuit; any other
		// CheckUser result than 1 yields 401.
		if (hrequest.getRemoteAddr().equals("127.0.0.1") ||
				Validation.CheckUser(hrequest, hresponse) == 1) {
			
			String PostURL = baseURL + "/report_query";		
			Response response =	Util.doPost(PostURL, PostData);		
			return response;	
		}else{
			return Response.status(Response.Status.UNAUTHORIZED).build();
		}			
	}
	
	@GET
	@Path("/report/template")
	public Response doReportTemplateQuery(@QueryParam("cid") String cid ,
			@QueryParam("tid") String tid) throws IOException{
		
		 if(hrequest.getRemoteAddr().equals("127.0.0.1") ||
		   Validation.CheckUser(hrequest, hresponse) == 1){
		    	
		String GetURL = baseURL + "/report/template";
		String Parameters = "";
   
		    if(cid!=null){  
		    	// cid is required and opens the query with "?"; tid is appended with "&" only when
		    	// cid is present, e.g. cid "a b" and tid "7" give "?cid=a+b&tid=7".
		    	Parameters = Parameters +"?cid="+URLEncoder.encode(cid, "UTF-8");
		    	if(tid != null) {           		
		        Parameters = Parameters +"&tid="+URLEncoder.encode(tid, "UTF-8");
		       	    	  } 
		    	// Util.doGet receives the base URL and the query string as separate arguments.
		    	Response response =	Util.doGet(GetURL,Parameters);		        
		        return response;
		    } else {	        
		        return Response.status(Response.Status.BAD_REQUEST).build();
		    	}
		 } else {
				return Response.status(Response.Status.UNAUTHORIZED).build();
	}				
}
		
	@POST
	@Path("/report/template")
	public Response doReportTemplateAction(String PostData) throws IOException{
		
		if(hrequest.getRemoteAddr().equals("127.0.0.1")||
				Validation.CheckUser(hrequest, hresponse) == 1){
			
			 String PostURL = baseURL + "/report/template";			                
             Response response = Util.doPost(PostURL,PostData);             
             return response;
		}else{
			return Response.status(Response.Status.UNAUTHORIZED).build();
		}
	}		
	
	@GET
	@Path("/report/item")
	public Response doReportItemStateQuery(@QueryParam("cid") String cid ,
			@QueryParam("rid") String rid , @QueryParam("type") String type) throws IOException{

		if(hrequest.getRemoteAddr().equals("127.0.0.1")|| 
		Validation.CheckUser(hrequest, hresponse) == 1){
			
					String GetURL = baseURL + "/report/item";
					String Parameters = "";
			
			    // Both cid and rid are required; type is optional and appended last.
			    if(cid!=null && rid!= null){   
			        Parameters = Parameters +"?cid="+URLEncoder.encode(cid, "UTF-8")+"&rid="+URLEncoder.encode(rid, "UTF-8");
			        if(type!=null){
				        Parameters = Parameters +"&type="+URLEncoder.encode(type, "UTF-8");
				        		}
			        Response response = Util.doGet(GetURL,Parameters);			       
			        return response;
			    } else {			        
			        return Response.status(Response.Status.BAD_REQUEST).build();
			    	}
	} else{
		
			return Response.status(Response.Status.UNAUTHORIZED).build();
		
		}				
 }
}
