/*
 * Metric sample pairing a timestamp string with the value inherited from MetricData; the
 * no-argument form starts empty and zero.
 */
package com.minezo.iwss.report;

public class UsageMetric extends MetricData{
	private String  timestamp;
	
	public UsageMetric(){
     	init();
    }

    public UsageMetric(String timestamp, long value){
    	this.timestamp = new String(timestamp);
    	this.value = value;
    }

    private void init(){
     	timestamp     = new String();
		value = 0;
    }
}
