/*
 * Holds the network settings as one mutable bean: host name, data and management interfaces, IPv4
 * and IPv6 addresses, masks, gateways and DNS servers, plus several switches. Each field has its
 * own getter and setter and no value is derived from another, so keeping related fields
 * consistent, such as the DHCP flag against a static address, is left to callers. Most string
 * setters ignore null and keep the current value, which the field initialisers and constructor set
 * to an empty string or a fixed default.
 */
package com.minezo.iwss.deploywizard.model;

public class Network {
	private String hostname = "";
	/**
	 * The ethernet default matches DeployWizardInfo.NETWORK_BR0; the two data interface names
	 * start empty.
	 */
	private String ethernet = "br0", dataInEth = "",  dataExEth = "" ;	
	/**
	 * dataDHCP6 and mgntDHCP6 have no initialiser here; the constructor sets them.
	 */
	private boolean DHCP = false, dataDHCP6, mgntDHCP6;
	private String dataIP = "", dataNetmask = "";
	/**
	 * isDHCP6 is separate from dataDHCP6 and mgntDHCP6; each has its own accessors and none is
	 * derived from the others.
	 */
	private boolean isDHCP6;
	private String dataIP6,  dataNetmask6;
	private boolean valnEnable = false;
	/**
	 * VLAN id as text, 0 by default; setVlan ignores null, so it never becomes null through that
	 * setter.
	 */
	private String vlan = "0";
	private boolean misSettingFromDHCP = false;
	private String gateway = "";
	private String primaryDNS = "";
	private String secondaryDNS = "";
	private boolean misSettingFromDHCP6 = false;
	/**
	 * The IPv6 strings from here on have no initialiser and get an empty string in the
	 * constructor.
	 */
	private String gateway6;
	private String datagateway6;
	private String mgntgateway6;
	private String primaryDNS6 ;
	private String secondaryDNS6 ;
	private boolean dataPing = false;
	private boolean enableSeparateManage = false;
	private String manageEth = "";
	private String manageIP = "";
	private String manageNetmask = "";
	private String manageIP6 ;
	private String manageNetmask6 ;
	private boolean managePing = false;
	private boolean cluster = false;
	private boolean healthMonitorEXT = false;
	private boolean healthMonitorINT = false;
	private boolean enableSTP = false;
	private boolean enableIPv6 = false;
	/**
	 * Sets every IPv6 string to empty, so their getters return empty rather than null until a
	 * setter runs; the three DHCP6 flags are set false, which is also Java's default for boolean
	 * fields.
	 */
	public Network() {
		isDHCP6=false;
		dataDHCP6=false;
		mgntDHCP6=false;
		dataIP6="";
		dataNetmask6="";
		gateway6="";
		datagateway6="";
		mgntgateway6="";
		primaryDNS6 = "";
		secondaryDNS6 = "";
		manageIP6 = "";
		manageNetmask6 = "";
		
	}
	
	public String getVlan() {
		return this.vlan;
	}	
	/**
	 * isDHCP6 and setDHCP6 read and write the isDHCP6 field only, not dataDHCP6 or mgntDHCP6.
	 */
	public boolean isDHCP6() {
		return isDHCP6;
	}	
	public boolean isValnEnable() {
		return valnEnable;
	}
	public void setValnEnable(boolean valnEnable) {
		this.valnEnable = valnEnable;
	}
	/**
	 * Two separate flags, one for IPv4 and one for IPv6; each setter changes only its own flag.
	 */
	public boolean isMisSettingFromDHCP() {
		return misSettingFromDHCP;
	}
	public boolean isMisSettingFromDHCP6() {
		return misSettingFromDHCP6;
	}
	public void setMisSettingFromDHCP(boolean misSettingFromDHCP) {
		this.misSettingFromDHCP = misSettingFromDHCP;
	}
	public void setMisSettingFromDHCP6(boolean misSettingFromDHCP6) {
		this.misSettingFromDHCP6 = misSettingFromDHCP6;
	}
	public void setDHCP6(boolean isDHCP6) {
		this.isDHCP6 = isDHCP6;
	}
	public void setVlan(String vlan) {
		if (vlan != null) {
			this.vlan = vlan;
		}
	}
	public String getHostname() {
		return hostname;
	}
	public void setHostname(String hostname) {
		if (hostname != null) {
			this.hostname = hostname;
		}
	}
	public String getEthernet() {
		return ethernet;
	}
	public void setEthernet(String ethernet) {
		if (ethernet != null) {
			this.ethernet = ethernet;
		}
	}	
	public String getDataInEth() {
		return dataInEth;
	}
	public void setDataInEth(String dataInEth) {
		if (dataInEth != null) {
			this.dataInEth = dataInEth;
		}
	}
	public String getDataExEth() {
		return dataExEth;
	}
	public void setDataExEth(String dataExEth) {
		if (dataExEth != null) {
			this.dataExEth = dataExEth;
		}
	}
	public String getDataIP() {
		return dataIP;
	}
	public String getDataIP6() {
		return dataIP6;
	}
	
	public void setDataIP(String dataIP) {
		if (dataIP != null) {
			this.dataIP = dataIP;
		}
	}
	
	/**
	 * Guarded like the IPv4 setter: null keeps the previous address, which is empty after
	 * construction.
	 */
	public void setDataIP6(String dataIP6) {
		if (dataIP6 != null) {
			this.dataIP6 = dataIP6;
		}
	}
	
	public String getDataNetmask() {
		return dataNetmask;
	}
	
