/*
 * Builds report charts and returns the rows behind them. Each report method creates a new Chart
 * and applies the stored directory, axis captions and legend flag to it. It then runs one query on
 * jpl into an empty Vector, adds one or more values per row, renders the chart and prepends the
 * generated file name to the caller's StringBuffer. The rows are copied into a typed array and
 * returned. Legend captions start as English defaults and are replaced by non-empty values read
 * from the resource file loaded in the constructor. An int selector chooses the query and plotting
 * pattern, and unknown selectors return null.
 */
package com.minezo.iwss.report;

import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.IWSSUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Vector;

/**
 * Instances keep state between calls: the last chart, render size, chart type, block/unblock
 * split, output settings and category fields all persist, so a setting made before one report also
 * applies to every later report on the same object.
 */
public class GraphicReport {
	
	/**
	 * Holds only the chart of the most recent report; every report method assigns a new Chart
	 * before adding values, so values never carry over from one report to the next. It stays null
	 * until the first report, and setChartProperty does nothing while it is null.
	 */
	Chart chart=null;
	/**
	 * Runs every data query; each report passes it a freshly created Vector and afterwards casts
	 * that Vector's elements to the row type it expects for the chosen selector.
	 */
	JavaReportLogging jpl;
	/**
	 * Render width, render height and chart style. The width stays 400 unless SetGraphicWidth
	 * changes it. Most reports recompute the height from their row count, and getThreatSummary
	 * ignores both fields. The chart style is held to 1, 2 or 3 by setChartType.
	 */
	int gwith,ghight,chart_type;
	/**
	 * Output directory handed to each new Chart; it stays "." until setGraphicDir or
	 * setGraphicReportProperty replaces it.
	 */
	String PNGDir=".";
	/**
	 * Axis caption strings forwarded unchanged to each new Chart by setChartProperty; empty by
	 * default.
	 */
	String CategoryType="";
	String NumberType="";
	/**
	 * Legend flag forwarded to each new Chart; getThreatSummary forwards it and then forces the
	 * legend on regardless of this value.
	 */
	boolean Legend = false;

	/* constant define */

	public final static int Top_User=0;
	/**
	 * Selectors passed as the type argument. TopN takes the user, site, file type, search engine,
	 * spyware, cleanup, weighted category, IM/P2P and per-user site selectors. TopWBlock takes
	 * Block_Site, Block_Category, Block_Group, Block_MMC, the Block_URL selectors and
	 * Most_Block_Tunnel. BlockbyDayHour takes the two Block_By selectors, and ActivityLevel takes
	 * the two Activity_By selectors.
	 */
	public final static int Top_Web=1;
	public	final static int Most_Block=2;
	public final static int Block_Site=3;
	public final static int Block_Category=4;
	public final static int Block_Group= 5;
	public final static int Block_ByWeekDay=6;
	public final static int Block_ByDayHour=7;
	public final static int Most_Act_Users=8;
	public final static int Most_Pop_Sites=9;
	public final static int Most_Pop_FileType=10;
	public final static int Most_Pop_SearchEngine=11;
	public final static int Activity_ByWeekDay=12;
	public final static int Activity_ByDayHour=13;
	public final static int Block_MMC=14;
	public final static int Top_Spyware_Category=15;
	public final static int Top_Spyware_Grayware=16;
	public final static int Top_Spyware_Users=17;
	public final static int Top_Cleanup_Virusname=18;
	public final static int Top_Cleanup_Subtype=19;
	public final static int Top_Cleanup_IPAddress=20;
	public final static int Top_Categories_Weighted=21;
	public final static int Most_Pop_IMP2P=22;
	public final static int Most_Pop_Sites_Users=23;
	public final static int Block_URL_Categories_User=24;
	public final static int Block_URL_User=25;
	public final static int Most_Block_Tunnel=26;
	
	/**
	 * The UrlCategory selectors go to TopN and depend on the public category fields below. The
	 * Block_Monitor and Block_Warned selectors go to TopWBlock together with the other Block
	 * selectors.
	 */
	public final static int UrlCategory_Active_User=27;
	public final static int UrlCategory_Active_Url=28;
	public final static int Block_Monitor_Url_Category=29;
	public final static int Block_Monitor_Url=30;
	public final static int UrlCategory_Monitor_User=31;
	public final static int UrlCategory_Monitor_Url=32;
	public final static int Block_Monitor_URL_Categories_User=33;
	public final static int Block_Monitor_URL_User=34;
	public final static int Block_Warned_Url_Category=35;
	public final static int Block_Warned_Url=36;
	public final static int UrlCategory_Warned_User=37;
	public final static int UrlCategory_Warned_Url=38;
	public final static int Block_Warned_URL_Categories_User=39;
	public final static int Block_Warned_URL_User=40;

	/**
	 * AppControl selectors go to TopN, which filters them with m_appcategoryidstr.
	 */
	public final static int AppControl_Top_Protocol_Used=41;
	public final static int AppControl_Most_Active_Users=42;

	/**
	 * HttpInspection and bot selectors go to TopN and use the ranked plotting pattern, where each
	 * row gets its own series unless chart_type is 3.
	 */
	public final static int HttpInspection_Blocked_Users=43;
	public final static int HttpInspection_Monitored_Users=44;

	public final static int Most_Detected_Bots=45;
	public final static int Most_Bot_Infected_Users=46;

	/**
	 * The policy-violation selectors share one TopN branch and are passed through unchanged as the
	 * type argument of violations_policy_query, so the constant value itself picks the policy.
	 */
	public final static int Most_violations_app_activex_policy=47;
	public final static int Most_violations_app_control_policy=48;
	public final static int Most_violations_access_quota_policy=49;
	public final static int Most_violations_dlp_policy=50;
	public final static int Most_violations_ftp_scan_policy=51;
	public final static int Most_violations_http_inspection_policy=52;
	public final static int Most_violations_http_malware_policy=53;
	public final static int Most_violations_url_filtering_policy=55;
	/**
	 * Both DLP selectors share one TopN branch and are passed through unchanged to
	 * DLP_users_query.
	 */
	public final static int Most_DLP_blocked_users=56;
	public final static int Most_DLP_monitored_users=57;

	/**
	 * Single backslash; GetFullPath appends it only when PNGDir does not already end with it.
	 */
	public final static String Dir_sep="\\";

	/**
	 * When true, the Most_Act_Users, Most_Pop_Sites and Most_Pop_FileType reports plot separate
	 * Blocked and Unblocked series per row instead of a single total. When false, the
	 * Most_Act_Users rows are also sorted by hit count.
	 */
	boolean distinguish_block_unblock=false;
	/**
	 * Resource file holding the localized legend captions. It stays null if loading fails in the
	 * constructor, and every report method reads captions through it, so a successful load is
	 * required before any report runs.
	 */
	private IWSSINI javaini = null;
	
	/* URL category Report */
	public String  m_categoryid = "";
	/**
	 * Category filter fields read by the UrlCategory selectors in TopN and set by the caller
	 * beforehand. m_categorytype goes to both query kinds, m_categoryid only to the Active
	 * queries, and m_categoryname only to urlcategory_monitor_warned_query.
	 */
	public int     m_categorytype = 0;
	public String  m_categoryname = "";
	/**
	 * Category id string passed to both AppControl queries in TopN; it stays empty unless the
	 * caller sets it.
	 */
	public String  m_appcategoryidstr = "";
	/* URL Category Type */
	public final static int URLCategory_Type_Monitor_user = 0 ;
	/**
	 * These values equal the mode literals 0 to 3 that TopN passes to
	 * urlcategory_monitor_warned_query for the UrlCategory_Monitor_User, Monitor_Url, Warned_User
	 * and Warned_Url selectors, in that order.
	 */
	public final static int URLCategory_Type_Monitor_URL  =  1 ;
	public final static int URLCategory_Type_Warned_user =  2 ;
	public final static int URLCategory_Type_Warned_URL  =  3 ;
	/**
	 * Builds a path around the buffer's existing text. PNGDir is inserted at the front, and then
	 * the separator (only if PNGDir lacks a trailing one) and the file name are appended at the
	 * end. For example, an empty buffer, PNGDir "c:\tmp" and "a.png" give "c:\tmp\a.png". A buffer
	 * already holding "x" would give "c:\tmpx\a.png".
	 */
	public void GetFullPath(StringBuffer fileName, String filename)
	{
		fileName.insert(0,PNGDir);
		if(PNGDir.endsWith(Dir_sep) == false)
			fileName.append(Dir_sep);
		fileName.append(filename);
	}
	/**
	 * Inserts the name at position 0, so any text the caller already put in the buffer ends up
	 * after the generated name. Every report passes the caller's buffer here right after
	 * rendering.
	 */
	public void GetGraphicName(StringBuffer fileName,String filename)
	{
		fileName.insert(0,filename);
	}
	/**
	 * Sets the render width used by the report methods; it is not range-checked, and
	 * getThreatSummary ignores it.
	 */
	public void SetGraphicWidth(int w)
	{
		gwith = w;
	}
	/**
	 * Sizes the chart at 22 pixels per row plus a fixed 100. For example, 10 rows give 320 and an
	 * empty result gives 100. Reports call it just before rendering, so a height set any other way
	 * is overwritten.
	 */
	public void SetGraphicHight(int count)
	{
		ghight = count*22 + 100;
	}
	/**
	 * Sets a 400 by 300 size and chart style 1, then loads the legend resource from the work path.
	 * A load failure only prints the exception and leaves javaini null.
	 */
	public GraphicReport()
	{
		jpl=new JavaReportLogging();
		 gwith=400;
		 ghight=300;
		 chart_type=1;
		 try{
			 javaini = new IWSSINI(IWSSInfo.GetWorkPath()+"resource/rb_java.txt");
		 }catch(Exception ee){System.out.println(ee.toString());};
	}
	/**
	 * Stores the output settings without touching the current chart; they reach a Chart only when
	 * the next report calls setChartProperty on its new chart.
	 */
	public void setGraphicReportProperty(String dir,String category,String number,boolean legend)
	{
		 PNGDir=dir;
		 CategoryType=category;
		 NumberType=number;
		 Legend=legend;
	}
	
