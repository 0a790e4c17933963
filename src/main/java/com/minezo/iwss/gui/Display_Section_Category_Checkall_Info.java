/*
 * Builds the two-level data behind a URL-category checkbox table with a work column and a leisure
 * column: seven fixed groups, each holding its member categories with their ids and a selected
 * value. The constructor first loads the display name of every group and category through IWSSINI,
 * then parses a name=id mapping file into category_name_id_hashmap, then builds one record per
 * group whose section map is keyed by category name. A second pass walks those groups in index
 * order, alternates row class names and sets each category's selected work or leisure value when
 * the caller's maps contain its id. All of this runs inside the constructor through shared
 * instance fields, so the getters only return what it left behind, and main prints the result as
 * an HTML table.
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

/**
 * Every intermediate value of the build is an instance field rather than a local, so
 * Read_Section_Category_Name_Info and the constructor talk to each other through these fields;
 * each instance is built once, by its constructor, and a different mapping file or selection needs
 * a new instance.
 */
public class Display_Section_Category_Checkall_Info {

  /**
   * Maps a category display name (the text after '=' in the mapping file) to its id string (the
   * text before it). The display names read from rb_java_urlf.txt are later used as the lookup
   * keys, so both files must spell each name identically or the lookup yields null.
   */
  HashMap category_name_id_hashmap = new HashMap();
  String key_category_name_id_hashmap = null;
   
  /**
   * Empty string used as the starting value of the name, id and selected fields below.
   */
  String nothing = "";
  /**
   * Result of the constructor: Integer group index 0 to 6 mapped to a group record whose section
   * map carries the computed selected values and row class names; returned by
   * get_selected_group_category_treemap.
   */
  TreeMap selected_group_category_treemap = new TreeMap(); 
  /**
   * Cleared and refilled for each group during the second pass; after construction it holds only
   * the categories of the last group handled, which is what get_selected_section_category_treemap
   * hands out.
   */
  TreeMap selected_section_category_treemap = new TreeMap();
  
  String key_treemap = null;
  String key_map_table_hashmap = null;  
  
  String category_name = nothing; 
  String category_id = nothing; 
  /**
   * Scratch values for the second pass: each is set to a category id when the caller's work or
   * leisure map contains that id, and is reset to "0" once the category's record has been stored.
   */
  String selected_work_value = nothing;
  String selected_leisure_value = nothing;

  // Category Group 
  TreeMap group_category_treemap = new TreeMap();  
  /**
   * group_category_treemap maps the Integer group index to the group record built before any
   * selection is applied; section_category_treemap is the single map instance that the first loop
   * clears and refills with one group's categories on every pass.
   */
  TreeMap section_category_treemap = new TreeMap();
  
  /**
   * Key of both group maps; Integer keys sort numerically, so iterating either map yields groups 0
   * through 6 in that order.
   */
  Integer key_group_category_treemap = null;  
  /**
   * Category display name, used as the key of the section maps, which therefore sort their entries
   * by name.
   */
  String key_section_category_treemap = null;
   
  /**
   * The group fields are filled twice for each group: first from constant strings in the first
   * loop, then read back from the stored record in the second pass so they can be copied into the
   * selected record.
   */
  String group_category_desc = null; 
  String group_category_work_name = null; 
  /**
   * Checkbox value of a group row, "10" followed by the group index, for example "103" for index
   * 3; work and leisure get the same value.
   */
  String group_category_work_value = null;   
  String group_category_leisure_name = null; 
  String group_category_leisure_value = null;   
  
  /**
   * Call text such as checkall_work_adult_checkbox(this), chosen per group in the first loop and
   * carried in the group record, one check-all and one uncheck-all text per column.
   */
  String group_work_onclick_checkboxall = null;
  String group_work_onclick_uncheckboxall = null;
  String group_leisure_onclick_checkboxall = null;
  String group_leisure_onclick_uncheckboxall = null;
  /**
   * Short group identifier such as "adult" or "general", stored in the group record as its table
   * id.
   */
  String group_table_id = null;      
      
  String section_category_desc = null;   
  /**
   * Per-category checkbox name, "work_check" plus the group index, so every category in one group
   * shares the same name, for example work_check3 throughout the adult group.
   */
  String section_category_work_name = null; 
  /**
   * Category id found by display name in category_name_id_hashmap; null when the mapping file has
   * no line with that name.
   */
  String section_category_work_value = null;   
  String section_category_leisure_name = null; 
  String section_category_leisure_value = null;   
  
  // For selected category
  String selected_section_category_work_value = null;
  /**
   * Selected values passed into the category records of the first loop; they stay "0" for that
   * whole loop.
   */
  String selected_section_category_leisure_value = null;  
  /**
   * Row class name alternating between data1b and data2b by position in the group; the first loop
   * stores data1b for every category and the second pass replaces it.
   */
  String section_class_color = null;
  String class_color = null;  
  
  // For setting color.   
  int iter = 0;
  
  // Category
  Set set_section_category_treemap = null;
  /**
   * Iteration state for walking one group's section map during the second pass.
   */
  Iterator iterator_section_category_treemap = null; 
  Map.Entry map_section_category_treemap = null;
  
  // For category group
  Set set_group_category_treemap = null;   
  /**
   * Iteration state for walking group_category_treemap during the second pass.
   */
  Iterator iterator_group_category_treemap = null;  
  Map.Entry mapentry_group_category_treemap = null;   

  // Category Section
  String computer_bandwidth = null;    
  String computers_harmful = null;
  String computers_communication = null;
  String adult = null;
  String business = null;
  String social = null;
  String general = null;  
  
  /**
   * Category display names, one field per key of the same name in rb_java_urlf.txt; each one is
   * placed into exactly one group array in the constructor, in an order that does not always
   * follow the field order here.
   */
  String joke_program = null;
  String pay_to_urf = null;
  String peer_to_peer = null;
  String personal_network_storage_file_download_servers = null;
  String photo_searches = null;
  String software_downloads = null;
  String streaming_media_mp3 = null;
  
  String adware = null;
  String cookies = null;
  String dialers = null;
  String disease_vector = null;
  String hacking = null;
  String password_cracking_applications = null;
  String proxy_avoidance = null;
  String remote_access_program = null;
  String spyware = null;
  String virus_accomplice = null;
  String web_advertisement = null;
  
  String web_communications = null;
  String chat_instant_messaging = null;
  String social_networking = null;
  String search_engines_portals = null;
  String email_related = null;
  String newsgroups = null;
  String web_hosting = null;
  
