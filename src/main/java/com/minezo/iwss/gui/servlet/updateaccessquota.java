/*
 * Saves an access quota policy from its edit form. After the session check, policyid selects a new
 * policy (-2), the guest policy (-3) or an existing one. The request's accounts, name, enable
 * flag, note and quota size are then copied onto the PolicyItem before
 * PolicyManager.updatePolicyItem stores it. The HasPolicy and PolicySetting session entries are
 * cleared afterwards, audit entries record the quota change and the account list, and the browser
 * is redirected to the quota policy list.
 */
package com.minezo.iwss.gui.servlet;

import com.minezo.iwss.gui.AuditTrailLogger;
import com.minezo.iwss.gui.IWSSSession;
import com.minezo.iwss.gui.Validation;
import com.minezo.iwss.policy.JdbcHelper;
import com.minezo.iwss.policy.PolicyEntity;
import com.minezo.iwss.policy.PolicyItem;
import com.minezo.iwss.policy.PolicyManager;
import com.minezo.iwss.policy.QuotaRule;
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

public class updateaccessquota extends HttpServlet {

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

		/**
		 * Validation Checker
		 */
		if (Validation.CheckUser(request,response) != 1) {
			response.sendRedirect("/logon.jsp");
			return;
		}

		String confirm_status = "1";  // Add update profile success 

		PolicyItem item = null;
		int policyid = new Integer(request.getParameter("policyid")).intValue();
		boolean b_new_policy = false;


		// The ids -2 and -3 act as markers: -2 builds a fresh item with id -1 and a new QuotaRule,
		// and -3 looks up whichever id PolicyManager reports for the guest policy.
		if (policyid == -2)
		{
			item = new PolicyItem(-1,new QuotaRule());
			b_new_policy = true;
		}
		else if (policyid == -3)
			item = PolicyManager.getPolicyItem( PolicyManager.getGuestPolicyID(new QuotaRule()), new QuotaRule());
		else
			item = PolicyManager.getPolicyItem(policyid, new QuotaRule());
			
		// Existing and guest items get audit-trail logging and the current request attached before
		// they are changed; new items skip this and instead get a single Add entry after saving.
		if ( !b_new_policy ){
		   item.setAuditTrailLog();
		   item.setHttpRequest(request);
		}

		// Get Entity Array
		if (policyid != -3) {
		   // The guest policy keeps its accounts, name and enable state, and only other policies
		   // take them from the form; an absent isenable checkbox means disabled.
		   item = UIPolicy.SetEntity(request,item);
			item.setName(JdbcHelper.Convert8859String(request.getParameter("policyname")));
			if (request.getParameter("isenable") == null)
			   item.setEnable(false);
			else
			   item.setEnable(true);
		} 
		UIPolicy.setItemNote(item, request);

		QuotaRule qrule = (QuotaRule)item.getRule();
		// quotasize must parse as an int, and the old size is read before being overwritten so the
		// audit text can show both values, for example "changed Sales quota size: 500(200)".
		int new_quotasize = ( new Integer ( request.getParameter("quotasize") ) ).intValue();
		int old_quotasize = qrule.getQuotaSize();

		qrule.setQuotaSize(new_quotasize);

		// A quota change is logged only for existing policies, and only when the number actually
		// differs.
		if ( !b_new_policy && new_quotasize != old_quotasize  ) {
			try{
			   AuditTrailLogger.getInstance().log(request,"changed " + item.getName() + " quota size: " +
				new_quotasize + "(" + old_quotasize + ")" );
			}catch (Exception e){}
		}
		// Isaccchanged=no, in any case, sets ignoreentity, which also suppresses the per-account
		// audit entries below; without the parameter the flag keeps its current value.
		if (request.getParameter("Isaccchanged") != null)
		   if (request.getParameter("Isaccchanged").compareToIgnoreCase("no") == 0)
		      item.ignoreentity = true;

		if( null != item.getEntities() )
			System.out.println( "there is entities" );

		// The session caches are cleared only after the update, so the next page reads the stored
		// policy.
		PolicyManager.updatePolicyItem(item);
		IWSSSession.setSession("HasPolicy",null,request);
		IWSSSession.setSession("PolicySetting",null,request);

		/*AuditTrailLogger*/
		if ( b_new_policy ) {
			try{
			   AuditTrailLogger.getInstance().log(request,"Add Access Quota policy: " + item.getName() );
			}catch (Exception e){}
		} else if ( item.ignoreentity == false && null != item.getEntities() ) {
			// One audit entry is written per account, and only for existing policies whose account
			// list was not marked unchanged.
			Iterator itr = item.getEntities().iterator();
			while ( itr.hasNext() ) {
				PolicyEntity ent = (PolicyEntity) itr.next();
				try{
				   AuditTrailLogger.getInstance().log(request,
				item.getName() + " now contains account: " + ent.toString() );
				}catch (Exception e){}
			}
		}
		/*end AuditTrailLogger*/

		String redirecturl="";
		// Both branches build the same URL with confirm_status 1.
		if( policyid == -2) {
			redirecturl = "/accessquota_policy_list.jsp?confirm_status="+confirm_status;
		} else {
			redirecturl = "/accessquota_policy_list.jsp?confirm_status="+confirm_status;
		}
		response.sendRedirect(redirecturl);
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
		}catch(java.lang.Exception e)
		{
		}
	}

	public String getServletInfo() {
		return "Short description";
	}

}
