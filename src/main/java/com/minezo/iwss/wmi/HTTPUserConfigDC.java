/*
 * Manages the domain-controller entries kept in the "dc-agent" section of WMISetting.ini, stored
 * as indexed keys (dcserver_name0, dcserver_ip0, ...) plus a dcserver_total_num count. Entries are
 * read into DCServer objects and checked through the IWSSJNI.WmiTesting native call. They are
 * rebuilt from the LDAP domain settings or found by querying a domain through
 * IWSSJNI.GetDirectories. getDomainFromBDN turns a base DN into the dotted domain name that
 * detection queries.
 */
package com.minezo.iwss.wmi;

import com.minezo.iwss.gui.AuditTrailLogger;
import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.IWSSJNI;
import com.minezo.iwss.gui.IWSSUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

public class HTTPUserConfigDC {
	/**
	 * The stored password stays encrypted in the DCServer and is decrypted only for the test. Flag
	 * is "on" only for an exact "OK" reply, and status is always "0" here, whereas detected
	 * entries get "1". Any exception, such as a non-numeric count, is logged and the entries built
	 * so far are returned.
	 */
	public static ArrayList<DCServer> getDCServerList(){
		ArrayList<DCServer> dcServerList =new ArrayList<DCServer>();
		try{			
			String wmipath = IWSSInfo.GetWorkPath()+"commonldap/WMISetting.ini";
			
			IWSSINI wmini = new IWSSINI(wmipath);

			String dcserver_total_num = wmini.GetKeyValue("dc-agent", "dcserver_total_num");
			// An empty count means zero entries.
			if(dcserver_total_num.equals("")){
				dcserver_total_num = "0";
			}
			
			int dcserver_num = Integer.valueOf(dcserver_total_num);
			
			for(int i=0;i<dcserver_num;i++){
				DCServer dcServer = new DCServer();
				
				String dcserver_name = wmini.GetKeyValue("dc-agent", "dcserver_name"+i);
				dcServer.setHostname(dcserver_name);
				
				String dcserver_ip = wmini.GetKeyValue("dc-agent", "dcserver_ip"+i);
				dcServer.setIp(dcserver_ip);
				
				String dcserver_admin = wmini.GetKeyValue("dc-agent", "dcserver_admin"+i);
				dcServer.setAdmin(dcserver_admin);
				
				String dcserver_passwd = wmini.GetKeyValue("dc-agent", "dcserver_passwd"+i);
				dcServer.setPassword(dcserver_passwd);
				
				String password = IWSSJNI.DecryptPasswd(dcserver_passwd);
				String errorMessage = testIP(dcserver_admin, password, dcserver_ip, "server");
				if("OK".equals(errorMessage)){
					dcServer.setFlag("on");
				}else{
					dcServer.setFlag("off");
				}
				
				dcServer.setErrorMessage(errorMessage);
				
				dcServer.setStatus("0");
				
				dcServerList.add(dcServer);
			}
		}
		catch (Exception e) {
			IWSSUtil.UI_err_println("[WMI]get wmi deamon configuration error");
			e.printStackTrace();
		}
		return dcServerList;
		
	}
	
