/*
 * Exposes report queries implemented in the native library ReportLogging as native methods. Each
 * one takes a mode or count, a start and end time and a Vector that the native side fills with row
 * objects, and returns an int that callers treat as the number of rows. The library is loaded
 * once, when the class is initialized, so every query, static or instance, depends on that load
 * succeeding. The command-line entry point turns one numeric argument into a bit mask through
 * processArgs, runs each selected query over the span from time zero to now, and prints chosen
 * fields from the returned rows. Report numbers and query bit flags are separate constant sets:
 * main selects queries with the bit flags, while the sequential report numbers are plain values
 * that cannot be combined.
 */
package com.minezo.iwss.report;

import com.minezo.iwss.gui.IWSSUtil;

import java.util.Date;
import java.util.Vector;


public class JavaReportLogging
{
	/**
	 * Passed as the mode argument to most queries run from main, for example
	 * popular_sites_query(SAMPLE_COUNT, ...); the two activity-level queries receive 1 instead.
	 */
	public static final int SAMPLE_COUNT = 5;
	
	/**
	 * Three sequential values from 1 to 3; the CLEANUP_ constants below reuse the same numbers, so
	 * a bare int does not show which set it came from.
	 */
	public static final int SPYWARE_CATEGORY = 1;
	public static final int SPYWARE_GRAYWARE = 2;
	public static final int SPYWARE_USERS = 3;
	
	//spyware cleanup request types
	public static final int CLEANUP_VIRUSNAME = 1;
	public static final int CLEANUP_SUBTYPE = 2;
	public static final int CLEANUP_IPADDRESS = 3;
	
	/**
	 * Report numbers are consecutive ints rather than bits, so each names exactly one report and
	 * they must not be summed: MOST_VIOLATIONS_USER plus MOST_BLOCKED_URL_CATEGORIES is 2 + 4 = 6,
	 * which equals MOST_WARNED_URL_CATEGORIES.
	 */
	public static final int RISKIEST_URLS_VIRUSES_DETECTED  = 0;
	public static final int USERS_MOST_REQUESTS_MALICIOUS_URLS  = 1;
	public static final int MOST_VIOLATIONS_USER = 2;
	public static final int MOST_VIOLATIONS_GROUP = 3;
	public static final int MOST_BLOCKED_URL_CATEGORIES = 4;
	public static final int MOST_MONITORED_URL_CATEGORIES = 5;
	public static final int MOST_WARNED_URL_CATEGORIES = 6;
	public static final int MOST_BLOCKED_APPLETS_ACTIVEX_OBJECTS = 7;
	public static final int MOST_BLOCKED_URLS = 8;
	public static final int MOST_MONITORED_URLS = 9;
	public static final int MOST_WARNED_URLS = 10;
	public static final int TUNNEL_TRAP_REPORT = 11;
	public static final int MOST_BLOCKED_URLS_DAY_WEEK = 12;
	public static final int MOST_BLOCKED_URLS_HOUR = 13;
	public static final int MOST_ACTIVE_USERS = 14;
	public static final int MOST_POPULAR_URLS = 15;
	public static final int MOST_POPULAR_DOWNLOADS = 16;
	public static final int MOST_POPULAR_SEARCH_ENGINES = 17;
	public static final int DAILY_TRAFFIC_REPORT = 18;
	public static final int TOP_CATEGORIES_WEIGHTED = 19;
	public static final int ACTIVITY_LEVEL_DAY_WEEK = 20;
	public static final int ACTIVITY_LEVEL_HOUR = 21;
	public static final int PER_USER_OVERVIEW_REPORT = 22;
	public static final int MOST_POPULAR_SITES_USER_VISITS = 23;
	public static final int MOST_BLOCKED_URL_CATEGORIES_USER = 24;
	public static final int MOST_BLOCKED_URLS_USER = 25;
	public static final int URL_ACTIVITY_USER = 26;
	public static final int SPYWARE_GRAYWARE_CLEANUP_CATEGORY = 27;
	public static final int TOP_SPYWARE_GRAYWARE_DETECTIONS = 28;
	public static final int MOST_SPYWARE_GRAYWARE_INFECTED_USERS = 29;
	public static final int CLEANUP_EVENTS_CATEGORY = 30;
	public static final int TOP_CLEANUP_EVENTS_NAME = 31;
	public static final int MOST_INFECTED_IP_ADDRESSES = 32;
	public static final int URL_MOST_ACTIVE_USER = 33;
	public static final int URL_MOST_ACTIVE_URL = 34;
	
	/**
	 * Numbering resumes at 37 after 34; no constant in this class has the value 35 or 36.
	 */
	public static final int URL_MOST_MONITOR_USER = 37;
	public static final int URL_MOST_MONITOR_URL = 38;
	public static final int URL_MOST_WARNED_USER = 39;
	public static final int URL_MOST_WARNED_URL = 40;
	
	public static final int MOST_MONITORED_URL_CATEGORIES_USER = 41;
	public static final int MOST_MONITORED_URLS_USER  = 42;
	
	public static final int MOST_WARNED_URL_CATEGORIES_USER = 43;
	public static final int MOST_WARNED_URLS_USER  = 44;
	public static final int MOST_APP_PROTOCOL_USED  = 45;
	public static final int MOST_APP_ACTIVE_USERS   = 46;
    
