/*
 * Acts as a client of the auth_items REST resource, reading, creating, updating and deleting
 * authentication method entries through the webRes resource set in the constructor. getAuthItems
 * fetches all entries sorted by priority. changeAuths walks that sorted list, rewrites guest,
 * captive portal, IP range, type and priority for rows chosen by 1-based index, and sends each one
 * back with putAuthItemType. postAuthItem builds one new entry from request parameters.
 * deleteOneAuth and getOneAuthItem address a single entry by its location ID path segment.
 */
package com.minezo.api.ldap;

import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.GenericType;
import com.sun.jersey.api.client.UniformInterfaceException;
import com.minezo.iwss.gui.IWSSUtil;
import com.minezo.resource.AuthMethod;
import com.minezo.resource.AuthMethodType;
import com.minezo.resource.ErrorInfo;
import com.minezo.resource.IpRangeType;
import com.minezo.resource.StatusEnum;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.MediaType;
import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

public class AuthItemHandler extends BaseHandler{
	private static final long serialVersionUID = 1L;
	public static final String baseURL = "/rest/auth_items";
	/**
	 * Orders entries by ascending priority, e.g. priority 1 before priority 3.
	 */
	public class Sorter implements Comparator<AuthMethodType>{
		public int compare(AuthMethodType o1, AuthMethodType o2) {
			return o1.getPriority() - o2.getPriority();
		}		
	}
	
	public AuthItemHandler(){
		try {
			// If building the resource throws, only an error line is logged; deleteOneAuth and
			// getOneAuthItem return early when webRes is null.
			webRes = client.resource(IWSSUtil.getRestApiLink()+baseURL);
		}catch (Exception e){
			IWSSUtil.UI_err_println("Create Web Resource failed: "+e.getMessage());
		}
	}

	/**
	 * The arrays run in parallel: entry i of parameterValues is a 1-based position in the
	 * priority-sorted list, and ips, types, guests and captive hold the new values for that
	 * position.
	 */
	public void changeAuths(int newRow, String[] parameterValues, String[] ips, String[] types, int[] guests, int[] captive) {
		List<AuthMethodType> list = getAuthItems().getAuthMethod();
		
		AuthMethodType am;
		StatusEnum status_enum=null;
		IpRangeType ip_range = null;
		
		int tmp;
		int l = parameterValues.length;
		for(int i=0;i<l;i++) {
			// Turns the 1-based row number into a list index, e.g. "3" selects element 2.
			tmp = Integer.parseInt(parameterValues[i])-1;
			am = list.get(tmp);
			
			{
				status_enum = new StatusEnum();
				status_enum.setValue(guests[i]==1?"on":"off");
				am.setGuest(status_enum);
	
				status_enum = new StatusEnum();
				status_enum.setValue(captive[i]==1?"on":"off");
				am.setCaptivePortal(status_enum);
				
				ip_range = new IpRangeType();
				// A range such as "a-b" is split into start "a" and end "b"; a single address is
				// used for both ends.
				if(ips[i].contains("-")){
					String ip[] = ips[i].split("-");
					ip_range.setStartIp(ip[0]);
					ip_range.setEndIp(ip[1]);
				}else{
					ip_range.setStartIp(ips[i]);
					ip_range.setEndIp(ips[i]);
				}
				am.setIpRange(ip_range);
				am.setType(types[i]);
				
				// Rows at or after the newly inserted row move down by one
				if (newRow>=0 && newRow <= i) {
					am.setPriority(i+2);
				} else {
					am.setPriority(i+1);
				}
				// Each entry is sent as its own PUT as soon as it is updated.
				putAuthItemType(am);
				IWSSUtil.UI_err_println("second:"+am.getIpRange().getEndIp());
			}
		}
	}
	
	public AuthMethod getAuthItems() {
		AuthMethod clients = null;
		try {
			GenericType<AuthMethod> genericType = new GenericType<AuthMethod>() {
			};
			clients = webRes.accept(MediaType.APPLICATION_XML).get(genericType);
			// Sorting here is what lines up the 1-based indexes used by changeAuths with priority
			// order.
			Collections.sort(clients.getAuthMethod(), new Sorter());
		} catch (UniformInterfaceException ue) {
			ClientResponse response = ue.getResponse();
			IWSSUtil.UI_err_println("Get AuthItems failed.The response code is "+response.getClientResponseStatus().getStatusCode()+" "+response.getClientResponseStatus().getReasonPhrase());
		}
		// Null when the GET fails with an HTTP error status.
		return clients;
	}
	
