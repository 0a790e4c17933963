/*
 * Keeps the list of report-by entries (an entity type and a name) for one report period and
 * category. The list can be moved between the database through the ReportLoad, ReportDelete and
 * ReportStore queries, the "reportby" section of an INI file, and a "type:name|type:name" string.
 * Period and category stay at -1 when the no-argument constructor is used.
 */
package com.minezo.iwss.report;

import com.minezo.iwss.gui.IWSSINI;
import com.minezo.iwss.policy.JdbcHelper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

public class ReportByCollection
{
	public final static int		DAILY		= 0;
	public final static int		WEEKLY		= 1;
	public final static int		MONTHLY		= 2;
	public final static int		REALTIME	= 3;
	public final static int		TEMPLATE	= 4;
	
	public final static int		CATEGORY_USER	= 1;
	public final static int		CATEGORY_GROUP	= 2;

	private int					Period		= -1;
	private int					Category	= -1;
	private ArrayList			Items;

	public int getPeriod()
	{
		return Period;
	}

	public int getCategory()
	{
		return Category;
	}

	public ReportByCollection()
	{
		Items = new ArrayList();
	}

	public ReportByCollection(int period, int category)
	{
		Period = period;
		Category = category;
		Items = new ArrayList();
	}

	public Iterator iterator()
	{
		return Items.iterator();
	}

	public void addItem(ReportByItem item)
	{
		Items.add(item);
	}

	/**
	 * Appends rows without clearing existing items, so calling it twice duplicates them. It
	 * returns the number of rows read.
	 */
	public int loadFromDB() throws SQLException
	{
		ResultSet result = JdbcHelper
				.query("ReportLoad", new Integer(Period), new Integer(Category));

		try
		{
			int count = 0;

			while (result.next())
			{
				addItem(new ReportByItem(result.getInt("entity_type"), result
						.getString("entity_name")));
				count++;
			}

			return count;
		}
		finally
		{
			// The result set is closed even if reading a row throws.
			JdbcHelper.closeResultSet(result);
		}
	}

	/**
	 * Deletes all stored rows for this period and category first, then inserts one row per item in
	 * list order.
	 */
	public void storeIntoDB() throws SQLException
	{
		JdbcHelper.update("ReportDelete", new Integer(Period), new Integer(
				Category));

		Iterator itr = iterator();
		while (itr.hasNext())
		{
			ReportByItem item = (ReportByItem) itr.next();

			JdbcHelper.update("ReportStore", new Integer(Period), new Integer(
					Category), new Integer(item.getType()), item.getName());
		}
	}

    /**
     * Writes "count" plus keys entity_type_i and entity_value_i for i = 0..count-1, the layout
     * loadFromIni reads back.
     */
    public void UpdateIntoIni(IWSSINI rpTmplIni) {
        
        int count = Items.size();
        rpTmplIni.InsertKeyValue("reportby", "count", "" + count);
        
        String strTypeKeyName = "";
        String strValKeyName  = "";
        
        for(int i=0; i < count; i++) {
            strTypeKeyName = "entity_type_" + i;
            strValKeyName = "entity_value_" + i;

            ReportByItem it = (ReportByItem)Items.get(i);

            System.out.println("strTypeKeyName:" + it.getType() + "  " + strValKeyName + ":" + it.getName());
            rpTmplIni.InsertKeyValue("reportby", strTypeKeyName, "" + it.getType());
            rpTmplIni.InsertKeyValue("reportby", strValKeyName, "" + it.getName());
        }
    }
	/**
	 * Unlike the other loaders, this replaces the current items. A non-numeric count or type
	 * throws NumberFormatException.
	 */
	public void loadFromIni(IWSSINI rpTmplIni)
	{
		Items.clear();
		int count = Integer.parseInt(rpTmplIni.GetKeyValue("reportby", "count"));
		String strTypeKeyName = "";
		String strValKeyName = "";

		for (int i = 0; i < count; i++)
		{
			strTypeKeyName = "entity_type_" + i;
			strValKeyName = "entity_value_" + i;

			int nType = Integer.parseInt(rpTmplIni.GetKeyValue("reportby",strTypeKeyName));
			String strVal = rpTmplIni.GetKeyValue("reportby",strValKeyName);
			ReportByItem rbi = new ReportByItem(nType, strVal);
			Items.add(rbi);
		}
	}

	/**
	 * Appends to the existing items. Only the first ":" splits a token, so names may contain
	 * colons. Tokens with no colon, or with the colon first, are skipped.
	 */
	public void loadFromStr(String strRptByList)
	{
		// item separated by "|"
		StringTokenizer tok = new StringTokenizer(strRptByList, "|");
		while (tok.hasMoreTokens())
		{
          String line = tok.nextToken();
          int nPos = line.indexOf(":");
          if(nPos > 0) {
          	  // separate type and value by ":"
              String strType = line.substring(0,nPos);
              String strVal = line.substring(nPos+1);
              ReportByItem rbi = new ReportByItem(Integer.parseInt(strType), strVal);
              Items.add(rbi);
          }
		}
	}
	/**
	 * Inverse of loadFromStr: items (2,"sales") and (1,"guest") give "2:sales|1:guest". A name
	 * containing "|" would split on reload.
	 */
	public String convertToStr()
	{
		int count = Items.size();
		String strVal = "";
		System.out.println("item size:" + count);
		for (int i = 0; i < count; i++)
		{
			ReportByItem it = (ReportByItem) Items.get(i);
			strVal += it.getType() + ":" + it.getName();
			if (i < count - 1)
				strVal += "|";
		}
		return strVal;
	}
}
