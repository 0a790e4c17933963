/*
 * An allowed list held in memory: an id, a name, an optional source and a list of ListContent
 * items, with the type id given by each subclass. Contents are added and removed here and written
 * to the database by AllowedList.updateAllowedListItem. setName can write an audit trail line,
 * which needs setAuditTrailLog to be on and a request given through setHttpRequest.
 */
package com.minezo.iwss.policy;

import com.minezo.iwss.gui.AuditTrailLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

public abstract class AllowedListEntry {
    /**
     * Audit flag and request, read only by setName.
     */
    private boolean         m_b_audit_trail_log = false; 
    private HttpServletRequest  m_request = null;
    
    public void setAuditTrailLog()   {m_b_audit_trail_log = true;}
    public void unsetAuditTrailLog() {m_b_audit_trail_log = false;}
    public boolean getAuditTrailLog()   {return m_b_audit_trail_log;}
    public void setHttpRequest(HttpServletRequest _r)   {m_request = _r;}

	private static boolean ListNameInitialized = false;
	private int ID = 0;
	private String listTableName;
        private String Source;
	private ArrayList listContents = null;

	public Collection getListContents() {
		return listContents;
	}
	public int getID() {
		return ID;
	}
	public void setID(int id) {
		ID = id;
	}
	public String getListTableName() {
		return listTableName;
	}
	/**
	 * listTableName must be set, or new String throws. For example, a name with `a<b "x"` becomes
	 * `altb &quotx&quot`; no semicolon is added.
	 */
	public String getCompatibleName() {
		String s = new String(listTableName);
		s = s.replace(">", "gt");
		s = s.replace("<", "lt");
		s = s.replace("\"", "&quot");
				
		
		return s;
	}
	public void setlistTableName(String tableName) {
		listTableName = tableName;
	}
	public abstract int getListTypeID();

	public AllowedListEntry() {
		getListTypeID();
		listContents = new ArrayList();
	}
	protected AllowedListEntry(int id) {
		ID = id;
		 listContents = new ArrayList();      
	}
	protected AllowedListEntry(int id, String listName) {
		System.out.println("Creating AllowedListEntry with " + id + " and " + listName);
		ID = id;
		listTableName = listName;
		listContents = new ArrayList();
	}
        
         protected AllowedListEntry(int id, String listName, String source) {
            System.out.println("Creating AllowedListEntry with " + id + " and " + listName + " and " + source);
            ID = id;
            listTableName = listName;
            Source=source;
            listContents = new ArrayList();
        }
         
        public String getSource() {
       return this.Source;
   }
	
   public String getName() {
      return listTableName;
   }
   public void setName(String _name) {
      // Logs only when auditing is on and the name really changes; a null _name throws
      // NullPointerException. getName still returns the old name here, so the line reads "changed
      // old list name: new(old)". Logger exceptions are ignored and the rename still happens.
      if( m_b_audit_trail_log && !_name.equals(listTableName) ){
         try {
          AuditTrailLogger.getInstance().log(m_request, "changed "+getName()+" list name: "+_name+"("+listTableName+")");
         } catch (Exception e) {}
      }
      listTableName = _name;
   }
	
   public void addListEntry(ListContent listEntry) {
      if(null == listContents) {
	  listContents = new ArrayList();
      }
      System.out.println("Adding list content " + listEntry.getContent());
      listContents.add(listEntry);   	
   }
	
   /**
    * Removes every item whose getListID equals id, not only the first; returns true when at least
    * one was removed.
    */
   public boolean deleteListEntry(int id) {
      if(null == listContents) {
    	  return false;
      }
      boolean removed = false;
      Iterator itr = listContents.iterator();
      while(itr.hasNext()) {
    	  ListContent lc = (ListContent) itr.next();
    	  if (lc.getListID() == id) {
    		  itr.remove();
    		  removed = true;
    	  }
      }
      return removed;
   }
	
   /**
    * Empties the contents through the iterator; the list itself is kept.
    */
   public void deleteAllListEntries() {
	   if (null == listContents) {
		   return;
	   }
	   Iterator itr = listContents.iterator();
	   while (itr.hasNext()) {
		   ListContent pe = (ListContent) itr.next();
		   itr.remove();
	   }
   }
}
