/*
 * Pairs a name with a frequency count. The two-argument constructor copies the name, so a null
 * name throws NullPointerException.
 */
package com.minezo.iwss.report;

public class HttpInspectionListResults
{
	public String name;
	public int frequency;
	
	public HttpInspectionListResults()
	{
	}
	
	public HttpInspectionListResults(String rName, int rFreq)
	{
		name = new String(rName);
		frequency = rFreq;
	}
}