	/**
	 * Copies the stored directory, captions and legend flag onto the current chart. Each report
	 * calls it right after creating its Chart, before adding any values.
	 */
	public void setChartProperty()
	{
		if(chart == null)
			return;
		chart.setPNGDir(PNGDir);
		 chart.setCategoryType(CategoryType);
		 chart.setNumberType(NumberType);
		 chart.setLegend(Legend);
	}
	/**
	 * Changes only the directory used for charts created after this call.
	 */
	public void setGraphicDir(String dir)
	{
		PNGDir = dir;
	}
	public String getGraphicDir()
	{
		return PNGDir;
	}
	/**
	 * Chooses between the split Blocked/Unblocked series and the single total series in the three
	 * reports that check distinguish_block_unblock; it applies to every later call.
	 */
	public void setDistinguish(boolean b){
		distinguish_block_unblock = b;
	}
	/**
	 * Accepts only styles 1, 2 and 3 and returns true for them. Any other value resets the style
	 * to 1 and returns false, so an earlier valid choice is lost. For example, setChartType(5)
	 * leaves chart_type at 1.
	 */
	public boolean setChartType(int i){
		boolean ret = true;
		switch(i){
		case 1:
			chart_type = 1;
			break;
		case 2:
			chart_type = 2;
			break;
		case 3:
			chart_type = 3;
			break;
		default:
			chart_type = 1;
			ret = false;
		}
		return ret;
	}
	/**
	 * Charts received traffic per returned row. Each row's kb_received goes into one series named
	 * by the daily-traffic legend, under category labels "1", "2" and so on (row index plus one).
	 * The Vector filled by kb_traffic_query is returned as a KB_traffic_report array in query
	 * order.
	 */
	public KB_traffic_report[] DailyTrafficReport(long start_time,long end_time,StringBuffer fileName,String proto)
	{
		String filename=null;
		chart=new Chart();
		String daily_traffic_in_mb = "Daily traffic in MB";
		setChartProperty();
		Vector kb_vector=new Vector();
		System.out.println("jpl.kb_traffic_query() in function DailyTrafficReport(): begin with "+start_time+","+end_time+","+kb_vector.size()+","+proto);
		jpl.kb_traffic_query(start_time,end_time,kb_vector,proto);
		System.out.println("jpl.kb_traffic_query() in function DailyTrafficReport(): end");
		int total=kb_vector.size();
		String legend = null;
		// A caption from the resource replaces the default only when it exists and is non-empty;
		// the same pattern is used for every legend lookup in this file.
		if((legend = javaini.GetKeyValue("report_legend", "daily_traffic_in_mb")) != null)
			if(legend.compareToIgnoreCase("") != 0 )
				daily_traffic_in_mb = legend;
 
		for (int i=0;i<total;i++)
		{
			KB_traffic_report tmp=(KB_traffic_report)kb_vector.get(i);
			double dkb = tmp.kb_received;
			chart.addValue(dkb,daily_traffic_in_mb,Integer.toString(i+1));
		}
		// Height grows with the number of rows; with no rows the chart is still rendered at 100
		// pixels high.
		SetGraphicHight(total);
		filename=chart.generateChart(chart_type,gwith,ghight);
		GetGraphicName(fileName,filename);
		KB_traffic_report[] tr_report=new KB_traffic_report[kb_vector.size()];
		kb_vector.copyInto(tr_report);
		return tr_report;
	}

	/**
	 * Short form that passes the literal proto value "111", the same value every short overload in
	 * this file supplies.
	 */
	public KB_traffic_report[] DailyTrafficReport(long start_time,long end_time,StringBuffer fileName)
	{
		return DailyTrafficReport(start_time, end_time, fileName, "111");
	}

	/**
	 * Short form that supplies proto "111" to the full PerUserReport.
	 */
	public int PerUserReport(String username,long start_time,long end_time,Vector act_date_v,Vector access_sites_v,StringBuffer fileName)
	{
		return PerUserReport(username,start_time,end_time,act_date_v,access_sites_v,
				fileName,"111");
	}
	
	/**
	 * Fills both caller-supplied Vectors through per_user_query and charts only act_date_v. The
	 * act_date_v elements must be Activity_level_day rows. The return value is the sum of both
	 * Vector sizes after the query, which also counts anything the caller had already put in them.
	 */
	public int PerUserReport(String username,long start_time,long end_time,Vector act_date_v,Vector access_sites_v,StringBuffer fileName,String proto)
	{
		String filename=null;
		String Encrypted_Transactions = "Encrypted Transactions";
		String None_Encrypted_Transactions = "None Encrypted Transactions";
		chart=new Chart();
		setChartProperty();
		System.out.println("jpl.per_user_query() in function PerUserReport(): begin with "+username+","+start_time+","+end_time+","+act_date_v.size()+","+access_sites_v.size()+","+proto);
		jpl.per_user_query(username,start_time,end_time,act_date_v,access_sites_v,proto);
		System.out.println("jpl.per_user_query() in function PerUserReport(): end");
		int total=act_date_v.size();
		String tmpleng = null;
		if((tmpleng = javaini.GetKeyValue("report_legend", "Encrypted_Transactions")) != null)
			if(tmpleng.compareToIgnoreCase("") != 0)
		{
				Encrypted_Transactions = tmpleng;
		}
		if((tmpleng = javaini.GetKeyValue("report_legend", "None_Encrypted_Transactions")) != null)
			if(tmpleng.compareToIgnoreCase("") != 0)
				None_Encrypted_Transactions = tmpleng;


		// Each row is split into two stacked parts under a 0-based category label. For example,
		// hit_count 50 with 12 encrypted adds 12 to the encrypted series and 38 to the other
		// series under label "0".
		for (int i=0;i<total;i++)
		{
			Activity_level_day tmp=(Activity_level_day)act_date_v.get(i);
			int encount = tmp.encrypted_transmission_count;
			chart.addValue(encount, Encrypted_Transactions,Integer.toString(i));
			chart.addValue(tmp.hit_count-encount, None_Encrypted_Transactions,Integer.toString(i));
		}
		SetGraphicHight(total);
		filename=chart.generateChart(chart_type,gwith,ghight);
		GetGraphicName(fileName,filename);
		return access_sites_v.size()+act_date_v.size();
	}

	/**
	 * Short form that supplies proto "111".
	 */
	public Object[] UserActivity(String username,long start_time,long end_time,StringBuffer fileName)
	{
		return UserActivity(username, start_time,  end_time,fileName,"111");
	}
	/**
	 * Returns the per-user category/site rows as a Most_popular_sites array typed as Object[].
	 * Unlike the other reports, it creates and renders no chart and leaves fileName untouched.
	 */
	public Object[] UserActivity(String username,long start_time,long end_time,StringBuffer fileName,String proto)
	{
		int results = 0;
		String filename=null;

		Vector sites_v=new Vector();
		System.out.println("jpl.per_user_category_site_query() in function UserActivity(): begin with "+username+","+start_time+","+end_time+","+sites_v.size()+","+proto);
		jpl.per_user_category_site_query(username,start_time,end_time,sites_v,proto);
		System.out.println("jpl.per_user_category_site_query() in function UserActivity(): end");
		int total=sites_v.size();
		// The array's runtime type is Most_popular_sites[], so callers may cast the result to that
		// type.
		Object[] url_act=new Most_popular_sites[total];
		for (int i=0;i<total;i++)
		{
			url_act[i] = (Most_popular_sites)sites_v.get(i);
		}
		return url_act;
	}

	/**
	 * Short form with no username. With this form the Most_Pop_Sites_Users selector produces no
	 * data.
	 */
	public Object[] TopN(String proto, int top_n, int type,long start,long end,StringBuffer fileName)
	{
		return TopN(proto, top_n, type,start,end,fileName,null);
	}

