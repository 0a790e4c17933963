/*
 * Fills a new UrlFilterSet with two global rule entries for each category 1 through 6, with second
 * argument 1 and then 2, and hands the whole set to PolicyManager.setGlobalRules in one call.
 */
package test;

import com.minezo.iwss.policy.PolicyManager;
import com.minezo.iwss.policy.UrlFilterSet;

public class test_updateglobalrule {
	
	public static void main(String[] args){

		// select CATEGORY, ACTION from tblurlfilterglobalaction
		
		try {
			UrlFilterSet ufs = new UrlFilterSet();
			
			ufs.setGlobalRule(1, 1, 2);
			ufs.setGlobalRule(1, 2, 2);
			
			ufs.setGlobalRule(2, 1, 2);
			ufs.setGlobalRule(2, 2, 1);
			
			ufs.setGlobalRule(3, 1, 0);
			ufs.setGlobalRule(3, 2, 0);
			
			ufs.setGlobalRule(4, 1, 0);
			ufs.setGlobalRule(4, 2, 0);
			
			ufs.setGlobalRule(5, 1, 2);
			ufs.setGlobalRule(5, 2, 1);
			
			ufs.setGlobalRule(6, 1, 1);
			ufs.setGlobalRule(6, 2, 1);
			
			PolicyManager.setGlobalRules(ufs);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
