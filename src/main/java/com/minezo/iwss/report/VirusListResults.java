/*
 * Plain record pairing a virus name, which must not be null, with its occurrence count.
 */
package com.minezo.iwss.report;

public class VirusListResults{
	public String name;
	public int frequency;
	
	public VirusListResults() {
	}
	
	public VirusListResults(String vName, int vFreq) {
		name = new String(vName);
		frequency = vFreq;
	}
}
