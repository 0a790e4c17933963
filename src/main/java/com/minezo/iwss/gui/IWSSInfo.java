/*
 * Caches, in static fields, facts about the installed scanner read from intscan.ini in the work
 * directory. These cover whether the FTP and HTTP protocol configs exist, whether HTTPS scanning
 * is installed, the protocol plug-in name, which plug-in descriptor files exist, and daemon and
 * cluster mode. Every public getter first calls InitIWSSInfo, which under the class lock fills
 * only the fields that are still null, so the disk is read on first use and again after
 * SetChangeFlag clears the cache. When intscan.ini fails validation, or HTTP is absent,
 * initialisation stops early and the getters fall back to false or to fixed /etc/iscan paths. The
 * bridge, bypass and deploy-mode checks re-read their ini files on every call.
 */
package com.minezo.iwss.gui;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class IWSSInfo
{
	/**
	 * Null means not yet loaded; getters test it to choose between configured values and fixed
	 * /etc/iscan defaults.
	 */
	static IWSSXML interscan_ini = null;
	static String WorkPath = null;
	/**
	 * The Boolean flags use null as "not yet checked", so InitIWSSInfo computes each one once and
	 * later calls skip it until SetChangeFlag forces a reset.
	 */
	static Boolean isftp = null;
	static Boolean isurl = null;
	static Boolean ismmc = null;
	static Boolean isimp2p = null;
	static Boolean ishttp = null;
	static Boolean ishttps = null;
	static Boolean isscan = null;
	static Boolean isprocessmode = null;
	static String protocolmode = null;
	static Boolean isicap = null;
	/**
	 * Set by SetChangeFlag; makes the next InitIWSSInfo clear every cached value, and is cleared
	 * again only once intscan.ini loads and validates, so a failed reload keeps clearing on each
	 * call.
	 */
	static boolean changeflag = false;
	static Boolean ishaEvent = null;
	
	/**
	 * Polled by wait_changing; InitIWSSInfo sets it false when a full initialisation completes.
	 */
	private static boolean ischanging = false;
	
	private static void set_ischanging(){
		ischanging = true;
	}
	
	private static void unset_ischanging(){
		ischanging = false;
	}	
	
	/**
	 * Polls every 30 ms while ischanging is set, giving up after more than 1000 polls (about 30
	 * seconds) or on interrupt; it returns without throwing in every case.
	 */
	private static void wait_changing(){
		int count = 0;
		while( ischanging ){
			try {
				count++;
				Thread.sleep(30);
				if( count > 1000 ){
					System.out.println("timeout IWSSInfo count: "+ count);
					return;
				}
			} catch (InterruptedException e) {
				return;
			}
		}
		if( count > 0 )
			System.out.println("IWSSInfo count: "+ count);
	}
		
	/**
	 * Private so the class is reached only through its static methods; construction just runs the
	 * same lazy initialisation.
	 */
	private IWSSInfo() throws ParserConfigurationException, SAXException, IOException
	{		
		InitIWSSInfo();
	}

	private static void InitIWSSInfo() throws ParserConfigurationException, SAXException, IOException
	{
		// Holding the class lock makes reset and refill one step, so two threads cannot clear and
		// reload the fields at the same time.
		synchronized (IWSSInfo.class)
		{
			// Nulling every field here makes each check below run again against the files
			// currently on disk.
			if( changeflag ){
				System.out.println("set is changing.");
				interscan_ini = null;
				WorkPath = null;
				isftp = null;
				isurl = null;
				ismmc = null;
				isimp2p = null;
				ishttp = null;
				ishttps = null; 
				isscan = null;
				protocolmode = null;
				isicap = null;
				isprocessmode = null;
				ishaEvent = null;
			}
			
			// WorkPath comes from the native layer with a trailing separator ensured, so file
			// names can be appended directly.
			if (WorkPath == null)
			{
				WorkPath = IWSSUtil.CheckPathEndSlash(IWSSJNI.GetWorkPath());
				System.out.println("Get Working Path... " + WorkPath);
			}

			if (interscan_ini == null)
			{
				// The file is parsed into tmp_ini first and published into interscan_ini only
				// after validation passes.
				IWSSINI tmp_ini = new IWSSINI(WorkPath + "intscan.ini");
				// An invalid intscan.ini leaves interscan_ini null and skips every later check;
				// flag getters then see null and the path getters use their /etc/iscan defaults.
				if( !tmp_ini.IWSSINI_IsValidated() ){
					return;	
				}
				interscan_ini = tmp_ini.GetXMLObject(); 
				// Cleared only after a successful load, so a reset requested by SetChangeFlag
				// persists until intscan.ini is readable.
				changeflag = false;
			}

			if( isftp == null ){
				isftp = new Boolean( CheckFtp() );
			}

			if( ishttp == null ){
				ishttp = new Boolean( CheckHttp() );
			}

			// Without an HTTP protocol config, the HTTPS, protocol-mode, plug-in, process-mode and
			// cluster checks are skipped; their fields stay null and the getters report false for
			// them.
			if( !ishttp ){
                return;
			}
			
			if( ishttps == null ){
				// Only yes, in any case, counts as installed; a missing key gives false.
				String tmpval = interscan_ini.GetKeyValue("https-scanning", "installed");
				
				if( tmpval != null && tmpval.compareToIgnoreCase("yes") == 0){
					ishttps = new Boolean( true );
				}else{
					ishttps = new Boolean( false );
				}
			}

			if( protocolmode == null ){
				protocolmode = CheckProtocolMode();
				// isicap is set only together with a freshly read protocol mode. The comparison
				// includes literal double quotes, so the plug-in name must be stored quoted, e.g.
				// "IWSS ICAP" with its quotes, to give true.
				if( isicap == null ){
					System.out.println("Protocol Mode" + protocolmode);
					if( protocolmode != null && protocolmode.compareToIgnoreCase( "\"IWSS ICAP\"" )== 0 ){
						isicap = new Boolean(true);
					}else{
						isicap = new Boolean(false);
	  			}
				}	
			}						

			if (isurl == null)
			{
				// Each plug-in flag is true when its descriptor file exists in the scan
				// plugin_dir; for example, URL filtering is detected by IWSSPIUrlFilter.dsc there.
				File f = new File(IWSSUtil.CheckPathEndSlash(interscan_ini.GetKeyValue("scan", "plugin_dir")) + "IWSSPIUrlFilter.dsc");
				if (f.exists() == true)
					isurl = new Boolean(true);
				else
					isurl = new Boolean(false);
			}
		
			if (ismmc == null)
			{
				File f = new File(IWSSUtil.CheckPathEndSlash(interscan_ini.GetKeyValue("scan", "plugin_dir")) + "IWSSPIJavascan.dsc");
				if (f.exists() == true)
					ismmc = new Boolean(true);
				else
					ismmc = new Boolean(false);
			}
		
			if (isimp2p == null)
			{
				File f = new File(IWSSUtil.CheckPathEndSlash(interscan_ini.GetKeyValue("scan", "plugin_dir")) + "IWSSPISigScan.dsc");
				if (f.exists() == true)
					isimp2p = new Boolean(true);
				else
					isimp2p = new Boolean(false);
			}

			// Only process, in any case, means process mode; a missing or other value gives false.
			if( isprocessmode == null ){
				String tmpmode = interscan_ini.GetKeyValue("Common", "daemon_mode");
				if( tmpmode != null && tmpmode.compareToIgnoreCase("process") == 0 )
					isprocessmode = new Boolean(true);
				else
					isprocessmode = new Boolean(false);
			}
				
			if (isscan == null)
			{
				File f = new File(IWSSUtil.CheckPathEndSlash(interscan_ini.GetKeyValue("scan", "plugin_dir")) + "IWSSPIScanVsapi.dsc");
				if (f.exists() == true)
					isscan = new Boolean(true);
				else
					isscan = new Boolean(false);
			}
			
			if( ishaEvent == null ){
			    ishaEvent = new Boolean(CheckInCluster());
			}

			// Reached only when initialisation runs to the end; the early returns leave ischanging
			// as it was.
			unset_ischanging();
		}
	}
	
	/**
	 * Reads the plug-in name from the protocol config named by main/protocol_config_path; returns
	 * null when that file fails validation.
	 */
	private static String CheckProtocolMode() throws ParserConfigurationException, SAXException, IOException{
		IWSSINI iwssini = new IWSSINI(interscan_ini.GetKeyValue("main", "protocol_config_path"));

		if(!iwssini.IWSSINI_IsValidated()){
			return null;
		}

		return iwssini.GetKeyValue("plug-in", "name");

	}
	
	/**
	 * True only when main/protocol_config_path is set, non-empty and names an existing regular
	 * file; a directory or a missing file gives false.
	 */
	private static boolean CheckHttp() throws ParserConfigurationException, SAXException, IOException
	{
		String PniPath = interscan_ini.GetKeyValue("main", "protocol_config_path");
		
		if( PniPath == null ){
			return false;
		}

		if (PniPath.length() == 0)
			return false;
		
		File pnifile = new File(PniPath);
		if (pnifile != null)
		{
			return pnifile.isFile();
		}
		else
			return false;
	}
	
	/**
	 * Same test as CheckHttp, applied to the ftp section's protocol_config_path.
	 */
	private static boolean CheckFtp() throws ParserConfigurationException, SAXException, IOException
	{
		String PniPath = interscan_ini.GetKeyValue("ftp", "protocol_config_path");
		
		if( PniPath == null ){
			return false;
		}

		if (PniPath.length() == 0)
			return false;
		
		File pnifile = new File(PniPath);
		if (pnifile != null)
		{
			return pnifile.isFile();
		}
		else
			return false;
	}
	
	public static IWSSXML GetInterscanINI() throws ParserConfigurationException, SAXException, IOException
	{
		InitIWSSInfo();
		return interscan_ini;		
	}
	
	/**
	 * Each IS getter runs initialisation and then turns a still-null flag into a stored false, so
	 * a flag skipped by an early return stays false until SetChangeFlag resets the cache.
	 */
	public static boolean ISFTP() throws ParserConfigurationException, SAXException, IOException
	{
		InitIWSSInfo();
		if( isftp == null )
			isftp = new Boolean(false);
		return isftp.booleanValue();
	}
	
	public static boolean ISHTTP() throws ParserConfigurationException, SAXException, IOException
	{
		InitIWSSInfo();
		if( ishttp == null )
			ishttp = new Boolean(false);
		return ishttp.booleanValue();
	}
	
	/**
	 * Unlike most getters, it catches any exception, prints it and reports false.
	 */
	public static boolean ISHTTPS()
	{
		try {
			InitIWSSInfo();
 			if( ishttps == null )
 				ishttps = new Boolean(false);
 			return ishttps.booleanValue(); 
		} catch ( Exception e ){
			e.printStackTrace();
		}
		return false;		
	}

	public static boolean ISURL() throws ParserConfigurationException, SAXException, IOException
	{
		InitIWSSInfo();
		if( isurl == null )
			isurl = new Boolean(false);
		return isurl.booleanValue();
	}
	
	public static boolean ISMMC() throws ParserConfigurationException, SAXException, IOException
	{
		InitIWSSInfo();
		if( ismmc == null )
			ismmc = new Boolean(false);
		return ismmc.booleanValue();
	}

	public static boolean ISIMP2P() throws ParserConfigurationException, SAXException, IOException
	{
		InitIWSSInfo();
		if( isimp2p == null )
			isimp2p = new Boolean(false);
		return isimp2p.booleanValue();
	}

	public static boolean ISICAP() throws ParserConfigurationException, SAXException, IOException
	{
		InitIWSSInfo();
		if( isicap == null )
			isicap = new Boolean(false);
		return isicap.booleanValue();
	}
	
	public static boolean ISProcessmode() throws ParserConfigurationException, SAXException, IOException
	{
		InitIWSSInfo();
		if( isprocessmode == null )
			isprocessmode = new Boolean(false);
		return isprocessmode.booleanValue();
	}

	public static boolean ISScan() throws ParserConfigurationException, SAXException, IOException
	{
		InitIWSSInfo();
		if( isscan == null )
			isscan = new Boolean(false);
		return isscan.booleanValue();	
	}

	public static String GetWorkPath() throws ParserConfigurationException, SAXException, IOException
	{
		InitIWSSInfo();
		return WorkPath;
	}

	/**
	 * When intscan.ini could not be loaded, it returns a fixed default, choosing the ICAP config
	 * only if ISICAP reports true; otherwise it returns the configured main/protocol_config_path.
	 */
	public static String GetHTTPPniPath() throws ParserConfigurationException, SAXException, IOException
	{
		InitIWSSInfo();
		if (interscan_ini == null){
			 if ( true == ISICAP() )
			 	 return "/etc/iscan/IWSSPIProtocolIcap.pni";
			return "/etc/iscan/IWSSPIProtocolHttpProxy.pni";
		}
		else
			return interscan_ini.GetKeyValue("main", "protocol_config_path");
	}
	
	public static String GetFTPPniPath() throws ParserConfigurationException, SAXException, IOException
	{
		InitIWSSInfo();
		if (interscan_ini == null)
			return "/etc/iscan/IWSSPIProtocolFtp.pni";
		else
			return interscan_ini.GetKeyValue("ftp", "protocol_config_path");
	}
	
	/**
	 * Returns plugin_dir with a trailing separator, or null when intscan.ini is not loaded; the
	 * descriptor getters below append file names to it.
	 */
	public static String GetDscPath() throws ParserConfigurationException, SAXException, IOException
	{
		InitIWSSInfo();
		if (interscan_ini == null)
			return null;
		else
			return IWSSUtil.CheckPathEndSlash(interscan_ini.GetKeyValue("scan", "plugin_dir"));
	}
	
	/**
	 * Like the other descriptor getters, uses the fixed /etc/iscan path when intscan.ini is not
	 * loaded, otherwise the named file under plugin_dir.
	 */
	public static String GetJavascan_Dsc() throws ParserConfigurationException, SAXException, IOException
	{	
		InitIWSSInfo();
		if (interscan_ini == null)
			return "/etc/iscan/IWSSPIJavascan.dsc";
		else
			return GetDscPath() + "IWSSPIJavascan.dsc";
	}

	public static String GetSigscan_Dsc() throws ParserConfigurationException, SAXException, IOException
	{
		InitIWSSInfo();
		if (interscan_ini == null)
			return "/etc/iscan/IWSSPISigScan.dsc";
		else
			return GetDscPath() + "IWSSPISigScan.dsc";
	}

	public static String GetScan_Dsc() throws ParserConfigurationException, SAXException, IOException
	{
		InitIWSSInfo();
		if (interscan_ini == null)
			return "/etc/iscan/IWSSPIScanVsapi.dsc";
		else
			return GetDscPath() + "IWSSPIScanVsapi.dsc";
	}

	public static String GetDlp_Dsc() throws ParserConfigurationException, SAXException, IOException
	{
		InitIWSSInfo();
		if (interscan_ini == null)
			return "/etc/iscan/IWSSPIDlpFilter.dsc";
		else
			return GetDscPath() + "IWSSPIDlpFilter.dsc";
	}
	
	public static String GetBot_Dsc() throws ParserConfigurationException, SAXException, IOException
	{
		InitIWSSInfo();
		if (interscan_ini == null)
			return "/etc/iscan/IWSSPINcieScan.dsc";
		else
			return GetDscPath() + "IWSSPINcieScan.dsc";
	}
	
	public static String GetDpi_Dsc() throws ParserConfigurationException, SAXException, IOException
	{
		InitIWSSInfo();
		if (interscan_ini == null)
			return "/etc/iscan/IWSSPIDpiScan.dsc";
		else
			return GetDscPath() + "IWSSPIDpiScan.dsc";
	}

	public static String GetAppCtrl_INI() throws ParserConfigurationException, SAXException, IOException
	{
		InitIWSSInfo();
		if (interscan_ini == null)
			return "/etc/iscan/intscan.ini";
		else
			return GetDscPath() + "intscan.ini";
	}
		
	public static String GetURL_Dsc() throws ParserConfigurationException, SAXException, IOException
	{
		InitIWSSInfo();
		if (interscan_ini == null)
			return "/etc/iscan/IWSSPIUrlFilter.dsc";
		else
			return GetDscPath() + "IWSSPIUrlFilter.dsc";
	}

	public static String GetHttpsDecrypt_Dsc() throws ParserConfigurationException, SAXException, IOException
	{
		InitIWSSInfo();
		if (interscan_ini == null)
			return "/etc/iscan/IWSSPIUrlFilter.dsc";
		else
			return GetDscPath() + "IWSSPIUrlFilter.dsc";
	}
	
	public static String GetReverseProxySettingsPath() throws ParserConfigurationException, SAXException, IOException
	{
		InitIWSSInfo();
		if (interscan_ini == null)
			return "/etc/iscan/reverse_proxy_settings.ini";
		else
			return interscan_ini.GetKeyValue("main", "reverse_proxy_settings_path");
	}
	
	public static String Getdaemonmode() throws ParserConfigurationException, SAXException, IOException
	{
		InitIWSSInfo();
		if (interscan_ini == null)
			return null;
		else
			return interscan_ini.GetKeyValue("Common", "daemon_mode");
	}
	
	/**
	 * Null when HTTP is absent, intscan.ini is not loaded, or the protocol config failed
	 * validation.
	 */
	public static String Getprotocolmode() throws ParserConfigurationException, SAXException, IOException{
		InitIWSSInfo();
		return protocolmode;
	}
	
	/**
	 * Returns registration/FProfile with a trailing separator, or null when intscan.ini is not
	 * loaded.
	 */
	public static String GetLicensePath() throws ParserConfigurationException, SAXException, IOException
	{
		InitIWSSInfo();
		if (interscan_ini == null)
			return null;
		else
			return IWSSUtil.CheckPathEndSlash(interscan_ini.GetKeyValue("registration", "FProfile"));
	}
	
	/**
	 * Passes straight to the cached intscan.ini, so it relies on a successful load.
	 */
	public static String GetKeyValue( String section_name, String key_name) throws ParserConfigurationException, SAXException, IOException
	{
		InitIWSSInfo();
		return interscan_ini.GetKeyValue(section_name, key_name);
	}
	
	/**
	 * Only marks the cache stale; the clearing happens in the next InitIWSSInfo call, made by any
	 * getter.
	 */
	public static void SetChangeFlag(){
		changeflag = true;
		System.out.print("change flag to true");
	}
	
	public static String GetHttpProxyPniPath() throws ParserConfigurationException, SAXException, IOException
	{
		InitIWSSInfo();
		if (interscan_ini == null)
			return "/etc/iscan/IWSSPIProtocolHttpProxy.pni";
		else
			return interscan_ini.GetKeyValue("main", "http_pni_path");
	}
	
	public static String GetIcapPniPath() throws ParserConfigurationException, SAXException, IOException
	{
		InitIWSSInfo();
		if (interscan_ini == null)
			return "/etc/iscan/IWSSPIProtocolIcap.pni";
		else
			return interscan_ini.GetKeyValue("main", "icap_pni_path");
	}

	/**
	 * Re-parses intscan.ini on each call rather than using the cache, so it sees edits without
	 * SetChangeFlag; bridgemode must be 1, and any exception gives false.
	 */
	public static boolean isBridgeMode()
	{
		boolean bridgeModeOn = false;
		try 
		{
			IWSSINI iscanIni = new IWSSINI(GetWorkPath()+"intscan.ini");
			String bMode = iscanIni.GetKeyValue("bridge", "bridgemode");
			if (bMode!=null && bMode.equalsIgnoreCase("1"))
				bridgeModeOn  = true;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return bridgeModeOn;
	}

	/**
	 * Semi-bridge means bridgemode 1 with fully_transparent 0; for example, bridgemode 1 with
	 * fully_transparent 1 gives false, and a missing fully_transparent also gives false.
	 */
	public static boolean isSemiBridgeMode()
	{
		boolean semibridgeModeOn = false;
		try 
		{
			IWSSINI iscanIni = new IWSSINI(GetWorkPath()+"intscan.ini");
			String bMode = iscanIni.GetKeyValue("bridge", "bridgemode");
			if (bMode!=null && bMode.equalsIgnoreCase("1"))
			{
				String transparent = iscanIni.GetKeyValue("bridge", "fully_transparent");
				if (transparent!=null && transparent.equalsIgnoreCase("0"))
					semibridgeModeOn  = true;
				
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return semibridgeModeOn;
	}


	/**
	 * A missing lanbypass key gives false; any present value except off, in any case, gives true,
	 * so both on and 1 count as bypass.
	 */
	public static boolean isBypass()
	{
		boolean bypassOn = false;
		try 
		{
			IWSSINI iscanIni = new IWSSINI(GetWorkPath()+"intscan.ini");
			String bOn = iscanIni.GetKeyValue("Bypass", "lanbypass");
			if (bOn!=null)
			{
				if (bOn.equalsIgnoreCase("off"))
					bypassOn  = false;
				else
					bypassOn  = true;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return bypassOn;
	}
	
	/**
	 * Catches any exception and reports false, like ISHTTPS.
	 */
	public static boolean ISHaEvent(){
		try {
			InitIWSSInfo();
			if( ishaEvent == null )
				ishaEvent = new Boolean(false);
			return ishaEvent.booleanValue();
		}catch ( Exception e ){
			e.printStackTrace();
		}
		return false;		
	}
	
	/**
	 * Takes the work path from the native layer directly, not from the cache; returns false when
	 * cluster.ini is absent or any exception occurs.
	 */
	public static boolean CheckInCluster(){
		try {
			String workPath = IWSSUtil.CheckPathEndSlash(IWSSJNI.GetWorkPath());
			String clusterIniPath = workPath +"cluster.ini";
			IWSSINI clusterini = null;
			File f = new File( clusterIniPath );
			
			if( f == null || f.exists() != true ){
				return false;
			}
			clusterini = new IWSSINI(clusterIniPath);
			
			if( clusterini == null )
				return false;
			
			// an ip of "x" in cluster.ini means the current scanner is NOT in a cluster
			String ip = clusterini.GetKeyValue("cluster", "ip");
			// A missing ip also counts as not clustered.
			if(ip == null || "x".equalsIgnoreCase(ip)){
				return false; 
			}
			return true;		
		}catch ( Exception e ){
			IWSSUtil.UI_out_println("[notifications] decide whether in cluster ERROR");
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * get deploy mode
	 * return bridge, icap, simple, wccp, forward, reverse or an empty string
	 * */
	public static String GetDeployMode(){

        // Stays empty when a read fails or a value is not recognised.
        String deployMode = "";
        try
        {
            // Both checks run before either is tested; bridge wins over ICAP, and only when
            // neither holds is the HTTP proxy config read.
            boolean isBridge = IWSSInfo.isBridgeMode();
            boolean isICAP = IWSSInfo.ISICAP();

            if (isBridge)
            {
                deployMode = "bridge";
                return deployMode;
            }

            if (isICAP)
            {
                deployMode = "icap";
                return deployMode;
            }
            
            // The path is main/http_pni_path, or the fixed proxy config when intscan.ini is not
            // loaded.
            IWSSINI protocol_ini = new IWSSINI(GetHttpProxyPniPath());
            String http_self_proxy_status = protocol_ini.GetKeyValue(
                    "http", "self_proxy");
            
            String simple_transparency_status = protocol_ini.GetKeyValue(
                    "http", "transparency");
            // Trace: transparency no with self_proxy yes or no gives forward, and with reverse
            // gives reverse; transparency simple or wccp gives that name whatever self_proxy
            // holds.
            if (simple_transparency_status
                    .compareToIgnoreCase("simple") == 0)
            {
                deployMode = "simple";
            }
            else if (simple_transparency_status
                    .compareToIgnoreCase("wccp") == 0)
            {
                deployMode = "wccp";
            }
            else if (simple_transparency_status.compareToIgnoreCase("no") == 0)
            {
                if (http_self_proxy_status
                        .compareToIgnoreCase("yes") == 0
                        || http_self_proxy_status.compareToIgnoreCase("no") == 0)
                    deployMode = "forward";
                else if (http_self_proxy_status.compareToIgnoreCase("reverse") == 0)
                    deployMode = "reverse";
                else
                    IWSSUtil.UI_err_println("Read deploy mode error http_self_proxy_status = "
                                    + http_self_proxy_status);
            }
            else
            {
                IWSSUtil.UI_err_println("Read deploy mode error simple_transparency_status = "
                        + simple_transparency_status);
            }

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
		return deployMode;
	}
}