	  /**
	   * Rebuilds all dc-agent entries from LdapSetting.ini. For each Domain_i whose LDAPVendor is
	   * "0", every "host:port" item in its ';'-separated Hostname becomes one entry. That entry
	   * gets the host name, an empty IP, and the domain's User and Passwd copied as stored.
	   * "dc1:389;dc2:389" yields two entries, numbered on from the previous domains. Always
	   * returns 1.
	   */
	  public static int saveDCServer(HttpServletRequest request, ArrayList<DCServer> dcServerList)
	  {

	    try
	    {
	      String wmipath = IWSSInfo.GetWorkPath() + "commonldap/WMISetting.ini";
	      IWSSINI wmini = new IWSSINI(wmipath);
	      
	      String ldap_inifile = null;
	      IWSSINI ldap_ini = null;
	      ldap_inifile = IWSSInfo.GetWorkPath() + "commonldap/LdapSetting.ini";

	      ldap_ini = new IWSSINI(ldap_inifile);
	      String val = ldap_ini.GetKeyValue("LDAP_Setting", "DomainNum");
	      // A non-numeric DomainNum throws before anything is written.
	      int domain_num = Integer.parseInt(val); 
	      int dcserver_num =0;
	      for(int i = 0; i < domain_num; i++) {
	          String sec = "Domain_" + i;
	          val = ldap_ini.GetKeyValue(sec, "LDAPVendor");
	          if (val.equals("0")) {
	            val = ldap_ini.GetKeyValue(sec, "Hostname");
	            
	            //for dc hostname
	            String[]  host_list = val.split(";");
	            if (host_list != null) {
	              for (int j = 0; j < host_list.length; j++) {
	                String[] host_info = host_list[j].split(":");
	                // Items without exactly one ':' are skipped and do not use up an index.
	                if (host_info != null && host_info.length == 2) {

	                	wmini.SetKeyValue("dc-agent", "dcserver_name" + dcserver_num,host_info[0]);

	                	wmini.SetKeyValue("dc-agent", "dcserver_ip" + dcserver_num,"");

	                	wmini.SetKeyValue("dc-agent", "dcserver_admin" + dcserver_num,ldap_ini.GetKeyValue(sec,"User"));

	                	wmini.SetKeyValue("dc-agent", "dcserver_passwd" + dcserver_num,ldap_ini.GetKeyValue(sec,"Passwd"));
	                	
	                	dcserver_num++;
	                }
	              }
	            }
	          }
	        }


	        // Written after the loop so the count matches the entries just set. Higher-indexed
	        // keys left from earlier saves stay in the file, but readers stop at this count.
	        wmini.SetKeyValue("dc-agent", "dcserver_total_num", String.valueOf(dcserver_num));

	        wmini.WriteConfig(wmipath);
	      
	    }catch (Exception e) {
	      IWSSUtil.UI_err_println("[WMI] set wmi deamon configuration error");
	      e.printStackTrace();
	    }
	    
	    return 1;
	 }
	
	/**
	 * Expects a plaintext password. A null reply becomes "" and the reply is trimmed before being
	 * returned, so callers can compare it with "OK".
	 */
	public static String testIP(String user,String password,String ip,String option) {
		IWSSUtil.UI_out_println("USER:" + user);
		IWSSUtil.UI_out_println("password:******");
    	IWSSUtil.UI_out_println("ip:" + ip);
    	IWSSUtil.UI_out_println("option:" + option);
        String ret = IWSSJNI.WmiTesting(user,
        							   password,
				                       ip,
				                       option);
        ret = (null==ret? "" : ret.trim());
        IWSSUtil.UI_out_println("[WMI]test answer='"+ ret+"'");
        IWSSUtil.UI_out_println("password:******");
        return ret;
    }
	
	/**
	 * Unlike testIP, this takes the encrypted password and decrypts it itself after resolving the
	 * host name. An unresolvable name returns "UNKNOWNHOSTEXCEPTION" without testing.
	 */
	public static String testHostname(String user,String password,String hostname,String option) {
		try{
			InetAddress address = InetAddress.getByName(hostname);
			String ip = address.getHostAddress();
			String pw = IWSSJNI.DecryptPasswd(password);
        	IWSSUtil.UI_out_println("[WMI]test hostname="+hostname+" ip="+ip);
        	String ret = IWSSJNI.WmiTesting(user,
        							 	pw,
				                        ip.toString(),
				                        option);
        	ret = (null==ret? "" : ret.trim());
        	IWSSUtil.UI_out_println("[WMI]test answer='"+ ret+"'");
        	IWSSUtil.UI_out_println("password:******");
        	return ret;
        } catch(UnknownHostException e){
        	IWSSUtil.UI_err_println("[WMI]test unkown hostname='"+hostname+"';");
        	return "UNKNOWNHOSTEXCEPTION";
        }
    }
	
