/*
 * Holds one DLP event and formats it as a delimited report row, turning the numeric action into a
 * name. The names come from a static list shared by all instances. That list is filled from
 * filterActMapping.ini in the work path on the first getActionDesc call. generateCSV reaches that
 * call itself, so no setup is needed before formatting.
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

//***************************************************************************
//  Class: DLPLog
//  Provide DLP event structure and related functions
//****************************************************************************
/*
 * This class is used to store the DLP log data for report.
 */

public class DLPLog implements IWSSLog
{
	public Date		ruleDate;
	public String	policy;
	public String	userId;
	public String	templateName;
	public String	protocol;
	public int		action;
	public String	url;
	public String	matchedContent;
	//dlp action names, indexed by action id
	private static Vector actionNameDesc=new Vector();
	/**
	 * Set after the first load attempt, whether or not it succeeded, so a failed read is not
	 * retried and ids missing from the list map to an empty string.
	 */
	private static boolean bReadActionDesc = false;

	
	public DLPLog(){
    }

	public DLPLog(long inputDate,String inputPolicy, String inputUserId, 
			String inputTemplateName, String inputProtocol, int inputAction, String inputUrl, String inputMatchedContent){
    	// inputDate is in seconds and is scaled to milliseconds; every string argument must be
    	// non-null, because new String throws on null.
    	ruleDate = new Date(inputDate*1000);
		policy = new String(inputPolicy);
		userId = new String(inputUserId);
		templateName = new String(inputTemplateName);
		protocol = new String(inputProtocol);
		action = inputAction;
		url = new String(inputUrl);
		matchedContent = new String(inputMatchedContent);
    }	
	public String generateCSV(int reportType, String delimiter, String dateFormatString)
	{
		// Generate a new string buffer
		StringBuffer logEntryBuffer = new StringBuffer();
		SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormatString);
		FieldPosition fieldpos = new FieldPosition(0);

		// Render the values
		dateFormatter.format(ruleDate, logEntryBuffer, fieldpos );logEntryBuffer.append(delimiter);
		logEntryBuffer.append(policy);logEntryBuffer.append(delimiter);
		// The user id and the action name go through localization; policy, template, URL and
		// matched content are written as stored.
		logEntryBuffer.append(ReportLogLocalizedStr.GetLocalizedStr(userId));logEntryBuffer.append(delimiter);
		logEntryBuffer.append(templateName);logEntryBuffer.append(delimiter);
		logEntryBuffer.append(url);logEntryBuffer.append(delimiter);
		//display dlp action
		logEntryBuffer.append(ReportLogLocalizedStr.GetLocalizedStr(getActionDesc(action)));logEntryBuffer.append(delimiter);
		// The protocol column is written only when ISHTTPS reports true, so the number of fields
		// per row depends on that check.
		if(IWSSInfo.ISHTTPS()){
			logEntryBuffer.append(protocol);logEntryBuffer.append(delimiter);
		}
		logEntryBuffer.append(matchedContent);logEntryBuffer.append(delimiter);

		// Return the string buffer
		return logEntryBuffer.toString();
	}	
	//load the dlp action names
	 public static void readLevelDesc(){
        	
	        // Each call appends to the shared list without clearing it, so a second call would add
	        // duplicate entries after the first set; getActionDesc makes the call only once.
	        String nothing = "";
	        String WorkPath = null;
	        String action_name = nothing;
	        int action_id = 0;
	  
	        HashMap action_id_name_hashmap = new HashMap(); // action id to action name
	        
	   	 
	        WorkPath = IWSSUtil.CheckPathEndSlash(IWSSJNI.GetWorkPath());
			String map_file = WorkPath + "filterActMapping.ini";
			 
	        if(map_file == null)
	            return;
	        
	        try{
	            // Load the action id to name mapping
	        	FilterAct_Id_Name_Mapping_Info filteract_id_name_mapping_info = new FilterAct_Id_Name_Mapping_Info(map_file);
	        	action_id_name_hashmap = filteract_id_name_mapping_info.get_filteract_id_name_hashmap();
	  
	            // Build the name list in action id order
	            for (action_id = 0; action_id < action_id_name_hashmap.size(); action_id++)
	            {	                                        
	                // Ids are looked up as strings from 0 up to the map size minus one, so a list
	                // index equals its action id only when the ids are contiguous. For example,
	                // keys 0, 1 and 3 give a three-entry list: the names for 0 and 1, then an
	                // empty string, and id 3 is never loaded.
	                action_name = (String)action_id_name_hashmap.get(String.valueOf(action_id));
	        		
	        		if(null == action_name)
	        		{
	        			// A missing id keeps its slot with an empty name, so later ids stay
	        			// aligned with their index.
	        			action_name = nothing;
	        		}
	                
	                // add it to the vector list
	                actionNameDesc.addElement(new String(action_name));
	            }	      
	            
	        }
	        catch (IOException ioex) 
	        {    	
	        	// On a read failure the list keeps whatever was added before the error.
	        	ioex.printStackTrace(); 
	           
	        }	        
	    }
	 public static String getActionDesc(int nAction){
		 // The list is loaded on first use only.
		 if(!bReadActionDesc){
			 readLevelDesc();
			 bReadActionDesc = true;
		 }
		 
		// Negative or unknown ids give an empty string instead of throwing.
		if(nAction >= 0 && nAction < actionNameDesc.size())
     		return ((String)(actionNameDesc.elementAt(nAction))).toString();
		 else
			 return "";
	 }
}
