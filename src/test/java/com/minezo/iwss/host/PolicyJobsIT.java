/*
 * Drives the console's policy, account, category, replication and log-on servlets over HTTP, and
 * checks each effect by reading back the JSP page that shows it; one test instead runs a
 * command-line program and captures its standard output. The tests that need a session get it from
 * logOn, and waitForConsole runs once before the first test. Names built from the current time
 * keep the policies and accounts of separate runs apart. Tests that switch a global setting on put
 * it back in a finally block.
 */
package com.minezo.iwss.host;

import static com.minezo.iwss.host.ConsoleClient.client;
import static com.minezo.iwss.host.ConsoleClient.get;
import static com.minezo.iwss.host.ConsoleClient.landOn;
import static com.minezo.iwss.host.ConsoleClient.location;
import static com.minezo.iwss.host.ConsoleClient.logOn;
import static com.minezo.iwss.host.ConsoleClient.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.minezo.iwss.deploywizard.SystemTimeUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Policy, account and log-on jobs through HTTP against the console that `mvn verify` starts (as
 * ConsoleIT), and a command-line program on the settings tree that the start puts in place.
 */
public class PolicyJobsIT {

    /**
     * Prefix of every servlet URL; the servlet's short name, such as addpolicy, is appended to it.
     */
    private static final String SERVLET_PATH = "/servlet/com.minezo.iwss.gui.servlet.";

    /**
     * Runs ConsoleClient.waitForConsole once, before any test of the class sends a request.
     */
    @BeforeClass
    public static void waitForConsole() throws Exception {
        ConsoleClient.waitForConsole();
    }

    /** The value that a policy's rule page shows for a rule key. */
    private static String shown(HttpClient c, int pid, String key) throws Exception {
        // Captures the value attribute of the first input named key on the policy's rule page. The
        // key goes into the pattern unquoted, which works for plain keys such as worktime8 or
        // time_quota.
        Matcher m = Pattern.compile("name=\"" + key + "\" value=\"([^\"]*)\"").matcher(get(c, "/urlf_policy_rule.jsp?policyid=" + pid).body());
        // Null when the page has no such input, so an assertEquals against it fails instead of
        // throwing.
        return m.find() ? m.group(1) : null;
    }

    @Test
    public void urlFilterPolicyKeepsItsAccountOnceAndStoresTickedCategories() throws Exception {
        HttpClient c = logOn();
        // The millisecond suffix keeps this run's policy apart from those of earlier runs, since
        // the test deletes nothing.
        String name = "jobsit" + System.currentTimeMillis();
        // The list is opened with policyid -2, the same id that the addpolicy form below posts.
        assertEquals(200, get(c, "/urlf_policy_list.jsp?policyid=-2").statusCode());
        HttpResponse<String> r = post(c, SERVLET_PATH + "addpolicy", "policyid", "-2", "step", "1", "policyname", name,
                "entitytype", "4", "entityname", "10.9.8.7");
        assertEquals("/urlf_policy_list.jsp", location(r));
        // The new policy's id comes from its list row: a link whose text is a number, followed by
        // a cell that starts with the name. The name is letters and digits, so it is safe inside
        // the pattern.
        Matcher m = Pattern.compile("policyid=(\\d+)\">\\d+</a></td><td>" + name).matcher(get(c, "/urlf_policy_list.jsp").body());
        assertTrue(m.find());
        int pid = Integer.parseInt(m.group(1));
        String page = get(c, "/urlf_policy_account.jsp?policyid=" + pid).body();
        assertEquals(page, 2, page.split("10\\.9\\.8\\.7;").length);
        // updatepolicy: categories 4, 8 and 9 blocked in work time
        post(c, SERVLET_PATH + "updatepolicy", "policyop", "updateurlfrule", "policyid", "" + pid, "policyname", name, "isenable", "1",
                "notes", "", "worktime", "4", "worktime", "8", "worktime", "9");
        // The three worktime values are one repeated parameter. Ticked category 8 then shows 2,
        // and category 7, which was not posted, shows 0.
        assertEquals("2", shown(c, pid, "worktime8"));
        assertEquals("0", shown(c, pid, "worktime7"));
        // updateurlfpolicy: the ticked categories block, the time quota stays
        post(c, SERVLET_PATH + "updateurlfpolicy", "policyop", "updateurlfrule", "policyid", "" + pid, "step", "2", "policyname", name,
                "isenable", "1", "notes", "", "time_quota_value", "30", "time_quota_unit", "minutes",
                "work_checks", "13", "leisure_checks", "14");
        // After this save, categories named only in work_checks and leisure_checks show 2, while
        // category 8 from the earlier save is back to 0, so this save replaces the ticks rather
        // than adding to them.
        assertEquals("2", shown(c, pid, "worktime13"));
        assertEquals("2", shown(c, pid, "leisuretime14"));
        assertEquals("0", shown(c, pid, "worktime8"));
        // The quota value 30 with the unit minutes is shown as 30m.
        assertEquals("30m", shown(c, pid, "time_quota"));
    }

    @Test
    public void policyWithAnUnresolvableAddressIsNotSavedWithoutIt() throws Exception {
        HttpClient c = logOn();
        String name = "jobsit" + System.currentTimeMillis();
        get(c, "/urlf_policy_list.jsp?policyid=-2");
        post(c, SERVLET_PATH + "addpolicy", "policyid", "-2", "step", "1", "policyname", name,
                "entitytype", "4", "entityname", "10.9.8.300");
        String list = get(c, "/urlf_policy_list.jsp").body();
        // The name closing the cell matches only a row for this exact policy.
        assertFalse(list, list.contains("</a></td><td>" + name + "</td>"));
    }

