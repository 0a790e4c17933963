/*
 * Handles administration requests that change the appliance's HA proxy setup: joining or leaving
 * an active/active group, and producing or removing an active/standby keepalived configuration.
 * processRequest first checks the user's rights for the administration menu, then dispatches on
 * the op parameter to one of four private handlers. Most handlers drive keepalived through
 * IWSSUtil.exeUihelperCmd using the request's UIHelperToken. All four record a mode and role in
 * the HaProxy section of intscan.ini and write an audit entry only when that INI step succeeds.
 * Each ends by redirecting to a JSP page with an errorCode query parameter, where 0 means success.
 */
package com.minezo.iwss.gui.servlet;

import com.minezo.api.UIHelperToken;
import com.minezo.iwss.deploywizard.DeployWizardUtil;
import com.minezo.iwss.gui.AuditTrailLogger;
import com.minezo.iwss.gui.CLIResult;
import com.minezo.iwss.gui.HaProxyManager;
import com.minezo.iwss.gui.HaProxyReceiver;
import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSUtil;
import com.minezo.iwss.gui.Validation;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class HaProxySet for ha proxy
 */
public class HaProxySet extends HttpServlet {
    
    /**
     * Path of the INI file that every handler rewrites. The active/standby handlers also set keys
     * in its HaProxyActiveStandby section.
     */
    public static final String INTSCAN_INI = "/etc/iscan/intscan.ini";

    /**
     * Menu and access level handed to Validation.ValidateUserRights. Access is an instance field,
     * so it is shared by every request this servlet instance serves.
     */
    private static final int menuID = Validation.MAIN_MENU.ADMINISTRATION;
    private int access = 3;
    String logEntry = "";

    public HaProxySet() {
        super();
    }

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    public void destroy() {
    }

    /**
     * GET and POST both go through processRequest, so any op can be triggered by either method.
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        try {
            processRequest(request, response);
        } catch (ClassNotFoundException ex) {
        } catch (Exception ex) {

        }
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        try {
            processRequest(request, response);
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException, ClassNotFoundException {

        // A result of 1 lets the request proceed and -1 sends the user to logon. Any other value
        // means insufficient rights, which is answered with 404 rather than 403.
        int ret = Validation.ValidateUserRights(request, response, menuID, access);
        switch (ret) {
        case 1:
            break;
        case -1:
            response.sendRedirect("/logon.jsp");
            return;
        default:
            IWSSUtil.UI_out_println("HaProxySet: low privilege, return 404");
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }

        // op is matched case-insensitively. An unmatched op is only logged, and no redirect
        // follows.
        String op = request.getParameter("op");
        IWSSUtil.UI_out_println("HaProxy: HaProxySet:op=" + op);

        if (op.compareToIgnoreCase("register") == 0) {
            registerMember(request, response);
        } else if (op.compareToIgnoreCase("unregister") == 0) {
            unRegisterMember(request, response);
        } else if (op.compareToIgnoreCase("produceConfig") == 0) {
            produceConfig(request, response);
        } else if (op.compareToIgnoreCase("removeConfig") == 0) {
            removeConfig(request, response);
        } else {
            IWSSUtil.UI_out_println("HaProxy: HaProxySet: Unknown Parameter!");
        }
    }

    /**
     * Joins this device to an active/active group. keepalived is stopped, this device's
     * data-interface addresses are read from the CLI, and HaProxyReceiver.registerMember is called
     * with them and the form fields. On errorCode 0 the INI is set to mode 1, role 0. If writing
     * the INI or the audit entry fails, the result becomes errorCode 5.
     */
    private void registerMember(HttpServletRequest request, HttpServletResponse response)
            throws IOException {

        int errorCode = 0;

        /* stop keepalived before register */
        String cmd = "/etc/init.d/keepalived stop";
        String token = UIHelperToken.getToken(request);
        // keepalived is stopped before registration whether or not registration later succeeds.
        // Nothing in this method starts it again.
        IWSSUtil.exeUihelperCmd("stop keepalived", cmd, token);

        String sourceIP = request.getParameter("sourceIP");
        String port = request.getParameter("port");
        String protocol = request.getParameter("protocol");
        String vip = request.getParameter("vip");
        String vip6 = request.getParameter("vip6");
        String user = request.getParameter("user");
        String passwd = request.getParameter("passwd");
        String dataIP;
        String dataIP6;
        String interf;
        CLIResult result = null;
        DeployWizardUtil util = new DeployWizardUtil();
        // One CLI call supplies the IPv4 address, the IPv6 address and the interface. GetCLIResult
        // picks each one out by its field label.
        result = util.ExecuteCLICommand("show network data interface", token);
        dataIP = util.GetCLIResult(result, "IP Address");
        dataIP6 = util.GetCLIResult(result, "IPV6 Address");
        interf = util.GetCLIResult(result, "Interface");

        // The IPv6 overload is used only when both the local IPv6 address and the vip6 form value
        // are non-empty; otherwise registration is IPv4-only. The local value is cut at the slash,
        // so an address/prefix string keeps only the address part.
        if (dataIP6 != null && !dataIP6.equals("") && vip6 != null && !vip6.equals("")) {
            dataIP6 = dataIP6.substring(0, dataIP6.indexOf("/"));
            errorCode = HaProxyReceiver.registerMember(sourceIP, protocol, port, user, passwd, vip,
                    vip6, interf, dataIP, dataIP6);
        } else {
            errorCode = HaProxyReceiver.registerMember(sourceIP, protocol, port, user, passwd, vip,
                    interf, dataIP);
        }

        // The INI is touched only after a successful registration. A non-zero code from
        // HaProxyReceiver therefore reaches the page unchanged.
        if (errorCode == 0) {
            try {
                IWSSINI intscanIni = new IWSSINI(INTSCAN_INI);
                intscanIni.SetKeyValue("HaProxy", "mode", "1");
                intscanIni.SetKeyValue("HaProxy", "role", "0");
                intscanIni.WriteConfig(INTSCAN_INI);

                AuditTrailLogger.getInstance().log(request, "HaProxy active/active mode register member: " + vip);
            } catch (Exception e) {
                errorCode = 5;
                System.out.println("HaProxy: HaProxySet: unable to register member: " + vip);
                e.printStackTrace();
            }
        }

        response.sendRedirect("/ha_proxy_active_active.jsp?errorCode=" + errorCode);
    }

