/*
 * Drives the running console over HTTP and checks the effects in this machine's files. It covers
 * configuration export and download, patch upload, install and rollback, on/off switches and
 * daemon actions as logged lines, refused management-interface changes, verbose logging,
 * common-log queries and DCS registration with its log callbacks. Log checks take a file's size
 * before the requests and read only what was appended after it, so earlier runs do not matter. All
 * tests use the ConsoleClient helpers and rely on waitForConsole having returned first.
 */
package com.minezo.iwss.host;

import static com.minezo.iwss.host.ConsoleClient.BASE;
import static com.minezo.iwss.host.ConsoleClient.bytes;
import static com.minezo.iwss.host.ConsoleClient.client;
import static com.minezo.iwss.host.ConsoleClient.get;
import static com.minezo.iwss.host.ConsoleClient.json;
import static com.minezo.iwss.host.ConsoleClient.location;
import static com.minezo.iwss.host.ConsoleClient.logOn;
import static com.minezo.iwss.host.ConsoleClient.post;
import static com.minezo.iwss.host.ConsoleClient.postMultipart;
import static com.minezo.iwss.host.ConsoleClient.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The console's jobs that rest on the appliance's stand-ins (stubs/appliance, stubs/commonlog,
 * stubs/dcs), through its servlets and REST calls against the console that `mvn verify` starts,
 * on this machine: the tests read the files that the stand-ins write.
 */
public class ApplianceIT {

    /**
     * Prefix of every servlet URL; the servlet's class name and query are appended.
     */
    private static final String SERVLET = "/servlet/com.minezo.iwss.gui.servlet.";
    /**
     * The log files that actions append to; tests compare only their growth, through size and
     * since.
     */
    private static final Path UIHELPER_LOG = Paths.get("/var/iwss/log/uihelper.log");
    private static final Path SERVICE_LOG = Paths.get("/etc/iscan/service_action.log");
    /**
     * The main ini that the verbose-log test rereads after each request.
     */
    private static final Path INTSCAN = Paths.get("/etc/iscan/intscan.ini");

    /**
     * Blocks until the console answers, so no test runs against a console that is still starting.
     */
    @BeforeClass
    public static void waitForConsole() throws Exception {
        ConsoleClient.waitForConsole();
    }

    @Test
    public void configBackupExportsPackageAndDownloadsIt() throws Exception {
        String pkg = "/var/iwss/migration/export/IWSVA6.5-SP1_Config.tar";
        // Deleted first, so that waitFor sees a package made by this export and not one left over.
        Files.deleteIfExists(Paths.get(pkg));
        HttpClient c = logOn();
        HttpResponse<byte[]> r = bytes(c, SERVLET + "ConfigBackup?action=export");
        // Export answers with a redirect to the progress page and builds the package afterwards,
        // hence the poll for the file.
        assertTrue(location(r), location(r).endsWith("/config_backup_progress.jsp?op=export"));
        waitFor(pkg, () -> new File(pkg).exists());

        r = bytes(c, SERVLET + "ConfigBackup?action=download&pkg_name=" + pkg);
        assertEquals(200, r.statusCode());
        List<String> names = new ArrayList<>();
        // tar returns the text of db.sql and collects every entry name, so the package must hold
        // both the database dump and intscan.ini.
        assertTrue(tar(r.body(), "db.sql", names).contains("CREATE TABLE"));
        assertTrue(names.toString(), names.contains("db.sql") && names.contains("iscan/intscan.ini"));

        // only packages of the export folder are handed out
        r = bytes(c, SERVLET + "ConfigBackup?action=download&pkg_name=/var/iwss/migration/export/../../../../etc/iscan/intscan.ini");
        // A path that climbs out of the export folder gets an empty body rather than the file.
        assertEquals(0, r.body().length);
    }

