/*
 * Loads a text mapping file into a map from action id to action name; the constructor reads the
 * file once and the getter hands out the whole map.
 */
package com.minezo.iwss.gui;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.StringTokenizer;

public class FilterAct_Id_Name_Mapping_Info
{
    HashMap filteract_id_name_hashmap = new HashMap();
    String  key_filteract_id_name_hashmap = null;
    
    public FilterAct_Id_Name_Mapping_Info(String map_file) throws IOException
    {
        // each non-comment line is "action_id=action_name"
        File data = new File(map_file);
        BufferedReader in = new BufferedReader(new FileReader(data));
        
        
        for (String line = in.readLine(); line != null; line = in.readLine())
        {
          StringTokenizer token = new StringTokenizer(line, "=");
          
          // Kept lines must split into exactly two tokens and must not start with #.
          // StringTokenizer drops empty pieces, so "3=Block" adds 3 → Block, while "=x" (one
          // token) and "a=b=c" (three tokens) are skipped.
          if((token.countTokens()==2)&&(!line.startsWith("#")))
          {
             String action_id = token.nextToken();

             String action_name = token.nextToken();


            key_filteract_id_name_hashmap = action_id;

            // A repeated id keeps the name from its last line.
            filteract_id_name_hashmap.put(key_filteract_id_name_hashmap, action_name);

          }
          
        }

        in.close();

 
     }



public HashMap get_filteract_id_name_hashmap()
{
   return filteract_id_name_hashmap;
}


}  // end public class FilterAct_Id_Name_Mapping_Info
