/*
 * Builds a rule string from a servlet request's checkbox parameters once, in the constructor, and
 * returns it from the getter. Two parameter groups are appended in order, categories first and
 * then protocols. Checked items become NAME=BLOCK. Items listed in the matching _all parameter but
 * left unchecked get that group's default, which is DEFER for categories and ALLOW for protocols.
 */
package com.minezo.iwss.gui;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public class Get_Imp2p_Selected_Checkbox_Info
{

    public static final String BLOCK_VALUE = "BLOCK";
    public static final String ALLOW_VALUE = "ALLOW";
    public static final String DEFER_VALUE = "DEFER";
    private static final String DB_SEP = "|";

    private final String m_ruleValue;

    public Get_Imp2p_Selected_Checkbox_Info(HttpServletRequest request)
    {
        m_ruleValue = Get_Imp2p_Selected_Checkbox_Info.process(request);

    }

  //get the value of selected checked
  public String get_imp2p_rule_value()
   {  

       return m_ruleValue;
  }

   // parse the accepted parameters, then makes up the target rule value
    private static String process(HttpServletRequest request)
    {

        // IM categories
        String rulevalue = construct("", request, "im_categories", "im_categories_all", DEFER_VALUE);
        // IM protocols
        return construct(rulevalue, request, "im_protocols", "im_protocols_all", ALLOW_VALUE);
    }

    private static String construct(String base_value, HttpServletRequest request, String items, String all_items, String default_disp)
    {
        String rulevalue = base_value;
        // No separator goes before the first pair. For example, im_categories=[A] with
        // im_categories_all=[A,B] gives A=BLOCK|B=DEFER, and a protocols group listing only X then
        // appends |X=ALLOW.
        String sep = ((0 == base_value.length()) ? "" : DB_SEP);
        Set<String> allCategories = getSet(request.getParameterValues(all_items));
       
        final String categories[] = request.getParameterValues(items);
        if (null != categories)
        {
            for (String category : categories)
            {
                rulevalue += sep + category + "=" + BLOCK_VALUE;   
                sep = DB_SEP;
                allCategories.remove(category);
            }
        }
        // These are the categories not selected.
        for (String category : allCategories)
        {
            // Unchecked items come out in HashSet order, which is unspecified.
            rulevalue += sep + category + "=" + default_disp;
            sep = DB_SEP;
        }

        return (rulevalue);
    }

    private static Set<String> getSet(String[] items)
    {
        // The items are copied into a HashSet because construct removes from it, and the list from
        // Arrays.asList has a fixed size.
        Set<String> stuff = new HashSet<String>();
        if (null == items || 0 == items.length)
            return stuff;
        stuff.addAll(Arrays.asList(items));
        return (stuff);

       }
    
    
}
