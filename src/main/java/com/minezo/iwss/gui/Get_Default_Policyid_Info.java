/*
 * Runs the "GetDefaultID" helper query for a type id and keeps the policy id from the first
 * returned row as the default. It also records that row's policy name against the id string. The
 * constructor does all the work, and the getter returns the id, which stays 0 when the query
 * returns no row.
 */
package com.minezo.iwss.gui;

import com.minezo.iwss.policy.JdbcHelper;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

public class Get_Default_Policyid_Info
{
    
    String nothing = "";   
    int default_policyid = 0;
    String new_policyid_str =  nothing; 

    HashMap policyid_hashmap = new HashMap();
    

    public Get_Default_Policyid_Info(int typeid) throws SQLException, ClassNotFoundException, IOException 
    {   
        int policyid=0;
        
        String policy_name = null;
        
        int index = 0;
        
	        ResultSet result = JdbcHelper.query("GetDefaultID",typeid);
	        try
            {
                
	           // Only the first row is read and any further rows are ignored, so index ends as 0
	           // or 1.
	           if(result.next())
               {          
				   policyid  =  result.getInt(1);
				   
				   
                   
                   new_policyid_str   = String.valueOf(policyid); //Convert integer data type to string                   
                   
                     
                   policy_name  =  result.getString(2);
                   
                  
                   System.out.println("@@@policyid =" + policyid);
                   System.out.println("@@@policy_name =" + policy_name);   
                         
                  // to the HashMap

                 
                   if(policy_name != null)
                   {
                      // A null name leaves the map empty, but the id below is still taken as the
                      // default.
                      policyid_hashmap.put(policy_name,  new_policyid_str);
                   }
           
                   index++;
                
                }

	    }//end try
		finally
		{
			JdbcHelper.closeResultSet(result);
		}

     System.out.println("@@@policyid_hashmap= " + policyid_hashmap);
     System.out.println("@@@index= " + index);
           
     // This runs after the finally block, so the default is set only if the query and the row
     // reads did not throw.
     default_policyid = policyid;

     System.out.println("Get_Default_Policyid_Imp2p:default_policyid= " + default_policyid);

     }

  public int get_default_policyid()
   {
        return default_policyid;
   }

  




public static   void main(String []args) throws SQLException, ClassNotFoundException, IOException
{  
   String nothing = "";
   int policyid=0; 

   String imp2p_default_policy="IM and P2P Default Policy";   
   
   
   // Looks up the default for type id 5 and prints it.
   Get_Default_Policyid_Info get_default_policyid_info = new Get_Default_Policyid_Info(5);
   policyid = get_default_policyid_info.get_default_policyid();

   
   System.out.println("Get_Guest_Policyid_Imp2p_Info:policyid" + policyid);
   
   }     
}
