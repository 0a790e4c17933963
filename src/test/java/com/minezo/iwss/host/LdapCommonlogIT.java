/*
 * Checks the user identification settings, the LDAP REST resources, the captive portal page, and
 * the common-log settings and exports against the running console. It reads and writes that
 * console's configuration files on the same machine. Tests that write settings first copy the
 * bytes of each file they touch and write them back in a finally block, so a failed assertion
 * still leaves the files as found. Some tests also edit those files directly before a request, to
 * set up the state the console then reads. Some calls go through logOn() and others through a
 * plain client().
 */
package com.minezo.iwss.host;

import static com.minezo.iwss.host.ConsoleClient.client;
import static com.minezo.iwss.host.ConsoleClient.get;
import static com.minezo.iwss.host.ConsoleClient.json;
import static com.minezo.iwss.host.ConsoleClient.location;
import static com.minezo.iwss.host.ConsoleClient.logOn;
import static com.minezo.iwss.host.ConsoleClient.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The user identification page (AuthItemController, DomainController and the LDAP REST resources
 * behind them), the captive portal's page, and the common-log settings and exports, against the
 * console that `mvn verify` starts: each saves through the console and shows its value again.
 */
public class LdapCommonlogIT {

    /**
     * Prefix of every servlet path; the servlet's class name is appended to it.
     */
    private static final String SERVLET_PATH = "/servlet/com.minezo.iwss.gui.servlet.";
    /**
     * The identification page that both controllers redirect to and that the checks read back.
     */
    private static final String PAGE = "/http_config_user_idetification.jsp";

    @BeforeClass
    public static void waitForConsole() throws Exception {
        ConsoleClient.waitForConsole();
    }

    @Test
    public void authenticationAndDomainSaveAndShowAgain() throws Exception {
        // Snapshot of the three files that the two forms write. The finally block writes each back
        // byte for byte.
        Path[] files = { Paths.get("/etc/iscan/intscan.ini"), Paths.get("/etc/iscan/commonldap/LdapSetting.ini"),
                Paths.get("/etc/iscan/commonldap/WMISetting.ini") };
        byte[][] saved = new byte[files.length][];
        for (int i = 0; i < files.length; i++) {
            saved[i] = Files.readAllBytes(files[i]);
        }
        try {
            HttpClient c = logOn();
            String page = get(c, PAGE).body();
            // This is the starting state the test expects: captive portal and guest policy off,
            // and an expire time of 0.
            assertTrue(page, page.contains("captive portal: no, guest policy: no") && page.contains("name=\"expire_time\" value=\"0\""));
            // the Authentication form as a browser posts it
            HttpResponse<String> r = post(c, SERVLET_PATH + "AuthItemController", "op", "save", "auth_method", "1", "mode1", "basic",
                    "ttl_type", "hour", "expire_time", "30", "guest_enable", "true", "cookie_enable", "true",
                    "captive_portal", "<p>Log on first</p>", "serviceAccount", "svc", "password", "pw",
                    "domainName", "corp.example", "encry", "true");
            // The controller must redirect to the identification page. The body is the message in
            // case it answers with content instead.
            assertEquals(r.body(), PAGE, location(r));
            page = get(c, PAGE).body();
            // After the save the summary shows all four options on, with a line break before the
            // domain-cookie part.
            assertTrue(page, page.contains("captive portal: yes, guest policy: yes,\n domain cookie: yes, NTLM: yes"));
            // The captive portal HTML comes back escaped inside its textarea, and the expire time
            // comes back as 30.
            assertTrue(page, page.contains("&lt;p&gt;Log on first&lt;/p&gt;</textarea>") && page.contains("value=\"30\""));
            String wmi = new String(Files.readAllBytes(files[2]), StandardCharsets.UTF_8);
            // The service account is written to the WMI file as is, and the password on the next
            // line only with an ENC: prefix.
            assertTrue(wmi, wmi.contains("wmi_client_query_admin=svc\nwmi_client_query_passwd=ENC:"));
            r = get(c, "/rest/transparent_setting");
            // Saving this form leaves both transparent-setting flags false.
            assertTrue(r.body(), r.body().contains("<windows_client>false</windows_client>") && r.body().contains("<dc_query>false</dc_query>"));

            // the Domains form: one controller, so no "enable"
            r = post(c, SERVLET_PATH + "DomainController", "op", "add", "serverType", "1", "name", "dc=corp,dc=example",
                    "server", "cn=admin", "pw", "secret", "mode", "simple", "realm", "", "domain", "", "adminServer", "",
                    "portNumber", "", "ip", "127.0.0.1", "port", "389", "ip", "", "port", "389", "relationship", "1",
                    "ttl_type", "hour", "expire_time", "30");
            // The domains form gets the same redirect. Its ip and port fields come twice with the
            // second ip empty, which makes one controller.
            assertEquals(r.body(), PAGE, location(r));
            page = get(c, PAGE).body();
            // The page shows one domain, with a row holding its base DN and then its server list
            // as address:port followed by a semicolon.
            assertTrue(page, page.contains("domains: 1") && page.contains("dc=corp,dc=example</td>\n<td>127.0.0.1:389;</td>"));
            r = get(c, "/rest/domains");
            assertEquals(r.body(), 200, r.statusCode());
            // The REST view of the domains names the vendor of serverType 1 and the server
            // address.
            assertTrue(r.body(), r.body().contains("Linux OpenLDAP Directory") && r.body().contains("127.0.0.1"));
        } finally {
            for (int i = 0; i < files.length; i++) {
                Files.write(files[i], saved[i]);
            }
        }
    }