	/**
	 * Entries from the given domain come first, then those from the primary and secondary referral
	 * servers. An exception in the referral part is logged and keeps the entries already found.
	 */
	public static ArrayList<DCServer> autoDetect(String domain,String username,String password){
		domain = domain.toUpperCase();
		ArrayList<DCServer> dcServerList =new ArrayList<DCServer>();
		String dcDetect = IWSSJNI.GetDirectories(domain);
		IWSSUtil.UI_out_println("[WMI]****autodectect domain='"+domain+"': return '"+ dcDetect+"'****;");
        processDcDetectAnswer(dcDetect,username,password,dcServerList);

        try{
        	//autodetect for Primary and Secondary Referral Servers
        	String primaryLDAP = IWSSInfo.GetKeyValue("LDAP-Setting", "LDAP0");
    		String secondaryLDAP = IWSSInfo.GetKeyValue("LDAP-Setting", "LDAP1");
    		// A usable setting has three ':' parts with the base DN third, e.g.
    		// "host:389:dc=corp,dc=example".
    		String[] primary = primaryLDAP.split(":");
    		String[] secondary = secondaryLDAP.split(":");
    		if(primary.length == 3){
    			String primaryUser = IWSSInfo.GetKeyValue("LDAP-Setting", "User0");
                String primaryPassword = IWSSInfo.GetKeyValue("LDAP-Setting", "Passwd0");
                primaryPassword = IWSSJNI.DecryptPasswd(primaryPassword);
    			String primaryBDN = primary[2];
    			String primaryDomain = getDomainFromBDN(primaryBDN);
    			if(primaryDomain != null){
    				dcDetect = IWSSJNI.GetDirectories(primaryDomain);
    			}
    			IWSSUtil.UI_out_println("[WMI]****autodectect primary Domain='"+primaryDomain+"': return '"+ dcDetect+"'****;");
    			processDcDetectAnswer(dcDetect,primaryUser,primaryPassword,dcServerList);
    		}
    		if(secondary.length == 3){
    			String secondaryUser = IWSSInfo.GetKeyValue("LDAP-Setting", "User1");
                String secondaryPassword = IWSSInfo.GetKeyValue("LDAP-Setting", "Passwd1");
                secondaryPassword = IWSSJNI.DecryptPasswd(secondaryPassword);
                String secondaryBDN = secondary[2];
    			String secondaryDomain = getDomainFromBDN(secondaryBDN);
    			if(secondaryDomain != null){
    				dcDetect = IWSSJNI.GetDirectories(secondaryDomain);
    			}
    			IWSSUtil.UI_out_println("[WMI]****autodectect secondary Domain='"+secondaryDomain+"': return '"+ dcDetect+"'****;");
    			processDcDetectAnswer(dcDetect,secondaryUser,secondaryPassword,dcServerList);
    		}
        }catch(Exception e){
        	IWSSUtil.UI_err_println("[WMI]***Primary Referral Servers & Secondary Referral Servers Domain information ERROR****;");
        	e.printStackTrace();
        }
	    return dcServerList;
	}
	
	public static void processDcDetectAnswer(String dcDetect,String username,String password,ArrayList<DCServer> dcServerList){
		if(dcDetect != null && !"Error".equals(dcDetect)){
			String[] dcArray = dcDetect.split(":");
			String encPassword = IWSSJNI.EncryptPasswd(password);
			if(dcArray.length == 0){
				return;
			}
			// the first field is skipped; the rest are "host+ip" entries
			for(int i=1;i<dcArray.length;i++){
				DCServer dc = new DCServer();
				String[] hostip = dcArray[i].split("\\+");
				if(hostip.length == 2){
					dc.setHostname(hostip[0]);
					dc.setIp(hostip[1]);
					dc.setAdmin(username);
					String testResult = testIP(username,password,hostip[1], "server");
					dc.setPassword(encPassword);
					if("OK".equalsIgnoreCase(testResult)){
						dc.setFlag("on");
					}else{
						dc.setFlag("off");
						// The error message is recorded only for a failed test.
						dc.setErrorMessage(testResult);
					}
					dc.setStatus("1");	
					dcServerList.add(dc);
				}
			}
		}
	}
	
	/**
	 * A logging failure is reported and never rethrown.
	 */
	public static void WriteAuditLog(HttpServletRequest request, String logInfo){
		try{
			AuditTrailLogger.getInstance().log(request, logInfo);
		}catch(Exception e) {
			IWSSUtil.UI_out_println("[WMI] Write ["+logInfo+"] in Audit Log error: "+e.getMessage());
		}
	}
	
	/**
	 * Joins the values of the ','-separated "key=value" parts with dots and upper-cases the
	 * result, whatever the keys are. "dc=corp,dc=example" gives "CORP.EXAMPLE". Never returns
	 * null; with no usable part the result is "". A malformed last part leaves a trailing dot:
	 * "dc=corp,x" gives "CORP.".
	 */
	public static String getDomainFromBDN(String BDN){
		String domain = "";
		String dcnSet[] = BDN.split(",");
		for(int i=0;i<dcnSet.length;i++){
			String dcInstance[] = dcnSet[i].split("=");
			if(dcInstance.length==2){
				if(i == dcnSet.length-1){
					domain += dcInstance[1];
				}else{
					domain += dcInstance[1] + ".";
				}
			}
		}
		return domain.toUpperCase();
	}
}
