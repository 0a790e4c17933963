/*
 * Serves the replication handshake between servers. A device first calls /register with
 * administrator credentials and receives a generated auth password, which is stored against its
 * remote IP. Later calls to /getconfiguration, /updateresult and /replicate look that IP up,
 * decrypt the stored password and require ReplicationAuth.authenticate to accept the date and auth
 * fields before acting. Every endpoint first checks the CCR server_role setting: "1" for register,
 * getconfiguration and updateresult, and "2" for replicate.
 */
package com.minezo.api.replication;

import com.minezo.api.administration.AdministrationAccount;
import com.minezo.api.administration.AdministrationRole;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.IWSSJNI;
import com.minezo.iwss.gui.IWSSUtil;
import com.minezo.iwss.gui.ReplicationAuth;
import com.minezo.iwss.gui.ReplicationManager;
import com.minezo.iwss.gui.Validation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.FormParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;

@Path("/")
public class ReplicationHandler {

	@Context HttpServletRequest request;

	@Context HttpServletResponse response;

	@POST
	@Path("/register")
	@Produces({ "text/plain" })
	public Response doRegister(@FormParam("user") String user,
	                           @FormParam("passwd") String passwd,
	                           @FormParam("protocol") String protocol,
	                           @FormParam("port") String port) throws IOException {
		//Check administrator account
		AdministrationAccount account = AdministrationAccount.createAccount();

		//Check if the server role is available
		IWSSUtil.UI_out_println("CCR : Handle register request");
		// The role check runs before the parameter check, so a server in the wrong role answers
		// 400 even to a malformed request.
		if(!checkServerRole("1")) {
    	    ResponseBuilder rb = Response.status(Response.Status.BAD_REQUEST).entity("Server Role is not correct");
    		return rb.build();
		}

		if(user == null || passwd == null || protocol == null || port == null) {
    	    ResponseBuilder rb = Response.status(Response.Status.BAD_REQUEST).entity("parameter error");
    		return rb.build();
		}

		// The account is looked up by the UID from Validation.getUID; an unknown user gets 403
		// before the role or password is examined.
		if(!account.LoadAccountByName(Validation.getUID(user))) {
			ResponseBuilder rb = Response.status(Response.Status.FORBIDDEN).entity("login failed");
			return rb.build();
		}

		AdministrationRole roleinfo = account.getRole();

		// Only an administration access right of exactly 3 passes; any other value yields 401.
		if (roleinfo.getAccessRightByKeyID(Validation.MAIN_MENU.ADMINISTRATION) != 3) {
			ResponseBuilder rb = Response.status(Response.Status.UNAUTHORIZED).entity("access denied");
			return rb.build();
		}

		// Password validation passes for gid 1 or any gid of 100 or more; for example, gid 50 is
		// rejected with 403, while 1 and 100 are accepted.
		int gid = Validation.ValidateUser(user, passwd);
		if (gid != 1 && gid < 100) {
			ResponseBuilder rb = Response.status(Response.Status.FORBIDDEN).entity("login failed");
			return rb.build();
		}

		// Register by device IP
		String deviceIP = request.getRemoteAddr();

		// Generate authentication password
		String authPass = ReplicationAuth.generateAuthPass();

		// Store protocol, port, and authentication password
		ReplicationManager.deleteDevice(deviceIP);
		// The earlier record for this IP is deleted first, so re-registering from the same address
		// starts from no stored record.
		ReplicationManager.addDevice(deviceIP, protocol, port, authPass);

		// The new auth password goes back as the plain-text body; later requests from this IP are
		// checked against it.
		ResponseBuilder rb = Response.status(Response.Status.OK).entity(authPass);
		return rb.build();
	}

	@POST
	@Path("/getconfiguration")
	@Produces({ "text/plain" })
	public Response doGetConfiguration(@FormParam("date") String date,
	                           		   @FormParam("auth") String auth) throws IOException {
		IWSSUtil.UI_out_println("CCR : Handle get configuration request");
		if(!checkServerRole("1")) {
    	    ResponseBuilder rb = Response.status(Response.Status.BAD_REQUEST).entity("Server Role is not correct");
    		return rb.build();
		}

		if(date == null || auth == null) {
    	    ResponseBuilder rb = Response.status(Response.Status.BAD_REQUEST).entity("parameter error");
    		return rb.build();
		}

		// Check device status
		String deviceIP = request.getRemoteAddr();
		// Devices are keyed by the caller's remote address, so a request must come from the IP
		// that registered. An empty map means the address is unknown, and the request is refused
		// with 401.
		Map<String, String> device = ReplicationManager.getDevice(deviceIP);
		if(device.isEmpty()) {
			ResponseBuilder rb = Response.status(Response.Status.UNAUTHORIZED).entity("cannot find the device");
			return rb.build();
		}

		String encryptedPass = device.get("Password");
		// The device password is stored encrypted and is decrypted here before authentication.
		String passwd = IWSSJNI.DecryptPasswd(encryptedPass);

		// Call authenticate function
		if(!ReplicationAuth.authenticate(passwd, date, auth)) {
			// A failed authentication returns 401 with no body.
			ResponseBuilder rb = Response.status(Response.Status.UNAUTHORIZED);
			return rb.build();
		}

		// Get configuration
		File configFile = new File("/var/iwss/migration/export/Source_Config_6.0.tar");

		// The tar file is streamed straight to the servlet response as an attachment; if the file
		// is absent, FileInputStream throws FileNotFoundException, which propagates out as an
		// IOException.
		response.setContentType("APPLICATION/OCTET-STREAM");
	    response.setHeader("Content-Disposition","attachment; filename=\"Source_Config_6.0.tar\"");

	    FileInputStream fileInputStream = new FileInputStream(configFile);	    
	    int i;
	    byte[] buff = new byte[1024];
	    OutputStream out = response.getOutputStream();

	    // read returns the number of bytes actually read, so only that many are written on each
	    // pass; -1 ends the loop.
	    while ((i = fileInputStream.read(buff, 0, 1024)) != -1) {
	    	out.write(buff, 0, i);
	    }

		fileInputStream.close();
		out.flush();
		out.close();

		// The file bytes are already committed through the servlet stream, and the entity returned
		// here is empty.
		response.flushBuffer();
		ResponseBuilder rb = Response.status(Response.Status.OK).entity("");
		return rb.build();
	}

