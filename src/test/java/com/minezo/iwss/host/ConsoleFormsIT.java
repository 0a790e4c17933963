/*
 * Logs on to the running console as admin, posts forms the way a browser does, and checks that
 * each job redirects to the expected page and that the page shows the change. Every test gets its
 * own logged-on client from ConsoleClient, and landOn follows the 302 to its landing page. Some
 * checks read or write files under /etc/iscan and /var/iwss directly, so the tests must run on the
 * console's own host. Names are made unique with the clock, and several tests undo their changes
 * afterwards so later runs start from the same state.
 */
package com.minezo.iwss.host;

import static com.minezo.iwss.host.ConsoleClient.get;
import static com.minezo.iwss.host.ConsoleClient.landOn;
import static com.minezo.iwss.host.ConsoleClient.location;
import static com.minezo.iwss.host.ConsoleClient.logOn;
import static com.minezo.iwss.host.ConsoleClient.post;
import static com.minezo.iwss.host.ConsoleClient.postMultipart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The console's forms posted as a browser posts them, against the console that `mvn verify`
 * starts: each lands on the page its servlet sends the browser to, with the setting or row changed.
 */
public class ConsoleFormsIT {

    /**
     * Servlet class names are appended to this prefix to form each job's URL.
     */
    private static final String SERVLET_PATH = "/servlet/com.minezo.iwss.gui.servlet.";

    /**
     * Runs once for the class, before any test, because the console may still be starting.
     */
    @BeforeClass
    public static void waitForConsole() throws Exception {
        ConsoleClient.waitForConsole();
    }

    /**
     * Returns the first capture group of the first match. The page is the failure message, so a
     * missed pattern shows what came back.
     */
    private static String group(String page, String regex) {
        Matcher m = Pattern.compile(regex).matcher(page);
        assertTrue(page, m.find());
        return m.group(1);
    }

    private static String read(String file) throws Exception {
        return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
    }

    /**
     * The revocation check is set to false, read back from the landing page, then set to true
     * again; the restoring post's response is not checked.
     */
    @Test
    public void appletSettingsAndCertificateStore() throws Exception {
        HttpClient c = logOn();
        String page = landOn(c, post(c, SERVLET_PATH + "mmcconfigset", "op", "mmc_config_java", "Jscan__applet_check_revoke", "false",
                "daemonaction", ""), "/mmc_config_java.jsp");
        assertTrue(page, page.contains("name=\"Jscan__applet_check_revoke\" value=\"false\""));
        post(c, SERVLET_PATH + "mmcconfigset", "op", "mmc_config_java", "Jscan__applet_check_revoke", "true");
        post(c, SERVLET_PATH + "urllistset", "op", "aaxswhitelist", "approvedlist", "applets.example.com");
        // The whitelist post must leave the host as a line under an [allow] section of the ini
        // file.
        assertTrue(read("/etc/iscan/aaxs_whitelist.ini").contains("[allow]\napplets.example.com\n"));

        // a certificate added to the store is listed by its id, which the page's operations take
        Path dir = Files.createTempDirectory("formsit");
        // The time-based CN makes the row this test looks for unique, and keytool comes from the
        // JDK running the test.
        String cn = "FormsIT" + System.currentTimeMillis(), keytool = System.getProperty("java.home") + "/bin/keytool";
        // Two keytool runs share the keystore and alias: the first makes an RSA key pair valid for
        // 2 days, the second exports its certificate to c.cer. Each must exit 0.
        for (String[] cmd : new String[][] {
                { "-genkeypair", "-keyalg", "RSA", "-dname", "CN=" + cn, "-validity", "2", "-storepass", "changeit" },
                { "-exportcert", "-file", dir + "/c.cer", "-storepass", "changeit" } }) {
            // The common keystore and alias arguments are put in front of each command.
            Process p = new ProcessBuilder(Stream.concat(Stream.of(keytool, "-keystore", dir + "/k.p12", "-alias", "a"),
                    Stream.of(cmd)).toArray(String[]::new)).inheritIO().start();
            assertEquals(0, p.waitFor());
        }
        page = landOn(c, postMultipart(c, SERVLET_PATH + "mmccertset", "op", "active_cert_add", "importedfile", dir.resolve("c.cer")),
                "/mmc_active_dc.jsp?certop=cert_add");
        // Captures the certid value of the row whose next cell is this CN; the delete form then
        // takes that id.
        String id = group(page, "name=\"certid\" value=\"([^\"]+)\"> [^<]*</td><td>" + cn + "</td>");
        page = landOn(c, post(c, SERVLET_PATH + "mmccertset", "op", "active_delete", "certid", id, "daemonaction", "0"),
                "/mmc_active_dc.jsp?certop=delete");
        assertFalse(page, page.contains(cn));
    }

