/*
 * Converts a "yyyy-mm-dd hh:mm:ss" string into "mm/dd/yy hh:mm:ss" followed by AM or PM, and keeps
 * the parts in fields read by getters. The constructor splits on a space, then splits the date on
 * "-" and the time on ":". It fills only the parts whose split gave the expected count. main
 * converts one fixed sample and prints the result.
 */
package com.minezo.iwss.gui;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class Convert_Date_Format_Mmddyy_Ampm_Info {
	    
	    String nothing = "";
    	String year = nothing;
    	String month_of_year = nothing;
		String date_of_year = nothing;
		String time_hhmmss = nothing;
		String time_hhmmss_ampm = nothing;
    	String date_str = nothing;
		String time_hh = nothing;
		String time_mm = nothing;
		String time_ss = nothing;
		String date_hhmmss_ampm = nothing;
		/**
		 * Stays 0 when the hour is missing or not a number, which selects "AM".
		 */
		int hour_index = 0;

	    String year_yy = nothing;
	    
	public Convert_Date_Format_Mmddyy_Ampm_Info (String input_date_str)  throws IOException  {
        
			StringTokenizer token = new StringTokenizer(input_date_str, " ");
			
			// Input without exactly two space-separated parts leaves every part "", and the result
			// is "// AM". The empty hour fails parseInt and is logged, so hour_index stays 0.
			if ( token.countTokens() == 2) {
				date_str = token.nextToken() ;
				time_hhmmss = token.nextToken();
							
			}

			StringTokenizer token1 = new StringTokenizer(date_str, "-");
			
			if ( token1.countTokens() == 3) {
				year = token1.nextToken();
				month_of_year = token1.nextToken();
				date_of_year = token1.nextToken();
			}
			
			StringTokenizer token2 = new StringTokenizer(time_hhmmss, ":");
			
			if ( token2.countTokens() == 3) {
				time_hh = token2.nextToken();
				time_mm = token2.nextToken();
				time_ss = token2.nextToken();
			}


         //year_yy
         if ( year != null && year.length() >= 4 ) {
                      // "2007" becomes "07". A year shorter than four characters leaves year_yy
                      // "".
                      year_yy = year.substring(2 ,4 );
		}

		//hour_index
		if ( time_hh != null ) {
		try {
           hour_index = Integer.parseInt(time_hh);
        } catch (NumberFormatException ex) {
           System.out.println("Number conversion error:" + ex);
        }
	}
           //Date
           StringBuffer date_stringbuffer = new StringBuffer();

	    date_stringbuffer.append(month_of_year);
		date_stringbuffer.append("/");  
		date_stringbuffer.append(date_of_year);
		date_stringbuffer.append("/");  		
		date_stringbuffer.append(year_yy);	    
        date_stringbuffer.append(" ");
        // The time keeps its 24-hour form; only the suffix marks the half of the day.
        date_stringbuffer.append(time_hhmmss);
        date_stringbuffer.append(" ");
        	// Hours 12 and later give PM, and 00 to 11 give AM. Example: "2007-04-02 13:58:34"
        	// gives "04/02/07 13:58:34 PM".
        	if ( hour_index >= 12) {
        	   date_stringbuffer.append("PM");
        	} else {
        	   date_stringbuffer.append("AM");
        	}
        	date_hhmmss_ampm= date_stringbuffer.toString();
        	
	}



	public String get_date_hhmmss_ampm ()  {
		return date_hhmmss_ampm;
	}

	
	public String get_year ()  {
		return year;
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
	
		public String get_time_hhmmss_ampm ()  {
		return time_hhmmss_ampm;
	}
	
	
 public static void main(String[] args) throws java.io.IOException, ParserConfigurationException, SAXException {
	        String nothing = "";

            String input_date_str = "2007-04-02 13:58:34";


    	    String month_of_year= nothing;
			String date_of_year = nothing;
			String time_hhmmss = nothing;
            String date_yymmss_ampm = nothing;



	        BufferedReader in_userinput = new BufferedReader( new InputStreamReader(System.in) );


			Convert_Date_Format_Mmddyy_Ampm_Info convert_date_format_mmddyy_ampm_info = new Convert_Date_Format_Mmddyy_Ampm_Info(input_date_str);

			date_yymmss_ampm = convert_date_format_mmddyy_ampm_info.get_date_hhmmss_ampm();

	        System.out.println("date_yymmss_ampm= " + date_yymmss_ampm);

	}

}