    @Test
    public void domainUpdatedInBasicModeIsSavedInAdvancedMode() throws Exception {
        Path ldap = Paths.get("/etc/iscan/commonldap/LdapSetting.ini");
        byte[] saved = Files.readAllBytes(ldap);
        // The file is rewritten inside the try so the finally restores it. Each replaceFirst
        // changes only the first match of its key, giving basic mode and one domain.
        try {
            // domain 0 as the basic mode leaves it
            Files.write(ldap, new String(saved, StandardCharsets.UTF_8).replaceFirst("LdapMode=\\w*", "LdapMode=basic")
                    .replaceFirst("DomainNum=\\d+", "DomainNum=1").getBytes(StandardCharsets.UTF_8));
            // The PUT body describes domain 0 in advanced mode, with one failover server on port
            // 389 of the loopback address.
            String domain = "<DomainInfo><domain vendor=\"Microsoft Active Directory\" ID=\"0\" mode=\"advanced\"><bdn>dc=corp,dc=example</bdn>"
                    + "<administrator>cn=admin</administrator><password>pw</password><serverlist relationship=\"failover\"><server>"
                    + "<address>127.0.0.1</address><port>389</port></server></serverlist><authinfo><mode>simple</mode></authinfo></domain></DomainInfo>";
            HttpResponse<String> r = client().send(ConsoleClient.request("/rest/domains").header("Content-Type", "application/xml")
                    .PUT(HttpRequest.BodyPublishers.ofString(domain)).build(), HttpResponse.BodyHandlers.ofString());
            assertEquals(r.body(), 200, r.statusCode());
            String ini = new String(Files.readAllBytes(ldap), StandardCharsets.UTF_8);
            // The PUT must write the base DN and switch the file's mode to advanced.
            assertTrue(ini, ini.contains("BDN=dc=corp,dc=example") && ini.contains("LdapMode=advanced"));
        } finally {
            Files.write(ldap, saved);
        }
    }

