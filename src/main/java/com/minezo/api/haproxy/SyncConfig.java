package com.minezo.api.haproxy;

import com.minezo.iwss.gui.HaProxyManager;
import com.minezo.iwss.gui.IWSSUtil;

import java.util.Map;

/**
 * On a member notified by its source: fetches this member's keepalived configuration from the
 * source (/rest/haproxy/gethaconfig), puts it in place and restarts keepalived, with the uihelper
 * token of the notifying request.
 */
class SyncConfig implements Runnable {
    private Map<String, String> device;
    private String token;

    public SyncConfig(Map<String, String> device, String token) {
        this.device = device;
        this.token = token;
    }

    @Override
    public void run() {
        // If the fetch fails, nothing is copied or restarted, so keepalived keeps its current
        // configuration.
        if (!SyncMemberList.fetch(device, "gethaconfig", HaProxyManager.KEEPALIVED_CONF)) {
            return;
        }
        // The copy must come before the restart so that the restart loads the new file. The
        // command results are not checked.
        IWSSUtil.exeUihelperCmd("cp keepalived.conf",
                "cp -f " + HaProxyManager.KEEPALIVED_CONF + " /etc/keepalived/keepalived.conf", token);
        IWSSUtil.exeUihelperCmd("restart keepalived", "/etc/init.d/keepalived restart", token);
        IWSSUtil.exeUihelperCmd("start keepalived in bootup", "chkconfig keepalived on", token);
    }
}