    @Test
    public void resigningKeyPasswordComesBackOutsideTheAddress() throws Exception {
        HttpClient c = logOn();
        // a file that is no certificate: the import fails and the page comes back with the key password filled in
        HttpResponse<String> r = postMultipart(c, SERVLET_PATH + "mmcconfigset", "Jscan__certs_resign_key_pw", "formsitpw",
                "importedfile", Files.createTempFile("formsit", ".cer"));
        // The key password must not appear in the redirect's Location, yet the landing page must
        // still show it in the field.
        assertFalse(location(r), location(r).contains("formsitpw"));
        String page = landOn(c, r, "/mmc_config_java.jsp");
        assertTrue(page, page.contains("value=\"formsitpw\""));
    }

    @Test
    public void reportTemplateAndProfileAreAdded() throws Exception {
        HttpClient c = logOn();
        String name = "formsit" + System.currentTimeMillis();
        post(c, SERVLET_PATH + "ReportConfig", "op", "report_sched_template", "mode", "add", "name", "", "template__name", name,
                "template__Most_active_users", "yes", "previousPage", "/dailyreportset.jsp", "originalPage", "/dailyreportset.jsp?");
        post(c, SERVLET_PATH + "ReportConfig", "op", "report_sched_profile", "mode", "add", "name", "", "type", "daily",
                "profile__name", name, "profile__template", name, "previousPage", "/dailyreportset.jsp");
        // For each folder, finds the first .ini file with a line naming this test's template or
        // profile. If there is none, the empty string fails the assertion.
        for (String d : new String[] { "templates", "profiles" }) {
            try (Stream<Path> files = Files.list(Paths.get("/etc/iscan/report/" + d))) {
                // Non-.ini paths are mapped to null and filtered out. Read errors are rethrown as
                // AssertionError because a stream lambda cannot throw a checked exception.
                String all = files.map(f -> f.toString().endsWith(".ini") ? f.toString() : null).filter(f -> f != null)
                        .map(f -> { try { return read(f); } catch (Exception e) { throw new AssertionError(e); } })
                        .filter(t -> t.contains("name=" + name + "\n")).findFirst().orElse("");
                // The template must store the posted yes and, for the unposted Most_popular_URLs,
                // no; the profile must name the template, followed by a template_base64 line.
                assertTrue(all, d.equals("templates") ? all.contains("Most_active_users=yes\nMost_popular_URLs=no\n")
                        : all.contains("template=" + name + "\ntemplate_base64="));
            }
        }
    }

    @Test
    public void ftpDlpFormSavesTheFtpPolicy() throws Exception {
        HttpClient c = logOn();
        String note = "ftp dlp " + System.currentTimeMillis();
        assertEquals(200, get(c, "/ftp_config_dlp.jsp").statusCode());
        String page = landOn(c, post(c, SERVLET_PATH + "updatedlppolicy", "policyop", "ftpupdatedlprule", "policyid", "-1",
                "ftp__enabled", "1", "dlp_ftp__enabled", "1", "step", "2", "notes", note), "/ftp_config_dlp.jsp");
        // The landing page must show the posted note and a rule with filesize_limit=30.
        assertTrue(page, page.contains("note: " + note + ", rule: dlp_templates=|filesize_limit=30"));
    }

