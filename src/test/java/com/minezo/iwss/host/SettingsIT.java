/*
 * Posts settings through the console's servlets, then reads the files under /etc/iscan/ directly
 * with value, so each check sees what was stored on disk. Some checks also read the page that
 * landOn returns. Besides the URL filtering, certificate, scan-mode, diagnostic, HA proxy and
 * backup settings, it checks the deployment-mode pages and that the scan-before-deliver port
 * answers only cgiLog. One test shows that an account with no rights is refused a save. value
 * reads a fixed /etc/iscan/ path rather than ReportPagesIT's iwss.workpath property.
 */
package com.minezo.iwss.host;

import static com.minezo.iwss.host.ConsoleClient.get;
import static com.minezo.iwss.host.ConsoleClient.landOn;
import static com.minezo.iwss.host.ConsoleClient.logOn;
import static com.minezo.iwss.host.ConsoleClient.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The settings that the console's pages and servlets write stand in the settings tree that
 * stubs/host/install.sh puts at /etc/iscan/, so each save is kept and shown again.
 */
public class SettingsIT {

    /**
     * Prefix of every servlet URL; the servlet's short name is appended to it.
     */
    private static final String SERVLET_PATH = "/servlet/com.minezo.iwss.gui.servlet.";

    @BeforeClass
    public static void waitForConsole() throws Exception {
        ConsoleClient.waitForConsole();
    }

    /** A key's value in a settings file under /etc/iscan/, null where the file has none. */
    private static String value(String file, String section, String key) throws Exception {
        String text = new String(Files.readAllBytes(Paths.get("/etc/iscan/" + file)), "UTF-8");
        // (?m) makes ^ and $ match at each line. Group 1 runs from the end of the header line up
        // to the next [ character, which normally starts the next section.
        Matcher sec = Pattern.compile("(?m)^\\[" + Pattern.quote(section) + "\\]$([^\\[]*)").matcher(text);
        // A missing section fails the test, while a missing key only returns null.
        assertTrue(file + " [" + section + "]", sec.find());
        // The value is the rest of the line after key=, spaces included; for example, enabled=yes
        // gives yes.
        Matcher k = Pattern.compile("(?m)^" + Pattern.quote(key) + "=(.*)$").matcher(sec.group(1));
        return k.find() ? k.group(1) : null;
    }

