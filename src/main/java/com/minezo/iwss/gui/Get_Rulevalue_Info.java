/*
 * Loads the Rule rows for one policy id through JdbcHelper and splits them by the ActiveTime
 * column into a leisure map (ActiveTime 0) and a work map (any other value). The constructor does
 * all the reading and closes the result set even when reading fails, so the two getters return
 * maps that are already filled. Each map holds the fields of a single row, because later rows of
 * the same kind overwrite the same keys. main reads a policy id from standard input and prints the
 * rule value found in each map.
 */
package com.minezo.iwss.gui;

import com.minezo.iwss.policy.JdbcHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

public class Get_Rulevalue_Info {
	String nothing = ""; 
	int active_time = 0;
	String rule_value = nothing;
	HashMap rule_value_work_hashmap = new HashMap();
	HashMap rule_value_leisure_hashmap = new HashMap();
	
	public Get_Rulevalue_Info(String selected_policy_id_str) throws SQLException, ClassNotFoundException, IOException {

		ResultSet rs = JdbcHelper.query("Rule", selected_policy_id_str);//like "table_name"

		try {
			HashMap use_this_hashmap = null; 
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
				// The rule value is keyed by the policy id string itself, so callers must look it
				// up with the same text they passed in; for input "18" it sits under key "18".
				use_this_hashmap.put(selected_policy_id_str, rulevalue);
				use_this_hashmap.put("PeriodTime", periodTime);
				use_this_hashmap.put("PeriodName", periodName);
			}
		} finally {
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
		
		System.out.println("Enter policy_id:(For example:18)");
        selected_policy_id_str=br.readLine();

		Get_Rulevalue_Info get_rulevalue_info = new Get_Rulevalue_Info(selected_policy_id_str);
		rule_value_work_hashmap = get_rulevalue_info.get_rule_value_work_hashmap();
		rule_value_leisure_hashmap = get_rulevalue_info.get_rule_value_leisure_hashmap();

		System.out.println("selected_policy_id_str="+selected_policy_id_str);
		// get returns null when no row of that kind was read, and that null prints as "null".
		rule_value_work = (String)rule_value_work_hashmap.get(selected_policy_id_str);
		rule_value_leisure = (String)rule_value_leisure_hashmap.get(selected_policy_id_str);

		System.out.println("rule_value_work="+rule_value_work);
		System.out.println("rule_value_leisure="+rule_value_leisure);

	}
}
