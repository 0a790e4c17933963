/*
 * Gathers report and log query codes and a set of native methods backed by the ReportLogging
 * library, which is loaded when the class is initialized. The codes are time ranges, sort keys,
 * actions and types. Each list and log query takes a time range, a sort code and a caller-supplied
 * Vector, and the log queries also take start and end dates and a selection array. Several natives
 * take a flags string, and a Java overload of the same name passes a fixed default for it. main
 * runs one URL access log query over fixed bounds and prints the url of each UrlLog placed in the
 * Vector.
 */
package com.minezo.iwss.report;

import com.minezo.iwss.gui.IWSSInfo;

import java.util.Date;
import java.util.Vector;

public class JavaLog
{
	
	
	public static final int SAMPLE_COUNT=2;
	/**
	 * main passes this as the range while giving explicit start and end dates.
	 */
	public static final int NOT_USED=-1;

	// TimeRange_Time_Type
	public static final int PAST_DAY = 1;
	private static final int PAST_DAY_VALUE = 1;
	public static final int PAST_WEEK = 2;
    	private final static int PAST_WEEK_VALUE = 7;
	public static final int PAST_MONTH=3;
	private final static int PAST_MONTH_VALUE=30;
	public static final int ALL_DATES=4;

	// TopVirusX_Sort_By
	public static final int VIRUS_LIST_NAME_ORDER=1;
	public static final int VIRUS_LIST_FREQ_ORDER=2;

	//TopURLX_Sort_By
	public static final int URL_LIST_URL_ORDER=1;
	public static final int URL_LIST_FREQ_ORDER=2;

	//TopDLPX_Sort_By
	public static final int DLP_LIST_NAME_ORDER=1;
	public static final int DLP_LIST_FREQ_ORDER=2;

