/*
 * Puts cluster and deploy-mode facts into the request and session for the wizard's next page, and
 * saves nothing itself. doProcess only calls loadConfiguration. That method first checks cluster
 * membership. If the node is in a cluster, it only marks the request. Otherwise it stores the
 * interface count and a deploy type (parent, child or single), and for single mode it also stores
 * the current single mode and the HTTP proxy's forwarded_for_action value. DeployWizardWCCP later
 * reads the "singlemode" session attribute stored here.
 */
package com.minezo.iwss.deploywizardImpl;

import com.minezo.iwss.deploywizard.DeployWizard;
import com.minezo.iwss.deploywizard.DeployWizardUtil;
import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.IWSSUtil;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class DeployWizardWelcome extends DeployWizardUtil implements DeployWizard{

	/**
	 * The boolean that loadConfiguration returns is ignored, so a page submit just refreshes the
	 * session values.
	 */
	@Override
	public void doProcess(HttpServletRequest request,
			HttpServletResponse response) {

		//Load the configuration
		loadConfiguration(request, response);	
	}

	public List getDaemonAction() {
		return null;
	}
	
	/*
	 * Load interface number and deploy mode for next page
	 */
	@Override
	public boolean loadConfiguration(HttpServletRequest request,
			HttpServletResponse response) {
		
		//Declare session
		final HttpSession session = request.getSession();
		
	    //reset "auto run indicator" used for deploy wizard in cluster mode.
        setDeployWizardAutoRun(false);

		// In the cluster case only the request attribute "incluster" is set, and none of the
		// session attributes below are written.
		boolean cluster = isInCluster();
		
		//Cluster
		if (cluster) {
			request.setAttribute("incluster", "yes");
		} else {
			// get interface count
			int ethCount = IWSSUtil.getEthCount();
			session.setAttribute("ethcount", ethCount);

			// is single / HA mode setup
			String deployType = "";
			
			//Handle for cluster mode
			DeployWizardCluster clusterMode = new DeployWizardCluster();
			// A second cluster check goes through DeployWizardCluster; the role it reports picks
			// parent or child, and any role other than "parent", null included, gives "child".
			boolean isCluster = clusterMode.isInCluster();
			if(isCluster){
				deployType = "parent";
				String roleInCluster = clusterMode.getRole(request, response);
				if("parent".equalsIgnoreCase(roleInCluster)){
					deployType = "parent";
				}else{
					deployType = "child";
				}
			}else{
				//Handle for single mode
				//The single mode will be handle in the following

				String singleMode = "";

				deployType = "single";
				try{
		            boolean isBridge = IWSSInfo.isBridgeMode();
		            boolean isICAP = IWSSInfo.ISICAP();
		    
		            // Bridge mode wins over ICAP, and the HTTP proxy ini is read only when neither
		            // flag is set.
		            if(isBridge == true){
		            	singleMode = "bridge";
		            	session.setAttribute("singlemode", singleMode);
		            }else if(isICAP == true){
		            	singleMode = "icap";
		            	session.setAttribute("singlemode", singleMode);
		            }else{
		    
		                IWSSINI protocol_ini = new IWSSINI(IWSSInfo.GetHttpProxyPniPath());
		                // singlemode to be deployed                
		                final String http_self_proxy_status = protocol_ini.GetKeyValue("http", "self_proxy");
		                final String simple_transparency_status = protocol_ini.GetKeyValue("http", "transparency");
		    
		                // The transparency key chooses the mode: "simple" or "wccp" map directly,
		                // while "no" defers to self_proxy. For example, transparency "no" with
		                // self_proxy "reverse" gives "reverse", and self_proxy "yes" or "no" gives
		                // "forward".
		                if (simple_transparency_status.compareToIgnoreCase("simple") == 0)
		                    singleMode = "simple";
		                else if (simple_transparency_status.compareToIgnoreCase("wccp") == 0)
		                    singleMode = "wccp";
		                else if (simple_transparency_status.compareToIgnoreCase("no") == 0)
		                {
		                    if ((http_self_proxy_status.compareToIgnoreCase("yes") == 0)
		                            || (http_self_proxy_status.compareToIgnoreCase("no") == 0))
		                        singleMode = "forward";
		                    else if (http_self_proxy_status.compareToIgnoreCase("reverse") == 0)
		                        singleMode = "reverse";
		                    else {
		                    	IWSSUtil.UI_err_println("Read deploy mode error http_self_proxy_status = " + http_self_proxy_status);
		                    }
		                }
		                else {
		                	IWSSUtil.UI_err_println("Read deploy mode error simple_transparency_status = " + simple_transparency_status);
		                }
		                
		                // If no case matched, an empty string is stored here after the error is
		                // printed.
		                session.setAttribute("singlemode", singleMode);
		            }
		            
		            //Save old deploy mode
		    		session.setAttribute("olddeploymode", singleMode);
		    		
		    		// get forward_for_action deploy
		    		//Check the protocol ini file to set the forwary _for_action's value
		    		
	                IWSSINI protocol_ini = new IWSSINI(IWSSInfo.GetHttpProxyPniPath());
		    		// The ini is opened again here, so forwarded_for_action is stored in bridge
		    		// and ICAP modes too.
		    		String forwarded_for_action = protocol_ini.GetKeyValue("http", "forwarded_for_action");
		    		session.setAttribute("forwarded_for_action", forwarded_for_action);
		            
				}catch(ParserConfigurationException e1){
					// After a parse or read failure the error is only printed, and deploytype is
					// still stored below. Any session keys not reached before the failure stay
					// unset.
					e1.printStackTrace();
				}catch(SAXException e1){
					e1.printStackTrace();
				}catch(IOException e1){
					e1.printStackTrace();
				}
				
				session.setAttribute("deploytype", deployType);
			}
		}
		return true;
	}

	@Override
	public boolean saveConfiguration(HttpServletRequest request,
			HttpServletResponse response) {
		// Always reports false because this page writes no configuration.
		return false;
	}

}
