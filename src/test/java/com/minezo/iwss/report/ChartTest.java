/*
 * Renders a stacked bar chart of two series over two weeks into a temporary folder and checks the
 * PNG's file name and pixel size, then checks that an unknown chart type yields null. Headless
 * mode is set first so image drawing works without a display.
 */
package com.minezo.iwss.report;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;

public class ChartTest {
    @Test
    public void writesStackedBarChartPng() throws Exception {
        System.setProperty("java.awt.headless", "true");
        File dir = Files.createTempDirectory("chart").toFile();
        Chart chart = new Chart();
        chart.setPNGDir(dir.getPath());
        chart.addValue(10, "Virus", "Week 1");
        chart.addValue(25, "Virus", "Week 2");
        chart.addValue(5, "Worm", "Week 1");
        String name = chart.generateChart(Chart.CHART_TYPE_STACKED_BAR, 350, 250);
        assertNotNull(name);
        assertTrue(name.startsWith("iwssRpt") && name.endsWith(".png"));
        BufferedImage img = ImageIO.read(new File(dir, name));
        assertEquals(350, img.getWidth());
        assertEquals(250, img.getHeight());
        // Type 99 matches no chart type, so no file name comes back.
        assertNull("unknown chart type gives no file", chart.generateChart(99, 10, 10));
    }
}
