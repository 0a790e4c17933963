/*
 * Gathers the shared key names, mode values, file names, command names and paths that the wizard's
 * other code compares against or builds on, with no state and no methods. Several values repeat
 * across groups, so comparisons should go through the constant rather than the raw text.
 */
package com.minezo.iwss.deploywizard.model;

public class DeployWizardInfo {
	public static final String PRODUCT_NAME = "IWSVA";
	public static final String ETH_COUNT = "ethcount";
	public static final String REDIRECTTIME = "redirecttime";
	public static final String WELCOME = "welcome";
	public static final String DEPLOYTYPE = "deploytype";
	/**
	 * The three deploy-type values sit beside the DEPLOYTYPE key name; String.equals against them
	 * is case-sensitive.
	 */
	public static final String DEPLOYTYPE_SINGLE = "single";
	public static final String DEPLOYTYPE_PARENT = "parent";
	public static final String DEPLOYTYPE_CHILD = "child";
	public static final String OLDDEPLOYMODE = "olddeploymode";	
	public static final String SINGLEMODE = "singlemode";	
	public static final String SINGLEMODE_BRIDGE = "bridge";
	public static final String SINGLEMODE_FORWARD = "forward";	
	public static final String SINGLEMODE_REVERSE = "reverse";
	public static final String SINGLEMODE_ICAP = "icap";	
	/**
	 * The transparency mode's value is simple, not transparency, so code matching on the word
	 * transparency would miss it.
	 */
	public static final String SINGLEMODE_TRANSPARENCY = "simple";
	public static final String SINGLEMODE_WCCP = "wccp";
	public static final String REVERSE_CERT_UPLOAD = "uploadStatus";
	public static final String REVERSE_CERT_ERR_CODE = "certerrcode";
	public static final String CLUSTER = "cluster";
	/**
	 * CLUSTER_PARENT has the same text as CLUSTER, so a string compare cannot tell the key from
	 * the parent value; only CLUSTER_CHILD differs.
	 */
	public static final String CLUSTER_PARENT = "cluster";
	public static final String CLUSTER_CHILD = "clusternode";
	/**
	 * These cluster values are capitalised, unlike the lower-case single-mode values such as
	 * SINGLEMODE_BRIDGE, so the two sets never match each other under equals.
	 */
	public static final String CLUSTER_HAMODE = "Active/Passive";
	public static final String CLUSTER_MODE_BRIDGE = "Bridge";
	/**
	 * An absolute path; the four command-name strings after it are plain values, tied to this path
	 * only by the code that uses them.
	 */
	public static final String CLUSTER_HAAGNT_PATH = "/usr/iwss/haagntcmd";
	public static final String CLUSTER_HAAGNT_GETCLUSTERINFO = "GetClusterInfo";
	public static final String CLUSTER_HAAGNT_CREATECLUSTER = "CreateCluster";
	public static final String CLUSTER_HAAGNT_JOINCLUSTER = "JoinCluster";
	public static final String CLUSTER_HAAGNT_CHANGENODESETTING = "ChangeNodeSetting";	
	/**
	 * These file names carry no directory, unlike the absolute paths in this class, so callers
	 * have to resolve them against a directory of their own.
	 */
	public static final String CLUSET_INI = "cluster.ini";
	public static final String CLUSET_INI_TEMP = "cluster.ini.tmp";
	public static final String NODE_INI_TEMP = "node.ini.tmp";
	
	public static final String IMSS_INI = "/opt/trend/imss/config/imss.ini";
	public static final String IMSS_INI_BRIDGE_SECTION = "general";
	public static final String IMSS_INI_BRIDGE_CONF = "bridge_mode";
	public static final String IMSS_INI_POP3_SECTION = "socket_2";
	public static final String IMSS_INI_POP3_SERVICE_TYPE = "proxy_service";
	public static final String NETWORK = "network";
	/**
	 * Same text as the default ethernet value in Network.
	 */
	public static final String NETWORK_BR0 = "br0";
	public static final String STATICROUTES = "staticroutes";
	/**
	 * Route labels are capitalised, and STATICROUTE_BRIDGE has the same text as
	 * CLUSTER_MODE_BRIDGE.
	 */
	public static final String STATICROUTE_BRIDGE = "Bridge";
	public static final String STATICROUTE_PROXY = "Proxy";
	public static final String STATICROUTE_MANAGEMENT = "Management";
	public static final String ACTIVATION = "activation";
	public static final String ACTIVATION_IWSS = "IWSS";
	public static final String ACTIVATION_URLF = "URLF";
	public static final String ACTIVATION_MMC = "MMC";
	public static final String ACTIVATION_DLP = "DLP";
	public static final String ACTIVATION_ACTIVED = "actived";	
	public static final String SYSTEMTIME = "systemtime";
	public static final String SUMMARY="summary";
	public static final String RESULT="result";
	public static final String INTSCAN_PATH = "intscan.ini";
	public static final String CLIHELPERCMD_PATH = "clihelpercmd.ini";	
	public static final String NETWORK_PATH = "network.ini";
	/**
	 * YES and NO are lower-case while ERROR is upper-case, so they do not compare equal to other
	 * casings.
	 */
	public static final String YES="yes";
	public static final String NO="no";
	public static final String ERROR="ERROR";
	/**
	 * ForwardProxy and SimpleTransparency repeat this literal in their defaults instead of
	 * referencing it, so a change here does not reach them.
	 */
	public static final String EMAIL="anonymous@proxy.example";
	public static final String DEPLOYMENT_HELPER_PATH = "/usr/iwss/AdminUI/deployment_helper.sh";
	/**
	 * The only int constant here; every other value is a String.
	 */
	public static final int MAX_NIC_INT = 8;
	
}
