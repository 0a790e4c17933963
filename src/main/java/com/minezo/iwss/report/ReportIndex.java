/*
 * Holds the static catalogue of reports: the ReportType enum, whose constants each carry an index,
 * a title read from a resource file, a category, a data layout, a presentation, an orientation and
 * column and axis labels; and a nested EnumMap that resolves a layout combination to a template
 * path. The static initializer of ReportIndex loads the resource file into rb and builds an empty
 * template map for every DataType except TOP_SUMMARY; callers then register paths with
 * insertTemplate and read them back with getTemplatePath. ReportType constants read rb while they
 * are being created, and that static field access makes ReportIndex finish its own static
 * initialization first. Lookups from an integer index back to a constant go through a
 * ReverseEnumMap that is built once all constants exist.
 */
package com.minezo.iwss.report;

import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.ReverseEnumMap;
import com.minezo.iwss.gui.ReversibleEnum;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ReportIndex {

	/**
	 * Resource text loaded in the static block; ReportType constants look up their titles in it.
	 * This "= null" initializer runs before the static block because it comes first in the text,
	 * so moving the declaration below the block would overwrite the loaded value with null.
	 */
	public static IWSSINI rb = null;

	/**
	 * Groups ReportType constants; NONE here is used only by the NONE and TOP_SUMMARY report
	 * types.
	 */
	public enum ReportCategory {
        NONE,
        BLOCKING_EVENT,
        SPYWARE_GRAYWARE_CLEANUP,
        BOT_DETECTION,
        CLEANUP,
        TRAFFIC,
        URL_FILTERING,
        INDIVIDUAL_USER,
        APPLICATION_CONTROL,
        HTTP_INSPECTION,
        DLP,
        POLICY_SUMMARY
	};
	
	/**
	 * Data type refers to the structure of the data that will be generated for each report.
	 */
	public enum DataType {
		/**
		 * TOP_SUMMARY is the one DataType with no branch in templateMap, and getTemplatePath
		 * answers it with topTemplatePath instead.
		 */
		TOP_SUMMARY,		// master report with no data 	
		ONE_INFO_ONE_DATA,
		ONE_INFO_TWO_DATA,
		TWO_INFO_ONE_DATA,
		THREE_INFO
	};
	
	/**
	 * Second key level of templateMap. Among ReportType constants that set one, TABLE pairs with
	 * OrientType.NONE, CHART with HORZ and CHART_AND_TABLE with VERT.
	 */
	public enum PresType {
		TABLE,
		CHART,
		CHART_AND_TABLE
	};
	
	/**
	 * Third key level of templateMap; the NONE constant of this enum is the one the table-only
	 * reports use.
	 */
	public enum OrientType {
		NONE,
		HORZ,
		VERT
	};
	
	/**
	 * Innermost key level of templateMap. ReportType stores no ChartType, so a caller must supply
	 * it separately when looking up a template.
	 */
	public enum ChartType {
		NONE,
		LINE,
		BAR,
		S_BAR
	};
	
	/**
	 * Registers a template under the four-part key, prefixing path with /report/templates/; e.g.
	 * (ONE_INFO_ONE_DATA, CHART, HORZ, BAR, "a.jasper") stores "/report/templates/a.jasper". The
	 * first three levels must already exist, which the static block guarantees for every
	 * combination except DataType.TOP_SUMMARY, whose first get yields null. Inserting again with
	 * the same four keys replaces the earlier path.
	 */
	public static void insertTemplate(DataType data, PresType pres, OrientType orient, ChartType chart, String path){
		String fullPath = "/report/templates/" + path;
		ReportIndex.templateMap.get(data).get(pres).get(orient).put(chart, fullPath);
	}
	
	/**
	 * Returns the path insertTemplate stored for the exact combination, or null when nothing was
	 * registered for that ChartType.
	 */
	public static String getTemplatePath(DataType data, PresType pres, OrientType orient, ChartType chart){
		// TOP_SUMMARY returns early without touching templateMap, because the map has no branch
		// for it and the chained get calls would start from null.
		if (data == DataType.TOP_SUMMARY)
			return topTemplatePath;
		
		return ReportIndex.templateMap.get(data).get(pres).get(orient).get(chart);				
	}
	
	/**
	 * Template returned for the master report whatever the other three keys are.
	 */
	private static String topTemplatePath = "/report/templates/rt_top.jasper";
	
	/**
	 * Four-level EnumMap, DataType to PresType to OrientType to ChartType to full template path.
	 * The outer three levels are fully populated once by the static block, giving 4 × 3 × 3 = 36
	 * empty chart maps before any insert.
	 */
	private static Map<DataType, Map<PresType, Map<OrientType, Map<ChartType, String>>>> templateMap;
	
	/*
	 * Initialize an empty nested template map, filled later through insertTemplate
	 */
	static {
		DataType tempData;
		PresType tempPres;
		OrientType tempOrient;
		templateMap = new EnumMap<ReportIndex.DataType, Map<PresType, Map<OrientType, Map<ChartType, String>>>>(DataType.class);
		try{
			// The path is built from the directory IWSSInfo.GetWorkPath returns. Any exception
			// here is swallowed and rb stays null, and every ReportType constant from index 0
			// onward calls rb.GetKeyValue, so those constants depend on this load succeeding.
			rb = new IWSSINI(IWSSInfo.GetWorkPath()+"resource/rb_java.txt");			
		}catch(Exception e){}
		// EnumSet.allOf walks the constants in declaration order; the order only affects
		// insertion, not how the EnumMap is later read.
		Iterator<DataType> dataIter = EnumSet.allOf(DataType.class).iterator();
		while (dataIter.hasNext()){
			tempData = dataIter.next();
			if (tempData == DataType.TOP_SUMMARY) // don't add for master report
				continue;
			
			// A fresh map is created at each level for each key, so no two combinations share an
			// inner map and an insert under one key cannot appear under another.
			Map<PresType, Map<OrientType, Map<ChartType, String>>> presMap = new EnumMap<PresType, Map<OrientType, Map<ChartType,String>>>(PresType.class);			
			// The child map is linked into its parent before it is filled; later puts on the same
			// object are visible through templateMap.
			ReportIndex.templateMap.put(tempData, presMap);
			Iterator<PresType> presIter = EnumSet.allOf(PresType.class).iterator();
			while (presIter.hasNext()){
				tempPres = presIter.next();				
				Map<OrientType, Map<ChartType,String>> orientMap = new EnumMap<OrientType, Map<ChartType,String>>(OrientType.class);
				presMap.put(tempPres, orientMap);
				Iterator<OrientType> orientIter = EnumSet.allOf(OrientType.class).iterator();
				while (orientIter.hasNext()){
					tempOrient = orientIter.next();
					// The innermost level is left empty here, and insertTemplate fills it.
					Map<ChartType, String> chartMap = new EnumMap<ChartType, String>(ChartType.class);
					orientMap.put(tempOrient, chartMap);
					
				}
			}
		}
	}

	/**
	 * Each constant describes one report. getValue supplies the integer key that reverse maps back
	 * to a constant. Titles are read from rb while the constants are created, so they stay fixed
	 * once ReportType is initialized, even if the resource file changes later.
	 */
	public enum ReportType implements ReversibleEnum<Integer, ReportType>{
	
		// Report Type enum is intended to be self-populating so all information need describe report are included		
		// Add one line for any new report
		NONE(
			-1, "", "", false, ReportIndex.ReportCategory.NONE,
			DataType.ONE_INFO_ONE_DATA,
			null, null, 
			"", "", "", "", ""
		),
	
	
		/**
		 * Shares index -1 with NONE and has null presentation and orientation. Its DataType makes
		 * getTemplatePath return the master template.
		 */
		TOP_SUMMARY(
			-1, "", "", false, ReportIndex.ReportCategory.NONE,
			DataType.TOP_SUMMARY,
			null, null,
			"", "", "", "", ""
		),
			
		/**
		 * Argument order: index; title, looked up in section "Reports" of rb under the same key
		 * that is passed next as iniKeyValue; iniKeyValue; isNReport flag; category; DataType;
		 * PresType; OrientType; three column names; then category and value labels.
		 */
		RISKIEST_URLS_VIRUSES_DETECTED(
			0, rb.GetKeyValue("Reports", "Riskiest_URLs_by_viruses_detected"), "Riskiest_URLs_by_viruses_detected", true, ReportIndex.ReportCategory.BLOCKING_EVENT,
   			DataType.ONE_INFO_ONE_DATA,
   			PresType.CHART_AND_TABLE, OrientType.VERT,
   			"URL", "Viruses Blocked", "",
   			"URL", "Viruses Blocked"
   	 	),

		USERS_MOST_REQUESTS_MALICIOUS_URLS(
			1, rb.GetKeyValue("Reports", "Users_with_most_requests_for_malicious_URLs"), "Users_with_most_requests_for_malicious_URLs", true, ReportIndex.ReportCategory.BLOCKING_EVENT,
   			DataType.ONE_INFO_ONE_DATA,
   			PresType.CHART,OrientType.HORZ,
   			"User", "Viruses Blocked", "",
   			"User", "Viruses Blocked"
   	 	),
   	 	
		MOST_VIOLATIONS_USER(
			2, rb.GetKeyValue("Reports", "Most_violations_by_user"), "Most_violations_by_user", true, ReportIndex.ReportCategory.BLOCKING_EVENT,
			DataType.ONE_INFO_ONE_DATA,
   			PresType.CHART, OrientType.HORZ,
   			"User", "Blocked", "",
   			"User", "Blocked"
		),
    
		MOST_VIOLATIONS_GROUP(
			3, rb.GetKeyValue("Reports", "Most_violations_by_group"), "Most_violations_by_group", true, ReportIndex.ReportCategory.BLOCKING_EVENT,
			DataType.ONE_INFO_ONE_DATA,
   			PresType.CHART,OrientType.HORZ,
   			"Group", "Blocked", "",
   			"Group", "Blocked"
   	 	),
    
		MOST_BLOCKED_URL_CATEGORIES(
			4, rb.GetKeyValue("Reports", "Most_blocked_URL_categories"), "Most_blocked_URL_categories", true, ReportIndex.ReportCategory.BLOCKING_EVENT,
			DataType.ONE_INFO_ONE_DATA,
   			PresType.CHART,OrientType.HORZ,
   			"Category", "Blocked", "",
   			"Category", "Blocked"
   	 	),
    
		MOST_MONITORED_URL_CATEGORIES(
			5, rb.GetKeyValue("Reports", "Most_Monitored_URL_categories"), "Most_Monitored_URL_categories", true, ReportIndex.ReportCategory.BLOCKING_EVENT,
			DataType.ONE_INFO_ONE_DATA,
   			PresType.CHART,OrientType.HORZ,
   			"Category", "Monitored", "",
   			"Category", "Monitored"
   	 	),
    
		MOST_WARNED_URL_CATEGORIES(
			6, rb.GetKeyValue("Reports", "Most_warned_URL_categories"), "Most_warned_URL_categories", true, ReportIndex.ReportCategory.BLOCKING_EVENT,
			DataType.ONE_INFO_ONE_DATA,
   			PresType.CHART,OrientType.HORZ,
   			"Category", "Warned", "",
   			"Category", "Warned"
   	 	),

		MOST_BLOCKED_APPLETS_ACTIVEX_OBJECTS(
			7, rb.GetKeyValue("Reports", "Most_blocked_Applets_and_ActiveX_objects"), "Most_blocked_Applets_and_ActiveX_objects", true, ReportIndex.ReportCategory.BLOCKING_EVENT,
			DataType.ONE_INFO_ONE_DATA,
			PresType.CHART_AND_TABLE,OrientType.VERT,
			"URL", "Blocked", "",
			"URL", "Blocked"
		),    
    
    
		MOST_BLOCKED_URLS(
			8, rb.GetKeyValue("Reports", "Most_blocked_URLs"), "Most_blocked_URLs", true, ReportIndex.ReportCategory.BLOCKING_EVENT,
			DataType.ONE_INFO_ONE_DATA,
   			PresType.CHART_AND_TABLE,OrientType.VERT,
   			"URL", "Blocked", "",
   			"URL", "Blocked"
   	  	),
		
		MOST_MONITORED_URLS(
			9, rb.GetKeyValue("Reports", "Most_monitored_URLs"), "Most_monitored_URLs", true, ReportIndex.ReportCategory.BLOCKING_EVENT,
			DataType.ONE_INFO_ONE_DATA,
   			PresType.CHART_AND_TABLE,OrientType.VERT,
   			"URL", "Monitored", "",
   			"URL", "Monitored"
		),
		
		MOST_WARNED_URLS(
			10, rb.GetKeyValue("Reports", "Most_warned_URLs"), "Most_warned_URLs", true, ReportIndex.ReportCategory.BLOCKING_EVENT,
			DataType.ONE_INFO_ONE_DATA,
   			PresType.CHART_AND_TABLE,OrientType.VERT,
   			"URL", "Warned", "",
   			"URL", "Warned"
		),
		
		TUNNEL_TRAP_REPORT(
			11, rb.GetKeyValue("Reports", "IntelliTunnel_report"), "IntelliTunnel_report", true, ReportIndex.ReportCategory.BLOCKING_EVENT,
			DataType.ONE_INFO_ONE_DATA,
   			PresType.CHART,OrientType.HORZ,
   			"Protocol", "Blocked", "",
   			"Protocol", "Blocked"
		),    
    
		/**
		 * One of the constants with isNReport set to false; the flag is only stored and exposed
		 * through isNReport().
		 */
		MOST_BLOCKED_URLS_DAY_WEEK(
			12, rb.GetKeyValue("Reports", "Most_blocked_URLs_by_day_of_the_week"), "Most_blocked_URLs_by_day_of_the_week", false, ReportIndex.ReportCategory.BLOCKING_EVENT,
			DataType.ONE_INFO_ONE_DATA,
   			PresType.CHART,OrientType.HORZ,
   			"Day of the Week", "Blocked", "",
   			"Day of the Week", "Blocked"
   		),
    
		MOST_BLOCKED_URLS_HOUR(
			13, rb.GetKeyValue("Reports", "Most_blocked_URLs_by_hour"), "Most_blocked_URLs_by_hour", false, ReportIndex.ReportCategory.BLOCKING_EVENT,
			DataType.ONE_INFO_ONE_DATA,
   			PresType.CHART,OrientType.HORZ,
   			"Hour of the Day", "Blocked", "",
   			"Hour of the Day", "Blocked"
   		),
   		
   		MOST_ACTIVE_USERS(
   			14, rb.GetKeyValue("Reports", "Most_active_users"), "Most_active_users", true, ReportIndex.ReportCategory.TRAFFIC,
   			DataType.ONE_INFO_ONE_DATA,
   			PresType.CHART,OrientType.HORZ,
   			"User", "Hits", "",
   			"User", "Hits"
   		),
   		
   		
		/**
		 * TWO_INFO_ONE_DATA fills all three column names, while the category and value labels name
		 * only two of them.
		 */
		MOST_POPULAR_URLS(
			15, rb.GetKeyValue("Reports", "Most_popular_URLs"), "Most_popular_URLs", true, ReportIndex.ReportCategory.TRAFFIC,	
   			DataType.TWO_INFO_ONE_DATA,
   			PresType.CHART_AND_TABLE, OrientType.VERT,
   			"URL", "Category", "Hits",
   			"Category", "Hits"
		),
   		
		MOST_POPULAR_DOWNLOADS(
			16, rb.GetKeyValue("Reports", "Most_popular_downloads"), "Most_popular_downloads", true, ReportIndex.ReportCategory.TRAFFIC,	
			DataType.TWO_INFO_ONE_DATA,
   			PresType.CHART_AND_TABLE, OrientType.VERT,
   			"File Type", "MB Received", "Total Downloads",
   			"File Type", "Total Downloads"
		),    
    
    
		MOST_POPULAR_SEARCH_ENGINES(
			17, rb.GetKeyValue("Reports", "Most_popular_search_engines"), "Most_popular_search_engines", true, ReportIndex.ReportCategory.TRAFFIC,
			DataType.ONE_INFO_ONE_DATA,
   			PresType.CHART,OrientType.HORZ,
   			"URL", "Hits", "",
   			"URL", "Hits"
		),    
    
		DAILY_TRAFFIC_REPORT(
			18, rb.GetKeyValue("Reports", "Daily_traffic_report"), "Daily_traffic_report", false, ReportIndex.ReportCategory.TRAFFIC,	
			DataType.ONE_INFO_ONE_DATA,
   			PresType.CHART,OrientType.HORZ,
   			"Date", "MB Received", "",
   			"Date", "MB Received"
		),
    
		TOP_CATEGORIES_WEIGHTED(
			19, rb.GetKeyValue("Reports", "Top_categories_weighted"), "Top_categories_weighted", true, ReportIndex.ReportCategory.TRAFFIC,	
			DataType.ONE_INFO_ONE_DATA,
   			PresType.CHART,OrientType.HORZ,
   			"Category", "Requests", "",
   			"Date", "MB Received"
		),
    
		/**
		 * column3Name is filled here as well, giving three column names alongside the two labels.
		 */
		ACTIVITY_LEVEL_DAY_WEEK(
			20, rb.GetKeyValue("Reports", "Activity_level_by_day_of_the_week"), "Activity_level_by_day_of_the_week", false, ReportIndex.ReportCategory.TRAFFIC,	
			DataType.ONE_INFO_TWO_DATA,
   			PresType.CHART,OrientType.HORZ,
   			"Day of the Week", "Encrypted Transactions", "Hits",
   			"Day of the Week", "Hits"
		),
    
		ACTIVITY_LEVEL_HOUR(
			21, rb.GetKeyValue("Reports", "Activity_level_by_hour"), "Activity_level_by_hour", false, ReportIndex.ReportCategory.TRAFFIC,
			DataType.ONE_INFO_TWO_DATA,
   			PresType.CHART,OrientType.HORZ,
   			"Hour of the Day", "Encrypted Transactions", "Hits",
   			"Hour of the Day", "Hits"
		),
    
		/**
		 * TABLE with OrientType.NONE is the pairing both table-only reports use.
		 */
		PER_USER_OVERVIEW_REPORT(
			22, rb.GetKeyValue("Reports", "Overview_report"), "Overview_report", false, ReportIndex.ReportCategory.INDIVIDUAL_USER,
			DataType.THREE_INFO,
   			PresType.TABLE ,OrientType.NONE,
   			"Date/Time", "Blocked", "URL",
   			"Blocked", "URL"
		),
	
		MOST_POPULAR_SITES_USER_VISITS(
			23, rb.GetKeyValue("Reports", "Most_popular_sites_visited_by_user"), "Most_popular_sites_visited_by_user", true, ReportIndex.ReportCategory.INDIVIDUAL_USER,
			DataType.ONE_INFO_ONE_DATA,
   			PresType.CHART_AND_TABLE,OrientType.VERT,
   			"URL", "Visits", "",
   			"URL", "Visits"
		),
   		
   		MOST_BLOCKED_URL_CATEGORIES_USER(
    		24, rb.GetKeyValue("Reports", "Most_blocked_URL_categories_by_user"), "Most_blocked_URL_categories_by_user", true, ReportIndex.ReportCategory.INDIVIDUAL_USER,
   			DataType.ONE_INFO_ONE_DATA,
   			PresType.CHART_AND_TABLE,OrientType.VERT,
   			"Category", "Blocked", "",
   			"Category", "Blocked"
    	),
    
		MOST_BLOCKED_URLS_USER(
    		25, rb.GetKeyValue("Reports", "Most_blocked_URLs_by_user"), "Most_blocked_URLs_by_user", true, ReportIndex.ReportCategory.INDIVIDUAL_USER,
   			DataType.ONE_INFO_ONE_DATA,
   			PresType.CHART_AND_TABLE,OrientType.VERT,
   			"Category", "Blocked", "",
   			"Category", "Blocked"
    	),
    
		URL_ACTIVITY_USER(
			26, rb.GetKeyValue("Reports", "URL_activity_by_user"), "URL_activity_by_user", false, ReportIndex.ReportCategory.INDIVIDUAL_USER,
   			DataType.THREE_INFO,
   			PresType.TABLE,OrientType.NONE,
   			"Date", "Category", "",
   			"Date", "Category"
		),
    
		SPYWARE_GRAYWARE_CLEANUP_CATEGORY(
			27, rb.GetKeyValue("Reports", "Spyware_Grayware_cleanup_by_category"), "Spyware_Grayware_cleanup_by_category", true,	ReportIndex.ReportCategory.SPYWARE_GRAYWARE_CLEANUP,
			DataType.ONE_INFO_ONE_DATA,
   			PresType.CHART, OrientType.HORZ,
   			"Category", "# of Infections", "",
   			"Category", "# of Infections"
		),
    
		TOP_SPYWARE_GRAYWARE_DETECTIONS(
			28, rb.GetKeyValue("Reports", "Top_spyware_grayware_detections"), "Top_spyware_grayware_detections", true, ReportIndex.ReportCategory.SPYWARE_GRAYWARE_CLEANUP,
			DataType.ONE_INFO_ONE_DATA,
			PresType.CHART, OrientType.HORZ,
			"Spyware Name", "# of Infections", "",
			"Spyware Name", "# of Infections"
		),    
    
		MOST_SPYWARE_GRAYWARE_INFECTED_USERS(
			29, rb.GetKeyValue("Reports", "Most_infected_users"), "Most_infected_users", true, ReportIndex.ReportCategory.SPYWARE_GRAYWARE_CLEANUP,
			DataType.ONE_INFO_ONE_DATA,
   			PresType.CHART, OrientType.HORZ,
			"User Name", "# of Infections", "",
			"User Name", "# of Infections"
   		),
    
		CLEANUP_EVENTS_CATEGORY(
			30, rb.GetKeyValue("Reports", "Cleanup_events_by_category"), "Cleanup_events_by_category", true,  ReportIndex.ReportCategory.CLEANUP,
			DataType.ONE_INFO_ONE_DATA,
			PresType.CHART, OrientType.HORZ,
			"Category", "# of Infections", "",
			"Category", "# of Infections"
		),
    
		TOP_CLEANUP_EVENTS_NAME(
			31, rb.GetKeyValue("Reports", "Top_cleanup_events_by_name"), "Top_cleanup_events_by_name", true, ReportIndex.ReportCategory.CLEANUP,
			DataType.ONE_INFO_ONE_DATA,
   			PresType.CHART, OrientType.HORZ,
			"Malware Name", "# of Infections", "",
			"Malware Name", "# of Infections"
		),
    
		MOST_INFECTED_IP_ADDRESSES(
			32, rb.GetKeyValue("Reports", "Most_infected_IP_addresses"), "Most_infected_IP_addresses", true, ReportIndex.ReportCategory.CLEANUP,
			DataType.ONE_INFO_ONE_DATA,
   			PresType.CHART, OrientType.HORZ,
			"IP Address", "# of Infections", "",
			"IP Address", "# of Infections"
   		),
    
		URL_MOST_ACTIVE_USERS(
			33, rb.GetKeyValue("Reports", "URL_Most_Active_Users"), "URL_Most_Active_Users", true, ReportIndex.ReportCategory.URL_FILTERING,
			DataType.ONE_INFO_ONE_DATA,
			PresType.CHART,OrientType.HORZ,
   			"User", "Hits", "",
   			"User", "Hits"
		),
    
		URL_MOST_ACTIVE_URLS(
			34, rb.GetKeyValue("Reports", "URL_Most_Active_URLs"), "URL_Most_Active_URLs", true, ReportIndex.ReportCategory.URL_FILTERING,
			DataType.ONE_INFO_ONE_DATA,
			PresType.CHART,OrientType.HORZ,
   			"URL", "Hits",  "",
   			"URL", "Hits"
		),    
    
 
		/**
		 * The title comes from section "csv_header" rather than "Reports", and iniKeyValue is a
		 * plain phrase rather than the lookup key. All five label arguments are empty strings, so
		 * parameters maps each label key to an empty string.
		 */
		THREAT_SUMMARY_DAY(
				35, rb.GetKeyValue("csv_header", "ThreatSummary_Title_Day"), "Threat Summary for Past Week", true, ReportIndex.ReportCategory.BLOCKING_EVENT,
				   DataType.ONE_INFO_ONE_DATA,
				   PresType.CHART, OrientType.HORZ, 
				   "", "", "", "", ""
				   ),
				   
		THREAT_SUMMARY_WEEK(
				36, rb.GetKeyValue("csv_header", "ThreatSummary_Title_Week"), "Threat Summary for Past Month", true, ReportIndex.ReportCategory.BLOCKING_EVENT,
				   DataType.ONE_INFO_ONE_DATA,
			       PresType.CHART, OrientType.HORZ, 
			       "", "", "", "", ""),	    

                URL_MOST_MONITOR_USERS(
			        37, rb.GetKeyValue("Reports", "URL_Most_Monitor_Users"), "URL_Most_Monitor_Users", true, ReportIndex.ReportCategory.URL_FILTERING,
			        DataType.ONE_INFO_ONE_DATA,
			        PresType.CHART,OrientType.HORZ,
			        "User", "Hits", "",
			        "User", "Hits"),

                URL_MOST_MONITOR_URLS(
			       38, rb.GetKeyValue("Reports", "URL_Most_Monitor_URLs"), "URL_Most_Monitor_URLs", true, ReportIndex.ReportCategory.URL_FILTERING,
			       DataType.ONE_INFO_ONE_DATA,
			       PresType.CHART,OrientType.HORZ,
			       "URL", "Hits",  "",
			       "URL", "Hits"),
			       		
                URL_MOST_WARNED_USERS(
					39, rb.GetKeyValue("Reports", "URL_Most_Warned_Users"), "URL_Most_Warned_Users", true, ReportIndex.ReportCategory.URL_FILTERING,
					DataType.ONE_INFO_ONE_DATA,
					PresType.CHART, OrientType.HORZ,
					"User", "Warned", "",
					"User", "Warned"),
					
				URL_MOST_WARNED_URLS(
					40, rb.GetKeyValue("Reports", "URL_Most_Warned_URLs"), "URL_Most_Warned_URLs", true, ReportIndex.ReportCategory.URL_FILTERING,
					DataType.ONE_INFO_ONE_DATA,
					PresType.CHART, OrientType.HORZ,
					"URL", "Warned", "",
					"URL", "Warned"),
		
				MOST_MONITORED_URL_CATEGORIES_USER(
					41, rb.GetKeyValue("Reports", "Most_monitored_URL_categories_by_user"), "Most_monitored_URL_categories_by_user", true, ReportIndex.ReportCategory.INDIVIDUAL_USER,
		   			DataType.ONE_INFO_ONE_DATA,
		   			PresType.CHART_AND_TABLE, OrientType.VERT,
		   			"Category", "Monitored", "",
		   			"Category", "Monitored"
		    	),				
					
				MOST_MONITORED_URLS_USER(
					42, rb.GetKeyValue("Reports", "Most_monitored_URLs_by_user"), "Most_monitored_URLs_by_user", true, ReportIndex.ReportCategory.INDIVIDUAL_USER,
			   		DataType.ONE_INFO_ONE_DATA,
		   			PresType.CHART_AND_TABLE, OrientType.VERT,
		   			"Category", "Monitored", "",
		   			"Category", "Monitored"
		    	),
		    	
				MOST_WARNED_URL_CATEGORIES_USER(
					43, rb.GetKeyValue("Reports", "Most_warned_URL_categories_by_user"), "Most_warned_URL_categories_by_user", true, ReportIndex.ReportCategory.INDIVIDUAL_USER,
		   			DataType.ONE_INFO_ONE_DATA,
		   			PresType.CHART_AND_TABLE, OrientType.VERT,
		   			"Category", "Warned", "",
		   			"Category", "Warned"
		    	),
		    	
				MOST_WARNED_URLS_USER(
					44, rb.GetKeyValue("Reports", "Most_warned_URLs_by_user"), "Most_warned_URLs_by_user", true, ReportIndex.ReportCategory.INDIVIDUAL_USER,
		   			DataType.ONE_INFO_ONE_DATA,
		   			PresType.CHART_AND_TABLE, OrientType.VERT,
		   			"Category", "Warned", "",
		   			"Category", "Warned"
		    	),
		    	
                MOST_APP_PROTOCOL_USED(
			       45, rb.GetKeyValue("Reports", "Most_app_protocol_used"), "Most_app_protocol_used", true, ReportIndex.ReportCategory.APPLICATION_CONTROL,
			       DataType.ONE_INFO_ONE_DATA,
			       PresType.CHART_AND_TABLE,OrientType.VERT,
			       "Category", "Warned", "",
			       "Category", "Warned"),

                MOST_APP_ACTIVE_USERS(
			       46, rb.GetKeyValue("Reports", "Most_app_active_users"), "Most_app_active_users", true, ReportIndex.ReportCategory.APPLICATION_CONTROL,
			       DataType.ONE_INFO_ONE_DATA,
			       PresType.CHART_AND_TABLE,OrientType.VERT,
			       "Category", "Warned", "",
			       "Category", "Warned"),
			       
                MOST_HTTP_INSPECTION_BLOCKED_USERS(
		       		47, rb.GetKeyValue("Reports", "Most_http_inspection_blocked_users"), "Most_http_inspection_blocked_users", true, ReportIndex.ReportCategory.HTTP_INSPECTION,
		       		DataType.ONE_INFO_ONE_DATA,
		       		PresType.CHART_AND_TABLE,OrientType.VERT,
		       		"Category", "Warned", "",
		       		"Category", "Warned"),

                MOST_HTTP_INSPECTION_MONITORED_USERS(
		       		48, rb.GetKeyValue("Reports", "Most_http_inspection_monitored_users"), "Most_http_inspection_monitored_users", true, ReportIndex.ReportCategory.HTTP_INSPECTION,
		       		DataType.ONE_INFO_ONE_DATA,
		       		PresType.CHART_AND_TABLE,OrientType.VERT,
		       		"Category", "Warned", "",
		       		"Category", "Warned"),

                /**
                 * Indices jump to 60 and 61 here, and 49 to 59 follow below. Declaration order,
                 * and so ordinal(), therefore differs from getValue(); look a report up by its
                 * index with reverse, not with values()[i].
                 */
                MOST_DLP_BLOCKED_USERS(
		       		60, rb.GetKeyValue("Reports", "Most_dlp_blocked_users"), "Most_dlp_blocked_users", true, ReportIndex.ReportCategory.DLP,
		       		DataType.ONE_INFO_ONE_DATA,
		       		PresType.CHART_AND_TABLE,OrientType.VERT,
		       		"Category", "Warned", "",
		       		"Category", "Warned"),

                MOST_DLP_MONITORED_USERS(
		       		61, rb.GetKeyValue("Reports", "Most_dlp_monitored_users"), "Most_dlp_monitored_users", true, ReportIndex.ReportCategory.DLP,
		       		DataType.ONE_INFO_ONE_DATA,
		       		PresType.CHART_AND_TABLE,OrientType.VERT,
		       		"Category", "Warned", "",
		       		"Category", "Warned"),
		       		
		       	/**
		       	 * The index sequence resumes at 49 after the 60 and 61 above.
		       	 */
		       	MOST_DETECTED_BOTS(
			       49, rb.GetKeyValue("Reports", "Most_detected_bots"), "Most_detected_bots", true, ReportIndex.ReportCategory.BOT_DETECTION,
			       DataType.ONE_INFO_ONE_DATA,
			       PresType.CHART, OrientType.HORZ,
			       "User Name", "# of Infections", "",
			       "User Name", "# of Infections"),
			       
		       	MOST_BOT_INFECTED_USERS(
			       50, rb.GetKeyValue("Reports", "Most_bot_infected_users"), "Most_bot_infected_users", true, ReportIndex.ReportCategory.BOT_DETECTION,
			       DataType.ONE_INFO_ONE_DATA,
			       PresType.CHART, OrientType.HORZ,
			       "User Name", "# of Infections", "",
			       "User Name", "# of Infections"),
			       
                MOST_VIOLATIONS_APP_ACTIVEX_POLICY(
		       		51, rb.GetKeyValue("Reports", "Most_violations_app_activex_policy"), "Most_violations_app_activex_policy", false, ReportIndex.ReportCategory.POLICY_SUMMARY,
		       		DataType.ONE_INFO_ONE_DATA,
		       		PresType.CHART_AND_TABLE, OrientType.VERT,
		       		"Policy name", "Hits", "",
		       		"Policy name", "Hits"),

                MOST_VIOLATIONS_APP_CONTROL_POLICY(
		       		52, rb.GetKeyValue("Reports", "Most_violations_app_control_policy"), "Most_violations_app_control_policy", false, ReportIndex.ReportCategory.POLICY_SUMMARY,
		       		DataType.ONE_INFO_ONE_DATA,
		       		PresType.CHART_AND_TABLE, OrientType.VERT,
		       		"Policy name", "Hits", "",
		       		"Policy name", "Hits"),

                MOST_VIOLATIONS_ACCESS_QUOTA_POLICY(
		       		53, rb.GetKeyValue("Reports", "Most_violations_access_quota_policy"), "Most_violations_access_quota_policy", false, ReportIndex.ReportCategory.POLICY_SUMMARY,
		       		DataType.ONE_INFO_ONE_DATA,
		       		PresType.CHART_AND_TABLE, OrientType.VERT,
		       		"Policy name", "Hits", "",
		       		"Policy name", "Hits"),

                MOST_VIOLATIONS_DLP_POLICY(
		       		54, rb.GetKeyValue("Reports", "Most_violations_dlp_policy"), "Most_violations_dlp_policy", false, ReportIndex.ReportCategory.POLICY_SUMMARY,
		       		DataType.ONE_INFO_ONE_DATA,
		       		PresType.CHART_AND_TABLE, OrientType.VERT,
		       		"Policy name", "Hits", "",
		       		"Policy name", "Hits"),

                MOST_VIOLATIONS_FTP_SCAN_POLICY(
		       		55, rb.GetKeyValue("Reports", "Most_violations_ftp_scan_policy"), "Most_violations_ftp_scan_policy", false, ReportIndex.ReportCategory.POLICY_SUMMARY,
		       		DataType.ONE_INFO_ONE_DATA,
		       		PresType.CHART_AND_TABLE, OrientType.VERT,
		       		"Policy name", "Hits", "",
		       		"Policy name", "Hits"),

                MOST_VIOLATIONS_HTTP_INSPECTION_POLICY(
		       	    56, rb.GetKeyValue("Reports", "Most_violations_http_inspection_policy"), "Most_violations_http_inspection_policy", false, ReportIndex.ReportCategory.POLICY_SUMMARY,
		       		DataType.ONE_INFO_ONE_DATA,
		       		PresType.CHART_AND_TABLE, OrientType.VERT,
		       		"Policy name", "Hits", "",
		       		"Policy name", "Hits"),
                 
                MOST_VIOLATIONS_HTTP_MALWARE_POLICY(
		       	    57, rb.GetKeyValue("Reports", "Most_violations_http_malware_policy"), "Most_violations_http_malware_policy", false, ReportIndex.ReportCategory.POLICY_SUMMARY,
		       		DataType.ONE_INFO_ONE_DATA,
		       		PresType.CHART_AND_TABLE, OrientType.VERT,
		       		"Policy name", "Hits", "",
		       		"Policy name", "Hits"),

                MOST_VIOLATIONS_HTTPS_DESCRYPTION_POLICY(
		       	    58, rb.GetKeyValue("Reports", "Most_violations_https_descryption_policy"), "Most_violations_https_descryption_policy", false, ReportIndex.ReportCategory.POLICY_SUMMARY,
		       		DataType.ONE_INFO_ONE_DATA,
		       		PresType.CHART_AND_TABLE, OrientType.VERT,
		       		"Policy name", "Hits", "",
		       		"Policy name", "Hits"),
		       		
                /**
                 * Last constant; the semicolon ends the constant list so that fields and methods
                 * can follow.
                 */
                MOST_VIOLATIONS_URL_FILTERING_POLICY(
		       	    59, rb.GetKeyValue("Reports", "Most_violations_url_filtering_policy"), "Most_violations_url_filtering_policy", false, ReportIndex.ReportCategory.POLICY_SUMMARY,
		       		DataType.ONE_INFO_ONE_DATA,
		       		PresType.CHART_AND_TABLE, OrientType.VERT,
		       		"Policy name", "Hits", "",
		       		"Policy name", "Hits");
					   								

		/**
		 * Localized title from rb, also copied into parameters under report_title.
		 */
		private String reportTitle;
        /**
         * The key string passed beside the title. The constructor only stores it and does not read
         * rb itself.
         */
        private String iniKeyValue;
		private boolean isNReport;
		private ReportCategory reportCategory;
		/**
		 * Integer key returned by getValue and toInt; -1 for NONE and TOP_SUMMARY.
		 */
		private Integer index;		
		private DataType dataType;
		/**
		 * Null for NONE and TOP_SUMMARY, together with orientType.
		 */
		private PresType presType;
		private OrientType orientType;		
		private String column1Name;
		private String column2Name;
		private String column3Name;
		/**
		 * Copied into parameters as category_label, as valueLabel is copied as value_label.
		 */
		private String categoryLabel;
		private String valueLabel;

		/**
		 * Raw HashMap built in the constructor, mapping report_title, column1_name, column2_name,
		 * column3_name, category_label and value_label to this constant's values. It is public and
		 * non-final on an enum constant, which exists once per JVM, so any change made through it
		 * is seen by every later user of that constant.
		 */
		public Map parameters;
		
		/**
		 * Enum constructors run while the constants are created, before the static mReverseMap is
		 * initialized, so only instance state is used here.
		 */
		ReportType(Integer index, String reportTitle, String iniKeyValue, boolean isNReport, ReportCategory reportCategory,
				DataType dataType, PresType presType, OrientType orientType, 
				String column1Name, String column2Name, String column3Name, String categoryLabel, String valueLabel
		){
	   		this.index = index;   
	   		this.reportTitle = reportTitle;
            this.iniKeyValue = iniKeyValue;
	   		this.isNReport = isNReport;
	   		this.reportCategory = reportCategory; 
	   		this.dataType = dataType;
	   		this.presType = presType;
	   		this.orientType = orientType;
	   		this.column1Name = column1Name;
	   		this.column2Name = column2Name;
	   		this.column3Name = column3Name;
	   		this.categoryLabel = categoryLabel;
	   		this.valueLabel = valueLabel;
	   		
	   		// The map holds the same String objects the getters return, so both report the same
	   		// text unless a caller replaces a map entry.
	   		parameters = new HashMap();
			parameters.put("report_title", reportTitle);
			parameters.put("column1_name", this.column1Name);
			parameters.put("column2_name", this.column2Name);
			parameters.put("column3_name", this.column3Name);			
			parameters.put("category_label", this.categoryLabel);
			parameters.put("value_label", this.valueLabel);							
		}
		
		public String getReportTitle(){
			return reportTitle;
		}
		
		public String getIniKeyValue(){
			return iniKeyValue;
		}
		
		public boolean isNReport(){
			return isNReport;
		}
		
		public ReportCategory getReportCategory(){
			return reportCategory;
		}
		
		@Override
		public Integer getValue(){
			return index;
		}
		
		public DataType getDataType(){
			return dataType;
		}
		
		public PresType getPresType(){
			return presType;
		}
		
		public OrientType getOrientType(){
			return orientType;
		}
		
		public String getColumn1Name(){
			return column1Name;
		}
				
		public String getColumn2Name(){
			return column2Name;
		}
		
		public String getColumn3Name(){
			return column3Name;
		}
		
		public String getCategoryLabel(){
			return categoryLabel;
		}
		
		public String getValueLabel(){
			return valueLabel;
		}
		
		@Override
		public ReportType reverse(Integer key) {
			return mReverseMap.get(key);
		}

		/**
		 * An enum's static fields are initialized after all of its constants, so this map is built
		 * from the complete set of ReportType values.
		 */
		private static final ReverseEnumMap<Integer, ReportIndex.ReportType> mReverseMap = new ReverseEnumMap<Integer, ReportIndex.ReportType>(ReportType.class);
		
		/**
		 * Returns the first declared constant, NONE, giving a handle on which to call reverse.
		 */
		public static ReportIndex.ReportType getInstance(){
			return values()[0];
		}
		
		/**
		 * Unboxes index; for NONE and TOP_SUMMARY the result is -1.
		 */
		public int toInt(){
			return index;
		}
		
		
	}
	


	
}
