/*
 * Posts the forms of console pages to their servlets and Struts actions in a logged-on session and
 * checks the page each post lands on. Most tests follow one path: logOn(), post a form, hand the
 * response and the expected page to landOn, then search the returned body. A regular expression
 * often picks an id out of that body for the next request. Names built from the clock keep new
 * records apart from those of earlier runs. The replication role and the kept-report count are set
 * back, and the scheduled time and the compliance template are deleted again.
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

    /**
     * Prefix of every servlet path; the servlet's class name is appended to it.
     */
    private static final String SERVLET_PATH = "/servlet/com.minezo.iwss.gui.servlet.";

    @BeforeClass
    public static void waitForConsole() throws Exception {
        ConsoleClient.waitForConsole();
    }

    @Test
    public void policyServletSavesNewPolicyShownInItsList() throws Exception {
        HttpClient c = logOn();
        // The millisecond suffix gives a policy name that earlier runs did not use.
        String name = "pagesit" + System.currentTimeMillis();
        // The list page is opened with policyid -2, the id the post below also uses for a new
        // policy, before the new-policy form is posted.
        assertEquals(200, get(c, "/im_p2p_policy_list.jsp?policyid=-2").statusCode());
        String page = landOn(c, post(c, SERVLET_PATH + "updateimp2ppolicy", "policyop", "savenewimp2p", "policyid", "-2",
                "step", "1", "policyname", name, "isenable", "1", "entitytype", "4", "entityname", "10.1.2.3",
                "notes", "added by a test"), "/im_p2p_policy_list.jsp?confirm_status=1");
        // The list that the save lands on must show confirm_status 1.
        assertTrue(page, page.contains("confirm_status = 1"));
        // Finds the new row: a link carrying the policy id, a numeric link text, then the policy
        // name in the next cell. Group 1 is the id.
        Matcher m = Pattern.compile("policyid=(\\d+)\">\\d+</a></td><td>" + name).matcher(page);
        assertTrue(page, m.find());
        // the policy page shows what was saved: its account
        page = get(c, "/im_p2p_policy_account.jsp?policyid=" + m.group(1)).body();
        assertTrue(page, page.contains("10.1.2.3"));
        // a type whose new policy stores the rule rows it read from the global policy
        assertEquals(200, get(c, "/httpsdecrypt_policy_list.jsp?policyid=-2").statusCode());
        // Same flow for HTTPS decryption policies, with a different entity address so the account
        // check cannot match the first policy.
        page = landOn(c, post(c, SERVLET_PATH + "updatehttpsdecryptsectionpolicy", "policyop", "savenewurlf", "policyid", "-2",
                "step", "1", "policyname", name, "isenable", "1", "entitytype", "4", "entityname", "10.1.2.4"),
                "/httpsdecrypt_policy_list.jsp?confirm_status=1");
        m = Pattern.compile("policyid=(\\d+)\">\\d+</a></td><td>" + name).matcher(page);
        assertTrue(page, m.find());
        page = get(c, "/httpsdecrypt_policy_account.jsp?policyid=" + m.group(1)).body();
        // The account page must show the new address and a worktime1 field with the value 0.
        assertTrue(page, page.contains("10.1.2.4") && page.contains("name=\"worktime1\" value=\"0\""));
    }

    @Test
    public void systemSettingsServletChangesReplicationRole() throws Exception {
        HttpClient c = logOn();
        // setsource lands on the replication page with error code 0, and the role line shows 1.
        String page = landOn(c, post(c, SERVLET_PATH + "ReplicationSet", "op", "setsource"), "/replication_config.jsp?errorCode=0");
        assertTrue(page, page.contains("2 receiver): 1,"));
        // unset sets the role back to 0. That is the role ConsoleIT relies on when its replication
        // register expects 400.
        page = landOn(c, post(c, SERVLET_PATH + "ReplicationSet", "op", "unset"), "/replication_config.jsp?errorCode=0");
        assertTrue(page, page.contains("errorCode = 0"));
        assertTrue(page, page.contains("2 receiver): 0,"));
    }

    @Test
    public void replicationAndClusterServletsReturnOnlyToConsolePages() throws Exception {
        HttpClient c = logOn();
        String servlet = SERVLET_PATH + "ManageConfigurationReplicate?fromurl=";
        // A console path in fromurl comes back unchanged as the redirect target. An absolute URL
        // to another host is replaced: ManageConfigurationReplicate sends "/" and
        // ClusterManagement an empty location.
        assertEquals("/replication_config.jsp", location(get(c, servlet + "/replication_config.jsp")));
        assertEquals("/", location(get(c, servlet + "http://example.com/")));
        assertEquals("/summary.jsp", location(get(c, SERVLET_PATH + "ClusterManagement?dest_url=/summary.jsp")));
        assertEquals("", location(get(c, SERVLET_PATH + "ClusterManagement?dest_url=http://example.com/")));
    }

    @Test
    public void listServletAddsAndDeletesScheduledTime() throws Exception {
        HttpClient c = logOn();
        String name = "pagesit" + System.currentTimeMillis();
        // periodid -1 asks for a new period, and reload is no.
        String page = landOn(c, post(c, SERVLET_PATH + "timeperiodset", "op", "add", "periodid", "-1", "periodname", name,
                "periodtime", "1:08:00-12:00", "description", "test period", "reload", "no"), "/scheduled_times.jsp");
        // The new period's id is read from the name of the input that holds its name,
        // periodname_<id>.
        Matcher m = Pattern.compile("name=\"periodname_(\\d+)\" value=\"" + name + "\"").matcher(page);
        assertTrue(page, m.find());
        // The delete posts that id together with the periodname_<id> field, as the list form does.
        // The page afterwards must no longer contain the name.
        page = landOn(c, post(c, SERVLET_PATH + "timeperiodset", "op", "delete", "periodid", m.group(1),
                "periodname_" + m.group(1), name), "/scheduled_times.jsp");
        assertFalse(page, page.contains(name));
    }

    @Test
    public void reportSettingsServletSavesKeptReports() throws Exception {
        HttpClient c = logOn();
        // Reads the current daily kept count from the form. The captured group may be empty.
        Matcher m = Pattern.compile("name=\"setting__daily_kept\" value=\"(\\d*)\"")
                .matcher(get(c, "/dailyreportset.jsp").body());
        assertTrue(m.find());
        String before = m.group(1);
        // Always picks a value other than the current one. "7" becomes "8", and anything else,
        // including an empty value, becomes "7".
        String kept = "7".equals(before) ? "8" : "7";
        String page = landOn(c, post(c, SERVLET_PATH + "reportsetting", "op", "dailyset", "fromurl", "/dailyreportset.jsp",
                "setting__daily_kept", kept), "/dailyreportset.jsp");
        assertTrue(page, page.contains("name=\"setting__daily_kept\" value=\"" + kept + "\""));
        // Posts the earlier value again, so the setting is left as the test found it.
        landOn(c, post(c, SERVLET_PATH + "reportsetting", "op", "dailyset", "fromurl", "/dailyreportset.jsp",
                "setting__daily_kept", before), "/dailyreportset.jsp");
    }

    @Test
    public void uploadServletKeepsLogoWhenUploadIsNoImage() throws Exception {
        HttpClient c = logOn();
        Path dir = Files.createTempDirectory("pagesit");
        // The first upload posts ten bytes as logo.png and the second posts plain text as
        // logo2.png. landOn is given fromUpload=yes for the first and fromUpload=no for the
        // second.
        String page = landOn(c, postMultipart(c, SERVLET_PATH + "CaptivePortalUpload?action=upload", "file", Files.write(dir.resolve("logo.png"),
                new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0})), "/http_config_captive_portal.jsp?fromUpload=yes");
        // Neither page may show the uploaded-logo line with nothing after it.
        assertFalse(page, page.contains("logo uploaded: </p>"));
        page = landOn(c, postMultipart(c, SERVLET_PATH + "CaptivePortalUpload?action=upload", "file", Files.write(dir.resolve("logo2.png"),
                "no image".getBytes(StandardCharsets.UTF_8))), "/http_config_captive_portal.jsp?fromUpload=no");
        assertFalse(page, page.contains("logo uploaded: </p>"));
    }

    @Test
    public void strutsActionSavesContentCacheAndShowsItsPage() throws Exception {
        HttpClient c = logOn();
        // Saves the content-cache form: 2048 cache space, a 0 KB minimum and a 4 MB maximum. No
        // enable field is sent, and the page loaded after the save shows the cache disabled.
        HttpResponse<String> r = post(c, "/httpconfig/ss.do", "method", "processRequest", "actionType", "save",
                "cache_space_setting", "2048", "minumsize", "0", "minumselect", "KB", "maxnumsize", "4",
                "maxnumselect", "MB");
        String page = landOn(c, r, "/httpconfig/ss.do?method=loadConfig");
        assertTrue(page, page.contains("<h1>Content cache</h1>"));
        assertTrue(page, page.contains("enable_content_cache: false"));
    }

    @Test
    public void strutsActionSavesComplianceTemplateFromItsPage() throws Exception {
        HttpClient c = logOn();
        // the entities that a rule can name come in with an imported file
        String xml = "<SAPolicy localization_language=\"en_US\"><entity name=\"it_entity\" display_name=\"IT entity\""
                + " description=\"\" pre-defined=\"false\"/></SAPolicy>";
        // The imported file holds one entity that is not predefined, and the import must redirect
        // to the template list.
        HttpResponse<String> r = postMultipart(c, "/compliance_templates_import.do", "importFile",
                Files.write(Files.createTempDirectory("pagesit").resolve("dlp.xml"), xml.getBytes(StandardCharsets.UTF_8)));
        assertTrue(location(r), location(r).startsWith("/compliance_templates_init.do"));
        String page = get(c, "/compliance_templates_initAdd.do").body();
        // The page for adding a template then offers that entity as option P:it_entity(1).
        assertTrue(page, page.contains("<option value=\"P:it_entity(1)\">Entity: IT entity</option>"));

        // nanoTime keeps the template name apart from those of earlier runs.
        String name = "IT template " + System.nanoTime();
        // Saves a template whose content is that entity, with relation SKIP and an empty
        // description.
        landOn(c, post(c, "/compliance_templates_edit.do", "TemplateName", name, "TemplateDescription", "",
                "lstContent", "P:it_entity(1)", "lstSelectedRelation", "SKIP"), "/compliance_templates_init.do");
        // A page size of 1000 lists the templates on one page, so the search does not depend on
        // which page the new one falls on.
        page = post(c, "/compliance_templates_pageSize.do", "numPerPage", "1000").body();
        assertTrue(page, page.contains("<td>" + name + "</td>"));
        // Deletes by name and reloads the list, then checks at the same page size that the row is
        // gone.
        post(c, "/compliance_templates_delete.do", "selectedTemplates", name);
        get(c, "/compliance_templates_init.do");
        page = post(c, "/compliance_templates_pageSize.do", "numPerPage", "1000").body();
        assertFalse(page, page.contains("<td>" + name + "</td>"));
    }
}
