/*
 * Turns a report HTML page into an A4 PDF. generatePDF reads the raw HTML as UTF-8 line by line
 * and passes each line through consolidateHtmlforPDF, which rewrites stylesheet, script and image
 * paths and blanks the export, print and close controls. The result goes to a ".tmp.htm" sibling
 * file, which PD4ML then renders into pdfPath. The realtime flag given to the constructor decides
 * which path rewrites apply and whether CleanTmpFile also deletes the raw HTML.
 * generateScheduleRptPDF copies the finished PDF, so it needs generatePDF to have succeeded first.
 */
package com.minezo.iwss.report;

import com.minezo.iwss.gui.IWSSJNI;
import com.minezo.iwss.gui.IWSSUtil;
import com.minezo.iwss.gui.MessageResourcesMgr;

import java.awt.Insets;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.zefer.pd4ml.PD4Constants;
import org.zefer.pd4ml.PD4ML;

public class PDFConstructor {
    private String  rawHtmlPath;
    private String  tmpHtmlPath;
    private String  pdfPath;
    private String  pdfFilename;
    private boolean bRealtimeRpt;

    public PDFConstructor(boolean    bIsRealtimeRpt, 
            String  raw,
            String  tarPath) {
        bRealtimeRpt = bIsRealtimeRpt;
        rawHtmlPath = raw;
        pdfPath = tarPath;
        // String.replace is literal and replaces every occurrence, e.g. "/r/daily.html" becomes
        // "/r/daily.tmp.html".
        tmpHtmlPath = rawHtmlPath.replace(".htm", ".tmp.htm");
    }

    /**
     * Returns the PDF output path, not the temporary HTML path.
     */
    public String GetTmpFile() {
        return pdfPath;
    }

    /**
     * The raw HTML is deleted only for non-realtime reports; the temporary copy is always
     * targeted. A false result from File.delete is ignored.
     */
    public void CleanTmpFile() {
        File tmplogfile = null;
        // delete raw html file
        if (!bRealtimeRpt) {
            tmplogfile = new File(rawHtmlPath);
            if (tmplogfile != null) {
                tmplogfile.delete();
            }
        }
        // delete tmp html file
        tmplogfile = new File(tmpHtmlPath);
        if (tmplogfile != null) {
            tmplogfile.delete();
        }
    }

