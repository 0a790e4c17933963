/*
 * Applies the fields posted by multi-step policy editing pages to a PolicySetting held in the HTTP
 * session under "PolicySetting". Each SetXxxPolicyfromPost handler reads the "step" parameter.
 * Depending on the step, it changes the PolicyItem (entities, name, note, enabled flag, exception
 * list) or the rule Properties, then writes the setting back to the session. The handlers fetch
 * the setting without checking it, so one of the getSessionPolicy overloads must first seed the
 * session from the global or a stored policy. A policyid other than -2 turns on audit-trail
 * recording. Separately, the class loads and saves the SDF object through JAXB, and caches an
 * application list parsed from the app_control_map file.
 */
package com.minezo.iwss.policy;

import com.minezo.iwss.gui.AuditTrailLogger;
import com.minezo.iwss.gui.Get_Default_Policyid_Info;
import com.minezo.iwss.gui.Get_Default_Policyid_Note_Created_Last_Modified_Date_Info;
import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.IWSSJNI;
import com.minezo.iwss.gui.IWSSSession;
import com.minezo.iwss.gui.IWSSUtil;
import com.minezo.iwss.gui.UIConstants;
import com.minezo.iwss.inspection.SDF;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.stream.StreamSource;

import org.apache.xml.serialize.EncodingInfo;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.xml.sax.SAXException;

/**
 * Has no instance state: every member is a static constant or static method, and all mutable state
 * lives in the servlet session.
 */
public class UIPolicy implements UIConstants {

    /**
     * Page names for the inspection policy and filter lists.
     */
    public static final String JSP_POLICY_INSPECTION_POLICY_LIST = "inspection_policy_list.jsp";
    public static final String JSP_POLICY_INSPECTION_FILTER_LIST = "inspection_filter_list.jsp";
    /**
     * Session key under which setSessionSDF stores the SDF object and getSessionSDF looks for it.
     */
    public  static final String SESS_ATTR_SDF = "SDF";
	/**
	 * Servlet paths, relative to the web application, for the imp2p update, mmc update and
	 * priority pages.
	 */
	public static final String SERVLET_UPDATEIMP2PPOLICY = "servlet/com.minezo.iwss.gui.servlet.updateimp2ppolicy";
	public static final String SERVLET_UPDATEMMCPOLICY = "servlet/com.minezo.iwss.gui.servlet.updatemmcpolicy";
	public static final String SERVLET_PRIORITYSET = "servlet/com.minezo.iwss.gui.servlet.priorityset";
	
	/**
	 * Page names for the imp2p policy editor: list, account and rule.
	 */
	public static final String JSP_POLICY_IMP2P_LIST = "im_p2p_policy_list.jsp";
	public static final String JSP_POLICY_IMP2P_ACCOUNT = "im_p2p_policy_account.jsp";
	public static final String JSP_POLICY_IMP2P_RULE = "im_p2p_policy_rule.jsp";
	
	/**
	 * Operation values for the imp2p pages, kept beside the policyop parameter name.
	 */
	public static final String OP_POLICY_UPDATE_IMP2P_ACC = "updateimp2pacc";
	public static final String OP_POLICY_UPDATE_IMP2P_RULE = "updateimp2prule";
	public static final String OP_POLICY_SAVENEW_IMP2P = "savenewimp2p";
	public static final String OP_POLICY_UPDATE_IMP2P_LIST = "updateimp2plist";
	
	/**
	 * Page names for the mmc editor pages; the handlers' step numbers follow the same page split.
	 */
	public static final String JSP_POLICY_MMC_LIST = "mmc_policy_list.jsp";
	public static final String JSP_POLICY_MMC_ACCOUNT = "mmc_policy_account.jsp";
	public static final String JSP_POLICY_MMC_JAVA = "mmc_policy_java.jsp";
	public static final String JSP_POLICY_MMC_ACTIVEX = "mmc_policy_activex.jsp";
	public static final String JSP_POLICY_MMC_EXCEPTION = "mmc_policy_exception.jsp";
	public static final String JSP_POLICY_MMC_ALLOWEDLIST = "mmc_policy_allowedlist.jsp";
	public static final String JSP_POLICY_MMC_HOSTS = "mmc_policy_hosts.jsp";
	
	/**
	 * Operation values for the mmc pages, one per page that posts changes.
	 */
	public static final String OP_POLICY_UPDATE_MMC_ACC = "updatemmcacc";
	public static final String OP_POLICY_UPDATE_MMC_JAVA = "updatemmcjava";
	public static final String OP_POLICY_UPDATE_MMC_LIST = "updatemmclist";
	public static final String OP_POLICY_UPDATE_MMC_ACTIVEX = "updatemmcactivex";
	public static final String OP_POLICY_UPDATE_MMC_EXCEPTION = "updatemmcexception";
	public static final String OP_POLICY_UPDATE_MMC_ALLOWEDLIST = "updatemmcallowedlist";
	public static final String OP_POLICY_UPDATE_MMC_HOSTLIST = "updatemmchostlist";
	
	public static final String OP_POLICY_SAVENEW_MMC = "savenewmmc";
	
	// Session
	public static final String SESS_ATTR_POLICYSETTING = "PolicySetting";
	/**
	 * Session key for a Boolean set to true whenever a PolicySetting is stored; getSessionPolicy
	 * rebuilds the setting if this flag or the setting is missing.
	 */
	public static final String SESS_ATTR_HASPOLICY = "HasPolicy";
	
	// Request Parameters Names
	public static final String REQ_PARAM_STEP = "step";
	/**
	 * Optional note text; when it is absent, setItemNote leaves the existing note unchanged.
	 */
	public static final String REQ_PARAM_NOTES = "notes";
	/**
	 * Checkbox-style flag: handlers only test whether it is present, so any value, even an empty
	 * one, enables the policy.
	 */
	public static final String REQ_PARAM_ISENABLE = "isenable";
	public static final String REQ_PARAM_POLICYNAME = "policyname";
	/**
	 * Parsed with Integer.valueOf by the handlers, where a missing or non-numeric value throws
	 * NumberFormatException. The value -2 skips audit-trail setup, and -3 is mapped to the guest
	 * policy id by getSessionPolicy and getPolicy.
	 */
	public static final String REQ_PARAM_POLICYID = "policyid";
	public static final String REQ_PARAM_POLICYOP = "policyop";
	public static final String REQ_PARAM_POLICYTYPE = "policytype";
	/**
	 * Its value is used as the rule key that SetMMCPolicyfromPost_step5 fills from the "hostlist"
	 * field.
	 */
	public static final String REQ_PARAM_HOSTTYPENAME = "hosttypename";
	/**
	 * Its value is used as the rule key that SetMMCPolicyfromPost_step6 fills from the "pathlist"
	 * field.
	 */
	public static final String REQ_PARAM_EXCEPTIONNAME = "exceptionname";
	/**
	 * Read as parallel arrays with entityname: the entry at index i of one pairs with the entry at
	 * index i of the other in SetEntity.
	 */
	public static final String REQ_PARAM_ENTITYTYPE = "entitytype";
	public static final String REQ_PARAM_ENTITYNAME = "entityname";
	
	/**
	 * Prefix joined to a category number, as in "worktime12"; the URL and HTTPS handlers loop over
	 * 1..256, and the inspection handler matches any name that starts with it.
	 */
	public static final String REQ_PARAM_WORKTIME = "worktime";
	public static final String REQ_PARAM_LEISURETIME = "leisuretime";
	/**
	 * Prefix joined to an engine number 1..32 by the URL filtering handler's step 3.
	 */
	public static final String REQ_PARAM_WORKTIME_ENGINE = "worktime_engine";
	public static final String REQ_PARAM_LEISURETIME_ENGINE = "leisuretime_engine";
	/**
	 * Prefixes for custom entries: every request parameter whose name starts with one of these is
	 * copied into the rule under its full name.
	 */
	public static final String REQ_PARAM_WORKTIME_CUSTOM = "worktime_custom";
	public static final String REQ_PARAM_LEISURETIME_CUSTOM = "leisuretime_custom";
	
