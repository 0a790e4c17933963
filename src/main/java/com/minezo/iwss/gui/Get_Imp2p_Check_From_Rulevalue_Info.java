/*
 * Splits a rule string of the form NAME=VALUE|NAME=VALUE into pairs. For each well-formed pair, it
 * looks up the protocol id for the name in the map from Imp2p_Protocol_Name_Id_Mapping_Info. The
 * ids are collected in a map keyed by the id itself. The value half of each pair is printed but
 * has no effect on which ids are collected. The constructor does the parsing and the getter
 * returns the collected map.
 */
package com.minezo.iwss.gui;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.StringTokenizer;

public class Get_Imp2p_Check_From_Rulevalue_Info
{
    String nothing = "";   
    
    HashMap imp2p_rule_value_work_hashmap = new HashMap();
    HashMap imp2p_rule_value_leisure_hashmap = new HashMap();
    
    HashMap imp2p_selected_check_hashmap = new HashMap();
    
    HashMap protocol_name_id_hashmap = new HashMap();
    
    String key_hashmap = null;
  
    int active_time = 0;
    
    
    String selected_protocol_id = null;

    
    public Get_Imp2p_Check_From_Rulevalue_Info(String rulevalue) throws SQLException, ClassNotFoundException, IOException 
    {   
        
        // The mapping object is created once per construction, and its name-to-id map is fetched
        // again for every pair below.
        Imp2p_Protocol_Name_Id_Mapping_Info protocol_id_name_mapping_info = new Imp2p_Protocol_Name_Id_Mapping_Info();

    StringTokenizer token = new StringTokenizer(rulevalue, "|");
	
    int count = token.countTokens();

    
        //Customize the Imp2p rule value
        while(token.hasMoreTokens())
        {   
            //Get all protocol rule value after spliting by |   
            String  protocol_name_value = token.nextToken();  
            System.out.println(protocol_name_value);
            
            //Split protocol_name_value by character:=
            StringTokenizer parser = new StringTokenizer(protocol_name_value, "=");
            
	        // A piece that does not split into exactly two tokens, such as "OSCAR" or "A=B=C", is
	        // skipped.
	        if(parser.countTokens()==2)
	        {
	        		  String protocol_name = parser.nextToken();
	        		  String protocol_value = parser.nextToken();  
                      
                      System.out.println("protocol_name= " + protocol_name);
                      System.out.println("protocol_value= " + protocol_value);
                      
                      protocol_name_id_hashmap = protocol_id_name_mapping_info.get_protocol_name_id_hashmap();
                      // A name missing from the mapping yields null, and the put below then stores
                      // null under the null key, which HashMap permits.
                      selected_protocol_id = (String)protocol_name_id_hashmap.get(protocol_name);
                        
                        
	        		 key_hashmap = selected_protocol_id;
	        	    
                     
	        	    // Key and value are both the id, so the map works as a set, and two names
	        	    // sharing an id give one entry.
	        	    imp2p_selected_check_hashmap.put(key_hashmap, selected_protocol_id);
	         }
                
        }
 
     }

  public HashMap get_imp2p_selected_check_hashmap()
   {
        return imp2p_selected_check_hashmap;
   }

  
     
public static   void main(String []args) throws SQLException, ClassNotFoundException, IOException
{
       
    String nothing = "";
    String selected_rulevalue_str = nothing;
    // This sample has nine pairs, all BLOCK, and every name found in the mapping contributes its
    // id.
    selected_rulevalue_str = "INSTANT MESSAGING=BLOCK|OSCAR=BLOCK|YMSG=BLOCK|MSNP=BLOCK|GNUTELLA=BLOCK|BITTORRENT=BLOCK|SKYPE=BLOCK|PEER TO PEER=BLOCK|VOICE OVER INTERNET PROTOCOL=BLOCK";
    
    HashMap imp2p_selected_check_hashmap = new HashMap();
   
    
   
   Get_Imp2p_Check_From_Rulevalue_Info get_imp2p_check_from_info = new Get_Imp2p_Check_From_Rulevalue_Info(selected_rulevalue_str);
   imp2p_selected_check_hashmap = get_imp2p_check_from_info.get_imp2p_selected_check_hashmap();
       
    
   System.out.println("imp2p_selected_check_hashmap=" + imp2p_selected_check_hashmap);
  
   
   }     
}
