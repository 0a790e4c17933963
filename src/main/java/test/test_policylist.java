package test;

import com.minezo.iwss.policy.PolicyEntity;
import com.minezo.iwss.policy.PolicyItem;
import com.minezo.iwss.policy.PolicyManager;
import com.minezo.iwss.policy.UrlFilterSet;

import java.util.Collection;
import java.util.Iterator;

public class test_policylist {
	
	public static void main(String[] args){
		
		// select POLICYID, TARGETENTITY, CASE WHEN ENTITY = 1 THEN 'User name' WHEN ENTITY = 3 THEN 'IP address' WHEN ENTITY = 5 THEN 'Group name' END AS ENTITYTYPE, TEXT from tblpolicyentity
		// select ENTITYNAME, ENTITYNOTE, CASE WHEN ENTRYTYPE = 1 THEN 'User name' WHEN ENTRYTYPE = 3 THEN 'IP address' WHEN ENTRYTYPE = 5 THEN 'Group name' END AS ENTITYTYPE, ENTRYTYPEVALUE, VALUETYPE from tblentitylist
		
		try {
			// Each list entry is a policy entity paired with its policy, so one policy can appear
			// once per entity it targets.
			Collection policyList = PolicyManager.getPolicyList(new UrlFilterSet());

			Iterator ite = policyList.iterator();
			while (ite.hasNext()){
				PolicyEntity pe = (PolicyEntity) ite.next();				
				PolicyItem pi = pe.getPolicy();
				
				// The priority shown is the entity's place in the list, which
				// test_updatepolicylist rewrites.
				System.out.println(pe.getEntityType()+" - "+pe.toString()+" ( ID "+pe.getID()+" )"+" : "+pi.getName()+" priority "+
						Integer.toString(pe.getPriority()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
