/*
 * Handles cluster administration requests from the web UI. It dispatches on the "op" parameter to
 * update cluster-wide settings, change a node's port and weight, return the session's stored
 * password, or report sync status. Cluster settings are written to cluster.ini in the work path
 * and applied through the haagntcmd helper via IWSSUtil.exeUihelperCmd; the ini is rolled back
 * when the helper returns nonzero. Setting changes go to DeployWizardUtil.WriteAuditLog, and the
 * cluster result reaches the next page through two session attributes. After the operation, the
 * request may be redirected to dest_url.
 */
package com.minezo.iwss.gui.servlet;

import com.minezo.iwss.deploywizard.DeployWizardUtil;
import com.minezo.iwss.deploywizardImpl.DeployWizardCluster;
import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.IWSSUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ClusterManagement extends HttpServlet
{

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) 
        throws ServletException, IOException
    {
        processRequest(req, resp);
    }
    
    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) 
        throws ServletException, IOException
    {
        processRequest(req, resp);
    }
    
    protected void processRequest(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
    {
        // The op value is matched case-insensitively. A null or unrecognised op runs no handler
        // but still reaches the redirect check below.
        String op = request.getParameter("op");
        if (op != null )
        {
            if ( op.equalsIgnoreCase("ChangeClusterSetting") ) {
                ChangeClusterSetting(request, response);
            }
            else if ( op.equalsIgnoreCase("ChangeNodeSetting") ) {
                ChangeNodeSetting(request, response);
            }
            else if ( op.equalsIgnoreCase("GetPassword") ) {
                GetPassword(request, response);
            }
            else if ( op.equalsIgnoreCase("GetSyncStatus") ) {
                GetSyncStatus(request, response);
            }
        }
        
        // The redirect runs after the handler has finished, and only for a non-empty dest_url that
        // IWSSUtil.IsLocalUrl accepts.
        String destUrl = request.getParameter("dest_url");
        if ( destUrl != null
             && !"".equals(destUrl)
             && IWSSUtil.IsLocalUrl(destUrl) )
        {
            response.sendRedirect(destUrl);
        }
    }

    protected void ChangeClusterSetting(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException
    {
        // If an exception is thrown before the helper runs, this stays "", and that empty message
        // is still stored in the session at the end of the method.
        String resultMessage = "";
        try
        {
            String clusterTempPath = IWSSInfo.GetWorkPath() + "cluster.ini.tmp";
            String clusterPath =  IWSSInfo.GetWorkPath() +  "cluster.ini";
            IWSSINI clusterini  = new IWSSINI(clusterPath);
            
            try
            {
                // Writes a [cluster] section with five empty keys to cluster.ini.tmp; this temp
                // path is the one passed to the helper command. A write failure is only printed
                // and processing continues.
                PrintWriter pw = new PrintWriter(new FileOutputStream(clusterTempPath));
                pw.println("[cluster]");
                pw.println("cluster_id=");
                pw.println("name="); 
                pw.println("desc=");
                pw.println("cluster_ip=");
                pw.println("preemption=");
                
                pw.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            
            String cluster_id = request.getParameter("cluster__cluster_id");
            
            //string decoding a url parameter
            //Since the default decoding is ISO-8859-1, you can do this as an alternative:
            String name = new String(request.getParameter("cluster__name").getBytes("ISO-8859-1"),"utf-8");
            
            String desc = new String(request.getParameter("cluster__desc").getBytes("ISO-8859-1"),"utf-8");
            String cluster_ip = request.getParameter("cluster__cluster_ip");
            String preemption = request.getParameter("cluster__preemption");
            
            // The current values are captured before they are overwritten so they can be restored
            // if the helper command fails.
            String cluster_id_old = clusterini.GetKeyValue("cluster", "cluster_id");
            String name_old = clusterini.GetKeyValue("cluster", "name");
            String desc_old = clusterini.GetKeyValue("cluster", "desc");
            String cluster_ip_old = clusterini.GetKeyValue("cluster", "cluster_ip");
            String preemption_old = clusterini.GetKeyValue("cluster", "preemption");
            
            clusterini.SetKeyValue("cluster", "cluster_id", cluster_id);
            clusterini.SetKeyValue("cluster", "name", name);
            clusterini.SetKeyValue("cluster", "desc", desc);
            clusterini.SetKeyValue("cluster", "cluster_ip", cluster_ip);
            clusterini.SetKeyValue("cluster", "preemption", preemption);
            
            // The new values reach cluster.ini before the helper runs, so the file briefly holds
            // them even when the command later fails.
            clusterini.WriteConfig(clusterPath);
            
            String cmdStr = "/usr/iwss/haagntcmd ChangeClusterSetting Conf:"+clusterTempPath;
            
            int ret = IWSSUtil.exeUihelperCmd("ChangeClusterSetting", cmdStr);
            
            // On a nonzero return, the captured values are set back and the file is rewritten,
            // leaving cluster.ini with its previous settings.
            if ( ret != 0 )
            {
                resultMessage = "Failed";
                
                clusterini.SetKeyValue("cluster", "cluster_id", cluster_id_old);
                clusterini.SetKeyValue("cluster", "name", name_old);
                clusterini.SetKeyValue("cluster", "desc", desc_old);
                clusterini.SetKeyValue("cluster", "cluster_ip", cluster_ip_old);
                clusterini.SetKeyValue("cluster", "preemption", preemption_old);
                
                clusterini.WriteConfig(clusterPath);
            }
            else
            {
                resultMessage = "Successful";
            }
        
            String auditLog = "Admin change the cluster setting: ";
            String changedList = "";

            // Change detection compares against the old_cluster__ values submitted with the form,
            // not the values read from cluster.ini, and cluster_id is not compared.
            String oldName = request.getParameter("old_cluster__name");
            if ( !oldName.equals(name) ) {
                changedList = changedList + "cluster name changed; ";
            }
            
            String oldDesc = request.getParameter("old_cluster__desc");
            if ( !oldDesc.equals(desc) ) {
                changedList = changedList + "cluster description changed; ";
            }
            
            String oldClusterIp = request.getParameter("old_cluster__cluster_ip");
            if ( !oldClusterIp.equals(cluster_ip) ) {
                changedList = changedList + "cluster ip changed; ";
            }
            
            String oldPreemption = request.getParameter("old_cluster__preemption");
            if ( !oldPreemption.equals(preemption) ) {
                changedList = changedList + "cluster weight priority election changed; ";
            }
            
            // Example: if only the description and IP differ and ret is 0, the log reads "Admin
            // change the cluster setting: cluster description changed; cluster ip changed;
            // succeeded."
            if ( "".equals(changedList) ) {
                changedList = "nothing changed; ";
            }
            
            if ( ret == 0) {
                changedList = changedList + "succeeded.";
            }
            else {
                changedList = changedList + "failed.";
            }
            
            auditLog = auditLog + changedList;
            
            DeployWizardUtil util = new DeployWizardUtil();
            util.WriteAuditLog(request, auditLog);
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Both attributes are set even when the try block above ended in an exception, so the
        // result page always finds them.
        request.getSession().setAttribute("cluster_management_where_from", "ClusterManagement");
        request.getSession().setAttribute("cluster_management_result_message", resultMessage);
    }
    

    protected void ChangeNodeSetting(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException
    {
        try
        {
            String guid = request.getParameter("node__guid");
            String haport = request.getParameter("node__port");
            String node_weight = request.getParameter("node__weight");
            
            // If any parameter is missing or fails the pattern, the method returns silently: no
            // command is run and no audit entry is written.
            if ( !isSafeArg(guid) || !isSafeArg(haport) || !isSafeArg(node_weight) ) {
                return;
            }
            
            String cmdStr = "/usr/iwss/haagntcmd ChangeNodeSetting GUID:"+guid+" Port:"+haport+" Weight:"+node_weight;
            
            // The helper's return value is not checked, so the audit entry below is written
            // whether or not the change took effect.
            IWSSUtil.exeUihelperCmd("ChangeNodeSetting", cmdStr);
            
            // The node's host name is looked up by its GUID so the audit message names the host
            // rather than the GUID.
            String hostName = (new DeployWizardCluster()).getHostName(guid);
            
            String auditLog = "Admin change the node "+hostName+"'s weight to "+node_weight+".";
            
            DeployWizardUtil util = new DeployWizardUtil();
            util.WriteAuditLog(request, auditLog);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Accepts only non-null, non-empty strings made entirely of ASCII letters, digits, dot,
     * underscore, braces or hyphen. For example, "8080" passes, while "" and "80 80" fail because
     * of the empty match and the space.
     */
    private static boolean isSafeArg(String s)
    {
        return s != null && s.matches("[A-Za-z0-9._{}-]+");
    }

    protected void GetPassword(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException
    {
        // Reads the UserPassword session attribute and writes it as the raw response body; when
        // the attribute is absent, the body is empty.
        String passWord = (String)request.getSession().getAttribute("UserPassword");
        
        if ( passWord!=null ) {
            response.getWriter().print(passWord);
        }
        else {
            response.getWriter().print("");
        }
        
    }
    
    protected void GetSyncStatus(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException
    {
        String syncStatus = "";
        // On an exception, syncStatus stays "" and a marker line is logged via UI_out_println, so
        // the response always receives a body, possibly empty.
        try {
            syncStatus = (new DeployWizardCluster()).getSyncStatus(request, response);
        }
        catch (Exception e)
        {
            IWSSUtil.UI_out_println("[Cluster Management] GetSyncStatus ERROR");
            e.printStackTrace();
        }
        response.getWriter().print(syncStatus);
        
    }
}
