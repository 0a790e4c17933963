/*
 * Runs the simple transparency step of the deploy wizard. doProcess stores the submitted listen
 * port and email address in a SimpleTransparency object kept in the session under "simple".
 * loadConfiguration fills that object from the HTTP proxy INI file when none exists yet, and
 * saveConfiguration writes it back and also sets fully_transparent in intscan.ini. Both load and
 * save do nothing and return true unless the session's "singlemode" is "simple", ignoring case.
 */
package com.minezo.iwss.deploywizardImpl;

import com.minezo.iwss.deploywizard.DeployWizard;
import com.minezo.iwss.deploywizard.DeployWizardUtil;
import com.minezo.iwss.deploywizard.model.SimpleTransparency;
import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.IWSSUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class DeployWizardSimpleTrans extends DeployWizardUtil implements DeployWizard {
	/**
	 * Takes the request parameters as they are, so a missing parameter becomes null. Replaces any
	 * object already in the session.
	 */
	public void doProcess(HttpServletRequest request,HttpServletResponse response){
        SimpleTransparency simpTrans = new SimpleTransparency();
        String emailaddress = request.getParameter("emailaddress");
        simpTrans.setEmailaddress(emailaddress);
        String httplistenport = request.getParameter("httplistenport");
        simpTrans.setHttplistenport(httplistenport);
        HttpSession session = request.getSession();
        session.setAttribute("simple", simpTrans);
	}
	public List getDaemonAction() {
		return null;
	}

	/**
	 * An object already in the session wins over the file. Returns false only when reading the
	 * file throws.
	 */
	public boolean loadConfiguration(HttpServletRequest request,	HttpServletResponse response) {	
		HttpSession session = request.getSession();
		String singlemode = session.getAttribute("singlemode").toString();
		if(!"simple".equalsIgnoreCase(singlemode))
			return true; // return true if the singlemode is not simple mode
		SimpleTransparency simpleTransparency = null;
		simpleTransparency = (SimpleTransparency)request.getSession().getAttribute("simple");
		if(simpleTransparency == null){
			simpleTransparency = new SimpleTransparency();
			try {
				String httpPath = IWSSInfo.GetHttpProxyPniPath();
				IWSSINI pni = new IWSSINI(httpPath);
				String httplistenport = pni.GetKeyValue("main","port");
				
				simpleTransparency.setHttplistenport(httplistenport);
				String emailAddress = pni.GetKeyValue("http","anonymous_ftp_mail_address");
				// A blank stored address is replaced by a default, so the page always shows a
				// value.
				if(emailAddress.equals(""))
					emailAddress = "anonymous@scanner.example";
				simpleTransparency.setEmailaddress(emailAddress);
				session.setAttribute("simple", simpleTransparency);
			} catch (Exception e) {
				IWSSUtil.UI_err_println("[Deploy Wizard]Get the Simple transparency configure ERROR ");
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	/**
	 * Clears ICAP and bridge mode even when simple mode is not selected. With no session object, a
	 * fresh SimpleTransparency's values are written. Always returns true.
	 */
	public boolean saveConfiguration(HttpServletRequest request, HttpServletResponse response) {
		setICAPMode(false);
	  	setBridgeMode(false);
		HttpSession session = request.getSession();
		String singlemode = session.getAttribute("singlemode").toString();
		if(!"simple".equalsIgnoreCase(singlemode))
			return true; // return true if the singlemode is not simple mode
		SimpleTransparency simpleTransparency = null;
		simpleTransparency = (SimpleTransparency)request.getSession().getAttribute("simple");
		if(simpleTransparency == null){
			simpleTransparency = new SimpleTransparency();
		}
		try {
			String httpPath = IWSSInfo.GetHttpProxyPniPath();
			IWSSINI pni = new IWSSINI(httpPath);
			pni.SetKeyValue("http","self_proxy","yes");
			pni.SetKeyValue("http","transparency","simple");
			pni.SetKeyValue("main","port",simpleTransparency.getHttplistenport());
			pni.SetKeyValue("http","anonymous_ftp_mail_address",simpleTransparency.getEmailaddress());
			pni.WriteConfig(httpPath);
			// set fully_transparent in intscan.ini to 1
			String intscanPath=IWSSInfo.GetWorkPath()+ "intscan.ini" ;
	        IWSSINI ini = new IWSSINI(intscanPath);
	        ini.SetKeyValue("bridge", "fully_transparent", "1");
	        ini.WriteConfig(intscanPath);
		} catch (Exception e) {
			IWSSUtil.UI_err_println("[Deploy Wizard]Save the Simple transparency configure ERROR ");
			e.printStackTrace();
		}
		return true;
	}

}