	/**
	 * Central ranked-list report. Every legend caption is resolved first. The switch then runs the
	 * query for the type and plots the rows, renders a chart sized by row count and returns the
	 * rows as an array of the matching row class. Unknown types return null without rendering.
	 * top_n, start and end are passed unchanged to the query.
	 */
	public Object[] TopN(String proto, int top_n, int type,long start,long end,StringBuffer fileName,String username)	
	{
		String filename=null;
		Vector infect_v=new Vector();
		Object[] tr_report=null;
		int total=0;
		String most_infection_hits="Most infection hits";;
		String Blocked="Blocked";
		String Unblocked="Unblocked";
		String Hits="Hits";
		String Downloads="Downloads";
        String WarnContinue = "Warned and continued";
        String Warned = "Warned";
		chart=new Chart();
		setChartProperty();


		// All seven captions are resolved up front even though each branch uses at most two of
		// them.
		String legend = null;
		if((legend = javaini.GetKeyValue("report_legend", "most_infection_hits")) != null)
			if(legend.compareToIgnoreCase("") != 0 )
				most_infection_hits = legend;
		if((legend = javaini.GetKeyValue("report_legend", "Blocked")) != null)
			if(legend.compareToIgnoreCase("") != 0 )
				Blocked = legend;
		if((legend = javaini.GetKeyValue("report_legend", "Unblocked")) != null)
			if(legend.compareToIgnoreCase("") != 0 )
				Unblocked = legend;
		if((legend = javaini.GetKeyValue("report_legend", "Hits")) != null)
			if(legend.compareToIgnoreCase("") != 0 )
				Hits = legend;
		if((legend = javaini.GetKeyValue("report_legend", "Downloads")) != null)
			if(legend.compareToIgnoreCase("") != 0 )
				Downloads = legend;

        if((legend = javaini.GetKeyValue("report_legend", "WarnContinue")) != null)
            if(legend.compareToIgnoreCase("") != 0 )
            	WarnContinue = legend;
        if((legend = javaini.GetKeyValue("report_legend", "Warned")) != null)
            if(legend.compareToIgnoreCase("") != 0 )
            	Warned = legend;
 
		// Each case fills infect_v, and the element type the case casts to must match what its
		// query stores.
		switch(type)
		{

		// Users ranked by infection count, using the ranked plotting pattern.
		case Top_User:
			System.out.println("jpl.virus_user_query() in function TopN(): begin with "+top_n+","+start+","+end+","+infect_v.size()+","+proto);
			jpl.virus_user_query(top_n,start,end,infect_v,proto);
			System.out.println("jpl.virus_user_query() in function TopN(): end");
			total=infect_v.size();
			for (int i=0;i<total;i++){
				Most_infection_hits tmp=(Most_infection_hits)infect_v.get(i);
				// Style 3 puts every row in one series under the caption. Any other style gives
				// each row its own series named after its rank. For example, three rows become
				// series "1", "2" and "3", each holding one value in the category of the same
				// name.
				if(chart_type == 3)
					chart.addValue(tmp.infection_count,most_infection_hits,Integer.toString(i+1));
				else
					chart.addValue((double)tmp.infection_count,Integer.toString(i+1),Integer.toString(i+1));
			}
			SetGraphicHight(total);
			// Style 1 is rendered as style 2 in this pattern, so setChartType(1) and
			// setChartType(2) produce the same output here.
			if(chart_type == 1)
				filename=chart.generateChart(2,gwith,ghight);
			else
				filename=chart.generateChart(chart_type,gwith,ghight);
			GetGraphicName(fileName,filename);
			// The rows are copied into a typed array so callers can cast the Object[] result to
			// Most_infection_hits[].
			tr_report=new Most_infection_hits[infect_v.size()];
			infect_v.copyInto(tr_report);
			break;
		// Same ranked pattern as Top_User, over web pages instead of users.
		case Top_Web:
			System.out.println("jpl.virus_web_page_query() in function TopN(): begin with "+top_n+","+start+","+end+","+infect_v.size()+","+proto);
			jpl.virus_web_page_query(top_n,start,end,infect_v,proto);
			System.out.println("jpl.virus_web_page_query() in function TopN(): end");
			total=infect_v.size();
			for (int i=0;i<total;i++)
			{
				Most_infection_hits tmp=(Most_infection_hits)infect_v.get(i);
				if(chart_type == 3)
					chart.addValue(tmp.infection_count,most_infection_hits,Integer.toString(i+1));
				else
				{
					chart.addValue((double)tmp.infection_count,Integer.toString(i+1),Integer.toString(i+1));
				}
			}
			SetGraphicHight(total);
			if(chart_type == 1)
				filename=chart.generateChart(2,gwith,ghight);
			else
				filename=chart.generateChart(chart_type,gwith,ghight);
			GetGraphicName(fileName,filename);
			tr_report=new Most_infection_hits[infect_v.size()];
			infect_v.copyInto(tr_report);
			break;
		// Users ranked by blocked hits, using the ranked pattern with the Blocked caption when the
		// style is 3.
		case Most_Block:
			System.out.println("jpl.blocked_users_query() in function TopN(): begin with "+top_n+","+start+","+end+","+infect_v.size()+","+proto);
			jpl.blocked_users_query(top_n,start,end,infect_v,proto);
			System.out.println("jpl.blocked_users_query() in function TopN(): end");
			total=infect_v.size();
			for (int i=0;i<total;i++)
			{
				Most_blocks tmp=(Most_blocks)infect_v.get(i);
				if(chart_type == 3)
					chart.addValue(tmp.hits,Blocked,Integer.toString(i+1));
				else
					chart.addValue((double)tmp.hits,Integer.toString(i+1),Integer.toString(i+1));
			}
			SetGraphicHight(total);
			if(chart_type == 1)
				filename=chart.generateChart(2,gwith,ghight);
			else
				filename=chart.generateChart(chart_type,gwith,ghight);
			GetGraphicName(fileName,filename);
			tr_report=new Most_blocks[infect_v.size()];
			infect_v.copyInto(tr_report);
			break;
		// Unlike the ranked branches, this one keeps the chosen style as is and always uses named
		// series.
		case Most_Act_Users:
			System.out.println("jpl.active_user_query() in function TopN(): begin with "+top_n+","+start+","+end+","+infect_v.size()+","+proto);
			jpl.active_user_query(top_n,start,end,infect_v,proto);
			System.out.println("jpl.active_user_query() in function TopN(): end");
		    // Without the split view the rows are re-sorted so the chart and the returned array
		    // list the highest hit_count first. With the split view, the query's own order is
		    // kept.
		    if(distinguish_block_unblock == false)
		    	Collections.sort(infect_v,new Comparator<Most_active_users>(){
		    		// Returns -1 when m1 has more hits, which puts larger counts first. Equal
		    		// counts keep their relative order because Collections.sort is stable.
		    		public int compare(Most_active_users m1, Most_active_users m2){
		    			if(m1.hit_count > m2.hit_count) return -1;
		    			if(m1.hit_count < m2.hit_count) return 1;
		    			return 0;
		    		}
		    	});
			total=infect_v.size();
			for (int i=0;i<infect_v.size();i++){
				Most_active_users tmp=(Most_active_users)infect_v.get(i);
				// The split view adds two values per rank label, for example blocked 7 and
				// unblocked 3 under "1", instead of a single hit_count total.
				if(distinguish_block_unblock == true){
					chart.addValue(tmp.blocked_hits,Blocked,Integer.toString(i+1));
					chart.addValue(tmp.unblocked_hits,Unblocked,Integer.toString(i+1));
				}
				else
					chart.addValue((double)tmp.hit_count,Hits,Integer.toString(i+1));
			}
			SetGraphicHight(total);  //22 pixel for each row
			filename=chart.generateChart(chart_type,gwith,ghight);
			GetGraphicName(fileName,filename);
			tr_report=new Most_active_users[infect_v.size()];
			infect_v.copyInto(tr_report);
			break;
		// Popular sites plotted either as Blocked/Unblocked pairs or as one Hits series, depending
		// on distinguish_block_unblock.
		case Most_Pop_Sites:
			System.out.println("jpl.popular_sites_query() in function TopN(): begin with "+top_n+","+start+","+end+","+infect_v.size()+","+proto);
			jpl.popular_sites_query(top_n,start,end,infect_v,proto);
			System.out.println("jpl.popular_sites_query() in function TopN(): end");
			total=infect_v.size();
			for (int i=0;i<total;i++)
			{
				Most_popular_sites tmp=(Most_popular_sites)infect_v.get(i);
				if(distinguish_block_unblock == true)
				{
					chart.addValue((double)tmp.block_count,Blocked,Integer.toString(i+1));
					chart.addValue((double)tmp.unblock_count,Unblocked,Integer.toString(i+1));
				}
				else
					chart.addValue(tmp.hits,Hits,Integer.toString(i+1));
			}
			SetGraphicHight(total);
			filename=chart.generateChart(chart_type,gwith,ghight);
			GetGraphicName(fileName,filename);
			tr_report=new Most_popular_sites[infect_v.size()];
			infect_v.copyInto(tr_report);
			break;
		// File types plotted either as Blocked/Unblocked pairs or as a single Downloads series,
		// depending on distinguish_block_unblock.
		case Most_Pop_FileType:
			System.out.println("jpl.popular_file_type_query() in function TopN(): begin with "+top_n+","+start+","+end+","+infect_v.size()+","+proto);
			jpl.popular_file_type_query(top_n,start,end,infect_v,proto);
			System.out.println("jpl.popular_file_type_query() in function TopN(): end");
			total=infect_v.size();
			for (int i=0;i<total;i++)
			{
				Popular_file_type tmp=(Popular_file_type)infect_v.get(i);
				if(distinguish_block_unblock)
				{	
					chart.addValue((double)tmp.blocked_count,Blocked,Integer.toString(i+1));
					chart.addValue((double)tmp.unblocked_count,Unblocked,Integer.toString(i+1));
				}
				else
				{
					chart.addValue((double)tmp.download_count,Downloads,Integer.toString(i+1));
				}
			}
			SetGraphicHight(total);
			filename=chart.generateChart(chart_type,gwith,ghight);
			GetGraphicName(fileName,filename);
			tr_report=new Popular_file_type[infect_v.size()];
			infect_v.copyInto(tr_report);
			break;
		// Search engines use the ranked pattern, reusing the Most_popular_sites row class and the
		// Hits caption for style 3.
		case Most_Pop_SearchEngine:
			System.out.println("jpl.popular_search_engine_query() in function TopN(): begin with "+top_n+","+start+","+end+","+infect_v.size()+","+proto);
			jpl.popular_search_engine_query(top_n,start,end,infect_v,proto);
			System.out.println("jpl.popular_search_engine_query() in function TopN(): end");
			total=infect_v.size();
			for (int i=0;i<total;i++)
			{
				Most_popular_sites tmp=(Most_popular_sites)infect_v.get(i);
				if(chart_type == 3)
					chart.addValue(tmp.hits,Hits,Integer.toString(i+1));
				else
					chart.addValue((double)tmp.hits,Integer.toString(i+1),Integer.toString(i+1));
			}
			SetGraphicHight(total);
			if(chart_type == 1)
				filename=chart.generateChart(2,gwith,ghight);
			else
				filename=chart.generateChart(chart_type,gwith,ghight);
			GetGraphicName(fileName,filename);
			tr_report=new Most_popular_sites[infect_v.size()];
			infect_v.copyInto(tr_report);
			break;
		// The three spyware selectors differ only in the mode argument, 1, 2 or 3, given to
		// spyware_report_query. Each plots infection_count in one Hits series.
		case Top_Spyware_Category:
			System.out.println("jpl.spyware_report_query() in function TopN(): begin with "+top_n+","+start+","+end+","+infect_v.size()+","+1+","+proto);
			jpl.spyware_report_query(top_n,start,end,infect_v,1,proto);
			System.out.println("jpl.spyware_report_query() in function TopN(): end");
			total=infect_v.size();
			for (int i=0; i<total; i++)
			{
				Spyware_Report tmp = (Spyware_Report)infect_v.get(i);
				chart.addValue((double)tmp.infection_count,Hits,Integer.toString(i+1));
			}
			SetGraphicHight(total);
			filename=chart.generateChart(chart_type,gwith,ghight);
			GetGraphicName(fileName,filename);
			tr_report=new Spyware_Report[infect_v.size()];
			infect_v.copyInto(tr_report);
			break;
		case Top_Spyware_Grayware:
			System.out.println("jpl.spyware_report_query() in function TopN(): begin with "+top_n+","+start+","+end+","+infect_v.size()+","+2+","+proto);
			jpl.spyware_report_query(top_n,start,end,infect_v,2,proto);
			System.out.println("jpl.spyware_report_query() in function TopN(): end");
			total=infect_v.size();
			for (int i=0; i<total; i++)
			{
				Spyware_Report tmp = (Spyware_Report)infect_v.get(i);
				chart.addValue((double)tmp.infection_count,Hits,Integer.toString(i+1));
			}
			SetGraphicHight(total);
			filename=chart.generateChart(chart_type,gwith,ghight);
			GetGraphicName(fileName,filename);
			tr_report=new Spyware_Report[infect_v.size()];
			infect_v.copyInto(tr_report);
			break;
		case Top_Spyware_Users:
			System.out.println("jpl.spyware_report_query() in function TopN(): begin with "+top_n+","+start+","+end+","+infect_v.size()+","+3+","+proto);
			jpl.spyware_report_query(top_n,start,end,infect_v,3,proto);
			System.out.println("jpl.spyware_report_query() in function TopN(): end");
			total=infect_v.size();
			for (int i=0; i<total; i++)
			{
				Spyware_Report tmp = (Spyware_Report)infect_v.get(i);
				chart.addValue((double)tmp.infection_count,Hits,Integer.toString(i+1));
			}
			SetGraphicHight(total);
			filename=chart.generateChart(chart_type,gwith,ghight);
			GetGraphicName(fileName,filename);
			tr_report=new Spyware_Report[infect_v.size()];
			infect_v.copyInto(tr_report);
			break;
		// The three cleanup selectors differ only in the mode argument, 1, 2 or 3, given to
		// cleanup_report_query. Unlike most queries, this call receives no proto.
		case Top_Cleanup_Virusname:
			System.out.println("jpl.cleanup_report_query() in function TopN(): begin with "+top_n+","+start+","+end+","+infect_v.size()+","+1);
			jpl.cleanup_report_query(top_n,start,end,infect_v,1);
			System.out.println("jpl.cleanup_report_query() in function TopN(): end");
			total=infect_v.size();
			for (int i=0; i<total; i++)
			{
				Cleanup_Report tmp = (Cleanup_Report)infect_v.get(i);
				chart.addValue((double)tmp.count,Hits,Integer.toString(i+1));
			}
			SetGraphicHight(total);
			filename=chart.generateChart(chart_type,gwith,ghight);
			GetGraphicName(fileName,filename);
			tr_report=new Cleanup_Report[infect_v.size()];
			infect_v.copyInto(tr_report);
			break;
		case Top_Cleanup_Subtype:
			System.out.println("jpl.cleanup_report_query() in function TopN(): begin with "+top_n+","+start+","+end+","+infect_v.size()+","+2);
			jpl.cleanup_report_query(top_n,start,end,infect_v,2);
			System.out.println("jpl.cleanup_report_query() in function TopN(): end");
			total=infect_v.size();
			for (int i=0; i<total; i++)
			{
				Cleanup_Report tmp = (Cleanup_Report)infect_v.get(i);
				chart.addValue((double)tmp.count,Hits,Integer.toString(i+1));
			}
			SetGraphicHight(total);
			filename=chart.generateChart(chart_type,gwith,ghight);
			GetGraphicName(fileName,filename);
			tr_report=new Cleanup_Report[infect_v.size()];
			infect_v.copyInto(tr_report);
			break;
		case Top_Cleanup_IPAddress:
			System.out.println("jpl.cleanup_report_query() in function TopN(): begin with "+top_n+","+start+","+end+","+infect_v.size()+","+3);
			jpl.cleanup_report_query(top_n,start,end,infect_v,3);
			System.out.println("jpl.cleanup_report_query() in function TopN(): end");
			total=infect_v.size();
			for (int i=0; i<total; i++)
			{
				Cleanup_Report tmp = (Cleanup_Report)infect_v.get(i);
				chart.addValue((double)tmp.count,Hits,Integer.toString(i+1));
			}
			SetGraphicHight(total);
			filename=chart.generateChart(chart_type,gwith,ghight);
			GetGraphicName(fileName,filename);
			tr_report=new Cleanup_Report[infect_v.size()];
			infect_v.copyInto(tr_report);
			break;
		// Weighted categories arrive as KeyValue rows, and their value field is plotted in one
		// Hits series.
		case Top_Categories_Weighted:
			System.out.println("jpl.top_category_query() in function TopN(): begin with "+top_n+","+start+","+end+","+infect_v.size()+","+proto);
			jpl.top_category_query(top_n,start,end,infect_v,proto);
			System.out.println("jpl.top_category_query() in function TopN(): end");
			total=infect_v.size();
			for (int i=0; i<total; i++)
			{
				KeyValue tmp = (KeyValue)infect_v.get(i);
				chart.addValue(tmp.value,Hits,Integer.toString(i+1));
			}
			SetGraphicHight(total);
			filename=chart.generateChart(chart_type,gwith,ghight);
			GetGraphicName(fileName,filename);
			tr_report=new KeyValue[infect_v.size()];
			infect_v.copyInto(tr_report);
			break;
		// IM/P2P access is queried without proto and returned as Most_popular_sites rows.
		case Most_Pop_IMP2P:
			System.out.println("jpl.im_p2p_access_query() in function TopN(): begin with "+top_n+","+start+","+end+","+infect_v.size());
			jpl.im_p2p_access_query(top_n,start,end,infect_v);
			System.out.println("jpl.im_p2p_access_query() in function TopN(): end");
			total=infect_v.size();
			for (int i=0; i<total; i++)
			{
				Most_popular_sites tmp = (Most_popular_sites)infect_v.get(i);
				chart.addValue(tmp.hits,Hits,Integer.toString(i+1));
			}
			SetGraphicHight(total);
			filename=chart.generateChart(chart_type,gwith,ghight);
			GetGraphicName(fileName,filename);
			tr_report=new Most_popular_sites[infect_v.size()];
			infect_v.copyInto(tr_report);
			break;
		// Per-user site ranking. Note that per_user_popular_sites_query takes the arguments in the
		// order username, start, end, top_n, unlike the other queries.
		case Most_Pop_Sites_Users:
			// With a null username nothing is queried, no chart is rendered and fileName stays
			// unchanged. tr_report stays null, so the method returns null.
			if(username != null){
				System.out.println("jpl.per_user_popular_sites_query() in function TopN(): begin with "+username+","+start+","+end+","+top_n+","+infect_v.size()+","+proto);
				jpl.per_user_popular_sites_query(username,start,end,top_n,infect_v,proto);
				System.out.println("jpl.per_user_popular_sites_query() in function TopN(): end");
				total=infect_v.size();
				for (int i=0; i<total; i++)
				{
					Most_popular_sites tmp = (Most_popular_sites)infect_v.get(i);
					chart.addValue(tmp.hits,Hits,Integer.toString(i+1));
				}
				SetGraphicHight(total);
				filename=chart.generateChart(chart_type,gwith,ghight);
				GetGraphicName(fileName,filename);
				tr_report=new Most_popular_sites[infect_v.size()];
				infect_v.copyInto(tr_report);
			}
			break;

		// Active users for one URL category, filtered by m_categorytype and m_categoryid, which
		// must be set before the call.
		case UrlCategory_Active_User:
			System.out.println("jpl.urlcategory_active_user_query() in function TopN(): begin with "+top_n+","+start+","+end+","+m_categorytype+","+m_categoryid+","+infect_v.size()+","+proto);
			jpl.urlcategory_active_user_query(top_n,start,end,m_categorytype,m_categoryid,infect_v,proto);
			System.out.println("jpl.urlcategory_active_user_query() in function TopN(): end");
			total=infect_v.size();
			for (int i=0;i<infect_v.size();i++)
			{
				UrlCategory_Report tmp=(UrlCategory_Report)infect_v.get(i);
				chart.addValue((double)tmp.hitcount,Hits,Integer.toString(i+1));
			}
			SetGraphicHight(total);
			filename=chart.generateChart(chart_type,gwith,ghight);
			GetGraphicName(fileName,filename);
			tr_report=new UrlCategory_Report[infect_v.size()];
			infect_v.copyInto(tr_report);
			break;

		// Same as the active-user branch but ranks URLs; it uses the same category fields and
		// UrlCategory_Report rows.
		case UrlCategory_Active_Url:
			System.out.println("jpl.urlcategory_active_url_query() in function TopN(): begin with "+top_n+","+start+","+end+","+m_categorytype+","+m_categoryid+","+infect_v.size()+","+proto);
			jpl.urlcategory_active_url_query(top_n,start,end,m_categorytype,m_categoryid,infect_v,proto);
			System.out.println("jpl.urlcategory_active_url_query() in function TopN(): end");
			total=infect_v.size();
			for (int i=0;i<infect_v.size();i++)
			{
				UrlCategory_Report tmp=(UrlCategory_Report)infect_v.get(i);
				chart.addValue((double)tmp.hitcount,Hits,Integer.toString(i+1));
			}
			SetGraphicHight(total);
			filename=chart.generateChart(chart_type,gwith,ghight);
			GetGraphicName(fileName,filename);
			tr_report=new UrlCategory_Report[infect_v.size()];
			infect_v.copyInto(tr_report);
			break;

		// Monitor and warned branches share urlcategory_monitor_warned_query. The fourth argument,
		// 0 to 3, matches the URLCategory_Type constants, and the category is filtered by
		// m_categoryname rather than the id.
		case UrlCategory_Monitor_User:
			System.out.println("jpl.urlcategory_monitor_warned_query() in function TopN(): begin with "+top_n+","+start+","+end+","+0+","+m_categorytype+","+m_categoryname+","+infect_v.size()+","+proto);
			jpl.urlcategory_monitor_warned_query(top_n,start,end,0,m_categorytype,m_categoryname,infect_v,proto);
			System.out.println("jpl.urlcategory_monitor_warned_query() in function TopN(): end");
			total=infect_v.size();
			for (int i=0;i<infect_v.size();i++)
			{
				UrlCategory_Report tmp=(UrlCategory_Report)infect_v.get(i);
				chart.addValue((double)tmp.hitcount,Hits,Integer.toString(i+1));
			}
			SetGraphicHight(total);
			filename=chart.generateChart(chart_type,gwith,ghight);
			GetGraphicName(fileName,filename);
			tr_report=new UrlCategory_Report[infect_v.size()];
			infect_v.copyInto(tr_report);
			break;

		case UrlCategory_Monitor_Url:
			System.out.println("jpl.urlcategory_monitor_warned_query() in function TopN(): begin with "+top_n+","+start+","+end+","+1+","+m_categorytype+","+m_categoryname+","+infect_v.size()+","+proto);
			jpl.urlcategory_monitor_warned_query(top_n,start,end,1,m_categorytype,m_categoryname,infect_v,proto);
			System.out.println("jpl.urlcategory_monitor_warned_query() in function TopN(): end");
			total=infect_v.size();
			for (int i=0;i<infect_v.size();i++)
			{
				UrlCategory_Report tmp=(UrlCategory_Report)infect_v.get(i);
				chart.addValue((double)tmp.hitcount,Hits,Integer.toString(i+1));
			}
			SetGraphicHight(total);
			filename=chart.generateChart(chart_type,gwith,ghight);
			GetGraphicName(fileName,filename);
			tr_report=new UrlCategory_Report[infect_v.size()];
			infect_v.copyInto(tr_report);
			break;

		// Warned branches add two values per rank: extradata under the warned-and-continued
		// caption and hitcount under Warned. For example, a row with extradata 4 and hitcount 9
		// adds 4 and 9 under label "1".
		case UrlCategory_Warned_User:
			System.out.println("jpl.urlcategory_monitor_warned_query() in function TopN(): begin with "+top_n+","+start+","+end+","+2+","+m_categorytype+","+m_categoryname+","+infect_v.size()+","+proto);
			jpl.urlcategory_monitor_warned_query(top_n,start,end,2,m_categorytype,m_categoryname,infect_v,proto);
			System.out.println("jpl.urlcategory_monitor_warned_query() in function TopN(): end");
			total=infect_v.size();
			for (int i=0;i<total;i++)
			{
				UrlCategory_Report tmp=(UrlCategory_Report)infect_v.get(i);
				chart.addValue((double)tmp.extradata,WarnContinue,Integer.toString(i+1));
				chart.addValue((double)tmp.hitcount,Warned,Integer.toString(i+1));
			}
			SetGraphicHight(total);
			filename=chart.generateChart(chart_type,gwith,ghight);
			GetGraphicName(fileName,filename);
			tr_report=new UrlCategory_Report[infect_v.size()];
			infect_v.copyInto(tr_report);
			break;

		case UrlCategory_Warned_Url:
			System.out.println("jpl.urlcategory_monitor_warned_query() in function TopN(): begin with "+top_n+","+start+","+end+","+3+","+m_categorytype+","+m_categoryname+","+infect_v.size()+","+proto);
			jpl.urlcategory_monitor_warned_query(top_n,start,end,3,m_categorytype,m_categoryname,infect_v,proto);
			System.out.println("jpl.urlcategory_monitor_warned_query() in function TopN(): end");
			total=infect_v.size();
			for (int i=0;i<total;i++)
			{
				UrlCategory_Report tmp=(UrlCategory_Report)infect_v.get(i);
				chart.addValue((double)tmp.extradata,WarnContinue,Integer.toString(i+1));
				chart.addValue((double)tmp.hitcount,Warned,Integer.toString(i+1));
			}
			SetGraphicHight(total);
			filename=chart.generateChart(chart_type,gwith,ghight);
			GetGraphicName(fileName,filename);
			tr_report=new UrlCategory_Report[infect_v.size()];
			infect_v.copyInto(tr_report);
			break;

		// Application control rows are filtered by m_appcategoryidstr and plotted in one series
		// whose name is the literal "testX", not a resource caption.
		case AppControl_Top_Protocol_Used:
			System.out.println("jpl.appcontrol_top_protocol_used() in function TopN(): begin with "+top_n+","+start+","+end+","+m_appcategoryidstr+","+infect_v.size());
			jpl.appcontrol_top_protocol_used(top_n,start,end,m_appcategoryidstr,infect_v);
			System.out.println("jpl.appcontrol_top_protocol_used() in function TopN(): end");
			total=infect_v.size();
			for (int i=0;i<total;++i)
			{
				AppControl_Report tmp=(AppControl_Report)infect_v.get(i);
				if(tmp.hitcount <= 0) // non-positive counts are charted as zero
					chart.addValue(0.0,"testX",Integer.toString(i+1));
				else
					chart.addValue((double)tmp.hitcount,"testX",Integer.toString(i+1));
			}
			SetGraphicHight(total);
			filename=chart.generateChart(chart_type,gwith,ghight);
			GetGraphicName(fileName,filename);
			tr_report=new AppControl_Report[infect_v.size()];
			infect_v.copyInto(tr_report);
			break;

		// Same plotting as the protocol branch, for the most active application-control users.
		case AppControl_Most_Active_Users:
			System.out.println("jpl.appcontrol_most_active_users() in function TopN(): begin with "+top_n+","+start+","+end+","+m_appcategoryidstr+","+infect_v.size());
			jpl.appcontrol_most_active_users(top_n,start,end,m_appcategoryidstr,infect_v);
			System.out.println("jpl.appcontrol_most_active_users() in function TopN(): end");
			total=infect_v.size();
			for (int i=0;i<total;++i)
			{
				AppControl_Report tmp=(AppControl_Report)infect_v.get(i);
				if(tmp.hitcount <= 0) // non-positive counts are charted as zero
					chart.addValue(0.0,"testX",Integer.toString(i+1));
				else
					chart.addValue((double)tmp.hitcount,"testX",Integer.toString(i+1));
			}
			SetGraphicHight(total);
			filename=chart.generateChart(chart_type,gwith,ghight);
			GetGraphicName(fileName,filename);
			tr_report=new AppControl_Report[infect_v.size()];
			infect_v.copyInto(tr_report);
			break;
			
		// HTTP inspection branches use the ranked pattern; both the blocked and monitored variants
		// label the style 3 series with the Blocked caption.
		case HttpInspection_Blocked_Users:
			System.out.println("jpl.http_inspection_blocked_users_query() in function TopN(): begin with "+top_n+","+start+","+end+","+infect_v.size()+","+proto);
			jpl.http_inspection_blocked_users_query(top_n,start,end,infect_v,proto);
			System.out.println("jpl.http_inspection_blocked_users_query() in function TopN(): end");
			total=infect_v.size();
			for (int i=0;i<total;i++)
			{
				HttpInspection_Report tmp=(HttpInspection_Report)infect_v.get(i);
				if(chart_type == 3)
					chart.addValue(tmp.count,Blocked,Integer.toString(i+1));
				else
					chart.addValue((double)tmp.count,Integer.toString(i+1),Integer.toString(i+1));
			}
			SetGraphicHight(total);
			if(chart_type == 1)
				filename=chart.generateChart(2,gwith,ghight);
			else
				filename=chart.generateChart(chart_type,gwith,ghight);
			GetGraphicName(fileName,filename);
			tr_report=new HttpInspection_Report[infect_v.size()];
			infect_v.copyInto(tr_report);
			break;
			
		case HttpInspection_Monitored_Users:
			System.out.println("jpl.http_inspection_monitored_users_query() in function TopN(): begin with "+top_n+","+start+","+end+","+infect_v.size()+","+proto);
			jpl.http_inspection_monitored_users_query(top_n,start,end,infect_v,proto);
			System.out.println("jpl.http_inspection_monitored_users_query() in function TopN(): end");
			total=infect_v.size();
			for (int i=0;i<total;i++)
			{
				HttpInspection_Report tmp=(HttpInspection_Report)infect_v.get(i);
				if(chart_type == 3)
					chart.addValue(tmp.count,Blocked,Integer.toString(i+1));
				else
					chart.addValue((double)tmp.count,Integer.toString(i+1),Integer.toString(i+1));
			}
			SetGraphicHight(total);
			if(chart_type == 1)
				filename=chart.generateChart(2,gwith,ghight);
			else
				filename=chart.generateChart(chart_type,gwith,ghight);
			GetGraphicName(fileName,filename);
			tr_report=new HttpInspection_Report[infect_v.size()];
			infect_v.copyInto(tr_report);
			break;
			
		// Bot detection branches use the ranked pattern over BotDetection_Report.hitcount and
		// query without proto.
		case Most_Detected_Bots:
			System.out.println("bot_detection_most_detected_bots_query() in function TopN(): begin with "+top_n+","+start+","+end+","+infect_v.size());
			jpl.bot_detection_most_detected_bots_query(top_n,start,end,infect_v);
			System.out.println("jpl.bot_detection_most_detected_bots_query() in function TopN(): end");
			total=infect_v.size();
			System.out.println("The retured log entry number is: "+total);
			for(int i=0;i<total;i++){
				BotDetection_Report tmp = (BotDetection_Report)infect_v.get(i);
				if(chart_type == 3)
					chart.addValue(tmp.hitcount,Blocked,Integer.toString(i+1));
				else
					chart.addValue((double)tmp.hitcount,Integer.toString(i+1),Integer.toString(i+1));
			}
			SetGraphicHight(total);
			if(chart_type == 1)
				filename=chart.generateChart(2,gwith,ghight);
			else
				filename=chart.generateChart(chart_type,gwith,ghight);
			GetGraphicName(fileName,filename);
			tr_report=new BotDetection_Report[infect_v.size()];
			infect_v.copyInto(tr_report);
			break;
			
		case Most_Bot_Infected_Users:
			System.out.println("bot_detection_most_infected_users_query() in function TopN(): begin with "+top_n+","+start+","+end+","+infect_v.size());
			jpl.bot_detection_most_infected_users_query(top_n,start,end,infect_v);
			System.out.println("bot_detection_most_infected_users_query() in function TopN(): end");
			total=infect_v.size();
			System.out.println("The retured log entry number is: "+total);
			for(int i=0;i<total;i++){
				BotDetection_Report tmp = (BotDetection_Report)infect_v.get(i);
				if(chart_type == 3)
					chart.addValue(tmp.hitcount,Blocked,Integer.toString(i+1));
				else
					chart.addValue((double)tmp.hitcount,Integer.toString(i+1),Integer.toString(i+1));
			}
			SetGraphicHight(total);
			if(chart_type == 1)
				filename=chart.generateChart(2,gwith,ghight);
			else
				filename=chart.generateChart(chart_type,gwith,ghight);
			GetGraphicName(fileName,filename);
			tr_report=new BotDetection_Report[infect_v.size()];
			infect_v.copyInto(tr_report);
			break;
			
		// All policy selectors fall through to one query that receives type, so a single branch
		// serves every policy; rows are Policy_summary_report plotted by hit_count.
		case Most_violations_app_activex_policy:
		case Most_violations_app_control_policy:
		case Most_violations_access_quota_policy:
		case Most_violations_dlp_policy:
		case Most_violations_ftp_scan_policy:
		case Most_violations_http_inspection_policy:
		case Most_violations_http_malware_policy:
		case Most_violations_url_filtering_policy:
			System.out.println("policy summary report violations_policy_query() in function TopN(): begin with "+top_n+","+start+","+end+","+type+","+infect_v.size()+","+proto);
			jpl.violations_policy_query(top_n,start,end,type,infect_v,proto);
			System.out.println("violations_policy_query() in function TopN(): end");
			total=infect_v.size();
			System.out.println("The retured log entry number is: "+total);
			for(int i=0;i<total;i++){
				Policy_summary_report tmp = (Policy_summary_report)infect_v.get(i);
				if(chart_type == 3)
					chart.addValue(tmp.hit_count,Blocked,Integer.toString(i+1));
				else
					chart.addValue((double)tmp.hit_count,Integer.toString(i+1),Integer.toString(i+1));
			}
			SetGraphicHight(total);
			if(chart_type == 1)
				filename=chart.generateChart(2,gwith,ghight);
			else
				filename=chart.generateChart(chart_type,gwith,ghight);
			GetGraphicName(fileName,filename);
			tr_report=new Policy_summary_report[infect_v.size()];
			infect_v.copyInto(tr_report);
			break;
			
		// Both DLP selectors fall through to one query that receives type; rows are DLP_Report
		// plotted by hit_count with the ranked pattern.
		case Most_DLP_blocked_users:
		case Most_DLP_monitored_users:
			System.out.println("policy summary report DLP_users_query() in function TopN(): begin with "+top_n+","+start+","+end+","+type+","+infect_v.size()+","+proto);
			jpl.DLP_users_query(top_n,start,end,type,infect_v,proto);
			System.out.println("DLP_users_query() in function TopN(): end");
			total=infect_v.size();
			System.out.println("The retured log entry number is: "+total);
			for(int i=0;i<total;i++){
				DLP_Report tmp = (DLP_Report)infect_v.get(i);
				if(chart_type == 3)
					chart.addValue(tmp.hit_count,Blocked,Integer.toString(i+1));
				else
					chart.addValue((double)tmp.hit_count,Integer.toString(i+1),Integer.toString(i+1));
			}
			SetGraphicHight(total);
			if(chart_type == 1)
				filename=chart.generateChart(2,gwith,ghight);
			else
				filename=chart.generateChart(chart_type,gwith,ghight);
			GetGraphicName(fileName,filename);
			tr_report=new DLP_Report[infect_v.size()];
			infect_v.copyInto(tr_report);
			break;
			
		// Unmatched types return null after a Chart has already been created; no file name is
		// written to fileName.
		default:
			return null;
		}
		return tr_report;
	}
	/**
	 * Short forms that supply proto "111", with or without a username, to the full TopN.
	 */
	public Object[] TopN(int top_n, int type,long start,long end,StringBuffer fileName)
	{
		return TopN("111",
				top_n,type,start,end,fileName,null);
	}
	public Object[] TopN(int top_n, int type,long start,long end,StringBuffer fileName,String username)
	{
		return TopN("111",
				top_n,type,start,end,fileName,username);
	}
	
