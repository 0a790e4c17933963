/*
 * Edits the static route table in response to a posted action, then redirects back to a page named
 * by the caller. processRequest checks the user and builds "netid|router|netmask" keys for the new
 * and old values. It then calls the matching IWSSJNI add, delete or modify routine with the chosen
 * interface, or IWSSUtil's deploy routine. A zero result redirects to fromurl, and a non-zero one
 * redirects to failoverurl with the submitted fields echoed. Both targets must pass isLocalTarget,
 * otherwise the response is a 400 error.
 */
package com.minezo.iwss.gui.servlet;

import com.minezo.iwss.gui.AuditTrailLogger;
import com.minezo.iwss.gui.IWSSJNI;
import com.minezo.iwss.gui.IWSSUtil;
import com.minezo.iwss.gui.Validation;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ManageSRouteSettings extends HttpServlet
{

    /** Initializes the servlet.
     */
    public void init(ServletConfig config) throws ServletException
    {

        super.init(config);

    }

    /** Destroys the servlet.
     */
    public void destroy()
    {

    } 

    private static boolean isLocalTarget(HttpServletRequest request, String url)
    {
        if (url == null)
            return false;
        String target = url.trim();
        for (int i = 0; i < target.length(); i++)
        {
            // Any character below space, such as tab, CR or LF, rejects the whole URL, including
            // its query.
            if (target.charAt(i) < ' ')
                return false;
        }
        int end = target.length();
        int q = target.indexOf('?');
        if (q >= 0)
            end = q;
        int h = target.indexOf('#');
        if (h >= 0 && h < end)
            end = h;
        String path = target.substring(0, end);
        // A leading "//" is a protocol-relative URL that a browser resolves to another host.
        if (path.indexOf('\\') >= 0 || path.startsWith("//"))
            return false;
        int colon = path.indexOf(':');
        int slash = path.indexOf('/');
        // No colon, or a slash before the first colon as in "a/b:c", means there is no scheme, so
        // the path is treated as local.
        if (colon < 0 || (slash >= 0 && slash < colon))
            return true;
        try
        {
            URL parsed = new URL(target);
            String protocol = parsed.getProtocol();
            return ("http".equalsIgnoreCase(protocol) || "https".equalsIgnoreCase(protocol))
                   && parsed.getHost().equalsIgnoreCase(request.getServerName());
        }
        catch (MalformedURLException e)
        {
            return false;
        }
    }

    protected void processRequest(HttpServletRequest request,HttpServletResponse response)
            throws ServletException,IOException
    {
        // Any CheckUser result other than 1 sends the browser to the logon page and stops the
        // request.
        if (Validation.CheckUser(request,response)!=1)
        {
            response.sendRedirect("/logon.jsp");
            return;
        }
        int errcode=0;
        int temp_errcode;
        request.getParameter("op");

        String fromurl=request.getParameter("fromurl");
        String failoverurl=request.getParameter("failoverurl");

        String action=request.getParameter("action");

        String netid=request.getParameter("netid");
        String router=request.getParameter("router");
        String netmask=request.getParameter("netmask");
        String port=request.getParameter("port");

        String oldnetid=request.getParameter("oldnetid");
        String oldrouter=request.getParameter("oldrouter");
        String oldnetmask=request.getParameter("oldnetmask");
        String oldport=request.getParameter("oldport");
        
        String deletelist=request.getParameter("deletelist");
        String chooseport=request.getParameter("interface_vlanid_sel");

        
        String paramstr=netid+"|"+router+"|"+netmask;
        String oldparamstr=oldnetid+"|"+oldrouter+"|"+oldnetmask;
        errcode=0;
        // action must be present. An unrecognised action leaves errcode at 0 and just redirects to
        // fromurl.
        if (action.equalsIgnoreCase("add"))
        {          	
        	try
        	{
        		AuditTrailLogger.getInstance().log(request,"Add static route setting: "+chooseport+" "+paramstr);
        	}catch(Exception e){}        	
            errcode=IWSSJNI.AddSRouteItem(paramstr,chooseport);
        }
        else if (action.equalsIgnoreCase("deletelist"))
        {
        	try
        	{
        		AuditTrailLogger.getInstance().log(request,"Delete static route setting of a list: "+deletelist);
        	}catch(Exception e){}        	
            String[] paramarray=deletelist.split("-");
            String[] paramport=new String[paramarray.length];
            String paramelem[];
            String[] paramvalue=new String[paramarray.length];
            for (int i=0;i<paramarray.length;i++)
            {
                paramelem=paramarray[i].split(" ");
                paramport[i]=paramelem[0];
                paramvalue[i]=paramelem[1];
            }
            // Every item is attempted, and errcode keeps only the first non-zero result.
            for (int i=0;i<paramarray.length;i++)
            {

                temp_errcode=IWSSJNI.DeleteSRouteItem(paramvalue[i],paramport[i]);
                if (temp_errcode!=0&&errcode==0)
                {
                    errcode=temp_errcode;
                }
            }
        }
        else if (action.equalsIgnoreCase("modify"))
        {
        	try
        	{
        		AuditTrailLogger.getInstance().log(request,"Modify static route setting from [" + oldport + " " + oldparamstr + "] to [" + chooseport + " " + paramstr + "]");
        	}catch(Exception e){}        	  	
            // When the interface changes, the old route is first deleted from the old interface
            // and that result is ignored. ModifySRouteItem then receives both the old and the new
            // key and interface.
            if (!oldport.equalsIgnoreCase(chooseport))
            {
                IWSSJNI.DeleteSRouteItem(oldparamstr,oldport);
            }
            errcode=IWSSJNI.ModifySRouteItem(oldparamstr,oldport,paramstr,chooseport);
       }
        else if (action.equalsIgnoreCase("deploy"))
        {
        	try
        	{
        		AuditTrailLogger.getInstance().log(request,"Deploy static route settings.");
        	}catch(Exception e){}        	
            errcode=IWSSUtil.DeploySRouteSettings();
        }
        if (errcode==0)
        {
            if (!isLocalTarget(request, fromurl))
            {
                response.sendError(HttpServletResponse.SC_BAD_REQUEST);
                return;
            }
            response.sendRedirect(fromurl);
        }
        else
        {
            if (!isLocalTarget(request, failoverurl))
            {
                response.sendError(HttpServletResponse.SC_BAD_REQUEST);
                return;
            }
            // Values are appended as raw strings with no URL encoding, and a '?' is always added
            // after failoverurl.
            response.sendRedirect(failoverurl+"?action="+action+"&errcode="+errcode+"&fromurl="+fromurl+"&failoverurl="+failoverurl+"&netid="+netid+"&router="+router+"&netmask="+netmask+"&port="+port
                                  +"&oldnetid="+oldnetid+"&oldrouter="+oldrouter+"&oldnetmask="+oldnetmask+"&oldport="+oldport);
        }
    }

    protected void doGet(HttpServletRequest request,HttpServletResponse response)
            throws ServletException,IOException
    {
        // GET is refused with 405, so route changes happen only through POST.
        response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
    }

    protected void doPost(HttpServletRequest request,HttpServletResponse response)
            throws ServletException,IOException
    {
    	System.out.println("call dopost");
        processRequest(request,response);
    }

}
