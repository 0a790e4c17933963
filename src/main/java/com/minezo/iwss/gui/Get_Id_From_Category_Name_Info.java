/*
 * Reads a category mapping file into a sorted map used to find a category id from its name, so
 * iteration runs in name order. The constructor parses the file once and the getter exposes the
 * map. main prints the map and then looks up one name.
 */
package com.minezo.iwss.gui;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class Get_Id_From_Category_Name_Info
{
    
    /**
     * A name that appears on two lines keeps the id from the later line.
     */
    TreeMap category_id_name_treemap = new TreeMap();
    
    String key_category_name_treemap = null;

    public Get_Id_From_Category_Name_Info(String input_category) throws IOException 
    {   
      
    // each non-comment line is "category_id=category_name"; the map is keyed by name
    File data = new File(input_category);
    BufferedReader in = new BufferedReader(new FileReader(data));
  	for (String line = in.readLine(); line != null; line = in.readLine())
  	{
  		StringTokenizer token = new StringTokenizer(line, "=");
  		// A line must split into exactly two tokens and must not start with #. StringTokenizer
  		// drops empty pieces, so "12=News" adds News → 12, while "=News" yields one token and is
  		// skipped.
  		if((token.countTokens()==2)&&(!line.startsWith("#")))
  		{
  			String category_id = token.nextToken();
  			String category_name = token.nextToken();
  			key_category_name_treemap = category_name;
  			category_id_name_treemap.put(key_category_name_treemap, category_id);
  		}
    }
  	in.close();
     }

    public TreeMap get_category_id_name_treemap()
    {
        return category_id_name_treemap;
    }

public static   void main(String []args) throws IOException, ParserConfigurationException, SAXException
{
   String nothing = "";
   BufferedReader in0 = new BufferedReader(new InputStreamReader(System.in));
   TreeMap category_id_name_treemap = new TreeMap();
   String key_treemap = null;
   String category_id = nothing;
   String category_name = nothing;
   
  
    Set set_treemap = null;
    Iterator iterator_treemap = null;
    Map.Entry mapentry_treemap = null;

  
      String WorkPath = null;
      String location_file_dsc = null;
    String selected_category_id=nothing;
    // This is a relative path, resolved against the working directory the program starts in.
    String input_category = "urlfcMapping.ini";

   

    Get_Id_From_Category_Name_Info get_id_from_category_name_info = new Get_Id_From_Category_Name_Info(input_category);

    category_id_name_treemap = get_id_from_category_name_info.get_category_id_name_treemap();
    
    set_treemap = category_id_name_treemap.entrySet();
    
    iterator_treemap = set_treemap.iterator(); 
    
    while(iterator_treemap.hasNext())
       {
          mapentry_treemap = (Map.Entry)iterator_treemap.next();
          
          // category_id receives the map key, which is the name, and category_name receives the
          // id, so each line prints name = id.
          key_treemap = mapentry_treemap.getKey().toString();
          category_id = key_treemap;
          category_name = (String)mapentry_treemap.getValue();
         
          
         
          System.out.println(category_id + " = " + category_name);
       }   
    
    System.out.println("+++++++++++++++++++++++++++++++++++++++++");
    // Looks up by name and prints null if the file has no Miscellaneous entry.
    selected_category_id = (String)category_id_name_treemap.get("Miscellaneous");
    System.out.println("selected_category_id=" + selected_category_id);
   
   }     
}
