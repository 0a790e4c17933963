/*
 * Starts, stops and reloads the proxy's services through IWSSJNI and runs helper shell scripts
 * through IWSSUtil, driven by an integer action code. TakeAction treats 66 to 73 as single
 * commands and any other value as bit fields, one per service. Services to restart are stopped
 * first, WaitWhile pauses one second, and only those that were running are started again.
 * TakeAction_old instead runs a fixed stop, wait and start sequence for each of the numbered
 * constants.
 */
package com.minezo.iwss.gui;

/**
 * public class DaemonAction.
 * 
 * This class will restart, reload, or reload plus the IWSS services
 * and helper daemons.
 *
 */

public class DaemonAction {

    /**
     * These codes are matched by TakeAction_old and mean something else to TakeAction. There, for
     * example, REFRESH_BOTH (1) restarts only http and RELOAD_HTTP (4) restarts ftp.
     */
    public static int REFRESH_BOTH=1, REFRESH_HTTP=2, REFRESH_FTP=3, RELOAD_HTTP=4,
		RELOADPLUS_HTTP=5, RELOAD_BOTH=6, RELOADPLUS_BOTH=7, REFRESH_THREE=8,
		RELOADPLUS_BOTH_MAIL=9, REFRESH_BOTH_MAIL=10;  	

    /**
     * Each path ends with a space so an action word can be appended directly, e.g.
     * app_helper_ShellPath + "restart".
     */
    public final static String app_helper_ShellPath = "/usr/iwss/AdminUI/app_ctrl_helper.sh ";
    public final static String auth_helper_ShellPath = "/usr/iwss/S99ISAuthDaemon ";
    public final static String dtas_helper_ShellPath = "/usr/iwss/S99ISdtasd ";  
    public final static String iwssd_ShellPath = "/usr/iwss/S99ISproxy ";
	
    /**
     * An interrupt during the one-second pause is swallowed, so the caller goes on to its start
     * steps regardless.
     */
    public static void WaitWhile() {
    	try {
    		IWSSUtil.UI_out_println("sleeping...");
    		Thread.sleep(1000);
    	}
    	catch(InterruptedException e1) {
    	}

    }
     
