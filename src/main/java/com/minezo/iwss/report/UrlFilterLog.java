/*
 * Holds one URL-filtering log record and renders it as a delimited CSV row. The numeric action is
 * turned into text through a static table that all instances share. getActionDesc fills that table
 * from filterActMapping.ini in the work path on its first call, and every later call reuses it.
 * The protocol column is written only when IWSSInfo.ISHTTPS() is true, so the column count depends
 * on that global setting.
 */
package com.minezo.iwss.report;

import com.minezo.iwss.gui.FilterAct_Id_Name_Mapping_Info;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.IWSSJNI;
import com.minezo.iwss.gui.IWSSUtil;
import com.minezo.iwss.gui.ReportLogLocalizedStr;

import java.io.IOException;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

public class UrlFilterLog implements IWSSLog {
	
	public String url;
	public Date urlDate;
	public String category;
	public String rule;
	public String userId;
	public String scanType;
	public int oppId;
	public String protocol;
	public int action;				
	/**
	 * Indexed by action id, holding the action name or "" for ids the mapping file lacks.
	 */
	private static Vector actionNameDesc = new Vector();
	/**
	 * Becomes true after the first load attempt, even one that hit an IOException, so a failed
	 * read is not retried and every action then maps to "".
	 */
	private static boolean bReadActionDesc = false;

	public UrlFilterLog() 
	{
	}
	
	public UrlFilterLog(String inputUrl, long inputDate, String inputcategory, String inputRule, String inputUserId, String inputScanType, int inputOppId, String inputProtocol,int inputAction) 
	{
		url = new String(inputUrl);
		// inputDate is in seconds since the epoch; Date expects milliseconds. All string arguments
		// must be non-null for the copies to succeed.
		urlDate = new Date(inputDate*1000);
		category = new String(inputcategory);
		rule = new String(inputRule);
		userId = new String(inputUserId);
		scanType = new String(inputScanType);
		oppId = inputOppId;
		protocol = new String(inputProtocol);
		action = inputAction;
	}
	
    
    //generate delimited log string for CSV file
    public String generateCSV(int reportType, String delimiter, String dateFormatString) 
	{
        StringBuffer logEntryBuffer = new StringBuffer();
    	SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormatString);
		FieldPosition fieldpos = new FieldPosition(0);
		// Columns are date, category, rule, user, scan type, opp id, action name, URL and, when
		// ISHTTPS is on, protocol, each followed by the delimiter.
		dateFormatter.format(urlDate, logEntryBuffer, fieldpos);
		logEntryBuffer.append(delimiter);
				
   		logEntryBuffer.append(ReportLogLocalizedStr.GetLocalizedStr(category));
		logEntryBuffer.append(delimiter);	
		logEntryBuffer.append(ReportLogLocalizedStr.GetLocalizedStr(rule));
		logEntryBuffer.append(delimiter);	
   		logEntryBuffer.append(ReportLogLocalizedStr.GetLocalizedStr(userId));
		logEntryBuffer.append(delimiter);
		logEntryBuffer.append(ReportLogLocalizedStr.GetLocalizedStr(scanType));
		logEntryBuffer.append(delimiter);	
		logEntryBuffer.append(oppId);
		logEntryBuffer.append(delimiter);	
		// getActionDesc loads the table on first use; an action outside it maps to "".
		logEntryBuffer.append(ReportLogLocalizedStr.GetLocalizedStr(getActionDesc(action)));
		logEntryBuffer.append(delimiter);	
		logEntryBuffer.append(url);
		logEntryBuffer.append(delimiter);	
		if(IWSSInfo.ISHTTPS())
		{
			logEntryBuffer.append(protocol );
			logEntryBuffer.append(delimiter);
		}
		
        return logEntryBuffer.toString();
    }
	
	public static void readLevelDesc(){
		
		String nothing = "";
		String WorkPath = null;
		String action_name = nothing;
		int action_id = 0;
		FilterAct_Id_Name_Mapping_Info filteract_id_name_mapping_info;
        HashMap action_id_name_hashmap = new HashMap();
        
        WorkPath = IWSSUtil.CheckPathEndSlash(IWSSJNI.GetWorkPath());

		String map_file = WorkPath+"filterActMapping.ini";
        
        if(map_file == null)
            return;
        
        try
        {
            
	    	filteract_id_name_mapping_info 	= new FilterAct_Id_Name_Mapping_Info(map_file);
			
            
            action_id_name_hashmap = filteract_id_name_mapping_info.get_filteract_id_name_hashmap();
            
            
            
            // Walks ids 0 to size-1 and looks each one up by its decimal string key. Example: keys
            // "0", "1" and "3" give size 3, so the table becomes [name0, name1, ""] and key "3" is
            // never reached.
            for(; action_id < action_id_name_hashmap.size(); action_id++)
            {
                
                action_name = (String)action_id_name_hashmap.get(String.valueOf(action_id));
				if (action_name ==null)
					action_name = nothing;
                // Entries are appended, so the index equals the action id only when the table is
                // filled once from empty; getActionDesc's flag keeps its own path to a single
                // fill.
                actionNameDesc.addElement(new String(action_name));
                
            }
        }
        catch( IOException e)
        {
            // Entries added before the failure stay in the table.
            e.printStackTrace();
		}
    }
	
	public static String getActionDesc(int nAction){
		if(bReadActionDesc == false){
			readLevelDesc();
			bReadActionDesc=true;
		}
		// Negative ids and ids past the end of the table both give "".
		if(nAction>=0 && nAction<actionNameDesc.size())
			return actionNameDesc.elementAt(nAction).toString();
		else
			return "";	
	}
}
