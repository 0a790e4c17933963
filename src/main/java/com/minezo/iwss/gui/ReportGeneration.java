/*
 * Builds the settings for one report run, and offers static lookups of URL category names. A
 * real-time report takes its settings from the web request and session. A daily, weekly or monthly
 * report takes them from a saved profile INI and the template INI it names. The constructor does
 * all the work in a fixed order: top-N counts and report selections; then the report-by, chart,
 * blocked-traffic and protocol options; the group filter array; the time window and output folder;
 * and last the per-instance category map. Callers then read the public fields and getters. The
 * static lookups share three static collections that staticGetCategoryMapping_Info reloads from
 * the URL filter description file on each call.
 */
package com.minezo.iwss.gui;

import com.minezo.iwss.report.GroupAttrib;
import com.minezo.iwss.report.ReportByCollection;
import com.minezo.iwss.report.ReportByItem;
import com.minezo.iwss.report.ReportIndex;
import com.minezo.iwss.report.UrlcategoryIdMapping;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ReportGeneration 
{
    /**
     * Report kinds passed to the constructor and kept in whichreport. REALTIME reads settings from
     * the request; any other value reads a saved profile and its template.
     */
    public static int REALTIME = 0;
    public final static int DAILY = 1;
    public final static int WEEKLY = 2;
    public final static int MONTHLY = 3;
    
    /**
     * CONSOLIDATED and INDIVIDUAL are values for reporttype. ALLUSER through GROUPS are values for
     * reportby, which the constructor chooses from the reportby string.
     */
    public static int CONSOLIDATED = 1;
    public static int INDIVIDUAL = 0;
    public static int ALLUSER = 2;
    public static int ALLGROUP = 3;
    public static int USERS = 4;
    public static int GROUPS = 5;
 
    /**
     * Time-window kinds kept in reporttimetype. SetReportTime turns all but RANGE_R into start and
     * end milliseconds, while RANGE_R takes its bounds from request fields.
     */
    public static int TODAY_R = 1;
    public static int PAST7_R = 2;
    public static int PAST30_R = 3;
    public static int ALLDATES_R = 4;
    public static int RANGE_R = 5;
    public static int DAILY_R = 6;
    public static int WEEKLY_R = 7;
    public static int MONTHLY_R = 8;    

    /**
     * Section that holds the n_<key> top-N counts and the other options in a template INI.
     */
    public static final String INI_SECTION_TEMPLATE = "template";
    public static final String INI_SECTION_REALTIME = "realtime";
   
    /**
     * Report kind given to the constructor; SelectedCollectionType also maps it to a collection
     * index for scheduled group lookups.
     */
    private int whichreport;
    public int reporttype = CONSOLIDATED;
    public int reportby = ALLUSER;
    /**
     * Parsed by ReportByCollection.loadFromStr. It is filled from the template's reportby_value
     * and stays empty for real-time reports.
     */
    public String reportbyVal = "";	// when select specific users
    /**
     * Folder for chart images. Real-time reports use a fixed folder under the web root; other
     * reports use the reportpath request value, and the field stays null if that value is absent.
     */
    public String imagedir = null;
    public String imagelocation = new String("");
    public boolean distinguish_blocked = false;
    public String protocols = "";
    /**
     * Window bounds in epoch milliseconds, set near the end of the constructor by SetReportTime or
     * SetReportTimeRange.
     */
    public long starttime_val = 0;
    public long endtime_val = 0;
    /**
     * 3 for "line", 2 for "stack", 1 for any other chart type string, as parsed in the
     * constructor.
     */
    public int charttype = 1;
    public int reporttimetype = ALLDATES_R;
    /**
     * Number of report types marked yes; recomputed by SetReportSelection and setReportCount.
     */
    private int reportCount = 0;
    private String reportProfileName = "";
    private String reportDateAndName = "";
    private String reportOutputPath = "";
    /**
     * Date label in YYYY.MM.DD form, set only for daily, weekly and monthly windows; it forms the
     * first part of reportDateAndName.
     */
    private String strReportDate = "";
    
    /**
     * Per-category flags. SetReportSelection raises a flag when at least one selected report type
     * belongs to that category, and resets every flag at the start of each pass.
     */
    private boolean blockEventReportFlag;
    private boolean trafficEventReportFlag;
    private boolean individualReportFlag;
    private boolean spywareReportFlag;
    private boolean cleanupReportFlag;
    private boolean urlCategoryReportFlag;
    private boolean appControlReportFlag;
    private boolean httpInspectionReportFlag;
    private boolean botDetectionReportFlag;
    private boolean DLPFlag;

    /**
     * Maps a URL category id string to its name; loaded per instance by readUrlCategories and null
     * when loading fails.
     */
    private HashMap categoryList;
    private static final String URLF_DSC_FILE = "IWSSPIUrlFilter.dsc";

    /**
     * Report folders under the work path, set once by the static block below; they stay empty if
     * that block fails.
     */
    private static String REPORT_PATH = "";
    private static String REPORT_PROFILE_PATH = "";
    private static String REPORT_TEMPLATE_PATH = "";
    
    /**
     * Per-type top-N counts and yes/no selections. Both are EnumMaps created in the constructor,
     * and a type absent from a map means no count or not selected.
     */
    private Map<ReportIndex.ReportType, Integer> topNMap;
    private Map<ReportIndex.ReportType, Boolean> reportSelectionMap;
    
	public int m_categorytype = 0; // url filter category type
	public String m_categoryid = ""; // url category id
	public String m_categoryname = ""; // url category name
	/**
	 * Key passed to UrlcategoryIdMapping to fill the three fields above. It comes from the session
	 * in real-time mode and from the template's category_key otherwise.
	 */
	public String m_categoryKey = "";
	public String m_appCategoryKey = "";
	
	/**
	 * Runs once when the class loads. If IWSSInfo.GetWorkPath throws, the exception is printed and
	 * the three paths keep their empty initial values.
	 */
	static
	{
		try 
		{
			REPORT_PATH = IWSSInfo.GetWorkPath() + "report/";
			REPORT_PROFILE_PATH = REPORT_PATH + "profiles/";
			REPORT_TEMPLATE_PATH = REPORT_PATH + "templates/";
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}    
    
    /**
     * Maps whichreport 1, 2 and 3 to 0, 1 and 2; any other value, real-time included, gives 3.
     * SetGroups passes the result to ReportByCollection when loading saved group selections.
     */
    private int SelectedCollectionType() {
	if(whichreport == 1) {
	    // daily
	    return 0;   
	}
	if(whichreport == 2) {
	    // weekly
	    return 1;
	}
	if(whichreport == 3) {
	    // monthly
	    return 2;
	}
	
	return 3;
    }
    
    public String getReportDateAndName()
    {
    	return reportDateAndName;
    }
    
    public String getReportOutputPath()
    {
    	return reportOutputPath;
    }
    
    /**
     * Returns the top-N count loaded for the type, or -1 when neither the template nor the request
     * gave one.
     */
    public int getTopNValue(ReportIndex.ReportType type)
    {
    	Integer nValue = topNMap.get(type);
    	if (nValue == null)
    		return -1;
    	else
    		return nValue.intValue();
    }
    
    /**
     * A type counts as selected only when a yes was recorded; a missing entry and a no both give
     * false.
     */
    public boolean isSelected(ReportIndex.ReportType type)
    {
    	Boolean b = reportSelectionMap.get(type);
    	if (b != null)
    		return b.booleanValue();
    	else
    		return false;
    }
    
    public int getReportCount()
    {
    	return reportCount;
    }
    
    /**
     * Recounts the true entries of reportSelectionMap and stores the total, without touching the
     * category flags.
     */
    public int setReportCount()
    {
    	reportCount = 0;
    	for (ReportIndex.ReportType type : ReportIndex.ReportType.values())
    	{
    		Boolean b = reportSelectionMap.get(type);
    		if (b != null && b.booleanValue())
    			++reportCount;
    	}
    	
    	return reportCount;
    }
    
    public boolean anyBlockEventReports()
    {
    	return blockEventReportFlag;
    }
    
    public boolean anyTrafficEventReports()
    {
    	return trafficEventReportFlag;
    }
    
    public boolean anyIndividualReports()
    {
    	return individualReportFlag;
    }
    
    public boolean anySpywareReports()
    {
    	return spywareReportFlag;
    }
    
    public boolean anyCleanupReports()
    {
    	return cleanupReportFlag;
    }
    
    public boolean anyUrlCategoryReports()
    {
    	return urlCategoryReportFlag;
    }
    
    public boolean anyAppControlReports()
    {
    	return appControlReportFlag;
    }
    
    public boolean anyHttpInspectionReports()
    {
    	return httpInspectionReportFlag;
    }
    
    public boolean anyBotDetectionReports()
    {
    	return botDetectionReportFlag;
    }
    
    public boolean anyDLPReports()
    {
        return DLPFlag;
    }
    
    /**
     * Appends the name of each ReportByItem stored in the session under keyReportBy to
     * selectedusers and returns 1. It returns 0 and adds nothing when there is no session or no
     * such attribute. The session value must be a ReportByCollection.
     */
    public int GetUsersFromSession(HttpServletRequest request, String keyReportBy, Vector selectedusers)
    {
		HttpSession session_for_list = request.getSession();
		if (session_for_list == null) 
		{
		   	return 0;
		}
	
		if( session_for_list.getAttribute(keyReportBy) == null ) 
		{
	    	return 0;
		}
	
		ReportByCollection rep = (ReportByCollection)(session_for_list.getAttribute(keyReportBy));
		Iterator itr = rep.iterator();
		while(itr.hasNext()) 
		{
		    ReportByItem item = (ReportByItem)(itr.next());
		    selectedusers.add(item.getName());
		    System.out.println("Specify User Name:" + item.getName());

		}
		
		return 1;
    }

    /**
     * Parses reportbyVal and appends each item's name to selectedusers. It returns 1 whenever
     * reportbyVal is non-empty, even if parsing yields no items, and 0 when it is empty, which is
     * always the case for real-time reports.
     */
    public int GetUsers(Vector selectedusers) {
		if (reportbyVal.length() > 0) {
		    
		    System.out.println("---reportbyVal:" + reportbyVal);
		    ReportByCollection rep = new  ReportByCollection();
		    rep.loadFromStr(reportbyVal); // load selected report_by data from string
		    Iterator itr = rep.iterator();
		    int i = 0;
		    while (itr.hasNext()) {
			ReportByItem item = (ReportByItem)(itr.next());
			System.out.println("User:" + item.getName());
			selectedusers.add(item.getName());

			i++;
		    }
		    return 1;
		}
	
		return 0;
    }
    
    
    /**
     * Group filters built by SetGroups. searchType is 1 for all groups, 2 for user-based reports,
     * and 3 for a named group or an IP filter.
     */
    public GroupAttrib[] gp;
    
    /**
     * Fills gp according to reportby, so it must run after reportby, whichreport and reportbyVal
     * are set. It returns 0 only when a real-time group report finds no selection in the session,
     * leaving gp empty; otherwise it returns 1. If reportby matches no branch, gp is left
     * unchanged.
     */
    private int SetGroups(HttpServletRequest request) 
    {
		if(reportby == ALLUSER) 
		{
			IWSSUtil.UI_out_println("all user");
	    	gp = new GroupAttrib[1];
	    	gp[0] = new GroupAttrib();
	    	gp[0].searchType = 2;
		} 
		else if(reportby == ALLGROUP) 
		{
			IWSSUtil.UI_out_println("All Groups");
	    	gp = new GroupAttrib[1];
	    	gp[0] = new GroupAttrib();
	    	gp[0].searchType = 1;
		} 
		else if(whichreport == REALTIME && reportby == GROUPS) 
		{
		    // Real-time group choices come from the session, not from reportbyVal.
		    Object val = IWSSSession.getSession("group_realtime_reportby", request);
		    if(val == null) 
		    {
				gp = new GroupAttrib[0];

				return 0; // error
		    }
			
		    ReportByCollection rep = (ReportByCollection)val;
		    Iterator itr = rep.iterator();
		    int i = 0;
		    ArrayList tmpgroups = new ArrayList();
		    while (itr.hasNext()) 
		    {
				GroupAttrib tmpgp = new GroupAttrib();
				ReportByItem item = (ReportByItem)(itr.next());
				
				tmpgp.searchType = 3;
				
				// Item type 2 is a group name, 5 an IP range and 7 an address with a mask. Items
				// of any other type are added with only searchType set.
				if(item.getType() == 2) 
				{
				    // group name
				    tmpgp.groupType = 1;
				    tmpgp.groupName = item.getName();
				}
				else if(item.getType() == 5) 
				{
				    // ip range "start~end"
				    tmpgp.groupType = 2;
				    tmpgp.groupName = item.getName();
				    
				    String[] tmpip = tmpgp.groupName.split("~");
				    
				    if (tmpip != null) 
				    {
				    	tmpgp.ipStart = tmpip[0];
					}
				    if (tmpip != null) 
				    {
				    	tmpgp.ipEnd = tmpip[1];
					}
				}
				else if(item.getType() == 7) 
				{
				    // ip address with mask "address/mask"
				    tmpgp.groupType = 3;
				    tmpgp.groupName = item.getName();
				    
				    String[] tmpip = tmpgp.groupName.split("/");
				    
				    if (tmpip != null) 
				    {
				    	tmpgp.ipAddress = tmpip[0];
					}
				    if (tmpip != null) 
				    {
				    	tmpgp.ipMask = tmpip[1];
				    }
				    
				    // getHostAddress rewrites the address in numeric form and resolves a host name
				    // to its address. If resolution fails, the unresolved text set above stays.
				    try 
				    {
						if (tmpip != null) 
						{
							tmpgp.ipAddress = InetAddress.getByName(tmpip[0]).getHostAddress();
						}
					} 
				    catch (UnknownHostException e) 
					{
						e.printStackTrace();
					}
				}
				tmpgroups.add(tmpgp);
				i++;
		    }
		    
		    // Copies the collected filters into an array sized to the item count.
		    gp = new GroupAttrib[i];
		    for (int j = 0; j < gp.length; ++j) 
		    {
				gp[j] = (GroupAttrib)tmpgroups.get(j);
		    }
		    
		}
		else if(reportby == GROUPS) 
		{
		    // Scheduled reports rebuild the group selection from the template's reportby_value,
		    // using the collection index of the daily, weekly or monthly data.
		    int whichreport_db = SelectedCollectionType();
	    
		    ReportByCollection rep = new  ReportByCollection(whichreport_db, 2);
		    rep.loadFromStr(reportbyVal); // load selected report_by data from string
		    Iterator itr = rep.iterator();
		    int i = 0;
		    ArrayList tmpgroups = new ArrayList();
		    while (itr.hasNext()) 
		    {
				GroupAttrib tmpgp = new GroupAttrib();
				ReportByItem item = (ReportByItem)(itr.next());
	
				tmpgp.searchType = 3;
					
				if(item.getType() == 2) 
				{
				    tmpgp.groupType = 1;
				    tmpgp.groupName = item.getName();
				}
				else if(item.getType() == 7) 
				{
				    // ip address with mask "address/mask"
				    tmpgp.groupType = 3;
				    tmpgp.groupName = item.getName();
				    String[] tmpip = tmpgp.groupName.split("/");
				    tmpgp.ipAddress = tmpip[0];
				    tmpgp.ipMask = tmpip[1];
				    try 
				    {
						tmpgp.ipAddress = InetAddress.getByName(tmpip[0]).getHostAddress();
					} 
				    catch (UnknownHostException e) 
					{
						e.printStackTrace();
					}
				}
				else 
				{
				    // Any item type other than 2 or 7 is treated here as a "start~end" IP range,
				    // including types the real-time branch adds without IP fields.
				    tmpgp.groupType = 2;
				    tmpgp.groupName = item.getName();
				    String[] tmpip = tmpgp.groupName.split("~");
				    if (tmpip != null) 
				    {
				    	tmpgp.ipStart = tmpip[0];
					}
				    if (tmpip != null )
				    {
				    	tmpgp.ipEnd = tmpip[1];
				    }
				}
				tmpgroups.add(tmpgp);
				i++;
		    }
		    
		    gp = new GroupAttrib[i];
		    for (int j = 0; j < gp.length; ++j) 
		    {
				gp[j] = (GroupAttrib)tmpgroups.get(j);
		    }
		} 
		else if(reportby == USERS) 
		{
		    // Specific-user reports use the same filter as all users; the user names themselves
		    // come from GetUsers or GetUsersFromSession.
		    gp = new GroupAttrib[1];
		    gp[0] = new GroupAttrib();
		    gp[0].searchType = 2;
		}

		return 1;
    }
    
    
    /**
     * Derives starttime_val and endtime_val from reporttimetype, using the start of today in local
     * time and fixed 24-hour days. RANGE_R and any value outside this list leave the bounds
     * unchanged here.
     */
    private void SetReportTime()
    {
		Calendar crightnow = Calendar.getInstance();
		crightnow.setTime(new Date());
		int cyear = crightnow.get(Calendar.YEAR);
		int cmonth = crightnow.get(Calendar.MONTH);
		int cday = crightnow.get(Calendar.DAY_OF_MONTH);
		crightnow.set(cyear, cmonth, cday, 0, 0, 0);
		long todaytime_val = crightnow.getTimeInMillis();
	
		long onedayvalue = 24 * 60 * 60 * 1000;
		long sevendaysvalue = 7 * onedayvalue;
		long thirtydaysvalue = 30 * onedayvalue;
		
		// This is the start of tomorrow, so windows ending here include all of today.
		long currenttime_val = todaytime_val + onedayvalue;		// add one more day to the current time
		
		if (reporttimetype == ALLDATES_R)
		{
		    starttime_val = 0;
		    // All dates runs from the epoch to the start of the day after tomorrow.
		    endtime_val = currenttime_val + onedayvalue;
		}
		else if (reporttimetype == TODAY_R)
		{
		    starttime_val = todaytime_val;
		    endtime_val = currenttime_val;
		}
		else if (reporttimetype == PAST7_R)
		{
		    // Example: if today is the 10th, tomorrow starts on the 11th, so the window runs from
		    // the 4th at 00:00 to the 11th at 00:00, which is today plus the six days before it.
		    starttime_val = currenttime_val - sevendaysvalue;
		    endtime_val = currenttime_val;
		}
		else if (reporttimetype == PAST30_R)
		{
		    starttime_val = currenttime_val - thirtydaysvalue;
		    endtime_val = currenttime_val;
		}
		else if (reporttimetype == DAILY_R)
		{
		    // Scheduled windows end at the start of today, so they cover whole past days only; the
		    // daily window is exactly yesterday.
		    starttime_val = todaytime_val - onedayvalue;
		    endtime_val = todaytime_val;
		    // This shares crightnow rather than copying it. crightnow is not read after this
		    // point, so the shift only changes the label.
		    Calendar cDayAgo = crightnow;
		    cDayAgo.add(Calendar.DATE, -1);
		    strReportDate = String.format("%1$tY.%1$tm.%1$td", cDayAgo);
		}
		else if (reporttimetype == WEEKLY_R)
		{
		    starttime_val = todaytime_val - sevendaysvalue;
		    endtime_val = todaytime_val;
		    Calendar cWeekAgo = crightnow;
		    cWeekAgo.add(Calendar.DATE, -7);
		    strReportDate = String.format("%1$tY.%1$tm.%1$td", cWeekAgo);
		}
		else if (reporttimetype == MONTHLY_R)
		{
		    // The monthly window is a fixed 30 days, while its label steps back one calendar
		    // month.
		    starttime_val = todaytime_val - thirtydaysvalue;
		    endtime_val = todaytime_val;
		    Calendar cMonthAgo = crightnow;
		    cMonthAgo.add(Calendar.MONTH, -1);
		    strReportDate = String.format("%1$tY.%1$tm.%1$td", cMonthAgo);
		}
    }
    
    /**
     * Builds the bounds from the from_* and to_* request fields. Months arrive 1-based and are
     * shifted to Calendar's 0-based months, so from_month=3 becomes March. Minutes and seconds are
     * zeroed. A missing or non-numeric field makes parseInt throw NumberFormatException.
     */
    private void SetReportTimeRange(HttpServletRequest request)
    {
	Calendar cal = Calendar.getInstance();

	cal.set(Integer.parseInt(request.getParameter("from_year")),
	    Integer.parseInt(request.getParameter("from_month")) - 1,
	    Integer.parseInt(request.getParameter("from_day")),
	    Integer.parseInt(request.getParameter("from_hour")),
	    0, 0);
	starttime_val = cal.getTimeInMillis();

	cal.set(Integer.parseInt(request.getParameter("to_year")),
	    Integer.parseInt(request.getParameter("to_month")) - 1,
	    Integer.parseInt(request.getParameter("to_day")),
	    Integer.parseInt(request.getParameter("to_hour")),
	    0, 0);
	endtime_val = cal.getTimeInMillis();
    }    
    
    /**
     * Reads n_<key> from the template section for each report type. Blank or missing keys add no
     * entry, so getTopNValue returns -1 for them. A value that is not a decimal integer makes new
     * Integer throw NumberFormatException.
     */
    private void SetTopNValues(IWSSINI configINI)
    {
		String strTopNValue;
		for (ReportIndex.ReportType type : ReportIndex.ReportType.values())
		{
			strTopNValue = configINI.GetKeyValue(INI_SECTION_TEMPLATE, "n_" + type.getIniKeyValue());
			if (strTopNValue != null && strTopNValue.length() != 0)
			{
				topNMap.put(type, new Integer(strTopNValue));
			}
		}	
    }
    
    /**
     * Request counterpart that reads parameters named template__n_<key>.
     */
    private void SetTopNValues(HttpServletRequest request)
    {
		String strTopNValue;
		for (ReportIndex.ReportType type : ReportIndex.ReportType.values())
		{
			strTopNValue = request.getParameter("template__n_" + type.getIniKeyValue());
			if (strTopNValue != null && strTopNValue.length() != 0)
			{
				topNMap.put(type, new Integer(strTopNValue));
			}
		}	
    }
    
    /**
     * Resets the count and the category flags, then walks the report types in enum order. A yes
     * records true, counts it and raises the type's category flag; blocking events and policy
     * summary share one flag. A no records false, and any other value records nothing. The first
     * missing key ends the walk, so later types stay unrecorded and therefore unselected.
     */
    private void SetReportSelection(String section, IWSSINI configINI)
    {
	reportCount = 0;
	blockEventReportFlag = false;
	trafficEventReportFlag = false;
	individualReportFlag = false;
	spywareReportFlag = false;
	cleanupReportFlag = false;
	urlCategoryReportFlag = false;
	appControlReportFlag = false;
	httpInspectionReportFlag = false;
	botDetectionReportFlag = false;
	DLPFlag = false;
	
	String strReportSelected;
	for (ReportIndex.ReportType type : ReportIndex.ReportType.values())
	{
	    strReportSelected = configINI.GetKeyValue(section, type.getIniKeyValue());
	    if (strReportSelected == null)
	    	return;
			
	    if (strReportSelected.equalsIgnoreCase("yes"))
	    {
		reportSelectionMap.put(type, true);
		++reportCount;
		
		switch (type.getReportCategory())
		{
		    case BLOCKING_EVENT:
		    	blockEventReportFlag = true;
		    	break;
		    case POLICY_SUMMARY:
		    	blockEventReportFlag = true;
		        break;
		    case TRAFFIC:
		    	trafficEventReportFlag = true;
		        break;
		    case INDIVIDUAL_USER:
		    	individualReportFlag = true;
		        break;
		    case SPYWARE_GRAYWARE_CLEANUP:
		    	spywareReportFlag = true;
		        break;
		    case URL_FILTERING:
		    	urlCategoryReportFlag = true;
		        break;
		    case CLEANUP:
		        cleanupReportFlag = true;
		        break;
		    case APPLICATION_CONTROL:
		        appControlReportFlag = true;
		        break;
		    case HTTP_INSPECTION:
		        httpInspectionReportFlag = true;
		        break;
		    case BOT_DETECTION:
	            botDetectionReportFlag = true;
	            break;
		    case DLP:
	            DLPFlag = true;
		        break;
		}
	    }
	    else if (strReportSelected.equalsIgnoreCase("no"))
	    {
	    	reportSelectionMap.put(type, Boolean.FALSE);
	    }
	}
    }
   
    /**
     * Request counterpart that reads template__<key>; a missing parameter only skips that type
     * instead of ending the walk.
     */
    private void SetReportSelection(HttpServletRequest request)
    {
	reportCount = 0;
	blockEventReportFlag = false;
	trafficEventReportFlag = false;
	individualReportFlag = false;
	spywareReportFlag = false;
	cleanupReportFlag = false;
	urlCategoryReportFlag = false;
	appControlReportFlag = false;
	httpInspectionReportFlag = false;
	botDetectionReportFlag = false;
	DLPFlag = false;
	
	String strReportSelected;
	for (ReportIndex.ReportType type : ReportIndex.ReportType.values())
	{
	    strReportSelected = request.getParameter("template__" + type.getIniKeyValue());
	    if (strReportSelected != null)
	    {
			if (strReportSelected.equalsIgnoreCase("yes"))
			{
				reportSelectionMap.put(type, Boolean.TRUE);
				++reportCount;
				
				switch (type.getReportCategory())
				{
				    case BLOCKING_EVENT:
				    	blockEventReportFlag = true;
				    	break;
				    case POLICY_SUMMARY:
				    	blockEventReportFlag = true;
				        break;
				    case TRAFFIC:
				    	trafficEventReportFlag = true;
				        break;
				    case INDIVIDUAL_USER:
				    	individualReportFlag = true;
				        break;
				    case SPYWARE_GRAYWARE_CLEANUP:
				    	spywareReportFlag = true;
				        break;
				    case URL_FILTERING:
				    	urlCategoryReportFlag = true;
				        break;
				    case CLEANUP:
				        cleanupReportFlag = true;
				        break;
				    case APPLICATION_CONTROL:
				        appControlReportFlag = true;
				        break;
				    case HTTP_INSPECTION:
				        httpInspectionReportFlag = true;
				        break;
				    case BOT_DETECTION:
			            botDetectionReportFlag = true;
			            break;
				    case DLP:
			            DLPFlag = true;
				        break;
				}
			}
			else if (strReportSelected.equalsIgnoreCase("no"))
			{
				reportSelectionMap.put(type, Boolean.FALSE);
			}
	    }
	}
    }

    private void SetCustomizationSetting(IWSSINI reportinfo)
    {
    	
	
    }
    
    /**
     * Both modes need the request: real-time reads everything from it and the session, while
     * scheduled reports read reportpath and reportini from it and the rest from INI files. The
     * order of steps matters because SetGroups needs reportby and reportbyVal, and the output path
     * needs strReportDate from SetReportTime.
     */
    public ReportGeneration(int type, HttpServletRequest request) 
    	throws ParserConfigurationException, SAXException, IOException 
    {
		whichreport = type;
	
		String reportbystr = null;
		String charttypestr = null;
		String distinguish_blockedstr = null;
		String protocolstr = null;

		m_categoryKey = "";
		m_appCategoryKey = "";
		
		IWSSINI reportTemplateINI = null;
		// New maps per instance. The selection methods only add entries, so starting empty keeps
		// unselected types absent.
		topNMap = new EnumMap<ReportIndex.ReportType, Integer>(ReportIndex.ReportType.class);
		reportSelectionMap = new EnumMap<ReportIndex.ReportType, Boolean>(ReportIndex.ReportType.class);	
	
		if(whichreport == REALTIME) 
		{
		    SetTopNValues(request);
		    SetReportSelection(request);    
		    imagedir = IWSSInfo.GetWorkPath() + "AdminUI/tomcat/webapps/ROOT/report/images/";
		    imagelocation = "report/images/";
		    reportbystr = request.getParameter("reportby");
		    
		    // chart type
		    charttypestr = request.getParameter("template__charttype");

		    // distinguish blocked traffic   
		    distinguish_blockedstr = request.getParameter("distinguish_blocked");	    
		    
		    // display protocols
		    if(IWSSInfo.ISHTTPS()) {
			protocolstr = request.getParameter("reportproto");
		    }

		    //Set Time
		    if (request.getParameter("timeperiodtype").compareToIgnoreCase("range") == 0)
		    {
		    	reporttimetype = RANGE_R;
		    }
		    else
		    {
			String timeperiodstr = request.getParameter("timeperiod");
			if (timeperiodstr.compareToIgnoreCase("today") == 0)
			{
				reporttimetype = TODAY_R;
			}
			else if (timeperiodstr.compareToIgnoreCase("last7") == 0)
			{
				reporttimetype = PAST7_R;
			}
			else if (timeperiodstr.compareToIgnoreCase("last30") == 0)
			{
				reporttimetype = PAST30_R;
			}
			else
			{
				reporttimetype = ALLDATES_R;
			}
		    }


		    String strKeyName = "realtimeCategoryIndex";
			Object objCtIndex = null;
			// The stored session object's toString becomes the URL category key; the app category
			// key is read the same way below.
			objCtIndex = IWSSSession.getSession(strKeyName, request);
			if (objCtIndex != null)
				m_categoryKey = "" + objCtIndex.toString();
			strKeyName = "realtimeAppCategoryIndex";
			objCtIndex = IWSSSession.getSession(strKeyName, request);
			if (objCtIndex != null)
				m_appCategoryKey = "" + objCtIndex.toString();
		} 
		else 
		{
			if(request.getParameter("reportpath")!= null)
		    {
		    	imagedir = request.getParameter("reportpath");
		    	if(imagedir!=null && imagedir!="")
		    	{
		    		System.out.println("in [ReportGeneration] do not change coding for imagedir");
		    	}
		    	System.out.println("in [ReportGeneration] after change encoding imagedir:" + imagedir);
		    }
			
			String reportProfileConfig = "";
			if(request.getParameter("reportini") != null)
		    {
				reportProfileConfig = request.getParameter("reportini");
				
				System.out.println("reportProfileConfig:" + reportProfileConfig);
				if(reportProfileConfig!=null && reportProfileConfig!="")
				{
					System.out.println("in [ReportGeneration] do not change coding for reportini");
				}
				System.out.println("reportProfileConfig:" + reportProfileConfig);
		    }
			
			// The profile named by reportini supplies the profile name and the template name; the
			// template is then read from report_template_<name>.ini in the templates folder.
			IWSSINI reportProfileINI = new IWSSINI(REPORT_PROFILE_PATH + reportProfileConfig);
			reportProfileName = reportProfileINI.GetKeyValue("profile", "name");
			String reportTemplateName = reportProfileINI.GetKeyValue("profile", "template_base64");
			System.out.println("reportTemplateName:" + reportTemplateName);
			reportTemplateINI = new IWSSINI(REPORT_TEMPLATE_PATH + "report_template_" + reportTemplateName + ".ini");
			SetTopNValues(reportTemplateINI);
			SetReportSelection("template", reportTemplateINI);
			
		    reportbystr = reportTemplateINI.GetKeyValue("template", "reportby");
		    reportbyVal = reportTemplateINI.GetKeyValue("template", "reportby_value");
		    
		    // chart type
		    charttypestr = reportTemplateINI.GetKeyValue("template", "charttype");

		    // distinguish blocked traffic   
		    distinguish_blockedstr = reportTemplateINI.GetKeyValue("template", "distinguish_blocked");	    
		    
		    // display protocols
		    if(IWSSInfo.ISHTTPS()) {
		    	protocolstr = reportTemplateINI.GetKeyValue("template", "reportproto");
		    }
		    
		    // Only DAILY, WEEKLY and MONTHLY pick a window; any other non-real-time type keeps the
		    // default ALLDATES_R.
		    switch(type) 
		    {
				case DAILY:
					reporttimetype = DAILY_R;
				    break;
				case WEEKLY:
					reporttimetype = WEEKLY_R;
				    break;
				case MONTHLY:
					reporttimetype = MONTHLY_R;
				    break;
		    }
		    
			m_categoryKey = reportTemplateINI.GetKeyValue("template", "category_key");
			m_appCategoryKey = reportTemplateINI.GetKeyValue("template", "app_category_key");
		}
	
		// A non-empty key is resolved into the category type, id and name list.
		if (m_categoryKey.length() > 0)
		{
			m_categorytype = UrlcategoryIdMapping.GetCategoryType(m_categoryKey); // url filter category type
			m_categoryid = UrlcategoryIdMapping.GetCategoryId(m_categoryKey); // url category id
			m_categoryname = UrlcategoryIdMapping.GetCategoryNameList(m_categoryKey); // url category name
		}
	
		// A null reportby means all users. An unrecognized string keeps the field's initial
		// ALLUSER.
		if(reportbystr != null) 
		{
		    if(reportbystr.compareToIgnoreCase("alluser") == 0) 
		    {
		    	reportby = ALLUSER;
		    }
		    else if(reportbystr.compareToIgnoreCase("allgroup") == 0) 
		    {
		    	reportby = ALLGROUP;
		    }
		    else if(reportbystr.compareToIgnoreCase("specificuser") == 0) 
		    {
			    reportby = USERS;
		    }
		    else if(reportbystr.compareToIgnoreCase("specificgroups") == 0) 
		    {
			    reportby = GROUPS;
		    }
		}
		else 
		{
		    reportby = ALLUSER;
		}
	
		// A null chart type keeps the initial value 1; likewise a null distinguish_blocked keeps
		// false below.
		if(charttypestr != null) 
		{
		    	if(charttypestr.compareToIgnoreCase("line") == 0) 
		    	{
		    		charttype = 3;
		    	}
		    	else if(charttypestr.compareToIgnoreCase("stack") == 0) 
		    	{
		    		charttype = 2;
		    	}
		    	else 
		    	{
		    		charttype = 1;
		    	}
		}
		
		if(distinguish_blockedstr != null) 
		{
		    if(distinguish_blockedstr.compareToIgnoreCase("yes") == 0) 
		    {
		    	distinguish_blocked = true;
		    }
		    else 
		    {
		    	distinguish_blocked = false;
		    }
		}
	
		if(protocolstr != null) 
		{
			protocols = protocolstr;
		}
	
		// Runs after reportby is settled and, for scheduled reports, after reportbyVal is loaded.
		SetGroups(request);
	
		if(reporttimetype == RANGE_R)
		{
		    SetReportTimeRange(request);				
		}
		else
		{
			SetReportTime();
			// Default folder used whenever whichreport is not weekly or monthly, real-time
			// included.
			String typeDir = "daily/";
			switch (whichreport)
			{
		    	case DAILY:
		    		typeDir = "daily/";
		    		break;
		    	case WEEKLY:
		    		typeDir = "weekly/";
		    		break;
		    	case MONTHLY:
		    		typeDir = "monthly/";
		    		break;
			}
			
			// The output path is REPORT_PATH + typeDir + "report." + date label + "." + profile
			// name + "/". A daily run of profile P labelled D ends in daily/report.D.P/. In
			// real-time mode both name parts are empty, which gives ".".
			reportDateAndName = strReportDate + "." + reportProfileName;
			reportOutputPath = REPORT_PATH + typeDir + "report." + reportDateAndName + "/";
		}
	
		// Loaded last, so getUrlCategory can answer once construction finishes.
		readUrlCategories();
    }
    
    /**
     * Reloads the three static category collections from the map file named in the URL filter .dsc
     * file under the work path. It returns false only when the .dsc file fails validation. Any
     * exception is printed and true is still returned; collections not yet reassigned keep their
     * previous contents.
     */
    public static boolean staticGetCategoryMapping_Info() 
    {
		String WorkPath = null;
		String location_file_dsc = null;
		String map_file = null;
		IWSSINI dsc = null;
	
		try 
		{
		    WorkPath = IWSSUtil.CheckPathEndSlash(IWSSJNI.GetWorkPath());
		    location_file_dsc = WorkPath + "IWSSPIUrlFilter.dsc";
		    
		    dsc = new IWSSINI(location_file_dsc);
		    if(!dsc.IWSSINI_IsValidated())
		    	return false;	// cannot open URL Filter dsc
		    
		    map_file = dsc.GetKeyValue("vendor", "category_map_file");
		    
		    CategoryMapping_Info category_mapping_info = new CategoryMapping_Info(map_file);
			
			group_name_vector = category_mapping_info.get_group_name_vector();
			category_id_name_treemap = category_mapping_info.get_category_id_name_treemap();
		    group_categoryId_treemap = category_mapping_info.get_group_categoryId_treemap();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	
		return true;
    }
    
    private void readUrlCategories()
    {
		String map_file = null;
		StringBuffer location_file_dsc = null;
		IWSSINI dsc = null;
		Category_Name_Id_Mapping_Info catCheckInfo = null;
	
		try 
		{
		    // Cleared first, so any failure below leaves categoryList null and getUrlCategory then
		    // returns empty strings.
		    categoryList = null;
		    location_file_dsc = new StringBuffer();
		    location_file_dsc.append(IWSSUtil.CheckPathEndSlash(IWSSJNI.GetWorkPath()));
		    location_file_dsc.append(URLF_DSC_FILE);
		
		    dsc = new IWSSINI(location_file_dsc.toString());
		    if (!dsc.IWSSINI_IsValidated())
		    	return;
	
		    // get url category map file path
		    map_file = dsc.GetKeyValue("vendor", "category_map_file");
	
		    // read url category data
		    catCheckInfo = new Category_Name_Id_Mapping_Info(map_file);
		    categoryList = catCheckInfo.get_category_id_name_hashmap();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
    }
    
    /**
     * Returns the name for a numeric id string. It returns "" when the map is missing, when id is
     * negative or not an integer, or when no name is stored. The parse only checks the id; the
     * lookup uses the string as given, so "07" passes the check as 7 but is looked up as "07".
     */
    public String getUrlCategory(String id)
    {
		String resultString = "";
		Object tempObj = null;
		
		try 
		{
			if(categoryList != null && Integer.parseInt(id)>=0)
			{
				tempObj = categoryList.get(id);
				if(tempObj != null && tempObj instanceof String)
				{
					resultString = (String)tempObj;
				}
			}
		} 
		catch(NumberFormatException e) 
		{
			resultString = "";
		}
	
		return resultString;
    }
    
    /**
     * This allows us to get the url category name based on the reference number
     */
    public static String staticGetUrlCategory(int id)
    {
		String resultString = "";
		Object tempObj = null;
		
		try 
		{
		    // Rereads the mapping files from disk on every call.
		    staticGetCategoryMapping_Info(); // get the url category mapping data
		    // Only ids above 0 are looked up; 0 and negative ids return "".
		    if (category_id_name_treemap != null && id > 0)
		    {
				tempObj = category_id_name_treemap.get(Integer.toString(id));
				if(tempObj != null && tempObj instanceof String)
				{
				    resultString = (String)tempObj;
				}
		    }
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	
		return resultString;
    }
    
    
    /**
     * Turns a comma-separated id list into quoted names joined by commas: "3,7" with names A and B
     * gives 'A','B'. A null or empty list returns "" with no quotes. A non-numeric token ends
     * processing, and the names gathered so far are still quoted and returned.
     */
    public static String staticGetUrlCategoryNameList(String idlist)
    {
	if (idlist != null && idlist.length() > 0)
	{
	    String resultString = "";
	    Object tempObj = null;

	    try
	    {
		staticGetCategoryMapping_Info(); //get category name/id list data
		if (category_id_name_treemap != null)
		{
		    StringTokenizer st = new StringTokenizer(idlist, ",", false);
		    while (st.hasMoreTokens())
		    {
			String sid = st.nextToken();
			int id = Integer.parseInt(sid);
			if (id >= 0)
			{
			    tempObj = category_id_name_treemap.get(Integer.toString(id));
			    if(tempObj != null && tempObj instanceof String)
			    {
				resultString += (String)tempObj;
				if (st.hasMoreTokens())
				{
				    resultString += "','";
				}
			    }
			}
		    }
		}
	    }
	    catch (Exception e)
	    {
		e.printStackTrace();
	    }

	    return "'" + resultString + "'";
	}
	else
	{
	    return "";
	}
    }    

    
    /**
     * Fills the given array with the url category group names, as far as it has room
     */
    public static boolean staticGetUrlGroupCategory(String[] strCategoryGroupName)
    {
		try 
		{
			staticGetCategoryMapping_Info(); // get the url category group name mapping data
		    // Copies as many names as both the vector and the array allow; extra array slots keep
		    // their old values, and true is returned even when loading failed.
		    for (int index = 0; (index < group_name_vector.size()) && (index < strCategoryGroupName.length); index++)
		    {
		    	strCategoryGroupName[index] = (String)(group_name_vector.elementAt(index));
		    }
		    
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}

	return true;
    }

    /**
     * Shared by all instances and replaced as a whole by staticGetCategoryMapping_Info; readers
     * see whatever the last reload assigned.
     */
    public static Vector group_name_vector = new Vector();
    public static TreeMap category_id_name_treemap = new TreeMap();
    public static TreeMap group_categoryId_treemap = new TreeMap();

    /**
     * Prints the category name for each argument that parses as an integer; other arguments are
     * skipped without a message.
     */
    public static void main(String[] args) {
	if(args.length > 0) {
	    for(int i = 0; i < args.length; i++) {
		try {
		    int id = Integer.parseInt(args[i]);
		    
		    String output = staticGetUrlCategory(id);
		    System.out.println("category: " + output);
		} catch(NumberFormatException e) {
		    // do nothing
		}
	    }
	}
    }    
}
