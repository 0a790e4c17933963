/*
 * Helper methods for the deployment wizard. They toggle deployment modes by rewriting INI files,
 * run shell helper scripts through IWSSUtil, and read CLI results. They also build a Cluster model
 * from the XML that the helper script prints, parsed by DeployWizardXML. Failures are mostly
 * caught, printed, and reported as false, null or a default value rather than thrown. The file
 * lock is static, and callers must pair LockWizardFile with unlockWizardFile.
 */
package com.minezo.iwss.deploywizard;

import com.minezo.iwss.deploywizard.model.Cluster;
import com.minezo.iwss.deploywizard.model.ClusterNode;
import com.minezo.iwss.gui.AuditTrailLogger;
import com.minezo.iwss.gui.CLICommandExecuter;
import com.minezo.iwss.gui.CLIException;
import com.minezo.iwss.gui.CLIResult;
import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.IWSSJNI;
import com.minezo.iwss.gui.IWSSUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public class DeployWizardUtil {
    private final static String DEPLOYWIZARD_FILE = "wizard";
    private final static String LOCKFILE_SUFFIX = ".lock";

    /**
     * Resolves to "wizard.lock"; every caller locks this same name.
     */
    private final static String LOCKFILENAME = DEPLOYWIZARD_FILE
            + LOCKFILE_SUFFIX;

    /**
     * Returns the handle, which the caller must later pass to unlockWizardFile, or the lock stays
     * held.
     */
    public static int LockWizardFile() {
        int lockHandle = IWSSJNI.GetFileLockHandle(LOCKFILENAME);
        IWSSJNI.LockFile(lockHandle);
        return lockHandle;
    }

    /**
     * Unlocks before closing the handle; closing first would leave nothing to unlock with.
     */
    public static void unlockWizardFile(int lockHandle) {
        IWSSJNI.UnlockFile(lockHandle);
        IWSSJNI.CloseFileLockHandle(lockHandle);
    }

    /**
     * Points protocol_config_path in intscan.ini at the ICAP or the HTTP path, and writes only
     * when the requested mode differs from the current one. If the source key is missing, the file
     * is left unchanged and the method still returns true. It returns false only when an exception
     * occurs.
     */
    public boolean setICAPMode(boolean flag) {
        try {
            String intscanPath = IWSSInfo.GetWorkPath() + "intscan.ini";

            if (flag == true && (IWSSInfo.ISICAP() == false)) {
                IWSSINI ini = new IWSSINI(intscanPath);
                String icappath = ini.GetKeyValue("main", "icap_pni_path");
                if (icappath != null) {
                    ini.SetKeyValue("main", "protocol_config_path", icappath);
                    ini.WriteConfig(intscanPath);
                }

            } else if (flag == false && (IWSSInfo.ISICAP() == true)) {

                IWSSINI ini = new IWSSINI(intscanPath);
                String httppath = ini.GetKeyValue("main", "http_pni_path");
                if (httppath != null) {
                    ini.SetKeyValue("main", "protocol_config_path", httppath);
                    ini.WriteConfig(intscanPath);
                }
            }

            return true;
        } catch (Exception e) {
            IWSSUtil.UI_err_println("set ICAP mode error: flag = " + flag);
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Writes three INI files in turn: intscan.ini, the HTTP proxy file and imss.ini. An exception
     * part-way leaves the earlier files already written and returns false. When the current mode
     * already matches flag, nothing is written and the result is true.
     */
    public boolean setBridgeMode(boolean flag) {
        try {
            String intscanPath = IWSSInfo.GetWorkPath() + "intscan.ini";

            String httppath = IWSSInfo.GetHttpProxyPniPath();

            if (flag == true && (IWSSInfo.isBridgeMode() == false)) {
                IWSSINI ini = new IWSSINI(intscanPath);
                ini.SetKeyValue("bridge", "bridgemode", "1");
                ini.SetKeyValue("bridge", "fully_transparent", "1");
                ini.WriteConfig(intscanPath);

                IWSSINI ini2 = new IWSSINI(httppath);
                ini2.SetKeyValue("http", "transparency", "bridge");
                ini2.SetKeyValue("http", "self_proxy", "yes");
                ini2.SetKeyValue("http", "guest_user_login", "no");
                ini2.WriteConfig(httppath);

                IWSSINI ini3 = new IWSSINI("/opt/trend/imss/config/imss.ini");
                ini3.SetKeyValue("general", "bridge_mode", "yes");
                ini3.SetKeyValue("socket_2", "proxy_service", "POP3_GENERIC_SERVICE");
                ini3.WriteConfig("/opt/trend/imss/config/imss.ini");

            } else if (flag == false && (IWSSInfo.isBridgeMode() == true)) {
                IWSSINI ini = new IWSSINI(intscanPath);
                ini.SetKeyValue("bridge", "bridgemode", "0");
                ini.SetKeyValue("bridge", "fully_transparent", "0");
                ini.WriteConfig(intscanPath);

                IWSSINI ini2 = new IWSSINI(httppath);
                ini2.SetKeyValue("http", "transparency", "no");
                ini2.SetKeyValue("http", "self_proxy", "no");
                ini2.SetKeyValue("http", "guest_user_login", "no");
                ini2.WriteConfig(httppath);

                IWSSINI ini3 = new IWSSINI("/opt/trend/imss/config/imss.ini");
                ini3.SetKeyValue("general", "bridge_mode", "no");
                ini3.SetKeyValue("socket_2", "proxy_service", "POP3_DEDICATED_SERVICE");
                ini3.WriteConfig("/opt/trend/imss/config/imss.ini");
            }

            return true;
        } catch (Exception e) {
            IWSSUtil.UI_err_println("set Bridge mode error: flag = " + flag);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns null when the CLI call throws CLIException, so callers must check the result before
     * using it.
     */
    public  CLIResult ExecuteCLICommand(String command) {
        CLIResult result = null;
        try {
            IWSSUtil.UI_out_println("*** command str ***--> "+command);
            result = CLICommandExecuter.exec(command, true);
        } catch (CLIException e) {
            result = null;
            System.out.println("CLIException [" + command + "]");
            e.printStackTrace();
        }

        return result;
    }

    // The form that callers with a uihelper token use; the command runs as in the form without a
    // token, since CLICommandExecuter takes none.
    public  CLIResult ExecuteCLICommand(String command, String token) {
        return ExecuteCLICommand(command);
    }

    /**
     * Uses DefaultValue when result is null or the key is absent, then trims the value.
     * DefaultValue must be non-null, since trim runs on it in that case.
     */
    public  String GetCLIResult(CLIResult result, String KeyName, String DefaultValue) {
        String value = DefaultValue;

        if (result != null) {
            value = result.getKeyValue(KeyName);
            if (value == null) {
                value = DefaultValue;
            }
        }
        value = value.trim();
        return value;
    }

    public  String GetCLIResult(CLIResult result, String KeyName) {
        return this.GetCLIResult(result, KeyName, "");
    }

    /**
     * Also echoes the entry to standard output. A logging failure is printed and swallowed, so
     * callers never see it.
     */
    public void WriteAuditLog(HttpServletRequest request, String logInfo) {
        try {
            // write audit log
            AuditTrailLogger.getInstance().log(request, logInfo);
            System.out.println(logInfo);
        } catch (Exception e) {
            System.out.println("Write [" + logInfo + "] in Audit Log error: "
                    + e.getMessage());
        }
    }

    /**
     * cmd is appended after a single space with no quoting, so any spaces in it split into
     * separate script arguments.
     */
    public void execBeDeployWizardCmd(String cmd) {
        String cmdStr = "/usr/iwss/AdminUI/deployment_helper.sh " + cmd;
        IWSSUtil.exeBeUihelperCmd("deploywizard", cmdStr);
    }

    public void execDeployWizardCmd(String cmd) {
        String cmdStr = "/usr/iwss/AdminUI/deployment_helper.sh " + cmd;
        IWSSUtil.exeUihelperCmd("deploywizard", cmdStr);
    }

    public InputStream execDeployWizardCmdWithReturn(String cmd) {
        String cmdStr = "/usr/iwss/AdminUI/deployment_helper.sh " + cmd;
        return IWSSUtil.exeUihelperCmdWithReturn("deploywizard", cmdStr);
    }

    /**
     * cmd ends up inside the double-quoted -c argument given to su, so the whole hasynccmd call
     * runs as the iscan user.
     */
    public InputStream execSyncCmdWithReturn(String cmd) { // run as iscan user
        // Notice the double quotation marks
        String cmdStr = "su iscan \"-c /usr/iwss/central_mgnt/hasynccmd "
                + cmd + "\"";
        return IWSSUtil.exeUihelperCmdWithReturn("Sync ", cmdStr);
    }

    /**
     * Unlike execSyncCmdWithReturn, this runs haagntcmd directly, with no su wrapper.
     */
    public InputStream execSyncCmdWithReturnOnChild(String cmd) { // run as
        // root
        String cmdStr = "/usr/iwss/haagntcmd " + cmd;
        return IWSSUtil.exeUihelperCmdWithReturn("Sync ", cmdStr);
    }

    /**
     * Passes on the int returned by IWSSUtil.exeUihelperCmd unchanged.
     */
    public int exeSwitchRoleCmd() {
        String cmdStr = "/usr/iwss/haagntcmd Switch";
        return IWSSUtil.exeUihelperCmd("SwitchRole", cmdStr);
    }

    public int execSyncCmd() {
        String cmdStr = "su iscan -c /usr/iwss/central_mgnt/ForceSync.py";
        return IWSSUtil.exeUihelperCmd("Sync", cmdStr);
    }

    // deploy wizard auto run
    public boolean setDeployWizardAutoRun(boolean flag) {
        try {
            String intscanPath = IWSSInfo.GetWorkPath() + "intscan.ini";
            String deploywizardAutoRun;
            if (flag) {
                deploywizardAutoRun = "yes";
            } else {
                deploywizardAutoRun = "no";
            }
            IWSSINI ini = new IWSSINI(intscanPath);
            ini.SetKeyValue("deployment-wizard", "auto_run",
                    deploywizardAutoRun);
            ini.WriteConfig(intscanPath);
            return true;
        } catch (Exception e) {
            IWSSUtil
                    .UI_err_println("[Deploy Wizard]Set deployment wizard auto run: flag = "
                            + flag);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * On any exception this returns "yes"; otherwise it returns whatever GetKeyValue yields.
     */
    public String getDeployWizardAutoRun() {
        String deploywizardAutoRun = "";
        try {
            String intscanPath = IWSSInfo.GetWorkPath() + "intscan.ini";
            IWSSINI ini = new IWSSINI(intscanPath);
            deploywizardAutoRun = ini.GetKeyValue("deployment-wizard",
                    "auto_run");
            return deploywizardAutoRun;
        } catch (Exception e) {
            IWSSUtil
                    .UI_err_println("[Deploy Wizard]get deployment wizard auto run error");
            e.printStackTrace();
            return "yes";
        }
    }

    // deploy wizard auto run end

    //network
    public String getNICStatus(){
        String status="{";

        CLIResult result= null;
        result=ExecuteCLICommand("show network interfaces status once");
        String [] nicKeys=result.getListKeys();
        String [] nicValues=result.getListValues();

        for (int i=0;i<nicKeys.length&&i<nicValues.length&&i<8;i++){
                status+="\""+nicKeys[i].trim()+"\":\""+nicValues[i].trim()+"\"";
                if(i!=nicKeys.length-1&&i!=7)
                status+=", ";
        }
        status+="}";
        return status;

    }

    /**
     * @param modeChanged
     *            deploy mode changed or not changed
     * @return timeout value for redirecting to login page
     */
    public String getRedirectTime(boolean modeChanged) {
        String redirecttimedefault = "120";
        String redirecttime = "";
        try {
            if (!modeChanged) {
                String intscanPath = IWSSInfo.GetWorkPath() + "intscan.ini";
                IWSSINI ini = new IWSSINI(intscanPath);
                redirecttime = ini
                        .GetKeyValue("deployment-wizard", "redirect_timeout");
            } else {
                String intscanPath = IWSSInfo.GetWorkPath()
                        + "clihelpercmd.ini";
                IWSSINI ini = new IWSSINI(intscanPath);
                redirecttime = ini.GetKeyValue("system_maintenance_settings",
                        "system_reboot_wait");
            }
        } catch (Exception e) {
            IWSSUtil
                    .UI_err_println("[Deploy Wizard]get the timeout value for redirecting to login page error");
            e.printStackTrace();
            return redirecttimedefault;
        }
        if (redirecttime == null || redirecttime.equals("")) {
            return redirecttimedefault;
        }
        return redirecttime;
    }

    // check whether in a cluster or not
    public boolean isInCluster(){
        try{
			String clusterIniPath = IWSSInfo.GetWorkPath()+"cluster.ini";
			IWSSINI clusterini = null;
			
			if (IWSSInfo.CheckInCluster()){
				clusterini = new IWSSINI(clusterIniPath);
			}
			if (clusterini == null){
				return false;
			}
			String ip = clusterini.GetKeyValue("cluster","ip");
			if (ip == null || "x".equalsIgnoreCase(ip)){
				return false;
			}
			return true;
        }catch (Exception e){
            IWSSUtil.UI_out_println("[Deploy Wizard] decide whether in cluster ERROR");
            e.printStackTrace();
            return false;
        }
    }

    // get cluster information
    public Cluster  getClusterInfo(String port){
        Cluster cluster= new Cluster();
        String cmd = "GetClusterInfo "+port;
        try{
            InputStream in = this.execDeployWizardCmdWithReturn(cmd);
            if (in == null){
                return null;
            }
            DeployWizardXML xml = new DeployWizardXML(in);

            String clusterName = xml.getValue("name").toString();
            String description = xml.getValue("desc").toString();
            String clusterIP = xml.getValue("cluster_ip").toString();
            String preemption = xml.getValue("preemption").toString();
			String clustermode = xml.getValue("deploy_mode").toString();
			String HAMode = xml.getValue("ha_mode").toString();

            cluster.setName(clusterName);
            cluster.setDescription(description);
            cluster.setClustermode(clustermode);
            cluster.setIp(clusterIP);
			cluster.setHAmode(HAMode);

            // Preemption is set only for exactly "yes" or "no"; any other value leaves the Cluster
            // default.
            if ("yes".equals(preemption)){
                cluster.setPreemption(true);
            }else if ("no".equals(preemption)){
                cluster.setPreemption(false);
            }

            ArrayList<HashMap<String,String>> list = xml.getNodeValue("node");

            ArrayList<ClusterNode> nodeList =  new ArrayList <ClusterNode>();
            for (int i =0;i<list.size();i++){
                ClusterNode node = new ClusterNode();
                HashMap<String,String> map = list.get(i);
                node.setHeartbeatIP(map.get("heartbeat_ip"));
                node.setHostname(map.get("hostname"));
                node.setWeight(map.get("weight").toString());
                node.setRole(map.get("role"));
                node.setGuid(map.get("guid"));
                node.setHostIP(map.get("host_ip"));

                // Only the exact string "true" marks the node as local; a missing or differently
                // cased value counts as not local.
                if ("true".equals(map.get("is_local"))){
                    node.setLocal(true);
                }else{
                    node.setLocal(false);
                }

				int status = Integer.parseInt(map.get("status"));
                node.setStatus(status);
                nodeList.add(node);
            }

            cluster.setNodes(nodeList);

        } catch (Exception e) {
            IWSSUtil.UI_out_println("[Deploy Wizard]Cluster: get cluster information ERROR");
            e.printStackTrace();
            return null;
        }

        return cluster;
    }

    /**
     * Splits on "/": "2001:db8::1/64" gives ["2001:db8::1", "64"], and an address without a slash
     * gives a single element. Null or empty input returns null.
     */
    public String[] getIPv6_add_mask(String addr_mask) {
        if (addr_mask != null && !"".equals(addr_mask)) {
            String[] result = addr_mask.split("/");
            return result;
        }
        return null;
    }

}