    @Test
    public void controllersAddedAgainAfterADeleteAreFoundByTheirIds() throws Exception {
        Path[] files = { Paths.get("/etc/iscan/commonldap/LdapSetting.ini"), Paths.get("/etc/iscan/commonldap/WMISetting.ini") };
        byte[][] saved = { Files.readAllBytes(files[0]), Files.readAllBytes(files[1]) };
        try {
            // one Active Directory domain with three servers
            Files.write(files[0], new String(saved[0], StandardCharsets.UTF_8).replaceFirst("DomainNum=\\d+", "DomainNum=1")
                    .replaceFirst("LDAPVendor=\\d+", "LDAPVendor=0").replaceFirst("Hostname=[^\n]*", "Hostname=dc1:389;dc2:389;dc3:389")
                    .getBytes(StandardCharsets.UTF_8));
            // By this point the LDAP file holds one domain of vendor 0 with three servers in
            // Hostname, dc1 to dc3. The other keys stay as saved.
            HttpClient c = client();
            // The builder is kept and built twice, so both adds send the same empty
            // DomainControllers body.
            HttpRequest.Builder add = ConsoleClient.request("/rest/controllers").header("Content-Type", "application/xml")
                    .POST(HttpRequest.BodyPublishers.ofString("<DomainControllers/>"));
            // The sequence is add (201), delete controller 1 (200), add again (201). Afterwards
            // controller 1 must read back as dc2.
            assertEquals(201, c.send(add.build(), HttpResponse.BodyHandlers.ofString()).statusCode());
            assertEquals(200, c.send(ConsoleClient.request("/rest/controllers/1").DELETE().build(), HttpResponse.BodyHandlers.ofString()).statusCode());
            assertEquals(201, c.send(add.build(), HttpResponse.BodyHandlers.ofString()).statusCode());
            HttpResponse<String> r = get(c, "/rest/controllers/1");
            assertEquals(r.body(), 200, r.statusCode());
            assertTrue(r.body(), r.body().contains("<hostname>dc2</hostname>"));
        } finally {
            for (int i = 0; i < files.length; i++) {
                Files.write(files[i], saved[i]);
            }
        }
    }

    @Test
    public void transparentSettingSavesBothFlags() throws Exception {
        Path wmi = Paths.get("/etc/iscan/commonldap/WMISetting.ini");
        byte[] saved = Files.readAllBytes(wmi);
        try {
            HttpClient c = client();
            // The two flags and the user name go in the query string, and the password goes in the
            // form-encoded PUT body.
            HttpResponse<String> r = c.send(ConsoleClient.request("/rest/transparent_setting?windows_client=true&dc_query=true&userName=svc")
                    .header("Content-Type", "application/x-www-form-urlencoded").PUT(HttpRequest.BodyPublishers.ofString("password=pw")).build(),
                    HttpResponse.BodyHandlers.ofString());
            assertEquals(r.body(), 200, r.statusCode());
            r = get(c, "/rest/transparent_setting");
            // Both flags must read back as true, unlike the false that saving the identification
            // form leaves.
            assertTrue(r.body(), r.body().contains("<windows_client>true</windows_client>") && r.body().contains("<dc_query>true</dc_query>"));
        } finally {
            Files.write(wmi, saved);
        }
    }

    @Test
    public void connectionTestToAClosedPortAnswersTheReason() throws Exception {
        // Port 9 on the loopback address is closed here, so the test connection cannot succeed and
        // must answer 400 with the reason.
        HttpResponse<String> r = post(logOn(), "/rest/testConfiguration", "vendor", "1", "hostname", "127.0.0.1:9",
                "basedn", "dc=x,dc=example", "user", "cn=admin", "password", "pw", "LdapsMode", "0", "authmethod", "simple");
        assertEquals(400, r.statusCode());
        assertTrue(r.body(), r.body().contains("Can't contact LDAP server"));
    }

    @Test
    public void captivePortalPageRenders() throws Exception {
        // The page is fetched without a session and must hold the user field and its default
        // texts.
        HttpResponse<String> r = get(client(), SERVLET_PATH + "pas");
        // The check for "<%" makes sure the page comes back rendered rather than as JSP source.
        assertEquals(200, r.statusCode());
        assertTrue(r.body(), r.body().contains("id=\"pas_user\"") && r.body().contains("Log on to use the Internet.")
                && r.body().contains("subject to the policies") && !r.body().contains("<%"));
    }

