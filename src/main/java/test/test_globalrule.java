/*
 * Reads the global URL filter rules into a UrlFilterSet and prints, per category, each rule's
 * action labelled as work-hour, non-work-hour or other; any exception ends the run with a stack
 * trace.
 */
package test;

import com.minezo.iwss.policy.PolicyManager;
import com.minezo.iwss.policy.UrlFilterRule;
import com.minezo.iwss.policy.UrlFilterSet;

import java.util.Iterator;

public class test_globalrule {
	
	public static void main(String[] args){

		// select CATEGORY, ACTION from tblurlfilterglobalaction
		
		try {
			UrlFilterSet ufs = (UrlFilterSet) PolicyManager.getGlobalRules(new UrlFilterSet());
			
			// Category numbers run from 1 to 6 inclusive, and a category with no rules prints only
			// its name.
			for (int category = 1; category <= 6; category++){
				Iterator ite = ufs.getIterator(category);
				System.out.println("Category : "+UrlFilterSet.getCategoryName(category));
				
				while (ite.hasNext()){
					UrlFilterRule rule = (UrlFilterRule) ite.next();

					if (rule.isWorkHourRule())
						System.out.println("   Work hour rule : "+rule.getActionName());
					else if (rule.isNonWorkHourRule())
						System.out.println("   Non-Work hour rule : "+rule.getActionName());
					else				
						System.out.println("   Regular rule ( !? ) : "+rule.getActionName());
					
				}				
			}	

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
