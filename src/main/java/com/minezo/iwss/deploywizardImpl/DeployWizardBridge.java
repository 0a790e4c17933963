/*
 * Configures the wizard for bridge mode: doProcess records "bridge" as the session's singlemode,
 * and saveConfiguration turns ICAP mode off and bridge mode on, then rewrites an X-Forwarded-For
 * action of "add" to "keep" in the HTTP proxy config file.
 */
package com.minezo.iwss.deploywizardImpl;

import com.minezo.iwss.deploywizard.DeployWizard;
import com.minezo.iwss.deploywizard.DeployWizardUtil;
import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.IWSSUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class DeployWizardBridge extends DeployWizardUtil implements DeployWizard{

	public void doProcess(HttpServletRequest request, HttpServletResponse response){
		
		HttpSession session = request.getSession();
		session.setAttribute("singlemode", "bridge");					
	}
	
	public boolean loadConfiguration(HttpServletRequest request, HttpServletResponse response){
		
		//no configuration needed
		
		return true;	
	}
	
	public boolean saveConfiguration(HttpServletRequest request, HttpServletResponse response){

		boolean flag = false;
		
		flag = setICAPMode(false);
		
		// setBridgeMode is the left operand so it runs even when the ICAP change failed; the
		// result is true only when both calls succeed.
		flag = setBridgeMode(true) && flag;
		
		//in bridge mode, X-Forwarded-For "add" is switched to "keep"
		if ("add".equals(request.getSession().getAttribute("forwarded_for_action")))
		{
			try {
				String httpPath = IWSSInfo.GetHttpProxyPniPath();
				IWSSINI protocol_ini = new IWSSINI(httpPath);
			    protocol_ini.SetKeyValue("http", "forwarded_for_action", "keep");
			    protocol_ini.WriteConfig(httpPath);
			}catch(Exception e) {
				IWSSUtil.UI_err_println("[wizard]when bridge mode change X-Forwarded-For from add to keep");
				e.printStackTrace();
			}
		}

		return flag;
	}
}
