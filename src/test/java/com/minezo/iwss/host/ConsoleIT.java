/*
 * Drives the running web console over HTTP through the ConsoleClient helpers, one scenario per
 * test: redirects of requests without a session, log-on and log-out, one call into each REST
 * package, authentication of a registered HA member, the deployment wizard, and the audit-log
 * export. Tests that need a session call logOn() for a fresh client, and the REST checks use a
 * plain client(). The HA test unregisters the member it registers. The update schedule it changes
 * is left at its new value.
 */
package com.minezo.iwss.host;

import static com.minezo.iwss.host.ConsoleClient.client;
import static com.minezo.iwss.host.ConsoleClient.get;
import static com.minezo.iwss.host.ConsoleClient.location;
import static com.minezo.iwss.host.ConsoleClient.logOn;
import static com.minezo.iwss.host.ConsoleClient.post;
import static com.minezo.iwss.host.ConsoleClient.postMultipart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import com.minezo.iwss.gui.ReplicationAuth;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The web console as start-console.sh starts it (in `mvn verify` the pom starts it the same way
 * before these tests and stops it after): log-on, servlets, each REST package, the deployment
 * wizard with its reverse-proxy certificate check, the audit log.
 */
public class ConsoleIT {

    /**
     * Runs once before all tests, so no request is sent before the console answers.
     */
    @BeforeClass
    public static void waitForConsole() throws Exception {
        ConsoleClient.waitForConsole();
    }

    @Test
    public void unauthenticatedRequestGoesToLogon() throws Exception {
        // This is a fresh client that has not logged on. Each of the four paths (pages, a servlet
        // and a Struts action) must answer 302 with a location ending in the logon page.
        HttpClient c = client();
        for (String path : new String[] {"/", "/summary.jsp", "/servlet/com.minezo.iwss.gui.servlet.cgiOnStart",
                "/httpconfig/ss.do?method=loadConfig"}) {
            HttpResponse<String> r = get(c, path);
            assertEquals(path, 302, r.statusCode());
            assertTrue(path + " -> " + location(r), location(r).endsWith("/logon.jsp"));
        }
        // The logon page itself is served without a session and carries the password field.
        assertTrue(get(c, "/logon.jsp").body().contains("name=\"passwd\""));
    }

    @Test
    public void adminLogsOnAndReachesServletsWrongPasswordDoesNot() throws Exception {
        HttpClient wrong = client();
        // A wrong password is redirected back to logon, and afterwards the same client still
        // cannot reach the servlet.
        HttpResponse<String> r = post(wrong, "/uilogonsubmit.jsp", "uid", "admin", "passwd", "not-the-password");
        assertTrue(location(r), location(r).contains("/logon.jsp"));
        assertTrue(location(get(wrong, "/servlet/com.minezo.iwss.gui.servlet.cgiOnStart")).endsWith("/logon.jsp"));

        HttpClient c = logOn();
        r = get(c, "/summary.jsp");
        assertEquals(200, r.statusCode());
        assertTrue(r.body().contains("admin"));
        // With a session, the servlet answers 200 and a body that is just "1" once trimmed.
        r = get(c, "/servlet/com.minezo.iwss.gui.servlet.cgiOnStart?from=test");
        assertEquals(200, r.statusCode());
        assertEquals("1", r.body().trim());

        // Logging out redirects to logon, and the same client's next servlet call is sent there
        // too.
        assertTrue(location(get(c, "/logout.jsp")).endsWith("/logon.jsp"));
        assertTrue(location(get(c, "/servlet/com.minezo.iwss.gui.servlet.cgiOnStart")).endsWith("/logon.jsp"));
    }

    @Test
    public void restCallOnEachPackage() throws Exception {
        // There is no log-on here: each REST package is reached with a plain client, and each case
        // checks the status and the text that package gives.
        HttpClient c = client();
        // ldap at /rest/*
        HttpResponse<String> r = get(c, "/rest/transparent_setting");
        assertEquals(200, r.statusCode());
        assertTrue(r.body(), r.body().contains("<TransparentSetting>"));
        // replication: this console is no replication source ([CCR] server_role 0)
        r = post(c, "/rest/replication/register", "user", "admin", "passwd", "admin", "protocol", "http", "port", "8080");
        assertEquals(400, r.statusCode());
        assertEquals("Server Role is not correct", r.body().trim());
        // haproxy: an account that does not exist may not register
        r = post(c, "/rest/haproxy/register", "user", "nosuchuser", "passwd", "x", "protocol", "http", "port", "8080",
                "vip", "127.0.0.2", "interf", "eth0", "dataIP", "127.0.0.1");
        assertEquals(403, r.statusCode());
        assertEquals("login failed", r.body().trim());
        // dlppolicy: a wrong password does not log on
        r = post(c, "/rest/dlppolicy/login", "uid", "admin", "passwd", "not-the-password");
        assertEquals(401, r.statusCode());
        // commonlog: a setting read from intscan.ini
        r = get(c, "/rest/commonlog/log_setting/log_time_range_limit");
        assertEquals(200, r.statusCode());
        assertTrue(r.body(), r.body().contains("\"log_time_range_limit\""));
    }

