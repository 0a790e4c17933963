/*
 * Loads a system event mapping file, at construction, into a map from event level to event name.
 */
package com.minezo.iwss.gui;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.StringTokenizer;

public class SysEvent_Name_Level_Mapping_Info 
{
	public SysEvent_Name_Level_Mapping_Info(String input_event) throws IOException
	{
		File data = new File(input_event);
		BufferedReader in = new BufferedReader(new FileReader(data));
        String line = in.readLine();
        
        while(line != null)
        {
        	StringTokenizer token = new StringTokenizer(line,"=");
        	// StringTokenizer skips empty tokens, so "a==b" still counts as two tokens while "=b"
        	// is skipped. Lines starting with '#' are ignored, and a repeated level keeps the
        	// later name.
        	if(token.countTokens() == 2 && !line.startsWith("#"))
        	{
        		// line format: event_level=event_name
        		String event_level = token.nextToken();
        		String event_name = token.nextToken();
               	key_sysevent_level_name_hashmap = event_level;
               	sysevent_level_name_hashmap.put(key_sysevent_level_name_hashmap, event_name);
        	}
        	
        	 line = in.readLine();
        }
                
        in.close();
	}
	
	public HashMap get_sysevent_level_name_hashmap()
	{
		// The live map is returned, not a copy.
		return sysevent_level_name_hashmap;
	}
	HashMap sysevent_level_name_hashmap = new HashMap();
	String key_sysevent_level_name_hashmap = null;
}
