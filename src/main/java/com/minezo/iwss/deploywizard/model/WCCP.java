/*
 * Holds WCCP settings for the deploy wizard, each preset to a default: HTTP listen port, router
 * address, password, forwarding and assignment methods, email and service definition. Setters
 * ignore null, and the service setters also trim their input. The three dynamic-service flags have
 * no setters of their own; setDynamicServicePortList rewrites them from the port list, so they
 * only change through it.
 */
package com.minezo.iwss.deploywizard.model;

public class WCCP {

	private String httplistenport = "8080";
	private String routerIP = "";
	private String password = "";
	private String forwardMethod = "gre";
	private String assignmentMethod = "hash";
	
	private String email = "anonymous@mail.example";
	
	private String service_type = "dynamic";
	private String dynamic_service_name = "80";
	private String standard_service_name = "0";
	
	/**
	 * The default list names all three ports, matching the three flags below that start as true.
	 */
	private String dynamic_service_port_list = "80,443,21";
	
	private boolean dynamic_service_http = true;
	private boolean dynamic_service_https = true;
	private boolean dynamic_service_ftp = true;

	public WCCP() {

	}

	public String getHttplistenport() {
		return httplistenport;
	}

	public void setHttplistenport(String httplistenport) {
		if (httplistenport != null)
			this.httplistenport = httplistenport;
	}

	public String getRouterIP() {
		return routerIP;
	}
	
	public String getAssignmentMethod() {
		return assignmentMethod;
	}
	
	public void setAssignmentMethod(String assignmentMethod) {
		if (assignmentMethod != null)
			this.assignmentMethod = assignmentMethod;
	}

	public void setRouterIP(String routerIP) {
		if (routerIP != null)
			this.routerIP = routerIP;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		if (password != null)
			this.password = password;
	}

	public String getForwardMethod() {
		return forwardMethod;
	}

	public void setForwardMethod(String forwardMethod) {
		if (forwardMethod != null)
			this.forwardMethod = forwardMethod;
	}
	
	public String getEmail() {
		return email;
	}
	
	public void setEmail(String email) {
		if (email != null)
			this.email = email;
	}
	
	public String getServiceType(){
		return service_type;
	}
	public String getDynamicServiceName(){
		return dynamic_service_name;
	}
	public String getStandardServiceName(){
		return standard_service_name;
	}
	public String getDynamicServicePortList(){
		return dynamic_service_port_list;
	}
	public boolean getDynamicServiceHttp(){
		return dynamic_service_http;
	}
	public boolean getDynamicServiceHttps(){
		return dynamic_service_https;
	}
	public boolean getDynamicServiceFtp(){
		return dynamic_service_ftp;
	}
	
	public void setServiceType(String service_type) {
		if (service_type != null)
			this.service_type = service_type.trim();
	}
	public void setDynamicServiceName(String dynamic_service_name) {
		if (dynamic_service_name != null)
			this.dynamic_service_name = dynamic_service_name.trim();
	}
	public void setStandardServiceName(String standard_service_name) {
		if (standard_service_name != null)
			this.standard_service_name = standard_service_name.trim();
	}
	public void setDynamicServicePortList(String dynamic_service_port_list) {
		if (dynamic_service_port_list != null){
			this.dynamic_service_port_list = dynamic_service_port_list.trim();	
			// Tokens are matched exactly and not trimmed, so in "80, 443" the second token is "
			// 443" and leaves the HTTPS flag off.
			String[] list = this.dynamic_service_port_list.split(",");
			// All flags are cleared first so a port dropped from the list turns its flag off, and
			// an empty list leaves all three false. Example: " 80,21 " trims to "80,21", which
			// turns HTTP and FTP on and leaves HTTPS off.
			dynamic_service_http = false;
			dynamic_service_https = false;
			dynamic_service_ftp = false;
			for (int i = 0; i < list.length; i++){
				if (list[i].equals("80"))
					dynamic_service_http = true;
				else if (list[i].equals("443"))
					dynamic_service_https = true;
				else if (list[i].equals("21"))
					dynamic_service_ftp = true;		
			}
		}
	}
	
	
		
}
