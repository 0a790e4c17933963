/*
 * Handles the admin forms for applet and ActiveX signature-check settings and for importing or
 * deleting the resigning certificate. processRequest checks the user and then branches on the "op"
 * parameter. The two config ops build an IWSSINI from the request, rewrite its keys through
 * MMCConfigUtil, write it to the Javascan descriptor file and log a config-change event. The
 * delete op and the default multipart import op encode the submitted settings as a digit string
 * and run a CertAdmin, with a NoteKeeper collecting errors. Each path then may trigger a daemon
 * action and redirects to the page built up in a RedirURL.
 */
package com.minezo.iwss.gui.servlet;

import com.minezo.iwss.certadmin.CertAdmin;
import com.minezo.iwss.certadmin.NoteKeeper;
import com.minezo.iwss.certadmin.TmCertAdmin;
import com.minezo.iwss.gui.DaemonAction;
import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.IWSSMultiPartParser;
import com.minezo.iwss.gui.IWSSUtil;
import com.minezo.iwss.gui.MMCConfig;
import com.minezo.iwss.gui.MMCConfigUtil;
import com.minezo.iwss.gui.Validation;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Holds no instance fields; each request's state lives in locals of processRequest and in the
 * static helpers.
 */
public class mmcconfigset extends HttpServlet implements MMCConfig 
{

    @Override
    public void init(ServletConfig config)
    throws ServletException 
    {
        // Passing the config to the superclass keeps getServletConfig and related calls working.
        super.init(config);
    }

    @Override
    public void destroy() 
    {
    }

    /**
     * Rewrites the applet and certs keys of the request-built ini through MMCConfigUtil, then
     * calls the display helpers for the same keys except strip_all_signatures; the object passed
     * in is mutated and returned.
     */
    private IWSSINI RewriteXML_java( IWSSINI ini )
    {
    	MMCConfigUtil.rewriteAppletCfgValue( ini, "strip_all_signatures" );
    	MMCConfigUtil.rewriteAppletCfgValue( ini, "check_signer_exp" );
    	MMCConfigUtil.rewriteAppletCfgValue( ini, "check_chain_exp" );
    	MMCConfigUtil.rewriteAppletCfgValue( ini, "check_revoke" );
    	MMCConfigUtil.rewriteAppletCfgValue( ini, "unknown_revoke_status" );
    	MMCConfigUtil.rewriteAppletCfgValue( ini, "unknown_trust_status" );
    	
    	MMCConfigUtil.rewriteCertsCfgValue( ini, "resign_enable" );
    	MMCConfigUtil.rewriteCertsCfgValue( ini, "resign_key_pw" );
    	
    	MMCConfigUtil.displayAppletCfgValue( ini, "check_signer_exp" );
    	MMCConfigUtil.displayAppletCfgValue( ini, "check_chain_exp" );
    	MMCConfigUtil.displayAppletCfgValue( ini, "check_revoke" );
    	MMCConfigUtil.displayAppletCfgValue( ini, "unknown_revoke_status" );
    	MMCConfigUtil.displayAppletCfgValue( ini, "unknown_trust_status" );
    	
    	MMCConfigUtil.displayCertsCfgValue( ini, "resign_enable" );
    	MMCConfigUtil.displayCertsCfgValue( ini, "resign_key_pw" );
		return ini;    	
    }
    
