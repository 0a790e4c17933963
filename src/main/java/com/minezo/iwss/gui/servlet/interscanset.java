/*
 * Applies settings submitted from the admin pages: it checks the session, turns request parameters
 * into configuration files, and then restarts or reloads daemons. Both doGet and doPost go to
 * processRequest, which sends posts from the HA events page to doHAEvent and otherwise writes the
 * WCCP password, then builds one request-based IWSSINI (pini). pini is written to the descriptor
 * files chosen by the op parameter and to intscan.ini. Along the way it switches between bridge,
 * ICAP and proxy modes through switchMode and IWSSUtil, updates firewall rules, and runs
 * DaemonAction.TakeAction. It finally refreshes the firewall, optionally starts or stops the WCCP
 * daemon, and redirects to fromurl.
 */
package com.minezo.iwss.gui.servlet;

import com.minezo.iwss.gui.AuditTrailLogger;
import com.minezo.iwss.gui.DaemonAction;
import com.minezo.iwss.gui.Exec_Command;
import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.IWSSJNI;
import com.minezo.iwss.gui.IWSSUtil;
import com.minezo.iwss.gui.Validation;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Each request is handled with local variables only, so concurrent requests share no per-request
 * state inside the servlet; they meet only in the files they write.
 */
public class interscanset extends HttpServlet {

	String nothing = "";

