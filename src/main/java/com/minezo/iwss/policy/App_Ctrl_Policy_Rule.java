package com.minezo.iwss.policy;

/**
 * The class is for store the policy detail that displayed in the global setting policy screen.
 *
 */
public class App_Ctrl_Policy_Rule
{
	//Application name, HTTP or Facebook or ....
	private String protocol_name = "";

	//Application ID, 0 or  1 .....
	private int protocol_id = 0;

	//The action of the application. Action=0 Allow. Action=1 Block. action=2 Allow with limited bandwidth
	private int action = 0;

	//The supported options(i.e. search or image upload) for this application. And hide the supported options when no option can be set on the UI
	private String supported_options = "";

	//The saved options that User set from UI(i.e. GUI setting, USG setting) for this application
	private String saved_options = "";

	public String getProtocol_name()
	{
		return protocol_name;
	}

	public void setProtocol_name(String protocol_name)
	{
		this.protocol_name = protocol_name;
	}

	public int getProtocol_id()
	{
		return protocol_id;
	}

	public void setProtocol_id(int protocol_id)
	{
		this.protocol_id = protocol_id;
	}

	public int getAction()
	{
		return action;
	}

	public void setAction(int action)
	{
		this.action = action;
	}

	/**
	 * Stored as given; the field comment says the UI hides options when none can be set.
	 */
	public void setSupported_options(String supported_options)
	{
		this.supported_options = supported_options;
	}

	public String getSupported_options()
	{
		return supported_options;
	}

	public void setSaved_options(String options)
	{
		this.saved_options = options;
	}

	public String getSaved_options()
	{
		return saved_options;
	}

	/**
	 * Passing null replaces the "" defaults, so the getters then return null.
	 */
	public App_Ctrl_Policy_Rule(String protocol_name, int protocol_id, int action, String supported_options, String saved_options)
	{
		this.protocol_name = protocol_name;
		this.protocol_id = protocol_id;
		this.action = action;

		this.supported_options = supported_options;
		this.saved_options = saved_options;

		return;
	}

}