	/**
	 * 60 and 61 lie outside the 1 to 27 range of the general sort codes below, so they cannot
	 * clash with them.
	 */
	public static final int VIRUS_LIST_MAIL_ORDER=60;
	public static final int VIRUS_LIST_SPAM_ORDER=61;
	//Viruses_Name_Sort_By, Spyware_Name_Sort_By, CleanupSpyware_Name_Sort_By,
	public static final int USER_ID_ORDER=1;
	public static final int DATE_ORDER=2;
	public static final int FROM_ORDER=3;
	public static final int FILE_NAME_ORDER=4;
	public static final int ID_ORDER=5;
	public static final int CLIENT_IP_ORDER=6;
	public static final int SERVER_IP_ORDER = 7;
	public static final int DOMAIN_ORDER=8;
	public static final int PATH_ORDER=9;
	public static final int URL_ORDER=10;
	public static final int BLOCKED_BY_ORDER=11;
	public static final int RULE_ORDER=12;
	public static final int SCAN_TYPE_ORDER=13;
	public static final int OPP_ID_ORDER=14;
	public static final int VIRUS_ORDER=15;
	public static final int ACTION_ORDER=16;
	public static final int SERVER_ORDER=17;
	public static final int CATEGORY_ORDER=18;
	public static final int TYPE_ORDER=19;
	public static final int SUBTYPE_ORDER=20;
	public static final int LEVEL_ORDER=21;
	public static final int SOURCE_ORDER=22;
	public static final int PROTOCOL_ORDER=23;
	public static final int FILTERACTION_ORDER=24;
	public static final int BOT_ORDER=25;
	public static final int TEMPLATE_NAME_ORDER=26;
	public static final int MATCHED_CONTENT_ORDER=27;
	/* for virus log search */
	public static final int VIRUS_LOG_VIRUS_ORDER=15;
	public static final int VIRUS_LOG_DATE_ORDER=2;
	public static final int VIRUS_LOG_ACTION_ORDER=16;
	public static final int VIRUS_LOG_SCAN_TYPE_ORDER=13;
	public static final int VIRUS_LOG_FILE_NAME_ORDER=4;
	public static final int VIRUS_LOG_USER_ID_ORDER=1;
	public static final int VIRUS_LOG_PROTOCOL_ORDER=23;
	/* for bot log search */
	public static final int BOT_LOG_DATE_ORDER=2;
	public static final int BOT_LOG_BOT_ORDER=25;
	public static final int BOT_LOG_RULE_ORDER=12;
	public static final int BOT_LOG_USER_ID_ORDER=1;
	public static final int BOT_LOG_ACTION_ORDER=16;
	public static final int BOT_LOG_URL_ORDER=10;
	/* for system event log search */
	public static final int SYSEVENT_LOG_SERVER_ORDER=17;
	public static final int SYSEVENT_LOG_DATE_ORDER=2;
	public static final int SYSEVENT_LOG_LEVEL_ORDER=21;
	public static final int SYSEVENT_LOG_SOURCE_ORDER=22;
	/* for spyware log search */
	public static final int SPYWARE_LOG_GRAYWARE_ORDER=15;
	public static final int SPYWARE_LOG_DATE_ORDER=2;
	public static final int SPYWARE_LOG_ACTION_ORDER=16;
	public static final int SPYWARE_LOG_SCAN_TYPE_ORDER=13;
	public static final int SPYWARE_LOG_FILE_NAME_ORDER=4;
	public static final int SPYWARE_LOG_CATEGORY_ORDER=18;
	public static final int SPYWARE_LOG_USER_ID_ORDER=1;
	public static final int SPYWARE_LOG_PROTOCOL_ORDER=23;
	/* for cleanup log search */
	public static final int CLEANUP_LOG_MALWARE_ORDER=15;
	public static final int CLEANUP_LOG_DATE_ORDER=2;
	public static final int CLEANUP_LOG_ACTION_ORDER=16;
	public static final int CLEANUP_LOG_TYPE_ORDER=19;
	public static final int CLEANUP_LOG_SUBTYPE_ORDER=20;
	public static final int CLEANUP_LOG_CLIENT_IP_ORDER=6;
	/* for URL blocking log search */
	public static final int URL_BLOCKING_LOG_URL_ORDER=10;
	public static final int URL_BLOCKING_LOG_DATE_ORDER=2;
	public static final int URL_BLOCKING_LOG_BLOCKED_BY_ORDER=11;
	public static final int URL_BLOCKING_LOG_RULE_ORDER=12;
	public static final int URL_BLOCKING_LOG_USER_ID_ORDER=1;
	public static final int URL_BLOCKING_LOG_SCAN_TYPE_ORDER=13;
	public static final int URL_BLOCKING_LOG_OPP_ID_ORDER=14;
	public static final int URL_BLOCKING_LOG_CATEGORY_ORDER=18;
	public static final int URL_BLOCKING_LOG_PROTOCOL_ORDER=23;
	/* for DLP log search */
	public static final int DLP_LOG_URL_ORDER=10;
	public static final int DLP_LOG_DATE_ORDER=2;
	public static final int DLP_LOG_POLICY_ORDER=12;
	public static final int DLP_LOG_USER_ID_ORDER=1;
	public static final int DLP_LOG_TEMPLATE_NAME_ORDER = 26;
	public static final int DLP_LOG_ACTION_ORDER = 16;
	public static final int DLP_LOG_PROTOCOL_ORDER=23;
	public static final int DLP_LOG_MATCHED_CONTENT_ORDER=27;
	/* for URL filtering log search */
	public static final int URL_FILTERING_LOG_URL_ORDER=10;
	public static final int URL_FILTERING_LOG_DATE_ORDER=2;
	public static final int URL_FILTERING_LOG_BLOCKED_BY_ORDER=11;
	public static final int URL_FILTERING_LOG_RULE_ORDER=12;
	public static final int URL_FILTERING_LOG_USER_ID_ORDER=1;
	public static final int URL_FILTERING_LOG_SCAN_TYPE_ORDER=13;
	public static final int URL_FILTERING_LOG_OPP_ID_ORDER=14;
	public static final int URL_FILTERING_LOG_CATEGORY_ORDER=18;
	public static final int URL_FILTERING_LOG_PROTOCOL_ORDER=23;
	public static final int URL_FILTERING_LOG_FILTERACTION_ORDER=24;
	/* for URL access log search */
	public static final int URL_ACCESS_LOG_SERVER_ORDER=17;
	public static final int URL_ACCESS_LOG_DATE_ORDER=2;
	public static final int URL_ACCESS_LOG_USER_ID_ORDER=1;
	public static final int URL_ACCESS_LOG_CLIENT_IP_ORDER=6;
	public static final int URL_ACCESS_LOG_SERVER_IP_ORDER = 7;
	public static final int URL_ACCESS_LOG_DOMAIN_ORDER=8;
	public static final int URL_ACCESS_LOG_PATH_ORDER=9;
	public static final int URL_ACCESS_LOG_CATEGORY_ORDER=18;
	public static final int URL_ACCESS_LOG_PROTOCOL_ORDER=23;
	/* for performance log search */
	public static final int PERFORMANCE_LOG_SERVER_ORDER=17;
	public static final int PERFORMANCE_LOG_DATE_ORDER=2;
	public static final int PERFORMANCE_LOG_ID_ORDER=5;
	/* for FTP log search */
	public static final int FTP_LOG_USER_ID_ORDER=1;
	public static final int FTP_LOG_DATE_ORDER=2;
	public static final int FTP_LOG_FROM_ORDER=3;
	public static final int FTP_LOG_FILE_NAME_ORDER=4;

