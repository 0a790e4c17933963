/*
 * Pairs a name with one of the numeric type codes below; both are set once by the constructor and
 * only read afterwards.
 */
package com.minezo.iwss.report;

public class ReportByItem {
	public static final int TYPE_USER = 1;
	public static final int TYPE_GROUP = 2;
	public static final int TYPE_HOSTNAME = 3;
	public static final int TYPE_IP = 4;
	public static final int TYPE_IPRANGE = 5;	
	
	private int Type;
	private String Name;
	
	/**
	 * The type is stored as given, without checking that it matches one of the TYPE_ constants.
	 */
	public ReportByItem(int type, String name) {
		Type = type;
		Name = name;
	}
	
	public int getType() {
		return Type;
	}
	
	public String getName() {
		return Name;
	}
}