    public static final int MOST_HTTP_INSPECTION_BLOCKED_USERS = 47;
    public static final int MOST_HTTP_INSPECTION_MONITORED_USERS = 48;
    public static final int MOST_DETECTED_BOTS = 49;
    public static final int MOST_BOT_INFECTED_USERS  = 50;
	
	public static final int MOST_VIOLATIONS_APP_ACTIVEX_POLICY = 51;
	public static final int MOST_VIOLATIONS_APP_CONTROL_POLICY = 52;
	public static final int MOST_VIOLATIONS_ACCESS_QUOTA_POLICY = 53;
	public static final int MOST_VIOLATIONS_DLP_POLICY = 54;
	public static final int MOST_VIOLATIONS_FTP_SCAN_POLICY = 55;
	public static final int MOST_VIOLATIONS_HTTP_INSPECTION_POLICY = 56;
	public static final int MOST_VIOLATIONS_HTTP_MALWARE_POLICY = 57;
	public static final int MOST_VIOLATIONS_HTTPS_DESCRYPTION_POLICY = 58;
	public static final int MOST_VIOLATIONS_URL_FILTERING_POLICY = 59;
	public static final int MOST_DLP_BLOCKED_USERS = 60;
	public static final int MOST_DLP_MONITORED_USERS = 61;
	
	
	
	/**
	 * Bit 0 is not a query of its own. main tests it only inside the blocked-sites and
	 * blocked-categories branches, where it switches those two queries to per-user mode with the
	 * sample user and group list.
	 */
	public static final long PER_USER_REPORT_FLAG = 0x00000001;		// 0000 0001 
	/**
	 * Query flags start at bit 1 so that bit 0 stays free for the per-user modifier; each flag
	 * below shifts this value left by one more place, giving 2, 4, 8 and so on.
	 */
	private static final long BASE_FLAG = 0x00000002;	// 0000 0010
	public static final long KB_TRAFFIC_QUERY_FLAG = BASE_FLAG;						// 0000 0010
	public static final long ACTIVITY_LEVEL_WEEK_QUERY_FLAG = (BASE_FLAG << 1);		// 0000 0100
	public static final long ACTIVITY_LEVEL_DAY_QUERY_FLAG = (BASE_FLAG << 2);		// 0000 1000
	public static final long ACTIVE_USER_QUERY_FLAG = (BASE_FLAG << 3);				// 0001 0000
	public static final long VIRUS_WEB_PAGE_QUERY_FLAG = (BASE_FLAG << 4);			// 0010 0000
	public static final long VIRUS_USER_QUERY_FLAG = (BASE_FLAG << 5);				// 0100 0000
	public static final long BLOCKED_MMC_QUERY_FLAG = (BASE_FLAG << 6);				// 1000 0000
	public static final long BLOCKED_SITES_QUERY_FLAG = (BASE_FLAG << 7);			// 0001 0000 0000
	public static final long BLOCKED_USERS_QUERY_FLAG = (BASE_FLAG << 8);			// 0010 0000 0000
	public static final long BLOCKED_GROUPS_QUERY_FLAG = (BASE_FLAG << 9);			// 0100 0000 0000
	public static final long BLOCKED_CATEGORIES_QUERY_FLAG = (BASE_FLAG << 10);		// 1000 0000 0000
	public static final long BLOCKED_SITES_WEEK_QUERY_FLAG = (BASE_FLAG << 11);		// 0001 0000 0000 0000
	public static final long BLOCKED_SITES_DAY_QUERY_FLAG = (BASE_FLAG << 12);		// 0010 0000 0000 0000
	public static final long POPULAR_SITES_QUERY_FLAG = (BASE_FLAG << 13);			// 0100 0000 0000 0000
	public static final long POPULAR_SEARCH_ENGINE_QUERY_FLAG = (BASE_FLAG << 14);	// 1000 0000 0000 0000
	public static final long POPULAR_FILE_TYPE_QUERY_FLAG = (BASE_FLAG << 15);		// 0001 0000 0000 0000 0000 
	public static final long TOP_CATEGORY_QUERY_FLAG = (BASE_FLAG << 16);			// 0010 0000 0000 0000 0000 
	public static final long IM_P2P_ACCESS_QUERY_FLAG = (BASE_FLAG << 17);			// 0100 0000 0000 0000 0000 
	public static final long IM_P2P_BLOCK_QUERY_FLAG = (BASE_FLAG << 18);			// 1000 0000 0000 0000 0000 
	
	/**
	 * The last three flags sit at bits 20, 21 and 22 (1048576, 2097152 and 4194304).
	 * ALL_REPORT_FLAG, 0x007FFFFF, sets bits 0 through 22, which covers every query flag and also
	 * the per-user modifier bit.
	 */
	public static final long PER_USER_QUERY_FLAG = (BASE_FLAG << 19); 
	public static final long PER_USER_POPULAR_SITES_QUERY_FLAG = (BASE_FLAG << 20);
	public static final long PER_USER_CATEGORY_SITE_QUERY_FLAG = (BASE_FLAG << 21);

	//the value of all function flags added together
	private static final long ALL_REPORT_FLAG = 0x007FFFFF; 
	
