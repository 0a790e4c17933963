/*
 * Handles the HTTPS-decryption policy form posts: after a login check it loads the policy being
 * edited from the session, then takes one of several paths chosen by the policyop parameter and
 * the numeric policyid. Depending on the path, a path saves the item through PolicyManager, binds
 * an approved-URL list to the policy through updateAllowedList, writes audit lines, and clears the
 * HasPolicy and PolicySetting session entries. Special policyid values steer the flow: -1 is the
 * global policy and resolves to the default policy id for the HttpsDecryptSet type, -2 is a newly
 * added policy, and -3 takes its id from the session item. Each path ends in a redirect to a JSP.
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
import com.minezo.iwss.policy.HttpsDecryptSet;
import com.minezo.iwss.policy.JdbcHelper;
import com.minezo.iwss.policy.PolicyEntity;
import com.minezo.iwss.policy.PolicyItem;
import com.minezo.iwss.policy.PolicyManager;
import com.minezo.iwss.policy.PolicySetting;
import com.minezo.iwss.policy.UIPolicy;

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

/**
 * Declares no fields, so everything a request needs lives in processRequest's locals and in the
 * HTTP session.
 */
public class updatehttpsdecryptsectionpolicy extends HttpServlet {

    public updatehttpsdecryptsectionpolicy() {
        super();
    }

    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    public void destroy() {
    }

