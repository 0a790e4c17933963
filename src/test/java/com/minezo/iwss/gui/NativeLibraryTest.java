/*
 * Checks IWSSINI, the console's ini reader and writer, against a temporary work path holding a
 * minimal intscan.ini. A changed value must survive WriteConfig and a fresh read, with the other
 * keys and a leading comment kept. Section and key names given with hyphens must match names that
 * hold spaces in the file.
 */
package com.minezo.iwss.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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
        write(new File(workPath, "intscan.ini"), "[Common]\nUIlog=0\n");
        // No trailing separator is added here, and restore clears the property rather than putting
        // back an earlier value.
        System.setProperty("iwss.workpath", workPath.getPath());
        IWSSInfo.SetChangeFlag();
    }

    @AfterClass
    public static void restore() {
        System.clearProperty("iwss.workpath");
        IWSSInfo.SetChangeFlag();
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
        // The comment line before the first section must still lead the rewritten file.
        assertTrue(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).startsWith("# kept\n"));
    }

    @Test
    public void iniNamesWithSpacesAreWrittenBack() throws Exception {
        File f = new File(workPath, "spaced.ini");
        write(f, "[Scan Mode]\nscan action=pass\n");
        IWSSINI ini = new IWSSINI(f.getPath());
        // The hyphens address the spaced names in the file, and writing keeps those spaces.
        ini.SetKeyValue("Scan-Mode", "scan-action", "quarantine");
        assertTrue(ini.WriteConfig(f.getPath()));
        assertEquals("[Scan Mode]\nscan action=quarantine\n", new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
    }

    private static void write(File f, String text) throws Exception {
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
