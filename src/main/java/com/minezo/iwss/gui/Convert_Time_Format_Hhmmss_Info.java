/*
 * Splits an "hh:mm:ss" string on colons into hour, minute and second strings. The constructor
 * fills the fields once and the getters return them unchanged. main runs it on one fixed sample
 * and prints the three parts.
 */
package com.minezo.iwss.gui;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class Convert_Time_Format_Hhmmss_Info{
    /*
    This is a convertion format for getting the hour,minute,and 
    second from ###00:12:43###.

    The input format is:
    hh:mm:ss

	Resulting fields:

    	<time_hh>
    	<time_mm>
		<time_ss>


*/

    String nothing= "";

    String time_hh= nothing;
    String time_mm= nothing;
    String time_ss= nothing;

    /**
     * Tokens are taken only when the input splits into exactly three colon-separated parts.
     * Otherwise, e.g. "16:34" or "1:2:3:4", all three fields stay empty. Parts stay text, so
     * "7:5:9" yields "7", "5", "9" with no padding or range check. StringTokenizer skips empty
     * tokens, so "16::34:50" still counts three and maps to "16", "34", "50".
     */
    public Convert_Time_Format_Hhmmss_Info(String input_date_str)  throws IOException {
		StringTokenizer token= new StringTokenizer(input_date_str,":");
		if(token.countTokens()==3){
			time_hh= token.nextToken();
			time_mm= token.nextToken();
			time_ss= token.nextToken();
		}
    } 
	
	public String get_time_hh(){
		return time_hh;
	}
    public String get_time_mm(){
		return time_mm;
	}
    public String get_time_ss(){
		return time_ss;
	}
    

    public static void main(String[] args) throws IOException,
				    ParserConfigurationException,
				    SAXException  {
		String nothing= "";

		// With this sample the run prints time_hh= 16, time_mm= 34 and time_ss= 50.
		String input_time_str="16:34:50";


		String time_hh= nothing;
		String time_mm= nothing;
		String time_ss= nothing;

		BufferedReader br =new BufferedReader (new InputStreamReader(System.in));

		Convert_Time_Format_Hhmmss_Info convert_time_format_mmddyyy_info= new Convert_Time_Format_Hhmmss_Info(input_time_str);


		time_hh=convert_time_format_mmddyyy_info.get_time_hh();
		time_mm=convert_time_format_mmddyyy_info.get_time_mm();
		time_ss=convert_time_format_mmddyyy_info.get_time_ss();

		System.out.println("time_hh= "+ time_hh);
		System.out.println("time_mm= "+ time_mm);
		System.out.println("time_ss= "+ time_ss);


    }/*main*/
}/*Convert_Time_Format_Hhmmss_Info*/
