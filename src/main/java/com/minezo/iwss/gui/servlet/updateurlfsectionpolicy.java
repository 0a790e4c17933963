/*
 * Handles the URL filtering policy section pages after a login check: notes on the global policy,
 * safe search, account membership, the approved URL exception list and rule saves, chosen by the
 * policyop parameter. Each branch loads the session's PolicySetting for the posted policyid and
 * saves it through PolicyManager, using setGlobalRules for -1 in some branches and
 * updatePolicyItem otherwise. The safe search, account, exception and rule branches also tie the
 * approved URL list from approvedurlselect to a policy through updateAllowedList and write an
 * audit entry. Every branch for a known policyop clears the HasPolicy and PolicySetting session
 * entries and ends on the policy list page with confirm_status=1.
 */
package com.minezo.iwss.gui.servlet;

import com.minezo.iwss.gui.AuditTrailLogger;
import com.minezo.iwss.gui.Get_Default_Policyid_Info;
import com.minezo.iwss.gui.Get_Default_Policyid_Note_Created_Last_Modified_Date_Info;
import com.minezo.iwss.gui.Get_Rulevalue_Info;
import com.minezo.iwss.gui.IWSSSession;
import com.minezo.iwss.gui.Update_Rulevalue_Info;
import com.minezo.iwss.gui.Update_Section_Selected_Rulevalue_Info;
import com.minezo.iwss.gui.Validation;
import com.minezo.iwss.policy.AllowedList;
import com.minezo.iwss.policy.JdbcHelper;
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

public class updateurlfsectionpolicy extends HttpServlet {

    public void init(ServletConfig config) 
    throws ServletException {
	super.init(config);
	
    }

    public void destroy() {
        
    }