	/**
	 * Short form with an empty filterAction, which the full form replaces with its default.
	 */
	public Object[] TopWBlock(int top_n,int type,String username,GroupAttrib[] gp,long start,long end,StringBuffer fileName,String proto)
	{
		return TopWBlock(top_n, type, username, gp, start,end, fileName,proto,"");
	}
	
	/**
	 * Blocked-item ranking. The switch only picks the query. After it, one shared loop casts every
	 * row to Most_blocks and plots it, so each of these queries must fill block_v with
	 * Most_blocks. Unknown types return null before anything is plotted. username and gp are used
	 * only by some queries.
	 */
	public Object[] TopWBlock(int top_n,int type,String username,GroupAttrib[] gp,long start,long end,StringBuffer fileName,String proto, String filterAction)
	{
		String filename=null;
		Vector block_v=new Vector();
		Object[] tr_report=null;
		String Blocked="Blocked";
        String WarnContinue = "Warned and continued";
        String Warned = "Warned";
		chart=new Chart();
		setChartProperty();
		// An empty filter is replaced by "0,1" before it reaches the queries; the value is read
		// with length(), so it must not be null.
		if(filterAction.length() <= 0)
			filterAction = "0,1";


		String legend = null;
		if((legend = javaini.GetKeyValue("report_legend", "Blocked")) != null)
			if(legend.compareToIgnoreCase("") != 0 )
				Blocked = legend;
        if((legend = javaini.GetKeyValue("report_legend", "WarnContinue")) != null)
            if(legend.compareToIgnoreCase("") != 0 )
            	WarnContinue = legend;
        if((legend = javaini.GetKeyValue("report_legend", "Warned")) != null)
            if(legend.compareToIgnoreCase("") != 0 )
            	Warned = legend;

		switch(type)
		{
		// Site-level selectors, including the monitor and warned ones, all go through
		// blocked_sites_query with username, groups and filterAction; only the later plotting loop
		// tells them apart.
		case Block_URL_User:
		case Block_Site:
		case Block_Monitor_Url:
		case Block_Monitor_URL_User:
		case Block_Warned_Url:
		case Block_Warned_URL_User:
			System.out.println("jpl.blocked_sites_query() in function TopWBlock(): begin with "+top_n+","+start+","+end+","+username+","+gp+","+block_v.size()+","+proto+","+filterAction);
			jpl.blocked_sites_query(top_n,start,end,username,gp,block_v,proto,filterAction);
			System.out.println("jpl.blocked_sites_query() in function TopWBlock(): end");
			break;
		// Category-level selectors, including the monitor and warned ones, go through
		// blocked_categories_query with the same arguments as the site queries.
		case Block_Category:
		case Block_URL_Categories_User:
		case Block_Monitor_Url_Category:
		case Block_Monitor_URL_Categories_User:
		case Block_Warned_Url_Category:
		case Block_Warned_URL_Categories_User:
			System.out.println("jpl.blocked_categories_query() in function TopWBlock(): begin with "+top_n+","+start+","+end+","+username+","+gp+","+block_v.size()+","+proto+","+filterAction);
			jpl.blocked_categories_query(top_n,start,end,username,gp,block_v,proto,filterAction);
			System.out.println("jpl.blocked_categories_query() in function TopWBlock(): end");
			break;
		// Group and MMC rankings use only gp and proto; username and filterAction are ignored
		// here.
		case Block_Group:
			System.out.println("jpl.blocked_groups_query() in function TopWBlock(): begin with "+top_n+","+start+","+end+","+gp+","+block_v.size()+","+proto);
			jpl.blocked_groups_query(top_n,start,end,gp,block_v,proto);
			System.out.println("jpl.blocked_groups_query() in function TopWBlock(): end");
			break;
		case Block_MMC:
			System.out.println("jpl.blocked_mmc_query() in function TopWBlock(): begin with "+top_n+","+start+","+end+","+gp+","+block_v.size()+","+proto);
			jpl.blocked_mmc_query(top_n,start,end,gp,block_v,proto);
			System.out.println("jpl.blocked_mmc_query() in function TopWBlock(): end");
			break;
		// Tunnel blocking ignores username, gp and filterAction.
		case Most_Block_Tunnel:
			System.out.println("jpl.tunnel_blocking_query() in function TopWBlock(): begin with "+top_n+","+start+","+end+","+block_v.size()+","+proto);
			jpl.tunnel_blocking_query(top_n,start,end,block_v,proto);
			System.out.println("jpl.tunnel_blocking_query() in function TopWBlock(): end");
			break;
		default:
			return tr_report;
		}//end switch(type)

		int total=block_v.size();
		for (int i=0;i<total;i++)
		{
			Most_blocks tmp=(Most_blocks)block_v.get(i);
            // Warned selectors plot two values per rank: extradata as warned-and-continued and
            // hits as Warned. All other selectors plot hits in one Blocked series. For example, a
            // warned row with extradata 2 and hits 6 adds 2 and 6 under label "1".
            if(type == Block_Warned_Url_Category || type == Block_Warned_URL_Categories_User || 
               type == Block_Warned_Url || type == Block_Warned_URL_User ){
            	chart.addValue(tmp.extradata,WarnContinue,Integer.toString(i+1));
            	chart.addValue(tmp.hits,Warned,Integer.toString(i+1));
            }else{
            	chart.addValue(tmp.hits,Blocked,Integer.toString(i+1));
            }

		}
		// Unlike some TopN branches, this path always renders with the configured style, including
		// style 1.
		SetGraphicHight(total);
		filename=chart.generateChart(chart_type,gwith,ghight);
		GetGraphicName(fileName,filename);
		tr_report=new Most_blocks[block_v.size()];
		block_v.copyInto(tr_report);
		return tr_report;
	}
	/**
	 * Short form that supplies proto "111" and an empty filterAction.
	 */
	public Object[] TopWBlock(int top_n, int type,String username,GroupAttrib[] gp,long start,long end,StringBuffer fileName)
	{
		return TopWBlock(top_n, type, username, gp, start,end, fileName,
				"111", "");
	}