    /**
     * Stops and starts services without checking whether they were running. The RELOAD variants
     * reload http in place while ftp, and mail where listed, are restarted; an unmatched code does
     * nothing.
     */
    public static void TakeAction_old(int type) {
    	
    	if (type == REFRESH_BOTH) {
    		IWSSUtil.UI_out_println("REFRESH_BOTH");
    		IWSSJNI.ServiceAction("http", "stop");
    		IWSSJNI.ServiceAction("ftp" , "stop");
    		WaitWhile();
    		IWSSJNI.ServiceAction("http", "start");
    		IWSSJNI.ServiceAction("ftp" , "start");
    	}

    	else if  (type == REFRESH_HTTP) {
    		IWSSUtil.UI_out_println("REFRESH_HTTP");
    		IWSSJNI.ServiceAction("http", "stop");
    		WaitWhile();
    		IWSSJNI.ServiceAction("http", "start");
    	}

    	else if  (type == REFRESH_FTP) {
    		IWSSUtil.UI_out_println("REFRESH_FTP");
    		IWSSJNI.ServiceAction("ftp" , "stop");
    		WaitWhile();
    		IWSSJNI.ServiceAction("ftp", "start");
    	}
    	
    	else if  (type == RELOAD_HTTP) {
    		IWSSUtil.UI_out_println("RELOAD_HTTP");
    		IWSSJNI.ServiceAction("http", "reload");
    		WaitWhile();
    	}

    	else if  (type == RELOADPLUS_HTTP) {
    		IWSSUtil.UI_out_println("RELOADPLUS_HTTP");
    		IWSSJNI.ServiceAction("http", "reload+");
    		WaitWhile();
    	}

    	else if  (type == RELOAD_BOTH) {
    		IWSSUtil.UI_out_println("RELOAD_BOTH");
    		IWSSJNI.ServiceAction("http", "reload");
	    	IWSSJNI.ServiceAction("ftp", "stop");
    		WaitWhile();
    		IWSSJNI.ServiceAction("ftp", "start");
    	}

    	else if  (type == RELOADPLUS_BOTH) {
    		IWSSUtil.UI_out_println("RELOADPLUS_BOTH");
    		IWSSJNI.ServiceAction("http", "reload+");
	    	IWSSJNI.ServiceAction("ftp", "stop");
    		WaitWhile();
    		IWSSJNI.ServiceAction("ftp", "start");
    	}

    	else if  (type == REFRESH_THREE) {
    		IWSSUtil.UI_out_println("REFRESH_THREE");
    		IWSSJNI.ServiceAction("http", "stop");
    		IWSSJNI.ServiceAction("ftp" , "stop");
    		IWSSJNI.ServiceAction("logtodb", "stop");    		    		
    		WaitWhile();
    		IWSSJNI.ServiceAction("http", "start");
    		IWSSJNI.ServiceAction("ftp" , "start");
    		IWSSJNI.ServiceAction("logtodb" , "start");    		
    	}
    	
    	else if  (type == RELOADPLUS_BOTH_MAIL) {
    		IWSSUtil.UI_out_println("RELOADPLUS_BOTH_MAIL");
    		IWSSJNI.ServiceAction("http", "reload+");
	    	IWSSJNI.ServiceAction("ftp", "stop");
	    	IWSSJNI.ServiceAction("mail", "stop");
    		WaitWhile();
    		IWSSJNI.ServiceAction("ftp", "start");
    		IWSSJNI.ServiceAction("mail", "start");
    	}    	

    	else if  (type == REFRESH_BOTH_MAIL) {
    		IWSSUtil.UI_out_println("REFRESH_BOTH_MAIL");
    		IWSSJNI.ServiceAction("http", "stop");
    		IWSSJNI.ServiceAction("ftp" , "stop");
    		IWSSJNI.ServiceAction("mail" , "stop");
    		WaitWhile();
    		IWSSJNI.ServiceAction("http", "start");
    		IWSSJNI.ServiceAction("ftp" , "start");
    		IWSSJNI.ServiceAction("mail" , "start");
    	}
    	    	    	    	    	    	
    }
    
