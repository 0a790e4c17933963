/*
 * Reads a tab-separated audit log, keeps the records whose user appears in a caller-supplied map
 * and whose timestamp falls in a chosen period, and exposes them newest first. All the work
 * happens in the constructor. It reads each line, turns the date column into a Calendar and a
 * display string, builds a sortable string key, and files each matching record in
 * date_user_audit_log_treemap under that key. After the file is read, the collected keys are
 * sorted in reverse and replayed into a map numbered from 1. That map then replaces the contents
 * of date_user_audit_log_treemap when sortby is User or Date. Getters hand back the resulting maps
 * and a status flag, and main drives one sample run from fixed arguments.
 */
package com.minezo.iwss.gui;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Results are instance fields filled once by the constructor; no method rereads the file, so each
 * query needs a new instance.
 */
public class Read_Audit_Log_Sort_Date_User_Info {

	/**
	 * Integer-keyed result for sortby User: entries numbered from 1 in descending user-then-time
	 * key order.
	 */
	TreeMap descending_user_date_audit_log_treemap = new TreeMap();
	String descending_key_user_audit_log_treemap = null;
	Set descending_set_user_audit_log_treemap = null;
	Iterator descending_iterator_user_audit_log_treemap = null;
	Map.Entry descending_mapentry_user_audit_log_treemap = null;

	String key_user_audit_log_treemap = null;
	/**
	 * Records that passed both the user and the period filters, keyed by the per-line string key.
	 * After the constructor it holds the numbered descending order for User or Date, or string
	 * keys in ascending order for any other sortby.
	 */
	TreeMap date_user_audit_log_treemap = new TreeMap();
	String key_date_audit_log_treemap = null;
	
	/**
	 * Integer-keyed result for any sortby other than User, numbered from 1 starting at the
	 * greatest time key.
	 */
	TreeMap descending_date_user_audit_log_treemap = new TreeMap();
	String descending_key_date_audit_log_treemap = null;
	Set descending_set_date_audit_log_treemap = null;
	Iterator descending_iterator_date_audit_log_treemap = null;
	Map.Entry descending_mapentry_date_audit_log_treemap = null;
	
	long key_date_audit_log_treemap_millisec = 0;

	/**
	 * 1 when the input file exists and was read, 0 otherwise; on 0 every result map stays empty.
	 */
	int read_audit_log_status = 0;
	Calendar today_date = null;
	/**
	 * Today's date as MM/dd/yyyy text, set only for the fixed/today period and compared as a
	 * string against each record's date.
	 */
	String today_date_mm_dd_yyyy = null;

	Calendar start_date = null;
	Calendar end_date = null;

	/**
	 * Cutoffs for the 7- and 30-day periods. Each is null unless its dateop was chosen, and each
	 * is only read under that same dateop.
	 */
	Calendar last7_day_date = null;
	Calendar last30_day_date = null;
	Calendar auditlog_date = null;
	String auditlog_date_mm_dd_yyyy = null;
	Calendar audit_log_date = Calendar.getInstance();
	
	/**
	 * Holds the key of every parsed line when sortby is not User, whether or not the record passed
	 * the filters; keys with no stored record are skipped when the descending map is built.
	 */
	ArrayList arraylist = new ArrayList();
	Iterator arraylist_iterator = null;
	String sort_descending_key = null;


	Audit_Log_Rec audit_log_rec_info = null;

	/**
	 * Same as arraylist, but filled only when sortby is User and holding the user-prefixed keys.
	 */
	ArrayList arraylist_user = new ArrayList();
	Iterator arraylist_user_iterator = null;
	String sort_user_descending_key = null;
	
	/**
	 * Pattern used by formatDateTime; lenient parsing also accepts single-digit months and days
	 * such as 3/5/2007.
	 */
	String date_format = "MM/dd/yyyy HH:mm:ss";

