/*
 * Runs the console's command-line mains and checks what they print and the files they write. A
 * class-wide temporary work path holds intscan.ini, a category map and IWSSPIUrlFilter.dsc
 * pointing at that map. The iwss.workpath property points there for the tests and is put back
 * afterwards, with IWSSInfo.SetChangeFlag called after each switch. runHere swaps System.out to
 * capture a main run in this JVM. runInDir starts a child JVM in a directory of prepared input
 * files, passes the same work path as a system property and requires exit code 0.
 */
package com.minezo.iwss.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.minezo.iwss.deploywizard.DeployWizardXML;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The command-line programs as their users run them: a main that reads its input from the working
 * directory runs as a child java process in a temporary directory holding that input; the others
 * run in this process. The work path (intscan.ini, IWSSPIUrlFilter.dsc) is a temporary folder.
 */
public class CommandLineProgramsTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static File workPath;
    /**
     * The iwss.workpath value found before the tests, or null when it was unset, so restore can
     * put back exactly what was there.
     */
    private static String savedWorkPath;

    @BeforeClass
    public static void workPath() throws Exception {
        workPath = tmp.newFolder("iscan");
        File log = new File(workPath, "log");
        log.mkdir();
        // The logfile folder plus logfile_prefix give log/audit.trail.log, the file that
        // auditLogsAreReadSortedAndCreated expects Create_Audit_Log_Info to make.
        write(new File(workPath, "intscan.ini"), "[Common]\nlang=en\nUIlog=0\n"
                + "[audit-trail]\nlogfile=" + log + "\nlogfile_prefix=audit.trail.log\n");
        File map = new File(workPath, "urlfcMapping.ini");
        write(map, "[general]\n# ids and names\n1=Gambling\n2=Games\n3=News\n");
        // The .dsc file names the map by its absolute path, which is where ReportGeneration's
        // category names come from.
        write(new File(workPath, "IWSSPIUrlFilter.dsc"), "[vendor]\ncategory_map_file=" + map + "\n");
        savedWorkPath = System.getProperty("iwss.workpath");
        // A trailing separator is appended here and in runInDir, so both this JVM and child JVMs
        // see the same form of the path.
        System.setProperty("iwss.workpath", workPath.getPath() + File.separator);
        IWSSInfo.SetChangeFlag();
    }

    @AfterClass
    public static void restore() {
        // Clears the property if there was none before, so later test classes in the same JVM do
        // not inherit this temporary path.
        if (savedWorkPath == null)
            System.clearProperty("iwss.workpath");
        else
            System.setProperty("iwss.workpath", savedWorkPath);
        IWSSInfo.SetChangeFlag();
    }

    @Test
    public void convertFormattersSplitAndReformatDates() throws Exception {
        // The no-argument mains print their built-in samples, so the expected strings are fixed.
        assertEquals("date_yymmss_ampm= 04/02/07 13:58:34 PM\n",
                runHere(() -> Convert_Date_Format_Mmddyy_Ampm_Info.main(new String[0])));
        // The hour is kept as given and only the AM or PM suffix is added, as both this case and
        // the main's output show.
        assertEquals("04/02/07 09:05:00 AM",
                new Convert_Date_Format_Mmddyy_Ampm_Info("2007-04-02 09:05:00").get_date_hhmmss_ampm());
        assertEquals("day_of_week= Wed\nmonth_of_year= Jan\ndate_of_year= 17\ntime_hhmmss= 16:34:50\n"
                + "time_pst= PST\ntime_year= 2007\n",
                runHere(() -> Convert_Date_Format_Mmddyyyy_Info.main(new String[0])));
        assertEquals("time_hh= 16\ntime_mm= 34\ntime_ss= 50\n",
                runHere(() -> Convert_Time_Format_Hhmmss_Info.main(new String[0])));
        // A malformed time such as "12::43" yields an empty hour string instead of an exception.
        assertEquals("", new Convert_Time_Format_Hhmmss_Info("12::43").get_time_hh());
    }

    @Test
    public void snmpConfigIsReadAndRewritten() throws Exception {
        // The same agent config feeds both the reader and the updater from the working directory.
        // It covers a comment, a rocommunity with three values, further rocommunity lines,
        // trapsink, createUser and an unrelated proc line.
        String conf = "# agent\nsyslocation Server Room\nsyscontact admin@example.test\n"
                + "rocommunity public 127.0.0.1 .1.3.6.1\nrocommunity iscan\nrocommunity second\n"
                + "trapsink 127.0.0.1 public 162\ncreateUser admin MD5 authpass DES privpass\nproc httpd\n";
        File dir = tmp.newFolder("snmp");
        write(new File(dir, "tmsnmpd.conf"), conf);
        write(new File(dir, "work_tmsnmpd_spec.conf"), conf);

        // The reader prints each selected key with up to three values; for createUser the expected
        // values skip the MD5 and DES words.
        String read = runInDir(dir, Read_Snmp_Config_Info.class);
        assertTrue(read, read.contains("selected key = syslocation\nsnmp_name = rocommunity\n"
                + "snmp_value1  = public\nsnmp_value2 = 127.0.0.1\nsnmp_value3 = .1.3.6.1\n"));
        assertTrue(read, read.contains("selected key = syscontact\nsnmp_name = syscontact\n"
                + "snmp_value1  = admin@example.test\n"));
        assertTrue(read, read.contains("selected key = trapsink\nsnmp_name = trapsink\n"
                + "snmp_value1  = 127.0.0.1\nsnmp_value2 = public\nsnmp_value3 = 162\n"));
        assertTrue(read, read.contains("snmp_name = createUser\nsnmp_value1  = admin\n"
                + "snmp_value2 = authpass\nsnmp_value3 = privpass\n"));

        // The updater writes test_tmsnmpd_output.conf. The comment and proc lines stay,
        // syslocation and syscontact get sample values, the first rocommunity and trapsink get new
        // host values, the third rocommunity line is dropped and createUser keeps only its
        // keyword.
        runInDir(dir, Update_Snmp_Config_Info.class);
        assertEquals(Arrays.asList("# agent", "syslocation samplelocation", "syscontact samplecontact",
                "rocommunity public snmp-host.example 10.20.30.40", "rocommunity iscan",
                "trapsink snmp-host.example public 162", "createUser", "proc httpd"),
                Files.readAllLines(new File(dir, "test_tmsnmpd_output.conf").toPath()));
    }

    @Test
    public void auditLogsAreReadSortedAndCreated() throws Exception {
        File dir = tmp.newFolder("audit");
        // The first log has two users and a line without tabs. The second adds an entry past the
        // date range and one by an unlisted user, neither of which may show in the sorted read.
        write(new File(dir, "test_audit.trail.log"), "Wed Jan 17 16:34:50 PST 2007\tzoe\tlogon\n"
                + "Thu Jan 18 09:00:00 PST 2007\tadmin\tchanged x\nbroken line\n");
        write(new File(dir, "test3_audit.trail.log"), "Wed Jan 17 16:34:50 PST 2007\tadmin\tlogon\n"
                + "Thu Jan 18 09:00:00 PST 2007\ttest\tchanged x\n"
                + "Fri Jan 19 10:00:00 PST 2007\tadmin\tlogout\n"
                + "Mon Jun 04 10:00:00 PST 2007\tadmin\tafter the range\n"
                + "Sat Jan 20 11:00:00 PST 2007\tnobody\tnot a listed user\n");

        String byName = runInDir(dir, Read_Sort_User_Name_Audit_Log_Info.class);
        // The output ends with the status and the user names in ascending order; the broken line
        // adds no name.
        assertTrue(byName, byName.endsWith("read_audit_log_status=1\nadmin\nzoe\n"));

        // users in descending order, each user's records newest first, within 12/2005 to 5/2007
        List<String> records = new ArrayList<String>();
        String sorted = runInDir(dir, Read_Audit_Log_Sort_Date_User_Info.class);
        for (String line : sorted.split("\n")) {
            // Only record lines start with "null-:". Each one is reduced to action/user, using the
            // text after the last colon and the text before the first colon.
            if (!line.startsWith("null-:"))
                continue;
            String rest = line.substring("null-:".length());
            records.add(rest.substring(rest.lastIndexOf(':') + 1) + "/" + rest.substring(0, rest.indexOf(':')));
        }
        // The three in-range records appear twice each time in the expected order, and the
        // after-range and unlisted-user lines never appear.
        assertEquals(Arrays.asList("changed x/test", "logout/admin", "logon/admin",
                "changed x/test", "logout/admin", "logon/admin"), records);

        File empty = tmp.newFolder("noaudit");
        // With no log in the directory, the reader creates test_audit.trail.log and reports read
        // status 0.
        String created = runInDir(empty, Read_Sort_User_Name_Audit_Log_Info.class);
        assertTrue(created, created.contains("file_created_status=true\nread_audit_log_status=0\n"));
        assertTrue(new File(empty, "test_audit.trail.log").isFile());

        // Runs in this JVM so it sees the work path property and creates the log under that path's
        // log folder.
        String made = runHere(() -> Create_Audit_Log_Info.main(new String[0]));
        assertTrue(made, made.endsWith("file_created_status=true\n"));
        assertTrue(new File(workPath, "log/audit.trail.log").isFile());
    }

    @Test
    public void categoryAndProtocolMappings() throws Exception {
        File dir = tmp.newFolder("category");
        // The map includes a commented id and a value that holds a second equals sign.
        write(new File(dir, "test_urlfcMapping.ini"), "[general]\n#1=Comment\n1=Gambling\n2=Games\n3=a=b\n");
        String out = runInDir(dir, Category_Name_Id_Mapping_Info.class);
        assertTrue(out, out.contains("1 = Gambling\n") && out.contains("2 = Games\n"));
        // Commented lines and the entry whose value contains "=" are both left out of the printed
        // map.
        assertFalse(out, out.contains("3 = ") || out.contains("Comment"));
        assertTrue(out, out.endsWith("selected_category_name=Gambling\n"));

        String checks = runHere(() -> Get_Imp2p_Check_From_Rulevalue_Info.main(new String[0]));
        assertTrue(checks, checks.contains("imp2p_selected_check_hashmap={"));
        // Each check id, both the small ones and the range 129 to 134, must map to itself in the
        // printed map.
        for (String id : new String[] { "1", "2", "3", "129", "130", "131", "132", "133", "134" })
            assertTrue(id, checks.contains(id + "=" + id));
    }

    @Test
    public void reportGenerationNamesCategoriesFromTheMapFile() throws Exception {
        // Ids 3 and 1 resolve through the category map in the work path, the unknown id 99 prints
        // an empty name, and x adds no line. Lines starting with "Get Working Path" are removed
        // before comparing.
        String out = runHere(() -> ReportGeneration.main(new String[] { "3", "x", "1", "99" }));
        assertEquals("category: News\ncategory: Gambling\ncategory: \n", out.replaceAll("(?m)^Get Working Path.*\n", ""));
    }

    @Test
    public void deployWizardXmlSampleParsesIntoNodes() throws Exception {
        // The sample prints a count line first, then each node's field name followed directly by
        // its value, e.g. roleParent.
        String out = runHere(() -> DeployWizardXML.main(new String[0]));
        assertTrue(out, out.startsWith("1\n"));
        for (String s : new String[] { "guidguid01", "hostnameiwsva01", "roleParent", "guidguid02",
                "heartbeat_ip169.254.1.2", "roleChild" })
            assertTrue(s, out.contains(s + "\n"));
    }

    /**
     * Lets the checked exceptions of a main pass through runHere to the test.
     */
    private interface Main {
        void run() throws Exception;
    }

    /** Runs a main in this process and gives what it printed. */
    private static String runHere(Main main) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream saved = System.out;
        // Autoflush is on, and UTF-8 is used both here and when decoding the buffer, so all
        // printed text is captured and decoded the same way.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            main.run();
        } finally {
            // Restored in finally, so a main that throws does not leave System.out redirected for
            // later tests.
            System.setOut(saved);
        }
        return out.toString("UTF-8");
    }

    /** Runs a main as a child java process in the directory dir and gives what it printed. */
    static String runInDir(File dir, Class<?> main) throws Exception {
        // Prefers the class path that surefire records for tests and falls back to this JVM's own.
        String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        // The child gets this JVM's native library path and the same work path with its trailing
        // separator.
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Djava.library.path=" + System.getProperty("java.library.path"),
                "-Diwss.workpath=" + workPath + File.separator, "-cp", cp, main.getName());
        pb.directory(dir).redirectErrorStream(true);
        Process p = pb.start();
        // Closing stdin gives any console read in the child an immediate end of input instead of a
        // hang.
        p.getOutputStream().close();
        // All output, with stderr merged in, is read before waiting, so a child that fills the
        // pipe cannot block.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        // A non-zero exit fails the test with the child's output as the message.
        assertEquals(out, 0, p.exitValue());
        return out;
    }

    private static void write(File f, String text) throws Exception {
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
