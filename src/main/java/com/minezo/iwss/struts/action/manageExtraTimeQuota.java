/*
 * Serves the extra-time-quota page. processRequest saves per-user extra quotas posted from the
 * page and records the paging and search state in the session, so the forwarded page can redisplay
 * the same view. doSearchUser returns the quota-violating users that match a keyword as JSON.
 * Quota storage and lookup both go through ExtraTimeQuotaManage.
 */
package com.minezo.iwss.struts.action;

import com.minezo.iwss.gui.DaemonAction;
import com.minezo.iwss.policy.ExtraTimeQuotaManage;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class manageExtraTimeQuota extends DispatchAction{
   	
 
    public ActionForward processRequest(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
            HttpServletResponse response)
			throws Exception
    {
    	System.out.println("process extra quota request");
        		
		String users_per_page_str = request.getParameter("users_per_page");
		String current_page_str = request.getParameter("current_page");
				
		String total_users_str = request.getParameter("total_users");
		String total_pages_str = request.getParameter("total_pages");
		
		String begin_user_str = request.getParameter("begin_user");
		String end_user_str = request.getParameter("end_user");	

		String keyword = request.getParameter("keyword");
	
		
		if( users_per_page_str != null ) users_per_page_str = users_per_page_str.trim();
		if( current_page_str != null ) current_page_str = current_page_str.trim();
		
		if( keyword != null ) keyword = keyword.trim();
		
		int users_per_page = 0;
		if( users_per_page_str != null ){
			// A non-numeric value throws NumberFormatException out of the action, while a missing,
			// zero or negative count falls back to 10 users per page.
			users_per_page = Integer.parseInt(users_per_page_str);
		}
		if( users_per_page <= 0 ) {
			users_per_page = 10;
		}
				
		int current_page = 0;
		if( current_page_str != null ) {
			current_page = Integer.parseInt(current_page_str);
		}
		// A negative page number is clamped to 0, and a missing one also ends up as 0.
		if( current_page <= 0 ) {
			current_page = 0;
		}	
		
		// The keyword attribute is set only for a non-empty keyword; otherwise the session keeps
		// any earlier keyword and only the search flag is cleared.
		if((keyword != null) && (keyword.length() > 0)){
			request.getSession().setAttribute("keyword", keyword);  
			request.getSession().setAttribute("isFromSearchPage", true);  
		}else{
			request.getSession().setAttribute("isFromSearchPage", false);  
		}
		
		request.getSession().setAttribute("users_per_page", users_per_page);  
		request.getSession().setAttribute("current_page", current_page);  
		// The totals and the user range are stored as the raw strings sent, which may be null.
		request.getSession().setAttribute("total_users", total_users_str);  
		request.getSession().setAttribute("total_pages", total_pages_str);  
		request.getSession().setAttribute("begin_user", begin_user_str);  
		request.getSession().setAttribute("end_user", end_user_str);  
		
		request.getSession().setAttribute("isFromSavePage", true);
		
		String prefix_value = "extra_quota_value_";
		String prefix_unit = "extra_quota_unit_";
		String prefix_digest = "digest_";
		String value = "";
		String unit = "";
		String digest = "";
		int extra_time_quota_sec = 0;
		
		
		// Each mark m names the parameters extra_quota_value_m, extra_quota_unit_m and digest_m of
		// one user row.
		String[] extra_quota_marks = request.getParameterValues("extra_quota_mark");
		if(null != extra_quota_marks){
			for(int i = 0; i < extra_quota_marks.length; i++){
				value = request.getParameter(prefix_value + extra_quota_marks[i]);
				unit = request.getParameter(prefix_unit + extra_quota_marks[i]);
				digest = request.getParameter(prefix_digest + extra_quota_marks[i]);
				
				extra_time_quota_sec = Integer.parseInt(value);
				// Converts the value to seconds: 2 hours gives 7200, 2 minutes gives 120, and any
				// other or missing unit is also treated as minutes.
				if("hours".equalsIgnoreCase(unit)){
					extra_time_quota_sec = extra_time_quota_sec * 60 * 60;
				}else if("minutes".equalsIgnoreCase(unit)){
					extra_time_quota_sec = extra_time_quota_sec * 60;
				}else{
					extra_time_quota_sec = extra_time_quota_sec * 60;
				}
				ExtraTimeQuotaManage.setExtraTimeQuotaByUser(extra_time_quota_sec, digest);
			}
			// Runs once after all rows are saved, and only when at least one mark was posted.
			DaemonAction.TakeAction(2);
		}	
		
    	return mapping.findForward("show_extra_time_quota_page");
    }
    
   public ActionForward doSearchUser(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
            HttpServletResponse response)
    		throws Exception{
    	
    	String key_word = request.getParameter("key_word");
    	System.out.println("begin to search by key word:" + key_word);
    	
    	Collection allViolateUsers = ExtraTimeQuotaManage.getTimeQuotaViolateUsersByKeyword(key_word);
    	
    	// Nothing is written when the lookup returns null; any other collection, even an empty
    	// one, is written as a JSON array.
    	if((allViolateUsers != null) && (allViolateUsers.size() >= 0)){
    		JSONArray jsonArray = JSONArray.fromObject(allViolateUsers);
    		response.getWriter().print(jsonArray.toString());	
    	}
    	return null;
    }
}
