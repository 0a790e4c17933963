/*
 * Handles the form posted from the policy list pages. It checks the session, writes several
 * feature switches into configuration files, carries out the operation named by op on policies,
 * and then redirects back to the page given in fromurl. Switches go to disk in one of two ways: a
 * file is loaded into an IWSSINI, keys are set and it is written back, or a small XML fragment
 * becomes an IWSSINI that is written to the type's file. The op branch deletes entities, toggles
 * one policy, does nothing, or saves a switch and reorders priorities through PolicyManager. The
 * WRS, ATP and daemon steps run after that branch whichever op was sent.
 */
package com.minezo.iwss.gui.servlet;

import com.minezo.iwss.gui.AuditTrailLogger;
import com.minezo.iwss.gui.DaemonAction;
import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.IWSSJNI;
import com.minezo.iwss.gui.IWSSUtil;
import com.minezo.iwss.gui.Validation;
import com.minezo.iwss.policy.AppCtrlSet;
import com.minezo.iwss.policy.DLPScanRule;
import com.minezo.iwss.policy.HTTPScanRule;
import com.minezo.iwss.policy.HttpsDecryptSet;
import com.minezo.iwss.policy.InspectionRule;
import com.minezo.iwss.policy.MMCRule;
import com.minezo.iwss.policy.PolicyEntity;
import com.minezo.iwss.policy.PolicyItem;
import com.minezo.iwss.policy.PolicyManager;
import com.minezo.iwss.policy.PolicyType;
import com.minezo.iwss.policy.QuotaRule;
import com.minezo.iwss.policy.UrlFilterSet;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Servlet whose GET and POST both go to processRequest. It keeps no fields, so each request is
 * handled from its own parameters alone.
 */
