/*
 * Turns the URL-category checkboxes submitted in a servlet request into new work and leisure rule
 * values for one policy and hands them to Update_Section_Rulevalue_Info. All of the work runs
 * once, inside the constructor. Checkbox values are merged into sorted, de-duplicated maps and
 * parsed to integer ids. IWSSJNI turns the ids into rule text, which is prefixed with
 * url_category= and extended with any existing safe_search segment. Stored values are read through
 * Get_Section_Rulevalue_Info before and after the updates, and the getters expose the resulting
 * strings; changes go to AuditTrailLogger unless the operation is savenewurlf.
 */
package com.minezo.iwss.gui;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

public class Update_Section_Selected_Rulevalue_Info
{
  /**
   * Empty-string sentinel: null checkbox values are replaced by it, and any value equal to it is
   * skipped when ids are parsed.
   */
  String nothing = "";
  HashMap rule_value_work_hashmap = new HashMap();
  HashMap rule_value_leisure_hashmap = new HashMap();
  String rule_value_work = nothing;
  String rule_value_leisure = nothing;
  int id_work_array_size = 0;
  int id_leisure_array_size = 0;
  int length_work0 = 0;
  int length_leisure0 = 0;

  int length_work1 = 0;
  int length_leisure1 = 0;

  int length_work2 = 0;
  int length_leisure2 = 0;

  int length_work3 = 0;
  int length_leisure3 = 0;

  int length_work4 = 0;
  int length_leisure4 = 0;

  int length_work5 = 0;
  int length_leisure5 = 0;

  int length_work6 = 0;
  int length_leisure6 = 0;
  
  int length_custom_work = 0;
  int length_custom_leisure = 0;

  /**
   * Loop counter kept as a field and shared by every loop in the init method; each loop resets it
   * first, so no loop depends on a value left by an earlier one.
   */
  int i = 0;
  String[] work_item0 = null; 
  String[] leisure_item0 = null;

  String[] work_item1 = null; 
  String[] leisure_item1 = null;

  String[] work_item2 = null; 
  String[] leisure_item2 = null;

  String[] work_item3 = null; 
  String[] leisure_item3 = null;

  String[] work_item4 = null; 
  String[] leisure_item4 = null;

  String[] work_item5 = null; 
  String[] leisure_item5 = null;

  String[] work_item6 = null; 
  String[] leisure_item6 = null;
  
  String[] custom_work_item = null; 
  String[] custom_leisure_item = null;

  /**
   * Keyed and valued by the raw checkbox string. A value ticked in several groups is therefore
   * stored once, and iteration follows string order rather than numeric order, e.g. "10" comes
   * before "9".
   */
  TreeMap work_item_treemap = new TreeMap();
  TreeMap leisure_item_treemap = new TreeMap();

  TreeMap custom_work_item_treemap = new TreeMap();
  TreeMap custom_leisure_item_treemap = new TreeMap();

  Set set_work_item_treemap = null;
  Iterator iterator_work_item_treemap = null;
  Map.Entry mapentry_work_item_treemap = null;

  Set set_leisure_item_treemap = null;;
  Iterator iterator_leisure_item_treemap = null;
  Map.Entry mapentry_leisure_item_treemap = null;

  String output_work_ruleStr = null;
  String output_leisure_ruleStr = null;
  String selected_policy_id_str = null;
  int policy_id = 0;
  int policy_type_id = 0;
  String policy_id_str = null;
  /**
   * Time-slot codes passed to Update_Section_Rulevalue_Info: 0 goes with the leisure rule and 1
   * with the work rule.
   */
  int leisure_time = 0;//leisure
  int work_time = 1;//work

  String work_id_str = null; 
  String leisure_id_str = null;
  String custom_work_id_str = null; 
  String custom_leisure_id_str = null; 
  int length_work = 0;
  int length_leisure = 0;

  String work_value_id = null;
  String leisure_value_id = null;
  