	/**
	 * Time-distribution report for blocked sites, filtered by gp, with a week-day and a day-hour
	 * variant. Each row's block_count goes into one series under a 0-based index label. Unknown
	 * types return null without rendering.
	 */
	public Object[] BlockbyDayHour(long start,long end,int type,GroupAttrib[] gp,StringBuffer fileName,String proto)
	{
		String filename=null;
		Vector block_v=new Vector();
		Object[] tr_report=null;
		int total=0;
		String Blocked_by_week_days="Blocked by week days";
		String Blocked_by_Daily_hours="Blocked by Daily hours";
		chart=new Chart();
		setChartProperty();


		String legend = null;
		if((legend = javaini.GetKeyValue("report_legend", "Blocked_by_week_days")) != null)
			if(legend.compareToIgnoreCase("") != 0 )
				Blocked_by_week_days = legend;
		if((legend = javaini.GetKeyValue("report_legend", "Blocked_by_Daily_hours")) != null)
			if(legend.compareToIgnoreCase("") != 0 )
					Blocked_by_Daily_hours = legend;

		switch(type)
		{
		case Block_ByWeekDay:
			System.out.println("jpl.blocked_sites_week_query() in function BlockbyDayHour(): begin with "+start+","+end+","+gp+","+block_v.size()+","+proto);
			// Week-day rows are plotted in query order under labels "0", "1" and so on; this
			// method does not check how many rows come back.
			jpl.blocked_sites_week_query(start,end,gp,block_v,proto);
			System.out.println("jpl.blocked_sites_week_query() in function BlockbyDayHour(): end");
			total=block_v.size();
			for (int i=0;i<total;i++)
			{
				Blocked_sites_by_week tmp=(Blocked_sites_by_week)block_v.get(i);
				chart.addValue(tmp.block_count,Blocked_by_week_days,Integer.toString(i));
			}
			SetGraphicHight(total);
			filename=chart.generateChart(chart_type,gwith,ghight);
			GetGraphicName(fileName,filename);
			tr_report=new Blocked_sites_by_week[block_v.size()];
			block_v.copyInto(tr_report);
			break;
		// Day-hour variant with the same plotting; only the query, the caption and the row class
		// differ.
		case Block_ByDayHour:
			System.out.println("jpl.blocked_sites_day_query() in function BlockbyDayHour(): begin with "+start+","+end+","+gp+","+block_v.size()+","+proto);
			jpl.blocked_sites_day_query(start,end,gp,block_v,proto);
			System.out.println("jpl.blocked_sites_day_query() in function BlockbyDayHour(): end");
			total=block_v.size();
			for (int i=0;i<block_v.size();i++)
			{
				Blocked_sites_by_day tmp=(Blocked_sites_by_day)block_v.get(i);
				chart.addValue(tmp.block_count,Blocked_by_Daily_hours,Integer.toString(i));
			}
			SetGraphicHight(total);
			filename=chart.generateChart(chart_type,gwith,ghight);
			GetGraphicName(fileName,filename);
			tr_report=new Blocked_sites_by_day[block_v.size()];
			block_v.copyInto(tr_report);
			break;
		default:
			return tr_report;
		}
		return tr_report;
	}
	/**
	 * Short form that supplies proto "111".
	 */
	public Object[] BlockbyDayHour(long start,long end,int type,GroupAttrib[] gp,StringBuffer fileName)
	{
		return BlockbyDayHour(start,end,type,gp,fileName,
				"111");
	}
	
