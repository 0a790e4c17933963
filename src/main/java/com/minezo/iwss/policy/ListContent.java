/*
 * Base for list entries carrying a list ID, an entry ID and text content. A factory picks the
 * subclass by list type: 1 for URL, 2 for file and 100 for custom category. Every constructor logs
 * the creation to standard output.
 */
package com.minezo.iwss.policy;

public abstract class ListContent
{
    private int listID;

    private int entryID;

    private String content;

    public int getListID()
    {
        return listID;
    }

    public void setListID( int id )
    {
        listID = id;
    }

    public int getEntryID()
    {
        return entryID;
    }

    public void setEntryID( int id )
    {
        entryID = id;
    }

    public String getContent()
    {
        return content;
    }

    public abstract int getListTypeID();

    /**
     * Any other type returns null, so callers must check the result.
     */
    public static ListContent createListContent(int type, int entryID, String value, int listID)
    {
        switch ( type )
        {
        case 1:
            return new URLListContent(listID, entryID, value);
        case 2:
            return new FileListContent(listID, entryID, value);
        case 100:
        	return new CustomCategoryListContent(listID, entryID, value);

        }
        return null;
    }
    
    protected ListContent(int _listID, int _entryid){
    	System.out.println("Create list content 1, listID "+_listID + ", entryid " +_entryid);
    	this.listID = _listID;
    	this.entryID = _entryid;
    }
    
    protected ListContent(int _listID, int _entryid, String _content){
    	System.out.println("Create list content 2, listID "+_listID + ", entryid " +_entryid + ", content "+_content);
    	this.listID = _listID;
    	this.entryID = _entryid;
    	this.content = _content;
    }

    /**
     * Constructors without an entry ID set it to -2. Content has no setter, so the constructors
     * that take no content leave it null.
     */
    protected ListContent(int _listID, String _content){
    	System.out.println("Create list content 3, listID "+_listID + ", content "+_content);
    	this.listID = _listID;
    	this.entryID = -2;
    	this.content = _content;
    }

    protected ListContent( int _listID)
    {
    	System.out.println( "Create list content 4, listID " + _listID );
		listID = _listID;
		entryID = -2;
    }
}
