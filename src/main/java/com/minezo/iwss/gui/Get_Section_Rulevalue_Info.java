/*
 * Reads the Rule rows for a policy id through JdbcHelper and sorts each row into a work map or a
 * leisure map by its ActiveTime value, where 0 means leisure and anything else means work. Each
 * map ends up holding TimePeriodID, PeriodTime, PeriodName and the rule value of the last matching
 * row only. The maps are filled once in the constructor and handed out by reference from the
 * getters. main prompts for a policy id on standard input, builds the object and prints both rule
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

public class Get_Section_Rulevalue_Info {
    String nothing = ""; 
    int active_time = 0;
    String rule_value = nothing;
    HashMap rule_value_work_hashmap = new HashMap();
    HashMap rule_value_leisure_hashmap = new HashMap();
    
    public Get_Section_Rulevalue_Info(String selected_policy_id_str) throws SQLException, ClassNotFoundException, IOException {

        ResultSet rs = JdbcHelper.query("Rule", selected_policy_id_str);//like "table_name"

        try {
            HashMap use_this_hashmap = null; 
            // Rows are taken in the order the result set gives them, so for each kind only the
            // last row's values remain.
            while (rs.next()) {
                int timeperiodid = rs.getInt("TimePeriodID");
                int active_time = rs.getInt("ActiveTime");
                String rulevalue = rs.getString("RuleValue");
                String periodTime = rs.getString("PeriodTime");
                String periodName = rs.getString("PeriodName");    
                
                if(active_time == 0)//leisure time
                    use_this_hashmap = rule_value_leisure_hashmap;
                else
                    use_this_hashmap = rule_value_work_hashmap;
                
                use_this_hashmap.put("TimePeriodID", timeperiodid);
                // The key is the exact policy id text given to the constructor; main later reads
                // key "14" for input "14".
                use_this_hashmap.put(selected_policy_id_str, rulevalue);
                use_this_hashmap.put("PeriodTime", periodTime);
                use_this_hashmap.put("PeriodName", periodName);
            }
        } finally {
            // Closing in finally releases the result set whether the loop finishes or a column
            // read throws SQLException.
            JdbcHelper.closeResultSet(rs);
        }
    }
    public HashMap get_rule_value_work_hashmap() {
        return rule_value_work_hashmap;
    }
    public HashMap get_rule_value_leisure_hashmap() {
        return rule_value_leisure_hashmap;
    }
    
    public static void main(String[] args) throws SQLException, ClassNotFoundException, IOException {
        String nothing = ""; 
        HashMap rule_value_work_hashmap = new HashMap();
        HashMap rule_value_leisure_hashmap = new HashMap();
        BufferedReader br=new BufferedReader(new InputStreamReader(System.in));
        String selected_policy_id_str = null;
        String policy_id = null;
        String rule_value_work = null;
        String rule_value_leisure = null;
        
        System.out.println("Enter policy_id:(For example:14)");
        selected_policy_id_str=br.readLine();

        Get_Section_Rulevalue_Info get_section_rulevalue_info = new Get_Section_Rulevalue_Info(selected_policy_id_str);
        rule_value_work_hashmap = get_section_rulevalue_info.get_rule_value_work_hashmap();
        rule_value_leisure_hashmap = get_section_rulevalue_info.get_rule_value_leisure_hashmap();

        System.out.println("selected_policy_id_str="+selected_policy_id_str);
        rule_value_work = (String)rule_value_work_hashmap.get(selected_policy_id_str);
        rule_value_leisure = (String)rule_value_leisure_hashmap.get(selected_policy_id_str);

        System.out.println("rule_value_work="+rule_value_work);
        System.out.println("rule_value_leisure="+rule_value_leisure);

    }
}
