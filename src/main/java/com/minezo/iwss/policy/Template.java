/*
 * Holds one template's id, display name, type, description and definition as given to the
 * constructor; only id, display name and description have getters.
 */
package com.minezo.iwss.policy;

public class Template
{
	private String ID;
	private String DisplayName;
	private int Type;
	private String Description;
	private String Definition;

	public Template(String id, String name, int type, String des, String def)
	{
		ID = id;
		DisplayName = name;
		Type = type;
		Description = des;
		Definition = def;
	}

	public String getDisplayName()
	{
		return DisplayName;
	}

	public String getDescription()
	{
		return Description;
	}

	public String getID()
	{
		return ID;
	}
};
