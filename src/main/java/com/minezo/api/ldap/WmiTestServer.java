/*
 * Exposes a POST endpoint at /domain_controller_status that takes a host address and credentials
 * from a form and runs HTTPUserConfigDC.testHostname against that host. It returns the outcome as
 * a Connectivity object holding exactly one entry, rendered as XML, with the raw result text
 * stored as the entry's info.
 */
package com.minezo.api.ldap;

import com.minezo.iwss.gui.IWSSJNI;
import com.minezo.iwss.gui.IWSSUtil;
import com.minezo.iwss.wmi.HTTPUserConfigDC;
import com.minezo.resource.Connectivity;

import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

@Path("/domain_controller_status")
public class WmiTestServer {
	@Context
	UriInfo uriInfo;
    @Context Request req;

	@POST
	@Consumes("application/x-www-form-urlencoded")
	@Produces("application/xml")
	public Response getClientAccount(@FormParam("ip") String ip_addr,
									 @FormParam("username") String username,
									 @FormParam("password") String password,
									 @FormParam("encry") String encry,
									 @FormParam("port") String port){
		IWSSUtil.UI_out_println("ip: "+ip_addr);
		// A missing or empty ip, or a null username or password, ends the request with 400 before
		// any connection test is attempted.
		if ((null == ip_addr)||(ip_addr.compareTo("") == 0)||(username == null)||(password == null)){
    	    return Response.status(Response.Status.BAD_REQUEST).build();
		}
    	String result = null;
		Connectivity.Entry entry= new Connectivity.Entry();
		Connectivity conn=new Connectivity();
		// Only the exact value "false" sends the password through IWSSJNI.DecryptPasswd; any other
		// value tests it as received.
		if((encry.equals("false")))
			password = IWSSJNI.DecryptPasswd(password);
		result = HTTPUserConfigDC.testHostname(username, password, ip_addr, "server");
		entry.setIp(ip_addr);
		// Port is recorded as 0 and domain as empty, whatever the port form field holds.
		entry.setPort(0);
		entry.setDomain("");
		entry.setInfo(result);
		// The entry counts as a success only when the result text begins with "OK".
		if (result.startsWith("OK"))
			entry.setResult(true);
		else
			entry.setResult(false);
		conn.getEntry().add(entry);
		return Response.ok().entity(conn).build();
	}
}