  String abortion = null;
  String adult_mature_content = null;
  String alcohol_tobacco = null;
  String gambling = null;
  String illegal_questionable = null;
  String illegal_drugs = null;
  String intimate_apparel_swimsuit = null;
  String nudity = null;
  String pornography = null;
  String sex_education = null;
  String violence_hate_racism = null;
  String weapons = null;
  
  String auctions = null;
  String brokerage_trading = null;
  String business_economy = null;
  String computers_internet = null;
  String financial_services = null;
  String job_search_careers = null;
  String real_estate = null;
  String shopping = null;
  String vehicles = null;
  
  String arts_entertainment = null;
  String cult_occult = null;  
  String cultural_institutions = null;
  String games = null;
  String gay_lesbian = null;
  String humor_jokes = null;
  String personals_dating = null;
  String restaurants_dining_food = null;
  String society_lifestyle = null;
  String sports = null;
  String recreation_hobbies = null;
  String travel = null;
  
  String education = null;
  String for_kids = null;
  String government_legal = null;
  String health = null;
  String military = null;
  String news_media = null;
  String political = null;
  String reference = null;
  String religion = null;
  String unrated = null;
  
  String alternative_journals = null;
  String activist_groups = null;
  String infrastructure = null;  
  String internet_radio_and_tv = null;
  String internet_telephony = null;
  String marijuana = null;
  String personal_websites = null;
  String potentially_malicious_software = null;
  String ringtones_mobile_phone_downloads = null;
  String spam = null;
  String sport_hunting_and_gun_clubs = null;
  String tasteless = null;  
  String translator_circumvent_filtering = null;
  String made_for_adsense_sites = null;
  
  /**
   * Loads every group and category display name, asking IWSSINI for the value under the
   * category_name heading with a key equal to the field's own name. It must run before the
   * constructor builds its arrays, since those arrays take the field values present at that
   * moment.
   */
  public void Read_Section_Category_Name_Info() throws IOException
  {  
      // Reader for the name resource; it gets a value only from the try block below.
      IWSSINI   javaini = null;    
      
      try
      {
          // The work path from IWSSInfo.GetWorkPath() is joined directly to
          // resource/rb_java_urlf.txt with no separator added between them.
          javaini = new IWSSINI(IWSSInfo.GetWorkPath()+"resource/rb_java_urlf.txt");
      }
      catch (Exception ee)
      {
          // A failure to open the resource is reported on standard output with the class name as
          // prefix and is not rethrown, so it never reaches the caller through the declared
          // IOException.
          System.out.println("Display_Section_Category_Checkall_Info:" + ee.toString());
      }

      // The seven group names come first; their fields fill group_category_desc_array in the
      // constructor in the order 0 to 6.
      computer_bandwidth = javaini.GetKeyValue("category_name","computer_bandwidth");
      computers_harmful = javaini.GetKeyValue("category_name","computers_harmful");
      computers_communication = javaini.GetKeyValue("category_name","computers_communication");
      adult = javaini.GetKeyValue("category_name","adult");
      business = javaini.GetKeyValue("category_name","business");
      social = javaini.GetKeyValue("category_name","social");
      general = javaini.GetKeyValue("category_name","general");  
  
      joke_program = javaini.GetKeyValue("category_name","joke_program");
      pay_to_urf = javaini.GetKeyValue("category_name","pay_to_urf");
      peer_to_peer = javaini.GetKeyValue("category_name","peer_to_peer");
      personal_network_storage_file_download_servers = javaini.GetKeyValue("category_name","personal_network_storage_file_download_servers");
      photo_searches = javaini.GetKeyValue("category_name","photo_searches");
      software_downloads = javaini.GetKeyValue("category_name","software_downloads");
      streaming_media_mp3 = javaini.GetKeyValue("category_name","streaming_media_mp3");
  
      adware = javaini.GetKeyValue("category_name","adware");
      cookies = javaini.GetKeyValue("category_name","cookies");
      dialers = javaini.GetKeyValue("category_name","dialers");
      disease_vector = javaini.GetKeyValue("category_name","disease_vector");
      hacking = javaini.GetKeyValue("category_name","hacking");
      password_cracking_applications = javaini.GetKeyValue("category_name","password_cracking_applications");
      proxy_avoidance = javaini.GetKeyValue("category_name","proxy_avoidance");
      remote_access_program = javaini.GetKeyValue("category_name","remote_access_program");
      spyware = javaini.GetKeyValue("category_name","spyware");
      virus_accomplice = javaini.GetKeyValue("category_name","virus_accomplice");
      web_advertisement = javaini.GetKeyValue("category_name","web_advertisement");
  
      web_communications = javaini.GetKeyValue("category_name","web_communications");
      chat_instant_messaging = javaini.GetKeyValue("category_name","chat_instant_messaging");
      social_networking = javaini.GetKeyValue("category_name","social_networking");
      search_engines_portals = javaini.GetKeyValue("category_name","search_engines_portals");
      email_related = javaini.GetKeyValue("category_name","email_related");
      newsgroups = javaini.GetKeyValue("category_name","newsgroups");
      web_hosting = javaini.GetKeyValue("category_name","web_hosting");
  
      abortion = javaini.GetKeyValue("category_name","abortion");
      adult_mature_content = javaini.GetKeyValue("category_name","adult_mature_content");
      alcohol_tobacco = javaini.GetKeyValue("category_name","alcohol_tobacco");
      gambling = javaini.GetKeyValue("category_name","gambling");
      illegal_questionable = javaini.GetKeyValue("category_name","illegal_questionable");
      illegal_drugs = javaini.GetKeyValue("category_name","illegal_drugs");
      intimate_apparel_swimsuit = javaini.GetKeyValue("category_name","intimate_apparel_swimsuit");
      nudity = javaini.GetKeyValue("category_name","nudity");
      pornography = javaini.GetKeyValue("category_name","pornography");
      sex_education = javaini.GetKeyValue("category_name","sex_education");
      violence_hate_racism = javaini.GetKeyValue("category_name","violence_hate_racism");
      weapons = javaini.GetKeyValue("category_name","weapons");
  
      auctions = javaini.GetKeyValue("category_name","auctions");
      brokerage_trading = javaini.GetKeyValue("category_name","brokerage_trading");
      business_economy = javaini.GetKeyValue("category_name","business_economy");
      computers_internet = javaini.GetKeyValue("category_name","computers_internet");
      financial_services = javaini.GetKeyValue("category_name","financial_services");
      job_search_careers = javaini.GetKeyValue("category_name","job_search_careers");
      real_estate = javaini.GetKeyValue("category_name","real_estate");
      shopping = javaini.GetKeyValue("category_name","shopping");
      vehicles = javaini.GetKeyValue("category_name","vehicles");
  
      recreation_hobbies = javaini.GetKeyValue("category_name","recreation_hobbies");
      arts_entertainment = javaini.GetKeyValue("category_name","arts_entertainment");
      cult_occult = javaini.GetKeyValue("category_name","cult_occult");  
      cultural_institutions = javaini.GetKeyValue("category_name","cultural_institutions");
      games = javaini.GetKeyValue("category_name","games");
      gay_lesbian = javaini.GetKeyValue("category_name","gay_lesbian");
      humor_jokes = javaini.GetKeyValue("category_name","humor_jokes");
      personals_dating = javaini.GetKeyValue("category_name","personals_dating");
      restaurants_dining_food = javaini.GetKeyValue("category_name","restaurants_dining_food");
      society_lifestyle = javaini.GetKeyValue("category_name","society_lifestyle");
      sports = javaini.GetKeyValue("category_name","sports");
      travel = javaini.GetKeyValue("category_name","travel");
  
      education = javaini.GetKeyValue("category_name","education");
      for_kids = javaini.GetKeyValue("category_name","for_kids");
      government_legal = javaini.GetKeyValue("category_name","government_legal");
      health = javaini.GetKeyValue("category_name","health");
      military = javaini.GetKeyValue("category_name","military");
      news_media = javaini.GetKeyValue("category_name","news_media");
      political = javaini.GetKeyValue("category_name","political");
      reference = javaini.GetKeyValue("category_name","reference");
      religion = javaini.GetKeyValue("category_name","religion");
      unrated = javaini.GetKeyValue("category_name","unrated");
  
      alternative_journals = javaini.GetKeyValue("category_name","alternative_journals");
      activist_groups = javaini.GetKeyValue("category_name","activist_groups");
      infrastructure = javaini.GetKeyValue("category_name","infrastructure");  
      internet_radio_and_tv = javaini.GetKeyValue("category_name","internet_radio_and_tv");
      internet_telephony = javaini.GetKeyValue("category_name","internet_telephony");
      marijuana = javaini.GetKeyValue("category_name","marijuana");
      personal_websites = javaini.GetKeyValue("category_name","personal_websites");
      potentially_malicious_software = javaini.GetKeyValue("category_name","potentially_malicious_software");
      ringtones_mobile_phone_downloads = javaini.GetKeyValue("category_name","ringtones_mobile_phone_downloads");
      spam = javaini.GetKeyValue("category_name","spam");
      sport_hunting_and_gun_clubs = javaini.GetKeyValue("category_name","sport_hunting_and_gun_clubs");
      tasteless = javaini.GetKeyValue("category_name","tasteless");  
      translator_circumvent_filtering = javaini.GetKeyValue("category_name","translator_circumvent_filtering");
      made_for_adsense_sites = javaini.GetKeyValue("category_name","made_for_adsense_sites");

  }
  
