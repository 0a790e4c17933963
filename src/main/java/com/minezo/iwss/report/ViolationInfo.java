/*
 * Metric sample that tags the inherited value with a violation type code, a timestamp string and a
 * protocol code; the no-argument form uses -1 for both codes, an empty timestamp and value 0.
 */
package com.minezo.iwss.report;

public class ViolationInfo extends MetricData{
	private int violationType;
	private String  timestamp;
	private int protocol;
    
    public ViolationInfo(){
     	init();
    }

    public ViolationInfo(int violationType, String timestamp,int protocol, long value){
    	this.timestamp = new String(timestamp);
    	this.protocol = protocol;
    	this.violationType = violationType;
    	this.value = value;
    }

    private void init(){
    	violationType = -1;
     	timestamp     = new String();
		protocol = -1;
		value = 0;
    }
}
