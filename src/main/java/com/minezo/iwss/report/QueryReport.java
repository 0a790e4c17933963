/*
 * Runs one report query on a background thread and hands its outcome to a shared status object.
 * The constructor fixes the report type and the QueryReportStatus that receives the outcome. It
 * also fixes the ReportGeneration that supplies the time window, top-N count, group and protocol
 * selection, and the GraphicReport that performs the query; an optional user name narrows per-user
 * reports. In run, a chain of enum comparisons picks one GraphicReport method and a numeric
 * selector. IWSSInfo.ISHTTPS() then decides, for most types, whether the overload taking
 * thisreport.protocols is used. Category and application fields set through the setters reach the
 * GraphicReport only for the category- and application-based types, so they must be set before
 * start; the result and image buffer are then stored in the status object inside a block
 * synchronized on it.
 */
package com.minezo.iwss.report;

import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.ReportGeneration;
import com.minezo.iwss.report.ReportIndex.ReportType;

import java.util.Vector;

/**
 * Being a Thread, an instance can be started only once, so each query run needs a new object.
 */
public class QueryReport extends Thread {
    
    /**
     * Shared with whatever reads the result; run locks on this object while it records completion
     * and the result, so readers using the same lock see both together.
     */
    private QueryReportStatus qrstatus;
    /**
     * Selects the branch in run; a type that matches none of the comparisons makes no query but
     * still reaches the status update.
     */
    private ReportType whatreport;
    /**
     * Source of every query input read in run: starttime_val, endtime_val, gp, protocols and
     * getTopNValue for the chosen type.
     */
    private ReportGeneration thisreport;
    /**
     * Performs the query; run also writes category fields onto this object for some types, and
     * those writes stay on it for any later query made through the same object.
     */
    private GraphicReport reportgraphic;
    /**
     * Starts empty with room for 1024 characters; the same buffer object is handed to the chosen
     * query and then published, so whatever the query leaves in it reaches the status holder.
     */
    private StringBuffer imagefilename=new StringBuffer(1024);
    /**
     * Return value of the chosen query; never assigned for the per-user overview, for unmatched
     * types or when the query throws, so it stays null then on a fresh instance.
     */
    private Object[] resultlist;
    /**
     * Null when the four-argument constructor is used, so every branch that passes current_user
     * then passes null.
     */
    private String current_user;
    /**
     * Created only in the per-user overview branch and published in place of resultlist for that
     * type.
     */
    private Vector act_v;
    /**
     * Paired with act_v; both are new vectors on each per-user overview run and both are passed to
     * PerUserReport.
     */
    private Vector access_v;
    
    /**
     * Copied onto reportgraphic only by the six URL_MOST_* branches; stays 0 if SetCategoryType is
     * never called.
     */
    public int m_categorytype=0;
    /**
     * Copied only in the URL_MOST_* branches; empty string when unset.
     */
    public String m_categoryid="";
    /**
     * Copied only in the four monitored and warned URL_MOST_* branches, not in the two active
     * ones.
     */
    public String m_categoryname="";
    /**
     * Copied onto reportgraphic only for MOST_APP_PROTOCOL_USED and MOST_APP_ACTIVE_USERS.
     */
    public String m_appcategoryidstr="";

    /**
     * Must be called before start for the value to reach the query, because run reads the field
     * when it copies it onto reportgraphic.
     */
    public void SetCategoryType(int nCategoryType)
    {
        // No range check; any int is forwarded as is.
        m_categorytype = nCategoryType;
    }

    /**
     * Plain assignment with no check; a null or empty id passes straight to
     * reportgraphic.m_categoryid.
     */
    public void SetCategoryID(String strCategoryId)
    {
        m_categoryid = strCategoryId;
    }

    /**
     * Matters only for the four monitored and warned category report types; other types ignore it.
     */
    public void SetCategoryName(String strCategoryname)
    {
        m_categoryname = strCategoryname;
    }

    /**
     * The string is forwarded unchanged to reportgraphic.m_appcategoryidstr, with no parsing here.
     */
    public void SetAppCategoryIdStr(String strAppCategoryIds)
    {
        m_appcategoryidstr = strAppCategoryIds;
    }
    
    /**
     * Builds a query with no selected user; user-scoped types started this way pass null as the
     * user.
     */
    public QueryReport(QueryReportStatus tmpstatus,
                       ReportType input_type,
                       ReportGeneration input_thisreport,
                       GraphicReport input_reportgraphic ){
        qrstatus = tmpstatus;
        whatreport = input_type;
        thisreport = input_thisreport;
        reportgraphic = input_reportgraphic;
        // Explicitly null, matching the field default, so no user filter is recorded.
        current_user = null;
    }