    /**
     * Resolves the posted policyid and policyop into one branch and sends a redirect once the user
     * passes the login check, unless a parse, cast or storage exception propagates first.
     */
    protected void processRequest(HttpServletRequest request,
				  HttpServletResponse response)
    throws ServletException, IOException, ClassNotFoundException, SQLException,
	ParserConfigurationException, SAXException {
	String rule_value_work, rule_value_leisure;
	String nothing = "";
	rule_value_work = nothing;
	rule_value_leisure = nothing;
	String[] work_items = null;
        String[] leisure_items = null;
        int length_work = 0, length_leisure = 0;
        String output_work_ruleStr = null;
        String output_leisure_ruleStr = null;
        String selected_policy_id_str = null;
        String select_policy_type = null;
        int max_policyid = 0;
        int policyid_global = 0;
        HashMap rule_value_work_hashmap = new HashMap();
        HashMap rule_value_leisure_hashmap = new HashMap();

        Update_Rulevalue_Info myupdate_rule_value_info = null;
        Update_Section_Selected_Rulevalue_Info myupdate_section_selected_rulevalue_info = null;

	
	
	// Authentication
	if (Validation.CheckUser(request, response) != 1) {
	    // Any CheckUser result other than 1 stops the request here, before any parameter is read.
	    response.sendRedirect("/logon.jsp");
	    return;
	}
	
	String policyop = request.getParameter("policyop");
	String notes = request.getParameter("notes");
	// approvedurlselect holds the id of a URL list; when non-empty it must parse as an integer in
	// updateAllowedList.
	String approvedURLID = request.getParameter("approvedurlselect");
	System.out.println("updateurlfsectionpolicy:policyop="+ policyop);
	System.out.println("updateurlfsectionpolicy:approvedURLID="+ approvedURLID);
	System.out.println("updateurlfsectionpolicy:notes="+ notes);
	String redirecturl = "";
	int policyid;
	// The status passed back to the list page is fixed at "1" in every branch that uses it.
	String confirm_status = "1";
	// policyid must be a decimal integer, otherwise NumberFormatException is wrapped into
	// ServletException. Here -1 marks the global policy, -2 a new one, and -3 the id stored on the
	// loaded item.
	policyid = (new Integer(request.getParameter("policyid"))).intValue();
	System.out.println("updateurlfsectionpolicy:policyop="+ policyop);
	System.out.println("updateurlfsectionpolicy:policyid="+ policyid);
	PolicySetting psetting;
	if(policyid == -1)
	    psetting = UIPolicy.getSessionPolicy(request,new UrlFilterSet());
	else
	    psetting = UIPolicy.getSessionPolicy(request,new UrlFilterSet(),policyid);
	PolicyItem item = psetting.getItem();
	psetting.getRule();
	// policyop must not be null here, since compareToIgnoreCase would throw NullPointerException;
	// all comparisons ignore case.
	if(policyid == -1 && policyop.compareToIgnoreCase("updateurlfrule")==0) {
	    UrlFilterSet globalrule = (UrlFilterSet) item.getRule();
            PolicyManager.setGlobalRules(globalrule);
        	int typeid = globalrule.getTypeID();
        	// Notes are written only when the parameter was sent; an empty string still counts as
        	// sent and overwrites the stored notes.
        	if (null != notes) {
        		System.out.println("updateurlfsectionpolicy:typeid=" + typeid);
        		//Modify the policy notes
        		Get_Default_Policyid_Info get_default_policyid_info = new Get_Default_Policyid_Info(typeid);
        		Get_Default_Policyid_Note_Created_Last_Modified_Date_Info get_default_policyid_note_info = new Get_Default_Policyid_Note_Created_Last_Modified_Date_Info(typeid);
		  
        		String policy_name = get_default_policyid_note_info.get_policy_name();
        		// No fallback is applied here, so a default id of 0 is passed to ModifyPolicy as
        		// is.
        		int default_policid = get_default_policyid_info.get_default_policyid();     
        		System.out.println("updateurlfsectionpolicy:default_policid="+default_policid);
        		// The notes go through Convert8859String and then unescapeUnicode before storage,
        		// the policy keeps the name read from the note helper, and the last argument is
        		// the fixed string "1".
        		JdbcHelper.update("ModifyPolicy", Integer.valueOf(default_policid), policy_name, JdbcHelper.unescapeUnicode(JdbcHelper.Convert8859String(notes)),"1");
        	}
	    redirecturl = new String("/urlf_policy_list.jsp?confirm_status="+confirm_status);
	    IWSSSession.setSession("HasPolicy", null, request);
            IWSSSession.setSession("PolicySetting", null, request);
	} else if (policyop.compareToIgnoreCase("updatesafesearch") == 0) {
        UrlFilterSet filter = (UrlFilterSet) item.getRule();
        // The global policy only has its rules stored; its allowed list is not touched in this
        // branch.
        if(policyid == -1) {
        	System.out.println("-------------in global update safesearch---");
        	PolicyManager.setGlobalRules(filter);
        } else {
        	PolicyManager.updatePolicyItem(item);
        	//update allowed list
        	//update the exception list 
        	if(policyid == -2) {
        		// For a new policy the list is tied to the id from PolicyManager.getNewPolicyID
        		// rather than item.getID(), and the audit entry names that id.
        		int newpolicyid = PolicyManager.getNewPolicyID();
        		System.out.println("updateurlfsectionpolicy: Adding URL ID " + approvedURLID + " for policy ID " + newpolicyid + " to allowed list" );
        		updateAllowedList(newpolicyid,approvedURLID);
        		try {
                	com.minezo.iwss.gui.AuditTrailLogger.getInstance().
                        log(request, "Change approved url list: "+approvedURLID + " for policy " + newpolicyid +".");
        		} catch (Exception e) {}
        	} else {
        		// Existing and -3 policies use the item's own id, while the audit text shows the
        		// posted policyid, so a -3 request logs "-3".
        		updateAllowedList(item.getID(),approvedURLID);
        		try {
                	com.minezo.iwss.gui.AuditTrailLogger.getInstance().
                        log(request, "Change approved url list: "+ approvedURLID + " for policy " + policyid +".");
        		} catch (Exception e) {}
        	}
        	if(policyop.compareToIgnoreCase("savenewurlf") == 0 && policyid == -2) {
        		try {
        			com.minezo.iwss.gui.AuditTrailLogger.getInstance().
            			log(request, "Add URL filtering policy: " + item.getName());
        		} catch (Exception e) {}
        	}
        }
        redirecturl = new String("/urlf_policy_list.jsp?confirm_status="+confirm_status);
        IWSSSession.setSession("HasPolicy", null, request);
        IWSSSession.setSession("PolicySetting", null, request);
	}
	else if (policyop.compareToIgnoreCase("updateurlfacc") == 0) {
            // Isaccchanged equal to "no" marks the accounts as unchanged, which also skips the
            // account audit loop below.
            if (request.getParameter("Isaccchanged")!= null && request.getParameter("Isaccchanged").compareToIgnoreCase("no") == 0) {
                item.ignoreentity = true;
            }
            UrlFilterSet globalrule = (UrlFilterSet) item.getRule();
            int policyid_index = policyid;
            int work_time = 1;
            int leisure_time = 0;
            // For the global policy the rules are stored first and the default id is fetched
            // directly, with no replacement of 0 by 1, so a 0 result skips the rule value lookup
            // below.
            if (policyid == -1) {
            	UrlFilterSet globalrule1 = (UrlFilterSet) item.getRule();
            	PolicyManager.setGlobalRules(globalrule1);
            	policyid_index = new Get_Default_Policyid_Info(globalrule.getTypeID()).get_default_policyid();
            }
            if (policyid == -3) {
                policyid_index = item.getID();
            }
            // Only a positive id is looked up, with both maps keyed by the id string, so an id
            // with no entry gives null.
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
			//update allowed list
			PolicyManager.updatePolicyItem(item);
			
            // The allowed list here always uses item.getID(), whatever policyid was posted;
            // updateAllowedList maps only an id of -1 to the default policy.
            updateAllowedList(item.getID(),approvedURLID);
        	try {
        		com.minezo.iwss.gui.AuditTrailLogger.getInstance().
            		log(request, "Change approved url list: "+ approvedURLID + " for policy " + policyid +".");
			} catch (Exception e) {}

			IWSSSession.setSession("HasPolicy", null, request);
			IWSSSession.setSession("PolicySetting", null, request);
			//update the entity
			if (policyid > 0 && !item.ignoreentity) {
				Object o = item.getEntities();
				if (null != o) {
					Iterator itr = item.getEntities().iterator();
					while (itr.hasNext()) {
						PolicyEntity ent = (PolicyEntity)itr.next();
						try {
							com.minezo.iwss.gui.AuditTrailLogger.getInstance()
											.log(request,item.getName() + 
													" now contains account: " +
													ent.toString());
						} catch (Exception e) {}
					}
				}
			}
			// This target is replaced after the branch chain by the policy list page, so the
			// account branch never returns to the account page.
			redirecturl = new String("/urlf_policy_account.jsp?policyid="+policyid_index);


    } 
	else if (policyop.compareToIgnoreCase("updateurlfexception") == 0) {
		    System.out.println("updateurlfsectionpolicy: Updating exception for existing policy" + policyid);
            // The global policy's item is not saved here; only the exception list changes.
            if(policyid != -1) {
            	PolicyManager.updatePolicyItem(item);
            }
            //update the exception list	
            
        	updateAllowedList(item.getID(),approvedURLID);
        	try {
        		com.minezo.iwss.gui.AuditTrailLogger.getInstance().
            		log(request, "Change approved url list: "+ approvedURLID + " for policy " + policyid +".");
        	} catch (Exception e) {}

		redirecturl = new String("/urlf_policy_list.jsp?confirm_status="+confirm_status);
		IWSSSession.setSession("HasPolicy", null, request);
		IWSSSession.setSession("PolicySetting", null, request);
		
	} else if (policyop.compareToIgnoreCase("updateurlfrule") == 0 || policyop.compareToIgnoreCase("savenewurlf") == 0) {
	    // Rule updates and new-policy saves store the item for every id, -1 included, then attach
	    // the approved list to the new id for -2 or to the item's id otherwise.
	    UrlFilterSet filter = (UrlFilterSet) item.getRule();
    	    PolicyManager.updatePolicyItem(item);
	    //update the exception list 
	    if(policyid == -2) {
		int newpolicyid = PolicyManager.getNewPolicyID();
		System.out.println("updateurlfsectionpolicy: Adding URL ID " + approvedURLID + " for policy ID " + newpolicyid + " to allowed list" );
		updateAllowedList(newpolicyid,approvedURLID);
		try {
		com.minezo.iwss.gui.AuditTrailLogger.getInstance().
		    log(request, "Change approved url list: "+approvedURLID + " for policy " + newpolicyid +".");
		} catch (Exception e) {}
	    }
	    else {
		updateAllowedList(item.getID(),approvedURLID);
		try {
		com.minezo.iwss.gui.AuditTrailLogger.getInstance().
		    log(request, "Change approved url list: "+ approvedURLID + " for policy " + policyid +".");
		} catch (Exception e) {}
	    }
	    IWSSSession.setSession("HasPolicy", null, request);
	    IWSSSession.setSession("PolicySetting", null, request);
	    //Add the log for URL Filtering here
	    
	    if(policyop.compareToIgnoreCase("savenewurlf") == 0 && policyid == -2) {
		// Only a new policy (savenewurlf with -2) gets the creation audit entry, written after the
		// list change.
		try {
		    com.minezo.iwss.gui.AuditTrailLogger.getInstance().
			log(request, "Add URL filtering policy: " + item.getName());
		} catch (Exception e) {}
	    }

	    if (policyop.compareToIgnoreCase("savenewurlf") == 0) {
		redirecturl = new String("/urlf_policy_list.jsp?confirm_status="+confirm_status);
	    } else {
		redirecturl = new String("/urlf_policy_list.jsp?confirm_status="+confirm_status);
	    }
	} else {
	    // An unknown policyop saves nothing but still redirects, to the list page without
	    // confirm_status.
	    redirecturl = new String("/urlf_policy_list.jsp");
	    System.out.println("Not implemented yet");
	    
	}
	
	// IF DOING UPDATE ACCOUNT, RETURN TO POLICY LISTS PAGE...
	
	if ((policyop.compareToIgnoreCase("updateurlfacc") == 0))
	{
		redirecturl = new String("/urlf_policy_list.jsp?confirm_status="+confirm_status);
	}
	response.sendRedirect(redirecturl);
    }
    
