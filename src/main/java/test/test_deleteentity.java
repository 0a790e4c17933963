package test;

import com.minezo.iwss.policy.PolicyManager;

/**
 * Test the delete entity operation of a policy
 */
public class test_deleteentity {
	
	/**
	 * Deletes entity ID 8 from policy ID 5; the queries above show the rows to check before and
	 * after.
	 */
	public static void main(String[] args){

		// select POLICYID, TARGETENTITY, CASE WHEN ENTITY = 1 THEN 'User name' WHEN ENTITY = 3 THEN 'IP address' WHEN ENTITY = 5 THEN 'Group name' END AS ENTITYTYPE, TEXT from tblpolicyentity
		// select ENTITYNAME, ENTITYNOTE, CASE WHEN ENTRYTYPE = 1 THEN 'User name' WHEN ENTRYTYPE = 3 THEN 'IP address' WHEN ENTRYTYPE = 5 THEN 'Group name' END AS ENTITYTYPE, ENTRYTYPEVALUE, VALUETYPE from tblentitylist
		
		// POLICY ID = 5
		//   ID = 8
		
		try {
			PolicyManager.deleteEntity(8, 5);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