    /**
     * Branch order matters: the global-rule branch is tested first and needs policyid -1, so
     * "updatehttpsdecryptrule" for any other id falls through to the later rule branch. A missing
     * policyop throws NullPointerException at the first comparison it reaches, and doGet/doPost
     * wrap that in ServletException.
     */
    protected void processRequest(HttpServletRequest request,
            HttpServletResponse response)
            throws ServletException, java.io.IOException, java.lang.ClassNotFoundException, java.sql.SQLException, javax.xml.parsers.ParserConfigurationException, org.xml.sax.SAXException {
        String rule_value_work = "";
        String rule_value_leisure = "";
        String work_items[] = null;
        String leisure_items[] = null;
        int length_work = 0;
        int length_leisure = 0;
        String output_work_ruleStr = null;
        String output_leisure_ruleStr = null;
        String selected_policy_id_str = null;
        String select_policy_type = null;
        int max_policyid = 0;
        int policyid_global = 0;
        // Placeholders only; when a lookup runs, both maps are replaced by the ones
        // Get_Rulevalue_Info returns.
        HashMap rule_value_work_hashmap = new HashMap();
        HashMap rule_value_leisure_hashmap = new HashMap();
        Update_Rulevalue_Info update_rulevalue_info = null;
        Update_Section_Selected_Rulevalue_Info update_section_selected_rulevalue_info = null;
        //Check user
        if (Validation.CheckUser(request, response) != 1) {
            // Any CheckUser result other than 1 sends the browser to the logon page, and nothing
            // else runs.
            response.sendRedirect("/logon.jsp");
            return;
        }
        String policyop = request.getParameter("policyop");
        String notes = request.getParameter("notes");
        String approvedURLID = request.getParameter("approvedurlselect");


        System.out.println("updatehttpsdecryptsectionpolicy:policyop=" + policyop);
        System.out.println("updatehttpsdecryptsectionpolicy:approvedURLID=" + approvedURLID);

        System.out.println("updatehttpsdecryptsectionpolicy:notes=" + notes);

        String redirecturl = "";

        String confirm_status = "1";

        // A missing or non-numeric policyid throws NumberFormatException before any policy is
        // touched.
        int policyid = new Integer(request.getParameter("policyid")).intValue();
        System.out.println("updatehttpsdecryptsectionpolicy:policyop=" + policyop);
        System.out.println("updatehttpsdecryptsectionpolicy:policyid=" + policyid);

        PolicySetting psetting = null;
        //psetting for UI edit
        if (policyid == -1) {
            psetting = UIPolicy.getSessionPolicy(request, new HttpsDecryptSet());

        } else {
            psetting = UIPolicy.getSessionPolicy(request, new HttpsDecryptSet(), policyid);
        }
        PolicyItem item = psetting.getItem();
        psetting.getRule();
        if ((policyid == -1) && (policyop.compareToIgnoreCase("updatehttpsdecryptrule") == 0)) {
            HttpsDecryptSet globalrule = (HttpsDecryptSet) item.getRule();
            PolicyManager.setGlobalRules(globalrule);
            int typeid = globalrule.getTypeID();
            System.out.println("updatehttpsdecryptsectionpolicy:typeid=" + typeid);

            Get_Default_Policyid_Info get_default_policyid_info = new Get_Default_Policyid_Info(typeid);
            Get_Default_Policyid_Note_Created_Last_Modified_Date_Info get_default_policyid_note_info = new Get_Default_Policyid_Note_Created_Last_Modified_Date_Info(typeid);
            String policy_name = get_default_policyid_note_info.get_policy_name();
            int default_policid = get_default_policyid_info.get_default_policyid();
            System.out.println("updatehttpsdecryptsectionpolicy:default_policid=" + default_policid);


            // Notes are written only when the parameter is present, so an absent field leaves the
            // stored note as it is.
            if (notes != null) {
                JdbcHelper.update("ModifyPolicy", default_policid, policy_name, JdbcHelper.unescapeUnicode(JdbcHelper.Convert8859String(notes)), "1");
            }



            redirecturl = new String("/httpsdecrypt_policy_list.jsp" + "?confirm_status=" + confirm_status);;
            IWSSSession.setSession("HasPolicy", null, request);
            IWSSSession.setSession("PolicySetting", null, request);

        } else if (policyop.compareToIgnoreCase("updatehttpsdecryptacc") == 0) {
            
            // Only an explicit "no" (any case) sets ignoreentity; a missing parameter leaves the
            // flag unchanged, and the flag later suppresses the per-account audit lines.
            if (request.getParameter("Isaccchanged") != null && request.getParameter("Isaccchanged").compareToIgnoreCase("no") == 0) {
                item.ignoreentity = true;
            }
            
            HttpsDecryptSet globalrule = (HttpsDecryptSet) item.getRule();
            int policyid_index = policyid;
            int work_time = 1;
            int leisure_time = 0;

            // The global policy has no positive id of its own, so its rule values are looked up
            // under the default policy id for the rule's type.
            if (policyid == -1) {
                HttpsDecryptSet globalrule1 = (HttpsDecryptSet) item.getRule();
                PolicyManager.setGlobalRules(globalrule1);
                policyid_index = new Get_Default_Policyid_Info(globalrule.getTypeID()).get_default_policyid();
            }

            // For -3 the id comes from the session item itself.
            if (policyid == -3) {

                policyid_index = item.getID();
            }
            // Rule values are read only for a positive id, and they are read before
            // updatePolicyItem runs. Ids that stay 0 or negative leave rule_value_work and
            // rule_value_leisure as empty strings.
            if (policyid_index > 0) {

                selected_policy_id_str = Integer.toString(policyid_index);
                Get_Rulevalue_Info get_rulevalue_info = new Get_Rulevalue_Info(selected_policy_id_str);
                rule_value_work_hashmap = get_rulevalue_info.get_rule_value_work_hashmap();
                rule_value_leisure_hashmap = get_rulevalue_info.get_rule_value_leisure_hashmap();
                
                rule_value_work = (String) rule_value_work_hashmap.get(selected_policy_id_str);
                rule_value_leisure = (String) rule_value_leisure_hashmap.get(selected_policy_id_str);                
                System.out.println("+++++updatehttpsdecryptsectionpolicy:policyid_index=" + policyid_index);
                System.out.println("+++++updatehttpsdecryptsectionpolicy:rule_value_work=" + rule_value_work);
                System.out.println("+++++updatehttpsdecryptsectionpolicy:rule_value_leisure=" + rule_value_leisure);
            }
            
            System.out.println("+++Send to httpsdecrypt_policy_account.jsp");
            // Saves the edited item, including its accounts unless ignoreentity was set above.
            PolicyManager.updatePolicyItem(item);

            updateAllowedList(policyid,approvedURLID);

            // A failing audit log is swallowed so that it cannot stop the save or the redirect;
            // the same pattern follows every audit call below.
            try {
                AuditTrailLogger.getInstance().log(request, "Change approved url list: " + approvedURLID + " for policy " + policyid + ".");
            } catch (Exception e) {
            }

            IWSSSession.setSession("HasPolicy", null, request);
            IWSSSession.setSession("PolicySetting", null, request);
            
            // Lists each account in the audit trail only for a real, positive id, when the account
            // list was changed, and when the item has one.
            if (policyid > 0 && !item.ignoreentity && null != item.getEntities()) {
                    Iterator itr = item.getEntities().iterator();

                    while (itr.hasNext()) {
                        PolicyEntity ent = (PolicyEntity) itr.next();

                        try {
                            AuditTrailLogger.getInstance().log(request, item.getName() + " now contains account: " + ent.toString());
                        } catch (Exception e) {
                        }
                    }
            }

            // The work value is written with time type 1 and the leisure value with 0, both under
            // policyid_index. A value that was not found in its map (null) is skipped.
            if (rule_value_work != null) {
                update_rulevalue_info = new Update_Rulevalue_Info(policyid_index, work_time, rule_value_work);
            }
            if (rule_value_leisure != null) {
                update_rulevalue_info = new Update_Rulevalue_Info(policyid_index, leisure_time, rule_value_leisure);
            }

            // This account-page URL is replaced by the list-page URL after the branches, because
            // policyop is "updatehttpsdecryptacc".
            redirecturl = new String("/httpsdecrypt_policy_account.jsp" + "?policyid=" + policyid_index);
        } else if (policyop.compareToIgnoreCase("updatehttpsdecryptexception") == 0) {
            System.out.println("updatehttpsdecryptsectionpolicy: Updating exception for existing policy" + policyid);
            // The global policy is not saved here; only its allowed list is updated.
            if (policyid != -1) { //skip global

                PolicyManager.updatePolicyItem(item);
            }
            // The allowed list is keyed by the session item's id, not by the request's policyid.
            updateAllowedList(item.getID(), approvedURLID);

            try {
                AuditTrailLogger.getInstance().log(request, "Change approved url list: " + approvedURLID + " for policy " + policyid + ".");
            } catch (Exception e) {
            }

            redirecturl = new String("/httpsdecrypt_policy_list.jsp" + "?confirm_status=" + confirm_status);;
            IWSSSession.setSession("HasPolicy", null, request);
            IWSSSession.setSession("PolicySetting", null, request);


        } else if ((policyop.compareToIgnoreCase("updatehttpsdecryptrule") == 0) || (policyop.compareToIgnoreCase("savenewurlf") == 0)) {
            HttpsDecryptSet filter = (HttpsDecryptSet) item.getRule();
            PolicyManager.updatePolicyItem(item);

            // For a new policy (-2) the id is fetched only after updatePolicyItem has saved the
            // item. That result is used as the id of the policy just saved.
            if (policyid == -2) {
                int newpolicyid = PolicyManager.getNewPolicyID();

                System.out.println("updatehttpsdecryptsectionpolicy: Adding URL ID " + approvedURLID + " for policy ID " + newpolicyid + " to allowed list");

                updateAllowedList(newpolicyid,approvedURLID);

                try {
                    AuditTrailLogger.getInstance().log(request, "Change approved url list: " + approvedURLID + " for policy " + newpolicyid + ".");
                } catch (Exception e) {
                }
            } else {                
                updateAllowedList(policyid,approvedURLID);

                try {
                    AuditTrailLogger.getInstance().log(request, "Change approved url list: " + approvedURLID + " for policy " + policyid + ".");
                } catch (Exception e) {
                }
            }

            IWSSSession.setSession("HasPolicy", null, request);
            IWSSSession.setSession("PolicySetting", null, request);

            // Only saving a brand-new policy adds the "Add" audit line; edits of an existing
            // policy log just the URL-list change.
            if (policyop.compareToIgnoreCase("savenewurlf") == 0 && policyid == -2) {
                try {
                    AuditTrailLogger.getInstance().log(request, "Add Https Decryption policy: " + item.getName());
                } catch (Exception e) {
                }
            }

            if (policyop.compareToIgnoreCase("savenewurlf") == 0) {
                redirecturl = new String("/httpsdecrypt_policy_list.jsp" + "?confirm_status=" + confirm_status);
            } else {
                redirecturl = new String("/httpsdecrypt_policy_list.jsp" + "?confirm_status=" + confirm_status);
            }

        } else {
            // Any other policyop changes nothing and redirects without a confirm_status parameter.
            redirecturl = new String("/httpsdecrypt_policy_list.jsp");
            System.out.println("Not implemented yet");
        }

        // Overrides the account-page URL set in the account branch, so every path except the
        // unknown-op one lands on the list page with confirm_status=1.
        if (policyop.compareToIgnoreCase("updatehttpsdecryptacc") == 0) {
            redirecturl = new String("/httpsdecrypt_policy_list.jsp" + "?confirm_status=" + confirm_status);
        }

        response.sendRedirect(redirecturl);



    }