  /**
   * Same as the four-argument constructor with an empty policy name, so audit messages then start
   * with a blank name.
   */
  public Update_Section_Selected_Rulevalue_Info(String policy_type, String selected_policy_id_str,HttpServletRequest request) throws SQLException, ClassNotFoundException, IOException 
  {
    Update_Section_Selected_Rulevalue_Info_init(policy_type, selected_policy_id_str,request,"");
  }
  public Update_Section_Selected_Rulevalue_Info(String policy_type, String selected_policy_id_str,HttpServletRequest request,String pol_name) throws SQLException, ClassNotFoundException, IOException 
  {
    Update_Section_Selected_Rulevalue_Info_init(policy_type, selected_policy_id_str,request,pol_name);
  }
  /**
   * Runs the whole read, merge, convert and store cycle. Both numeric arguments must parse as int,
   * otherwise NumberFormatException is thrown before any request parameter is read or any value is
   * stored.
   */
  public void Update_Section_Selected_Rulevalue_Info_init(String policy_type, String selected_policy_id_str,HttpServletRequest request,String pol_name) throws SQLException, ClassNotFoundException, IOException 
  {
   
     policy_type_id = Integer.parseInt(policy_type);
        policy_id = Integer.parseInt(selected_policy_id_str);
    
     // Each of the seven numbered groups is read for both slots. A group absent from the request
     // yields null, which is recorded as length 0, so its merge loop below runs zero times.
     work_item0 = request.getParameterValues("work_check0"); 
    if(work_item0!=null)
    {
      length_work0 = work_item0.length;
     }
    else
    {
      length_work0 = 0;
    }
    leisure_item0 = request.getParameterValues("leisure_check0"); 
    if(leisure_item0!=null)
    {
      leisure_item0 = request.getParameterValues("leisure_check0"); 
      length_leisure0 = leisure_item0.length;
      
    }
    else
    {
      length_leisure0 = 0;
    }

    work_item1 = request.getParameterValues("work_check1"); 
    if(work_item1!=null)
    {
      length_work1 = work_item1.length;
     }
    else
    {
      length_work1 = 0;
    }
    leisure_item1 = request.getParameterValues("leisure_check1"); 
    if(leisure_item1!=null)
    {
      leisure_item1 = request.getParameterValues("leisure_check1"); 
      length_leisure1 = leisure_item1.length;
      
    }
    else
    {
      length_leisure1 = 0;
    }

    work_item2 = request.getParameterValues("work_check2"); 
    if(work_item2!=null)
    {
      length_work2 = work_item2.length;
     }
    else
    {
      length_work2 = 0;
    }
    leisure_item2 = request.getParameterValues("leisure_check2"); 
    if(leisure_item2!=null)
    {
      leisure_item2 = request.getParameterValues("leisure_check2"); 
      length_leisure2 = leisure_item2.length;
      
    }
    else
    {
      length_leisure2 = 0;
    }

    work_item3 = request.getParameterValues("work_check3"); 
    if(work_item3!=null)
    {
      length_work3 = work_item3.length;
     }
    else
    {
      length_work3 = 0;
    }
    leisure_item3 = request.getParameterValues("leisure_check3"); 
    if(leisure_item3!=null)
    {
      leisure_item3 = request.getParameterValues("leisure_check3"); 
      length_leisure3 = leisure_item3.length;
      
    }
    else
    {
      length_leisure3 = 0;
    }

    work_item4 = request.getParameterValues("work_check4"); 
    if(work_item4!=null)
    {
      length_work4 = work_item4.length;
     }
    else
    {
      length_work4 = 0;
    }
    leisure_item4 = request.getParameterValues("leisure_check4"); 
    if(leisure_item4!=null)
    {
      leisure_item4 = request.getParameterValues("leisure_check4"); 
      length_leisure4 = leisure_item4.length;
      
    }
    else
    {
      length_leisure4 = 0;
    }

    work_item5 = request.getParameterValues("work_check5"); 
    if(work_item5!=null)
    {
      length_work5 = work_item5.length;
     }
    else
    {
      length_work5 = 0;
    }
    leisure_item5 = request.getParameterValues("leisure_check5"); 
    if(leisure_item5!=null)
    {
      leisure_item5 = request.getParameterValues("leisure_check5"); 
      length_leisure5 = leisure_item5.length;
      
    }
    else
    {
      length_leisure5 = 0;
    }

    work_item6 = request.getParameterValues("work_check6"); 
    if(work_item6!=null)
    {
      length_work6 = work_item6.length;
     }
    else
    {
      length_work6 = 0;
    }
    leisure_item6 = request.getParameterValues("leisure_check6"); 
    if(leisure_item6!=null)
    {
      leisure_item6 = request.getParameterValues("leisure_check6"); 
      length_leisure6 = leisure_item6.length;
      
    }
    else
    {
      length_leisure6 = 0;
    }
    
    // Custom values bypass the tree maps: they keep request order and duplicates and are parsed
    // straight into their own id arrays.
    custom_work_item = request.getParameterValues("work_checkcustom"); 
    if(custom_work_item!=null)
    {
      length_custom_work = custom_work_item.length;
     }
    else
    {
      length_custom_work = 0;
    }
    custom_leisure_item = request.getParameterValues("leisure_checkcustom"); 
    if(custom_leisure_item!=null)
    {
      length_custom_leisure = custom_leisure_item.length;   
    }
    else
    {
      length_custom_leisure = 0;
    }

    // Merges every numbered group into the per-slot map. For example, work_check0={"3","12"} and
    // work_check2={"12"} leave keys "12" and "3", so length_work becomes 2.
    work_item_treemap.clear();
    System.out.println("length_work0= "+length_work0 + "<BR>");
    for(i = 0;i<length_work0;i++)
    {
        System.out.println("work_item0["+i+"]="+work_item0[i] + "<BR>");
        work_item_treemap.put(work_item0[i], work_item0[i]);
    }

    for(i = 0;i<length_leisure0;i++)
    {
        leisure_item_treemap.put(leisure_item0[i], leisure_item0[i]);
    }

    for(i = 0;i<length_work1;i++)
    {
      work_item_treemap.put(work_item1[i], work_item1[i]);
    }

    for(i = 0;i<length_leisure1;i++)
    {
      leisure_item_treemap.put(leisure_item1[i], leisure_item1[i]);
    }

    for(i = 0;i<length_work2;i++)
    {
      work_item_treemap.put(work_item2[i], work_item2[i]);
    }

    for(i = 0;i<length_leisure2;i++)
    {
      leisure_item_treemap.put(leisure_item2[i], leisure_item2[i]);
    }

    for(i = 0;i<length_work3;i++)
    {
      work_item_treemap.put(work_item3[i], work_item3[i]);
    }

    for(i = 0;i<length_leisure3;i++)
    {
      leisure_item_treemap.put(leisure_item3[i], leisure_item3[i]);
    }

    for(i = 0;i<length_work4;i++)
    {
      work_item_treemap.put(work_item4[i], work_item4[i]);
    }

    for(i = 0;i<length_leisure4;i++)
    {
      leisure_item_treemap.put(leisure_item4[i], leisure_item4[i]);
    }

    for(i = 0;i<length_work5;i++)
    {
      work_item_treemap.put(work_item5[i], work_item5[i]);
    }

    for(i = 0;i<length_leisure5;i++)
    {
      leisure_item_treemap.put(leisure_item5[i], leisure_item5[i]);
    }

    for(i = 0;i<length_work6;i++)
    {
      work_item_treemap.put(work_item6[i], work_item6[i]);
    }

    for(i = 0;i<length_leisure6;i++)
    {
      leisure_item_treemap.put(leisure_item6[i], leisure_item6[i]);
    }


    length_work = work_item_treemap.size();
    length_leisure = leisure_item_treemap.size();
    int[] id_work_array = null;
    int[] id_leisure_array = null;
    int[] id_custom_work_array = null;
    int[] id_custom_leisure_array = null;

    // Arrays are sized from the merged map sizes, so an empty-string key still reserves a slot;
    // any slot not filled by the parsing loops stays 0.
    id_work_array = new int[length_work];
    id_leisure_array = new int[length_leisure];
    id_custom_work_array = new int[length_custom_work];
    id_custom_leisure_array = new int[length_custom_leisure];
    id_work_array_size = id_work_array.length;
    id_leisure_array_size = id_leisure_array.length;

    for(i = 0;i < id_work_array_size;i++)
    {
     id_work_array[i]=0;
    }
    for(i = 0;i < id_leisure_array_size;i++)
    {
     id_leisure_array[i]=0;
    }
    for(i = 0;i < length_custom_work;i++)
    {
      id_custom_work_array[i]=0;
    }
    for(i = 0;i < length_custom_leisure;i++)
    {
      id_custom_leisure_array[i]=0;
    }
    set_work_item_treemap = work_item_treemap.entrySet();
    iterator_work_item_treemap = set_work_item_treemap.iterator();
    i = 0;
    // i counts only parsed ids, so an empty key is skipped without leaving a gap, and its reserved
    // slot ends up as a trailing 0. For example, keys "" and "5" give {5, 0}. A non-numeric key
    // throws NumberFormatException.
    while(iterator_work_item_treemap.hasNext()) 
    {
        mapentry_work_item_treemap = (Map.Entry)iterator_work_item_treemap.next();
        work_id_str = (String)mapentry_work_item_treemap.getKey();
        System.out.println("work_id_str=" + work_id_str + "<BR>");
        if(work_id_str == null)
        {
          work_id_str = nothing;
        }
        
        if (false == work_id_str.equalsIgnoreCase(nothing))
        {
          id_work_array[i] = Integer.parseInt(work_id_str);
          work_value_id = (String)mapentry_work_item_treemap.getValue();
          i=i+1;
        }
    }

    set_leisure_item_treemap = leisure_item_treemap.entrySet();
    iterator_leisure_item_treemap = set_leisure_item_treemap.iterator();
    i = 0;
    while(iterator_leisure_item_treemap.hasNext()) 
    {
        mapentry_leisure_item_treemap = (Map.Entry)iterator_leisure_item_treemap.next();
        leisure_id_str = (String)mapentry_leisure_item_treemap.getKey();
        if(leisure_id_str == null)
        {
          leisure_id_str = nothing;
        }

        if (false == leisure_id_str.equalsIgnoreCase(nothing))
        {
          id_leisure_array[i] = Integer.parseInt(leisure_id_str);
          leisure_value_id = (String)mapentry_leisure_item_treemap.getValue();
        i=i+1;
        }
    }
    
    // Unlike the merged arrays, a blank custom entry keeps its position, so {"7","","9"} gives {7,
    // 0, 9}.
    for(i = 0;i < length_custom_work;i++)
    {
      custom_work_id_str = custom_work_item[i];
      if(custom_work_id_str == null)
      {
        custom_work_id_str = nothing;
      }

      if (false == custom_work_id_str.equalsIgnoreCase(nothing))
      {
        id_custom_work_array[i] = Integer.parseInt(custom_work_id_str);
      }
    }
    for(i = 0;i < length_custom_leisure;i++)
    {
      custom_leisure_id_str = custom_leisure_item[i];
      if(custom_leisure_id_str == null)
      {
        custom_leisure_id_str = nothing;
      }

      if (false == custom_leisure_id_str.equalsIgnoreCase(nothing))
      {
        id_custom_leisure_array[i] = Integer.parseInt(custom_leisure_id_str);
      }
    }
    for(i = 0;i < id_work_array.length;i++)
    System.out.println("id_work_array:"+id_work_array[i]);
    for(i = 0;i < id_custom_work_array.length;i++)
    System.out.println("id_custom_work_array:"+id_custom_work_array[i]);
    // The JNI call receives the sorted category ids plus the custom ids and returns the work rule
    // text, which is trimmed before the stored value is built.
    output_work_ruleStr = IWSSJNI.UrlRuleArrayToStr(id_work_array,id_custom_work_array);
    System.out.println("output_work_ruleStr ="+output_work_ruleStr);
    String output_work_ruleStr1 = output_work_ruleStr.trim();
    // Reads the currently stored rule values. Both maps are keyed by the policy id string, and the
    // entry for this id must exist, because indexOf is called on it below.
    Get_Section_Rulevalue_Info get_section_rulevalue_info = new Get_Section_Rulevalue_Info(selected_policy_id_str);
    rule_value_work_hashmap = get_section_rulevalue_info.get_rule_value_work_hashmap();
    rule_value_leisure_hashmap = get_section_rulevalue_info.get_rule_value_leisure_hashmap();
    rule_value_work = (String)rule_value_work_hashmap.get(selected_policy_id_str);
    rule_value_leisure = (String)rule_value_leisure_hashmap.get(selected_policy_id_str);
    // Stored form is url_category=<rule text>| followed by any copied safe_search segment.
    output_work_ruleStr1 = "url_category="+output_work_ruleStr1+"|";
    
    // keep the existing safe_search setting in the new rule value
    int safe_search_idx = -1;
    int safe_search_end = -1;
    safe_search_idx = rule_value_work.indexOf("safe_search=");
    // The segment is copied only when a later | closes it. From an existing value
    // a|safe_search=1|b, "safe_search=1|" is appended; a safe_search at the very end without a
    // closing | is dropped.
    if(-1 != safe_search_idx)
      safe_search_end = rule_value_work.indexOf("|",safe_search_idx);
    if(-1 != safe_search_end)
      output_work_ruleStr1 += rule_value_work.substring(safe_search_idx, safe_search_end)+"|";
    
    // Passes the work rule with time code 1; the returned object is not used, and the variable is
    // only reassigned for the leisure call.
    Update_Section_Rulevalue_Info update_section_rulevalue_info = new Update_Section_Rulevalue_Info(policy_id, work_time,output_work_ruleStr1);

    // The else below belongs to the inner if. When policyop is not savenewurlf, policy type 6 is
    // logged as an HTTPS Decryption setting and every other type as a work URL filter setting;
    // logging failures are ignored. A request without policyop throws NullPointerException here.
    if (request.getParameter("policyop").compareToIgnoreCase("savenewurlf")!=0)
    if (6 == policy_type_id)
    {
       try {
            AuditTrailLogger.getInstance().log(request, pol_name + " HTTPS Decryption setting is now: " + output_work_ruleStr1);
       }catch(Exception e) {}
    }
     else
     {
       try {
            AuditTrailLogger.getInstance().log(request, pol_name + " urlfitler (work) setting is now: " + output_work_ruleStr1);
       }catch(Exception e) {}
     }
    
    output_leisure_ruleStr = IWSSJNI.UrlRuleArrayToStr(id_leisure_array ,id_custom_leisure_array );
    System.out.println("output_leisure_ruleStr ="+output_leisure_ruleStr+"<BR>");
    String output_leisure_ruleStr1 = output_leisure_ruleStr.trim();
    id_leisure_array = IWSSJNI.UrlRuleStrToArray(output_leisure_ruleStr1);
    // Leisure changes are logged only for types other than 6, and again only when policyop is not
    // savenewurlf.
    if (request.getParameter("policyop").compareToIgnoreCase("savenewurlf")!=0)
     if(6 != policy_type_id)
      try {
            AuditTrailLogger.getInstance().log(request, pol_name + " urlfitler (leisure) setting is now: " + output_leisure_ruleStr1);
      }catch(Exception e) {}
     
    // Rebuilds the id string from the parsed number, e.g. "011" becomes "11", and this form is the
    // lookup key for the read-back below.
    selected_policy_id_str = String.valueOf(policy_id);
    
    // Unlike the work path, this field itself is rebuilt into the stored form.
    // get_output_leisure_ruleStr therefore returns url_category=...| text, while
    // get_output_work_ruleStr returns the untouched JNI result.
    output_leisure_ruleStr = "url_category="+output_leisure_ruleStr+"|";
    
    safe_search_idx = -1;
    safe_search_end = -1;
    safe_search_idx = rule_value_leisure.indexOf("safe_search=");
    if(-1 != safe_search_idx)
      safe_search_end = rule_value_leisure.indexOf("|",safe_search_idx);
    if(-1 != safe_search_end)
      output_leisure_ruleStr += rule_value_leisure.substring(safe_search_idx, safe_search_end)+"|";
    
    // Passes the leisure rule with time code 0, then re-reads both values so the getters return
    // what is stored after the updates.
    update_section_rulevalue_info = new Update_Section_Rulevalue_Info(policy_id,leisure_time,output_leisure_ruleStr);
    get_section_rulevalue_info = new Get_Section_Rulevalue_Info(selected_policy_id_str);
    rule_value_work_hashmap = get_section_rulevalue_info.get_rule_value_work_hashmap();
    rule_value_leisure_hashmap = get_section_rulevalue_info.get_rule_value_leisure_hashmap();
    rule_value_work = (String)rule_value_work_hashmap.get(selected_policy_id_str);
    rule_value_leisure = (String)rule_value_leisure_hashmap.get(selected_policy_id_str);
    
  }

