/*
 * Edits VLAN entries (logged as bridge ID settings) from a submitted action, then redirects back
 * to a page named by the caller. processRequest checks the user, reads bridgemode from intscan.ini
 * in the work path, and builds "ip:submask:port.id" keys for the new and old values. It then calls
 * the IWSSJNI add, delete, list-delete, modify or settings routines, or
 * IWSSUtil.DeployVLANSettings. A zero result goes to fromurl and a non-zero one to failoverurl
 * with the fields echoed. Each target must first pass isLocalTarget, otherwise the response is a
 * 400 error.
 */
package com.minezo.iwss.gui.servlet;

import com.minezo.iwss.gui.AuditTrailLogger;
import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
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

public class ManageVLANSettings extends HttpServlet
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
        if (path.indexOf('\\') >= 0 || path.startsWith("//"))
            return false;
        int colon = path.indexOf(':');
        int slash = path.indexOf('/');
        // A slash before the first colon means the colon lies inside the path, so the URL has no
        // scheme and counts as local.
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

        String ip=request.getParameter("ip");
        String submask=request.getParameter("submask");
        String port=request.getParameter("port");
        String id=request.getParameter("id");
        String oldip=request.getParameter("oldip");
        String oldsubmask=request.getParameter("oldsubmask");
        String oldport=request.getParameter("oldport");
        String oldid=request.getParameter("oldid");
        String deletelist=request.getParameter("deletelist");
        
   		IWSSINI pini = null;
		String bridgemode=null;
	    // If intscan.ini cannot be opened, pini and bridgemode both stay null, which only blocks
	    // the deploy action.
	    try
	    {
	       pini = new IWSSINI(IWSSInfo.GetWorkPath()+"intscan.ini");
	    }
	    catch(Exception e)
	    {
	   
	    } 
        if(pini!=null)
        	bridgemode=pini.GetKeyValue("bridge","bridgemode");
	   
        
        String paramstr=ip+":"+submask+":"+port+"."+id;
        String oldparamstr=oldip+":"+oldsubmask+":"+oldport+"."+oldid;
        errcode=0;
        // action must be present. An unrecognised action leaves errcode at 0 and redirects to
        // fromurl.
        if (action.equalsIgnoreCase("add"))
        {         	
        	try
        	{
        		AuditTrailLogger.getInstance().log(request,"Add birdge ID setting : "+paramstr);
        	}catch(Exception e){}        	
            errcode=IWSSJNI.AddVLANItem(paramstr);
        }
        else if (action.equalsIgnoreCase("delete"))
        {
        	try
        	{
        		AuditTrailLogger.getInstance().log(request,"Delete birdge ID setting : "+paramstr);
        	}catch(Exception e){}          	
            errcode=IWSSJNI.DeleteVLANItem(paramstr);
        }
        else if (action.equalsIgnoreCase("deletelist"))
        {
        	try
        	{
        		AuditTrailLogger.getInstance().log(request,"Delete birdge ID settings of a list : "+deletelist);
        	}catch(Exception e){} 
            // Each '-'-separated piece is passed whole as an entry key, with no interface prefix
            // split off. Every piece is attempted, and errcode keeps the first non-zero result.
            String[] paramarray=deletelist.split("-");
            for (int i=0;i<paramarray.length;i++)
            {  
                temp_errcode=IWSSJNI.DeleteVLANItem(paramarray[i]);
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
        		AuditTrailLogger.getInstance().log(request,"Modify birdge ID setting from ["+oldparamstr+"] to ["+paramstr+"]");
        	}catch(Exception e){}          	
           
            errcode=IWSSJNI.ModifyVLANItem(oldparamstr,paramstr);
       }
       else if (action.equalsIgnoreCase("getsettings"))
       {
               // The result of GetVLANSettings is discarded, so this action always redirects to
               // fromurl.
               IWSSJNI.GetVLANSettings();
       }
       else if (action.equalsIgnoreCase("deploy")&&bridgemode!=null&&
          bridgemode.compareTo("1")==0)
       {
        	try
        	{
        		AuditTrailLogger.getInstance().log(request,"Deploy birdge ID settings.");
        	}catch(Exception e){}         	
           // Reached only when bridgemode is exactly "1". With any other value, deploy matches no
           // branch and redirects to fromurl with errcode 0.
           errcode=IWSSUtil.DeployVLANSettings();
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
            response.sendRedirect(failoverurl+"?action="+action+"&errcode="+errcode+"&fromurl="+fromurl+"&failoverurl="+failoverurl+"&ip="+ip+"&submask="+submask+"&port="+port+"&id="+id
                                  +"&oldip="+oldip+"&oldsubmask="+oldsubmask+"&oldport="+oldport+"&oldid="+oldid);
        }
    }
    
    protected void doGet(HttpServletRequest request,HttpServletResponse response)
            throws ServletException,IOException
    {
        // Unlike the static route servlet, GET is accepted and handled the same as POST.
        processRequest(request,response);
    }

    protected void doPost(HttpServletRequest request,HttpServletResponse response)
            throws ServletException,IOException
    {
        processRequest(request,response);
    }    
    
}