public class priorityset extends HttpServlet {
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}

	public void destroy() {
		
	}

	/**
	 * Escapes the five XML special characters so form values can be placed inside the XML
	 * fragments below without breaking their markup. String.valueOf turns a null parameter into
	 * the text null rather than failing. For example, a<b&c becomes a&lt;b&amp;c.
	 */
	private static String xmlText(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Does all the work for both GET and POST. Checked exceptions from parsing or database calls
	 * pass up to doGet and doPost, which catch them.
	 */
	protected void processRequest(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException, ClassNotFoundException, SQLException, ParserConfigurationException, SAXException{

		// Any result other than 1 sends the browser to the logon page and returns before any
		// parameter is read or any file is written.
		if (Validation.CheckUser(request, response) != 1)
		{
			response.sendRedirect("/logon.jsp");
			return;
		}
		
		// The _wrs variables are only filled in by the WRS step that runs after the op branch.
		boolean ini_updated_wrs = false;
		// This empty string is the default for missing parameters and also the value they are
		// compared against to mean not sent.
		String nothing = "";
		PolicyType thispolicytype_wrs = null;
		String configfilename_wrs="";
		String formdata_wrs=null;

		String fromurl = request.getParameter("fromurl");
		String op = request.getParameter("op");
		String op_policy= request.getParameter("op_policy");
		String policytype = request.getParameter("policytype");
		String policytype_wrs = request.getParameter("policytype_wrs");
		String wrs_enable_value = request.getParameter("wrs_enabled");
		String oldwrsenable_value = request.getParameter("oldwrsenabled");
		String bot_enable_value = request.getParameter("bot_enabled");
		String oldbotenable_value = request.getParameter("oldbotenabled");
		String atp_enable_value = request.getParameter("atp_enabled");
		String oldatpenable_value = request.getParameter("oldatpenabled");

		String tmuse_enable_value = request.getParameter("tmuse_enabled");
		String tmuse_oldenable_value = request.getParameter("tmuse_oldenabled");

		// policytype_wrs is later passed to compareToIgnoreCase as the receiver, so a missing
		// parameter is replaced by the empty string first.
		if (policytype_wrs == null)
		{
			policytype_wrs = nothing;	
		}

		// These trace lines go to standard output and do not affect control flow.
		System.out.println("prioritset:wrs_enable_value=" + wrs_enable_value);
		System.out.println("prioritset:oldwrsenable_value=" + oldwrsenable_value);

		System.out.println("prioritset:bot_enable_value=" + bot_enable_value);
		System.out.println("prioritset:oldbotenable_value=" + oldbotenable_value);

		System.out.println("priority:fromurl=" +fromurl);
		System.out.println("priority:op=" + op);
		System.out.println("priority:policytype=" + policytype);
		System.out.println("priority:policytype_wrs=" + policytype_wrs);

		System.out.println("prioritset:wrs_enable_value=" + wrs_enable_value);
		System.out.println("prioritset:atp_enable_value=" + atp_enable_value);
		System.out.println("prioritset:oldatpenable_value=" + oldatpenable_value);

		//process wrs before request check
		if (wrs_enable_value == null) wrs_enable_value = nothing;
		// Only a yes value acts here, turning on [http]enabled in IWSSPIUrlFilter.dsc under the
		// work path. A no or blank value leaves the file as it is. Unlike the other switches, this
		// step does not compare against the old value.
		if (wrs_enable_value.compareToIgnoreCase("yes")==0)
		{
			//if enable wrs then set urlf to yes
			System.out.println("prioritset:set [http]enabled=yes in IWSSPIUrlFilter.dsc");
			// CheckPathEndSlash makes sure the work path ends in a slash, so the file name can be
			// appended directly.
			String WorkPath = IWSSUtil.CheckPathEndSlash(IWSSJNI.GetWorkPath());
			String location_file_pini =  WorkPath + "IWSSPIUrlFilter.dsc";
			IWSSINI pini = new IWSSINI(location_file_pini);
			pini.SetKeyValue("http", "enabled", "yes");
			pini.WriteConfig(location_file_pini);
		}
			
		//process BOT before request check
		if (bot_enable_value != null && (bot_enable_value.compareTo(nothing)!=0) && (bot_enable_value.compareToIgnoreCase(oldbotenable_value)!= 0))
		{
			// Runs only when bot_enabled is present, nonempty and differs from oldbotenabled
			// ignoring case, so an unchanged form writes nothing. Any value other than yes writes
			// no.
			System.out.println("prioritset:set [http]enabled=yes in IWSSPINcieScan.dsc");
			String WorkPath = IWSSUtil.CheckPathEndSlash(IWSSJNI.GetWorkPath());
			String location_file_pini =  WorkPath + "IWSSPINcieScan.dsc";
			IWSSINI pini = new IWSSINI(location_file_pini);
			// The request is handed to the IWSSINI before it writes. The same call comes before
			// the other WriteConfig calls in this servlet, apart from the URL filter write above.
			pini.setCurrentHttpRequest(request);
			//if enable naciescan then set bot to yes
			if (bot_enable_value.compareToIgnoreCase("yes") == 0)	
			{
				pini.SetKeyValue("http","enabled", "yes");
			}
			else
			{
				pini.SetKeyValue("http","enabled", "no");
			}
			pini.WriteConfig(location_file_pini);
		}
		//process TMUSE before request check
		if (tmuse_enable_value != null && (tmuse_enable_value.compareTo(nothing)!=0) && (tmuse_enable_value.compareToIgnoreCase(tmuse_oldenable_value)!= 0))
		{
			// Uses the same changed-value test as bot scanning, but the key is [tmuse]enabled in
			// the URL filter file, the same file the WRS switch above may already have written in
			// this request.
			String WorkPath = IWSSUtil.CheckPathEndSlash(IWSSJNI.GetWorkPath());
			String location_file_pini =  WorkPath + "IWSSPIUrlFilter.dsc";
			IWSSINI pini = new IWSSINI(location_file_pini);
			pini.setCurrentHttpRequest(request);
			//if enable tmuse ini then set tmuse to yes
			if (tmuse_enable_value.compareToIgnoreCase("yes") == 0)	
			{
				pini.SetKeyValue("tmuse","enabled", "yes");
			}
			else
			{
				pini.SetKeyValue("tmuse","enabled", "no");
			}
			pini.WriteConfig(location_file_pini);
		}
		if (null != op && op.compareToIgnoreCase("delete") ==0)
		{
			// delete entity.
			String[] entities = request.getParameterValues("entityid");
				// With no entityid values, nothing is deleted and only a trace line is printed.
				if (null != entities)
				{
					for (int i = 0; i < entities.length; i++)
					{
						IWSSUtil.UI_out_println("delete entity: "+entities[i]);
						// Each checkbox value has the form entityId:policyId. For example, 12:3
						// deletes entity 12 from policy 3 and is logged using the form fields
						// policy_name_3 and entity_name_12.
						String[] partid = entities[i].split(":");

						IWSSUtil.UI_out_println(partid[0] +"   " +partid[1]);	
						
						// deleteEntity takes the entity ID first and the policy ID second.
						PolicyManager.deleteEntity(new Integer(partid[0]), new Integer(partid[1]));

						//Add entry to Audit Trail Logger
						try {
							// The Integer round trip normalises the ID text, so an ID written as
							// 03 looks up the field policy_name_3.
							String policy_name_id = "policy_name_" + (new Integer(partid[1]).intValue());
							String entity_name_id = "entity_name_" + (new Integer(partid[0]).intValue());

							// names arrive as ISO-8859-1 bytes and are re-decoded as UTF-8
							String policy_name_param = request.getParameter(policy_name_id);
							String entity_name_param = request.getParameter(entity_name_id);
							String policy_name = (null == policy_name_param) ? null : new String(policy_name_param.getBytes("ISO-8859-1"),"utf-8");
							String entity_name = (null == entity_name_param) ? null : new String(entity_name_param.getBytes("ISO-8859-1"),"utf-8");
							
							// When the page sent no display name, the bare numeric ID is logged
							// instead.
							if (null == policy_name) policy_name = "" + new Integer(partid[1]).intValue();
							if (null == entity_name) entity_name = "" + new Integer(partid[0]).intValue();
		
							// The audit step sits in its own try block, so a failure while
							// building or writing the entry does not stop the deletions that
							// follow.
							com.minezo.iwss.gui.AuditTrailLogger.getInstance().log(request, "Delete policy: "
							+ policy_name + " Account: " + entity_name);

						} catch (Exception e) { }

					}
				}else
				{
					IWSSUtil.UI_out_println("nothing selected.");
				}
		}
		else if (null != op && op.compareToIgnoreCase("enable_disable") == 0)
		{
			//	this is for entity
			try
			{
				// Flips the enable flag of the one policy whose ID is in op_policy and then logs
				// and saves the change. Any exception in this branch ends it, and the request goes
				// on to the later steps and the redirect with fromurl unchanged.
				if(op_policy.length() != 0 )
				{

					PolicyType thispolicytype = null;
					// The policytype text selects the PolicyType used for the lookup. The same
					// eight names are mapped again in the save branch.
					if(policytype.compareToIgnoreCase("access") == 0 )
					{
						thispolicytype = new QuotaRule();
					}
					else if(policytype.compareToIgnoreCase("urlf") == 0)
					{
						thispolicytype = new UrlFilterSet();
					}
					else if(policytype.compareToIgnoreCase("httpsdecrypt") == 0)
					{
						thispolicytype = new HttpsDecryptSet();
					}
					else if(policytype.compareToIgnoreCase("mmc") == 0)
					{
						thispolicytype = new MMCRule();
					}
					else if(policytype.compareToIgnoreCase("inspection") == 0)
					{
						thispolicytype = new InspectionRule();
					}
					else if(policytype.compareToIgnoreCase("httpscan") == 0)
					{
						thispolicytype = new HTTPScanRule();
					}
					else if(policytype.compareToIgnoreCase("appctrl") == 0)
					{
						thispolicytype = new AppCtrlSet();
					}
					else if(policytype.compareToIgnoreCase("dlp") == 0)
					{
						thispolicytype = new DLPScanRule();
					}
			
					// op_policy must be a decimal integer. A null item means no such policy
					// exists, and nothing is changed.
					PolicyItem item = PolicyManager.getPolicyItem(new Integer(op_policy), thispolicytype);
					if (item != null)
					{
						if (item.isEnable())
						{
							item.setEnable(false);
							// Add entry to Audit Trail Logger
							com.minezo.iwss.gui.AuditTrailLogger.getInstance().log(request, "Disable policy: " + item.getName() 
								+ "Policy type: " + policytype);
						}
						else
						{
							item.setEnable(true);
							// Add entry to Audit Trail Logger
							com.minezo.iwss.gui.AuditTrailLogger.getInstance().log(request, "Enable policy: " + item.getName()
								+ "Policy type: " + policytype);
						}
				
						PolicyManager.updatePolicyItem(item);
						// The redirect carries confirm_status=1 only after the toggled item has
						// been saved.
						fromurl = fromurl + "?confirm_status=" + 1 ; 	
					}					
				}
			}catch 
			(Exception e )
			{
			}
		}
		else if(null == op || op.compareToIgnoreCase("deploy") ==0)
		{
			// Deploy, or a missing op, changes no policies here; the WRS, ATP and daemon steps
			// below still run.
			System.out.println("Deploy policy or no action.");
			// Do nothing for deploy.
		}else
		{
			IWSSUtil.UI_out_println("in save loop");
			boolean ini_updated = false;
			String formdata = null;
			String formdata2 = null;
			// Any other op saves settings. The enabled and oldenabled fields decide whether the
			// type's on/off switch is rewritten, and the eid:pid list sets the new priority order.
			String enable_value = request.getParameter("enabled");
			String oldenable_value = request.getParameter("oldenabled");
			System.out.println("prioritset:enable_value=" + enable_value);
			System.out.println("prioritset:oldenable_value=" + oldenable_value);

			 PolicyType thispolicytype = null;
			 String configfilename="";
			 String configfilename2="";
	
			// Each policy type maps to the PolicyType used for priority updates and to the file
			// that holds its switch. httpsdecrypt also names intscan.ini as a second file.
			if(policytype.compareToIgnoreCase("access") == 0 )
			{
				thispolicytype = new QuotaRule();
				configfilename = IWSSInfo.GetWorkPath() + "intscan.ini";
			}
			else if(policytype.compareToIgnoreCase("urlf") == 0)
			{
				thispolicytype = new UrlFilterSet();
				configfilename = IWSSInfo.GetURL_Dsc();
			}
			else if(policytype.compareToIgnoreCase("httpsdecrypt") == 0)
			{
				thispolicytype =  new HttpsDecryptSet();
				configfilename = IWSSInfo.GetHttpsDecrypt_Dsc();
				configfilename2 = IWSSInfo.GetWorkPath() + "intscan.ini";
			}
			else if(policytype.compareToIgnoreCase("mmc") == 0)
			{
				thispolicytype = new MMCRule();
				configfilename = IWSSInfo.GetJavascan_Dsc();
			}
			else if(policytype.compareToIgnoreCase("inspection") == 0)
			{
				thispolicytype = new InspectionRule();
				configfilename = IWSSInfo.GetSigscan_Dsc();
			}
			else if(policytype.compareToIgnoreCase("httpscan") == 0)
			{
	
				thispolicytype = new HTTPScanRule();
				configfilename = IWSSInfo.GetScan_Dsc();
			}
			else if(policytype.compareToIgnoreCase("appctrl") == 0)
			{
				thispolicytype = new AppCtrlSet();
				configfilename = IWSSInfo.GetAppCtrl_INI();
			}
			else if(policytype.compareToIgnoreCase("dlp") == 0)
			{
				thispolicytype = new DLPScanRule();
				configfilename = IWSSInfo.GetDlp_Dsc();
			}

	
			// The switch is written only when the new value differs from the old one ignoring
			// case. Each type wraps the value in its own section and key. For example, urlf with
			// yes gives <IWSSINI><url-filtering><enabled>yes</enabled></url-filtering></IWSSINI>.
			// mmc, inspection and dlp have no case of their own and fall to the http/enabled form.
			if(enable_value.compareToIgnoreCase(oldenable_value)!= 0)
			{
				if(policytype.compareToIgnoreCase("access") == 0 )
				{
					formdata = new String("<IWSSINI><Access-Quota-Policy><enable>" + xmlText(enable_value) + "</enable>" +
				             "<frequency>" + xmlText(request.getParameter("Access_Quota_Policy__frequency")) + "</frequency></Access-Quota-Policy></IWSSINI>");
				}
				else if(policytype.compareToIgnoreCase("urlf") == 0)
				{
					formdata = new String("<IWSSINI><url-filtering><enabled>" + xmlText(enable_value)+"</enabled></url-filtering></IWSSINI>");
				}
				else if(policytype.compareToIgnoreCase("httpsdecrypt") == 0)
				{
					formdata = new String("<IWSSINI><https-decrypting><enabled>" + xmlText(enable_value)+"</enabled></https-decrypting></IWSSINI>");
					// httpsdecrypt builds a second fragment for the decrypting key under
					// https-scanning, which is written to intscan.ini.
					formdata2 = new String("<IWSSINI><https-scanning><decrypting>" + xmlText(enable_value)+"</decrypting></https-scanning></IWSSINI>");
				}
				else if(policytype.compareToIgnoreCase("httpscan") == 0)
				{
					formdata = new String("<IWSSINI><http><enabled>" + xmlText(enable_value)+"</enabled></http></IWSSINI>");
				}
				else if(policytype.compareToIgnoreCase("appctrl") == 0)
				{
					formdata = new String("<IWSSINI><app-control><enable>" + xmlText(enable_value)+"</enable></app-control></IWSSINI>");

					// mirror the app control switch into [http]enabled of IWSSPIDpiScan.dsc
					System.out.println("prioritset:set [http]enabled=yes in IWSSPIDpiScan.dsc");
					// This file is written at once, before the app control fragment itself is
					// written below. Any value other than yes writes no.
					String WorkPath = IWSSUtil.CheckPathEndSlash(IWSSJNI.GetWorkPath());
					String location_file_pini =  WorkPath + "IWSSPIDpiScan.dsc";
					IWSSINI pini = new IWSSINI(location_file_pini);
					pini.setCurrentHttpRequest(request);
					if (enable_value.compareToIgnoreCase("yes") == 0)	
					{
						pini.SetKeyValue("http","enabled", "yes");
					}
					else
					{
						pini.SetKeyValue("http","enabled", "no");
					}
					pini.WriteConfig(location_file_pini);					
				}
				else
				{
					formdata = new String("<IWSSINI><http><enabled>" + xmlText(enable_value)+"</enabled></http></IWSSINI>");
				}
	
				IWSSUtil.UI_out_println("Save changes:" + formdata);
				ini_updated = true;
			}
			if(ini_updated)	// rebuild the update ini file and write to  filesystem
			{
				// Both fragments are written only when httpsdecrypt is being turned on. Otherwise
				// only the first fragment is written, to the type's own file.
				if(policytype.compareToIgnoreCase("httpsdecrypt") == 0 && enable_value.compareToIgnoreCase("yes")==0)
				{
					try
					{
						IWSSUtil.UI_out_println(formdata);
						IWSSUtil.UI_out_println(formdata2);
						// The two-argument constructor receives the XML fragment text, while the
						// one-argument form used elsewhere receives a file path.
						com.minezo.iwss.gui.IWSSINI pini = new com.minezo.iwss.gui.IWSSINI(formdata,1);
						com.minezo.iwss.gui.IWSSINI pini2 = new com.minezo.iwss.gui.IWSSINI(formdata2,1);

						pini.setCurrentHttpRequest(request);
						pini2.setCurrentHttpRequest(request);

						pini.WriteConfig(configfilename);
						pini2.WriteConfig(configfilename2);
					}catch ( ParserConfigurationException e){
					}
					catch ( SAXException e1 ){
					}
				}
				else 
				{
					try
					{
						IWSSUtil.UI_out_println(formdata);
						com.minezo.iwss.gui.IWSSINI pini = new com.minezo.iwss.gui.IWSSINI(formdata,1);
						pini.setCurrentHttpRequest(request);
						pini.WriteConfig(configfilename);
					}catch ( ParserConfigurationException e){
					}
					catch ( SAXException e1 ){
					}
				}
			} 
			else 
			{
				// When the enable switch is unchanged, the access type still rewrites its
				// frequency on its own. Other types write nothing in that case.
				if(policytype.compareToIgnoreCase("access") == 0)	// frequency might be changed
				{
					formdata = new String("<IWSSINI><Access-Quota-Policy><frequency>" + xmlText(request.getParameter("Access_Quota_Policy__frequency")) + "</frequency></Access-Quota-Policy></IWSSINI>");
					IWSSUtil.UI_out_println(formdata);
					try
					{
						com.minezo.iwss.gui.IWSSINI pini = new com.minezo.iwss.gui.IWSSINI(formdata,1);
		
						pini.setCurrentHttpRequest(request);
						pini.WriteConfig(configfilename);
					}catch ( ParserConfigurationException e){
					}
					catch ( SAXException e1 ){
					}
				}
			}

			IWSSINI pini_temp = null;
			String bridgemode = null;
			try
			{
				// Reads bridge/bridgemode from intscan.ini. If loading fails, bridgemode stays
				// null, which skips the reload below.
				pini_temp= new IWSSINI(IWSSInfo.GetWorkPath() + "intscan.ini");
	
			} catch (Exception e ) {
	
			}
			if (pini_temp != null)
				bridgemode = pini_temp.GetKeyValue("bridge", "bridgemode");

			// The redirect reload and daemon action run only when bridgemode is 1, the switch was
			// actually rewritten in this request, and the type is httpsdecrypt.
			if ((bridgemode != null) && (bridgemode.compareTo("1")==0) && ini_updated && 
							(policytype.compareToIgnoreCase("httpsdecrypt") == 0 ))
			{
				System.out.println("priorityset:reload redirect https port");
				IWSSJNI.SetRedirectReload();
				DaemonAction.TakeAction(66);
			}

			request.getParameterValues("eid");
			// Each eid:pid value is entityId:policyId, in the order the page lists them, so its
			// position gives the new priority.
			String[]	eid_pid = request.getParameterValues("eid:pid");

			if(null != eid_pid)
			{
				int number_eid_pid = eid_pid.length;
				String[] newpriority = new String[number_eid_pid];
				for(int j = 0; j < number_eid_pid; j++)
				{
					newpriority[j] = eid_pid[j];
				}
	
				// pair eid and pid from all the polices
				// then find out its corresponding index in newpriority array.
				Collection all_policies = null;
		
				// Every existing entity of this type is walked, not just the submitted ones, so
				// each one receives a priority.
				all_policies = PolicyManager.getPolicyList(thispolicytype);	
		
				all_policies.size();
		
				Iterator itr = all_policies.iterator();
	
				Hashtable table = new Hashtable();
				int k = 0;
				while(itr.hasNext()){
					PolicyEntity entity = (PolicyEntity)itr.next();
					String entityid  = String.valueOf(entity.getID());
					String policyid = String.valueOf(entity.getPolicy().getID());
					String entityid_policyid = entityid + ":"  + policyid ;
					// Linear search for the pair. k ends as the pair's index, or as the list
					// length when the pair is absent. With the list 5:1,2:1, pair 5:1 gets
					// priority 1, pair 2:1 gets 2, and any unlisted pair gets 3.
					for(k = 0; k < number_eid_pid; k++)
					{
						if(entityid_policyid.compareTo(newpriority[k]) == 0)
						{
							break;
						};
					}
		
					table.put(entityid_policyid,new Integer(k+1));
				}
				// The whole table mapping each pair to its priority is passed to PolicyManager in
				// one call.
				PolicyManager.updatePolicyList(table, thispolicytype);
			}
		}
		//process wrs after priority update
		System.out.println("priorityset:policytype_wrs=" + policytype_wrs);
		// The WRS switch is applied after the op branch. It needs policytype_wrs to be wrs and an
		// enabled value that is nonempty and differs from the old one ignoring case. It then
		// writes WRS/enabled into the URL filter file.
		if (policytype_wrs.compareToIgnoreCase("wrs")==0)
		{
			thispolicytype_wrs = new UrlFilterSet();
			configfilename_wrs = IWSSInfo.GetURL_Dsc();
			System.out.println("priorityset:thispolicytype_wrs=" + thispolicytype_wrs);
			System.out.println("priorityset:configfilename_wrs=" + configfilename_wrs);
			if (wrs_enable_value.compareTo(nothing) != 0 && (wrs_enable_value.compareToIgnoreCase(oldwrsenable_value) != 0))
			{
				if (policytype_wrs.compareToIgnoreCase("wrs")==0 )
				{
					formdata_wrs = new String("<IWSSINI><WRS><enabled>" + xmlText(wrs_enable_value)+"</enabled></WRS></IWSSINI>");
				}
				ini_updated_wrs=true;
			}
			System.out.println("priorityset:ini_updated_wrs=" + ini_updated_wrs);
			if(ini_updated_wrs)	// rebuild the update ini file and write to  filesystem
			{
				try
				{
					System.out.println("priorityset:wrs:formdata_wrs=" + formdata_wrs);
					com.minezo.iwss.gui.IWSSINI pini_wrs = new com.minezo.iwss.gui.IWSSINI(formdata_wrs,1);
					pini_wrs.setCurrentHttpRequest(request);
					System.out.println("priorityset:configfilename_wrs" + configfilename_wrs);
					pini_wrs.WriteConfig(configfilename_wrs);
				}catch ( ParserConfigurationException e){
				}
				catch ( SAXException e1 ){
				}
			}
				
			System.out.println("priorityset:ini_updated_wrs=" + ini_updated_wrs);
		}

		//process ATP
		if (atp_enable_value != null && (atp_enable_value.compareTo(nothing)!=0) && (atp_enable_value.compareToIgnoreCase(oldatpenable_value)!= 0))
		{
			// ATP uses the same changed-value test. After [http]ATP_scan_enabled is written into
			// IWSSPIScanVsapi.dsc, the libatse.so link is removed and recreated. It points at the
			// engine's libatse.so when ATP is turned on, and at libvsapi.so when it is turned off.
			System.out.println("prioritset:set [http]ATP_scan_enabled=" + atp_enable_value +" in IWSSPIScanVsapi.dsc.dsc");
			String WorkPath = IWSSUtil.CheckPathEndSlash(IWSSJNI.GetWorkPath());
			String location_file_pini =  WorkPath + "IWSSPIScanVsapi.dsc";
			IWSSINI pini = new IWSSINI(location_file_pini);
			pini.setCurrentHttpRequest(request);
			//if enable ATP then set ATP_scan_enabled to yes in IWSSPIScanVsapi.dsc
			if (atp_enable_value.compareToIgnoreCase("yes") == 0)	
			{
				pini.SetKeyValue("http","ATP_scan_enabled", "yes");
			}
			else
			{
				pini.SetKeyValue("http","ATP_scan_enabled", "no");
			}
			pini.WriteConfig(location_file_pini);

			//clear the original softlink
			IWSSUtil.exeUihelperCmd("clear softlink", "rm -f /usr/iwss/lib/libatse.so");
			//create softlink by new engine
			if (atp_enable_value.compareToIgnoreCase("yes") == 0)	
				IWSSUtil.exeUihelperCmd("create softlink", "ln -s  /usr/iwss/lib/engine/libatse.so /usr/iwss/lib/libatse.so");
			else
				IWSSUtil.exeUihelperCmd("create softlink", "ln -s  /usr/iwss/lib/engine/libvsapi.so /usr/iwss/lib/libatse.so");
			IWSSUtil.UI_out_println("refresh softlink");

			// The daemon action and the agent restart are issued after the link has been
			// recreated.
			DaemonAction.TakeAction(4165);

			String cmdStr = "/etc/iscan/S99ISagent restart";
			IWSSUtil.exeUihelperCmd("restart tmcm agent services", cmdStr);
			response.sendRedirect (fromurl);
		}
		int daemon_action = 0;
		// When daemonaction is sent, it must parse as an int, or parseInt throws and the request
		// ends in the caller's catch. Zero requests no action, and 5 also records a configuration
		// change event.
		if (request.getParameter("daemonaction") != null)
		{
			daemon_action =	Integer.parseInt(request.getParameter("daemonaction"));
			IWSSUtil.UI_out_println("daemon action: " + daemon_action);
			if (daemon_action != 0) com.minezo.iwss.gui.DaemonAction.TakeAction(daemon_action);

			if (daemon_action == 5)
				IWSSUtil.WriteCMConfigChangeEvent();
		}
		// Returns the browser to fromurl, which carries confirm_status=1 after a successful
		// toggle.
		response.sendRedirect (fromurl);
	}


	/** Handles the HTTP <code>GET</code> method.
	 * @param request servlet request
	 * @param response servlet response
	 */    
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
			// Any exception from processRequest is caught here, so doGet itself does not throw
			// from this call.
			try {
				processRequest(request, response);
			}
			catch (ClassNotFoundException cnfe){
			}
			catch (Exception ex){
			}
	}
    
	/** Handles the HTTP <code>POST</code> method.
	 * @param request servlet request
	 * @param response servlet response
	 */    
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {      
			// POST is handled exactly as GET, so the same form can be submitted either way.
			try {
				processRequest(request, response);
			}
			catch (ClassNotFoundException cnfe){
			}
			catch (Exception ex){
			}
	}
    
	/** Returns a short description of the servlet.
	 */
	public String getServletInfo() {
		return "URL Filter Advance Setting";
	}

}
