/*
 * Shows and saves the appliance's network settings through a web form. loadConfiguration reads
 * DHCP and IPv6 flags from network.ini, then runs a series of "show network ..." CLI commands and
 * copies each parsed field into one Network bean, which it stores in the session with a few mode
 * strings and the interface list. saveConfiguration works from request parameters, and most steps
 * run only when a matching "...Changed" parameter is "yes". It first edits network.ini in memory
 * and writes it once, then sends CLI and deploy-wizard commands for hostname, interfaces, ping,
 * IPv4, IPv6, management port, gateway and DNS. Two flags, isRestartNetwork and rebootService,
 * collect state across all these steps and decide the single restart or apply sequence that runs
 * last.
 */
package com.minezo.iwss.struts.action;

import com.minezo.iwss.deploywizard.DeployWizardUtil;
import com.minezo.iwss.deploywizard.model.Network;
import com.minezo.iwss.deploywizardImpl.DeployWizardCluster;
import com.minezo.iwss.gui.CLICommandExecuter;
import com.minezo.iwss.gui.CLIException;
import com.minezo.iwss.gui.CLIResult;
import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.IWSSUtil;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * The CLI, result-lookup, audit-log and wizard-command helpers called without a qualifier in both
 * methods come from DeployWizardUtil, because this class defines none of them.
 */
public class ConfigIPNetwork extends DeployWizardUtil {
	public static final String network_shell = "/etc/init.d/network";
	public static final String uihelper = "/usr/iwss/AdminUI/uihelper";