	/**
	 * Reads, filters and sorts in one pass. time_type is fixed or range; dateop is today, 7, 30 or
	 * all for fixed. The s and e strings are numeric start and end parts with months counted from
	 * 1. user_treemap keys are matched case-insensitively against the log's user column.
	 */
	public Read_Audit_Log_Sort_Date_User_Info(String input_audio_log, String time_type, String dateop, String smonth, String sday, String syear,
			String shour, String emonth, String eday, String eyear, String ehour, String sortby, TreeMap user_treemap )throws IOException {
		String nothing = "", counter_str = nothing;
		int counter = 0;
		String month_str = nothing, date_of_year = nothing, time_hhmmss = nothing,
			   day_of_week = nothing, month_of_year = nothing, time_hh = nothing,
			   time_mm = nothing, time_ss = nothing, time_pst = nothing,
			   time_year = nothing, date_mmddyyyy_str = nothing, user_name = nothing,
			   action_name = nothing;
		Set set_user_treemap = null;
		Iterator iterator_user_treemap = null;
		Map.Entry mapentry_user_treemap = null;

		int syear_index = 0, smonth_index = 0, sday_index = 0, shour_index = 0,
	        eyear_index = 0, emonth_index = 0, eday_index = 0, ehour_index = 0,
	        year_index = 0, month_index = 0, day_index = 0, hour_index = 0,
	        min_index = 0, sec_index = 0;

		//Check if input parameters are defined
		if (input_audio_log == null) input_audio_log = nothing;
		if (time_type == null) time_type = nothing;
		if (dateop == null) dateop = nothing;
		if (smonth == null) smonth = nothing;
		if (sday == null) sday = nothing;
		if (syear == null) syear = nothing;
		if (shour == null) shour = nothing;
		if (emonth == null) emonth = nothing;
		if (eday == null) eday = nothing;
		if (eyear == null) eyear = nothing;
		if (ehour == null) ehour = nothing;
		if (sortby == null) sortby = nothing;
		if (input_audio_log == null) input_audio_log = nothing;

		arraylist_user.clear();
		arraylist.clear();

		// formatter gives day-only text for the today comparison and logging; formatter1 adds
		// hours and minutes for the range logging.
		SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
		SimpleDateFormat formatter1 = new SimpleDateFormat("MM/dd/yyyy HH:mm");
		//===============Read the audit log
		File data = new File(input_audio_log);
		// A missing file skips all processing and leaves the status at 0 without throwing; a file
		// that exists but cannot be opened still throws from FileReader.
		if (data.exists() == true) {
			//if exist input_audio_log
			System.out.println("input_audio_log is existed");
			read_audit_log_status = 1; //input_audio_log exists
			BufferedReader in = new BufferedReader(new FileReader(data));
			String line = in.readLine();

			//Calculate the today_date, last7_day_date, and last30_day_date
			if (time_type.equalsIgnoreCase("fixed") == true) {
				if (dateop.equalsIgnoreCase("today") == true) {
					today_date = Calendar.getInstance();
					today_date_mm_dd_yyyy = formatter.format(today_date.getTime());
					System.out.println("today_date: " + today_date_mm_dd_yyyy);
				}
				if (dateop.equalsIgnoreCase("7") == true) {
					last7_day_date = Calendar.getInstance();
					last7_day_date.add(Calendar.DAY_OF_YEAR, -7);
					System.out.println("last7_day_date: " + formatter.format(last7_day_date.getTime()));
				}
				if (dateop.equalsIgnoreCase("30") == true) {
					last30_day_date = Calendar.getInstance();
					last30_day_date.add(Calendar.DAY_OF_YEAR, -30);
					System.out.println("last30_day_date: " + formatter.format(last30_day_date.getTime()));
				}
			}
			// counter is the 1-based physical line number, counting skipped lines too, and becomes
			// the tie-breaking suffix of each key.
			while (line != null) {
				counter++;
				counter_str = Integer.toString(counter);
				StringTokenizer token = new StringTokenizer(line, "\t");
				//note that line is a record: date, user and action separated by tabs

				if (token.countTokens() == 3) {
					String date_str = token.nextToken();

					// The date column is split into parts that are read through the getters; the
					// month comes back as a three-letter abbreviation.
					Convert_Date_Format_Mmddyyyy_Info convert_date_format_mmddyyy_info = new Convert_Date_Format_Mmddyyyy_Info(date_str);
					day_of_week = convert_date_format_mmddyyy_info.get_day_of_week();
					month_of_year = convert_date_format_mmddyyy_info.get_month_of_year();
					// Maps the abbreviation to its 1-based number as text. An unrecognized value
					// keeps month_str from the previous line, or leaves it empty on the first
					// line, in which case Integer.parseInt below throws NumberFormatException.
					if (month_of_year.equalsIgnoreCase("Jan") == true) month_str = "1";
					if (month_of_year.equalsIgnoreCase("Feb") == true) month_str = "2";
					if (month_of_year.equalsIgnoreCase("Mar") == true) month_str = "3";
					if (month_of_year.equalsIgnoreCase("Apr") == true) month_str = "4";
					if (month_of_year.equalsIgnoreCase("May") == true) month_str = "5";
					if (month_of_year.equalsIgnoreCase("Jun") == true) month_str = "6";
					if (month_of_year.equalsIgnoreCase("Jul") == true) month_str = "7";
					if (month_of_year.equalsIgnoreCase("Aug") == true) month_str = "8";
					if (month_of_year.equalsIgnoreCase("Sep") == true) month_str = "9";
					if (month_of_year.equalsIgnoreCase("Oct") == true) month_str = "10";
					if (month_of_year.equalsIgnoreCase("Nov") == true) month_str = "11";
					if (month_of_year.equalsIgnoreCase("Dec") == true) month_str = "12";
					date_of_year = convert_date_format_mmddyyy_info.get_date_of_year();
					time_hhmmss = convert_date_format_mmddyyy_info.get_time_hhmmss();
					// Splits the hh:mm:ss part into hour, minute and second text for the Calendar
					// fields.
					Convert_Time_Format_Hhmmss_Info convert_time_format_mmddyyy_info = new Convert_Time_Format_Hhmmss_Info(time_hhmmss);
					time_hh = convert_time_format_mmddyyy_info.get_time_hh();
				    time_mm = convert_time_format_mmddyyy_info.get_time_mm();
					time_ss = convert_time_format_mmddyyy_info.get_time_ss();
					time_pst = convert_date_format_mmddyyy_info.get_time_pst();
					time_year = convert_date_format_mmddyyy_info.get_time_year();
					// Display string stored in each record; formatDateTime falls back to the raw
					// joined text if parsing fails.
					date_mmddyyyy_str = (formatDateTime(month_str, date_of_year, time_year, time_hhmmss));
					// The remaining two tokens are the user and the action, in that order.
					user_name = token.nextToken();
					action_name = token.nextToken();
					
					// Create a calendar object and set to the audit log
					auditlog_date = Calendar.getInstance();
					
				    // Any non-numeric part throws NumberFormatException out of the constructor.
				    year_index = Integer.parseInt(time_year);
				    // Calendar months are zero-based, so Mar gives 3 from the lookup above and is
				    // stored here as 2.
				    month_index = (Integer.parseInt(month_str) - 1);
				    day_index = Integer.parseInt(date_of_year);	
					hour_index = Integer.parseInt(time_hh);
					min_index = Integer.parseInt(time_mm);
					sec_index = Integer.parseInt(time_ss);				
																	    
			    	auditlog_date.set(year_index, month_index, day_index, hour_index, min_index, sec_index);

				    //The line number is appended so that records with the same time keep unique keys
				    if (sortby.equalsIgnoreCase("User") == true) {
						key_date_audit_log_treemap_millisec = auditlog_date.getTimeInMillis();
					    key_date_audit_log_treemap = user_name + ":" + String.valueOf(key_date_audit_log_treemap_millisec) + counter_str;
					    arraylist_user.add(key_date_audit_log_treemap);
				    } else {
						key_date_audit_log_treemap_millisec = auditlog_date.getTimeInMillis();
						key_date_audit_log_treemap = String.valueOf(key_date_audit_log_treemap_millisec) + counter_str;
				    	arraylist.add(key_date_audit_log_treemap);
				    }

					//Check audit log date against the selected period
					if ((time_type.equalsIgnoreCase("fixed") == true) && (dateop.equalsIgnoreCase("today") == true)){
						auditlog_date_mm_dd_yyyy = formatter.format(auditlog_date.getTime());
						System.out.println("today_date_mm_dd_yyyy: " + today_date_mm_dd_yyyy);
						System.out.println("auditlog_date_mm_dd_yyyy: " + auditlog_date_mm_dd_yyyy);
						if (auditlog_date_mm_dd_yyyy.equals(today_date_mm_dd_yyyy) == true) {
							// Each filter branch scans every entry of user_treemap and stores the
							// record when a key equals the log user, ignoring case. The entry
							// value plays no part, and repeated matches overwrite the same key
							// with an equal record.
							set_user_treemap = user_treemap.entrySet();
							iterator_user_treemap = set_user_treemap.iterator();
							while( iterator_user_treemap.hasNext() ) {
								mapentry_user_treemap = (Map.Entry) iterator_user_treemap.next();
								String key_user_treemap = (String) mapentry_user_treemap.getKey();
								String selected_user_name = (String) mapentry_user_treemap.getValue();
								if (key_user_treemap.equalsIgnoreCase(user_name) == true) {
									date_user_audit_log_treemap.put(key_date_audit_log_treemap, new Audit_Log_Rec(user_name, date_mmddyyyy_str, action_name));
								}
							}//while
						}
					}
					System.out.println("time_type=" + time_type);
					System.out.println("dateop=" + dateop);

					if ((time_type.equalsIgnoreCase("fixed") == true) && (dateop.equalsIgnoreCase("7") == true)) {
						// The record must be strictly after the 7-day cutoff computed before the
						// loop.
						if (auditlog_date.compareTo(last7_day_date)>0) {
							set_user_treemap = user_treemap.entrySet();
							iterator_user_treemap = set_user_treemap.iterator();
							while( iterator_user_treemap.hasNext() ) {
								mapentry_user_treemap = (Map.Entry) iterator_user_treemap.next();
								String key_user_treemap = (String) mapentry_user_treemap.getKey();
								String selected_user_name = (String) mapentry_user_treemap.getValue();
								if (key_user_treemap.equalsIgnoreCase(user_name) == true) {
									date_user_audit_log_treemap.put(key_date_audit_log_treemap, new Audit_Log_Rec(user_name, date_mmddyyyy_str, action_name));
								}
							}//while
						}
					}

					if ((time_type.equalsIgnoreCase("fixed") == true) && (dateop.equalsIgnoreCase("30") == true)){
						System.out.println("last30_day_date: " + formatter.format(last30_day_date.getTime()));
						System.out.println("auditlog_date: " + formatter.format(auditlog_date.getTime()));
						// Same strict test against the 30-day cutoff.
						if (auditlog_date.compareTo(last30_day_date)>0) {
							set_user_treemap = user_treemap.entrySet();
							iterator_user_treemap = set_user_treemap.iterator();
							while( iterator_user_treemap.hasNext() ) {
								mapentry_user_treemap = (Map.Entry) iterator_user_treemap.next();
								String key_user_treemap = (String) mapentry_user_treemap.getKey();
								String selected_user_name = (String) mapentry_user_treemap.getValue();
								if (key_user_treemap.equalsIgnoreCase(user_name) == true) {
									date_user_audit_log_treemap.put(key_date_audit_log_treemap, new Audit_Log_Rec(user_name, date_mmddyyyy_str, action_name));
								}
							}//while
						}
					}
					System.out.println("time_type=" + time_type);

					// range is checked independently of dateop, so with time_type range every
					// dateop value behaves the same.
					if (time_type.equalsIgnoreCase("range") == true) {
						// Start and end are rebuilt from the same strings for every record, both
						// with minute 0; for example, ehour 0 ends the range at midnight at the
						// start of eday.
						start_date = Calendar.getInstance();
						end_date = Calendar.getInstance();

						// Empty or non-numeric bounds throw NumberFormatException on the first
						// three-field line. A month of 0 becomes index -1, which a lenient
						// Calendar rolls back to December of the previous year.
						syear_index = Integer.parseInt(syear);
						smonth_index = (Integer.parseInt(smonth) - 1);
						sday_index = Integer.parseInt(sday);
						shour_index = Integer.parseInt(shour);
						eyear_index = Integer.parseInt(eyear);
						emonth_index = (Integer.parseInt(emonth) - 1);
						eday_index = Integer.parseInt(eday);
						ehour_index = Integer.parseInt(ehour);
						
				    	start_date.set(syear_index, smonth_index, sday_index, shour_index, 0);
				    	end_date.set(eyear_index, emonth_index, eday_index, ehour_index, 0);
				    	System.out.println("start_date: " + formatter1.format(start_date.getTime()));
						System.out.println("end_date: " + formatter1.format(end_date.getTime()));
						System.out.println("auditlog_date: " + formatter1.format(auditlog_date.getTime()));

						// Both bounds are inclusive.
						if ((auditlog_date.compareTo(start_date)>=0) && (auditlog_date.compareTo(end_date)<=0)) {
							set_user_treemap = user_treemap.entrySet();
							iterator_user_treemap = set_user_treemap.iterator();
							while( iterator_user_treemap.hasNext() ) {
								mapentry_user_treemap = (Map.Entry) iterator_user_treemap.next();
								String key_user_treemap = (String) mapentry_user_treemap.getKey();
								String selected_user_name = (String) mapentry_user_treemap.getValue();
								if (key_user_treemap.equalsIgnoreCase(user_name) == true) {
									date_user_audit_log_treemap.put(key_date_audit_log_treemap, new Audit_Log_Rec(user_name, date_mmddyyyy_str, action_name));
								}
							}//while
						}
					}//if

					// all applies only the user filter, with no date test.
					if ((time_type.equalsIgnoreCase("fixed") == true) && (dateop.equalsIgnoreCase("all") == true)) {
						set_user_treemap = user_treemap.entrySet();
						iterator_user_treemap = set_user_treemap.iterator();
						while( iterator_user_treemap.hasNext() ) {
							mapentry_user_treemap = (Map.Entry) iterator_user_treemap.next();
							String key_user_treemap = (String) mapentry_user_treemap.getKey();
							String selected_user_name = (String) mapentry_user_treemap.getValue();
							if (key_user_treemap.equalsIgnoreCase(user_name) == true) {
								date_user_audit_log_treemap.put(key_date_audit_log_treemap, new Audit_Log_Rec(user_name, date_mmddyyyy_str, action_name));
							}
						}//while
					}
				}
				line = in.readLine();
			}//while(line != null)
			in.close();

//=======================Reverse Order for user===========================
			Collections.sort(arraylist_user, Collections.reverseOrder());
			arraylist_user_iterator = arraylist_user.iterator();
			int descending_user_date_audit_log_treemap_size = date_user_audit_log_treemap.size();
			// Numbering starts at 1 and advances only for keys found in the filtered map, so the
			// numbers have no gaps.
			int key_user_index = 1;
			while(arraylist_user_iterator.hasNext()) {
				sort_user_descending_key = (String) arraylist_user_iterator.next();
				//build descending order of date_user_audit_log_treemap from the sorted keys
				audit_log_rec_info = (Audit_Log_Rec)date_user_audit_log_treemap.get(sort_user_descending_key);
				if (audit_log_rec_info != null) {
					date_mmddyyyy_str = audit_log_rec_info.get_date_str();
					user_name = audit_log_rec_info.get_user_name();
					action_name = audit_log_rec_info.get_action_name();
					// The int key autoboxes to Integer, so this TreeMap iterates 1, 2, 3 in the
					// sorted descending order; a new record with the same three fields is stored.
					descending_user_date_audit_log_treemap.put(key_user_index, new Audit_Log_Rec(user_name, date_mmddyyyy_str, action_name));
					key_user_index = key_user_index + 1;
				}
			}

//=======================Reverse Order for date===========================
			Collections.sort(arraylist, Collections.reverseOrder());
			arraylist_iterator = arraylist.iterator();
			descending_user_date_audit_log_treemap_size = date_user_audit_log_treemap.size();
			int key_index = 1;
			while(arraylist_iterator.hasNext()) {
				sort_descending_key = (String) arraylist_iterator.next();
				//build descending order of date_user_audit_log_treemap from the sorted keys
				audit_log_rec_info = (Audit_Log_Rec)date_user_audit_log_treemap.get(sort_descending_key);
				if (audit_log_rec_info != null) {
					date_mmddyyyy_str = audit_log_rec_info.get_date_str();
					user_name = audit_log_rec_info.get_user_name();
					action_name = audit_log_rec_info.get_action_name();
					descending_date_user_audit_log_treemap.put(key_index, new Audit_Log_Rec(user_name, date_mmddyyyy_str, action_name));
					key_index = key_index + 1;
				}
			}

			
			// Replaces the string-keyed map with the numbered one, so callers of
			// get_date_user_audit_log_treemap see Integer keys. With any sortby other than User or
			// Date, the string-keyed map is left in ascending key order.
			if (sortby.equalsIgnoreCase("User") == true) {
				date_user_audit_log_treemap.clear();
				date_user_audit_log_treemap.putAll(descending_user_date_audit_log_treemap);
			}	
			
			if (sortby.equalsIgnoreCase("Date") == true) {
				date_user_audit_log_treemap.clear();
				date_user_audit_log_treemap.putAll(descending_date_user_audit_log_treemap);
			}				
		} else {
			// Missing file: status 0, empty maps, no exception.
			System.out.println("input_audio_log is not existed");
			read_audit_log_status = 0; //input_audio_log does not exist
		}//else

    }//end of Read_Audit_Log_Sort_Date_User_Info



