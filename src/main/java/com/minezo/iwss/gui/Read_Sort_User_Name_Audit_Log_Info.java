/*
 * Loads a tab-separated audit log into a TreeMap keyed by user name, so entries come out in
 * ascending user-name order and each user keeps only their last line. The constructor does all the
 * work. Afterwards the getters report the map, whether the log existed (1) or not (0), and whether
 * a missing log was created as an empty file. main is a console driver that loads a fixed file
 * name and prints each user name in sorted order.
 */
package com.minezo.iwss.gui;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class Read_Sort_User_Name_Audit_Log_Info {
	  /**
	   * String keys use natural ordering, which is case-sensitive: uppercase letters sort before
	   * lowercase ones, so "Zx" comes before "ab".
	   */
	  TreeMap user_name_audit_log_treemap = new TreeMap();
	  String  key_user_name_audit_log_treemap = null;
	  /**
	   * 1 after reading an existing log, 0 when the log was missing.
	   */
	  int read_audit_log_status = 0;
	  boolean file_created_status = false;
	  public Read_Sort_User_Name_Audit_Log_Info(String input_audit_log)throws IOException {
		  String date_str = null;
		  String user_name = null;
		  String action_name = null;
		 
	      File data = new File(input_audit_log);
	      if ( data.exists() ) {	 
	    	System.out.println("input_audio_log is existed");
	    	read_audit_log_status = 1;
		    BufferedReader in = new BufferedReader(new FileReader(data));
			String line = in.readLine();
			while (line != null) {
			    // Consecutive tabs count as one separator, so an empty field is dropped rather
			    // than kept. A line is stored only when exactly three tokens remain, read in date,
			    // user, action order.
			    StringTokenizer token = new StringTokenizer(line,"\t");   
			    if (token.countTokens()==3) {
			    	date_str = token.nextToken();
			    	user_name = token.nextToken();
			    	action_name = token.nextToken();
			    	// Keying by user alone means a later line for the same user replaces the
			    	// earlier one; lines for user "u" at 09:00 and then 10:00 leave only the 10:00
			    	// record.
			    	key_user_name_audit_log_treemap = user_name;
			    	// Audit_Log_Rec takes user, date, action, which is not the file's column
			    	// order.
			    	user_name_audit_log_treemap.put(key_user_name_audit_log_treemap,new Audit_Log_Rec(user_name,date_str,action_name));		     
			  }  
			  line = in.readLine();
			 }
			 in.close();
	      }
	      else {
	    	 System.out.println("input_audio_log is not existed");
	    	 read_audit_log_status = 0;
	    	 // createNewFile makes an empty file and returns false if the file appeared in the
	    	 // meantime. It throws IOException when the parent directory does not exist. The map
	    	 // stays empty on this path.
	    	 file_created_status = data.createNewFile();
	    	 System.out.println("file_created_status="+file_created_status);
	    	 return;
	      }
   }
	  
	public TreeMap get_user_name_audit_log_treemap() {
	        return this.user_name_audit_log_treemap;	
	}
	 
	public int get_read_audit_log_status() {
		return this.read_audit_log_status;
	}

	public boolean get_file_created_status() {
		return this.file_created_status;
	}
	 
    public static void main (String []args) throws IOException,ParserConfigurationException,SAXException 
    {
    String nothing = "";
    BufferedReader term = new BufferedReader(new InputStreamReader(System.in));
    TreeMap user_name_audit_log_treemap = new TreeMap();
    String key_user_name_audit_log_treemap = null;
    int read_audit_log_status = 0;
    String user_name = nothing;
    String date_str = nothing;
    String action_name = nothing;
    Set set_user_name_audit_log_treemap = null;
    Iterator iterator_user_name_audit_log_treemap = null;
    Map.Entry mapentry_user_name_audit_log_treemap = null;
    String WorkPath = null;
	String location_file_dsc = null;
	String selected_category_name = nothing;
	Audit_Log_Rec audit_log_rec_info = null;
	boolean file_created_status = false;
	String input_audit_log = "test_audit.trail.log";
	Read_Sort_User_Name_Audit_Log_Info read_audit_log_info=new Read_Sort_User_Name_Audit_Log_Info(input_audit_log);
	read_audit_log_status = read_audit_log_info.get_read_audit_log_status();
	file_created_status   = read_audit_log_info.get_file_created_status();
	System.out.println("file_created_status="+file_created_status);
	System.out.println("read_audit_log_status="+read_audit_log_status);
	
	user_name_audit_log_treemap = read_audit_log_info.get_user_name_audit_log_treemap();
	//getting a Set of Key-value pairs
	set_user_name_audit_log_treemap = user_name_audit_log_treemap.entrySet(); 
	//Obtaining an iterator for the entry set
	iterator_user_name_audit_log_treemap = set_user_name_audit_log_treemap.iterator();
	//Iterate through TreeMap entries(Key-Value pairs)
	while(iterator_user_name_audit_log_treemap.hasNext()){
		mapentry_user_name_audit_log_treemap = (Map.Entry)(iterator_user_name_audit_log_treemap.next());
		key_user_name_audit_log_treemap = (String)mapentry_user_name_audit_log_treemap.getKey();
		audit_log_rec_info = (Audit_Log_Rec)mapentry_user_name_audit_log_treemap.getValue();		
		if (audit_log_rec_info!=null) {
		   date_str = audit_log_rec_info.get_date_str();
		   user_name   = audit_log_rec_info.get_user_name();
		   action_name = audit_log_rec_info.get_action_name();
		   System.out.println(key_user_name_audit_log_treemap);
	    }
	}
  }
}
