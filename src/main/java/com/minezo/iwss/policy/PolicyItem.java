/*
 * Holds one policy: its name, note, enable flag, timestamps, rule, entities, exception list IDs
 * and compress action. When logging is switched on with setAuditTrailLog, the setters for name,
 * note, enable flag and exception list IDs write an entry through AuditTrailLogger if the value
 * changes, then store it. Logging errors are swallowed, and setHttpRequest supplies the request
 * passed to each log call. Entities live in a list created on first add, and times are rendered
 * after shifting the stored instant by the default zone's raw offset.
 */
package com.minezo.iwss.policy;

import com.minezo.iwss.gui.AuditTrailLogger;
import com.minezo.iwss.gui.ResourceInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

public class PolicyItem 
{
    // save result for compress action
    public static final int COMPRESS_ACTION_PASS = 1;
    public static final int COMPRESS_ACTION_BLOCK = 2;
    public static final int COMPRESS_ACTION_QUARANTINE = 3;
    
    // save result for bot action
    public static final String BOT_ACTION_BLOCK = "1";
    public static final String BOT_ACTION_MONITOR = "2";
    
    // save result for apt action
    public static final String APT_ACTION_BLOCK = "1";
    public static final String APT_ACTION_MONITOR = "2";
    
	private int ID;
    private ArrayList Entity = null;
    private String Name = null;
    private Date Created=null, LastModified=null;
    private String Note;
    private String Source = null;
    PolicyType Rule;
    private boolean Enable =true;	
    
    //Add a attribute in policyitem to indicate the valid of entity.
    public boolean ignoreentity=false;
    private String m_url_list_id = null;
    private String m_file_list_id = null;
    
    //Add a attribute in policyitem to save compress action rule.
    private int compressAction = COMPRESS_ACTION_BLOCK;
    
    /*
     * Get/Set Compress Action
     */
    public int getCompressAction() {
		return compressAction;
	}
    
    public void setCompressAction(int action) {
    	this.compressAction = action;
	}
    
    /**
     * Returns null until the first addEntity call.
     */
    public Collection getEntities() { return Entity; }
    public PolicyType getRule() { return Rule; }
    public void setRule(PolicyType rule) { Rule = rule; }
    public int getID() { return ID; }
    public void setID(int id) { ID = id; }

    /**
     * Unescapes on every read; setName and the constructor store the value as given.
     */
    public String getName() { return JdbcHelper.unescapeUnicode(Name); }
    public String getCompatibleName() {     	
    	// Name must be non-null here. Angle brackets become plain letters, so "a<b>" gives
    	// "altbgt", and a double quote becomes "&quot".
    	String s =new String (Name);
        s = s.replace(">","gt");
        s = s.replace("<","lt");
        s = s.replace("\"","&quot");                     			
    	return s;
    }
    public String getNote() { return Note; }
    public String getSource() { return Source; }
    public void setCreated(Date d) { Created=d; }
    public void setLastModified(Date d) { LastModified=d; }
    public boolean isEnable() { return Enable; }
    
    private boolean m_b_audit_trail_log = false;
    /**
     * Used only as the request argument of audit log calls, and may stay null.
     */
    private HttpServletRequest m_request = null;
    
    public void setAuditTrailLog() { m_b_audit_trail_log = true; }
    public void unsetAuditTrailLog() { m_b_audit_trail_log = false; }
    public boolean getAuditTrailLog() { return m_b_audit_trail_log; }
    
    public void setHttpRequest(HttpServletRequest _r) { m_request = _r; }
	
    public void setNote(String note) 
    {
        // With logging on, note must be non-null; the check runs before assignment, so Note still
        // holds the old value shown in parentheses.
        if (m_b_audit_trail_log && !note.equals(Note))
        {
            try 
            {
                AuditTrailLogger.getInstance().log(m_request, "changed " + getName() + " note: " + note + "(" + Note + ")");
            }
            catch (Exception e) {}
        }
        Note = note; 
    }
    
