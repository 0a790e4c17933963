/*
 * Handles edits to Applet/ActiveX policies. processRequest checks the login and loads the policy
 * setting from the session. It picks a redirect page from policyop, then applies the change in one
 * of three ways depending on policyid: -1 for the global policy, -2 for a new policy, or any other
 * value for an existing policy. Each path that writes a change clears the "HasPolicy" and
 * "PolicySetting" session entries before the redirect. doGet and doPost both delegate to
 * processRequest and rethrow any failure as a ServletException.
 */
package com.minezo.iwss.gui.servlet;

import com.minezo.iwss.gui.AuditTrailLogger;
import com.minezo.iwss.gui.Get_Default_Policyid_Info;
import com.minezo.iwss.gui.Get_Default_Policyid_Note_Created_Last_Modified_Date_Info;
import com.minezo.iwss.gui.IWSSSession;
import com.minezo.iwss.gui.MMCConfigUtil;
import com.minezo.iwss.gui.Validation;
import com.minezo.iwss.policy.AllowedList;
import com.minezo.iwss.policy.JdbcHelper;
import com.minezo.iwss.policy.MMCRule;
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

public class updatemmcpolicy extends HttpServlet
{
	public void init(ServletConfig config) throws ServletException
    {
        super.init(config);
    }

    public void destroy()
    {
    }

    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException, ClassNotFoundException, SQLException,ParserConfigurationException,SAXException
    {
    	 // The confirm status is fixed at "1" and only ever travels to the list page as a query
    	 // parameter.
    	 String confirm_status = "1";
    	 String policy_mmc_list_confirm = "";
        // Any result other than 1 sends the user to the logon page, and the method stops before
        // any parameter is read.
        if(Validation.CheckUser(request, response) != 1)
        {
            response.sendRedirect("/logon.jsp?mmc_policy");
            return;
        }
        
        String policyop = request.getParameter("policyop");  
        String notes=request.getParameter("notes");  
        System.out.println("updatemmcpolicy:notes="+notes);
        
        String approvedURLID = request.getParameter("approvedurlselect");
        System.out.println("updatemmcpolicy:approvedURLID="+approvedURLID);

        MMCConfigUtil.RedirURL redirecturl = (new MMCConfigUtil.RedirURL());
        // A missing or non-numeric policyid makes parseInt throw, and doGet/doPost turn that into
        // a ServletException; -1 selects the global policy, -2 a new policy, and any other value
        // an existing policy id.
        int policyid = Integer.parseInt( request.getParameter("policyid") );
        //get template id
        String template_id_str = request.getParameter("template_id");
        int template_id = 0;
        // A missing or empty template_id leaves the value at 0, which is still added to the
        // redirect below.
        if(template_id_str != null && template_id_str.length()!=0)
        {
        	template_id = new Integer(template_id_str);
        }
        PolicySetting psetting;
        // The global policy is looked up without an id; every other value, including -2, is passed
        // to the id-taking overload.
        if (policyid == -1)
            psetting = UIPolicy.getSessionPolicy(request, new MMCRule());
        else 
            psetting = UIPolicy.getSessionPolicy(request, new MMCRule(), policyid);
        PolicyItem item = psetting.getItem();
        // The rule returned here is discarded; the global branch reads the rule again through
        // item.getRule().
        psetting.getRule();
        
        //set target page to redirect
        if("updatemmcacc".equalsIgnoreCase(policyop))
        {
            redirecturl.setRTargetPage("mmc_policy_account.jsp");
        } 
        else if("updatemmcjava".equalsIgnoreCase(policyop))
        {
            redirecturl.setRTargetPage("mmc_policy_java.jsp");
        }
        else if("updatemmclist".equalsIgnoreCase(policyop))
        {
        	policy_mmc_list_confirm = "mmc_policy_list.jsp?confirm_status=" + confirm_status;
            redirecturl.setRTargetPage(policy_mmc_list_confirm);
        }        
        else if("updatemmcactivex".equalsIgnoreCase(policyop))
        {
            redirecturl.setRTargetPage("mmc_policy_activex.jsp");
        }
        else if("updatemmcallowedlist".equalsIgnoreCase(policyop))
        {
            redirecturl.setRTargetPage("mmc_policy_allowedlist.jsp");
        }
        else if("updatemmcexception".equalsIgnoreCase(policyop))
        {
            redirecturl.setRTargetPage("mmc_policy_exception.jsp");
            redirecturl.addParam(request, "exceptionname", "type");
        }
        else if("updatemmchostlist".equalsIgnoreCase(policyop))
        {
            redirecturl.setRTargetPage("mmc_policy_hosts.jsp");
            redirecturl.addParam(request, "hosttypename", "type");
        }
        else if("savenewmmc".equalsIgnoreCase(policyop))
        {
            // No target page is set for this operation here; only the new-policy branch below sets
            // one, when policyid is -2.
            System.out.println("---> savenewmmc with policyid " + policyid);
        }        
        else
        {
            // Any unrecognised operation falls back to the policy list page and is logged.
            redirecturl.setRTargetPage("mmc_policy_list.jsp");
            System.out.println("Unknown operation: " + policyop);
        }
        // Both parameters are added for every operation, but the savenewmmc path below replaces
        // redirecturl, which discards them.
        redirecturl.addParam("policyid", ""+policyid);
        redirecturl.addParam("template_id", ""+template_id);
        
        
        //update policy
        if (policyid == -1)     //global policy
        {
            // The global rule is stored through setGlobalRules, and its type id is then used to
            // find the default policy id that holds the notes and the approved URL list.
            MMCRule globalrule = (MMCRule)item.getRule();
            PolicyManager.setGlobalRules(globalrule); 
            int typeid = globalrule.getTypeID();
            Get_Default_Policyid_Info get_default_policyid_info = new Get_Default_Policyid_Info(typeid);
            int default_policid =get_default_policyid_info.get_default_policyid();
            System.out.println("updatemmcpolicy:default_policid="+default_policid);
            // Notes are written only when the parameter is sent at all, so an empty string still
            // overwrites the stored note; the text is first converted from 8859 and then has its
            // Unicode escapes undone.
            if(notes != null){
            	Get_Default_Policyid_Note_Created_Last_Modified_Date_Info get_default_policyid_note_info =new Get_Default_Policyid_Note_Created_Last_Modified_Date_Info(typeid);
                String policy_name = get_default_policyid_note_info.get_policy_name();
                JdbcHelper.update("ModifyPolicy",Integer.valueOf(default_policid),policy_name,JdbcHelper.unescapeUnicode(JdbcHelper.Convert8859String(notes)),"1");
            }
            // A null or empty approvedurlselect leaves the allowed list unchanged, because
            // updateAllowedList returns without acting.
            updateAllowedList(default_policid, approvedURLID);
            AuditTrailLogger.getInstance().log(request, "Change approved url list: " + approvedURLID + " for Applet/ActiveX Security Global Policy ."); 
            // Clearing these session entries makes the next page load the saved policy again
            // instead of the cached setting.
            IWSSSession.setSession("HasPolicy", null, request);
            IWSSSession.setSession("PolicySetting", null, request);
        }
        else if(policyid == -2)     //new policy
        {
            // For a new policy, every operation other than savenewmmc saves nothing and only
            // redirects.
            if("savenewmmc".equalsIgnoreCase(policyop))
            {
            	// A fresh RedirURL is used so that only the list page with confirm_status remains;
            	// the earlier target page and parameters are dropped.
            	redirecturl = (new MMCConfigUtil.RedirURL()); //reset target page of redirecturl
            	policy_mmc_list_confirm = "mmc_policy_list.jsp?confirm_status=" + confirm_status;
                redirecturl.setRTargetPage(policy_mmc_list_confirm);
                //save new mmc policy                
                PolicyManager.updatePolicyItem(item);
                System.out.println("updatemmcpolicy:update allowed list for policy " + PolicyManager.getNewPolicyID() + " and URL List " + item.GetURLExceptionListID());
                updateAllowedList( PolicyManager.getNewPolicyID(), item.GetURLExceptionListID() );
                IWSSSession.setSession("HasPolicy", null, request);
                IWSSSession.setSession("PolicySetting", null, request);
                // Audit logging failures are swallowed so that they cannot stop the save from
                // reaching the redirect.
                try {                            
                    AuditTrailLogger.getInstance().log(request, "Add JAVA scan policy: " + item.getName());
                    AuditTrailLogger.getInstance().log(request, "Change approved url list: " + item.GetURLExceptionListID() + " for " + item.getID() + ".");                            
                } catch (Exception e) {} 
                //set current policy id
                policyid = PolicyManager.getNewPolicyID();
            }// if savenewmmc 
        }
        else
        {
            // Sending "no" sets ignoreentity, which is passed to updatePolicyItem and also skips
            // the account audit loop below.
            String isaccchanged = request.getParameter("isaccchanged");
            if ( null != isaccchanged  && "no".equalsIgnoreCase( isaccchanged ) )
                item.ignoreentity = true;
            
            PolicyManager.updatePolicyItem(item);
            updateAllowedList( item.getID(), approvedURLID );
            AuditTrailLogger.getInstance().log(request, "Change approved url list: " + approvedURLID + " for " + item.getID() + ".");                     
            IWSSSession.setSession("HasPolicy", null, request);
            IWSSSession.setSession("PolicySetting", null, request);
            
            //modify account
            if(!item.ignoreentity && null != item.getEntities()
                    && "updatemmcacc".equalsIgnoreCase(policyop))
            {
                java.util.Iterator itr = item.getEntities().iterator();
                while (itr.hasNext())        
                {
                    PolicyEntity ent = (PolicyEntity)itr.next();      
                    try {                            
                        AuditTrailLogger.getInstance().log(request, item.getName() + " now contains account: " + ent.toString());                            
                    } catch (Exception e) {} 
                }
            }
        }
        
        // Every path except the failed login check ends in this single redirect.
        response.sendRedirect(redirecturl.toString());
    }
    
