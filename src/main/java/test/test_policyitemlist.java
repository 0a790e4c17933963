package test;

import com.minezo.iwss.policy.PolicyItem;
import com.minezo.iwss.policy.PolicyManager;
import com.minezo.iwss.policy.UrlFilterSet;

import java.util.Collection;
import java.util.Iterator;

public class test_policyitemlist {
	
	public static void main(String[] args){
		
		// select POLICYID, TARGETENTITY, CASE WHEN ENTITY = 1 THEN 'User name' WHEN ENTITY = 3 THEN 'IP address' WHEN ENTITY = 5 THEN 'Group name' END AS ENTITYTYPE, TEXT from tblpolicyentity
		// select ENTITYNAME, ENTITYNOTE, CASE WHEN ENTRYTYPE = 1 THEN 'User name' WHEN ENTRYTYPE = 3 THEN 'IP address' WHEN ENTRYTYPE = 5 THEN 'Group name' END AS ENTITYTYPE, ENTRYTYPEVALUE, VALUETYPE from tblentitylist
		
		try {
			// The UrlFilterSet argument selects which kind of policy items are listed; each is
			// printed by name and ID.
			Collection policyItemList = PolicyManager.getPolicyItemList(new UrlFilterSet());

			Iterator ite = policyItemList.iterator();
			while (ite.hasNext()){
				PolicyItem pi = (PolicyItem) ite.next();
				System.out.println(pi.getName()+" ( "+pi.getID()+" ) ");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