	/**
	 * Returns true on every path. A failure while reading network.ini is printed and skipped, so
	 * the CLI-based fields below still load. The session ends up with the Network bean under
	 * "network_interface", plus "singlemode_network_interface", "cluster_network_interface" and,
	 * when the interface listing succeeds, "nicList".
	 */
	public boolean loadConfiguration(HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		Network network = new Network();

		try {
			// The file name is appended straight to the work path, with no separator added here.
			String networkPath = IWSSInfo.GetWorkPath() + "network.ini";
			IWSSINI networkini = new IWSSINI(networkPath);
			//set Data Port
			//obtain_from_dhcp
			String obtain_from_dhcp = networkini.GetKeyValue("network", "obtain_from_dhcp");
			// Only the exact lowercase "yes" counts as true. A missing key, a null value or "YES"
			// all give false.
			if("yes".equals(obtain_from_dhcp)) {
				network.setMisSettingFromDHCP(true);
			} else {
				network.setMisSettingFromDHCP(false);
			}
			String obtain_from_dhcp6 = networkini.GetKeyValue("network", "obtain_from_dhcp6");
			if("yes".equals(obtain_from_dhcp6)) {
				network.setMisSettingFromDHCP6(true);
			} else {
				network.setMisSettingFromDHCP6(false);
			}
			//ipv6.disable
			String disableIPv6 = "1";//disable
			String disableipv6 = networkini.GetKeyValue("network", "disable_ipv6");
			// Only the exact value "1" turns IPv6 off. A missing or empty disable_ipv6 key leaves
			// IPv6 shown as enabled.
			if("1".equals(disableipv6)) {
				network.setEnableIPv6(false);
			} else {
				network.setEnableIPv6(true);
			}

		} catch(Exception e) {
			// The bean keeps any flags set before the exception, and loading goes on with the CLI
			// queries.
			IWSSUtil.UI_err_println("configure network ip: GET obtain_from_dhcp from network.ini");
			e.printStackTrace();
		}

		// The mode is stored as a plain string in the session, not in the Network bean.
		if(IWSSInfo.isBridgeMode()) {
			session.setAttribute("singlemode_network_interface", "bridge");
		} else {
			session.setAttribute("singlemode_network_interface", "other");
		}

		DeployWizardCluster clusterMode = new DeployWizardCluster();
		boolean isCluster = clusterMode.isInCluster();
		if(isCluster) {
			session.setAttribute("cluster_network_interface", "yes");
		} else {
			session.setAttribute("cluster_network_interface", "no");
		}

		CLIResult result = null;
		//hostname
		String hostname;
		result = ExecuteCLICommand("show network hostname");
		hostname = GetCLIResult(result, "hostname");
		// A missing hostname becomes an empty string, so the bean never holds null for it.
		if(hostname != null) {
			network.setHostname(hostname);
		} else {
			network.setHostname("");
		}

		//data interface
		String ip; //ipv4
		String VLANID; //VLANID
		String netmask; //netmask
		String dhcp; //isDHCP
		String dhcp6; //isDHCP6

		//ip6
		String ip6 = "";
		String netmask6 = "";
		String[] add_and_mask = {};

		String addr_mask;

		// One CLI result feeds the IPv4 address, VLAN id, netmask, address type and IPv6 fields of
		// the data interface.
		result = ExecuteCLICommand("show network data interface");
		ip = GetCLIResult(result, "IP Address");
		VLANID = GetCLIResult(result, "VID", "");
		netmask = GetCLIResult(result, "Netmask");
		// setDHCP is only ever called with true here. Any type other than "DHCP" (case ignored),
		// including the "" fallback for a missing key, leaves the bean's own default in place.
		dhcp = GetCLIResult(result, "Type", ""); //default value is not DHCP
		if ("DHCP".equalsIgnoreCase( dhcp )) {
			network.setDHCP( true );
		}

		// An empty or missing VID means VLAN tagging is off, and the stored VLAN value is not
		// touched.
		if (VLANID != null && !VLANID.equals( "" ) ) {
			network.setValnEnable( true );
			network.setVlan( VLANID );
		} else {
			network.setValnEnable( false );
		}

		// The IPv6 field holds the address and prefix together, and getIPv6_add_mask splits them.
		// The split is used only when it returns exactly two parts, and a null part keeps the
		// empty default.
		addr_mask= GetCLIResult(result, "IPV6 Address");
    	if( (addr_mask != null) && ( !"".equals( addr_mask.trim() ) ) ) {
    		add_and_mask = getIPv6_add_mask( addr_mask );

    		if( (add_and_mask != null) && (add_and_mask.length == 2)) {

    			if( add_and_mask[0] != null ) ip6 = add_and_mask[0];
				if( add_and_mask[1] != null ) netmask6 = add_and_mask[1];

				dhcp6= GetCLIResult(result, "IPV6 Type", "");
				network.setDataIP6( ip6 );
				network.setDataNetmask6( netmask6 );
				// Any IPv6 type other than "static" marks DHCPv6. This includes the "" fallback
				// used when the key is absent.
				if( ! "static".equalsIgnoreCase( dhcp6 ) ) {
	    			network.setDataDHCP6( true );
				}

    		}

    	}
    	else {
    		System.out.println("no ipv6 for data interface");
    	}

		// The IPv4 address and netmask are set even when the lookup returned null.
		network.setDataIP( ip );
		network.setDataNetmask( netmask );

		//gateway
		String gateway;
		String gateway6;
		result = ExecuteCLICommand("show network gateway ipv4");
		gateway = GetCLIResult(result, "gateway");
		// The IPv4 gateway is set unconditionally and may be null. The IPv6 gateway below is set
		// only when present.
		network.setGateway( gateway );

		result = ExecuteCLICommand("show network gateway ipv6 data");
		gateway6 = GetCLIResult(result, "IPV6 gateway");
		if( gateway6 != null) {
			network.setDatagateway6( gateway6 );
		}

		//primaryDNS secondaryDNS
		int isipv4dns = 0;
		int isipv6dns = 0;
		// Each array has four slots, matching the four DNS keys read below, so neither counter can
		// run past the end.
		String[] isPriSet = new String[4];
		String[] isPri6Set = new String[4];

		result = ExecuteCLICommand("show network dns");

		int dnsnum = 4;
		String[] DNS = new String[4];
		DNS[0] = GetCLIResult(result, "DNS1");
		DNS[1] = GetCLIResult(result, "DNS2");
		DNS[2] = GetCLIResult(result, "DNS3");
		DNS[3] = GetCLIResult(result, "DNS4");

		for(int i = 0; i < 4; i++) {
			if(DNS[i] != null && !"".equals( DNS[i] ) ) {
				if( DNS[i].replaceAll( "\\d",  "" ).trim().startsWith( "." ) )  {
					isPriSet[isipv4dns] = DNS[i];
					isipv4dns++;
				} else {//ipv6 not ip4
					isPri6Set[isipv6dns] = DNS[i];
					isipv6dns++;
				}
			}
		}

		if( isipv4dns > 0 ) {
			network.setPrimaryDNS( isPriSet[0] );
			if(isipv4dns > 1) {
				network.setSecondaryDNS( isPriSet[1] );
			}
		}

		if( isipv6dns > 0 ) {
			network.setPrimaryDNS6( isPri6Set[0] );
			if(isipv6dns > 1) {
				network.setSecondaryDNS6( isPri6Set[1] );
			}
		}

		//ping
		String enablePING;
		String enableMgmtPING;
		result = ExecuteCLICommand("show network ping");
		// The "no" fallback means a missing ping key shows ping as disabled.
		enablePING = GetCLIResult(result, "Allow ping to data interface", "no");
		enableMgmtPING = GetCLIResult(result, "Allow ping to management interface", "no");

		if( ( ( enablePING != null ) && ( enablePING.equalsIgnoreCase( "yes" ) ) ) ) {
			network.setDataPing( true );
		} else {
			network.setDataPing( false );
		}

		if( ( ( enableMgmtPING != null ) && ( enableMgmtPING.equalsIgnoreCase( "yes" ) ) ) ) {
			network.setManagePing( true );
		} else {
			network.setManagePing( false );
		}

		//configured network interface indicates
    	//what kind of config do the dataInEth/dataExEth/manageEth need
    	result = ExecuteCLICommand("show network interfaces");
    	// If the interfaces command gives no result, the three interface fields and "nicList" are
    	// left unset.
    	if(result != null) {
    		String dataInEth  = null;
    	    String dataExEth = null;
    		String manageEth = null;
    		int idx = 0;   

    		ArrayList<String> nicNames = new ArrayList<String>();
    		ArrayList<String> nicTypes = new ArrayList<String>();

    		String[] interfaceKeys = result.getListKeys();
    		String[] interfaceValues = result.getListValues();

    		// The listing is a flat sequence of key/value pairs. "Interface" keys and "type" keys
    		// are collected in order into two parallel lists, and both comparisons ignore case.
    		for( idx = 0; idx < interfaceKeys.length; idx++ )
    		{
        		String tempKey = interfaceKeys[ idx ].trim();

        		if( tempKey.compareToIgnoreCase( "Interface" ) == 0 )
        			nicNames.add( interfaceValues[ idx ].trim() );
        		else if( tempKey.compareToIgnoreCase( "type" ) == 0 )
        			nicTypes.add( interfaceValues[ idx ].trim() );
    		}

    		//match the indices
    		for( idx = 0; idx < nicNames.size() && idx < nicTypes.size(); idx++ )
    		{
    			String tempType = nicTypes.get( idx );

    			if( tempType.compareToIgnoreCase( "PROXY" ) == 0 )
    				dataInEth = nicNames.get( idx );
				else if( tempType.compareToIgnoreCase( "BRIDGE INTERNAL" ) == 0 )
	    			dataInEth = nicNames.get( idx );
    			else if( tempType.compareToIgnoreCase( "BRIDGE EXTERNAL" ) == 0 )
    				dataExEth = nicNames.get( idx );
    			else if( tempType.compareToIgnoreCase( "MANAGEMENT" ) == 0 )
    				manageEth = nicNames.get( idx );
    		}
    		network.setDataInEth( dataInEth );
    		network.setDataExEth( dataExEth );
    		network.setManageEth( manageEth );

    		// This list holds every interface name in CLI order, whatever its type.
    		session.setAttribute("nicList", nicNames);

    	}
    	//end config network interface

		//showNetworkMgmtInterface
		String managementStatus = "disable";
    	String managementIP = "";
		String managementNetmask = "";
		String managementEnablePING = "no";

		result = ExecuteCLICommand("show network mgmt interface");
		// Only "enable" (case ignored) counts as a separate management port. A missing key falls
		// back to "disable".
		managementStatus = GetCLIResult(result, "Management interface", "disable");
		if (managementStatus.compareToIgnoreCase("enable") == 0) {
			network.setEnableSeparateManage( true );
			managementIP = GetCLIResult(result, "IP address");
			managementNetmask = GetCLIResult(result, "Network mask");
			network.setManageIP( managementIP );
			network.setManageNetmask( managementNetmask );

			String managementIP6 = "";
			String managementNetmask6 = "";

			addr_mask = GetCLIResult(result, "IPV6 address");
	    	// An IPv6 value that starts with "/" carries no address and is treated the same as no
	    	// IPv6 configuration.
	    	if( (addr_mask != null) && !addr_mask.trim().startsWith( "/" ) ) {
	    		add_and_mask = getIPv6_add_mask( addr_mask );

	    		if(add_and_mask != null ) {
	    			if( add_and_mask[0] != null ) managementIP6 = add_and_mask[0];
					if( add_and_mask[1] != null ) managementNetmask6 = add_and_mask[1];
	    		}

				String mgmtDHCP6= GetCLIResult(result, "IPV6 Type", "");
				network.setManageIP6( managementIP6 );
				network.setManageNetmask6( managementNetmask6 );
				// As on the data port, any type other than "static" marks management DHCPv6.
				if( ! "static".equalsIgnoreCase( mgmtDHCP6 ) ) {
	    			network.setMgntDHCP6( true );
				}
	    	}
	    	else {
	    		System.out.println("no ipv6 for mgmt interface");
	    	}
		} else {
			//other mode
			network.setEnableSeparateManage( false );
			// With no separate management port and at least two Ethernet devices, the management
			// IPv4 fields are filled with the data interface's address and netmask read earlier.
			if( IWSSUtil.getEthCount() >= 2 ) { //setup other mode
				network.setManageIP( ip );
				network.setManageNetmask( netmask );
			}
		}//end other mode

    	//management interface gateway6
    	result = ExecuteCLICommand("show network gateway ipv6 mgmt");
		gateway6 = GetCLIResult(result, "IPV6 gateway");
		if( gateway6 != null) {
			network.setMgntgateway6( gateway6 );
    	}

		// The bean is stored only after every query has filled it.
		session.setAttribute("network_interface", network);

		return true;
	}

