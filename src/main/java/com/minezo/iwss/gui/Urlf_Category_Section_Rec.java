/*
 * Holds one section of a category listing: a description, work and leisure name/value pairs, the
 * selected work and leisure values, and a class colour string. The constructor replaces every null
 * argument with the empty string and stores copies, so right after construction all getters return
 * non-null strings. Unlike the group records it has no index or map, and toString lists every
 * field after a <BR>.
 */
package com.minezo.iwss.gui;

public class Urlf_Category_Section_Rec {
	/**
	 * Default for null arguments; field initialisers run before the constructor body, so it is set
	 * in time.
	 */
	String		nothing="";	
	String 		section_category_desc=null;
	String		section_category_work_name=null;
	String		section_category_work_value=null; 	
	String		section_category_leisure_name=null;
	String		section_category_leisure_value=null;
	/**
	 * The selected work and leisure values are stored as given; nothing here checks them against
	 * the section's own work and leisure values.
	 */
	String		selected_section_category_work_value=null;
	String		selected_section_category_leisure_value=null;
	String		section_class_color=null;
	
	public Urlf_Category_Section_Rec(	String		new_section_category_desc,
							String		new_section_category_work_name,
							String		new_section_category_work_value, 	
							String		new_section_category_leisure_name,
							String		new_section_category_leisure_value,
							String		new_selected_section_category_work_value,
							String		new_selected_section_category_leisure_value,
							String		new_section_class_color  )
	{	
	// These checks must run before the copies below, because new String(null) would throw
	// NullPointerException.
	if (new_section_category_desc == null) new_section_category_desc=nothing;	
	if (new_section_category_work_name == null) new_section_category_work_name=nothing;	
	if (new_section_category_work_value == null) new_section_category_work_value=nothing; 	
	if (new_section_category_leisure_name == null) new_section_category_leisure_name=nothing;	
	if (new_section_category_leisure_value == null) new_section_category_leisure_value=nothing;
	if (new_selected_section_category_work_value == null) new_selected_section_category_work_value=nothing;
	if (new_selected_section_category_leisure_value == null) new_selected_section_category_leisure_value=nothing;
	if (new_section_class_color == null) new_section_class_color=nothing;

	
	// Each copy gives the record its own String object with the same content as the argument.
	section_category_desc=new String(new_section_category_desc);
	section_category_work_name=new String(new_section_category_work_name);
	section_category_work_value=new String(new_section_category_work_value); 	
	section_category_leisure_name=new String(new_section_category_leisure_name);
	section_category_leisure_value=new String(new_section_category_leisure_value);
	selected_section_category_work_value=new String(new_selected_section_category_work_value);
	selected_section_category_leisure_value=new String(new_selected_section_category_leisure_value);
	section_class_color=new String(new_section_class_color);
		
	}	
	
	public String get_section_category_desc(){
		return 	section_category_desc;
	}
	public String get_section_category_work_name(){
		return 	section_category_work_name;
	}
	public String get_section_category_work_value(){
		return 	section_category_work_value;
	}
	public String get_section_category_leisure_name(){
		return 	section_category_leisure_name;
	}
	public String get_section_category_leisure_value(){
		return 	section_category_leisure_value;
	}
	public String get_section_class_color(){
		return 	section_class_color;
	}
	public String get_selected_section_category_work_value(){
		return 	selected_section_category_work_value;
	}
	public String get_selected_section_category_leisure_value(){
		return 	selected_section_category_leisure_value;
	}
	

	/**
	 * Prints all eight values in declaration order, each after a <BR> and its field name.
	 */
	public String toString(){						
		return "#####Urlf_Category_section_Rec Information #####"+
		"<BR> section_category_desc: "+ 			section_category_desc+						
		"<BR> section_category_work_name: "  +		section_category_work_name+
		"<BR> section_category_work_value: "  +		section_category_work_value+
		"<BR> section_category_leisure_name: "  +	section_category_leisure_name+
		"<BR> section_category_leisure_value: "  +	section_category_leisure_value+
		"<BR> selected_section_category_work_value: "  +	selected_section_category_work_value+
		"<BR> selected_section_category_leisure_value: "  +	selected_section_category_leisure_value+
		"<BR> section_class_color: "  +				section_class_color
		;
	}	

} //end Urlf_Category_Section_Rec
