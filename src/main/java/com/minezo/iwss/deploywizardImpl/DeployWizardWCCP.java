package com.minezo.iwss.deploywizardImpl;

import com.minezo.iwss.deploywizard.DeployWizard;
import com.minezo.iwss.deploywizard.DeployWizardUtil;
import com.minezo.iwss.deploywizard.model.WCCP;
import com.minezo.iwss.gui.AuditTrailLogger;
import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.IWSSJNI;
import com.minezo.iwss.gui.IWSSUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class DeployWizardWCCP extends DeployWizardUtil implements DeployWizard{
	
	@Override
	public void doProcess(HttpServletRequest request,
			HttpServletResponse response) {
		//get parameter first and put it into object
		WCCP wccp = new WCCP();
		
		String httplistenport = request.getParameter("httplistenport");
		wccp.setHttplistenport(httplistenport);
		
		String wccp_router = request.getParameter("wccp_router");
		wccp.setRouterIP(wccp_router);

		//encrypt the password only if it is not already the encrypted one
		String wccp_password = request.getParameter("wccp_password");
		String wccp_en_password = request.getParameter("wccp_en_password");
		if(!wccp_password.equals(wccp_en_password) && !"".equals(wccp_password))
			wccp_password = IWSSJNI.EncryptPasswd(wccp_password);
		wccp.setPassword(wccp_password);

		String auto_negotiation = request.getParameter("wccp_auto_negotiation");		
		if(auto_negotiation != null && auto_negotiation.equals("1")){
			wccp.setForwardMethod("auto");
			wccp.setAssignmentMethod("auto");
		}else{
			String wccp_forwarding_radio = request.getParameter("wccp_forwarding_radio");
			wccp.setForwardMethod(wccp_forwarding_radio);

			String assignment_method_radio = request.getParameter("assignment_method_radio");
			wccp.setAssignmentMethod(assignment_method_radio);

		}

		String emailaddress = request.getParameter("http__anonymous_ftp_mail_address");
		wccp.setEmail(emailaddress);

		//WCCP service
		String service_type = request.getParameter("service_type");
		wccp.setServiceType(service_type);

		String name = request.getParameter("service_dynamic_name");
		wccp.setDynamicServiceName(name);
		
		name = request.getParameter("service_standard_name");
		wccp.setStandardServiceName(name);
		
		String dynamic_port_list = "";
		String port = request.getParameter("service_dynamic_80");
		//if port value is "80",will use it to set dynamic service port list.
		if(port!=null && port.equals("80")){
			if(dynamic_port_list.equals(""))
				dynamic_port_list = port;
			else
				dynamic_port_list += "," + port;
		}
		
		port = request.getParameter("service_dynamic_21");
		//if port value is "21",will use it to set dynamic service port list.
		if(port!=null && port.equals("21")){
			if(dynamic_port_list.equals(""))
				dynamic_port_list = port;
			else
				dynamic_port_list += "," + port;
		}		

		port = request.getParameter("service_dynamic_443");
		//if port value is "443",will use it to set dynamic service port list.
		if(port!=null && port.equals("443")){
			if(dynamic_port_list.equals(""))
				dynamic_port_list = port;
			else
				dynamic_port_list += "," + port;
		}
		wccp.setDynamicServicePortList(dynamic_port_list);

		HttpSession session = request.getSession();		

		session.setAttribute("wccp", wccp);
	}

	public List getDaemonAction() {
		return null;
	}

	@Override
	public boolean loadConfiguration(HttpServletRequest request,
			HttpServletResponse response) {

		//get deploy mode information
		HttpSession session = request.getSession();		
		if(!"wccp".equalsIgnoreCase(session.getAttribute("singlemode").toString()))
			return true;

		WCCP wccp = (WCCP)request.getSession().getAttribute("wccp");
		if(wccp == null){
			wccp = new WCCP();

			try{
			
				String httpPath = IWSSInfo.GetHttpProxyPniPath();				
				IWSSINI pni = new IWSSINI(httpPath);
				
				//wccp_router
				String wccp_router = pni.GetKeyValue("http","wccp_router");
				wccp.setRouterIP(wccp_router); 
				
				//password
				String wccp_password = pni.GetKeyValue("http","wccp_password");
				wccp.setPassword(wccp_password); 

				//forward method
				String wccp_forwarding_method = pni.GetKeyValue("http","wccp_forwarding_method");
				if("0".equals(wccp_forwarding_method))
					wccp.setForwardMethod("auto");
				else if("2".equals(wccp_forwarding_method))
					wccp.setForwardMethod("l2");
				else
					wccp.setForwardMethod("gre");

				//assignment method
				String wccp_assignment_method = pni.GetKeyValue("http","wccp_assignment_method");
				if("0".equals(wccp_assignment_method))
					wccp.setAssignmentMethod("auto");
				else if("2".equals(wccp_assignment_method))
					wccp.setAssignmentMethod("mask");
				else
					wccp.setAssignmentMethod("hash");

				//anonymous_ftp_mail_address
				String anonymous_ftp_mail_addres = pni.GetKeyValue("http","anonymous_ftp_mail_address");
				if(anonymous_ftp_mail_addres.equals(""))
					anonymous_ftp_mail_addres = "anonymous@proxy.example";
				wccp.setEmail(anonymous_ftp_mail_addres);

				//service type
				String service_type = pni.GetKeyValue("http", "wccp_service");
				if( service_type != null){
					//for wccp_service, there are sixth values in pni file http sector, such as:
					//"dynamic", "web-cache", "protocol=tcp", "flags=src_ip_hash", "priority=120", "ports=80"
					String[] list = service_type.split(" ");
					if(list.length == 6){
						//if wccp_service's first value is "dynamic", it means service type is dynamic.
						//in this case, dynamic service's name is list[1].
						if(list[0].equals("dynamic")){
							wccp.setServiceType("dynamic");
							wccp.setDynamicServiceName(list[1]);
						}
						//otherwise service type is standard.
						//in this case, standard service's name is list[1].
						else{
							wccp.setServiceType("standard");
							wccp.setStandardServiceName(list[1]);
						}

						//read port information
						if(list[5].startsWith("ports="))
							wccp.setDynamicServicePortList(list[5].substring("ports=".length()));
					}
				}
				String httplistenport = pni.GetKeyValue("main","port");
				wccp.setHttplistenport(httplistenport); 

				session.setAttribute("wccp", wccp);
			
		        // get user_identification_solution deploy
				String UID_solution = IWSSInfo.GetKeyValue("user-identification", "user_identification_solution");
		        session.setAttribute("uid_solution", UID_solution);
		        
			}catch(Exception e){
				IWSSUtil.UI_err_println("[Deploy Wizard]Load WCCP configure ERROR");
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}	

	public String get_forwarding_method_desc(String value){
		if(value.equals("0"))
			return "auto-negotiation";
		else if(value.equals("1"))
			return "gre";
		else if(value.equals("2"))
			return "l2";
		else
			return value;
	}

	public String get_assignment_method_desc(String value){
		if(value.equals("0"))
			return "auto-negotiation";
		else if(value.equals("1"))
			return "hash";
		else if(value.equals("2"))
			return "mask";
		else
			return value;
	}

	public void changePniValue(HttpServletRequest request, String ini_path, IWSSINI pni, String sector, String key, String new_value){
		String old_value = pni.GetKeyValue(sector, key);
		if(old_value != null && old_value.equals(new_value))
			return;
		pni.SetKeyValue(sector, key, new_value);
		try{
			 //log change information
			if(key.equals("wccp_forwarding_method")){
				AuditTrailLogger.getInstance().log(request, "Change WCCP Forwarding Method from " + get_forwarding_method_desc(old_value) + " to " + get_forwarding_method_desc(new_value));
			}else if(key.equals("wccp_assignment_method")){
				AuditTrailLogger.getInstance().log(request, "Change WCCP Assignment Method from " + get_assignment_method_desc(old_value) + " to " + get_assignment_method_desc(new_value));
			}else{
				AuditTrailLogger.getInstance().log(request, "Change " + key + " from: " + old_value + " to: " + new_value);
			}
		}catch(Exception e){
		}
	}	

	
	@Override
	public boolean saveConfiguration(HttpServletRequest request,HttpServletResponse response) {
		//disable ICAP and Bridge
		setICAPMode(false);
		setBridgeMode(false);

		HttpSession session = request.getSession();
		
		if(!"wccp".equalsIgnoreCase(session.getAttribute("singlemode").toString()))
			return true;

		WCCP wccp = (WCCP)request.getSession().getAttribute("wccp");
		if(wccp == null)
			wccp = new WCCP();

		try{

			String httpPath = IWSSInfo.GetHttpProxyPniPath();				
			IWSSINI pni = new IWSSINI(httpPath);

			//self_proxy
			changePniValue(request, httpPath, pni, "http","self_proxy","yes");

			//transparency
			changePniValue(request, httpPath, pni, "http","transparency","wccp");

			//wccp_router
			changePniValue(request, httpPath, pni, "http","wccp_router",wccp.getRouterIP());

			//password
			changePniValue(request, httpPath, pni, "http","wccp_password",wccp.getPassword());

			//forward method
			String forwardMethod = wccp.getForwardMethod();
			if("auto".equals(forwardMethod))
				changePniValue(request, httpPath, pni, "http","wccp_forwarding_method","0");
			else if("l2".equals(forwardMethod))
				changePniValue(request, httpPath, pni, "http","wccp_forwarding_method","2");
			else
				changePniValue(request, httpPath, pni, "http","wccp_forwarding_method","1");

			//assignment method
			String assignMethod = wccp.getAssignmentMethod();
			if("auto".equals(assignMethod))
				changePniValue(request, httpPath, pni, "http","wccp_assignment_method","0");
			else if("mask".equals(assignMethod))
				changePniValue(request, httpPath, pni, "http","wccp_assignment_method","2");
			else
				changePniValue(request, httpPath, pni, "http","wccp_assignment_method","1");

			//anonymous_ftp_mail_address
			changePniValue(request, httpPath, pni, "http","anonymous_ftp_mail_address",wccp.getEmail());		

			//set http listen port in main sector
			changePniValue(request, httpPath, pni, "main","port",wccp.getHttplistenport());

			//get original service type
			String service_type = pni.GetKeyValue("http", "wccp_service");
			String[] list = null;
			//for wccp_service, there are sixth values in pni file http sector, such as:
			//"dynamic", "web-cache", "protocol=tcp", "flags=src_ip_hash", "priority=120", "ports=80"
			if(service_type == null){
				//if there is no wccp_service in pni file, create an array to hold the sixth values.	
				list = new String[6];
			}else{
				list = service_type.split(" ");
				if(list.length != 6)
					list = new String[6];
			}

			//set service type
			list[0] = wccp.getServiceType();			
			
			//set service name
			if(list[0].equals("dynamic")){
				list[1] = wccp.getDynamicServiceName();
			}else{
				list[1] = wccp.getStandardServiceName();
			}
			//in the following three cases, there is no UI interface to set these values.
			//so, if no wccp_service original values, use defaults here.
			if(list[2] == null)
				list[2] = "protocol=tcp";
			if(list[3] == null)
				list[3] = "flags=src_ip_hash";
			if(list[4] == null)
				list[4] = "priority=120";
			list[5] = "ports=" + wccp.getDynamicServicePortList();
			String str = "";
			for (int i=0; i<list.length; i++) {
				if(str.equals(""))
					str = list[i];
				else
					str += " " + list[i];
			}
			changePniValue(request, httpPath, pni, "http","wccp_service", str);

			//setwccp into pni
			pni.WriteConfig(httpPath);

			//modify ftp pni file, FTP always starts from PASV model
			String ftpPath = IWSSInfo.GetFTPPniPath();
			IWSSINI ftppni = new IWSSINI(ftpPath);	
			changePniValue(request, ftpPath, ftppni, "ftp", "always_passive_for_server", "yes");			
			//write ftp pni
			ftppni.WriteConfig(ftpPath);		

		}catch(Exception e){
			IWSSUtil.UI_err_println("Save WCCP configure ERROR");
			e.printStackTrace();
			return false;
		}
		return true;
	}

}
