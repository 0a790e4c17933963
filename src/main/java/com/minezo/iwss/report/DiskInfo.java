/*
 * Describes one disk area's space figures and stores its used share as a whole percentage in the
 * inherited value field, recomputed whenever the space figures are set.
 */
package com.minezo.iwss.report;

//***************************************************************************
//  Class: DiskInfo
//  Provide Disk information structure and related functions
//****************************************************************************

public class DiskInfo extends MetricData 
{
	/**
	 * Distinct bit values for the kind of area held in usageType.
	 */
	public final static int IWSS_TYPE     = 0x00000001;
	public final static int LOG_TYPE      = 0x00000002;
	public final static int QUARANTINE_TYPE  = 0x00000004;
	public final static int TEMP_TYPE        = 0x00000008;
	
	private int    usageType;
	private String name;
	
	private long   availSpace;
	private long   usedSpace;
	private long   totalSpace;
	
	public DiskInfo() {
		init();
	}
	
	public DiskInfo(int usageType, String name, long availSpace, long usedSpace)
	{
		this.usageType = usageType;
		this.name = new String(name);
		this.availSpace = availSpace;
		this.usedSpace = usedSpace;
		this.totalSpace = availSpace + usedSpace;
		// Integer percentage, truncated: used 1 and available 2 give 100 / 3 = 33, and a total of
		// zero throws ArithmeticException.
		this.value = usedSpace*100 / totalSpace;
	}
	
	/**
	 * Takes used space first and available space second, the reverse of the constructor's order.
	 */
	public void setSpace(long usedSpace, long availSpace) {
		this.usedSpace = usedSpace;
		this.availSpace = availSpace;
		this.totalSpace = usedSpace + availSpace;
		this.value = usedSpace*100 / totalSpace;		
	}

	public long getUsedSpace() {
		return usedSpace;
	}

	public long getAvailSpace() {
		return availSpace;
	}

	public long getTotalSpace() {
		return totalSpace;
	}

	public int getUsageType() {
		return usageType;
	}

	public String getName() {
		return name;
	}

	private void init(){
		// -1 matches none of the type flags, and value is not set here.
		usageType = -1;
		name = new String();
		availSpace = 0;
		usedSpace = 0;
		totalSpace = 0;
	}
}