  // Read section category name and id to HashMap
  // category_name_id_hashmap
  public Display_Section_Category_Checkall_Info(String input_category,HashMap work_value_hashmap, HashMap leisure_value_hashmap) throws IOException
  {
      // Names must be loaded before the arrays below are built: the array initialisers copy the
      // current field values, and before this call every name field is still null.
      this.Read_Section_Category_Name_Info();
      
      // Group display names indexed 0 to 6. The loop index i picks both the entry here and the
      // matching if block below, so the order in this array must stay aligned with those blocks.
      String[] group_category_desc_array =  new String[] {   
                                                           computer_bandwidth,                     //  0    
                                                           computers_harmful,                      //  1
                                                           computers_communication,                //  2
                                                           adult,                                  //  3
                                                           business ,                              //  4
                                                           social,                                 //  5   
                                                           general                                 //  6   
                                                         };

      int group_category_desc_array_len = group_category_desc_array.length;
          
      // One array per group holding that group's category display names: 9 bandwidth, 12 harmful,
      // 8 communication, 14 adult, 9 business, 17 social and 13 general, 82 in all. The order
      // inside an array only sets insertion order, because the TreeMap later sorts the entries by
      // name.
      String[] category_section_computers_bandwidth = new String[] { 
                                                                    internet_radio_and_tv,                       
                                                                    joke_program,
                                                                    pay_to_urf,                                           
                                                                    peer_to_peer,
                                                                    personal_network_storage_file_download_servers,
                                                                    photo_searches,
                                                                    ringtones_mobile_phone_downloads,    
                                                                    software_downloads,                  
                                                                    streaming_media_mp3 
                                                                   };

      int category_section_computers_bandwidth_len = category_section_computers_bandwidth.length;
      

      String[] category_section_computers_harmful = new String[] { 
                                                                    adware,                   
                                                                    cookies,             
                                                                    dialers,                     
                                                                    disease_vector,    
                                                                    hacking,               
                                                                    password_cracking_applications,
                                                                    proxy_avoidance,        
                                                                    potentially_malicious_software,                      
                                                                    remote_access_program,          
                                                                    spyware,                  
                                                                    virus_accomplice,        
                                                                    web_advertisement 
                                                                   };

      int category_section_computers_harmful_len = category_section_computers_harmful.length;      
      

      
      String[] category_section_computers_comunication = new String[] { 
                                                                        web_communications,        
                                                                        chat_instant_messaging,     
                                                                        infrastructure,
                                                                        internet_telephony,          
                                                                        search_engines_portals,  
                                                                        email_related,                  
                                                                        newsgroups,           
                                                                        web_hosting 
                                                                       };
  
      int category_section_computers_comunication_len = category_section_computers_comunication.length;         
 
      
      String[] category_section_adult = new String[] {                                                        
                                                      abortion,                    
                                                      adult_mature_content,       
                                                      alcohol_tobacco,                    
                                                      gambling,                   
                                                      illegal_questionable,      
                                                      illegal_drugs,      
                                                      intimate_apparel_swimsuit,                  
                                                      marijuana,            
                                                      nudity,          
                                                      pornography,                
                                                      sex_education,               
                                                      tasteless,           
                                                      violence_hate_racism,
                                                      weapons 
                                                     };
  
      int category_section_adult_len = category_section_adult.length;  
      
      String[] category_section_computers_business = new String[] { 
                                                                    auctions,                    
                                                                    brokerage_trading,       
                                                                    business_economy,                    
                                                                    computers_internet,                   
                                                                    financial_services,      
                                                                    job_search_careers,      
                                                                    real_estate,                  
                                                                    shopping,            
                                                                    vehicles 
                                                                   };
  
      int category_section_computers_business_len = category_section_computers_business.length;  
      
      String[] category_section_social = new String[] {                                                        
                                                       activist_groups,                    
                                                       arts_entertainment,       
                                                       cult_occult,                    
                                                       cultural_institutions,                   
                                                       games,      
                                                       gay_lesbian,      
                                                       humor_jokes,                  
                                                       personal_websites,            
                                                       personals_dating,          
                                                       recreation_hobbies,                
                                                       restaurants_dining_food,               
                                                       social_networking,           
                                                       society_lifestyle,
                                                       sport_hunting_and_gun_clubs,
                                                       spam,   
                                                       sports,  
                                                       travel 
                                                      };
  
      int category_section_social_len = category_section_social.length;  
      
      
      String[] category_section_general = new String[] {                                                        
                                                        alternative_journals,                  
                                                        made_for_adsense_sites,
                                                        education,       
                                                        for_kids,                    
                                                        government_legal,                   
                                                        health,                  
                                                        military,      
                                                        news_media,                  
                                                        political,            
                                                        reference,          
                                                        religion,                
                                                        translator_circumvent_filtering,               
                                                        unrated
                                                       };
  
      int category_section_general_len = category_section_general.length;   
      
      
        // The mapping file is read line by line through FileReader, so it uses the platform
        // default charset, and a relative input_category path resolves against the process working
        // directory.
        File data=new File(input_category);
        BufferedReader in = new BufferedReader(new FileReader(data));      
      
        String line;
        // These locals hide the fields of the same names, so parsing leaves the category_id and
        // category_name fields at their empty-string values.
        String category_id = null;
        String category_name = null;
        
        // Reads until readLine returns null at end of file; a blank line yields zero tokens and is
        // skipped by the test below.
        line = in.readLine();
        while(line != null)
        {
            // StringTokenizer treats each '=' as a delimiter and drops empty tokens: "12=Gambling"
            // gives two tokens and is kept, "a==b" also gives two, while "a=b=c" (three) and "=x"
            // (one) are skipped. Nothing is trimmed, so "12 = Gambling" would store the name "
            // Gambling" with the id "12 ".
            StringTokenizer token=new StringTokenizer(line,"=");
            // Only lines with exactly two tokens that do not start with # are taken as entries; a
            // # anywhere else on the line is kept as part of the text.
            if((token.countTokens()==2) && (!line.startsWith("#")))
            {
                category_id=token.nextToken();      
                category_name = token.nextToken();
                key_category_name_id_hashmap = category_name;
                // Keyed by name, so a later line with the same name replaces the earlier id, while
                // two different names sharing one id are both kept.
                category_name_id_hashmap.put(key_category_name_id_hashmap,category_id);       
            }
            
            line = in.readLine();
        }           
     
      // The map is complete before any category lookup below runs, since the whole file is read
      // and closed first.
      in.close();        
  
        
      // Starting values for the first loop: the group values are overwritten at the top of every
      // pass, while the two selected values stay "0" and the class name stays data1b for every
      // category record built in that loop.
      group_category_work_value = "0";
      group_category_leisure_value = "0";      
      selected_section_category_work_value = "0";
      selected_section_category_leisure_value= "0";        
      section_class_color = "data1b";      
     
      //Scan group category 
      for (int i=0;i < group_category_desc_array_len ;i++)
      {
          // String concatenation, not addition: i = 0 gives "100", i = 6 gives "106".
          group_category_work_value = "10"+ i;
          group_category_leisure_value = "10"+ i; 
          
          // Empties the shared map before this group's categories go in; that same TreeMap
          // instance is then passed into this group's record. The key set just below is a new
          // Integer(i), so groups sort numerically by index.
          section_category_treemap.clear();
          
          // For key_group_category_treemap
          key_group_category_treemap = new Integer(i);          
          
          // Exactly one of the seven blocks below matches each value of i. Group 0 is bandwidth:
          // table id bandwidth, group checkbox names computer_bandwidth_work and
          // computer_bandwidth_leisure, and its 9 categories get checkbox names work_check0 and
          // leisure_check0.
          if (i == 0)
         {
            group_work_onclick_checkboxall = "checkall_work_bandwidth_checkbox(this)";
            group_work_onclick_uncheckboxall = "uncheckall_work_bandwidth_checkbox(this)";
            group_leisure_onclick_checkboxall = "checkall_leisure_bandwidth_checkbox(this)";
            group_leisure_onclick_uncheckboxall = "uncheckall_leisure_bandwidth_checkbox(this)";        
            group_table_id = "bandwidth";           
                
            group_category_work_name = "computer_bandwidth_work" ;  
            group_category_leisure_name = "computer_bandwidth_leisure" ;  
        
            for (int j=0 ; j < category_section_computers_bandwidth_len ;j++)
            {                
                section_category_desc= category_section_computers_bandwidth[j];   
                // The name does not depend on j, so every category of a group shares one checkbox
                // name per column and is told apart only by its id value.
                section_category_work_name = "work_check" + i;
                // Work and leisure values come from the same lookup and are the same id; they only
                // diverge later, when checked against the caller's separate work and leisure maps.
                section_category_work_value = (String)category_name_id_hashmap.get(section_category_desc);
                section_category_leisure_name = "leisure_check" + i;
                section_category_leisure_value = (String)category_name_id_hashmap.get(section_category_desc);       
                
                // Build section category tree_map
                key_section_category_treemap=section_category_desc;  
                // Keyed by display name, so the map orders categories by String.compareTo
                // (capitals before lower case) rather than by array order; a repeated name keeps
                // only the last record, and a null name would make put throw NullPointerException.
                section_category_treemap.put(key_section_category_treemap, new Urlf_Category_Section_Rec(section_category_desc,section_category_work_name,section_category_work_value,section_category_leisure_name,section_category_leisure_value,selected_section_category_work_value,selected_section_category_leisure_value,section_class_color));       
          
            }         
         }    
         
         // Group 1 is harmful: table id harmful, group checkbox names computer_harmful_work and
         // computer_harmful_leisure, and 12 categories named work_check1 and leisure_check1.
         if (i == 1)
         {
            group_work_onclick_checkboxall = "checkall_work_harmful_checkbox(this)";
            group_work_onclick_uncheckboxall = "uncheckall_work_harmful_checkbox(this)";
            group_leisure_onclick_checkboxall = "checkall_leisure_harmful_checkbox(this)";
            group_leisure_onclick_uncheckboxall = "uncheckall_leisure_harmful_checkbox(this)";        
            group_table_id = "harmful";           
                
            group_category_work_name = "computer_harmful_work" ;  
            group_category_leisure_name = "computer_harmful_leisure" ;  
        
            for (int j=0 ; j < category_section_computers_harmful_len ;j++)
            {                
                section_category_desc= category_section_computers_harmful[j];   
                section_category_work_name = "work_check" + i;
                section_category_work_value = (String)category_name_id_hashmap.get(section_category_desc);
                section_category_leisure_name = "leisure_check" + i;
                section_category_leisure_value = (String)category_name_id_hashmap.get(section_category_desc);       
                
                // Build section category tree_map
                key_section_category_treemap=section_category_desc;  
                section_category_treemap.put(key_section_category_treemap, new Urlf_Category_Section_Rec(section_category_desc,section_category_work_name,section_category_work_value,section_category_leisure_name,section_category_leisure_value,selected_section_category_work_value,selected_section_category_leisure_value,section_class_color));       
          
            }         
         }    
          
        // Group 2 is communication: table id communication, group checkbox names
        // computer_communication_work and computer_communication_leisure, and 8 categories named
        // work_check2 and leisure_check2.
        if ( i == 2)
        {
            group_work_onclick_checkboxall = "checkall_work_communication_checkbox(this)";
            group_work_onclick_uncheckboxall = "uncheckall_work_communication_checkbox(this)";
            group_leisure_onclick_checkboxall = "checkall_leisure_communication_checkbox(this)";
            group_leisure_onclick_uncheckboxall = "uncheckall_leisure_communication_checkbox(this)";        
            group_table_id = "communication";           
                
            group_category_work_name = "computer_communication_work" ;  
            group_category_leisure_name = "computer_communication_leisure" ;  
        
            for (int j=0 ; j < category_section_computers_comunication_len ;j++)
            {                
                section_category_desc= category_section_computers_comunication[j];   
                section_category_work_name = "work_check" + i;
                section_category_work_value = (String)category_name_id_hashmap.get(section_category_desc);
                section_category_leisure_name = "leisure_check" + i;
                section_category_leisure_value = (String)category_name_id_hashmap.get(section_category_desc);       
                
                // Build section category tree_map
                key_section_category_treemap=section_category_desc;  
                section_category_treemap.put(key_section_category_treemap, new Urlf_Category_Section_Rec(section_category_desc,section_category_work_name,section_category_work_value,section_category_leisure_name,section_category_leisure_value,selected_section_category_work_value,selected_section_category_leisure_value,section_class_color));       
          
            }         
         }         
                                              
         // Group 3 is adult: table id adult, group checkbox names adult_work and adult_leisure,
         // and 14 categories named work_check3 and leisure_check3.
         if ( i == 3)
         {
            group_work_onclick_checkboxall = "checkall_work_adult_checkbox(this)";
            group_work_onclick_uncheckboxall = "uncheckall_work_adult_checkbox(this)";
            group_leisure_onclick_checkboxall = "checkall_leisure_adult_checkbox(this)";
            group_leisure_onclick_uncheckboxall = "uncheckall_leisure_adult_checkbox(this)";        
            group_table_id = "adult";           
                
            group_category_work_name = "adult_work" ;  
            group_category_leisure_name = "adult_leisure" ;  
        
            for (int j=0 ; j < category_section_adult_len ;j++)
            {                
                section_category_desc= category_section_adult[j];   
                section_category_work_name = "work_check" + i;
                section_category_work_value = (String)category_name_id_hashmap.get(section_category_desc);
                section_category_leisure_name = "leisure_check" + i;
                section_category_leisure_value = (String)category_name_id_hashmap.get(section_category_desc);       
                
                // Build section category tree_map
                key_section_category_treemap=section_category_desc;  
                section_category_treemap.put(key_section_category_treemap, new Urlf_Category_Section_Rec(section_category_desc,section_category_work_name,section_category_work_value,section_category_leisure_name,section_category_leisure_value,selected_section_category_work_value,selected_section_category_leisure_value,section_class_color));       
          
            }         
         }    
          
         // Group 4 is business: table id business, group checkbox names business_work and
         // business_leisure, and 9 categories named work_check4 and leisure_check4.
         if ( i == 4)
         {
            group_work_onclick_checkboxall = "checkall_work_business_checkbox(this)";
            group_work_onclick_uncheckboxall = "uncheckall_work_business_checkbox(this)";
            group_leisure_onclick_checkboxall = "checkall_leisure_business_checkbox(this)";
            group_leisure_onclick_uncheckboxall = "uncheckall_leisure_business_checkbox(this)";        
            group_table_id = "business";           
                
            group_category_work_name = "business_work" ;  
            group_category_leisure_name = "business_leisure" ;  
        
            for (int j=0 ; j < category_section_computers_business_len ;j++)
            {                
                section_category_desc= category_section_computers_business[j];   
                section_category_work_name = "work_check" + i;
                section_category_work_value = (String)category_name_id_hashmap.get(section_category_desc);
                section_category_leisure_name = "leisure_check" + i;
                section_category_leisure_value = (String)category_name_id_hashmap.get(section_category_desc);       
                
                // Build section category tree_map
                key_section_category_treemap=section_category_desc;  
                section_category_treemap.put(key_section_category_treemap, new Urlf_Category_Section_Rec(section_category_desc,section_category_work_name,section_category_work_value,section_category_leisure_name,section_category_leisure_value,selected_section_category_work_value,selected_section_category_leisure_value,section_class_color));       
          
            }         
         }                  
                      
         // Group 5 is social: table id social, group checkbox names social_work and
         // social_leisure, and 17 categories named work_check5 and leisure_check5.
         if ( i == 5)
         {
            group_work_onclick_checkboxall = "checkall_work_social_checkbox(this)";
            group_work_onclick_uncheckboxall = "uncheckall_work_social_checkbox(this)";
            group_leisure_onclick_checkboxall = "checkall_leisure_social_checkbox(this)";
            group_leisure_onclick_uncheckboxall = "uncheckall_leisure_social_checkbox(this)";        
            group_table_id = "social";           
                
            group_category_work_name = "social_work" ;  
            group_category_leisure_name = "social_leisure" ;  
        
            for (int j=0 ; j < category_section_social_len ;j++)
            {                
                section_category_desc= category_section_social[j];   
                section_category_work_name = "work_check" + i;
                section_category_work_value = (String)category_name_id_hashmap.get(section_category_desc);
                section_category_leisure_name = "leisure_check" + i;
                section_category_leisure_value = (String)category_name_id_hashmap.get(section_category_desc);       
                
                // Build section category tree_map
                key_section_category_treemap=section_category_desc;  
                section_category_treemap.put(key_section_category_treemap, new Urlf_Category_Section_Rec(section_category_desc,section_category_work_name,section_category_work_value,section_category_leisure_name,section_category_leisure_value,selected_section_category_work_value,selected_section_category_leisure_value,section_class_color));       
          
            }         
         }    
         
         // Group 6 is general: table id general, group work name "general" and leisure name
         // "general_leisure", and 13 categories named work_check6 and leisure_check6.
         if ( i == 6)
         {
            group_work_onclick_checkboxall = "checkall_work_general_checkbox(this)";
            group_work_onclick_uncheckboxall = "uncheckall_work_general_checkbox(this)";
            group_leisure_onclick_checkboxall = "checkall_leisure_general_checkbox(this)";
            group_leisure_onclick_uncheckboxall = "uncheckall_leisure_general_checkbox(this)";        
            group_table_id = "general";           
                
            group_category_work_name = "general" ;  
            group_category_leisure_name = "general_leisure" ;  
        
            for (int j=0 ; j < category_section_general_len ;j++)
            {                
                section_category_desc= category_section_general[j];   
                section_category_work_name = "work_check" + i;
                section_category_work_value = (String)category_name_id_hashmap.get(section_category_desc);
                section_category_leisure_name = "leisure_check" + i;
                section_category_leisure_value = (String)category_name_id_hashmap.get(section_category_desc);       
                
                // Build section category tree_map
                key_section_category_treemap=section_category_desc;  
                section_category_treemap.put(key_section_category_treemap, new Urlf_Category_Section_Rec(section_category_desc,section_category_work_name,section_category_work_value,section_category_leisure_name,section_category_leisure_value,selected_section_category_work_value,selected_section_category_leisure_value,section_class_color));       
          
            }         
         }                  
          
          // Stores the group under its index with its description taken from
          // group_category_desc_array[i], the strings chosen in the matching block and the section
          // map just filled.
          group_category_treemap.put(key_group_category_treemap,new Urlf_Category_Group_Checkall_Rec(key_group_category_treemap, group_category_desc_array[i], group_category_work_name, group_category_work_value, group_category_leisure_name, group_category_leisure_value,group_table_id,       group_work_onclick_checkboxall,group_work_onclick_uncheckboxall,group_leisure_onclick_checkboxall,group_leisure_onclick_uncheckboxall,section_category_treemap ));    
          
      }
      
          // Check which is checked
          // For the setting of selected category group and subcategory selected value
          
          set_group_category_treemap = group_category_treemap.entrySet();   
          // Second pass: walks the groups in ascending index order and rebuilds each one with
          // selection and row class names applied, writing into selected_group_category_treemap.
          iterator_group_category_treemap = set_group_category_treemap.iterator();
        
          // Clear
          selected_group_category_treemap.clear();
        
        while (iterator_group_category_treemap.hasNext())
        {
            mapentry_group_category_treemap = (Map.Entry) iterator_group_category_treemap.next();    
            key_group_category_treemap = (Integer) mapentry_group_category_treemap.getKey();
            Urlf_Category_Group_Checkall_Rec urlf_category_group_checkall_rec_info = (Urlf_Category_Group_Checkall_Rec) mapentry_group_category_treemap.getValue();        
        
            if (urlf_category_group_checkall_rec_info != null)
            {
                
                // Get the group information
                key_group_category_treemap = urlf_category_group_checkall_rec_info.get_index();
                // Every group field is read back out of the record so it can be passed unchanged
                // into the selected group record built after the category loop.
                group_category_desc = urlf_category_group_checkall_rec_info.get_group_category_desc();
                group_category_work_name = urlf_category_group_checkall_rec_info.get_group_category_work_name();
                group_category_work_value = urlf_category_group_checkall_rec_info.get_group_category_work_value();
                group_category_leisure_name = urlf_category_group_checkall_rec_info.get_group_category_leisure_name();                
                group_category_leisure_value = urlf_category_group_checkall_rec_info.get_group_category_leisure_value();                
                group_table_id = urlf_category_group_checkall_rec_info.get_group_table_id();   
                group_work_onclick_checkboxall = urlf_category_group_checkall_rec_info.get_group_work_onclick_checkboxall();   
                group_work_onclick_uncheckboxall = urlf_category_group_checkall_rec_info.get_group_work_onclick_uncheckboxall(); 
                group_leisure_onclick_checkboxall = urlf_category_group_checkall_rec_info.get_group_leisure_onclick_checkboxall();   
                group_leisure_onclick_uncheckboxall = urlf_category_group_checkall_rec_info.get_group_leisure_onclick_uncheckboxall();                 
                
                // This group's categories, iterated below in name order.
                section_category_treemap = urlf_category_group_checkall_rec_info.get_section_category_treemap();
       
            //Set the category field
            
            set_section_category_treemap = section_category_treemap.entrySet();   
            // The one selected section map instance is cleared just after this for every group and
            // refilled, and that instance is what goes into each selected group record.
            iterator_section_category_treemap = set_section_category_treemap.iterator();
            
            // Clear
            selected_section_category_treemap.clear();
            
            // Row counter restarts for each group, so the first category of every group gets
            // data1b.
            iter = 0;            
                
            while (iterator_section_category_treemap.hasNext())
            {
                map_section_category_treemap = (Map.Entry) iterator_section_category_treemap.next();    
                key_section_category_treemap = (String) map_section_category_treemap.getKey();
                Urlf_Category_Section_Rec url_filter_sect_cat_rec_info = (Urlf_Category_Section_Rec) map_section_category_treemap.getValue();        
                if (url_filter_sect_cat_rec_info != null)
                {
                    // Get category information
                    section_category_desc = url_filter_sect_cat_rec_info.get_section_category_desc(); 
                    section_category_work_name = url_filter_sect_cat_rec_info.get_section_category_work_name();
                    section_category_work_value = url_filter_sect_cat_rec_info.get_section_category_work_value();       
                  
                    section_category_leisure_name = url_filter_sect_cat_rec_info.get_section_category_leisure_name();
                    section_category_leisure_value = url_filter_sect_cat_rec_info.get_section_category_leisure_value(); 
                    
                    selected_section_category_work_value = url_filter_sect_cat_rec_info.get_selected_section_category_work_value();
                    selected_section_category_leisure_value = url_filter_sect_cat_rec_info.get_selected_section_category_leisure_value(); 
                    
                    // The stored class name is replaced on the next line by position: counter
                    // values 0, 2, 4 give data1b and 1, 3, 5 give data2b, counted in name order
                    // within the group.
                    section_class_color = url_filter_sect_cat_rec_info.get_section_class_color();  
                     
                    // Set the color    
                    section_class_color = (0 == iter % 2) ? "data1b" : "data2b";                     
                    // The caller's maps are searched by key, with the category id as the key; for
                    // example a work map holding the key "3" marks the category whose id is "3" as
                    // selected for work. Map values are ignored.
                    if (work_value_hashmap.containsKey(section_category_work_value))
                    {
                        // Only a match changes the value, and the work and leisure checks are
                        // independent, so a category can be selected in one column and not in the
                        // other.
                        selected_work_value = section_category_work_value;
                    }
                    
                    if (leisure_value_hashmap.containsKey(section_category_leisure_value))
                    {
                        selected_leisure_value = section_category_leisure_value;
                    }

                    // A new record is built rather than the old one updated; it carries the same
                    // names and ids plus the selected values and the position-based class name.
                    selected_section_category_treemap.put(key_section_category_treemap, new Urlf_Category_Section_Rec(section_category_desc,section_category_work_name,section_category_work_value,section_category_leisure_name,section_category_leisure_value,
                                                                                                                      selected_work_value ,selected_leisure_value,section_class_color));      
                    
                    // Reset after each store so that a match is not carried into the next
                    // category.
                    selected_work_value = "0";
                    selected_leisure_value = "0";                        
                    
                    // The counter advances only for non-null records, so the colour alternation
                    // follows the stored rows.
                    iter += 1;
                }
            }   
            
            // Set category group information to   selected_group_category_treemap 
            selected_group_category_treemap.put(key_group_category_treemap,new Urlf_Category_Group_Checkall_Rec(key_group_category_treemap, group_category_desc, group_category_work_name, group_category_work_value, group_category_leisure_name, group_category_leisure_value,group_table_id,  group_work_onclick_checkboxall,group_work_onclick_uncheckboxall,group_leisure_onclick_checkboxall,group_leisure_onclick_uncheckboxall,selected_section_category_treemap ));                         
          
            }
        }   
    }   
    /**
     * Returns the map held by this instance itself, so changes made through the result are seen by
     * later getter calls.
     */
    public TreeMap get_selected_group_category_treemap()
    {
        return this.selected_group_category_treemap;
    }
    
