/*
 * Loads the rule values of one policy through the "Rule" helper query and sorts them into two maps
 * keyed by the policy id string, according to the row's ActiveTime. Rows with 1 go to the work
 * map, rows with 0 go to the leisure map, and other values are ignored. The constructor fills both
 * maps and the getters return them. main reads a policy id from standard input and prints the two
 * values.
 */
package com.minezo.iwss.gui;

import com.minezo.iwss.policy.JdbcHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

public class Get_Imp2p_Rulevalue_Info
{
    String nothing = "";   
    
    HashMap imp2p_rule_value_work_hashmap = new HashMap();
    HashMap imp2p_rule_value_leisure_hashmap = new HashMap();
    
    HashMap imp2p_selected_check_hashmap = new HashMap();
  
    
    int active_time = 0;
    

    
    public Get_Imp2p_Rulevalue_Info(String selected_policy_id_str) throws SQLException, ClassNotFoundException, IOException 
    {   
        
      
       String rulevalue=null;

        
        ResultSet result = JdbcHelper.query("Rule", selected_policy_id_str);
        try
        {
            // This local shadows the active_time field, which stays 0.
            int active_time=0;
            
            while(result.next())
            {       
                   active_time = result.getInt("ActiveTime");
                   rulevalue = result.getString("RuleValue");
                   
                   // Every row uses the same key, so a later row with the same ActiveTime replaces
                   // an earlier one, and each map ends with at most one entry.
                   if(active_time == 1)
                   {
                     imp2p_rule_value_work_hashmap.put(selected_policy_id_str, rulevalue);  
                   }
                   
                 
                   if(active_time == 0)
                   {
                       imp2p_rule_value_leisure_hashmap.put(selected_policy_id_str, rulevalue);  
                   }
                 
                   
             }//end  while(result.next())
         }  //end try
         finally
         {
	           JdbcHelper.closeResultSet(result);
         }

     }

  public HashMap get_imp2p_rule_value_work_hashmap()
   {
        return imp2p_rule_value_work_hashmap;
   }

  public HashMap get_imp2p_rule_value_leisure_hashmap()
   {
        return imp2p_rule_value_leisure_hashmap;
   }

     
public static   void main(String []args) throws SQLException, ClassNotFoundException, IOException
{
       
    String nothing = "";   
    
    HashMap imp2p_rule_value_work_hashmap = new HashMap();
    HashMap imp2p_rule_value_leisure_hashmap = new HashMap();
    
    BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
    String selected_policy_id_str =null;
    String policy_id =  null;
    String imp2p_rule_value_work = null;
    String imp2p_rule_value_leisure = null;

   System.out.println("Enter policy_id:(For example:21)");
   // The line goes to the query as typed, with no trimming or numeric parsing.
   selected_policy_id_str =br.readLine();
   
   Get_Imp2p_Rulevalue_Info get_imp2p_rulevalue_info = new Get_Imp2p_Rulevalue_Info(selected_policy_id_str);
   imp2p_rule_value_work_hashmap = get_imp2p_rulevalue_info.get_imp2p_rule_value_work_hashmap();
   imp2p_rule_value_leisure_hashmap = get_imp2p_rulevalue_info.get_imp2p_rule_value_leisure_hashmap();
    
    System.out.println("selected_policy_id_str=" + selected_policy_id_str);

   // Looks up the entered id and prints null when no row had that ActiveTime.
   imp2p_rule_value_work = (String)imp2p_rule_value_work_hashmap.get(selected_policy_id_str);
   imp2p_rule_value_leisure = (String)imp2p_rule_value_leisure_hashmap.get(selected_policy_id_str);

    System.out.println("imp2p_rule_value_work=" + imp2p_rule_value_work);
    System.out.println("imp2p_rule_value_leisure=" + imp2p_rule_value_leisure);

   }     
}