	public static final String REQ_PARAM_TIMEPERIOD_ID = "timeperiod_id";
	public static final String REQ_PARAM_ISACCCHANGED = "isaccchanged";

	
	/**
	 * Policy type values for the imp2p and mmc editors.
	 */
	public static final String VAL_POLICYTYPE_IMP2P = "imp2p" ;
	public static final String VAL_POLICYTYPE_MMC = "mmc" ;
	public static final String REQ_PARAM_VAL_TYPE = "type";
    
    
    /**
     * Handles the mmc step-2 page: copies jscan applet actions and file, net, thread and window
     * limits into the session rule. Each call pairs a rule key with a form field name, and the
     * note and enabled flag are updated as well.
     */
    public static void SetMMCPolicyfromPost_step2 (HttpServletRequest request) {
    PolicySetting psetting = (PolicySetting)IWSSSession.getSession (SESS_ATTR_POLICYSETTING, request);
    PolicyItem item = psetting.getItem ();
    Properties rule = psetting.getRule ();
    PropertyRule prule = new PropertyRule (rule);
    
    // Any id except -2 enables audit recording on both the rule wrapper and the item, so changes
    // made below are recorded under the policy name.
    if (-2 != Integer.valueOf (request.getParameter("policyid")).intValue ()) {
    	
    	prule.setAuditTrailLog ();
    	// A policy without a name, such as one built from the global rules, is recorded under this
    	// fixed label.
    	prule.setPolicyName (null == item.getName () ? "Java Scan Global Policy" : item.getName ());
    	item.setAuditTrailLog ();
    	item.setHttpRequest (request);
    }
    
    prule.SetOneFieldfromForm (request,
    	"jscan.sess_applet_act.block_all",
    	"jscan_sess_applet_act_block_all"
    );
    
    prule.SetOneFieldfromForm (request,
    	"jscan.sess_applet_act.sig_trusted",
    	"jscan_sess_applet_act_sig_trusted"
    );
    
    prule.SetOneFieldfromForm (request,
    	"jscan.sess_applet_act.sig_blacklisted",
    	"jscan_sess_applet_act_sig_blacklisted"
    );
    
    prule.SetOneFieldfromForm (request,
    	"jscan.sess_applet_act.unsigned",
    	"jscan_sess_applet_act_unsigned"
    );
    
    prule.SetOneFieldfromForm (request,
    	"jscan.sess_applet_act.sig_invalid",
    	"jscan_sess_applet_act_sig_invalid"
    );
    
    prule.SetOneFieldfromForm(request, "file.destructive.state", "file_destructive_state");
    prule.SetOneFieldfromForm(request, "file.nondestructive.state", "file_nondestructive_state");
    prule.SetOneFieldfromForm(request, "file.write.state", "file_write_state");
    prule.SetOneFieldfromForm(request, "file.read.state", "file_read_state");
    prule.SetOneFieldfromForm(request, "net.bind_enable", "net_bind_enable" );
    prule.SetOneFieldfromForm(request, "net.connect_src", "net_connect_src" );
    prule.SetOneFieldfromForm(request, "net.connect_other", "net_connect_other" );
    prule.SetOneFieldfromForm(request, "thread.threadgroup_create", "thread_threadgroup_create" );
    prule.SetOneFieldfromForm(request, "thread.thread_num_limited", "thread_thread_num_limited" );
    prule.SetOneFieldfromForm(request, "thread.thread_num_max", "thread_thread_num_max" );
    prule.SetOneFieldfromForm(request, "window.num_limited", "window_num_limited" );
    prule.SetOneFieldfromForm(request, "window.num_max", "window_num_max" );

    // The edited Properties are taken back from the wrapper and stored in psetting, so the session
    // sees the new values.
    rule = prule.getRule ();
    psetting.setRule (rule);
    setItemNote (item, request);
    // Presence test only: an unchecked box sends no parameter and so disables the policy.
    item.setEnable (parameterSet (REQ_PARAM_ISENABLE, request));
    psetting.setItem (item);
    // Stores the setting again so that the session holds the updated item and rule.
    IWSSSession.setSession (SESS_ATTR_POLICYSETTING, psetting, request);
    }
    
    /**
     * Handles the mmc step-3 page: copies the cab and pe action and blocking options into the
     * rule, in the same pattern as step 2.
     */
    public static void SetMMCPolicyfromPost_step3 (HttpServletRequest request) {
        	PolicySetting psetting = (PolicySetting)IWSSSession.getSession (SESS_ATTR_POLICYSETTING, request);
        	PolicyItem item = psetting.getItem ();
        	Properties rule = psetting.getRule ();
        	PropertyRule prule = new PropertyRule (rule);
        	
        	if (-2 != Integer.valueOf (request.getParameter("policyid")).intValue ()) {
        		
        		prule.setAuditTrailLog ();
        		prule.setPolicyName (null == item.getName () ? "Java Scan Global Policy" : item.getName ());
        		item.setAuditTrailLog ();
        		item.setHttpRequest (request);
        	}
        	
        	prule.SetOneFieldfromForm (request,
        		"mmc.sess_cab_act.action",
        		"mmc_sess_cab_act_action"
        	);
        	
        	prule.SetOneFieldfromForm (request,
        		"mmc.sess_cab_act.block_invalid",
        		"mmc_sess_cab_act_block_invalid"
        	);
        	
        	prule.SetOneFieldfromForm (request,
        		"mmc.sess_cab_act.block_blacklisted",
        		"mmc_sess_cab_act_block_blacklisted"
        	);
        	
        	prule.SetOneFieldfromForm (request,
        		"mmc.sess_cab_act.block_unsigned",
        		"mmc_sess_cab_act_block_unsigned"
        	);
        	
        	prule.SetOneFieldfromForm (request,
        		"mmc.sess_pe_act.action",
        		"mmc_sess_pe_act_action"
        	);
        	
        	prule.SetOneFieldfromForm (request,
        		"mmc.sess_pe_act.block_invalid",
        		"mmc_sess_pe_act_block_invalid"
        	);
        	
        	prule.SetOneFieldfromForm (request,
        		"mmc.sess_pe_act.block_blacklisted",
        		"mmc_sess_pe_act_block_blacklisted"
        	);
        	
        	prule.SetOneFieldfromForm (request,
        		"mmc.sess_pe_act.block_unsigned",
        		"mmc_sess_pe_act_block_unsigned"
        	);
        	
        	prule.SetOneFieldfromForm (request,
        		"mmc.sess_pe_act.enforce_for_com_objects_only",
        		"mmc_sess_pe_act_enforce_for_com_objects_only"
        	);
 
        	// As in step 2, the wrapper's Properties replace the rule in psetting before the
        	// session write.
        	rule = prule.getRule ();
        	psetting.setRule (rule);
        	setItemNote (item, request);
        	item.setEnable (parameterSet (REQ_PARAM_ISENABLE, request));
        	psetting.setItem (item);
        	IWSSSession.setSession (SESS_ATTR_POLICYSETTING, psetting, request);
            }


    /**
     * Handles the mmc step-6 page. The rule key is taken from the exceptionname parameter and the
     * value from "pathlist", so one handler serves whichever exception list the page names.
     */
    public static void SetMMCPolicyfromPost_step6 (HttpServletRequest request) {
    	PolicySetting psetting = (PolicySetting)IWSSSession.getSession (SESS_ATTR_POLICYSETTING, request);    
    	Properties rule = psetting.getRule ();
    	PolicyItem item = psetting.getItem ();
    	PropertyRule prule = new PropertyRule (rule);
    	
    	// Only the rule wrapper gets audit settings here; the item's audit flag, note and enabled
    	// state are left untouched.
    	if (-2 != Integer.valueOf (request.getParameter("policyid")).intValue ()) {
    	
        	prule.setAuditTrailLog ();
        	prule.setPolicyName (null == item.getName () ? "Java Scan Global Policy" : item.getName ());
        
        }
    	
        prule.SetOneFieldfromForm (request, 
            request.getParameter (REQ_PARAM_EXCEPTIONNAME), 
            "pathlist");

        // Only the rule is written back; the item is stored through the psetting it already
        // belongs to.
        rule = prule.getRule ();
        psetting.setRule (rule);
        IWSSSession.setSession (SESS_ATTR_POLICYSETTING, psetting, request);
    }
    