    /**
     * Joins the parts into month/day/year time text; for example, 3, 15, 2007 and 10:20:30 give
     * 3/15/2007 10:20:30. The text is parsed with date_format and the epoch seconds go to
     * ResourceInfo.GetICUTime, whose text is returned. On any exception it logs and returns the
     * joined text unchanged.
     */
    private String formatDateTime(String month_str, String date_of_year, String time_year, String time_hhmmss)
    {
    	String date_mmddyyyy_str = month_str + "/" + date_of_year + "/" + time_year +" " + time_hhmmss;
    	try {
    		SimpleDateFormat sdf = new SimpleDateFormat(date_format);
			Date d = sdf.parse(date_mmddyyyy_str);
			// getTime is in milliseconds; dividing by 1000 keeps whole seconds.
			return ResourceInfo.GetICUTime(d.getTime()/1000);
		} catch (Exception e) {
			System.out.println("parse date failed: " + date_mmddyyyy_str);
		}
		return date_mmddyyyy_str;
    }


    /**
     * Each getter returns the field object itself, so a caller that changes a map changes this
     * instance's results.
     */
    public TreeMap get_descending_user_date_audit_log_treemap() {
        return descending_user_date_audit_log_treemap;
    }

    public TreeMap get_descending_date_user_audit_log_treemap() {
        return descending_date_user_audit_log_treemap;
    }
    