    public void setEnable(boolean b) 
    { 
        // Logs only a real change, with the new value first and the old one in parentheses.
        if (m_b_audit_trail_log && b != Enable)
        {
            try 
            {
                AuditTrailLogger.getInstance().log(m_request, "changed " + getName() + " enable: " + b + "(" + Enable + ")");
            }
            catch (Exception e) {}
        }
        Enable=b; 
    }

    public void setName(String _name)
    {
        // With logging on, _name must be non-null.
        if (m_b_audit_trail_log && !_name.equals(Name))
        {
            try 
            {
                AuditTrailLogger.getInstance().log(m_request, "changed " + getName()+ " policy name: " + _name + "(" + getName() + ")");
            }
            catch (Exception e) {}
        }
        Name = _name;
    }
    
    public String getCreatedTime() { return formatTime(Created); }
    /**
     * A null last-modified time gives an empty string; Created instead starts as new Date(0) in
     * both constructors.
     */
    public String getLastModifiedTime() { return LastModified == null ? "" : formatTime(LastModified);  }

    private static String formatTime(Date d) 
    {
        TimeZone d_timezone = TimeZone.getDefault();
        // Raw offset in seconds, ignoring daylight saving; in a UTC+8 zone this is 28800, so an
        // instant of 100000 seconds is formatted as 71200.
        int rawoffset = d_timezone.getRawOffset() / 1000;
     
        return ResourceInfo.GetICUTime(d.getTime() / 1000 - rawoffset);
    }

    public PolicyItem( int id, PolicyType rule) 
   	{ 
        ID = id; 
        Rule = rule;
        // Created starts at the epoch, not the current time, and LastModified stays null here.
        Created = new Date(0);
    }

    PolicyItem (int id, String name, String note, boolean enable, String source) 
    {
        ID = id;
        Name = name;
        Note = note;
        Enable = enable;
        Created = new Date(0);
        // This constructor stamps LastModified with the current time.
        LastModified = new GregorianCalendar().getTime();
        Source = source;
    }

    

    public void addEntity(PolicyEntity entity) 
    {
        // The list is created lazily, so an item with no entities keeps Entity null.
        if (null == Entity){
        	Entity = new ArrayList();
        }
        Entity.add(entity);
    }
    
    public boolean deleteEntity(int id) 
    {
    	if (null == Entity) return false;
        boolean removed = false;
        PolicyEntity pe;
        // Removes every entity with the given ID, not just the first, and reports whether any
        // matched.
        for ( Iterator itr = Entity.iterator(); itr.hasNext();) {
            pe = (PolicyEntity)(itr.next());
            if (pe.getID() == id) { itr.remove(); removed = true; }            
        }
        return removed;
    }
    
    public void deleteAllEntities()
    {
    	// Leaves an empty list behind rather than null, so getEntities afterwards returns an empty
    	// collection.
    	if (null == Entity) return;
    	PolicyEntity pe;
    	for ( Iterator itr = Entity.iterator(); itr.hasNext();) 
        {
        	pe = (PolicyEntity)(itr.next());
            itr.remove();
        }
    }
    
    /*
     * Get/Set URL exception list ID
     */
    public String GetURLExceptionListID() {
        return m_url_list_id;
    }

    /*
     * Get/Set file exception list ID
     */
    public String GetFileExceptionListID() {
        return m_file_list_id;
    }

    public void SetExceptionListID(String approvedURLID, String approvedFileID)
    {
        // A null argument leaves that list ID unchanged, so either ID can be updated alone.
        if (approvedURLID != null)
        {
            if (m_b_audit_trail_log && !approvedURLID.equals(m_url_list_id))
            {
                try 
                {
                    AuditTrailLogger.getInstance().log(m_request, "changed " + getName()+ " URLID: " + approvedURLID + "(" + m_url_list_id + ")");
                }
                catch (Exception e) {}
            }
            m_url_list_id = approvedURLID;
        }
        if (approvedFileID != null)
        {
            if (m_b_audit_trail_log && !approvedFileID.equals(m_file_list_id))
            {
                try 
                {
                    AuditTrailLogger.getInstance().log(m_request, "changed " + getName()+ " FileID: " + approvedFileID + "(" + m_file_list_id + ")");
                }
                catch (Exception e) {}
            }
            m_file_list_id = approvedFileID;
        }
    }
}