    /**
     * After construction this holds only the categories of group 6, the last group handled in the
     * second pass, with their selected values.
     */
    public TreeMap get_selected_section_category_treemap()
    {
        return this.selected_section_category_treemap;
    }
    
    /**
     * Display name to id map parsed from the mapping file, returned as held by this instance.
     */
    public HashMap get_category_name_id_hashmap()
    {
        return this.category_name_id_hashmap;
    }    
    
    /**
     * Manual run: builds the data from urlfcMapping.ini in the working directory with ids 1, 3 and
     * 4 selected in both columns, then prints one table row per group followed by rows for its
     * categories as HTML on standard output.
     */
    public static void main(String[] args) throws IOException,ParserConfigurationException,SAXException  {                    
         
     String nothing = "";    
     BufferedReader in1 = new BufferedReader(new InputStreamReader(System.in));
     TreeMap group_category_treemap = new TreeMap();
      
     TreeMap section_category_treemap = new TreeMap(); 
      
     Integer key_group_category_treemap = null;
    
     Set set_group_category_treemap = null;   
     Iterator iterator_group_category_treemap = null;  
     Map.Entry mapentry_group_category_treemap = null;  
     
     String key_section_category_treemap = null;
     
     String group_category_desc = null;
     String group_category_work_name = null;
     String group_category_work_value = null;
     String group_category_leisure_name = null;  
     String group_category_leisure_value = null;         
     
     String section_category_desc = null;
     String section_category_work_name = null;
     String section_category_work_value = null;
     String section_category_leisure_name = null;
     String section_category_leisure_value = null;          
     
     String selected_section_category_work_value = "0";
     String selected_section_category_leisure_value= "0";              
     String section_class_color = null;     
  
     String group_table_id = null;     
     String group_work_onclick_checkboxall = null;
     String group_work_onclick_uncheckboxall = null;
     String group_leisure_onclick_checkboxall = null;
     String group_leisure_onclick_uncheckboxall = null;
   
     Set set_section_category_treemap = null;
     Iterator iterator_section_category_treemap = null;
     Map.Entry map_section_category_treemap = null;    
     
     boolean work_status = false;
     boolean leisure_status = false;
 
     // Text printed after each checkbox value; it stays "0" unless a category row below sets it to
     // "checked".
     String work_chked = "0";
     String leisure_chked = "0";
     
    HashMap work_value_hashmap = new HashMap();
    HashMap leisure_value_hashmap = new HashMap();
    
     String WorkPath = null;
     String location_file_dsc = null;
     
     int id_array_size = 0;
     int[] id_array = new int[10];
     double[] Tarray = new double[10];
    
     id_array[0] = 1;
     id_array[1] = 2;
    
     id_array_size = id_array.length;
    
        for (int i=0; i < 2;i++) {
        }
        
        String input_category = "urlfcMapping.ini";
        
    
        // Set testing category_name,ID
        work_value_hashmap.put("1","1");
        // Test selection maps keyed by id strings, the same form as the first part of a
        // mapping-file line; the same three ids go into both columns.
        leisure_value_hashmap.put("1","1");
          
        work_value_hashmap.put("3","3");
        leisure_value_hashmap.put("3","3");
          
        work_value_hashmap.put("4","4");
        leisure_value_hashmap.put("4","4");
       
        Display_Section_Category_Checkall_Info display_section_category_check_info = new Display_Section_Category_Checkall_Info(input_category,work_value_hashmap,leisure_value_hashmap);
        // Only the selected group map is read here; each group's categories come from its own
        // record.
        group_category_treemap = display_section_category_check_info.get_selected_group_category_treemap();  
        
        System.out.println("<html>");
        System.out.println("<head></head>");
        System.out.println("<body>");            
   
        System.out.println("<table>");         
          
        set_group_category_treemap = group_category_treemap.entrySet();       
        iterator_group_category_treemap = set_group_category_treemap.iterator();        
        
        while (iterator_group_category_treemap.hasNext())
        {
            // Reset per group, so each group row prints the default "0" text after its value.
            work_status = false;
            leisure_status = false;
    
            work_chked = "0";
            leisure_chked = "0";        
                
            mapentry_group_category_treemap = (Map.Entry) iterator_group_category_treemap.next();    
            key_group_category_treemap = (Integer) mapentry_group_category_treemap.getKey();
            Urlf_Category_Group_Checkall_Rec urlf_category_group_checkall_rec_info = (Urlf_Category_Group_Checkall_Rec) mapentry_group_category_treemap.getValue();        
        
            if (urlf_category_group_checkall_rec_info != null)
            {
                
                // Get the group information
                key_group_category_treemap = urlf_category_group_checkall_rec_info.get_index();
                group_category_desc = urlf_category_group_checkall_rec_info.get_group_category_desc();
                group_category_work_name = urlf_category_group_checkall_rec_info.get_group_category_work_name();
                group_category_work_value = urlf_category_group_checkall_rec_info.get_group_category_work_value();
                group_category_leisure_name = urlf_category_group_checkall_rec_info.get_group_category_leisure_name();                
                group_category_leisure_value = urlf_category_group_checkall_rec_info.get_group_category_leisure_value();                
                group_table_id = urlf_category_group_checkall_rec_info.get_group_table_id();   
                group_work_onclick_checkboxall = urlf_category_group_checkall_rec_info.get_group_work_onclick_checkboxall();   
                group_work_onclick_uncheckboxall = urlf_category_group_checkall_rec_info.get_group_work_onclick_uncheckboxall(); 
                group_leisure_onclick_checkboxall = urlf_category_group_checkall_rec_info.get_group_leisure_onclick_checkboxall();   
                group_leisure_onclick_uncheckboxall = urlf_category_group_checkall_rec_info.get_group_leisure_onclick_uncheckboxall();                 
                
                section_category_treemap = urlf_category_group_checkall_rec_info.get_section_category_treemap();


                // A group row holds the bold description and two checkboxes, all checkboxes on the
                // page sharing the name checks.
                System.out.println("  <tr>");
    
                System.out.println("    <td><strong>");
                System.out.println(group_category_desc);
                System.out.println("</strong></td>");
    
                System.out.println("    <td>");
                System.out.println("      <input type=\"checkbox\"");
                System.out.println("             name=\"checks\"");
                // Group value is the "10x" code, so the business group prints value="104" followed
                // by the text in work_chked.
                System.out.println("             value=\"" + group_category_work_value + "\" " + work_chked + ">");    
                System.out.println("    </td>");
    
                System.out.println("    <td>");
                System.out.println("      <input type=\"checkbox\"");
                System.out.println("             name=\"checks\"");        
                System.out.println("             value=\"" + group_category_leisure_value + "\" " + leisure_chked + ">");    
                System.out.println("    </td>");
                System.out.println("  </tr>");
            //Set the category field
            
            set_section_category_treemap = section_category_treemap.entrySet();   
            // Categories print in name order directly under their group row.
            iterator_section_category_treemap = set_section_category_treemap.iterator();          
                
            while (iterator_section_category_treemap.hasNext())
            {
                work_status = false;
                leisure_status = false;
    
                // Reset per category so one checked row does not carry into the next.
                work_chked = "0";
                leisure_chked = "0";            
                map_section_category_treemap = (Map.Entry) iterator_section_category_treemap.next();    
                key_section_category_treemap = (String) map_section_category_treemap.getKey();
                Urlf_Category_Section_Rec url_filter_sect_cat_rec_info = (Urlf_Category_Section_Rec) map_section_category_treemap.getValue();        
                if (url_filter_sect_cat_rec_info != null)
                {                                                                
                    // Get category information
                    section_category_desc = url_filter_sect_cat_rec_info.get_section_category_desc(); 
                    section_category_work_name = url_filter_sect_cat_rec_info.get_section_category_work_name();
                    section_category_work_value = url_filter_sect_cat_rec_info.get_section_category_work_value();       
                  
                    section_category_leisure_name = url_filter_sect_cat_rec_info.get_section_category_leisure_name();
                    section_category_leisure_value = url_filter_sect_cat_rec_info.get_section_category_leisure_value(); 
                    
                    selected_section_category_work_value = url_filter_sect_cat_rec_info.get_selected_section_category_work_value();
                    selected_section_category_leisure_value = url_filter_sect_cat_rec_info.get_selected_section_category_leisure_value(); 
                    
                    section_class_color = url_filter_sect_cat_rec_info.get_section_class_color();  
                     
                    // Checked state comes from the category id itself, not from the selected value
                    // read above: any id other than "0" or empty prints checked. A null id, from a
                    // name absent in the mapping file, makes equals throw NullPointerException.
                    if (!section_category_work_value.equals("0") && !section_category_work_value.equals(nothing))
                    {
                        work_status = true;
                        // work_status was just set to true, so this always gives "checked".
                        work_chked = work_status ? "checked" : "";
                    }
                    
                    // Same rule for the leisure column, applied to its own copy of the id.
                    if (!section_category_leisure_value.equals("0") && !section_category_leisure_value.equals(nothing))
                    {
                        leisure_status = true;
                        leisure_chked = leisure_status ? "checked" : "";
                    }
                    
                    System.out.println("  <tr>");
                    System.out.println("    <td>");
                    System.out.println(section_category_desc);
                    System.out.println("    </td>");

                    System.out.println("    <td>");
                    System.out.println("      <input type=\"checkbox\"");
                    System.out.println("             name=\"checks\"");
                    // For a category with id "3" this prints value="3" checked>; when the
                    // condition fails the literal 0 follows the value instead.
                    System.out.println("             value=\"" + section_category_work_value + "\" " + work_chked + ">");                        
                    System.out.println("    </td>");

                    System.out.println("    <td>");
                    System.out.println("      <input type=\"checkbox\"");
                    System.out.println("             name=\"checks\"");        
                    System.out.println("             value=\"" + section_category_leisure_value + "\" " + leisure_chked + ">");    
                    System.out.println("    </td>");
                    System.out.println("  </tr>");
                    
                }
            }   
          
            }
        }   
        
        // Closes the table and page after every group and its categories have been printed.
        System.out.println("</table>");
     
        System.out.println("</body>");
        System.out.println("</html>");     
    }   
}
