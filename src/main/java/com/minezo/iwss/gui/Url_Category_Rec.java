/*
 * Carries four strings filled by the constructor and read back through getters, with toString
 * giving an HTML summary.
 */
package com.minezo.iwss.gui;

/**
 * Holds one URL category row with its work and leisure values.
 */
public class Url_Category_Rec {
    String nothing="";
    String category_index;
    String category_name;
    String work_value;
    String leisure_value;

    /**
     * Each null argument becomes "", so the getters return "" rather than null for any value left
     * out here.
     */
    public Url_Category_Rec(String new_category_index, String new_category_name,
            String new_work_value, String new_leisure_value) {

        if (new_category_index==null)
	        new_category_index=nothing;
        if (new_category_name==null)
	        new_category_name=nothing;
        if (new_work_value==null)
	        new_work_value=nothing;
        if (new_leisure_value==null)
	        new_leisure_value=nothing;

        // The copies are separate objects from the arguments, so == against the caller's strings
        // is false; compare with equals.
        category_index=new String(new_category_index);
        category_name=new String(new_category_name);
        work_value=new String(new_work_value);
        leisure_value=new String(new_leisure_value);

    }

    public String get_category_index() {
        return category_index;
    }
    public String get_category_name() {
        return category_name;
    }
    public String get_work_value() {
        return work_value;
    }
    public String get_leisure_value() {
        return leisure_value;
    }
    @Override
    public String toString() {
        // Fields are separated by <BR> tags so the text breaks into lines when shown in an HTML
        // page.
        return "#####Url_Category_Rec Information #####<BR>"
            +" category_name: " + category_name +"<BR>"
            +" category_name: " + category_name +"<BR>"
            +" work_value: " + work_value +"<BR>"
            +" leisure_value: " + leisure_value;
    }
}
