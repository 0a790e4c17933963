/*
 * Loads URL category id-to-name pairs from a mapping file and builds a name-sorted map of records
 * that mark which categories appear in given work and leisure maps. The constructor does all the
 * work: it first fills an id-to-name HashMap from the file, then walks that map to build the
 * TreeMap, so both getters return complete data right after construction. The main method feeds
 * fixed sample maps into it and prints the result to standard output as an HTML table of
 * checkboxes.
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
import java.util.TreeMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class Display_Category_Check_Info {
    /**
     * Category id to name, filled from the file; a later line with the same id replaces the
     * earlier name.
     */
    HashMap category_id_name_hashmap=new HashMap(); 
    String key_category_id_name_hashmap=null;
    
    String nothing="";

    /**
     * Category name to Url_Category_Rec, kept in natural String order; two ids sharing one name
     * leave a single record, and which one survives depends on HashMap iteration order.
     */
    TreeMap category_treemap=new TreeMap();
    String key_treemap=null;

    String key_map_table_hashmap=null;

    String category_name=nothing;
    String category_id=nothing;
    
    String work_value=nothing;
    String leisure_value=nothing;

    /**
     * The file is read with the platform default charset, and an IOException from opening or
     * reading it reaches the caller.
     */
    public Display_Category_Check_Info(String input_category, HashMap work_value_hashmap, HashMap leisure_value_hashmap) throws IOException{

        File data=new File(input_category);
        BufferedReader in=new BufferedReader(new FileReader(data));
        String line=in.readLine();
        while(line !=null){
            // Each "=" is a separator and empty tokens are skipped, so "5=News" and "5==News" both
            // yield two tokens, while "5=a=b" yields three and is ignored.
            StringTokenizer token=new StringTokenizer(line,"=");
             // Lines starting with # are skipped even when they hold exactly one "=".
             if( (token.countTokens() ==2) && !line.startsWith("#") ) {   
             String category_id=token.nextToken();
             String category_name=token.nextToken();
             key_category_id_name_hashmap=category_id;
             category_id_name_hashmap.put( key_category_id_name_hashmap, category_name );
             }
             line=in.readLine();
        }
        in.close();
      
        /*
          * Create a category tree map of hash map info
          */

       Set set_category_id_name_hashmap=category_id_name_hashmap.entrySet();
       Iterator iterator_category_id_name_hashmap=set_category_id_name_hashmap.iterator();
       while( iterator_category_id_name_hashmap.hasNext() ){    
            Map.Entry hash_map_table_info=(Map.Entry)iterator_category_id_name_hashmap.next();
             
            key_category_id_name_hashmap=(String)hash_map_table_info.getKey();
            
            category_name=(String) hash_map_table_info.getValue();      
            key_treemap=category_name;
            
          
             // The stored work value is the category id itself whenever that id is a key of
             // work_value_hashmap, e.g. id "3" with a work map containing "3" gives "3"; the map's
             // values are never read.
             if( work_value_hashmap.containsKey( key_category_id_name_hashmap ) ){
             work_value=key_category_id_name_hashmap;
             System.out.println("work_value="+work_value);
             }
             if(  leisure_value_hashmap.containsKey( key_category_id_name_hashmap ) ){
             leisure_value=key_category_id_name_hashmap;
             }
            
             category_treemap.put( key_treemap, new Url_Category_Rec( key_category_id_name_hashmap, category_name, work_value, leisure_value ) );
             // Resetting after each record gives later categories missing from a map the value
             // "0"; before the first record the default is the empty string, and main treats both
             // as unchecked.
             work_value="0";
             leisure_value="0";
             
         } 
       
    }
    /**
     * Returns the field itself, so callers share and can change this object's map.
     */
    public TreeMap get_category_treemap(){
    return category_treemap;
    }
    public HashMap get_category_id_name_hashmap(){
        return category_id_name_hashmap;
    }


    /**
     * Marks ids 1, 3 and 4 for both work and leisure, reads urlfcMapping.ini from the current
     * working directory and prints one table row per category in name order.
     */
    public static void main(String args[]) throws IOException, ParserConfigurationException, SAXException{
        String nothing="";
        BufferedReader in=new BufferedReader(new InputStreamReader(System.in));
       
        TreeMap category_treemap=new TreeMap();
        
    
        String key_category_treemap=null;
        String category_id=nothing;
        String category_name=nothing;    
    
        Set set_category_treemap=null;
        Iterator iterator_category_treemap=null;
        Map.Entry mapentry_category_treemap=null;
      
        HashMap work_value_hashmap = new HashMap();
        HashMap leisure_value_hashmap = new HashMap();
        HashMap temp_hashmap=new HashMap(); 
        
        String key_treemap=null;
        String work_value="0";
        String leisure_value="0";
        
        String WorkPath=null;
         
       String location_file_dsc=null;
       
       int i;
       int id_array_size=0;
       int[] id_array=new int[10];
       double Tarray[] = new double[10];
       
       id_array[0]=1;
       id_array[1]=2;
       id_array_size=id_array.length;
      
       
       // Prints only the first two slots of the ten-slot array, holding 1 and 2.
       for(i=0; i<2;i++){
           System.out.println("id_array[1]"+"["+i+"]"+"= "+id_array[i]);
       }
      
        work_value_hashmap.put("1","1");
        leisure_value_hashmap.put("1","1");
        work_value_hashmap.put("3","3");
        leisure_value_hashmap.put("3","3");
        work_value_hashmap.put("4","4");
        leisure_value_hashmap.put("4","4");
        
         
        /*
         * Read url category & index number info.
         */
          String input_category="urlfcMapping.ini";
      
       Display_Category_Check_Info category_name_id_mapping_info=new Display_Category_Check_Info(input_category, work_value_hashmap,leisure_value_hashmap);
       category_treemap=category_name_id_mapping_info.get_category_treemap();
           
       System.out.println("<html>");
       
       System.out.println("<head></head>");
       System.out.println("<body>");
       System.out.println("<table>");

       // Iterating the TreeMap entry set yields rows sorted by category name.
       Set set=category_treemap.entrySet();
       Iterator iterator=set.iterator();
       while(iterator.hasNext()){
           
       boolean work_status=false;
       boolean leisure_status=false;
       
       String work_chked="0";
       String leisure_chked="0";
       
       Map.Entry mapentry_treemap=(Map.Entry)iterator.next(); 
           
        key_treemap=mapentry_treemap.getKey().toString();
        Url_Category_Rec url_category_rec_info=(Url_Category_Rec)mapentry_treemap.getValue(); 
    if(url_category_rec_info !=null){
        category_id=url_category_rec_info.get_category_index();
        category_name=url_category_rec_info.get_category_name();
        work_value=url_category_rec_info.get_work_value();
        leisure_value=url_category_rec_info.get_leisure_value();
        // "0" or "" means the id was not in the work map, leaving the checkbox unchecked; any
        // other value, such as "3", adds the checked attribute.
        if(work_value.equals("0") || work_value.equals(nothing) ){
            work_status=false;
        }else{
            work_status=true;
        }
        if(work_status){
            work_chked="checked";
        }
        if(leisure_value.equals("0") || leisure_value.equals(nothing) ){
                    leisure_status=false;
        }else{
         leisure_status=true;
        }  
        if(leisure_status){
            leisure_chked="checked";
        }
 
 System.out.println("  <tr>");
 System.out.println("    <td>");
    System.out.println(category_name);
 System.out.println("    </td>");
 System.out.println("    <td>");

 // Both checkboxes in a row share the name checks and differ only by value, which is the category
 // id, or "0" or "" when the category is unset.
 System.out.println("      <input type=\"checkbox\"");
 System.out.println("             name=\"checks\"");
 System.out.println("             value=\""+work_value+"\" "+work_chked+">");
 System.out.println("    </td>");

 System.out.println("    <td>");

 System.out.println("      <input type=\"checkbox\"");
 System.out.println("             name=\"checks\"");
 System.out.println("             value=\""+leisure_value+"\" "+leisure_chked+">");
 System.out.println("    </td>");
 System.out.println("  </tr>");
 
        }

       }
      
   System.out.println("</table>");
   System.out.println("</body>");
   System.out.println("</html>");

  }
    
}
