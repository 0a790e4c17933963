/*
 * Saves DLP policy edits and redirects the browser. processRequest checks the login and loads the
 * PolicySetting kept in the session for the posted policyid. It then branches on policyop to save
 * the global rule and its notes, the account list, the exception lists, or a rule, writing
 * approved URL and file list IDs through updateAllowedList and recording audit entries. Each
 * saving branch sets the "HasPolicy" and "PolicySetting" session keys to null after its writes.
 * doGet and doPost both run processRequest and wrap any exception in a ServletException.
 */
package com.minezo.iwss.gui.servlet;

import com.minezo.iwss.gui.AuditTrailLogger;
import com.minezo.iwss.gui.Get_Default_Policyid_Info;
import com.minezo.iwss.gui.Get_Default_Policyid_Note_Created_Last_Modified_Date_Info;
import com.minezo.iwss.gui.Get_Rulevalue_Info;
import com.minezo.iwss.gui.IWSSSession;
import com.minezo.iwss.gui.Update_Rulevalue_Info;
import com.minezo.iwss.gui.Validation;
import com.minezo.iwss.policy.AllowedList;
import com.minezo.iwss.policy.DLPScanRule;
import com.minezo.iwss.policy.JdbcHelper;
import com.minezo.iwss.policy.PolicyEntity;
import com.minezo.iwss.policy.PolicyItem;
import com.minezo.iwss.policy.PolicyManager;
import com.minezo.iwss.policy.PolicySetting;
import com.minezo.iwss.policy.UIPolicy;

import java.io.IOException;
import java.net.URLEncoder;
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
 * Holds no fields, so every value a request uses lives in processRequest's locals and nothing
 * carries over between requests.
 */
public class updatedlppolicy extends HttpServlet {
        
    @Override
    public void init(ServletConfig config) throws ServletException {
        
        super.init(config);
    }

