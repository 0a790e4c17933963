/*
 * Constructing an instance runs one database update named "SetPolicyRule" through JdbcHelper,
 * passing the policy id, period id, active time and rule value. It keeps the returned status for
 * get_update_status. The three-argument form uses period -1. main reads a policy id from standard
 * input and runs an update with active time 0 and an empty rule value.
 */
package com.minezo.iwss.gui;

import com.minezo.iwss.policy.JdbcHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.util.HashMap;

public class Update_Rulevalue_Info {
	String nothing = "";
	int active_time = 0;
	String rule_value = nothing;

	// Indicator of Update status
	int update_status = 0;

	public Update_Rulevalue_Info(int selected_policy_id, int active_time,
			String rule_value) throws SQLException,
			ClassNotFoundException, IOException {

		// Passes -1 as the period id, unlike Update_Section_Rulevalue_Info, which passes 0.
		this(selected_policy_id, active_time, rule_value, -1);
	}

	public Update_Rulevalue_Info(int selected_policy_id, int active_time,
			String rule_value, int period_id) throws SQLException,
			ClassNotFoundException, IOException {

		Integer paramPolicyID = new Integer(selected_policy_id);
		Integer paramActiveTime = new Integer(active_time);
		// new String(null) throws NullPointerException, so a null rule_value fails before any
		// update runs.
		String paramRuleValue = new String(rule_value);
		Integer paramPeriodID = new Integer(period_id);

		// The arguments go in the order policy, period, active time, rule value, which is not the
		// constructor's parameter order.
		update_status = JdbcHelper.update(
				"SetPolicyRule", paramPolicyID, paramPeriodID, paramActiveTime,
				paramRuleValue);

	}

	public int get_update_status() {
		return this.update_status;
	}

	// test
	public static void main(String[] args) throws SQLException,
			ClassNotFoundException, IOException {

		String nothing = "";

		String rule_value = nothing;
		int active_time = 0;

		BufferedReader br = null;
		HashMap id_name_obj = new HashMap();
		HashMap id_info_obj = new HashMap();

		br = new BufferedReader(new InputStreamReader(System.in));

		Update_Rulevalue_Info new_Unfilter_pic;

		String selected_policy_id_str = null;
		int policy_id = 0;

		// Read from user input

		System.out.println("Enter policy_id:(For example:9)");
		selected_policy_id_str = br.readLine();
		// Input that is not a number throws NumberFormatException and ends main before any update.
		policy_id = Integer.parseInt(selected_policy_id_str);

		new_Unfilter_pic = new Update_Rulevalue_Info(policy_id,
				active_time, rule_value);

	}
}
