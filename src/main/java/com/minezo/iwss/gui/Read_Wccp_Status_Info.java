/*
 * Reads the router list from a file named wccp_status in the directory given by
 * IWSSJNI.GetWorkPath, and turns each "router_ip:status" entry into a Wccp_Status_Rec. The
 * constructor does the whole job in one pass. It resolves the path, reads a comma-separated value
 * through IWSSINI, and stores the raw entries by position 1 to 8 in one TreeMap. It then splits
 * each entry on ':' into a second TreeMap of records keyed by the same position. Callers create a
 * new instance to pick up the file's current contents and read either map through its getter. The
 * main method polls the file every ten seconds and prints each router's address and status.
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

public class Read_Wccp_Status_Info {
  String nothing="";

  /**
   * Raw "router_ip:status" strings keyed by position 1 to n, filled by the constructor.
   */
  TreeMap wccp_router_ip_status_treemap = new TreeMap ();
  int wccp_router_ip_status_treemap_size=0;
  Set set_wccp_router_ip_status_treemap = null;
  Iterator iterator_wccp_router_ip_status_treemap = null;
  Map.Entry mapentry_wccp_router_ip_status_treemap = null;
  String wccp_router_ip_status=nothing;
  String wccp_router_ip=nothing;
  String wccp_status=nothing;
  int key_wccp_router_ip_status_treemap=0;
  int wccp_counter=0;

  Wccp_Status_Rec wccp_status_rec_info=null;
  /**
   * Parsed records keyed by the same position as their raw entry. Entries that fail to split into
   * two parts are absent, so the keys can have gaps.
   */
  TreeMap wccp_ip_status_index_treemap = new TreeMap ();
  int key_wccp_ip_status_index_treemap=0;
  
  /**
   * Builds both maps in one pass from the file; there is no separate load call to make first.
   */
  public Read_Wccp_Status_Info() throws IOException, ParserConfigurationException, SAXException {
    String wccp_router_ip_status1=nothing;
    String wccp_router_ip_status2=nothing;
    String wccp_router_ip_status3=nothing;
    String wccp_router_ip_status4=nothing;
    String wccp_router_ip_status5=nothing;
    String wccp_router_ip_status6=nothing;
    String wccp_router_ip_status7=nothing;
    String wccp_router_ip_status8=nothing;
    String wccp_router_ip=nothing;
    String wccp_status=nothing;
    // When GetWorkPath returns null, /etc/iscan is used instead.
    String WorkPath = IWSSJNI.GetWorkPath();
      if (WorkPath == null)
        WorkPath = "/etc/iscan";
      // The file name is appended with no separator of its own, so without a trailing slash
      // /etc/iscan would become /etc/iscanwccp_status. The check is applied to the returned path
      // and the fallback path alike.
      WorkPath = IWSSUtil.CheckPathEndSlash(WorkPath);
      System.out.println("WorkPath= "+ WorkPath);
    String wccp_status_file_location = WorkPath+"wccp_status";
    IWSSINI wccp_status_ini=new IWSSINI(wccp_status_file_location);
    if(wccp_status_ini != null){
      // The code below expects a value shaped like "ipA:statusA,ipB:statusB": one comma-separated
      // entry per router, with a colon between address and status.
      String wccp_router_ip_value=wccp_status_ini.GetKeyValue("wccp", "wccp_router");
      System.out.println ("wccp_router_ip_value="+wccp_router_ip_value);
      String line=wccp_router_ip_value;
      // As with any StringTokenizer, repeated or trailing commas produce no empty entries, and
      // spaces stay part of the entries.
      StringTokenizer token=new StringTokenizer(line, ","); 
      int ip_counter=token.countTokens(); 
      // Only one branch can match the count. A list of zero or more than eight entries matches
      // none, which leaves both maps empty.
      if(ip_counter==1){
        wccp_router_ip_status1=token.nextToken(); //wccp_router_ip1
        wccp_router_ip_status_treemap.put(1,wccp_router_ip_status1);
      }
      if(ip_counter==2){ 
        wccp_router_ip_status1=token.nextToken();  //wccp_router_ip1
        wccp_router_ip_status2=token.nextToken();  //wccp_router_ip2
        wccp_router_ip_status_treemap.put(1,wccp_router_ip_status1);
        wccp_router_ip_status_treemap.put(2,wccp_router_ip_status2);
      }
      if(ip_counter==3){  
        wccp_router_ip_status1=token.nextToken();  //wccp_router_ip1
        wccp_router_ip_status2=token.nextToken();  //wccp_router_ip2
        wccp_router_ip_status3=token.nextToken();  //wccp_router_ip3
        wccp_router_ip_status_treemap.put(1,wccp_router_ip_status1);
        wccp_router_ip_status_treemap.put(2,wccp_router_ip_status2);
        wccp_router_ip_status_treemap.put(3,wccp_router_ip_status3);
      }  
      if(ip_counter==4){ 
        wccp_router_ip_status1=token.nextToken();  //wccp_router_ip1
        wccp_router_ip_status2=token.nextToken(); //wccp_router_ip2
        wccp_router_ip_status3=token.nextToken(); //wccp_router_ip3
        wccp_router_ip_status4=token.nextToken(); //wccp_router_ip4
        wccp_router_ip_status_treemap.put(1,wccp_router_ip_status1);
        wccp_router_ip_status_treemap.put(2,wccp_router_ip_status2);
        wccp_router_ip_status_treemap.put(3,wccp_router_ip_status3);
        wccp_router_ip_status_treemap.put(4,wccp_router_ip_status4);      
      }
      if(ip_counter==5){ 
        wccp_router_ip_status1=token.nextToken(); //wccp_router_ip1
        wccp_router_ip_status2=token.nextToken(); //wccp_router_ip2
        wccp_router_ip_status3=token.nextToken(); //wccp_router_ip3
        wccp_router_ip_status4=token.nextToken(); //wccp_router_ip4
        wccp_router_ip_status5=token.nextToken(); //wccp_router_ip5
        wccp_router_ip_status_treemap.put(1,wccp_router_ip_status1);
        wccp_router_ip_status_treemap.put(2,wccp_router_ip_status2);
        wccp_router_ip_status_treemap.put(3,wccp_router_ip_status3);
        wccp_router_ip_status_treemap.put(4,wccp_router_ip_status4); 
        wccp_router_ip_status_treemap.put(5,wccp_router_ip_status5); 
      }
      if(ip_counter==6){ 
        wccp_router_ip_status1=token.nextToken(); //wccp_router_ip1
        wccp_router_ip_status2=token.nextToken();  //wccp_router_ip2
        wccp_router_ip_status3=token.nextToken();  //wccp_router_ip3
        wccp_router_ip_status4=token.nextToken();   //wccp_router_ip4 
        wccp_router_ip_status5=token.nextToken();     //wccp_router_ip5
        wccp_router_ip_status6=token.nextToken();     //wccp_router_ip6
        wccp_router_ip_status_treemap.put(1,wccp_router_ip_status1);
        wccp_router_ip_status_treemap.put(2,wccp_router_ip_status2);
        wccp_router_ip_status_treemap.put(3,wccp_router_ip_status3);
        wccp_router_ip_status_treemap.put(4,wccp_router_ip_status4); 
        wccp_router_ip_status_treemap.put(5,wccp_router_ip_status5); 
        wccp_router_ip_status_treemap.put(6,wccp_router_ip_status6); 
      }
      if(ip_counter==7){ 
        wccp_router_ip_status1=token.nextToken(); //wccp_router_ip1
        wccp_router_ip_status2=token.nextToken();  //wccp_router_ip2 
        wccp_router_ip_status3=token.nextToken();  //wccp_router_ip3 
        wccp_router_ip_status4=token.nextToken();  //wccp_router_ip4 
        wccp_router_ip_status5=token.nextToken();  //wccp_router_ip5
        wccp_router_ip_status6=token.nextToken();  //wccp_router_ip6 
        wccp_router_ip_status7=token.nextToken();   //wccp_router_ip7
        wccp_router_ip_status_treemap.put(1,wccp_router_ip_status1);
        wccp_router_ip_status_treemap.put(2,wccp_router_ip_status2);
        wccp_router_ip_status_treemap.put(3,wccp_router_ip_status3);
        wccp_router_ip_status_treemap.put(4,wccp_router_ip_status4); 
        wccp_router_ip_status_treemap.put(5,wccp_router_ip_status5); 
        wccp_router_ip_status_treemap.put(6,wccp_router_ip_status6); 
        wccp_router_ip_status_treemap.put(7,wccp_router_ip_status7); 
      }
      if(ip_counter==8){ 
        wccp_router_ip_status1=token.nextToken(); //wccp_router_ip1
        wccp_router_ip_status2=token.nextToken();  //wccp_router_ip2   
        wccp_router_ip_status3=token.nextToken();  //wccp_router_ip3
        wccp_router_ip_status4=token.nextToken();  //wccp_router_ip4
        wccp_router_ip_status5=token.nextToken();  //wccp_router_ip5
        wccp_router_ip_status6=token.nextToken();  //wccp_router_ip6 
        wccp_router_ip_status7=token.nextToken();  //wccp_router_ip7
        wccp_router_ip_status8=token.nextToken();      //wccp_router_ip8
        wccp_router_ip_status_treemap.put(1,wccp_router_ip_status1);
        wccp_router_ip_status_treemap.put(2,wccp_router_ip_status2);
        wccp_router_ip_status_treemap.put(3,wccp_router_ip_status3);
        wccp_router_ip_status_treemap.put(4,wccp_router_ip_status4); 
        wccp_router_ip_status_treemap.put(5,wccp_router_ip_status5); 
        wccp_router_ip_status_treemap.put(6,wccp_router_ip_status6); 
        wccp_router_ip_status_treemap.put(7,wccp_router_ip_status7); 
        wccp_router_ip_status_treemap.put(8,wccp_router_ip_status8); 
      }      
      // Iteration follows ascending Integer keys, so the entries are visited in the order they
      // appeared in the file value.
      set_wccp_router_ip_status_treemap = wccp_router_ip_status_treemap.entrySet();
      iterator_wccp_router_ip_status_treemap = set_wccp_router_ip_status_treemap.iterator(); 
      wccp_router_ip_status_treemap_size=wccp_router_ip_status_treemap.size();
      // index starts at 1 and rises once per entry, skipped ones included. Because the keys run 1
      // to n without gaps, index always equals the entry's key. For example, the entries "a:x",
      // "b", "c:y" give records at keys 1 and 3 only.
      for (int index=1; iterator_wccp_router_ip_status_treemap.hasNext(); index++) {
        mapentry_wccp_router_ip_status_treemap = (Map.Entry)iterator_wccp_router_ip_status_treemap.next();
        key_wccp_router_ip_status_treemap=((Integer)mapentry_wccp_router_ip_status_treemap.getKey()).intValue();
        wccp_counter=key_wccp_router_ip_status_treemap;
        wccp_router_ip_status=(String)mapentry_wccp_router_ip_status_treemap.getValue();
        // each entry is "router_ip:status"
        StringTokenizer token_status=new StringTokenizer(wccp_router_ip_status, ":");
        // Only exactly two pieces make a record. "ip" alone or "ip:" gives one piece, since the
        // tokenizer drops the empty tail, and "a:b:c" gives three; both cases are skipped without
        // any message.
        int ip_number=token_status.countTokens();
        if(ip_number==2){
          wccp_router_ip=token_status.nextToken();
          wccp_status=token_status.nextToken();
          // Each instance starts with fresh maps, so records never pile up across repeated
          // constructions.
          wccp_ip_status_index_treemap.put(index,new Wccp_Status_Rec(wccp_router_ip,wccp_status));
        }  
      }
    }
  }
  
  /**
   * Returns the live map of unparsed entries, not a copy.
   */
  public TreeMap get_wccp_router_ip_status_treemap(){ 
    return wccp_router_ip_status_treemap;
  }
  
  /**
   * Returns the live map of Wccp_Status_Rec values. Callers should iterate its entries rather than
   * loop from 1 to the size, because skipped entries leave holes in the keys.
   */
  public TreeMap get_wccp_ip_status_index_treemap(){ 
    return wccp_ip_status_index_treemap;
  }
  
  
  /**
   * Polls without end. Each pass builds a new reader, so edits to the status file show up on the
   * next pass.
   */
  public static void main(String args[]) throws IOException, ParserConfigurationException, SAXException{
    String nothing="";
    BufferedReader scan = new BufferedReader (new InputStreamReader (System.in));
    TreeMap wccp_router_ip_status_treemap = new TreeMap ();
    Set set_wccp_router_ip_status_treemap = null;
    Iterator iterator_wccp_router_ip_status_treemap = null;
    Map.Entry mapentry_wccp_router_ip_status_treemap = null;
    TreeMap wccp_ip_status_index_treemap = new TreeMap ();
    Set set_wccp_ip_status_index_treemap = null;
    Iterator iterator_wccp_ip_status_index_treemap = null;
    Map.Entry mapentry_wccp_ip_status_index_treemap = null;
    String wccp_router_ip_status=nothing;
    String wccp_router_ip=nothing;
    String wccp_status=nothing;
    int key_wccp_router_ip_status_treemap=0;
    int wccp_counter=0;

    int key_wccp_ip_status_index_treemap=0;
    int wccp_number=0;
    Wccp_Status_Rec wccp_status_rec_info=null;
    while (true) {
      // A fresh instance each time rereads the file instead of reusing the previous maps.
      Read_Wccp_Status_Info read_wccp_status_info = new Read_Wccp_Status_Info();
      wccp_ip_status_index_treemap=read_wccp_status_info.get_wccp_ip_status_index_treemap();
      set_wccp_ip_status_index_treemap = wccp_ip_status_index_treemap.entrySet();
      iterator_wccp_ip_status_index_treemap = set_wccp_ip_status_index_treemap.iterator(); 
      System.out.println("=================================================");
      while(iterator_wccp_ip_status_index_treemap.hasNext()){
        mapentry_wccp_ip_status_index_treemap = (Map.Entry)iterator_wccp_ip_status_index_treemap.next();
        key_wccp_ip_status_index_treemap=((Integer)mapentry_wccp_ip_status_index_treemap.getKey()).intValue();
        wccp_status_rec_info=(Wccp_Status_Rec)mapentry_wccp_ip_status_index_treemap.getValue();
        if(wccp_status_rec_info!=null){
          wccp_router_ip=wccp_status_rec_info.get_wccp_router_ip();
          wccp_status=wccp_status_rec_info.get_wccp_status();
          System.out.println ("wccp_router_ip = "+wccp_router_ip);    
          System.out.println ("wccp_status  = "+wccp_status);
        }  
      }
      try {
        // Waits 10000 ms between passes. An interrupt only prints a stack trace, and the loop
        // carries on.
        Thread.sleep(10000);    
      }catch(InterruptedException e){
         e.printStackTrace();
      }
    }
  }
}