    @Test
    public void haproxyMemberIsServedOnlyWithTheAuthOfItsPassword() throws Exception {
        HttpClient c = client();
        // this console registers as its own member; its port is closed, so no notify reaches it
        HttpResponse<String> r = post(c, "/rest/haproxy/register", "user", "admin", "passwd", "admin", "protocol", "http",
                "port", "1", "vip", "127.0.0.2", "interf", "eth0", "dataIP", "127.0.0.1");
        // A successful register returns the encrypted auth password as its body. The body is used
        // as the message if the status is not 200.
        assertEquals(r.body(), 200, r.statusCode());
        String date = "2026/01/01 00:00:00";
        // The auth value is derived from the decrypted password and a fixed date string. The same
        // date is sent with every call below.
        String auth = ReplicationAuth.generateAuth(ReplicationAuth.decryptAuthPass(r.body()), date);
        for (String path : new String[] {"gethaconfig", "getmemberlist", "notify", "updatehaevent", "unregister"}) {
            // Prefixing "not" makes the auth value wrong, so each of the five endpoints must
            // answer 401.
            assertEquals(path, 401, post(c, "/rest/haproxy/" + path, "date", date, "auth", "not" + auth, "result", "x").statusCode());
        }
        assertEquals(200, post(c, "/rest/haproxy/gethaconfig", "date", date, "auth", auth).statusCode());
        // With the right auth both calls answer 200, and unregister comes last to undo the
        // register above.
        assertEquals(200, post(c, "/rest/haproxy/unregister", "date", date, "auth", auth).statusCode());
    }

    @Test
    public void deployWizardGoesFromActivationToSystemTimeAndGivesNicStatus() throws Exception {
        HttpClient c = logOn();
        // Asking for the page after activation must show the system-time form, recognised by its
        // primary NTP field.
        HttpResponse<String> r = get(c, "/deploywizard/wizard.do?method=activation&page=next");
        assertEquals(200, r.statusCode());
        assertTrue(r.body(), r.body().contains("name=\"primaryNTP\""));
        r = get(c, "/deploywizard/wizard.do?method=nicstatus");
        assertEquals(200, r.statusCode());
        // The body must be a flat JSON object of string pairs, such as {"eth0":"up"}. An empty {}
        // also matches.
        assertTrue(r.body(), r.body().matches("\\{(\"[^\"]+\":\"[^\"]*\"(, )?)*\\}"));
    }

    @Test
    public void reverseProxyStepComesBackWhereThePassphraseDoesNotOpenTheKey() throws Exception {
        // Before the form post, the session steps through welcome and chooses the reverse deploy
        // method, as the wizard's own pages do.
        HttpClient c = logOn();
        get(c, "/deploywizard/wizard.do?method=welcome");
        get(c, "/deploywizard/wizard.do?method=modechoose&radioDeployMethod_hidden=reverse");
        Path dir = Files.createTempDirectory("reverseit");
        // openssl writes a self-signed certificate and its key, encrypted with the passphrase
        // "right". The process must exit with 0 before the files are posted.
        Process p = new ProcessBuilder("openssl", "req", "-x509", "-newkey", "rsa:2048", "-subj", "/CN=reverseit", "-days", "1",
                "-keyout", dir + "/key.pem", "-out", dir + "/cert.pem", "-passout", "pass:right").inheritIO().start();
        assertEquals(0, p.waitFor());
        // the reverse-proxy form as reverse.jsp posts it, HTTPS enabled
        HttpResponse<String> r = postMultipart(c, "/deploywizard/wizard.do?method=singlemode", "page", "next",
                "httplistenport", "80", "serverlist", "10.0.0.1", "enablehttps", "enabled", "httpslistenport", "443",
                "uploadmethod", "normal", "certificate", dir.resolve("cert.pem"), "key", dir.resolve("key.pem"),
                "importca_passphrase", "wrong");
        // The form sends "wrong" as the passphrase, so the key cannot be opened. The wizard
        // answers 200 with the reverse-proxy step again and upload failure code 4.
        assertEquals(200, r.statusCode());
        assertTrue(r.body(), r.body().contains("wizard: reverse proxy") && r.body().contains("Certificate upload: failed 4"));
    }

    @Test
    public void auditLogExportsAsCsvAfterLoggedChange() throws Exception {
        HttpClient c = logOn();
        // two schedule changes: the second differs from the first, so it is logged with both values
        int first = 2 + (int) (System.currentTimeMillis() / 1000 % 20);
        // first is 2 plus the current seconds modulo 20, so it runs from 2 to 21. For example, at
        // 1005 seconds it is 2 + 5 = 7, and the loop sets 7 and then 8.
        for (int freq : new int[] {first, first + 1}) {
            HttpResponse<String> r = get(c, "/servlet/com.minezo.iwss.gui.servlet.updatescheduleset"
                    + "?Pattern_Update__Pattern_frequency=" + freq + "&fromurl=/summary.jsp");
            // Each schedule update redirects instead of rendering a page.
            assertEquals(302, r.statusCode());
        }

        HttpResponse<String> r = get(c, "/servlet/com.minezo.iwss.gui.servlet.exportauditlog"
                + "?timetype=fixed&dateop=today&user_name_list=admin&sortby=date");
        assertEquals(200, r.statusCode());
        // The export comes as an attachment whose name contains auditlog.csv.
        assertTrue(r.headers().firstValue("Content-Disposition").orElse("").contains("auditlog.csv"));
        // For the trace above, the line must end with "[Pattern-Update] Pattern_frequency=8(7)":
        // the new value, then the previous one in brackets.
        String change = "[Pattern-Update] Pattern_frequency=" + (first + 1) + "(" + first + ")";
        boolean found = false;
        // The byte order mark is removed before splitting so it cannot sit in front of the first
        // line. Any line by admin that ends with the change sets found.
        for (String line : r.body().replace("\uFEFF", "").split("\n")) {
            found |= line.startsWith("admin,") && line.trim().endsWith(change);
        }
        assertTrue(r.body(), found);
    }
}
