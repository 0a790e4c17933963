/*
 * Collects the distinct integers from the first column of the rows returned by the "All_Tb_Rule"
 * helper query. They go into a map where each id string maps to itself, so the map acts as a set.
 * The constructor runs the query and fills the map, the getter hands the map out, and main prints
 * every entry.
 */
package com.minezo.iwss.gui;

import com.minezo.iwss.policy.JdbcHelper;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class Get_All_Policyid_From_Tb_Rule_Info
{
   
    String nothing = "";   
    
    String policyid_key = null;
    int new_policyid = 0;
    
    HashMap policyid_hashmap = new HashMap();

    public Get_All_Policyid_From_Tb_Rule_Info() throws SQLException, ClassNotFoundException, IOException 
    {   
      
           ResultSet result = JdbcHelper.query("All_Tb_Rule");
           try
           {
	           while(result.next())
               {          
		            new_policyid = result.getInt(1);
		           
                    policyid_key = String.valueOf(new_policyid); //Convert int data type to string
              
                    // Key and value are the same string, so a repeated id in the result set only
                    // overwrites its own entry.
                    policyid_hashmap.put(policyid_key,  policyid_key);
               }
               System.out.println("policyid_hashmap= " + policyid_hashmap);
           }
           finally
           {
	           // Closed in finally so the result set is released even when reading a row throws.
	           JdbcHelper.closeResultSet(result);
           }
     }

    public HashMap get_policyid_hashmap()
    {
        return policyid_hashmap;
    }

public static   void main(String []args) throws  SQLException, ClassNotFoundException, IOException
{
   String nothing = "";
   
   String policyid_key = null;
   int new_policyid = 0;

   
    HashMap policyid_hashmap = new HashMap();
    Set set = null;
    Iterator iterator = null;
    Map.Entry mapentry = null;

   

    Get_All_Policyid_From_Tb_Rule_Info get_all_policyid_from_tb_rule_info = new Get_All_Policyid_From_Tb_Rule_Info();

    policyid_hashmap = get_all_policyid_from_tb_rule_info.get_policyid_hashmap();
    
    System.out.println("policyid_hashmap=" + policyid_hashmap);
    
     set = policyid_hashmap.entrySet();

    iterator = set.iterator(); 
    
    // Each entry prints as id/id, in HashMap order, which is unspecified.
    while(iterator.hasNext())
       {
         mapentry = (Map.Entry)iterator.next();
         System.out.println(mapentry.getKey() + "/" + mapentry.getValue() );
       }   
   
   }     
}