    @Test
    public void commonlogSettingsSaveAndReadBack() throws Exception {
        // Snapshot of the three files the log settings write, restored in the finally block.
        Path[] files = { Paths.get("/etc/iscan/intscan.ini"), Paths.get("/usr/trend/commonlog/config/logOffLoad.ini"),
                Paths.get("/usr/trend/commonlog/agent/config/Except_list.ini") };
        byte[][] saved = new byte[files.length][];
        for (int i = 0; i < files.length; i++) {
            saved[i] = Files.readAllBytes(files[i]);
        }
        String base = "/rest/commonlog/log_setting/";
        try {
            HttpClient c = logOn();
            // json sends the body as JSON. anonymous is switched on and must read back as the
            // string "1".
            assertEquals(200, json(c, base + "anonymous", "{\"isEnable\":\"1\"}").statusCode());
            assertEquals("1", JSONObject.fromObject(get(c, base + "anonymous").body()).getString("isEnable"));

            String filter = "[{\"CLF_UserName\":\"guest\"}]";
            assertEquals(200, json(c, base + "filter", filter).statusCode());
            // The arrays are compared as parsed JSON, so spacing in the answer does not matter.
            assertEquals(JSONArray.fromObject(filter), JSONArray.fromObject(get(c, base + "filter").body()));

            // The purge numbers go as strings and the flags as numbers. getString still reads
            // enable_log_offload back as "1".
            HttpResponse<String> r = json(c, base + "purge",
                    "{\"purge_days\":\"7\",\"purge_size\":\"2\",\"enable_log_offload\":1,\"enable_historical_report_mode\":0}");
            assertEquals(r.body(), 200, r.statusCode());
            JSONObject purge = JSONObject.fromObject(get(c, base + "purge").body());
            assertEquals("7", purge.getString("purge_days"));
            assertEquals("2", purge.getString("purge_size"));
            assertEquals("1", purge.getString("enable_log_offload"));
        } finally {
            for (int i = 0; i < files.length; i++) {
                Files.write(files[i], saved[i]);
            }
        }
    }

    @Test
    public void commonlogMountsTheDeviceAtTheOffloadFolder() throws Exception {
        Path ini = Paths.get("/etc/iscan/intscan.ini"), log = Paths.get("/var/iwss/log/uihelper.log");
        byte[] saved = Files.readAllBytes(ini);
        // The log's current size marks where this test's lines start, or 0 when the log does not
        // exist yet.
        long from = Files.exists(log) ? Files.size(log) : 0;
        try {
            HttpClient c = logOn();
            // mount runs first, then umount, so the log gets a line for each with the same device.
            for (String cmd : new String[] {"mount", "umount"}) {
                HttpResponse<String> r = json(c, "/rest/commonlog/log_setting/mount_device",
                        "{\"mount_device\":\"10.0.0.1:/offload\",\"cmd\":\"" + cmd + "\"}");
                assertEquals(r.body(), 200, r.statusCode());
            }
            String lines = new String(Files.readAllBytes(log), StandardCharsets.UTF_8).substring((int) from);
            // (?s) lets .* span lines. The mount line must quote the device and name /var/offload,
            // and a later line must unmount that folder.
            assertTrue(lines, lines.matches("(?s).* mount '10\\.0\\.0\\.1:/offload' /var/offload\n.* umount /var/offload\n.*"));
        } finally {
            Files.write(ini, saved);
        }
    }

    @Test
    public void commonlogExportsNameTimeAndUserColumns() throws Exception {
        HttpClient c = logOn();
        // The query is left without its closing brace so each call can finish it. With "}" added
        // it reads {"column":"CLF_UTCTimeStamp,CLF_UserName","query":{"period":"L1D"}}.
        String query = "{\"column\":\"CLF_UTCTimeStamp,CLF_UserName\",\"query\":{\"period\":\"L1D\"}";
        // translate 1 is added before the closing brace, so the column names come back translated.
        HttpResponse<String> r = json(c, "/rest/commonlog/log_page_query", query + ",\"translate\":1}");
        assertEquals(r.body(), 200, r.statusCode());
        // Only the header row is expected, with no log rows for the period.
        assertEquals(JSONArray.fromObject("[[\"Date/Time\",\"User\"]]"), JSONArray.fromObject(r.body()));

        // The CSV export receives the closed query in the form field data and must end with the
        // same translated header line.
        r = post(c, "/rest/commonlog/log_export_csv", "data", query + "}");
        assertEquals(200, r.statusCode());
        assertTrue(r.body(), r.body().endsWith("Date/Time,User\n"));

        // The PDF export nests the query as logPageQueryParam. The first "}" of the closing pair
        // ends the query and the second ends the data object, which also carries a facet with one
        // user count.
        r = post(c, "/rest/commonlog/log_export_pdf", "data", "{\"facet\":{\"User\":[[\"guest\",2]]},\"currentTimeZone\":\"UTC\","
                + "\"log\":true,\"logPageQueryParam\":" + query + "}}");
        assertEquals(200, r.statusCode());
        // The body must start with the PDF file signature.
        assertTrue(r.body().startsWith("%PDF-"));
    }
}