    /**
     * Links a policy to an approved URL list: a null or empty id does nothing, and any other id is
     * parsed as an int (a non-numeric value throws NumberFormatException) and passed to
     * SetPolicyList with a fixed third argument of 1.
     */
    private void updateAllowedList(int policyid, String approvedURLID) throws ClassNotFoundException, IOException, SQLException
    {
    	if(approvedURLID == null)
    		return;
    	if (approvedURLID.length() > 0)
        {
        	System.out.println("updatemmcpolicy:approvedURLID="+approvedURLID);
            int urlListID = new Integer(approvedURLID);
            System.out.println("updatemmcpolicy:update allowed URL list, policyid " + policyid + " urlListID "+urlListID); 
        	AllowedList.SetPolicyList(policyid,urlListID,1);
        }
    }

    // <editor-fold defaultstate="collapsed" desc="HttpServlet methods. Click on the + sign on the left to edit the code.">
    /**
     * Handles the HTTP <code>GET</code> method.
     * @param request servlet request
     * @param response servlet response
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        // Both catch blocks wrap the exception the same way, and catching Exception means
        // IOException and runtime errors are also rethrown as ServletException.
        try
        {
            processRequest(request, response);
        } catch (ClassNotFoundException e)
        {
            throw new ServletException(e);
        }catch (Exception e)
        {
            throw new ServletException(e);
        }
    }

    /** 
     * Handles the HTTP <code>POST</code> method.
     * @param request servlet request
     * @param response servlet response
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        try
        {
            // Identical to doGet, so GET and POST requests are handled the same way.
            processRequest(request, response);
        } catch (ClassNotFoundException e)
        {
            throw new ServletException(e);
        }catch (Exception e)
        {
            throw new ServletException(e);
        }
    }

    /** 
     * Returns a short description of the servlet.
     */
    public String getServletInfo()
    {
        return "Short description";
    }
    // </editor-fold>
}
