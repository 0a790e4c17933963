/*
 * Loads menu groups from the "GetMenuGroup" query and turns each row into a MenuGroup whose
 * ';'-terminated menu-ID string is parsed into a Vector of Integer IDs. getMenuGroupList builds
 * each object through createMenuGroup, then calls generateMenuIDVector before adding it to the
 * list. MenuIDVector stays null until that call. The result set is closed in a finally block
 * whether reading succeeds or throws.
 */
package com.minezo.iwss.gui;

import com.minezo.iwss.policy.JdbcHelper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;

public class MenuGroup 
{
  /**
   * Private, so instances come only from createMenuGroup.
   */
  private MenuGroup() {}

  private int 		GroupID 			= 0;
  private String	GroupName 			= "";
  private String	GroupDescription 	= "";
  private String	MenuIDValue 		= "";
  /**
   * Null until generateMenuIDVector runs; after that it holds Integer menu IDs.
   */
  private Vector	MenuIDVector 		= null;
  
  public int getGroupID()
  { 
  	return GroupID; 
  }
  
  public void setGroupID( int iGroupID )
  { 
  	GroupID=iGroupID; 
  }
  
  public String getGroupName()
  { 
  	return GroupName;
  }
  
  public void setGroupName( String GroupName )
  {
    this.GroupName=GroupName;
  }
  
  public String getGroupDescription()
  {
  	return GroupDescription;
  }
  
  public void setGroupDescription( String GroupDescription )
  { 
  	this.GroupDescription=GroupDescription; 
  }
  
  public Vector getMenuIDVector()
  {
  	return MenuIDVector;
  }
  
  public void setMenuIDVector( Vector vMenuIdVector )
  { 
  	this.MenuIDVector=vMenuIdVector; 
  }

  public String getMenuIDValue()
  { 
  	return MenuIDValue; 
  }
  
  public void setMenuIDValue( String MenuIDValue )
  { 
  	this.MenuIDValue=MenuIDValue; 
  }

  public static MenuGroup createMenuGroup( int iGroupID, String GroupName, String GroupDescription, String MenuIDValue )
  {
  	MenuGroup menugroup = new MenuGroup();
  	menugroup.setGroupID( iGroupID );
  	menugroup.setGroupName( GroupName );
  	menugroup.setGroupDescription( GroupDescription );
  	menugroup.setMenuIDValue( MenuIDValue );
    return menugroup;
  }

  // Splits the ';'-terminated MenuIDValue into Integer menu IDs
  public void generateMenuIDVector()
  {
	int nStart=0;
	String str = "";
	// A fresh vector is made on each call, so calling twice does not duplicate IDs, and an empty
	// MenuIDValue leaves an empty vector rather than null.
	MenuIDVector = new Vector();
	if (MenuIDValue.equals(""))
		return;
    	str = MenuIDValue;
    	nStart = str.indexOf(';');
	// Trace for "3;7;": 3 is added, then 7, then the remainder "" has no ';' and the loop ends.
	// Text after the last ';' is dropped, so "3;7" yields only 3. An empty or non-numeric segment
	// such as in ";;" makes Integer.valueOf throw NumberFormatException.
	while (nStart != -1)
    	{
		String substr = str.substring(0,nStart);
		MenuIDVector.addElement(Integer.valueOf(substr));
		IWSSUtil.UI_out_println("add element "+substr+" to groupid " + GroupID);
		str = str.substring(nStart+1);
		nStart = str.indexOf(';');
	    }
  }
  
  public static Collection getMenuGroupList()throws SQLException
  {
    ResultSet resultset = null;
    ArrayList arraylist = new ArrayList();
    resultset = JdbcHelper.query("GetMenuGroup");
    try
    {
      while( resultset.next() )
      {
      	// Only the three text columns pass through escapeUnicode; GroupID is read as an int.
      	MenuGroup menugroup = createMenuGroup(resultset.getInt("GroupID"), 	    JdbcHelper.escapeUnicode( resultset.getString("GroupName") ),   			    JdbcHelper.escapeUnicode(resultset.getString("GroupDescription")),  			    JdbcHelper.escapeUnicode(resultset.getString("MenuIDs")) );
      	menugroup.generateMenuIDVector();
        arraylist.add(menugroup);
      }
  
      return arraylist;
    }
    finally
    {
      JdbcHelper.closeResultSet( resultset );
    }
  }  
}