    /**
     * Links one URL list to one policy through AllowedList.SetPolicyList with a fixed third
     * argument of 1. A null or empty approvedURLID does nothing, and a policyid of -1 is replaced
     * by the default policy id of the URL filter type. For example, policyid 12 and "5" give
     * SetPolicyList(12, 5, 1).
     */
    private void updateAllowedList(int policyid, String approvedURLID)
    throws ClassNotFoundException, IOException, SQLException {
	if (null==approvedURLID)
	    return;
	if (approvedURLID.length() > 0) {
	    System.out.println("updateurlfsectionpolicy:approvedURLID="+ approvedURLID);                    
            System.out.println("Updating allowed URL list");
	    if(policyid == -1) {
	    	// A fresh UrlFilterSet is built only to read its type id for the default policy
	    	// lookup.
	    	UrlFilterSet globalrule = new UrlFilterSet();
            	int typeid = globalrule.getTypeID();
		        //get default_policy_id
       		    Get_Default_Policyid_Info get_default_policyid_info = new Get_Default_Policyid_Info(typeid);
       	  	    policyid = get_default_policyid_info.get_default_policyid();
	    }
	    // A non-numeric id throws NumberFormatException, which reaches the ServletException
	    // wrapping in doGet and doPost.
	    int urlListID = (new Integer(approvedURLID)).intValue();
	    AllowedList.SetPolicyList(policyid, urlListID,1);
	}
    }
    
    protected void doGet(HttpServletRequest request, HttpServletResponse response) 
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
    
    protected void doPost(HttpServletRequest request, HttpServletResponse response) 
    throws ServletException, IOException {
    	try {
			processRequest(request, response);
		} catch (ClassNotFoundException e) {
			throw new ServletException(e);
		} catch (Exception e) {
			throw new ServletException(e);
		}
    }
    
    public String getServletInfo() {
        return "Short description";
    }
}