    public void destroy()
    {
    }    
    /**
     * The PolicySetting must be loaded before the branch, because every branch reads or saves its
     * PolicyItem. Each branch picks a redirect URL, and two checks after the branch may replace
     * it. The single sendRedirect at the end sends the result, so an exception thrown before that
     * point means no redirect at all.
     */
    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException, ClassNotFoundException, SQLException, ParserConfigurationException, SAXException 
    {
        String nothing = "";
        String rule_value_work = nothing;
        String rule_value_leisure = nothing;
       
        String selected_policy_id_str = null;
        HashMap rule_value_work_hashmap = new HashMap(); 
        HashMap rule_value_leisure_hashmap = new HashMap(); 

        Update_Rulevalue_Info update_rulevalue_info=null;
                       
        // Any result other than 1 sends the browser to the logon page and returns before a
        // parameter is read or anything is saved.
        if (Validation.CheckUser(request, response) != 1) {
            response.sendRedirect("/logon.jsp");            
            return;
        }
        
        // A null policyop throws NullPointerException at the first compareToIgnoreCase. doGet and
        // doPost rethrow it as a ServletException, so the client gets no redirect.
        String policyop = request.getParameter("policyop");
        String notes = request.getParameter("notes");
        String approvedURLID = request.getParameter("approvedurlselect");
        String approvedFileID = request.getParameter("approvedfileselect");
        String redirecturl="";
        String confirm_status="1";
        // -1: global policy, -2: new policy, -3: newly added rule
        int policyid = (new Integer(request.getParameter("policyid")));
        // A missing or non-numeric policyid has already thrown NumberFormatException in the parse
        // above. That exception is rethrown the same way, so no redirect is sent.
        System.out.println("updatedlppolicy:policyop="+policyop);
        System.out.println("updatedlppolicy:policyid="+policyid);
        
        PolicySetting psetting;
        // The FTP operation always passes policyid to getSessionPolicy, even -1, and sets the rule
        // type before the call so the session lookup is given that type.
        if (policyop.compareToIgnoreCase("ftpupdatedlprule") == 0) {
            DLPScanRule dlpscanrule = new DLPScanRule();
            // rule type used for FTP put scanning
            dlpscanrule.setTypeID(11);
            psetting = UIPolicy.getSessionPolicy(request, dlpscanrule, policyid);
        } else {
            // Only the global policy uses the overload without an ID.
            if (policyid == -1) {
                psetting = UIPolicy.getSessionPolicy(request, new DLPScanRule());
            } else {
                psetting = UIPolicy.getSessionPolicy(request, new DLPScanRule(), policyid);
            }
        }
        
        PolicyItem item = psetting.getItem();
        
        // Only updatedlprule reaches this global branch for -1; ftpupdatedlprule with -1 falls
        // through to the rule branch further down.
        if (policyid == -1 && policyop.compareToIgnoreCase("updatedlprule") == 0) {
            DLPScanRule globalrule = (DLPScanRule) item.getRule();
            PolicyManager.setGlobalRules(globalrule);
            int typeid = globalrule.getTypeID();
            
            // A missing notes parameter skips the database write, but an empty string is still
            // written through ModifyPolicy. The notes pass through JdbcHelper.Convert8859String
            // and then unescapeUnicode. They are saved under the default policy ID for the rule's
            // type, with the name read from
            // Get_Default_Policyid_Note_Created_Last_Modified_Date_Info.
            if (notes != null) {
                System.out.println("updatedlppolicy:typeid="+typeid);
                Get_Default_Policyid_Info get_default_policyid_info = new Get_Default_Policyid_Info(typeid);
                Get_Default_Policyid_Note_Created_Last_Modified_Date_Info get_default_policyid_note_info = new Get_Default_Policyid_Note_Created_Last_Modified_Date_Info(typeid);
                String policy_name = get_default_policyid_note_info.get_policy_name();
                int default_policid = get_default_policyid_info.get_default_policyid();
                System.out.println("updatedlppolicy:default_policid="+default_policid);
                JdbcHelper.update("ModifyPolicy", new Object[] {Integer.valueOf(default_policid), policy_name, JdbcHelper.unescapeUnicode(JdbcHelper.Convert8859String(notes)), "1"});
            }
            
            redirecturl = new String("/dlp_policy_list.jsp?confirm_status=" + confirm_status);
            IWSSSession.setSession("HasPolicy", null, request);
            IWSSSession.setSession("PolicySetting", null, request);
        } else if (policyop.compareToIgnoreCase("updatedlpacc") == 0) {
            // A case-insensitive "no" marks the item so its entity list is ignored, which also
            // turns off the per-account audit entries further down.
            if (request.getParameter("Isaccchanged") != null && request.getParameter("Isaccchanged").compareToIgnoreCase("no") == 0) {
                item.ignoreentity = true;
            }

            DLPScanRule globalrule = (DLPScanRule) item.getRule();
            int policyid_index = policyid;
            // 1: work time, 0: leisure time
            int work_time = 1;
            int leisure_time = 0;
            
            // For the global policy, the lookup key and the redirect id become the default policy's
            // ID, resolved through Get_Default_Policyid_Info as in the exception branch.
            if (policyid == -1) {
                DLPScanRule globalrule1 = (DLPScanRule) item.getRule();
                PolicyManager.setGlobalRules(globalrule1);
                policyid_index = new Get_Default_Policyid_Info(globalrule.getTypeID()).get_default_policyid();
            }
            
            // For a newly added rule, the sentinel -3 is replaced by the item's own ID for the
            // lookup and the redirect.
            if (policyid == -3) {
                policyid_index = item.getID();
            }
            
            // Rule values are looked up only for a positive ID. For -2 the index stays -2,
            // rule_value_work keeps its initial empty string, and Update_Rulevalue_Info is still
            // built with (-2, 1, ""). For a positive ID missing from the map, the value becomes
            // null and that step is skipped.
            if (policyid_index > 0) {
                selected_policy_id_str = Integer.toString(policyid_index);
                Get_Rulevalue_Info get_rulevalue_info = new Get_Rulevalue_Info(selected_policy_id_str);
                rule_value_work_hashmap = get_rulevalue_info.get_rule_value_work_hashmap();
                rule_value_work = (String) rule_value_work_hashmap.get(selected_policy_id_str);
                System.out.println("+++++updatedlppolicy:policyid_index="+policyid_index);
                System.out.println("+++++updatedlppolicy:rule_value_work="+rule_value_work);
            }
                
            System.out.println("+++Send to dlp_policy_account.jsp");
            
            // The item is saved before the approved URL list is written and before any audit entry
            // is logged.
            PolicyManager.updatePolicyItem(item);
            
            // Only the approved URL list (type 1) is written here; this operation does not read
            // the posted file list.
            updateAllowedList(item.getID(), approvedURLID, 1);
            
            try {
                AuditTrailLogger.getInstance().log(request, "Change approved url list: " + approvedURLID + " for policy " + policyid + ".");
            } catch (Exception e) {
            }
            
            IWSSSession.setSession("HasPolicy", null, request);
            IWSSSession.setSession("PolicySetting", null, request);                        

            // Account audit entries are written only for an existing policy (positive ID) whose
            // entity list was not ignored and is not null. Each entity gets its own entry, and a
            // logging failure is swallowed so the next entry is still attempted.
            if (policyid > 0 && item.ignoreentity == false && null != item.getEntities()) {
                Iterator itr = item.getEntities().iterator();
                
                while (itr.hasNext()) {
                    PolicyEntity ent = (PolicyEntity) itr.next();                    
                    
                    try {
                        AuditTrailLogger.getInstance().log(request, item.getName() + " now contains account: " + ent.toString());
                    } catch (Exception e) {}
                }
            }
            
            if (rule_value_work != null) {
                update_rulevalue_info = new Update_Rulevalue_Info(policyid_index, work_time, rule_value_work);
            }
     
            // The check after the branches replaces this with the policy list page, so this URL is
            // not what the browser receives.
            redirecturl = new String("/dlp_policy_account.jsp?policyid=" + policyid_index);
        } else if (policyop.compareToIgnoreCase("updatedlpexception") == 0) {
            System.out.println("updatedlppolicy: Updating exception for existing policy" + policyid);
            
            // For the global policy, the item takes the default policy ID for its rule type before
            // it is saved, so the save and both list writes target that ID.
            if (policyid == -1) {
                DLPScanRule globalrule1 = (DLPScanRule) item.getRule();
                PolicyManager.setGlobalRules(globalrule1);
                int typeid = globalrule1.getTypeID();
                Get_Default_Policyid_Info get_default_policyid_info = new Get_Default_Policyid_Info(typeid);
                int default_policid = get_default_policyid_info.get_default_policyid();
                item.setID(default_policid);
                PolicyManager.updatePolicyItem(item);
                updateAllowedList(default_policid, approvedURLID, 1);
                updateAllowedList(default_policid, approvedFileID, 2);
            } else {
                PolicyManager.updatePolicyItem(item);
                updateAllowedList(item.getID(), approvedURLID, 1);
                updateAllowedList(item.getID(), approvedFileID, 2);
            }

            try {
                AuditTrailLogger.getInstance().log(request, "Change approved url list: " + approvedURLID + " for policy " + policyid + ".");
            } catch (Exception e) {
            }

            redirecturl = new String("/dlp_policy_list.jsp?confirm_status=" + confirm_status);
            IWSSSession.setSession("HasPolicy", null, request);
            IWSSSession.setSession("PolicySetting", null, request);
        } else if (policyop.compareToIgnoreCase("updatedlprule") == 0 || 
                    policyop.compareToIgnoreCase("ftpupdatedlprule") == 0 ||
                    policyop.compareToIgnoreCase("savenewrule") == 0) {
            // Reached by updatedlprule for any ID other than -1, by every ftpupdatedlprule, and by
            // savenewrule.
            PolicyManager.updatePolicyItem(item);
            
            if (policyid == -2) {
                // The new ID is requested only after updatePolicyItem has run, and both the URL
                // list and the file list are written under it.
                int newpolicyid = PolicyManager.getNewPolicyID();
                System.out.println("updatedlppolicy: Adding URL ID " + approvedURLID + " for policy ID " + newpolicyid + " to allowed list");
                updateAllowedList(newpolicyid, approvedURLID, 1);
                updateAllowedList(newpolicyid, approvedFileID, 2);
                
                try {
                    AuditTrailLogger.getInstance().log(request, "Change approved url list: " + approvedURLID + " for policy " + newpolicyid + ".");
                } catch (Exception e) {
                }
            } else {        
                // Existing policies get only their URL list written here. For -1, the default
                // policy ID for the rule's type is used instead of the item's ID.
                int listpolicyid = item.getID();
                if (policyid == -1) {
                    listpolicyid = new Get_Default_Policyid_Info(((DLPScanRule) item.getRule()).getTypeID()).get_default_policyid();
                }
                updateAllowedList(listpolicyid, approvedURLID, 1);
            
                try {
                    AuditTrailLogger.getInstance().log(request, "Change approved url list: " + approvedURLID + " for policy " + policyid + ".");
                } catch (Exception e) {
                }
            }
            
            IWSSSession.setSession("HasPolicy", null, request);
            IWSSSession.setSession("PolicySetting", null, request);
            
            // The add entry is logged only when savenewrule saves a new policy (-2). A new policy
            // saved through another operation gets only the URL list entry above.
            if (policyop.compareToIgnoreCase("savenewrule") == 0 && policyid == -2) {
                try {
                    AuditTrailLogger.getInstance().log(request, "Add HTTP DLP policy: " + item.getName());
                } catch (Exception e) {
                }
            }
             
            redirecturl = new String("/dlp_policy_list.jsp?confirm_status=" + confirm_status);
        } else {
            // An unknown operation saves nothing and leaves the session as it is, but still
            // redirects to the list page without confirm_status.
            redirecturl = new String("/dlp_policy_list.jsp");
            System.out.println("Not implemented yet");
        }

        if (policyop.compareToIgnoreCase("updatedlpacc") == 0) {
            redirecturl = new String("/dlp_policy_list.jsp?confirm_status=" + confirm_status);
        }
      
        // FTP rule saves return to the FTP configuration page, echoing the two posted enable flags
        // back as query values.
        if (policyop.compareToIgnoreCase("ftpupdatedlprule") == 0) {            
            redirecturl = new String("/ftp_config_dlp.jsp?policyop=updatescanaction&ftp__enabled=" + encodeQueryValue(request.getParameter("ftp__enabled")) + 
                "&dlp_ftp__enabled=" + encodeQueryValue(request.getParameter("dlp_ftp__enabled")));
        }
        
        response.sendRedirect(redirecturl);
    }
    