    @Test
    public void managePatchesInstallsUploadedPackageAndRollsItBack() throws Exception {
        // The patch number changes from run to run: 9 followed by the clock modulo 100000000, so a
        // patch installed by an earlier run does not match.
        String number = "9" + System.currentTimeMillis() % 100000000;
        // The uploaded package is a tar holding only patch.info, with every restart flag set to 0.
        Path pkg = Files.write(Files.createTempDirectory("patchit").resolve("p" + number + ".tar"), tarOf("patch.info",
                "Number=" + number + "\nTitle=Test patch\nDescription=Made by ApplianceIT\n"
                + "Type=a\nRestartUI=0\nRestartWeb=0\nRestartMail=0\nRestartSystem=0\n"));
        HttpClient c = logOn();
        HttpResponse<String> r = postMultipart(c, SERVLET + "ManagePatches?action=upload", "file", pkg);
        assertTrue(location(r), location(r).endsWith("/admin_patch_installation.jsp"));

        r = get(c, SERVLET + "ManagePatches?action=install");
        assertTrue(location(r), location(r).endsWith("/admin_patch_mgmt_progress.jsp"));
        // Install runs after the redirect. checkProgress is polled until it reports InstallDone=1,
        // and only then is checkInstall asked for the result.
        waitFor("the install", () -> get(c, SERVLET + "ManagePatches?action=checkProgress").body().contains("InstallDone=1"));
        r = get(c, SERVLET + "ManagePatches?action=checkInstall");
        assertTrue(location(r), location(r).endsWith("/admin_patch_mgmt.jsp?patchOK=y&type=i"));
        // The installed patch is recorded as its own section, named by its number, with the title
        // beneath.
        String applied = new String(Files.readAllBytes(Paths.get("/etc/iscan/patch/config/patch_management.ini")));
        assertTrue(applied, applied.contains("[" + number + "]\nTitle=Test patch\n"));

        // the same patch is not installed twice
        r = postMultipart(c, SERVLET + "ManagePatches?action=upload", "file", pkg);
        // Uploading the same package again is refused, with the number in the URL-encoded error
        // message.
        assertTrue(location(r), location(r).contains("errorMessage=Patch+" + number + "+is+already+installed"));

        // Rollback mirrors install: a redirect, polling for RollbackDone=1, then checkRollback.
        // Afterwards the number is gone from the ini.
        r = get(c, SERVLET + "ManagePatches?action=uninstall&patchName=" + number + "&patchId=1");
        assertTrue(location(r), location(r).endsWith("/admin_patch_uninstall.jsp?patchId=1"));
        waitFor("the rollback", () -> get(c, SERVLET + "ManagePatches?action=checkProgress").body().contains("RollbackDone=1"));
        r = get(c, SERVLET + "ManagePatches?action=checkRollback");
        assertTrue(location(r), location(r).endsWith("/admin_patch_mgmt.jsp?patchOK=y&type=r"));
        applied = new String(Files.readAllBytes(Paths.get("/etc/iscan/patch/config/patch_management.ini")));
        assertFalse(applied, applied.contains(number));
    }

    @Test
    public void turnOnOffRecordsServiceActions() throws Exception {
        HttpClient c = logOn();
        // Sizes taken before the requests, so since returns only the lines these requests add.
        long ui = size(UIHELPER_LOG), svc = size(SERVICE_LOG);
        // qs_fromurl sets where the redirect goes; the later calls leave it out and their
        // responses are not checked.
        HttpResponse<String> r = get(c, SERVLET + "TurnOnOff?qs_protocol=bypass&qs_action=on&qs_fromurl=/summary.jsp");
        assertTrue(location(r), location(r).endsWith("/summary.jsp"));
        get(c, SERVLET + "TurnOnOff?qs_protocol=bypass&qs_action=off");
        get(c, SERVLET + "TurnOnOff?qs_protocol=ftp&qs_action=stop");
        get(c, SERVLET + "TurnOnOff?qs_protocol=ftp&qs_action=start");
        String lines = since(UIHELPER_LOG, ui);
        // The bypass switch goes through uihelper, while ftp stop and start go to the service log.
        // Each action adds one line, in request order.
        assertTrue(lines, lines.matches("(?s).* /usr/iwss/bypassbridge on\n.* /usr/iwss/bypassbridge off\n"));
        lines = since(SERVICE_LOG, svc);
        assertTrue(lines, lines.matches("[^\n]*\tftp stop\n[^\n]*\tftp start\n"));
    }

    @Test
    public void daemonActionRecordsServiceActions() throws Exception {
        HttpClient c = logOn();
        long ui = size(UIHELPER_LOG), svc = size(SERVICE_LOG);
        // 70: the ip-user cache is cleaned and the auth daemon restarted, each through uihelper
        post(c, SERVLET + "MetricSetting", "daemonaction", "70", "fromurl", "/summary.jsp");
        String lines = since(UIHELPER_LOG, ui);
        assertTrue(lines, lines.matches("(?s).* /usr/iwss/S99ISAuthDaemon clean\n.* /usr/iwss/S99ISAuthDaemon restart\n"));
        // 0x202: http reloaded, urld restarted, nothing stopped
        post(c, SERVLET + "MetricSetting", "daemonaction", String.valueOf(0x202), "fromurl", "/summary.jsp");
        // matches needs exactly these two lines, so any further service action logged by the
        // request fails the test.
        lines = since(SERVICE_LOG, svc);
        assertTrue(lines, lines.matches("[^\n]*\thttp reload\n[^\n]*\turld restart\n"));
    }