    /**
     * Rewrites the same seven keys once for the Cab section and once for the PE section; unlike
     * the Java variant it touches no certs keys and makes no display calls.
     */
    private IWSSINI RewriteXML_activex( IWSSINI ini )
    {
    	MMCConfigUtil.rewriteCabCfgValue( ini, "check_signer_exp" );
    	MMCConfigUtil.rewriteCabCfgValue( ini, "check_chain_exp" );
    	MMCConfigUtil.rewriteCabCfgValue( ini, "check_revoke" );
    	MMCConfigUtil.rewriteCabCfgValue( ini, "unknown_revoke_status" );
    	MMCConfigUtil.rewriteCabCfgValue( ini, "unknown_trust_status" );
    	MMCConfigUtil.rewriteCabCfgValue( ini, "use_timestamp" );
    	MMCConfigUtil.rewriteCabCfgValue( ini, "timestamps_dont_expire" );
    	
    	MMCConfigUtil.rewritePECfgValue( ini, "check_signer_exp" );
    	MMCConfigUtil.rewritePECfgValue( ini, "check_chain_exp" );
    	MMCConfigUtil.rewritePECfgValue( ini, "check_revoke" );
    	MMCConfigUtil.rewritePECfgValue( ini, "unknown_revoke_status" );
    	MMCConfigUtil.rewritePECfgValue( ini, "unknown_trust_status" );
    	MMCConfigUtil.rewritePECfgValue( ini, "use_timestamp" );
    	MMCConfigUtil.rewritePECfgValue( ini, "timestamps_dont_expire" );
		return ini;    	
    }

	/**
	 * Appends one digit per setting, so the order of appends fixes each digit's position; e.g.
	 * strip "true", signer "false", chain missing, trust "invalid", revoke "true", revoke status
	 * "unsigned", resign missing gives "1202120".
	 */
	private static String ComposeSetting( IWSSINI ini )
	{
		String settingmsg;
		settingmsg =  getBooleanSetting( ini, MMCConfigUtil.appletValKey("strip_all_signatures") );
		settingmsg += getBooleanSetting( ini, MMCConfigUtil.appletValKey("check_signer_exp") );
		settingmsg += getBooleanSetting( ini, MMCConfigUtil.appletValKey("check_chain_exp") );
		settingmsg += getDirectiveSetting2( ini, MMCConfigUtil.appletValKey("unknown_trust_status") );
		settingmsg += getBooleanSetting( ini, MMCConfigUtil.appletValKey("check_revoke") );
		settingmsg += getDirectiveSetting3( ini, MMCConfigUtil.appletValKey("unknown_revoke_status") );
		settingmsg += getBooleanSetting( ini, MMCConfigUtil.certsValKey("resign_enable") );
		return settingmsg;
	}
	
	/**
	 * Must append in the same order as the IWSSINI overload, but reads fields from the multipart
	 * parser using the MPP key names.
	 */
	private static String ComposeSetting( IWSSMultiPartParser mini )
	{
		String settingmsg;
		settingmsg =  getBooleanSetting( mini, MMCConfigUtil.appletValKeyMPP("strip_all_signatures") );
		settingmsg += getBooleanSetting( mini, MMCConfigUtil.appletValKeyMPP("check_signer_exp") );
		settingmsg += getBooleanSetting( mini, MMCConfigUtil.appletValKeyMPP("check_chain_exp") );
		settingmsg += getDirectiveSetting2( mini, MMCConfigUtil.appletValKeyMPP("unknown_trust_status") );
		settingmsg += getBooleanSetting( mini, MMCConfigUtil.appletValKeyMPP("check_revoke") );
		settingmsg += getDirectiveSetting3( mini, MMCConfigUtil.appletValKeyMPP("unknown_revoke_status") );
		settingmsg += getBooleanSetting( mini, MMCConfigUtil.certsValKeyMPP("resign_enable") );
		return settingmsg;
	}

