package com.minezo.iwss.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.minezo.api.administration.AdministrationAccount;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The console's code on the stand-in for the native library IWSSUIJNI (stubs/native), with the
 * work path in a temporary folder.
 */
public class NativeLibraryTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static File workPath;

    @BeforeClass
    public static void workPath() throws Exception {
        workPath = tmp.newFolder("iscan");
        File sql = new File(workPath, "sql");
        File log = new File(workPath, "log");
        sql.mkdir();
        log.mkdir();
        // No database: the account rows go nowhere, the local account is what logs on.
        write(new File(workPath, "intscan.ini"),
                "[Common]\nUIlog=0\n"
                + "[audit-trail]\nlogfile=" + log + "\nlogfile_prefix=audit.trail.log\n"
                + "[Database]\nJdbcDriver=none.NoDriver\nJdbcUrl=jdbc:none\nSqlPath=" + sql + "\n");
        write(new File(sql, "ui_SetAccount.sql"),
                "INSERT INTO tb_account VALUES (''{0}'', ''{1}'', {2}, {3}, ''{4}'', ''{5}'')");
        System.setProperty("iwss.workpath", workPath.getPath());
        IWSSInfo.SetChangeFlag();
        // drop a connection an earlier test left open, so the rows go nowhere
        com.minezo.iwss.policy.JdbcHelper.resetJdbcConnection();
        AuditTrailLogger.newInstance();
    }

    @AfterClass
    public static void restore() {
        System.clearProperty("iwss.workpath");
        IWSSInfo.SetChangeFlag();
        try {
            AuditTrailLogger.newInstance();
        } catch (Exception e) {
            // the default audit-log folder is absent here; later users set their own work path
        }
    }

    @Test
    public void addedAccountLogsOnAndWrongPasswordDoesNot() throws Exception {
        AdministrationAccount account = AdministrationAccount.createAccount(1, 0, "operator",
                "Operator", "Operator", "op-secret", "test account", "all");
        assertEquals(1, AdministrationAccount.AddAccount(account));

        Map<String, Object> session = new HashMap<String, Object>();
        assertEquals(102, Validation.CheckUserLogon(request(session, "operator", "op-secret"), response()));
        assertEquals("yes", session.get("Logon"));
        assertEquals("operator", session.get("UserId"));

        Map<String, Object> other = new HashMap<String, Object>();
        assertEquals(0, Validation.CheckUserLogon(request(other, "operator", "wrong"), response()));
        assertEquals("no", other.get("Logon"));
    }

    @Test
    public void iniWrittenThroughWriteConfigReadsBack() throws Exception {
        File f = new File(workPath, "test.ini");
        write(f, "# kept\n[scan]\naction=pass\nlevel=2\n");
        IWSSINI ini = new IWSSINI(f.getPath());
        ini.SetKeyValue("scan", "action", "quarantine");
        assertTrue(ini.WriteConfig(f.getPath()));

        IWSSINI again = new IWSSINI(f.getPath());
        assertEquals("quarantine", again.GetKeyValue("scan", "action"));
        assertEquals("2", again.GetKeyValue("scan", "level"));
        assertTrue(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).startsWith("# kept\n"));
    }

    @Test
    public void policyRuleStringGoesToArraysAndBack() {
        // The form UrlFilterSet.storeRule writes: 256 category digits in groups of 8, then custom
        // categories as ";id:action".
        StringBuilder digits = new StringBuilder();
        for (int i = 1; i <= 256; i++) {
            digits.append(i == 2 || i == 9 || i == 256 ? '1' : '0');
            if (i % 8 == 0 && i != 256)
                digits.append(' ');
        }
        String body = digits + ";5:1;17:1";
        String ruleValue = "url_category=" + body + "|safe_search=00000000|";

        int[] categories = IWSSJNI.UrlRuleStrToArray(ruleValue);
        int[] custom = IWSSJNI.UrlCustomRuleStrToArray(ruleValue);
        assertArrayEquals(new int[] { 2, 9, 256, 0 }, Arrays.copyOf(categories, 4));
        assertArrayEquals(new int[] { 5, 17, 0 }, Arrays.copyOf(custom, 3));
        assertEquals(body, IWSSJNI.UrlRuleArrayToStr(categories, custom));
    }

    @Test
    public void productRegistrationReportsNotActivated() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream saved = System.out;
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            IWSSPR.main(new String[0]);
        } finally {
            System.setOut(saved);
        }
        String printed = out.toString("UTF-8");
        assertTrue(printed, printed.contains("IWS-SKYNET-AGENT-is_actived:no"));
        assertFalse(new IWSSPR("DLP").isActive());
    }

    private static void write(File f, String text) throws Exception {
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** A logon form post: parameters uid and passwd, a session kept in the given map. */
    private static HttpServletRequest request(final Map<String, Object> attributes, String uid, String passwd) {
        final HttpSession session = (HttpSession) Proxy.newProxyInstance(NativeLibraryTest.class.getClassLoader(),
                new Class<?>[] { HttpSession.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getAttribute": return attributes.get(args[0]);
                    case "setAttribute": attributes.put((String) args[0], args[1]); return null;
                    case "getId": return "test-session";
                    case "isNew": return false;
                    default: return null;
                    }
                });
        final Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("passwd", passwd);
        return (HttpServletRequest) Proxy.newProxyInstance(NativeLibraryTest.class.getClassLoader(),
                new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getSession": return session;
                    case "getParameter": return params.get(args[0]);
                    case "getRemoteAddr": return "127.0.0.1";
                    default: return null;
                    }
                });
    }

    private static HttpServletResponse response() {
        return (HttpServletResponse) Proxy.newProxyInstance(NativeLibraryTest.class.getClassLoader(),
                new Class<?>[] { HttpServletResponse.class }, (proxy, method, args) -> null);
    }
}