	static {
		// Runs when the class is first initialized, before main or any native call. If the library
		// cannot be found on the library path, the JVM throws UnsatisfiedLinkError here and no
		// query can be used.
		System.loadLibrary("ReportLogging");
	}
	//kb _traffic_report table
	public native int kb_traffic_query(long startTime, 
			long endTime, 
			Vector result,
			String chartSerialnum
			);
	//activity_level_week
	public native int activity_level_week_query(int mode,
			long startTime, 
			long endTime, 
			Vector result,
			String chartSerialnum
			);
	//activity_level_day
	public native int activity_level_day_query(int mode,
			long startTime, 
			long endTime, 
			Vector result,
			String chartSerialnum
			);
	//most_active_users
	public native int active_user_query(int mode,
			long startTime, 
			long endTime, 
			Vector result,
			String chartSerialnum
			);
	//most_infection_hits
	public native int virus_web_page_query(int mode,
			long startTime, 
			long endTime, 
			Vector result,
			String chartSerialnum
			);
	//most_infection_hits
	public native int virus_user_query(int mode,
			long startTime, 
			long endTime, 
			Vector result,
			String chartSerialnum
			);
	
	/**
	 * Same argument order as virus_user_query: mode, time range, result vector, then the chart
	 * serial number string.
	 */
	public native int dlp_user_query(int mode,
			long startTime, 
			long endTime, 
			Vector result,
			String chartSerialnum
			);	
	//most_blocks
	public native int blocked_mmc_query(int mode,
			long startTime,
			long endTime,
			GroupAttrib[] sortGroup,
			Vector result,
			String chartSerialnum
			);
	//most_blocks
	public native int blocked_sites_query(int mode,
															long startTime,
															long endTime,
															String user,
															GroupAttrib[] sortGroup,
															Vector result,
															String chartSerialnum,
															String tmpLogDir
															);
	/**
	 * Takes no chart serial number or log directory, only the mode, the time range and the vector
	 * to fill.
	 */
	public native int blocked_phishsite_query(int mode,
															long startTime,
															long endTime,
															Vector result
															);
	//most_blocks
	public native int blocked_users_query(int mode,
			long startTime,
			long endTime,
			Vector result,
			String chartSerialnum
			);
	//most_blocks
	public native int blocked_groups_query(int mode,
			long startTime,
			long endTime,
			GroupAttrib[] sortGroup,
			Vector result,
			String chartSerialnum
			);
	//most_blocks
		public native int blocked_categories_query(int mode,
																long startTime,
																long endTime,
																String user,
																GroupAttrib[] sortGroup,
																Vector result,
																String chartSerialnum,
																String tmpLogDir
																);
	//blocked_sites_by_week
	public native int blocked_sites_week_query(long startTime,
			long endTime,
			GroupAttrib[] sortGroup,
			Vector result,
			String chartSerialnum
			);
	//blocked_sites_by_day
	public native int blocked_sites_day_query(long startTime,
			long endTime,
			GroupAttrib[] sortGroup,
			Vector result,
			String chartSerialnum
			);
	//most_popular_sites
	public native int popular_sites_query(int mode,
			long startTime,
			long endTime,
			Vector result,
			String chartSerialnum
			);
	//most_popular_sites
	public native int popular_search_engine_query(int mode,
			long startTime,
			long endTime,
			Vector result,
			String chartSerialnum
			);
	//popular_file_type
	public native int popular_file_type_query(int mode,
			long startTime,
			long endTime,
			Vector result,
			String chartSerialnum
			);
    //activity_level_day in result, most_popular_sites in result2
	public native int per_user_query(String user,
			long startTime,
			long endTime,
			Vector result,
			Vector result2,
			String chartSerialnum
			);
	//most_popular_sites
	public native int per_user_popular_sites_query(String user,
			long startTime,
			long endTime,
			int mode,
			Vector result,
			String chartSerialnum
			);
	//most_popular_sites
	public native int per_user_category_site_query( String user,
			long startTime,
			long endTime,
			Vector result,
			String chartSerialnum
			);	
	/**
	 * main passes SAMPLE_COUNT as the mode and reads each returned element as a KeyValue, printing
	 * its key and value.
	 */
	public native int top_category_query(int mode,
			long startTime,
			long endTime,
			Vector result,
			String tmpLogDir
			);
	//most_popular_sites
	public native int im_p2p_access_query(int mode,
			long startTime,
			long endTime,
			Vector result
			);
	//tunnel_trap traffic table
	public native int tunnel_blocking_query(int mode,
			long startTime,
			long endTime,
			Vector result,
			String chartSerialnum
			);

	/**
	 * Unlike most queries here, the extra int spyware_type comes after the result vector rather
	 * than before it.
	 */
	public native int spyware_report_query(int mode,
			long startTime, 
			long endTime,
			Vector result,
			int spyware_type,
			String chartSerialnum
			);

	//cleanup requests
	public native int cleanup_report_query(int mode,
			long startTime, 
			long endTime,
			Vector result,
			int type  //entry type: virus/spyware_name, entry subtype, or ip address
			);

	//threat summary
	public native int threatsummary_query(int intervalHours,
										Vector result
										);

	/**
	 * The result vector follows chartSerialnum here, the reverse of the kb_traffic-style queries
	 * above, and a log directory string comes last.
	 */
	public native int urlcategory_active_user_query(int mode,
			long startTime,
			long endTime,
			int policyId,
			String chartSerialnum,
			Vector result,
			String tmpLogDir
			);

	/**
	 * Same parameter layout as urlcategory_active_user_query, including the policy id between the
	 * time range and the chart serial number.
	 */
	public native int urlcategory_active_url_query(int mode,
			long startTime,
			long endTime,
			int policyId,
			String chartSerialnum,
			Vector result,
			String tmpLogDir
			);

