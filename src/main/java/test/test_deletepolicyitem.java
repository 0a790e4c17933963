package test;

import com.minezo.iwss.policy.PolicyManager;

/**
 * Test the delete operation of a policy
 */
public class test_deletepolicyitem {
	
	public static void main(String[] args){
		
		// select * from tblroleassignpolicy 
		// select * COUNT(*) from tblpolicyentity
				
		// ID = 4
		
		try {
			// Deletes policy ID 4 from the database.
			PolicyManager.deletePolicyItem(4);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
