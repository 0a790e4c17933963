package com.minezo.iwss.policy;

public class CustomCategoryListEntry extends AllowedListEntry
{
	/**
	 * Defaults to 100 to match CustomCategoryListContent. Changing it on one entry changes
	 * getListTypeID() only for that entry.
	 */
	int list_type = 100;

	public int getListTypeID()
	{
		return list_type;
	}

	/* Constructs a CustomCategoryListEntry object based on the given ID.*/
	public CustomCategoryListEntry(int list_id)
	{
		super(list_id);
	}

	//Constructs a CustomCategoryListEntry object.
	public CustomCategoryListEntry()
	{
		super();
	}

	/* Constructs a CustomCategoryListEntry object based on the given ID.*/
	public CustomCategoryListEntry(int list_id, String default_list_table_name)
	{
		super(list_id, default_list_table_name);
	}

	/* Constructs a CustomCategoryListEntry object based on the given ID.*/
	public CustomCategoryListEntry(int list_id, String default_list_table_name, String group_key)
	{
		super(list_id, default_list_table_name, group_key);
	}
}