    /**
     * Handles the mmc step-4 page: sets the item's approved URL exception list and its enabled
     * flag.
     */
    public static void SetMMCPolicyfromPost_step4 (HttpServletRequest request) {
    	PolicySetting psetting = (PolicySetting)IWSSSession.getSession (SESS_ATTR_POLICYSETTING, request);
    	Properties rule = psetting.getRule ();
    	PolicyItem item = psetting.getItem ();
    	PropertyRule prule = new PropertyRule (rule);
    	
    	if (-2 != Integer.valueOf (request.getParameter("policyid")).intValue ()) {
    	
    		prule.setAuditTrailLog ();
        	prule.setPolicyName (null == item.getName () ? "Java Scan Global Policy" : item.getName ());
    
    	}
    	
    	// The URL is only printed to standard output for tracing; the exception list is set from
    	// the same parameter below.
    	String url = request.getParameter ("approvedurl");
    	
    	if (null == url)
    		System.out.println ("SetMMCPolicyfromPost_step4: URL is null");
    	else
    		System.out.println ("SetMMCPolicyfromPost_step4: URL is " + request.getParameter ("approvedurl"));
        
    	// The file exception list argument is null here, while the HTTP scan handler passes
    	// "approvedfile".
    	item.SetExceptionListID (request.getParameter ("approvedurl"), null);
    	item.setEnable (parameterSet (REQ_PARAM_ISENABLE, request));
    	
    	// The item was changed in place inside psetting, so storing psetting saves the new
    	// exception list and flag.
    	IWSSSession.setSession (SESS_ATTR_POLICYSETTING, psetting, request);
    }
   
    /**
     * Handles the mmc step-5 page: fills the rule key named by hosttypename from the "hostlist"
     * field.
     */
    public static void SetMMCPolicyfromPost_step5 (HttpServletRequest request) {
    	PolicySetting psetting = (PolicySetting)IWSSSession.getSession (SESS_ATTR_POLICYSETTING, request);
    	Properties rule = psetting.getRule ();
    	PolicyItem item = psetting.getItem ();
    	PropertyRule prule = new PropertyRule (rule);
    	
    	if (-2 != Integer.valueOf (request.getParameter("policyid")).intValue ()) {
    		
    		prule.setAuditTrailLog ();
        	prule.setPolicyName (null == item.getName () ? "Java Scan Global Policy" : item.getName ());
    	
    	}
    	
        prule.SetOneFieldfromForm (request, 
            request.getParameter (REQ_PARAM_HOSTTYPENAME), 
            "hostlist");

        rule = prule.getRule ();
        psetting.setRule (rule);
        IWSSSession.setSession (SESS_ATTR_POLICYSETTING, psetting, request);
    }

    /**
     * Handles the mmc step-1 page: replaces the entity list, then sets the enabled flag and the
     * policy name.
     */
    public static void SetMMCPolicyfromPost_step1 (HttpServletRequest request) {
        PolicySetting psetting = (PolicySetting)IWSSSession.getSession (SESS_ATTR_POLICYSETTING, request);
        PolicyItem item = psetting.getItem ();
        
        // Entities are rebuilt before the audit flag is turned on, the same order the other
        // handlers use for step 1.
        item = SetEntity (request, item);
        
        if (-2 != Integer.valueOf (request.getParameter("policyid")).intValue ()) {
        	
        	item.setAuditTrailLog ();
        	item.setHttpRequest (request);
        
        }
        
        item.setEnable (parameterSet (REQ_PARAM_ISENABLE, request));
        // The name passes through Convert8859String, like the user and group names in SetEntity.
        item.setName (JdbcHelper.Convert8859String (request.getParameter (REQ_PARAM_POLICYNAME)));
        psetting.setItem (item);
        
        IWSSSession.setSession (SESS_ATTR_POLICYSETTING, psetting, request);
    }

    /**
     * Dispatches on "step": for example step=4 runs SetMMCPolicyfromPost_step4. A missing or
     * non-numeric step yields -1 and does nothing, and any other number is only logged.
     */
    public static void SetMMCPolicyfromPost (HttpServletRequest request) {
        int step = getStep (request);
        
        switch (step) {
            
        case -1:
        	
        	break;
        case 1:
            SetMMCPolicyfromPost_step1 (request);
            break;
        case 2:
            SetMMCPolicyfromPost_step2 (request);
            break;
        case 3:
            SetMMCPolicyfromPost_step3 (request);
            break;
        case 4:
            SetMMCPolicyfromPost_step4 (request);
            break;
        case 5:
            SetMMCPolicyfromPost_step5 (request);
            break;
        case 6:
            SetMMCPolicyfromPost_step6 (request);
            break;
        default:
            IWSSUtil.UI_out_println ("UIPolicy.SetMMCPolicyfromPost(): unknown step value: " + step);

        }
    }
    
    /**
     * True for any value, including an empty string, because only presence is tested.
     */
    private static boolean parameterSet (String param, HttpServletRequest request) {
        return null != request.getParameter (param);
    }
    
    /**
     * Returns -1 when "step" is absent or not an integer, which every dispatcher treats as "do
     * nothing".
     */
    private static int getStep (HttpServletRequest request) {
        return getInt (request.getParameter (REQ_PARAM_STEP));
    }
    
    /**
     * Converts a parameter to int, using -1 as the failure value. For example null gives -1, "abc"
     * gives -1 with a log line, and "12" gives 12. A literal "-1" is indistinguishable from a
     * failure.
     */
    private static int getInt (String val) {
        if (null == val) {
            return -1;
        }
        try {
            return Integer.parseInt (val);
        } catch (NumberFormatException e) {
            IWSSUtil.UI_out_println ("UIPolicy.getIntParam(): value not a valid integer: " + val);
            return -1;
        }
    }
    
    /**
     * Returns true if any entry, parsed as an int, equals category. For example {"3","7"} with 7
     * gives true, and a null list gives false. A non-numeric entry throws NumberFormatException,
     * which is not caught.
     */
    public static boolean IsChecked (String[] timelist, int category){
    	if (timelist == null) return false;
    	
    	for (int i = 0; i < timelist.length; i++){
    		if (Integer.parseInt(timelist[i]) == category)
    			return true;
    	}
    	return false;
    }
    
    /**
     * Rebuilds the item's entity list from the posted entitytype and entityname arrays. Types 4
     * and 5 both produce IPAddressEntity, and 1, 2, 3, 7 and 46 map to their own entity classes.
     * Type -1, which also covers a non-numeric type, is skipped, and other numbers are logged.
     * entityname must have at least as many entries as entitytype.
     */
    public static PolicyItem SetEntity (HttpServletRequest request, PolicyItem item) {
    	
        String[] entitytype = request.getParameterValues (REQ_PARAM_ENTITYTYPE);
        String[] entityname = request.getParameterValues (REQ_PARAM_ENTITYNAME);
        
        // Clearing first makes the posted list replace the old one rather than add to it, so a
        // request without entitytype leaves the item with no entities.
        item.deleteAllEntities ();
        
        if (null == entitytype) {
            return item;
        }
        
        for (int i = 0; i < entitytype.length; ++i) {
            int etype = getInt (entitytype[i]);
            switch (etype) {
            case -1:
                break;
            case 1:
                // User and group names are converted with Convert8859String, while host and
                // address values are stored as posted.
                item.addEntity (new UserEntity (JdbcHelper.Convert8859String (entityname[i])));
                break;
            case 2:
                item.addEntity (new GroupEntity (JdbcHelper.Convert8859String (entityname[i])));
                break;
            case 3:
                item.addEntity (new HostnameEntity (entityname[i]));
                break;
            case 4:
                item.addEntity (new IPAddressEntity (entityname[i]));
                break;
            case 5:
                item.addEntity (new IPAddressEntity (entityname[i]));
                break;
            case 7:
                item.addEntity (new IPMaskEntity (entityname[i]));
                break;
            case 46:
            	item.addEntity (new IPv6Entity (entityname[i]));
            	break;
            default:
                IWSSUtil.UI_out_println ("UIPolicy.SetEntity(): unknown entity type: " + etype);
            }
        }
        return item;
    }
    
