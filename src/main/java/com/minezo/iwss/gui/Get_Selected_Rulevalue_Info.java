/*
 * Turns the work and leisure rule checkboxes of an HTTP request into two rule-value strings. The
 * constructor reads the "work_checks" and "leisure_checks" parameters and parses each checked
 * value as an integer id. It passes each id array to IWSSJNI.UrlRuleArrayToStr and stores the
 * string that comes back. Getters expose the raw items, their counts and both rule strings, and
 * main runs the same path from a console prompt.
 */
package com.minezo.iwss.gui;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public class Get_Selected_Rulevalue_Info
{
    String nothing = "";
    HashMap rule_value_work_hashmap = new HashMap();
    HashMap rule_value_leisure_hashmap = new HashMap();
    /**
     * Both rule strings start empty and are replaced by the constructor's two UrlRuleArrayToStr
     * results.
     */
    String rule_value_work = nothing;
    String rule_value_leisure = nothing;
    int id_work_array_size = 0;
    int id_leisure_array_size = 0;
    int length_work = 0;
    int length_leisure = 0;
    String work_items[] = null;
    String leisure_items[] = null;

    String output_work_ruleStr = null;
    String output_leisure_ruleStr = null;
    String selected_policy_id_str = null;
    int policy_id = 0;
    String policy_id_str = null;
    int leisure_time = 0;
    int work_time = 1;

    public Get_Selected_Rulevalue_Info(String selected_policy_id_str, HttpServletRequest s_policy_request) throws java.sql.SQLException, ClassNotFoundException, IOException
    {
       // getParameterValues returns null when a parameter is absent, and a null request is treated
       // the same way, so length_work becomes 0 rather than failing on .length.
       work_items = s_policy_request == null ? null : s_policy_request.getParameterValues("work_checks");
       if (work_items != null)
           length_work = work_items.length;
       else
           length_work = 0;
        leisure_items = s_policy_request == null ? null : s_policy_request.getParameterValues("leisure_checks");
        if (leisure_items != null)
        {
            leisure_items= s_policy_request.getParameterValues("leisure_checks");
            length_leisure = leisure_items.length;
        }
        else
            length_leisure = 0;
        
        
        int work_rule_id[] = null;
        int leisure_rule_id[] = null;
        
        
        // Each array is sized to the number of checked boxes, so when nothing is checked
        // UrlRuleArrayToStr receives a zero-length array.
        work_rule_id = new int[length_work];
        leisure_rule_id = new int[length_leisure];
       
        
        id_work_array_size = work_rule_id.length;
        id_leisure_array_size = leisure_rule_id.length;
        for(int i = 0; i < id_work_array_size; i++)
            work_rule_id[i] = 0;
        for(int i = 0; i<id_leisure_array_size;i++)
            leisure_rule_id[i] = 0;

        for (int i = 0; i<length_work; i++){
            // Every checked value must be decimal integer text, so "11" becomes 11. Anything else
            // makes parseInt throw NumberFormatException, which leaves the constructor and no
            // object is built.
            work_rule_id[i] = Integer.parseInt(work_items[i]) ;
        }
        // A new 64-element int array is passed on each call, so the work and leisure conversions
        // never share that buffer.
        rule_value_work = IWSSJNI.UrlRuleArrayToStr(work_rule_id, new int[64]);
        
        for (int i = 0; i<length_leisure; i++){
            leisure_rule_id[i] = Integer.parseInt(leisure_items[i]) ;
        }
        rule_value_leisure = IWSSJNI.UrlRuleArrayToStr(leisure_rule_id, new int[64]);
    
    }
       
    
    /**
     * Returns the field's array itself without copying, and it is null when no work boxes were
     * checked.
     */
    public String[] get_work_items(){
        return work_items;
    }
    
    public String[] get_leisure_items(){
        return leisure_items;
    }
    
    public String get_rule_value_work(){
        return rule_value_work;
    }
    
    /**
     * Callers should loop up to this count instead of get_work_items().length, because the count
     * is 0 when the items array is null.
     */
    public int get_length_work(){
        return length_work;
    }
    
    public String get_rule_value_leisure(){
        return rule_value_leisure;
    }
    
    public int get_length_leisure(){
        return length_leisure;
    }
    public static void main(String args[])
            throws java.sql.SQLException, ClassNotFoundException, IOException
    {
        String nothing = "";
    HashMap rule_value_work_hashmap = new HashMap();
    HashMap rule_value_leisure_hashmap = new HashMap();
    
    
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            String last_policy_name_str = null;
            String policy_id_str = null;
            String s_work_reschedule_frequency_str = null;
            String s_leisure_reschedule_frequency_str = null;
            // The request stays null, so the constructor reads no parameters. Both counts are 0,
            // the print loops run zero times, and the rule values come from empty id arrays.
            HttpServletRequest s_policy_request=null; 
            int length_work=0;
            int length_leisure=0;
    String work_items[] = null;
    String leisure_items[] = null;                 
System.out.println("Enter policy_id:(For example:11)");
          // readLine returns null at end of input, and that value is handed to the constructor as
          // the policy id string.
          String input =in.readLine(); 

                         Get_Selected_Rulevalue_Info test = new Get_Selected_Rulevalue_Info(input, s_policy_request);
 String rule_value_work_temp = test.get_rule_value_work();
        String rule_value_leisure_temp = test.get_rule_value_leisure();
        int length_work_temp = test.get_length_work();
        int length_leisure_temp = test.get_length_leisure(); 
        String work_items_temp[] = test.get_work_items();
        String leisure_items_temp[]=test.get_leisure_items();
        for (int i=0; i<length_work_temp; i++)
        {
            // The "<BR>" suffix is an HTML line break, matching output that is written for a page.
            System.out.println("work_items="+work_items_temp[i]+"<BR>");
        }
        for (int i=0; i<length_leisure_temp; i++)
        {
            System.out.println("leisure_items:"+leisure_items_temp[i]+"<BR>");
        }            
        System.out.println("rule_value_work="+rule_value_work_temp);
        System.out.println("rule_value_leisure="+rule_value_leisure_temp);
   }
}