	public String getDataNetmask6() {
		return dataNetmask6;
	}
	
	public void setDataNetmask(String dataNetmask) {
		if (dataNetmask != null) {
			this.dataNetmask = dataNetmask;
		}
	}
	
	public void setDataNetmask6(String dataNetmask6) {
		if (dataNetmask6 != null) {
			this.dataNetmask6 = dataNetmask6;
		}
	}
	
	public String getGateway() {
		return gateway;
	}
	
	public String getGateway6() {
		return gateway6;
	}
	
	public void setGateway(String gateway) {
		if (gateway != null) {
			this.gateway = gateway;
		}
	}
	
	public void setGateway6(String gateway6) {
		if (gateway6 != null) {
			this.gateway6 = gateway6;
		}
	}
	public String getPrimaryDNS() {
		return primaryDNS;
	}
	public void setPrimaryDNS(String primaryDNS) {
		if (primaryDNS != null) {
			this.primaryDNS = primaryDNS;
		}
	}
	public String getSecondaryDNS() {
		return secondaryDNS;
	}
	public void setSecondaryDNS(String secondaryDNS) {
		if (secondaryDNS != null) {
			this.secondaryDNS = secondaryDNS;
		}
	}
	
	public String getPrimaryDNS6() {
		return primaryDNS6;
	}
	public void setPrimaryDNS6(String primaryDNS6) {
		if (primaryDNS6 != null) {
			this.primaryDNS6 = primaryDNS6;
		}
	}
	public String getSecondaryDNS6() {
		return secondaryDNS6;
	}
	public void setSecondaryDNS6(String secondaryDNS6) {
		if (secondaryDNS6 != null) {
			this.secondaryDNS6 = secondaryDNS6;
		}
	}
	public boolean isDataPing() {
		return dataPing;
	}
	public void setDataPing(boolean dataPing) {
		this.dataPing = dataPing;
	}
	public boolean isEnableSeparateManage() {
		return enableSeparateManage;
	}
	/**
	 * Only stores the flag; the management interface, address and mask fields keep their values
	 * whether it is true or false.
	 */
	public void setEnableSeparateManage(boolean enableSeparateManage) {
		this.enableSeparateManage = enableSeparateManage;
	}
	public String getManageEth() {
		return manageEth;
	}
	public void setManageEth(String manageEth) {
		if (manageEth != null) {
			this.manageEth = manageEth;
		}
	}
	public String getManageIP() {
		return manageIP;
	}
	public void setManageIP(String manageIP) {
		if (manageIP != null) {
			this.manageIP = manageIP;
		}
	}
	public String getManageNetmask() {
		return manageNetmask;
	}
	public void setManageNetmask(String manageNetmask) {
		if (manageNetmask != null) {
			this.manageNetmask = manageNetmask;
		}
	}
	
	public String getManageIP6() {
		return manageIP6;
	}
	public void setManageIP6(String manageIP6) {
		if (manageIP6 != null) {
			this.manageIP6 = manageIP6;
		}
	}
	
	public String getManageNetmask6() {
		return manageNetmask6;
	}
	public void setManageNetmask6(String manageNetmask6) {
		if (manageNetmask6 != null) {
			this.manageNetmask6 = manageNetmask6;
		}
	}
	public boolean isManagePing() {
		return managePing;
	}
	public void setManagePing(boolean managePing) {
		this.managePing = managePing;
	}
	public boolean isCluster() {
		return cluster;
	}
	public void setCluster(boolean cluster) {
		this.cluster = cluster;
	}
	public void setHealthMonitorEXT(boolean healthMonitorEXT) {
		this.healthMonitorEXT = healthMonitorEXT;
	}
	public boolean isHealthMonitorEXT() {
		return healthMonitorEXT;
	}
	public void setHealthMonitorINT(boolean healthMonitorINT) {
		this.healthMonitorINT = healthMonitorINT;
	}
	public boolean isHealthMonitorINT() {
		return healthMonitorINT;
	}
	public boolean isEnableSTP() {
		return enableSTP;
	}
	public void setEnableSTP(boolean stp) {
		this.enableSTP = stp;
	}
	public boolean isEnableIPv6() {
		return enableIPv6;
	}
	public void setEnableIPv6(boolean enableIPv6) {
		this.enableIPv6 = enableIPv6;
	}
	public String getDatagateway6() {
		return datagateway6;
	}
	/**
	 * No null guard here, unlike setGateway6, so this gateway can become null after construction;
	 * setMgntgateway6 behaves the same way.
	 */
	public void setDatagateway6(String datagateway6) {
		this.datagateway6 = datagateway6;
	}
	public String getMgntgateway6() {
		return mgntgateway6;
	}
	public void setMgntgateway6(String mgntgateway6) {
		this.mgntgateway6 = mgntgateway6;
	}
	public void setDataDHCP6(boolean dataDHCP6) {
		this.dataDHCP6 = dataDHCP6;
	}
	public boolean isDataDHCP6() {
		return dataDHCP6;
	}
	public void setMgntDHCP6(boolean mgntDHCP6) {
		this.mgntDHCP6 = mgntDHCP6;
	}
	public boolean isMgntDHCP6() {
		return mgntDHCP6;
	}
	/**
	 * Writes the field named DHCP; the parameter name isDHCP is local and unrelated to the isDHCP6
	 * field.
	 */
	public void setDHCP(boolean isDHCP) {
		this.DHCP = isDHCP;
	}
	public boolean isDHCP() {
		return DHCP;
	}
}
