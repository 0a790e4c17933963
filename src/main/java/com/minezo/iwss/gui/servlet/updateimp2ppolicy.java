/*
 * Applies an IM/P2P policy edit posted from the policy pages, then redirects the browser.
 * processRequest checks the logged-on user, may trigger a daemon action, and loads the session
 * policy for the given policyid. It then works in two passes: first by policyid (-1 global, -2
 * new, anything else existing), then by policyop (editimp2paccount, savenewimp2p, updateimp2prule
 * or updateimp2plist). The first pass can overwrite policyid, so for the global policy the second
 * pass sees the default policy id rather than -1. GET and POST both run the same code.
 */
package com.minezo.iwss.gui.servlet;

import com.minezo.iwss.gui.AuditTrailLogger;
import com.minezo.iwss.gui.DaemonAction;
import com.minezo.iwss.gui.Get_Default_Policyid_Info;
import com.minezo.iwss.gui.Get_Default_Policyid_Note_Created_Last_Modified_Date_Info;
import com.minezo.iwss.gui.Get_Rulevalue_Imp2p_Info;
import com.minezo.iwss.gui.IWSSSession;
import com.minezo.iwss.gui.IWSSUtil;
import com.minezo.iwss.gui.Update_Rulevalue_Info;
import com.minezo.iwss.gui.Update_Selected_Imp2p_Rulevalue_Info;
import com.minezo.iwss.gui.Validation;
import com.minezo.iwss.policy.IMP2PRule;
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

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class updateimp2ppolicy extends HttpServlet {
	
  /**
   * A missing or non-numeric policyid or daemonaction makes Integer.parseInt throw
   * NumberFormatException. The callers only print that exception, so in that case no redirect is
   * sent.
   */
  private static void processRequest(HttpServletRequest request, HttpServletResponse response) throws IOException, ClassNotFoundException, SQLException{
	  	// Any result other than 1 from CheckUser returns here, before any request parameter is
	  	// read.
	  	if( Validation.CheckUser( request, response ) != 1 ){
	  		response.sendRedirect("/logon.jsp?imp2p_policy");
	  		return;
	  	}
	  	
	  	System.out.println("updateimp2ppolicy:take deamon action=");	
	  	if(request.getParameter("daemonaction") != null){
	  		int daemon_action=Integer.parseInt(request.getParameter("daemonaction"));
	  		IWSSUtil.UI_out_println("daemon action: "+daemon_action);
	  		// 0 means no daemon action. Any other value is passed to DaemonAction.TakeAction
	  		// before the policy is touched.
	  		if(daemon_action!=0)
	  			DaemonAction.TakeAction(daemon_action);
	  	}

	    String policyop=request.getParameter("policyop");
	    String notes=request.getParameter("notes");
	    System.out.println("updatescanpolicy:notes="+notes);
	    
	    int policyid=Integer.parseInt(request.getParameter("policyid"));

		   
	    PolicySetting psetting;
	    // -1 loads the session policy without an id. Every other value, such as -2, -3 or a real
	    // id, loads it by that id.
	    if(policyid==-1)
	       psetting=UIPolicy.getSessionPolicy( request, 
	    			new IMP2PRule() );
	       else psetting=UIPolicy.getSessionPolicy( request, 
	           new IMP2PRule(),policyid);
	     

	    PolicyItem item=psetting.getItem();
	    
	    System.out.println("updateimp2ppolicy: policyop="+policyop+" policyid="+policyid+ " item policyid="+ item.getID());

	    String redirecturl="";
	    String confirm_status="1";
	    // Fallback id for the global policy. The global branch replaces it with the looked-up
	    // default and falls back to 9 again if the lookup gives 0.
	    int default_policyid=9;

	    // Sets the first redirect target by policyop, and later branches may replace it. An
	    // unknown op returns to the list page for this id.
	    if("updateimp2pacc".equalsIgnoreCase(policyop)){
	    	redirecturl="/im_p2p_policy_account.jsp?policyid=" +
			        policyid;
	    } else if("updateimp2prule".equalsIgnoreCase(policyop)){
	    	redirecturl="/im_p2p_policy_rule.jsp?policyid=" +
	    	policyid;	    
	    }else if("savenewimp2p".equalsIgnoreCase(policyop)){
	    	redirecturl="/im_p2p_policy_list.jsp?confirm_status="+confirm_status;
	    } else if("updateimp2plist".equalsIgnoreCase(policyop)){
			redirecturl="/im_p2p_policy_list.jsp?confirm_status="+confirm_status;
	    }else{
	        redirecturl="/im_p2p_policy_list.jsp?policyid=" +
	                policyid;
	    	System.out.println("Change Account operation: "+policyop);
	    }
	
		// global_policyid stays -1 after policyid is overwritten, so the updateimp2prule branch
		// can still recognise the global policy.
		int global_policyid = 0;
	    if(policyid==-1) {//save global policy directly
	    	global_policyid = -1;
	    	IMP2PRule globalrule=(IMP2PRule) item.getRule();	    	
	    	PolicyManager.setGlobalRules(globalrule);	    	
	    	
	    	//save policy_note
	    	if(notes != null){
	    		int typeid = globalrule.getTypeID();
	    		Get_Default_Policyid_Info get_default_policyid_info = new Get_Default_Policyid_Info(typeid);
				Get_Default_Policyid_Note_Created_Last_Modified_Date_Info get_default_policyid_note_info = new Get_Default_Policyid_Note_Created_Last_Modified_Date_Info(typeid);
				String policy_name = get_default_policyid_note_info.get_policy_name();
				int default_policid = get_default_policyid_info.get_default_policyid();
				System.out.println("updateimp2ppolicy:default_policid="+default_policid);				
				JdbcHelper.update("ModifyPolicy", default_policid, policy_name, JdbcHelper.unescapeUnicode(JdbcHelper.Convert8859String(notes)),"1");
	    	}
	
	        IWSSSession.setSession( "HasPolicy", null, request );
	        IWSSSession.setSession( "PolicySetting", null, request );
	        
			//get default_policyid
			int typeid = globalrule.getTypeID();
			System.out.println("updateimp2ppolicy:typeid="+typeid);
			Get_Default_Policyid_Info get_default_policyid_info = new Get_Default_Policyid_Info(typeid);
			default_policyid = get_default_policyid_info.get_default_policyid();

	    	// Example: a lookup result of 0 gives id 9, and a result of 12 gives 12. From here on
	    	// policyid is no longer -1.
	    	if(default_policyid ==0)
	    		default_policyid = 9;
	    	policyid = default_policyid;
	    	System.out.println("@@@@updateimp2ppolicy:policyid="+policyid);
	    } else if(policyid==-2){//save new policy directly
	    	// With -2, only savenewimp2p saves in this pass. Other ops with -2 change nothing
	    	// here.
	    	if("savenewimp2p".equalsIgnoreCase(policyop)){
			redirecturl="/im_p2p_policy_list.jsp?confirm_status="+confirm_status;
	    	    PolicyManager.updatePolicyItem(item);
	    	    IWSSSession.setSession( "HasPolicy", null, request );
		        IWSSSession.setSession( "PolicySetting", null, request );
		        
		        try{
		    		AuditTrailLogger.getInstance().log(request,"Add IM/P2P policy: "+item.getName());
		    	}catch(Exception e){}
	    	}
	    } else {//update policy
	    	String isaccchanged=request.getParameter("isaccchanged");

    		// Only the value no, in any case, marks the accounts as unchanged. A missing parameter
    		// leaves ignoreentity as it was loaded.
    		if(null !=isaccchanged && "no".equalsIgnoreCase(isaccchanged) ) //account is not changed
    			item.ignoreentity=true;
    		// Accounts are logged one by one only for editimp2paccount when they changed. Audit
    		// failures are ignored so they cannot stop the save.
    		if(!item.ignoreentity && null !=item.getEntities() && policyop.equalsIgnoreCase("editimp2paccount")) {
    			
    			Iterator itr = item.getEntities().iterator();    			
    			while(itr.hasNext()) {
    				PolicyEntity ent = (PolicyEntity)itr.next();
    				try{
    					AuditTrailLogger.getInstance().log(request,item.getName()+" now contains account: "+ent);
    			    }catch(Exception e){} 

    			}
    		  }
	    }
	    if("editimp2paccount".equalsIgnoreCase(policyop)){
	    	// -3 means the session item's own id. After the global branch, policyid already equals
	    	// default_policyid, so both arms give the same index.
	    	int policyid_index = (policyid == -1)? default_policyid : ((policyid==-3)? item.getID() : policyid);	    
	    	System.out.println("###updateimp2ppolicy:policyid_index="+policyid_index);	    	
	    	
	    	String rule_value_work = "";

			// An index of 0 or below, for example -2, skips the lookup. rule_value_work then stays
			// an empty string, and that empty string is still written below.
			if (policyid_index>0){
				String selected_policy_id_str = policyid_index+"";
				Get_Rulevalue_Imp2p_Info get_rulevalue_imp2p_info = new Get_Rulevalue_Imp2p_Info(selected_policy_id_str);					
				HashMap rule_value_work_hashmap = get_rulevalue_imp2p_info.get_rule_value_work_hashmap();
				// This is null if the map has no entry for this id.
				rule_value_work = (String)rule_value_work_hashmap.get(selected_policy_id_str);
				System.out.println("rule_value_work="+rule_value_work);
			}
			
			//save account to DB			
			PolicyManager.updatePolicyItem(item);

			IWSSSession.setSession( "HasPolicy", null, request );
			IWSSSession.setSession( "PolicySetting", null, request );

			// The rule value read before updatePolicyItem is written back afterwards under the
			// same index with 247. Whatever was stored before the save is therefore restored after
			// it.
			Update_Rulevalue_Info update_rulevalue_info = new Update_Rulevalue_Info(policyid_index, 247, rule_value_work);

			redirecturl="/im_p2p_policy_list.jsp?confirm_status="+confirm_status;		    	
	    } else if("savenewimp2p".equalsIgnoreCase(policyop)){
	    	
	    	String pol_name = item.getName();
	    	if(policyid==-1){
				policyid = default_policyid;
				pol_name = "global policy";
	    	}
	    	
	    	// For -2, the item was already saved in the first pass. Only then is an id taken from
	    	// PolicyManager.getNewPolicyID for the rule value update.
	    	if(policyid==-2){
	    		System.out.println("$$$$updatedatabase:updateimp2ppolicy:policyid="+policyid);
		    	int new_policyid = PolicyManager.getNewPolicyID();
				System.out.println("updateimp2ppolicy:new_policyid="+new_policyid);
				policyid = new_policyid;
	    	}
	    						
			if(policyid==-3)
				policyid=item.getID();	    					    			    	
			if(policyid>0){
				String selected_policy_id_str = Integer.toString(policyid);
				
				// Passes the policy name, or the id string when the item has no name. The returned
				// rule value is only printed.
				Update_Selected_Imp2p_Rulevalue_Info update_selected_imp2p_rulevalue_info = new Update_Selected_Imp2p_Rulevalue_Info(request, selected_policy_id_str, 247, ((null == pol_name)? selected_policy_id_str : pol_name));
				String imp2p_rule_value = update_selected_imp2p_rulevalue_info.get_imp2p_output_rulevalue();
				System.out.println("updateimp2ppolicy:imp2p_rule_value="+imp2p_rule_value);
			}  		    	
	    } else if("updateimp2prule".equalsIgnoreCase(policyop) || "updateimp2plist".equalsIgnoreCase(policyop)) {
	    	System.out.println("updateimp2ppolicy:policyop="+policyop);
	    	System.out.println("updateimp2ppolicy:policyop="+policyid);
	    	String pol_name = item.getName();
	    	if(policyid==-1){//save rule to global policy
				policyid = default_policyid;
				global_policyid = -1;
				pol_name = "global policy";
			}
			  		    			
			// -3 saves the item and switches to the item's own id.
			if(policyid==-3){
				policyid = item.getID();
			PolicyManager.updatePolicyItem(item);
				  					    	    
			}	

			System.out.println("$$$$updatedatabase:updateimp2ppolicy:policyid="+policyid);
			if(policyid>0){
				System.out.println("updateimp2ppolicy:global_policyid="+global_policyid);
				// The global policy was already saved through setGlobalRules, so the item save is
				// skipped for it. For -3 this is a second updatePolicyItem call.
				if(global_policyid!=-1)
					PolicyManager.updatePolicyItem(item);				

				String selected_policy_id_str = policyid+"";

				Update_Selected_Imp2p_Rulevalue_Info update_selected_imp2p_rulevalue_info = new Update_Selected_Imp2p_Rulevalue_Info(request, selected_policy_id_str, 247, ((null == pol_name)? selected_policy_id_str : pol_name));
				String imp2p_rule_value = update_selected_imp2p_rulevalue_info.get_imp2p_output_rulevalue();
				System.out.println("updateimp2ppolicy:imp2p_rule_value="+imp2p_rule_value);
			}		    			    	
	}

	    System.out.println("updateimp2ppolicy:redirecturl="+redirecturl);
	    // Each request that reaches this point gets exactly one redirect.
	    response.sendRedirect(redirecturl);
	    

    }

    /** 
     * Handles the HTTP <code>GET</code> method.
     *
     * @param request    servlet request
     * @param response   servlet response
     */
    protected void doGet( HttpServletRequest request,
                       HttpServletResponse response )
            throws ServletException, IOException {
        // Exceptions are printed and swallowed, so a failed request gets nothing written to the
        // response here.
        try {
            processRequest( request, response );
        } catch (ClassNotFoundException e) {
        	e.printStackTrace(); 
        } catch (Exception e) {
			e.printStackTrace(); 
		}
    }

    /**
     * Handles the HTTP <code>POST</code> method.
     *
     * @param request    servlet request
     * @param response   servlet response
     */
    protected void doPost( HttpServletRequest request,
                        HttpServletResponse response )
            throws ServletException, IOException {
        // Same handling as doGet.
        try {
            processRequest( request, response );
        } catch (ClassNotFoundException e) {
        	e.printStackTrace(); 
        } catch (Exception e) {
			e.printStackTrace(); 
		}
    }
}
