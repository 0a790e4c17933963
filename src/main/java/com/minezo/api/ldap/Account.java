/*
 * Answers GET /account with an XML list of user or group names that match a search value. It joins
 * the work path with the LdapSetting.ini path and calls IWSSJNI.SearchUsers or SearchGroups
 * depending on type. It then parses the returned XML string and copies every value under IWSSUI
 * into an Accounts entity. A missing value or an unknown type gives 400, a non-empty err entry
 * gives 500 with an ErrorInfo body, and a null result or zero entries gives 404.
 */
package com.minezo.api.ldap;

import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.IWSSJNI;
import com.minezo.iwss.gui.IWSSUtil;
import com.minezo.iwss.gui.IWSSXML;
import com.minezo.resource.Accounts;
import com.minezo.resource.ErrorInfo;

import java.io.UnsupportedEncodingException;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.UriInfo;

@Path("/account")
public class Account{
	public Account(){
		
	}
	
	@Context UriInfo  uriInfo;
	@Context Request  req;
	
	/**
	 * Relative path, appended to IWSSInfo.GetWorkPath() before each search.
	 */
	final String configName = "commonldap/LdapSetting.ini";
	
	@GET
	@Produces(MediaType.APPLICATION_XML)
	public Response getAuthItems(@QueryParam("type") String type,
                               @QueryParam("value") String value) throws UnsupportedEncodingException {
		String currentkey = new String("");
		if( value != null ){
			String inifile = null;

			try {
				inifile = IWSSInfo.GetWorkPath() + configName;
				currentkey = value;
			} catch (Exception e) {
				e.printStackTrace();
			}
		
			String acclist =null;
			Accounts accounts = new Accounts();
			
			// The value check above runs first, so a missing value gives 400 even when type is
			// also bad. Type is compared without regard to case, so "User" and "GROUP" both match.
			if( type == null ){
				return Response.status(Status.BAD_REQUEST).build();
			}else if( type.compareToIgnoreCase("user") == 0 ){
				acclist = IWSSJNI.SearchUsers(inifile, currentkey);
			}else if( type.compareToIgnoreCase("group") == 0 ){
				acclist = IWSSJNI.SearchGroups(inifile, currentkey);
			}else{
				return Response.status(Status.BAD_REQUEST).build();
			}
			
			if( acclist != null ){
				IWSSXML listxml = null;
				try {
					listxml = new IWSSXML(acclist);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// An err key that is present but empty is not treated as a failure.
				if( (listxml.GetKeyValue("IWSSUI", "err") != null) && 
							!(listxml.GetKeyValue("IWSSUI", "err").compareTo("") == 0)){				
					IWSSUtil.UI_out_println("search error: " + acclist);
					ErrorInfo error = new ErrorInfo();
					error.setMethod(req.getMethod());
					error.setRequest(uriInfo.getRequestUri().getPath());
					error.setReason(listxml.GetKeyValue("IWSSUI", "err"));
					return Response.status(Status.INTERNAL_SERVER_ERROR).entity(error).build();
				}
				// Zero entries is reported as 404 rather than as an empty list.
				if( listxml.GetLength("IWSSUI") < 1){
					return Response.status(Status.NOT_FOUND).build();
				}
				
				for( int i=0; i<listxml.GetLength("IWSSUI"); i++){
					String username = listxml.GetValueByIndex("IWSSUI", i);
					accounts.getName().add(username);
				}
				
				return Response.ok().entity(accounts).build();
			}else{
				return Response.status(Status.NOT_FOUND).build();
			}
		}else{
			return Response.status(Status.BAD_REQUEST).build();
		}
	}
	
}