	@POST
	@Path("/updateresult")
	@Produces({ "text/plain" })
	public Response doUpdateResult(@FormParam("date") String date,
	                               @FormParam("auth") String auth,
	                               @FormParam("result") String result) throws IOException {
		IWSSUtil.UI_out_println("CCR : Handle update result");
		if(!checkServerRole("1")) {
    	    ResponseBuilder rb = Response.status(Response.Status.BAD_REQUEST).entity("Server Role is not correct");
    		return rb.build();
		}

		// Only date and auth are required; result is passed on to updateDevice unchecked, even
		// when it is null.
		if(date == null || auth == null) {
    	    ResponseBuilder rb = Response.status(Response.Status.BAD_REQUEST).entity("parameter error");
    		return rb.build();
		}

		// Check device status
		String deviceIP = request.getRemoteAddr();
		Map<String, String> device = ReplicationManager.getDevice(deviceIP);
		if(device.isEmpty()) {
			ResponseBuilder rb = Response.status(Response.Status.UNAUTHORIZED).entity("cannot find the device");
			return rb.build();
		}

		String encryptedPass = device.get("Password");
		String passwd = IWSSJNI.DecryptPasswd(encryptedPass);

		// Call authenticate function
		if(!ReplicationAuth.authenticate(passwd, date, auth)) {
			ResponseBuilder rb = Response.status(Response.Status.UNAUTHORIZED);
			return rb.build();
		}

		// Store replication result of the device
		ReplicationManager.updateDevice(deviceIP, result);

		ResponseBuilder rb = Response.status(Response.Status.OK).entity("update status success");
		return rb.build();
	}

	@POST
	@Path("/replicate")
	@Produces({ "text/plain" })
	public Response doReplication(@FormParam("date") String date,
				                @FormParam("auth") String auth,
				                @FormParam("type") String type) throws IOException {
		IWSSUtil.UI_out_println("CCR : Handle replication result");
		// This is the only endpoint that requires server role "2".
		if(!checkServerRole("2")) {
    	    ResponseBuilder rb = Response.status(Response.Status.BAD_REQUEST).entity("Server Role is not correct");
    		return rb.build();
		}

		if(date == null || auth == null) {
    	    ResponseBuilder rb = Response.status(Response.Status.BAD_REQUEST).entity("parameter error");
    		return rb.build();
		}

		// Check device status
		String deviceIP = request.getRemoteAddr();
		Map<String, String> device = ReplicationManager.getDevice(deviceIP);
		if(device.isEmpty()) {
			ResponseBuilder rb = Response.status(Response.Status.UNAUTHORIZED).entity("cannot find the device");
			return rb.build();
		}

		String encryptedPass = device.get("Password");
		String passwd = IWSSJNI.DecryptPasswd(encryptedPass);

		// Call authenticate function
		if(!ReplicationAuth.authenticate(passwd, date, auth)) {
			ResponseBuilder rb = Response.status(Response.Status.UNAUTHORIZED);
			return rb.build();
		}

	// Do replication in a separate thread, so the response is sent back
	// without waiting for replication completion.

	// Call replication function
	Replicate replicate = new Replicate(device, Integer.parseInt(type));
	// The caller never sees the replication outcome; Replicate records success or failure through
	// IWSSJNI.WriteCREventLog. A missing or non-numeric type makes Integer.parseInt throw before
	// the thread is created.
	Thread replicateTh = new Thread(replicate);
	replicateTh.start();

		ResponseBuilder rb = Response.status(Response.Status.OK).entity("");
		return rb.build();
	}

	/**
	 * Compares the CCR server_role value with the expected string exactly; any exception while
	 * reading or comparing it is logged and treated as a mismatch.
	 */
	private boolean checkServerRole(String role) {
		try{
			String serverRole = IWSSInfo.GetKeyValue("CCR", "server_role");
			if(serverRole.compareTo(role) == 0) {
				return true;
			} else {
				IWSSUtil.UI_out_println("CCR : ReplicationHandler: Server Role is not correct.");
				return false;
			}
		} catch (Exception e) {
			System.out.println("CCR: ReplicationHandler: Get Server Role fail.");
			e.printStackTrace();
			return false;
		}
	}
}