	/**
	* Process the request
	*/
    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException 
    {
    	// Any result other than 1 sends the browser to the logon page and stops before any config
    	// is read or written.
    	if( 1 != Validation.CheckUser(request, response) ){
    		response.sendRedirect("/logon.jsp?mmc_config_java");
    		return;
    	}
    	
    	MMCConfigUtil.RedirURL redirecturl = new MMCConfigUtil.RedirURL();
    	redirecturl.addParam("error", "");
    	redirecturl.addParam("passwd", "");
    	redirecturl.addParam("setting", "");
    	redirecturl.addParam("from", "");
        
    	// Stays 0 unless set below, and 0 means no daemon action is taken.
    	int daemon_action = 0;
		String configop = request.getParameter("op");
		
		try
		{
			// A request whose op matches none of the three values, including one with no op, falls
			// through to the multipart import branch.
			if( MMCConfigUtil.checkVal( configop, "mmc_config_java" ) ){
				//	WebUI -> servlet -> ini -> XML

				IWSSINI pini = new IWSSINI(request);
				pini = RewriteXML_java(pini);

				String dscfilename = IWSSInfo.GetJavascan_Dsc();
				// The delete and import paths later reload this same descriptor file, so they see
				// what was saved here.
				pini.WriteConfig( dscfilename );
				
				IWSSUtil.WriteCMConfigChangeEvent();
				redirecturl.setRTargetPage("mmc_config_java.jsp");
			}

			else if( MMCConfigUtil.checkVal( configop, "mmc_config_activex" ) ){
				IWSSINI pini = new IWSSINI(request);
				pini = RewriteXML_activex(pini);

				String dscfilename = IWSSInfo.GetJavascan_Dsc();
				pini.WriteConfig( dscfilename );
				
				IWSSUtil.WriteCMConfigChangeEvent();
				redirecturl.setRTargetPage("mmc_config_activex.jsp");
			}
			
			else if( MMCConfigUtil.checkVal( configop, "mmc_config_java_delete" ) ){
				IWSSINI request_ini = new IWSSINI(request);
				// Captures the submitted form state as a digit string so the target page can show
				// it again after the redirect.
				String settingmsg = ComposeSetting( request_ini );

				redirecturl.setRTargetPage("mmc_config_java.jsp");
				redirecturl.addParam("from", "delete");
				// The key password goes into the session rather than into the redirect URL.
				request.getSession().setAttribute("resign_key_pw", request_ini.GetKeyValue( "Jscan", MMCConfigUtil.certsValKey("resign_key_pw") ) );
				redirecturl.addParam("setting", settingmsg);
				
				// The result only drives a log line; on failure checkKeeper has already put an
				// error parameter on the redirect.
				if( deleteResigningCert( redirecturl ) )
					IWSSUtil.UI_out_println("delete resign certificate");
			}
			
			else{
				// Parses the body as multipart, since this branch takes an uploaded certificate
				// file.
				IWSSMultiPartParser multip = new IWSSMultiPartParser( request );
				String settingmsg = ComposeSetting( multip );
				
				redirecturl.setRTargetPage("mmc_config_java.jsp");
				redirecturl.addParam("from", "import");
				request.getSession().setAttribute("resign_key_pw", multip.GetParameter( MMCConfigUtil.certsValKeyMPP("resign_key_pw") ) );
				redirecturl.addParam("setting", settingmsg);
				
				if( importResigningCert( redirecturl, multip ) ){
					// Taken only after a successful import; parseInt throws on a missing or
					// non-numeric value, which jumps to the catch below.
					daemon_action = Integer.parseInt( multip.GetParameter( "daemonaction" ) );
				}
				
				// Runs after the import so the uploaded file is still on disk while
				// newResigningCert reads it.
				multip.CleanallTempFiles();
			}
			
			// A plain daemonaction parameter takes precedence over any value taken from the
			// import.
			if( request.getParameter("daemonaction") != null ){
				daemon_action = Integer.parseInt( request.getParameter("daemonaction") );
				IWSSUtil.UI_out_println("daemon action: " + daemon_action);
				
				if( daemon_action != 0 )
					DaemonAction.TakeAction(daemon_action);

			}
			else if(daemon_action != 0){
				IWSSUtil.UI_out_println("daemon action: " + daemon_action);
				if( daemon_action != 0 )
					DaemonAction.TakeAction(daemon_action);
			}
		}catch(Exception e){
			// The exception is only printed; control still reaches the redirect with whatever
			// target and parameters were set before the failure.
			System.out.println( e.toString() );
		}
		response.sendRedirect( redirecturl.toString() );
    }

