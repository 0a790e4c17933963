/*
 * Saves application control settings held in the session. The session PolicySetting for the given
 * policyid supplies a PolicyItem, and policyop together with policyid picks one of four actions:
 * updating the global rule, adding a new policy, saving an existing one, or applying account
 * changes. Each action stores through PolicyManager, clears the HasPolicy and PolicySetting
 * session caches so later pages reload from storage, and writes an audit entry. Every request that
 * passes the session check ends with a redirect to the application control policy list.
 */
package com.minezo.iwss.gui.servlet;

import com.minezo.iwss.gui.AuditTrailLogger;
import com.minezo.iwss.gui.Get_Default_Policyid_Info;
import com.minezo.iwss.gui.Get_Default_Policyid_Note_Created_Last_Modified_Date_Info;
import com.minezo.iwss.gui.IWSSSession;
import com.minezo.iwss.gui.Validation;
import com.minezo.iwss.policy.AppCtrlSet;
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

public class updateappctrlsectionpolicy extends HttpServlet {

	public void init(ServletConfig config) throws ServletException
	{
		super.init(config);
	}
	public void destroy()
	{
	}

	protected void processRequest(HttpServletRequest request, HttpServletResponse response)
					throws ServletException, IOException,
					ClassNotFoundException, SQLException,
					ParserConfigurationException, SAXException
	{
		String nothing = "";
		// The redirect target is fixed with confirm_status=1 whichever branch runs, including when
		// no branch matches.
		String redirect_url="/application_control_policy_list.jsp?confirm_status=1";
		/**
		 * Validation Checker
		 */
		if (Validation.CheckUser(request,response) != 1) {
			response.sendRedirect("/logon.jsp");
			return;
		}

		String policyop			= request.getParameter("policyop");
		String notes			= request.getParameter("notes");

		String redirecturl 		= "";

		String confirm_status = "1";


		// policyid must be an integer: -1 means the global setting, -2 a new policy, positive
		// values stored policies, and -3 is handled only in the account branch.
		int policyid		= new Integer(request.getParameter("policyid")).intValue();
			
		// Get session policy.
		PolicySetting psetting;
		// The global setting is fetched without an id; any other policyid is passed on so the
		// session copy for that policy is returned.
		if ( policyid == -1 )
			psetting = UIPolicy.getSessionPolicy(request, new AppCtrlSet());
		else
			psetting = UIPolicy.getSessionPolicy(request, new AppCtrlSet(), policyid);
		// The item comes from the session rather than from form fields, so the branches below save
		// its current rule; this request supplies only policyop, notes, policyid and Isaccchanged.
		PolicyItem item = psetting.getItem();
		psetting.getRule();

		//Edit Global Setting
		if (policyid == -1 && "updateapprule".equalsIgnoreCase(policyop)) {
			AppCtrlSet globalrule = (AppCtrlSet)item.getRule();

			// The global rule is stored first, and its type id then locates the default policy
			// whose name is reused and whose note is rewritten.
			PolicyManager.setGlobalRules( globalrule );

			int typeid = globalrule.getTypeID();
            Get_Default_Policyid_Info get_default_policyid_info = new Get_Default_Policyid_Info(typeid);
            Get_Default_Policyid_Note_Created_Last_Modified_Date_Info get_default_policyid_note_info = new Get_Default_Policyid_Note_Created_Last_Modified_Date_Info(typeid);
            String  policy_name = get_default_policyid_note_info.get_policy_name();
			int default_policid = get_default_policyid_info.get_default_policyid();
			// Notes are converted from ISO-8859-1 and their Unicode escapes undone before being
			// stored; with no notes parameter the stored note is left untouched.
			if (notes != null)
					JdbcHelper.update ("ModifyPolicy", new Integer (default_policid),
					policy_name, JdbcHelper.unescapeUnicode(JdbcHelper.Convert8859String(notes)),
					"1");

			IWSSSession.setSession("HasPolicy",null,request);
			IWSSSession.setSession("PolicySetting",null,request);

			try{
				 AuditTrailLogger.getInstance().log(request,"Update the global Application Control rule." );
			}catch (Exception e){}
		}
		//Add New Policy
		else if ( policyid == -2 && "updateapprule".equalsIgnoreCase(policyop) ) {
			AppCtrlSet filter = (AppCtrlSet)item.getRule();

			// New and existing policies are both saved through PolicyManager.updatePolicyItem with
			// the session item as it stands.
			PolicyManager.updatePolicyItem(item);

			int new_id = PolicyManager.getNewPolicyID();

			IWSSSession.setSession("HasPolicy",null,request);
			IWSSSession.setSession("PolicySetting",null,request);

			try{
			   AuditTrailLogger.getInstance().log(request,"Add new Application Control policy: " + item.getName() );
			}catch (Exception e){}
		}
		//Save And Edit Existed Policy
		else if ( (policyid > 0 && "updateapprule".equalsIgnoreCase(policyop)) ){

			AppCtrlSet apprule = (AppCtrlSet)item.getRule();

			int policyid_index = policyid;
			int work_time  = 1;
			int leisure_time = 0;

			PolicyManager.updatePolicyItem(item);

			IWSSSession.setSession("HasPolicy",null,request);
			IWSSSession.setSession("PolicySetting",null,request);

			try{
			   AuditTrailLogger.getInstance().log(request,"Modify the Application Control policy: " + item.getName() );
			}catch (Exception e){}
		}
		//Apply Change of Account And Network
		else if ( "updateappctrlacc".equalsIgnoreCase(policyop) ){
			// Isaccchanged=no, in any case, sets ignoreentity so the account list is treated as
			// unchanged and no per-account audit entries are written.
			if (request.getParameter("Isaccchanged") != null)
				if (request.getParameter("Isaccchanged").compareToIgnoreCase("no") == 0)
					item.ignoreentity = true;

			AppCtrlSet globalrule = (AppCtrlSet)item.getRule();

			int policyid_index = policyid;
			int work_time  = 1;
			int leisure_time = 0;

			// For the global setting, the rule is stored as the global rules in addition to the
			// updatePolicyItem call below.
			if (policyid == -1) {
				AppCtrlSet globalsetting = (AppCtrlSet)item.getRule();
				PolicyManager.setGlobalRules( globalsetting );

				policyid_index = new Get_Default_Policyid_Info(globalrule.getTypeID()).get_default_policyid();
			}

			if (policyid == -3) {
				policyid_index = item.getID();
			}

			PolicyManager.updatePolicyItem(item);

			IWSSSession.setSession("HasPolicy",null,request);
			IWSSSession.setSession("PolicySetting",null,request);

			// Per-account audit entries are written only for stored policies with positive ids, so
			// global and guest account changes get just the single Modify entry.
			if ( policyid > 0 ) {
				if ( item.ignoreentity == false && null != item.getEntities() ) {
					Iterator itr = item.getEntities().iterator();
					while ( itr.hasNext() ) {
						PolicyEntity ent = (PolicyEntity) itr.next();
						try{
						   AuditTrailLogger.getInstance().log(request,
					  item.getName() + " now contains account: " + ent.toString() );
						}catch (Exception e){}
					}
				}
			}

			try{
			   AuditTrailLogger.getInstance().log(request,"Modify the Application Control policy: " + item.getName() );
			}catch (Exception e){}
		}
		// Every branch, and a policyop matching none of them, ends here on the policy list.
		response.sendRedirect(redirect_url);
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response)
						throws ServletException, IOException
	{
		try{
			// Any exception from processRequest is rethrown as a ServletException.
			processRequest(request,response);
		}catch(java.lang.ClassNotFoundException e)
		{
			throw new ServletException(e);
		}catch(java.lang.Exception e)
		{
			throw new ServletException(e);
		}
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response)
						throws ServletException, IOException
	{
		try{
			processRequest(request,response);
		}catch(java.lang.ClassNotFoundException e)
		{
			throw new ServletException(e);
		}catch(java.lang.Exception e)
		{
			throw new ServletException(e);
		}
	}

	public String getServletInfo() {
		return "Short description";
	}
}