	/**
	 * Short form that supplies proto "111".
	 */
	public Object[] ActivityLevel(long start_date,long end,int type,StringBuffer fileName)
	{
		return ActivityLevel(start_date, end, type, fileName,"111");
	}
	/**
	 * Activity over time for all users, split into encrypted and non-encrypted parts like
	 * PerUserReport, with week-day and day-hour variants. The literal 0 is passed as the first
	 * query argument in both. Unknown types return null.
	 */
	public Object[] ActivityLevel(long start_date,long end,int type,StringBuffer fileName,String proto)
	{
		String filename=null;
		Vector act_v=new Vector();
		Object[] tr_report=null;
		int total=0;
		String Encrypted_Transactions="Encrypted Transactions";
		String None_Encrypted_Transactions="None Encrypted Transactions";
		chart=new Chart();
		setChartProperty();

		String tmpleng = null;
		if((tmpleng = javaini.GetKeyValue("report_legend", "Encrypted_Transactions")) != null)
			if(tmpleng.compareToIgnoreCase("") != 0)
		{
				Encrypted_Transactions = tmpleng;
		}
		if((tmpleng = javaini.GetKeyValue("report_legend", "None_Encrypted_Transactions")) != null)
			if(tmpleng.compareToIgnoreCase("") != 0)
				None_Encrypted_Transactions = tmpleng;


		switch(type)
		{
		case Activity_ByWeekDay:
			System.out.println("jpl.activity_level_week_query() in function ActivityLevel(): begin with "+0+","+start_date+","+end+","+act_v.size()+","+proto);
			jpl.activity_level_week_query(0,start_date,end,act_v,proto);
			System.out.println("jpl.activity_level_week_query() in function ActivityLevel(): end");
			total=act_v.size();
			for (int i=0;i<total;i++)
			{
				Activity_level_week tmp=(Activity_level_week)act_v.get(i);
				// The non-encrypted part is hit_count minus the encrypted count. For example, 30
				// hits with 5 encrypted add 5 and 25 under the row's 0-based label.
				int enc = tmp.encrypted_transmission_count;
				chart.addValue(enc, Encrypted_Transactions,Integer.toString(i));
				chart.addValue(tmp.hit_count-enc, None_Encrypted_Transactions,Integer.toString(i));
			}
			SetGraphicHight(total);
			filename=chart.generateChart(chart_type,gwith,ghight);
			GetGraphicName(fileName,filename);
			tr_report=new Activity_level_week[act_v.size()];
			act_v.copyInto(tr_report);
			break;
		// Day-hour variant uses Activity_level_day rows with the same two-part split.
		case Activity_ByDayHour:
			System.out.println("jpl.activity_level_day_query() in function ActivityLevel(): begin with "+0+","+start_date+","+end+","+act_v.size()+","+proto);
			jpl.activity_level_day_query(0,start_date,end,act_v,proto);
			System.out.println("jpl.activity_level_day_query() in function ActivityLevel(): end");
			total=act_v.size();
			for (int i=0;i<total;i++)
			{
				Activity_level_day tmp=(Activity_level_day)act_v.get(i);
				int encount = tmp.encrypted_transmission_count;
				chart.addValue(encount, Encrypted_Transactions,Integer.toString(i));
				chart.addValue(tmp.hit_count-encount, None_Encrypted_Transactions,Integer.toString(i));
			}
			SetGraphicHight(total);
			filename=chart.generateChart(chart_type,gwith,ghight);
			GetGraphicName(fileName,filename);
			tr_report=new Activity_level_day[act_v.size()];
			act_v.copyInto(tr_report);
			break;
		default:
			return tr_report;
		}

		return tr_report;
	}
	