    /**
     * Handles the HTTPS policy pages. Step 1 sets entities and name, step 2 sets URL category
     * rules and custom entries, and step 3 sets the approved URL list. Steps -1 and any other
     * value return without saving anything.
     */
    public static void SetHTTPSPolicyfromPost (HttpServletRequest request) {
        
    	PolicySetting psetting = (PolicySetting)IWSSSession.getSession (SESS_ATTR_POLICYSETTING, request);
        PolicyItem item = psetting.getItem ();
        Properties urlfp = psetting.getRule ();
        String key = null;
        String value = null;
        int step = getStep (request);
        
        if (-1 == step) {
        	return;
        }
        
        // Audit setup happens before the switch, so it applies to every step, including the
        // exception-list step.
        if (-2 != Integer.valueOf (request.getParameter("policyid")).intValue ()) {
        	
        	item.setAuditTrailLog ();
        	item.setHttpRequest (request);
        }
        
        switch (step) {
        case 1:
            item = SetEntity (request, item);
            item.setName (JdbcHelper.Convert8859String (request.getParameter (REQ_PARAM_POLICYNAME)));
            break;
        case 2:
        	
        	int category = 0;
     		// For each category 1..256, the worktimeN and leisuretimeN values are copied if
     		// posted; for example worktime12=x sets key "worktime12". Categories not posted keep
     		// their earlier values.
     		for (category = 1; category <= 256; ++category){
         		key = REQ_PARAM_WORKTIME + category;
         		value = request.getParameter (key);
         		if (value != null){
         			urlfp.setProperty (key, value);
         		}
         		// Printed even when the key is absent, so the trace also shows unchanged keys.
         		System.out.println ("key=>" + key + " value=" + urlfp.getProperty(key));
         		
         		key = REQ_PARAM_LEISURETIME + category;
         		value = request.getParameter (key);
         		if (value != null){
         			urlfp.setProperty (key, value);
         		}
         		System.out.println ("key=>" + key + " value=" + urlfp.getProperty(key));
         	}
     		
     		// Custom entries are copied under their full parameter names, since their suffixes are
     		// not numbered.
     		Enumeration names = request.getParameterNames();
     		String name = null;
     		while (names.hasMoreElements()) {
     			name = (String) names.nextElement();
     			if (name.startsWith(REQ_PARAM_WORKTIME_CUSTOM) || name.startsWith(REQ_PARAM_LEISURETIME_CUSTOM)){
     				value = request.getParameter (name);
     				if (null != value ) {
     					urlfp.setProperty(name, value);
     					System.out.println ("key=>" + name + " value=" + urlfp.getProperty(name));
     				}
     			}
     		}
     		
     		psetting.setRule (urlfp);
     		
     		// The log line is written only when the item's audit flag is on, and any exception
     		// from the logger is discarded so that it cannot stop the save.
     		if (item.getAuditTrailLog ()) {
     			
      			String policyName = item.getName ();
      			
      			if (null == policyName) {
      				policyName = "HTTPS Decryption Global Policy";
      			}
      			
      			try {
      				AuditTrailLogger.getInstance ().log (request, "changed " + policyName + " rule: URL category rule changed");
      			} catch (Exception e) {}
      		}
     		
     		setItemNote (item, request);
        	break;
        case 3:
            item.SetExceptionListID (request.getParameter ("approvedurl"), null);
            break;
        // An unknown step returns before the common tail, so the enabled flag and session are not
        // updated.
        default:
        	return;
        }
        // Common tail for steps 1 to 3: enabled flag, item and session write.
        item.setEnable (parameterSet (REQ_PARAM_ISENABLE, request));
        psetting.setItem (item);
        IWSSSession.setSession (SESS_ATTR_POLICYSETTING, psetting, request);
    }

    /**
     * Handles the URL filtering pages. Step 1 sets entities and name; step 2 sets category rules,
     * override password, time quota and custom entries; step 3 sets engine settings; step 4 sets
     * the approved URL list. Step -1 or an unknown step returns without saving.
     */
    public static void SetURLFPolicyfromPost (HttpServletRequest request) {
        
    	PolicySetting psetting = (PolicySetting)IWSSSession.getSession (SESS_ATTR_POLICYSETTING, request);
        PolicyItem item = psetting.getItem ();
        Properties urlfp = psetting.getRule ();
        String key = null;
        String value = null;
        int step = getStep (request);
        
        if (-1 == step) {
            return; // do nothing
        }
        
        if (-2 != Integer.valueOf (request.getParameter("policyid")).intValue ()) {
        	
        	item.setAuditTrailLog ();
        	item.setHttpRequest (request);
        }
        
        switch (step) {
        case 1:
            item = SetEntity (request, item);
            item.setName (JdbcHelper.Convert8859String (request.getParameter (REQ_PARAM_POLICYNAME)));
            break;
        case 2:
        	
                int category = 0;
        		// Same category loop as the HTTPS handler: worktimeN and leisuretimeN for N from 1
        		// to 256, overwriting only the values that were posted.
        		for (category = 1; category <= 256; ++category){
                		key = REQ_PARAM_WORKTIME + category;
                		value = request.getParameter (key);
                		if (value != null){
                			urlfp.setProperty (key, value);
                		}
                		System.out.println ("key=>" + key + " value=" + urlfp.getProperty(key));
                		
                		key = REQ_PARAM_LEISURETIME + category;
                		value = request.getParameter (key);
                		if (value != null){
                			urlfp.setProperty (key, value);
                		}
                		System.out.println ("key=>" + key + " value=" + urlfp.getProperty(key));
                	}
        		
        		// The posted password is Base64-decoded. If decoding yields null, an empty string
        		// is stored; an empty result is stored as is; anything else is stored only after
        		// IWSSJNI.EncryptPasswd.
        		value = request.getParameter ("override_passwd");
        		value = IWSSUtil.getFromBASE64(value);
        		key = "override_password";
        		if ( value == null ){
        			value = "";
        		    urlfp.setProperty(key, value);
        		}else if (0 == value.length()){
        			urlfp.setProperty(key, value);
        		}else{
        		    value = IWSSJNI.EncryptPasswd (value);
        		    urlfp.setProperty(key, value);
        		}

        		// A non-empty quota gets a unit suffix: "30" with unit "minutes" (in any case)
        		// becomes "30m". Any other unit, including a missing one, gives "h", so "2"
        		// becomes "2h".
        		value = request.getParameter("time_quota_value");
        		String unit = request.getParameter("time_quota_unit");
        		if (null != value && 0 != value.length()) {
        			if ("minutes".equalsIgnoreCase(unit))
        				value += "m";
        			else
        				value += "h";
        		}
        		key = "time_quota";
        		// Each branch stores the key, so "time_quota" is always overwritten; a null value
        		// becomes the empty string.
        		if (value == null) {
        			value = "";
        			urlfp.setProperty(key, value);
        		} else if (0 == value.length()) {
        			urlfp.setProperty(key, value);
        		} else {
        			urlfp.setProperty(key, value);
        		}
        		
        		// Copies the custom worktime and leisure-time entries under their full names, as
        		// in the HTTPS handler.
        		Enumeration names = request.getParameterNames();
        		String name = null;
        		while (names.hasMoreElements()) {
        			name = (String) names.nextElement();
        			if (name.startsWith(REQ_PARAM_WORKTIME_CUSTOM) || name.startsWith(REQ_PARAM_LEISURETIME_CUSTOM)){
        				value = request.getParameter (name);
        				if (null != value ) {
        					urlfp.setProperty(name, value);
        				}
        			}
        		}
        		psetting.setRule (urlfp);
        		
        		if (item.getAuditTrailLog ()) {
        			
	     			String policyName = item.getName ();
	     			
	     			if (null == policyName) {
	     				policyName = "URL Filtering Global Policy";
	     			}
	     			
	     			try {
	     				AuditTrailLogger.getInstance ().log (request, "changed " + policyName + " rule: URL category rule changed");
	     			} catch (Exception e) {}
	     		}
	     		
	     		setItemNote (item, request);
        	break;
        case 3:
        	// For engines 1..32, a posted worktime_engineN value is written to both
        	// worktime_engineN and leisuretime_engineN. For example, worktime_engine3=on sets both
        	// keys; engines not posted keep their old values.
        	for (int engine = 1;engine <= 32; ++ engine) {
        		key = REQ_PARAM_WORKTIME_ENGINE + engine;
        		value = request.getParameter (REQ_PARAM_WORKTIME_ENGINE + engine);
        		if (null != value) {
        			urlfp.setProperty (key, value);
        			urlfp.setProperty (REQ_PARAM_LEISURETIME_ENGINE + engine, value);
        		}
        	}
        	
        	psetting.setRule (urlfp);
    		
    		if (item.getAuditTrailLog ()) {
    			
     			String policyName = item.getName ();
     			
     			if (null == policyName) {
     				
     				policyName = "URL Filtering Global Policy";
     			}
     			
     			try {
     				
     				AuditTrailLogger.getInstance ().log (request, "changed " + policyName + " rule: safe search rule changed");
     			} catch (Exception e) {}
     		}
        	
        	break;
        // Only the URL exception list is set; the file list argument is null.
        case 4:
            item.SetExceptionListID (request.getParameter ("approvedurl"), null);
            break;
        default:
        	
        	return;
        }

        item.setEnable (parameterSet (REQ_PARAM_ISENABLE, request));
        psetting.setItem (item);
        IWSSSession.setSession (SESS_ATTR_POLICYSETTING, psetting, request);
    }
    
