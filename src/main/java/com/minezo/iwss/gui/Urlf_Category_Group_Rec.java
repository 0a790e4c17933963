/*
 * Carries one category group: an index, a description, work and leisure name/value pairs, a table
 * id, one onclick string each for work and leisure, and a sorted map of sections. The constructor
 * turns null strings into the empty string and a null index into 0, then stores copies, so no
 * getter returns a null string or index. Getters hand out the stored values, and toString renders
 * them as <BR>-separated text.
 */
package com.minezo.iwss.gui;

import java.util.TreeMap;

public class Urlf_Category_Group_Rec {
	/**
	 * Empty-string default used in place of each null string argument; it is set before the
	 * constructor body runs.
	 */
	String		nothing="";	
	Integer     index=null;
	String 		group_category_desc=null;
	String		group_category_work_name=null;
	String		group_category_work_value=null; 	
	String		group_category_leisure_name=null;
	String		group_category_leisure_value=null;
	String		group_table_id=null;
	String		group_work_onclick_func=null;
	String		group_leisure_onclick_func=null;
	TreeMap		section_category_treemap = new TreeMap();	
	
	public Urlf_Category_Group_Rec(Integer	new_index,
							String		new_group_category_desc,
							String		new_group_category_work_name,
							String		new_group_category_work_value, 	
							String		new_group_category_leisure_name,
							String		new_group_category_leisure_value,
							String		new_group_table_id,
							String		new_group_work_onclick_func,
							String		new_group_leisure_onclick_func,
							TreeMap		new_section_category_treemap)
	{
	// Without this default, new_index.intValue() below would throw NullPointerException on a null
	// index.
	if (new_index == null ) new_index=0;
	if (new_group_category_desc == null) new_group_category_desc=nothing;	
	if (new_group_category_work_name == null) new_group_category_work_name=nothing;	
	if (new_group_category_work_value == null) new_group_category_work_value=nothing; 	
	if (new_group_category_leisure_name == null) new_group_category_leisure_name=nothing;	
	if (new_group_category_leisure_value == null) new_group_category_leisure_value=nothing;
	if (new_group_table_id == null) new_group_table_id=nothing;
	if (new_group_work_onclick_func == null) new_group_work_onclick_func=nothing;
	if (new_group_leisure_onclick_func == null) new_group_leisure_onclick_func=nothing;

	// New objects are made for each value, so the record holds none of the caller's instances.
	index=new Integer( new_index.intValue());
	group_category_desc=new String(new_group_category_desc);
	group_category_work_name=new String(new_group_category_work_name);
	group_category_work_value=new String(new_group_category_work_value); 	
	group_category_leisure_name=new String(new_group_category_leisure_name);
	group_category_leisure_value=new String(new_group_category_leisure_value);
	group_table_id=new String(new_group_table_id);
	group_work_onclick_func=new String(new_group_work_onclick_func);
	group_leisure_onclick_func=new String(new_group_leisure_onclick_func);
	// Not null-checked: a null map makes this copy throw NullPointerException. The sorted-map copy
	// constructor is used, so the copy keeps the source's ordering, while entries stay shared with
	// the source.
	section_category_treemap =new TreeMap(new_section_category_treemap);
	}	
	
	public Integer get_index(){
		return index;
	}
	public String get_group_category_desc(){
		return 	group_category_desc;
	}
	public String get_group_category_work_name(){
		return 	group_category_work_name;
	}
	public String get_group_category_work_value(){
		return 	group_category_work_value;
	}
	public String get_group_category_leisure_name(){
		return 	group_category_leisure_name;
	}
	public String get_group_category_leisure_value(){
		return 	group_category_leisure_value;
	}
	public String get_group_table_id(){
		return 	group_table_id;
	}
	public String get_group_work_onclick_func(){
		return 	group_work_onclick_func;
	}
	public String get_group_leisure_onclick_func(){
		return 	group_leisure_onclick_func;
	}
	/**
	 * Hands out the stored map itself, so a caller who changes it changes this record.
	 */
	public TreeMap get_section_category_treemap(){
		return 	section_category_treemap;
	}
	
	/**
	 * Output is one string with <BR> before each labelled field; the map prints its entries in key
	 * order.
	 */
	public String toString(){						
		return "#####Urlf_Category_Group_Rec Information #####"+
		"<BR> index: "  +  index+
		"<BR> group_category_desc: " + group_category_desc+
		"<BR> group_category_name: " + group_category_work_name+
		"<BR> group_category_value: "+ group_category_work_value+
		"<BR> group_category_work_name: "   +group_category_work_name+
		"<BR> group_category_work_value: "  +group_category_work_value+	
		"<BR> group_table_id: " + group_table_id+
		"<BR> group_work_onclick_func: "+ group_work_onclick_func+
		"<BR> group_leisure_onclick_func: " + group_leisure_onclick_func + 	
		"<BR> section_category_treemap: "+ section_category_treemap;							
	}
} //end Urlf_Category_Group_Rec
