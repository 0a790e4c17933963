/*
 * Logs on to the console, generates real-time and scheduled reports, and follows their HTML, PDF
 * and CSV links. It also opens the log, audit, license, patch and diagnostic pages, and lists,
 * downloads and deletes a core dump file. The files the tests need under the work path are either
 * written through write or added to made directly, and removeMadeFiles deletes them after the last
 * test. Files that already existed are overwritten but not recorded, so they stay. link takes each
 * download URL from the page the console generated, so the tests follow the console's own links.
 */
package com.minezo.iwss.host;

import static com.minezo.iwss.host.ConsoleClient.bytes;
import static com.minezo.iwss.host.ConsoleClient.client;
import static com.minezo.iwss.host.ConsoleClient.get;
import static com.minezo.iwss.host.ConsoleClient.location;
import static com.minezo.iwss.host.ConsoleClient.logOn;
import static com.minezo.iwss.host.ConsoleClient.post;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The pages that drive the report, log, license, patch and diagnostic classes, through HTTP against
 * the console that `mvn verify` starts (as ConsoleIT): reports generated for a period and opened as
 * HTML, PDF and CSV; a log page and its export; the audit log page; the license, patch list,
 * diagnostic and core dump pages.
 */
public class ReportPagesIT {

    /**
     * Prefix of every servlet URL; the servlet's short name is appended to it.
     */
    private static final String SERVLET_PATH = "/servlet/com.minezo.iwss.gui.servlet.";
    /** The console's work path, as its native stand-in takes it. */
    private static final Path WP = Paths.get(System.getProperty("iwss.workpath", "/etc/iscan/"));
    /**
     * Static because JUnit makes a new instance for each test, while the list must reach the
     * class-level cleanup.
     */
    private static final List<Path> made = new ArrayList<>();

    @BeforeClass
    public static void waitForConsole() throws Exception {
        ConsoleClient.waitForConsole();
    }

    @AfterClass
    public static void removeMadeFiles() throws IOException {
        for (Path p : made) {
            // deleteIfExists raises no error for a file that is already gone, such as the dump the
            // console deletes in the last test.
            Files.deleteIfExists(p);
        }
    }

    /** The href of the page's link with this text, unescaped. */
    private static String link(String page, String text) {
        // The text is inserted into the pattern unescaped, and the first matching link wins. When
        // there is none, the assert fails with the whole page as its message.
        Matcher m = Pattern.compile("<a href=\"([^\"]*)\">" + text + "</a>").matcher(page);
        assertTrue(page, m.find());
        // Undoes the HTML escape, so that a?x=1&amp;y=2 becomes a?x=1&y=2 and the parameters are
        // sent separately.
        return m.group(1).replace("&amp;", "&");
    }