    /**
     * Handles the application control pages. Step 1 sets entities and name, and step 2 replaces
     * the rule Properties with the entries parsed from the "rule" parameter. The item's rule is
     * cast to AppCtrlSet, so a rule of another type throws ClassCastException here.
     */
    public static void SetAppCtrlPolicyfromPost (HttpServletRequest request) {
        
    	PolicySetting psetting = (PolicySetting)IWSSSession.getSession (SESS_ATTR_POLICYSETTING, request);
        PolicyItem item = psetting.getItem ();
        AppCtrlSet apprule =(AppCtrlSet) item.getRule();
        Properties app_property = psetting.getRule();
        String ruleValue = null;
        int step = getStep (request);
        
        if (-1 == step) {
            return; // do nothing
        }
        
        if (-2 != Integer.valueOf (request.getParameter("policyid")).intValue ()) {
        	
        	item.setAuditTrailLog ();
        	item.setHttpRequest (request);
        }
        
        switch (step) {
        case 1:
            item = SetEntity (request, item);
            item.setName (JdbcHelper.Convert8859String (request.getParameter (REQ_PARAM_POLICYNAME)));
            break;
        case 2:
        	
        	ruleValue = request.getParameter("rule");
        	// rules are ";"-separated entries of the form key:value1:value2
        	StringTokenizer rules = new StringTokenizer(ruleValue, ";");
        	// Clearing makes the posted list the complete rule set: any application missing from
        	// "rule" is dropped. For example, "http:1:0;ftp:0:1" leaves http="1:0" and ftp="0:1".
        	app_property.clear();
        	while (rules.hasMoreTokens()) {
            	String rule = rules.nextToken();
            	String []strings = rule.split(":");
            	// Entries that do not split into exactly three parts, such as "x:1", are skipped
            	// silently.
            	if (strings.length == 3) {
            		app_property.setProperty(strings[0], strings[1] + ":" + strings[2]);
            		System.out.println ("SetAppCtrlPolicyfromPost: key=>" + strings[0] + " value=" + app_property.getProperty(strings[0]));
            	}
        	}
        	setItemNote (item, request);
        	break;
        default:
        	
        	return;
        }

        item.setEnable (parameterSet (REQ_PARAM_ISENABLE, request));
        psetting.setItem (item);
        IWSSSession.setSession (SESS_ATTR_POLICYSETTING, psetting, request);
    }    
    
    /**
     * Non-FTP entry point; the HTTP scan dispatcher uses it for steps 2 to 7.
     */
    public static void SetHTTPScanPolicyfromPost_step23 (HttpServletRequest request) {
        SetHTTPScanPolicyfromPost_step23 (request, false);
    }

    /**
     * Copies every HTTP scan field in one pass, whatever the step, together with the URL and file
     * exception lists and the note. When b_ftp_scan is true and policyid is not -2, the item is
     * renamed "FTP" and only the rule wrapper records audit entries.
     */
    public static void SetHTTPScanPolicyfromPost_step23 (HttpServletRequest request, boolean b_ftp_scan) {
	
	PolicySetting psetting = (PolicySetting)IWSSSession.getSession (SESS_ATTR_POLICYSETTING, request);
        PolicyItem item = psetting.getItem ();
        Properties rule = psetting.getRule ();
        // The exception lists are set from "approvedurl" and "approvedfile" before any other
        // change.
        item.SetExceptionListID (request.getParameter ("approvedurl"), request.getParameter ("approvedfile"));
        PropertyRule prule = new PropertyRule (rule);
        
        if (-2 != Integer.valueOf(request.getParameter ("policyid")).intValue ()) {
        	
        	if(b_ftp_scan)
        		item.setName("FTP");
        	else {
        		item.setAuditTrailLog ();
        		item.setHttpRequest (request);
        	}
        	
        	prule.setAuditTrailLog ();
        	// In the FTP case the name has just been set to "FTP", so the fallback label is only
        	// reached by unnamed HTTP policies.
        	prule.setPolicyName (null == item.getName () ? "HTTP Scan Global Policy" : item.getName ());
        }
        
        prule.SetOneFieldfromForm(request, "wrs_enable", "wrs_enable" );
        prule.SetOneFieldfromForm(request, "wrs_ctx_enable", "wrs_ctx_enable" );
        prule.SetOneFieldfromForm(request, "wrs_threshold", "wrs_threshold" );
        
        prule.SetOneFieldfromForm(request, "anti_pharming","anti_pharming");
        prule.SetOneFieldfromForm(request, "anti_phishing","anti_phishing");
    	prule.SetOneFieldfromForm (request, "anti_cnc", "anti_cnc");
    	prule.SetOneFieldfromForm (request, "enable_blocktype_inzip", "enable_blocktype_inzip");
    	
        prule.SetOneFieldfromForm(request, "itrap_scan", "itrap_scan" );
        prule.SetOneFieldfromForm(request, "block_types", "block_types" );
        prule.SetOneFieldfromForm(request, "other_block_types", "other_block_types" );
        prule.SetOneFieldfromForm(request, "level", "level" );
        prule.SetOneFieldfromForm (request, "ext_additional_list", "ext_additional_list");
        prule.SetOneFieldfromForm (request, "ext_exclude_list", "ext_exclude_list");

        prule.SetOneFieldfromForm (request, "extract_limit_count", "extract_limit_count");
        prule.SetOneFieldfromForm (request, "extract_limit_ratio", "extract_limit_ratio");
        prule.SetOneFieldfromForm (request, "extract_limit_size", "extract_limit_size");
        prule.SetOneFieldfromForm (request, "decompress_layer_limit", "decompress_layer_limit");
        
        prule.SetOneFieldfromForm (request, "skiptype", "skiptype");
        
        //skiptype_enable_tft
        if (request.getParameter ("skiptype_enable_tft") != null) {
        	if (request.getParameter ("skiptype_enable_tft").equals ("true")) {
        		prule.SetOneFieldProperty(request, "skiptype_enable_tft", "true");
        	} else {
        		prule.SetOneFieldProperty(request, "skiptype_enable_tft", "false");
        	}
        } else {
        	prule.SetOneFieldProperty(request, "skiptype_enable_tft", "false");
        }
        prule.SetOneFieldfromForm (request, "scanthreats", "scanthreats");

        prule.SetOneFieldfromForm (request, "backupencode", "backupencode");
        
        prule.SetOneFieldfromForm (request, "scan_huge_file", "scan_huge_file");
        prule.SetOneFieldfromForm (request, "max_scan_size", "max_scan_size");
        prule.SetOneFieldfromForm (request, "special_handling", "special_handling");
        prule.SetOneFieldfromForm (request, "max_synchronous_scan_size", "max_synchronous_scan_size");
        prule.SetOneFieldfromForm (request, "deferred_scanning", "deferred_scanning");
        prule.SetOneFieldfromForm (request, "trickle_rate", "trickle_rate");
        prule.SetOneFieldfromForm (request, "trickle_max_size", "trickle_max_size");

        prule.SetOneFieldfromForm (request, "compress_action", "compress_action" );
        // Unlike every other pair in this method, the rule key and the form field name differ here
        // ("block_compress" and "BlockCompress").
        prule.SetOneFieldfromForm (request, "block_compress", "BlockCompress" );
        prule.SetOneFieldfromForm (request, "bot_action", "bot_action" );
        
        prule.SetOneFieldfromForm (request, "skipscanning", "skipscanning" );
        prule.SetOneFieldfromForm (request, "approvedftpfile", "approvedftpfile" );

        prule.SetOneFieldfromForm (request, "action", "action");
        prule.SetOneFieldfromForm (request, "ucaction", "ucaction");
        

        prule.SetOneFieldfromForm (request, "password_protected_zip", "password_protected_zip");
        prule.SetOneFieldfromForm (request, "unscannable_files", "unscannable_files");
        prule.SetOneFieldfromForm (request, "macroscan", "macroscan");
        prule.SetOneFieldfromForm (request, "macro_act", "macro_act");
        prule.SetOneFieldfromForm (request, "ext_additional_list", "ext_additional_list");
        prule.SetOneFieldfromForm(request, "ext_exclude_list", "ext_exclude_list");
        prule.SetOneFieldfromForm (request, "anti_apt", "anti_apt");
        prule.SetOneFieldfromForm (request, "apt_action", "apt_action");
        prule.SetOneFieldfromForm (request, "use_vsr_rule", "use_vsr_rule");
        prule.SetOneFieldfromForm (request, "use_bot_rule", "use_bot_rule");
        rule = prule.getRule ();
        psetting.setRule (rule);
        setItemNote (item, request);
        item.setEnable (parameterSet (REQ_PARAM_ISENABLE, request));
        psetting.setItem (item);
        IWSSSession.setSession (SESS_ATTR_POLICYSETTING, psetting, request);
    }
    