	/**
	 * policyId and category are adjacent ints, so a call that swaps them still compiles; check the
	 * order at each call site against this declaration.
	 */
	public native int urlcategory_monitor_warned_query(int mode,
			long startTime,
			long endTime,
			int policyId,
			int category,
			String chartSerialnum,
			Vector result,
			String tmpLogDir
			);
			
	/**
	 * The chart serial number precedes the result vector and there is no log directory argument.
	 */
	public native int appcontrol_top_protocol_used(int mode,
			long startTime,
			long endTime,
			String chartSerialnum,
			Vector result
			);
	/**
	 * Same layout as appcontrol_top_protocol_used.
	 */
	public native int appcontrol_most_active_users(int mode,
			long startTime,
			long endTime,
			String chartSerialnum,
			Vector result
			);
    
    /**
     * Here the result vector comes before the chart serial number, as in the kb_traffic-style
     * queries, not after it as in the appcontrol queries.
     */
    public native int http_inspection_blocked_users_query(int mode,
                                                          long startTime,
                                                          long endTime,  
                                                          Vector result,
                                                          String chartSerialnum);
    
    /**
     * Same layout as http_inspection_blocked_users_query.
     */
    public native int http_inspection_monitored_users_query(int mode,
                                                            long startTime,
                                                            long endTime,
                                                            Vector result,
                                                            String chartSerialnum);

    
    /**
     * Takes only the mode, the time range and the result vector, with no chart serial number.
     */
    public native int bot_detection_most_detected_bots_query
                                                (int mode,
                                                long startTime,
                                                long endTime,
                                                Vector result);
    /**
     * Same four-argument layout as the most-detected-bots query.
     */
    public native int bot_detection_most_infected_users_query
                                                (int mode,
                                                long startTime,
                                                long endTime,
                                                Vector result);
	
	
    /**
     * reportID sits between the time range and the result vector, and the log directory string
     * comes last.
     */
    public native int violations_policy_query( int mode,
											long startTime,
											long endTime,
											int reportID,
											Vector result,
											String tmpLogDir);
	
	/**
	 * Same layout as violations_policy_query, with a policy id in place of the report id.
	 */
	public native int DLP_users_query( int mode,
									long startTime,
									long endTime,
									int policyID,
									Vector result,
									String tmpLogDir);
	


			
	/**
	 * Declared static, so it needs no instance. Calling it still triggers class initialization and
	 * with it the loadLibrary call above.
	 */
	public static native void writeToDCSLog(long ulPid,
                                     String pszNetID,
                                     String pszSourceIP,
                                     String pszTranType,
                                     String pszURL);

	/**
	 * Turns the first command-line argument into the bit mask that main tests against each query
	 * flag; a return of 0 makes every test in main fail, so nothing runs. For example, "384" is
	 * 256 + 128 and selects BLOCKED_SITES_QUERY and BLOCKED_MMC_QUERY, while "257" selects
	 * BLOCKED_SITES_QUERY in per-user mode.
	 */
	private static long processArgs(String[] args)
	{
		long result_type = 0;

		try{
			// With no arguments the usage text is printed and result_type stays 0, so main still
			// starts but runs no queries.
			if(args.length == 0)
			{
				usage();
				
			}else
			{
				// Only args[0] is read and further arguments are ignored. A negative value such as
				// -1 has every flag bit set, so it selects every query just as 0 does.
				result_type = Long.parseLong(args[0]);
				// Zero is the "all reports" choice shown in the usage text; it maps to
				// ALL_REPORT_FLAG, which also sets the per-user bit.
				if(result_type == 0)
				{
					result_type = ALL_REPORT_FLAG;
				} 

			}			

		}catch(Exception e)
		{
			// Reached when parsing fails, for example on "abc" with a NumberFormatException; the
			// result of 0 again means no queries run.
			usage();
			result_type = 0;
		}
		
		return result_type;
	}
	
	/**
	 * Prints the argument format and then each flag's numeric value, so a user can add up the
	 * values of the wanted reports.
	 */
	private static void usage()
	{
		IWSSUtil.UI_out_println("Usage: JavaReportLogging reportType");		
		IWSSUtil.UI_out_println("reportType: sum of all the report values wanted");
		IWSSUtil.UI_out_println("All reports: 0");
		printReportTypes();
	}
	