    /**
     * Works from the descriptor file on disk, not the request; returns false after recording an
     * error when the CertAdmin cannot be built or the delete fails.
     */
    private static boolean deleteResigningCert( MMCConfigUtil.RedirURL redirecturl )
    	throws IOException, ParserConfigurationException, SAXException
    {
    	IWSSINI pini = new IWSSINI(IWSSInfo.GetJavascan_Dsc());
    	NoteKeeper keeper = NoteKeeper.make( "mmcconfigset.importResigningCert()" );
    	CertAdmin cs = getCertAdmin( pini, keeper );
        if (null == cs) {
        	checkKeeper( keeper, redirecturl, "Failed to create CertAdmin - check log." );
            return false;
        }
        
        if( !cs.deleteSignerCertificate( keeper ) ) {
        	checkKeeper( keeper, redirecturl, "Failed to delete resign certificate - check log." );
            return false;
        }
        
        IWSSUtil.UI_out_println("delete resign certificate");
        return true;
    }
    
    private static boolean importResigningCert( MMCConfigUtil.RedirURL redirecturl, IWSSMultiPartParser multip )
    	throws IOException, ParserConfigurationException, SAXException
    {
    	// With no uploaded file the method returns false without adding an error, so the page is
    	// simply shown again.
    	String certfilename = multip.GetFileName( "importedfile" );
    	if( null == certfilename || 0 == certfilename.length() )
    		return false;
    	
    	IWSSINI pini = new IWSSINI(IWSSInfo.GetJavascan_Dsc());
    	NoteKeeper keeper = NoteKeeper.make( "mmcconfigset.importResigningCert()" );
    	CertAdmin cs = getCertAdmin( pini, keeper );
        if (null == cs) {
        	checkKeeper( keeper, redirecturl, "Failed to create CertAdmin - check log." );
            return false;
        }
        
        // The key password is read straight from the multipart field and passed with the file name
        // to newResigningCert.
        String original_key_passwd = multip.GetParameter("Jscan__certs_resign_key_pw");
        if( !cs.newResigningCert( keeper, certfilename, original_key_passwd ) ) {
        	checkKeeper( keeper, redirecturl, "Failed to import resign certificate, please go back to check it." );
            return false;
        }
        
        return true;
    }
    
	/**
	 * Returns null when jscan.base_dir is missing from the Jscan section or when building the
	 * admin leaves any problem in the keeper; callers treat null as failure and report through
	 * checkKeeper.
	 */
	private static CertAdmin getCertAdmin( IWSSINI ini, NoteKeeper keeper )
		throws IOException, ParserConfigurationException, SAXException
    {
		String basedir = ini.GetKeyValue("Jscan", "jscan.base_dir");
        if (null == basedir) {
            System.out.println("--- Javascan base directory config value \"jscan.base_dir\" is not defined");
            return null;
		}
        TmCertAdmin admin = TmCertAdmin.make( keeper, new File(basedir), IWSSInfo.GetKeyValue( "Common", "lang" ), true );
	    
	    // Even if make returned an object, any recorded problem discards it.
	    if (0 != keeper.problems()) {
	        System.out.println("--- Problems encountered loading certificates:\n" + keeper.toString());
	        return null;
		}
	    
	    return (CertAdmin) admin;
	}
    
    /**
     * Picks the error text in priority order: user notes, then problems, then the caller's default
     * message, and adds it to the redirect as the encoded "error" parameter.
     */
    private static void checkKeeper( NoteKeeper keeper,
    	MMCConfigUtil.RedirURL redirecturl,
    	String defaultErrorMsg )
    	throws UnsupportedEncodingException
    {
    	String err;

    	if( 0 != keeper.userNotes() )
    		err = getNotes( keeper.getUserNotes() );
    	else if( 0 != keeper.problems() )
    		err = getNotes( keeper.getProblems() );
    	else
    		err = defaultErrorMsg;

    	redirecturl.addParamEncoded( "error", err, true );
    }

