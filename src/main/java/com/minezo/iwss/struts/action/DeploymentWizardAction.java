/*
 * Drives the multi-step deployment wizard as a Struts dispatch action. Each method handles one
 * screen and reads the 'page' parameter (next, back, and for activation also ajax). On next it
 * usually saves the current step through a DeployWizard from DeployWizardFactory (doProcess) and
 * preloads the following step (loadConfiguration); on back it only picks the previous screen's
 * forward. The session keys deploytype, singlemode and olddeploymode, set on the early screens,
 * steer the later branches, and child deployments skip the static routes, activation and system
 * time steps. submit replays saveConfiguration for the chosen steps, creates a reboot flag file
 * and runs either the apply or the reboot command.
 */
package com.minezo.iwss.struts.action;

import com.minezo.iwss.deploywizard.DeployWizard;
import com.minezo.iwss.deploywizard.DeployWizardFactory;
import com.minezo.iwss.deploywizard.DeployWizardUtil;
import com.minezo.iwss.deploywizard.model.Cluster;
import com.minezo.iwss.deploywizard.model.ProductActivation;
import com.minezo.iwss.deploywizard.model.ReverseProxy;
import com.minezo.iwss.deploywizard.model.SystemTime;
import com.minezo.iwss.deploywizardImpl.DeployWizardCluster;
import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.IWSSUtil;
import com.minezo.iwss.gui.Validation;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class DeploymentWizardAction extends DispatchAction {
	/**
	 * Stores autorun in the session even when the parameter is absent (null), runs the welcome
	 * step and always shows the deploy type screen.
	 */
	public ActionForward welcome(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {	        
		HttpSession session = request.getSession();
        String autorun = request.getParameter("autorun");
        session.setAttribute("autorun", autorun);
        System.out.println("Autorun: "+autorun);
        DeployWizard deployWizard = DeployWizardFactory.createDeployWizard("welcome");
        deployWizard.doProcess(request, response);
		return mapping.findForward("deploytype");
	}
	public ActionForward modechoose(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response)throws Exception {
    	HttpSession session = request.getSession();
		// Any value other than "cluster", including null, is treated as a single mode and kept in
		// singlemode. For example "forward" gives deploytype "single" and singlemode "forward",
		// while "cluster" with cluster type "parent" gives deploytype "parent" and an empty
		// singlemode.
		String deploytype = request.getParameter("radioDeployMethod_hidden");
        //if deploment method is single gw/simple/icam/forward then set "single" to deploytype and set the singlemode(gw/simple/icam/forward)     
		if (!"cluster".equals(deploytype)) {
			session.setAttribute("deploytype", "single");
			session.setAttribute("singlemode", deploytype);
		}
		else {
			deploytype = request.getParameter("radioClusterType_hidden");
			session.setAttribute("deploytype", deploytype);
			session.setAttribute("singlemode", "");
		}
			
        boolean modeChanged = false;
        DeployWizardCluster clusterMode=new DeployWizardCluster();
		// A node already in a cluster never counts as a mode change. Otherwise the effective new
		// mode (singlemode for single) is compared with olddeploymode, which must already be in
		// the session. For example, old "forward" and new single/"reverse" give modeChanged true.
		if (clusterMode.isInCluster())
		{
			modeChanged = false;
		}
		else
		{
			String oldDType = session.getAttribute("olddeploymode").toString();
	        String newDType = session.getAttribute("deploytype").toString();
	        
	        if ("single".equalsIgnoreCase(newDType))
	        	newDType = session.getAttribute("singlemode").toString();
	        
	    	modeChanged = !(oldDType.equalsIgnoreCase(newDType));
		}
		
		DeployWizardUtil util = new DeployWizardUtil();
        // The redirect time depends on whether a mode change is expected; submit reboots the
        // machine in that case.
        String redirecttime = util.getRedirectTime(modeChanged);
		session.setAttribute("redirecttime", redirecttime);
		// The value here is the raw radio value or cluster type, and it names both the factory key
		// and the forward, for example "forward" → createDeployWizard("forward") and forward
		// "forward"; "bridge" is mapped to the network step instead.
		if ("bridge".equals(deploytype)) {
			deploytype = "network";
		}
		// Deploy wizard redirect from Deploy type to set screen prepare
		System.out.println("Deploytype: "+deploytype);
		DeployWizard deployWizard = DeployWizardFactory.createDeployWizard(deploytype);
		deployWizard.loadConfiguration(request, response);
		// Deploy wizard redirect from Deploy type to set screen prepare end
		return mapping.findForward(deploytype);
	}
    public ActionForward singlemode(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception {
    	//reverse proxy certificate setting: Forward=>Reverse=>back, and then next
    	HttpSession session = request.getSession();
    	String deploytype = session.getAttribute("deploytype").toString();
    	// Reverse proxy mode is handled first, because its certificate upload result and page
    	// choice come from the session rather than from request parameters.
    	if("single".equalsIgnoreCase(deploytype))
    	{
    		String singlemode=session.getAttribute("singlemode").toString();
    		if("reverse".equalsIgnoreCase(singlemode))
    		{
    			DeployWizard deployWizard = DeployWizardFactory.createDeployWizard(singlemode);
        		deployWizard.doProcess(request, response);
        		HttpSession new_session = request.getSession();
        		// page, reverse and uploadStatus are read from the session right after the reverse
        		// step's doProcess, so all three must be present there at this point.
        		String page = new_session.getAttribute("page").toString();
        		ReverseProxy reverseProxy = (ReverseProxy)new_session.getAttribute("reverse");
				boolean enableHttps = reverseProxy.getEnablehttps();
        		String certuploadstatus = new_session.getAttribute("uploadStatus").toString();
        		if(page.equals("next"))
        		{
        			// With HTTPS enabled and a failed certificate upload, next stays on the
        			// reverse screen; otherwise the network step is loaded and shown.
        			if(enableHttps && certuploadstatus.equals("failed"))
        				return mapping.findForward("reverse");
        			else
        			{
						deployWizard = DeployWizardFactory.createDeployWizard("network");
						deployWizard.loadConfiguration(request, response);
						return mapping.findForward("network");
        			}
        		}
        		else if(page.equals("back"))
        		{
        			// Leaving backwards resets a "failed" upload status to "no"; any other status
        			// is kept.
        			if(certuploadstatus.equals("failed"))
        				new_session.setAttribute("uploadStatus","no");
        			return mapping.findForward("deploytype");
        		}
        		else 
        			return mapping.findForward("ERROR");
    		}
    	}
    	// For the other single modes, and for non-single types, the step to save is named by the
    	// singlemode request parameter.
    	String page = request.getParameter("page");
		if(page.equals("next"))
		{
			String singlemode=request.getParameter("singlemode");
    		DeployWizard deployWizard = DeployWizardFactory.createDeployWizard(singlemode);
    		deployWizard.doProcess(request, response);
    		deployWizard = DeployWizardFactory.createDeployWizard("network");
			deployWizard.loadConfiguration(request, response);
			return mapping.findForward("network");
		}
		else if(page.equals("back"))
			return mapping.findForward("deploytype");
		else 
			return mapping.findForward("ERROR");
    }
    public ActionForward cluster(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception {
		String deploytype = (String)request.getSession().getAttribute("deploytype");
		String page = request.getParameter("page");
		// parent on next saves the parent step and moves on to network. Other page values fall
		// through to the generic handling below.
		if ("parent".equals(deploytype))
		{
			if(page.equals("next"))
			{
				DeployWizard deployWizard = DeployWizardFactory.createDeployWizard("parent");
				deployWizard.doProcess(request, response);
				deployWizard = DeployWizardFactory.createDeployWizard("network");
				deployWizard.loadConfiguration(request, response);
				return mapping.findForward("network");
			}
		}
		else if("child".equals(deploytype))
		{
			if(page.equals("next")) 
			{
				DeployWizard deployWizard = DeployWizardFactory.createDeployWizard("child");
				deployWizard.doProcess(request, response);

                DeployWizardUtil dwUtil = new DeployWizardUtil();
				// A child moves on to network only if the node reports being in a cluster after
				// its step was processed; otherwise the cluster screen is shown again.
				if (dwUtil.isInCluster())
				{
					deployWizard = DeployWizardFactory.createDeployWizard("network");
					deployWizard.loadConfiguration(request, response);
					return mapping.findForward("network");
				}
				else
					return mapping.findForward("cluster");
			}
		}
		
		// Reached for types other than parent or child, or for a page that the branches above did
		// not handle. Here next returns to the cluster screen without processing anything.
		if(page.equals("next"))
		{
			return mapping.findForward("cluster");
		}
		else if(page.equals("back"))
			return mapping.findForward("deploytype");
		else 
			return mapping.findForward("ERROR");
    }
    public ActionForward clusternetwork(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception {
    	String deploytype = (String)request.getSession().getAttribute("deploytype");
    	String page = request.getParameter("page");
    	// Only a child loads the network configuration before showing it; the other types go to
    	// network without loading. back always returns to the child screen.
    	if("child".equals(deploytype))
    	{
    		if(page.equals("next"))
    		{
    			DeployWizard deployWizard = DeployWizardFactory.createDeployWizard("network");
    			deployWizard.loadConfiguration(request, response);
    			return mapping.findForward("network");
    		}
    	}
    	if(page.equals("next"))
		{
			return mapping.findForward("network");
		}
		else if(page.equals("back"))
			return mapping.findForward("child");
		else 
			return mapping.findForward("ERROR");
    }
    public ActionForward network(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception {
    	String page = request.getParameter("page");
    	String deploytype = (String)request.getSession().getAttribute("deploytype");
    	System.out.println("deploytype new : "+deploytype);
		if (page.equals("next")) {
			// A child saves the network step and goes straight to the summary, skipping static
			// routes; the other types save network and preload static routes.
			if("child".equals(deploytype))
			{
				DeployWizard deployWizard = DeployWizardFactory.createDeployWizard("network");
				deployWizard.doProcess(request, response);
				return mapping.findForward("summary");	
			}
			else
			{
				DeployWizard deployWizard = DeployWizardFactory.createDeployWizard("network");
				deployWizard.doProcess(request, response);		
				deployWizard = DeployWizardFactory.createDeployWizard("staticroutes");
				deployWizard.loadConfiguration(request, response);
				return mapping.findForward("staticroutes");
			}			
		} 
		else if(page.equals("back")) {
			HttpSession session = request.getSession();
    		// For single, back returns to the screen named by singlemode, except bridge, which
    		// returns to the deploy type screen. A child returns to child or cluster depending on
    		// cluster membership. Any other combination, for example a null deploytype, ends at
    		// ERROR.
    		if("single".equals(deploytype))
			{
    			deploytype = session.getAttribute("singlemode").toString();
    			// add redirect for bridge
    			if("bridge".equals(deploytype))
    				return mapping.findForward("deploytype");
    			else
    				return mapping.findForward(deploytype);
			}
			else if("child".equals(deploytype)){
                DeployWizardUtil dwUtil = new DeployWizardUtil();
				if (dwUtil.isInCluster())
                    return mapping.findForward("child");
				else
                    return mapping.findForward("cluster");
			}
			else if ("parent".equals(deploytype))
			{
				return mapping.findForward("parent");
			}		
		} 
		return mapping.findForward("ERROR");
	}
    public ActionForward staticroutes(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception {
    	String page = request.getParameter("page");
    	if (page.equals("next")) {
    		DeployWizard deployWizard = DeployWizardFactory.createDeployWizard("staticroutes");
			deployWizard.doProcess(request, response);	
			
			deployWizard = DeployWizardFactory.createDeployWizard("activation");
			boolean flag = deployWizard.loadConfiguration(request, response);
			
			// When the activation step's loadConfiguration returns true, the session is marked
			// actived=yes and the activation screen is skipped in favour of system time.
			if (flag) {
				request.getSession().setAttribute("actived", "yes");
				deployWizard = DeployWizardFactory.createDeployWizard("systemtime");
				deployWizard.loadConfiguration(request, response);
				return mapping.findForward("systemtime");
			} else
				return mapping.findForward("activation");
		} 
    	else if (page.equals("back")) {
    		return mapping.findForward("network");
		} else
			return mapping.findForward("ERROR");
    }
	public ActionForward activation(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception {
		String page = request.getParameter("page");
		if (page.equals("next")) {
			DeployWizard deployWizard = DeployWizardFactory.createDeployWizard("activation");
			deployWizard.doProcess(request, response);
			deployWizard = DeployWizardFactory.createDeployWizard("systemtime");
			deployWizard.loadConfiguration(request, response);
			return mapping.findForward("systemtime");
		} else if (page.equals("back"))
			return mapping.findForward("staticroutes");
		else if (page.equals("ajax")){
			// the activation step's ajax branch activates the code and prints its error_no
			DeployWizardFactory.createDeployWizard("activation").doProcess(request, response);
			return null;
		} else
			return mapping.findForward("ERROR");
	}
    public ActionForward systemtime(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception {
    	String page = request.getParameter("page");
		// next saves the system time step and always goes to the summary.
		if (page.equals("next")) {
			DeployWizard deployWizard = DeployWizardFactory.createDeployWizard("systemtime");
			deployWizard.doProcess(request, response);
			
			HttpSession session = request.getSession();
			String deploytype = session.getAttribute("deploytype").toString();
			
			if("single".equalsIgnoreCase(deploytype)) {
				deploytype = session.getAttribute("singlemode").toString();
			}
			
	        String oldDeployType = ""; 
			if (session.getAttribute("olddeploymode")!=null)
			{
				oldDeployType = session.getAttribute("olddeploymode").toString();
			} 
			return mapping.findForward("summary");
		} else if (page.equals("back")) {
			HttpSession session = request.getSession();
			// The activation object in the session decides whether back leads to the activation
			// screen or skips it to static routes, matching the forward path taken in
			// staticroutes.
			ProductActivation product = (ProductActivation)session.getAttribute("activation");
			if (product.isActived())
				return mapping.findForward("staticroutes");
			else
				return mapping.findForward("activation");
		} else
			return mapping.findForward("ERROR");
    }
    public ActionForward submit(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception {
    	String page = request.getParameter("page");
    	// A missing page parameter is not treated as back, so it falls through to the apply below.
    	// A child returns to network because it never visited system time.
    	if (page != null && page.equals("back"))
		{
			if("child".equals(request.getSession().getAttribute("deploytype")))
				return mapping.findForward("network");
			else
			{
				DeployWizard deployWizard = DeployWizardFactory.createDeployWizard("systemtime");
				deployWizard.loadConfiguration(request, response);
				return mapping.findForward("systemtime");
			}
		}
    	
    	DeployWizardUtil util = new DeployWizardUtil();
    	HttpSession session = request.getSession();
    	String cmd = "DoBeforeApply";
    	
    	boolean reverse_proxy = false;
    	boolean modeChanged = false;
    	String rebootMethod=null;

		String deploytype = session.getAttribute("deploytype").toString();
		
		DeployWizardCluster clusterMode=new DeployWizardCluster();
		// Mode change detection works as in modechoose. When the old mode was reverse and the mode
		// changes, rebootMethod is set so that the reboot command is given the "reverse" argument.
		if (clusterMode.isInCluster())
		{
			modeChanged = false;
			IWSSUtil.UI_out_println("Deployment mode changed from [" + deploytype +"] to [" + deploytype +"]");
		}
		else
		{
			String oldDeployType = session.getAttribute("olddeploymode").toString();
	        String newDeployType = deploytype;
	        
	        if ("single".equalsIgnoreCase(deploytype))
	        	newDeployType = session.getAttribute("singlemode").toString();
	    	
	    	modeChanged = !(oldDeployType.equalsIgnoreCase(newDeployType));
	    	if(modeChanged && oldDeployType.equalsIgnoreCase("reverse"))
			{
				rebootMethod="reverse";
			}
	    	IWSSUtil.UI_out_println("Deployment mode changed from [" + oldDeployType +"] to [" + newDeployType +"]");
	    	
		}
		// DoBeforeApply runs only when the mode stays the same; with a mode change the machine is
		// rebooted at the end instead.
		if (!modeChanged) {
			cmd = "DoBeforeApply";
			util.execDeployWizardCmd(cmd);
			util.WriteAuditLog(request, cmd);
		}
	
		
		
		//single
	    if ("single".equalsIgnoreCase(deploytype))
        {
	    	String singlemode=session.getAttribute("singlemode").toString();
	    	// In reverse mode the http section of the DLP filter config is disabled. In reverse,
	    	// icap and simple modes HTTPS decrypting is disabled. Every single mode except forward
	    	// also disables the content cache through the helper script.
	    	if("reverse".equalsIgnoreCase(singlemode))
			{
	    		reverse_proxy = true;
	    		IWSSINI pini = new IWSSINI(IWSSInfo.GetDlp_Dsc());
				pini.SetKeyValue("http", "enabled", "no");
				pini.WriteConfig(IWSSInfo.GetWorkPath() + "IWSSPIDlpFilter.dsc");
			}
	    	if ("reverse".equalsIgnoreCase(singlemode)
	    		||"icap".equalsIgnoreCase(singlemode)
	    		||"simple".equalsIgnoreCase(singlemode))
	    	{
	    		IWSSINI pini = new IWSSINI(IWSSInfo.GetHttpsDecrypt_Dsc());
				pini.SetKeyValue("https-decrypting", "enabled", "no");
				pini.WriteConfig(IWSSInfo.GetWorkPath() + "IWSSPIUrlFilter.dsc");
	    	}
	    	if (!"forward".equalsIgnoreCase(singlemode))
				IWSSUtil.exeUihelperCmd("http config content cache  DisableCache","/usr/iwss/AdminUI/cache_helper.sh  DisableCache");
			// From here on deploytype holds the single mode value, so the factory key below and
			// the child checks use that mode.
			deploytype = session.getAttribute("singlemode").toString();
        }
        else
        {
        	// Non-single (cluster) deployments also save the bridge configuration before saving
        	// their own type.
        	DeployWizard dwBridge = DeployWizardFactory.createDeployWizard("bridge");
    		dwBridge.saveConfiguration(request, response);    	
        }
	    DeployWizard deployWizard = DeployWizardFactory.createDeployWizard(deploytype);
        deployWizard.saveConfiguration(request, response);
		deployWizard = DeployWizardFactory.createDeployWizard("network");
		deployWizard.saveConfiguration(request, response);	
		// A child skips static routes and activation, matching the wizard path. Activation is
		// saved only when the product is not already active.
		if (!"child".equals(deploytype)) {
			deployWizard = DeployWizardFactory.createDeployWizard("staticroutes");
			deployWizard.saveConfiguration(request, response);		
			ProductActivation product = (ProductActivation)session.getAttribute("activation");
			if (!product.isActived()) {
				deployWizard = DeployWizardFactory.createDeployWizard("activation");
				deployWizard.saveConfiguration(request, response);
			}
		}
		
        //Create an all-up reboot tag  before the get the system time.
		String rebootFlagFile="/etc/iscan/.dw_reboot";
		if (!"child".equals(deploytype)) {
			SystemTime systemTime = (SystemTime)session.getAttribute("systemtime");
			// The time sync variant of the reboot flag is used when the time is set by NTP and
			// isDeploySyn is true. The flag is created before the system time configuration is
			// saved, and an existing flag file is left as it is.
			if(systemTime.getTimeSetMethod().equals("ntp")&&systemTime.isDeploySyn())
			{
				rebootFlagFile="/etc/iscan/.dw_reboot_with_timesync";
			}			
		}
	    File file = new File(rebootFlagFile); //Set a reboot tag
        if (!file.exists())
        	file.createNewFile();
		
		if (!"child".equals(deploytype)) {
			deployWizard = DeployWizardFactory.createDeployWizard("systemtime");
			deployWizard.saveConfiguration(request, response);
		}
        
        
        // Logout and header failures are swallowed so that the reboot or apply below still runs.
        try {
			Validation.Logout(request);
			response.setHeader("P3P", "CP=\"NON IND\"");
			response.setHeader("X-Frame-Options", "SAMEORIGIN");
		} catch (Exception e) {}
        // A mode change reboots the machine, with "reverse" when the old mode was reverse.
        // Otherwise DoAfterApply runs, with "reverse" when the new mode is reverse, and the
        // wizard's session keys are cleared before the command. null means Struts performs no
        // forward.
        if (modeChanged)
        {
        	IWSSUtil.UI_out_println("Reboot machine!");
        	if(rebootMethod!=null&&rebootMethod.equalsIgnoreCase("reverse"))
        		cmd = "Reboot reverse &";
        	else
        		cmd = "Reboot &";
    		util.execDeployWizardCmd(cmd);
        }
        else
        {
         	if (reverse_proxy)
        		cmd = "DoAfterApply reverse &";
        	else
        		cmd = "DoAfterApply &";
        	invalidatesession(mapping,form, request,response);
        	
			util.execDeployWizardCmd(cmd);
        }

		return null;
	}
    public ActionForward invalidatesession(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception {
   	
	    try {
	    	 HttpSession session = request.getSession();
	    	 // Setting an attribute to null removes it, so the wizard's keys are dropped.
	    	 // olddeploymode is kept, and page is cleared only together with an existing
	    	 // uploadStatus.
	    	 session.setAttribute("deploytype", null);
	    	 session.setAttribute("singlemode", null);
	    	 
	    	 session.setAttribute("bridge", null);
	    	 session.setAttribute("forward", null);
	    	 session.setAttribute("icap", null);
	    	 session.setAttribute("reverse", null);
	    	 session.setAttribute("simple", null);
	    	 session.setAttribute("wccp", null);
	      
	    	 session.setAttribute("parent", null);
	    	 session.setAttribute("child", null);
	    	 session.setAttribute("single", null);
	      
	    	 session.setAttribute("network", null);
	    	 session.setAttribute("staticroutes", null);
	    	 session.setAttribute("systemtime", null);
	    	 session.setAttribute("activation", null);
	    	 session.setAttribute("actived", null);
	    	 
	    	 session.setAttribute("cluster", null);
	    	 session.setAttribute("clusternode", null);
	      
	    	 session.setAttribute("nicList", null);
	    	 if (session.getAttribute("uploadStatus") != null) {
	    		 session.setAttribute("uploadStatus", null);
	    		 session.setAttribute("page", null);
	    	 }
	    } catch (Exception e) {
	    	// Failures are only printed, so a caller such as submit continues.
	    	System.out.println("invalidatesession exception: "+e.getMessage());
	    }
    	return null;
    }
    public ActionForward nicstatus(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception {
    	DeployWizardUtil util = new DeployWizardUtil();
    	String nicMap = util.getNICStatus(); 
    	// The NIC status string is written straight to the response for an asynchronous caller,
    	// and null means Struts performs no forward.
    	response.getWriter().print(nicMap);
    	return null;
    }
    public ActionForward getclusterinfo(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception {
    	String port = request.getParameter("haport");
    	DeployWizardUtil util = new DeployWizardUtil();
    	// The cluster found for the given haport is stored in the session, and the caller is told
    	// "OK"; when none is returned it is told "ERROR".
    	Cluster cluster = util.getClusterInfo(port);
    	if (cluster != null) {
    		request.getSession().setAttribute("cluster", cluster);
    		response.getWriter().print("OK");
    	} else {
    		response.getWriter().print("ERROR");
    	}
    	return null;
    }
}
