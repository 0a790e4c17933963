/*
 * Loads policy 48 with a UrlFilterSet as its rule type and prints its name, times and note, then
 * each attached entity, then the rule's entries for categories 1 through 6 with their time and
 * action names.
 */
package test;

import com.minezo.iwss.policy.PolicyEntity;
import com.minezo.iwss.policy.PolicyItem;
import com.minezo.iwss.policy.PolicyManager;
import com.minezo.iwss.policy.UrlFilterRule;
import com.minezo.iwss.policy.UrlFilterSet;

import java.util.Iterator;

public class test_policyitem {
	
	public static void main(String[] args){
		
		// select * from tblpolicy 
		// select * COUNT(*) from tblpolicyentity
		// ID = 48
		
		try {
			PolicyItem pi = PolicyManager.getPolicyItem(48, new UrlFilterSet());
		
			System.out.println("Policy name : "+pi.getName()+" ( ID "+pi.getID()+" )");
			System.out.println("  Created time  : "+pi.getCreatedTime());			
			System.out.println("  Last modified : "+pi.getLastModifiedTime());
			System.out.println("  Note : "+pi.getNote());
			System.out.println("--");
			
			Iterator ite = pi.getEntities().iterator();
			
			while (ite.hasNext()){
				PolicyEntity pe = (PolicyEntity) ite.next();
				System.out.println(pe.getEntityType()+" : "+pe.toString() );
			}
			System.out.println("--");

			// The cast expects the rule to be the UrlFilterSet kind passed to getPolicyItem; any
			// other type throws ClassCastException, caught below.
			UrlFilterSet rule = (UrlFilterSet)pi.getRule();
			
			for (int category = 1; category <= 6; category++){
				// ite is reused here, so the entity iterator is no longer reachable.
				ite = rule.getIterator(category);
				
				while ( ite.hasNext() ){
					UrlFilterRule curRule = (UrlFilterRule) ite.next();
					System.out.println( UrlFilterSet.getCategoryName(category)+" -- "+
							curRule.getTimeName()+" : "+curRule.getActionName());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
