/*
 * Static data-access layer for policies: each method runs a named query or update through
 * JdbcHelper and closes every ResultSet it opens in a finally block. Read paths turn rows into
 * PolicyItem and PolicyEntity objects, escaping text with escapeUnicode, and hand rule rows to
 * PolicyType.loadRule. Write paths unescape text, and write rules one row per key of the Hashtable
 * from PolicyType.storeRule. When updatePolicyItem adds a policy, it records the new ID in
 * generated_policy_id, which getNewPolicyID returns, so getNewPolicyID is only meaningful after
 * such an add.
 */
package com.minezo.iwss.policy;

import com.minezo.iwss.gui.AuditTrailLogger;
import com.minezo.iwss.gui.IWSSUtil;

import java.io.IOException;
import java.io.StringReader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PolicyManager {
	
	/**
	 * Shared by all callers for the life of the class: it starts at 0, is overwritten by each
	 * insert in updatePolicyItem, and is read back by getNewPolicyID.
	 */
	static int generated_policy_id=0;
	
	public static void testJDBC() throws SQLException {
		ResultSet result = JdbcHelper.query("Test");
		try {
			IWSSUtil.UI_out_println("Test SQL");
			while (result.next()) {
				IWSSUtil.UI_out_println(result.getString(2));
			}
		}
		finally {
			JdbcHelper.closeResultSet(result);
		}
	}

	
	/**
	 * Fills the caller's rule object from the "GlobalRule" rows for its type and returns that same
	 * object; its time period is taken only if m_timePeriodID is still -2.
	 */
	public static PolicyType getGlobalRules(PolicyType rule) throws SQLException {
		IWSSUtil.UI_out_println("in get global rule "+Integer.toString(rule.getTypeID()));
		ResultSet result = JdbcHelper.query("GlobalRule",
					Integer.toString(rule.getTypeID()));
		
		try {
		
			
			rule.loadRule(result);
				 
			
			return rule;
		} finally {
			JdbcHelper.closeResultSet(result);
		}
	}
	
	/**
	 * Returns PolicyID from the first "GetGuestID" row only, or 0 when the query yields no rows.
	 */
	public static int getGuestPolicyID(PolicyType rule) throws SQLException {
		int policyid=0;
		
		ResultSet result = JdbcHelper.query("GetGuestID",
					Integer.toString(rule.getTypeID()));
		try {
			if (result.next()) {
				 policyid=result.getInt("PolicyID");
				 
			}
			return policyid;
		} finally {
			JdbcHelper.closeResultSet(result);
		}
	}	
	
	/**
	 * Issues one "SetGlobalPolicy" update per storeRule key, so a QuotaRule writes a single row
	 * under key 247. Returns true whenever no SQLException is thrown.
	 */
	public static boolean setGlobalRules(PolicyType rule) throws SQLException {
		Hashtable hash = rule.storeRule();
		Iterator itr= hash.keySet().iterator();
		
		while(itr.hasNext())
		{
			Integer i= (Integer)itr.next();
		
			JdbcHelper.update("SetGlobalPolicy", 
							Integer.toString(rule.getTypeID()), 
							rule.m_timePeriodID,
							i,
							JdbcHelper.unescapeUnicode(hash.get(i).toString()));
		
		}
		return true;
	}

	

	
	/**
	 * Builds one PolicyEntity per row, each wrapping its own PolicyItem, so a policy attached to
	 * three entities yields three list entries in query order.
	 */
	public static Collection getPolicyList(PolicyType type) throws SQLException {
		ArrayList list = new ArrayList();
		int priotiry=1;
		ResultSet result = JdbcHelper.query("PolicyList", 
							Integer.toString(type.getTypeID()));
		try {
			while (result.next()) {
			
				
				PolicyItem pi = new PolicyItem(result.getInt("PolicyID"),
											   JdbcHelper.escapeUnicode(result.getString("PolicyName")),
											   "",
											   (0 != result.getInt("IsEnable")),
											    result.getString("Source"));
											  
				
				list.add(
						PolicyEntity.createEntity(result.getInt("EntityType"),
												  result.getInt("EntityID"),
												  JdbcHelper.escapeUnicode(result.getString("EntityName")),
												  pi,
												  result.getInt("Priority")));
			}
		
			return list;
		} finally {
			JdbcHelper.closeResultSet(result);
		}
	}
	
	public static Collection getAllPolicy(PolicyType type) throws SQLException {
		ArrayList list = new ArrayList();
		// The cast depends on getPolicyList returning an ArrayList.
		list = (ArrayList) getPolicyList(type);
		
		ResultSet result = JdbcHelper.query("GetDefaultPolicy", 
				Integer.toString(type.getTypeID()));
		
		// this policy will be the last one
		
		try {
			while (result.next()) {

				PolicyItem pi = new PolicyItem(result.getInt("PolicyID"),
						JdbcHelper.escapeUnicode(result.getString("PolicyName")),
						"",
						(0 != result.getInt("IsEnable")),
						result.getString("Source"));


				// Each default-policy row becomes an entry with entity type 1, entity ID 1, name
				// "Default" and priority 0, placed after every regular entry.
				list.add(
						PolicyEntity.createEntity(1,
								1,
								"Default",
								pi,
								0));
			}

			return list;
		} finally {
			JdbcHelper.closeResultSet(result);
		}
	}	
	
	/**
	 * answer holds XML fragments separated by '|'. For each fragment, the text of the first
	 * element named "t"+policyType is a newline-separated ID list that becomes the set passed to
	 * "MainQueryPolicyList". A PolicyID already returned for an earlier fragment or row is
	 * skipped, so each policy appears once. Entries are ordered by fragment, then by row.
	 */
	public static Collection getMainQueryPolicyList(int policyType,String answer) throws SQLException {
		Document iwssdoc=null;
		String idSet=null;
		ArrayList<PolicyEntity> list = new ArrayList<PolicyEntity>();
		ArrayList<Integer> policyIds = new ArrayList<Integer>();

		String[] parts=answer.split("\\|");
		DocumentBuilderFactory dd=DocumentBuilderFactory.newInstance();
		for(String part:parts){
		try {
			DocumentBuilder db=dd.newDocumentBuilder();
			// do not resolve external entities
			db.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			iwssdoc=db.parse(new InputSource(new StringReader(part)));

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if(iwssdoc!=null){

			// For example, policyType 3 selects <t3>. Only the first matching element's first
			// child node is read.
			NodeList node=iwssdoc.getElementsByTagName("t"+policyType);
			idSet=null;
			if(node.getLength()!=0 && node.item(0).getFirstChild()!=null){
				idSet=toIdList(node.item(0).getFirstChild().getNodeValue());
			}
			if(idSet!=null){

				ResultSet result = JdbcHelper.query("MainQueryPolicyList",
						policyType,
						idSet);

				try {
					while (result.next()) {
						PolicyItem pi;
						boolean find=false;
						int id=result.getInt("PolicyID");
						// A linear scan over the IDs seen so far decides whether this row is a
						// duplicate.
						for(int item:policyIds){
							if(id==item){
								find=true;
								break;
							}
						}
						if(find==false){
							policyIds.add(id);
							pi=new PolicyItem(id,
									JdbcHelper.escapeUnicode(result.getString("PolicyName")),
									"",
									(0 != result.getInt("IsEnable")),
									result.getString("Source"));
							list.add(
									PolicyEntity.createEntity(result.getInt("EntityType"),
											result.getInt("EntityID"),
											JdbcHelper.escapeUnicode(result.getString("EntityName")),
											pi,
											result.getInt("Priority")));
						}

					}
				}finally{
					JdbcHelper.closeResultSet(result);
				}
			}
		}
		}
		return list;
	}

	/**
	 * Turns newline-separated IDs into a parenthesised set, so "12\n 7\n\n" becomes "(12,7)".
	 * Blank lines are skipped. A non-numeric token, null input, or input with no IDs returns null,
	 * and the caller then runs no query. Each ID passes through Long.parseLong, so only parsed
	 * numbers reach the string.
	 */
	private static String toIdList(String text) {
		if (text == null)
			return null;
		StringBuilder ids = new StringBuilder();
		for (String token : text.trim().split("\n")) {
			String id = token.trim();
			if (id.length() == 0)
				continue;
			long value;
			try {
				value = Long.parseLong(id);
			} catch (NumberFormatException e) {
				return null;
			}
			if (ids.length() > 0)
				ids.append(',');
			ids.append(value);
		}
		if (ids.length() == 0)
			return null;
		return "(" + ids + ")";
	}

	/**
	 * Passes idSet to the query exactly as given. Unlike getMainQueryPolicyList, it does not parse
	 * the set or drop duplicate policies.
	 */
	public static Collection<PolicyEntity> getOtherQueryPolicyList(int policyType, String idSet) throws SQLException {
		PolicyItem pi;
		ArrayList<PolicyEntity> list = new ArrayList<PolicyEntity>();

		ResultSet result = JdbcHelper.query("OtherQueryPolicyList",
				policyType,
				idSet);

		try {
			while (result.next()) {

				pi = new PolicyItem(result.getInt("PolicyID"),
						JdbcHelper.escapeUnicode(result.getString("PolicyName")),
						"",
						(0 != result.getInt("IsEnable")),
						result.getString("Source"));
				list.add(
						PolicyEntity.createEntity(result.getInt("EntityType"),
								result.getInt("EntityID"),
								JdbcHelper.escapeUnicode(result.getString("EntityName")),
								pi,
								result.getInt("Priority")));

			}
		}finally{
			JdbcHelper.closeResultSet(result);
		}
		return list;
	}
	
	/**
	 * Each key is "entityID:policyID" and its value is the new priority, so "5:12" updates entity
	 * 5 of policy 12. A key without ':' throws ArrayIndexOutOfBoundsException, and a non-numeric
	 * part throws NumberFormatException. The method is synchronized on the class, as
	 * updatePolicyItem is, so the two never interleave.
	 */
	public static synchronized void updatePolicyList(Hashtable table,PolicyType type) throws SQLException 
	{

		Iterator itr= table.keySet().iterator();
		while(itr.hasNext())
		{
				String eid_pid=(String) itr.next();
				
				Integer eid=Integer.valueOf(eid_pid.split(":")[0]);
				Integer pid=Integer.valueOf(eid_pid.split(":")[1]);
				
 				JdbcHelper.update("PriorityChange",
						   table.get(eid_pid),
						   eid,
						   pid,
						   Integer.toString(type.getTypeID()));
		}

		
	}
	
	
	
	public static void  deleteEntity(int entity_id,int policy_id)
	throws SQLException {

		JdbcHelper.update("DeleteEntity",
							new Integer(entity_id), new Integer(policy_id));
	}
	
	
	
	
	

	/**
	 * Returns bare PolicyItems with an empty note and no entities or rule. Timestamps are read
	 * with a GregorianCalendar in the default time zone.
	 */
	public static Collection getPolicyItemList(PolicyType type)
		throws SQLException {

		PolicyItem pi=null;
		ArrayList array = new ArrayList();

		ResultSet result = JdbcHelper.query("PolicyItemList",
										Integer.toString(type.getTypeID()));
		try {
			while (result.next()) {
				pi = new PolicyItem(result.getInt("PolicyID"),
									JdbcHelper.escapeUnicode(result.getString("PolicyName")),
									"",
									(0 != result.getInt("IsEnable")),
									result.getString("Source"));
				pi.setCreated(result.getTimestamp("CreationTime", new GregorianCalendar()));
				pi.setLastModified(result.getTimestamp("LastModifiedTime", new GregorianCalendar()));
									
				array.add(pi);
			}
			return array;
		} finally {
			JdbcHelper.closeResultSet(result);
		}
	}
	
	/**
	 * Runs three queries in order (item, entities, rule) through one variable. Each earlier
	 * ResultSet is closed before the variable is replaced, and the finally block closes the last
	 * one. Returns null when no "PolicyItem" row exists. The passed type object is filled and
	 * attached as the policy's rule.
	 */
	public static PolicyItem getPolicyItem(int policy_id, PolicyType type)
		throws SQLException {

		PolicyItem policy = null;
		String policy_id_string = Integer.toString(policy_id);
		ResultSet result;
		result = JdbcHelper.query("PolicyItem",
									Integer.toString(type.getTypeID()),
									Integer.toString(policy_id));
		try {
			if (!result.next()) {
				IWSSUtil.UI_out_println("Policy not found");
				return null;
			}

			policy = new PolicyItem(policy_id,
									JdbcHelper.escapeUnicode(result.getString("PolicyName")),
									JdbcHelper.escapeUnicode(result.getString("Note")),
									(0 != result.getInt("IsEnable")),
									result.getString("Source"));
			policy.setCreated(result.getTimestamp("CreationTime", new GregorianCalendar()));
			policy.setLastModified(result.getTimestamp("LastModifiedTime", new GregorianCalendar()));
			
			JdbcHelper.closeResultSet(result);
			result = JdbcHelper.query("EntityList", policy_id_string);
			
			while (result.next()) {
				policy.addEntity(
						PolicyEntity.createEntity(result.getInt("EntityType"),
													result.getInt("EntityID"),
													JdbcHelper.escapeUnicode(result.getString("EntityName")),
													policy,
													result.getInt("Priority")));
			}
			
			JdbcHelper.closeResultSet(result);
			result = JdbcHelper.query("Rule", policy_id_string);
			type.loadRule(result);
			policy.setRule(type);

			return policy;
		} finally {
			JdbcHelper.closeResultSet(result);
		}

	}

	
	
	/**
	 * Reads the ID generated by the preceding insert. It must run right after the "AddPolicy"
	 * update, and it throws when no row comes back.
	 */
	private static int getGeneratedID() throws SQLException {
		ResultSet result = JdbcHelper.query("GetGeneratedID");
		try {
			if (!result.next())
				throw new SQLException("Failed to get inserted ID");
			return result.getInt(1);
		} finally {
			JdbcHelper.closeResultSet(result);
		}
	}
	
	/**
	 * Returns the ID saved by the most recent add in updatePolicyItem, or 0 if no add has happened
	 * yet.
	 */
	public static int getNewPolicyID() throws SQLException
	{
		int new_policy_id=generated_policy_id;
		System.out.println("PolicyManager:new_policy_id="+new_policy_id);
		return new_policy_id;
	}

	/**
	 * A negative item ID means a new policy: it is inserted and the generated ID is fetched.
	 * Otherwise the policy is modified in place. Entities are then reconciled unless ignoreentity
	 * is set or the list is null, and finally one rule row is written per storeRule key.
	 */
	public static synchronized void updatePolicyItem(PolicyItem item)
		throws SQLException {
		
		
		
		int policy_id = item.getID();

		// Update policy
		if (policy_id < 0) {
			JdbcHelper.update("AddPolicy",
								Integer.toString(item.getRule().getTypeID()),
								JdbcHelper.unescapeUnicode(item.getName()),
								JdbcHelper.unescapeUnicode(item.getNote()),
								Integer.toString((item.isEnable() ? 1 : 0)));

										
			policy_id = getGeneratedID();
			System.out.println("++++++++++++PolicyManager:policy_id="+ policy_id);
			generated_policy_id=policy_id;
			System.out.println("PolicyManager:generated_policy_id="+ generated_policy_id);
		}
		else {
			JdbcHelper.update("ModifyPolicy",
								Integer.toString(policy_id),
								JdbcHelper.unescapeUnicode(item.getName()),
								JdbcHelper.unescapeUnicode(item.getNote()),
								Integer.toString((item.isEnable() ? 1 : 0)));
		}
		
		// Update entity
		if (!item.ignoreentity && null!=item.getEntities())
		{	
			// This tests item.getID(), not the updated policy_id, so a policy added in this call
			// skips matching, detaching and orphan cleanup.
			if (item.getID() >= 0) {
			
				ArrayList all_entities = new ArrayList();
				
				ResultSet result = JdbcHelper.query("EntityList",
												Integer.toString(policy_id));
				try {			 
					while (result.next()) {		 	
						int    ent_id   = result.getInt("EntityID");
						String ent_name = result.getString("EntityName");
						int    ent_prio = result.getInt("Priority");
						
						all_entities.add(new Integer(ent_id));
						
						Iterator iter = item.getEntities().iterator();
						while (iter.hasNext()) {
							PolicyEntity new_ent = (PolicyEntity) iter.next();
							String new_ent_name = new_ent.toString();

							// Matching ignores case, so a stored "ADMIN" gives an incoming "admin"
							// the stored ID, and that entity is not inserted again below.
							if (ent_name.equalsIgnoreCase(new_ent_name)) {
								new_ent.setID(ent_id);
							}
						}
					}
				} finally {
					JdbcHelper.closeResultSet(result);
				}
				
				// After matched IDs are removed, the IDs left over belong to stored entities
				// absent from the incoming list.
				Iterator itr = item.getEntities().iterator();
				while (itr.hasNext()) {
						PolicyEntity ent = (PolicyEntity) itr.next();
						if (ent.getID() >= 0) 
						{
							
							int index = all_entities.indexOf(new Integer(ent.getID()));
							if (index >= 0) 
							{
								all_entities.remove(index);	
							}
						}
				}
				
				// Detach entities from old policy
				itr = all_entities.iterator();
				while (itr.hasNext()) {
						JdbcHelper.update("DetachEntity",
											new Integer(policy_id), itr.next());
				}
	
				
			} 
				
	
			Iterator itr = item.getEntities().iterator();
			while (itr.hasNext()) {
				PolicyEntity ent = (PolicyEntity) itr.next();
				
				// Only entities that matched no stored name still have a negative ID and are
				// inserted. Backslashes are doubled first by formatStr.
				if (ent.getID() < 0)
				{
					String tmpStr = ent.toString();
					tmpStr = formatStr(tmpStr);
					JdbcHelper.update("AddEntity",
										Integer.toString(policy_id),
										JdbcHelper.unescapeUnicode(tmpStr),
										new Integer(ent.getEntityTypeID()));
				}

			}
			// Runs only for an existing policy, after all detaches and inserts for it.
			if (item.getID() >= 0)
				JdbcHelper.update("DeleteOrphanPolicy", new Integer(policy_id));
		
		}	

		// Update rule
		if (null != item.getRule()) {

			PolicyType rule = item.getRule();
			Hashtable hash = rule.storeRule();
			Iterator itr= hash.keySet().iterator();
		
			while(itr.hasNext())
			{
				Integer i= (Integer)itr.next();										
				
				JdbcHelper.update("SetPolicyRule",
							Integer.toString(policy_id),
							rule.m_timePeriodID,
							i,
							JdbcHelper.unescapeUnicode(hash.get(i).toString()));
					
			}

		}
		
	}
	
	private static String formatStr(String str)
	{
		
		int index=0;
		int begin=0;
		String ret="";
		while( (index=str.indexOf("\\",begin))!=-1){
			ret+=str.substring(begin,index);
			ret+="\\\\";
			begin=index+1;
		}
		ret+=str.substring(begin);
		
		return ret;
	}

	
	
	
	public static void deletePolicyItem(int policy_id) throws SQLException {
		JdbcHelper.update("DeletePolicy",
								Integer.toString(policy_id));		
	}
	
	/**
	 * Returns -1 when no row exists. SQL errors and NullPointerException are also turned into -1
	 * after printing, never thrown.
	 */
	public static int getTimeToLive(PolicyType type)
	{ 
		int ttl = -1;
		ResultSet result = null;
		try
		{
			System.out.println("PolicyManager:getTimeToLive:type.getTypeID()="+type.getTypeID());
			result = JdbcHelper.query("GetTimeToLive",new Integer(type.getTypeID()));
			
			if (result.next()) {
				ttl = result.getInt("TimeToLive");
			}
		}	
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
		catch (SQLException e) 
		{
			e.printStackTrace();
		}
		finally
		{
			JdbcHelper.closeResultSet(result);
		}
		return ttl;
	}
	
	public static void setTimeToLive(PolicyType type, int new_ttl)
	{ 
		setTimeToLive(type, new_ttl, null);
	}
	
	/**
	 * Reads the current value first, so an audit entry is written only when the TTL changes, in
	 * the form "TTL: new(old)". Audit failures are swallowed. The update runs even when the value
	 * is unchanged. request is null when called through the two-argument overload.
	 */
	public static void setTimeToLive(PolicyType type, int new_ttl, HttpServletRequest request) 
	{
		
		int old_ttl = getTimeToLive(type);
		System.out.println("PolicyManager:getTimeToLive:old_ttl="+old_ttl);
		if( new_ttl != old_ttl ) {
			// log only when the value changes
			try {
				AuditTrailLogger.getInstance().log(request, "Changed policy id " + type.getTypeID() + " TTL: " + new_ttl + "(" + old_ttl + ")");
			}
			catch( Exception e ) {
				// suppress exception for log
			}
		}
		System.out.println("PolicyManager:getTimeToLive:new_ttl="+new_ttl);
		JdbcHelper.update("SetTimeToLive", new Integer(type.getTypeID()),new Integer(new_ttl));
	}
}
