/*
 * Checked exception for a failed replication. One constructor takes a message and the other builds
 * one from a command's return code, output and error output. Both store the detailed reason in a
 * static field shared by all instances, which holds the value from the latest construction.
 */
package com.minezo.iwss.gui.servlet;

@SuppressWarnings("serial")
public class ConfigurationReplicateSynchException extends Exception{
	public static int return_detailed_reason = 0;
	
	public ConfigurationReplicateSynchException(String debug_msg, int detailed_reason) {
		super(debug_msg);
	    
		return_detailed_reason = detailed_reason;
	  }

	  public ConfigurationReplicateSynchException(int rtn_code, String output, String err, int detailed_reason) {
	    super("Failed to execute ssh command, return code [" + rtn_code +
	        "] output [" + output +
	        "] error output [" + err + "]");
	    
	    return_detailed_reason = detailed_reason;
	  }
}
