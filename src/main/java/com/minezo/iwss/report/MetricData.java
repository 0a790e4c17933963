/*
 * One long sample, read by getGraphData from its result vector.
 */
package com.minezo.iwss.report;

public class MetricData {
    public long value;
    
    public MetricData() {
        value = 0;
    }
}
