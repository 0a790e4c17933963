/*
 * Reads the first row of the "GetDefaultID" helper query for a type id. It keeps the row's policy
 * id, name, creation time, last-modified time and note, and stores a Default_Policyid_Rec built
 * from them under the policy name. After the query, both time strings pass through
 * Convert_Date_Format_Mmddyy_Ampm_Info, and the results feed the two _ampm getters, which reformat
 * them again through formatDateTime. All the work happens in the constructor. The getters only
 * read fields it set, and those fields keep their initial empty strings and 0 when no row comes
 * back.
 */
package com.minezo.iwss.gui;

import com.minezo.iwss.policy.JdbcHelper;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class Get_Default_Policyid_Note_Created_Last_Modified_Date_Info
{
 
    
    String nothing = "";   
    int default_policyid = 0;
    String new_policyid_str =  nothing; 

    HashMap policyid_hashmap = new HashMap();
    
    String policyid_str = nothing;
    String policy_name = nothing;
    String create_date = nothing;
    String last_modified_date = nothing;
    String note = nothing;
    String create_date_ampm = nothing;
    String last_modified_date_ampm = nothing;
    
    /**
     * This is the pattern formatDateTime parses with: two-digit month, day and year, then 24-hour
     * hours, minutes and seconds.
     */
    String date_format = "MM/dd/yy HH:mm:ss";
    
    Convert_Date_Format_Mmddyy_Ampm_Info convert_date_format_mmddyy_ampm_info = null;
    
    
    public Get_Default_Policyid_Note_Created_Last_Modified_Date_Info(int typeid) throws SQLException, ClassNotFoundException, IOException 
    {   
        
        int policyid=0;
        
       
         int index = 0;
    
    ResultSet result = JdbcHelper.query("GetDefaultID",typeid);
    try
    {   
       // Only the first row is used and further rows are ignored.
       if(result.next())
       {          
		    // Columns are read by name here, unlike the positional reads in
		    // Get_Default_Policyid_Info.
		    policyid  =  result.getInt("PolicyID");

		   //############ Note: Converted The int type to String type ############

           policyid_str   = String.valueOf(policyid); ///Convert Integer data type to string  
            
           policy_name  =  result.getString("PolicyName");
           create_date = result.getString("CreationTime");

           last_modified_date = result.getString("LastModifiedTime");

           note = result.getString("Note");

         
          
           // to the HashMap

           if(policy_name != null)
           {
                   
               // The record is stored only when the name is non-null, but the individual fields
               // are kept either way.
               policyid_hashmap.put(policy_name,  new Default_Policyid_Rec(policyid_str, policy_name, create_date, last_modified_date, note));
           }

           index++;
            
        }
      
	}
	finally
	{
		JdbcHelper.closeResultSet(result);
	}  
      

   
    
     //############### Get the default_policyid  ###############################
        default_policyid = policyid;

          //Get the create_date_ampm_hhmmss
          convert_date_format_mmddyy_ampm_info = new Convert_Date_Format_Mmddyy_Ampm_Info(create_date);
          // The converter is built from a single input string, so a new instance is made for each
          // of the two dates, and the field ends up holding the second one.
          create_date_ampm = convert_date_format_mmddyy_ampm_info.get_date_hhmmss_ampm();
          
           //Get the last_modified_date_ampm_hhmmss
          convert_date_format_mmddyy_ampm_info = new Convert_Date_Format_Mmddyy_Ampm_Info(last_modified_date);
          last_modified_date_ampm = convert_date_format_mmddyy_ampm_info.get_date_hhmmss_ampm();

          System.out.println("create_date_ampm= " + create_date_ampm);
          System.out.println("last_modified_date_ampm= " + last_modified_date_ampm);
   

     }

  public HashMap get_policyid_hashmap()
   {
        return policyid_hashmap;
   }  

  public int get_default_policyid()
   {
        return default_policyid;
   }

  public String get_policyid()
   {
        return policyid_str;
   }

  public String get_policy_name()
   {
        return policy_name;
   }
  public String get_create_date()
   {
        return create_date;
   }
public String get_last_modified_date()
   {
        return last_modified_date;
   }
public String get_create_date_ampm()
   {
        // Applies formatDateTime to a string that the converter has already produced, so this
        // value goes through two conversions.
        return formatDateTime(create_date_ampm);
   }
public String get_last_modified_date_ampm()
   {
        return formatDateTime(last_modified_date_ampm);
   }
public String get_note()
   {
        return note;
   }
    
      // reformats the date string through ResourceInfo; returns it unchanged if it cannot be parsed
      private String formatDateTime(String date_str)
     {
    	 // The parsed time is in milliseconds and is divided by 1000 before the call, so 1234567
    	 // ms becomes 1234 seconds, with the remainder dropped.
    	 try
    	 {
    		SimpleDateFormat sdf = new SimpleDateFormat(date_format);
    		Date d = sdf.parse(date_str);
    		return ResourceInfo.GetICUTime(d.getTime() / 1000);
    	 }
    	 catch(Exception e)
    	 {
    		// Any exception lands here, including the one SimpleDateFormat.parse throws for a null
    		// string, so a null input comes back as null.
    		System.out.println("parse date failed: " + date_str);
    		return date_str;
    	 }
     }
    



public static   void main(String []args) throws SQLException, ClassNotFoundException, IOException
{
   String nothing = "";
   int default_policyid=0;
   
   String new_policyid_str =  nothing; 

    HashMap policyid_hashmap = new HashMap();
    
    String policyid_str = nothing;
    String policy_name = nothing;
    String create_date = nothing;
    String last_modified_date = nothing;
    String note = nothing;
   
    
    
    // Runs the lookup for type id 3 and prints the raw fields, not the converted dates.
    Get_Default_Policyid_Note_Created_Last_Modified_Date_Info get_default_policyid_note_created_last_modified_date_info = new Get_Default_Policyid_Note_Created_Last_Modified_Date_Info(3);


    System.out.println("policyid_str" + get_default_policyid_note_created_last_modified_date_info.get_policyid());
    System.out.println("policy_name" + get_default_policyid_note_created_last_modified_date_info.get_policy_name());
    System.out.println("create_date" + get_default_policyid_note_created_last_modified_date_info.get_create_date());
    System.out.println("last_modified_date" + get_default_policyid_note_created_last_modified_date_info.get_last_modified_date());
    System.out.println("note" + get_default_policyid_note_created_last_modified_date_info.get_note());

   }
    
}
