package com.minezo.iwss.policy;

/**
 * This class is for get the supported applications per application. When the user sets
 * the policy, the supported applications will show in the description.
 *
 */
public class ApplicationDescription
{
	// protocol id
	private int protocol_id;

	//protocol name
	private String protocol_name;

	//protocol description.
	private String description;

	/**
	 * Supported applications, which separated by comma, would be displayed in the url descriptions on the control center
	 * e.g. for HTTP, Supported applications: Google
	 */
	private String supported_applications;

	public int getProtocol_id()
	{
		return protocol_id;
	}

	public void setProtocol_id(int protocol_id)
	{
		this.protocol_id = protocol_id;
	}

	public String getProtocol_name()
	{
		return protocol_name;
	}

	public void setProtocol_name(String protocol_name)
	{
		this.protocol_name = protocol_name;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getSupported_applications()
	{
		return supported_applications;
	}

	public void setSupported_applications(String supported_applications)
	{
		this.supported_applications = supported_applications;
	}

	/**
	 * Fields have no defaults, so each one is exactly the argument given, including null. The
	 * supported list is kept as one comma-separated string, not split.
	 */
	public ApplicationDescription(int protocol_id, String protocol_name, String description, String supported_apps)
	{
		this.protocol_id = protocol_id;
		this.protocol_name = protocol_name;
		this.description = description;
		this.supported_applications = supported_apps;

		return;
	}
}