	/**
	 * Passing config to super.init keeps getServletConfig and the servlet context available to the
	 * container.
	 */
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}

	public void destroy() {

	}

	// run daemons after received a HA_EVENT
	protected void doHAEvent(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		try {
			// Writes the request-based configuration to intscan.ini before op is checked, so the
			// file is rewritten even when op is not ha_event. A missing daemonaction skips the
			// daemon step, and a non-numeric one throws NumberFormatException. Every exception,
			// that one included, is printed and swallowed, so the caller still goes on to its
			// redirect.
			String intscanPath = IWSSInfo.GetWorkPath() + "intscan.ini";
			IWSSINI intscanini = new IWSSINI(request);
			intscanini.WriteConfig(intscanPath);
			
			String op = request.getParameter( "op" );
			if( op != null && op.equalsIgnoreCase("ha_event") ) {
				// run daemons
				int daemon_action = 0;
				if( request.getParameter( "daemonaction" ) != null ) {
					daemon_action = Integer.parseInt( request.getParameter( "daemonaction" ) );
					System.out.println( "interscanset:daemon action: " + daemon_action );
					DaemonAction.TakeAction( daemon_action );
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// saves the submitted settings and runs the requested daemon actions
	protected void processRequest(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		// Only a return value of 1 lets the request through. Any other value redirects to the
		// logon page before any file is touched.
		if( Validation.CheckUser(request, response) != 1){
			response.sendRedirect("/logon.jsp");
			return;
		}
		
		String fromWhere = request.getParameter( "fromurl" );
		// Posts from the HA events page take a short path: only doHAEvent runs, followed by a
		// redirect to desturl when it is given. With no desturl nothing is sent and the response
		// is left to the container.
		if( fromWhere != null && fromWhere.equals("/notifications_ha_events.jsp") ) {
			doHAEvent( request, response );
			
			String destUrl = request.getParameter( "desturl" );
			if( destUrl != null )
				response.sendRedirect( destUrl );
			
			return;
		}

		// This local empty string is the default given to absent parameters below, so the
		// compareToIgnoreCase calls on them cannot meet null.
		String nothing = "";
		IWSSINI pini   = null;
		IWSSINI ini2   = null;
		int new_port   = 0;
		int old_port   = 0;
		String wccp_workpath = nothing;

		// preparation for "http/wccp/password"
		String wccp_password_text = request.getParameter( "wccp_password" );
		String old_wccp_password = request.getParameter( "old_wccp_password" );
		String wccp_op_value = request.getParameter( "wccp_op" );
		String wherefrom = request.getParameter( "fromurl" );
		String op = request.getParameter( "op" );
		String simple_wccp_op = request.getParameter( "simple_wccp_op" );

		String op_bridge = request.getParameter( "op_bridge" );
		String proxy_mode_value = request.getParameter( "http__self_proxy" );
		String update_connection_setting_value = request.getParameter( "update_connection_setting" );
		String update_connection_proxy_value = request.getParameter( "update_connection_proxy" );
		String update_connection_port_value = request.getParameter( "update_connection_port" );
		String disable_https = request.getParameter( "disable_https" );

		boolean forward_status = false;

		// The password is masked in the log: a present value prints as asterisks, and an absent
		// one prints as null.
		System.out.println( "interscanset:wccp_password_text=" + ( wccp_password_text != null ? "******" : null ) );

		// An empty default lets the comparison with the submitted password run without a null
		// check.
		if ( old_wccp_password == null )
		{
			old_wccp_password = nothing;
		}
		
		String wccp_password = nothing;
		boolean wccp_pass_change = false;
		int len_wccp_password_text = 0;
		
		// Three cases. If the parameter is absent, wccp_pass_change stays false and the pni key is
		// left alone. If it is empty, the key is cleared. Otherwise a value that differs from the
		// old one, ignoring case, is encrypted through IWSSJNI, and an equal value keeps the
		// stored old one. For example, old "abc" with submitted "ABC" compares as 0, so "abc" is
		// stored unencrypted again.
		if ( wccp_password_text != null )
		{
			wccp_pass_change = true;
			len_wccp_password_text = wccp_password_text.length();
			if ( len_wccp_password_text != 0 )
			{
				if ( wccp_password_text.compareToIgnoreCase( old_wccp_password ) != 0 )
				{
					wccp_password = IWSSJNI.EncryptPasswd( wccp_password_text );
				}
				else
				{
					wccp_password = old_wccp_password;
				}
			}
			else
			{
				wccp_password = nothing;
			}
		}

		String http_wccp_path = null;
		try
		{
			// If GetWorkPath throws, the exception is printed and http_wccp_path stays null.
			http_wccp_path = IWSSInfo.GetWorkPath() + "IWSSPIProtocolHttpProxy.pni";
		}
		catch (ParserConfigurationException e3)
		{
			e3.printStackTrace(); 
		}
		catch (SAXException e3) 
		{
			e3.printStackTrace(); 
		}
		catch (IOException e3)
		{
			e3.printStackTrace();
		}
		
		IWSSINI wccp_pni = null;
		try
		{
			// Construction failures are printed only, and execution continues to the SetKeyValue
			// and WriteConfig calls below.
			wccp_pni = new IWSSINI( http_wccp_path );
		}
		catch (ParserConfigurationException e3)
		{
			e3.printStackTrace();
		}
		catch (SAXException e3)
		{
			e3.printStackTrace();
		}
		catch (IOException e3)
		{
			e3.printStackTrace();
		}

		if ( wccp_pass_change )
		{
			wccp_pni.SetKeyValue( "http", "wccp_password", wccp_password );
		}
		// The HTTP proxy pni is rewritten on every non-HA request, whether or not a password was
		// submitted.
		wccp_pni.WriteConfig( http_wccp_path );

		System.out.println("interscanset:wccp_password=" + ( wccp_password.length() != 0 ? "******" : wccp_password ));
		System.out.println("interscanset:simple_wccp_op=" + simple_wccp_op);
		System.out.println("interscanset:wccp_op_value=" + wccp_op_value);
		System.out.println("interscanset:op=" + op);
		System.out.println("interscanset:op_bridge=" + op_bridge);
		System.out.println("interscanset:proxy_mode_value=" + proxy_mode_value);
		System.out.println("update_connection_setting_value=" + update_connection_setting_value);
		System.out.println("update_connection_proxy_value=" + update_connection_proxy_value);
		System.out.println("update_connection_port_value=" + update_connection_port_value);
		System.out.println("disable_https=" + disable_https);

		String file_path = nothing;
		// Absent parameters become empty strings so the comparisons that follow work on them. An
		// empty proxy mode matches neither "yes" nor "no".
		if ( wccp_op_value == null ) wccp_op_value = nothing;

		if ( proxy_mode_value == null ) proxy_mode_value = nothing;
		if ( update_connection_setting_value == null ) update_connection_setting_value = nothing;
		if ( update_connection_proxy_value == null ) update_connection_proxy_value = nothing;
		if ( update_connection_port_value == null ) update_connection_port_value = nothing;

		try
		{
			// The work path read here is the directory prefix of the WCCP daemon command built
			// near the end. On failure it keeps its initial value.
			wccp_workpath = IWSSInfo.GetWorkPath();
		}
		catch (ParserConfigurationException e2)
		{
			e2.printStackTrace();
		}
		catch (SAXException e2)
		{
			e2.printStackTrace();
		}
		catch (IOException e2)
		{
			e2.printStackTrace();
		}

		// When the form is not in self-proxy mode ("no") and the update connection is set to
		// "yes", the registration section of intscan.ini gets use_proxy=yes and the submitted
		// proxy and port values. These are stored as strings, without parsing.
		if ( proxy_mode_value.compareToIgnoreCase( "no" ) == 0 && update_connection_setting_value.compareToIgnoreCase( "yes" ) == 0 )
		{
			try
			{
				file_path = IWSSInfo.GetWorkPath() + "intscan.ini";
				IWSSINI inip = new IWSSINI( file_path );
				inip.SetKeyValue( "registration", "use_proxy", "yes" );
				inip.SetKeyValue( "registration", "reg_proxy", update_connection_proxy_value );
				inip.SetKeyValue( "registration", "reg_port", update_connection_port_value );
				inip.WriteConfig(file_path);
			}
			catch (ParserConfigurationException e1)
			{
				e1.printStackTrace();
			}
			catch (SAXException e1)
			{
				e1.printStackTrace();
			}
			catch (IOException e1)
			{
				e1.printStackTrace();
			}
		}

		// Only "yes" or "no" count as forward proxy, and any other value counts as reverse. For
		// example, an absent http__self_proxy becomes "", so forward_status is false and the audit
		// log later records "Change to Reverse Proxy Mode".
		if ( proxy_mode_value.compareToIgnoreCase( "yes" ) == 0 || proxy_mode_value.compareToIgnoreCase( "no" ) == 0 )
			forward_status = true;
		else
			forward_status = false;

		// Every exception in this block is wrapped in a ServletException. A failure here therefore
		// skips the simple WCCP step, the WCCP start/stop and the final redirect.
		try
		{
			// pini holds the submitted settings. It is the object written to each op-specific file
			// and, in every case, to intscan.ini.
			pini = new IWSSINI( request );
			// Mail scan daemon bridge mode check
		    IWSSINI iniIMSS = new IWSSINI("/opt/trend/imss/config/imss.ini");
	        // The mail scan daemon counts as bridged only when bridge_mode is exactly lowercase
	        // "yes", since equals is case-sensitive.
	        String IMSSBridgemode = iniIMSS.GetKeyValue("general", "bridge_mode");
	        boolean isMailBridgeMode = false;
	        if("yes".equals(IMSSBridgemode)){
	        	isMailBridgeMode = true;
	        }

	        IWSSUtil.UI_out_println("Mail scan daemon bridge mode:" + IMSSBridgemode );
			if ( op_bridge != null && op_bridge.compareToIgnoreCase(  "bridge" ) == 0 )
			{
				try
				{
					// A failure to write the audit entry is printed and does not stop the mode
					// change.
					AuditTrailLogger.getInstance().log( request, "Change to Network Bridge Mode" );
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				String mode = request.getParameter( "pagemode" );
				// A null pagemode makes switchMode throw internally. switchMode catches and prints
				// that itself, so this branch continues.
				switchMode( request, response, mode );

				String bridge_port = request.getParameter( "main__port" );
				if ( bridge_port == null )
				{
					// If no port is submitted, the bridge listens on port 80.
					bridge_port = "80";
				}

				System.out.println("interscanset:bridge_port=" + bridge_port);

				String http_path = IWSSInfo.GetWorkPath() + "IWSSPIProtocolHttpProxy.pni";
				IWSSINI pni = new IWSSINI( http_path );
				// The HTTP proxy pni gets the bridge port and transparency=bridge before
				// intscan.ini is touched.
				pni.SetKeyValue( "main", "port", bridge_port );
				pni.SetKeyValue( "http", "transparency", "bridge" );
				System.out.println("interscanset:set transparency=bridge");
				pni.WriteConfig( http_path );
				System.out.println("Write Completed:" + http_path);

				String intscanPath = IWSSInfo.GetWorkPath() + "intscan.ini";
				IWSSINI ini = new IWSSINI( intscanPath );
				// Guest login is turned off in intscan.ini whenever bridge mode is chosen.
				ini.SetKeyValue( "http", "guest_user_login", "no" );
				ini.WriteConfig( intscanPath );

				String FullyTransparentMode = request.getParameter( "FullyTransparentMode" );
				// FullyTransparentMode must be present, because a null value throws and aborts the
				// request as a ServletException. Values other than yes or no leave
				// fully_transparent unchanged.
				if ( FullyTransparentMode.equalsIgnoreCase("yes") )
				{
					ini.SetKeyValue( "bridge", "fully_transparent", "1" );
					ini.WriteConfig( intscanPath );
				}
				else if ( FullyTransparentMode.equalsIgnoreCase("no") )
				{
					ini.SetKeyValue( "bridge", "fully_transparent", "0" );
					ini.WriteConfig( intscanPath );
				}

				String networkBridgeMode = request.getParameter( "networkBridgeMode" );
				// networkBridgeMode must also be present. Only "yes" goes on to the firewall, mail
				// daemon, bridge and daemon steps; any other value ends the bridge branch after
				// the file writes above.
				if ( networkBridgeMode.equalsIgnoreCase( "yes" ) )
				{
	                 IWSSUtil.UI_out_println("BRIDGE MODE");
	                 // The port is read back from the pni that was just written, so the http
	                 // firewall rule follows bridge_port. A non-numeric port aborts the request
	                 // with a NumberFormatException wrapped as a ServletException. The guest rule
	                 // is set to 0.
	                 IWSSINI httpIni = new IWSSINI(IWSSInfo.GetHttpProxyPniPath());
					 IWSSUtil.updateFirewallRule( "http", Integer.parseInt(httpIni.GetKeyValue("main", "port") ));
					 IWSSUtil.updateFirewallRule( "guest", 0 );
	                 IWSSUtil.UI_out_println("bridge mode port: " + Integer.parseInt(httpIni.GetKeyValue("main", "port")));
	            
	                 //To turn on Mail Scan Daemon bridge mode
	                 if(!isMailBridgeMode){
	                	 // The mail daemon is switched only when it is not already bridged. Its
	                	 // second socket gets the generic POP3 service, which is reversed when
	                	 // leaving bridge mode.
	                	 iniIMSS.SetKeyValue("general", "bridge_mode", "yes");
	                	 iniIMSS.SetKeyValue("socket_2", "proxy_service", "POP3_GENERIC_SERVICE");
	                	 iniIMSS.WriteConfig("/opt/trend/imss/config/imss.ini");
	                     IWSSUtil.UI_out_println("Mail scan daemon bridge mode is turned on!");
	                 }
					
	                 //To turn on IWSS Bridge mode
					if ( ! IWSSInfo.isBridgeMode() )
					{
						// bridgemode=1 is saved in intscan.ini before turnBridgeMode("on"), and
						// both happen only when IWSSInfo reports that bridge mode is off.
						ini.SetKeyValue("bridge", "bridgemode", "1");
					    ini.WriteConfig(intscanPath);
		                IWSSUtil.turnBridgeMode("on");
					 }
					
					// configure fail-open mode
					String turnBridge = request.getParameter( "failOpenMode" );
					
					// failOpenMode must be present. "on" enables fail-open, "off" disables it, and
					// any other value leaves it as it is.
					if ( turnBridge.equalsIgnoreCase("on" ) ) 
					{
						IWSSUtil.enableFailOpen();
					}
					else if ( turnBridge.equalsIgnoreCase("off" ) )
					{
						IWSSUtil.disableFailOpen();
					}

					if ( IWSSInfo.GetKeyValue( "user-identification", "user_identification_solution" ) != null && IWSSInfo.GetKeyValue( "user-identification", "user_identification_solution" ).compareToIgnoreCase( "3" ) == 0 )
					{
						// A user identification solution of "3" is replaced by "1" in pini, so the
						// change reaches intscan.ini when pini is written after the op dispatch.
						pini.InsertKeyValue( "user-identification", "user_identification_solution", "1" );
					}
					
					System.out.println( "interscanset:op_bridge:daemonaction" );

					String user_id_solution = IWSSInfo.GetKeyValue( "user-identification", "user_identification_solution" );
					System.out.println("interscanset:user_id_solution=" + user_id_solution);

					// run daemons
					int daemon_action = 0;
					// This daemon action belongs to the bridge path. The same daemonaction value
					// can be passed to DaemonAction again in the restart step at the end.
					if( request.getParameter( "daemonaction" ) != null )
					{
						daemon_action = Integer.parseInt( request.getParameter( "daemonaction" ) );
						System.out.println( "interscanset:daemon action: " + daemon_action );
						DaemonAction.TakeAction( daemon_action );
					}
				}
			}

			if ( op != null )
			{
				// Both ICAP and proxy pages post through here. pagemode decides the direction, and
				// it must be non-null, or the request aborts with a ServletException.
				if ( op.compareToIgnoreCase( "icap_pni" ) == 0 ||
					 op.compareToIgnoreCase( "proxy_pni" ) == 0 )
				{
					String mode = request.getParameter( "pagemode" );
					System.out.println("interscanset: mode =" + mode);

					String icap_path = IWSSInfo.GetIcapPniPath();
					System.out.println("iterscanset:icap_path=" + icap_path);

					if ( mode.compareToIgnoreCase( "icap") == 0 )
					{
						IWSSUtil.UI_out_println("ICAP MODE");
						try
						{
			  				AuditTrailLogger.getInstance().log( request, "Change to ICAP Mode" );
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}

						// ICAP mode closes the guest port by setting its rule to 0. switchMode is
						// called only when the server is not already in ICAP mode, which avoids
						// rewriting protocol_config_path needlessly.
						IWSSUtil.updateFirewallRule( "guest", 0 );

						if ( ! IWSSInfo.ISICAP() )
						{
							switchMode( request, response, mode );
						}
					}
					else
					{
						System.out.println("interscanset:node not icap ");

						if ( forward_status )
						{
							try
							{
								AuditTrailLogger.getInstance().log( request, "Change to Forward Proxy Mode" );
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
						else
						{
							try
							{
								AuditTrailLogger.getInstance().log( request, "Change to Reverse Proxy Mode" );
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}

						String http_guest_user_login = request.getParameter( "http__guest_user_login" );
						String main_guestport = request.getParameter( "main__guestport" );
						System.out.println("interscanset:http_guest_user_login=" + http_guest_user_login);
						System.out.println("interscanset:main_guestport=" + main_guestport);

						if ( http_guest_user_login == null ) http_guest_user_login = nothing;
						if ( main_guestport == null ) main_guestport = nothing;

						// For guest login "yes", the guest port is parsed and opened in the
						// firewall. An empty or non-numeric port is logged and leaves the guest
						// rule unchanged. Any other login value sets the guest rule to 0.
						if ( 0 == http_guest_user_login.compareToIgnoreCase( "yes" ) )
						{
							try
							{
								IWSSUtil.updateFirewallRule( "guest", Integer.parseInt( main_guestport ) );
							}
							catch ( NumberFormatException e )
							{
								System.out.println("interscanset:updateFirewallRule Error:" + e.getMessage());
							}
						}
						else
						{
							IWSSUtil.updateFirewallRule( "guest", 0 );
						}

						boolean icap_status = IWSSInfo.ISICAP();
						System.out.println("interscanset:icap_status=" + icap_status);

						// Leaving ICAP calls switchMode only when the current mode is ICAP, so
						// that switchMode points protocol_config_path back at the HTTP pni.
						if ( IWSSInfo.ISICAP() )
						{
							switchMode( request, response, mode );
						}
					}

					// HTTPS decrypting is disabled only when disable_https equals "yes", ignoring
					// case. Calling equalsIgnoreCase on the constant keeps a null parameter
					// harmless.
					IWSSINI pini_dsc = new IWSSINI( IWSSInfo.GetHttpsDecrypt_Dsc() );
					if ( "yes".equalsIgnoreCase( disable_https ) )
					{
						pini_dsc.SetKeyValue( "https-decrypting", "enabled", "no" );
						pini_dsc.WriteConfig( IWSSInfo.GetHttpsDecrypt_Dsc() );
					}

					pini.WriteConfig( IWSSInfo.GetHTTPPniPath() );
					IWSSUtil.UI_out_println(op + "******************" + IWSSInfo.GetHTTPPniPath() );

					// main__port and oldport must both be numeric, or the request aborts. The http
					// firewall rule changes only when they differ; for example, 8080 and 8080
					// cause no update.
					new_port = Integer.parseInt( request.getParameter( "main__port" ) );
					old_port = Integer.parseInt( request.getParameter( "oldport" ) );
					IWSSUtil.UI_out_println("non-bridge mode*** new_port: " + new_port + " old_port: " + old_port);
					if( new_port != old_port ) {
						IWSSUtil.UI_out_println("**************update firewall rule");
						 IWSSUtil.updateFirewallRule( "http", new_port );
					}	                 
	            			 
		            //To turn off Mail Scan Daemon bridge mode
		        	if(isMailBridgeMode){
						//Set the related item to "no/POP3_DEDICATED_SERVICE"
		        		iniIMSS.SetKeyValue("general", "bridge_mode", "no");
	        		    // Together with bridge_mode=no, this restores the mail daemon settings
	        		    // that the bridge branch set, and it runs only when the daemon was
	        		    // bridged.
	        		    iniIMSS.SetKeyValue("socket_2", "proxy_service", "POP3_DEDICATED_SERVICE");
	        		    iniIMSS.WriteConfig("/opt/trend/imss/config/imss.ini");
	                    IWSSUtil.UI_out_println("Mail scan daemon bridge mode turned off!");
	        		}

	                 if ( IWSSInfo.isBridgeMode() )
	                 {
	                     // bridgemode=0 is written to intscan.ini before turnBridgeMode("off"),
	                     // and only when IWSSInfo reports bridge mode on.
	                     pini.SetKeyValue("bridge", "bridgemode", "0");
	                     pini.WriteConfig( IWSSInfo.GetWorkPath() + "intscan.ini" );
		                 IWSSUtil.turnBridgeMode("off");
	                 }
				}

				// The op values below are exclusive of each other and of icap_pni/proxy_pni. Each
				// one writes pini to its own descriptor file.
				if ( op.compareToIgnoreCase( "urlf_dsc" ) == 0 )
				{
					pini.WriteConfig( IWSSInfo.GetURL_Dsc() );
				}
				else if ( op.compareToIgnoreCase( "urlf_dsc_url_blocking" ) == 0 )
				{
					System.out.println( "interscanset:urlf_dsc_url_blocking" );
					pini.WriteConfig( IWSSInfo.GetURL_Dsc() );
					// This op writes the same settings both to the URL descriptor and to
					// intscan.ini.
					pini.WriteConfig( IWSSInfo.GetWorkPath() + "intscan.ini" );
				}
				else if ( op.compareToIgnoreCase( "scan_dsc" ) == 0 ||
					op.compareToIgnoreCase( "http_virusnotification" ) == 0 ||
					op.compareToIgnoreCase( "http_virusscan" ) == 0 ||
					op.compareToIgnoreCase( "http_virusaction" ) == 0 )
				{
					pini.WriteConfig( IWSSInfo.GetScan_Dsc() );

					if ( op.compareToIgnoreCase( "scan_dsc" ) == 0 )
					{
						String mmc_enabled_value = pini.GetKeyValue( "mmc-http", "enabled" );
						System.out.println("mmc_enabled_value=" + mmc_enabled_value);

						// For scan_dsc, the mmc-http enabled value is copied into http.enabled of
						// pini, and pini is written to the Javascan descriptor. The imp2p-http
						// value then overwrites it. For example, mmc-http=yes and imp2p-http=no
						// give the Javascan file yes, while the Sigscan file and intscan.ini get
						// no.
						if ( pini.GetKeyValue( "mmc-http", "enabled" ) != null )
						{
							pini.SetKeyValue( "http", "enabled",pini.GetKeyValue( "mmc-http", "enabled" ) );
							pini.WriteConfig( IWSSInfo.GetJavascan_Dsc() );
						}
					}
					
					IWSSUtil.UI_out_println(op + "$*******************" + IWSSInfo.GetSigscan_Dsc() );

					if ( op.compareToIgnoreCase( "scan_dsc" ) == 0 )
					{
						String sigscan_enabled_value = pini.GetKeyValue( "imp2p-http", "enabled" );
						System.out.println("sigscan_enabled_value=" + sigscan_enabled_value);

						if ( sigscan_enabled_value != null )
						{
							pini.SetKeyValue( "http", "enabled", pini.GetKeyValue( "imp2p-http", "enabled" ) );
							pini.WriteConfig( IWSSInfo.GetSigscan_Dsc() );
						}
					}
				}
				else if ( op.compareToIgnoreCase( "mmc_dsc" ) == 0 )
				{
					pini.WriteConfig( IWSSInfo.GetJavascan_Dsc() );
				}
				else if ( op.compareToIgnoreCase( "serverfarm" ) == 0 )
				{
					// The server farm port stays 0 unless it is enabled with "yes" and a port is
					// given. The rule is updated with 0 in the other cases.
					int serverfarm_port = 0;
					if(request.getParameter("Server_farm__enabled") != null && 
						request.getParameter("Server_farm__enabled").compareToIgnoreCase("yes") == 0 && 
						request.getParameter("Server_farm__port") != null ) {
						serverfarm_port = Integer.parseInt( request.getParameter("Server_farm__port") );
					}
					IWSSUtil.updateFirewallRule( "serverfarm", serverfarm_port );
				}
			}

			// pini is written to intscan.ini for every op, including a missing one, after any
			// op-specific writes.
			pini.WriteConfig( IWSSInfo.GetWorkPath() + "intscan.ini" );

			System.out.println( "###interscanset:op=" + op );
			// A null op becomes empty here, so the comparisons below simply match nothing.
			if ( op == null ) op = nothing;
			// Each of these op blocks runs the submitted daemonaction right away. The restart step
			// at the end can run the same value again, depending on its own checks.
			if ( op.compareToIgnoreCase( "mailsetting" ) == 0 )
			{
				System.out.println( "interscanset:mailsetting" );

				int daemon_action = 0;
				if( request.getParameter( "daemonaction" ) != null )
				{
					daemon_action = Integer.parseInt( request.getParameter( "daemonaction" ) );
					System.out.println( "interscanset:daemon action: " + daemon_action );
					DaemonAction.TakeAction( daemon_action );
				}
			}

			if ( op.compareToIgnoreCase( "icap_pni" ) == 0 )
			{
				System.out.println( "interscanset:icap_pni" );

				int daemon_action = 0;
				if( request.getParameter( "daemonaction" ) != null )
				{
					daemon_action = Integer.parseInt( request.getParameter( "daemonaction" ) );
					System.out.println( "interscanset:daemon action: " + daemon_action );
					DaemonAction.TakeAction( daemon_action );
				}
			}

			if ( op.compareToIgnoreCase( "proxy_pni" ) == 0 )
			{
				System.out.println( "interscanset:proxy_pni" );

				int daemon_action = 0;
				if( request.getParameter( "daemonaction" ) != null )
				{
					daemon_action = Integer.parseInt( request.getParameter( "daemonaction" ) );
					System.out.println( "interscanset:daemon action: " + daemon_action );
					DaemonAction.TakeAction( daemon_action );
				}
			}

			if ( op.compareToIgnoreCase( "urlf_dsc" ) == 0 )
			{
				System.out.println( "interscanset:urlf_dsc" );

				int daemon_action = 0;
				if( request.getParameter( "daemonaction" ) != null )
				{
					daemon_action = Integer.parseInt( request.getParameter( "daemonaction" ) );
					System.out.println( "interscanset:daemon action: " + daemon_action );
					DaemonAction.TakeAction( daemon_action );
				}
			}

			if ( op.compareToIgnoreCase( "url_blocking" ) == 0 )
			{
				System.out.println( "interscanset:url_blocking" );

				int daemon_action = 0;
				if( request.getParameter( "daemonaction" ) != null )
				{
					daemon_action = Integer.parseInt( request.getParameter( "daemonaction" ) );
					System.out.println( "interscanset:daemon action: " + daemon_action );
					DaemonAction.TakeAction( daemon_action );
				}
			}

			if ( op.compareToIgnoreCase( "urlf_dsc_url_blocking" ) == 0 )
			{
				System.out.println( "interscanset:urlf_dsc_url_blocking" );

				int daemon_action = 0;
				if( request.getParameter( "daemonaction" ) != null )
				{
					daemon_action = Integer.parseInt( request.getParameter( "daemonaction" ) );
					System.out.println( "interscanset:daemon action: " + daemon_action );
					DaemonAction.TakeAction( daemon_action );
				}
			}

			if ( op.compareToIgnoreCase( "snmpsetting" ) == 0 )
			{
				System.out.println( "interscanset:snmpsetting" );

				int daemon_action = 0;
				if( request.getParameter( "daemonaction" ) != null )
				{
					daemon_action = Integer.parseInt( request.getParameter( "daemonaction" ) );
					System.out.println( "interscanset:daemon action: " + daemon_action );
					DaemonAction.TakeAction( daemon_action );
				}
			}

			if ( op.compareToIgnoreCase( "ftpnotification" ) == 0 )
			{
				System.out.println( "interscanset:ftpnotification" );

				int daemon_action = 0;
				if( request.getParameter( "daemonaction" ) != null )
				{
					daemon_action = Integer.parseInt( request.getParameter( "daemonaction" ) );
					System.out.println( "interscanset:daemon action: " + daemon_action );
					DaemonAction.TakeAction( daemon_action );
				}
			}
			
			if ( op.compareToIgnoreCase( "serverfarm" ) == 0 ) {
				System.out.println( "interscanset:serverfarm" );

				int daemon_action = 0;
				if( request.getParameter( "daemonaction" ) != null )
				{
					daemon_action = Integer.parseInt( request.getParameter( "daemonaction" ) );
					System.out.println( "interscanset:daemon action: " + daemon_action );
					DaemonAction.TakeAction( daemon_action );
				}
			}

			if ( op.compareToIgnoreCase( "register_dcs" ) == 0 ) {
				System.out.println( "interscanset:register_dcs" );

				int daemon_action = 0;
				if( request.getParameter( "daemonaction" ) != null )
				{
					daemon_action = Integer.parseInt( request.getParameter( "daemonaction" ) );
					System.out.println( "interscanset:daemon action: " + daemon_action );
					DaemonAction.TakeAction( daemon_action );
				}
			}	

			System.out.println( "interscanset:GetWorkPath" );
			// The old LDAP vendor is read from intscan.ini as it stands on disk at this point. The
			// new vendor comes from the request; both feed the reload decision below.
			IWSSINI pfileini = new IWSSINI( IWSSInfo.GetWorkPath() + "intscan.ini" );
			String old_ldap_vender = pfileini.GetKeyValue( "LDAP-Setting", "LDAPVendor" );

			String new_ldap_vender = request.getParameter( "LDAP_Setting__LDAPVendor" );
			System.out.println( "interscanset:old_ldap_vender=" + old_ldap_vender );
			System.out.println( "interscanset:new_ldap_vender=" + new_ldap_vender );

			pini.WriteConfig( IWSSInfo.GetWorkPath() + "intscan.ini" );

			// The config change event is written after intscan.ini has been saved.
			IWSSUtil.WriteCMConfigChangeEvent();

            //
            // refresh firewall
            //

            try
            {
                // The restart command goes to uihelper as a single argument. With null environment
                // and directory, the child inherits this process's environment and working
                // directory. The call does not wait for the command, and failures are only
                // printed.
                String uihelperCmd = "/etc/iscan/AdminUI/uihelper";
                String refereshFirewallCmd = "/sbin/service iptables restart";
                
                String[] cmdStr = new String[2];
                cmdStr[0] = uihelperCmd;
                cmdStr[1] = refereshFirewallCmd;
               
                System.out.println("Refresh firewall is:" + uihelperCmd +" " + refereshFirewallCmd);
                
                // the firewall refresh is run through uihelper
                Runtime.getRuntime().exec(cmdStr, null, null);
            }
            catch (Exception e)
            {
                System.out.println("Error from command: " + e.toString());
            }
			//
			// write config finish
			//

			// Restart daemons

			int daemon_action = 0;
			if( request.getParameter( "daemonaction" ) != null )
			{
				daemon_action = Integer.parseInt( request.getParameter( "daemonaction" ) );
				IWSSUtil.UI_out_println( "daemon action: " + daemon_action );

				// no reload when the LDAP vendor changed or is unknown, or both low action bits are set
				boolean b_reload_plus = true;
				// For example, daemon_action 7 gives 7 & 3 = 3, so no reload. 5 gives 1, so a
				// reload is allowed. Vendors "1" and "2" also block it. Non-numeric vendor values
				// throw, and the request fails as a ServletException.
				if  ( ( old_ldap_vender != null && new_ldap_vender != null && Integer.parseInt( old_ldap_vender ) != Integer.parseInt( new_ldap_vender ) ) || ( ( daemon_action ) & 3 )  == 3 )
				{
					b_reload_plus = false;
				}

				if ( ( old_ldap_vender != null && new_ldap_vender == null ) || old_ldap_vender == null )
				{
					b_reload_plus = false;
				}

				// The save op overrides every condition above and forces the reload whenever a
				// nonzero action was given.
				if ( op.compareToIgnoreCase( "save" ) == 0 )
					b_reload_plus = true;

				System.out.println( "daemon action: " + daemon_action );
				System.out.println( "b_reload_plus: " + b_reload_plus );

				// An action of 0 never reaches DaemonAction.
				if ( b_reload_plus && daemon_action != 0 )
				{
					DaemonAction.TakeAction( daemon_action );
				}
			}
		}
		catch ( Exception e ) 
		{
			throw new ServletException( e );
		}

		// Simple WCCP reads its own parameter, daemonaction_wccp. This block is outside the try,
		// so a non-numeric value escapes processRequest as a NumberFormatException without being
		// wrapped.
		if( simple_wccp_op != null && simple_wccp_op.compareToIgnoreCase( "simple_wccp" ) == 0 )
		{
			System.out.println( "interscanset:simple_wccp" );

			// run daemons
			int daemon_action = 0;
			if( request.getParameter( "daemonaction_wccp" ) != null )
			{
				daemon_action = Integer.parseInt( request.getParameter( "daemonaction_wccp" ) );
				System.out.println( "interscanset:daemonaction_wccp:daemon action: " + daemon_action );
				DaemonAction.TakeAction( daemon_action );
			}
		}

		System.out.println( "Invoke WCCP" );
		// Start and stop run the WCCP script from the work path and wait for it to finish. Any
		// other wccp_op value runs nothing.
		if ( wccp_op_value != null && wccp_op_value.compareToIgnoreCase( "wccp_start" ) == 0 )
		{
			String unix_exec_command_str = wccp_workpath + "S99ISWCCPd restart";
			System.out.println( "unix_exec_command_str = " + unix_exec_command_str );
			Exec_Command.execWait( unix_exec_command_str );
		}
		else if ( wccp_op_value != null && wccp_op_value.compareToIgnoreCase( "wccp_stop" ) == 0 )
		{
			String unix_exec_command_str = wccp_workpath + "S99ISWCCPd stop";
			System.out.println( "unix_exec_command_str = " + unix_exec_command_str );
			Exec_Command.execWait( unix_exec_command_str );
		}

		response.sendRedirect(wherefrom);
	}

	/**
	 * Points main.protocol_config_path in intscan.ini at icap_pni_path when entering ICAP, or at
	 * http_pni_path when leaving it. Nothing is written if the server is already in the target
	 * mode or the key is missing. Exceptions, including those from a null mode, are printed rather
	 * than thrown, so callers always continue.
	 */
	protected void switchMode(HttpServletRequest request,
			HttpServletResponse response, String mode) {
		try {
			String intscanPath = IWSSInfo.GetWorkPath() + "intscan.ini";
			System.out.println("interscanset:switchMode:inscanPath=" + intscanPath);
			System.out.println("interscanset:mode=" + mode);
			if( mode.equalsIgnoreCase("icap")) {
				System.out.println("interscanset:IWSSInfo.ISICAP()=" + IWSSInfo.ISICAP());
				if( ! IWSSInfo.ISICAP() ) {	
					IWSSINI ini = new IWSSINI( intscanPath );
					String icapPath = ini.GetKeyValue( "main", "icap_pni_path" );

					System.out.println("interscanset:icapPath=" + icapPath);
					if( icapPath != null ) {
						ini.SetKeyValue( "main", "protocol_config_path", icapPath );
						ini.WriteConfig( intscanPath );
					}
				}
			} else {
				if( IWSSInfo.ISICAP() ) {
					IWSSINI ini = new IWSSINI( intscanPath );
					String httpPath = ini.GetKeyValue( "main", "http_pni_path" );
					if( httpPath != null ) {
						ini.SetKeyValue( "main", "protocol_config_path", httpPath );
						ini.WriteConfig( intscanPath );
					}
				}
			}
		} catch (Exception e) {
			System.out.println("Interscanset: unable to switch mode to "+mode);
			e.printStackTrace();
		}
	}

	/**
	 * GET and POST are handled identically, so any settings change can arrive by either method.
	 */
	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		processRequest(request, response);
	}

	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		processRequest(request, response);
	}

	public String getServletInfo() {
		return "Short description";
	}
}
