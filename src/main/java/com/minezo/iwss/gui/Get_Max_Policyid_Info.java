/*
 * Finds the largest integer in the first column of the rows returned by the "All_Tb_Policy" helper
 * query; the constructor computes it and the getter returns it.
 */
package com.minezo.iwss.gui;

import com.minezo.iwss.policy.JdbcHelper;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Get_Max_Policyid_Info
{
    
    String nothing = "";   
    /**
     * Starts at 0, so no rows, or only values of 0 or below, give 0.
     */
    int max_policyid = 0;
     
    int new_policyid = 0;
    
    
    

    public Get_Max_Policyid_Info() throws SQLException, ClassNotFoundException, IOException 
    {   
        
	    ResultSet result = JdbcHelper.query("All_Tb_Policy");
	    try
        {    
	        while(result.next())
            {
                new_policyid = result.getInt(1);
                // Keeps a running maximum over the rows, so ids 3, 9 and 5 leave 9.
                max_policyid= Math.max(new_policyid, max_policyid);
               
            }
	  	}
	  	finally
	  	{
	  		JdbcHelper.closeResultSet(result);
	  	}
        
       // The <BR> suffix is an HTML line break in the printed text.
       System.out.println("max_policyid= " + max_policyid + "<BR>");
        

     }//end Get_Max_Policyid_Info

  public int get_max_policyid()
   {
        return max_policyid;
   }

  


public static   void main(String []args) throws SQLException, ClassNotFoundException, IOException
{
   String nothing = "";
   
   
   int max_policyid=0;
   
   int new_policyid = 0;
   
   Get_Max_Policyid_Info get_policyid_info = new Get_Max_Policyid_Info();
   max_policyid = get_policyid_info.get_max_policyid();
   

    System.out.println("max_policyid=" + max_policyid);
   
   }     
}