    /**
     * Codes 66, 67, 68 and 69 run the application control helper with restart, reload, disable and
     * enable; any other value does nothing.
     */
    public static void AppCtrlAction(int type) {
        String cmdStr = "";
    	if (66 == type) {
            cmdStr = app_helper_ShellPath + "restart";
	    	IWSSUtil.exeUihelperCmd("restart AppCtrl Deamon", cmdStr);
		IWSSUtil.UI_out_println("restart+ application control");
	}

    	else if (67 == type)  {
            cmdStr = app_helper_ShellPath + "reload";		
	    	IWSSUtil.exeUihelperCmd("reload AppCtrl Deamon", cmdStr);
		IWSSUtil.UI_out_println("reload+ application control");	
	}

    	else if (68 == type) {
            cmdStr = app_helper_ShellPath + "disable";				
		IWSSUtil.exeUihelperCmd("disable AppCtrl Deamon", cmdStr);
		IWSSUtil.UI_out_println("disableapplication control");	
	}

    	else if (69 == type) {
		 cmdStr = app_helper_ShellPath + "enable";					
		 IWSSUtil.exeUihelperCmd("enable AppCtrl Deamon", cmdStr);			 
		 IWSSUtil.UI_out_println("enable+ application control");	
    	}    		
    
	
    } 
    public static void TakeAction(int type) {
	System.out.println("DaemonAction:TakeAction:type="+type);

    	boolean isHttpStart = false;
    	boolean isFtpStart = false;
    	boolean isSnmpStart = false;
    	boolean isMaildStart = false;
    	boolean isLogtodbStart = false;
    	String cmdStr = "";

 	
	// These codes return early, so none of the bit-field handling below applies to them. A bit
	// combination that equals 66 to 73 therefore cannot be requested: 70 (64+4+2) runs the auth
	// cleanup instead of snmp and ftp restarts with an http reload.
	if ((type >= 66) && (type <= 69)) 
	{
	    	/* application control actions run after an http reload */
		IWSSJNI.ServiceAction("http", "reload");
    		IWSSUtil.UI_out_println("reload http...");

		AppCtrlAction(type);
		return; 
	}
        else if (type == 70) {
                // The ip-user cache is cleaned before the auth daemon is restarted.
                cmdStr = auth_helper_ShellPath + "clean";
	        IWSSUtil.exeUihelperCmd("clean ip-user cache", cmdStr);	
    		cmdStr = auth_helper_ShellPath + "restart";
	   	IWSSUtil.exeUihelperCmd("restart Auth Deamon", cmdStr);
	    	IWSSUtil.UI_out_println("restart+ Auth Deamon");
	    	return;
        }
        else if (type == 71) {
		IWSSUtil.UI_out_println("restart dtasagent...");		
                cmdStr = dtas_helper_ShellPath + "restart"; 
                IWSSUtil.exeUihelperCmd("restart Dtas Deamon", cmdStr); 
                return;
        }        
        else if (type == 72) {
		IWSSUtil.UI_out_println("stop dtasagent...");		
                cmdStr = dtas_helper_ShellPath + "stop"; 
                IWSSUtil.exeUihelperCmd("restart Dtas Deamon", cmdStr); 
                return;
        }
        
		else if (type == 73) {
			IWSSUtil.UI_out_println("reload_tunnel http");		
                // Code 73 only flushes HTTPS tunnels through the proxy script and touches no other
                // service.
                cmdStr = iwssd_ShellPath + "reload_tunnel"; 
                IWSSUtil.exeUihelperCmd("flush https tunnel", cmdStr);
			return;
			}

    	// the remaining values are bit flags per service
    	if ( ((type & 0x40) == 64) && (IWSSJNI.GetServiceStatus("snmp")==1))
    	{
    		IWSSJNI.ServiceAction("snmp", "stop");
    		IWSSUtil.UI_out_println("stop snmp...");
    		// Set only when the service was running, so a stopped service stays stopped after the
    		// pause.
    		isSnmpStart = true;
    	}

    	// Bits 0 and 1 select the http action: 1 restarts it if running, 2 reloads and 3 reloads
    	// with the + form. Bits 2 and 3 do the same for ftp with 4, 8 and 12. For example, 37
    	// (32+4+1) restarts http, ftp and mail.
    	if ( ((type & 3) == 1) && (IWSSJNI.GetServiceStatus("http")==1) )
    	{
    		IWSSJNI.ServiceAction("http", "stop");
    		IWSSUtil.UI_out_println("Stop http...");
    		isHttpStart = true; 		
    	}
    	else if ( ((type & 3) == 2) )
    	{    		
    		IWSSJNI.ServiceAction("http", "reload");
    		IWSSUtil.UI_out_println("reload http...");
    	}	
    	else if ( ((type & 3) == 3) )
    	{    		    	
    		IWSSJNI.ServiceAction("http", "reload+");
    		IWSSUtil.UI_out_println("reload+ http");
    	}
    	
    	if ( ((type & 0xc) == 4) && (IWSSJNI.GetServiceStatus("ftp")==1))
    	{
    		IWSSJNI.ServiceAction("ftp", "stop");
    		IWSSUtil.UI_out_println("stop ftp...");    		
    		isFtpStart = true;
    	}
    	else if ( ((type & 0xc) == 8) )
    	{    		
    		IWSSJNI.ServiceAction("ftp", "reload");
    		IWSSUtil.UI_out_println("reload ftp...");    		
    	}
    	else if ( ((type & 0xc) == 12) )
    	{    		    	
    		IWSSJNI.ServiceAction("ftp", "reload+");
    		IWSSUtil.UI_out_println("reload+ ftp...");
    	}
    	
    	if ( ((type & 0x10) == 16) && (IWSSJNI.GetServiceStatus("logtodb")==1))
    	{
    		IWSSJNI.ServiceAction("logtodb", "stop");
    		IWSSUtil.UI_out_println("stop logtodb...");    		
    		isLogtodbStart = true;
    	}    	

    	// type1 and type2 are computed only for these diagnostic prints of the mail bit in hex:
    	// "20" when set, "0" otherwise.
    	int type1 = ((type & 0x20)) ;
    	String hex1 = Integer.toString(type1,16);
    	System.out.println("start mail:hex1="+hex1);
    	
    	if ( ((type & 0x20) == 32) && (IWSSJNI.GetServiceStatus("mail")==1))
    	{
    		IWSSJNI.ServiceAction("mail", "stop");
    		IWSSUtil.UI_out_println("stop mail...");    		
    		isMaildStart = true;
    	}     	
    	
    	// The pause happens only if some service was actually stopped; reloads alone skip it.
    	if( isHttpStart || isFtpStart || isLogtodbStart ||isMaildStart || isSnmpStart)
    		WaitWhile();
    	
    	// Starts run http, ftp, logtodb, mail and then snmp, which was the first one stopped.
    	if ( ((type & 3) == 1) && isHttpStart)
    	{    		
    		IWSSJNI.ServiceAction("http", "start");
    		IWSSUtil.UI_out_println("start http...");
    	}
    	
    	if ( ((type & 0xc) == 4) && isFtpStart)
    	{    		
    		IWSSJNI.ServiceAction("ftp", "start");
    		IWSSUtil.UI_out_println("start ftp...");
    	}

    	if ( ((type & 0x10) == 16) &&  isLogtodbStart)
    	{
    		IWSSJNI.ServiceAction("logtodb", "start");
    		IWSSUtil.UI_out_println("start logtodb...");
    	}

    	int type2 = ((type & 0x20)) ;
    	String hex2 = Integer.toString(type2,16);
    	System.out.println("start mail:hex="+hex2);
    	    	
    	if ( ((type & 0x20) == 32) && isMaildStart)
    	{
    		IWSSJNI.ServiceAction("mail", "start");
    		IWSSUtil.UI_out_println("start mail...");
    	}    

    	if ( ((type & 0x40) == 64) && isSnmpStart)
    	{
    		IWSSJNI.ServiceAction("snmp", "start");
    		IWSSUtil.UI_out_println("start snmp...");
    	}
    	
    	// The three urld bits form one field, and only exactly 128, 256 or 512 acts. For example,
    	// 384 (stop and start bits together) does nothing.
    	if ( ((type & 0x380) == 128) )
    	{
    		IWSSJNI.ServiceAction("urld", "stop");
    		IWSSUtil.UI_out_println("stop urld...");
    	}     	
    	if ( ((type & 0x380) == 256) )
    	{
    		IWSSJNI.ServiceAction("urld", "start");
    		IWSSUtil.UI_out_println("start urld...");
    	}    	
    	 
    	if ( ((type & 0x380) == 512) )
    	{
    		IWSSJNI.ServiceAction("urld", "restart");
    		IWSSUtil.UI_out_println("restart urld...");
    	}     	
    	
    	
	if ( (type & 0x1000) == 4096)
	{
		// svcmonitor is restarted unconditionally when its bit is set, after all the other
		// services have been handled.
		IWSSUtil.UI_out_println("restart svcmonitor...");		
		IWSSJNI.ServiceAction("svcmonitor", "restart");
	}

    	// Both 0x400 and 0x800 must be set, and either bit alone does nothing. wmi is restarted
    	// only when reported running.
    	if ( (type & 0xc00) == 3072 )
        {
		int status = IWSSJNI.GetServiceStatus("wmi");
		IWSSUtil.UI_out_println("wmi status "+ status);		
		if (status== 1) 
		{
			IWSSJNI.ServiceAction("wmi", "restart");
			IWSSUtil.UI_out_println("restart wmi...");
		}	
        }
	if ( (type & 0x2000) == 8192)
        {
		IWSSUtil.UI_out_println("reload HA agent...");		
		IWSSJNI.ServiceAction("haagent", "reload");
        }
     }

 }/*DaemonAction*/
