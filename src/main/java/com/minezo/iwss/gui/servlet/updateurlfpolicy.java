/*
 * Handles URL filtering policy save requests from the admin pages. After a login check it loads
 * the session's PolicySetting for the posted policyid, branches on the policyop parameter, and
 * ends with a redirect. The global rule update stores the rule through
 * PolicyManager.setGlobalRules and keeps the default policy id in an instance field. The account
 * update and the rule or new-policy save store the item through PolicyManager.updatePolicyItem,
 * and all three clear the HasPolicy and PolicySetting session entries after saving. GET and POST
 * share one path, and any exception is rethrown as ServletException.
 */
package com.minezo.iwss.gui.servlet;

import com.minezo.iwss.gui.AuditTrailLogger;
import com.minezo.iwss.gui.Get_Default_Policyid_Info;
import com.minezo.iwss.gui.Get_Max_Policyid_Info;
import com.minezo.iwss.gui.Get_Rulevalue_Info;
import com.minezo.iwss.gui.IWSSSession;
import com.minezo.iwss.gui.Update_Rulevalue_Info;
import com.minezo.iwss.gui.Update_Selected_Rulevalue_Info;
import com.minezo.iwss.gui.Validation;
import com.minezo.iwss.policy.PolicyEntity;
import com.minezo.iwss.policy.PolicyItem;
import com.minezo.iwss.policy.PolicyManager;
import com.minezo.iwss.policy.PolicySetting;
import com.minezo.iwss.policy.UIPolicy;
import com.minezo.iwss.policy.UrlFilterSet;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class updateurlfpolicy
extends HttpServlet {

    /**
     * Default policy id used when the account update arrives with policyid -1. It starts at 1 and
     * is overwritten only by the global rule update. As an instance field, the last stored value
     * carries over to later requests handled by the same servlet instance.
     */
    int default_policyid = 1;


    /**
     * Initializes the servlet.
     */
    @Override
    public void init(ServletConfig config)
    throws ServletException {
        super.init(config);

    }

    /**
     * Destroys the servlet.
     */
    public void destroy() {

    }

    /**
     * Processes requests for both HTTP <code>GET</code> and <code>POST</code>
     * methods.
     * @param request servlet request
     * @param response servlet response
     */
    @SuppressWarnings("unchecked")
    protected void processRequest(HttpServletRequest request,
                                  HttpServletResponse response)
    throws ServletException, IOException, ClassNotFoundException, SQLException,
    ParserConfigurationException, SAXException {
        // CheckUser must return exactly 1; any other result sends the browser to the logon page
        // before any parameter is read.
        if (Validation.CheckUser(request, response) != 1) {
            response.sendRedirect("/logon.jsp");
            return;
        }
        String nothing = "";
        String rule_value_work = nothing, rule_value_leisure = nothing;
        String[] work_items = null;
        String[] leisure_items = null;
        int length_work = 0, length_leisure = 0;
        String output_work_ruleStr = null;
        String output_leisure_ruleStr = null;
        String selected_policy_id_str = null;
        int max_policyid = 0;
        int policyid_global = 0;
        HashMap rule_value_work_hashmap = new HashMap();
        HashMap rule_value_leisure_hashmap = new HashMap();
        Update_Rulevalue_Info myupdate_rule_value_info = null;

        String policyop = request.getParameter("policyop");
        System.out.println("+++++updateurlpolicy:policyop=" + policyop);
        String redirecturl = "";
        int policyid;
        // policyid must be a decimal integer; a missing or non-numeric value throws
        // NumberFormatException, which doGet and doPost wrap as ServletException. Negative values
        // act as markers below: -1 selects the global policy, -2 a policy being created, and -3
        // the id carried by the loaded item.
        policyid = (new Integer(request.getParameter("policyid"))).intValue();
        PolicySetting psetting;
        // The global policy is fetched without an id; every other value, including -2 and -3, goes
        // through the overload that takes one.
        if(policyid == -1)
            psetting = UIPolicy.getSessionPolicy(request,new UrlFilterSet());
        else
            psetting = UIPolicy.getSessionPolicy(request,new UrlFilterSet(),policyid);
        PolicyItem item = psetting.getItem();
        psetting.getRule();
        // policyop must be present, since a null value throws NullPointerException on the first
        // comparison. Comparisons ignore case, so "UpdateUrlfRule" also matches. An updateurlfrule
        // with any id other than -1 falls through to the later rule branch.
        if(policyid == -1 && policyop.compareToIgnoreCase("updateurlfrule")==0) {
            // The cast assumes the item's rule is a UrlFilterSet and throws ClassCastException
            // otherwise.
            UrlFilterSet globalrule = (UrlFilterSet) item.getRule();
            PolicyManager.setGlobalRules(globalrule);
            int typeid = globalrule.getTypeID();
            System.out.println("updateurlfpolicy:typeid="+typeid);
            //get default_policy_id
            Get_Default_Policyid_Info get_default_policyid_info = new Get_Default_Policyid_Info(typeid);
            default_policyid = get_default_policyid_info.get_default_policyid();
            // A default id of 0 is treated as missing and replaced by 1, so the field never holds
            // 0 after this step.
            if (default_policyid == 0)
            	default_policyid = 1;
            policyid_global = default_policyid;
            System.out.println("updateurlfpolicy:policyid_global="+policyid_global);
            selected_policy_id_str = Integer.toString(policyid_global);
   
            // The global case passes the default policy id and the fixed label "Global Policy",
            // while the save branch below passes the resolved id and the policy name.
            Update_Selected_Rulevalue_Info myupdate_selected_rulevalue_info = new Update_Selected_Rulevalue_Info(selected_policy_id_str, request, "Global Policy");
            redirecturl = new String("/urlf_policy_rule.jsp?policyid="+policyid);
            // Clearing both entries after the save keeps the edited setting from staying in the
            // session; the other saving branches do the same.
            IWSSSession.setSession("HasPolicy", null, request);
            IWSSSession.setSession("PolicySetting", null, request);
        } else if (policyop.compareToIgnoreCase("updateurlfacc") == 0) {
            // Isaccchanged equal to "no", in any case, marks the item's accounts as unchanged,
            // which also skips the account audit loop below.
            if (request.getParameter("Isaccchanged")!= null && request.getParameter("Isaccchanged").compareToIgnoreCase("no") == 0) {
                item.ignoreentity = true;
            }
            UrlFilterSet globalrule = (UrlFilterSet) item.getRule();
            int policyid_index = policyid;
            int work_time = 1;
            int leisure_time = 0;
            // For the global policy the id comes from the field, which is 1 unless an earlier
            // global rule update stored another default id.
            if (policyid == -1) {
                policyid_index = default_policyid;
            }
            if (policyid == -3) {
                policyid_index = item.getID();
            }
            // Only a positive id is looked up, so a posted -2 stays -2 and skips the lookup. Both
            // maps are keyed by the id string, e.g. "4", so an id with no entry gives null.
            if (policyid_index > 0) {
                selected_policy_id_str = Integer.toString(policyid_index);
                Get_Rulevalue_Info get_rulevalue_info = new Get_Rulevalue_Info(selected_policy_id_str);
                rule_value_work_hashmap = get_rulevalue_info.get_rule_value_work_hashmap();
                rule_value_leisure_hashmap = get_rulevalue_info.get_rule_value_leisure_hashmap();
                rule_value_work = (String) rule_value_work_hashmap.get(selected_policy_id_str);
                rule_value_leisure = (String) rule_value_leisure_hashmap.get(selected_policy_id_str);
                System.out.println("+++++updateurlpolicy:policyid_index="+policyid_index);
                System.out.println("+++++updateurlpolicy:rule_value_work="+rule_value_work);
                System.out.println("+++++updateurlpolicy:rule_value_leisure="+rule_value_leisure);
            }
            System.out.println("+++Send to urlf_policy_account.jsp");
            PolicyManager.updatePolicyItem(item);
            IWSSSession.setSession("HasPolicy", null, request);
            IWSSSession.setSession("PolicySetting", null, request);
            //update the entity
            if (policyid > 0 && !item.ignoreentity) {
				Object o = item.getEntities();
				if (null != o) {
					Iterator itr = item.getEntities().iterator();
					while (itr.hasNext()) {
						PolicyEntity ent = (PolicyEntity)itr.next();
						// A failing audit log is swallowed so that it cannot stop the save or the
						// redirect.
						try {
							com.minezo.iwss.gui.AuditTrailLogger.getInstance()
										.log(request,item.getName() + 
												" now contains account: " +
												ent.toString());
						} catch (Exception e) {}
					}
				}
			}
			// The redirect uses the resolved id, so a posted -1 returns to the page of the default
			// policy and -3 to the item's own id.
			redirecturl = new String("/urlf_policy_account.jsp?policyid="+policyid_index);


        } else if (policyop.compareToIgnoreCase("updateurlfrule") == 0 || policyop.compareToIgnoreCase("savenewurlf") == 0) {
            UrlFilterSet filter = (UrlFilterSet) item.getRule();
            PolicyManager.updatePolicyItem(item);
            IWSSSession.setSession("HasPolicy", null, request);
            IWSSSession.setSession("PolicySetting", null, request);
            //Add the log for URL Filtering here
            if(policyop.compareToIgnoreCase("savenewurlf") == 0 && policyid == -2) {
            	try {
            		com.minezo.iwss.gui.AuditTrailLogger.getInstance().
                			log(request, "Add URL filtering policy: " + item.getName());
            	} catch (Exception e) {}
            }
            // After the save, the new policy's id is taken as the largest id reported by
            // Get_Max_Policyid_Info. For example, with ids 1 to 7 present after the insert,
            // policyid becomes 7 and is used for the rule values and the redirect.
            if(policyid == -2) {
            	Get_Max_Policyid_Info get_policyid_info = new Get_Max_Policyid_Info();
            	max_policyid = get_policyid_info.get_max_policyid();
            	System.out.println("+++max_policyid="+max_policyid);
                policyid = max_policyid;
            }
            
            if(policyid == -3) {
            	policyid = item.getID();
            }
            
            selected_policy_id_str = Integer.toString(policyid);
            //generate the rule value for the policy
            Update_Selected_Rulevalue_Info myupdate_selected_rulevalue_info = new Update_Selected_Rulevalue_Info(selected_policy_id_str, request, (null == item.getName() ? selected_policy_id_str : item.getName()));
				
            output_work_ruleStr = myupdate_selected_rulevalue_info.get_output_work_ruleStr();
            output_leisure_ruleStr = myupdate_selected_rulevalue_info.get_output_leisure_ruleStr();		
            rule_value_work = myupdate_selected_rulevalue_info.get_rule_value_work();
            rule_value_leisure = myupdate_selected_rulevalue_info.get_rule_value_leisure();    
            length_work = myupdate_selected_rulevalue_info.get_length_work();
            length_leisure = myupdate_selected_rulevalue_info.get_length_leisure();
            work_items = myupdate_selected_rulevalue_info.get_work_items();
            leisure_items = myupdate_selected_rulevalue_info.get_leisure_items();
            System.out.println("Update to database++++++++++++++++++++++");      
            // The loops are bounded by the lengths the helper reports, not by the array lengths,
            // so the two must agree.
            for (int i=0;i<length_work;i++) {
            	System.out.println("work_items="+work_items[i]);
            }
            for (int i=0;i< length_leisure;i++) {
		    	System.out.println("leisure_items:"+leisure_items[i]);
            }
            System.out.println("length_work="+length_work);
            System.out.println("length_leisure="+length_leisure);
            System.out.println("output_work_ruleStr="+output_work_ruleStr);
            System.out.println("output_leisure_ruleStr="+output_leisure_ruleStr);
            System.out.println("rule_value_work="+rule_value_work);
            System.out.println("rule_value_leisure="+rule_value_leisure); 		
            // Saving a new policy returns to the policy list; a rule update reopens the rule page
            // with the resolved id.
            if (policyop.compareToIgnoreCase("savenewurlf") == 0) {
                redirecturl = new String("/urlf_policy_list.jsp");
            } else {
            	redirecturl = new String("/urlf_policy_rule.jsp?policyid="+policyid);
            }
        } else {
            // An unknown policyop ends the request without a redirect or any written response.
            System.out.println("Not implemented yet");
            return;
        }
        response.sendRedirect(redirecturl);
    }

    /**
     * Handles the HTTP <code>GET</code> method.
     * @param request servlet request
     * @param response servlet response
     */
    protected void doGet(HttpServletRequest request,
                         HttpServletResponse response)
    throws ServletException, IOException {
        // Every exception from processRequest, checked or unchecked, reaches the container as a
        // ServletException with the original as its cause.
        try {
			processRequest(request, response);
		} catch (ClassNotFoundException e) {
			throw new ServletException(e);
		} catch (Exception e) {
			throw new ServletException(e);
		}
    }

    /**
     * Handles the HTTP <code>POST</code> method.
     * @param request servlet request
     * @param response servlet response
     */
    protected void doPost(HttpServletRequest request,
                          HttpServletResponse response)
    throws ServletException, IOException {
        try {
			processRequest(request, response);
		} catch (ClassNotFoundException e) {
			throw new ServletException(e);
		} catch (Exception e) {
			throw new ServletException(e);
		}
    }

    /**
     * Returns a short description of the servlet.
     */
    public String getServletInfo() {
        return "Short description";
    }
}