    /**
     * A missing notes parameter leaves the current note in place; a posted empty string replaces
     * it with an empty note.
     */
    public static void setItemNote (PolicyItem item, HttpServletRequest request) {
        String note = request.getParameter (REQ_PARAM_NOTES);
        if (null == note) {
            return;
        }
        item.setNote (JdbcHelper.Convert8859String (note));
    }
    
    /**
     * Dispatches the HTTP scan pages. Step 1 updates entities, name and enabled flag and saves
     * them itself, and steps 2 to 7 all go to the shared step handler. Step -1 and other values
     * return without changes.
     */
    public static void SetHTTPScanPolicyfromPost (HttpServletRequest request) {
        PolicySetting psetting = (PolicySetting)IWSSSession.getSession (SESS_ATTR_POLICYSETTING, request);
        PolicyItem item = psetting.getItem ();
        int step = getStep (request);
    
        if (-1 == step) return;
        
        switch (step) {
        
        case 1:
        	
            item = SetEntity (request, item);
            
            // Audit setup follows SetEntity, as in the other step-1 paths.
            if (-2 != Integer.valueOf(request.getParameter ("policyid")).intValue ()) {
            	
            	item.setAuditTrailLog ();
            	item.setHttpRequest (request);
            }
            
            item.setName (JdbcHelper.Convert8859String (request.getParameter (REQ_PARAM_POLICYNAME)));
            item.setEnable (parameterSet (REQ_PARAM_ISENABLE, request));
	    psetting.setItem (item);
	    IWSSSession.setSession (SESS_ATTR_POLICYSETTING, psetting, request);
            break;
        case 2:
        case 3:
        case 4:
	case 5:
	case 6:
	case 7:
            SetHTTPScanPolicyfromPost_step23 (request);
            break;
        default:
        	
        	return;
        }
    }
    
    // FTP scan settings are handled by the HTTP scan settings handler

    public static void SetFTPScanPolicyfromPost (HttpServletRequest request) {
    	
    	// Needs only a present "step" parameter, of any value, even a non-numeric one; there is no
    	// per-step dispatch, and every FTP post runs the full scan update.
    	if (null == request.getParameter (REQ_PARAM_STEP)) {
    		
    		return;
    	}
        
    	// The flag tells the shared handler to name the item "FTP" and skip item-level audit
    	// setup.
    	boolean b_ftp_scan = true;
        SetHTTPScanPolicyfromPost_step23 (request, b_ftp_scan);
    }
    
    /**
     * Retrieve the session-specific policy settings.  If they have not been set,
     * retrieve the global policy settings and place those values into the session policy.
     * @param request The servlet request with session information
     * @param rule the policy type
     * @return The policy settings for this session
     */    
    public static PolicySetting getSessionPolicy (HttpServletRequest request, PolicyType rule)	
    throws SQLException, ClassNotFoundException, IOException {
        
        // The cached setting is reused only when both the flag and the setting are present in the
        // session; otherwise both are rebuilt.
        Boolean hasPolicy = (Boolean)IWSSSession.getSession (SESS_ATTR_HASPOLICY, request);
        PolicySetting psetting = (PolicySetting)IWSSSession.getSession (SESS_ATTR_POLICYSETTING, request);
        
    	if (null == hasPolicy || null == psetting) {
    		
    		// The id -1 marks the item built from the global rules.
    		PolicyItem item = new PolicyItem (-1, rule);
    		PolicyType globalrule;
    	
    		try {
    			
    			// If the global rules cannot be loaded, the method logs, prints the trace and
    			// returns null without touching the session.
    			globalrule = PolicyManager.getGlobalRules (rule);
    		} catch (Exception e) {
    			
    			IWSSUtil.UI_out_println ("failed to get rule for policyid -1 type " + rule.getTypeID () + " - " + e);
    			e.printStackTrace ();
    			
    			return null;
    		}
                
                int typeid = globalrule.getTypeID();
                // The object is not kept; only its construction runs, with the rule's type id.
                new Get_Default_Policyid_Info(typeid);
                // The name and note of the new item come from the default policy information for
                // this type id.
                Get_Default_Policyid_Note_Created_Last_Modified_Date_Info get_default_policyid_note_info = new Get_Default_Policyid_Note_Created_Last_Modified_Date_Info(typeid);
                item.setName (get_default_policyid_note_info.get_policy_name());
                item.setNote(get_default_policyid_note_info.get_note());
    		// The rule is flattened into Properties, which is the form every step handler edits.
    		Properties prule = globalrule.convertProperties ();
    		psetting = new PolicySetting (item, prule);
    		IWSSSession.setSession (SESS_ATTR_HASPOLICY, new Boolean (true), request);
    		IWSSSession.setSession (SESS_ATTR_POLICYSETTING, psetting, request);    
    	}
    	// Runs on the caller's rule object on both the cached and the rebuilt path, after the
    	// session has been seeded.
    	rule.SetRulefromPost (request);
        return psetting;
    }
    
    /**
     * Loads a stored policy into the session. Any positive id always reloads it from
     * PolicyManager, replacing whatever setting the session held. A non-positive id reuses the
     * session copy when both entries exist, and otherwise builds one through getPolicyItem with
     * that id. The value returned is read from the session after SetRulefromPost.
     */
    public static PolicySetting getSessionPolicy (HttpServletRequest request, PolicyType rule, int policyid)
	throws SQLException {
	
    	System.out.println ("UIPolicy---ID: " + policyid);
    	
    	// The id -3 stands for the guest policy of this rule type and is replaced with its real
    	// id.
    	if (policyid == -3) {
    		
    		policyid = PolicyManager.getGuestPolicyID (rule);
    	}
    	
    	if (policyid > 0 || null == IWSSSession.getSession (SESS_ATTR_HASPOLICY, request) ||
            null == IWSSSession.getSession (SESS_ATTR_POLICYSETTING, request)) {
        
            System.out.println ("UIPolicy---getSessionPolicy: " + policyid);
    		PolicyItem item = PolicyManager.getPolicyItem (policyid, rule);
    		PolicyType cur_rule;
    	
    		try {
    			
    			// If the item's rule cannot be read, the method returns null and the session is
    			// left as it was.
    			cur_rule = item.getRule ();
    		} catch (Exception e) {
    		
    			IWSSUtil.UI_out_println ("Could not get default settings");
    		
    			return null;
    		}
    		
    		Properties prule = cur_rule.convertProperties ();
    		PolicySetting psetting = new PolicySetting (item, prule, policyid);
    		IWSSSession.setSession (SESS_ATTR_HASPOLICY, new Boolean (true), request);
    		IWSSSession.setSession (SESS_ATTR_POLICYSETTING, psetting, request);    
    	}
    	rule.SetRulefromPost (request);
        // Read back from the session so that the cached path and the reload path return the same
        // stored object.
        PolicySetting psetting = (PolicySetting)IWSSSession.getSession (SESS_ATTR_POLICYSETTING, request);
        
    	return psetting;
    }
    
