/*
 * Turns log-query request parameters into numeric settings for a date range, a sort column and an
 * FTP direction. The constructor presets range to 4 and sortBy to 2. SetLogParameter then
 * overwrites these only where a parameter value matches. The request must carry timetype, sortby
 * and logtype, and also dateop when timetype is "fixed". A custom range additionally needs the
 * start and end year, month, day and hour.
 */
package com.minezo.iwss.gui;

import java.util.Calendar;

import javax.servlet.http.HttpServletRequest;

public class LogParameter
{
	/******************
	 * Date Type
	 * -1 custom
	 * 1 today
	 * 2 7 days
	 * 3 30 days
	 * 4 all
	 ******************/

	public int range;
	/**
	 * Epoch milliseconds. These are set only on the custom path, so they stay 0 for a fixed range
	 * unless an earlier call on the same instance set them.
	 */
	public long startDate =0;
	public long endDate =0;
	public int sortBy;
	
	/**
	 * Stays at the int default of 0 unless logtype matches "ftpget" (1) or "ftpput" (2).
	 */
	public int ftpType;
	 
     public LogParameter()
	 {
	 	range=4;
		sortBy=2;
	 }
	 public void SetLogParameter(HttpServletRequest request)
	 {
   		// Every comparison uses compareToIgnoreCase, so "FIXED" and "fixed" are treated the same.
   		// A dateop value outside the four listed leaves range at its previous value.
   		if(request.getParameter("timetype").compareToIgnoreCase("fixed")==0)
   		{
   			if(request.getParameter("dateop").compareToIgnoreCase("all")==0)
   			{
   				range=4;
   			}
   			else if(request.getParameter("dateop").compareToIgnoreCase("today")==0)
   			{
   				range=1;
   			}
   			else if(request.getParameter("dateop").compareToIgnoreCase("7")==0)
   			{
   				range=2;
   			}
   			else if(request.getParameter("dateop").compareToIgnoreCase("30")==0)
   			{
   				range=3;
   			}
   		}
   		else
   		{
   			// Any timetype other than "fixed" selects the custom range, code -1, and reads
   			// explicit start and end fields.
   			range=-1;
   			Calendar cal = Calendar.getInstance();
   			int sminute=0;
   			int eminute=0;
   			// Minutes are optional and default to 0, but the year, month, day and hour fields are
   			// parsed without a null check. A non-numeric value throws a NumberFormatException.
   			if(request.getParameter("sminute")!=null)
   			    sminute = Integer.parseInt(request.getParameter("sminute"));
   			if(request.getParameter("eminute")!=null)
   			    eminute = Integer.parseInt(request.getParameter("eminute"));
   			// Calendar months are zero-based, so smonth=1 becomes month 0 (January). Seconds are
   			// forced to 0. The default Calendar is lenient, so sday=32 rolls over into the next
   			// month instead of failing.
   			cal.set(Integer.parseInt(request.getParameter("syear")), Integer.parseInt(request.getParameter("smonth"))-1,Integer.parseInt(request.getParameter("sday")),Integer.parseInt(request.getParameter("shour")),sminute,0);
   			startDate = cal.getTimeInMillis();
   			// The same Calendar is reused. The second set replaces the year through the seconds,
   			// so the end time does not depend on the start fields.
   			cal.set(Integer.parseInt(request.getParameter("eyear")), Integer.parseInt(request.getParameter("emonth"))-1,Integer.parseInt(request.getParameter("eday")),Integer.parseInt(request.getParameter("ehour")),eminute,0);
   			endDate = cal.getTimeInMillis();
   		}
   		// The value is matched as a whole word, so "Server" does not catch "Serverip". A value
   		// with no match leaves sortBy unchanged, 2 for a new instance.
   		if(request.getParameter("sortby").compareToIgnoreCase("User")==0)
   		{
   			sortBy = 1;
   		}
   		else if(request.getParameter("sortby").compareToIgnoreCase("Date")==0)
   		{
   			sortBy = 2;
   		}
   		else if(request.getParameter("sortby").compareToIgnoreCase("From")==0)
   		{
   			sortBy = 3;
   		}
   		else if(request.getParameter("sortby").compareToIgnoreCase("File")==0)
   		{
   			sortBy = 4;
   		}
   		else if(request.getParameter("sortby").compareToIgnoreCase("Id")==0)
   		{
   			sortBy = 5;
   		}
   		else if(request.getParameter("sortby").compareToIgnoreCase("Serverip")==0)
   		{
   			sortBy = 7;
   		}
   		else if(request.getParameter("sortby").compareToIgnoreCase("Domain")==0)
   		{
   			sortBy = 8;
   		}
   		else if(request.getParameter("sortby").compareToIgnoreCase("Path")==0)
   		{
   			sortBy = 9;
   		}
   		else if(request.getParameter("sortby").compareToIgnoreCase("Url")==0)
   		{
   			sortBy = 10;
   		}
   		else if(request.getParameter("sortby").compareToIgnoreCase("Blockby")==0)
   		{
   			sortBy = 11;
   		}
   		else if(request.getParameter("sortby").compareToIgnoreCase("Rule")==0)
   		{
   			sortBy = 12;
   		}
   		else if(request.getParameter("sortby").compareToIgnoreCase("Scantype")==0)
   		{
   			sortBy = 13;
   		}
   		else if(request.getParameter("sortby").compareToIgnoreCase("Oppid")==0)
   		{
   			sortBy = 14;
   		}
   		else if(request.getParameter("sortby").compareToIgnoreCase("Virus")==0)
   		{
   			sortBy = 15;
   		}
   		else if(request.getParameter("sortby").compareToIgnoreCase("Action")==0)
   		{
   			sortBy = 16;
   		}
   		else if(request.getParameter("sortby").compareToIgnoreCase("Server")==0)
   		{
   			sortBy = 17;
   		}
   		else if(request.getParameter("sortby").compareToIgnoreCase("Clientip")==0)
   		{
   			// Clientip maps to 6 even though it is checked after codes up to 17, so the code
   			// numbers do not follow the order of the checks.
   			sortBy = 6;
   		}
   		else if(request.getParameter("sortby").compareToIgnoreCase("Category")==0)
   		{
   			sortBy = 18;
   		}
   		else if(request.getParameter("sortby").compareToIgnoreCase("Type")==0)
   		{
   			sortBy = 19;
   		}
   		else if(request.getParameter("sortby").compareToIgnoreCase("Subtype")==0)
   		{
   			sortBy = 20;
   		}
   		else if(request.getParameter("sortby").compareToIgnoreCase("Grayware")==0)
   		{
   			// Grayware shares code 15 with Virus, and Policy below shares 13 with Scantype. The
   			// resulting sortBy value cannot tell these pairs apart.
   			sortBy = 15;
   		}
   		else if(request.getParameter("sortby").compareToIgnoreCase("Protocol")==0)
   		{
   			sortBy = 23;
   		}
   		else if(request.getParameter("sortby").compareToIgnoreCase("Bot")==0)
   		{
   			sortBy = 25;
   		}
   		else if(request.getParameter("sortby").compareToIgnoreCase("Source")==0)
   		{
   			sortBy = 22;
   		}
   		else if(request.getParameter("sortby").compareToIgnoreCase("Level")==0)
   		{
   			sortBy = 21;
   		}
   		else if(request.getParameter("sortby").compareToIgnoreCase("FilterAction")==0)
   		{
   			sortBy = 24;
   		}
   		else if(request.getParameter("sortby").compareToIgnoreCase("Policy")==0)
   		{
   			sortBy = 13;
   		}
   		else if(request.getParameter("sortby").compareToIgnoreCase("Template")==0)
   		{
   			sortBy = 26;
   		}   		
   		else if(request.getParameter("sortby").compareToIgnoreCase("Content")==0)
   		{
   			sortBy = 27;
   		}
   		
   		
   		
   		// Any logtype other than the two FTP values leaves ftpType as it was, 0 for a new
   		// instance.
   		if(request.getParameter("logtype").compareToIgnoreCase("ftpget")==0)
   		{
   			ftpType = 1;
   		}
   		else if(request.getParameter("logtype").compareToIgnoreCase("ftpput")==0)
   		{
   			ftpType = 2;
   		}
	 }
}
