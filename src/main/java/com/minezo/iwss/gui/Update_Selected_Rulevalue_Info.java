/*
 * Applies a URL-category form submission to one policy. It parses the policy id and reads the
 * checked category ids from the work_checks and leisure_checks request parameters. Each id list
 * becomes a rule string through IWSSJNI.UrlRuleArrayToStr. Update_Rulevalue_Info is then given
 * url_category=<string> followed by the non-category part of the value stored before the change,
 * with work using time type 1 and leisure 0. Each change goes to the audit trail, and the rule
 * values are fetched again at the end so the getters expose the fresh values alongside the parsed
 * form input.
 */
package com.minezo.iwss.gui;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public class Update_Selected_Rulevalue_Info {
  String nothing = "";
  HashMap rule_value_work_hashmap = new HashMap();
  HashMap rule_value_leisure_hashmap = new HashMap();
  String rule_value_work = nothing;
  String rule_value_leisure = nothing;
  int id_work_array_size = 0;
  int id_leisure_array_size = 0;
  int length_work = 0;
  int length_leisure = 0;
  String[] work_items = null;
  String[] leisure_items = null;
  String output_work_ruleStr = null;
  String output_leisure_ruleStr = null;
  String selected_policy_id_str = null;
  int policy_id = 0;
  String policy_id_str = null;
  /**
   * Time-type arguments for Update_Rulevalue_Info: 0 goes with the leisure value and 1 with the
   * work value, each paired with the matching stored hashmap below.
   */
  int leisure_time = 0;
  int work_time = 1;

  /**
   * Same as the three-argument form with an empty policy name, so the audit entries carry no name
   * before the setting text.
   */
  public Update_Selected_Rulevalue_Info(String selected_policy_id_str, HttpServletRequest request) throws SQLException, ClassNotFoundException,
IOException {

    Update_Selected_Rulevalue_Info_init(selected_policy_id_str, request, "");
  }

  public Update_Selected_Rulevalue_Info(String selected_policy_id_str, HttpServletRequest request, String pol_name) throws SQLException, ClassNotFoundException,
IOException {

    Update_Selected_Rulevalue_Info_init(selected_policy_id_str, request, pol_name);
  }

  /**
   * Does the whole update; the constructors only delegate here. A non-decimal policy id or work
   * value throws NumberFormatException before any update. A bad leisure value throws only after
   * the work value has already been passed on.
   */
  public void Update_Selected_Rulevalue_Info_init(String selected_policy_id_str, HttpServletRequest request, String pol_name) throws SQLException, ClassNotFoundException,
IOException {
    //***************************BEGIN OF READING PARAMETERS
//***************************BEGIN work_items
    policy_id = Integer.parseInt(selected_policy_id_str);
    // The form gives the categories only; the rest of the stored rule values (safe_search,
    // override_password, time_quota) is kept after the new url_category part.
    Get_Rulevalue_Info stored = new Get_Rulevalue_Info(selected_policy_id_str);

    // getParameterValues returns null when no box was ticked; the length then stays 0 and an empty
    // id array is still converted and passed on rather than skipped.
    work_items = request.getParameterValues("work_checks");

    if (work_items != null) {
      length_work = work_items.length;
    } else {
      length_work = 0;
    }

    leisure_items = request.getParameterValues("leisure_checks");

    if (leisure_items != null) {
      leisure_items = request.getParameterValues("leisure_checks");
      length_leisure = leisure_items.length;
    } else {
      length_leisure = 0;
    }

    int id_work_array[] = new int[length_work];
	    int id_leisure_array[] = new int[length_leisure];

    // These 64-slot custom id arrays are passed to the converter as they are; nothing in this
    // method puts ids into them.
    int id_custom_work_array[] = new int[64];
    int id_custom_leisure_array[] = new int[64];

    id_work_array_size = id_work_array.length;
    id_leisure_array_size = id_leisure_array.length;

    // Step 1: Initialize the work and leisure id arrays
    for (int i = 0; i < id_work_array_size; i++) {
      id_work_array[i] = 0;
    }

    for (int i = 0; i < id_leisure_array_size; i++) {
      id_leisure_array[i] = 0;
    }

    // Step 2: Read the category ids from the request parameters
    for (int work_loopIndex = 0; work_loopIndex < length_work; work_loopIndex++) {
      // Each checked value must be a decimal id, e.g. work_checks values "3" and "17" give
      // id_work_array {3, 17}.
      id_work_array[work_loopIndex] = Integer.parseInt(work_items[work_loopIndex]);
    }
    // convert the work ids to the rule string with IWSSJNI.UrlRuleArrayToStr
    output_work_ruleStr = IWSSJNI.UrlRuleArrayToStr(id_work_array, id_custom_work_array);

    // stored was read before this call, so both this and the leisure update merge with the values
    // as they were before the form was applied. E.g. a stored url_category=1,2|safe_search=1 and a
    // new string 5 give url_category=5|safe_search=1.
    Update_Rulevalue_Info update_rulevalue_info = new Update_Rulevalue_Info(policy_id, work_time,
        "url_category=" + output_work_ruleStr.trim() + "|" + rest((String) stored.get_rule_value_work_hashmap().get(selected_policy_id_str)));

    // log the settings
    try {
      // Any logging exception is swallowed, so an audit-trail error never aborts the method after
      // the work update.
      com.minezo.iwss.gui.AuditTrailLogger.getInstance().log(request, pol_name + " urlfitler (work) setting is now: " + output_work_ruleStr);
    } catch (Exception e) {}

    //***************************END work_items

//***************************BEGIN leisure_items
    for (int leisure_loopIndex = 0; leisure_loopIndex < length_leisure; leisure_loopIndex++) {
      id_leisure_array[leisure_loopIndex] = Integer.parseInt(leisure_items[leisure_loopIndex]);
    }
    // convert the leisure ids to the rule string with IWSSJNI.UrlRuleArrayToStr
    output_leisure_ruleStr = IWSSJNI.UrlRuleArrayToStr(id_leisure_array, id_custom_leisure_array);
    // The trimmed form is the one stored and parsed back below, while the audit entry logs the
    // untrimmed string.
    String output_leisure_ruleStr1 = output_leisure_ruleStr.trim();

    try {
      com.minezo.iwss.gui.AuditTrailLogger.getInstance().log(request, pol_name + " urlfitler (leisure) setting is now: " + output_leisure_ruleStr);
    } catch (Exception e) {}

    id_leisure_array = IWSSJNI.UrlRuleStrToArray(output_leisure_ruleStr1);
    update_rulevalue_info = new Update_Rulevalue_Info(policy_id, leisure_time,
        "url_category=" + output_leisure_ruleStr1 + "|" + rest((String) stored.get_rule_value_leisure_hashmap().get(selected_policy_id_str)));
    //***************************END leisure_items
    //***************************END OF READING PARAMETERS
    //***************************BEGIN OF GETTING RULVALUE WORK,LEISURE
    Get_Rulevalue_Info get_rulevalue_info = new Get_Rulevalue_Info(selected_policy_id_str);
    rule_value_work_hashmap = get_rulevalue_info.get_rule_value_work_hashmap();
    rule_value_leisure_hashmap = get_rulevalue_info.get_rule_value_leisure_hashmap();
    rule_value_work = (String) rule_value_work_hashmap.get(selected_policy_id_str);
    rule_value_leisure = (String) rule_value_leisure_hashmap.get(selected_policy_id_str);

    //***************************END OF GETTING RULVALUE WORK,LEISURE
  }

  /** The rule value without its "url_category=...|" part, "" for none. */
  private static String rest(String value) {
    if (value == null)
      return "";
    int i = value.indexOf("url_category=");
    // Without a url_category field the value is kept whole.
    if (i < 0)
      return value;
    int j = value.indexOf('|', i);
    // No '|' after the category means it was the last field, so it is cut together with the '|'
    // before it, e.g. safe_search=1|url_category=3 gives safe_search=1.
    if (j < 0)
      return value.substring(0, i > 0 && value.charAt(i - 1) == '|' ? i - 1 : i);
    // Otherwise the field and its trailing '|' are cut, e.g. a|url_category=1,2|b gives a|b.
    return value.substring(0, i) + value.substring(j + 1);
  }

  /**
   * Returns the request's array as given, or null when no work box was ticked.
   */
  public String[] get_work_items() {
    return work_items;
  }

  public String[] get_leisure_items() {
    return leisure_items;
  }

  /**
   * HashMap.get gives null when the re-read map has no entry for this policy id, so this can be
   * null.
   */
  public String get_rule_value_work() {
    return rule_value_work;
  }

  public String get_output_leisure_ruleStr() {
    return output_leisure_ruleStr;
  }

  public String get_output_work_ruleStr() {
    return output_work_ruleStr;
  }

  public String get_rule_value_leisure() {
    return rule_value_leisure;
  }

  public int get_length_work() {
    return length_work;
  }

  public int get_length_leisure() {
    return length_leisure;
  }

  /**
   * Console run: reads a policy id from standard input, passes a null request to the constructor,
   * and then prints the parsed items and rule values.
   */
  public static void main(String[] args) throws SQLException, ClassNotFoundException, IOException {
    String nothing = "";
    HashMap rule_value_work_hashmap = new HashMap();
    HashMap rule_value_leisure_hashmap = new HashMap();
    InputStreamReader isr = new InputStreamReader(System.in);
    BufferedReader br = new BufferedReader(isr);
    String selected_policy_id_str = null;
    String policy_id = null;
    String rule_value_work = null;
    String rule_value_leisure = null;
    HttpServletRequest request = null;
    int length_work = 0;
    int length_leisure = 0;
    String[] work_items = null;
    String[] leisure_items = null;
    String output_work_ruleStr = null;
    String output_leisure_ruleStr = null;

    System.out.println("Enter policy_id:(For example:11)");
    selected_policy_id_str = br.readLine();

    Update_Selected_Rulevalue_Info update_selected_rulevalue_info = new Update_Selected_Rulevalue_Info(selected_policy_id_str, request);
    output_work_ruleStr = update_selected_rulevalue_info.get_output_work_ruleStr();
    output_leisure_ruleStr = update_selected_rulevalue_info.get_output_leisure_ruleStr();
    rule_value_work = update_selected_rulevalue_info.get_rule_value_work();
    rule_value_leisure = update_selected_rulevalue_info.get_rule_value_leisure();
    length_work = update_selected_rulevalue_info.get_length_work();
    length_leisure = update_selected_rulevalue_info.get_length_leisure();
    work_items = update_selected_rulevalue_info.get_work_items();
    leisure_items = update_selected_rulevalue_info.get_leisure_items();

    for (int i = 0; i < length_work; i++) {
      System.out.println("work_items=" + work_items[i] + "<BR>");
    }

    for (int i = 0; i < length_leisure; i++) {
      System.out.println("leisure_items:" + leisure_items[i] + "<BR>");
    }

    System.out.println("rule_value_work=" + rule_value_work);
    System.out.println("rule_value_leisure=" + rule_value_leisure);

  }
}