       /**
        * Like getSessionPolicy, but without the session. Only a positive id, or -3 resolved to a
        * positive guest id, yields a setting; any other id returns null.
        */
       public static PolicySetting getPolicy (PolicyType rule, int policyid)
	throws SQLException {
	
    	PolicySetting psetting = null;
    	PolicyType cur_rule = null;
    	
    	if (policyid == -3) {
    		
    		policyid = PolicyManager.getGuestPolicyID (rule);
    	}
    	
    	if (policyid > 0) {
    		
    		PolicyItem item = PolicyManager.getPolicyItem (policyid, rule);
    	
    		try {
    			
    			cur_rule = item.getRule ();
    		} 
    		
    		catch (Exception e) {
    		
    			IWSSUtil.UI_out_println ("Could not get default settings");
                
    			return null;
    		}
    		
    		Properties prule = cur_rule.convertProperties ();
                psetting = new PolicySetting (item, prule, policyid);
    	
    	}
        
    	return psetting;
    }
    
    /**
     * Returns the session's SDF if one is cached. Otherwise it unmarshals one from the file named
     * by key sdf_file in section sigscan of IWSSPISigScan.dsc in the work directory. The loaded
     * value is not put into the session here, so until setSessionSDF runs, each call reads the
     * file again.
     */
    public static SDF getSessionSDF (HttpServletRequest req) {
        
        SDF sdf = (SDF)IWSSSession.getSession (SESS_ATTR_SDF, req);
        
        if (sdf != null)
        	return sdf;
        
        try {
			
			String WorkPath = IWSSUtil.CheckPathEndSlash (IWSSJNI.GetWorkPath());
			String location_file_dsc = WorkPath + "IWSSPISigScan.dsc";
			IWSSINI dsc = new IWSSINI (location_file_dsc);
			String  sdfFileName = dsc.GetKeyValue ("sigscan", "sdf_file");
			
			// The JAXB context is built from the com.minezo.iwss.inspection package, which must
			// hold the classes bound to the file's root element.
			JAXBContext jaxbContext = JAXBContext.newInstance( "com.minezo.iwss.inspection" );
			
			Unmarshaller unMarshaller  = jaxbContext.createUnmarshaller();
			// load from sdf file
			File srcDoc  = new File ( sdfFileName );

			if( srcDoc != null ) {
		        
                        XMLInputFactory xif = XMLInputFactory.newFactory();
                        xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);  //This will prevent XXE
                        // Unmarshalling through this stream reader, rather than directly from the
                        // File, is what makes the external-entity setting apply.
                        XMLStreamReader xsr = xif.createXMLStreamReader(new StreamSource(srcDoc));

                        sdf   = (SDF)unMarshaller.unmarshal( xsr );
            }
        } catch ( JAXBException e ) {
			// Every failure is caught and only logged or printed, so the method returns null when
			// the file cannot be read or parsed.
			IWSSUtil.UI_out_println("Error: getSessionSDF with IWSSPISigScan.dsc +" + e.toString());
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
        	IWSSUtil.UI_out_println("unknown error." + e.toString());
        }
  