	/**
	 * Follows a fixed order: network.ini edits and write, IPv6 on/off, hostname, interface CLI
	 * commands, data ping, IPv6 DNS, data IPv4, data IPv6, management settings, management IPv6,
	 * gateway and IPv4 DNS, and finally either a restart or the apply pair. Each CLI failure is
	 * caught, printed and does not stop later steps. Returns true when it reaches the end.
	 */
	public boolean saveConfiguration(HttpServletRequest request, HttpServletResponse response) throws ParserConfigurationException, SAXException, IOException, InterruptedException {
		String command = "";
		String log = "";

		// The form must always send "hostname", because the value is dereferenced here without a
		// null check.
		String hostname = request.getParameter("hostname").toString().trim();

		/*---- configure VLAN id start -----*/
		String vlan = "0";
		String[] vlanIDchecked = request.getParameterValues("vlanID");
        if(vlanIDchecked != null && vlanIDchecked.length != 0
        		&& request.getParameter("vlan") != null ) {
            vlan = request.getParameter("vlan").toString().trim();
        }

       boolean isRestartNetwork = false;
       boolean rebootService = false;
       String networkPath = IWSSInfo.GetWorkPath() + "network.ini";
	   IWSSINI networkini = new IWSSINI(networkPath);

	   String vlan_org = networkini.GetKeyValue("network", "vid");

     //check static drop down select changed
     if(networkini != null && !"".equals( vlan ) && !vlan_org.equals( vlan ) ) {
            networkini.SetKeyValue("network", "vid", vlan);
           	isRestartNetwork = true;
     }

        //Data port
      	String eth = "";

          DeployWizardCluster clusterMode = new DeployWizardCluster();
    	  boolean isBridge = false;
	      boolean isCluster = false;

		isBridge = IWSSInfo.isBridgeMode();
        isCluster = clusterMode.isInCluster();

        // In bridge or cluster mode the data interface is addressed as br0. Otherwise it is the
        // submitted inEth. Every later ping, IPv4 and IPv6 data command uses this eth.
        if(isBridge || isCluster) {
              eth = "br0";
          }
          else {
              eth = request.getParameter("inEth");
          }

          /* network.ini interface configuration */
          if ( isBridge || isCluster ) {
              // Bridge and cluster modes store internal and external names, and both must be
              // non-empty to be written. The audit lines and the restart flag follow the change
              // flag either way.
              if ( "yes".equalsIgnoreCase( request.getParameter("bridgeEthChanged") ) ) {
            	String inEth = request.getParameter("inEth");
            	String exEth = request.getParameter("exEth");

            	if(networkini != null && !"".equals( inEth ) && !"".equals( exEth )) {
					networkini.SetKeyValue("network", "ifname_internal", inEth);
					networkini.SetKeyValue("network", "ifname_external", exEth);
            	}

                log = "set network ifname_internal: " + inEth;
                WriteAuditLog(request, log);
                log = "set network ifname_external: " + exEth;
                WriteAuditLog(request, log);

                isRestartNetwork = true;
              }
          } else {
                /*proxy configuration*/
              if ("yes".equalsIgnoreCase(request.getParameter("proxyEthChanged"))) {
            	String inEth = request.getParameter("inEth");

            	// In proxy mode only the internal name is stored, and only a non-empty one
            	// triggers a restart.
            	if(!"".equals( inEth )) {
                	networkini.SetKeyValue("network", "ifname_proxy", inEth);

                  log = "set network ifname_proxy: " + inEth;
                  WriteAuditLog(request, log);

                  isRestartNetwork = true;
            	}
             }

         }

         /*management interface*/
          if(isCluster || "yes".equalsIgnoreCase(request.getParameter("separate"))) {
                    if( "yes".equalsIgnoreCase(request.getParameter("mgmtEthChanged"))
                    		|| "yes".equalsIgnoreCase(request.getParameter("mgmtEnableChanged")) ) {
                    	String manageEth = request.getParameter("manageEth");
                    	networkini.SetKeyValue("network", "ifname_mgmt", manageEth);
                    	networkini.SetKeyValue("network", "separate_mgmt_port", "yes");
                    	isRestartNetwork = true;

                    	log = "set network mgmt: enable";  
                    	WriteAuditLog(request, log);
                    	log = "set network mgmt interface: " + manageEth;
                    	WriteAuditLog(request, log);
                    }
           }
           else {
                  String mgmtToDis = request.getParameter("mgmtDisChanged");
                  if( "yes".equalsIgnoreCase(mgmtToDis) ) {
                  	// Disabling clears the interface name and marks the port as not separate in
                  	// network.ini.
                  	networkini.SetKeyValue("network", "ifname_mgmt", "");
                  	networkini.SetKeyValue("network", "separate_mgmt_port", "no");
                  	isRestartNetwork = true;

                  	log = "set network mgmt: disable";
                  	WriteAuditLog(request, log);
                  }
           }

          // Every network.ini edit above lives only in memory until this single write, which runs
          // before any CLI or wizard command below.
          networkini.WriteConfig(networkPath);

    	  WriteAuditLog(request, log);

    	  String enableipv6 = request.getParameter("enable_IPv6");

          // The IPv6 toggle runs when its change flag is set, or when network.ini holds an empty
          // disable_ipv6 value. Either way rebootService is set, so the end of the method runs the
          // apply pair instead of a plain restart.
          if( "yes".equalsIgnoreCase(request.getParameter("enableIPv6Changed") )
        	  || "".equals( networkini.GetKeyValue("network", "disable_ipv6") ) ) {
        	  rebootService = true;
        	  if("yes".equals( enableipv6 )) {
        			command = "EnableIPv6";
        			log = command + "; ";
                      execDeployWizardCmd( command );
        	  } else {
        		  	command = "DisableIPv6";
        		  	log = command + "; ";
                      execDeployWizardCmd( command );
        	  }
          }
    	  WriteAuditLog(request, log);

    	  if(isRestartNetwork) {
    		  new DeployWizardUtil();
    		  command = "RestartNetwork";
    	  }
    	/*---- configure VLAN id == end ----*/

	    /*
	     * Save the hostname
	     */
	    if(request.getParameter("hostnameChanged") != null && request.getParameter("hostnameChanged").equalsIgnoreCase("yes") && !hostname.equals("")) {
	      	try {
	    	   	log = "configure network hostname: " + hostname;
	    	    CLICommandExecuter.exec("configure network hostname " + hostname, true);
		    } catch (CLIException ex) {
		      System.out.println("configt network ip error: hostname");
		    }

	    	WriteAuditLog(request, log);
	    }

        // These CLI commands repeat the interface choices saved to network.ini above, under the
        // same change flags and the same mode test.
        if(isBridge || isCluster) {
            if("yes".equalsIgnoreCase( request.getParameter("bridgeEthChanged") ) ) {
                String inEth = request.getParameter("inEth");
                String exEth = request.getParameter("exEth");

    	    	command = "configure network bridge interface " + inEth + " " + exEth;
    	    	log = "configure network bridge interface: " + inEth + " " +exEth;
    	    	try {
    	    		CLICommandExecuter.exec(command, true);
    	      	} catch (CLIException ex) {
    	    		System.out.println("configure network bridge interface error");
    	      	}
    	      WriteAuditLog(request, log);
            }
        }else {
            if("yes".equalsIgnoreCase( request.getParameter("proxyEthChanged") ) ) {
               String inEth = request.getParameter("inEth");

               /*--- proxy mode, network interface ---*/
               command = "configure network proxy interface " + inEth;
               log = "configure network proxy interface: " + inEth;
            	   try {
            		   CLICommandExecuter.exec(command, true);
            	   } catch (CLIException ex) {
            		   System.out.println("configure network proxy interface error");
            	   }
               WriteAuditLog(request, log);
             }
          }

          /*--- proxy mode, management interface ---*/
          if(isCluster || "yes".equalsIgnoreCase(request.getParameter("separate"))) {
                   if( "yes".equalsIgnoreCase( request.getParameter("mgmtEthChanged") )
                		   || "yes".equalsIgnoreCase(request.getParameter("mgmtEnableChanged")) ) {
                  		 String manageEth = request.getParameter("manageEth");
                         command = "configure network mgmt interface " + manageEth;
                         log = "configure network mgmt interface: " + manageEth;
                      	try {
                            
                             CLICommandExecuter.exec(command, true); 
                             
                      	} catch (CLIException ex) {
                            System.out.println("configure network mgmt interface error");
                      	}
                        WriteAuditLog(request, log);
                   }
          }
          else {
                String mgmtToDis = request.getParameter("mgmtDisChanged");
                if( "yes".equalsIgnoreCase(mgmtToDis) ) {
               		command = "configure network mgmt interface disable";
               		log = "configure network mgmt interface disable";
               		
               		try {
               			CLICommandExecuter.exec(command, true);
    	              } catch (CLIException ex) {
    	              System.out.println("configure network mgmt disable error");
    	              }
    	               WriteAuditLog(request, log);
               	}
	       }//end if
          
        // "dataPingChanged" must always be sent, because it is compared without a null check. The
        // command targets eth, so in bridge or cluster mode it is "configure network interface
        // ping br0 enable".
        if( request.getParameter( "dataPingChanged" ).compareToIgnoreCase( "yes" ) == 0 ) {
        	//data port ping is changed
            if( "yes".equalsIgnoreCase(request.getParameter( "dataPing" ) ) ) {
            	command = "configure network interface ping " + eth + " enable";
            	log = "Enable ping to Data Interface: " + eth;
    		} else {
    			command = "configure network interface ping " + eth + " disable";
    			log = "Disable ping to Data Interface: " + eth;
    		}
    		try {
    			CLICommandExecuter.exec( command, true );
    		} catch (CLIException ex) {
    			System.out.println("configt network ip error: dataping");
    		}
    		WriteAuditLog(request, log);
        }

        // ethchanged is "yes" when the interface assignment for the current mode changed. The IPv4
        // and IPv6 data steps below then resend their addresses even if the addresses themselves
        // did not change.
        String ethchanged = "no";
        if(isBridge || isCluster){
            if("yes".equalsIgnoreCase( request.getParameter("bridgeEthChanged") ) ) {
            	ethchanged = "yes";
            }
        }else {
            if("yes".equalsIgnoreCase( request.getParameter("proxyEthChanged") ) ) {
            	ethchanged = "yes";
            }
        }

/*---- start IPv6 ----*/
	//1,config DHCP? 1.1,yes
	if("yes".equals( enableipv6 )) {
		// Enabling DHCPv6 sends its command only when flagged as changed. When DHCPv6 is unchecked
		// and IPv6 is on, the disable command and its audit line are sent on every save.
		if("yes".equalsIgnoreCase(request.getParameter("misSettingFromDHCP6") ) ) {
			if("yes".equalsIgnoreCase(request.getParameter("obtainIPv6Changed") ) ) {
			//FromDHCP enable
				command = "SetObtainFromDHCP6 enable";
				log = command;
				execDeployWizardCmd( command );
			    WriteAuditLog(request, log);
			}
		} else {//1.2,no
			command = "SetObtainFromDHCP6 disable";
			log = command;
	   		execDeployWizardCmd( command );
			WriteAuditLog(request, log);

			//primarysecond DNS ipv6
			String pDNS = request.getParameter("primaryDNS6").toString().trim();
		    String secondaryDNS = request.getParameter("secondaryDNS6").toString().trim();

			boolean isDNSChanged = false;
		    log="";

			if("yes".equalsIgnoreCase(request.getParameter("dns1IPv6Changed") ) ) {
					isDNSChanged = true;
			}
			if("yes".equalsIgnoreCase(request.getParameter("dns2IPv6Changed") ) ) {
					isDNSChanged = true;
			}
			// Either change flag sends both servers together in one command, for example
			// "configure network dns ipv6 2001:db8::53 2001:db8::54". It also sets rebootService.
			if( isDNSChanged ) {
				command = "configure network dns ipv6 " + pDNS + " " + secondaryDNS;
				try {
					CLICommandExecuter.exec( command, true );
				} catch (CLIException ex)
				{
					System.out.println("configt network ipv6 error");
				}
			log = "configure network dns ipv6: " + pDNS + " " + secondaryDNS;
	        WriteAuditLog(request, log);
	        rebootService = true;
			}

		} //1.2,no

	}

/*---- end IPv6 ----*/

        if("yes".equalsIgnoreCase(request.getParameter("isDHCP"))) {
           // In DHCP mode the command is sent only on an interface or DHCP change. On a bridge the
           // VLAN is appended, giving for example "configure network interface ipv4 dhcp br0 0".
           if( ethchanged == "yes" || "yes".equalsIgnoreCase(request.getParameter("isDHCPChanged"))){
        	   command = "configure network interface ipv4 dhcp " + eth;
               log = "configure network interface dhcp: " + eth;
               isRestartNetwork = true;
               //append VLAN id on bridge
               if(vlan != null && "br0".equalsIgnoreCase( eth )) {
            	   command = command + " " + vlan;
            	   log = log + " " + vlan;
               }
               try {
            	   CLICommandExecuter.exec(command, true);
               } catch (CLIException ex) {
            	   System.out.println("configt network ipv4 error");
               }
               WriteAuditLog(request, log);
           }
        } else if(ethchanged == "yes" || "yes".equalsIgnoreCase(request.getParameter("dataIPChanged"))){
           String dataip = request.getParameter("dataIP");
           String datamask = request.getParameter("dataNetmask");
           command = "configure network interface ipv4 static " + eth + " " + dataip + " " + datamask;
           log = "configure network interface: " + eth + " " + dataip + " " + datamask;
           //append VLAN id on bridge
           if(vlan != null && "br0".equalsIgnoreCase( eth )) {
        	   command = command + " " + vlan;
        	   log = log + " " + vlan;
           }
           isRestartNetwork = true;
           try {
        	   CLICommandExecuter.exec(command, true);
           } catch (CLIException ex) {
        	   System.out.println("configt network ipv4 error: dataDHCP");
           }
           WriteAuditLog(request, log);
        }


/*---- start ipv6 ----*/
	String IPv6CFG = "";
	//3, config ipv6 if enable ipv6
	if("yes".equals( enableipv6 ) ) {

		// IPv6CFG is built up in pieces: "IPv6CFG br0", then " dhcpv6" or " static addr/prefix",
		// then optionally a gateway. An example is "IPv6CFG br0 static 2001:db8::5/64
		// 2001:db8::1".
		IPv6CFG = "IPv6CFG " + eth;

		if("yes".equalsIgnoreCase(request.getParameter("isDHCP6_data") ) ) {
			IPv6CFG = IPv6CFG + " dhcpv6";
           // DHCPv6 on the data port sends both the CLI command and the IPv6CFG wizard command,
           // and only when flagged.
           if( ethchanged == "yes" || "yes".equalsIgnoreCase(request.getParameter("isDataDHCPIPv6Changed"))){
	    			command = "configure network interface ipv6 dhcp " + eth;
		    		log = "configure network interface dhcp6: " + eth;
		    		isRestartNetwork = true;
		    		WriteAuditLog(request, log);
	        	//execute wizard cmd
	        	try {
	    		    CLICommandExecuter.exec(command, true);
	    	    } catch (CLIException ex) {
	    		    System.out.println("configt network ipv6 error");
	    	    }

		    		execDeployWizardCmd(IPv6CFG);

	        	log = IPv6CFG + "; ";
	        	WriteAuditLog(request, log);
           }
		}else {
			//< 3.2 no, config ipv6
			String dataip6 = request.getParameter("dataIP6");
			String datamask6 = request.getParameter("dataNetmask6");

           // A static data address change goes out through the CLI command. The IPv6CFG string
           // with the address and gateway is sent to the wizard only when the gateway change flag
           // is set.
           if( ethchanged == "yes" || "yes".equalsIgnoreCase(request.getParameter("dataIP6Changed"))){
	           command = "configure network interface ipv6 static " + eth + " " + dataip6 + " " + datamask6;
	           log = "configure network interface ipv6: " + eth + " " + dataip6 + " " + datamask6;
	           isRestartNetwork = true;

	           try {
	        	   CLICommandExecuter.exec(command, true);
	           } catch (CLIException ex) {
	        	   System.out.println("configt network ip error: dataDHCP");
	           }
			   WriteAuditLog(request, log);
           }

			IPv6CFG = IPv6CFG + " static " + dataip6 + "/" +datamask6;

			if( request.getParameter("data_gateway6") != "" ) {
				if("yes".equalsIgnoreCase(request.getParameter("datagateIPv6Changed"))){
					IPv6CFG = IPv6CFG + " " + request.getParameter("data_gateway6");
		    		execDeployWizardCmd(IPv6CFG);

		            isRestartNetwork = true;
		            log = IPv6CFG + "; ";
	            	WriteAuditLog(request, log);
				}
			}

		}//end < 3.2 no, config ipv6

	} //end 3, config ipv6 if enable ipv6

/*---- end ipv6 ----*/

        if( isCluster || "yes".equalsIgnoreCase(request.getParameter("separate")) ) {
                   // In cluster or separate mode, any of the four management flags resends the
                   // static IPv4 address. The static IPv6 address is also sent when IPv6 is on and
                   // management DHCPv6 is unchecked.
                   String manageEth = request.getParameter("manageEth");
                   String manageIP = request.getParameter("manageIP");
                   String manageNetmask = request.getParameter("manageNetmask");
                   if( "yes".equalsIgnoreCase(request.getParameter("mgmtEthChanged"))
                		   || "yes".equalsIgnoreCase(request.getParameter("mgmtIPChanged"))
                		   || "yes".equalsIgnoreCase(request.getParameter("mgmtIPv6Changed"))
                		   || "yes".equalsIgnoreCase(request.getParameter("mgmtEnableChanged"))
                		   ) {
                 command = "configure network interface ipv4 static " + manageEth + " " + manageIP + " " + manageNetmask;
                 isRestartNetwork = true;

                 try {
                      CLICommandExecuter.exec(command, true);
                 } catch (CLIException ex) {
                      System.out.println("configt network ip error");
                  }

                   /*mgmt interface ipv6*/
                  String manageIP6 = request.getParameter("manageIP6");
                	String manageNetmask6 = request.getParameter("manageNetmask6");
                	if( "yes".equals( enableipv6 )
                		&& !"yes".equalsIgnoreCase(
                    		request.getParameter("isDHCP6_mgnt") )
                    	&& "" != manageIP6
                    	&& "" != manageNetmask6) {
                	command = "configure network interface ipv6 static " + manageEth + " " + manageIP6 + " " + manageNetmask6;
                   isRestartNetwork = true;
                   		try {
                   			CLICommandExecuter.exec(command, true);
                   		} catch (CLIException ex) {
                   	 		System.out.println("configt network ipv6 error");
                   		}
                   }

                   // When several flags are set, the last matching test decides the single audit
                   // line. With both mgmtIPChanged and mgmtIPv6Changed set, the IPv6 message is
                   // recorded.
                   if( "yes".equalsIgnoreCase(request.getParameter("mgmtEnableChanged")) ) {
		               log	= " enable mgmt interface: " + manageEth + " " + manageIP + " " + manageNetmask;
                   }
                   if( "yes".equalsIgnoreCase(request.getParameter("mgmtIPChanged")) ) {
                	   log	= " change mgmt IPv4: " + manageEth + " " + manageIP + " " + manageNetmask;
                   }
                   if( "yes".equalsIgnoreCase(request.getParameter("mgmtEthChanged")) ) {
                	   log	= " change mgmt interface: " + manageEth ;
                   }
                   
                   if( "yes".equalsIgnoreCase(request.getParameter("mgmtIPv6Changed"))) {
                   	   log  = " change mgmt IPv6: " + manageEth + " " + manageIP6 + " " + manageNetmask6;
                   }
           		   WriteAuditLog(request, log);

                }//end mgmt if
                // Management ping uses the submitted manageEth, not the eth chosen for the data
                // port.
                if("yes".equalsIgnoreCase(request.getParameter("mgmtPingChanged"))) {
                    if( "yes".equalsIgnoreCase(request.getParameter( "managePing" ) ) ) {
                    	command = "configure network interface ping " + manageEth + " enable";
                    	log = "Enable ping to mgmt Interface: " + manageEth;
                	}else {
                		command = "configure network interface ping " + manageEth + " disable";
                		log = "Disable ping to mgmt Interface: " + manageEth;
                	}
                	try{
                		CLICommandExecuter.exec( command, true );
                	}catch (CLIException ex) {
       	            System.out.println("configt network ip error: separateping");
                	}
                	WriteAuditLog(request, log);

                 }
            }// end if for cluster mode or separate management interface
           else {
                  String mgmtToDis = request.getParameter("mgmtDisChanged");
                  // This check needs the exact lowercase "yes", and the disable command is sent
                  // only when management is not separate.
                  if( "yes".equals( mgmtToDis ) ) {
                	  command = "configure network mgmt disable";
                	  log = "Disable mgmt interface";
                	  try {
                		  CLICommandExecuter.exec(command, true);
                	  } catch (CLIException ex) {
                		  System.out.println("configt network ip error: mgmgt disable");
                	  }
                	  WriteAuditLog(request, log);
                  }
           }//end if else mgmt and data port have the different IP

        //config mgmt ipv6 if enable ipv6
        if( "yes".equals( enableipv6 ) ) {

            // This block runs whenever IPv6 is enabled, whether or not a separate management port
            // is configured, and always uses the submitted manageEth.
            String mgnt_eth = request.getParameter("manageEth");

            IPv6CFG = "IPv6CFG " + mgnt_eth;

           if("yes".equalsIgnoreCase(request.getParameter("isDHCP6_mgnt") ) ) {

                IPv6CFG = IPv6CFG + " dhcpv6";

                if("yes".equalsIgnoreCase(request.getParameter("isMgntDHCPIPv6Changed"))){
      			// execute ipv6 cfg
                command = "configure network interface ipv6 dhcp " + mgnt_eth;
                log = "configure network interface dhcp6: " + mgnt_eth;
                isRestartNetwork = true;
                
                try {
            	  CLICommandExecuter.exec(command, true);
            	} 
                catch (CLIException ex) {
            	 System.out.println("configt network ipv6 error");
            	}
                          
                execDeployWizardCmd(IPv6CFG);

                log = IPv6CFG + "; ";
                WriteAuditLog(request, log);
             }
           }else {
           //no DHCP, config static ipv6
           	
           	String dataip6 = request.getParameter("manageIP6");
           	String datamask6 = request.getParameter("manageNetmask6");

           	// For a static management address, the wizard command is sent only when the management
           	// gateway change flag is set, as on the data port.
           	IPv6CFG = IPv6CFG + " static " + dataip6 + "/" +datamask6;

             if( request.getParameter("mgnt_gateway6") != "" ) {
               if("yes".equalsIgnoreCase(request.getParameter("mgntgateIPv6Changed"))){
                      IPv6CFG = IPv6CFG + " " + request.getParameter("mgnt_gateway6");
                      execDeployWizardCmd(IPv6CFG);

                          isRestartNetwork = true;
                          log = IPv6CFG + "; ";
                          WriteAuditLog(request, log);
               }
             }
           }
         }// end ipv6 flag

        /* Gateway */
	   if( "yes".equalsIgnoreCase(request.getParameter("misSettingFromDHCP") ) ) {//enable
		      if(	"yes".equalsIgnoreCase(request.getParameter("obtainChanged"))) {
   				command = "SetObtainFromDHCP enable";
   				log = command + "\n";
		   		execDeployWizardCmd( command );
   			    WriteAuditLog(request, log);
		   }
	   } else {//disabled
			//obtain changed enable
		   if(	"yes".equalsIgnoreCase(request.getParameter("obtainChanged"))) {
			   command = "SetObtainFromDHCP disable";
			   log = command;
			   execDeployWizardCmd( command );
			   WriteAuditLog(request, log);
		   }
	        String gateway;
	        // The default route is resent whenever a restart is pending, so it is reapplied after
	        // address changes. It is audited only when the gateway itself changed.
	        if( isRestartNetwork || "yes".equalsIgnoreCase(request.getParameter("gateChanged"))) {
	           gateway = request.getParameter("gateway");

	           command = "configure network route ipv4 default " + gateway;
	           log = "configure network gateway ipv4: " + gateway;

	           try {
	        	   CLICommandExecuter.exec(command, true);
	           } catch (CLIException ex) {
	        	   System.out.println("configt network ipv4 error");
	           }

	           if( "yes".equalsIgnoreCase( request.getParameter("gateChanged") ) )
	        	   WriteAuditLog(request, log);
	        }

        /*
	     * Save DNS
	     */
	    String pDNS = request.getParameter("primaryDNS").toString().trim();
	    String secondaryDNS = request.getParameter("secondaryDNS").toString().trim();


		boolean isDNSChanged = false;
	    log="";

		if("yes".equalsIgnoreCase(request.getParameter("dns1Changed") ) ) {
			   isDNSChanged = true;
		}
		if("yes".equalsIgnoreCase(request.getParameter("dns2Changed") ) ) {
			isDNSChanged = true;
		}
		if( isDNSChanged ) {
				command = "configure network dns ipv4 " + pDNS + " " + secondaryDNS;

				try {
			   		CLICommandExecuter.exec( command, true );
				} catch (CLIException ex)
			    {
			        System.out.println("configt network ip error");
			    }

				log = "configure network dns ipv4 : " + pDNS + " " + secondaryDNS;
				WriteAuditLog(request, log);
				rebootService = true;
		}

	   }
	   // At most one closing action runs. A pending restart is skipped when rebootService is set,
	   // because the DoBeforeApply and DoAfterApply pair below runs in its place.
	   if((isRestartNetwork && !rebootService)) {
		   		command = "RestartNetwork";
		   		log = command + "\n";
		        execDeployWizardCmd(command);
		        WriteAuditLog(request, log);
	   }

	   if( rebootService ) {
		   			// The two apply steps always run in this order: DoBeforeApply goes through
		   			// execDeployWizardCmd and DoAfterApply through execBeDeployWizardCmd.
		   			command = "DoBeforeApply";
		   			log = command + "\n";
		   			execDeployWizardCmd(command);
				    WriteAuditLog(request, log);

				    command = "DoAfterApply";
				    log = command + "\n";
				    execBeDeployWizardCmd(command);
				    WriteAuditLog(request, log);
	   }

		return true;
	   }
}
