package com.minezo.iwss.deploywizard.model;

/**
 * One node of a cluster: the node that joins ("clusternode") or a node listed by
 * "GetClusterInfo".
 */
public class ClusterNode {
	/**
	 * heartbeatIP and hostIP have setters only, and nothing in this class reads them back.
	 */
	private String haport, weight, guid, hostname, role, heartbeatIP, hostIP;
	/**
	 * False unless set. getRole takes the role of the node marked local.
	 */
	private boolean local;
	/**
	 * Defaults to 0 and has no getter.
	 */
	private int status;

	public String getHaport() {
		return haport;
	}
	public void setHaport(String haport) {
		this.haport = haport;
	}
	public String getWeight() {
		return weight;
	}
	public void setWeight(String weight) {
		this.weight = weight;
	}
	public String getGuid() {
		return guid;
	}
	public void setGuid(String guid) {
		this.guid = guid;
	}
	public String getHostname() {
		return hostname;
	}
	public void setHostname(String hostname) {
		this.hostname = hostname;
	}
	public String getRole() {
		return role;
	}
	public void setRole(String role) {
		this.role = role;
	}
	public void setHeartbeatIP(String heartbeatIP) {
		this.heartbeatIP = heartbeatIP;
	}
	public void setHostIP(String hostIP) {
		this.hostIP = hostIP;
	}
	public boolean isLocal() {
		return local;
	}
	public void setLocal(boolean local) {
		this.local = local;
	}
	public void setStatus(int status) {
		this.status = status;
	}
}