	/**
	 * Stacked threat-type chart per day or per week. Eleven captions are resolved from the
	 * threatsummary section, each row adds one value per caption under its day or week label, and
	 * the chart is rendered at a fixed 525 by 260. type goes straight to threatsummary_query.
	 */
	public Object[] getThreatSummary(int type,StringBuffer fileName)
	{
		String filename=null;
		Vector summary_v=new Vector();
		Object[] tr_report=null;
		int total=0;
		String spywarestr=null;
		// Unlike the legend lookups elsewhere, these read the threatsummary section and fall back
		// to the default on a null or empty value.
		spywarestr=javaini.GetKeyValue("threatsummary", "spywarestr");
		if(spywarestr==null || spywarestr.compareToIgnoreCase("")==0)
		spywarestr="Spyware/Grayware";
		
		String virusstr=null;
		virusstr=javaini.GetKeyValue("threatsummary", "virusstr");
		if(virusstr==null || virusstr.compareToIgnoreCase("")==0)
		virusstr="Virus";
		
		String trojanstr=null;
			trojanstr=javaini.GetKeyValue("threatsummary", "trojanstr");
			if(trojanstr==null || trojanstr.compareToIgnoreCase("")==0)
		trojanstr="Trojan";
		

		String otherstr=null;
		otherstr=javaini.GetKeyValue("threatsummary", "otherstr");
		if(otherstr==null || otherstr.compareToIgnoreCase("")==0)
		otherstr="Other";
		
		String macrostr=null;
		macrostr=javaini.GetKeyValue("threatsummary", "macrostr");
		if(macrostr==null || macrostr.compareToIgnoreCase("")==0)
		macrostr="Macro";
		
		String phishstr=null;
		phishstr=javaini.GetKeyValue("threatsummary", "phishstr");
		if(phishstr==null || phishstr.compareToIgnoreCase("")==0)
		phishstr="Phishing(by pattern)";
		
		String mmcstr=null;
		// The mmc caption falls back to the same default text as the macro caption when the
		// resource gives none.
		mmcstr=javaini.GetKeyValue("threatsummary", "mmcstr");
		if(mmcstr==null || mmcstr.compareToIgnoreCase("")==0)
		mmcstr="Macro";
		
		String urlfstr=null;
		urlfstr=javaini.GetKeyValue("threatsummary", "urlfstr");
		if(urlfstr==null || urlfstr.compareToIgnoreCase("")==0)
		urlfstr="URL filter";
		
		String intellitrapstr=null;
		intellitrapstr=javaini.GetKeyValue("threatsummary", "intellitrapstr");
		if(intellitrapstr==null || intellitrapstr.compareToIgnoreCase("")==0)
		intellitrapstr="IntelliTrap";
		
		String phishurlfstr=null;
			// Some resource keys differ from the variable names: this one is phishUrlfstr, and the
			// next two are pharmstr and WSRViolationstr.
			phishurlfstr=javaini.GetKeyValue("threatsummary", "phishUrlfstr");
			if(phishurlfstr==null || phishurlfstr.compareToIgnoreCase("")==0)
		phishurlfstr="Web Reputation-Phishing";
		
		String pharmingstr=null;
				pharmingstr=javaini.GetKeyValue("threatsummary", "pharmstr");
				if(pharmingstr==null || pharmingstr.compareToIgnoreCase("")==0)
		pharmingstr="Web Reputation-Pharming";

		String wsrviolationstr=null;
			wsrviolationstr=javaini.GetKeyValue("threatsummary", "WSRViolationstr");
			if(wsrviolationstr==null || wsrviolationstr.compareToIgnoreCase("")==0)
			       wsrviolationstr="Web Reputation (URL)";
		
		// The chart is created only after all captions are resolved, and the three setters come
		// after setChartProperty. Their order matters: setChartProperty copies the stored Legend
		// flag, and setLegend(true) must follow it to force the legend on.
		chart=new Chart();
		setChartProperty();
		chart.setHorizontal(false);
		chart.setLegend(true);
		chart.setLegendEast(true);
		System.out.println("jpl.threatsummary_query() in function getThreatSummary(): begin with "+type+","+summary_v.size());
		// The threat query takes no time range and no proto; its rows are ThreatSummary objects.
		jpl.threatsummary_query(type, summary_v);
		System.out.println("jpl.threatsummary_query() in function getThreatSummary(): end");
		total=summary_v.size();
		String [] legendstr;
		// The row count picks the label set: exactly seven rows get the day labels, and any other
		// count gets the four week labels. Labels are indexed by row position.
		if(total==7)
		{
			// Each default day or week label is replaced by the resource value for day1 to day7 or
			// week1 to week4 when that value is non-empty.
			legendstr = new String[] {"Day 1", "Day 2", "Day 3", "Day 4", "Day 5", "Day 6", "Day 7"};
		
			String tmpstr = null;
			tmpstr = javaini.GetKeyValue("threatsummary", "day1");
			if(tmpstr != null && tmpstr.compareToIgnoreCase("") != 0)
			{
				legendstr[0] = tmpstr;
			}
			tmpstr = javaini.GetKeyValue("threatsummary", "day2");
			if(tmpstr != null && tmpstr.compareToIgnoreCase("") != 0)
			{
				legendstr[1] = tmpstr;
			}
			tmpstr = javaini.GetKeyValue("threatsummary", "day3");
			if(tmpstr != null && tmpstr.compareToIgnoreCase("") != 0)
			{
				legendstr [2]= tmpstr;
			}
			tmpstr = javaini.GetKeyValue("threatsummary", "day4");
			if(tmpstr != null && tmpstr.compareToIgnoreCase("") != 0)
			{
				legendstr[3] = tmpstr;
			}
			tmpstr = javaini.GetKeyValue("threatsummary", "day5");
			if(tmpstr != null && tmpstr.compareToIgnoreCase("") != 0)
			{
				legendstr[4] = tmpstr;
			}
			tmpstr = javaini.GetKeyValue("threatsummary", "day6");
			if(tmpstr != null && tmpstr.compareToIgnoreCase("") != 0)
			{
				legendstr [5]= tmpstr;
			}
			tmpstr = javaini.GetKeyValue("threatsummary", "day7");
			if(tmpstr != null && tmpstr.compareToIgnoreCase("") != 0)
			{
				legendstr [6]= tmpstr;
			}
		}
		else
		{
			legendstr= new String[] {"Week 1", "Week 2", "Week 3", "Week 4"};
			String tmpstr = null;
			tmpstr = javaini.GetKeyValue("threatsummary", "week1");
			if(tmpstr != null && tmpstr.compareToIgnoreCase("") != 0)
			{
				legendstr[0] = tmpstr;
			}
			tmpstr = javaini.GetKeyValue("threatsummary", "week2");
			if(tmpstr != null && tmpstr.compareToIgnoreCase("") != 0)
			{
				legendstr[1] = tmpstr;
			}
			tmpstr = javaini.GetKeyValue("threatsummary", "week3");
			if(tmpstr != null && tmpstr.compareToIgnoreCase("") != 0)
			{
				legendstr[2] = tmpstr;
			}
			tmpstr = javaini.GetKeyValue("threatsummary", "week4");
			if(tmpstr != null && tmpstr.compareToIgnoreCase("") != 0)
			{
				legendstr[3] = tmpstr;
			}
		}
		// Each row adds eleven values, one per threat caption, all under that row's label. The
		// chart therefore has one category per day or week and one series per threat type, added
		// in the order written.
		for (int i=0;i<total;i++)
		{
			ThreatSummary tmp=(ThreatSummary)summary_v.get(i);
			System.out.println("GraphicReport:getThreatSummary:tmp.virus_count="+tmp.virus_count+":"+
							  "virusstr"+"="+virusstr+":"+
									    "legendstr[i]="+legendstr[i]);
			chart.addValue((double)tmp.virus_count, virusstr,legendstr[i]);
			System.out.println("GraphicReport:getThreatSummary:tmp.macro_count="+tmp.macro_count+":"+
					  "macrostr"+"="+macrostr+":"+
							    "legendstr[i]="+legendstr[i]);
			chart.addValue((double)tmp.macro_count, macrostr,legendstr[i]);

			System.out.println("GraphicReport:getThreatSummary:tmp.trojan_count="+tmp.trojan_count+":"+
					  "trojanstr"+"="+trojanstr+":"+
							    "legendstr[i]="+legendstr[i]);
			chart.addValue((double)tmp.trojan_count, trojanstr, legendstr[i]);

			System.out.println("GraphicReport:getThreatSummary:tmp.intellitrap_count="+tmp.intellitrap_count+":"+
					  "intellitrapstr"+"="+intellitrapstr+":"+
							    "legendstr[i]="+legendstr[i]);
			chart.addValue((double)tmp.intellitrap_count, intellitrapstr, legendstr[i]);

			System.out.println("GraphicReport:getThreatSummary:tmp.other_count="+tmp.other_count+":"+
					  "otherstr"+"="+otherstr+":"+
							    "legendstr[i]="+legendstr[i]);
			chart.addValue((double)tmp.other_count,otherstr, legendstr[i]);
			System.out.println("GraphicReport:getThreatSummary:tmp.spyware_count="+tmp.spyware_count+":"+
					  "spywarestr"+"="+spywarestr+":"+
							    "legendstr[i]="+legendstr[i]);
			chart.addValue((double)tmp.spyware_count, spywarestr, legendstr[i]);
			System.out.println("GraphicReport:getThreatSummary:tmp.mmc_count="+tmp.mmc_count+":"+
					  "mmcstr"+"="+mmcstr+":"+
							    "legendstr[i]="+legendstr[i]);
			chart.addValue((double)tmp.mmc_count, mmcstr, legendstr[i]);

			System.out.println("GraphicReport:getThreatSummary:tmp.pharming_count="+tmp.pharming_count+":"+
					  "pharmingstr"+"="+pharmingstr+":"+
							    "legendstr[i]="+legendstr[i]);
			chart.addValue((double)tmp.pharming_count, pharmingstr, legendstr[i]);

			System.out.println("GraphicReport:getThreatSummary:tmp.phish_urlf_count="+tmp.phish_urlf_count+":"+
					  "phishurlfstr ="+phishurlfstr+":"+
							    "legendstr[i]="+legendstr[i]);
			chart.addValue((double)tmp.phish_urlf_count, phishurlfstr, legendstr[i]);

			System.out.println("GraphicReport:getThreatSummary:tmp.phish_count="+tmp.phish_count+":"+
					  "phishstr="+phishstr+":"+
							    "legendstr[i]="+legendstr[i]);
			chart.addValue((double)tmp.phish_count, phishstr, legendstr[i]);

			System.out.println("GraphicReport:getThreatSummary:tmp.urlf_count="+tmp.urlf_count+":"+
					  "urlfstr="+urlfstr+":"+
							    "legendstr[i]="+legendstr[i]);
			chart.addValue((double)tmp.urlf_count,urlfstr,legendstr[i]);

			System.out.println("GraphicReport:getThreatSummary:tmp.wsr_violation_count="+tmp.wsr_violation_count+":"+
					"wsrviolationstr="+wsrviolationstr+":"+
					  "legendstr[i]="+legendstr[i]);
			chart.addValue((double)tmp.wsr_violation_count,wsrviolationstr,legendstr[i]);
			
		}
		// Renders at a fixed size instead of gwith and ghight, so SetGraphicWidth and row-based
		// heights have no effect on this chart.
		filename=chart.generateChart(chart_type,525,260);
		GetGraphicName(fileName,filename);
		tr_report=new ThreatSummary[summary_v.size()];
		summary_v.copyInto(tr_report);

		return tr_report;
       }