    /**
     * Binds one approved-URL list to a policy. A null or empty approvedURLID is a no-op, so forms
     * that send no list selection leave the existing binding in place.
     */
    private void updateAllowedList(int policyid,String approvedURLID) throws ClassNotFoundException, IOException, SQLException {

        if (approvedURLID == null) {
            return;
        }


        if (approvedURLID.length() > 0) {
            System.out.println("updatehttpsdecryptsectionpolicy:approvedURLID=" + approvedURLID);
            System.out.println("Updating allowed HTTPS Decrypt URL list");


            // -1 stands for the global policy; resolve it to the default policy id
            if (policyid == -1) {

                // A fresh HttpsDecryptSet is built only to get the type id used to find the
                // default policy.
                HttpsDecryptSet globalrule = new HttpsDecryptSet();
                int typeid = globalrule.getTypeID();
                Get_Default_Policyid_Info get_default_policyid_info = new Get_Default_Policyid_Info(typeid);
                policyid = get_default_policyid_info.get_default_policyid();
            }



            // A non-numeric list id throws NumberFormatException here, after processRequest may
            // already have saved the policy item.
            int urlListID = new Integer(approvedURLID).intValue();
            AllowedList.SetPolicyList(policyid, urlListID, 1);

        }

    }

    // doGet
    protected void doGet(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, java.io.IOException {
        // Every checked exception from processRequest, including SQL and XML parser errors,
        // reaches the container as a ServletException with the cause attached.
        try {
            processRequest(request, response);
        } catch (java.lang.ClassNotFoundException ex) {
            throw new ServletException(ex);
        } catch (Exception ex) {
            throw new ServletException(ex);
        }
    }

    // doPost
    protected void doPost(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, java.io.IOException {
        try {
            processRequest(request, response);
        } catch (java.lang.ClassNotFoundException ex) {
            throw new ServletException(ex);
        } catch (Exception ex) {
            throw new ServletException(ex);
        }
    }

    public String getServletInfo() {
        return "Short description";
    }
}
