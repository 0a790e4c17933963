/*
 * Saves HTTPS decryption policy edits and redirects the browser. processRequest checks the login,
 * loads the PolicySetting kept in the session for the posted policyid, and branches on policyop to
 * save the global rule, the account list, or a rule. For rule saves it hands the request and
 * resolved policy ID to Update_Selected_Rulevalue_Info; for account saves it rewrites the stored
 * work and leisure rule values through Get_Rulevalue_Info and Update_Rulevalue_Info. The
 * default_policyid field is set by the global rule branch and read by the account branch for the
 * global policy. Saving branches set the "HasPolicy" and "PolicySetting" session keys to null.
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
import com.minezo.iwss.policy.HttpsDecryptSet;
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

public class updatehttpsdecryptpolicy extends HttpServlet {
    /**
     * One servlet instance serves many requests, so this value is shared across them. It starts at
     * 1 and is overwritten by each global rule update. The account branch uses it for -1, so it
     * stays 1 if no global update has run on this instance.
     */
    int default_policyid= 1;
    
    @Override
    public void init(ServletConfig config) throws ServletException {
        
        super.init(config);
    }
    
    public void destroy()
    {
    }
    
    /**
     * Each branch sets redirecturl for the single sendRedirect at the end, except the
     * unknown-operation branch, which returns first. Any exception propagates to doGet or doPost
     * before a redirect is sent.
     */
    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException, ClassNotFoundException, SQLException, ParserConfigurationException, SAXException {
        // Any result other than 1 redirects to the logon page before any parameter is read.
        if (Validation.CheckUser(request, response) != 1) {
            response.sendRedirect("/logon.jsp");
            return;
        }
        
        String nothing = "";
        String rule_value_work = nothing;
        String rule_value_leisure = nothing;
        String[] work_items    = null;
        String[] leisure_items = null;
        int length_work         = 0;
        int length_leisure      = 0;
        String output_work_ruleStr = null;
        String output_leisure_ruleStr = null;
        String selected_policy_id_str = null;
        int max_policyid=  0;
        int policyid_global=  0;
        
        HashMap rule_value_work_hashmap = new HashMap();
        HashMap rule_value_leisure_hashmap = new HashMap();
        
        Update_Rulevalue_Info update_rulevalue_info=null;
        
        // A null policyop throws at the first compareToIgnoreCase, and a missing or non-numeric
        // policyid throws at the parse below. doGet and doPost rethrow both as ServletException,
        // so no redirect is sent.
        String policyop = request.getParameter("policyop");
        System.out.println("+++++updatehttpsdecryptpolicy:policyop=" + policyop);
        String redirecturl="";
        
        // -1: global policy, -2: new policy, -3: newly added rule
        int policyid = (new Integer(request.getParameter("policyid"))).intValue();
        PolicySetting psetting;
        
        // Only the global policy uses the overload without an ID.
        if (policyid == -1) {
            psetting = UIPolicy.getSessionPolicy(request, new HttpsDecryptSet());
        } else {
            psetting = UIPolicy.getSessionPolicy(request, new HttpsDecryptSet(), policyid);
        }
        
        PolicyItem item = psetting.getItem();
        psetting.getRule();
        
        // Only updatehttpsdecryptrule with -1 takes this branch; savenewurlf with -1 goes to the
        // rule branch below.
        if (policyid == -1 && policyop.compareToIgnoreCase("updatehttpsdecryptrule") == 0) {
            HttpsDecryptSet globalrule = (HttpsDecryptSet) item.getRule();
            PolicyManager.setGlobalRules(globalrule);
            
            int typeid = globalrule.getTypeID();
            // Get default policy id
            System.out.println("updatehttpsdecryptpolicy:typeid="+typeid);
            Get_Default_Policyid_Info get_default_policyid_info = new Get_Default_Policyid_Info(typeid);
            default_policyid = get_default_policyid_info.get_default_policyid();
            
            // A default ID of 0 is treated as 1: if the lookup returns 0, default_policyid becomes
            // 1 and the selected ID string is "1".
            if (default_policyid==0) {
                default_policyid = 1;
            }
            
            policyid_global=default_policyid;
            
            System.out.println("updatehttpsdecryptpolicy:policyid_global="+policyid_global);
            // Update the global policy
            selected_policy_id_str = Integer.toString(policyid_global);
            
            // The global policy is passed to Update_Selected_Rulevalue_Info under the fixed name
            // "Global Policy", and the redirect keeps policyid=-1 in its URL.
            Update_Selected_Rulevalue_Info update_selected_rulevalue_info = new Update_Selected_Rulevalue_Info(selected_policy_id_str, request,
                            "Global Policy");
            
            redirecturl = new String("/httpsdecrypt_policy_rule.jsp?policyid=" + policyid);
            IWSSSession.setSession("HasPolicy", null, request);
            IWSSSession.setSession("PolicySetting", null, request);
            
        } else if (policyop.compareToIgnoreCase("updatehttpsdecryptacc") == 0) {
            // Only a case-insensitive "no" sets ignoreentity, which also turns off the per-account
            // audit entries below.
            if (request.getParameter("Isaccchanged") != null)
                if (request.getParameter("Isaccchanged").compareToIgnoreCase("no") == 0) {
                item.ignoreentity = true;
                }
            
            HttpsDecryptSet globalrule = (HttpsDecryptSet) item.getRule();
            int policyid_index = policyid;
            // 1: work time, 0: leisure time
            int work_time = 1;
            int leisure_time = 0;
            
            // The global policy uses the default_policyid field, so its value depends on earlier
            // requests to this instance rather than on this one.
            if (policyid == -1) {
                policyid_index = default_policyid;
            }
            
            if (policyid == -3) {
                policyid_index = item.getID();
            }
            
            // Both values are looked up only for a positive ID. For -2 both keep their initial
            // empty string, and both Update_Rulevalue_Info calls still run with "". For a positive
            // ID missing from a map, that value becomes null and its update is skipped.
            if (policyid_index>0) {
                selected_policy_id_str = Integer.toString(policyid_index);
                Get_Rulevalue_Info get_rulevalue_info =new Get_Rulevalue_Info(selected_policy_id_str);
                
                rule_value_work_hashmap = get_rulevalue_info.get_rule_value_work_hashmap();
                rule_value_leisure_hashmap = get_rulevalue_info.get_rule_value_leisure_hashmap();
                rule_value_work = (String) rule_value_work_hashmap.get(selected_policy_id_str);
                rule_value_leisure = (String) rule_value_leisure_hashmap.get(selected_policy_id_str);
                
                System.out.println("+++++updatehttpsdecryptpolicy:policyid_index="+policyid_index);
                System.out.println("+++++updatehttpsdecryptpolicy:rule_value_work="+rule_value_work);
                System.out.println("+++++updatehttpsdecryptpolicy:rule_value_leisure="+rule_value_leisure);
            }
            
            System.out.println("+++Send to httpsdecrypt_policy_account.jsp");
            
            // The item is saved before the session keys are reset and before any account audit
            // entry.
            PolicyManager.updatePolicyItem(item);
            IWSSSession.setSession("HasPolicy", null, request);
            IWSSSession.setSession("PolicySetting", null, request);
            
            // Audit entries are written only for an existing policy whose entity list was not
            // ignored and is not null. A logging failure on one entity is swallowed so the others
            // are still logged.
            if (policyid>0 && item.ignoreentity==false && null != item.getEntities()) {
                Iterator itr = item.getEntities().iterator();
                
                while (itr.hasNext()) {
                    PolicyEntity ent = (PolicyEntity) itr.next();
                    
                    try {
                        AuditTrailLogger.getInstance().log(request, item.getName() + " now contains account: " + ent.toString());
                    } catch (Exception e) {}
                }
            }
            
            // The work-time value is rewritten with flag 1 first, then the leisure-time value with
            // flag 0.
            if (rule_value_work   !=null) {
                update_rulevalue_info = new Update_Rulevalue_Info(policyid_index, work_time , rule_value_work);
            }
            
            if (rule_value_leisure   !=null) {
                update_rulevalue_info = new Update_Rulevalue_Info(policyid_index, leisure_time , rule_value_leisure);
            }
            
            redirecturl = new String("/httpsdecrypt_policy_account.jsp?policyid=" + policyid_index);
            
        } else if (policyop.compareToIgnoreCase("updatehttpsdecryptrule") == 0 || policyop.compareToIgnoreCase("savenewurlf") == 0) {
            HttpsDecryptSet filter1 = (HttpsDecryptSet) item.getRule();
            // Reached by updatehttpsdecryptrule for any ID other than -1 and by savenewurlf. The
            // item is saved before the new policy ID is looked up below.
            PolicyManager.updatePolicyItem(item);
            IWSSSession.setSession("HasPolicy", null, request);
            IWSSSession.setSession("PolicySetting", null, request);
            
            // The add entry is logged only when savenewurlf saves a new policy (-2).
            if (policyop.compareToIgnoreCase("savenewurlf") == 0 && policyid == -2) {
                try {
                    AuditTrailLogger.getInstance().log(request, "Add Https decrypt policy: " + item.getName());
                } catch (Exception e) {}
            }
            // Get the max policy id

            if (policyid == -2) {
                // The largest policy ID is read after the save and becomes the policy ID for the
                // rule values and the redirect.
                Get_Max_Policyid_Info get_policyid_info = new Get_Max_Policyid_Info();
                max_policyid = get_policyid_info.get_max_policyid();
                System.out.println("+++max_policyid="+max_policyid);
                policyid = max_policyid;
            }

            if (policyid == -3) {
                policyid = item.getID();
            }

            selected_policy_id_str = Integer.toString(policyid);
            // A null item name falls back to the ID string, so policy 7 with no name is passed as
            // "7".
            Update_Selected_Rulevalue_Info update_selected_rulevalue_info =new Update_Selected_Rulevalue_Info(selected_policy_id_str, request,
                 (null == item.getName()) ? (selected_policy_id_str) : (item.getName()));

            // These values are read only to be printed below.
            output_work_ruleStr   = update_selected_rulevalue_info.get_output_work_ruleStr();
            output_leisure_ruleStr   = update_selected_rulevalue_info.get_output_leisure_ruleStr();
            rule_value_work = update_selected_rulevalue_info.get_rule_value_work();
            rule_value_leisure = update_selected_rulevalue_info.get_rule_value_leisure();
            length_work = update_selected_rulevalue_info.get_length_work();
            length_leisure = update_selected_rulevalue_info.get_length_leisure();
            work_items =  update_selected_rulevalue_info.get_work_items();
            leisure_items =  update_selected_rulevalue_info.get_leisure_items();
            
            System.out.println("Update to database++++++++++++++++++++++");
            // Each loop runs to the reported length, so each array must hold at least that many
            // entries, or an ArrayIndexOutOfBoundsException ends the request.
            for (int i=0  ; i<length_work; i++) {
                System.out.println("work_items="+work_items[i]);
            }
            
            for (int i=0  ; i<length_leisure; i++) {
                System.out.println("leisure_items:" + leisure_items[i]);
            }
            
            System.out.println("length_work="+length_work);
            System.out.println("length_leisure="+length_leisure);
            System.out.println("output_work_ruleStr="+output_work_ruleStr);
            System.out.println("output_leisure_ruleStr="+output_leisure_ruleStr);
            System.out.println("rule_value_work="+rule_value_work);
            System.out.println("rule_value_leisure="+rule_value_leisure);
            
            // New filters return to the list page. Updates return to the rule page for the
            // resolved ID, so a -2 or -3 request lands on a positive ID.
            if (policyop.compareToIgnoreCase("savenewurlf") == 0) {
                redirecturl = new String("/httpsdecrypt_policy_list.jsp");
            } else {
                redirecturl = new String("/httpsdecrypt_policy_rule.jsp?policyid=" + policyid);
            }
        } else {
            // Unlike the other branches, an unknown operation returns without a redirect or
            // session change, leaving the response empty.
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
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
        // Every exception is passed on to the container as a ServletException. A failure before
        // sendRedirect leaves the client with no redirect.
        try {
            processRequest(request, response);
        } catch(ClassNotFoundException e) {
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
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
        try {
            // Same as doGet, so GET and POST requests with the same parameters make the same
            // changes.
            processRequest(request, response);
        } catch(ClassNotFoundException e) {
            throw new ServletException(e);
        } catch (Exception e) {
            throw new ServletException(e);
        }
    }
    
    /** 
    * Returns a short description of the servlet.
    * @return a String containing servlet description
    */
    
    @Override
    public String getServletInfo() {
        return "Short description";
    }
}