	// type of phish trap activity
	public static final int MOST_BLOCKED_URL_ACTIVITY = 0;
	public static final int MOST_ACCESSED_URL_ACTIVITY = 1;
	public static final int MOST_BLOCKED_URL_CATEGORY_ACTIVITY = 2;
	public static final int TOTAL_BLOCKED_PHISHTRAPS = 3;

	//Action
	public static final int CLEAN_ACTION=1;
	public static final int DELETE_ACTION=2;
	public static final int QUARANTINE_ACTION=3;

	//Scan Type
	public static final int NORMAL_SCAN_TYPE=1;

    // Log Type
    public static final int RULE_BLOCKING = 1;
    public static final int VIRUS_BLOCKING = 2;

    // FTP Transfer Type
    public static final int GET_TYPE= 1;
    public static final int PUT_TYPE= 2;
	
	/**
	 * getCleanupList is the only shown method with a listType parameter.
	 */
	public static final int LISTTYPE_SPYWARE=1;
	public static final int LISTTYPE_CLEANUP=2;
	
	static
	{
		// If the library cannot be found, loadLibrary throws UnsatisfiedLinkError and the class
		// fails to initialize, so none of the native methods below can be called.
		System.loadLibrary("ReportLogging");
	}
	/* Report Generation */
	public native int getVirusList(int range, int sortBy, Vector vlist);
	public native int getBotList(int range, int sortBy, Vector blist);
	public native int getSpywareList(int range, int sortBy, Vector slist);
	public native int getAppCtrlList(int range, int sortBy, Vector alist);
	/**
	 * Differs from the other list queries only by the extra listType argument.
	 */
	public native int getCleanupList(int range, int sortBy, Vector clist, int listType);
	public native int getUrlList(int range, int sortBy, Vector ulist);
	public native int getBlockedUrlList(int range, int sortBy, Vector ulist);
	public native int getFilteredUrlList(int range, int sortBy, Vector ulist);
	public native int getHttpInspectionList(int range, int sortBy, Vector hlist);
	public native int getDLPPolicyList(int range, int sortBy, Vector plist);
	
	/* Logging */
	public native int getBlockedApplicationRulesLog (int range, long startDate, long endDate,
        String [] ruleList, int sortBy, Vector alog);
	public native int getCleanupLog(int range, long startDate, long endDate, String [] malwareList, int sortBy, Vector clog);
	public native int getSpywareLog(int range, long startDate, long endDate, String [] spywareList, int sortBy, String flags, Vector vlog);
							// TimeRange, Start Date, End Date, SpywareList(All Spyware Selected)
			                //  SortBy,        SpywareLogs
	public int getSpywareLog(int range, long startDate, long endDate, String [] spywareList, int sortBy, Vector vlog)
	{
		// Overload without flags that always passes "111" to the native method.
		return getSpywareLog(range, startDate, endDate, spywareList, sortBy, "111", vlog);
	}

	public native int getSysEventLog(int range, long startDate, long endDate, String [] eventList, int sortBy, Vector elog);
	public native int getVirusLog(int range, long startDate, long endDate, String [] virusList, int sortBy, String flags, Vector vlog);
	public int getVirusLog(int range, long startDate, long endDate, String [] virusList, int sortBy, Vector vlog)
	{
		// Overload without flags that always passes "111".
		return getVirusLog(range, startDate, endDate, virusList, sortBy, "111", vlog);
	}
	
	public native int getBotLog(int range, long startDate, long endDate, String [] botList, int sortBy, Vector blog);
	
