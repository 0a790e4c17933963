/*
 * Loads "id=name" lines from a file into a HashMap. It skips lines starting with "#" and any line
 * that does not split on "=" into exactly two non-empty parts. main is a manual check: it loads
 * test_urlfcMapping.ini from the working directory, prints every pair, then looks up id "1".
 */
package com.minezo.iwss.gui;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class Category_Name_Id_Mapping_Info {
    HashMap category_id_name_hashmap = new HashMap();
    /**
     * Holds the id of the last pair read and serves only as the key of the put that follows.
     */
    String key_category_id_name_hashmap = null;



	public Category_Name_Id_Mapping_Info (String input_category)  throws IOException  {

 		File data = new File(input_category);
		BufferedReader in = new BufferedReader( new FileReader(data) );
		String line = in.readLine();

		String category_id="";
		String category_name="";

		while (line != null) {

            StringTokenizer token = new StringTokenizer (line , "=");

            // Headers like "[Adult]" have one part and are skipped. A later duplicate id replaces
            // the earlier name.
            if ( token.countTokens() == 2 && !line.startsWith("#")) {

                category_id = token.nextToken();
                category_name = token.nextToken();
                key_category_id_name_hashmap = category_id;

                category_id_name_hashmap.put(key_category_id_name_hashmap , category_name);
            }
                line = in.readLine();
        }
 		  in.close();
	}

	public HashMap get_category_id_name_hashmap ()  {
		return category_id_name_hashmap;
	}


	   public static void main(String[] args) throws java.io.IOException, ParserConfigurationException, SAXException {
        String nothing = "";
        BufferedReader in_userinput = new BufferedReader( new InputStreamReader(System.in) );

        HashMap category_id_name_hashmap = new HashMap();

        String key_hashmap = null;
        String category_id= nothing;
        String category_name= nothing;

        Iterator iterator_hashmap = null;

        Map.Entry mapentry_hashmap=null;


        String WorkPath = null;
        String location_file_dsc=null;

        String selected_category_name = nothing;

		String input_category = "test_urlfcMapping.ini";

		Category_Name_Id_Mapping_Info category_name_id_mapping_info = new Category_Name_Id_Mapping_Info(input_category);

		category_id_name_hashmap = category_name_id_mapping_info.get_category_id_name_hashmap();

        Set set_hashmap = category_id_name_hashmap.entrySet();
        iterator_hashmap = set_hashmap.iterator();
        // HashMap iteration order is unspecified, so the printed pairs need not follow file order.
        while (iterator_hashmap.hasNext()) {
           mapentry_hashmap = (Map.Entry)iterator_hashmap.next();
           key_hashmap = mapentry_hashmap.getKey().toString();
           category_id = key_hashmap;
           category_name = (String)mapentry_hashmap.getValue();
           System.out.println(category_id+" = "+category_name);
         }


            // Prints "selected_category_name=null" when the file has no id "1".
            selected_category_name = (String) category_id_name_hashmap.get("1");
            System.out.println("selected_category_name="+selected_category_name);

        }



}
