/*
 * Holds one default policy entry as five strings, each taken from the constructor with null
 * replaced by the empty string. Getters return the fields, and toString gives a <BR>-separated
 * dump for display.
 */
package com.minezo.iwss.gui;

public class Default_Policyid_Rec{
/*
     Holds the fields of one default policy entry:
        policy_id, policy_name, create_date,
        last_modified_date, note
*/

    String nothing= "";

    String policy_id= "";
    String policy_name= nothing;
    String create_date= nothing;
    String last_modified_date= nothing;
    String note= nothing;


    /**
     * Because nulls become "", every getter returns a non-null string, though an empty one may
     * also mean the value was never given.
     */
    public Default_Policyid_Rec(String new_policy_id,
				String new_policy_name,
				String new_create_date,
				String new_last_modified_date,
				String new_note
				){

	if(new_policy_id==null)
	    new_policy_id=nothing;
	if(new_policy_name==null)
	    new_policy_name=nothing;
	if(new_create_date==null)
	    new_create_date=nothing;
	if(new_last_modified_date==null)
	    new_last_modified_date=nothing;
	if(new_note==null)
	    new_note=nothing;
	
	policy_id=new String(new_policy_id);
	policy_name=new String(new_policy_name);
	create_date=new String(new_create_date);
	last_modified_date=new String(new_last_modified_date);
	note=new String(new_note);
    }/*Default_Policyid_Rec*/
    
    public String get_policy_id(){
	return policy_id;
    }
    public String get_policy_name(){
	return policy_name;
    }
    public String get_create_date(){
	return create_date;
    }
    public String get_last_modified_date(){
	return last_modified_date;
    }
    public String get_note(){
	return note;
    }
    
    /**
     * Fields are separated by <BR> tags for display in a web page; note comes last with no
     * trailing <BR>.
     */
    public String toString(){
    	    StringBuffer buf=new StringBuffer("");
	buf.append("#####Default Policyid Rec Information #####"+"<BR>");   
    	buf.append(" policy_id: "+ policy_id + "<BR>");
	buf.append(" policy_name: "+ policy_name + "<BR>");
	buf.append(" create_date: "+ create_date + "<BR>");
	buf.append(" last_modified_date: "+ last_modified_date + "<BR>");
	buf.append(" note: "+ note);

	return buf.toString();
    }/*toString*/
    
}/*Default_Policyid_Rec*/
