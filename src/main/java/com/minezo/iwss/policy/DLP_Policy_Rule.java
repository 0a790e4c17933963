package com.minezo.iwss.policy;

/**
 * The class is for store the policy detail that displayed in the global setting policy screen.
 *
 */
public class DLP_Policy_Rule
{
	//protocol name, HTTP or FTP, HTTPS...
	private String protocol_name = "";

	//protocol id
	private String protocol_id = "";

	//The action of the protocol during work time
	private int work_action = 0;

	//The action of the protocol during leisure time
	private int leisure_action = 0;

	//The description of this policy
	private String description = "";

	public String getProtocol_name()
	{
		return protocol_name;
	}

	public void setProtocol_name(String protocol_name)
	{
		this.protocol_name = protocol_name;
	}

	/**
	 * Accessor names mix letter case (getprotocol_id, getWork_Action, getLeisure_action). Callers
	 * must match them exactly.
	 */
	public String getprotocol_id()
	{
		return protocol_id;
	}

	/**
	 * The id is a String here, unlike the int protocol_id in App_Ctrl_Policy_Rule.
	 */
	public void setprotocol_id(String protocol_id)
	{
		this.protocol_id = protocol_id;
	}

	public int getWork_Action()
	{
		return work_action;
	}

	public void setWork_Action(int work_action)
	{
		this.work_action = work_action;
	}

	public void setLeisure_action(int leisure_action)
	{
		this.leisure_action = leisure_action;
	}

	public int getLeisure_action()
	{
		return leisure_action;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	/**
	 * work goes to work_action and leisure to leisure_action. Null strings replace the ""
	 * defaults.
	 */
	public DLP_Policy_Rule(String protocol_name, String protocol_id, int work, int leisure, String description)
	{
		this.protocol_name = protocol_name;
		this.protocol_id = protocol_id;
		this.work_action = work;
		this.leisure_action = leisure;
		this.description = description;

		return;
	}

}