    private static void write(Path p, String text) throws IOException {
        Files.createDirectories(p.getParent());
        // Only files created here are recorded; a file that existed before is overwritten but
        // survives the class.
        if (!Files.exists(p)) {
            made.add(p);
        }
        Files.write(p, text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void reportForAPeriodOpensAsHtmlPdfAndCsv() throws Exception {
        HttpClient c = logOn();
        // real-time: the last 7 days, from realtime_reportset.jsp's form, exported by exportreport
        assertTrue(get(c, "/realtime_reportset.jsp").body().contains("template__Most_violations_by_user"));
        // Two template sections set to yes lead to the "2 reports." that is expected; the count of
        // 10 belongs to the violations section.
        HttpResponse<String> r = post(c, "/generate_report.jsp", "op", "realtime_report", "timeperiodtype", "fixed",
                "timeperiod", "last7", "reportby", "alluser", "template__charttype", "bar",
                "template__Most_violations_by_user", "yes", "template__n_Most_violations_by_user", "10",
                "template__Daily_traffic_report", "yes");
        assertEquals(200, r.statusCode());
        assertTrue(r.body(), r.body().contains("2 reports."));
        HttpResponse<byte[]> pdf = bytes(c, link(r.body(), "PDF"));
        assertEquals("application/pdf", pdf.headers().firstValue("Content-Type").orElse(""));
        // ISO-8859-1 maps each byte to one char, so the %PDF- signature can be checked on binary
        // content without decoding errors.
        assertTrue(new String(pdf.body(), StandardCharsets.ISO_8859_1).startsWith("%PDF-"));
        String csv = get(c, link(r.body(), "CSV")).body();
        // The CSV must contain a line whose last field is admin.
        assertTrue(csv, csv.contains(",admin\n"));

        // scheduled: a daily profile, run with the schedule's password; others get the report error page
        Path secret = WP.resolve("prd.passwd");
        // The schedule password file is created only when it is missing; an existing one is read
        // and kept.
        if (!Files.exists(secret)) {
            write(secret, "it-" + System.nanoTime() + "\n");
        }
        // Only the first line is used as the password.
        String password = Files.readAllLines(secret).get(0);
        write(WP.resolve("report/templates/report_template_ittmpl.ini"),
                "[template]\nreportby=alluser\ncharttype=bar\nMost_violations_by_user=yes\nn_Most_violations_by_user=10\n");
        // The profile's template_base64 value, ittmpl, is the suffix of the template file written
        // just above, and the profile names the report ITreport.
        write(WP.resolve("report/profiles/report_daily_itprofile.ini"), "[profile]\nname=ITreport\ntemplate_base64=ittmpl\n");
        // A client with no session, so that only securepassword authorises the scheduled runs.
        HttpClient anyone = client();
        r = get(anyone, "/generate_report.jsp?type=daily&reportini=report_daily_itprofile.ini&securepassword=wrong");
        assertTrue(location(r), location(r).endsWith("/report_error.jsp?wrongreport"));
        // The password is URL-encoded because a file that already existed may hold any characters.
        r = get(anyone, "/generate_report.jsp?type=daily&reportini=report_daily_itprofile.ini&securepassword="
                + URLEncoder.encode(password, StandardCharsets.UTF_8));
        assertEquals(200, r.statusCode());
        String scheduled = r.body();
        assertTrue(scheduled, scheduled.contains("1 reports."));
        String html = link(scheduled, "HTML");
        // The HTML link carries reportpath with its slash encoded as %2F, a daily/report. prefix
        // and the profile name.
        assertTrue(html, html.contains("reportpath=daily%2Freport.") && html.contains(".ITreport"));
        r = get(c, html);
        // Opening it gives a 302 whose target path is a report.htm under /report/daily/.
        assertEquals(302, r.statusCode());
        String reportUrl = URI.create(location(r)).getPath();
        assertTrue(reportUrl, reportUrl.startsWith("/report/daily/report.") && reportUrl.endsWith("/report.htm"));
        assertTrue(get(c, reportUrl).body().contains("Most violations by user"));
        pdf = bytes(c, link(scheduled, "PDF"));
        assertTrue(new String(pdf.body(), StandardCharsets.ISO_8859_1).startsWith("%PDF-"));
        assertTrue(get(c, link(scheduled, "CSV")).body().contains("Report Highlights"));
        // specific groups, one given as an address with its mask
        write(WP.resolve("report/templates/report_template_itgroups.ini"), "[template]\nreportby=specificgroups\n"
                + "reportby_value=7:10.1.2.0/255.255.255.0\ncharttype=bar\nMost_violations_by_user=yes\n");
        write(WP.resolve("report/profiles/report_daily_itgroups.ini"), "[profile]\nname=ITgroups\ntemplate_base64=itgroups\n");
        // Runs the group profile with the same password; exactly one report is expected.
        r = get(anyone, "/generate_report.jsp?type=daily&reportini=report_daily_itgroups.ini&securepassword="
                + URLEncoder.encode(password, StandardCharsets.UTF_8));
        assertTrue(r.body(), r.body().contains("1 reports."));
        // a path out of the report directory is refused
        r = get(c, SERVLET_PATH + "showreport?reportpath=..%2F..%2Fetc&reportname=x&format=csv");
        assertTrue(location(r), location(r).endsWith("/report_error.jsp?nonexistreport"));
    }

    @Test
    public void botReportCsvHasNoHttpInspectionTitle() throws Exception {
        HttpClient c = logOn();
        // A single template section, the detected bots, so "1 reports." is expected.
        HttpResponse<String> r = post(c, "/generate_report.jsp", "op", "realtime_report", "timeperiodtype", "fixed",
                "timeperiod", "last7", "reportby", "alluser", "template__charttype", "bar",
                "template__Most_detected_bots", "yes", "template__n_Most_detected_bots", "10");
        assertTrue(r.body(), r.body().contains("1 reports."));
        String csv = get(c, link(r.body(), "CSV")).body();
        assertFalse(csv, csv.contains("Http Inspection"));
    }

    @Test
    public void logPageShowsThePeriodsRowsAndExportsThem() throws Exception {
        HttpClient c = logOn();
        // Shared by the page and the export, so that both cover virus logs from 1 January 2026,
        // 00:00, to 31 January, hour 23.
        String[] period = {"logtype", "virus", "timetype", "range", "syear", "2026", "smonth", "1", "sday", "1",
                "shour", "0", "eyear", "2026", "emonth", "1", "eday", "31", "ehour", "23", "sortby", "Date"};
        HttpResponse<String> r = post(c, "/show_viruslog.jsp", period);
        assertEquals(200, r.statusCode());
        // No rows are expected, and the page must state the period's start as Thu Jan 01 00:00:00.
        assertTrue(r.body(), r.body().contains("0 rows from Thu Jan 01 00:00:00"));
        r = post(c, SERVLET_PATH + "exportlog", period);
        assertEquals(200, r.statusCode());
        assertTrue(r.headers().firstValue("Content-Disposition").orElse("").contains("viruslog.csv"));
        // the byte order mark and the closing blank line, all of them sent
        assertEquals("\uFEFF\n", r.body());
    }

    @Test
    public void logQueryPageListsThePeriodsNamesAndGoesToItsLogPage() throws Exception {
        HttpClient c = logOn();
        // A fixed period with dateop 7; the answer must post to show_viruslog.jsp and keep option
        // 7 selected.
        HttpResponse<String> r = post(c, "/viruslogset.jsp", "logtype", "virus", "timetype", "fixed", "dateop", "7",
                "sortby", "Virus");
        assertEquals(200, r.statusCode());
        assertTrue(r.body(), r.body().contains("action=\"/show_viruslog.jsp\"") && r.body().contains("0 in the period")
                && r.body().contains("<option value=\"7\" selected>"));
    }

    @Test
    public void licensePatchListAndDiagnosticPagesOpen() throws Exception {
        HttpClient c = logOn();
        HttpResponse<String> r = get(c, "/productlicense.jsp");
        assertEquals(200, r.statusCode());
        // Expects the license row for IWSS to be not activated.
        assertTrue(r.body(), r.body().contains("<td>IWSS</td><td>Not activated</td><td>no</td>"));
        r = get(c, "/admin_patch_mgmt.jsp");
        assertEquals(200, r.statusCode());
        // Patch id 1 does not exist, yet the page still answers 200 with "No such patch.".
        r = get(c, "/admin_patch_details.jsp?patchId=1");
        assertEquals(200, r.statusCode());
        assertTrue(r.body(), r.body().contains("No such patch."));
        r = get(c, "/support_diagnostic_tool.jsp");
        assertEquals(200, r.statusCode());
        assertTrue(r.body(), r.body().contains("Enabled: no"));
    }

    @Test
    public void auditLogPageShowsTheChosenUsersRecordsOfThePeriod() throws Exception {
        HttpClient c = logOn(); // the log-on itself goes into the audit trail
        HttpResponse<String> r = post(c, "/show_auditlog.jsp", "timetype", "fixed", "dateop", "today",
                "RightList", "admin", "sortby", "Date", "user_name_list", "admin");
        assertEquals(200, r.statusCode());
        // Any time fits the middle cell; the row itself comes from the logOn call above.
        assertTrue(r.body(), Pattern.compile("<tr><td>admin</td><td>[^<]+</td><td>user log on</td></tr>").matcher(r.body()).find());
        // A range from 1 to 2 January 2001, well before this run, so no records are expected.
        r = post(c, "/show_auditlog.jsp", "timetype", "range", "syear", "2001", "smonth", "1", "sday", "1", "shour", "0",
                "eyear", "2001", "emonth", "1", "eday", "2", "ehour", "0", "sortby", "Date", "user_name_list", "admin");
        assertTrue(r.body(), r.body().contains("<p>0 records</p>"));
    }

    @Test
    public void supportPageListsCoreDumpsThatDownloadAndDelete() throws Exception {
        HttpClient c = logOn();
        String dir = "";
        // The last dump_path= line of intscan.ini wins, trimmed of spaces.
        for (String line : Files.readAllLines(WP.resolve("intscan.ini"))) {
            dir = line.startsWith("dump_path=") ? line.substring("dump_path=".length()).trim() : dir;
        }
        String name = "core.it" + System.nanoTime();
        Path dump = Paths.get(dir, name);
        // 2048 bytes is listed as [2K]; the single nonzero byte keeps the download comparison from
        // passing on all zeros.
        byte[] content = new byte[2048];
        content[7] = 7;
        Files.createDirectories(dump.getParent());
        // Recorded before the write, so removeMadeFiles removes the file even if a later assert
        // fails.
        made.add(dump);
        Files.write(dump, content);
        String page = get(c, "/support.jsp").body();
        assertTrue(page, page.contains("value=\"" + name + "\"> " + name + " [2K]"));
        // The download must equal the written bytes exactly.
        assertArrayEquals(content, bytes(c, SERVLET_PATH + "ManageDumpFiles?action=download&selectDumps=" + name).body());
        // Delete redirects to the fromurl it was given, and the file must then be gone from disk.
        HttpResponse<String> r = post(c, SERVLET_PATH + "ManageDumpFiles", "action", "delete", "selectDumps", name, "fromurl", "/support.jsp");
        assertEquals("/support.jsp", location(r));
        assertFalse(Files.exists(dump));
    }
}