    @Test
    public void complianceTemplateExportsWithItsAssets() throws Exception {
        HttpClient c = logOn();
        String xml = "<SAPolicy localization_language=\"en_US\"><entity name=\"forms_entity\" display_name=\"Forms entity\""
                + " description=\"\" pre-defined=\"false\"/></SAPolicy>";
        // Importing this XML defines the forms_entity entity that the template content refers to
        // by name.
        postMultipart(c, "/compliance_templates_import.do", "importFile",
                Files.write(Files.createTempDirectory("formsit").resolve("dlp.xml"), xml.getBytes(StandardCharsets.UTF_8)));
        String name = "Forms template " + System.nanoTime();
        get(c, "/compliance_templates_initAdd.do");
        post(c, "/compliance_templates_edit.do", "TemplateName", name, "TemplateDescription", "",
                "lstContent", "P:forms_entity(1)", "lstSelectedRelation", "SKIP");
        // Export answers 200 with XML, not a redirect, so landOn is not used here.
        HttpResponse<String> r = post(c, "/compliance_templates_export.do", "selectedTemplates", name);
        assertEquals(r.body(), 200, r.statusCode());
        // (?s) lets .* span lines. The pattern needs forms_entity in the first entity element of
        // digitalAssets, with only whitespace between the two.
        assertTrue(r.body(), r.body().contains("display_name=\"" + name + "\"") && r.body().matches("(?s).*<digitalAssets[^>]*>\\s*<entity [^>]*name=\"forms_entity\".*"));
        // Deletes the template so it does not pile up across runs; the response is not checked.
        post(c, "/compliance_templates_delete.do", "selectedTemplates", name);
    }

    @Test
    public void networkFormsChangeTheirSettings() throws Exception {
        HttpClient c = logOn();
        Path log = Paths.get("/var/iwss/log/uihelper.log");
        // The log's size before the posts marks where this test's lines start, so earlier ping
        // lines do not count.
        long from = Files.exists(log) ? Files.size(log) : 0;
        // ping: the option shown as "enable" sends what ManageIPConfig takes for enable
        landOn(c, post(c, SERVLET_PATH + "ManageIPConfig", "pageName", "dataPage", "hostnameChanged", "no", "hostname", "",
                "dataChanged", "yes", "dataPingChanged", "yes", "enablePING", "yes", "dataIPChanged", "no", "dataMode", "static",
                "vlanID", "", "ip", "", "netmask", "", "gateway", "", "dnsChanged", "no", "primaryDNS", "", "secondaryDNS", ""),
                "/data_ipConfig.jsp?errorCode=");
        landOn(c, post(c, SERVLET_PATH + "ManageIPConfig", "pageName", "mgmtPage", "managementChanged", "yes", "managementStatus", "enable",
                "mgmtNicChanged", "no", "nicselect", "", "mgmtPingChanged", "yes", "managementEnablePING", "yes",
                "mgmtIPChanged", "no", "managementIP", "", "managementNetmask", ""), "/mgmt_ipConfig.jsp?errorCode=");
        String lines = read(log.toString()).substring((int) from);
        // Both the data and the management ping must log an enable, and no disable may appear.
        assertTrue(lines, lines.contains(" enable ping\"") && lines.contains(" enable ping mgmt\"") && !lines.contains("disable ping"));

        // a static route and a VLAN are added from their edit pages, listed and deleted from the lists
        String nic = group(get(c, "/staticrouteedit.jsp").body(), "<option>([^<]+)</option>");
        String page = landOn(c, post(c, SERVLET_PATH + "ManageSRouteSettings", "action", "add", "fromurl", "/staticroutes.jsp",
                "failoverurl", "/staticrouteedit.jsp", "oldnetid", "", "oldrouter", "", "oldnetmask", "", "oldport", "",
                "netid", "10.9.8.0", "router", "10.9.8.1", "netmask", "255.255.255.0", "interface_vlanid_sel", nic), "/staticroutes.jsp");
        // A route is listed under a key made of the NIC, a space, and network|router|netmask; the
        // delete form posts that same key.
        String route = nic + " 10.9.8.0|10.9.8.1|255.255.255.0";
        assertTrue(page, page.contains("name=\"deletelist\" value=\"" + route + "\""));
        page = landOn(c, post(c, SERVLET_PATH + "ManageSRouteSettings", "action", "deletelist", "deletelist", route,
                "fromurl", "/staticroutes.jsp", "failoverurl", "/staticroutes.jsp"), "/staticroutes.jsp");
        assertFalse(page, page.contains("10.9.8.0"));
        page = landOn(c, post(c, SERVLET_PATH + "ManageVLANSettings", "action", "add", "fromurl", "/vlansettings.jsp",
                "failoverurl", "/vlansettingsedit.jsp", "oldip", "", "oldsubmask", "", "oldport", "", "oldid", "",
                "ip", "10.9.7.1", "submask", "255.255.255.0", "port", "eth0", "id", "7"), "/vlansettings.jsp");
        // The VLAN row shows IP, mask, port and id in consecutive cells; deleting it by the same
        // four values must remove the IP from the list.
        assertTrue(page, page.contains("<td>10.9.7.1</td><td>255.255.255.0</td><td>eth0</td><td>7</td>"));
        page = landOn(c, post(c, SERVLET_PATH + "ManageVLANSettings", "action", "delete", "ip", "10.9.7.1", "submask", "255.255.255.0",
                "port", "eth0", "id", "7", "fromurl", "/vlansettings.jsp", "failoverurl", "/vlansettings.jsp"), "/vlansettings.jsp");
        assertFalse(page, page.contains("10.9.7.1"));
    }

