/*
 * Stand-in for org.zefer.pd4ml.PD4ML of the PD4ML library (not on Maven Central), with only the
 * members that report/PDFConstructor calls. The HTML is read leniently with the JDK's HTML parser
 * and laid out by openhtmltopdf (io.github.openhtmltopdf:openhtmltopdf-pdfbox). As in PD4ML, the
 * HTML is laid out htmlWidth pixels wide and scaled to fit between the page insets.
 */
package org.zefer.pd4ml;

import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Enumeration;
import java.util.Locale;
import java.util.logging.Level;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.util.Matrix;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PD4ML {
    private static final String XHTML_NS = "http://www.w3.org/1999/xhtml";
    /** openhtmltopdf lays out 96 CSS pixels to the inch: 0.75 point each. */
    private static final float PT_PER_PX = 0.75f;

    private Insets insets = new Insets(0, 0, 0, 0);
    private int htmlWidth;
    private Dimension pageSize = PD4Constants.A4;
    private File fontDir;
    private boolean debug;

    public void setPageInsets(Insets insets) {
        this.insets = insets;
    }

    public void setHtmlWidth(int width) {
        this.htmlWidth = width;
    }

    public void setPageSize(Dimension size) {
        this.pageSize = size;
    }

    /** The TrueType fonts of fontDir are made available to the HTML by their family names. */
    public void useTTF(String fontDir, boolean embed) {
        // The embed argument is ignored in this stub, unlike PD4ML, where it decides whether the
        // fonts are embedded in the PDF.
        this.fontDir = new File(fontDir);
    }

    public void enableDebugInfo() {
        this.debug = true;
    }

    public void render(String url, OutputStream os) throws Exception {
        // Scale from the laid-out page to the real one: 1 when no HTML width is set.
        float contentPt = pageSize.width - insets.left - insets.right;
        float scale = htmlWidth > 0 ? contentPt / (htmlWidth * PT_PER_PX) : 1f;

        Document doc = parseHtml(new URL(url));
        addPageStyle(doc, scale);

        PdfRendererBuilder builder = new PdfRendererBuilder();
        builder.useFastMode();
        builder.withW3cDocument(doc, url);
        if (fontDir != null && fontDir.isDirectory()) {
            File[] files = fontDir.listFiles();
            for (File f : files == null ? new File[0] : files) {
                if (f.getName().toLowerCase(Locale.ROOT).endsWith(".ttf")) {
                    try {
                        builder.useFont(f, Font.createFont(Font.TRUETYPE_FONT, f).getFamily());
                    } catch (Exception e) {
                        if (debug) System.out.println("PD4ML: font " + f + " skipped: " + e);
                    }
                }
            }
        }
        if (debug) {
            builder.withDiagnosticConsumer(d -> {
                if (d.getLevel().intValue() >= Level.INFO.intValue())
                    System.out.println("PD4ML: " + d.getLevel() + " " + d.getFormattedMessage());
            });
        }
        ByteArrayOutputStream laidOut = new ByteArrayOutputStream();
        builder.toStream(laidOut);
        builder.run();

        if (scale == 1f) {
            laidOut.writeTo(os);
        } else {
            scalePages(laidOut.toByteArray(), scale, os);
        }
        if (debug) System.out.println("PD4ML: rendered " + url);
    }

    /** Size and margins of the laid-out page, in points before scaling. */
    private void addPageStyle(Document doc, float scale) {
        Element html = doc.getDocumentElement();
        Element head = null;
        for (Node n = html.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && "head".equals(n.getLocalName())) head = (Element) n;
        }
        if (head == null) {
            head = doc.createElementNS(XHTML_NS, "head");
            html.insertBefore(head, html.getFirstChild());
        }
        Element style = doc.createElementNS(XHTML_NS, "style");
        style.setTextContent(String.format(Locale.ROOT,
                "@page { size: %.2fpt %.2fpt; margin: %.2fpt %.2fpt %.2fpt %.2fpt; }",
                pageSize.width / scale, pageSize.height / scale,
                insets.top / scale, insets.right / scale, insets.bottom / scale, insets.left / scale));
        // First in head, so that the document's own rules come after it.
        head.insertBefore(style, head.getFirstChild());
    }

    /** Scales every page by scale, onto a page of pageSize. */
    private void scalePages(byte[] pdf, float scale, OutputStream os) throws IOException {
        try (PDDocument doc = Loader.loadPDF(pdf)) {
            PDRectangle target = new PDRectangle(pageSize.width, pageSize.height);
            for (PDPage page : doc.getPages()) {
                try (PDPageContentStream cs = new PDPageContentStream(doc, page,
                        PDPageContentStream.AppendMode.PREPEND, false)) {
                    cs.transform(Matrix.getScaleInstance(scale, scale));
                }
                page.setMediaBox(target);
                page.setCropBox(target);
            }
            doc.save(os);
        }
    }

    /** Reads HTML as a browser would (missing end tags, bare attributes, entities) into a DOM. */
    private static Document parseHtml(URL url) throws IOException, ParserConfigurationException {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        final Document doc = dbf.newDocumentBuilder().newDocument();
        final Deque<Element> open = new ArrayDeque<Element>();

        HTMLEditorKit.ParserCallback callback = new HTMLEditorKit.ParserCallback() {
            private Element create(HTML.Tag t, AttributeSet as) {
                Element e = doc.createElementNS(XHTML_NS, t.toString().toLowerCase(Locale.ROOT));
                for (Enumeration<?> names = as.getAttributeNames(); names.hasMoreElements();) {
                    Object name = names.nextElement();
                    String key = name.toString().toLowerCase(Locale.ROOT);
                    if (name == HTML.Attribute.ENDTAG || !key.matches("[a-z_][-a-z0-9_.]*")) continue;
                    e.setAttribute(key, String.valueOf(as.getAttribute(name)));
                }
                return e;
            }

            private void append(Node n) {
                if (open.isEmpty()) {
                    if (n instanceof Element && doc.getDocumentElement() == null) doc.appendChild(n);
                } else {
                    open.peek().appendChild(n);
                }
            }

            private void close(String name) {
                for (Element e : open) {
                    if (e.getLocalName().equals(name)) {
                        while (open.pop() != e) { }
                        return;
                    }
                }
            }

            public void handleStartTag(HTML.Tag t, MutableAttributeSet as, int pos) {
                Element e = create(t, as);
                append(e);
                open.push(e);
            }

            public void handleEndTag(HTML.Tag t, int pos) {
                close(t.toString().toLowerCase(Locale.ROOT));
            }

            public void handleSimpleTag(HTML.Tag t, MutableAttributeSet as, int pos) {
                if (as.isDefined(HTML.Attribute.ENDTAG)) {
                    close(t.toString().toLowerCase(Locale.ROOT));
                } else if (t instanceof HTML.UnknownTag) {
                    handleStartTag(t, as, pos);
                } else {
                    append(create(t, as));
                }
            }

            public void handleText(char[] data, int pos) {
                if (!open.isEmpty() && !"script".equals(open.peek().getLocalName())) {
                    append(doc.createTextNode(new String(data)));
                }
            }
        };
        try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            new ParserDelegator().parse(in, callback, true);
        }
        if (doc.getDocumentElement() == null) {
            doc.appendChild(doc.createElementNS(XHTML_NS, "html"));
        }
        return doc;
    }
}
