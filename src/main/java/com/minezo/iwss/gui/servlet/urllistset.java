/*
 * Saves one of several URL lists, chosen by the op parameter, by turning the submitted list values
 * into a <UrlList> XML string of <A>, <B> and <R> entries and passing it through IWSSJNI to the
 * list file named in configuration. Approved, whitelist and exception lists take their file path
 * from an INI key, block and trust lists from an IWSSInfo key, and HTTPS tunnel lists from a fixed
 * path. A single tunnel add reuses the stored block list so that only the allow entry is added.
 * Each entry is also written to the audit log. The method may then save one enable flag, run a
 * daemon action, and redirect back to the calling page.
 */
package com.minezo.iwss.gui.servlet;

import com.minezo.iwss.gui.AuditTrailLogger;
import com.minezo.iwss.gui.DaemonAction;
import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.IWSSJNI;
import com.minezo.iwss.gui.IWSSUtil;
import com.minezo.iwss.gui.IWSSXML;
import com.minezo.iwss.gui.Validation;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class urllistset extends HttpServlet {
    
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
        // Each of the five XML special characters is replaced with its entity, so a submitted URL
        // such as "a<b" cannot open a new element inside the generated list.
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
     * Processes requests for both HTTP <code>GET</code> and <code>POST</code> methods.
     * @param request servlet request
     * @param response servlet response
     */
    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
        if( Validation.CheckUser(request,response) != 1 )
        {
            response.sendRedirect("/logon.jsp");
            return;
        }
        
        // fromurl is the redirect target for every op except the single tunnel add. op is compared
        // without regard to case in all branches, and an op that matches no branch leaves
        // urlf_configfile null, so nothing is written.
        String op=request.getParameter("op");
        String fromurl=request.getParameter("fromurl");
        String urlf_configfile=null;
        String inputlist = new String("");
        
        // Every branch below appends its entries to this string, and the closing tag is added
        // after the branches, so the file always receives a complete, possibly empty, <UrlList>
        // element.
        inputlist+="<UrlList>";
        System.out.println("urllistset:op="+op);
        // The three approved-style lists all submit their entries as "approvedlist" and store them
        // as <A> entries; they differ only in which description file and key name the list file.
        if (op.compareToIgnoreCase("urlfapproved")==0 || op.compareToIgnoreCase("aaxswhitelist")==0 || op.compareToIgnoreCase("httpapproved")==0) {
            String dscfile = null;
            IWSSINI urlf_ini=null;
            try{
                // The URL-filtering and WRS exception lists both read their path from the URL
                // description file, while the whitelist reads it from the Javascan one. A parser
                // failure is swallowed and leaves urlf_configfile null, so the later write is
                // skipped.
                if (op.compareToIgnoreCase("urlfapproved")==0 || op.compareToIgnoreCase("httpapproved")==0){
                    dscfile = IWSSInfo.GetURL_Dsc();
                    urlf_ini = new IWSSINI(dscfile);
                    if (op.compareToIgnoreCase("urlfapproved")==0){
                        urlf_configfile = urlf_ini.GetKeyValue("url-filtering", "filtering_exception_list");
                    }
                    if (op.compareToIgnoreCase("httpapproved")==0){
                        urlf_configfile = urlf_ini.GetKeyValue("WRS", "WRS_exception_list");
                    }
                    System.out.println("urllistset:urlf_configfile="+urlf_configfile);
                }
                else{
                    dscfile = IWSSInfo.GetJavascan_Dsc();
                    urlf_ini = new IWSSINI(dscfile);
                    urlf_configfile = urlf_ini.GetKeyValue("Jscan", "aaxs_whitelist");
                }
            }
            catch(ParserConfigurationException e){
            }
            catch(SAXException e){
            }
            
            //start get     approved list
            String[] approvedlist=request.getParameterValues("approvedlist");
            // A null parameter means the list was cleared; the audit entry records that, and the
            // file is still written with an empty list because the path may already be set.
            if (approvedlist==null) {
                try {
                    AuditTrailLogger.getInstance().log(request,"Approved URL list now contains: <empty>");
                } catch (Exception e) {
                }
            }else{
                // Each value is re-encoded as ISO-8859-1 and then decoded as UTF-8, which undoes a
                // Latin-1 decode of UTF-8 bytes: "é" sent as bytes C3 A9 and first read as "Ã©"
                // turns back into "é". Audit logging errors are swallowed so they cannot stop the
                // save.
                for(int i=0;i<approvedlist.length;i++){
                    //convert from utf-8
                    String tmpurl=new String(approvedlist[i].getBytes("ISO-8859-1"), "utf-8");
                    inputlist+="<A>"+escapeXml(tmpurl)+"</A>";
                    
                    try {
                        AuditTrailLogger.getInstance().log(request,"Approved URL list now contains: "+tmpurl);
                    } catch (Exception e) {
                    }
                }
            }
        }
        else if(op.compareToIgnoreCase("urlblock")==0 || op.compareToIgnoreCase("urltrusting")==0){
            // These labels only name the two lists in audit messages; the block list is stored as
            // <B> entries and the allow list as <A>, whatever the op.
            String str_block_list="";
            String str_allow_list="";
            
            // The key lookup can fail with a parser error, which is swallowed and leaves the path
            // null, so no list is written.
            try {
                if (op.compareToIgnoreCase("urlblock")==0){
                    urlf_configfile= IWSSInfo.GetKeyValue("URL-blocking", "normalLists");
                    str_block_list="URL block list";
                    str_allow_list="Exceptions to URL block list";
                }
                else if(op.compareToIgnoreCase("urltrusting")==0){
                    urlf_configfile= IWSSInfo.GetKeyValue("URL-trusting", "normalLists");
                    str_block_list="Exceptions to trusted URL list";
                    str_allow_list="Trusted URL list";
                }
            }
            catch(ParserConfigurationException e){
            }
            catch(SAXException e){
            }            
            //start set block list
            String[] blocklist=request.getParameterValues("blocklist");
            // The block list goes through the same null check, UTF-8 re-decoding, escaping and
            // audit steps as the approved list, with the label chosen above.
            if (blocklist==null) {
                try {
                    AuditTrailLogger.getInstance().log(request,str_block_list+" now contains: <empty>");
                } catch (Exception e) {
                }
            }else{
                for(int i=0;i<blocklist.length;i++){
                    //convert from utf-8
                    String tmpurl=new String(blocklist[i].getBytes("ISO-8859-1"), "utf-8");
                    inputlist+="<B>"+escapeXml(tmpurl)+"</B>";
                    
                    try {
                        AuditTrailLogger.getInstance().log(request,str_block_list+" now contains: "+tmpurl);
                    } catch (Exception e) {
                    }
                }
            }
            
            //start set allow list
            String[] allowlist=request.getParameterValues("allowlist");
            // The allow list is appended after the block list, so in the XML all <B> entries come
            // before all <A> entries.
            if (allowlist==null) {
                try {
                    AuditTrailLogger.getInstance().log(request,str_allow_list+" now contains: <empty>");
                } catch (Exception e) {
                }
            }else{
                for(int i=0;i<allowlist.length;i++){
                    //convert from utf-8
                    String tmpurl=new String(allowlist[i].getBytes("ISO-8859-1"), "utf-8");
                    inputlist+="<A>"+escapeXml(tmpurl)+"</A>";
                    
                    try {
                        AuditTrailLogger.getInstance().log(request,str_allow_list+" now contains: "+tmpurl);
                    } catch (Exception e) {
                    }
                }
            }
                                        
        }
        else if(op.compareToIgnoreCase("httpstunnel")==0 || op.compareToIgnoreCase("httpstunnel_singleadd")==0){
            // The tunnel list file has a fixed path rather than one read from configuration, and
            // its entries are added as <A>, excepted as <B> and removed as <R>.
            urlf_configfile= "/etc/iscan/HttpsTunnelDomains.ini";
            String[] blocklist=request.getParameterValues("blocklist");
            String[] allowaddlist=request.getParameterValues("allowadd");
            String[] allowrmlist=request.getParameterValues("allowrm");
            // a single add keeps the current block list as stored
            if(0 == op.compareToIgnoreCase("httpstunnel_singleadd")){
                // For a single add, the submitted block list is replaced with the stored one, so
                // the stored exceptions are written back unchanged next to the new entry. The
                // stored text is wrapped in <URLList> and parsed, and each element's value becomes
                // one entry.
                try{
                    String blockstr=IWSSJNI.GetURLBlockList(urlf_configfile, "block");
                    // Stored text shorter than three characters is treated as an empty list, so
                    // the wrapper yields zero entries and blocklist becomes an empty array rather
                    // than null.
                    if (blockstr.length() < 3)
                         blockstr = "";
                    blockstr="<URLList>"+blockstr+"</URLList>";
                    IWSSXML blist=new IWSSXML(blockstr);
                    int len=blist.GetLength("URLList");
                    blocklist = new String[len];
                    for(int i=0; i<len; i++) {
                        blocklist[i]=blist.GetValueByIndex("URLList", i);
                    }
                }
                catch(Exception e){
                    // Any failure while reading or parsing the stored list ends the request with
                    // status 500 before anything is written, so the stored list is not replaced by
                    // a partial one.
                    response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                    return;
                }
            }

            //start set block list
            if (blocklist==null) {
                // After a successful single add blocklist is never null, so the empty-list audit
                // entry appears only for a full tunnel save without exceptions.
                try {
                    AuditTrailLogger.getInstance().log(request,"Exception to tunnle list now contains: <empty>");
                } catch (Exception e) {
                }
            }
            if(blocklist!=null){
                for(int i=0;i<blocklist.length;i++){
                    //convert from utf-8
                    String tmpurl="";
                    // Only values taken from the request are re-decoded from ISO-8859-1 to UTF-8;
                    // entries read back from the stored list in a single add are used as they are.
                    if(op.compareToIgnoreCase("httpstunnel")==0){
                        tmpurl=new String(blocklist[i].getBytes("ISO-8859-1"), "utf-8");
                    }
                    else{
                        tmpurl=blocklist[i];
                    }
                    inputlist+="<B>"+escapeXml(tmpurl)+"</B>";
                    
                    try {
                        AuditTrailLogger.getInstance().log(request,"Exception to tunnle list now contains: "+tmpurl);
                    } catch (Exception e) {
                    }                                                           
                }
            }            
            // Single-add allow entries are copied without re-decoding, while full-save entries get
            // the same UTF-8 re-decoding as the other lists.
            if(allowaddlist!=null){
                for(int i=0;i<allowaddlist.length;i++){
                    //convert from utf-8
                    String tmpurl;
                    if(0 == op.compareToIgnoreCase("httpstunnel_singleadd")){
                        tmpurl=new String(allowaddlist[i]);
                    }
                    else{
                        tmpurl=new String(allowaddlist[i].getBytes("ISO-8859-1"), "utf-8");
                    }
                    inputlist+="<A>"+escapeXml(tmpurl)+"</A>";
                    
                    try {
                        AuditTrailLogger.getInstance().log(request,"Tunnel list  add: "+tmpurl);
                    } catch (Exception e) {
                    }
                }
            }
            // Removal entries are always re-decoded and are emitted last, as <R> elements.
            if(allowrmlist!=null){
                for(int i=0;i<allowrmlist.length;i++){
                    //convert from utf-8
                    String tmpurl=new String(allowrmlist[i].getBytes("ISO-8859-1"), "utf-8");
                    inputlist+="<R>"+escapeXml(tmpurl)+"</R>";
                    
                    try {
                        AuditTrailLogger.getInstance().log(request,"Tunnel list  remove: "+tmpurl);
                    } catch (Exception e) {
                    }
                }
            }
        }                                
        // Tunnel ops are written through SetHttpsTunnelList and every other op through
        // SetURLBlockList, both only when a file path was found.
        inputlist+="</UrlList>";
        if( urlf_configfile != null ){
            if ((op.compareToIgnoreCase("httpstunnel")==0)||op.compareToIgnoreCase("httpstunnel_singleadd")==0){
                IWSSJNI.SetHttpsTunnelList(urlf_configfile,inputlist);
                
            }
            else{
                IWSSJNI.SetURLBlockList(urlf_configfile,inputlist);
            }
        }
        // store the enable/disable options for URL blocking, URL trusting and HTTPS tunneling
        if(request.getParameter("URL_blocking__enable") != null ) {
            // Only the first enable parameter present in the request is handled, in this order:
            // URL blocking, URL trusting, tunnel domain, auto tunnel by failure. Each one writes a
            // single INI element into intscan.ini under the work path.
            String newenable=request.getParameter("URL_blocking__enable");
            request.getParameter("oldurlbscan");

            if( newenable.compareToIgnoreCase("oldenable") != 0 ){
                String formdata;
                formdata=new String("<IWSSINI><URL-blocking><enable>"+escapeXml(newenable)+"</enable></URL-blocking></IWSSINI>");
                try{
                    // The INI object receives the current request before the write, and a change
                    // event is recorded after the write succeeds; any failure is swallowed so the
                    // list save above still stands.
                    IWSSINI pini = new IWSSINI(formdata, 1);
                    pini.setCurrentHttpRequest(request);
                    pini.WriteConfig(IWSSInfo.GetWorkPath()+"intscan.ini");
                    IWSSUtil.WriteCMConfigChangeEvent();
                }
                catch(Exception e){
                }
            }
        }
        else if(request.getParameter("URL_trusting__enable") != null ) {
            String newenable=request.getParameter("URL_trusting__enable");
            request.getParameter("oldurltscan");

            if( newenable.compareToIgnoreCase("oldenable") != 0 ){
                String formdata;
                formdata=new String("<IWSSINI><URL-trusting><enable>"+escapeXml(newenable)+"</enable></URL-trusting></IWSSINI>");
                try{
                    IWSSINI pini = new IWSSINI(formdata, 1);
                    pini.setCurrentHttpRequest(request);
                    pini.WriteConfig(IWSSInfo.GetWorkPath()+"intscan.ini");
                    IWSSUtil.WriteCMConfigChangeEvent();
                }
                catch(Exception e){
                }
            }
        } else if(request.getParameter("https_scanning__tunnel_domain") != null ) {
            String newenable=request.getParameter("https_scanning__tunnel_domain");
            request.getParameter("oldurltscan");
            
            if( newenable.compareToIgnoreCase("oldenable") != 0 ){
                String formdata;
                formdata=new String("<IWSSINI><https-scanning><tunnel_domain>"+escapeXml(newenable)+"</tunnel_domain></https-scanning></IWSSINI>");
                try{
                    IWSSINI pini = new IWSSINI(formdata, 1);
                    pini.setCurrentHttpRequest(request);
                    pini.WriteConfig(IWSSInfo.GetWorkPath()+"intscan.ini");
                    IWSSUtil.WriteCMConfigChangeEvent();
                }
                catch(Exception e){
                }
            }
        } else if(null != request.getParameter("https_scanning__auto_tunnel_by_failure")) {
            String newenable=request.getParameter("https_scanning__auto_tunnel_by_failure");
            request.getParameter("oldurltscan");

            if( newenable.compareToIgnoreCase("oldenable") != 0 ){
                String formdata;
                formdata=new String("<IWSSINI><https-scanning><auto_tunnel_by_failure>"+escapeXml(newenable)+"</auto_tunnel_by_failure></https-scanning></IWSSINI>");
                try{
                    IWSSINI pini = new IWSSINI(formdata, 1);
                    pini.setCurrentHttpRequest(request);
                    pini.WriteConfig(IWSSInfo.GetWorkPath()+"intscan.ini");
                    IWSSUtil.WriteCMConfigChangeEvent();
                }
                catch(Exception e){
                }
            }
        }
        // A missing parameter or the value 0 skips the daemon action; a non-numeric value throws
        // NumberFormatException before any response is sent.
        int daemon_action =0 ;
        if (request.getParameter("daemonaction")!=null){
            daemon_action = Integer.parseInt(request.getParameter("daemonaction"));
            IWSSUtil.UI_out_println("daemon action: " + daemon_action);
            if ( daemon_action!=0 ){
               DaemonAction.TakeAction(daemon_action);
           }
        }
        
        // A single add gets a bare 200 status with no redirect, while every other op is redirected
        // to the page named in fromurl.
        if(op.compareToIgnoreCase("httpstunnel_singleadd")==0){
            response.setStatus(200);
        }
        else{
            response.sendRedirect(fromurl);
        }
    }
    
    /** 
     * Handles the HTTP <code>GET</code> method.
     * @param request servlet request
     * @param response servlet response
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
        // GET and POST share one handler, so a list save can also come in through a query string.
        processRequest(request, response);
    }
    
    /** 
     * Handles the HTTP <code>POST</code> method.
     * @param request servlet request
     * @param response servlet response
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {        
        processRequest(request, response);
    }
    
    /** 
     * Returns a short description of the servlet.
     */
    public String getServletInfo() {
        return "Short description";
    }
    
}
