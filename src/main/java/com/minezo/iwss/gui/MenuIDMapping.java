/*
 * Reads the "GetMenuIDList" query once, in the constructor, and indexes the menu tree into four
 * TreeMaps exposed by getters. Top-level names are keyed by Integer ID, child names by String ID,
 * child-ID lists by the parent's String ID, and bind-ID lists by Integer ID. Because key types
 * differ between maps, callers must look up each map with the matching type.
 */
package com.minezo.iwss.gui;

import com.minezo.iwss.policy.JdbcHelper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.TreeMap;
import java.util.Vector;

public class MenuIDMapping {
   
    private TreeMap sub_id_treemap = new TreeMap();
    private TreeMap parent_id_treemap = new TreeMap();
    private TreeMap child_id_treemap = new TreeMap();
    private TreeMap bind_id_treemap = new TreeMap();

    public MenuIDMapping() throws SQLException {
        ResultSet resultset = null;
        resultset = JdbcHelper.query("GetMenuIDList");
        try
    {
	    	String MenuName = "";
                String BindID = "";
	    	int MenuID = 0;
	    	int parent = 0;
		int haschild = 0;
		int groupid = 0;
		Vector subitem = null;
	    	while(resultset.next())
	    	{
			MenuName = resultset.getString("MenuName");
			BindID = resultset.getString("BindID");
			MenuID = resultset.getInt("MenuID");
			parent = resultset.getInt("Parent");
			haschild = resultset.getInt("HasChild");
	    		// A row with HasChild set registers an empty child list that later child rows
	    		// append to.
	    		if (haschild != 0)
	    		{
				subitem = new Vector();
				sub_id_treemap.put(String.valueOf(MenuID), subitem);
		        }

		if (parent==0) // top level
		{
			parent_id_treemap.put(new Integer(MenuID), MenuName);
		}
		else
		{
			child_id_treemap.put(String.valueOf(MenuID), MenuName);
			// Requires the parent's row, with HasChild set, to come earlier in the result set;
			// otherwise vec is null and addElement throws NullPointerException.
			Vector vec = (Vector) sub_id_treemap.get(String.valueOf(parent));
			vec.addElement(String.valueOf(MenuID));
		}
		// "0" means no bindings. Otherwise "5;9;" becomes the strings "5" and "9", kept unparsed,
		// and any text after the last ';' is dropped.
		if (!BindID.equals("0"))
		{
			Vector vec = new Vector(); 
			String str = BindID;
			int nStart = str.indexOf(';');
			while (nStart != -1)
    			{
				String substr = str.substring(0,nStart);
				vec.addElement(substr);
				str = str.substring(nStart+1);
				nStart = str.indexOf(';');
	    		}//while
			bind_id_treemap.put(new Integer(MenuID), vec);
		}//bindid
	    	}	

    	}//try
	finally
	{
		JdbcHelper.closeResultSet( resultset );
    	}
    }
    public TreeMap getParentTreeMap() {
    	return parent_id_treemap;
    }
    public TreeMap getSubTreeMap() {
    	return sub_id_treemap;
    }
    public TreeMap getChildTreeMap() {
    	return child_id_treemap;
    }
    public TreeMap getBindIDTreeMap() {
    	return bind_id_treemap;
    }
}