    @Test
    public void listAndSummaryPagesShowWhatTheirJobsChange() throws Exception {
        HttpClient c = logOn();
        // the approved list's new-entry field is sent only with a value: no empty row is stored
        String name = "formsit" + System.currentTimeMillis();
        String page = landOn(c, post(c, SERVLET_PATH + "policylistset", "listid", "-2", "op", "httpurlpolicyapproved", "daemonaction", "0",
                "urllistname", name, "approvedlist", "a.example.com"), "/http_trusted_url_list.jsp");
        // Takes the new list's id from the link whose next cell holds the name, then opens that
        // list's own page.
        page = get(c, "/http_trusted_url_list.jsp?listid=" + group(page, "listid=(\\d+)\">\\d+</a></td><td>" + name + "<")).body();
        // split with limit -1 keeps trailing empty pieces, so length minus one counts the
        // occurrences: exactly one approvedlist field, the stored entry.
        assertEquals(page, 1, page.split("name=\"approvedlist\"", -1).length - 1);
        assertTrue(page, page.contains("name=\"approvedlist\" value=\"a.example.com\""));

        page = landOn(c, post(c, SERVLET_PATH + "TurnOnOff", "qs_protocol", "bypass", "qs_action", "on", "qs_fromurl", "/summarymmc.jsp"),
                "/summarymmc.jsp");
        assertTrue(page, page.contains("bypass: on</p>"));
        // Switches bypass off again so later runs start from the same state; the response is not
        // checked.
        post(c, SERVLET_PATH + "TurnOnOff", "qs_protocol", "bypass", "qs_action", "off", "qs_fromurl", "/summarymmc.jsp");
        landOn(c, post(c, SERVLET_PATH + "interscanset", "fromurl", "/notifications_ha_events.jsp", "desturl",
                "/notifications_ha_events.jsp?confirm_status=1", "op", "ha_event", "daemonaction", ""),
                "/notifications_ha_events.jsp?confirm_status=1");

        Path sensors = Paths.get("/var/iwss/ipmi/ipmi_sensor_info.txt");
        Files.createDirectories(sensors.getParent());
        // A one-sensor file in key=value lines; the status page must combine entity, sensor id and
        // value into one cell.
        Files.write(sensors, "SensorID=CPU1 Temp\nSensorClass=Threshold\nStatus=normal\nSensorType=Temperature\nEntityID=Processor\nSensorValue=45 C\n"
                .getBytes(StandardCharsets.UTF_8));
        // The sensor file is deleted even when the assertion fails, so no other run sees it.
        try {
            page = get(c, "/gpb/status.do?method=loadConfiguration").body();
            assertTrue(page, page.contains("<td>Temperature</td><td>normal</td><td>Processor CPU1 Temp 45 C</td>"));
        } finally {
            Files.delete(sensors);
        }
    }
}
