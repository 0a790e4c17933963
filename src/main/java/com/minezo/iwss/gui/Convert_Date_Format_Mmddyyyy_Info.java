/*
 * Splits a date string in the six-part form "Wed Jan 17 16:34:50 PST 2007", the layout of
 * java.util.Date.toString(). The parts are day, month, day of month, time, zone and year, and each
 * getter returns one of them as text. No value is reformatted, so the month stays a name such as
 * "Jan". main runs one fixed sample and prints each field.
 */
package com.minezo.iwss.gui;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class Convert_Date_Format_Mmddyyyy_Info {
	    
	    String nothing = "";
    	String day_of_week = nothing;
    	String month_of_year = nothing;
		String date_of_year = nothing;
		String time_hhmmss = nothing;
		String time_pst = nothing;
    	String time_year = nothing;
	    
	public Convert_Date_Format_Mmddyyyy_Info (String input_date_str)  throws IOException  {
        
			StringTokenizer token = new StringTokenizer(input_date_str, " ");
			
			// Any other number of space-separated parts leaves all six fields "". For example, a
			// string without the zone has five parts and gives empty results.
			if ( token.countTokens() == 6) {
				day_of_week = token.nextToken() ;
				month_of_year = token.nextToken();
				date_of_year = token.nextToken();
				time_hhmmss = token.nextToken();
				// Holds whatever zone text the input carries, not only "PST".
				time_pst = token.nextToken();
    			time_year = token.nextToken();
			
			}

	}
	
	public String get_day_of_week ()  {
		return day_of_week;
	}
	
	public String get_month_of_year ()  {
		return month_of_year;
	}
	
	public String get_date_of_year ()  {
		return date_of_year;
	}
	
	
	public String get_time_hhmmss ()  {
		return time_hhmmss;
	}
		

	public String get_time_pst ()  {
		return time_pst;
	}
	
	public String get_time_year ()  {
		return time_year;
	}


	
 public static void main(String[] args) throws java.io.IOException, ParserConfigurationException, SAXException {
	        String nothing = "";

            String input_date_str = "Wed Jan 17 16:34:50 PST 2007";
    	    String day_of_week = nothing;
    	    String month_of_year= nothing;
			String date_of_year = nothing;
			String time_hhmmss = nothing;
			String time_pst = nothing;
    		String time_year = nothing;

	        BufferedReader in_userinput = new BufferedReader( new InputStreamReader(System.in) );


			// For the sample this prints Wed, Jan, 17, 16:34:50, PST and 2007 as the six fields.
			Convert_Date_Format_Mmddyyyy_Info convert_date_format_mmddyyy_info = new Convert_Date_Format_Mmddyyyy_Info(input_date_str);


			day_of_week = convert_date_format_mmddyyy_info.get_day_of_week();
            month_of_year = convert_date_format_mmddyyy_info.get_month_of_year();
            date_of_year = convert_date_format_mmddyyy_info.get_date_of_year();
            time_hhmmss = convert_date_format_mmddyyy_info.get_time_hhmmss();
            time_pst = convert_date_format_mmddyyy_info.get_time_pst();
            time_year = convert_date_format_mmddyyy_info.get_time_year();

            System.out.println("day_of_week= " + day_of_week);
            System.out.println("month_of_year= " + month_of_year);
            System.out.println("date_of_year= " + date_of_year);
            System.out.println("time_hhmmss= " + time_hhmmss);
            System.out.println("time_pst= " + time_pst);
            System.out.println("time_year= " + time_year);


	}

}
