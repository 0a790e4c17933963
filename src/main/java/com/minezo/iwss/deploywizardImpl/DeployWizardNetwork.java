/*
 * Collects the network step of a deployment wizard into a Network bean kept in the HTTP session
 * under "network", and moves those settings between the bean, the work-path INI files and CLI
 * commands. doProcess builds a new bean from the submitted form and stores it in the session.
 * loadConfiguration fills the bean from network.ini, "show network ..." CLI output and
 * intscan.ini. saveConfiguration writes the bean back to network.ini and intscan.ini, issues
 * deploy-wizard commands and records them in the audit log. The session attributes "deploytype"
 * and "singlemode" choose between bridge and proxy handling and decide whether IPv6 fields apply.
 * saveConfiguration returns false unless one of the other two methods has already stored a bean.
 */
package com.minezo.iwss.deploywizardImpl;

import com.minezo.iwss.deploywizard.DeployWizard;
import com.minezo.iwss.deploywizard.DeployWizardUtil;
import com.minezo.iwss.deploywizard.model.Network;
import com.minezo.iwss.gui.CLIResult;
import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.IWSSUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class DeployWizardNetwork extends DeployWizardUtil implements DeployWizard{

	public final String IFCFGPATH = "/etc/sysconfig/network-scripts/ifcfg-"; 
/**
Checks whether the given deployment mode supports IPv6 configuration:
parent, child, bridge, forward or reverse.
@param deploytype String
@param singlemode String
@return boolean
*/
	boolean isIPv6(String deploytype, String singlemode) {
        // Either test alone is enough: deploytype "child" returns true whatever singlemode holds,
        // and a null argument only fails each equals test.
        if ("parent".equals(deploytype) || "child".equals(deploytype) || "bridge".equals(singlemode) ||
                "forward".equals(singlemode) || "reverse".equals(singlemode)) {
            return true;
        } else {
            return false;
        }
    }

	@Override
	public void doProcess(
			HttpServletRequest request, HttpServletResponse response)
			{
		
		// A new bean is built on each submit, so a field the form does not set keeps the Network
		// default rather than any value loaded earlier; this bean replaces the one in the session
		// at the end.
		Network network = new Network();
		
		String hostname = request.getParameter("hostname");
		if(hostname != null) network.setHostname(hostname.trim());
		
		String dataInEth = request.getParameter("dataInEth_hidden");
		network.setDataInEth(dataInEth);
		
		// The session values are compared with equals as plain Objects, so only String values
		// equal to these literals match.
		Object deploytype = request.getSession().getAttribute("deploytype");
		Object singlemode = request.getSession().getAttribute("singlemode");
		// The external interface and VLAN are read only in the bridge-like modes;
		// saveConfiguration uses the same test to choose "bridge".
		if ("child".equals(deploytype) || "parent".equals(deploytype) || "bridge".equals(singlemode)) {
		    String dataExEth = request.getParameter("dataExEth_hidden");
		    network.setDataExEth(dataExEth);
			
		    String vlanID = request.getParameter("vlanID");
			if("yes".equals(vlanID))
			{
				network.setValnEnable(true);
				// When vlanID is "yes", the vlan parameter must be present, because it is trimmed
				// without a null check.
				String vlan = request.getParameter("vlan").trim();
				network.setVlan(vlan);
			}
			else
			{
				network.setValnEnable(false);			
			}		
		}
		
		String isDHCP = request.getParameter("isDHCP");
		
		// Any value other than the exact "yes", including a missing parameter, selects static
		// addressing.
		if("yes".equals(isDHCP))
		{
			network.setDHCP(true);
		}
		else
		{
			network.setDHCP(false);
			
			String ip = request.getParameter("dataIP");
			if(ip != null) ip = ip.trim();
			network.setDataIP(ip);
			
			// The management IP starts as the data IP; the separate-management branch below
			// replaces it when that option is chosen.
			network.setManageIP(ip);
			
			String netmask = request.getParameter("dataNetmask");
			if(netmask != null) netmask = netmask.trim();
			network.setDataNetmask(netmask);
		}
		
		String misSettingFromDHCP = request.getParameter("misSettingFromDHCP");		
		// When these settings come from DHCP, the gateway and DNS fields are not set on the bean.
		if("yes".equals(misSettingFromDHCP))
		{
			network.setMisSettingFromDHCP(true);
		}
		else
		{
			String gateway = request.getParameter("gateway");
			if(gateway != null) gateway = gateway.trim();
			network.setGateway(gateway);
			
			String primaryDNS = request.getParameter("primaryDNS");
			if(primaryDNS != null) primaryDNS = primaryDNS.trim();
			network.setPrimaryDNS(primaryDNS);
							
			String secondaryDNS = request.getParameter("secondaryDNS");
			if(secondaryDNS != null) secondaryDNS = secondaryDNS.trim();
			network.setSecondaryDNS(secondaryDNS);
		}
		
		String dataPing = request.getParameter("dataPing");
		// Ping and STP are only ever set to true here; otherwise they keep the bean's default.
		if("yes".equals(dataPing))		
		{
			network.setDataPing(true);
		}
			
		String enableSTP = request.getParameter("enableSTP");
		if("yes".equals(enableSTP))
		{
			network.setEnableSTP(true);
		}
			
		String healthMonitorEXT = request.getParameter("healthMonitorEXT");
		if("yes".equals(healthMonitorEXT))
		{
			network.setHealthMonitorEXT(true);
		}
		else
		{
			network.setHealthMonitorEXT(false);
		}
		String healthMonitorINT = request.getParameter("healthMonitorINT");
		if("yes".equals(healthMonitorINT))
		{
			network.setHealthMonitorINT(true);
		}
		else
		{
			network.setHealthMonitorINT(false);
		}
			
		String separate = request.getParameter("is_separate_management_interface");		
		if("yes".equals(separate))
		{
			network.setEnableSeparateManage(true);
						
			String manageEth = request.getParameter("manageEth");
			network.setManageEth(manageEth);
			
			String manageIP = request.getParameter("manageIP");
			if(manageIP != null) manageIP = manageIP.trim();
			network.setManageIP(manageIP);
			
			String manageNetmask = request.getParameter("manageNetmask");
			if(manageNetmask != null) manageNetmask = manageNetmask.trim();
			network.setManageNetmask(manageNetmask);			

			String managePing = request.getParameter("managePing");
			if("yes".equals(managePing))		
			{
				network.setManagePing(true);
			}			
		}
			
		String enableIPv6 = request.getParameter("enable_IPv6");
		// Unlike the other flags, this one is matched ignoring case, so "YES" also enables IPv6.
		if("yes".equalsIgnoreCase(enableIPv6))
		{
			network.setEnableIPv6(true);
		}
		else
		{
			network.setEnableIPv6(false);
		}

		// IPv6 settings are only read when the mode supports IPv6 and it is enabled
		if(isIPv6(deploytype.toString(), singlemode.toString()) && "yes".equalsIgnoreCase(enableIPv6))
		{
				String isDHCP6 = request.getParameter("isDHCP6_data");
				if("yes".equals(isDHCP6))
				{
					network.setDataDHCP6(true);
				}
				else
				{
					network.setDataDHCP6(false);
					
					String ip6 = request.getParameter("dataIP6");
					
					String netmask6 = request.getParameter("dataNetmask6");
					
					if(ip6 != null) ip6 = ip6.trim();
					if(netmask6 != null) netmask6 = netmask6.trim();

					// Address and prefix are stored only as a pair; if either trims to "", neither
					// is set. A null parameter passes this test and is stored as null.
					if ((!"".equals(ip6)) && (!"".equals(netmask6)))
					{
						network.setDataIP6(ip6);
						network.setDataNetmask6(netmask6);
					}
		
					String gateway6 = request.getParameter("data_gateway6");
					if(gateway6 != null) gateway6 = gateway6.trim();
					network.setDatagateway6(gateway6);
				}	
		
				// Management IPv6 is read only when the separate management interface was chosen
				// above.
				if("yes".equals(separate))
				{
					isDHCP6 = request.getParameter("isDHCP6_mgnt");
					if("yes".equals(isDHCP6))
					{
						network.setMgntDHCP6(true);
					}
					else
					{
						network.setMgntDHCP6(false);
						
						String manageIP6 = request.getParameter("manageIP6");						
						
						String manageNetmask6 = request.getParameter("manageNetmask6");
						if(manageIP6 != null) manageIP6 = manageIP6.trim();
						if(manageNetmask6 != null) manageNetmask6 = manageNetmask6.trim();
						if ((!"".equals(manageIP6)) && (!"".equals(manageNetmask6))) 
						{	
							network.setManageIP6(manageIP6);
							network.setManageNetmask6(manageNetmask6);
						}
						
						String gateway6 = request.getParameter("mgnt_gateway6");
						if(gateway6 != null) gateway6 = gateway6.trim();
						network.setMgntgateway6(gateway6);
					}
				}	
			
				// IPv6 DNS servers are read only when they are not taken from DHCPv6.
				String misSettingFromDHCP6 = request.getParameter("misSettingFromDHCP6");		
				if("yes".equals(misSettingFromDHCP6))
				{
					network.setMisSettingFromDHCP6(true);
				}
				else
				{
					String primaryDNS6 = request.getParameter("primaryDNS6");
					if(primaryDNS6 != null) primaryDNS6 = primaryDNS6.trim();
					network.setPrimaryDNS6(primaryDNS6);
									
					String secondaryDNS6 = request.getParameter("secondaryDNS6");
					if(secondaryDNS6 != null) secondaryDNS6 = secondaryDNS6.trim();
					network.setSecondaryDNS6(secondaryDNS6);
				}
		}
		HttpSession session = request.getSession();
		// loadConfiguration and saveConfiguration read the bean back from this attribute.
		session.setAttribute("network", network);
	}
		
	public List getDaemonAction() 
	{
		return null;
	}	

	@Override
	public boolean loadConfiguration(
			HttpServletRequest request, HttpServletResponse response)
			
	{
		HttpSession session = request.getSession();
		Network network = (Network)session.getAttribute("network");
		
		// A non-cluster bean already in the session is returned as it is, which keeps earlier form
		// input. A cluster bean is refreshed in place, and a missing one is created.
		if((network != null)&&(!network.isCluster()))
			return true;
		if(network == null)
			network = new Network();
				
		try
		{
			// A failure reading network.ini is logged, and loading continues with the CLI values.
			String networkPath = IWSSInfo.GetWorkPath()+"network.ini";
			IWSSINI networkini = new IWSSINI(networkPath);
			String obtain_from_dhcp = networkini.GetKeyValue("network", "obtain_from_dhcp");
			if("yes".equals(obtain_from_dhcp))
			{
				network.setMisSettingFromDHCP(true);
			}
			else
			{
				network.setMisSettingFromDHCP(false);
			}
				
			String obtain_from_dhcp6 = networkini.GetKeyValue("network", "obtain_from_dhcp6");
			if("yes".equals(obtain_from_dhcp6))
			{
				network.setMisSettingFromDHCP6(true);
			}
			else
			{
				network.setMisSettingFromDHCP6(false);
			}
			
			String disableIPv6 = "1";
			String disableipv6 = networkini.GetKeyValue("network", "disable_ipv6");
			// Only the exact value "1" disables IPv6; a missing or different value enables it.
			if ("1".equals(disableipv6)) {
				network.setEnableIPv6(false);
			} else {
				network.setEnableIPv6(true);
			}
				
		}catch(Exception e)
		{
			IWSSUtil.UI_err_println("[Deploy Wizard]GET obtain_from_dhcp from " +
					"network.ini");
			e.printStackTrace();
		}
			
		CLIResult result = null;
		
		//HostName
		result = ExecuteCLICommand("show network hostname");
		String hostname = GetCLIResult(result, "hostname");
		network.setHostname(hostname);
		
		//Data
		result = ExecuteCLICommand("show network data interface");
		String ip = GetCLIResult(result, "IP Address");
		String netmask = GetCLIResult(result, "Netmask");
		String VLANID = GetCLIResult(result, "VID","");
		
		String dhcp = GetCLIResult(result, "Type","");
		// Only a Type of "DHCP" in any case marks the data interface as DHCP; any other value
		// means static.
		if("DHCP".equalsIgnoreCase(dhcp))
		{
			network.setDHCP(true);
		}
		else
		{
			network.setDHCP(false);
		}
		network.setDataIP(ip);
		network.setDataNetmask(netmask);
					
		// An absent or empty VID turns VLAN tagging off; any other value is kept as the VLAN id.
		if((VLANID == null) || (VLANID.equals("")))
		{
			network.setValnEnable(false);
		}
		else
		{
			network.setValnEnable(true);	
			network.setVlan(VLANID);		
		}
			
		//data ipv6
			String addr_mask = GetCLIResult(result,"IPV6 Address");

			// The combined value is split by getIPv6_add_mask. Element 0 is used as the address
			// and element 1 as the prefix, and a null element becomes "".
			if((addr_mask != null) && (!"".equals(addr_mask.trim())))
			{
				String[] add_and_mask = getIPv6_add_mask(addr_mask);
				String ip6 = "";
				String netmask6 = "";

				if (add_and_mask != null) 
				{	
					if (add_and_mask[0] != null)
						ip6 = add_and_mask[0];

					if (add_and_mask[1] != null) 
						netmask6 = add_and_mask[1];
					String dhcp6 = GetCLIResult(result, "IPV6 Type","");
					network.setDataIP6(ip6);
					network.setDataNetmask6(netmask6);
					// Any IPV6 Type other than "static", including a missing one, marks DHCPv6.
					// The flag is never cleared here, so a refreshed cluster bean keeps an earlier
					// true.
					if (!"static".equalsIgnoreCase(dhcp6)) {
					  network.setDataDHCP6(true);
					}
				}
	
			} else {
				System.out.println("no ipv6 for data interface");
			}
			
		result = ExecuteCLICommand("show network gateway ipv4");
		String gateway = GetCLIResult(result, "gateway");
		network.setGateway(gateway);
		
			result = ExecuteCLICommand("show network gateway ipv6 data");
			String gateway6 = GetCLIResult(result, "IPV6 gateway");
			// The IPv6 gateway is overwritten only when the CLI reports one.
			if (gateway6 != null)
				network.setDatagateway6(gateway6);
		
		// Up to four DNS servers are sorted into IPv4 and IPv6 lists. Each list has four slots, so
		// all four servers can fall into one list.
		int isipv4dns = 0;
		int isipv6dns = 0;
		String isPriSet[] = new String[4];
		String isPri6Set[] = new String[4];
		
		result = ExecuteCLICommand("show network dns");
		
		int dnsnum = 4;
		
		String DNS[] = new String[dnsnum];
		 DNS[0] = GetCLIResult(result, "DNS1");
		 DNS[1] = GetCLIResult(result, "DNS2");
		 DNS[2] = GetCLIResult(result, "DNS3");
		 DNS[3] = GetCLIResult(result, "DNS4");
		 
         // an address left with only dots after removing digits is IPv4, otherwise IPv6
         for(int i = 0 ;i < dnsnum;i++){
            	if(DNS[i] != null && !"".equals(DNS[i]))
            	{
            		if(DNS[i].replaceAll("\\d","").trim().startsWith("."))
            		{
            			isPriSet[isipv4dns] = DNS[i];
            			isipv4dns++;
            		}else{
            			isPri6Set[isipv6dns] = DNS[i];
            			isipv6dns++;
            		}
            	}        	
            }
         
         // The first two entries of each family become primary and secondary; a third or fourth is
         // dropped.
         if(isipv4dns > 0)
         {
        	 network.setPrimaryDNS(isPriSet[0]); 
        	 if(isipv4dns > 1)
        		 network.setSecondaryDNS(isPriSet[1]);
         }
	
      if(isipv6dns > 0)
      {
         	network.setPrimaryDNS6(isPri6Set[0]);
         	if(isipv6dns > 1)
         		network.setSecondaryDNS6(isPri6Set[1]);
      }

		result = ExecuteCLICommand("show network ping");
		// If the ping line is missing, the default "no" leaves data ping off.
		String enablePING = GetCLIResult(result, "Allow ping to data interface","no");
		if(enablePING.equalsIgnoreCase("yes"))
		{
			network.setDataPing(true);
		}
		else
		{
			network.setDataPing(false);
		}
		// Interface roles are refreshed only for non-cluster beans, and only when the interface
		// command returns a result.
		if(!network.isCluster())
		{
		result = ExecuteCLICommand("show network interfaces");
		if(result != null)
		{
			String dataInEth = null;
			String dataExEth = null;
			String manageEth = null;
			int idx = 0;
			ArrayList<String> nicNames = new ArrayList<>();
			ArrayList<String> nicTypes = new ArrayList<>();
			String[] interfaceKeys = result.getListKeys();
			String[] interfaceValues = result.getListValues();
			// Names and types are collected into separate lists and paired by position; the loop
			// below stops at the shorter list, so unmatched entries are ignored.
			for(idx=0 ; idx<interfaceKeys.length ; idx++)
			{
				String tempKey = interfaceKeys[idx].trim();
				if(tempKey.compareToIgnoreCase("Interface") == 0)
				{
					nicNames.add(interfaceValues[idx].trim());
				}
				else if(tempKey.compareToIgnoreCase("type") == 0)
				{
					nicTypes.add(interfaceValues[idx].trim());
				}
			}
			for(idx=0; (idx<nicNames.size()) && (idx<nicTypes.size()) ; idx++)
			{
				String tempType = nicTypes.get(idx);
				// PROXY and BRIDGE INTERNAL both map to the internal data interface. When several
				// interfaces share a role, the last one wins, and a role with no match is stored
				// as null.
				if(tempType.compareToIgnoreCase("PROXY") == 0)
				{
					dataInEth = nicNames.get(idx);
				}
				else if(tempType.compareToIgnoreCase("BRIDGE INTERNAL") == 0)
				{
					dataInEth = nicNames.get(idx);
				}
				else if(tempType.compareToIgnoreCase("BRIDGE EXTERNAL") == 0)
				{
					dataExEth = nicNames.get(idx);
				}
				else if(tempType.compareToIgnoreCase("MANAGEMENT") == 0)
				{
					manageEth = nicNames.get(idx);
				}
			}
			network.setDataInEth(dataInEth);
			network.setDataExEth(dataExEth);
			network.setManageEth(manageEth);
			// The list of interface names is also stored in the session as "nicList".
			session.setAttribute("nicList",nicNames);
		  }
		}
		//Management IP
		String managementStatus = "disable";
		String managementIP = "";
		String managementNetmask = "";
		String managementEnablePING = "no";
		
		result = ExecuteCLICommand("show network mgmt interface");
		// If the status line is missing, the default "disable" applies, which takes the
		// non-separate branch below.
		managementStatus = GetCLIResult(result, "Management interface","disable");
		if(managementStatus.compareToIgnoreCase("enable") == 0)
		{
			network.setEnableSeparateManage(true);
			
			managementIP = GetCLIResult(result, "IP address");
			managementNetmask = GetCLIResult(result, "Network mask");
			network.setManageIP(managementIP);
			network.setManageNetmask(managementNetmask);
			
			//managment ipv6
			addr_mask = GetCLIResult(result,"IPV6 address");
			// A value that starts with "/" has a prefix but no address, so it is treated as no
			// IPv6 address.
			if((addr_mask != null)&&(!"".equals(addr_mask.trim()))&&!addr_mask.trim().startsWith("/")){
            
				String[] add_and_mask = getIPv6_add_mask(addr_mask);
				String managementIP6 = "";
				String managementNetmask6 = "";

				if (add_and_mask != null) 
				{	
					if (add_and_mask[0] != null)
						managementIP6 = add_and_mask[0];

					if (add_and_mask[1] != null) 
						managementNetmask6 = add_and_mask[1];
					String dhcp6 = GetCLIResult(result, "IPV6 Type","");
					network.setManageIP6(managementIP6);
					network.setManageNetmask6(managementNetmask6);
					if (!"static".equalsIgnoreCase(dhcp6)) {
					  network.setMgntDHCP6(true);
					}
				}
         } else {
               System.out.println("no ipv6 for mgmt interface");
         }
			
			// The ping query runs again because result now holds the management interface output.
			result = ExecuteCLICommand("show network ping");
			managementEnablePING = GetCLIResult(result, 
					"Allow ping to management interface","no");
			if(managementEnablePING.equalsIgnoreCase("yes"))
			{
				network.setManagePing(true);
			}
		}
		else
		{
			network.setEnableSeparateManage(false);
			// Without a separate management port, a box with two or more Ethernet ports shows the
			// data IP and netmask read above as its management address.
			if(IWSSUtil.getEthCount()>=2)
			{
				network.setManageIP(ip);
				network.setManageNetmask(netmask);
			}
		}
		
		
			result = ExecuteCLICommand("show network gateway ipv6 mgmt");
			gateway6 = GetCLIResult(result, "IPV6 gateway");
			if (gateway6 != null)
				network.setMgntgateway6(gateway6);
		
		// Health monitoring and STP are read from the files only inside a cluster; otherwise all
		// three default to true. Any exception here is logged and ignored.
		try
		{
			String intscanPath = IWSSInfo.GetWorkPath()+"intscan.ini";
			IWSSINI intscanini = new IWSSINI(intscanPath);
			DeployWizardCluster clusterMode = new DeployWizardCluster();
			if(clusterMode.isInCluster())
			{
				String ext_setting = intscanini.GetKeyValue("health-monitor",
						"EXT");
				// Only "switchover" in any case enables monitoring of a side; a missing key or any
				// other value disables it.
				if(ext_setting != null && 
						ext_setting.equalsIgnoreCase("switchover"))
				{
					network.setHealthMonitorEXT(true);
				}
				else
				{
					network.setHealthMonitorEXT(false);
				}
				
				String int_setting = intscanini.GetKeyValue("health-monitor",
						"INT");
				if(int_setting != null && 
						int_setting.equalsIgnoreCase("switchover"))
				{
					network.setHealthMonitorINT(true);
				}
				else
				{
					network.setHealthMonitorINT(false);
				}
				
				IWSSINI networkini = new IWSSINI(IWSSInfo.GetWorkPath() +
						"network.ini");
				String stp_setting = networkini.GetKeyValue("network", 
						"enable_stp");
				if((stp_setting!=null)&&(stp_setting.equalsIgnoreCase("yes")))
					network.setEnableSTP(true);
				else
					network.setEnableSTP(false);
			}
			else
			{
				network.setHealthMonitorINT(true);
				network.setHealthMonitorEXT(true);
				network.setEnableSTP(true);
			}
		}catch(Exception e)
		{
			IWSSUtil.UI_err_println("[Deploy Wizard]GET EXT & INT from " +
					"intscan.ini");
			e.printStackTrace();
		}
				
		// Returns true even when the INI reads above failed, since those errors are only logged.
		session.setAttribute("network", network);
		return true;
	}
	
	@Override
	public boolean saveConfiguration(
			HttpServletRequest request, HttpServletResponse response){
				
		HttpSession session = request.getSession();
		// Without a bean in the session, nothing is written and the save reports failure.
		Network network = (Network) session.getAttribute("network");
		if(network == null)
		{
			return false;
		}
		
		try
		{
			
			String networkPath = IWSSInfo.GetWorkPath()+"network.ini";
			IWSSINI networkini = new IWSSINI(networkPath);
			
			// The mode is "proxy" unless the session is in a bridge-like mode; the same test is
			// used in doProcess.
			String mode = "proxy";
			
			String deploytype = session.getAttribute("deploytype").toString();
			String singlemode = session.getAttribute("singlemode").toString();
			if ("child".equals(deploytype) || "parent".equals(deploytype) || "bridge".equals(singlemode)) {
			    mode = "bridge";
			    // Bridge mode writes the internal, external and VLAN keys, while proxy mode writes
			    // only ifname_proxy.
			    networkini.SetKeyValue("network", "ifname_internal", network.getDataInEth());
            networkini.SetKeyValue("network", "ifname_external", network.getDataExEth());
            networkini.SetKeyValue("network", "vid", network.getVlan());			    
			} else {
			    networkini.SetKeyValue("network", "ifname_proxy", network.getDataInEth());
			}
			
			networkini.SetKeyValue("network", "enable_ping", 
					network.isDataPing() ? "yes" : "no");
			networkini.SetKeyValue("network", "enable_stp", 
					network.isEnableSTP() ? "yes" : "no");
			boolean isEnableSeparateManage = network.isEnableSeparateManage(); 
			if(isEnableSeparateManage)
			{
				networkini.SetKeyValue("network", "separate_mgmt_port", "yes");
				networkini.SetKeyValue("network", "ifname_mgmt", 
						network.getManageEth());
				if(network.isManagePing())
				{					
					networkini.SetKeyValue("network", "enable_ping_mgmt", "yes");
				}
				else
				{
					networkini.SetKeyValue("network", "enable_ping_mgmt", "no");
				}	
			}
			else
			{
				networkini.SetKeyValue("network", "separate_mgmt_port", "no");
				networkini.SetKeyValue("network", "enable_ping_mgmt", "no");
			}
				
			// network.ini is written before any command is issued.
			networkini.WriteConfig(networkPath);
			
			// log collects each issued command followed by "; " and is written to the audit log
			// after all commands.
			String cmd = "";
			String log = "";
			
			boolean enable6 = network.isEnableIPv6();
			// IPv6 is switched on or off first, then the deploy mode and hostname are set, then
			// the addresses.
			if(enable6)
			{
				   cmd = "EnableIPv6 ";
				   log = log + cmd + "; ";
				   execDeployWizardCmd(cmd);
			}else{
					cmd = "DisableIPv6 ";
					log = log + cmd + "; ";
				    execDeployWizardCmd(cmd);
			}
			
			cmd = "SetDeployMode " + mode;  
			log = log + cmd + "; ";
			execDeployWizardCmd(cmd);
			
			if(!network.getHostname().equals(""))
			{
				cmd = "SetHostname " + network.getHostname(); 
				execDeployWizardCmd(cmd);
				log = log + cmd + "; ";
			}
				
			if(network.isDHCP())
			{
				cmd = "SetDataIP dhcp";
			}
			else
			{
				cmd = "SetDataIP " + " static";
				if(!network.getDataIP().equals("") || 
						!network.getDataNetmask().equals(""))
				{
					cmd += " " + network.getDataIP() + " " + 
						network.getDataNetmask();
				}
			}
			
			execDeployWizardCmd(cmd);
			log = log + cmd + "; ";
			
			// Data IPv6 is configured only when IPv6 is enabled and the mode supports it.
			if(enable6 && isIPv6(deploytype.toString(), singlemode.toString()))
			{
				String ip6 = network.getDataIP6();
				String netmask6 = network.getDataNetmask6();
				
				// in bridge mode IPv6 is configured on the bridge device
				String Eth_CFG = "";
				if(mode == "proxy")
				{
					Eth_CFG = network.getDataInEth().trim();
				}else if(mode == "bridge")
				{
					Eth_CFG = "br0";
				}	
				// For example, bridge mode with static address 2001:db8::5, prefix 64 and gateway
				// 2001:db8::1 gives "IPv6CFG br0 static 2001:db8::5/64 2001:db8::1". With DHCPv6
				// it gives "IPv6CFG br0 dhcpv6". Without DHCPv6 and with a missing address or
				// prefix, the command stays "IPv6CFG br0".
				cmd = "IPv6CFG " + Eth_CFG;
				
				if(network.isDataDHCP6())
				{
					cmd += " dhcpv6";
				}
				else
				{
					if(!("".equals(ip6)) && !("".equals(netmask6)))
					{	
						cmd += " static "+ network.getDataIP6() + "/" + network.getDataNetmask6();
						if(!network.getDatagateway6().trim().equals(""))
						{
							cmd += (" " + network.getDatagateway6().trim());
						}
					}
				}
				execDeployWizardCmd(cmd);
				log = log + cmd + "; ";
			}

			if(isEnableSeparateManage)
			{
					cmd = "";
					// SetMgmtIP is built when either the management IP or the netmask is
					// non-empty.
					if(!network.getManageIP().equals("") || !network.getManageNetmask().equals("")){
						cmd = "SetMgmtIP " +network.getManageIP() +
							" " + network.getManageNetmask();								
					}
				execDeployWizardCmd(cmd);
				log = log + cmd + "; ";
			}

			if(isEnableSeparateManage && enable6 && isIPv6(deploytype.toString(), singlemode.toString()))
			{
				String mgt_ip6 = network.getManageIP6();
				String mgt_netmask6 = network.getManageNetmask6();

					    // Management IPv6 uses the same command shape as the data interface, but
					    // on the management interface name.
					    cmd = "IPv6CFG " + network.getManageEth().trim();
					
					if(network.isMgntDHCP6())
					{
						cmd = cmd + " dhcpv6";
					}else
					{
					 if(!("".equals(mgt_ip6)) && !("".equals(mgt_netmask6)))
					 {	
						cmd  = cmd + " static "+ network.getManageIP6() + "/" + network.getManageNetmask6();
						if(!network.getMgntgateway6().trim().equals(""))
						{
							cmd += (" " + network.getMgntgateway6().trim());
						}
					  }
					}
					log = log + cmd + "; ";
					execDeployWizardCmd(cmd);
			}
			// dnscmd gathers the IPv4 and IPv6 servers into one SetDNS command, which is sent only
			// after both DHCP choices have been issued.
			String dnscmd = "";
			if(!network.isMisSettingFromDHCP())
			{
				cmd = "SetObtainFromDHCP disable";
				execDeployWizardCmd(cmd);
				log = log + cmd + "; ";
				if(!network.getGateway().equals(""))
				{
					cmd="SetGateway " + network.getGateway();
					execDeployWizardCmd(cmd);
					log = log + cmd + "; ";
				}
				
                if(!network.getPrimaryDNS().equals(""))
                {
                   dnscmd = "SetDNS " + network.getPrimaryDNS() + " " + network.getSecondaryDNS();
                }
			}
			else
			{
				cmd = "SetObtainFromDHCP enable";
				execDeployWizardCmd(cmd);
				log = log + cmd + "; ";
			}
					// With IPv6 disabled, "SetObtainFromDHCP6 enable" is sent whatever the bean
					// holds.
					if(enable6 && !network.isMisSettingFromDHCP6())
					{
								if(!network.getPrimaryDNS6().trim().equals(""))
								{
                                     if(""==dnscmd ){
                                         dnscmd = "SetDNS ";
                                     }
                                     dnscmd+= (" " + network.getPrimaryDNS6().trim() + " " + network.getSecondaryDNS6().trim());
								}
							
								cmd = "SetObtainFromDHCP6 disable";
								execDeployWizardCmd(cmd);
								log = log + cmd + "; ";
					}
					else
					{
								cmd = "SetObtainFromDHCP6 enable";
								execDeployWizardCmd(cmd);
								log = log + cmd + "; ";
					}

            // The same literal identity check sends the DNS command only when one was built.
            if(""!=dnscmd){
                execDeployWizardCmd(dnscmd);
                log = log + dnscmd +"; ";
            }			
			
			WriteAuditLog(request, log);
			
			String intscanPath = IWSSInfo.GetWorkPath()+"intscan.ini";
			IWSSINI intscanini = new IWSSINI(intscanPath);
			// The value becomes "INT", "EXT", "INT;EXT", or "" when neither side is monitored.
			String monitor_ports = "";
			if(network.isHealthMonitorINT())
			{
				monitor_ports = "INT";
			}
			if(network.isHealthMonitorEXT())
			{
				if("".equals(monitor_ports))
				{
					monitor_ports = "EXT";
				}
				else
				{
					monitor_ports += ";EXT";
				}
			}
			intscanini.SetKeyValue("health-monitor", "monitor_ports", monitor_ports);
			// The monitor flags are also stored as "switchover" or "ignore"; loadConfiguration
			// reads "switchover" back as enabled.
			intscanini.SetKeyValue("health-monitor", "EXT", 
					(network.isHealthMonitorEXT() ? "switchover" : "ignore") );
			intscanini.SetKeyValue("health-monitor", "INT", 
					(network.isHealthMonitorINT() ? "switchover" : "ignore") ); 
			intscanini.WriteConfig(intscanPath);
		}catch(Exception e)
		{
			// Any exception logs an error and returns false, but commands issued before the
			// failure are not undone.
			IWSSUtil.UI_err_println("[Deploy Wizard]Save NETWORK configure ERROR");
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
