/*
 * AllowedListEntry subclass whose getListTypeID reports 2 from its list_type field; the
 * constructors only forward to the superclass.
 */
package com.minezo.iwss.policy;

public class AllowedFileListEntry extends AllowedListEntry {
	int list_type = 2;
	@Override
	public int getListTypeID()
	{
		return list_type;
	}
	
	public AllowedFileListEntry(int listid) {
		super(listid);
	}

	public AllowedFileListEntry() {
		super();
	}

	public AllowedFileListEntry(int listid, String listtablename) {
		super(listid, listtablename);
	}

	
}
