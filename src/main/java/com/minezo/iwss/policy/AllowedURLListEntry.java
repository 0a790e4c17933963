/*
 * URL list entry whose type id is 1; each constructor forwards to the matching AllowedListEntry
 * constructor.
 */
package com.minezo.iwss.policy;

public class AllowedURLListEntry extends AllowedListEntry {
	int list_type = 1;
	@Override
	public int getListTypeID() {
		return list_type;
	}
	public AllowedURLListEntry(int listid) {
		super(listid);
	}
	public AllowedURLListEntry() {
		super();
	}
	public AllowedURLListEntry(int listid, String listtablename) {
		super(listid, listtablename);
	}
}