    /**
     * Same as the other constructor but also records the user passed to the user-scoped branches.
     */
    public QueryReport(QueryReportStatus tmpstatus,
                       ReportType input_type,
                       ReportGeneration input_thisreport,
                       GraphicReport input_reportgraphic,
                       String selecteduser ){
        qrstatus = tmpstatus;
        whatreport = input_type;
        thisreport = input_thisreport;
        reportgraphic = input_reportgraphic;
        // Stored without a null check; used by MOST_VIOLATIONS_GROUP,
        // MOST_BLOCKED_APPLETS_ACTIVEX_OBJECTS, TUNNEL_TRAP_REPORT, the per-user overview and
        // every *_USER type.
        current_user = selecteduser;
    }
    
    /**
     * Enum constants are singletons, so == compares them reliably; at most one branch of the chain
     * runs.
     */
    public void run(){
        // Catching here lets the status update below happen even when a query throws.
        try{
            // The number after the top-N count selects the query inside TopN: 1 here, 0 on the
            // next branch and 2 for MOST_VIOLATIONS_USER.
            if(whatreport == ReportType.RISKIEST_URLS_VIRUSES_DETECTED){  
                // ISHTTPS is checked again in each branch; the HTTPS call uses a TopN overload
                // whose first argument is thisreport.protocols.
                if (IWSSInfo.ISHTTPS())
                    resultlist = reportgraphic.TopN(thisreport.protocols,thisreport.getTopNValue(whatreport),1,thisreport.starttime_val,thisreport.endtime_val,imagefilename);
                else
                    resultlist = reportgraphic.TopN(thisreport.getTopNValue(whatreport),1,thisreport.starttime_val,thisreport.endtime_val,imagefilename);
            }else if(whatreport == ReportType.USERS_MOST_REQUESTS_MALICIOUS_URLS){
                // In HTTPS mode thisreport.protocols is passed both first and last, so this
                // resolves to a different TopN overload than the riskiest-URL branch above.
                if (IWSSInfo.ISHTTPS())
                   resultlist = reportgraphic.TopN(thisreport.protocols,thisreport.getTopNValue(whatreport),0,thisreport.starttime_val,thisreport.endtime_val,imagefilename,thisreport.protocols);
                else	
                   resultlist = reportgraphic.TopN(thisreport.getTopNValue(whatreport),0,thisreport.starttime_val,thisreport.endtime_val,imagefilename);
            }else if(whatreport == ReportType.MOST_VIOLATIONS_USER){
            	// Same call shape as the previous branch, differing only in selector 2.
            	if (IWSSInfo.ISHTTPS())
                   resultlist = reportgraphic.TopN(thisreport.protocols,thisreport.getTopNValue(whatreport),2,thisreport.starttime_val,thisreport.endtime_val,imagefilename,thisreport.protocols);
            	else
                   resultlist = reportgraphic.TopN(thisreport.getTopNValue(whatreport),2,thisreport.starttime_val,thisreport.endtime_val,imagefilename);
            }else if(whatreport == ReportType.MOST_VIOLATIONS_GROUP){
            	// TopWBlock takes the top-N count first and the selector second; in HTTPS mode
            	// protocols go at the end, unlike TopN where they come first.
            	if (IWSSInfo.ISHTTPS())
                   resultlist = reportgraphic.TopWBlock(thisreport.getTopNValue(whatreport),5,current_user,thisreport.gp,thisreport.starttime_val,thisreport.endtime_val,imagefilename,thisreport.protocols);
            	else
                   resultlist = reportgraphic.TopWBlock(thisreport.getTopNValue(whatreport),5,current_user,thisreport.gp,thisreport.starttime_val,thisreport.endtime_val,imagefilename);
            }else if(whatreport == ReportType.MOST_BLOCKED_URL_CATEGORIES){
            	// Passes null where the group branch above passes current_user; selector 4 with
            	// the group from thisreport.gp.
            	if (IWSSInfo.ISHTTPS())
                   resultlist = reportgraphic.TopWBlock(thisreport.getTopNValue(whatreport),4,null,thisreport.gp,thisreport.starttime_val,thisreport.endtime_val,imagefilename,thisreport.protocols);
            	else
                   resultlist = reportgraphic.TopWBlock(thisreport.getTopNValue(whatreport),4,null,thisreport.gp,thisreport.starttime_val,thisreport.endtime_val,imagefilename);
            }else if(whatreport == ReportType.MOST_MONITORED_URL_CATEGORIES){
            	// Monitored types add a trailing "2"; without HTTPS the literal "111" sits where
            	// thisreport.protocols would go, keeping the same argument count.
            	if (IWSSInfo.ISHTTPS())
                   resultlist = reportgraphic.TopWBlock(thisreport.getTopNValue(whatreport),29,null,thisreport.gp,thisreport.starttime_val,thisreport.endtime_val,imagefilename,thisreport.protocols,"2");
            	else
                   resultlist = reportgraphic.TopWBlock(thisreport.getTopNValue(whatreport),29,null,thisreport.gp,thisreport.starttime_val,thisreport.endtime_val,imagefilename,"111","2");
            }else if(whatreport == ReportType.MOST_WARNED_URL_CATEGORIES){
            	// Same shape as the monitored branch but with selector 35 and trailing "3".
            	if (IWSSInfo.ISHTTPS())
                   resultlist = reportgraphic.TopWBlock(thisreport.getTopNValue(whatreport),35,null,thisreport.gp,thisreport.starttime_val,thisreport.endtime_val,imagefilename,thisreport.protocols,"3");
            	else
                   resultlist = reportgraphic.TopWBlock(thisreport.getTopNValue(whatreport),35,null,thisreport.gp,thisreport.starttime_val,thisreport.endtime_val,imagefilename,"111","3");
            }else if(whatreport == ReportType.MOST_BLOCKED_APPLETS_ACTIVEX_OBJECTS){                
            	// Passes current_user, which is null when the four-argument constructor was used.
            	if (IWSSInfo.ISHTTPS())
                   resultlist = reportgraphic.TopWBlock(thisreport.getTopNValue(whatreport),14,current_user,thisreport.gp,thisreport.starttime_val,thisreport.endtime_val,imagefilename,thisreport.protocols);
            	else
                   resultlist = reportgraphic.TopWBlock(thisreport.getTopNValue(whatreport),14,current_user,thisreport.gp,thisreport.starttime_val,thisreport.endtime_val,imagefilename);
            }else if(whatreport == ReportType.MOST_BLOCKED_URLS){            	
            	// Selector 3; like the category branch, the user argument is null.
            	if (IWSSInfo.ISHTTPS())
                   resultlist = reportgraphic.TopWBlock(thisreport.getTopNValue(whatreport),3,null,thisreport.gp,thisreport.starttime_val,thisreport.endtime_val,imagefilename,thisreport.protocols);
            	else
                   resultlist = reportgraphic.TopWBlock(thisreport.getTopNValue(whatreport),3,null,thisreport.gp,thisreport.starttime_val,thisreport.endtime_val,imagefilename);
            }else if(whatreport == ReportType.MOST_MONITORED_URLS){            	
            	// Counterpart of selector 29 for URLs: 30 here, with the same "2" suffix and "111"
            	// fallback.
            	if (IWSSInfo.ISHTTPS())
                   resultlist = reportgraphic.TopWBlock(thisreport.getTopNValue(whatreport),30,null,thisreport.gp,thisreport.starttime_val,thisreport.endtime_val,imagefilename,thisreport.protocols,"2");
            	else
                   resultlist = reportgraphic.TopWBlock(thisreport.getTopNValue(whatreport),30,null,thisreport.gp,thisreport.starttime_val,thisreport.endtime_val,imagefilename,"111","2");
            }else if(whatreport == ReportType.MOST_WARNED_URLS){            	
            	// Selector 36 and the "3" suffix, matching MOST_WARNED_URL_CATEGORIES.
            	if (IWSSInfo.ISHTTPS())
                   resultlist = reportgraphic.TopWBlock(thisreport.getTopNValue(whatreport),36,null,thisreport.gp,thisreport.starttime_val,thisreport.endtime_val,imagefilename,thisreport.protocols,"3");
            	else
                   resultlist = reportgraphic.TopWBlock(thisreport.getTopNValue(whatreport),36,null,thisreport.gp,thisreport.starttime_val,thisreport.endtime_val,imagefilename,"111","3");
            }else if(whatreport == ReportType.MOST_BLOCKED_URLS_DAY_WEEK){            	
            	// BlockbyDayHour takes the time window first and has no top-N count; selector 6
            	// here and 7 in the next branch tell the two calls apart.
            	if (IWSSInfo.ISHTTPS())
                   resultlist = reportgraphic.BlockbyDayHour(thisreport.starttime_val,thisreport.endtime_val,6,thisreport.gp,imagefilename,thisreport.protocols);
            	else
                   resultlist = reportgraphic.BlockbyDayHour(thisreport.starttime_val,thisreport.endtime_val,6,thisreport.gp,imagefilename);
            }else if(whatreport == ReportType.MOST_BLOCKED_URLS_HOUR){            	
            	// Identical to the previous branch except for selector 7.
            	if (IWSSInfo.ISHTTPS())
                   resultlist = reportgraphic.BlockbyDayHour(thisreport.starttime_val,thisreport.endtime_val,7,thisreport.gp,imagefilename,thisreport.protocols);
            	else
                   resultlist = reportgraphic.BlockbyDayHour(thisreport.starttime_val,thisreport.endtime_val,7,thisreport.gp,imagefilename);
            }else if(whatreport == ReportType.TUNNEL_TRAP_REPORT){                
            	// Selector 26 with current_user, so a user can narrow this block query.
            	if (IWSSInfo.ISHTTPS())
                   resultlist = reportgraphic.TopWBlock(thisreport.getTopNValue(whatreport),26,current_user,thisreport.gp,thisreport.starttime_val,thisreport.endtime_val,imagefilename,thisreport.protocols);
            	else
                   resultlist = reportgraphic.TopWBlock(thisreport.getTopNValue(whatreport),26,current_user,thisreport.gp,thisreport.starttime_val,thisreport.endtime_val,imagefilename);
            }else if(whatreport == ReportType.MOST_ACTIVE_USERS){            	
            	// From here several TopN branches pass protocols at both ends in HTTPS mode, like
            	// the malicious-URL users branch.
            	if (IWSSInfo.ISHTTPS())
                   resultlist = reportgraphic.TopN(thisreport.protocols,thisreport.getTopNValue(whatreport),8,thisreport.starttime_val,thisreport.endtime_val,imagefilename,thisreport.protocols);
            	else
                   resultlist = reportgraphic.TopN(thisreport.getTopNValue(whatreport),8,thisreport.starttime_val,thisreport.endtime_val,imagefilename);
            }else if(whatreport == ReportType.MOST_POPULAR_URLS){                
            	// Selector 9, otherwise the same call as the active-users branch.
            	if (IWSSInfo.ISHTTPS())
                   resultlist = reportgraphic.TopN(thisreport.protocols,thisreport.getTopNValue(whatreport),9,thisreport.starttime_val,thisreport.endtime_val,imagefilename,thisreport.protocols);
            	else
                   resultlist = reportgraphic.TopN(thisreport.getTopNValue(whatreport),9,thisreport.starttime_val,thisreport.endtime_val,imagefilename);
            }else if(whatreport == ReportType.MOST_POPULAR_DOWNLOADS){                
            	if (IWSSInfo.ISHTTPS())
                   resultlist = reportgraphic.TopN(thisreport.protocols,thisreport.getTopNValue(whatreport),10,thisreport.starttime_val,thisreport.endtime_val,imagefilename,thisreport.protocols);
            	else
                   resultlist = reportgraphic.TopN(thisreport.getTopNValue(whatreport),10,thisreport.starttime_val,thisreport.endtime_val,imagefilename);
            }else if(whatreport == ReportType.MOST_POPULAR_SEARCH_ENGINES){                
            	if (IWSSInfo.ISHTTPS())
                   resultlist = reportgraphic.TopN(thisreport.protocols,thisreport.getTopNValue(whatreport),11,thisreport.starttime_val,thisreport.endtime_val,imagefilename,thisreport.protocols);
            	else
                   resultlist = reportgraphic.TopN(thisreport.getTopNValue(whatreport),11,thisreport.starttime_val,thisreport.endtime_val,imagefilename);
            }else if(whatreport == ReportType.DAILY_TRAFFIC_REPORT){       
            	// DailyTrafficReport takes only the window and the image buffer, plus protocols in
            	// HTTPS mode; no top-N count is passed.
            	if (IWSSInfo.ISHTTPS())
        		   resultlist = reportgraphic.DailyTrafficReport(thisreport.starttime_val,thisreport.endtime_val,imagefilename,thisreport.protocols);
        	    else
        		   resultlist = reportgraphic.DailyTrafficReport(thisreport.starttime_val,thisreport.endtime_val,imagefilename);
            }else if(whatreport == ReportType.TOP_CATEGORIES_WEIGHTED){    
            	// Selector 21, same argument pattern as the other all-user TopN branches.
            	if (IWSSInfo.ISHTTPS())
                   resultlist = reportgraphic.TopN(thisreport.protocols,thisreport.getTopNValue(whatreport),21,thisreport.starttime_val,thisreport.endtime_val,imagefilename,thisreport.protocols);
            	else
                   resultlist = reportgraphic.TopN(thisreport.getTopNValue(whatreport),21,thisreport.starttime_val,thisreport.endtime_val,imagefilename);
            }else if(whatreport == ReportType.ACTIVITY_LEVEL_DAY_WEEK){        
            	// ActivityLevel takes the window then a selector: 12 here and 13 in the next
            	// branch.
            	if (IWSSInfo.ISHTTPS())
        		   resultlist = reportgraphic.ActivityLevel(thisreport.starttime_val,thisreport.endtime_val,12,imagefilename,thisreport.protocols);
        	    else
        		   resultlist = reportgraphic.ActivityLevel(thisreport.starttime_val,thisreport.endtime_val,12,imagefilename);
            }else if(whatreport == ReportType.ACTIVITY_LEVEL_HOUR){    
            	if (IWSSInfo.ISHTTPS())
            	   resultlist = reportgraphic.ActivityLevel(thisreport.starttime_val,thisreport.endtime_val,13,imagefilename,thisreport.protocols);
        	    else
            	   resultlist = reportgraphic.ActivityLevel(thisreport.starttime_val,thisreport.endtime_val,13,imagefilename);
            }else if(whatreport == ReportType.PER_USER_OVERVIEW_REPORT){
                // New vectors on every run, so nothing from an earlier run carries over;
                // PerUserReport receives them as arguments and its return value is not kept.
                act_v = new Vector();
                access_v = new Vector();
                
                if (IWSSInfo.ISHTTPS())
                   reportgraphic.PerUserReport(current_user,thisreport.starttime_val,thisreport.endtime_val,act_v,access_v,imagefilename,thisreport.protocols);
                else
                   reportgraphic.PerUserReport(current_user,thisreport.starttime_val,thisreport.endtime_val,act_v,access_v,imagefilename);
            }else if(whatreport == ReportType.MOST_POPULAR_SITES_USER_VISITS){
            	// In HTTPS mode current_user, not protocols, is the last argument, so protocols
            	// appear only first.
            	if (IWSSInfo.ISHTTPS())
                   resultlist = reportgraphic.TopN(thisreport.protocols,thisreport.getTopNValue(whatreport),23,thisreport.starttime_val,thisreport.endtime_val,imagefilename,current_user);                
            	else
                   resultlist = reportgraphic.TopN(thisreport.getTopNValue(whatreport),23,thisreport.starttime_val,thisreport.endtime_val,imagefilename,current_user);                
            }else if(whatreport == ReportType.MOST_BLOCKED_URL_CATEGORIES_USER){               
            	// User-scoped block queries mirror the all-user ones with other selectors, for
            	// example 24 here versus 4 for MOST_BLOCKED_URL_CATEGORIES.
            	if (IWSSInfo.ISHTTPS())
                   resultlist = reportgraphic.TopWBlock(thisreport.getTopNValue(whatreport),24,current_user,thisreport.gp,thisreport.starttime_val,thisreport.endtime_val,imagefilename,thisreport.protocols);
            	else
                   resultlist = reportgraphic.TopWBlock(thisreport.getTopNValue(whatreport),24,current_user,thisreport.gp,thisreport.starttime_val,thisreport.endtime_val,imagefilename);
            }else if(whatreport == ReportType.MOST_MONITORED_URL_CATEGORIES_USER){               
            	// Same "2" suffix and "111" fallback as MOST_MONITORED_URL_CATEGORIES, but with
            	// selector 33 and current_user.
            	if (IWSSInfo.ISHTTPS())
                   resultlist = reportgraphic.TopWBlock(thisreport.getTopNValue(whatreport),33,current_user,thisreport.gp,thisreport.starttime_val,thisreport.endtime_val,imagefilename,thisreport.protocols,"2");
            	else
                   resultlist = reportgraphic.TopWBlock(thisreport.getTopNValue(whatreport),33,current_user,thisreport.gp,thisreport.starttime_val,thisreport.endtime_val,imagefilename,"111","2");
            }else if(whatreport == ReportType.MOST_WARNED_URL_CATEGORIES_USER){               
            	// Selector 39 with the "3" suffix, the user-scoped form of selector 35.
            	if (IWSSInfo.ISHTTPS())
                   resultlist = reportgraphic.TopWBlock(thisreport.getTopNValue(whatreport),39,current_user,thisreport.gp,thisreport.starttime_val,thisreport.endtime_val,imagefilename,thisreport.protocols,"3");
            	else
                   resultlist = reportgraphic.TopWBlock(thisreport.getTopNValue(whatreport),39,current_user,thisreport.gp,thisreport.starttime_val,thisreport.endtime_val,imagefilename,"111","3");
            }else if(whatreport == ReportType.MOST_BLOCKED_URLS_USER){            	
            	// Selector 25, the user-scoped form of selector 3.
            	if (IWSSInfo.ISHTTPS())
                   resultlist = reportgraphic.TopWBlock(thisreport.getTopNValue(whatreport),25,current_user,thisreport.gp,thisreport.starttime_val,thisreport.endtime_val,imagefilename,thisreport.protocols);
            	else
                   resultlist = reportgraphic.TopWBlock(thisreport.getTopNValue(whatreport),25,current_user,thisreport.gp,thisreport.starttime_val,thisreport.endtime_val,imagefilename);
            }else if(whatreport == ReportType.MOST_MONITORED_URLS_USER){            	
            	// Selector 34 with "2", the user-scoped form of selector 30.
            	if (IWSSInfo.ISHTTPS())
                   resultlist = reportgraphic.TopWBlock(thisreport.getTopNValue(whatreport),34,current_user,thisreport.gp,thisreport.starttime_val,thisreport.endtime_val,imagefilename,thisreport.protocols,"2");
            	else
                   resultlist = reportgraphic.TopWBlock(thisreport.getTopNValue(whatreport),34,current_user,thisreport.gp,thisreport.starttime_val,thisreport.endtime_val,imagefilename,"111","2");
            }else if(whatreport == ReportType.MOST_WARNED_URLS_USER){            	
            	// Selector 40 with "3", the user-scoped form of selector 36.
            	if (IWSSInfo.ISHTTPS())
                   resultlist = reportgraphic.TopWBlock(thisreport.getTopNValue(whatreport),40,current_user,thisreport.gp,thisreport.starttime_val,thisreport.endtime_val,imagefilename,thisreport.protocols,"3");
            	else
                   resultlist = reportgraphic.TopWBlock(thisreport.getTopNValue(whatreport),40,current_user,thisreport.gp,thisreport.starttime_val,thisreport.endtime_val,imagefilename,"111","3");
            }else if(whatreport == ReportType.URL_ACTIVITY_USER){   
            	// UserActivity's return value becomes resultlist, unlike the per-user overview
            	// branch whose call result is not stored.
            	if (IWSSInfo.ISHTTPS())
        		   resultlist = reportgraphic.UserActivity(current_user,thisreport.starttime_val,thisreport.endtime_val,imagefilename,thisreport.protocols);
        	    else
        		   resultlist = reportgraphic.UserActivity(current_user,thisreport.starttime_val,thisreport.endtime_val,imagefilename);
            }else if(whatreport == ReportType.SPYWARE_GRAYWARE_CLEANUP_CATEGORY){  
            	// For the three spyware and grayware types the HTTPS call passes protocols only
            	// first, with nothing trailing.
            	if (IWSSInfo.ISHTTPS())
                   resultlist = reportgraphic.TopN(thisreport.protocols,thisreport.getTopNValue(whatreport),15,thisreport.starttime_val,thisreport.endtime_val,imagefilename);
            	else
                   resultlist = reportgraphic.TopN(thisreport.getTopNValue(whatreport),15,thisreport.starttime_val,thisreport.endtime_val,imagefilename);
            }else if(whatreport == ReportType.TOP_SPYWARE_GRAYWARE_DETECTIONS){    
            	// Selector 16, same pattern as the branch above.
            	if (IWSSInfo.ISHTTPS())
                        resultlist = reportgraphic.TopN(thisreport.protocols,thisreport.getTopNValue(whatreport),16,thisreport.starttime_val,thisreport.endtime_val,imagefilename);
                else
                        resultlist = reportgraphic.TopN(thisreport.getTopNValue(whatreport),16,thisreport.starttime_val,thisreport.endtime_val,imagefilename);
            }else if(whatreport == ReportType.MOST_SPYWARE_GRAYWARE_INFECTED_USERS){ 
            	// Selector 17, same pattern as the two branches above.
            	if (IWSSInfo.ISHTTPS())
                    resultlist = reportgraphic.TopN(thisreport.protocols,thisreport.getTopNValue(whatreport),17,thisreport.starttime_val,thisreport.endtime_val,imagefilename);
            	else
                    resultlist = reportgraphic.TopN(thisreport.getTopNValue(whatreport),17,thisreport.starttime_val,thisreport.endtime_val,imagefilename);
            }else if(whatreport == ReportType.CLEANUP_EVENTS_CATEGORY){
                    // No ISHTTPS check here: the cleanup and infected-address types always call
                    // the overload without protocols.
                    resultlist = reportgraphic.TopN(thisreport.getTopNValue(whatreport),19,thisreport.starttime_val,thisreport.endtime_val,imagefilename);
            }else if(whatreport == ReportType.TOP_CLEANUP_EVENTS_NAME){
                    // Selector 18 here and 19 in the branch above.
                    resultlist = reportgraphic.TopN(thisreport.getTopNValue(whatreport),18,thisreport.starttime_val,thisreport.endtime_val,imagefilename);
            }else if(whatreport == ReportType.MOST_INFECTED_IP_ADDRESSES){
                    // Selector 20, again without protocols.
                    resultlist = reportgraphic.TopN(thisreport.getTopNValue(whatreport),20,thisreport.starttime_val,thisreport.endtime_val,imagefilename);
            }else if(whatreport == ReportType.URL_MOST_ACTIVE_USERS){
                    // Category values travel on reportgraphic rather than as arguments, so they
                    // must be written before TopN runs; changes made to this object after start
                    // may be missed.
                    reportgraphic.m_categorytype=m_categorytype;
                    reportgraphic.m_categoryid=m_categoryid;

                    if (IWSSInfo.ISHTTPS())
                       resultlist = reportgraphic.TopN(thisreport.protocols,thisreport.getTopNValue(whatreport),27,thisreport.starttime_val,thisreport.endtime_val,imagefilename);
                    else
                       resultlist = reportgraphic.TopN(thisreport.getTopNValue(whatreport),27,thisreport.starttime_val,thisreport.endtime_val,imagefilename);
            }else if(whatreport == ReportType.URL_MOST_ACTIVE_URLS){
                    // Only type and id are copied here; m_categoryname keeps whatever an earlier
                    // query left on reportgraphic.
                    reportgraphic.m_categorytype=m_categorytype;
                    reportgraphic.m_categoryid=m_categoryid;

                    if (IWSSInfo.ISHTTPS())
                       resultlist = reportgraphic.TopN(thisreport.protocols,thisreport.getTopNValue(whatreport),28,thisreport.starttime_val,thisreport.endtime_val,imagefilename);
                    else
                       resultlist = reportgraphic.TopN(thisreport.getTopNValue(whatreport),28,thisreport.starttime_val,thisreport.endtime_val,imagefilename);
            }else if(whatreport == ReportType.URL_MOST_MONITOR_USERS){
                    // Monitored and warned URL types also copy m_categoryname before querying.
                    reportgraphic.m_categorytype=m_categorytype;
                    reportgraphic.m_categoryid=m_categoryid;
                    reportgraphic.m_categoryname=m_categoryname;
                    
                    // Selector 31, protocols only first in HTTPS mode.
                    if (IWSSInfo.ISHTTPS())
                       resultlist = reportgraphic.TopN(thisreport.protocols,thisreport.getTopNValue(whatreport),31,thisreport.starttime_val,thisreport.endtime_val,imagefilename);
                    else
                       resultlist = reportgraphic.TopN(thisreport.getTopNValue(whatreport),31,thisreport.starttime_val,thisreport.endtime_val,imagefilename);
            }else if(whatreport == ReportType.URL_MOST_MONITOR_URLS){
                    // Same three copies as the previous branch; only the selector differs.
                    reportgraphic.m_categorytype=m_categorytype;
                    reportgraphic.m_categoryid=m_categoryid;
                    reportgraphic.m_categoryname=m_categoryname;
                    
                    if (IWSSInfo.ISHTTPS())
                       resultlist = reportgraphic.TopN(thisreport.protocols,thisreport.getTopNValue(whatreport),32,thisreport.starttime_val,thisreport.endtime_val,imagefilename);
                    else
                       resultlist = reportgraphic.TopN(thisreport.getTopNValue(whatreport),32,thisreport.starttime_val,thisreport.endtime_val,imagefilename);
            }else if(whatreport == ReportType.URL_MOST_WARNED_USERS){
                    // Warned-URL users use the same three category fields with selector 37.
                    reportgraphic.m_categorytype=m_categorytype;
                    reportgraphic.m_categoryid=m_categoryid;
                    reportgraphic.m_categoryname=m_categoryname;
            	    
                    if (IWSSInfo.ISHTTPS())
                       resultlist = reportgraphic.TopN(thisreport.protocols,thisreport.getTopNValue(whatreport),37,thisreport.starttime_val,thisreport.endtime_val,imagefilename);
                    else
                       resultlist = reportgraphic.TopN(thisreport.getTopNValue(whatreport),37,thisreport.starttime_val,thisreport.endtime_val,imagefilename);
            }else if(whatreport == ReportType.URL_MOST_WARNED_URLS){
                    // Same copies as the branch above, with selector 38 below.
                    reportgraphic.m_categorytype=m_categorytype;
                    reportgraphic.m_categoryid=m_categoryid;
                    reportgraphic.m_categoryname=m_categoryname;
            	    
                    if (IWSSInfo.ISHTTPS())
                       resultlist = reportgraphic.TopN(thisreport.protocols,thisreport.getTopNValue(whatreport),38,thisreport.starttime_val,thisreport.endtime_val,imagefilename);
                    else
                       resultlist = reportgraphic.TopN(thisreport.getTopNValue(whatreport),38,thisreport.starttime_val,thisreport.endtime_val,imagefilename);
            }else if(whatreport == ReportType.MOST_APP_PROTOCOL_USED){
                  // Only the application id string is copied; the category fields on reportgraphic
                  // are left as an earlier query set them.
                  reportgraphic.m_appcategoryidstr=m_appcategoryidstr;
                  if (IWSSInfo.ISHTTPS())
                     resultlist = reportgraphic.TopN(thisreport.protocols,thisreport.getTopNValue(whatreport),41,thisreport.starttime_val,thisreport.endtime_val,imagefilename);
                  else
                     resultlist = reportgraphic.TopN(thisreport.getTopNValue(whatreport),41,thisreport.starttime_val,thisreport.endtime_val,imagefilename);
            }else if(whatreport == ReportType.MOST_APP_ACTIVE_USERS){
                  // Same copy as the previous branch, with selector 42.
                  reportgraphic.m_appcategoryidstr=m_appcategoryidstr;
                  if (IWSSInfo.ISHTTPS())
                     resultlist = reportgraphic.TopN(thisreport.protocols,thisreport.getTopNValue(whatreport),42,thisreport.starttime_val,thisreport.endtime_val,imagefilename);
                  else
                     resultlist = reportgraphic.TopN(thisreport.getTopNValue(whatreport),42,thisreport.starttime_val,thisreport.endtime_val,imagefilename);
            } else if(whatreport == ReportType.MOST_HTTP_INSPECTION_BLOCKED_USERS){
            	// HTTPS call passes protocols at both ends, while the monitored-users branch below
            	// passes them only first.
            	if (IWSSInfo.ISHTTPS())
            		resultlist = reportgraphic.TopN(thisreport.protocols,thisreport.getTopNValue(whatreport),43,thisreport.starttime_val,thisreport.endtime_val,imagefilename,thisreport.protocols);
            	else
            		resultlist = reportgraphic.TopN(thisreport.getTopNValue(whatreport),43,thisreport.starttime_val,thisreport.endtime_val,imagefilename);

            } else if(whatreport == ReportType.MOST_HTTP_INSPECTION_MONITORED_USERS){
            	// Selector 44, protocols only as the first argument.
            	if (IWSSInfo.ISHTTPS())
            		resultlist = reportgraphic.TopN(thisreport.protocols,thisreport.getTopNValue(whatreport),44,thisreport.starttime_val,thisreport.endtime_val,imagefilename);
            	else
            		resultlist = reportgraphic.TopN(thisreport.getTopNValue(whatreport),44,thisreport.starttime_val,thisreport.endtime_val,imagefilename);

            } else if(whatreport == ReportType.MOST_DETECTED_BOTS){
                // Bot reports always use the overload without protocols, whatever ISHTTPS returns.
                resultlist = reportgraphic.TopN(thisreport.getTopNValue(whatreport),45,thisreport.starttime_val,thisreport.endtime_val,imagefilename);
            
            } else if(whatreport == ReportType.MOST_BOT_INFECTED_USERS){
                // Selector 46, same call as the bot branch above.
                resultlist = reportgraphic.TopN(thisreport.getTopNValue(whatreport),46,thisreport.starttime_val,thisreport.endtime_val,imagefilename);
            
            } else if(whatreport == ReportType.MOST_VIOLATIONS_APP_ACTIVEX_POLICY){
                // The policy-violation types always call the protocols-first TopN overload,
                // without checking ISHTTPS.
                resultlist = reportgraphic.TopN(thisreport.protocols,thisreport.getTopNValue(whatreport),47,thisreport.starttime_val,thisreport.endtime_val,imagefilename);
                                                
            } else if(whatreport == ReportType.MOST_VIOLATIONS_APP_CONTROL_POLICY){
                resultlist = reportgraphic.TopN(thisreport.protocols,thisreport.getTopNValue(whatreport),48,thisreport.starttime_val,thisreport.endtime_val,imagefilename);
            
            } else if(whatreport == ReportType.MOST_VIOLATIONS_ACCESS_QUOTA_POLICY){
                resultlist = reportgraphic.TopN(thisreport.protocols,thisreport.getTopNValue(whatreport),49,thisreport.starttime_val,thisreport.endtime_val,imagefilename);
               
            } else if(whatreport == ReportType.MOST_VIOLATIONS_DLP_POLICY){
                resultlist = reportgraphic.TopN(thisreport.protocols,thisreport.getTopNValue(whatreport),50,thisreport.starttime_val,thisreport.endtime_val,imagefilename);
                        
            } else if(whatreport == ReportType.MOST_VIOLATIONS_FTP_SCAN_POLICY){
                resultlist = reportgraphic.TopN(thisreport.protocols,thisreport.getTopNValue(whatreport),51,thisreport.starttime_val,thisreport.endtime_val,imagefilename);
                                                
            } else if(whatreport == ReportType.MOST_VIOLATIONS_HTTP_INSPECTION_POLICY){
                // Selector 52; the policy branches differ only in this number.
                resultlist = reportgraphic.TopN(thisreport.protocols,thisreport.getTopNValue(whatreport),52,thisreport.starttime_val,thisreport.endtime_val,imagefilename);
                                                
            } else if(whatreport == ReportType.MOST_VIOLATIONS_HTTP_MALWARE_POLICY){
                resultlist = reportgraphic.TopN(thisreport.protocols,thisreport.getTopNValue(whatreport),53,thisreport.starttime_val,thisreport.endtime_val,imagefilename);
                                                
            } else if(whatreport == ReportType.MOST_VIOLATIONS_URL_FILTERING_POLICY){
                resultlist = reportgraphic.TopN(thisreport.protocols,thisreport.getTopNValue(whatreport),55,thisreport.starttime_val,thisreport.endtime_val,imagefilename);
                                                
            } else if(whatreport == ReportType.MOST_DLP_BLOCKED_USERS){
                // DLP user types continue the same protocols-first pattern with selectors 56 here
                // and 57 next.
                resultlist = reportgraphic.TopN(thisreport.protocols,thisreport.getTopNValue(whatreport),56,thisreport.starttime_val,thisreport.endtime_val,imagefilename);
                                                
            } else if(whatreport == ReportType.MOST_DLP_MONITORED_USERS){
                resultlist = reportgraphic.TopN(thisreport.protocols,thisreport.getTopNValue(whatreport),57,thisreport.starttime_val,thisreport.endtime_val,imagefilename);
                                                
            }
        }catch(Exception ex){
            // The exception is only printed; control continues to the status update, which
            // publishes whatever was assigned before the failure.
            System.out.println(ex.toString());
        }
        //publish the result while holding the status lock
        synchronized(qrstatus){
            // Completion is marked before the result is stored, but both happen inside one lock,
            // so a reader synchronized on qrstatus sees neither or both.
            qrstatus.SetCurrentStatus(true);
            // The per-user overview publishes its two vectors and the image buffer; each other
            // type publishes resultlist, which is null if nothing assigned it.
            if(whatreport == ReportType.PER_USER_OVERVIEW_REPORT)
                    qrstatus.SetResult(act_v,access_v,imagefilename);
            else
                    qrstatus.SetResult(resultlist,imagefilename);
        }
    }
}
