/*
 * Handles the AJAX calls that test and list domain controller connections, each writing its answer
 * straight to the response and returning null so Struts does no forward. All three methods repair
 * the username by re-reading its bytes in the request encoding (ISO-8859-1 when none is sent) as
 * UTF-8. They accept a password that is either plain text or the encrypted form sent back
 * unchanged. The connection checks, the stored server list and auto-detection are delegated to
 * HTTPUserConfigDC, and their results are mapped to status strings or DCServer objects and
 * serialized as JSON.
 */
package com.minezo.iwss.struts.action;

import com.minezo.iwss.gui.IWSSJNI;
import com.minezo.iwss.gui.IWSSUtil;
import com.minezo.iwss.wmi.DCServer;
import com.minezo.iwss.wmi.HTTPUserConfigDC;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class HttpConfigDCAction extends DispatchAction {
	 
	public ActionForward testDCClient(ActionMapping mapping,
				ActionForm form, HttpServletRequest request,
		        HttpServletResponse response)
		throws Exception{
		/*
		 *if the client sends no encoding,
		 *fall back to ISO-8859-1
		 */
		String request_encoding = request.getCharacterEncoding();
		IWSSUtil.UI_out_println("client encoding = ["+request_encoding+"]");
		// The container decodes parameters with this charset, so encoding the username back to
		// those bytes and decoding them as UTF-8 recovers UTF-8 text, e.g. the two characters "Ã©"
		// become "é".
		if(request_encoding == null) request_encoding = "ISO-8859-1";
		String result = "";
		String ip = request.getParameter("ip");
		String username  = request.getParameter("username");
		
		if(username != null){
			username = new String(username.getBytes(request_encoding),"UTF-8");
		}
		String password = request.getParameter("password");
		String encryptPassword = request.getParameter("encryptPassword");
		
		// A password equal to encryptPassword is the encrypted form echoed back by the client and
		// is decrypted before use; otherwise it is plain text and its encrypted form is computed.
		if(password.equals(encryptPassword)){
			password = IWSSJNI.DecryptPasswd(password);
		}else{
			encryptPassword =  IWSSJNI.EncryptPasswd(password);
		}
		
		if(ip == null)ip="";
		if(username == null)username="";
		if(password == null)password="";
		if(ip != null){
			result = HTTPUserConfigDC.testIP(username, password, ip, "client");
		}
		// Any result starting with "OK" is reported as NT_STATUS_CLIENT_OK, and any other text
		// from testIP goes to the client unchanged.
		if(result.startsWith("OK")){
			result = "NT_STATUS_CLIENT_OK";
		}
		
		response.getWriter().print(result);
		return null;
	}

	
	public ActionForward testDCServer(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
     		HttpServletResponse response)
		throws IOException {
		/*
		 *if the client sends no encoding,
		 *fall back to ISO-8859-1
		 */
		String request_encoding = request.getCharacterEncoding();
		IWSSUtil.UI_out_println("client encoding = ["+request_encoding+"]");
		if(request_encoding == null) request_encoding = "ISO-8859-1";
		String flag = request.getParameter("flag");
		String hostname = request.getParameter("hostname");
		if(hostname == null) hostname = "";
		String username  = request.getParameter("username");
		
		if(username != null){
			username = new String(username.getBytes(request_encoding),"UTF-8");
		}
		String password = request.getParameter("password");
		String encryptPassword = request.getParameter("encryptPassword");
		
		if(password.equals(encryptPassword)){
			password = IWSSJNI.DecryptPasswd(password);
		}else{
			encryptPassword =  IWSSJNI.EncryptPasswd(password);
		}
		// test hostname

		HashMap<String, String> map = new HashMap<String, String>();
		String ret="";
		String ip = "";

		try {
			InetAddress address = InetAddress.getByName(hostname);

			// With flag "ip", the hostname parameter holds an address and the name comes from a
			// reverse lookup; otherwise the name is resolved forward to an address.
			if ("ip".equals(flag)) {
				ip = hostname;
				hostname=address.getHostName();
			}else{
				ip = address.getHostAddress();
			}
			ret = HTTPUserConfigDC.testIP(username, password, ip, "server");
			// Unlike the client test, only an exact "OK" becomes NT_STATUS_SERVER_OK.
			if ("OK".equals(ret)) {
				ret = "NT_STATUS_SERVER_OK";
			}
		} catch (UnknownHostException e) {
			IWSSUtil.UI_err_println("[WMI]test hostname error hostname ='"+ip+"' unkown;");
			ret="UNKNOWNHOSTEXCEPTION";
		}finally{
			// The reply is written even after a failed lookup: a JSON array holding one object
			// with hostname, ip, answer and encryptPassword. The returned encryptPassword is the
			// value the equality check above recognizes if the client later sends it as both
			// password fields.
			map.put("hostname", hostname);
			map.put("ip", ip);
			map.put("answer", ret);
			map.put("encryptPassword", encryptPassword);

			JSONArray jsonArray = JSONArray.fromObject(map);
			
			IWSSUtil.UI_out_println("[WMI]test hostname ='"+ip+"' return: " + jsonArray.toString()+";");
			response.getWriter().print(jsonArray.toString());
		}
		return null;
	}

	public ActionForward doRefresh(ActionMapping mapping, ActionForm form, HttpServletRequest request,
   			HttpServletResponse response) throws Exception
    {
		// Set before getWriter so the JSON text is written as UTF-8.
		response.setCharacterEncoding("UTF-8");
		/*
		 *if the client sends no encoding,
		 *fall back to ISO-8859-1
		 */
		String request_encoding = request.getCharacterEncoding();
		IWSSUtil.UI_out_println("client encoding = ["+request_encoding+"]");
		if(request_encoding == null) request_encoding = "ISO-8859-1";
		
		ArrayList<DCServer> dcList = new ArrayList<DCServer>();

		String flag = request.getParameter("flag");
		// Any flag other than "test" or "get" leaves the list empty, so the reply is "[]".
		if ("test".equals(flag)) {
			String dcString = request.getParameter("dclist");
			if(dcString != null){
				dcString = new String(dcString.getBytes(request_encoding),"UTF-8");
			}
			// dclist holds entries separated by "|", each in the form
			// "hostname:ip:admin:encryptedPassword:status". An entry whose ":"-split does not give
			// exactly five fields is skipped.
			String[] dcArray = dcString.split("\\|");
			for (int i = 0; i < dcArray.length; i++) {
				String[] dcInstance = dcArray[i].split(":");
				if (dcInstance.length == 5) {
					DCServer dc = new DCServer();
					dc.setHostname(dcInstance[0]);
					dc.setIp(dcInstance[1]);
					dc.setAdmin(dcInstance[2]);
					
					// The decrypted password is used only for the connection test, while the
					// DCServer keeps the encrypted text as received.
					String password = IWSSJNI.DecryptPasswd(dcInstance[3]);
					dc.setPassword(dcInstance[3]);
					dc.setStatus(dcInstance[4]);

					IWSSUtil.UI_out_println("username=["+dcInstance[2]+"]");
					
					//try to find connection on each of the DCServer's ip
					String answer = HTTPUserConfigDC.testIP(dcInstance[2], password, dcInstance[1], "server");

					// flag is "on" only for an exact "OK", and the raw answer is kept as the error
					// message either way.
					if ("OK".equals(answer)) {
						dc.setFlag("on");
					} else {
						dc.setFlag("off");
					}
					dc.setErrorMessage(answer);

					dcList.add(dc);
				}
			}
		} else if ("get".equals(flag)) {
			String domain = request.getParameter("domain");
			String username = request.getParameter("username");
			
			if(username != null){
				username = new String(username.getBytes(request_encoding),"UTF-8");
			}
			
			String password = request.getParameter("password");
			String encryptPassword = request.getParameter("encryptPassword");
			
			if(password.equals(encryptPassword)){
				password = IWSSJNI.DecryptPasswd(password);
			}else{
				encryptPassword =  IWSSJNI.EncryptPasswd(password);
			}
			if(username == null) username = "";
			if(password == null) password = "";
			if(domain == null) domain = "";
			IWSSUtil.UI_out_println("username=["+username+"]");
			// Stored servers take precedence; auto-detection with the supplied domain and
			// credentials runs only when none are stored.
			dcList = HTTPUserConfigDC.getDCServerList();
			if (dcList.size() == 0) {
				dcList = HTTPUserConfigDC.autoDetect(domain, username, password);
			}

		}

		JSONArray jsonArray = JSONArray.fromObject(dcList);
		IWSSUtil.UI_out_println("[WMI] refresh return json: "+ jsonArray.toString());
		response.getWriter().print(jsonArray.toString());
		return null;
    }
}
