/*
 * Plain holder for one group or IP selection plus a search type. The no-argument constructor sets
 * groupType to GROUP_TYPE and searchType to ALL_GROUP_TYPE. The int constructor sets only
 * searchType and leaves groupType at 0.
 */
package com.minezo.iwss.report;

public class GroupAttrib
{
	public final static int GROUP_TYPE =1;
	public final static int IP_RANGE_TYPE = 2;
	public final static int IP_MASK_TYPE = 3;
	public final static int ALL_GROUP_TYPE = 1;
	public final static int ALL_USER_TYPE = 2;
	public final static int SPECIFIC_GROUP_TYPE = 3;
	
	public int groupType;
	public String groupName;
	public String ipStart;
	public String ipEnd;
	public String ipAddress;
	public String ipMask;
	
	public int searchType;
	
	public GroupAttrib()
	{
		groupType=GROUP_TYPE;
		searchType=ALL_GROUP_TYPE;
	}
	
	public GroupAttrib(int searchY)
	{
		searchType = searchY;
	}
	
}
