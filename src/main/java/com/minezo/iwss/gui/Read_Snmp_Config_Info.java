/*
 * Parses a space-separated SNMP agent configuration file in the constructor and holds the results
 * in three stores that the getters expose: a map from directive name to Snmp_Config_Rec, three
 * parallel vectors for rocommunity entries, and one map of options taken from lines of more than
 * six tokens. Each line is routed by its token count. The count checks all run against the same
 * tokenizer, so a branch that reads tokens changes what later checks see. All parsing happens
 * once, at construction, and the getters return the live collections, not copies. main is a
 * console driver that loads a fixed file name and prints what was parsed.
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
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class Read_Snmp_Config_Info {
	/**
	 * Keyed by directive name, so a later line with the same name replaces the earlier record and
	 * the last occurrence wins. A bare one-token rocommunity line also lands here, while longer
	 * rocommunity lines go to the vectors.
	 */
	HashMap snmp_name_value_hashmap = new HashMap();
	/**
	 * One set of keys for the whole file: each later line of more than six tokens overwrites the
	 * keys it sets, and keys it does not set keep their older values.
	 */
	HashMap snmp_trapsess = new HashMap();
	/**
	 * The three access vectors are parallel. Each stored rocommunity line adds one element to all
	 * three, with an empty string where the line had no host or OID, so index i in each vector
	 * describes the same line.
	 */
	Vector snmp_access_community = new Vector();
	Vector snmp_access_host = new Vector();
	Vector snmp_access_oid = new Vector();
	String key_snmp_name_value_hashmap = null;
	/**
	 * A relative input_snmp resolves against the working directory. FileReader throws
	 * FileNotFoundException, an IOException, when the file cannot be opened. Lines with zero or
	 * five tokens match no branch and are dropped.
	 */
	public Read_Snmp_Config_Info(String input_snmp)throws IOException {
		String nothing = "";
		String snmp_name = nothing;
		String snmp_value1 = nothing;
		String snmp_value2 = nothing;
		String snmp_value3 = nothing;
		File data = new File(input_snmp);
	    BufferedReader in = new BufferedReader(new FileReader(data));
		String line = in.readLine();
		while (line != null) {
			// skip comment lines and "proc" entries
			if (line.startsWith("#") || line.startsWith("proc")) {
				   line = in.readLine();
				   continue;	
			}
			
		    // Only spaces split tokens, so a run of spaces counts as one separator and tabs stay
		    // inside tokens; "syslocation  Lab\tA" gives "syslocation" and "Lab\tA".
		    StringTokenizer token = new StringTokenizer(line," ");   
		    // These are separate ifs, not else-ifs. Each branch reads enough tokens that
		    // countTokens matches no later check, so at most one branch handles a line.
		    if (token.countTokens()==1) {
		    	snmp_name = token.nextToken();
				snmp_value1 = nothing;
				snmp_value2 = nothing;
		    	snmp_value3 = nothing;
				System.out.println("snmp_name= "+snmp_name);
		    	snmp_name_value_hashmap.put(snmp_name, new Snmp_Config_Rec(snmp_name,snmp_value1,snmp_value2,snmp_value3));
		    }  
		    if (token.countTokens()==2) {
				snmp_name = token.nextToken();
				snmp_value1 = token.nextToken();
				snmp_value2 = nothing;
		    	snmp_value3 = nothing;
				System.out.println("snmp_name= "+snmp_name);
				System.out.println("snmp_value1= "+snmp_value1);
				// A two-token rocommunity line whose value is "iscan" (any case) or a lone tab
				// adds nothing to any vector, which keeps the vectors aligned.
				if (snmp_name.equalsIgnoreCase("rocommunity")) {
					if ( !snmp_value1.equalsIgnoreCase("iscan") && !snmp_value1.equalsIgnoreCase("\t")) 
					    { snmp_access_community.addElement(snmp_value1);
						  snmp_access_host.addElement(snmp_value2);
						  snmp_access_oid.addElement(snmp_value3);
					}
				} else {
					snmp_name_value_hashmap.put(snmp_name, new Snmp_Config_Rec(snmp_name,snmp_value1,snmp_value2,snmp_value3));
				}	 
			}    	
		    if (token.countTokens()==3) {
		    	snmp_name = token.nextToken();
		    	snmp_value1 = token.nextToken();
		    	snmp_value2 = token.nextToken();
		    	snmp_value3 = nothing;
		    	if (snmp_name.equalsIgnoreCase("rocommunity")) {
					snmp_access_community.addElement(snmp_value1);
					snmp_access_host.addElement(snmp_value2);
					snmp_access_oid.addElement(snmp_value3);	
				} else {
				    snmp_name_value_hashmap.put(snmp_name, new Snmp_Config_Rec(snmp_name,snmp_value1,snmp_value2,snmp_value3));
				}	
		  	}	    
		    if (token.countTokens()==4) {
		    	snmp_name = token.nextToken();
		    	snmp_value1 = token.nextToken();
		    	snmp_value2 = token.nextToken();
		    	snmp_value3 = token.nextToken();
		    	if (snmp_name.equalsIgnoreCase("rocommunity")) {
					snmp_access_community.addElement(snmp_value1);
					snmp_access_host.addElement(snmp_value2);
					snmp_access_oid.addElement(snmp_value3);	
				} else {
				    snmp_name_value_hashmap.put(snmp_name, new Snmp_Config_Rec(snmp_name,snmp_value1,snmp_value2,snmp_value3));
				}	
		  	} 
			// Any 6-token line other than createUser reads only its name and is stored with three
			// empty values. The 5 tokens it leaves also fail the >6 check.
			if (token.countTokens()==6) {
		    	snmp_name = token.nextToken();
		    	snmp_value1 = nothing;
		    	snmp_value2 = nothing;
		    	snmp_value3 = nothing;
				if (snmp_name.equalsIgnoreCase("createUser")) {
					// keep the 1st, 3rd and 5th values, skipping the option tokens between them
					snmp_value1 = token.nextToken();
					token.nextToken();
					snmp_value2 = token.nextToken();
					token.nextToken();
					snmp_value3 = token.nextToken();
				}
				snmp_name_value_hashmap.put(snmp_name, new Snmp_Config_Rec(snmp_name,snmp_value1,snmp_value2,snmp_value3));
			}
            // From seven tokens up, the line is read as flags: -e, -u, -A and -X each take the
            // next token as their value, other tokens are passed over, and the directive name is
            // not stored. After the name, "-v 3 -u usr -A pw dst:162" skips -v and 3, stores
            // username "usr" and auth_passphrase "pw", then one token remains and gives
            // destination "dst" and port "162".
            if (token.countTokens()>6) {
            	snmp_name = token.nextToken();
            	while (token.hasMoreTokens()) {
            		// The one-token check runs after every token, so the last token is split
            		// whether or not a flag came before it. When a flag's value is the final
            		// token, the loop ends with no destination stored.
            		String cur = token.nextToken();
            		if     (cur.equals("-e")) 
            			   snmp_trapsess.put("engine_id", token.nextToken());
            		else if (cur.equals("-u")) 
            			   snmp_trapsess.put("username", token.nextToken());
            		else if (cur.equals("-A")) 
            			   snmp_trapsess.put("auth_passphrase", token.nextToken());
            		else if (cur.equals("-X"))
            			   snmp_trapsess.put("priv_passphrase", token.nextToken());
            		// When exactly one token remains, it is split on ':', so "h:162" gives
            		// destination "h" and port "162". A last token with no ':' stores no port.
            		if (token.countTokens()==1) {
            			StringTokenizer trapsess_token = new StringTokenizer(token.nextToken() ,":"); 
            			snmp_trapsess.put("trapsess_destination", trapsess_token.nextToken());
            			if (trapsess_token.hasMoreTokens())
            				snmp_trapsess.put("trapsess_port", trapsess_token.nextToken());
            		}	
            	}
            }
	         line = in.readLine();
		   }
		in.close();
		System.out.println("snmp_name_value_hashmap="+snmp_name_value_hashmap);
	}

	/**
	 * Values are Snmp_Config_Rec objects keyed by directive name.
	 */
	public HashMap get_snmp_name_value_hashmap() {
        return this.snmp_name_value_hashmap;	
	}
	
	public Vector get_snmp_access_community() {
		return this.snmp_access_community;
	}
	
	public Vector get_snmp_access_host() {
		return this.snmp_access_host;
	}
	
	public Vector get_snmp_access_oid() {
		return this.snmp_access_oid;
	}
	
	public HashMap get_snmp_trapsess() {
		return this.snmp_trapsess;
	}
	
	
    /**
     * Reads tmsnmpd.conf from the working directory. HashMap iteration leaves the print order
     * unspecified.
     */
    public static void main (String []args) throws IOException,ParserConfigurationException,SAXException 
    {
    String nothing = "";
    BufferedReader term = new BufferedReader(new InputStreamReader(System.in));
    HashMap snmp_name_value_hashmap = new HashMap();
    Vector access_community = new Vector();
    Vector access_host = new Vector();
    Vector access_oid = new Vector();
    String key_hashmap = null;
    String snmp_name = nothing;
    String snmp_value1 = nothing;
    String snmp_value2 = nothing;
    String snmp_value3 = nothing;
    Set set_hashmap = null;
    Iterator iterator_hashmap = null;
    Map.Entry mapentry_hashmap = null;
    String WorkPath = null;
	String location_file_dsc = null;
	Snmp_Config_Rec snmp_config_rec_info = null;
	String input_snmp = "tmsnmpd.conf";
	Read_Snmp_Config_Info read_snmp_config_info = new Read_Snmp_Config_Info(input_snmp);
	snmp_name_value_hashmap = read_snmp_config_info.get_snmp_name_value_hashmap();
	System.out.println("snmp_name_value_hashmap="+snmp_name_value_hashmap); 
	access_community = read_snmp_config_info.get_snmp_access_community();
	access_host      = read_snmp_config_info.get_snmp_access_host();
	access_oid       = read_snmp_config_info.get_snmp_access_oid();
	//getting a Set of Key-value pairs
	set_hashmap = snmp_name_value_hashmap.entrySet(); 
	//Obtaining an iterator for the entry set
	iterator_hashmap = set_hashmap.iterator();
	//Iterate through HashMap entries(Key-Value pairs)
	while(iterator_hashmap.hasNext()){
		mapentry_hashmap = (Map.Entry)iterator_hashmap.next();
		key_hashmap = (String)mapentry_hashmap.getKey();
		snmp_name = key_hashmap;
		snmp_config_rec_info = (Snmp_Config_Rec)mapentry_hashmap.getValue();		
		if (snmp_config_rec_info!=null) {
			snmp_name   = snmp_config_rec_info.get_snmp_name();
			snmp_value1 = snmp_config_rec_info.get_snmp_value1();
			snmp_value2 = snmp_config_rec_info.get_snmp_value2();
			snmp_value3 = snmp_config_rec_info.get_snmp_value3();	
			System.out.println("snmp_name = "+snmp_name);
			System.out.println("snmp_value1  = "+snmp_value1);
			System.out.println("snmp_value2 = "+snmp_value2);
			System.out.println("snmp_value3 = "+snmp_value3);	
	    }
	}
	System.out.println("selected key = "+"rocommunity");
	// Finds a record only when the file had a one-token rocommunity line, since longer rocommunity
	// lines go to the vectors.
	snmp_config_rec_info = (Snmp_Config_Rec)snmp_name_value_hashmap.get("rocommunity");
	if (snmp_config_rec_info!=null) {
		snmp_name   = snmp_config_rec_info.get_snmp_name();
		snmp_value1 = snmp_config_rec_info.get_snmp_value1();
		snmp_value2 = snmp_config_rec_info.get_snmp_value2();
		snmp_value3 = snmp_config_rec_info.get_snmp_value3();	
		System.out.println("snmp_name = "+snmp_name);
		System.out.println("snmp_value1  = "+snmp_value1);
		System.out.println("snmp_value2 = "+snmp_value2);
		System.out.println("snmp_value3 = "+snmp_value3);	
    }
	System.out.println("selected key = "+"syslocation");
	snmp_name = "rocommunity";
	// elementAt(0) throws ArrayIndexOutOfBoundsException when no rocommunity entry was collected,
	// so this needs at least one.
	snmp_value1 = (String)access_community.elementAt(0);
	snmp_value2 = (String)access_host.elementAt(0);
	snmp_value3 = (String)access_oid.elementAt(0);
	System.out.println("snmp_name = "+snmp_name);
	System.out.println("snmp_value1  = "+snmp_value1);
	System.out.println("snmp_value2 = "+snmp_value2);
	System.out.println("snmp_value3 = "+snmp_value3);
	System.out.println("selected key = "+"syscontact");
	snmp_config_rec_info = (Snmp_Config_Rec)snmp_name_value_hashmap.get("syscontact");
	if (snmp_config_rec_info!=null) {
		snmp_name   = snmp_config_rec_info.get_snmp_name();
		snmp_value1 = snmp_config_rec_info.get_snmp_value1();
		snmp_value2 = snmp_config_rec_info.get_snmp_value2();
		snmp_value3 = snmp_config_rec_info.get_snmp_value3();	
		System.out.println("snmp_name = "+snmp_name);
		System.out.println("snmp_value1  = "+snmp_value1);
		System.out.println("snmp_value2 = "+snmp_value2);
		System.out.println("snmp_value3 = "+snmp_value3);	
    }
	System.out.println("selected key = "+"trapsink");
	snmp_config_rec_info = (Snmp_Config_Rec)snmp_name_value_hashmap.get("trapsink");
	if (snmp_config_rec_info!=null) {
		snmp_name   = snmp_config_rec_info.get_snmp_name();
		snmp_value1 = snmp_config_rec_info.get_snmp_value1();
		snmp_value2 = snmp_config_rec_info.get_snmp_value2();
		snmp_value3 = snmp_config_rec_info.get_snmp_value3();	
		System.out.println("snmp_name = "+snmp_name);
		System.out.println("snmp_value1  = "+snmp_value1);
		System.out.println("snmp_value2 = "+snmp_value2);
		System.out.println("snmp_value3 = "+snmp_value3);	
    }
	System.out.println("selected key = "+"trapcommunity");
	snmp_config_rec_info = (Snmp_Config_Rec)snmp_name_value_hashmap.get("trapcommunity");
	if (snmp_config_rec_info!=null) {
		snmp_name   = snmp_config_rec_info.get_snmp_name();
		snmp_value1 = snmp_config_rec_info.get_snmp_value1();
		snmp_value2 = snmp_config_rec_info.get_snmp_value2();
		snmp_value3 = snmp_config_rec_info.get_snmp_value3();	
		System.out.println("snmp_name = "+snmp_name);
		System.out.println("snmp_value1  = "+snmp_value1);
		System.out.println("snmp_value2 = "+snmp_value2);
		System.out.println("snmp_value3 = "+snmp_value3);	
    }
}	
}