    @Test
    public void managementInterfaceChangesRefusedByCliAreReported() throws Exception {
        HttpClient c = logOn();
        // this machine is not the appliance: its CLI refuses each "configure" command
        HttpResponse<String> r = post(c, SERVLET + "ManageIPConfig", "pageName", "mgmtPage", "managementChanged", "yes",
                "managementStatus", "enable", "mgmtNicChanged", "yes", "nicselect", "eth1", "mgmtPingChanged", "no",
                "managementEnablePING", "yes", "mgmtIPChanged", "no", "managementIP", "", "managementNetmask", "");
        // Both requests, one changing the NIC and one changing the IP and netmask, come back with
        // error code 12 in the redirect.
        assertTrue(location(r), location(r).endsWith("/mgmt_ipConfig.jsp?errorCode=12,"));
        r = post(c, SERVLET + "ManageIPConfig", "pageName", "mgmtPage", "managementChanged", "yes",
                "managementStatus", "enable", "mgmtNicChanged", "no", "nicselect", "", "mgmtPingChanged", "no",
                "managementEnablePING", "yes", "mgmtIPChanged", "yes", "managementIP", "10.1.2.3", "managementNetmask", "255.255.255.0");
        assertTrue(location(r), location(r).endsWith("/mgmt_ipConfig.jsp?errorCode=12,"));
    }

    @Test
    public void verboseLogStartsAndStops() throws Exception {
        HttpClient c = logOn();
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // Today's first http log, filled with 2000 zero bytes, which the stop reply lists as [2K].
        Path log = Paths.get("/etc/iscan/log/http.log." + day + ".0001");
        Files.createDirectories(log.getParent());
        Files.write(log, new byte[2000]);
        try {
            long svc = size(SERVICE_LOG);
            // The address list ends with CRLF, and the saved filter must hold just the address.
            HttpResponse<String> r = post(c, SERVLET + "VerboseLog", "action", "start", "ips", "10.1.2.3\r\n");
            assertEquals("ok", r.body());
            String ini = new String(Files.readAllBytes(INTSCAN));
            assertTrue(ini.contains("verbose=1\nverbose_filter=10.1.2.3\n"));
            // Starting verbose logging reloads http and then ftp, and nothing else.
            assertTrue(since(SERVICE_LOG, svc).matches("[^\n]*\thttp reload\n[^\n]*\tftp reload\n"));

            r = post(c, SERVLET + "VerboseLog", "action", "stop", "seconds", "60");
            // Stop answers with the day's log files and their sizes, and the file created above
            // must come first.
            assertTrue(r.body(), r.body().startsWith("http.log." + day + ".0001[2K]"));
            ini = new String(Files.readAllBytes(INTSCAN));
            // Stopping resets both keys and leaves no verbose=1 anywhere in the file.
            assertTrue(ini.contains("verbose=0\nverbose_filter=\n") && !ini.contains("verbose=1"));
        } finally {
            Files.deleteIfExists(log);
        }
    }

