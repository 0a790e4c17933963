/*
 * A list entry whose list type id is 2, built through the same four constructor forms as
 * ListContent.
 */
package com.minezo.iwss.policy;

public class FileListContent extends ListContent {

  public int getListTypeID()
	{
	  return 2;
	}

  public FileListContent(int _listid,int _entryid,String _content) {
    super(_listid,_entryid,_content);
  }

	public FileListContent(int _listid,int _entryid) {
		super(_listid,_entryid);
	}

	public FileListContent(int _listid,String _content) {
		super(_listid,_content);
	}

	public FileListContent(int _listid) {
		super(_listid);
	}


}
