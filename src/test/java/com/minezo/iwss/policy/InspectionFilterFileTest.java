/*
 * Builds a throwaway work path with a signature-scan descriptor that points at an inspection
 * filter file, then checks a round trip through UIPolicy: the file is read into a session's SDF, a
 * basic filter is added, the SDF is written back, and it is read again in a new session. workPath
 * has to run before the test because UIPolicy is given the folder through the iwss.workpath
 * property, and restore clears that property afterwards. Each call to request() makes a new, empty
 * session, so nothing stored in the first session's attributes can serve the second read.
 */
package com.minezo.iwss.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.minezo.iwss.inspection.BasicScanSetType;
import com.minezo.iwss.inspection.FilterMode;
import com.minezo.iwss.inspection.FilterType;
import com.minezo.iwss.inspection.HeaderOP;
import com.minezo.iwss.inspection.HeaderSetType;
import com.minezo.iwss.inspection.HeaderType;
import com.minezo.iwss.inspection.SDF;
import com.minezo.iwss.inspection.ScanSetType;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The HTTP inspection filter file as UIPolicy reads it into a session and writes it back: the
 * file named by IWSSPISigScan.dsc [sigscan] sdf_file, with pattern text kept in CDATA.
 */
public class InspectionFilterFileTest {

    /**
     * As a ClassRule the folder is created before workPath and removed after restore, so sdfFile
     * stays valid for every test in the class.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static File sdfFile;

    @BeforeClass
    public static void workPath() throws Exception {
        File workPath = tmp.newFolder("iscan");
        sdfFile = new File(workPath, "http_inspection.sdf");
        // The descriptor's sdf_file value is the absolute path of the filter file, which here sits
        // beside the descriptor.
        write(new File(workPath, "IWSSPISigScan.dsc"), "[sigscan]\nsdf_file=" + sdfFile + "\n");
        // The seed has version 4, IDSeq 7 and one advance-mode filter whose pattern holds '<',
        // which the first assertions read back.
        write(sdfFile, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<SDF><Version>4</Version><IDSeq>7</IDSeq>"
                + "<Filter><ID>7</ID><Name>Uploads</Name><Mode>advance</Mode>"
                + "<Advance><![CDATA[POST <*>/upload]]></Advance></Filter></SDF>\n");
        // Set only after both files exist, since this property is how UIPolicy finds the
        // descriptor.
        System.setProperty("iwss.workpath", workPath.getPath());
    }

    @AfterClass
    public static void restore() {
        System.clearProperty("iwss.workpath");
    }

    @Test
    public void filterAddedInOneSessionIsReadBackInTheNext() throws Exception {
        // Version 4 and a single filter come straight from the seeded file, and the mode text
        // 'advance' maps to FilterMode.ADVANCE.
        SDF sdf = UIPolicy.getSessionSDF(request());
        assertEquals(4, sdf.getVersion());
        assertEquals(1, sdf.getFilter().size());
        assertEquals("POST <*>/upload", sdf.getFilter().get(0).getAdvance());
        assertEquals(FilterMode.ADVANCE, sdf.getFilter().get(0).getMode());

        ScanSetType filter = new ScanSetType();
        // New IDs follow IDSeq: it goes from 7 to 8 and the new filter takes 8, while the version
        // goes from 4 to 5; the read-back checks both numbers.
        sdf.setIDSeq(sdf.getIDSeq() + 1);
        sdf.setVersion(sdf.getVersion() + 1);
        filter.setID(sdf.getIDSeq());
        filter.setName("No agents");
        filter.setMode(FilterMode.BASIC);
        BasicScanSetType basic = new BasicScanSetType();
        basic.setType(FilterType.REQ);
        HeaderSetType headers = new HeaderSetType();
        headers.setEnable(true);
        HeaderType header = new HeaderType();
        header.setName("User-Agent");
        header.setOp(HeaderOP.fromValue("contain"));
        // The value holds '<' and '&', so the written file must wrap it in CDATA, as the check on
        // the file text requires.
        header.setValue("<bot & crawler>");
        headers.getHeader().add(header);
        basic.setHeaders(headers);
        filter.setBasic(basic);
        sdf.getFilter().add(filter);
        // The file check afterwards also shows that the seeded advance pattern stays in CDATA when
        // the whole file is rewritten.
        UIPolicy.setSessionSDF(sdf, request());

        String text = new String(Files.readAllBytes(sdfFile.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("<![CDATA[<bot & crawler>]]>") && text.contains("<![CDATA[POST <*>/upload]]>"));

        // A new session makes the SDF come from the file again; the added filter at index 1 shows
        // it was appended after the seeded one.
        SDF again = UIPolicy.getSessionSDF(request());
        assertEquals(5, again.getVersion());
        assertEquals(8, again.getIDSeq());
        assertEquals(2, again.getFilter().size());
        ScanSetType read = again.getFilter().get(1);
        assertEquals(Integer.valueOf(8), read.getID());
        assertEquals(FilterType.REQ, read.getBasic().getType());
        assertTrue(read.getBasic().getHeaders().isEnable());
        HeaderType readHeader = read.getBasic().getHeaders().getHeader().get(0);
        // The text 'contain' given to HeaderOP.fromValue comes back as the CONTAIN constant.
        assertEquals(HeaderOP.CONTAIN, readHeader.getOp());
        assertEquals("<bot & crawler>", readHeader.getValue());
    }

    private static void write(File f, String text) throws Exception {
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** A request of a new session. */
    private static HttpServletRequest request() {
        // Attributes live in a map made on each call, so every request() gets its own empty
        // session.
        final Map<String, Object> attributes = new HashMap<String, Object>();
        // The proxy handles only getAttribute and setAttribute by name; every other session method
        // returns null.
        final HttpSession session = (HttpSession) Proxy.newProxyInstance(InspectionFilterFileTest.class.getClassLoader(),
                new Class<?>[] { HttpSession.class }, (proxy, method, args) -> {
                    if (method.getName().equals("getAttribute")) return attributes.get(args[0]);
                    if (method.getName().equals("setAttribute")) attributes.put((String) args[0], args[1]);
                    return null;
                });
        // The request proxy returns the same session for getSession whatever its arguments, and
        // null for everything else.
        return (HttpServletRequest) Proxy.newProxyInstance(InspectionFilterFileTest.class.getClassLoader(),
                new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) ->
                        method.getName().equals("getSession") ? session : null);
    }
}
