/*
 * Stores and reads HTTP session attributes for the wizard through the request passed to
 * getInstance. Each getInstance call builds a new manager for that request and overwrites the
 * shared static instance. String writes turn null into "ERROR", and both getters return "ERROR"
 * for a missing attribute. setObjectAtrribute stores null as given.
 */
package com.minezo.iwss.deploywizard;

import javax.servlet.http.HttpServletRequest;

public class DeploySessionManager {

	private static DeploySessionManager instance = null;
	private HttpServletRequest request;

	public static synchronized DeploySessionManager getInstance(HttpServletRequest request){
		instance = new DeploySessionManager(request);

		return instance;
	}

	private DeploySessionManager(HttpServletRequest request){
		this.request = request;
	}

	public void setStringAtrribute(String key,String value){		
		if(value == null){
			value = "ERROR";
		} 
		request.getSession().setAttribute(key, value);
	}

	public String getStringAtrribute(String key){
		String value = (String)request.getSession().getAttribute(key);
		if(value == null){
			value = "ERROR";
		} 
		return value;
	}
	
	public void setObjectAtrribute(String key,Object o){		
		
		request.getSession().setAttribute(key, o);
	}

	public Object getObjectAtrribute(String key){
		Object value = request.getSession().getAttribute(key);

		if(value == null){
			value = "ERROR";
		} 
		return value;
	}
}