    /**
     * Removes the device named by deviceIP from the group. Its stored entry from
     * HaProxyManager.getDevice is passed, with the token, to HaProxyReceiver.unRegisterMember. On
     * success the INI returns to mode 0, role 0. A failure while writing the INI or the audit
     * entry reports errorCode 6. keepalived is not stopped in this handler.
     */
    private void unRegisterMember(HttpServletRequest request, HttpServletResponse response)
            throws IOException {

        int errorCode = 0;
        String sourceIP = request.getParameter("deviceIP");

        Map<String, String> source = HaProxyManager.getDevice(sourceIP);
        String token = UIHelperToken.getToken(request);
        errorCode = HaProxyReceiver.unRegisterMember(source, token);
        if (errorCode == 0) {
            try {
                IWSSINI intscanIni = new IWSSINI(INTSCAN_INI);
                intscanIni.SetKeyValue("HaProxy", "mode", "0");
                intscanIni.SetKeyValue("HaProxy", "role", "0");
                intscanIni.WriteConfig(INTSCAN_INI);

                AuditTrailLogger.getInstance().log(request,
                        "HaProxy: unregister member");
            } catch (Exception e) {
                errorCode = 6;
                System.out.println("HaProxyManager: HaProxySet: fail to unregister member");
                e.printStackTrace();
            }
        }
        response.sendRedirect("/ha_proxy_active_active.jsp?errorCode=" + errorCode);
    }

    /**
     * Returns the device from active/standby to standalone. Mode and role go to 0 and the stored
     * vip is reset to a fixed address; then keepalived is stopped and removed from startup. The
     * keepalived commands run even when the INI write fails, in which case the page receives
     * errorCode 7.
     */
    private void removeConfig(HttpServletRequest request, HttpServletResponse response)
            throws IOException {
        int errorCode = 0;
        try {
            IWSSINI intscanIni = new IWSSINI(INTSCAN_INI);
            intscanIni.SetKeyValue("HaProxy", "mode", "0");
            intscanIni.SetKeyValue("HaProxy", "role", "0");
            intscanIni.SetKeyValue("HaProxyActiveStandby", "vip", "192.168.1.1");
            intscanIni.WriteConfig(INTSCAN_INI);

            AuditTrailLogger.getInstance().log(request, "HaProxy: active/standby set standalone");
        } catch (Exception e) {
            errorCode = 7;
            System.out.println("HaProxyManager: HaProxySet: set standalone fail");
            e.printStackTrace();
        }

        String token = UIHelperToken.getToken(request);

        String cmd = "/etc/init.d/keepalived stop";
        IWSSUtil.exeUihelperCmd("stop keepalived", cmd, token);
        cmd = "chkconfig keepalived off";
        IWSSUtil.exeUihelperCmd("remove keepalived in bootup", cmd, token);

        response.sendRedirect("/ha_proxy_active_standby.jsp?errorCode=" + errorCode);
    }

