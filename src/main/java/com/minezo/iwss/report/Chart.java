/*
 * Renders category data as a bar, stacked bar or line chart into a PNG file. Callers add values
 * keyed by series (row) and category (column) into one dataset, and may set axis labels, legend,
 * orientation and the output directory through the public fields or setters. They then call
 * generateChart, which reads all of that state to build the plot and write the image. The result
 * is only the file's name, not its path, and it is null when the chart type is unknown or any step
 * fails.
 */
package com.minezo.iwss.report;

import java.awt.Color;
import java.io.File;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.Legend;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.TickUnits;
import org.jfree.chart.entity.StandardEntityCollection;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.AbstractCategoryItemRenderer;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.chart.renderer.category.StackedBarRenderer;
import org.jfree.data.category.DefaultCategoryDataset;

public class Chart {
    /**
     * Chart type codes accepted by generateChart; any other value makes it return null without
     * writing a file.
     */
    public final static int CHART_TYPE_BAR = 1;
    public final static int CHART_TYPE_STACKED_BAR = 2;
    public final static int CHART_TYPE_LINE = 3;
    /**
     * Axis labels passed straight to the axes, so the empty defaults draw axes with no label.
     */
    public String Category_Type="";
    public String Number_Type="";
    public boolean LEGEND=true;
    /**
     * Output directory for the images, defaulting to the working directory; it must already exist,
     * otherwise createTempFile throws and generateChart returns null.
     */
    public String PNGDIR=".";
    /**
     * Only consulted for the stacked bar type: plain bars are always horizontal and lines always
     * keep the vertical default.
     */
    public boolean horizontal=false;
    public boolean legendeast=true;

    /**
     * Rows are series and columns are categories; the dataset lives as long as the instance, so
     * values keep accumulating across generateChart calls.
     */
    DefaultCategoryDataset dataset;

