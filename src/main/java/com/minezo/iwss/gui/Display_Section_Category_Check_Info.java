/*
 * Builds the data for a two-level category checkbox page. It first reads a category file of
 * "id=name" lines into a name-to-id map, then sorts fixed category names into seven groups, each
 * with a map of per-category records keyed by name. A second pass rebuilds each group, gives its
 * category rows alternating style classes and sets each row's selected work and leisure values
 * from the caller's work and leisure maps. All of this runs in the constructor through shared
 * instance fields used as scratch variables, so the getters return finished results as soon as the
 * object exists. The main method passes sample selections and a file name through the constructor
 * and walks the result.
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

public class Display_Section_Category_Check_Info {

	/**
	 * Maps each category name read from the file to its id string. The name is the key, so if a
	 * name appears on two lines, the id from the later line wins.
	 */
	HashMap category_name_id_hashmap = new HashMap();
	String key_category_name_id_hashmap = null;
    /**
     * Empty string used as the starting value of several fields below.
     */
    String nothing = "";

	/**
	 * Result of the second pass: group index mapped to the rebuilt group record that carries the
	 * selection values. get_selected_group_category_treemap hands it out.
	 */
	TreeMap selected_group_category_treemap = new TreeMap();
	/**
	 * Scratch map that the second pass clears and refills with one group's rebuilt section records
	 * before storing it in that group's record.
	 */
	TreeMap selected_section_category_treemap = new TreeMap();
	String key_treemap = null;
	String key_map_table_hashmap = null;

	String category_name = nothing;
	/**
	 * Hold one section's selection result during the second pass. They are set to the section's id
	 * on a match and reset to "0" after each record is built.
	 */
	String	category_id	= nothing;
	String	selected_work_value = nothing;
	String	selected_leisure_value = nothing;

	/**
	 * First-pass result: group index 0 to 6 mapped to a group record. The Integer key makes
	 * iteration follow the index order of group_category_desc_array.
	 */
	TreeMap group_category_treemap = new TreeMap();
	/**
	 * Section records of the group being built, keyed by category name. As a TreeMap it iterates
	 * in String order, not in the order of the source array.
	 */
	TreeMap section_category_treemap = new TreeMap();

	Integer   key_group_category_treemap = null;
	String    key_section_category_treemap = null;

	/**
	 * The group_ and section_ fields hold the values of one record at a time. Both passes
	 * overwrite them before each record is built, so they carry no meaning from one record to the
	 * next.
	 */
	String    group_category_desc = null;
	String    group_category_work_name = null;
	String    group_category_work_value = null;
	String    group_category_leisure_name = null;
	String    group_category_leisure_value = null;
	String	group_work_onclick_func  = null;
	String	group_leisure_onclick_func = null;
	String	group_table_id = null;

	String    section_category_desc = null;
	String    section_category_work_name = null;
	String    section_category_work_value = null;
	String    section_category_leisure_name = null;
	String    section_category_leisure_value = null;
	String    selected_section_category_work_value = null;
	String    selected_section_category_leisure_value = null;
	String    section_class_color = null;
    String 	  class_color = null;

    /**
     * Position of the current section within its group during the second pass; its parity picks
     * the row style.
     */
    int iter = 0;


    /**
     * Iteration state for the second pass, kept in fields rather than in locals.
     */
    Set set_section_category_treemap = null;
	Iterator iterator_section_category_treemap = null;
	Map.Entry map_section_category_treemap = null;

	Set set_group_category_treemap = null;
	Iterator iterator_group_category_treemap = null;
	Map.Entry mapentry_group_category_treemap = null;

	/**
	 * Display labels of the seven groups. The index of each label becomes the group key and must
	 * match the branch the constructor takes for it, from 0 for bandwidth to 6 for general.
	 */
	String[] group_category_desc_array =
										{
												"Computers/Bandwidth",
												"Computers/Harmful",
												"Computers/Communication",
												"Adult",
												"Business",
												"Social",
												"General"
										};
	int group_category_desc_array_len = group_category_desc_array.length;



	/**
	 * Category names for group 0. Each must equal a name in the category file exactly, because it
	 * is the lookup key into category_name_id_hashmap; there is no trimming or case folding.
	 */
	String[] category_section_computers_bandwidth =
											  	 {
													  "Joke Program",
													  "Pay to Surf",
													  "Peer-to-Peer",
													  "Personal Network Storage/File Download Servers",
													  "Photo Searches",
													  "Software Downloads",
													  "Streaming Media/MP3"
													 };
	int category_section_computers_bandwidth_len = category_section_computers_bandwidth.length;

	/**
	 * Category names for group 1, looked up by exact name like the other section arrays.
	 */
	String[] category_section_computers_harmful =
											  	 {
											  		  "Adware",
											  		  "Cookies",
											  		  "Dialers",
											  		  "Disease Vector",
											  		  "Hacking",
											  		  "Password Cracking Applications",
											  		  "Phishing",
													  "Proxy Avoidance",
													  "Remote Access Program",
													  "Spyware",
													  "Virus Accomplice",
													  "Web Advertisement"
													 };
	int category_section_computers_harmful_len = category_section_computers_harmful.length;

	/**
	 * Category names for group 2. "Personals/Dating" is also listed for group 5; each group has
	 * its own section map, so both groups get a record with the same id.
	 */
	String[] category_section_computers_comunication =
											  	 {
											  		  "Web Communications",
											  		  "Chat/Instant Messaging",
											  		  "Personals/Dating",
											  		  "Social Networking",
											  		  "Search Engines/Portals",
											  		  "Email Related",
											  		  "Newsgroups",
													  "Web Hosting"
													 };
	int category_section_computers_comunication_len = category_section_computers_comunication.length;

	/**
	 * Category names for group 3.
	 */
	String[] category_section_adult =
										    {
										  		  "Abortion",
										  		  "Adult/Mature Content",
										  		  "Alcohol/Tobacco",
										  		  "Gambling",
										  		  "Illegal/Questionable",
										  		  "Illegal Drugs",
										  		  "Intimate Apparel/Swimsuit",
										  		  "Nudity",
												  "Pornography",
												  "Sex Education",
												  "Violence/Hate/Racism",
												  "Weapons"
										 	};
	int category_section_adult_len = category_section_adult.length;

	/**
	 * Category names for group 4.
	 */
	String[] category_section_computers_business =
											 	 {
											 		 "Auctions",
											 		 "Brokerage/Trading",
											 		 "Business/Economy",
											 		 "Computers/Internet",
											 		 "Financial Services",
											 		 "Job Search/Careers",
											 		 "Real Estate",
													 "Shopping",
													 "Vehicles"
													 };
	int category_section_computers_business_len = category_section_computers_business.length;

	/**
	 * Category names for group 5.
	 */
	String[] category_section_social =
											 	 {
											 		 "Arts/Entertainment",
											 		 "Cult/Occult",
											 		 "Cultural Institutions",
											 		 "Games",
											 		 "Gay/Lesbian",
											 		 "Humor/Jokes",
											 		 "Personals/Dating",
													 "Restaurants/Dining/Food",
													 "Society/Lifestyle",
													 "Sports/Recreation/Hobbies",
													 "Travel"
													 };
	int category_section_social_len = category_section_social.length;

	/**
	 * Category names for group 6.
	 */
	String[] category_section_general =
											 	 {
											 		 "Education",
											 		 "For Kids",
											 		 "Government/Legal",
											 		 "Health",
											 		 "Military",
											 		 "News/Media",
											 		 "Political/Activist Groups",
													 "Reference",
													 "Religion"
													 };
	int category_section_general_len = category_section_general.length;


	/**
	 * Returns the map held by this object, not a copy, so changes made by the caller show up in
	 * later calls.
	 */
	public TreeMap get_selected_group_category_treemap()
	{
		return this.selected_group_category_treemap;
	}

	/**
	 * After construction this map holds only the sections of the last group processed, group 6,
	 * because the second pass clears and refills the same object for every group.
	 */
	public TreeMap get_selected_section_category_treemap() {
		return selected_section_category_treemap;
	}

	/**
	 * Name-to-id map built from the category file, returned without copying.
	 */
	public HashMap get_category_name_id_hashmap()
	{
		return this.category_name_id_hashmap;
	}

	/**
	 * Does all the work: reads input_category as a file path, builds the groups, then builds their
	 * selected copy. Only the keys of work_value_hashmap and leisure_value_hashmap are read, and
	 * they are compared against category ids. Both maps must be non-null, because every section
	 * record calls containsKey on them. A missing or unreadable file raises an IOException from
	 * FileReader or readLine.
	 */
	public Display_Section_Category_Check_Info(
											   String input_category,
											   HashMap work_value_hashmap,
											   HashMap leisure_value_hashmap
											  ) throws IOException
	{
	    File data = null;
		BufferedReader in = null;
		int i = 0;
		int	j = 0;



        //read category file
		data = new File( input_category );
		in = new BufferedReader( new FileReader( data ) );
		// Reads the first line before the loop; the loop reads the next line at its end and stops
		// when readLine returns null at end of file.
		String line = in.readLine();
		StringTokenizer token;
		while (line != null)
		{
			String category_id;
			String category_name;

			// Splits on '='. StringTokenizer drops empty tokens, so "12=Adware" and "12==Adware"
			// both give two tokens, while "12=A=B" gives three and is skipped.
			token = new StringTokenizer( line, "=" );

			// Keeps only lines with exactly two tokens that do not start with '#'. A blank line
			// has zero tokens and is skipped.
			if ((token.countTokens() == 2) && (!line.startsWith("#")))
			{
				category_id   = token.nextToken();
				category_name = token.nextToken();
				key_category_name_id_hashmap = category_name;
				// For example, the line "12=Adware" stores "Adware" -> "12". Tokens are not
				// trimmed, so spaces around '=' become part of the name or the id.
				category_name_id_hashmap.put(key_category_name_id_hashmap, category_id);
			}

			line = in.readLine();

		}
		in.close();
        //read category file , done



		group_category_work_value = "0";
		group_category_leisure_value = "0";
		selected_section_category_work_value = "0";
		selected_section_category_leisure_value = "0";
		section_class_color = "data1b";
		// One iteration per group label. The value of i decides which of the seven branches below
		// runs, and exactly one of them matches for each i from 0 to 6.
		for ( i=0; i<group_category_desc_array_len; i++ )
		{

			// String concatenation, not addition: group 0 gets "100" and group 6 gets "106". The
			// work and leisure values are equal.
			group_category_work_value = "10"+i;
			group_category_leisure_value = "10"+i;

			// Emptied at the start of each group, so the map holds only this group's sections
			// while the branch fills it.
			section_category_treemap.clear();
            key_group_category_treemap = new Integer(i);



            // Group 0 branch. Each branch sets the group's script handler names, table id and
            // checkbox names, then adds one section record for each name in its array.
            if (0 == i)
            {
				group_work_onclick_func = "checkall_work_bandwidth_checkbox(this)";
				group_leisure_onclick_func = "checkall_leisure_bandwidth_checkbox(this)";
            	group_table_id = "bandwidth";
    			group_category_work_name = "computer_bandwidth_work";
    			group_category_leisure_name = "computer_bandwidth_leisure";

    			for (j=0; j<category_section_computers_bandwidth_len; j++)
    			{
    				section_category_desc = category_section_computers_bandwidth[j];
        			// All sections of a group share one checkbox name, for example "work_check0"
        			// here and "work_check3" in the adult group; the sections differ only by
        			// value.
        			section_category_work_name = "work_check"+i;
					// The work and leisure values are both the category id from the file. A name
					// missing from the file gives null for both.
					section_category_work_value = (String)category_name_id_hashmap.get(
							section_category_desc);

        			section_category_leisure_name = "leisure_check"+i;
					section_category_leisure_value = (String)category_name_id_hashmap.get(
							section_category_desc);

        			// Keyed by name, so a name listed twice in one array would keep only the later
        			// record.
        			key_section_category_treemap = section_category_desc;

        			// First-pass record: selected values "0" and style "data1b" for every section.
        			section_category_treemap.put(key_section_category_treemap,
        				                         new Urlf_Category_Section_Rec(
	        									section_category_desc,
	        									section_category_work_name,
												section_category_work_value,
												section_category_leisure_name,
												section_category_leisure_value,
												selected_section_category_work_value,
												selected_section_category_leisure_value,
	        									section_class_color
	        			                                                     )
	        			                );
    			}
            }


            // Group 1 branch; the same steps as group 0, using the harmful names.
            if (1 == i)
            {
				group_work_onclick_func = "checkall_work_harmful_checkbox(this)";
				group_leisure_onclick_func = "checkall_leisure_harmful_checkbox(this)";
				group_table_id = "harmful";
    			group_category_work_name = "computer_harmful_work";
    			group_category_leisure_name = "computer_harmful_leisure";

    			for (j=0; j<category_section_computers_harmful_len; j++)
    			{
    				section_category_desc = category_section_computers_harmful[j];
        			section_category_work_name = "work_check"+i;
					section_category_work_value = (String)category_name_id_hashmap.get(
							section_category_desc);

        			section_category_leisure_name = "leisure_check"+i;
					section_category_leisure_value = (String)category_name_id_hashmap.get(
							section_category_desc);

        			key_section_category_treemap = section_category_desc;


        			section_category_treemap.put(key_section_category_treemap,
        				                         new Urlf_Category_Section_Rec(
	        									section_category_desc,
	        									section_category_work_name,
												section_category_work_value,
												section_category_leisure_name,
												section_category_leisure_value,
												selected_section_category_work_value,
												selected_section_category_leisure_value,
	        									section_class_color
	        			                                                     )
	        			                );
    			}
            }



            // Group 2 branch, using the communication names.
            if (2 == i)
            {
				group_work_onclick_func = "checkall_work_communication_checkbox(this)";
				group_leisure_onclick_func = "checkall_leisure_communication_checkbox(this)";
				group_table_id = "communication";
    			group_category_work_name = "computer_communication_work";
    			group_category_leisure_name = "computer_communication_leisure";

    			for (j=0; j<category_section_computers_comunication_len; j++)
    			{
    				section_category_desc = category_section_computers_comunication[j];
        			section_category_work_name = "work_check"+i;
					section_category_work_value = (String)category_name_id_hashmap.get(
							section_category_desc);

        			section_category_leisure_name = "leisure_check"+i;
					section_category_leisure_value = (String)category_name_id_hashmap.get(
							section_category_desc);

        			key_section_category_treemap = section_category_desc;

        			section_category_treemap.put(key_section_category_treemap,
        				                         new Urlf_Category_Section_Rec(
	        									section_category_desc,
	        									section_category_work_name,
												section_category_work_value,
												section_category_leisure_name,
												section_category_leisure_value,
												selected_section_category_work_value,
												selected_section_category_leisure_value,
	        									section_class_color
	        			                                                     )
	        			                );
    			}
            }


            // Group 3 branch. Its checkbox names drop the "computer_" prefix used by groups 0 to
            // 2.
            if (3 == i)
            {
				group_work_onclick_func = "checkall_work_adult_checkbox(this)";
				group_leisure_onclick_func = "checkall_leisure_adult_checkbox(this)";
				group_table_id = "adult";
    			group_category_work_name = "adult_work";
    			group_category_leisure_name = "adult_leisure";

    			for (j=0; j<category_section_adult_len; j++)
    			{
    				section_category_desc = category_section_adult[j];
        			section_category_work_name = "work_check"+i;
					section_category_work_value = (String)category_name_id_hashmap.get(
							section_category_desc);

        			section_category_leisure_name = "leisure_check"+i;
					section_category_leisure_value = (String)category_name_id_hashmap.get(
							section_category_desc);

        			key_section_category_treemap = section_category_desc;

        			section_category_treemap.put(key_section_category_treemap,
        				                         new Urlf_Category_Section_Rec(
	        									section_category_desc,
	        									section_category_work_name,
												section_category_work_value,
												section_category_leisure_name,
												section_category_leisure_value,
												selected_section_category_work_value,
												selected_section_category_leisure_value,
	        									section_class_color
	        			                                                     )
	        			                );
    			}
            }


            // Group 4 branch, using the business names.
            if (4 == i)
            {
				group_work_onclick_func = "checkall_work_business_checkbox(this)";
				group_leisure_onclick_func = "checkall_leisure_business_checkbox(this)";
				group_table_id = "business";
    			group_category_work_name = "business_work";
    			group_category_leisure_name = "business_leisure";

    			for (j=0; j<category_section_computers_business_len; j++)
    			{
    				section_category_desc = category_section_computers_business[j];
        			section_category_work_name = "work_check"+i;
					section_category_work_value = (String)category_name_id_hashmap.get(
							section_category_desc);

        			section_category_leisure_name = "leisure_check"+i;
					section_category_leisure_value = (String)category_name_id_hashmap.get(
							section_category_desc);

        			key_section_category_treemap = section_category_desc;

        			section_category_treemap.put(key_section_category_treemap,
        				                         new Urlf_Category_Section_Rec(
	        									section_category_desc,
	        									section_category_work_name,
												section_category_work_value,
												section_category_leisure_name,
												section_category_leisure_value,
												selected_section_category_work_value,
												selected_section_category_leisure_value,
	        									section_class_color
	        			                                                     )
	        			                );
    			}
            }


            // Group 5 branch, using the social names.
            if (5 == i)
            {
				group_work_onclick_func = "checkall_work_social_checkbox(this)";
				group_leisure_onclick_func = "checkall_leisure_social_checkbox(this)";
				group_table_id = "social";
    			group_category_work_name = "social_work";
    			group_category_leisure_name = "social_leisure";

    			for (j=0; j<category_section_social_len; j++)
    			{
    				section_category_desc = category_section_social[j];
        			section_category_work_name = "work_check"+i;
					section_category_work_value = (String)category_name_id_hashmap.get(
							section_category_desc);

        			section_category_leisure_name = "leisure_check"+i;
					section_category_leisure_value = (String)category_name_id_hashmap.get(
							section_category_desc);

        			key_section_category_treemap = section_category_desc;

        			section_category_treemap.put(key_section_category_treemap,
        				                         new Urlf_Category_Section_Rec(
	        									section_category_desc,
	        									section_category_work_name,
												section_category_work_value,
												section_category_leisure_name,
												section_category_leisure_value,
												selected_section_category_work_value,
												selected_section_category_leisure_value,
	        									section_class_color
	        			                                                     )
	        			                );
    			}
            }


            // Group 6 branch. Here group_category_work_name is "general", without the "_work"
            // suffix the other groups use.
            if (6 == i)
            {
				group_work_onclick_func = "checkall_work_general_checkbox(this)";
				group_leisure_onclick_func = "checkall_leisure_general_checkbox(this)";
				group_table_id = "general";
    			group_category_work_name = "general";
    			group_category_leisure_name = "general_leisure";

    			for (j=0; j<category_section_general_len; j++)
    			{
    				section_category_desc = category_section_general[j];
        			section_category_work_name = "work_check"+i;
					section_category_work_value = (String)category_name_id_hashmap.get(
							section_category_desc);

        			section_category_leisure_name = "leisure_check"+i;
					section_category_leisure_value = (String)category_name_id_hashmap.get(
							section_category_desc);

        			key_section_category_treemap = section_category_desc;

        			section_category_treemap.put(key_section_category_treemap,
        				                         new Urlf_Category_Section_Rec(
	        									section_category_desc,
	        									section_category_work_name,
												section_category_work_value,
												section_category_leisure_name,
												section_category_leisure_value,
												selected_section_category_work_value,
												selected_section_category_leisure_value,
	        									section_class_color
	        			                                                     )
	        			                );
    			}
            }

			// The group record ties the label group_category_desc_array[i] to the names, values,
			// handlers and section map just filled, under key i.
			group_category_treemap.put(key_group_category_treemap,
					                   new Urlf_Category_Group_Rec(
												key_group_category_treemap,
												group_category_desc_array[i],
												group_category_work_name,
												group_category_work_value,
												group_category_leisure_name,
												group_category_leisure_value,
												group_table_id,
												group_work_onclick_func,
												group_leisure_onclick_func,
												section_category_treemap
							     	           )
							  );
		}

		// rebuild the groups, marking the categories present in the work/leisure maps as selected
		set_group_category_treemap = group_category_treemap.entrySet();
		iterator_group_category_treemap = set_group_category_treemap.iterator();


		selected_group_category_treemap.clear();
		// Visits the groups in key order, 0 to 6.
		while(iterator_group_category_treemap.hasNext())
		{
			mapentry_group_category_treemap =
				        	   (Map.Entry) iterator_group_category_treemap.next();
		  	key_group_category_treemap = (Integer)mapentry_group_category_treemap.getKey();
		  	Urlf_Category_Group_Rec urlf_category_group_rec_info =
				        	   (Urlf_Category_Group_Rec)mapentry_group_category_treemap.getValue();

		  	if(urlf_category_group_rec_info != null)
		  	{
		  		  // The record's stored index equals the map key, because the first pass built
		  		  // both from the same Integer.
		  		  key_group_category_treemap =
							             urlf_category_group_rec_info.get_index();
			      group_category_desc =
				                 	      	 urlf_category_group_rec_info.get_group_category_desc();
				  group_category_work_name =
				    	                	 urlf_category_group_rec_info.get_group_category_work_name();
		          group_category_work_value =
		  				                 urlf_category_group_rec_info.get_group_category_work_value();
	    	      group_category_leisure_name =
			                         		 urlf_category_group_rec_info.get_group_category_leisure_name();
		          group_category_leisure_value =
	      			                     urlf_category_group_rec_info.get_group_category_leisure_value();

				  group_table_id = urlf_category_group_rec_info.get_group_table_id();
				  group_work_onclick_func = urlf_category_group_rec_info.get_group_work_onclick_func();
				  group_leisure_onclick_func = urlf_category_group_rec_info.get_group_leisure_onclick_func();

		 				  // This group's section map, as stored in its first-pass record.
		 				  section_category_treemap =
		 				                      urlf_category_group_rec_info.get_section_category_treemap();
                          set_section_category_treemap = section_category_treemap.entrySet();
		                  iterator_section_category_treemap = set_section_category_treemap.iterator();


		                  // Cleared and refilled for each group, then stored in that group's
		                  // rebuilt record at the end of the group.
		                  selected_section_category_treemap.clear();
		                  // Reset for each group, so row styling restarts with "data1b" at each
		                  // group's first section.
		                  iter = 0;
      		              // Sections come out in name order; for example, in the communication
      		              // group "Chat/Instant Messaging" comes before "Web Communications".
      		              while(iterator_section_category_treemap.hasNext())
	                      {
		                       		map_section_category_treemap =
		                       			              (Map.Entry)iterator_section_category_treemap.next();
		         	                key_section_category_treemap = (String)map_section_category_treemap.getKey();
		                			Urlf_Category_Section_Rec urlf_category_section_rec_info =
		                			                          (Urlf_Category_Section_Rec)map_section_category_treemap.getValue();

		                			if(urlf_category_section_rec_info !=null)
			                		{
					                    	section_category_desc =
							                                          urlf_category_section_rec_info.get_section_category_desc();
		                    				section_category_work_name =
		                		                             	  urlf_category_section_rec_info.get_section_category_work_name();
				                        	section_category_work_value =
						                                		  urlf_category_section_rec_info.get_section_category_work_value();
		                    				section_category_leisure_name =
		                		                             	  urlf_category_section_rec_info.get_section_category_leisure_name();
				                        	section_category_leisure_value =
						                               		  	  urlf_category_section_rec_info.get_section_category_leisure_value();
		                    				selected_section_category_work_value =
		                		                             	  urlf_category_section_rec_info.get_selected_section_category_work_value();
				                        	selected_section_category_leisure_value =
						                               		  	  urlf_category_section_rec_info.get_selected_section_category_leisure_value();
					                        section_class_color = urlf_category_section_rec_info.get_section_class_color();

        							        // Replaces the stored style: iter 0 gives "data1b", 1
        							        // gives "data2b" and 2 gives "data1b" again, so rows
        							        // stripe in name order.
        							        section_class_color = (0==(iter%2))?"data1b":"data2b";

									// A section counts as selected for work when its category id
									// is a key of work_value_hashmap. With keys "1", "3" and "4",
									// a section whose id is "3" gets the selected value "3". A
									// null id matches only if the map holds a null key, which
									// HashMap allows.
									if(work_value_hashmap.containsKey(section_category_work_value))
									{
               					  		selected_work_value = section_category_work_value;
               					  	}
								 	// The leisure check is independent of the work check; a
								 	// section can match one, both or neither.
								 	if(leisure_value_hashmap.containsKey(section_category_leisure_value))
									{
               					  		selected_leisure_value = section_category_leisure_value;
               					  	}

    	                            // The rebuilt record carries the selection result in place of
    	                            // the first pass's "0" values and uses the new stripe style.
    	                            selected_section_category_treemap.put(
    			    					                              key_section_category_treemap,
    			    					                              new Urlf_Category_Section_Rec(
       	        									                       section_category_desc,
	            	        							                   section_category_work_name,
						            					                   section_category_work_value,
						            					                   section_category_leisure_name,
						            					                   section_category_leisure_value,
						    	                                           selected_work_value,
						    	                                           selected_leisure_value,
		 			        					                               section_class_color
	    			                                                     )
	    			                );

									// Reset after each record, so a match does not carry over into
									// the next section.
									selected_work_value = "0";
									selected_leisure_value = "0";


		                    		iter++;
	  	                    	}
      			            }

    			// The group record keeps the first-pass names, values and handlers, and takes the
    			// rebuilt section map.
    			selected_group_category_treemap.put(
    					                              key_group_category_treemap,
    			    					              new Urlf_Category_Group_Rec(
       	        									       key_group_category_treemap,
	            	        							       group_category_desc,
						            					       group_category_work_name,
						            					       group_category_work_value,
						            					       group_category_leisure_name,
						    	                           group_category_leisure_value,
		 			        					           group_table_id,
		 			        					           group_work_onclick_func,
		 			        					           group_leisure_onclick_func,
						                               selected_section_category_treemap
	    			                                    )
	    			                );
			}
		}
	}


	/**
	 * Builds sample work and leisure selections, runs the constructor on a category file in the
	 * working directory, then walks the selected groups and sections between HTML page tags
	 * printed to standard output.
	 */
	public static void main(String[] args) throws IOException, ParserConfigurationException, SAXException {


        String nothing = "";
		int i = 0;

		BufferedReader br = new BufferedReader(new InputStreamReader(System.in));

		TreeMap group_category_treemap = new TreeMap();
		TreeMap section_category_treemap = new TreeMap();

		Integer   key_group_category_treemap = null;
		Set set_group_category_treemap = null;
		Iterator iterator_group_category_treemap = null;
		Map.Entry mapentry_group_category_treemap = null;
		String    key_section_category_treemap = null;

		String    group_category_desc = null;
		String    group_category_work_name = null;
		String    group_category_work_value = null;
		String    group_category_leisure_name = null;
		String    group_category_leisure_value = null;

		String    section_category_desc = null;
		String    section_category_work_name = null;
		String    section_category_work_value = null;
		String    section_category_leisure_name = null;
		String    section_category_leisure_value = null;
		String    selected_section_category_work_value = "0";
		String    selected_section_category_leisure_value = "0";

		String    section_class_color = null;
		String 	group_table_id = null;
		String	group_work_onclick_func  = null;
		String	group_leisure_onclick_func = null;

    	Set set_section_category_treemap = null;
		Iterator iterator_section_category_treemap= null;

		Map.Entry map_section_category_treemap = null;

		String work_chked = null;
		String leisure_chked = null;

		boolean work_status = false;
		boolean leisure_status = false;

		work_chked = "0";
		leisure_chked = "0";





		HashMap work_value_hashmap = new HashMap();
		HashMap leisure_value_hashmap = new HashMap();

		String WorkPath = null;
		String location_file_dsc = null;

		int[] id_array = { };
		int id_array_size = 0;
		id_array = new int[10];//test only
		double[] Tarray = new double[10];//test only

		id_array[0] = 1;
		id_array[1] = 2;
		id_array_size = id_array.length;

		for (i=0; i<(id_array.length-8); i++)
		{
		}


		// Sample selections: category ids "1", "3" and "4" are marked for both work and leisure.
		// Only the keys matter to the constructor.
		work_value_hashmap.put("1", "1");
		leisure_value_hashmap.put("1", "1");
		work_value_hashmap.put("3", "3");
		leisure_value_hashmap.put("3", "3");
		work_value_hashmap.put("4", "4");
		leisure_value_hashmap.put("4", "4");

        // Relative path, resolved against the working directory; the constructor throws
        // IOException if the file cannot be opened.
        String input_category = "urlfcMapping.ini";

        Display_Section_Category_Check_Info display_section_category_check_info =
        	                                            new Display_Section_Category_Check_Info(
        	                                   			   input_category,
        	                                   			   work_value_hashmap,
                                                           leisure_value_hashmap
	                                                      );
		// Uses the second-pass result, whose sections carry the selection values.
		group_category_treemap =
		                       	display_section_category_check_info.get_selected_group_category_treemap();

		System.out.println("<html>");
		System.out.println("<head></head>");
		System.out.println("<body>");

		System.out.println("<table>");


		set_group_category_treemap = group_category_treemap.entrySet();
		iterator_group_category_treemap = set_group_category_treemap.iterator();
		while(iterator_group_category_treemap.hasNext())
		{
			// The flags are reset for each group and again for each section, so no section
			// inherits a previous section's state.
			work_status = false;
			leisure_status = false;
			work_chked = "0";
			leisure_chked = "0";

			mapentry_group_category_treemap =
				        	   (Map.Entry) iterator_group_category_treemap.next();
		  	key_group_category_treemap = (Integer)mapentry_group_category_treemap.getKey();
		  	Urlf_Category_Group_Rec urlf_category_group_rec_info =
				        	   (Urlf_Category_Group_Rec)mapentry_group_category_treemap.getValue();
			if(urlf_category_group_rec_info != null)
		  	{
				key_group_category_treemap =
							             urlf_category_group_rec_info.get_index();
				group_category_desc =
				                 	      	 urlf_category_group_rec_info.get_group_category_desc();
				group_category_work_name =
				    	                	 urlf_category_group_rec_info.get_group_category_work_name();
		        group_category_work_value =
		  				                 urlf_category_group_rec_info.get_group_category_work_value();
	    	    group_category_leisure_name =
			                         		 urlf_category_group_rec_info.get_group_category_leisure_name();
		        group_category_leisure_value =
	      			                     urlf_category_group_rec_info.get_group_category_leisure_value();

				group_table_id = urlf_category_group_rec_info.get_group_table_id();
				group_work_onclick_func = urlf_category_group_rec_info.get_group_work_onclick_func();
				group_leisure_onclick_func = urlf_category_group_rec_info.get_group_leisure_onclick_func();

		 				  section_category_treemap =
		 				                      urlf_category_group_rec_info.get_section_category_treemap();

                          set_section_category_treemap = section_category_treemap.entrySet();
		                  iterator_section_category_treemap = set_section_category_treemap.iterator();
                          while(iterator_section_category_treemap.hasNext())
                          {
		                       work_status = false;
		                       leisure_status = false;
		                       work_chked = "0";
		                       leisure_chked = "0";


		                       map_section_category_treemap =
		                       			              (Map.Entry)iterator_section_category_treemap.next();
		         	           // The name key equals the record's description, because both passes
		         	           // key section maps by name.
		         	           key_section_category_treemap = (String)map_section_category_treemap.getKey();
		                	   Urlf_Category_Section_Rec urlf_category_section_rec_info =
		                			                          (Urlf_Category_Section_Rec)map_section_category_treemap.getValue();
		                		if(urlf_category_section_rec_info !=null)
			                	{
					                    	section_category_desc =
							                                          urlf_category_section_rec_info.get_section_category_desc();
		                    				section_category_work_name =
		                		                             	  urlf_category_section_rec_info.get_section_category_work_name();
				                        	section_category_work_value =
						                                		  urlf_category_section_rec_info.get_section_category_work_value();
		                    				section_category_leisure_name =
		                		                             	  urlf_category_section_rec_info.get_section_category_leisure_name();
				                        	section_category_leisure_value =
						                               		  	  urlf_category_section_rec_info.get_section_category_leisure_value();
		                    				selected_section_category_work_value =
		                		                             	  urlf_category_section_rec_info.get_selected_section_category_work_value();
				                        	selected_section_category_leisure_value =
						                               		  	  urlf_category_section_rec_info.get_selected_section_category_leisure_value();
 							    	        section_class_color =
					                                urlf_category_section_rec_info.get_section_class_color();




													// The checked state follows the section's own
													// category id, not its selected value. Any id other
													// than "0" or the empty string gives work_chked
													// "checked"; otherwise it stays "0".
													if (! section_category_work_value.equals("0") && ! section_category_work_value.equals(nothing))
	                                	    		{
	                                	      			work_status = true;
	                                	      			work_chked = (work_status)?"checked":"";
	                                	    		}
												    // The same rule for leisure, applied to the leisure
												    // id.
												    if (! section_category_leisure_value.equals("0") && ! section_category_leisure_value.equals(nothing))
													{
													   leisure_status = true;
													   leisure_chked = (leisure_status)?"checked":"";
													}
		                		}//end of if urlf_category_section_rec_info !=null
		                	}//end of while(iterator_section_category_treemap.hasNext())
         		  	}//end of if(urlf_category_group_rec_info !=null)

            }//end of while(iterator_group_category_treemap.hasNext())
			System.out.println("</table>");
			System.out.println("</body>");
			System.out.println("</html>");

	}//end of void main(String args[])
}