    @Test
    public void urlFilteringSwitchesAndApprovedListAreKept() throws Exception {
        HttpClient c = logOn();
        // urlfilteringset: the page posts its switch with the categories it shows
        List<String> form = new ArrayList<>(List.of("enabled", "no", "oldenabled", "yes"));
        Matcher box = Pattern.compile("name=\"(worktime|leisuretime)\" value=\"(\\d+)\" checked").matcher(get(c, "/urlfiltering.jsp").body());
        while (box.find()) {
            form.addAll(List.of(box.group(1), box.group(2)));
        }
        String page = landOn(c, post(c, SERVLET_PATH + "urlfilteringset", form.toArray(new String[0])), "/urlfiltering.jsp");
        assertTrue(page, page.contains("<p>Enabled: no</p>"));

        // priorityset: the URL filtering, web reputation and TMUSE switches, then HTTPS decryption and access quota
        landOn(c, post(c, SERVLET_PATH + "priorityset", "op", "save", "policytype", "urlf", "enabled", "no", "oldenabled", "yes",
                "policytype_wrs", "wrs", "wrs_enabled", "yes", "oldwrsenabled", "no", "tmuse_enabled", "yes",
                "tmuse_oldenabled", "no", "fromurl", "/urlfiltering.jsp"), "/urlfiltering.jsp");
        // Each priorityset save names one policytype with its new and old switch values and
        // returns to fromurl.
        landOn(c, post(c, SERVLET_PATH + "priorityset", "op", "save", "policytype", "httpsdecrypt", "enabled", "yes",
                "oldenabled", "no", "fromurl", "/urlfiltering.jsp"), "/urlfiltering.jsp");
        landOn(c, post(c, SERVLET_PATH + "priorityset", "op", "save", "policytype", "access", "enabled", "yes", "oldenabled", "no",
                "Access_Quota_Policy__frequency", "daily", "fromurl", "/urlfiltering.jsp"), "/urlfiltering.jsp");
        // The urlf save turned url-filtering off, while the wrs and tmuse fields in that same post
        // turned those two on.
        assertEquals("no", value("IWSSPIUrlFilter.dsc", "url-filtering", "enabled"));
        assertEquals("yes", value("IWSSPIUrlFilter.dsc", "WRS", "enabled"));
        assertEquals("yes", value("IWSSPIUrlFilter.dsc", "tmuse", "enabled"));
        assertEquals("yes", value("IWSSPIUrlFilter.dsc", "https-decrypting", "enabled"));
        // The HTTPS decryption switch is stored both in the plug-in file and in intscan.ini.
        assertEquals("yes", value("intscan.ini", "https-scanning", "decrypting"));
        assertEquals("yes", value("intscan.ini", "Access-Quota-Policy", "enable"));
        assertEquals("daily", value("intscan.ini", "Access-Quota-Policy", "frequency"));

        // urllistset: the approved list goes to the list file that the plug-in names, with the blocking switch
        landOn(c, post(c, SERVLET_PATH + "urllistset", "op", "urlfapproved", "approvedlist", "a.example", "approvedlist", "b.example",
                "URL_blocking__enable", "yes", "fromurl", "/urlfiltering.jsp"), "/urlfiltering.jsp");
        // The list file's path is read from filtering_exception_list; its content must be exactly
        // the two hosts under [allow], followed by an empty [block].
        assertEquals("[allow]\na.example\nb.example\n[block]\n",
                new String(Files.readAllBytes(Paths.get(value("IWSSPIUrlFilter.dsc", "url-filtering", "filtering_exception_list")))));
        assertEquals("yes", value("intscan.ini", "URL-blocking", "enable"));
        // No .lock file may be left in the working directory after the saves.
        assertFalse(Files.exists(Paths.get(".lock")));
    }

    @Test
    public void certificateScanAndDiagnosticSettingsAreKept() throws Exception {
        HttpClient c = logOn();
        // XMLRPC stores both certificate switches in the https-scanning section of intscan.ini.
        landOn(c, post(c, SERVLET_PATH + "XMLRPC", "cert_validation", "yes", "check_crl_revoke", "no", "fromurl", "/summary.jsp"), "/summary.jsp");
        assertEquals("yes", value("intscan.ini", "https-scanning", "cert_validation_enable"));
        assertEquals("no", value("intscan.ini", "https-scanning", "check_crl_revoke_enable"));

        // scanmode: local smart protection servers that do not answer are refused; the conventional scan is kept
        HttpResponse<String> r = post(c, SERVLET_PATH + "scanmode", "scan_method", "2", "enable_sps_ha", "0", "sps_server", "http://127.0.0.1:9/");
        // Nothing answers on port 9 here, so the answer body starts with -1 and the Primary url
        // stays empty.
        assertTrue(r.body(), r.body().startsWith("-1"));
        assertEquals("", value("local_sps.ini", "Primary", "url"));
        // scan_method 0 with no server is accepted and stored.
        r = post(c, SERVLET_PATH + "scanmode", "scan_method", "0", "enable_sps_ha", "0");
        assertEquals(200, r.statusCode());
        assertEquals("0", value("intscan.ini", "Scan-configuration", "scan_method"));

        // The support page shown after the modify must hold the saved ping address and ftp URL.
        String page = landOn(c, post(c, SERVLET_PATH + "DiagnosticConfig", "action", "modify", "tourl", "/support_diagnostic_tool.jsp",
                "ping", "127.0.0.1", "http", "http://127.0.0.1/", "ftp", "ftp://127.0.0.1/f"), "/support_diagnostic_tool.jsp");
        assertTrue(page, page.contains("name=\"ping\" value=\"127.0.0.1\"") && page.contains("value=\"ftp://127.0.0.1/f\""));
    }

