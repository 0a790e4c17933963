/*
 * Builds policy 48 in memory with a new name, note, four entities and six rule entries, then
 * passes it to PolicyManager.updatePolicyItem.
 */
package test;

import com.minezo.iwss.policy.GroupEntity;
import com.minezo.iwss.policy.IPAddressEntity;
import com.minezo.iwss.policy.PolicyItem;
import com.minezo.iwss.policy.PolicyManager;
import com.minezo.iwss.policy.UrlFilterSet;
import com.minezo.iwss.policy.UserEntity;

public class test_updatepolicyitem {
	
	public static void main(String[] args){
		
		// select * from tblpolicy 
		// select * COUNT(*) from tblpolicyentity
		// ID = 48
		
		try {
			PolicyItem pi = new PolicyItem(48, new UrlFilterSet());
			
			pi.setName("ExampleCorp");
			pi.setNote("This is a pen.");
			
			// Entities are given by number, by group name, or by two address strings.
			pi.addEntity( new UserEntity(1) );
			pi.addEntity( new IPAddressEntity(11) );			
			pi.addEntity( new GroupEntity("New Group") );			
			pi.addEntity( new IPAddressEntity("192.168.1.0", "192.168.1.255") );
			
			UrlFilterSet ufs = (UrlFilterSet) pi.getRule();
			ufs.setRule(4, 1, 1);
			ufs.setRule(3, 2, 2);
			ufs.setRule(1, 3, 1);
			// This repeats the first two arguments of the setRule(4, 1, 1) call with a different
			// third value, and runs after it.
			ufs.setRule(4, 1, 2);
			ufs.setRule(2, 2, 2);
			ufs.setRule(6, 2, 1);
					
			PolicyManager.updatePolicyItem(pi);			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