	// strips one trailing line break ("\n" or "\r\n")
	private static String getNotes( String val )
	{
		// Only one break is removed: "a\r\n" becomes "a", "a\n\n" becomes "a\n", and "\n" becomes
		// "" because idx drops to 0 and the '\r' check is skipped.
		if( 0 == val.length() )
			return "";

		int idx = val.length();
		if( '\n' == val.charAt( idx-1 ) ){
			idx--;
			if( idx > 0 && '\r' == val.charAt( idx-1 ) )
				idx--;
		}

		return val.substring( 0, idx );
	}

	// <editor-fold defaultstate="collapsed" desc="HttpServlet methods. Click on the + sign on the left to edit the code.">
    /** 
     * Handles the HTTP <code>GET</code> method.
     * @param request servlet request
     * @param response servlet response
     */
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException 
    {
        // GET and POST share one handler, so op and other values may arrive in the query string or
        // the form body.
        processRequest(request, response);
    }

    /** 
     * Handles the HTTP <code>POST</code> method.
     * @param request servlet request
     * @param response servlet response
     */
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException 
    {
        // Multipart import forms arrive here as POST and reach the default branch.
        processRequest(request, response);
    }

    /** 
     * Returns a short description of the servlet.
     * @return a String containing servlet description
     */
    public String getServletInfo() 
    {
        return "Short description";
    }// </editor-fold>
    
    /**
     * Each IWSSINI reader looks its key up in the "Jscan" section, then applies the matching
     * string mapping.
     */
    private static String getBooleanSetting( IWSSINI ini, String valKey )
    {
    	return getBooleanSetting( ini.GetKeyValue( "Jscan", valKey ) );
    }
    
    private static String getDirectiveSetting3( IWSSINI ini, String valKey )
    {
    	return getDirectiveSetting3( ini.GetKeyValue( "Jscan", valKey ) );
    }
    
    private static String getDirectiveSetting2( IWSSINI ini, String valKey )
    {
    	return getDirectiveSetting2( ini.GetKeyValue( "Jscan", valKey ) );
    }
    
    /**
     * Case-insensitive: "TRUE" gives "1", "False" gives "2", while null, empty or anything else
     * such as "yes" gives "0".
     */
    private static String getBooleanSetting( String val )
    {    	
	    if( null == val || 0 == val.length() )
	    	return "0";
	    	
	    if( "true".equalsIgnoreCase( val ) )
	    	return "1";
	    	
	    if( "false".equalsIgnoreCase( val ) )
	    	return "2";
	    
	    return "0";
    }
    
    /**
     * Maps valid, unsigned and invalid to "1", "2" and "3", ignoring case; any other value or an
     * empty one gives "0".
     */
    private static String getDirectiveSetting3( String val )
    {
    	if( null == val || 0 == val.length() )
	    	return "0";
	    	
	    if( "valid".equalsIgnoreCase( val ) )
	    	return "1";
	    	
	    if( "unsigned".equalsIgnoreCase( val ) )
	    	return "2";
	    	
	    if( "invalid".equalsIgnoreCase( val ) )
	    	return "3";
	    
	    return "0";
    }
    
    /**
     * Only unsigned and invalid are known here, giving "1" and "2"; "valid" is not, so it gives
     * "0".
     */
    private static String getDirectiveSetting2( String val )
    {
    	if( null == val || 0 == val.length() )
	    	return "0";
	    	
	    if( "unsigned".equalsIgnoreCase( val ) )
	    	return "1";
	    	
	    if( "invalid".equalsIgnoreCase( val ) )
	    	return "2";
	    
	    return "0";
    }
    
    /**
     * The multipart readers take the raw field value by name with no section, then apply the same
     * mappings.
     */
    private static String getBooleanSetting( IWSSMultiPartParser mini, String valKey )
    {
    	return getBooleanSetting( mini.GetParameter( valKey ) );
    }
    
    private static String getDirectiveSetting3( IWSSMultiPartParser mini, String valKey )
    {
    	return getDirectiveSetting3( mini.GetParameter( valKey ) );
    }
    
    private static String getDirectiveSetting2( IWSSMultiPartParser mini, String valKey )
    {
    	return getDirectiveSetting2( mini.GetParameter( valKey ) );
    }
}
