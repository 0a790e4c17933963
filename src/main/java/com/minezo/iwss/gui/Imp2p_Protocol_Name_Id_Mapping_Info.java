/*
 * Builds the reverse of the id-to-name lookup, mapping each upper-case protocol name string to its
 * numeric id string, and hands it out through a getter. The constructor stores the same nine pairs
 * with key and value swapped, so both maps stay consistent only while their put lists match. main
 * prints every entry and then looks up one name. Lookups are exact and case-sensitive, so a name
 * must be given in upper case just as it is stored.
 */
package com.minezo.iwss.gui;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class Imp2p_Protocol_Name_Id_Mapping_Info{
   /**
    * Filled only by the constructor. The getter returns this object itself, so callers share and
    * can change it.
    */
   HashMap<String, String> protocol_name_id_hashmap = new HashMap<String, String>();
   String key_protocol_name_id_hashmap = null;
   
   public Imp2p_Protocol_Name_Id_Mapping_Info() throws IOException
   {
   	 protocol_name_id_hashmap.put("INSTANT MESSAGING","1");
   	 protocol_name_id_hashmap.put("PEER TO PEER","2");
   	 protocol_name_id_hashmap.put("VOICE OVER INTERNET PROTOCOL","3");
   	 protocol_name_id_hashmap.put("OSCAR","129");
   	 protocol_name_id_hashmap.put("YMSG","130");
   	 protocol_name_id_hashmap.put("MSNP","131");
   	 protocol_name_id_hashmap.put("GNUTELLA","132");
   	 protocol_name_id_hashmap.put("BITTORRENT","133");
   	 protocol_name_id_hashmap.put("SKYPE","134");
   }

   /**
    * The map is returned raw, so main's typed assignment of it is an unchecked conversion.
    */
   public HashMap get_protocol_name_id_hashmap()
   {
   	return protocol_name_id_hashmap;
   }
  
   public static void main(String[] args) throws IOException, ParserConfigurationException, SAXException
   {
     String nothing = "";
     
     BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
     HashMap<String,String> protocol_name_id_hashmap = new HashMap<String,String>();
     String key_hashmap=null;
     String protocol_id = nothing;
     String protocol_name = nothing;
     Set set_hashmap=null;
     Iterator iterator_hashmap=null;
     Map.Entry mapentry_hashmap=null;
     String selected_protocol_id = nothing;
     Imp2p_Protocol_Name_Id_Mapping_Info protocol_id_name_mapping_info = new Imp2p_Protocol_Name_Id_Mapping_Info();
     protocol_name_id_hashmap = protocol_id_name_mapping_info.get_protocol_name_id_hashmap();
     
     // Entries come out in HashMap order, not the order in which the constructor inserted them.
     set_hashmap = protocol_name_id_hashmap.entrySet();
     iterator_hashmap = set_hashmap.iterator();
    while(iterator_hashmap.hasNext())
    {
      mapentry_hashmap = (Map.Entry)iterator_hashmap.next();
      key_hashmap =mapentry_hashmap.getKey().toString();
      protocol_name=key_hashmap;
      protocol_id =(String)mapentry_hashmap.getValue();
      System.out.println(protocol_name + " = " + protocol_id);
    }
    
    // A name present in the map returns its id string, here "129". A name that is missing or
    // written in a different case returns null.
    selected_protocol_id =protocol_name_id_hashmap.get("OSCAR");
    System.out.println("selected_protocol_id="+selected_protocol_id);
   }
}
