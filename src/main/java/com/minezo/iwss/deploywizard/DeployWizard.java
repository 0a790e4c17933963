/*
 * Contract each deploy wizard step implements: two configuration calls that return a boolean, and
 * doProcess, which works on the request and response directly.
 */
package com.minezo.iwss.deploywizard;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface DeployWizard {

	public boolean loadConfiguration(HttpServletRequest request,HttpServletResponse response);
	public boolean saveConfiguration(HttpServletRequest request,HttpServletResponse response);
	public void doProcess(HttpServletRequest request,HttpServletResponse response);
	
}