	public native int getUrlBlockingLog (int range, long startDate, long endDate, String [] urlList,
	//								   TimeRange, Start Date, End Date, UrlList(All URL Selected)
									int sortBy, String flags, Vector ulog);
	//					SortBy,        UrlLogs
	public int getUrlBlockingLog (int range, long startDate, long endDate, String [] urlList,
	//								   TimeRange, Start Date, End Date, UrlList(All URL Selected)
									int sortBy, Vector ulog)
	{
		// Overload without flags that always passes "111".
		return getUrlBlockingLog(range, startDate, endDate, urlList, sortBy, "111", ulog);
	}
	
	public native int getUrlFilteringLog (int range, long startDate, long endDate, String [] urlList,
	//								   TimeRange, Start Date, End Date, UrlList(All URL Selected)
									int sortBy, String flags, String fileroad, Vector ulog);
	//					SortBy,        UrlLogs
	public int getUrlFilteringLog (int range, long startDate, long endDate, String [] urlList,
		int sortBy, String fileroad, Vector ulog)
	{
		// Unlike the three-character defaults above, this overload passes "11" and forwards
		// fileroad unchanged.
		return getUrlFilteringLog(range, startDate, endDate, urlList, sortBy, "11", fileroad, ulog);
	}
	
    public native int getHttpInspectionLog (int range, long startDate, long endDate, String [] ruleList,
	//								   TimeRange, Start Date, End Date, RuleList(All Rules Selected)
									int sortBy, String flags, String fileroad, Vector ulog);
	//					SortBy,        RuleLogs
	public int getHttpInspectionLog (int range, long startDate, long endDate, String [] ruleList,
									int sortBy, String fileroad, Vector ulog)
	{
		// Passes "11" and forwards fileroad, the same pattern as the URL filtering overload.
		return getHttpInspectionLog(range, startDate, endDate, ruleList, sortBy, "11", fileroad, ulog);
	}

	public native int getDLPLog (int range, long startDate, long endDate, String [] policyList,
									int sortBy, String flags, String fileroad, Vector ulog);
	public int getDLPLog (int range, long startDate, long endDate, String [] policyList,
									int sortBy, String fileroad, Vector ulog)
	{
		// Passes "11" and forwards fileroad.
		return getDLPLog(range, startDate, endDate, policyList, sortBy, "11", fileroad, ulog);
	}
	
	public native int getUrlAccessLog (int range, long startDate, long endDate, int sortBy, String flags, Vector ulog);
	public int getUrlAccessLog (int range, long startDate, long endDate, int sortBy, Vector ulog)
	{
		// Passes "111". main relies on this to make both of its branches reach the native method
		// with the same flags.
		return getUrlAccessLog(range, startDate, endDate, sortBy, "111", ulog);
	}

	/**
	 * The performance and FTP queries take no selection array and no flags.
	 */
	public native int getPerformanceLog (int range, long startDate, long endDate, int sortBy, Vector plog);
	public native int getFTPLog (int range, long startDate, long endDate, int sortBy, 
	//						  TimeRange, Start Date, End Date, 
		                      int transferType, Vector flog);


	/**
	 * Manual run of one URL access log query. The results Vector is expected to hold UrlLog
	 * objects.
	 */
	public static void main(String [] args)
	{
		String pList[] = new String[1];

		JavaLog jlog = new JavaLog();
		Date current_date = new Date();
		// nexttime starts at the current time in milliseconds, but both bounds are replaced by
		// fixed millisecond values below.
		long curtime=0, nexttime=current_date.getTime();
		Vector results = new Vector();
		int size=0;

		curtime=1104566400000L;
		nexttime=1167638400000L;
		System.out.println("curtime="+curtime);
		System.out.println("nexttime="+nexttime);
		System.out.println("URL_ACCESS_LOG_SERVER_ORDER=17" );
		// Both branches reach the native getUrlAccessLog with flags "111": the HTTPS branch passes
		// it directly and the other goes through the overload that supplies it.
		if (IWSSInfo.ISHTTPS())
			jlog.getUrlAccessLog(NOT_USED, curtime, nexttime,URL_ACCESS_LOG_SERVER_ORDER,"111", results);
		else
			jlog.getUrlAccessLog(NOT_USED, curtime, nexttime,URL_ACCESS_LOG_SERVER_ORDER, results);
		size=results.size();
		System.out.println("size="+size);
		// Each element is cast to UrlLog. An element of any other type throws ClassCastException
		// and ends the run.
		for (int i=0; i<results.size(); i++) {
			UrlLog ulist = (UrlLog)(results.elementAt(i));
			System.out.println("url: "+ulist.url);
		}
		return ;
	}
}
