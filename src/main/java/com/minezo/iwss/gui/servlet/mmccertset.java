/*
 * Handles certificate administration requests from the web UI and always finishes by redirecting
 * the browser. processRequest checks the logon, builds a default redirect, then takes one of two
 * paths. If the request carries an "op" parameter, it applies a bulk operation to the selected
 * certificate ids. Otherwise it parses a multipart upload that either adds a certificate or
 * imports CAs through a shell script. Both helpers edit the shared redirect and return a daemon
 * action code, and processRequest runs that action when it is nonzero.
 */
package com.minezo.iwss.gui.servlet;

import com.minezo.iwss.certadmin.CertAdmin;
import com.minezo.iwss.certadmin.NoteKeeper;
import com.minezo.iwss.certutil.CertHandle;
import com.minezo.iwss.gui.AuditTrailLogger;
import com.minezo.iwss.gui.DaemonAction;
import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.IWSSMultiPartParser;
import com.minezo.iwss.gui.IWSSUtil;
import com.minezo.iwss.gui.MMCConfig;
import com.minezo.iwss.gui.MMCConfigUtil;
import com.minezo.iwss.gui.Validation;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Declares no instance fields, so all per-request state lives in locals passed between
 * processRequest and the static helpers.
 */
public class mmccertset extends HttpServlet implements MMCConfig 
{

    @Override
    public void init(ServletConfig config)
    throws ServletException 
    {
        super.init(config);
    }

    @Override
    public void destroy() 
    {
    }

	/**
	* Process the request
	*/
    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException 
    {
	    // Any CheckUser result other than 1 sends the user to the logon page, and nothing else
	    // runs.
	    if (1 != Validation.CheckUser(request, response)) {
		    response.sendRedirect("/logon.jsp?mmc_config_java");
		    return;
		}
	    
	    // These defaults are what the browser gets unless a helper overwrites them; an exception
	    // thrown before that still sends this URL.
	    MMCConfigUtil.RedirURL redirecturl = new MMCConfigUtil.RedirURL();
	    redirecturl.setRTargetPage("mmc_active_dc.jsp");
        redirecturl.addParam("certop", "");
        redirecturl.addParam("certusererror", "");
        redirecturl.addParam("error", "");
	    
        String configop = request.getParameter("op");
        
        try {
        	IWSSINI pini = new IWSSINI(IWSSInfo.GetJavascan_Dsc());
	        CertAdmin cs = MMCConfigUtil.getCertAdmin(pini);
	        int daemon_action;
	        if (null != configop) {
			    daemon_action = handleCertOps(request, cs, redirecturl, configop);
			} else {
		        daemon_action = handleCertAdd(request, cs, redirecturl);
			}
	        
	        if (daemon_action != 0) {
		        IWSSUtil.UI_out_println("daemon action: " + daemon_action);
		        DaemonAction.TakeAction(daemon_action);
		    }
        } catch (Exception e) {
        	System.out.println( e.toString() );
        }
        
        IWSSUtil.UI_out_println(redirecturl.toString());
        response.sendRedirect(redirecturl.toString());
    }
    
    private static int handleCertOps(
        HttpServletRequest request, CertAdmin cs,
        MMCConfigUtil.RedirURL redirecturl, String configop)
    throws UnsupportedEncodingException
    {
	    // For example, "active_delete" returns to the active page and "inactive_delete" to the
	    // inactive page.
	    boolean fromActive = configop.startsWith("active_");
	    redirecturl.setRTargetPage(fromActive ? "mmc_active_dc.jsp" : "mmc_inactive_dc.jsp");

	    String val = request.getParameter("daemonaction");
	    int daemon_action = (null != val) ? Integer.parseInt(val) : 0;

	    String[] certidlist = request.getParameterValues("certid");
	    // With no ids selected, nothing is changed, but the requested daemon action is still
	    // returned and run.
	    if (certidlist == null || certidlist.length == 0) {
		    return daemon_action;
		}
	    
	    // Common names are kept alongside the handles so each changed certificate can be named in
	    // the audit log.
	    List cert_common_names = new ArrayList();
	    List handles = new ArrayList();
	    
	    //	get certificate handles for the ids passed from the WebUI,
	    //	skipping ids that are not found
	    int i = 0;
	    while (i < certidlist.length) {
		    CertHandle tch = cs.findHandle(certidlist[i++]);
		    
		    if(tch!=null){
		    	handles.add(tch);
		    	cert_common_names.add(tch.getCommonName());
		    }
		}
	    
	    NoteKeeper keeper = NoteKeeper.make( "mmccertset.processRequest()" );
	    String op;
	    // The operation is picked by suffix, so "active_blacklist" and "inactive_blacklist" both
	    // blacklist. A suffix that matches none of the branches changes nothing and reports certop
	    // "unknown".
	    if (configop.endsWith("delete")) {
		    cs.deleteCerts(keeper, handles);
		    op = "delete";
		} else if (configop.endsWith("blacklist")) {
		    cs.setBlacklist(keeper, handles, true);
			op = "blacklist";
		} else if (configop.endsWith("blacklistremove")) {
		    cs.setBlacklist(keeper, handles, false);
			op = "blacklistremove";
		} else if (configop.endsWith("activate")) {
		    cs.toggleActive(keeper, handles);
			op = "activate";
		} else {
			op = "unknown";
		}
	    redirecturl.addParam("certop", op);
	    // On problems, the user notes go back in certusererror and the daemon action is set to 0,
	    // so no action runs and nothing is audited.
	    if (keeper.hasProblems()) {
	        System.out.println("---> Problems encountered doing certificate " + configop + " operation:\n" + keeper.toString());
            redirecturl.addParamEncoded("certusererror", keeper.getUserNotes(), true);
            daemon_action = 0;

        } else {
		    Iterator itr = cert_common_names.iterator();
		    while (itr.hasNext()) {
		    	// A failure to write the audit log for one name is swallowed, so the remaining
		    	// names are still logged.
		    	try { AuditTrailLogger.getInstance().log(request, op + " certificate: " + (String)itr.next()); } catch (Exception e) {}
		    }
	    }
	    return daemon_action;
	}