        return sdf;
    }

    /**
     * Marshals the given SDF back to the file named in IWSSPISigScan.dsc, then stores it in the
     * session. Write errors are only printed, and the session is updated even when the write
     * fails.
     */
    public static void setSessionSDF (SDF value, HttpServletRequest req)
    {
        try {
			
			String WorkPath = IWSSUtil.CheckPathEndSlash (IWSSJNI.GetWorkPath());
			String location_file_dsc = WorkPath + "IWSSPISigScan.dsc";
			IWSSINI dsc = new IWSSINI (location_file_dsc);
			String  sdfFileName = dsc.GetKeyValue ("sigscan", "sdf_file");

	        JAXBContext jaxbContext = JAXBContext.newInstance( "com.minezo.iwss.inspection" );
	        Marshaller marshaller = jaxbContext.createMarshaller();
	
	        //set CDATA to element			
	        OutputFormat format = new OutputFormat();
	        // The Xerces serializer names CDATA elements as namespace^localName, so "^Value" and
	        // "^Advance" select those elements with no namespace; their text is written as CDATA
	        // sections.
	        format.setCDataElements( new String[] {"^Value", "^Advance"} );
	        // The first two arguments are the XML and Java names of UTF-8, matching the encoding
	        // declared in the written file.
	        format.setEncoding(new EncodingInfo("UTF-8", "UTF8", 65535));
	        format.setIndenting(true);
	        format.setIndent(4);
	        XMLSerializer serializer = new XMLSerializer(format);
	        File dstDoc  = new File ( sdfFileName );
	        
	        OutputStream out = new FileOutputStream(dstDoc);       
	        serializer.setOutputByteStream(out);  
	        // The marshaller emits SAX events into the serializer's content handler, so the format
	        // set above controls the bytes written to the stream.
	        marshaller.marshal(value , serializer.asContentHandler());
	        out.close();
		} catch (JAXBException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
        // Runs after the try block, so the session always receives the new value.
        IWSSSession.setSession( SESS_ATTR_SDF, value, req );
    }

    /**
     * Handles the HTTP inspection pages. Step 1 sets entities and name, step 2 rebuilds the
     * work-time and leisure-time rule strings, and step 3 sets the approved URL list. Step -1 or
     * an unknown step returns without saving.
     */
    public static void SetInspectionPolicyfromPost (HttpServletRequest request) {
        PolicySetting psetting = (PolicySetting)IWSSSession.getSession (SESS_ATTR_POLICYSETTING, request);
        PolicyItem item = psetting.getItem ();
        Properties rules = psetting.getRule ();
        Properties worktime_rule = new Properties();
        Properties leisuretime_rule = new Properties();
        String key = null;
        String value = null;
        int step = getStep (request);
        
        if (-1 == step) {
        	return;
        }
        
        if (-2 != Integer.valueOf (request.getParameter ("policyid")).intValue ()) {
        	
        	item.setAuditTrailLog ();
        	item.setHttpRequest (request);
        }
        
        switch (step) {
        case 1:
            item = SetEntity (request, item);
            item.setName (JdbcHelper.Convert8859String (request.getParameter (REQ_PARAM_POLICYNAME)));
            break;
        case 2:
        	Enumeration names = request.getParameterNames();
    		String name = null;
    		String id = null;
    		while (names.hasMoreElements()) {
    			name = (String)names.nextElement();
    			// The id is the parameter name minus its prefix: "worktime12=block" stores "block"
    			// under id "12" in the work-time set.
    			if (name.startsWith (REQ_PARAM_WORKTIME)) {
    				value = request.getParameter (name);
    				id = name.substring (REQ_PARAM_WORKTIME.length());
    				if (null != value) {
    					worktime_rule.setProperty (id, value);
    				}
    			}
    			else if (name.startsWith (REQ_PARAM_LEISURETIME)) {
    				value = request.getParameter (name);
    				id = name.substring (REQ_PARAM_LEISURETIME.length());
    				if (null != value) {
    					leisuretime_rule.setProperty (id, value);
    				}
    			}
    		}
    		
    		// Each set is joined with "|" and stored under key "1" for work time and "0" for
    		// leisure time. Both keys are replaced as a whole, so ids not posted this time are
    		// dropped.
    		String worktime_rule_value = IWSSUtil.ComposeStrfromProperties (worktime_rule, "|");
    		String leisuretime_rule_value = IWSSUtil.ComposeStrfromProperties (leisuretime_rule, "|");
    		rules.setProperty (Integer.toString (1), worktime_rule_value);
    		rules.setProperty (Integer.toString (0), leisuretime_rule_value);
    		psetting.setRule (rules);
    		
    		if (item.getAuditTrailLog ()) {
    		
 			String policyName = item.getName ();
 			
 			if (null == policyName) {
 				policyName = "HTTP Inspection Global Policy";
 			}
 			
 			try {
 				AuditTrailLogger.getInstance ().log (request, "changed " + policyName + " rule: HTTP Inspection rule changed");
 			} catch (Exception e) {}
 		}
 		
     		setItemNote (item, request);
        	break;
        case 3:
            item.SetExceptionListID (request.getParameter ("approvedurl"), null);
            break;
        default:
        	return;
        }
        item.setEnable (parameterSet (REQ_PARAM_ISENABLE, request));
        psetting.setItem (item);
        IWSSSession.setSession (SESS_ATTR_POLICYSETTING, psetting, request);
    }
    
    /**
     * Handles the DLP pages. Step 1 sets entities and name; step 2 rebuilds the template
     * selections in rule key "247" and keeps its file-size part; step 3 sets the approved URL list
     * and rewrites that file-size part. The item's rule must be a DLPScanRule, because the cast
     * fails otherwise.
     */
    public static void SetDLPPolicyfromPost (HttpServletRequest request) {
        
    	PolicySetting psetting = (PolicySetting)IWSSSession.getSession (SESS_ATTR_POLICYSETTING, request);
        PolicyItem item = psetting.getItem ();
        DLPScanRule apprule = (DLPScanRule) item.getRule ();
        Properties rules = psetting.getRule ();
        Properties worktime_rule = new Properties();
        String key = null;
        String value = null;
        int step = getStep (request);
        
        if (-1 == step) {
        	
        	return;
        }
        IWSSUtil.UI_out_println ("-------------SetDLPPolicyfromPost,step:" + step);
        if (-2 != Integer.valueOf (request.getParameter ("policyid")).intValue ()) {
        	
        	item.setAuditTrailLog ();
        	item.setHttpRequest (request);
        }
        
        switch (step) {
        case 1:
            item = SetEntity (request, item);
            item.setName (JdbcHelper.Convert8859String (request.getParameter (REQ_PARAM_POLICYNAME)));
            IWSSUtil.UI_out_println ("-------------step1 over");
            break;
        case 2:
        	
        	String [] tmplid = new String [apprule.getNumInnerCategory()];
        	tmplid = apprule.getTmplID ();
        	
    		// For each built-in template id, the posted "worktime<id>" value must have the form
    		// "a:b", which stores b under a. A value without a colon makes va[1] throw.
    		for (int category = 0;category < apprule.getNumInnerCategory(); ++category){
        		key = REQ_PARAM_WORKTIME + tmplid[category];
        		value = request.getParameter (key);
        		if (value != null){
        			String [] va = value.split (":");
        			worktime_rule.setProperty (va[0],va[1]);
        			System.out.println ("SetAppCtrlPolicyfromPost worktime: key=>" + va[0] + " value=" + va[1]);
        		}
        	}
        	
        	// The same is done for customized template ids, using the array returned by
        	// getcustomized.
        	tmplid = apprule.getcustomized ();
        	for (int category = 0;category < apprule.getNumCustCategory ();++category) {
        		key = REQ_PARAM_WORKTIME + tmplid[category];
        		value = request.getParameter(key);
        		if (value != null){
        			String [] va = value.split (":");
        			worktime_rule.setProperty(va[0],va[1]);
        			System.out.println ("SetAppCtrlPolicyfromPost worktime: key=>" + va[0] + " value=" + va[1]);
        		}
        	}
            
    		// The selections are joined with "," and the old value's tail, from its last "|", is
    		// appended. For example, an old value "x=1|filesize_limit=500" with the new part "x=0"
    		// becomes "x=0|filesize_limit=500". Key "247" must already exist and contain "|".
    		String worktime_rule_value = DLPScanRule.ComposeStrfromProperties (worktime_rule, ",");
    		
    		String tmp_rule = rules.getProperty (Integer.toString (247));
    		String filesize = tmp_rule.substring (tmp_rule.lastIndexOf ("|"));
    		worktime_rule_value += filesize;
    		
    		IWSSUtil.UI_out_println ("-----------worktime_rule_value:" + worktime_rule_value);
    		rules.setProperty (Integer.toString (247), worktime_rule_value);
    		psetting.setRule (rules);
    		
    		if (item.getAuditTrailLog ()) {
    		
     			String policyName = item.getName ();
     			
     			if (null == policyName) {
     				policyName = "DLP Global Policy";
     			}
     			
     			try {
     				AuditTrailLogger.getInstance ().log (request, "changed " + policyName + " rule: DLP rule changed");
     			} catch (Exception e) {}
     		}
     		
         		setItemNote (item, request);
            break;
        case 3:
            item.SetExceptionListID (request.getParameter ("approvedurl"), null);
	    String bfilesize = request.getParameter("filesize_limit");
	    String filesizetext = request.getParameter("filesize_text");
	    IWSSUtil.UI_out_println ("-----------bfilesize:" + bfilesize);
	    IWSSUtil.UI_out_println ("-----------filesizetext:" + filesizetext);
	    // An unchecked or empty filesize_limit box blanks the size text, so the stored limit
	    // becomes empty.
	    if (bfilesize == null || bfilesize.compareTo("") == 0 ) filesizetext = "";
	    
	    String rule = rules.getProperty (Integer.toString (247));
	    // Keeps everything before the last "|" and appends a new filesize_limit part. For example,
	    // "x=0|filesize_limit=500" with text "800" becomes "x=0|filesize_limit=800".
	    String rule_value = rule.substring (0,rule.lastIndexOf ("|"));
	    rule_value += "|filesize_limit=";
	    rule_value += filesizetext;
	    IWSSUtil.UI_out_println ("-----------bfilesize:" + bfilesize);
	    IWSSUtil.UI_out_println ("-----------filesizetext:" + filesizetext);
	    IWSSUtil.UI_out_println ("-----------rule_value:" + rule_value);
	    rules.setProperty (Integer.toString (247), rule_value);
	    psetting.setRule (rules);
            break;
        default:
        	return;
        }
        item.setEnable (parameterSet (REQ_PARAM_ISENABLE, request));
        psetting.setItem (item);
        IWSSSession.setSession (SESS_ATTR_POLICYSETTING, psetting, request);
    }
    
    /**
     * Returns the application list grouped by category, taken from the session key
     * "ApplicationList" when present. Otherwise it parses app_control_map in the work directory.
     * The TreeMap keeps categories sorted by name, and the map is stored back in the session on
     * every call.
     */
    public static TreeMap<String, List<ApplicationDescription>>
		getApplicationDescription ( HttpServletRequest request) 
		throws SQLException, ClassNotFoundException, IOException {
    	
    	@SuppressWarnings("unchecked")
		TreeMap<String, List<ApplicationDescription>> application_description_map = 
				(TreeMap<String, List<ApplicationDescription>>)IWSSSession.getSession ("ApplicationList", request);
		
    		if (null == application_description_map) {
    			
    			application_description_map = new TreeMap<String , List<ApplicationDescription>> ();
    			    
    			//////////////////////////  Read the information of app_control_map ///////////////////////////////
    			
    			String nothing = "";
    			
    			String category_name = nothing;
    			
    			String protocol_name = nothing;
    			
    			String description = nothing;
    			
    			String supported_applications = nothing;
    			
    			int protocol_id = 0;
    			
    			try{
    			
        			String map_file = IWSSInfo.GetWorkPath() + "app_control_map";
        			
        	    	File data = new File (map_file);
        	    	
        	    	BufferedReader in = new BufferedReader (new FileReader(data));
        	    	
        	    	String line = in.readLine ();
        	    	
        	    	while ( line != null){
        	    	
	    				StringTokenizer token = new StringTokenizer(line, "|");
	    				
	    				// only lines with six "|"-separated fields are used
	    	    		if (token.countTokens() == 6) {
	    	    			
	    	    			// A non-numeric id throws here and is caught by the outer catch. That
	    	    			// ends the whole read, and the categories gathered so far are kept and
	    	    			// cached.
	    	    			protocol_id = Integer.parseInt (token.nextToken());
	    	    			protocol_name = token.nextToken();
	    	    			category_name = token.nextToken();
	    	    			description = token.nextToken();	
	    	    			supported_applications = token.nextToken();
	    	    			
	    	    			ApplicationDescription ad = new ApplicationDescription(protocol_id , protocol_name , description , supported_applications );
	    	    			
	    	    			// Applications are added to their category's list in file order, and a
	    	    			// new list is created the first time a category name appears.
	    	    			if (application_description_map.containsKey(category_name)) {
	    	    			
	    	    				application_description_map.get(category_name).add(ad);
						}
	    	    			else {
	    						List <ApplicationDescription> app_list = new ArrayList<ApplicationDescription> ();
	    						app_list.add(ad);
	    						application_description_map.put(category_name , app_list);
	    					}    	    			
	    	    			
	    	    		}
    	    			
    	    			line = in.readLine ();
        	    	}
    			}
    	    	catch (Exception e) { 
    	    		// Any read or parse error is only printed, so a missing file gives an empty
    	    		// map, which is still cached in the session.
    	    		e.printStackTrace (); 
    	    	}
    		}
    	    		//////////////////////////  End of Read the information of app_control_map ///////////////////////////////
    	
		IWSSSession.setSession ("ApplicationList", application_description_map, request);
        return application_description_map;
    } 

}