    public Chart() {
        dataset = new DefaultCategoryDataset();
    }
    public void setPNGDir(String dir) {
        PNGDIR=dir;
    }
    public void setCategoryType(String categoryType) {
        Category_Type=categoryType;
    }
    public void setNumberType(String numberType) {
        Number_Type=numberType;
    }
    public void setLegend(boolean visible) {
        LEGEND=visible;
    }
    /**
     * Adding a value for an existing row and column pair replaces the old value rather than
     * summing with it.
     */
    public void addValue(double value, String rowKey, String colKey) {
        dataset.addValue(value, rowKey, colKey);
    }
    public void setHorizontal(boolean isHorizontal) {
        horizontal=isHorizontal;
    }
    public void setLegendEast(boolean east) {
        legendeast=east;
    }
    /**
     * Width and height are the image size in pixels.
     */
    public String generateChart(int chartType, int width, int height) {
        String fileName = null;
        try {
            CategoryAxis categoryAxis = new CategoryAxis(Category_Type);
            NumberAxis axis = new NumberAxis(Number_Type);

            CategoryItemRenderer renderer = null;
            switch (chartType) {
            case CHART_TYPE_BAR:
                renderer = new BarRenderer();
                break;
            case CHART_TYPE_STACKED_BAR:
                renderer = new StackedBarRenderer();
                break;
            case CHART_TYPE_LINE:
                renderer = new LineAndShapeRenderer();
                break;
            default:
                // An unknown type returns null before any axis, plot or file is used.
                return fileName;
            }
            
            //Set color
            ((AbstractCategoryItemRenderer) renderer).setSeriesPaint(0,new Color(29,28,192)); //blue
            ((AbstractCategoryItemRenderer) renderer).setSeriesPaint(1,new Color(255,241,3)); //yellow
            ((AbstractCategoryItemRenderer) renderer).setSeriesPaint(2,new Color(77,132,196)); //steel blue
            ((AbstractCategoryItemRenderer) renderer).setSeriesPaint(3,new Color(254,185,23)); //orange
            ((AbstractCategoryItemRenderer) renderer).setSeriesPaint(4,new Color(18,152,69)); //green
            ((AbstractCategoryItemRenderer) renderer).setSeriesPaint(5,new Color(61,199,244)); //light blue
            ((AbstractCategoryItemRenderer) renderer).setSeriesPaint(6,new Color(138,9,233)); //purple
            ((AbstractCategoryItemRenderer) renderer).setSeriesPaint(7,new Color(184,192,195)); //light gray
            ((AbstractCategoryItemRenderer) renderer).setSeriesPaint(8,new Color(0,0,0)); //black
            ((AbstractCategoryItemRenderer) renderer).setSeriesPaint(9,new Color(249,92,159)); //pink
            ((AbstractCategoryItemRenderer) renderer).setSeriesPaint(10,new Color(143,26,74)); //maroon
            ((AbstractCategoryItemRenderer) renderer).setSeriesPaint(11,new Color(163,163,74)); //dark yellow
            ((AbstractCategoryItemRenderer) renderer).setSeriesPaint(12,new Color(235,26,37)); //red
            ((AbstractCategoryItemRenderer) renderer).setSeriesPaint(13,new Color(255,255,0)); //yellow
            ((AbstractCategoryItemRenderer) renderer).setSeriesPaint(14,new Color(0,255,255)); //cyan
        
            
            CategoryPlot plot = new CategoryPlot(dataset, categoryAxis, axis, renderer);
            // With the type codes above, bars are always horizontal and stacked bars only when
            // horizontal is set. The demo in main therefore draws a vertical stacked chart,
            // because horizontal stays false.
            if (1==chartType || (2 == chartType && horizontal)) {
              plot.setOrientation(PlotOrientation.HORIZONTAL);
            }
            axis.configure();
    
            // The title is empty, and with LEGEND false no legend is created, which is why
            // getLegend below can return null.
            JFreeChart chart = new JFreeChart("",JFreeChart.DEFAULT_TITLE_FONT,plot,LEGEND);//chart title
            chart.setBackgroundPaint(Color.white);
            
            if (legendeast) {
                Legend legen = chart.getLegend();
                if (null != legen) {
                    legen.setAnchor(Legend.EAST);
                }
                else {
                    // Reached when legendeast is true but the legend was turned off.
                    System.out.println("legen is null.");
                }
            }
            //use integer tick units on the range axis
            CategoryPlot cplot = chart.getCategoryPlot();
            NumberAxis rangeAxis = (NumberAxis)cplot.getRangeAxis();
            // Integer tick units keep the count axis ticks at whole numbers.
            rangeAxis.setStandardTickUnits(TickUnits.createIntegerTickUnits());

            //create an entity collection 
            ChartRenderingInfo info = new ChartRenderingInfo(new StandardEntityCollection());
            
            File tmpDir=new File(PNGDIR);
            // createTempFile creates a file with a unique name starting with iwssRpt and ending in
            // .png, so repeated calls do not overwrite earlier images.
            File tmpFile=File.createTempFile("iwssRpt", ".png", tmpDir);
            ChartUtilities.saveChartAsPNG(tmpFile, chart, width, height, info);
            // Only the bare name is kept, so the caller must join it with PNGDIR to reach the
            // file.
            fileName=tmpFile.getName();
            System.out.println(fileName);
        }  catch (Exception e) {
            // Any failure is printed to standard output, including one during saving after the
            // temp file exists, and fileName stays null.
            System.out.println("Exception - " + e.toString());
            e.printStackTrace(System.out);
        }
        return fileName;
    }
    
    
    /**
     * Demo with nine series over four weekly categories, drawn as a 350 by 250 stacked bar chart
     * in the working directory.
     */
    public static void main(String[] args) {
        Chart chart = new Chart();
        chart.addValue(20,"Spyware/GrayWare","Week 1");
        chart.addValue(20,"Spyware/GrayWare","Week 2");
        chart.addValue(20,"Spyware/GrayWare","Week 3");
        chart.addValue(18,"Spyware/GrayWare","Week 4");
        chart.addValue(10,"Virus","Week 1");
        chart.addValue(15,"Virus","Week 2");
        chart.addValue(20,"Virus","Week 3");
        chart.addValue(25,"Virus","Week 4");
        chart.addValue(20,"Trojan","Week 1");
        chart.addValue(25,"Trojan","Week 2");
        chart.addValue(18,"Trojan","Week 3");
        chart.addValue(20,"Trojan","Week 4");
        chart.addValue(10,"Worm","Week 1");
        chart.addValue(20,"Worm","Week 2");
        chart.addValue(15,"Worm","Week 3");
        chart.addValue(25,"Worm","Week 4");
        chart.addValue(20,"Macro","Week 1");
        chart.addValue(30,"Macro","Week 2");
        chart.addValue(35,"Macro","Week 3");
        chart.addValue(40,"Macro","Week 4");
        chart.addValue(30,"PhishTrap","Week 1");
        chart.addValue(40,"PhishTrap","Week 2");
        chart.addValue(50,"PhishTrap","Week 3");
        chart.addValue(18,"PhishTrap","Week 4");
        chart.addValue(30,"ActiveX","Week 1");
        chart.addValue(35,"ActiveX","Week 2");
        chart.addValue(20,"ActiveX","Week 3");
        chart.addValue(30,"ActiveX","Week 4");
        chart.addValue(60,"URL filter","Week 1");
        chart.addValue(70,"URL filter","Week 2");
        chart.addValue(90,"URL filter","Week 3");
        chart.addValue(100,"URL filter","Week 4");
        chart.addValue(60,"IntelliTunnel","Week 1");
        chart.addValue(70,"IntelliTunnel","Week 2");
        chart.addValue(90,"IntelliTunnel","Week 3");
        chart.addValue(100,"IntelliTunnel","Week 4");
        String fileName=chart.generateChart(Chart.CHART_TYPE_STACKED_BAR, 350, 250);
        System.out.println("filename - " + fileName);
    }

    
}