    @Test
    public void commonlogQueriesAnswerThroughStandIn() throws Exception {
        // The common-log REST calls use a plain client rather than logOn.
        HttpClient c = client();
        // translated: a header row of the columns' names, then the (no) logs of the last day
        HttpResponse<String> r = json(c, "/rest/commonlog/log_page_query", "{\"column\":\"CLF_MsgType,CLF_Action\","
                + "\"query\":{\"period\":\"L1D\"},\"paging\":{\"limit\":10,\"skip\":0},\"translate\":1}");
        assertEquals(200, r.statusCode());
        assertEquals(JSONArray.fromObject("[[\"Log Type\",\"Action\"]]"), JSONArray.fromObject(r.body()));

        // a chart of old logs: application 4 and URL categories 0 and 90 are left out, custom
        // categories join the URL categories marked 1, by count
        Path store = Paths.get("/var/iwss/commonlog/logs.json");
        // The current log store, if any, is kept and written back in finally, so the test leaves
        // it as it found it.
        byte[] kept = Files.exists(store) ? Files.readAllBytes(store) : null;
        String[] logs = {"\"CLF_AppID\":\"4\",\"CLF_URLCategory\":\"0\"", "\"CLF_AppID\":\"7\",\"CLF_URLCategory\":\"3\"",
            "\"CLF_AppID\":\"7\",\"CLF_URLCategory\":\"3\"", "\"CLF_AppID\":\"9\",\"CLF_CustomURLCategory\":\"c1\""};
        StringBuilder lines = new StringBuilder();
        for (String log : logs) {
            // Every record gets the same small timestamp, so all four count as old logs.
            lines.append("{\"CLF_UTCTimeStamp\":1000,").append(log).append("}\n");
        }
        Files.write(store, lines.toString().getBytes(StandardCharsets.UTF_8));
        try {
            r = json(c, "/rest/commonlog/report_query", "{\"reportParam\":{\"reportTemplate\":\"lc_policy_enforce\",\"filters\":{}}}");
            assertEquals(200, r.statusCode());
            JSONObject chart = JSONObject.fromObject(r.body());
            // App 4 is dropped, so 7 counts two records and 9 counts one. The categories are 3
            // twice with mark 0 and custom c1 once with mark 1.
            assertEquals(JSONArray.fromObject("[[\"7\",2],[\"9\",1]]"), chart.getJSONArray("CLF_AppID"));
            assertEquals(JSONArray.fromObject("[[\"3\",2,0],[\"c1\",1,1]]"), chart.getJSONArray("CLF_URLCategory"));
        } finally {
            if (kept == null) Files.delete(store); else Files.write(store, kept);
        }
    }

    @Test
    public void dcsRegistrationRegistersWithDcsServerAndCgiLogChecksItsAuth() throws Exception {
        Path dir = Files.createTempDirectory("dcs");
        Path record = dir.resolve("registrations.json");
        int port;
        // A free port is found by binding to 0 and closing at once, then handed to the DCS server
        // script.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // The script records registrations in a JSON file in the temporary folder, and its output
        // goes to dcs.out there.
        Process dcs = new ProcessBuilder("python3", "stubs/dcs/dcs_server.py", String.valueOf(port), record.toString())
                .redirectErrorStream(true).redirectOutput(dir.resolve("dcs.out").toFile()).start();
        // the DCS server calls cgiLog back at the port that [http] scan_before_deliver_server names
        try {
            HttpClient c = logOn();
            String register = "/servlet/com.minezo.iwss.dcs.servlet.dcs_registration?op=add&ipaddr=127.0.0.1&portnumber="
                    + port + "&fromurl=/dcs_server.jsp&itemlist=" + URLEncoder.encode("127.0.0.1 " + port, "UTF-8");
            // Registration is sent only once the script accepts connections; otherwise the
            // console's call to it could fail.
            waitFor("the DCS server", () -> {
                try (Socket s = new Socket("127.0.0.1", port)) {
                    return true;
                } catch (IOException notYet) {
                    return false;
                }
            });
            HttpResponse<String> r = get(c, register);
            assertTrue(location(r), location(r).endsWith("/dcs_server.jsp?"));
            // The record holds one key, the UID for this console, which must also be the third
            // field of the dcs_list line.
            JSONObject consoles = JSONObject.fromObject(new String(Files.readAllBytes(record)));
            assertEquals(1, consoles.size());
            String uid = (String) consoles.keys().next();
            String list = new String(Files.readAllBytes(Paths.get("/etc/iscan/dcs_list")));
            assertEquals("127.0.0.1 " + port + " " + uid, list.trim());
            // registered already: the console takes itself off and registers again
            r = get(c, register);
            assertTrue(location(r), location(r).endsWith("/dcs_server.jsp?"));
            // Registering again still leaves exactly one record.
            assertEquals(1, JSONObject.fromObject(new String(Files.readAllBytes(record))).size());

            // the DCS server's log call carries a right AUTH: cgiLog takes it
            long dcsLog = size(Paths.get("/etc/iscan/dcs.log"));
            // A request to the DCS server's report path makes it call cgiLog. Its reply starts
            // with the UID and the HTTP status that call got.
            String calls = get(client(), "http://127.0.0.1:" + port + "/DCS/report?ComputerName=pc7&ResultCode=3&VirusName=EICAR").body();
            assertTrue(calls, calls.startsWith(uid + " 200 ") && calls.contains("The log was received."));
            String logged = since(Paths.get("/etc/iscan/dcs.log"), dcsLog);
            // The new dcs.log line is tab-separated: a time, a number, the UID, computer name,
            // virus name and result code.
            assertTrue(logged, logged.matches("[^\t\n]*\t\\d+\t" + uid + "\tpc7\tEICAR\t3\n"));
            // a wrong AUTH is refused
            String forged = "&ComputerName=pc7&AUTH=0123456789abcdef0123456789abcdef&LogGenerationTime="
                    + System.currentTimeMillis() / 1000 + "&UID=" + uid + "&VirusName=EICAR&ResultCode=3";
            // The forged query carries the real UID and the current time but a made-up AUTH, and
            // cgiLog must answer with the refusal text.
            r = get(client(), "/servlet/com.minezo.iwss.dcs.servlet.cgiLog?" + URLEncoder.encode(forged, "UTF-8"));
            assertTrue(r.body(), r.body().contains("The request does not come from a registered DCS server."));

            // Delete drops the itemlist parameter, and the record then holds no console.
            r = get(c, register.replace("op=add", "op=delete").replaceFirst("&itemlist=.*", ""));
            assertEquals(0, JSONObject.fromObject(new String(Files.readAllBytes(record))).size());
        } finally {
            // The DCS server process is stopped even when an assertion fails.
            dcs.destroy();
        }
    }

