/*
 * Carries one category group for a page: an index, a description, work and leisure name/value
 * pairs, a table id, four check-all and uncheck-all strings, and a sorted map of sections. The
 * constructor turns null strings into the empty string and a null index into 0, then stores
 * copies, so after construction no getter returns a null string or index. toString joins the
 * fields into one <BR>-separated text. There are no setters, but the fields have package access,
 * so other code in this package can still write them directly.
 */
package com.minezo.iwss.gui;

import java.util.TreeMap;

public class Urlf_Category_Group_Checkall_Rec {
	/**
	 * Empty-string default the constructor puts in place of any null string argument; field
	 * initialisers run before the constructor body, so it is already set when those checks read
	 * it.
	 */
	String		nothing="";	
	Integer     index=null;
	String 		group_category_desc=null;
	String		group_category_work_name=null;
	String		group_category_work_value=null; 	
	String		group_category_leisure_name=null;
	String		group_category_leisure_value=null;
	String		group_table_id=null;
	String		group_work_onclick_checkboxall=null;
	String		group_work_onclick_uncheckboxall=null;
	String		group_leisure_onclick_checkboxall=null;
	String		group_leisure_onclick_uncheckboxall=null;
	/**
	 * Starts as an empty map, but the constructor always replaces it with its own copy.
	 */
	TreeMap		section_category_treemap=new TreeMap();	
	
	public Urlf_Category_Group_Checkall_Rec(Integer	new_index,
							String		new_group_category_desc,
							String		new_group_category_work_name,
							String		new_group_category_work_value, 	
							String		new_group_category_leisure_name,
							String		new_group_category_leisure_value,
							String		new_group_table_id,
							String		new_group_work_onclick_checkboxall,
							String		new_group_work_onclick_uncheckboxall,
							String		new_group_leisure_onclick_checkboxall,
							String		new_group_leisure_onclick_uncheckboxall,
							TreeMap		new_section_category_treemap)
	{
	// A null index becomes 0 by autoboxing; without this, new_index.intValue() below would throw
	// NullPointerException.
	if (new_index == null ) new_index=0;
	if (new_group_category_desc == null) new_group_category_desc=nothing;	
	if (new_group_category_work_name == null) new_group_category_work_name=nothing;	
	if (new_group_category_work_value == null) new_group_category_work_value=nothing; 	
	if (new_group_category_leisure_name == null) new_group_category_leisure_name=nothing;	
	if (new_group_category_leisure_value == null) new_group_category_leisure_value=nothing;
	if (new_group_table_id == null) new_group_table_id=nothing;
	if (new_group_work_onclick_checkboxall == null) new_group_work_onclick_checkboxall=nothing;
	if (new_group_work_onclick_uncheckboxall == null) new_group_work_onclick_uncheckboxall=nothing;
	if (new_group_leisure_onclick_checkboxall == null) new_group_leisure_onclick_checkboxall=nothing;
	if (new_group_leisure_onclick_uncheckboxall == null) new_group_leisure_onclick_uncheckboxall=nothing;

	// Each value is copied into a new object, so the record keeps no reference to the caller's
	// Integer or String instances.
	index=new Integer( new_index.intValue());
	group_category_desc=new String(new_group_category_desc);
	group_category_work_name=new String(new_group_category_work_name);
	group_category_work_value=new String(new_group_category_work_value); 	
	group_category_leisure_name=new String(new_group_category_leisure_name);
	group_category_leisure_value=new String(new_group_category_leisure_value);
	group_table_id=new String(new_group_table_id);
	group_work_onclick_checkboxall=new String(new_group_work_onclick_checkboxall);
	group_work_onclick_uncheckboxall=new String(new_group_work_onclick_uncheckboxall);
	group_leisure_onclick_checkboxall=new String(new_group_leisure_onclick_checkboxall);
	group_leisure_onclick_uncheckboxall=new String(new_group_leisure_onclick_uncheckboxall);
	// The map argument is not null-checked, so passing null makes this copy throw
	// NullPointerException. Because the parameter is typed TreeMap, the sorted-map copy
	// constructor is chosen, so the copy keeps the source's ordering; keys and values are shared
	// with the source, not cloned.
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
	public String get_group_work_onclick_checkboxall(){
		return 	group_work_onclick_checkboxall;
	}
	public String get_group_work_onclick_uncheckboxall(){
		return 	group_work_onclick_uncheckboxall;
	}
	public String get_group_leisure_onclick_checkboxall(){
		return 	group_leisure_onclick_checkboxall;
	}
	public String get_group_leisure_onclick_uncheckboxall(){
		return 	group_leisure_onclick_uncheckboxall;
	}
	/**
	 * Returns the stored map itself, not a copy, so changes made through the result alter this
	 * record.
	 */
	public TreeMap get_section_category_treemap(){
		return 	section_category_treemap;
	}
	
	/**
	 * Builds one string with a <BR> before each label and value; the map part comes from TreeMap's
	 * own toString, which lists entries in key order.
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
		"<BR> group_work_onclick_checkboxall: "+ group_work_onclick_checkboxall+
		"<BR> group_work_onclick_uncheckboxall: " + group_work_onclick_uncheckboxall + 
		"<BR> group_leisure_onclick_checkboxall: " +group_leisure_onclick_checkboxall+
		"<BR> group_leisure_onclick_uncheckboxall: " +group_leisure_onclick_uncheckboxall+	
		"<BR> section_category_treemap: "+ section_category_treemap;						
	}
} //end Urlf_Category_Group_Checkall_Rec
