/*
 * Runs the static routes step of the deploy wizard. Routes travel as strings of the form
 * networkid|router|netmask|port option. doProcess parses the submitted strings into Route objects
 * kept in the session under "staticroutes". loadConfiguration either relabels an existing list for
 * the current mode or reads routes for the data and management NICs through IWSSJNI.
 * saveConfiguration deletes the existing route files, adds each route on the NIC that its label
 * maps to, and writes an audit log.
 */
package com.minezo.iwss.deploywizardImpl;

import com.minezo.iwss.deploywizard.DeployWizard;
import com.minezo.iwss.deploywizard.DeployWizardUtil;
import com.minezo.iwss.deploywizard.model.Network;
import com.minezo.iwss.deploywizard.model.Route;
import com.minezo.iwss.gui.IWSSJNI;
import com.minezo.iwss.gui.IWSSUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class DeployWizardStaticRoutes extends DeployWizardUtil implements DeployWizard {
    
    public void doProcess(HttpServletRequest request, HttpServletResponse response) {
	
    	String[] itemList = request.getParameterValues("itemValue");
    	String[] item;
    	String[] port;
    	HttpSession session = request.getSession();	
    	if (itemList != null && itemList.length > 0) {
    	    ArrayList<Route> routeList = new ArrayList<Route>();
    	    for(int i = 0; i < itemList.length; i++) {
    		Route route = new Route();
       		//request item string => item[0]networkid|item[1]router|item[2]netmask|item[3]port_option
       		item = itemList[i].split("\\|");
    		if (item.length != 4) {
    		    IWSSUtil.UI_err_println("[Deploy Wizard]process static routes error : staticroutes = " + itemList[i]);
    		    continue;
    		}
    		route.setNetworkid(item[0]);
    		route.setNetmask(item[2]);
    		route.setRouter(item[1]);

    		//item[3]port_option: seperate string by ' ' => port[0]Eth|port[1]option
    		port = item[3].split(" ");
    		if (port.length != 2) {
    		    IWSSUtil.UI_err_println("[Deploy Wizard]process static routes error : staticroutes = " + itemList[i]);
    		    continue;
    		}
    		route.setPort(port[0]);
    		route.setOption(port[1]);
    		routeList.add(route);
    	    }
    	    session.setAttribute("staticroutes", routeList);
    	}
    	else {
    	    // No items clears the list. saveConfiguration will then delete the route files and add
    	    // nothing.
    	    session.setAttribute("staticroutes", null);
    	}
    }
    
	public List getDaemonAction() {
		return null;
	}

	/**
	 * The label is "Proxy" for a single deployment in a non-bridge mode and "Bridge" otherwise.
	 * Returns false after relabeling an existing list and true after reading routes fresh.
	 */
	public boolean loadConfiguration(HttpServletRequest request, HttpServletResponse response) {
	    HttpSession session = request.getSession();
	    String mode = "Bridge";
	    String deploytype = session.getAttribute("deploytype").toString();
	    String singlemode = session.getAttribute("singlemode").toString();
	    Network network = (Network) session.getAttribute("network");
	    if ("single".equals(deploytype) && !"bridge".equals(singlemode))
		mode = "Proxy";
	    ArrayList<Route> routeList = (ArrayList<Route>)session.getAttribute("staticroutes");
	    if (routeList != null) {
		ArrayList<Route> newRouteList = new ArrayList<Route>();
		Route newRoute = null;
		for(int i = 0; i < routeList.size(); i++) {
		    newRoute = new Route();
		    Route route = routeList.get(i);
		    String port = route.getPort();
		    // Management routes are dropped when separate management is off. All other routes take
		    // the current mode label, so "Bridge" routes become "Proxy" after a switch to proxy
		    // mode.
		    if ("Management".equals(port)) {
			if (!network.isEnableSeparateManage())
			    continue;
			newRoute.setPort(port);
		    }
		    else
			newRoute.setPort(mode);
		    newRoute.setNetmask(route.getNetmask());
		    newRoute.setNetworkid(route.getNetworkid());
		    newRoute.setOption(route.getOption());
		    newRoute.setRouter(route.getRouter());
		    newRouteList.add(newRoute);
		}
		session.setAttribute("staticroutes", newRouteList);
		return false;
	    }
	    else {
    	    routeList = new ArrayList<Route>();
    	    String dataNic = IWSSJNI.GetDataNic();
    	    String mgmtNic = IWSSJNI.GetMgmtNic();

    	    if (dataNic.length() > 0) {
    	    	getStaticRoutesFromJNI(dataNic, mode, routeList);
    	    }
    	    
    	    // Management routes are read only when separate management is enabled and a management
    	    // NIC is reported.
    	    if (network.isEnableSeparateManage() && mgmtNic.length() > 0) {
    	    	getStaticRoutesFromJNI(mgmtNic, "Management", routeList);
    	    }

    	    session.setAttribute("staticroutes", routeList);
	    }
	    
		return true;
	}

	public boolean saveConfiguration(HttpServletRequest request, HttpServletResponse response) {
		String log = "";
	    HttpSession session = request.getSession();
	    List<Route> routeList = (List<Route>)session.getAttribute("staticroutes");
	    Network network = (Network)session.getAttribute("network");
	    String cmd = "";
	    // Both delete commands run before the null check, so a null list still clears existing
	    // routes and then returns false.
	    cmd = "DelSRouteFiles";
		log = log + cmd + "; ";
	    execDeployWizardCmd(cmd);
	    
	    cmd = "";
	    cmd = "DelSRouteFiles6";
		log = log + cmd + "; ";
	    execDeployWizardCmd(cmd);
	    if (routeList == null)
	    {
		    IWSSUtil.UI_err_println("[Deploy Wizard]There is no static routes list");
	    	return false;
	    }
	    for(int i = 0; i < routeList.size(); i++){
	    	Route route = new Route();
	    	route = routeList.get(i);
	    	String routeItem = "";
	    	routeItem = route.getNetworkid() + "|" + route.getRouter() + "|" + route.getNetmask();
	    	String nic = "";
	    	String port = route.getPort();
	    	// "Proxy" maps to the data-in interface, "Bridge" to br0 and "Management" to the
	    	// management interface. Any other label leaves nic as "".
	    	if ("Proxy".equals(port))
	    	    nic = network.getDataInEth();
	    	else if ("Bridge".equals(port))
	    		nic = "br0";
	    	else if ("Management".equals(port))
	    		nic = network.getManageEth();
	    	
	    	IWSSJNI.AddSRouteItem(routeItem, nic);
			log = log + "add static routes " + routeItem + "-" + nic + "; ";
	    }
	    WriteAuditLog(request, log);
		return true;
	}
	
    /**
     * Records are split on "-" and must each have four "|" fields. The first malformed record
     * stops parsing and returns false, keeping routes already added. The port is set to type and
     * the option is forced to "0" whatever was read. The caller ignores the return value.
     */
    private boolean getStaticRoutesFromJNI(String nic, String type, ArrayList<Route> routeList) {
    	String SRouteSettingsData = "";

    	SRouteSettingsData = IWSSJNI.GetSRouteSettings(nic);
    	//example: SRouteSettingsData: 172.18.1.0|172.18.1.1|255.255.255.0|0 0
    	//                             item[0]networkid|item[1]router|item[2]netmask|item[3]port option
    	if (SRouteSettingsData != null && SRouteSettingsData.length() > 0) {
    		String[] routeItem = SRouteSettingsData.split("-");
			for (int i = 0; i < routeItem.length; i++) {
				Route route = new Route();
	    		String[] dataRoutes = routeItem[i].split("\\|");
	       		if (dataRoutes.length != 4) {
	       		    IWSSUtil.UI_err_println("[Deploy Wizard]get static routes error : staticroutes = " + routeItem[i]);
	       		    return false;
	       		}
	       		
	       		route.setNetworkid(dataRoutes[0]);
	       		route.setRouter(dataRoutes[1]);
	       		route.setNetmask(dataRoutes[2]);

	       		//item[3]port_option: seperate string by ' ' => port[0]Eth|port[1]option
	       		String[] port;
	       		port = dataRoutes[3].split(" ");
	       		if (port.length != 2) {
	       		    IWSSUtil.UI_err_println("[Deploy Wizard]get static routes error : staticroutes = " + routeItem[i]);
	       		    return false;
	       		}

	       		route.setPort(type);
	       		route.setOption("0");
	       		routeList.add(route);
    		}
    	}
    	return true;
    }
}