  /**
   * Returns the field itself, so callers share the live merged map rather than a snapshot.
   */
  public TreeMap get_work_item_treemap()
  {
    return work_item_treemap;
  }
  public TreeMap get_leisure_item_treemap()
  {
    return leisure_item_treemap;
  }
  /**
   * Work value as read back from storage after both updates.
   */
  public String get_rule_value_work()
  {
    return rule_value_work;
  }
  public String get_output_leisure_ruleStr()
  {
    return output_leisure_ruleStr;
  }
  public String get_output_work_ruleStr()
  {
    return output_work_ruleStr;
  }
  public String get_rule_value_leisure()
  {
    return rule_value_leisure;
  }

  /**
   * Command-line driver: reads a policy id from standard input and runs the constructor with
   * policy type "1" and a null request; the printed values are those returned by the getters.
   */
  public static void main(String args[])throws SQLException, ClassNotFoundException, IOException 
  {
    String nothing = "";
    HashMap rule_value_work_hashmap = new HashMap();
    HashMap rule_value_leisure_hashmap = new HashMap();

    BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
    String policy_id_str = null;
    String rule_value_work = null;
    String rule_value_leisure = null;
    HttpServletRequest request = null;
    int length_work = 0;
    int length_leisure = 0;
    String[] work_items = null; 
    String[] leisure_items = null;
    String output_work_ruleStr = null;
    String output_leisure_ruleStr = null;
    String policy_type = "1";

    System.out.println("Enter policy_id:(For example:11)");
    policy_id_str = br.readLine();

    Update_Section_Selected_Rulevalue_Info update_section_selected_rulevalue_info = new Update_Section_Selected_Rulevalue_Info(policy_type, policy_id_str,request);
    output_work_ruleStr = update_section_selected_rulevalue_info.get_output_work_ruleStr();
    output_leisure_ruleStr = update_section_selected_rulevalue_info.get_output_leisure_ruleStr();
    rule_value_work = update_section_selected_rulevalue_info.get_rule_value_work();
    rule_value_leisure = update_section_selected_rulevalue_info.get_rule_value_leisure();
    System.out.println("rule_value_work=" + rule_value_work);
    System.out.println("rule_value_leisure=" + rule_value_leisure); 
  }

}
