/*
 * Builds a fixed lookup from numeric protocol id strings to upper-case protocol names and hands it
 * out through a getter. The constructor fills the map with nine entries, so every instance starts
 * with the same content. main is a console check that prints every entry and then looks one up.
 * Keys and values are both strings, so a lookup must use the id's text form, such as "129", and
 * not an integer.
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

public class Imp2p_Protocol_Id_Name_Mapping_Info{
   /**
    * Filled only by the constructor. The getter returns this same object, so any change a caller
    * makes to it is seen by every later caller of that instance.
    */
   HashMap<String, String> protocol_id_name_hashmap = new HashMap<String, String>();
   String key_protocol_id_name_hashmap = null;
   
   public Imp2p_Protocol_Id_Name_Mapping_Info() throws IOException
   {
   	 protocol_id_name_hashmap.put("1","INSTANT MESSAGING");
   	 protocol_id_name_hashmap.put("2","PEER TO PEER");
   	 protocol_id_name_hashmap.put("3","VOICE OVER INTERNET PROTOCOL");
   	 protocol_id_name_hashmap.put("129","OSCAR");
   	 protocol_id_name_hashmap.put("130","YMSG");
   	 protocol_id_name_hashmap.put("131","MSNP");
   	 protocol_id_name_hashmap.put("132","GNUTELLA");
   	 protocol_id_name_hashmap.put("133","BITTORRENT");
   	 protocol_id_name_hashmap.put("134","SKYPE");
   }

   /**
    * The map is returned as a raw HashMap, so assigning it to a typed HashMap<String,String>, as
    * main does, is an unchecked conversion.
    */
   public HashMap get_protocol_id_name_hashmap()
   {
   	return protocol_id_name_hashmap;
   }
  
   public static void main(String[] args) throws IOException, ParserConfigurationException, SAXException
   {
     String nothing = "";
     
     BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
     HashMap<String,String> protocol_id_name_hashmap = new HashMap<String,String>();
     String key_hashmap=null;
     String protocol_id = nothing;
     String protocol_name = nothing;
     Set set_hashmap=null;
     Iterator iterator_hashmap=null;
     Map.Entry mapentry_hashmap=null;
     String selected_protocol_name = nothing;
     Imp2p_Protocol_Id_Name_Mapping_Info protocol_id_name_mapping_info = new Imp2p_Protocol_Id_Name_Mapping_Info();
     protocol_id_name_hashmap = protocol_id_name_mapping_info.get_protocol_id_name_hashmap();
     
     // HashMap iteration order does not follow insertion order, so the printed lines need not
     // match the order of the put calls.
     set_hashmap = protocol_id_name_hashmap.entrySet();
     iterator_hashmap = set_hashmap.iterator();
    while(iterator_hashmap.hasNext())
    {
      mapentry_hashmap = (Map.Entry)iterator_hashmap.next();
      key_hashmap =mapentry_hashmap.getKey().toString();
      protocol_id=key_hashmap;
      protocol_name =(String)mapentry_hashmap.getValue();
      System.out.println(protocol_id + " = " + protocol_name);
    }
    
    // Looking up the string key "129" returns the name stored for it. An id that is absent from
    // the map gives null, which string concatenation prints as "null".
    selected_protocol_name =protocol_id_name_hashmap.get("129");
    System.out.println("selected_protocol_name="+selected_protocol_name);
   }
}