	private static void printReportTypes()
	{
		IWSSUtil.UI_out_println("KB_TRAFFIC_QUERY: "  + KB_TRAFFIC_QUERY_FLAG);
		IWSSUtil.UI_out_println("ACTIVITY_LEVEL_WEEK_QUERY: "  + ACTIVITY_LEVEL_WEEK_QUERY_FLAG);
		IWSSUtil.UI_out_println("ACTIVITY_LEVEL_DAY_QUERY: "  + ACTIVITY_LEVEL_DAY_QUERY_FLAG);
		IWSSUtil.UI_out_println("ACTIVE_USER_QUERY: "  + ACTIVE_USER_QUERY_FLAG);
		IWSSUtil.UI_out_println("VIRUS_WEB_PAGE_QUERY: "  + VIRUS_WEB_PAGE_QUERY_FLAG);
		IWSSUtil.UI_out_println("VIRUS_USER_QUERY: "  + VIRUS_USER_QUERY_FLAG);
		IWSSUtil.UI_out_println("BLOCKED_MMC_QUERY: "  + BLOCKED_MMC_QUERY_FLAG);
		IWSSUtil.UI_out_println("BLOCKED_SITES_QUERY: "  + BLOCKED_SITES_QUERY_FLAG);
		IWSSUtil.UI_out_println("BLOCKED_USERS_QUERY: "  + BLOCKED_USERS_QUERY_FLAG);
		IWSSUtil.UI_out_println("BLOCKED_GROUPS_QUERY: "  + BLOCKED_GROUPS_QUERY_FLAG);
		IWSSUtil.UI_out_println("BLOCKED_CATEGORIES_QUERY: "  + BLOCKED_CATEGORIES_QUERY_FLAG);
		IWSSUtil.UI_out_println("BLOCKED_SITES_WEEK_QUERY: "  + BLOCKED_SITES_WEEK_QUERY_FLAG);
		IWSSUtil.UI_out_println("BLOCKED_SITES_DAY_QUERY: "  + BLOCKED_SITES_DAY_QUERY_FLAG);
		IWSSUtil.UI_out_println("POPULAR_SITES_QUERY: "  + POPULAR_SITES_QUERY_FLAG);
		IWSSUtil.UI_out_println("POPULAR_SEARCH_ENGINE_QUERY: "  + POPULAR_SEARCH_ENGINE_QUERY_FLAG);
		IWSSUtil.UI_out_println("POPULAR_FILE_TYPE_QUERY: "  + POPULAR_FILE_TYPE_QUERY_FLAG);
		IWSSUtil.UI_out_println("TOP_CATEGORY_QUERY: "  + TOP_CATEGORY_QUERY_FLAG);
		IWSSUtil.UI_out_println("IM_P2P_ACCESS_QUERY: "  + IM_P2P_ACCESS_QUERY_FLAG);
		// The tunnel trap report is listed under the IM/P2P block flag's value, matching the
		// branch in main that runs tunnel_blocking_query for that flag.
		IWSSUtil.UI_out_println("TUNNEL_TRAP_REPORT: "  + IM_P2P_BLOCK_QUERY_FLAG);
		IWSSUtil.UI_out_println("PER_USER_QUERY: "  + PER_USER_QUERY_FLAG);
		IWSSUtil.UI_out_println("PER_USER_POPULAR_SITES_QUERY: "  + PER_USER_POPULAR_SITES_QUERY_FLAG);
		IWSSUtil.UI_out_println("PER_USER_CATEGORY_SITE_QUERY: "  + PER_USER_CATEGORY_SITE_QUERY_FLAG);
		
		// Bit 0 is shown separately because it adds no query; it only changes how the two named
		// queries are called.
		IWSSUtil.UI_out_println("For BLOCKED_SITES_QUERY and BLOCKED_CATEGORIES_QUERY, add this value for per user mode: " + PER_USER_REPORT_FLAG);
	}