    private static int handleCertAdd(
        HttpServletRequest request, CertAdmin cs,
        MMCConfigUtil.RedirURL redirecturl)
    throws IOException, ParserConfigurationException, SAXException, InterruptedException
    {
	    // The form fields come from the multipart body, so they are read through the parser rather
	    // than the request.
	    IWSSMultiPartParser multip = new IWSSMultiPartParser(request);
	    String configop = multip.GetParameter("op");
	    configop = (null != configop) ? configop : ""; 
	    
	    String importIE = multip.GetParameter("certtype");
	    
	    boolean isCertTypeIE = false;
	    // Only the exact value "ie" selects the CA import, which reads the file from a different
	    // form field.
	    if (importIE != null && importIE.equals("ie") ) {
	    	isCertTypeIE = true;
	    }
	    boolean fromActive = configop.startsWith("active_");
	    
	    // The CA import leaves the default redirect from processRequest in place.
	    if( !isCertTypeIE ){
		    redirecturl.setRTargetPage(fromActive ? "mmc_active_dc.jsp" : "mmc_inactive_dc.jsp");
	    	redirecturl.addParam("certop", "cert_add");
	    }
	    
	    String certfilename = multip.GetFileName( isCertTypeIE ? "newimportedfile" : "importedfile" );
	    // Both an uploaded file and an op ending in "cert_add" are needed; otherwise the user is
	    // sent back to the add page with an upload error.
	    if (certfilename != null && configop.endsWith("cert_add")) {
    	    NoteKeeper keeper = NoteKeeper.make( "mmccertset.processRequest()" );
    	    
    	    if( !isCertTypeIE ){
        	    cs.addCert(keeper, certfilename, fromActive);
        	    
        	    // On a load failure, the whole redirect is replaced to point back at the add page,
        	    // and 0 is returned so no daemon action runs.
        	    if (0 != keeper.problems()) {
        	        System.out.println("--> Problems encountered loading certificates:\n" + keeper.toString());
        	        redirecturl.clear();
        	        redirecturl.setRTargetPage("mmc_cert_add.jsp");
        	        redirecturl.addParam("type", fromActive ? "active" : "inactive");
                    redirecturl.addParamEncoded("certusererror", keeper.getUserNotes(), false);
                    return 0;
		    	}
    	    }
    	    else{
    	    	IWSSUtil.UI_out_println("import CAs from IE...");
    	    	
    	    	// The file name is quoted so the shell sees it as a single argument, even if it
    	    	// contains spaces or quotes.
    	    	String cmdStr = "/usr/iwss/bin/import_cert.sh " + shellQuote(certfilename);
    	    	IWSSUtil.exeUihelperCmd("import CAs from IE: ", cmdStr);
    	    	
    	    	multip.CleanallTempFiles();
    	    	try { AuditTrailLogger.getInstance().log(request, "Add CAs from IE: " + certfilename); } catch (Exception e) {}
    	    	return 0;
    	    }
    	    
    	    String val = multip.GetParameter("daemonaction");
    	    // Reaching this point means the add succeeded, so the daemon action requested in the
    	    // form is returned.
    	    int daemon_action = (null != val) ? Integer.parseInt(val) : 0;
    	    
    	    multip.CleanallTempFiles();
    	    try { AuditTrailLogger.getInstance().log(request, "Add new certificate: " + certfilename); } catch (Exception e) {}
    	    return daemon_action;
        } else {
            redirecturl.clear();
       	    redirecturl.setRTargetPage("mmc_cert_add.jsp");
       	    redirecturl.addParam("type", fromActive ? "active" : "inactive");
            redirecturl.addParamEncoded("error", "Failed to upload certificate file.", false);
		    return 0;
		}
	}

    private static String shellQuote(String arg)
    {
        // Each embedded single quote closes the quoting, adds an escaped quote, and reopens it.
        // For example, a'b becomes 'a'\''b'.
        return "'" + arg.replace("'", "'\\''") + "'";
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
        // GET and POST are handled the same way, so the operations work from either method.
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
    
}
