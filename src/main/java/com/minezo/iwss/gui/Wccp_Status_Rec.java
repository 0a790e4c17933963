/*
 * Holds one router IP and its status as strings, with null inputs stored as empty strings.
 * toString renders both with <BR> separators for HTML output.
 */
package com.minezo.iwss.gui;

public class Wccp_Status_Rec {

         String nothing = "";
	  String wccp_router_ip  = ""; // router ip
         String wccp_status     = ""; // status
        
        public Wccp_Status_Rec( String new_wccp_router_ip, String new_wccp_status)
        {
        	// A null argument is replaced by "", so the getters never return null.
        	if( new_wccp_router_ip == null)
            {
                new_wccp_router_ip = nothing;
            }
            if( new_wccp_status == null)
            {
                new_wccp_status = nothing;
            }

        	wccp_router_ip = new String( new_wccp_router_ip);
            wccp_status    = new String( new_wccp_status);
        }
        public String get_wccp_router_ip()
        {
        	return wccp_router_ip;
        }  
        public String get_wccp_status()
        {
        	return wccp_status;
        }
        
        public String toString()
        {
        	// <BR> line breaks are used because the text is shown in an HTML page.
        	String retstr = "#####Wccp_Status_Rec #####"+"<BR>" + " wccp_router_ip: "+this.wccp_router_ip+"<BR>"+" wccp_status: "+this.wccp_status;
        	return retstr;
        }
}