	/**
	 * Runs the queries selected by the argument mask in a fixed order that does not follow bit
	 * position, starting with per_user_query and ending with per_user_category_site_query. Each
	 * block uses its own Vector, prints the returned count and then fields from each row.
	 */
	public static void main(String[] args)
	{

		long processResult = processArgs(args);
		
		// An instance is needed because most query methods are instance natives; the class has no
		// fields, so the instance carries no Java state between calls.
		JavaReportLogging test = new JavaReportLogging();

		Date current_date = new Date();
		
		// time and time1 bound every query, running from 0 to the current time in milliseconds as
		// returned by Date.getTime.
		long temp_time = current_date.getTime();
		long time = 0;
		long time1 = temp_time;
		// Sample sort-group list of five identical entries (name group_name, groupType 1,
		// searchType 3) for the group-aware queries; no_ga below is an empty array used when no
		// grouping is wanted.
		GroupAttrib ga[] = new GroupAttrib[5];
		for(int i = 0; i < ga.length; i++)
		{
			ga[i] = new GroupAttrib();
			ga[i].groupName = new String("group_name");
			ga[i].groupType = 1;
			ga[i].searchType = 3;
		}

		GroupAttrib no_ga[] = new GroupAttrib[0];
		// Sample user string used for the per-user calls; no_user, which is null, is passed
		// instead when per-user mode is off.
		String username = "10.2.202.142";
		String no_user = null;
		int result_count = 0;
		
		// A single catch surrounds all queries, so an exception in one block skips every block
		// after it.
		try{
				// Flags are tested with (mask & flag) > 0. Every flag is a single bit below bit
				// 63, so the AND is never negative and a set bit always gives a positive result.
				if((processResult & PER_USER_QUERY_FLAG) > 0 )
				{
					Vector results = new Vector();
					Vector results2 = new Vector();
					
					IWSSUtil.UI_out_println("Running per_user_query");
					// Fills two vectors in one call: results with Activity_level_day rows and
					// results2 with Most_popular_sites rows.
					result_count = test.per_user_query(username, time, time1, results, results2, "111");
					IWSSUtil.UI_out_println("result count: " + result_count);

					Activity_level_day day;
					Most_popular_sites pop_sites;
					// Unlike the other blocks, these loops are bounded by each vector's size
					// rather than by the returned count.
					int count = results.size();
					for(int i = 0; i < count; i++)
					{
						day = (Activity_level_day)results.elementAt(i);

						IWSSUtil.UI_out_println("per user usage: " + day.hit_count);

					}

					count = results2.size();
					for(int i = 0; i < count; i++)
					{
						pop_sites = (Most_popular_sites)results2.elementAt(i);

						IWSSUtil.UI_out_println("per user site: " + pop_sites.url);

					}

				
				}
				
				if((processResult & POPULAR_FILE_TYPE_QUERY_FLAG) > 0 )
				{
					Vector results = new Vector();
					IWSSUtil.UI_out_println("Running popular_file_type_query" );
					result_count = test.popular_file_type_query(SAMPLE_COUNT, time, time1, results, "111");
					IWSSUtil.UI_out_println("result count: " + result_count);
	
					Popular_file_type pop_file_type;
					// Like the loops below, this one uses result_count as the element count. If
					// the count exceeded results.size(), elementAt would throw
					// ArrayIndexOutOfBoundsException and the outer catch would end the run. A zero
					// or negative count prints no rows.
					for(int i = 0; i < result_count; i++)
					{
						pop_file_type = (Popular_file_type)results.elementAt(i);
						
						IWSSUtil.UI_out_println("popular_file_type: " + pop_file_type.file_type);
	
					}
				}
	
				if((processResult & POPULAR_SEARCH_ENGINE_QUERY_FLAG) > 0 )
				{
					Vector results = new Vector();
					IWSSUtil.UI_out_println("Running popular_search_engine_query" );
					result_count = test.popular_search_engine_query(SAMPLE_COUNT, time, time1, results, "111");
					IWSSUtil.UI_out_println("result count: " + result_count);
	
					Most_popular_sites pop_sites;
					for(int i = 0; i < result_count; i++)
					{
						pop_sites = (Most_popular_sites)results.elementAt(i);
						
						IWSSUtil.UI_out_println("popular search engine: " + pop_sites.url);
	
					}
	
				}
	
				if((processResult & POPULAR_SITES_QUERY_FLAG) > 0 )
				{
					Vector results = new Vector();
					IWSSUtil.UI_out_println("Running popular_sites_query" );
					result_count = test.popular_sites_query(SAMPLE_COUNT, time, time1, results, "111");
					IWSSUtil.UI_out_println("result count: " + result_count);
	
					Most_popular_sites pop_sites;
					for(int i = 0; i < result_count; i++)
					{
						pop_sites = (Most_popular_sites)results.elementAt(i);
						
						IWSSUtil.UI_out_println("popular sites: " + pop_sites.url);
	
					}
	
				}
	
				if((processResult & BLOCKED_SITES_DAY_QUERY_FLAG) > 0 )
				{
					Vector results = new Vector();
					IWSSUtil.UI_out_println("Running blocked_sites_day_query" );
					// The day and week blocked-site queries always receive the five-entry group
					// list ga, whether or not the per-user bit is set.
					result_count = test.blocked_sites_day_query(time, time1, ga, results, "111");
					IWSSUtil.UI_out_println("result count: " + result_count);
	
					Blocked_sites_by_day blocked_day;
					for(int i = 0; i < result_count; i++)
					{						
						blocked_day = (Blocked_sites_by_day)results.elementAt(i);
						
						IWSSUtil.UI_out_println("blocked day count: " + blocked_day.block_count);
	
					}
	
				}
				if((processResult & BLOCKED_SITES_WEEK_QUERY_FLAG) > 0 )
				{
					Vector results = new Vector();
					IWSSUtil.UI_out_println("Running blocked_sites_week_query" );
					result_count = test.blocked_sites_week_query(time, time1, ga, results, "111");
					IWSSUtil.UI_out_println("result count: " + result_count);

					Blocked_sites_by_week blocked_week;
					for(int i = 0; i < result_count; i++)
					{
						blocked_week = (Blocked_sites_by_week)results.elementAt(i);
						
						IWSSUtil.UI_out_println("blocked week count: " + blocked_week.block_count);
	
					}
	
				}
	
	
				if((processResult & BLOCKED_CATEGORIES_QUERY_FLAG) > 0 )
				{
					Vector results = new Vector();
					IWSSUtil.UI_out_println("Running blocked_categories_query" );
					// With bit 0 set, the query gets the sample user and the five-entry group
					// list; otherwise it gets a null user and an empty group list.
					if((processResult & PER_USER_REPORT_FLAG) > 0)
					{
						result_count = test.blocked_categories_query(SAMPLE_COUNT, time, time1, username, ga, results, "111","");
					}else
					{
						result_count = test.blocked_categories_query(SAMPLE_COUNT, time, time1, no_user, no_ga, results, "111","");
					}
					
					IWSSUtil.UI_out_println("result count: " + result_count);
	
					Most_blocks most_block;
					for(int i = 0; i < result_count; i++)
					{
						most_block = (Most_blocks)results.elementAt(i);
						
						IWSSUtil.UI_out_println("blocked categories: " + most_block.name);
	
					}
	
				}
	
				if((processResult & BLOCKED_GROUPS_QUERY_FLAG) > 0 )
				{
					Vector results = new Vector();
					IWSSUtil.UI_out_println("Running blocked_groups_query" );
					// Passes the empty group list rather than ga, so this query always runs
					// without sort groups.
					result_count = test.blocked_groups_query(SAMPLE_COUNT, time, time1, no_ga, results, "111");
	
					IWSSUtil.UI_out_println("result count: " + result_count);
	
					Most_blocks most_block;
					for(int i = 0; i < result_count; i++)
					{
						most_block = (Most_blocks)results.elementAt(i);
						
						IWSSUtil.UI_out_println("blocked groups: " + most_block.name);
	
					}
				}
	
				if((processResult & BLOCKED_USERS_QUERY_FLAG) > 0 )
				{
					Vector results = new Vector();
					IWSSUtil.UI_out_println("Running blocked_users_query" );
					result_count = test.blocked_users_query(SAMPLE_COUNT, time, time1, results, "111");
					IWSSUtil.UI_out_println("result count: " + result_count);
	
					Most_blocks most_block;
					for(int i = 0; i < result_count; i++)
					{
						most_block = (Most_blocks)results.elementAt(i);
						
						IWSSUtil.UI_out_println("blocked users: " + most_block.name);
	
					}
				}
	
				if((processResult & BLOCKED_SITES_QUERY_FLAG) > 0 )
				{
					Vector results = new Vector();
					IWSSUtil.UI_out_println("Running blocked_sites_query" );
					// Same per-user switch as for blocked categories: mask 257 (256 + 1) runs this
					// query with username and ga, while 256 alone uses no_user and no_ga.
					if((processResult & PER_USER_REPORT_FLAG) > 0)
					{
						result_count = test.blocked_sites_query(SAMPLE_COUNT, time, time1, username, ga, results, "111","");
					}else
					{
						result_count = test.blocked_sites_query(SAMPLE_COUNT, time, time1, no_user, no_ga, results, "111","");
					}
					
					IWSSUtil.UI_out_println("result count: " + result_count);
	
					Most_blocks most_block;
					for(int i = 0; i < result_count; i++)
					{
						most_block = (Most_blocks)results.elementAt(i);
						
						IWSSUtil.UI_out_println("blocked sites: " + most_block.name);
	
					}
				}
	
				if((processResult & VIRUS_USER_QUERY_FLAG) > 0 )
				{
					Vector results = new Vector();
					IWSSUtil.UI_out_println("Running virus_user_query" );
					result_count = test.virus_user_query(SAMPLE_COUNT, time, time1, results, "111");
					IWSSUtil.UI_out_println("result count: " + result_count);
	
					Most_infection_hits mal_hits;
					for(int i = 0; i < result_count; i++)
					{
						mal_hits = (Most_infection_hits)results.elementAt(i);
						
						IWSSUtil.UI_out_println("user virus: " + mal_hits.name);
	
					}
				}
	
	
				if((processResult & VIRUS_WEB_PAGE_QUERY_FLAG) > 0 )
				{
					Vector results = new Vector();
					IWSSUtil.UI_out_println("Running virus_web_page_query" );
					result_count = test.virus_web_page_query(SAMPLE_COUNT, time, time1, results, "111");
					IWSSUtil.UI_out_println("result count: " + result_count);
	
					Most_infection_hits mal_hits;
					for(int i = 0; i < result_count; i++)
					{
						mal_hits = (Most_infection_hits)results.elementAt(i);
						
						IWSSUtil.UI_out_println("page virus: " + mal_hits.name);
	
					}
				}
	
	
				if((processResult & ACTIVE_USER_QUERY_FLAG) > 0 )
				{
					Vector results = new Vector();
					IWSSUtil.UI_out_println("Running active_user_query" );
					result_count = test.active_user_query(SAMPLE_COUNT, time, time1, results, "111");
					IWSSUtil.UI_out_println("result count: " + result_count);
	
					Most_active_users active_users;
					for(int i = 0; i < result_count; i++)
					{
						active_users = (Most_active_users)results.elementAt(i);
						
						IWSSUtil.UI_out_println("active users: " + active_users.username);
	
					}
				}
	
	
				if((processResult & ACTIVITY_LEVEL_DAY_QUERY_FLAG) > 0 )
				{
					Vector results = new Vector();
					IWSSUtil.UI_out_println("Running activity_level_day_query" );
					// Mode 1 rather than SAMPLE_COUNT is passed to both activity-level queries.
					result_count = test.activity_level_day_query(1, time, time1, results, "111");
					IWSSUtil.UI_out_println("result count: " + result_count);
	
					Activity_level_day day;
					for(int i = 0; i < result_count; i++)
					{
						day = (Activity_level_day)results.elementAt(i);
						
						IWSSUtil.UI_out_println("day activity level count: " + day.hit_count);
	
					}
				}
	
				if((processResult & ACTIVITY_LEVEL_WEEK_QUERY_FLAG) > 0 )
				{
					Vector results = new Vector();
					IWSSUtil.UI_out_println("Running activity_level_week_query" );
					result_count = test.activity_level_week_query(1, time, time1, results, "111");
					IWSSUtil.UI_out_println("result count: " + result_count);
	
					Activity_level_week week;
					for(int i = 0; i < result_count; i++)
					{
						week = (Activity_level_week)results.elementAt(i);
						
						IWSSUtil.UI_out_println("week activity level count: " + week.hit_count);
	
					}
				}
	
	
				if((processResult & KB_TRAFFIC_QUERY_FLAG) > 0 )
				{
					Vector results = new Vector();
					IWSSUtil.UI_out_println("Running kb_traffic_query" );
					// This query takes no mode argument; each row's kb_received and timestamp are
					// printed.
					result_count = test.kb_traffic_query(time, time1, results, "111");
					IWSSUtil.UI_out_println("result count: " + result_count);
	
					KB_traffic_report kb_traffic;
					for(int i = 0; i < result_count; i++)
					{
						kb_traffic = (KB_traffic_report)results.elementAt(i);
						
						IWSSUtil.UI_out_println("traffic count: " + kb_traffic.kb_received);
						IWSSUtil.UI_out_println("traffic timestamp: " + kb_traffic.timestamp);
	
					}
				}
	
				if((processResult & BLOCKED_MMC_QUERY_FLAG) > 0 )
				{
					Vector results = new Vector();
					IWSSUtil.UI_out_println("Running blocked_mmc_query" );
					// blocked_mmc_query takes the five-entry group list, and its rows are read as
					// Most_blocks with name and hits printed.
					result_count = test.blocked_mmc_query(SAMPLE_COUNT, time, time1, ga, results, "111");
					IWSSUtil.UI_out_println("result count: " + result_count);
	
					Most_blocks mmc_blocked;
					for(int i = 0; i < result_count; i++)
					{
						mmc_blocked = (Most_blocks)results.elementAt(i);
						
						IWSSUtil.UI_out_println("block name: " + mmc_blocked.name);
						IWSSUtil.UI_out_println("block hits: " + mmc_blocked.hits);
	
					}
				}
	
				if((processResult & PER_USER_POPULAR_SITES_QUERY_FLAG) > 0 )
				{
					Vector results = new Vector();
					IWSSUtil.UI_out_println("Running per_user_popular_sites_query" );
					// Passes the literal "user" rather than username, and in this method's
					// signature the mode comes after the time range.
					result_count = test.per_user_popular_sites_query("user", time, time1, SAMPLE_COUNT, results, "111");
					IWSSUtil.UI_out_println("result count: " + result_count);
	
					Most_popular_sites pop_sites;
					for(int i = 0; i < result_count; i++)
					{
						pop_sites = (Most_popular_sites)results.elementAt(i);
						
						IWSSUtil.UI_out_println("site url: " + pop_sites.url);
						IWSSUtil.UI_out_println("site category: " + pop_sites.category);
						IWSSUtil.UI_out_println("site hits: " + pop_sites.hits);
	
					}
				}
	
				if((processResult & TOP_CATEGORY_QUERY_FLAG) > 0) 
				{
					Vector results = new Vector();
					IWSSUtil.UI_out_println("Running top_category_query" );
					result_count = test.top_category_query(SAMPLE_COUNT, time, time1, results, "111");
					IWSSUtil.UI_out_println("result count: " + result_count);
	
					KeyValue keyValue;
					for(int i = 0; i < result_count; i++)
					{
						keyValue = (KeyValue)results.elementAt(i);
						
						IWSSUtil.UI_out_println("KeyValue key: " + keyValue.key);
						IWSSUtil.UI_out_println("KeyValue value: " + keyValue.value);
	
					}
	
				}
	
	
	
				if((processResult & IM_P2P_ACCESS_QUERY_FLAG) > 0 )
				{
					Vector results = new Vector();
					IWSSUtil.UI_out_println("Running im_p2p_access_query" );
					// No chart serial number is passed; rows are read as Most_popular_sites.
					result_count = test.im_p2p_access_query(SAMPLE_COUNT, time, time1, results);
					IWSSUtil.UI_out_println("result count: " + result_count);
	
					Most_popular_sites pop_sites;
					for(int i = 0; i < result_count; i++)
					{
						pop_sites = (Most_popular_sites)results.elementAt(i);
						
						IWSSUtil.UI_out_println("site url: " + pop_sites.url);
						IWSSUtil.UI_out_println("site category: " + pop_sites.category);
						IWSSUtil.UI_out_println("site hits: " + pop_sites.hits);
	
					}
	
				}
	
				// the tunnel trap report is selected with the IM/P2P block flag
				if((processResult & IM_P2P_BLOCK_QUERY_FLAG) > 0 )
				{
					Vector results = new Vector();
					IWSSUtil.UI_out_println("Running tunnel_block_query" );
					// Rows come back as Most_blocks, and the type field is printed along with name
					// and hits.
					result_count = test.tunnel_blocking_query(SAMPLE_COUNT, time, time1, results, "111");
					IWSSUtil.UI_out_println("result count: " + result_count);
	
					Most_blocks tunnel_block;
					for(int i = 0; i < result_count; i++)
					{
						tunnel_block = (Most_blocks)results.elementAt(i);
						
						IWSSUtil.UI_out_println("site name: " + tunnel_block.name);
						IWSSUtil.UI_out_println("site hits: " + tunnel_block.hits);
						IWSSUtil.UI_out_println("site type: " + tunnel_block.type);
	
					}
	
				}
	
	
				if((processResult & PER_USER_CATEGORY_SITE_QUERY_FLAG) > 0 )
				{
					Vector results = new Vector();
					IWSSUtil.UI_out_println("Running per_user_category_site_query" );
					// Uses username regardless of the per-user bit; only this query's own flag
					// decides whether it runs.
					result_count = test.per_user_category_site_query(username, time, time1, results, "111");
					IWSSUtil.UI_out_println("result count: " + result_count);
	
					Most_popular_sites pop_sites;
					for(int i = 0; i < result_count; i++)
					{
						pop_sites = (Most_popular_sites)results.elementAt(i);
						
						IWSSUtil.UI_out_println("site url: " + pop_sites.url);
						IWSSUtil.UI_out_println("site category: " + pop_sites.category);
						IWSSUtil.UI_out_println("site hits: " + pop_sites.hits);
	
					}
				}
		

		}catch(Exception e)
		{
			// Prints the stack trace, after which main returns normally without reporting which of
			// the selected queries were skipped.
			e.printStackTrace();

		}




		
	}
	
}
