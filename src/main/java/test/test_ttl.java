/*
 * Reads the URL filter TTL, stores twice that value, then reads it back and reports whether it
 * matches.
 */
package test;

import com.minezo.iwss.policy.PolicyManager;
import com.minezo.iwss.policy.UrlFilterSet;

public class test_ttl {
	
	public static void main(String[] args){
		
		// select * from tblpolicyconfiguration
		
		try {
			int ttl = PolicyManager.getTimeToLive(new UrlFilterSet());
			System.out.println("TTL for URL filter is "+new Integer(ttl));
			
			// For a TTL of 30 this stores 60; a TTL of 0 stays 0, so the check would pass without
			// any change.
			int newTtl = 2*ttl;
			System.out.println("Set TTL into "+new Integer(newTtl));
			PolicyManager.setTimeToLive(new UrlFilterSet(), newTtl);
			
			if (PolicyManager.getTimeToLive(new UrlFilterSet()) != newTtl){
				System.out.println("### Failed to set TTL ###");
			} else {
				System.out.println("TTL successfully set to "+new Integer(newTtl));
			}
			
		} catch (Exception e) {
			e.printStackTrace();		
		}	
	}
}