    /**
     * String.valueOf turns a null parameter into the text "null", so a missing flag is sent as
     * "null". UTF-8 URL encoding then escapes reserved characters, so "on off" becomes "on+off".
     */
    private static String encodeQueryValue(String value) throws IOException {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    // listType 1: approved URL list, 2: approved file list
    private void updateAllowedList(int policyid, String approvedURLID, int listType) 
            throws ClassNotFoundException, IOException, SQLException {
        
        // A null list ID, like the empty string checked below, leaves the allowed list unchanged.
        if (approvedURLID == null)
            return;
        
        if (approvedURLID.length() > 0) {
            System.out.println("updatedlppolicy:approvedURLID="+approvedURLID);
            System.out.println("Updating allowed URL list");
            
            // An ID of -1 is swapped for the default policy ID of a freshly built DLPScanRule's
            // type, not the type of the rule being edited.
            if (policyid == -1) {
                DLPScanRule globalrule = new DLPScanRule();                
                int typeid = globalrule.getTypeID();
                Get_Default_Policyid_Info get_default_policyid_info = new Get_Default_Policyid_Info(typeid);
                policyid = get_default_policyid_info.get_default_policyid();
            }
            
            // A non-numeric list ID throws NumberFormatException here. By then the calling branch
            // has already saved the policy item, and the exception ends the request with no
            // redirect.
            int urlListID = (new Integer(approvedURLID)).intValue();
            AllowedList.SetPolicyList(policyid, urlListID, listType);
        }        
    }

    /** 
    * Handles the HTTP <code>GET</code> method.
    * @param request servlet request
    * @param response servlet response
    */    
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
        // Every exception, including SQL and XML parse failures, is rethrown here as a
        // ServletException. If it happens before sendRedirect, the response carries no redirect.
        try 
        {
            processRequest(request, response);
        } 
        catch(ClassNotFoundException e) 
        {
            throw new ServletException(e);
        }
        catch (Exception e) { throw new ServletException(e); }

    }
    
    /** 
    * Handles the HTTP <code>POST</code> method.
    * @param request servlet request
    * @param response servlet response
    */    
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
        // Behaves exactly as doGet, so a GET and a POST with the same parameters save the same
        // changes.
        try 
        {
            processRequest(request, response);
        } 
        catch(ClassNotFoundException e) 
        {
            throw new ServletException(e);
        }
        catch (Exception e) { throw new ServletException(e); }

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
