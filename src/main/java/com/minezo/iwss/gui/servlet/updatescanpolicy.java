/*
 * Saves an HTTP scan policy edited in the session and then sends the browser on to the next
 * configuration page. processRequest checks the logged-on user, reads policyid and policyop, picks
 * a redirect target from policyop, and then branches on policyid. For -1 it hands the rule to
 * PolicyManager.setGlobalRules and attaches lists and notes to the default policy ID for the
 * rule's type. For -2 it stores a new policy only when policyop is savenewscan, and any other
 * value updates that existing policy. Each saving path attaches approved URL and file lists
 * through updateAllowedList, writes audit entries and clears the HasPolicy and PolicySetting
 * session entries, and doGet and doPost both delegate to processRequest.
 */
package com.minezo.iwss.gui.servlet;

import com.minezo.iwss.gui.AuditTrailLogger;
import com.minezo.iwss.gui.Get_Default_Policyid_Info;
import com.minezo.iwss.gui.Get_Default_Policyid_Note_Created_Last_Modified_Date_Info;
import com.minezo.iwss.gui.IWSSSession;
import com.minezo.iwss.gui.Validation;
import com.minezo.iwss.policy.AllowedList;
import com.minezo.iwss.policy.HTTPScanRule;
import com.minezo.iwss.policy.JdbcHelper;
import com.minezo.iwss.policy.PolicyEntity;
import com.minezo.iwss.policy.PolicyItem;
import com.minezo.iwss.policy.PolicyManager;
import com.minezo.iwss.policy.PolicySetting;
import com.minezo.iwss.policy.UIPolicy;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Iterator;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class updatescanpolicy extends HttpServlet {

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    @Override
    public void destroy() {
    }

    /**
     * Processes requests for both HTTP
     * <code>GET</code> and
     * <code>POST</code> methods.
     *
     * @param request servlet request
     * @param response servlet response
     */
    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException, ClassNotFoundException,
            SQLException, ParserConfigurationException,
            SAXException {
        // CheckUser must return exactly 1; any other result sends the browser to the logon page
        // with scan_policy as the query and stops before any parameter is read.
        if (Validation.CheckUser(request, response) != 1) {
            response.sendRedirect("/logon.jsp?scan_policy");
            return;
        }

        String policyop = request.getParameter("policyop");
        String approvedURLID = request.getParameter("approvedurlselect");
        String approvedFileID = request.getParameter("approvedfileselect");

        String notes = request.getParameter("notes");
        System.out.println("updatescanpolicy:notes=" + notes);
        System.out.println("updatescanpolicy:policyop=" + policyop);

        String redirecturl = "";
        String confirm_status = "1";

        // policyid is required: a missing or non-numeric value makes new Integer throw
        // NumberFormatException, which doGet and doPost rewrap as ServletException. -1 selects the
        // global policy, -2 a new policy, and any other value an existing one.
        int policyid = new Integer(request.getParameter("policyid")).intValue();
        System.out.println("updatescanpolicy:policyid=" + policyid);
        String policy_id_str = "policyid=" + policyid;
        String template_id_str = request.getParameter("template_id");
        int template_id = 0;
        if (template_id_str != null && template_id_str.length() != 0) {
            template_id = new Integer(template_id_str).intValue();
        }
        template_id_str = "template_id=" + template_id;
        // param_str carries both IDs to the detail pages; with policyid 7 and no template_id
        // parameter it becomes policyid=7&template_id=0, because a null or empty template_id
        // leaves template_id at 0.
        String param_str = policy_id_str + "&" + template_id_str;

        //handle special case: account update
        if (policyop.compareToIgnoreCase("prevupdatescanacc") == 0) {
            // prevupdatescanacc returns here, before the session policy is loaded, so it only
            // navigates to the account page and saves nothing.
            redirecturl = new String("/scan_policy_account.jsp?policyid=" + policyid);
            response.sendRedirect(redirecturl);
            return;
        }

        PolicySetting psetting;
        // The global case uses the overload without an ID; both calls take a fresh HTTPScanRule,
        // and the item taken from the result is what the branches below save.
        if (policyid == -1) {
            psetting = UIPolicy.getSessionPolicy(request, new HTTPScanRule());
        } else {

            psetting = UIPolicy.getSessionPolicy(request, new HTTPScanRule(), policyid);
        }
        PolicyItem item = psetting.getItem();

        psetting.getRule();

        //redirect to different pages
        if (policyop.compareToIgnoreCase("updatescanacc") == 0) {
            // This chain only picks the destination; whether anything is saved depends on
            // policyid, not on the page chosen. An unmatched policyop leaves redirecturl empty,
            // which is the case for savenewscan until the new-policy branch sets it to the list
            // page.
            redirecturl = new String("/scan_policy_account.jsp?policyid=" + policyid);
        } else if (policyop.compareToIgnoreCase("updatepolicylist") == 0) {
            redirecturl = new String("/scan_policy_list.jsp?confirm_status=" + confirm_status);
        } else if (policyop.compareToIgnoreCase("updatewrsrule") == 0) {
            redirecturl = new String("/scan_policy_wrs_rule.jsp?" + param_str);
        } else if (policyop.compareToIgnoreCase("updatescanrule") == 0) {
            redirecturl = new String("/scan_policy_rule.jsp?" + param_str);
        } else if (policyop.compareToIgnoreCase("updatescanaction") == 0) {
            redirecturl = new String("/scan_policy_action.jsp?" + param_str);
        } else if (policyop.compareToIgnoreCase("updatescanexception") == 0) {
            redirecturl = new String("/scan_policy_exceptions.jsp?" + param_str);
        } else if (policyop.compareToIgnoreCase("updatescanext") == 0) {
            redirecturl = new String("/selfclose.jsp");
        } else if (policyop.compareToIgnoreCase("updatescanspyware") == 0) {
            redirecturl = new String("/scan_policy_spyware.jsp?" + param_str);
        } else if (policyop.compareToIgnoreCase("updatescanbot") == 0) {
            redirecturl = new String("/scan_policy_bot.jsp?" + param_str);
        } else {
            System.out.println("Not implemented yet");
        }

        if (redirecturl.length() > 0) {
            System.out.println("Redirect URL is " + redirecturl);
        }

        //Global-policy case
        if (policyid == -1) {
            //get rule
            HTTPScanRule globalrule = (HTTPScanRule) item.getRule();
            // The rule's type ID is the key for looking up both the default policy ID and, when
            // notes are sent, that policy's stored name.
            int typeid = globalrule.getTypeID();
            //load default policy id info
            Get_Default_Policyid_Info get_default_policyid_info = new Get_Default_Policyid_Info(typeid);

            //get the default_policid;
            int default_policid;
            default_policid = get_default_policyid_info.get_default_policyid();
            System.out.println("updatescanpolicy:default_policid=" + default_policid);

            PolicyManager.setGlobalRules(globalrule);

            // In the global case the approved lists from the request are attached to the default
            // policy ID, not to -1.
            updateAllowedList(default_policid, approvedURLID, approvedFileID);

            // Exceptions from audit logging are caught and ignored here and in the other branches,
            // so a logging failure never stops the save or the redirect.
            try {
                AuditTrailLogger.getInstance().log(request,
                        "Change approved url list: " + approvedURLID
                        + ", approved file name list:" + approvedFileID
                        + " for Virus Scan Global Policy.");
            } catch (Exception e) {
                //pass
            }

            // Notes are written only when the parameter is present; the stored policy name is
            // looked up and passed along with the converted notes to the ModifyPolicy update.
            if (notes != null) {
                Get_Default_Policyid_Note_Created_Last_Modified_Date_Info get_default_policyid_note_info = new Get_Default_Policyid_Note_Created_Last_Modified_Date_Info(typeid);
                String policy_name = get_default_policyid_note_info.get_policy_name();

                //update notes and policy_name
                JdbcHelper.update("ModifyPolicy", default_policid, policy_name,
                        JdbcHelper.unescapeUnicode(JdbcHelper.Convert8859String(notes)),
                        "1");
            }

            // Clearing HasPolicy and PolicySetting drops the edited copy from the session once it
            // has been saved; the new-policy and existing-policy branches do the same.
            IWSSSession.setSession("HasPolicy", null, request);
            IWSSSession.setSession("PolicySetting", null, request);

        } else if (policyid == -2) {// new HTTP scan policy
            // For a new policy, any policyop other than savenewscan saves nothing and only follows
            // the redirect chosen above.
            if (policyop.compareToIgnoreCase("savenewscan") == 0) {
                redirecturl = new String("/scan_policy_list.jsp?confirm_status=" + confirm_status);
                System.out.println("updatescanpolicy:redirecturl=" + redirecturl);
                // The item is stored first, and the allowed lists are then attached to the ID
                // returned by PolicyManager.getNewPolicyID, using the list IDs held on the item
                // rather than the request parameters.
                PolicyManager.updatePolicyItem(item);
                updateAllowedList(PolicyManager.getNewPolicyID(),
                        item.GetURLExceptionListID(),
                        item.GetFileExceptionListID());
                // policyid is reassigned from the same call only for the log line; the redirect
                // stays on the list page.
                policyid = PolicyManager.getNewPolicyID();
                System.out.println("updatescanpolicy:new policy ID is " + policyid);
                //clear saved policy for reuse
                IWSSSession.setSession("HasPolicy", null, request);
                IWSSSession.setSession("PolicySetting", null, request);

                try {
                    AuditTrailLogger.getInstance().log(request, "Add HTTP scan policy: "
                            + item.getName());

                    AuditTrailLogger.getInstance().log(request, "Change "
                            + "approved url list: "
                            + item.GetURLExceptionListID()
                            + ", approved file name list:"
                            + item.GetFileExceptionListID() + " for policy "
                            + item.getID());

                } catch (Exception e) {
                    //pass
                }

            }
        } else {

            // Isaccchanged=no, in any letter case, sets ignoreentity before the item is saved, and
            // also suppresses the per-account audit entries further down.
            if (request.getParameter("Isaccchanged") != null && (request.getParameter("Isaccchanged").compareToIgnoreCase("no") == 0)) {
                item.ignoreentity = true;
            }

            // Existing policies are saved whatever destination policyop chose, and the request's
            // list IDs are then attached to item.getID().
            PolicyManager.updatePolicyItem(item);
            //update approved URL list and file name list
            updateAllowedList(item.getID(), approvedURLID, approvedFileID);
            try {
                AuditTrailLogger.getInstance().log(request, "Change "
                        + "approved url list: "
                        + approvedURLID
                        + ", approved file name list:"
                        + approvedFileID + " for policy "
                        + item.getID());
            } catch (Exception e) {
                //pass
            }

            //clear saved policy for reuse

            IWSSSession.setSession("HasPolicy", null, request);
            IWSSSession.setSession("PolicySetting", null, request);

            // Account audit entries are written only when the accounts were not ignored, the item
            // has entities and the operation was updatescanacc; each entity produces two entries,
            // the second identical for every entity.
            if (item.ignoreentity == false && null != item.getEntities() && policyop.compareToIgnoreCase("updatescanacc") == 0) {
                for (Iterator itr = item.getEntities().iterator(); itr.hasNext();) {
                    PolicyEntity ent = (PolicyEntity) itr.next();
                    try {
                        AuditTrailLogger.getInstance().log(request, item.getName() + " now contains account: " + ent.toString());
                        AuditTrailLogger.getInstance().log(request, "Change "
                                + "approved url list: "
                                + item.GetURLExceptionListID()
                                + ", approved file name list:"
                                + item.GetFileExceptionListID() + " for policy "
                                + item.getID());
                    } catch (Exception e) {
                        //pass
                    }
                }
            }
        }
        System.out.println("Redirecting to page " + redirecturl);

        // Every path that did not return early ends with this single redirect.
        response.sendRedirect(redirecturl);
    }

    /**
     * Each list is set only when its ID string is non-empty; the URL list goes to SetPolicyList
     * with 1 and the file list with 2. For example, approvedURLID "5" and approvedFileID "" give
     * one call, SetPolicyList(policyid, 5, 1). A non-numeric file ID throws NumberFormatException
     * after the URL list was already set.
     */
    protected void updateAllowedList(int policyid, String approvedURLID, String approvedFileID) throws ClassNotFoundException, SQLException {
        //approved URL list
        if (approvedURLID != null && approvedURLID.length() > 0) {
            System.out.println("updatescanpolicy:approvedURLID=" + approvedURLID);
            System.out.println("Updating allowed URL list");
            int urlListID = new Integer(approvedURLID).intValue();
            AllowedList.SetPolicyList(policyid, urlListID, 1);
        }
        //approved File List
        if (approvedFileID != null && approvedFileID.length() > 0) {
            System.out.println("updatescanpolicy:approvedFileID=" + approvedFileID);
            System.out.println("Updating allowed file list");
            int fileListID = new Integer(approvedFileID).intValue();
            AllowedList.SetPolicyList(policyid, fileListID, 2);
        }
    }

    /**
     * Handles the HTTP
     * <code>GET</code> method.
     *
     * @param request servlet request
     * @param response servlet response
     */
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        try {
            // Every exception from processRequest, checked or runtime, leaves as a
            // ServletException; the separate ClassNotFoundException catch has the same effect as
            // the general one.
            processRequest(request, response);
        } catch (ClassNotFoundException ex) {
            throw new ServletException(ex);
        } catch (Exception e) {
            throw new ServletException(e);
        }
    }

    /**
     * Handles the HTTP
     * <code>POST</code> method.
     *
     * @param request servlet request
     * @param response servlet response
     */
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        try {
            // Same wrapping as doGet, so GET and POST behave identically.
            processRequest(request, response);
        } catch (ClassNotFoundException ex) {
            throw new ServletException(ex);
        } catch (Exception e) {
            throw new ServletException(e);
        }
    }

    /**
     * Returns a short description of the servlet.
     *
     * @return a String containing servlet description
     */
    public String getServletInfo() {
        return "Short description";
    }
}
