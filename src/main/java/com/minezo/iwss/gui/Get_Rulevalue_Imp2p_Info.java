/*
 * Loads the rule values of one policy through the "Rule" helper query and files them into two maps
 * keyed by the policy id string, according to the row's ActiveTime. A value of 0xF7 goes to the
 * work map, 0x00 goes to the leisure map, and any other value is skipped. The constructor fills
 * the maps and the getters return them. main reads an id from standard input and prints both
 * values, or null where a map has no entry.
 */
package com.minezo.iwss.gui;

import com.minezo.iwss.policy.JdbcHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

public class Get_Rulevalue_Imp2p_Info
{
    String nothing = "";   
    int active_time=0;
    String rule_value = nothing;
    HashMap rule_value_work_hashmap = new HashMap();
    HashMap rule_value_leisure_hashmap = new HashMap();
    
    
    public Get_Rulevalue_Imp2p_Info(String selected_policy_id_str) throws SQLException, ClassNotFoundException, IOException 
    {   
        
     
        
        ResultSet result = JdbcHelper.query("Rule", selected_policy_id_str);
        try
        {
            String rulevalue = null;
            // This local shadows the active_time field, which is left at 0.
            int active_time=0;
            
            while(result.next())
            {       
                   active_time = result.getInt("ActiveTime");
                   rulevalue = result.getString("RuleValue");
                   
                   // The test is exact equality with 0xF7, not a bit test, so a row with only some
                   // of those bits set is not filed as work.
                   if(active_time == 0xF7)
                   {
                     // All rows share the key, so the last matching row wins and each map holds at
                     // most one entry.
                     rule_value_work_hashmap.put(selected_policy_id_str, rulevalue);  
                   }
                   
                 
                   if(active_time == 0x00)
                   {
                       rule_value_leisure_hashmap.put(selected_policy_id_str, rulevalue);  
                   }
                 
                   
             }//end  while(result.next())
         }  //end try
         finally
         {
	           JdbcHelper.closeResultSet(result);
         }

     }

  public HashMap get_rule_value_work_hashmap()
   {
        return rule_value_work_hashmap;
   }

  public HashMap get_rule_value_leisure_hashmap()
   {
        return rule_value_leisure_hashmap;
   }

     
public static   void main(String []args) throws SQLException, ClassNotFoundException, IOException
{
       
    String nothing = "";   
    
    HashMap rule_value_work_hashmap = new HashMap();
    HashMap rule_value_leisure_hashmap = new HashMap();
    
    BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
    String selected_policy_id_str =null;
    String policy_id =  null;
    String rule_value_work = null;
    String rule_value_leisure = null;

   System.out.println("Enter policy_id:(For example:18)");
   // The entered text goes to the query unchanged.
   selected_policy_id_str =br.readLine();
   
   Get_Rulevalue_Imp2p_Info get_rulevalue_imp2p_info = new Get_Rulevalue_Imp2p_Info(selected_policy_id_str);
   rule_value_work_hashmap = get_rulevalue_imp2p_info.get_rule_value_work_hashmap();
   rule_value_leisure_hashmap = get_rulevalue_imp2p_info.get_rule_value_leisure_hashmap();
    
    System.out.println("selected_policy_id_str=" + selected_policy_id_str);

    rule_value_work = (String)rule_value_work_hashmap.get(selected_policy_id_str);
    rule_value_leisure = (String)rule_value_leisure_hashmap.get(selected_policy_id_str);

    System.out.println("rule_value_work=" + rule_value_work);
    System.out.println("rule_value_leisure=" + rule_value_leisure);

   }     
}
