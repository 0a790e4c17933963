/*
 * Handles the cluster step of a deploy wizard through the servlet session. loadConfiguration runs
 * the "show network interfaces" CLI and stores the NIC names and network roles; when the machine
 * is already clustered, it also stores the current cluster or node settings. doProcess then reads
 * the "deploytype" session attribute and builds a Cluster (for "parent") or a ClusterNode (for
 * "child") from the form parameters. saveConfiguration acts on those session objects: it writes
 * temporary ini files and runs CreateCluster, runs JoinCluster, or changes the local node's HA
 * port and weight. HA port checks rely on the "nicList" attribute, so getNICInfo must run before
 * the form handlers.
 */
package com.minezo.iwss.deploywizardImpl;

import com.minezo.iwss.deploywizard.DeployWizard;
import com.minezo.iwss.deploywizard.DeployWizardUtil;
import com.minezo.iwss.deploywizard.DeployWizardXML;
import com.minezo.iwss.deploywizard.model.Cluster;
import com.minezo.iwss.deploywizard.model.ClusterNode;
import com.minezo.iwss.deploywizard.model.Network;
import com.minezo.iwss.gui.CLIResult;
import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.gui.IWSSInfo;
import com.minezo.iwss.gui.IWSSUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/** 
 *  implementation Cluster setting for deploy wizard
 */
public class DeployWizardCluster extends DeployWizardUtil implements DeployWizard {

	/**
	 * main entry
	 * @param request
	 * @param response
	 */
	public void doProcess(HttpServletRequest request,HttpServletResponse response) {
		// The deploy type chosen earlier in the wizard selects the branch; any other value,
		// including a missing attribute, is only logged and nothing is stored.
		String clusterop = (String) request.getSession().getAttribute("deploytype");

		if("parent".equals(clusterop)){
			doCreateClusterProcess(request, response);
			
		}else if("child".equals(clusterop)){
			doJoinClusterProcess(request, response);
			
		}else{
			IWSSUtil.UI_err_println("[Deploy Wizard]Cluster model error:"+clusterop);
		}
		
	}
	
