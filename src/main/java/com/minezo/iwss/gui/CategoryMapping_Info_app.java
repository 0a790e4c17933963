/*
 * Parses the same "[group]" and entry layout as the two-part mapping reader. Here each entry line
 * must split on "=" into exactly three parts: id, name and an option string. The option is kept in
 * its own sorted map keyed by id. Lines with any other part count, such as a plain "id=name", are
 * skipped. Each group's id list is stored when the next header or the end of file is reached.
 */
package com.minezo.iwss.gui;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

public class CategoryMapping_Info_app {
  TreeMap category_id_name_treemap = new TreeMap();
  TreeMap group_categoryId_treemap = new TreeMap();
  /**
   * Like the other TreeMaps here, this sorts ids as strings, so "10" sorts before "2".
   */
  TreeMap category_id_option_treemap = new TreeMap();

	Vector group_name = new Vector();


	public CategoryMapping_Info_app (String map_file)  throws IOException  {

 		File data = new File(map_file);
		BufferedReader in = new BufferedReader( new FileReader(data) );
		String line = in.readLine();
		Vector group_category_id = new Vector ();
		String category_group="";
		String category_id="";
		String category_name="";
		String granular_option="";
    	int group_index=0;
    	int group_start;
    	int group_end;

		while (line != null) {

			if  (line.startsWith("[")) {

		      if ( group_index > 0) {
							group_categoryId_treemap.put(category_group, group_category_id);
		      	group_category_id = new Vector();
					}

					group_start = line.indexOf("[");
					group_end = line.lastIndexOf("]");

					// "[Adult]" gives "Adult". A repeated group name replaces the earlier list in
					// the map and is listed twice in group_name.
					category_group = line.substring(group_start+1 , group_end);
					group_name.addElement(category_group);

          group_index++;
			}
//token count = 3
			StringTokenizer token = new StringTokenizer (line , "=");
			// Example: "12=Games=1" gives id "12", name "Games" and option "1". Empty pieces are
			// not counted, so "12==Games=1" also has three parts.
			if ( !line.startsWith("#") && token.countTokens() == 3) {
				category_id = token.nextToken();
				category_name = token.nextToken();
        granular_option = token.nextToken();

					if (category_group.length() > 0) {
							group_category_id.addElement(category_id);
					}
        	category_id_name_treemap.put(category_id, category_name);
        	category_id_option_treemap.put (category_id, granular_option);					

			}
				line = in.readLine();
		}
			// Stores the last group's list. If the file has no header, this is an empty list under
			// "".
			group_categoryId_treemap.put(category_group, group_category_id);
 		  in.close();
	}

	public TreeMap get_category_id_name_treemap ()  {
		return category_id_name_treemap;
	}

	public TreeMap get_group_categoryId_treemap ()  {
		return group_categoryId_treemap;
	}

	public TreeMap get_category_id_option_treemap ()  {
		return category_id_option_treemap;
	}

	public Vector get_group_name_vector ()  {
		return group_name;
	}

	/**
	 * Joins the group's ids in file order, for example "3,7"; an unknown group gives "".
	 */
	public String get_group_category_value (String group)  {
		if (! group_categoryId_treemap.containsKey(group))
			return "";
		Vector category_id_vector = (Vector)group_categoryId_treemap.get(group);

		StringBuffer group_category_value = new StringBuffer(50);

		for (int index=0; index<category_id_vector.size(); index++) {
			if (index > 0) {
				group_category_value.append(",");
			}
			group_category_value.append(category_id_vector.elementAt(index));
		}
		return group_category_value.toString();
	}
}
