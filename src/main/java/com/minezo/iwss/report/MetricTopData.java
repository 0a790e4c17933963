/*
 * Adds a timestamp and label to a sample; the no-argument form starts with empty strings and zero,
 * so neither field is null.
 */
package com.minezo.iwss.report;

public class MetricTopData extends MetricData {

    public String timestamp;
    public String label;
    

    public MetricTopData() {
        init();
    }
    
    public MetricTopData(String timestamp, String label, long value) {        
        this.timestamp = timestamp;
        this.label = label;
        this.value = value;
    }
    
    private void init() {
        timestamp = new String();
        label = new String();
        value = 0;
    }
}