    @Test
    public void globalUrlFilterCategoriesAreStored() throws Exception {
        HttpClient c = logOn();
        try {
            // Ticks category 13 for work time and 14 for leisure time, with the switch and its
            // prior value both x.
            post(c, SERVLET_PATH + "urlfilteringset", "enabled", "x", "oldenabled", "x", "worktime", "13", "leisuretime", "14");
            String page = get(c, "/urlfiltering.jsp").body();
            assertTrue(page, page.contains("name=\"worktime\" value=\"13\" checked"));
            assertTrue(page, page.contains("name=\"leisuretime\" value=\"14\" checked"));
        } finally {
            // Posted with no categories, so that 13 and 14 do not stay ticked on urlfiltering.jsp
            // for later tests.
            post(c, SERVLET_PATH + "urlfilteringset", "enabled", "x", "oldenabled", "x");
        }
    }

    @Test
    public void urlFilteringFormWithoutDaemonActionLandsOnItsPage() throws Exception {
        HttpClient c = logOn();
        // An empty daemonaction must still lead back to urlfiltering.jsp, the page that landOn is
        // given.
        landOn(c, post(c, SERVLET_PATH + "urlfilteringset", "enabled", "x", "oldenabled", "x", "daemonaction", ""), "/urlfiltering.jsp");
    }

    @Test
    public void accountIsDeletedAndEmptyVendorIdIsSkipped() throws Exception {
        HttpClient c = logOn();
        String name = "jobsit" + System.currentTimeMillis();
        // The returned role id is needed again by the delete form below.
        String roleId = ConsoleClient.addAccountWithNoRights(c, name);
        assertTrue(get(c, "/login_accounts.jsp").body().contains("<td>" + name + "</td>"));
        post(c, SERVLET_PATH + "updateaccountadministration", "accountop", "delete", "accounttype", "0", "accountname", name,
                "roleid", roleId, "description", "");
        assertFalse(get(c, "/login_accounts.jsp").body().contains("<td>" + name + "</td>"));
        // urlfcatset: the empty vendor fields of the form map to no vendor category
        post(c, SERVLET_PATH + "urlfcatset", "trendid", "13", "vendorid", "113", "vendorid", "", "vendorid", "");
        // Only the row pairing 13 with 113 may appear; a row pairing 13 with 0 would mean an empty
        // vendorid was stored.
        String page = get(c, "/urlf_category_set.jsp").body();
        assertTrue(page, page.contains("<tr><td>13</td><td>113</td>"));
        assertFalse(page, page.contains("<tr><td>13</td><td>0</td>"));
    }

    @Test
    public void builtInAdminRegistersAsReplicationReceiver() throws Exception {
        HttpClient c = logOn();
        // Makes this console a replication source before register is called; the finally block
        // unsets it again.
        post(c, SERVLET_PATH + "ReplicationSet", "op", "setsource");
        try {
            // client() carries no session, so only the posted user and passwd decide: admin/admin
            // is expected to give 200 and a wrong password 403.
            HttpResponse<String> r = post(client(), "/rest/replication/register", "user", "admin", "passwd", "admin",
                    "protocol", "http", "port", "8080");
            assertEquals(r.body(), 200, r.statusCode());
            r = post(client(), "/rest/replication/register", "user", "admin", "passwd", "wrong", "protocol", "http", "port", "8080");
            assertEquals(403, r.statusCode());
        } finally {
            post(c, SERVLET_PATH + "ReplicationSet", "op", "unset");
        }
    }

    @Test
    public void logOnsGiveReportFacetSettingsAndActivationAnswer() throws Exception {
        // the report log-on form: the first submit passes (no report named, so the error page)
        HttpResponse<String> r = post(client(), SERVLET_PATH + "showreport", "uid", "admin", "passwd", "admin");
        assertEquals("/report_error.jsp?noreport", location(r));
        // a console log-on: the log query facet settings of the session's account
        HttpClient c = logOn();
        // Only a facet_config key in the answer is required for the did given.
        r = get(c, "/rest/commonlog/get_facetconfig?did=jobsit");
        assertEquals(r.body(), 200, r.statusCode());
        assertTrue(r.body(), r.body().contains("\"facet_config\""));
        // the wizard's activation page: the registration refuses the code
        r = post(c, "/deploywizard/wizard.do", "method", "activation", "page", "ajax", "product", "IWSS", "value", "AB-CD");
        // The trimmed answer -1 is what the test expects when the code AB-CD is refused.
        assertEquals("-1", r.body().trim());
    }

    @Test
    public void systemTimeUtilPrintsMessageTexts() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // System.out is swapped for a UTF-8 buffer and restored in finally, even when main throws,
        // so later output goes to the real stream again.
        PrintStream saved = System.out;
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            SystemTimeUtil.main(new String[0]);
        } finally {
            System.setOut(saved);
        }
        // Only the start of the output is fixed: the first line must pair key 30m with the text 30
        // minutes.
        assertTrue(out.toString("UTF-8"), out.toString("UTF-8").startsWith("Key: 30m; Value: 30 minutes\n"));
    }
}