	 /**
	  * Manual test driver that runs each report with fixed sample arguments and prints the
	  * returned rows and generated file names.
	  */
	 public static void main(String[] args)
	 {

		 long starttime=1,endtime=10;
		 // setGraphicReportProperty right after setGraphicDir sets the same directory again along
		 // with the captions and legend flag.
		 GraphicReport grp=new GraphicReport();

		 grp.setGraphicDir("c:\\tmp\\");
		 grp.setGraphicReportProperty("c:\\tmp\\","Time","Traffic load in MB",true);

		 // A separate instance with default settings runs the threat summary, so the directory and
		 // captions set on grp do not apply to it.
		 GraphicReport reportgraphic = new GraphicReport();
		    StringBuffer imagefilename= new StringBuffer(1024);
		  // Type 7 is passed straight to threatsummary_query; the cast works because
		  // getThreatSummary returns a ThreatSummary[] array.
		  ThreatSummary[] report = (ThreatSummary[])reportgraphic.getThreatSummary(Integer.parseInt("7"), imagefilename);
		  int report_size =report.length;

		 // Style 3 applies to every later report on grp, so the ranked TopN branches plot a single
		 // named series.
		 grp.setChartType(3);
		 StringBuffer fileName=new StringBuffer(128);
		 // Runs the traffic report through the short overload and prints the timestamp and
		 // received amount of each returned row.
		 KB_traffic_report[] dail=grp.DailyTrafficReport(1,(long)10,fileName);
		 for(int i=0;i<dail.length;i++)
		 {
			 IWSSUtil.UI_out_println("a-"+dail[i].timestamp+"b-"+dail[i].kb_received);
		 }
		 IWSSUtil.UI_out_println("filename - "+fileName.toString());
		 IWSSUtil.UI_out_println("data# -"+dail.length);


		 // Changing the properties before each report is enough, because each report applies them
		 // to its own new chart.
		 grp.setGraphicReportProperty("c:\\tmp","User","Blocked number",true);
		 StringBuffer fileName2=new StringBuffer(128);
			// Ranked blocked users through the short TopN form, which supplies proto "111" and no
			// username.
			Most_blocks[] mb=(Most_blocks[])grp.TopN(5,Most_Block,starttime,endtime,fileName2);
			IWSSUtil.UI_out_println("filename -"+fileName2.toString());

			grp.setGraphicReportProperty("c:\\tmp","","",true);
		 StringBuffer fileName3=new StringBuffer(128);
		 Date current_date=new Date();
		 long time=current_date.getTime();
		 // Two group filters with sample names and group types, used for the week-day block
		 // report.
		 GroupAttrib[] ga = new GroupAttrib[2];
		 ga[0] = new GroupAttrib();
		 ga[0].groupType = 1;
		 ga[0].groupName = "Sales";
		 ga[1] = new GroupAttrib();
		 ga[1].groupType = 2;
		 ga[1].groupName = "10.2.1.1 - 10.2.1.100";
		 // BlockbyDayHour returns a Blocked_sites_by_week[] for this selector, which allows the
		 // cast.
		 Blocked_sites_by_week[] bsw=(Blocked_sites_by_week[])grp.BlockbyDayHour(time,endtime,Block_ByWeekDay,ga,fileName3);
		 IWSSUtil.UI_out_println("filename3 -"+fileName3.toString());

		 StringBuffer fmuser=new StringBuffer(128);

		 StringBuffer fpurl=new StringBuffer(128);
		 // These two reports write into separate buffers, so each file name can be printed on its
		 // own.
		 Most_active_users[] mau=(Most_active_users[])grp.TopN(5,Most_Act_Users,starttime,endtime,fmuser);
		 Most_popular_sites[] mps=(Most_popular_sites[])grp.TopN(5,Most_Pop_Sites,starttime,endtime,fpurl);
		 IWSSUtil.UI_out_println("auser-"+fmuser.toString()+"purl-"+fpurl.toString());


			StringBuffer actweek=new StringBuffer(128);
			StringBuffer acthour=new StringBuffer(128);
			// Runs the week-day and day-hour activity variants, each into its own buffer, and
			// prints both names.
			Activity_level_week[] alw=(Activity_level_week[])grp.ActivityLevel(time,endtime,Activity_ByWeekDay,actweek);
			Activity_level_day[] ald=(Activity_level_day[])grp.ActivityLevel(time,endtime,Activity_ByDayHour,acthour);
			IWSSUtil.UI_out_println("alw-"+actweek.toString()+"ald-"+acthour.toString());

			StringBuffer fuser=new StringBuffer(128);
			Vector act_v=new Vector();
			Vector access_v=new Vector();
			// Uses a six-second window starting at the current time. The rows are printed from
			// act_v, which PerUserReport filled through the caller-supplied Vector.
			grp.PerUserReport("sample_user",time,time+6000,act_v,access_v,fuser);
			Activity_level_day tmp=null;
			for(int i=0;i<act_v.size();i++)
			{
				tmp=(Activity_level_day)act_v.get(i);
				IWSSUtil.UI_out_println("a-"+tmp.hour+"b-"+tmp.hit_count);
			}
			IWSSUtil.UI_out_println("fuser - "+fuser.toString());

			StringBuffer topwbfile = new StringBuffer(128);

			// A single filter entry with only searchType set, passed to the group block report.
			GroupAttrib[] gp = new GroupAttrib[1];
			gp[0]= new GroupAttrib();
			gp[0].searchType = 2;
			long start = 1;
			long end = 2;
			int topn = 5;
		 	int report_type = Block_Site;

		 	// The group branch ignores the null username, and the short TopWBlock form supplies
		 	// proto "111" and the default filter.
		 	Most_blocks[] report3 = (Most_blocks[])grp.TopWBlock(topn,Block_Group,null,gp,start,end,topwbfile);
			IWSSUtil.UI_out_println("TopWBlock: Block_Group "+ topwbfile.toString());
}
}