    // ---------------------------------------------------------------- helpers


    private static long size(Path file) throws IOException {
        // A missing file counts as size 0, so since reads it from the start once it exists.
        return Files.exists(file) ? Files.size(file) : 0;
    }

    /** What a log file gained since it had the given size. */
    private static String since(Path file, long from) throws IOException {
        byte[] all = Files.readAllBytes(file);
        // Decodes only the bytes past the earlier size; from must not exceed the file's current
        // length.
        return new String(all, (int) from, all.length - (int) from, StandardCharsets.UTF_8);
    }

    /** A tar archive of one file. */
    private static byte[] tarOf(String name, String text) {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        // One 512-byte header, the data rounded up to whole 512-byte blocks, and two zero blocks
        // ending the archive; e.g. 120 bytes of data give 512 + 512 + 1024 = 2048 bytes.
        byte[] tar = new byte[512 + (data.length + 511) / 512 * 512 + 1024];
        put(tar, 0, name);
        // From offset 100 the fields are mode, uid and gid as 7 octal digits plus NUL each. Then
        // come size and modification time as 11 octal digits plus NUL, eight spaces in the
        // checksum field, and type flag 0 at offset 156.
        put(tar, 100, "0000644\0" + "0000000\0" + "0000000\0" + String.format("%011o\0%011o\0        0", data.length,
                System.currentTimeMillis() / 1000));
        // The ustar magic and version at offset 257.
        put(tar, 257, "ustar\0" + "00");
        // The checksum is the sum of all header bytes with its own field counted as spaces, which
        // is why the spaces were written first.
        long sum = 0;
        for (int i = 0; i < 512; i++) {
            sum += tar[i] & 0xff;
        }
        // Six octal digits, NUL and space fill the eight-byte checksum field.
        put(tar, 148, String.format("%06o\0 ", sum));
        System.arraycopy(data, 0, tar, 512, data.length);
        return tar;
    }

    private static void put(byte[] to, int at, String field) {
        byte[] b = field.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(b, 0, to, at, b.length);
    }

    /** The text of one entry of a tar archive; the names of all entries are added to names. */
    private static String tar(byte[] tar, String entry, List<String> names) {
        String found = null;
        // Stops at a header whose first byte is zero, as in the closing zero blocks, or when no
        // full header remains.
        for (int at = 0; at + 512 <= tar.length && tar[at] != 0; ) {
            String name = new String(tar, at, 100, StandardCharsets.US_ASCII).replaceAll("\0.*", "");
            // The size field is 11 octal digits at offset 124 of each header.
            int size = Integer.parseInt(new String(tar, at + 124, 11, StandardCharsets.US_ASCII).trim(), 8);
            names.add(name);
            if (name.equals(entry)) {
                found = new String(tar, at + 512, size, StandardCharsets.UTF_8);
            }
            // Skips the header and the data padded to whole blocks; e.g. a size of 600 moves on
            // 512 + 1024 bytes.
            at += 512 + (size + 511) / 512 * 512;
        }
        // Null when no entry has that name.
        return found;
    }
}
