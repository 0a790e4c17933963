/*
 * Holds an SNMP setting name and three values, with each null argument stored as an empty string.
 */
package com.minezo.iwss.gui;

public class Snmp_Config_Rec 
{
	public Snmp_Config_Rec(String new_snmp_name, 
			String new_snmp_value1, String new_snmp_value2, String new_snmp_value3)
	{
		// The field initializers have already run, so nothing is "" here and a null argument
		// becomes an empty string.
		if(new_snmp_name == null)new_snmp_name = nothing;
		if(new_snmp_value1 == null)new_snmp_value1 = nothing;
		if(new_snmp_value2 == null)new_snmp_value2 = nothing;
		if(new_snmp_value3 == null)new_snmp_value3 = nothing;
		
		snmp_name = new String(new_snmp_name);
		snmp_value1 = new String(new_snmp_value1);
		snmp_value2 = new String(new_snmp_value2);
		snmp_value3 = new String(new_snmp_value3);	
	}
	
	public String get_snmp_name()
	{
		return snmp_name;
	}
	
	public String get_snmp_value1()
	{
		return snmp_value1;
	}
	
	public String get_snmp_value2()
	{
		return snmp_value2;
	}
	
	public String get_snmp_value3()
	{
		return snmp_value3;
	}
	
	@Override
	public String toString()
	{
		// Uses <BR> separators so the dump can be shown directly in an HTML page.
		String return_str = "#####Snmp_Config_Rec Information #####<BR> snmp_name: " + snmp_name
							+ "<BR> snmp_value1: " + snmp_value1
							+ "<BR> snmp_value2: " + snmp_value2
							+ "<BR> snmp_value3: " + snmp_value3;	
		return return_str;
	}
	
	String nothing = "";
	String snmp_name = nothing;
	String snmp_value1 = nothing;
	String snmp_value2 = nothing;
	String snmp_value3 = nothing;
}
