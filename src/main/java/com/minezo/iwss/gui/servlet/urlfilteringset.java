/*
 * Saves the global URL-filtering page: after the login check it writes the plug-in enabled flag
 * when it differs from the form's old value, then compares every stored global category rule
 * against the submitted work-time and leisure-time category lists. Changed rules are written back
 * through PolicyManager in a single save, an optional daemon action runs, and the browser is
 * redirected to the filtering page. IsSettingChanged decides, per category, whether a rule's
 * current action disagrees with the form, and escapeXml guards the one value placed inside
 * generated XML.
 */
package com.minezo.iwss.gui.servlet;

import com.minezo.iwss.gui.DaemonAction;
import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.IWSSUtil;
import com.minezo.iwss.gui.Validation;
import com.minezo.iwss.policy.PolicyManager;
import com.minezo.iwss.policy.UrlFilterRule;
import com.minezo.iwss.policy.UrlFilterSet;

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

public class urlfilteringset extends HttpServlet {
    
    /** 
    * Initialise the servlet.
    * @param config Servlet configuration
    * @throws ServletException
    */
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }
    
    /** 
     * Destroys the servlet.
     */
    public void destroy() {

    }    
    /**
     * Escapes XML special characters in a text value.
     */
    private static String escapeXml(String s)
    {
        // Replaces each of the five XML special characters with its entity and copies every other
        // character unchanged, so "a&b" becomes "a&amp;b"; a null argument throws because
        // s.length() is read first.
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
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
     * Tells whether the submitted category list differs from the current
     * rule action ("block" or "allow") for the given category.
     */
    private boolean IsSettingChanged(String[] timelist,int category,String type)
    {
        // The submitted list holds the categories that should be blocked; a "block" rule has
        // changed when its category is missing from the list, and a null list (nothing ticked)
        // counts as missing. Example: with timelist {"3","7"}, a block rule for category 3 is
        // unchanged, while category 5 has changed. A non-numeric entry throws
        // NumberFormatException.
        boolean retvalue = true;
        if( type.compareTo("block") == 0 ) {
            retvalue = true;
            if( timelist == null )
            {
                return true;
            }
            for(int i=0;i<timelist.length;i++){
                if( Integer.parseInt(timelist[i]) == category ) {
                    return false;
                }
            }
        }
        else {
            // Any type other than "block" is treated as an allow rule, which has changed only when
            // its category appears in the list; with {"3","7"}, an allow rule for category 7 has
            // changed, and a null list means nothing changed.
            retvalue = false;
            if( timelist == null )
            {
                return false;
            }
            for(int i=0;i<timelist.length;i++){
                if( Integer.parseInt(timelist[i]) == category ) {
                    return true;
                }
            }
        }
        return retvalue;
    }
    /** 
     * Handles requests.
     * @param request servlet request
     * @param response servlet response
     */
    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException,ClassNotFoundException,SQLException,ParserConfigurationException,SAXException {
        
        if( Validation.CheckUser(request,response) != 1 )
        {
            response.sendRedirect("/logon.jsp");
            return;
        }
        boolean ini_updated = false;
        String  formdata = null;
        String  enable_value = request.getParameter("enabled");
        String  oldenable_value = request.getParameter("oldenabled");
        // The flag is written only when the new value differs from the old one, ignoring case;
        // both parameters must be present, because compareToIgnoreCase is called on one and passed
        // the other.
        if( enable_value.compareToIgnoreCase(oldenable_value) != 0 )
        {
            formdata=new String("<IWSSINI><plug-in><enabled>"+escapeXml(enable_value)+"</enabled></plug-in></IWSSINI>");
            IWSSUtil.UI_out_println("Save changes:"+formdata);
            ini_updated = true;
        }
        if( ini_updated ) {
            try{
                    // The second constructor argument builds the INI object from the XML string
                    // formed above; the result goes to the URL description file, and a change
                    // event is recorded only when that write succeeds. Parser errors are
                    // swallowed, so the rule update below still runs.
                    IWSSINI pini = new IWSSINI(formdata, 1);
                    pini.WriteConfig( IWSSInfo.GetURL_Dsc() );
                    IWSSUtil.WriteCMConfigChangeEvent();
            }
            catch(ParserConfigurationException e){
            }
            catch(SAXException e){
            }
        }
            // Each parameter carries one checkbox value per ticked category; either may be null
            // when nothing is ticked.
            String[] wt = request.getParameterValues("worktime");
            String[] lt = request.getParameterValues("leisuretime");
            UrlFilterSet globalpolicy = (UrlFilterSet) PolicyManager.getGlobalRules(new UrlFilterSet());
            boolean updated = false;
            // Categories 1 through 256 inclusive are scanned, and a category may hold several
            // rules. All changes go into the one globalpolicy object, which is saved only once
            // after the loop.
            for(int category=1;category<=256;category++){
                for(Iterator itr=globalpolicy.getIterator(category);itr.hasNext();) {
                    UrlFilterRule rule = (UrlFilterRule)itr.next();

                    // Work-hour rules are checked against the work-time list and written with 1 as
                    // the second argument; non-work-hour rules use the leisure list and 2. Block
                    // rules that changed are set to action code 0, all others to 2.
                    if(rule.isWorkHourRule()) {
                        if( rule.getActionName().compareToIgnoreCase("block") == 0 ) {
                            if(IsSettingChanged(wt,category,"block")) {
                                globalpolicy.setGlobalRule(category,1,0);
                                updated = true;
                            }
                        }
                        else {
                            if(IsSettingChanged(wt,category,"allow")) {
                                globalpolicy.setGlobalRule(category,1,2);
                                updated = true;
                            }
                        }
                    }
                    else if (rule.isNonWorkHourRule()) {
                        if( rule.getActionName().compareToIgnoreCase("block") == 0 ) {
                            if(IsSettingChanged(lt,category,"block")) {
                                globalpolicy.setGlobalRule(category,2,0);
                                updated = true;
                            }
                        }
                        else {
                            if(IsSettingChanged(lt,category,"allow")){
                                globalpolicy.setGlobalRule(category,2,2);
                                updated = true;
                            }
                        }
                    }
                    else {
                        // A rule that is neither work-hour nor non-work-hour is checked against
                        // the work-time list and written as a work-hour setting.
                        if( rule.getActionName().compareToIgnoreCase("block") == 0 ) {
                            if(IsSettingChanged(wt,category,"block")) {
                                globalpolicy.setGlobalRule(category,1,0);
                                updated = true;
                            }
                        }
                        else {
                            if(IsSettingChanged(wt,category,"allow")){
                                globalpolicy.setGlobalRule(category,1,2);
                                updated = true;
                            }
                        }
                    }

               }
            }
            // The policy is written back only when at least one rule changed, so an unchanged form
            // causes no save.
            if( updated )
            {
                PolicyManager.setGlobalRules(globalpolicy);
            }
        int daemon_action =0 ;
        // An empty or missing parameter and the value 0 both skip the daemon action; a non-numeric
        // value throws before the redirect.
        if (request.getParameter("daemonaction")!=null && request.getParameter("daemonaction").length()>0){
            daemon_action = Integer.parseInt(request.getParameter("daemonaction"));
            IWSSUtil.UI_out_println("daemon action: " + daemon_action);
            if ( daemon_action!=0 ) {
               DaemonAction.TakeAction(daemon_action);
           }
        }
        response.sendRedirect("/urlfiltering.jsp");
    }
    
    /** 
     * Handles the HTTP <code>GET</code> method.
     * @param request servlet request
     * @param response servlet response
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
        // processRequest declares checked database and XML exceptions that doGet cannot throw, so
        // every exception is wrapped in ServletException, including ServletException and
        // IOException, which the second catch also matches.
        try {
            processRequest(request, response);
        }
        catch (ClassNotFoundException ex) {
            throw new ServletException(ex);
        }
        catch (Exception ex) {
            throw new ServletException(ex);
        }
    }
    
    /** 
     * Handles the HTTP <code>POST</code> method.
     * @param request servlet request
     * @param response servlet response
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
        try {
            processRequest(request, response);
        }
        catch (ClassNotFoundException ex) {
            throw new ServletException(ex);
        }
        catch (Exception ex) {
            throw new ServletException(ex);
        }
    }
    
    /** 
     * Returns a short description of the servlet.
     */
    public String getServletInfo() {
        return "Set Global URL Policy";
    }
    
}
