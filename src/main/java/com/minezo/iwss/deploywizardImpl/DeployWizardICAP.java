/*
 * Collects, loads and saves the ICAP settings of the deploy wizard, keeping them in the session
 * attribute "icap" as an ICAP object. doProcess rebuilds that object from the form's port and four
 * checkboxes. loadConfiguration fills it from the ICAP PNI file, but only when singlemode is
 * "icap" and the session has no object yet. saveConfiguration writes the port and four yes/no keys
 * back.
 */
package com.minezo.iwss.deploywizardImpl;

import com.minezo.iwss.deploywizard.DeployWizard;
import com.minezo.iwss.deploywizard.DeployWizardUtil;
import com.minezo.iwss.deploywizard.model.ICAP;
import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.IWSSUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class DeployWizardICAP extends DeployWizardUtil implements DeployWizard {

	/**
	 * Each flag becomes true only when its field equals "enabled"; a missing field leaves it off.
	 * The new object replaces any earlier "icap" value.
	 */
	public void doProcess(HttpServletRequest request, HttpServletResponse response){
		ICAP icap= new ICAP();
		String httplistenport= request.getParameter("httplistenport");
		icap.setHttplistenport(httplistenport);
		String xvirusid= request.getParameter("xvirusid");
		String xinfection=request.getParameter("xinfection");
		String xauthenuser=request.getParameter("x-authen-user");
		String xauthengroup=request.getParameter("x-authen-group");
		if(xvirusid!=null&&xvirusid.equals("enabled")){
			icap.setXvirusid(true);
		}
		if(xinfection!=null&&xinfection.equals("enabled")){
			icap.setXinfection(true);
		}
		if(xauthenuser!=null&&xauthenuser.equals("enabled")){
			icap.setXauthenuser(true);
		}
		if(xauthengroup!=null&&xauthengroup.equals("enabled")){
			icap.setXauthengroup(true);
		}
		HttpSession session=request.getSession();
		session.setAttribute("icap",icap);	
	}

	public List getDaemonAction() {
		return null;	
	}

	public boolean loadConfiguration(HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		
		// For any mode other than icap the method reports success without reading files and leaves
		// the session unchanged.
		if (!"icap".equalsIgnoreCase(session.getAttribute("singlemode").toString()))
			return true;
		
		ICAP icap = (ICAP) request.getSession().getAttribute("icap");
		if (icap == null) {
			// exe for function load
			icap = new ICAP();
			try {				
				String icapPath = IWSSInfo.GetIcapPniPath();

				IWSSINI icapini = new IWSSINI(
						icapPath);
				// get httplistenport
				String httplistenport = icapini.GetKeyValue("main",
						"port");
				
				icap.setHttplistenport(httplistenport);
				

				String security_gateway_virus_log = icapini.GetKeyValue("icap",
						"security_gateway_virus_log");

				String security_infection_found_log = icapini.GetKeyValue(
						"icap", "security_infection_found_log");

				String honor_x_authenticated_user = icapini.GetKeyValue("icap",
						"honor_x_authenticated_user");

				String honor_x_authenticated_groups = icapini.GetKeyValue(
						"icap", "honor_x_authenticated_groups");

				// Only "yes", ignoring case, turns a flag on; any other value leaves it off.
				if("yes".equalsIgnoreCase(security_gateway_virus_log))
					icap.setXvirusid(true);

				if("yes".equalsIgnoreCase(security_infection_found_log))
					icap.setXinfection(true);

				if("yes".equalsIgnoreCase(honor_x_authenticated_user))
					icap.setXauthenuser(true);

				if("yes".equalsIgnoreCase(honor_x_authenticated_groups))
					icap.setXauthengroup(true);

				session.setAttribute("icap", icap);
			}catch (Exception e){
				IWSSUtil.UI_err_println("Load ICAP configure ERROR ");
				e.printStackTrace();
				return false;
			}
			
			return true;
			
		}

		return true;
	}
	
	public boolean saveConfiguration(HttpServletRequest request, HttpServletResponse response) {
		// The mode flags are set before the singlemode check, so they change even when the method
		// returns early.
		setICAPMode(true);
		setBridgeMode(false);
		
		//**************************data check*****************************
		
		HttpSession session = request.getSession();
			if (!"icap".equalsIgnoreCase(session.getAttribute("singlemode").toString()))
				return true;
		ICAP icap = (ICAP) request.getSession().getAttribute("icap");
		
		if (icap == null)
			icap = new ICAP();
		try {
			// set common part
			String pniPath = IWSSInfo.GetHTTPPniPath();
			
			IWSSINI pni = new IWSSINI(pniPath);
			// set port
			
			pni.SetKeyValue("main","port",singleLine(icap.getHttplistenport()));
			// The port file is written before the ICAP file is opened, so a later failure leaves
			// the new port saved while the method returns false.
			String icapPath = IWSSInfo.GetIcapPniPath();
			pni.WriteConfig(pniPath);
			IWSSINI icapini = new IWSSINI(icapPath);
			// Every flag is written as an explicit "yes" or "no", so a cleared checkbox overwrites
			// an earlier "yes".
			if(icap.isXvirusid())
				icapini.SetKeyValue("icap","security_gateway_virus_log","yes");
			else
				icapini.SetKeyValue("icap","security_gateway_virus_log","no");
			if(icap.isXinfection())
				icapini.SetKeyValue("icap","security_infection_found_log","yes");
			else
				icapini.SetKeyValue("icap","security_infection_found_log","no");
			if(icap.isXauthenuser())
				icapini.SetKeyValue("icap","honor_x_authenticated_user","yes");
			else
				icapini.SetKeyValue("icap","honor_x_authenticated_user","no");	
			if(icap.isXauthengroup())
				icapini.SetKeyValue("icap","honor_x_authenticated_groups","yes");
			else
				icapini.SetKeyValue("icap","honor_x_authenticated_groups","no");		
			// set common part end

			icapini.WriteConfig(icapPath);
		}catch (Exception e){
			IWSSUtil.UI_err_println("Save ICAP configure ERROR ");
			e.printStackTrace();
			return false;
		}
		
		return true;
	}

	/**
	 * Strips CR and LF so the port value cannot add INI lines; null is returned unchanged.
	 */
	private static String singleLine(String value) {
		if (value == null)
			return null;
		return value.replaceAll("[\\r\\n]", "");
	}

}