    /**
     * imagePath is used only by the non-realtime rewrite, as the prefix for "iwssRpt" image
     * sources. Any exception is printed and turns into false.
     */
    public boolean generatePDF(String imagePath) {

        String tar_imagePath = imagePath;

        // prepare html
        try {

            BufferedReader html_in = null;
            html_in = new BufferedReader(new InputStreamReader(new FileInputStream(rawHtmlPath), "utf-8"));
            if (html_in == null) {
                System.out.println("Open html file failed. html:" + rawHtmlPath);
                return false;
            }

            BufferedWriter html_out = null;
            html_out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tmpHtmlPath), "utf-8"));
            if (html_out == null) {
                html_in.close();
                System.out.println("Open output html file failed. html:" + tmpHtmlPath);
                return false;
            }

            //replace string
            for (String oneline = html_in.readLine(); oneline != null; oneline = html_in.readLine()) {
                oneline = consolidateHtmlforPDF(bRealtimeRpt, oneline, tar_imagePath);
                html_out.write(oneline);
                html_out.newLine();
            }

            // The writer must be closed before render so the temporary file is fully flushed when
            // PD4ML reads it.
            html_in.close();
            html_out.close();

            //export target pdf file
            File pdfFile = new File(pdfPath);
            FileOutputStream fos = new FileOutputStream(pdfFile);
            PD4ML pd4ml = new PD4ML();

            // customize margin for page (top left bottom right)
            pd4ml.setPageInsets(new java.awt.Insets(20, 10, 10, 10));

            // PD4ML lays the page out as if it were 950 pixels wide and scales that layout onto
            // the A4 page.
            pd4ml.setHtmlWidth(950);
            pd4ml.setPageSize(PD4Constants.A4);

            String workPath = null;
            String fontPath = null;

            // The work path goes through CheckPathEndSlash before the relative font folder is
            // appended.
            workPath = IWSSUtil.CheckPathEndSlash(IWSSJNI.GetWorkPath());
            fontPath = workPath + "AdminUI/jre/lib/fonts";

            //use the true type fonts from the bundled font directory
            pd4ml.useTTF(fontPath, true);

            pd4ml.enableDebugInfo();
            // Rendering from a file: URL makes relative links resolve against the temporary file's
            // directory, which is what the "../html" and "../images" rewrites target.
            pd4ml.render("file:" + tmpHtmlPath, fos);
            fos.close();

            System.out.println("generate pdf file: " + pdfPath);
            // Cleanup runs only after the PDF stream is closed and only on this success path.
            CleanTmpFile();
            return true;
        }
        catch (Exception e) {
            System.out.println("generate target html pdf file failed. error:" + e.toString());
            return false;
        }
    }

    /**
     * Every replaceAll pattern is a regular expression. A "." matches any character, and the
     * localized button texts are also matched as patterns.
     */
    private static String consolidateHtmlforPDF(boolean bIsRealtimeRpt, String   strHtmlContent,
            String  strScheduleImagePath) {

        // Realtime pages have their stylesheet and image links rebased one level up. Scheduled
        // pages have their four-level "../../../../" links shortened to one level.
        if(bIsRealtimeRpt) {
            //replace html css file
            strHtmlContent = strHtmlContent.replaceAll("html/trend-style.css", "../html/trend-style-report.css");
            strHtmlContent = strHtmlContent.replaceAll("report/images",   "../report/images");
            strHtmlContent = strHtmlContent.replaceAll("\"images/",       "\"../images/");
        } else {
            strHtmlContent = strHtmlContent.replaceAll("../../../../html/trend-style.css",   "../html/trend-style-report.css");
            strHtmlContent = strHtmlContent.replaceAll("../../../../html/func.js",           "../html/func.js");
            strHtmlContent = strHtmlContent.replaceAll("../../../../html/report.js",         "../html/report.js");
            strHtmlContent = strHtmlContent.replaceAll("../../../../html/i18n_warnmsg.js",   "../html/i18n_warnmsg.js");

            // Point the report images to the scheduled report image path.
            strHtmlContent = strHtmlContent.replaceAll("<img src=\"iwssRpt",      "<img src=\"" + strScheduleImagePath  + "/iwssRpt");
            strHtmlContent = strHtmlContent.replaceAll("\"../../../../images/",   "\"../images/");
        }

        // remove buttons: PDF CSV print close export_to
        String exportToStr  = MessageResourcesMgr.mrReports.getMessage("generate_report.export_to");
        String printStr     = MessageResourcesMgr.mrReports.getMessage("generate_report.print");
        String closeStr     = MessageResourcesMgr.mrCommon.getMessage("button.close");

        strHtmlContent = strHtmlContent.replaceAll(exportToStr,    "&nbsp;");
        strHtmlContent = strHtmlContent.replaceAll(">PDF<",        "><");
        strHtmlContent = strHtmlContent.replaceAll(">CSV<",        "><");
        strHtmlContent = strHtmlContent.replaceAll(">" + printStr +"<", "><");
        // The close button keeps its element, but its label is emptied and its width is set to 0.
        strHtmlContent = strHtmlContent.replaceAll("value=\"" + closeStr + "\" style=\"width:50px\"",        "value=\"\" style=\"width:0px\"");
        strHtmlContent = strHtmlContent.replaceAll("icon_csv.gif",        "1space.gif");
        strHtmlContent = strHtmlContent.replaceAll("icon_printer.gif",    "1space.gif");
        // Inserts a "Top" anchor right after each "saveform>" occurrence.
        strHtmlContent = strHtmlContent.replaceAll("saveform>",    "saveform><a name=\"Top\">&nbsp;</a>");

        return strHtmlContent;
    }

    /* Copies the generated pdf file into the given report directory as report.pdf. */
    public boolean generateScheduleRptPDF(String strRptPath) {

        // The result is exactly CopyFile's outcome, e.g. "/rpt/7" gives "/rpt/7/report.pdf".
        String strDestFile = strRptPath + "/report.pdf";
        System.out.println("prepare generate pdf file:" + pdfPath + "  ==> " + strDestFile);
        if(IWSSUtil.CopyFile(pdfPath, strDestFile)) {
            return true;
        } else {
            return false;
        }
    }
}
