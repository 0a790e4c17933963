package test;

import com.minezo.iwss.policy.PolicyEntity;
import com.minezo.iwss.policy.PolicyManager;
import com.minezo.iwss.policy.UrlFilterSet;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

public class test_updatepolicylist {
	
	public static void main(String[] args){
		
		// select POLICYID, TARGETENTITY, CASE WHEN ENTITY = 1 THEN 'User name' WHEN ENTITY = 3 THEN 'IP address' WHEN ENTITY = 5 THEN 'Group name' END AS ENTITYTYPE, TEXT from tblpolicyentity
		// select ENTITYNAME, ENTITYNOTE, CASE WHEN ENTRYTYPE = 1 THEN 'User name' WHEN ENTRYTYPE = 3 THEN 'IP address' WHEN ENTRYTYPE = 5 THEN 'Group name' END AS ENTITYTYPE, ENTRYTYPEVALUE, VALUETYPE from tblentitylist
		
		try {
			Collection policyList = PolicyManager.getPolicyList(new UrlFilterSet());
			
			int count = policyList.size();
			Iterator ite = policyList.iterator();
			// Maps "entityID:policyID" to the entity's new priority for one bulk update.
			Hashtable newprio = new Hashtable();
			
			// Reverse the priority order of all entities
			while (ite.hasNext()){
				PolicyEntity pe = (PolicyEntity) ite.next();
				// The first entity gets the list size and the last gets 1; with 3 entities they
				// get 3, 2 and 1.
				newprio.put(pe.getID() + ":" + pe.getPolicy().getID(), new Integer(count--));
			}
			
			PolicyManager.updatePolicyList(newprio, new UrlFilterSet());
					
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
