/*
 * Formats system event records as CSV rows and maps numeric event levels to names. Level names
 * come from syseventMapping.ini in the work path. They are loaded into a static vector the first
 * time getLevelDesc runs and are then shared by every instance. generateCSV writes server IP,
 * formatted time, level name, source and description, passes the text fields through
 * ReportLogLocalizedStr, and follows each field with the delimiter.
 */
package com.minezo.iwss.report;

import com.minezo.iwss.gui.IWSSJNI;
import com.minezo.iwss.gui.IWSSUtil;
import com.minezo.iwss.gui.ReportLogLocalizedStr;
import com.minezo.iwss.gui.SysEvent_Name_Level_Mapping_Info;

import java.io.IOException;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

public class SysEventLog implements IWSSLog
{
	public String	serverIP;
	public Date		eventDate;
	public int		eventLevel;
	public String	eventSource;
	public String	eventDescription;
	/**
	 * Level names indexed by level number; filled by readLevelDesc.
	 */
	private static Vector eventLevelDesc = new Vector();
	/**
	 * Set after the first load attempt, so that getLevelDesc reads the file only on its first
	 * call.
	 */
	private static boolean bReadLevelDesc = false;

	// constructors
	public SysEventLog()
	{
	}

	public SysEventLog( String inputServerIP, long eDate, int eLevel,
		String eSource, String eDescription )
	{
		serverIP = new String( inputServerIP );
		// Seconds to milliseconds: 60 becomes 60000.
		eventDate = new Date( eDate * 1000 );
		eventLevel = eLevel;
		eventSource = new String( eSource );
		eventDescription = new String( eDescription );
	}

	// Interface Implementation
	public String generateCSV( int reportType, String delimiter,
		String dateFormatString )
	{
		StringBuffer logEntryBuffer = new StringBuffer();
		SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormatString);
		FieldPosition fieldpos = new FieldPosition(0);

		logEntryBuffer.append( serverIP );
		logEntryBuffer.append( delimiter );

		dateFormatter.format( eventDate, logEntryBuffer, fieldpos);
		logEntryBuffer.append( delimiter );

		logEntryBuffer.append(ReportLogLocalizedStr.GetLocalizedStr
			(getLevelDesc( eventLevel )));
		logEntryBuffer.append( delimiter );

		logEntryBuffer.append(ReportLogLocalizedStr.GetLocalizedStr(eventSource));
		logEntryBuffer.append( delimiter );

		logEntryBuffer.append(ReportLogLocalizedStr.GetLocalizedStr(eventDescription));
		logEntryBuffer.append( delimiter );

		return logEntryBuffer.toString();
	}

	/**
	 * Appends one name per level by reading keys "0", "1" and so on up to the map size minus one.
	 * A missing key appends "" so that indexes stay aligned with levels; a map
	 * {"0":"Info","1":"Warning"} gives ["Info","Warning"]. The vector is never cleared, so a
	 * second call appends the same names again.
	 */
	public static void readLevelDesc()
	{
		String nothing = new String("");
		String WorkPath = null;
		String event_name = nothing;
		int event_level = 0;
		
		HashMap sysevent_level_name_hashmap = new HashMap();
		
		WorkPath = IWSSUtil.CheckPathEndSlash( IWSSJNI.GetWorkPath() );
		String map_file = WorkPath + "syseventMapping.ini";

		if(map_file == null)
		{
			return;
		}

		try {
		  	SysEvent_Name_Level_Mapping_Info sysevent_name_level_mapping_info
		  		                  = new SysEvent_Name_Level_Mapping_Info( map_file );

		  	sysevent_level_name_hashmap = sysevent_name_level_mapping_info.get_sysevent_level_name_hashmap();

			for( event_level = 0; event_level < sysevent_level_name_hashmap.size(); event_level++)
			{
				event_name = (String)(sysevent_level_name_hashmap.get(String.valueOf(event_level)));
				if(event_name == null)
				{
					 event_name = nothing;
				}
				eventLevelDesc.addElement( new String(event_name) );
				
			}

		}catch( IOException e ){
		  		// On an IOException the trace is printed and the vector keeps whatever it already
		  		// held.
		  		e.printStackTrace();
		}
	}

	public static String getLevelDesc( int nLevel )
	{
		// The flag is set even when the read failed, so the file is not retried and every level
		// then maps to "".
		if( !bReadLevelDesc ) {
			readLevelDesc();
			bReadLevelDesc = true;
	        }

		// Levels outside the loaded range, including negative ones, give an empty string instead
		// of throwing.
		if( nLevel < 0 || nLevel >= eventLevelDesc.size() )
			return new String("");
		return ((String)eventLevelDesc.elementAt( nLevel )); 

	}
	
}
