/*
 * Turns a comma-separated list of router addresses into a TreeMap that numbers them from 1 in the
 * order they appear. The constructor does all the work, so a caller builds one instance per input
 * string and then reads the map through get_wccp_router_ip_treemap. Only lists of one to eight
 * tokens are stored, and any other count leaves the map empty. The main method is a console check:
 * it feeds in a fixed eight-address string and prints the map's size and then each address in key
 * order.
 */
package com.minezo.iwss.gui;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class Read_Wccp_Router_Info {
  String nothing="";

  /**
   * Holds the parsed addresses under Integer keys 1 to n. The getter hands out this same object,
   * so changes a caller makes to it are visible here too.
   */
  TreeMap wccp_router_ip_treemap = new TreeMap ();
  int wccp_router_ip_treemap_size=0;
  Set set_wccp_router_ip_treemap = null;
  Iterator iterator_wccp_router_ip_treemap = null;
  Map.Entry mapentry_wccp_router_ip_treemap = null;
  String wccp_router_ip=nothing;
  int key_wccp_router_ip_treemap=0;
  
  /**
   * Parses the whole list at construction, and nothing else in this class writes to the map.
   */
  public Read_Wccp_Router_Info(String wccp_router_ip_value) throws IOException, ParserConfigurationException, SAXException {
    String wccp_router_ip_status1=nothing;
    String wccp_router_ip_status2=nothing;
    String wccp_router_ip_status3=nothing;
    String wccp_router_ip_status4=nothing;
    String wccp_router_ip_status5=nothing;
    String wccp_router_ip_status6=nothing;
    String wccp_router_ip_status7=nothing;
    String wccp_router_ip_status8=nothing;
    String wccp_router_ip=nothing;
    int wccp_router_ip_treemap_size=0;
    StringTokenizer token=new StringTokenizer(wccp_router_ip_value, ","); 
    // The count is fixed before any token is read, and each branch below reads exactly that many,
    // so nextToken never runs past the last token.
    int ip_counter=token.countTokens(); 
    // Each branch handles one exact count, so at most one of them runs. A count of zero or more
    // than eight matches none; for example, nine addresses leave the map empty.
    if(ip_counter==1){
      wccp_router_ip_status1=token.nextToken(); //wccp_router_ip1
      // The int key is autoboxed to Integer, so the TreeMap orders entries numerically and
      // iterates 1, 2, 3 and so on, which is the input order.
      wccp_router_ip_treemap.put(1,wccp_router_ip_status1);
    }
    if(ip_counter==2){ 
      wccp_router_ip_status1=token.nextToken();  //wccp_router_ip1
      wccp_router_ip_status2=token.nextToken();  //wccp_router_ip2
      wccp_router_ip_treemap.put(1,wccp_router_ip_status1);
      wccp_router_ip_treemap.put(2,wccp_router_ip_status2);
    }
    if(ip_counter==3){  
      wccp_router_ip_status1=token.nextToken();  //wccp_router_ip1
      wccp_router_ip_status2=token.nextToken();  //wccp_router_ip2
      wccp_router_ip_status3=token.nextToken();  //wccp_router_ip3
      wccp_router_ip_treemap.put(1,wccp_router_ip_status1);
      wccp_router_ip_treemap.put(2,wccp_router_ip_status2);
      wccp_router_ip_treemap.put(3,wccp_router_ip_status3);
    }  
    if(ip_counter==4){ 
      wccp_router_ip_status1=token.nextToken();  //wccp_router_ip1
      wccp_router_ip_status2=token.nextToken(); //wccp_router_ip2
      wccp_router_ip_status3=token.nextToken(); //wccp_router_ip3
      wccp_router_ip_status4=token.nextToken(); //wccp_router_ip4
      wccp_router_ip_treemap.put(1,wccp_router_ip_status1);
      wccp_router_ip_treemap.put(2,wccp_router_ip_status2);
      wccp_router_ip_treemap.put(3,wccp_router_ip_status3);
      wccp_router_ip_treemap.put(4,wccp_router_ip_status4);      
    }
    if(ip_counter==5){ 
      wccp_router_ip_status1=token.nextToken(); //wccp_router_ip1
      wccp_router_ip_status2=token.nextToken(); //wccp_router_ip2
      wccp_router_ip_status3=token.nextToken(); //wccp_router_ip3
      wccp_router_ip_status4=token.nextToken(); //wccp_router_ip4
      wccp_router_ip_status5=token.nextToken(); //wccp_router_ip5
      wccp_router_ip_treemap.put(1,wccp_router_ip_status1);
      wccp_router_ip_treemap.put(2,wccp_router_ip_status2);
      wccp_router_ip_treemap.put(3,wccp_router_ip_status3);
      wccp_router_ip_treemap.put(4,wccp_router_ip_status4); 
      wccp_router_ip_treemap.put(5,wccp_router_ip_status5); 
    }
    if(ip_counter==6){ 
      wccp_router_ip_status1=token.nextToken(); //wccp_router_ip1
      wccp_router_ip_status2=token.nextToken();  //wccp_router_ip2
      wccp_router_ip_status3=token.nextToken();  //wccp_router_ip3
      wccp_router_ip_status4=token.nextToken();   //wccp_router_ip4 
      wccp_router_ip_status5=token.nextToken();     //wccp_router_ip5
      wccp_router_ip_status6=token.nextToken();     //wccp_router_ip6
      wccp_router_ip_treemap.put(1,wccp_router_ip_status1);
      wccp_router_ip_treemap.put(2,wccp_router_ip_status2);
      wccp_router_ip_treemap.put(3,wccp_router_ip_status3);
      wccp_router_ip_treemap.put(4,wccp_router_ip_status4); 
      wccp_router_ip_treemap.put(5,wccp_router_ip_status5); 
      wccp_router_ip_treemap.put(6,wccp_router_ip_status6); 
    }
    if(ip_counter==7){ 
      wccp_router_ip_status1=token.nextToken(); //wccp_router_ip1
      wccp_router_ip_status2=token.nextToken();  //wccp_router_ip2 
      wccp_router_ip_status3=token.nextToken();  //wccp_router_ip3 
      wccp_router_ip_status4=token.nextToken();  //wccp_router_ip4 
      wccp_router_ip_status5=token.nextToken();  //wccp_router_ip5
      wccp_router_ip_status6=token.nextToken();  //wccp_router_ip6 
      wccp_router_ip_status7=token.nextToken();   //wccp_router_ip7
      wccp_router_ip_treemap.put(1,wccp_router_ip_status1);
      wccp_router_ip_treemap.put(2,wccp_router_ip_status2);
      wccp_router_ip_treemap.put(3,wccp_router_ip_status3);
      wccp_router_ip_treemap.put(4,wccp_router_ip_status4); 
      wccp_router_ip_treemap.put(5,wccp_router_ip_status5); 
      wccp_router_ip_treemap.put(6,wccp_router_ip_status6); 
      wccp_router_ip_treemap.put(7,wccp_router_ip_status7); 
    }
    // Eight is the largest count handled; the string used in main splits into exactly this case
    // and fills keys 1 to 8.
    if(ip_counter==8){ 
      wccp_router_ip_status1=token.nextToken(); //wccp_router_ip1
      wccp_router_ip_status2=token.nextToken();  //wccp_router_ip2   
      wccp_router_ip_status3=token.nextToken();  //wccp_router_ip3
      wccp_router_ip_status4=token.nextToken();  //wccp_router_ip4
      wccp_router_ip_status5=token.nextToken();  //wccp_router_ip5
      wccp_router_ip_status6=token.nextToken();  //wccp_router_ip6 
      wccp_router_ip_status7=token.nextToken();  //wccp_router_ip7
      wccp_router_ip_status8=token.nextToken();      //wccp_router_ip8
      wccp_router_ip_treemap.put(1,wccp_router_ip_status1);
      wccp_router_ip_treemap.put(2,wccp_router_ip_status2);
      wccp_router_ip_treemap.put(3,wccp_router_ip_status3);
      wccp_router_ip_treemap.put(4,wccp_router_ip_status4); 
      wccp_router_ip_treemap.put(5,wccp_router_ip_status5); 
      wccp_router_ip_treemap.put(6,wccp_router_ip_status6); 
      wccp_router_ip_treemap.put(7,wccp_router_ip_status7); 
      wccp_router_ip_treemap.put(8,wccp_router_ip_status8); 
    }
   wccp_router_ip_treemap_size=wccp_router_ip_treemap.size();
  }
    
  /**
   * Returns the live map, not a copy. Callers iterate it as raw Map.Entry objects and cast keys to
   * Integer and values to String, as main does.
   */
  public TreeMap get_wccp_router_ip_treemap(){ 
    return wccp_router_ip_treemap;
  }
  
  public int get_wccp_router_ip_treemap_size(){ 
    return wccp_router_ip_treemap_size;
  }

  /**
   * Runs the parser once on a hard-coded list and writes the results to standard output.
   */
  public static void main(String args[]) throws IOException, ParserConfigurationException, SAXException {
    String nothing="";
    BufferedReader scan = new BufferedReader (new InputStreamReader (System.in));
    TreeMap wccp_router_ip_treemap = new TreeMap ();
    Set set_wccp_router_ip_treemap = null;
    Iterator iterator_wccp_router_ip_treemap = null;
    Map.Entry mapentry_wccp_router_ip_treemap = null;
    String wccp_router_ip=nothing;
    int key_wccp_router_ip_treemap=0;
    int wccp_router_ip_treemap_size=0;
    int wccp_router_counter=0;
    String wccp_router_ip_value="1.1.1.1,2.2.2.2,3.3.3.3,4.4.4.4,5.5.5.5,6.6.6.6,7.7.7.7,8.8.8.8";
    Read_Wccp_Router_Info read_wccp_status_info = new Read_Wccp_Router_Info(wccp_router_ip_value);
    wccp_router_ip_treemap=read_wccp_status_info.get_wccp_router_ip_treemap();
    // The entry set of a TreeMap iterates in ascending key order, so the addresses print in the
    // order they appeared in the input string.
    set_wccp_router_ip_treemap = wccp_router_ip_treemap.entrySet();
    iterator_wccp_router_ip_treemap = set_wccp_router_ip_treemap.iterator(); 
    // For the fixed input this prints 8, because the eight comma-separated tokens fill keys 1
    // through 8.
    wccp_router_ip_treemap_size=wccp_router_ip_treemap.size();
    System.out.println ("wccp_router_ip_treemap_size="+wccp_router_ip_treemap_size);
    while(iterator_wccp_router_ip_treemap.hasNext()){
      mapentry_wccp_router_ip_treemap = (Map.Entry)iterator_wccp_router_ip_treemap.next();
      // Keys come back as Integer objects because put autoboxed the int positions; the cast would
      // fail for a key of any other type.
      key_wccp_router_ip_treemap=((Integer)mapentry_wccp_router_ip_treemap.getKey()).intValue();
      wccp_router_counter=key_wccp_router_ip_treemap;
      wccp_router_ip=(String)mapentry_wccp_router_ip_treemap.getValue();
      System.out.println ("wccp_router_ip="+wccp_router_ip);    
    }  
  } 
}