    public TreeMap get_date_user_audit_log_treemap() {
        return date_user_audit_log_treemap;
    }
    public ArrayList get_arraylist() {
        return arraylist;
    }
    /**
     * 1 if the log file existed, else 0.
     */
    public int get_read_audit_log_status() {
        return read_audit_log_status;
    }
    /**
     * Sample run: filters the log file in the working directory for three users over a date range,
     * sorted by user, and prints the result twice.
     */
    public static void main(String[] args) throws IOException, ParserConfigurationException, SAXException {
		String nothing = "";
		int counter = 0, day_of_month = 0, size_int = 0;
		ArrayList arraylist = new ArrayList();
		Iterator arraylist_iterator = null;
		String sort_descending_key = null;

		Audit_Log_Rec audit_log_rec_info = null;
		String date_mmddyyyy_str = nothing;
		TreeMap user_treemap = new TreeMap();
		Set set_user_treemap = null;
		Iterator iterator_user_treemap = null;
		Map.Entry mapentry_user_treemap = null;

		int read_audit_log_status = 0;
		BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
		TreeMap date_user_audit_log_treemap = new TreeMap();
		String key_date_audit_log_treemap = null;

		TreeMap descending_date_user_audit_log_treemap = new TreeMap();
		int descending_key_date_audit_log_treemap = 0;
		Set descending_set_date_audit_log_treemap = null;
		Iterator descending_iterator_date_audit_log_treemap = null;
		Map.Entry descending_mapentry_date_audit_log_treemap = null;

		TreeMap descending_user_date_audit_log_treemap = new TreeMap();
		String descending_key_user_audit_log_treemap = null;
		Set descending_set_user_audit_log_treemap = null;
		Iterator descending_iterator_user_audit_log_treemap = null;
		Map.Entry descending_mapentry_user_audit_log_treemap = null;

		String key_user_audit_log_treemap = null;
		String user_name = nothing, date_str = nothing, action_name = nothing;

		Set set_date_audit_log_treemap = null;
		Iterator iterator_date_audit_log_treemap = null;
		Map.Entry mapentry_date_audit_log_treemap = null;
		
		String WorkPath = null;
		String input_audit_log = "";

		// smonth 0 becomes month index -1, so the lenient start rolls to December 1, 2005 00:00.
		// The end is May 1, 2007 00:00, since emonth 5 gives index 4. dateop all is not consulted
		// because time_type is range.
		String time_type = "range",
			   dateop = "all",
			   smonth = "0",
			   sday = "1",
			   syear = "2006",
			   shour = "0",
			   emonth = "5",
			   eday = "1",
			   eyear = "2007",
			   ehour = "0",
			   sortby = "User";

		// Each name is both key and value; only the keys are compared with the log's user column.
		String[] user_list = {"admin", "sampleuser", "test"};
		input_audit_log = "test3_audit.trail.log";
		size_int = user_list.length;
		for(int i = 0; i < size_int; i++) {
			user_treemap.put(user_list[i], user_list[i]);
		}
		Read_Audit_Log_Sort_Date_User_Info read_audio_log_sort_date_user_info = new Read_Audit_Log_Sort_Date_User_Info(input_audit_log, time_type, dateop, smonth, sday, syear,
				shour, emonth, eday, eyear, ehour, sortby, user_treemap);
		read_audit_log_status = read_audio_log_sort_date_user_info.get_read_audit_log_status();
		// With sortby User this map already holds Integer keys from 1 in descending user-then-time
		// order.
		date_user_audit_log_treemap = read_audio_log_sort_date_user_info.get_date_user_audit_log_treemap();
		set_date_audit_log_treemap = date_user_audit_log_treemap.entrySet();
		iterator_date_audit_log_treemap = set_date_audit_log_treemap.iterator();
		while( iterator_date_audit_log_treemap.hasNext() ) {
			mapentry_date_audit_log_treemap = (Map.Entry) iterator_date_audit_log_treemap.next();
			audit_log_rec_info = (Audit_Log_Rec)mapentry_date_audit_log_treemap.getValue();
			if (audit_log_rec_info != null) {
				date_str = audit_log_rec_info.get_date_str();
				user_name = audit_log_rec_info.get_user_name();
				action_name = audit_log_rec_info.get_action_name();

				System.out.print(key_date_audit_log_treemap + "-");
				System.out.print(":" + user_name);
				System.out.print(":" + date_str);
				System.out.println(":" + action_name);
			}
		}
		System.out.println("Descending order");


		int descending_user_date_audit_log_treemap_size = 0;
		int key_user_index = 0;
		// Reads the same map again through get_date_user_audit_log_treemap, so this loop prints
		// the same entries in the same order.
		descending_date_user_audit_log_treemap = read_audio_log_sort_date_user_info.get_date_user_audit_log_treemap();
		descending_set_date_audit_log_treemap = descending_date_user_audit_log_treemap.entrySet();
		descending_iterator_date_audit_log_treemap = descending_set_date_audit_log_treemap.iterator();
		while( descending_iterator_date_audit_log_treemap.hasNext() ) {
			descending_mapentry_date_audit_log_treemap = (Map.Entry) descending_iterator_date_audit_log_treemap.next();
			audit_log_rec_info = (Audit_Log_Rec) descending_mapentry_date_audit_log_treemap.getValue();
			if (audit_log_rec_info != null) {
				date_str = audit_log_rec_info.get_date_str();
				user_name = audit_log_rec_info.get_user_name();
				action_name = audit_log_rec_info.get_action_name();

				System.out.print(key_date_audit_log_treemap + "-");
				System.out.print(":" + user_name);
				System.out.print(":" + date_str);
				System.out.println(":" + action_name);
			}
		}
	}
}//end of Read_Audit_Log_Sort_Date_User_Info
