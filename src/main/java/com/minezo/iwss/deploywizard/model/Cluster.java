package com.minezo.iwss.deploywizard.model;

import java.util.List;

/**
 * The cluster step of the deploy wizard: the cluster to create ("cluster") or the one read back
 * from cluster.ini, node.ini and "GetClusterInfo".
 */
public class Cluster {
	/**
	 * Settings are kept as strings with no checks here. On the create path, DeployWizardCluster
	 * validates weight and HAport before setting them from request input.
	 */
	private String type, ip, ipv6, name, description, weight, HAport;
	/**
	 * HAmode and clustermode have setters but no getters, so they can be stored but not read back
	 * through this class.
	 */
	private String HAmode, clustermode;
	private boolean preemption;
	/**
	 * Null until setNodes is called, so callers check for null before walking the list.
	 */
	private List<ClusterNode> nodes;

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public String getIpv6() {
		return ipv6;
	}
	public void setIpv6(String ipv6) {
		this.ipv6 = ipv6;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getWeight() {
		return weight;
	}
	public void setWeight(String weight) {
		this.weight = weight;
	}
	public String getHAport() {
		return HAport;
	}
	public void setHAport(String HAport) {
		this.HAport = HAport;
	}
	public void setHAmode(String HAmode) {
		this.HAmode = HAmode;
	}
	public void setClustermode(String clustermode) {
		this.clustermode = clustermode;
	}
	public boolean isPreemption() {
		return preemption;
	}
	public void setPreemption(boolean preemption) {
		this.preemption = preemption;
	}
	public List<ClusterNode> getNodes() {
		return nodes;
	}
	public void setNodes(List<ClusterNode> nodes) {
		this.nodes = nodes;
	}
}