    /**
     * Builds and activates an active/standby setup, in a fixed order. First keepalived is stopped,
     * and HaProxyManager.produceConfig is called with the local data-interface addresses and the
     * state, vip and vip6 form values. Next the INI records mode 2 and the role. Only then is
     * /var/iwss/haproxy/keepalived.conf copied into /etc/keepalived and keepalived restarted and
     * enabled at boot.
     */
    private void produceConfig(HttpServletRequest request, HttpServletResponse response)
            throws IOException {
        int errorCode = 0;

        /* stop keepalived before produce config */
        String cmd = "/etc/init.d/keepalived stop";
        String token = UIHelperToken.getToken(request);
        IWSSUtil.exeUihelperCmd("stop keepalived", cmd, token);

        String localIP;
        String localIP6;
        String interf;
        CLIResult result = null;
        DeployWizardUtil util = new DeployWizardUtil();
        result = util.ExecuteCLICommand("show network data interface", UIHelperToken.getToken(request));
        localIP = util.GetCLIResult(result, "IP Address");
        localIP6 = util.GetCLIResult(result, "IPV6 Address");
        interf = util.GetCLIResult(result, "Interface");

        String state = request.getParameter("state");
        String vip = request.getParameter("vip");
        String vip6 = request.getParameter("vip6");

        // When vip, state or the interface is missing, config generation is skipped and only
        // logged. errorCode stays 0 for the steps below.
        if (null == vip || null == state || null == interf) {
            IWSSUtil.UI_out_println("HaProxy: HaProxySet: null parameter");
        } else {
            // The same rule as in registerMember applies: IPv6 is used only when both the local
            // IPv6 address and vip6 are non-empty, with the prefix length cut off the local
            // address.
            if (localIP6 != null && !localIP6.equals("") && vip6 != null && !vip6.equals("")) {
                localIP6 = localIP6.substring(0, localIP6.indexOf("/"));
                errorCode = HaProxyManager.produceConfig(state, localIP, localIP6, vip, vip6,
                        interf);
            } else {
                errorCode = HaProxyManager.produceConfig(state, localIP, vip, interf);
            }

            IWSSUtil.UI_out_println("HaProxy: HaProxySet: produce active/standby config");

        }

        // This INI block runs whether or not produceConfig returned 0. Its code is replaced by 8
        // only if this block itself throws.
        try {
            IWSSINI intscanIni = new IWSSINI(INTSCAN_INI);
            intscanIni.SetKeyValue("HaProxy", "mode", "2");
            // Only MASTER gives role 0. Any other state, not just BACKUP, is stored as role 1.
            if (state.equals("MASTER")) {
                intscanIni.SetKeyValue("HaProxy", "role", "0");
            } else { // BACKUP
                intscanIni.SetKeyValue("HaProxy", "role", "1");
            }
            intscanIni.SetKeyValue("HaProxyActiveStandby", "vip", vip);
            // vip6 is written as received, including after the IPv4-only branch was taken.
            intscanIni.SetKeyValue("HaProxyActiveStandby", "vip6", vip6);
            intscanIni.WriteConfig(INTSCAN_INI);

            AuditTrailLogger.getInstance().log(request, "HaProxy: active/standby set role: " + state);
        } catch (Exception e) {
            errorCode = 8;
            System.out.println("HaProxyManager: HaProxySet: unable to set role");
            e.printStackTrace();
        }

        // The copy, restart and boot enable run even when earlier steps failed. keepalived then
        // restarts with whatever file is at the source path.
        cmd = "cp -f /var/iwss/haproxy/keepalived.conf /etc/keepalived/keepalived.conf";
        IWSSUtil.exeUihelperCmd("cp keepalived.conf", cmd, token);

        /* start keepalived after produce config */
        cmd = "/etc/init.d/keepalived restart";
        IWSSUtil.exeUihelperCmd("restart keepalived", cmd, token);
        cmd = "chkconfig keepalived on";
        IWSSUtil.exeUihelperCmd("start keepalived in bootup", cmd, token);


        response.sendRedirect("/ha_proxy_active_standby.jsp?errorCode=" + errorCode);
    }

}
