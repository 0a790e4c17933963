/*
 * Holds one HTTP inspection log record and turns it into one delimited text row. The constructor
 * takes a time in seconds and string fields, and generateCSV writes the date in the caller's
 * pattern followed by localized fields and the raw url. The action number becomes text through a
 * static table shared by all instances. The first call to getActionDesc loads that table from
 * filterActMapping.ini in the work path. A protocol column is added only when IWSSInfo.ISHTTPS()
 * is true.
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

public class HttpInspectionLog implements IWSSLog
{
	public Date ruleDate;
	public String rule;
	public String userId;
	public String filter;
	public String Scantype;
	public String protocol;
	public int action;
	public String url;
    /**
     * Index i holds the name for action id i, and an empty string where the mapping file has no
     * such id. The table is filled once by readLevelDesc.
     */
    private static Vector actionNameDesc = new Vector();
	/**
	 * Set after the first load attempt, whether or not the read succeeded, so the file is read at
	 * most once through getActionDesc.
	 */
	private static boolean bReadActionDesc = false;

	public HttpInspectionLog()
	{
	}

	public HttpInspectionLog(long inputDate, String inputRule, String inputUserId, String inputFilter,
		String inputScantype, String inputProtocol, int inputAction, String inputUrl)
	{
		// inputDate is in seconds and Date wants milliseconds, so 1000 becomes 1000000 ms. Each
		// new String(...) throws NullPointerException on a null argument.
		ruleDate = new Date(inputDate*1000L);
		rule = new String(inputRule);
		userId = new String(inputUserId);
		filter = new String(inputFilter);
		Scantype = new String(inputScantype);
		protocol = new String(inputProtocol);
		action = inputAction;
		url = new String(inputUrl);
	}

	/**
	 * Every field, the last one included, is followed by the delimiter. The row therefore ends
	 * with a delimiter, and its column count depends on ISHTTPS.
	 */
	public String generateCSV(int reportType, String delimiter, String dateFormatString)
	{
		StringBuffer logEntryBuffer = new StringBuffer();
		SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormatString);
		FieldPosition fieldpos = new FieldPosition(0);
		// Formats the date straight into the buffer so it becomes the first column. A new
		// formatter is built on each call from the caller's pattern string.
		dateFormatter.format(ruleDate, logEntryBuffer, fieldpos);
		logEntryBuffer.append(delimiter);
		logEntryBuffer.append(ReportLogLocalizedStr.GetLocalizedStr(filter));
		logEntryBuffer.append(delimiter);
		logEntryBuffer.append(ReportLogLocalizedStr.GetLocalizedStr(rule));
		logEntryBuffer.append(delimiter);
		logEntryBuffer.append(ReportLogLocalizedStr.GetLocalizedStr(userId));
		logEntryBuffer.append(delimiter);
		logEntryBuffer.append(ReportLogLocalizedStr.GetLocalizedStr(Scantype));
		logEntryBuffer.append(delimiter);
		// getActionDesc fills actionNameDesc on first use. An action outside its range
		// maps to an empty string.
		logEntryBuffer.append(ReportLogLocalizedStr.GetLocalizedStr(getActionDesc(action)));
		logEntryBuffer.append(delimiter);
		// The url is the only text field appended without localization.
		logEntryBuffer.append(url);
		logEntryBuffer.append(delimiter);
		if(IWSSInfo.ISHTTPS())
		{
			logEntryBuffer.append(protocol);
			logEntryBuffer.append(delimiter);
		}
		return logEntryBuffer.toString();
	}
    /* read description for actions */		
	public static void readLevelDesc() 
	{
		String nothing = "";
		String WorkPath = null; 	
		String action_name = nothing;
		int action_id = 0;
		HashMap action_id_name_hashmap = new HashMap();
		
		// The work path is made to end with a slash so the file name can be appended directly.
		WorkPath = IWSSUtil.CheckPathEndSlash(IWSSJNI.GetWorkPath());

		String map_file = WorkPath+"filterActMapping.ini";
		if (map_file == null) return ;
		try {
			// read filter and action mapping table from map_file, and set the results to action_id_name_hashmap
			FilterAct_Id_Name_Mapping_Info filteract_id_name_mapping_info = new FilterAct_Id_Name_Mapping_Info(map_file);
			action_id_name_hashmap = filteract_id_name_mapping_info.get_filteract_id_name_hashmap();
			// Ids are tried as decimal string keys from 0 up to the map size minus one, so a map
			// with 3 entries fills indexes 0, 1 and 2. An id with no entry stores an empty string,
			// which keeps each index equal to its action id.
			for (action_id=0; action_id < action_id_name_hashmap.size(); action_id++) {
				//find action name
				action_name = (String) action_id_name_hashmap.get(String.valueOf(action_id));
				
				if (action_name == null) action_name = nothing;
				actionNameDesc.addElement(new String(action_name));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
    public static String getActionDesc(int nAction) 
	{
		// Loads the table before the first lookup.
		if (!bReadActionDesc) {
			readLevelDesc();
			bReadActionDesc = true;
		}
		// Negative or too-large action numbers give an empty string instead of an index exception.
		if(nAction >= 0 && nAction < actionNameDesc.size())
		{			
			return actionNameDesc.elementAt(nAction).toString();
		}
		else
		{	          	
			return "";
		}
	}
}
