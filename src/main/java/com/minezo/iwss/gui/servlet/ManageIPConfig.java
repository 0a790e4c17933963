/*
 * Applies network settings submitted from two configuration pages by turning request parameters
 * into CLI commands. processRequest picks the page from the pageName parameter: the data page runs
 * setHostname and then the ping, DHCP or static address and DNS commands, while the management
 * page sets the interface, ping and address, or disables the interface. Each failed command
 * appends its numeric code plus a comma to an errorCode string, and most commands are followed by
 * an audit log entry. The setter then redirects to the matching JSP with that string. The logEntry
 * field is shared by these methods and is rewritten before each log call.
 */
package com.minezo.iwss.gui.servlet;

import com.minezo.iwss.gui.AuditTrailLogger;
import com.minezo.iwss.gui.CLICommandExecuter;
import com.minezo.iwss.gui.CLIException;
import com.minezo.iwss.gui.IWSSUtil;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ManageIPConfig extends HttpServlet {

    public static final int SUCCESS = 0;
    
    public static final int ERR_INVALID_HOSTNAME = 1;
    public static final int ERR_INVALID_IP = 2;
    public static final int ERR_INVALID_NETMASK = 3;
    public static final int ERR_INVALID_GATEWAY = 4;
    public static final int ERR_INVALID_DNS = 5;
    
    /**
     * Codes 6 to 14 name save and retrieve failures. setHostname returns 7; setDataIPConfig
     * appends 9, 10 and 5; setMgmtIPConfig appends 12, 13 and 14. Most are appended as literal
     * strings rather than through these constants.
     */
    public static final int ERR_HOSTNAME_FAILED_TO_BE_RETRIEVED = 6;
    public static final int ERR_HOSTNAME_FAILED_TO_BE_SAVED = 7;
    public static final int ERR_DATAIP_FAILED_TO_BE_RETRIEVED = 8;
    public static final int ERR_DATAIP_FAILED_TO_BE_SAVED = 9;
    public static final int ERR_DATAPING_FAILED_TO_BE_SAVED = 10;

    public static final int ERR_MGMTIP_FAILED_TO_BE_RETRIEVED = 11;
    public static final int ERR_MGMTIP_FAILED_TO_BE_SAVED = 12;
    public static final int ERR_MGMTPING_FAILED_TO_BE_SAVED = 13;
    public static final int ERR_MGMTDIS_FAILED_TO_BE_SAVED = 14;

    /**
     * Holds the text of the latest audit message. Each step overwrites it just before running the
     * command it describes, and it lives on the servlet instance rather than per request.
     */
    String logEntry = "";
    
    /** Initializes the servlet.
     */
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }
    
    /** Destroys the servlet.
     */
    public void destroy() {

    }
    
    /** Handles the HTTP <code>GET</code> method.
     * @param request servlet request
     * @param response servlet response
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	// GET and POST both go through processRequest, and any checked exception is wrapped in a
    	// ServletException.
    	try {
    		processRequest(request, response);
    	} catch (ClassNotFoundException e) {
    		throw new ServletException(e);
		} catch (Exception e) {
    		throw new ServletException(e);
		}
    }
    
    /** Handles the HTTP <code>POST</code> method.
     * @param request servlet request
     * @param response servlet response
     */    
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	try {
    		processRequest(request, response);
    	} catch (ClassNotFoundException e) {
    		throw new ServletException(e);
		} catch (Exception e) {
    		throw new ServletException(e);
		}
    }
    
    protected void processRequest(HttpServletRequest request, HttpServletResponse response) 
    	throws ServletException, IOException, ClassNotFoundException { 	
	   	String pageName = request.getParameter("pageName");
		
	   	// pageName is compared case-insensitively. A missing or unknown value only prints a
	   	// console message, and no redirect or body is written.
	   	if (pageName != null && pageName.equalsIgnoreCase("dataPage")) {
		    setDataIPConfig(request, response);
		} else if (pageName != null && pageName.equalsIgnoreCase("mgmtPage")) {
		    setMgmtIPConfig(request, response);
		} else {
            System.out.println("Unknown Parameter in IP configurateion!");
		}    	
    }

    // Keeps only characters used in host names, addresses and interface names,
    // so a request value cannot change the CLI command it is placed in
    private static String cliArg(String value) {
        // For example "eth0 && ls" becomes "eth0ls", because spaces and '&' are removed. Letters,
        // digits, '.', ':', '_' and '-' are kept, and null is returned unchanged.
        return value == null ? null : value.replaceAll("[^A-Za-z0-9.:_-]", "");
    }
	
	/**
	 * Runs the hostname command only when hostnameChanged is "yes". It returns SUCCESS when
	 * nothing changes or the command succeeds. On a CLIException it returns 7 at once, without
	 * writing an audit entry or the result line.
	 */
	protected int setHostname(HttpServletRequest request, HttpServletResponse response) 
		throws ServletException, IOException, ClassNotFoundException {
		int returnCode = SUCCESS;
				
		if (request.getParameter("hostnameChanged") != null
		    && request.getParameter("hostnameChanged").equalsIgnoreCase("yes")) {
            try {
                CLICommandExecuter.exec("configure hostname " + cliArg(request.getParameter("hostname")), true);
            } catch (CLIException e) {
                return ERR_HOSTNAME_FAILED_TO_BE_SAVED;
            }
            logEntry = "Host name is set to: " + request.getParameter("hostname");
            // Audit failures are printed and swallowed, so a saved hostname still reports SUCCESS.
            try {
                AuditTrailLogger.getInstance().log(request, logEntry);
                System.out.println(logEntry);
            } catch (Exception e) {
                System.out.println("HostnameSet Error in Audit Log: " + e.getMessage());
            }
            
		    IWSSUtil.UI_out_println("ManageIPConfig: setHostname result " + returnCode);
		}
	
	    return returnCode;
	}

    /**
     * Logs to the audit trail and echoes the text to stdout. Any exception from the logger is
     * printed instead of propagated, so a logging failure does not change the error codes or the
     * redirect.
     */
    private void WriteAuditLog (HttpServletRequest request, String logInfo) {
        try {
            AuditTrailLogger.getInstance().log(request, logInfo);
            System.out.println(logInfo);
        } catch (Exception e) {
            System.out.println("Write [" + logInfo + "] in Audit Log error: " + e.getMessage());
        }
    }

    /**
     * Reports a failed CLI command on the console. Callers add their own error code and still
     * write the audit entry afterwards.
     */
    private void HandleCLIException (CLIException e, String command, String logInfo) {
        System.out.println("An Exception happend when execute [" + command + "]");
        e.printStackTrace();
        logInfo = "[CLIException] " + logInfo;
    }
	
	/**
	 * Collects failures in a comma-terminated list instead of stopping at the first one, so later
	 * commands still run after an earlier one fails. It always returns SUCCESS; the real outcome
	 * travels only in the redirect URL.
	 */
	protected int setDataIPConfig(HttpServletRequest request, HttpServletResponse response) 
		throws ServletException, IOException, ClassNotFoundException {
		int returnCode = SUCCESS;        

        String errorCode = ""; // e.g. "1,7,9,"
        String command = "";
		
		// changes in hostname or fully qualified domain name
		returnCode = setHostname(request, response);
        // Example: a failed hostname save gives "7,", and a later failed static address adds "9,",
        // for errorCode "7,9,".
        errorCode += (returnCode == SUCCESS) ? "" : (returnCode + ",");

    	// changes in data IP configuration        
		if (request.getParameter("dataChanged") != null
		    && request.getParameter("dataChanged").equalsIgnoreCase("yes")) {

            // Once dataChanged is "yes", the parameters dataPingChanged, enablePING, dataMode and
            // dataIPChanged are dereferenced with no null check, so the page must send all of
            // them.
            if (request.getParameter("dataPingChanged").compareToIgnoreCase("yes") == 0) {
                String pingstatus = request.getParameter("enablePING");

                // Any enablePING value other than "yes" (case-insensitive) disables ping.
                if (pingstatus.compareToIgnoreCase("yes") == 0) {
                    command = "enable ping";
                    logEntry = "Enable ping to Data Interface.";
                } else {
                    command = "disable ping";
                    logEntry = "Disable ping to Data Interface.";
                }

                try {
                    CLICommandExecuter.exec(command, true);
                } catch (CLIException e) {
                    HandleCLIException(e, command, logEntry);
                    errorCode += "10,";
                }

                WriteAuditLog(request, logEntry);
            }

            String mode = request.getParameter("dataMode");
            String dataIPChanged = request.getParameter("dataIPChanged");
            String vlanID = request.getParameter("vlanID");
            // A missing VLAN ID or "0" becomes empty, so the commands below end with a trailing
            // space and no VLAN argument, e.g. "configure ip dhcp ".
            if (vlanID == null || vlanID.compareToIgnoreCase("0") == 0) {
                vlanID = "";
            }

		    // DHCP runs only when the address changed, and it never applies DNS. Static mode
		    // handles the address and DNS independently. Any other mode changes nothing beyond
		    // ping.
		    if (mode.compareToIgnoreCase("dhcp") == 0 && dataIPChanged.compareToIgnoreCase("yes") == 0) {
                command = "configure ip dhcp " + cliArg(vlanID);
                logEntry = "Data Interface is changed by DHCP mode [" + command + "]";
                try {
                    CLICommandExecuter.exec(command, true);
                } catch (CLIException e) {
                    HandleCLIException(e, command, logEntry);
                    errorCode += "9,";
                }
                WriteAuditLog(request, logEntry);
            }
		    else if (mode.compareToIgnoreCase("static") == 0){                
                // change data IP address and vlan ID
                if (dataIPChanged.compareToIgnoreCase("yes") == 0) {
                    String ip = request.getParameter("ip");
                    String netmask = request.getParameter("netmask");
                    String gateway = request.getParameter("gateway");
                    // ip, netmask and gateway must all be non-empty; otherwise the static command
                    // is skipped and no error code is added.
                    if (ip.length() > 0 && netmask.length() > 0 && gateway.length() > 0) {
                        command = "configure ip static " + cliArg(ip) + " " + cliArg(netmask) + " " + cliArg(gateway) + " " + cliArg(vlanID);
                        logEntry = "Configure Data Interface IP address [" + command + "]";
                        try {
                            CLICommandExecuter.exec(command, true);
                        } catch (CLIException e) {
                            HandleCLIException(e, command, logEntry);
                            errorCode += "9,";
                        }

                        WriteAuditLog(request, logEntry);
                    }
                }

                // change DNS
                if (request.getParameter("dnsChanged").compareToIgnoreCase("yes") == 0) {
                    String primaryDNS = request.getParameter("primaryDNS");
                    String secondaryDNS = request.getParameter("secondaryDNS");
                    if (primaryDNS.length() > 0 || secondaryDNS.length() > 0) {
                        command = "configure dns " + cliArg(primaryDNS) + " " + cliArg(secondaryDNS);
                        logEntry = "Set host DNS [" + command + "]";
                        try {
                            CLICommandExecuter.exec(command, true);
                        } catch (CLIException e) {
                            HandleCLIException(e, command, logEntry);
                            errorCode += "5,";
                        }
                        WriteAuditLog(request, logEntry);
                    }
                }
		    }
		}
        // The redirect is relative, one path level above the servlet. errorCode is empty when
        // every command succeeded.
        response.sendRedirect("../data_ipConfig.jsp?errorCode=" + errorCode + "&action=save");
		return SUCCESS;
	}

	/**
	 * Acts only when managementChanged is "yes". Enabling runs up to three independent steps in
	 * this order: interface, ping, then address, each gated by its own changed flag. Disabling
	 * turns off management ping and then the interface. The result is always SUCCESS, and failures
	 * reach the page only through errorCode.
	 */
	protected int setMgmtIPConfig(HttpServletRequest request, HttpServletResponse response) 
	throws ServletException, IOException, ClassNotFoundException {
		int returnCode = SUCCESS;

        String errorCode = ""; // e.g. "1,7,9,"
        String command = "";

        // change in management interface configuration
		if (request.getParameter("managementChanged") != null
		    && request.getParameter("managementChanged").equalsIgnoreCase("yes")) {

            // enable management interface
            if (request.getParameter("managementStatus").equalsIgnoreCase("enable")) {

                if(request.getParameter("mgmtNicChanged").equalsIgnoreCase("yes")) {
                    String nic = request.getParameter("nicselect");
                    command = "configure mgmt interface " + cliArg(nic);
                    logEntry = "Set management interface [" + command + "]";
                    try {
                        CLICommandExecuter.exec(command, true);
                    } catch (CLIException e) {
                        HandleCLIException(e, command, logEntry);
                        // This uses code 12, the same code as a failed address save below, so both
                        // failures show up as 12.
                        errorCode += ERR_MGMTIP_FAILED_TO_BE_SAVED + ",";
                    }
                    WriteAuditLog(request, logEntry);
                }

                if (request.getParameter("mgmtPingChanged").compareToIgnoreCase("yes") == 0) {
                    String mgmtpingstatus = request.getParameter("managementEnablePING");
                    if (mgmtpingstatus.compareToIgnoreCase("yes") == 0) {
                        command = "enable ping mgmt";
                        logEntry = "Enable Management Interface Ping. [" + command + "]";
                    } else {
                        command = "disable ping mgmt";
                        logEntry = "Disable Management Interface Ping. [" + command + "]";
                    }
                    try {
                        CLICommandExecuter.exec(command, true);
                    } catch (CLIException e) {
                        HandleCLIException(e, command, logEntry);
                        errorCode += "13,";
                    }
                    WriteAuditLog(request, logEntry);
                }

                if(request.getParameter("mgmtIPChanged").equalsIgnoreCase("yes")) {
                    String mgmtIPAddr = request.getParameter("managementIP");
                    String mgmtNetmask = request.getParameter("managementNetmask");

                    // There is no empty check here: the address and netmask are sent as whatever
                    // cliArg keeps, even if that is empty.
                    command = "configure mgmt ip static " + cliArg(mgmtIPAddr) + " " + cliArg(mgmtNetmask);
                    logEntry = "Enable Separate Management Interface [" + command + "]";
                    try {
                        CLICommandExecuter.exec(command, true);
                    } catch (CLIException e) {
                        HandleCLIException(e, command, logEntry);
                        errorCode += "12,";
                    }
                    WriteAuditLog(request, logEntry);
                }
		    } 
            else if (request.getParameter("managementStatus").equalsIgnoreCase("disable")) 
            {
                // disable ping before disabling management interface
                try {
                    // A failure here is swallowed with no error code or audit entry, so the
                    // interface disable below runs regardless.
                    command = "disable ping mgmt";
                    CLICommandExecuter.exec(command, true);
                } catch (CLIException e) { }

                // disable management interface
                command = "configure mgmt interface disable";
                logEntry = "Disable Separate Management Interface [" + command + "]";
                try {
                    CLICommandExecuter.exec(command, true);
                } catch (CLIException e) {
                    HandleCLIException(e, command, logEntry);
                    errorCode += "14,";
                }
                WriteAuditLog(request, logEntry);
            }
		}

		// Unlike the data page, this redirect carries no action parameter.
		response.sendRedirect("../mgmt_ipConfig.jsp?errorCode=" + errorCode);
		return SUCCESS;
	}	
}
