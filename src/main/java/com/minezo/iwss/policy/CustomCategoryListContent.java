/*
 * Marks list content as list type 100 and passes each constructor's list ID, entry ID and content
 * straight to ListContent.
 */
package com.minezo.iwss.policy;

public class CustomCategoryListContent extends ListContent
{

	public int getListTypeID()
	{
		return 100;
	} //getListTypeID

	public CustomCategoryListContent(int _listid, int _entryid, String _content)
	{
		super(_listid, _entryid, _content);
	}

	public CustomCategoryListContent(int _listid, int _entryid)
	{
		super(_listid, _entryid);
	}

	public CustomCategoryListContent(int _listid, String _content)
	{
		super(_listid, _content);
	}

	public CustomCategoryListContent(int _listid)
	{
		super(_listid);
	}
}
