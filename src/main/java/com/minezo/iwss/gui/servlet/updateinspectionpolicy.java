/*
 * Saves an HTTP inspection policy edit and its approved URL list, then redirects to an inspection
 * policy page. processRequest checks the user, loads the session policy for policyid, and picks
 * one path by policyop: global rule update (only with policyid -1), account change, exception
 * change, rule update or new rule save, or a fallback that only redirects. The account, exception
 * and rule paths call updateAllowedList, which links the chosen approved URL list to a policy id
 * and resolves -1 to the default policy id. All paths except the fallback clear the HasPolicy and
 * PolicySetting session entries. Errors from GET or POST are rethrown as ServletException.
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
import com.minezo.iwss.policy.InspectionRule;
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

public class updateinspectionpolicy extends HttpServlet {
    /**
     * Initializes the servlet.
     */
    public void init( ServletConfig config )
            throws ServletException {
        super.init( config );

    }

    /**
     * Destroys the servlet.
     */
    public void destroy() {

    }

    /**
     * Handles a policy update request.
     *
     * @param request    servlet request
     * @param response   servlet response
     */
	protected void processRequest( HttpServletRequest request,
			HttpServletResponse response )
			throws ServletException, 
        	IOException, 
        	ClassNotFoundException, java.sql.SQLException, ParserConfigurationException, SAXException {

		// Rule values start as empty strings and stay that way when no lookup runs. A lookup that
		// finds no entry for the id turns them into null.
		String nothing = "";
		String rule_value_work = nothing;
		String rule_value_leisure = nothing;
		String selected_policy_id_str;
		HashMap rule_value_work_hashmap = new HashMap();
		HashMap rule_value_leisure_hashmap = new HashMap();


		Get_Rulevalue_Info get_rulevalue_info;
		Update_Rulevalue_Info update_rulevalue_info = null;

		if( Validation.CheckUser( request, response ) != 1 ){
			response.sendRedirect("/logon.jsp");
			return;
		}
			

    	String policyop=request.getParameter("policyop");
		String notes=request.getParameter("notes");
	    String approvedURLID=request.getParameter("approvedurlselect");
	    System.out.println("updateinspectionpolicy:policyop="+policyop);
	    System.out.println("updateinspectionpolicy:approvedURLID="+approvedURLID);
	    System.out.println("updateinspectionpolicy:notes="+notes);
	   
	    String redirecturl="";
		String confirm_status="1";

	    // new Integer throws NumberFormatException for a missing or non-numeric policyid, which
	    // doGet and doPost rethrow as ServletException.
	    int policyid= new Integer( request.getParameter("policyid")).intValue();
	    System.out.println("updateinspectionpolicy:policyop="+policyop);
	   	System.out.println("updateinspectionpolicy:policyid="+policyid);
	   
	    PolicySetting psetting;
	    if(policyid==-1)
	       psetting=UIPolicy.getSessionPolicy( request, 
	    			new InspectionRule());
	       else psetting=UIPolicy.getSessionPolicy( request, 
	           new InspectionRule(),policyid);

        PolicyItem item = psetting.getItem();
		
		// The global path needs both policyid -1 and updateinspectionrule. updateinspectionrule
		// with any other id falls through to the rule branch further down.
		if (policyid==(-1) && policyop.compareToIgnoreCase("updateinspectionrule")==0) {
			// Global policy indicator.
			InspectionRule globalrule=(InspectionRule) item.getRule();	    	
	    	PolicyManager.setGlobalRules(globalrule);

			//get default_policyid & notes & create date & last modified date
			int typeid = globalrule.getTypeID();
			
			//save policy_note
			if(notes != null){
				System.out.println("updateinspectionpolicy:typeid="+typeid);
				Get_Default_Policyid_Info get_default_policyid_info = new Get_Default_Policyid_Info(typeid);
				Get_Default_Policyid_Note_Created_Last_Modified_Date_Info get_default_policyid_note_info = new Get_Default_Policyid_Note_Created_Last_Modified_Date_Info(typeid);
				String policy_name = get_default_policyid_note_info.get_policy_name();
				int default_policid = get_default_policyid_info.get_default_policyid();
				System.out.println("updateinspectionpolicy:default_policid="+default_policid);				
				// Notes go to the default policy row for the inspection rule type through the
				// ModifyPolicy update. They first pass through JdbcHelper.Convert8859String and
				// unescapeUnicode.
				JdbcHelper.update("ModifyPolicy", default_policid, policy_name, JdbcHelper.unescapeUnicode(JdbcHelper.Convert8859String(notes)),"1");
			}

			redirecturl = new String("/inspection_policy_list.jsp?confirm_status="+confirm_status);
			IWSSSession.setSession( "HasPolicy", null, request );
			IWSSSession.setSession( "PolicySetting", null, request );
		} else if ( policyop.compareToIgnoreCase("updateinspectionacc")==0) {
	    	// The parameter here is named Isaccchanged, with a capital I. The value no, in any
	    	// case, marks the accounts as unchanged.
	    	if(request.getParameter("Isaccchanged")!=null&&request.getParameter("Isaccchanged").compareToIgnoreCase("no")==0)
	    		item.ignoreentity=true;

			InspectionRule globalrule=(InspectionRule) item.getRule();
			int policyid_index = policyid;
			// These flags go to Update_Rulevalue_Info: 1 for the work rule value and 0 for the
			// leisure one.
			int work_time = 1, leisure_time = 0;
		   	if(policyid == -1){
			  	InspectionRule globalrule1=(InspectionRule) item.getRule();	    	
		    	PolicyManager.setGlobalRules(globalrule1);
				//get default_policyid
				int typeid = globalrule.getTypeID();
		    	// For the global policy, the rule type id, not the default policy id, is the index
		    	// for the rule value lookup and write-back.
		    	policyid_index = typeid;
		    }
			if(policyid==-3)
				policyid_index = item.getID();						

			// With an index of 0 or below, both values stay empty strings and are still written
			// back. A missing map entry gives null, which skips that write.
			if (policyid_index>0){
				selected_policy_id_str = Integer.toString(policyid_index);				
				get_rulevalue_info = new Get_Rulevalue_Info(selected_policy_id_str);
				rule_value_work_hashmap = get_rulevalue_info.get_rule_value_work_hashmap();
				rule_value_leisure_hashmap = get_rulevalue_info.get_rule_value_leisure_hashmap();
				rule_value_work = (String)rule_value_work_hashmap.get(selected_policy_id_str);				
				rule_value_leisure = (String)rule_value_leisure_hashmap.get(selected_policy_id_str);
				System.out.println("+++++updateinspectionpolicy:policyid_index="+policyid_index);
				System.out.println("+++++updateinspectionpolicy:rule_value_work="+rule_value_work);
				System.out.println("+++++updateinspectionpolicy:rule_value_leisure="+rule_value_leisure);
			}
	    	
			System.out.println("+++Send to inspection_policy_account.jsp");
			// The item is saved after the rule values are read, and the values are written back
			// after the save. The values stored before the save are therefore restored.
			PolicyManager.updatePolicyItem( item );
			// The allowed list is keyed by item.getID(), not by policyid_index.
			updateAllowedList(item.getID(), approvedURLID);
			try
			{
				AuditTrailLogger.getInstance().log(request,"Change approved url list: "+approvedURLID+" for policy "+policyid+".");
			}
			catch(Exception e){}
		    IWSSSession.setSession( "HasPolicy", null, request );
		    IWSSSession.setSession( "PolicySetting", null, request );
		    // Accounts are logged only for a positive policyid, so -1 and -3 saves add no
		    // per-account entries.
		    if(policyid>0 && !item.ignoreentity && null !=item.getEntities()){
			Iterator itr = item.getEntities().iterator();
			while(itr.hasNext()) {
				PolicyEntity ent = (PolicyEntity)itr.next();
				try{
					AuditTrailLogger.getInstance().log(request,item.getName()+" now contains account: "+ent.toString());
				 }catch(Exception e){}
			}
		    }
	    	if (rule_value_work  !=null) 
	    		update_rulevalue_info = new Update_Rulevalue_Info(policyid_index, work_time, rule_value_work);		    	
	    	if (rule_value_leisure  !=null) 
	    		update_rulevalue_info = new Update_Rulevalue_Info(policyid_index, leisure_time, rule_value_leisure);
							
			 // This target is always replaced by the list page, because the updateinspectionacc
			 // check at the end runs after this branch.
			 redirecturl = new String("/inspection_policy_account.jsp?policyid=" + policyid_index);
		}else if(policyop.compareToIgnoreCase("updateinspectionexception")==0){
			System.out.println("updateinspectionpolicy: Updating exception for existing policy" + policyid);
			
			// The item is saved for every id except -1. The allowed list is updated in both cases.
			if (policyid!=(-1))
			{	
				PolicyManager.updatePolicyItem( item );	
			}

			updateAllowedList(item.getID(), approvedURLID);
			try
			{
				AuditTrailLogger.getInstance().log(request,"Change approved url list: "+approvedURLID+" for policy "+policyid+".");
			}
			catch(Exception e){}			
				    			    
			redirecturl = new String("/inspection_policy_list.jsp?confirm_status="+confirm_status);
		    IWSSSession.setSession( "HasPolicy", null, request );
		    IWSSSession.setSession( "PolicySetting", null, request );			
	    } else if("updateinspectionrule".compareToIgnoreCase(policyop)==0 || "savenewrule".compareToIgnoreCase(policyop)==0) { 
			// The item is saved before a new id is taken. For -2, the allowed list then goes to
			// the id that getNewPolicyID returns after that save.
			PolicyManager.updatePolicyItem( item );
		    if(policyid==-2) {
				int newpolicyid = PolicyManager.getNewPolicyID();
			    System.out.println("updateinspectionpolicy: Adding URL ID "+approvedURLID+" for policy ID "+newpolicyid+" to allowed list");
			   
				updateAllowedList(newpolicyid, approvedURLID);
				try
				{
					AuditTrailLogger.getInstance().log(request,"Change approved url list: "+approvedURLID+" for policy "+newpolicyid+".");
				}
				catch(Exception e){}
		    } else {
		    	updateAllowedList(item.getID(), approvedURLID);
				try
				{
					AuditTrailLogger.getInstance().log(request,"Change approved url list: "+approvedURLID+" for policy "+policyid+".");
				}
				catch(Exception e){}
			}
		   	
		    IWSSSession.setSession( "HasPolicy", null, request );
		    IWSSSession.setSession( "PolicySetting", null, request );
		    if("savenewrule".compareToIgnoreCase(policyop)==0){
		    	// An Add entry is logged only for savenewrule with -2. savenewrule on an existing
		    	// id logs only the URL list change.
		    	if(policyid==-2)
					try
					{
						AuditTrailLogger.getInstance().log(request,"Add HTTP Inspection policy: "+item.getName());
					}
					catch(Exception e){}
		    }
	            redirecturl = new String("/inspection_policy_list.jsp?confirm_status="+confirm_status);
	    } else {
	        // Unknown ops only redirect, without confirm_status and without clearing the session.
	        redirecturl = new String("/inspection_policy_list.jsp");
	    	System.out.println("Not implemented yet");
	    }
	    // Overrides the account page target, so updateinspectionacc also ends on the list page
	    // with confirm_status.
	    if("updateinspectionacc".compareToIgnoreCase(policyop)==0){
	    	redirecturl = new String("/inspection_policy_list.jsp?confirm_status="+confirm_status);
	    }
	    response.sendRedirect(redirecturl);
    }

    /**
     * Does nothing for a null or empty approvedURLID. A policyid of -1 is replaced by the default
     * policy id for the inspection rule type. The id string is then parsed as an int, which throws
     * NumberFormatException for non-digits, and linked to the policy through
     * AllowedList.SetPolicyList with a flag of 1.
     */
    private void updateAllowedList( int policyid,String approvedURLID) throws ClassNotFoundException, IOException, java.sql.SQLException {
		if (approvedURLID == null)
			return;
    	if (approvedURLID.length() > 0)
    	{
			System.out.println("updateinspectionpolicy:approvedURLID="+approvedURLID);	
    		System.out.println("Updating allowed URL list");
			if(policyid==-1){//global policy
				//get default_policyid
				InspectionRule globalrule = new InspectionRule();				
				int typeid = globalrule.getTypeID();
				Get_Default_Policyid_Info get_default_policyid_info = new Get_Default_Policyid_Info(typeid);
				policyid = get_default_policyid_info.get_default_policyid();				
			}

			int urlListID = new Integer(approvedURLID).intValue();
			AllowedList.SetPolicyList(policyid, urlListID, 1);
    	}
    }

    /**
     * Handles the HTTP <code>GET</code> method.
     *
     * @param request  servlet request
     * @param response servlet response
     */
    protected void doGet( HttpServletRequest request,
                          HttpServletResponse response )
            throws ServletException, IOException {
        // Every exception, checked or unchecked, is wrapped in ServletException, so the container
        // sees the failure. A failed user check, by contrast, only redirects.
        try {
            processRequest( request, response );
        } catch (ClassNotFoundException e) {
            throw new ServletException(e);
        } catch (Exception e) {
            throw new ServletException(e);
        }
    }

    /**
     * Handles the HTTP <code>POST</code> method.
     *
     * @param request  servlet request
     * @param response servlet response
     */
    protected void doPost( HttpServletRequest request,
                           HttpServletResponse response )
            throws ServletException, IOException {
        // Same wrapping as doGet.
        try {
            processRequest( request, response );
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
