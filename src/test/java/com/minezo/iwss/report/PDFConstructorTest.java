/*
 * Writes one loose HTML report into temporary folders, turns it into PDF with PDFConstructor and
 * opens the result with PDFBox to check it. The boolean argument chooses realtime (true) or
 * scheduled (false) handling: realtime keeps the raw HTML, while scheduled removes it and takes
 * images from the directory passed to generatePDF. Neither leaves a report.tmp.htm behind.
 * generateScheduleRptPDF copies a finished PDF into another folder, and a missing HTML file gives
 * false without creating a PDF.
 */
package com.minezo.iwss.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;

import javax.imageio.ImageIO;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A report page as the console writes it (loose HTML: unclosed cells, entities, a table wider
 * than A4) rendered to PDF by PDFConstructor through the pd4ml stand-in.
 */
public class PDFConstructorTest {

    /**
     * As a ClassRule the folder exists before workPath runs and is removed after restore.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static final String REPORT = "<html><head><title>Report</title></head><body>"
            + "<h1>Traffic&nbsp;report</h1><table width=\"940\" border=1>"
            + "<tr><td>Day<td>KB<tr><td>Monday<td>1234</table>"
            + "<p>Chart:<br><img src=\"iwssRpt1.png\" width=\"100\" height=\"50\"><p>end"
            + "</body></html>";

    @BeforeClass
    public static void workPath() throws Exception {
        // Headless mode lets rendering and ImageIO work without a display.
        System.setProperty("java.awt.headless", "true");
        // The work path only names the fonts directory, which is absent here.
        System.setProperty("iwss.workpath", tmp.newFolder("iscan").getPath());
    }

    @AfterClass
    public static void restore() {
        System.clearProperty("iwss.workpath");
    }

    /**
     * Each test writes a new report.htm in its own folder, since the scheduled case deletes it.
     */
    private static File writeReport(File dir) throws Exception {
        File raw = new File(dir, "report.htm");
        Files.write(raw.toPath(), REPORT.getBytes(StandardCharsets.UTF_8));
        return raw;
    }

    @Test
    public void realtimeReportBecomesA4PdfAndKeepsRawHtml() throws Exception {
        File dir = tmp.newFolder("realtime");
        File raw = writeReport(dir);
        File pdf = new File(dir, "report.pdf");

        // For realtime the image directory is the report's own folder, which holds no
        // iwssRpt1.png.
        assertTrue(new PDFConstructor(true, raw.getPath(), pdf.getPath()).generatePDF(dir.getPath()));

        byte[] bytes = Files.readAllBytes(pdf.toPath());
        // The first four bytes of a PDF file are the %PDF header.
        assertEquals("%PDF", new String(bytes, 0, 4, StandardCharsets.US_ASCII));
        try (PDDocument doc = Loader.loadPDF(bytes)) {
            assertTrue(doc.getNumberOfPages() >= 1);
            PDPage page = doc.getPage(0);
            // 595 by 842 points is A4 portrait; the page stays A4 although the table is 940 wide.
            assertEquals(595f, page.getMediaBox().getWidth(), 0.5f);
            assertEquals(842f, page.getMediaBox().getHeight(), 0.5f);
            String text = new PDFTextStripper().getText(doc);
            assertTrue(text, text.contains("Traffic") && text.contains("Monday") && text.contains("1234"));
        }
        assertTrue("a realtime report keeps its raw HTML", raw.exists());
        assertFalse(new File(dir, "report.tmp.htm").exists());
    }

    @Test
    public void scheduledReportTakesImagesFromImageDirAndDropsRawHtml() throws Exception {
        File dir = tmp.newFolder("scheduled");
        File images = tmp.newFolder("images");
        // A blank 20 by 10 PNG under the name the report references, which the page must then
        // carry as an image XObject.
        ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", new File(images, "iwssRpt1.png"));
        File raw = writeReport(dir);
        File pdf = new File(dir, "report.pdf");

        assertTrue(new PDFConstructor(false, raw.getPath(), pdf.getPath()).generatePDF(images.getPath()));

        try (PDDocument doc = Loader.loadPDF(pdf)) {
            // Only the page's first XObject is checked for being an image.
            Iterator<COSName> xobjects = doc.getPage(0).getResources().getXObjectNames().iterator();
            assertTrue("the chart image is drawn on the page",
                    xobjects.hasNext() && doc.getPage(0).getResources().isImageXObject(xobjects.next()));
        }
        assertFalse("a scheduled report's raw HTML is removed", raw.exists());
        assertFalse(new File(dir, "report.tmp.htm").exists());

        File copy = tmp.newFolder("copy");
        // The raw HTML is gone by now; the copy takes only the finished PDF under the same name,
        // and equal lengths show it was copied whole.
        assertTrue(new PDFConstructor(false, raw.getPath(), pdf.getPath()).generateScheduleRptPDF(copy.getPath()));
        assertEquals(pdf.length(), new File(copy, "report.pdf").length());
    }

    @Test
    public void missingReportGivesFalse() throws Exception {
        File dir = tmp.newFolder("missing");
        File pdf = new File(dir, "report.pdf");
        // none.htm is never written, so generation fails early.
        assertFalse(new PDFConstructor(true, new File(dir, "none.htm").getPath(), pdf.getPath())
                .generatePDF(dir.getPath()));
        assertFalse(pdf.exists());
    }
}