	public int deleteOneAuth(String locID) {
		if(null==locID||null==webRes)
			return -1;
		try {
			webRes.path(locID).delete();
		} catch(UniformInterfaceException ue) {
			ClientResponse res = ue.getResponse();
			IWSSUtil.UI_err_println("Delete AuthItem "+locID+" failed. The response code is "+res.getClientResponseStatus().getStatusCode()+" "+res.getClientResponseStatus().getReasonPhrase());
			// Only 404 is passed back. Other error statuses and success both return 0, and -1
			// means no ID or no resource.
			int i = res.getClientResponseStatus().getStatusCode();
			if(i==404)
				return i;
		}
		return 0;
	}
	
	public AuthMethodType getOneAuthItem(String locID) throws IOException {
		if(null==webRes)
			return null;
		
		AuthMethod client=null;
		try {
			GenericType<AuthMethod> genericType = new GenericType<AuthMethod>() {
			};
			client = webRes.path(locID).accept(MediaType.APPLICATION_XML).get(genericType);
		} catch (UniformInterfaceException ue) {
			ClientResponse response = ue.getResponse();
			IWSSUtil.UI_err_println("Get AuthItem failed. The response code is "+response.getClientResponseStatus().getStatusCode()+" "+response.getClientResponseStatus().getReasonPhrase());
		} catch (ClientHandlerException che) {
			
		}
		if(null==client)
			return null;
		// The response wraps a list; only its first entry is returned.
		return client.getAuthMethod().get(0);
	}

	public void postAuthItem(HttpServletRequest request, String guest, String captive) {
		AuthMethod post = new AuthMethod();
		AuthMethodType auth_type = null;
		StatusEnum status_enum = null;
		IpRangeType ip_range = null;
		
		// rid defaults to 100 when absent, and the new entry's priority is rid+1, e.g. rid 2 gives
		// priority 3.
		String priority = request.getParameter("rid");
		if (priority==null)
			priority="100";
		
		String method = request.getParameter("newMethod");
		String content = request.getParameter("nip");
		
		auth_type = new AuthMethodType();
		auth_type.setPriority(Integer.parseInt(priority)+1);
		status_enum = new StatusEnum();
		// Only the exact string "true" turns the flag on; null or anything else gives "off".
		status_enum.setValue((guest!=null&& guest.equals("true"))?"on":"off");
		auth_type.setGuest(status_enum);

		status_enum = new StatusEnum();
		status_enum.setValue((captive!=null&&captive.equals("true"))?"on":"off");
		auth_type.setCaptivePortal(status_enum);
		
		ip_range = new IpRangeType();
		if(content.contains("-")){
			String ips[] = content.split("-");
			ip_range.setStartIp(ips[0]);
			ip_range.setEndIp(ips[1]);
		}else{
			ip_range.setStartIp(content);
			ip_range.setEndIp(content);
		}
		auth_type.setIpRange(ip_range);
		auth_type.setType(method);
		post.getAuthMethod().add(auth_type);
		
		webRes.post(post);
	}	
	
	public void putAuthItemType(AuthMethodType authMethodType) {
		AuthMethod list = new AuthMethod();
		if(list!=null) {
			list.getAuthMethod().add(authMethodType);
			// Wrapped in a JAXBElement with root name AuthMethod, so the single entry is sent as
			// an AuthMethod document.
			JAXBElement<AuthMethod> jaxbLoc = new JAXBElement<AuthMethod>(new QName("AuthMethod"),AuthMethod.class, list);
			try {
				webRes.put(jaxbLoc);
			} catch(UniformInterfaceException ue) {
				ClientResponse res = ue.getResponse();
				ErrorInfo info = res.getEntity(ErrorInfo.class);
				IWSSUtil.UI_err_println("Put AuthItem failed. The response code is "+res.getClientResponseStatus().getStatusCode()+" "+(info==null?res.getClientResponseStatus().getReasonPhrase():info.getReason()));
				// Rethrown after logging, so changeAuths stops at the first failed PUT and the
				// entries already sent stay updated.
				throw ue;
			}
		}
	}
}