    @Test
    public void haProxyAndScheduledBackupPagesShowWhatWasSaved() throws Exception {
        HttpClient c = logOn();
        // Saving state BACKUP with a VIP must show 2, role 1 and that VIP.
        String page = landOn(c, post(c, SERVLET_PATH + "HaProxySet", "op", "produceConfig", "state", "BACKUP", "vip", "10.9.9.9", "vip6", ""),
                "/ha_proxy_active_standby.jsp");
        assertTrue(page, page.contains(": 2, role: 1,\n standby VIP: 10.9.9.9"));
        // removeConfig must show 0, role 0 and the VIP 192.168.1.1.
        page = landOn(c, post(c, SERVLET_PATH + "HaProxySet", "op", "removeConfig"), "/ha_proxy_active_standby.jsp");
        assertTrue(page, page.contains(": 0, role: 0,\n standby VIP: 192.168.1.1"));

        // The schedule time 03:15 is shown back as daily at 03:15.
        page = landOn(c, post(c, SERVLET_PATH + "MetricSetting", "configuration_backup_restore__schedule_time", "03:15",
                "redirect_page", "/config_backup_collapsed.jsp"), "/config_backup_collapsed.jsp");
        assertTrue(page, page.contains("daily at 03:15"));
        // Enabling and then disabling leaves the scheduled backup switch at 0.
        page = landOn(c, post(c, SERVLET_PATH + "ConfigBackup", "action", "enable_scheduled_backup"), "/config_backup_collapsed.jsp?errorMessage=");
        assertTrue(page, page.contains("(1 on, 0 off): 1,"));
        page = landOn(c, post(c, SERVLET_PATH + "ConfigBackup", "action", "disable_scheduled_backup"), "/config_backup_collapsed.jsp?errorMessage=");
        assertTrue(page, page.contains("(1 on, 0 off): 0,"));
    }

    @Test
    public void deploymentModeAndConsolePorts() throws Exception {
        HttpClient c = logOn();
        assertTrue(get(c, SERVLET_PATH + "HttpXForwardHeader?method=load").body().contains("Deployment mode: forward"));
        assertTrue(get(c, "/httpconfig/ss.do?method=loadConfig").body().contains("isProxy: yes"));
        // the scan-before-deliver port ([http] scan_before_deliver_server) answers cgiLog, not the console's pages
        String port = "http://127.0.0.1:" + value("intscan.ini", "http", "scan_before_deliver_server");
        assertEquals(200, get(c, port + "/servlet/com.minezo.iwss.dcs.servlet.cgiLog").statusCode());
        assertEquals(403, get(c, port + "/summary.jsp").statusCode());
    }

    @Test
    public void forwardedHeaderSaveNeedsTheAdministrationRight() throws Exception {
        HttpClient c = logOn();
        String name = "settingsit" + System.currentTimeMillis();
        // The role id is kept for the delete in the finally block.
        String roleId = ConsoleClient.addAccountWithNoRights(c, name);
        try {
            // an account whose role grants no right logs on, but its save (of the values in place) is refused
            HttpClient low = ConsoleClient.client();
            assertEquals(302, post(low, "/uilogonsubmit.jsp", "uid", name, "passwd", "pw").statusCode());
            // The form repeats the values already in the .pni file, so a successful save would
            // change nothing and only the account's right decides the outcome.
            String[] form = { "method", "save", "forward", value("IWSSPIProtocolHttpProxy.pni", "http", "parse_forwarded_for"),
                    "forwardaction", value("IWSSPIProtocolHttpProxy.pni", "http", "forwarded_for_action") };
            // The account without rights gets 404, while the admin session's identical post
            // succeeds.
            assertEquals(404, post(low, SERVLET_PATH + "HttpXForwardHeader", form).statusCode());
            assertTrue(post(c, SERVLET_PATH + "HttpXForwardHeader", form).body().contains("Deployment mode: forward"));
        } finally {
            // Deletes the test account even when an assert above has failed.
            post(c, SERVLET_PATH + "updateaccountadministration", "accountop", "delete", "accounttype", "0", "accountname", name,
                    "roleid", roleId, "description", "");
        }
    }
}
