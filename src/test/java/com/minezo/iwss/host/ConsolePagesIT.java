package com.minezo.iwss.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The pages that the servlets and Struts actions send the browser to, through HTTP against the
 * console that `mvn verify` starts (as ConsoleIT): each job posts its page's form in a logged-on
 * session and lands on its page with the result shown.
 */
public class ConsolePagesIT {

    private static final String BASE = System.getProperty("console.url", "http://127.0.0.1:8080");
    private static final String S = "/servlet/com.minezo.iwss.gui.servlet.";

    @BeforeClass
    public static void waitForConsole() throws Exception {
        long end = System.currentTimeMillis() + 180_000;
        while (true) {
            try {
                if (get(client(), "/logon.jsp").statusCode() == 200) {
                    return;
                }
            } catch (IOException notYet) {
                // the console is still starting
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the console does not answer at " + BASE);
            }
            Thread.sleep(1000);
        }
    }

    private static HttpClient client() {
        return HttpClient.newBuilder().cookieHandler(new CookieManager())
                .followRedirects(HttpClient.Redirect.NEVER).connectTimeout(Duration.ofSeconds(10)).build();
    }

    private static HttpResponse<String> get(HttpClient c, String path) throws IOException, InterruptedException {
        return c.send(HttpRequest.newBuilder(URI.create(BASE + path)).timeout(Duration.ofSeconds(60)).build(),
                HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
    }

    private static HttpResponse<String> post(HttpClient c, String path, String... form)
            throws IOException, InterruptedException {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(body.length() == 0 ? "" : "&").append(form[i]).append('=')
                    .append(URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
        }
        return c.send(HttpRequest.newBuilder(URI.create(BASE + path)).timeout(Duration.ofSeconds(60))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build(),
                HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
    }

    /** Where a redirect goes, as a path on the console. */
    private static String location(HttpResponse<?> r) {
        String l = r.headers().firstValue("Location").orElse("");
        return l.startsWith(BASE) ? l.substring(BASE.length()) : l;
    }

    private static HttpClient logOn() throws Exception {
        HttpClient c = client();
        HttpResponse<String> r = post(c, "/uilogonsubmit.jsp", "uid", "admin", "passwd", "admin");
        assertTrue(location(r), location(r).endsWith("/summary.jsp"));
        return c;
    }

    /** Follows the redirect that a job answers with and returns the page it lands on. */
    private static String landOn(HttpClient c, HttpResponse<String> job, String page) throws Exception {
        assertEquals(job.body(), 302, job.statusCode());
        assertTrue(location(job), location(job).startsWith(page));
        HttpResponse<String> r = get(c, location(job));
        assertEquals(r.body(), 200, r.statusCode());
        return r.body();
    }

    @Test
    public void policyServletSavesNewPolicyShownInItsList() throws Exception {
        HttpClient c = logOn();
        String name = "pagesit" + System.currentTimeMillis();
        assertEquals(200, get(c, "/im_p2p_policy_list.jsp?policyid=-2").statusCode());
        String page = landOn(c, post(c, S + "updateimp2ppolicy", "policyop", "savenewimp2p", "policyid", "-2",
                "step", "1", "policyname", name, "isenable", "1", "entitytype", "4", "entityname", "10.1.2.3",
                "notes", "added by a test"), "/im_p2p_policy_list.jsp?confirm_status=1");
        assertTrue(page, page.contains("confirm_status = 1"));
        Matcher m = Pattern.compile("policyid=(\\d+)\">\\d+</a></td><td>" + name).matcher(page);
        assertTrue(page, m.find());
        // the policy page shows what was saved: its account
        page = get(c, "/im_p2p_policy_account.jsp?policyid=" + m.group(1)).body();
        assertTrue(page, page.contains("10.1.2.3"));
    }

    @Test
    public void systemSettingsServletChangesReplicationRole() throws Exception {
        HttpClient c = logOn();
        String page = landOn(c, post(c, S + "ReplicationSet", "op", "setsource"), "/replication_config.jsp?errorCode=0");
        assertTrue(page, page.contains("2 receiver): 1,"));
        page = landOn(c, post(c, S + "ReplicationSet", "op", "unset"), "/replication_config.jsp?errorCode=0");
        assertTrue(page, page.contains("errorCode = 0"));
        assertTrue(page, page.contains("2 receiver): 0,"));
    }

    @Test
    public void listServletAddsAndDeletesScheduledTime() throws Exception {
        HttpClient c = logOn();
        String name = "pagesit" + System.currentTimeMillis();
        String page = landOn(c, post(c, S + "timeperiodset", "op", "add", "periodid", "-1", "periodname", name,
                "periodtime", "1:08:00-12:00", "description", "test period", "reload", "no"), "/scheduled_times.jsp");
        Matcher m = Pattern.compile("name=\"periodname_(\\d+)\" value=\"" + name + "\"").matcher(page);
        assertTrue(page, m.find());
        page = landOn(c, post(c, S + "timeperiodset", "op", "delete", "periodid", m.group(1),
                "periodname_" + m.group(1), name), "/scheduled_times.jsp");
        assertFalse(page, page.contains(name));
    }

    @Test
    public void reportSettingsServletSavesKeptReports() throws Exception {
        HttpClient c = logOn();
        Matcher m = Pattern.compile("name=\"setting__daily_kept\" value=\"(\\d*)\"")
                .matcher(get(c, "/dailyreportset.jsp").body());
        assertTrue(m.find());
        String before = m.group(1);
        String kept = "7".equals(before) ? "8" : "7";
        String page = landOn(c, post(c, S + "reportsetting", "op", "dailyset", "fromurl", "/dailyreportset.jsp",
                "setting__daily_kept", kept), "/dailyreportset.jsp");
        assertTrue(page, page.contains("name=\"setting__daily_kept\" value=\"" + kept + "\""));
        landOn(c, post(c, S + "reportsetting", "op", "dailyset", "fromurl", "/dailyreportset.jsp",
                "setting__daily_kept", before), "/dailyreportset.jsp");
    }

    @Test
    public void strutsActionSavesContentCacheAndShowsItsPage() throws Exception {
        HttpClient c = logOn();
        HttpResponse<String> r = post(c, "/httpconfig/ss.do", "method", "processRequest", "actionType", "save",
                "cache_space_setting", "2048", "minumsize", "0", "minumselect", "KB", "maxnumsize", "4",
                "maxnumselect", "MB");
        String page = landOn(c, r, "/httpconfig/ss.do?method=loadConfig");
        assertTrue(page, page.contains("<h1>Content cache</h1>"));
        assertTrue(page, page.contains("enable_content_cache: false"));
    }
}