	/**
	 * load cluster configuration
	 * 
	 * @param request
	 * @param response
	 */
	public boolean loadConfiguration(HttpServletRequest request,HttpServletResponse response) {		
		// Always returns false, whatever the NIC lookup found; its only effect is the session and
		// request attributes set by getNICInfo.
		getNICInfo(request, response);
		return false;
	}

	
	/**
	 * public create Cluster and join in Cluster
	 * 
	 * @param request
	 * @param response
	 */
	public boolean saveConfiguration(HttpServletRequest request,HttpServletResponse response) {		
		// A machine that is already clustered never creates or joins again; only its HA port and
		// weight are changed. The method returns true whatever the helper methods report.
		if(this.isInCluster()){
			changeNodeSetting(request, response);
		}else{
			if("child".equals((String) request.getSession().getAttribute("deploytype"))){
				joinCluster(request, response);
			}else{
				createCluster(request, response);
			}
		}
		
		return true;
	}
	
	
	/**
	 * create cluster process
	 */
	public  void doCreateClusterProcess(HttpServletRequest request,HttpServletResponse response){
       //cluster information	
    	try {
    		Cluster cluster = (Cluster) request.getSession().getAttribute("cluster");
    		// Reuses the Cluster already in the session, so values from an earlier submission
    		// survive. A fresh one is made only when none exists or the stored one is typed
    		// "clusternode".
    		if(cluster == null || "clusternode".equals(cluster.getType())){
    			cluster = new Cluster();
    			cluster.setType("cluster");
    		}
    		    		    		
    		// Turns the parameter back into bytes as ISO-8859-1 and decodes them as UTF-8, so
    		// non-Latin names entered in the form come out right. A missing parameter throws here;
    		// the exception is caught below and nothing more is changed.
    		String clustername = new String(request.getParameter("clustername").getBytes("ISO-8859-1"),"utf-8");
    		String clusterip = request.getParameter("clusterip");
    		String clusteripv6 = request.getParameter("clusteripv6");
    		String description = new String(request.getParameter("description").getBytes("ISO-8859-1"),"utf-8");

    		cluster.setIp(clusterip);
    		cluster.setIpv6(clusteripv6);
    		cluster.setName(clustername);
    		cluster.setDescription(description);
    		 			         
    
    		String preemption = request.getParameter("preemption");
    		// Preemption is only ever switched on here, so a reused Cluster that already had it
    		// enabled keeps it even when the box is left unchecked.
    		if((preemption != null) && (preemption.equals("enable"))){
    			cluster.setPreemption(true);
    		}
    		
    		String weight = request.getParameter("weight");    		
    		String HAPort = request.getParameter("haport");    		
    		// The HA port must be one of the names in nicList, and the weight must parse as an
    		// int. When either check fails, the name, IPs and description set above remain on the
    		// reused session Cluster, but weight and HA port are not updated.
    		if(!isNicName(request, HAPort) || !isWeight(weight)){
    			IWSSUtil.UI_err_println("[Deploy Wizard] Cluster: invalid HA port or weight");
    			return;
    		}
    		
    		cluster.setWeight(weight);
    		
    		cluster.setHAport(HAPort);
    		    		
    		HttpSession session = request.getSession();
    		session.setAttribute("cluster", cluster);
    		// Only one of "cluster" and "clusternode" stays current, so later steps do not pick up
    		// a stale join node.
    		session.setAttribute("clusternode", null);
    	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * join cluster process
	 * @param request
	 * @param response
	 */
	public void doJoinClusterProcess(HttpServletRequest request,HttpServletResponse response){
		
		String weight = request.getParameter("weight");
		String HAPort = request.getParameter("haport");
		
		// The same checks as the create path, e.g. weight "10" with a listed NIC passes, while
		// weight "ten" returns before any session object is made.
		if(!isNicName(request, HAPort) || !isWeight(weight)){
			IWSSUtil.UI_err_println("[Deploy Wizard] Cluster: invalid HA port or weight");
			return;
		}
		
		ClusterNode node = new ClusterNode();
		
		node.setWeight(weight);
		node.setHaport(HAPort);
		
		// The node is put on the request for the page rendered by this request, and in the session
		// for joinCluster on a later request.
		request.setAttribute("clusternode", node);
		
		HttpSession session = request.getSession();
		session.setAttribute("clusternode", node);
		
		// Already-clustered machines also get the live cluster view refreshed in the session;
		// failures are only printed.
		if(this.isInCluster()){
			try {
				this.getClusterInfo(request, response);
			} catch (Exception e) {
				 e.printStackTrace();
			}
		}
		
	}
	
	
	/**
	 * get NIC information
	 * 
	 * @param request
	 * @param response
	 */
	public void getNICInfo(HttpServletRequest request,HttpServletResponse response){
		HttpSession session = request.getSession();
		CLIResult result = null;
		
		// The CLI output comes back as two parallel arrays of keys and values, one entry per
		// output line.
		result = ExecuteCLICommand("show network interfaces");
		
		Network network = new Network();
			
		if (result != null) {	    		
			String dataInEth = null;
			String dataExEth = null;			
			String manageEth = null;
			String HAPort = null ;
			
			int idx = 0;
			
			ArrayList<String> nicNames = new ArrayList<String>();
			ArrayList<String> nicTypes = new ArrayList<String>();
			
			String[] interfaceKeys = result.getListKeys();
			String[] interfaceValues = result.getListValues();
			
			// Names and types are collected separately and later paired by position. For example,
			// keys Interface,type,Interface,type with values eth0,PROXY,eth1,HA give names
			// [eth0,eth1] and types [PROXY,HA].
			for (idx=0; idx<interfaceKeys.length; idx++)
			{
				String tempKey = interfaceKeys[idx].trim();
				
				if (tempKey.compareToIgnoreCase("Interface")==0)
				{				
					nicNames.add(interfaceValues[idx].trim());							
				}
				else if (tempKey.compareToIgnoreCase("type")==0)
				{					
					nicTypes.add(interfaceValues[idx].trim());
				}
			}
	    				            
			// Stops at the shorter list. A later NIC of the same type overwrites an earlier one,
			// and PROXY and BRIDGE INTERNAL both fill dataInEth.
			for (idx=0; idx < nicNames.size() && idx < nicTypes.size(); idx++){
				
				String tempType = nicTypes.get(idx);
				
				if (tempType.compareToIgnoreCase("PROXY")==0)
				{					
					dataInEth = nicNames.get(idx);
				}
				else if (tempType.compareToIgnoreCase("BRIDGE INTERNAL")==0) {
					dataInEth = nicNames.get(idx);
				}
				else if (tempType.compareToIgnoreCase("BRIDGE EXTERNAL")==0) {
					dataExEth = nicNames.get(idx);
				}				
				else if (tempType.compareToIgnoreCase("MANAGEMENT")==0) {
					manageEth = nicNames.get(idx);
				}
				else if (tempType.compareToIgnoreCase("HA")==0) {
					HAPort = nicNames.get(idx);
				}
			}
			
    		
    		Cluster cluster = (Cluster) request.getSession().getAttribute("cluster");
    		if(cluster == null || "clusternode".equals(cluster.getType())){
    			cluster = new Cluster();
    			cluster.setType("cluster");
    		}
    		
    		// Prefills the HA port with the NIC typed "HA"; it stays null when there is none.
    		cluster.setHAport(HAPort);
    		
    		// When clustered, the stored settings replace the prefilled Cluster: parents load them
    		// from cluster.ini and node.ini, others load them from node.ini only.
    		if(this.isInCluster()){
    			String role = this.getRole(request, response);
    			
    			if("parent".equalsIgnoreCase(role)){
    				//load cluster
    				cluster = this.loadClusterInfo();    				
    				session.setAttribute("cluster", cluster);
    			}else{
    				ClusterNode clusterNode = this.loadClusterNodeInfo();    				
    				session.setAttribute("clusternode",clusterNode);
    			}
    			
    			// Tells the page that the machine is already in a cluster.
    			request.setAttribute("incluster", "yes");   
   
    		}else{
    			// When not clustered, a "parent" deploy type gets the prefilled Cluster. Any other
    			// type, including none, gets an empty ClusterNode to be filled by
    			// doJoinClusterProcess.
    			String deployType = (String) session.getAttribute("deploytype");
				if("parent".equalsIgnoreCase(deployType)){
					session.setAttribute("cluster", cluster);
				}else{
					ClusterNode clusterNode = new ClusterNode();
					session.setAttribute("clusternode",clusterNode);
				}
    		} 			
			
			network.setDataInEth(dataInEth);
			network.setDataExEth(dataExEth);
			network.setManageEth(manageEth);    		
			// Marked as clustered whether or not the machine is in a cluster yet.
			network.setCluster(true);
			
			// isNicName checks submitted HA ports against this list, so this must run before
			// doCreateClusterProcess or doJoinClusterProcess.
			session.setAttribute("nicList", nicNames);
			session.setAttribute("network", network);

		} 
	}
	
	
	/**
	 * create cluster
	 * 		
	 * @param request
	 * @param response
	 */
	boolean createCluster(HttpServletRequest request,HttpServletResponse response ){
		
		boolean status = false;
		
		Object object = request.getSession().getAttribute("cluster");
		// Returns false without touching any file unless the session holds a Cluster.
		if(object instanceof Cluster){
			Cluster cluster = (Cluster)object;
			
			try {
				String clusterTempPath = IWSSInfo.GetWorkPath() + "cluster.ini.tmp" ;
				
				try{
					// FileOutputStream creates or truncates the temp file, which is filled with
					// the section and empty keys before IWSSINI opens it, so the keys can be set
					// below.
					PrintWriter pw = new PrintWriter(new FileOutputStream( clusterTempPath ));
					pw.println("[cluster]");
					pw.println("name=");
					pw.println("desc=");
					pw.println("cluster_ip=");				
					pw.println("preemption=");
				    pw.close();
				}catch(IOException e){
					 IWSSUtil.UI_err_println("[Deploy Wizard] Cluster: create '" + clusterTempPath + "' ERROR");
					 return status;
				}
				IWSSINI clusterini = new IWSSINI(clusterTempPath);
						
				String clustername = cluster.getName();
				clusterini.SetKeyValue("cluster", "name", clustername);
				
				String clusterdesc = cluster.getDescription();
				clusterini.SetKeyValue("cluster", "desc", clusterdesc);
				
				String clusterIP = cluster.getIp();
				clusterini.SetKeyValue("cluster", "cluster_ip", clusterIP);
				
				String clusterIPv6 = cluster.getIpv6();
				clusterini.SetKeyValue("cluster", "cluster_ipv6", clusterIPv6);
				
				boolean preemption = cluster.isPreemption();
				// The flag is written as yes or no; loadClusterInfo reads it back with a
				// case-insensitive match on "yes".
				if(preemption){
					clusterini.SetKeyValue("cluster", "preemption", "yes");
				}else{
					clusterini.SetKeyValue("cluster", "preemption", "no");
				}
				
				clusterini.WriteConfig(clusterTempPath);
		
				//node.ini
				String nodeTempPath = IWSSInfo.GetWorkPath() + "node.ini.tmp" ;
				
				try{
					// Holds the HA port and weight of the node that will create the cluster, in
					// its own temp file next to cluster.ini.tmp.
					PrintWriter pw = new PrintWriter(new FileOutputStream( nodeTempPath ));
					pw.println("[node]");
					pw.println("heartbeat_port=");
					pw.println("weight=");
				    pw.close();
				}catch(IOException e){
					 IWSSUtil.UI_err_println("[Deploy Wizard] Cluster: create '" + nodeTempPath + "' ERROR");
					 return status;
				}
				IWSSINI nodeini = new IWSSINI(nodeTempPath);
												
				nodeini.SetKeyValue("node", "heartbeat_port", cluster.getHAport());
				
				nodeini.SetKeyValue("node", "weight", cluster.getWeight());
								
				nodeini.WriteConfig(nodeTempPath);
				
				//call create cluster
				String cmd = "CreateCluster " + clusterTempPath + " " + nodeTempPath + " " + cluster.getHAport();	
				// The audit log records the command line itself, including both temp paths and the
				// HA port.
				String log=cmd;
				// The command's outcome is not inspected; status becomes true whenever no
				// exception is thrown up to here.
				execDeployWizardCmd(cmd);
					
				//audit log
				WriteAuditLog(request, log);
								
				status = true;
				
			} catch (Exception e) {
				IWSSUtil.UI_err_println("[Deploy Wizard] Cluster: create cluster ERROR");
				e.printStackTrace();
			}
		}else{
			IWSSUtil.UI_err_println("[Deploy Wizard] Cluster: create cluster ERROR");
		}
		
		return status;
	}
	
	
	/**
	 * join cluster
	 * 
	 * @param request
	 * @param response
	 */
	boolean joinCluster(HttpServletRequest request,HttpServletResponse response ){
		boolean status = false;
		
		Object object = request.getSession().getAttribute("clusternode");
		// Returns false unless the session holds a ClusterNode.
		if(object instanceof ClusterNode){
			
			ClusterNode node = (ClusterNode)object;
			
			//get port and weight
			String haport = node.getHaport();
			// Values come from the session node validated in doJoinClusterProcess; the blank node
			// getNICInfo stores is rejected here.
			String weight = node.getWeight();
			if(!isNicName(request, haport) || !isWeight(weight)){
				IWSSUtil.UI_err_println("[Deploy Wizard] Cluster: invalid HA port or weight");
				return status;
			}
			
			//execute CLI
			String cmd = "JoinCluster " + haport + " " + weight;
			// Unlike createCluster, the audit text is a readable sentence rather than the command
			// line.
			String log="Change mode to HA; Join cluster with weight " + weight + " and port " + haport;
			execDeployWizardCmd(cmd);
			
			//audit log
			WriteAuditLog(request, log);
			
			status = true;
		}else{
			IWSSUtil.UI_err_println("[Deploy Wizard] Cluster: join cluster ERROR");
		}		
		
		return status;
	}
	
	/**
	 * load cluster and node settings from the ini files
	 * 
	 * @return
	 */
	Cluster loadClusterInfo(){
		
		// Returns a Cluster even when ini values are absent; it is null only if the constructor
		// itself throws.
		Cluster cluster = null;
		
		try {
			cluster = new Cluster();
			
			//cluster.ini
			String clusteriniPath = IWSSInfo.GetWorkPath() + "cluster.ini" ;		
			IWSSINI clusterini = new IWSSINI(clusteriniPath);
			
			if(clusterini != null){
				String name = clusterini.GetKeyValue("cluster", "name");
				String desc = clusterini.GetKeyValue("cluster", "desc");
				String preemption = clusterini.GetKeyValue("cluster", "preemption");		
				String cluster_ip = clusterini.GetKeyValue("cluster", "cluster_ip");
				String cluster_ipv6 = clusterini.GetKeyValue("cluster", "cluster_ipv6");
				String ha_mode = clusterini.GetKeyValue("cluster", "ha_mode");
				String deploy_mode = clusterini.GetKeyValue("cluster", "deploy_mode");
								
				
				cluster.setName(name);
				cluster.setDescription(desc);
				// Only "yes" in any letter case enables preemption; any other value or a missing
				// key gives false.
				cluster.setPreemption("yes".equalsIgnoreCase(preemption));
				cluster.setIp(cluster_ip);
				cluster.setIpv6(cluster_ipv6);
				cluster.setHAmode(ha_mode);			
				cluster.setClustermode(deploy_mode);
			}
			
			//node.ini
			String nodeiniPath = IWSSInfo.GetWorkPath() + "node.ini.tmp";
			// Removes the last extension, so <work>/node.ini.tmp becomes <work>/node.ini, the live
			// file rather than the temp one written by createCluster.
			nodeiniPath = nodeiniPath.substring(0, nodeiniPath.lastIndexOf('.'));
			IWSSINI nodeini = new IWSSINI(nodeiniPath);
			
			if(nodeini != null){
				String hartbeatPort = nodeini.GetKeyValue("node", "heartbeat_port");
				String weight = nodeini.GetKeyValue("node", "weight");
				
				cluster.setHAport(hartbeatPort);
				cluster.setWeight(weight);
				
			}

		} catch (Exception e) {

			e.printStackTrace();
		}
		
		return cluster;
	}
	
	/**
	 * load node settings from node.ini
	 * 
	 * @return
	 */
	ClusterNode loadClusterNodeInfo(){
		
		ClusterNode clusterNode = null;
		
		try {
			// Same node.ini lookup as loadClusterInfo, used for non-parent members that do not own
			// cluster.ini.
			clusterNode = new ClusterNode();
			
			//node.ini
			String nodeiniPath = IWSSInfo.GetWorkPath() + "node.ini.tmp";
			nodeiniPath = nodeiniPath.substring(0, nodeiniPath.lastIndexOf('.'));
			IWSSINI nodeini = new IWSSINI(nodeiniPath);
			
			if(nodeini != null){
				String hartbeatPort = nodeini.GetKeyValue("node", "heartbeat_port");
				String weight = nodeini.GetKeyValue("node", "weight");
				
				clusterNode.setHaport(hartbeatPort);
				clusterNode.setWeight(weight);
			}
			
		} catch (Exception e) {

			e.printStackTrace();
		}
		
		return clusterNode;
	}
	
	/**
	 * Change node setting
	 * save the local node's HA port and weight
	 * 
	 * @param request
	 * @param response
	 */
	protected boolean changeNodeSetting(HttpServletRequest request,HttpServletResponse response) {		
		
		// If the session has no matching Cluster or ClusterNode, the HA port and weight stay empty
		// strings and reach the commands below as such.
		String  guid="",haport="",node_weight="";
		Cluster cluster = null;
		ClusterNode node = null;
		String role = "NONE";
		
		role = getRole(request, response);
		
		
		// Only the role "parent" (in any letter case) reads the session Cluster; every other role,
		// including "" from getRole, reads the session ClusterNode.
		if("parent".equalsIgnoreCase(role)){			
			//get cluster
			Object object = request.getSession().getAttribute("cluster");
			
			if(object instanceof Cluster){
				cluster = (Cluster)object;
				
				haport = cluster.getHAport();
				
				node_weight = cluster.getWeight();
			}						
		}else{
			//join cluster
			Object object = request.getSession().getAttribute("clusternode");
			
			if(object instanceof ClusterNode){
				node = (ClusterNode)object;
				
				haport = node.getHaport();			
				node_weight = node.getWeight();
			}			
		}
		// The HA port and the weight go into command lines, so only plain words pass.
		if (!String.valueOf(haport).matches("[A-Za-z0-9._{}-]*") || !String.valueOf(node_weight).matches("[A-Za-z0-9._{}-]*")) {
			// This is the only path that returns false; once the checks pass, the method returns
			// true even if a later step throws.
			return false;
		}
							
		try {
			//node.ini
			String nodeiniPath = IWSSInfo.GetWorkPath() + "node.ini.tmp";
			nodeiniPath = nodeiniPath.substring(0, nodeiniPath.lastIndexOf('.'));
			IWSSINI nodeini = new IWSSINI(nodeiniPath);
			// The node GUID stored in node.ini identifies this machine to ChangeNodeSetting and to
			// getHostName.
			guid = nodeini.GetKeyValue("node", "guid");

			// CLI command SaveHAHwAddr
			String cmdStr="SaveHAHwAddr " + haport;
			// The HA NIC's hardware address is saved before the node settings are changed.
			execDeployWizardCmd(cmdStr);
			
			//call ChangeNodeSetting	
			cmdStr = "/usr/iwss/haagntcmd ChangeNodeSetting GUID:" + guid 
					+ " Port:" + haport 
					+ " Weight:" + node_weight;
			
			IWSSUtil.exeUihelperCmd("ChangeNodeSetting",cmdStr);

			// Gives "" when the GUID is not found among the cluster's nodes, so the audit text
			// then names no host.
			String hostName = this.getHostName(guid);
			String auditLog = "Admin change the node "+hostName+"'s weight to "+node_weight+"; HA port to "+haport+".";
			
			DeployWizardUtil util = new DeployWizardUtil();
			
			util.WriteAuditLog(request, auditLog);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return true;
	}
	
	/**
	 * get cluster Role
	 * @param request
	 * @param response
	 * @return
	 */
	public String getRole(HttpServletRequest request,HttpServletResponse response) {
		
		// Returns "" when cluster.ini has no cluster_id, the cluster lookup yields no nodes, no
		// node is local, or an exception occurs. If several nodes report themselves as local, the
		// last one wins.
		String role = "";
		
		try {
			String clusterIniPath = IWSSInfo.GetWorkPath() + "cluster.ini" ;		
			IWSSINI clusterini = new IWSSINI(clusterIniPath);
			
			String cluster_id = "";
			String hostname = null;
			List<ClusterNode> nodes = null;
			
			if(clusterini !=null){
				cluster_id = clusterini.GetKeyValue("cluster", "cluster_id");
			}		
			
			if(!cluster_id.equals("")){	
				DeployWizardUtil util = new DeployWizardUtil();
				Cluster cluster = util.getClusterInfo("");
				
				if(cluster != null){
					nodes = cluster.getNodes();
				}		
				
	    		//get node role      		
				if(nodes != null){
					for(int i=0;i<nodes.size();i++){
						ClusterNode tempnode = nodes.get(i);
						if(tempnode.isLocal()){   
							hostname = tempnode.getHostname();
							role =tempnode.getRole();		
						}
					}
				}
			}					
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return role;
	}
	
	/**
	 * store the cluster information in the session
	 * 
	 * @param request
	 * @param response
	 */
	public void getClusterInfo(HttpServletRequest request,HttpServletResponse response) throws Exception{
				
    	try {
    		DeployWizardUtil util = new DeployWizardUtil();
    		// The cluster in the session is replaced only when the lookup returns one. Exceptions
    		// are caught here, so the declared throws clause is never used by this body.
    		Cluster cluster = util.getClusterInfo(" ");
    		
    		if(cluster != null){    			
    			request.getSession().setAttribute("cluster", cluster);
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * get the host name of the node with the given GUID
	 * 
	 * @param nodeGUID
	 * @return
	 */
	public String getHostName(String nodeGUID){
		// Returns the host name of the first node whose GUID equals nodeGUID, or "" when there is
		// no cluster_id, no match, or an error.
		String hostName = "";
		try {
			String clusterIniPath = IWSSInfo.GetWorkPath() + "cluster.ini" ;		
			IWSSINI clusterini = new IWSSINI(clusterIniPath);
			
			String cluster_id = "";
			List<ClusterNode> nodes = null;
			
			if(clusterini != null){
				cluster_id = clusterini.GetKeyValue("cluster", "cluster_id");
			}
			
			if(!cluster_id.equals("")){			
				
				DeployWizardUtil util = new DeployWizardUtil();
				Cluster cluster = util.getClusterInfo("");
				
				if(cluster != null){
					nodes = cluster.getNodes();
				}		
				if(nodes != null){
					for(int i=0;i<nodes.size();i++){
						ClusterNode tempnode = nodes.get(i);
						
						if(tempnode.getGuid().equals(nodeGUID)){						
							hostName = tempnode.getHostname();
							break;
						}
					}
				}
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return hostName;
	}
	
	/**
	 * get the sync status of the first node
	 * 
	 * @param request
	 * @param response
	 * @return
	 */
	public String getSyncStatus(HttpServletRequest request,HttpServletResponse response){
		int[] syncStatus = null;
		
		String clusterSyncStatus = "";
		
		try {			
			if(this.isInCluster()){
				String localRole = this.getRole(request, response);

				InputStream in = null;
				// Members whose role is "child" query through the child variant of the sync
				// command; every other role uses the default one.
				if("child".equalsIgnoreCase(localRole)){
					in = this.execSyncCmdWithReturnOnChild("GetSyncInfo");
				}else{
					in = this.execSyncCmdWithReturn("GetSyncInfo");
				}

				DeployWizardXML xml = new DeployWizardXML(in);
				
				ArrayList<HashMap<String, String>> list = xml.getNodeValue("node");
				if(list != null && list.size() > 0){
					// One slot per node element, in document order. For example, syncStatus values
					// "2" and "0" give [2,0], and the method returns "2".
					syncStatus = new int[list.size()];
					
					for(int i=0;i<list.size();i++){
						HashMap<String, String> map = list.get(i);					
						syncStatus[i] = Integer.parseInt(map.get("syncStatus"));
					}
				}
			}
			
		} catch (Exception e) {
			IWSSUtil.UI_out_println("[Cluster Management] GetSyncStatus ERROR");
			
			e.printStackTrace();
		}
		
		// A parse failure after the array is made keeps the entries already parsed, so a failure
		// at the first node returns "0", the array's default. When not clustered or no nodes are
		// listed, the result is "".
		if(syncStatus != null && syncStatus.length > 0){
			clusterSyncStatus = "" + syncStatus[0];
		}
		
		return clusterSyncStatus;
	}
	
	private boolean isNicName(HttpServletRequest request, String name){
		Object nics = request.getSession().getAttribute("nicList");
		// False for a null name or a missing nicList. Otherwise the name must equal a listed NIC
		// exactly, including letter case.
		return name != null && nics instanceof List && ((List<?>) nics).contains(name);
	}
	
	/**
	 * Accepts any value parseInt accepts, including "0" and "-5". Rejects "1.5", blanks, and
	 * numbers outside the int range.
	 */
	private static boolean isWeight(String weight){
		if(weight == null){
			return false;
		}
		try {
			Integer.parseInt(weight);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
	

}
