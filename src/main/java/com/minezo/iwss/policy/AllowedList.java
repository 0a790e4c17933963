/*
 * Static helpers that read and write allowed lists through named JdbcHelper queries and updates,
 * keyed by a list id and a type code: 1 for URLs, 2 for file names, 100 for custom category URLs.
 * Readers turn query rows into AllowedListEntry subclasses or ListContent objects.
 * updateAllowedListItem creates or renames a list, compares the entry's contents with the stored
 * ones, inserts and deletes the difference, and bumps the list version. The id of a newly created
 * list is kept in the static generated_list_id, which getNewListID reads back, so getNewListID
 * only gives a created id after such an update. Result sets are closed in finally blocks.
 */
package com.minezo.iwss.policy;

import com.minezo.iwss.gui.Get_Section_Rulevalue_Info;
import com.minezo.iwss.gui.IWSSJNI;
import com.minezo.iwss.gui.IWSSUtil;

import java.io.IOException;
import java.net.IDN;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class AllowedList {
	/**
	 * Id of the last list created by updateAllowedListItem; starts at 0 and is shared by every
	 * caller of this class.
	 */
	static int generated_list_id = 0;
	/**
	 * Prints column 2 of each row of the "Test" query to UI output; the result set is closed even
	 * if reading throws.
	 */
	public static void testJDBC() throws SQLException {
		ResultSet result = JdbcHelper.query("Test");
		try {
			IWSSUtil.UI_out_println("Test SQL");
			while (null != result && result.next()) {
				IWSSUtil.UI_out_println(result.getString(2));
			}
		} finally {
			JdbcHelper.closeResultSet(result);
		}
	}
    // Converts the punycode domain part of an entry to Unicode; the path or wildcard
    // part after the domain is kept as is, and entries starting with "*" are returned unchanged.
	  public static String decodePunycode4String(String orignalString) {
		    if (orignalString.startsWith("*")&&orignalString.startsWith("*")) 
		    {              
		    	return orignalString;
		    } 
			String rawString = orignalString ;
	        String destString ;
	        
    		int indexOfSlash = rawString.indexOf("/") ;
    		int indexOfStar = rawString.indexOf("*") ;
			int indexOfAt = rawString.indexOf("@") ;
    		// The cut between domain and rest starts at the last index, moves to the first "/",
    		// then to the first "*" if that is earlier; e.g. "@ab.com/x*" has "@" at 0, "/" at 7
    		// and "*" at 9, so the cut is 7.
    		int indexOfDomain = rawString.length() -1;
    		
	        // With no "/" and no "*", the whole entry, less a leading "@", goes to IDN.toUnicode.
	        if (-1 == indexOfSlash && -1 == indexOfStar) {
            // simple format
	        destString = IDN.toUnicode(indexOfAt == 0 ? rawString.substring(1) : rawString); 
	        } else{
                if (-1 != indexOfSlash){
                  indexOfDomain = indexOfSlash;
                }  
              
                if (indexOfDomain>indexOfStar && -1!=indexOfStar){
                indexOfDomain = indexOfStar;               	
                }
                
                // When the first "/" or "*" is the final character, as in "ab.com/", a message is
                // printed but the entry is still split there into "ab.com" and "/".
                if (rawString.length()-1==indexOfDomain){
                  System.out.println("Error: some error with parse string");	
                }
                String domainStr="";
                // A leading "@" is left out of the domain so it is not passed to IDN.toUnicode;
                // for "@ab.com/x*" the domain is substring(1, 7) = "ab.com", and the result is
                // "ab.com/x*".
                if (indexOfAt!=0){
                domainStr = rawString.substring(0,indexOfDomain);
                }else{
                domainStr = rawString.substring(1,indexOfDomain);
                }        		
              destString = IDN.toUnicode(domainStr) + rawString.substring(indexOfDomain);
	        }
	        
            // The "@" dropped before conversion is put back, so "@ab.com/x*" comes out as
            // "@ab.com/x*" again.
            if (indexOfAt==0){
                return "@"+ destString;
            }else{
            	return destString;
            }     
	  }	
	  
	/**
	 * Passes the policy id, list id and list type as strings to the "SetPolicyList" update;
	 * nothing is returned or checked.
	 */
	public static void SetPolicyList(int policyid, int approvedListID, int listType) throws SQLException {
		JdbcHelper.update("SetPolicyList", Integer.toString(policyid), Integer.toString(approvedListID), Integer.toString(listType));
	}
	
	/**
	 * Keeps the "hits" value of the last row of "CanDeleteList"; the list may be deleted only when
	 * that value is 0, which is also the result when there are no rows or the result is null.
	 */
	public static boolean canDeleteList(int list_id) throws SQLException {
		int count = 0;
		ResultSet result = JdbcHelper.query("CanDeleteList", list_id);
		try {
			while (null != result && result.next()) {
				count = result.getInt("hits");
			}
			if (0 != count) {
				return false;
			} else {
				return true;
			}
		} finally {
			JdbcHelper.closeResultSet(result);
		}
	}
	
	/**
	 * Walks every policy from "GetURLFPolicy", reads its work and leisure rule values, and has
	 * IWSSJNI turn each into an array of custom category ids; returns false as soon as list_id is
	 * found in either array of any policy, and true when no policy holds it.
	 */
	public static boolean canDeleteCustomCategory(int list_id) throws SQLException, ClassNotFoundException, IOException {
            
                String nothing              = "";
                int policyid_index          = 0;
                String policy_id_str        = nothing;
                String rule_value_work      = nothing;
                String rule_value_leisure   = nothing;
                int    count                = 0;
                
                int [] id_custom_work_array     = new int[64]; 
                int [] id_custom_leisure_array  = new int[64]; 
                boolean bfound                  = false;
                
                for (int i=0;i<id_custom_work_array.length;i++){
                    id_custom_work_array[i] = 0;
                }
                
                for (int i=0;i<id_custom_leisure_array.length;i++){
                    id_custom_leisure_array[i] = 0;
                }
                                
                ResultSet result = JdbcHelper.query("GetURLFPolicy");
		try {
			while (null != result && result.next()) {
                            
                            policyid_index = result.getInt("PolicyID");
                            policy_id_str = Integer.toString(policyid_index);
                                                
                            HashMap  work_hashmap   = new HashMap();
                            HashMap  leisure_hashmap= new HashMap();
                            
                            // The rule value maps come from a Get_Section_Rulevalue_Info built for
                            // this policy and are looked up with the same policy id string.
                            Get_Section_Rulevalue_Info rulevalue_info = new Get_Section_Rulevalue_Info(policy_id_str);
                            work_hashmap    = rulevalue_info.get_rule_value_work_hashmap();
                            leisure_hashmap = rulevalue_info.get_rule_value_leisure_hashmap();
                            
                            rule_value_work     = (String) work_hashmap.get(policy_id_str);
                            rule_value_leisure  = (String) leisure_hashmap.get(policy_id_str);
                            
                            // A policy that lacks either rule value is skipped, and the scan
                            // goes on with the next policy.
                            if (rule_value_work == null || rule_value_leisure == null){
                                continue;
                            }
                                    
                            id_custom_work_array = IWSSJNI.UrlCustomRuleStrToArray(rule_value_work.trim());
                            id_custom_leisure_array = IWSSJNI.UrlCustomRuleStrToArray(rule_value_leisure.trim());
                            
                            // a zero entry ends the list of custom category ids
                            for (int i =0; i <id_custom_work_array.length;i++){
                                // Example: list_id 7 with work ids [3, 7, 0, ...] is found at
                                // index 1; with [3, 0, 7] the 0 at index 1 ends the scan and 7 is
                                // not seen.
                                if (id_custom_work_array[i] != 0){
                                    if (id_custom_work_array[i] == list_id){
                                        bfound = true;
                                        break;
                                    }
                                }else{
                                    break;
                                }
                            }
                            
                            // Leaves the policy loop at the first match; the finally block still
                            // closes the result set.
                            if (bfound) {break;}
                            
                            for (int j =0; j <id_custom_leisure_array.length;j++) {
                                if (id_custom_leisure_array[j] != 0){
                                    if (id_custom_leisure_array[j] == list_id){
                                        bfound = true;
                                        break;
                                    }
                                }else{
                                    break;
                                }
                            }
                            
                            if (bfound) {break;}
			}
		} finally {
			JdbcHelper.closeResultSet(result);
		}
                
                if (bfound) {
                    return false;
                }
                else{
                    return true;
                }
	}	
	
	/**
	 * Returns the ListID of the last row of "GetPolicyListByType" for this policy and type, or 0
	 * when there is no row.
	 */
	public static int GetListIDForPolicy(int policyid, int listType) throws SQLException {
		int list_id = 0;
		ResultSet result = JdbcHelper.query("GetPolicyListByType", policyid, listType);
                try {
			while (null != result && result.next()) {
				list_id = result.getInt("ListID");
			}
			return list_id;
		} finally {
			JdbcHelper.closeResultSet(result);
		}
	}	
	
	/**
	 * Only the type id of the passed entry is used; each row of "ApprovedList" becomes a URL (1),
	 * file (2) or custom category (100) entry, the last also taking the Source column. Names pass
	 * through escapeUnicode. Other type ids give an empty list.
	 */
	public static Collection getAllowedList(AllowedListEntry type) throws SQLException {
		ArrayList list = new ArrayList();
		int listType = 0;
		ResultSet result = JdbcHelper.query("ApprovedList", Integer.toString(type.getListTypeID()));
                try {
			while (null != result && result.next()) {
				AllowedListEntry pi;
				listType = type.getListTypeID();
				if (listType == 1 || listType == 2 || listType == 100) {
					if (1 == type.getListTypeID()){
					pi = new AllowedURLListEntry(
							result.getInt("ListID"),
                                           JdbcHelper.escapeUnicode(result.getString("ListTableName")));
						list.add(pi);
					}else if (2 == type.getListTypeID()){
						pi = new AllowedFileListEntry(
								result.getInt("ListID"),
                                            JdbcHelper.escapeUnicode(result.getString("ListTableName")));
						list.add(pi);
					}else if (100 == type.getListTypeID()){       
						pi = new CustomCategoryListEntry(
								result.getInt("ListID"),
                                           JdbcHelper.escapeUnicode(result.getString("ListTableName")), result.getString("Source"));
						list.add(pi);
					}
				} 
			}
			return list;
		} finally {
			JdbcHelper.closeResultSet(result);
		}
	}
	/**
	 * Returns null for a type other than 1, 2 or 100 and an empty list for list_id -2. URL and
	 * custom category strings are kept as stored, with no punycode decoding or escaping, which is
	 * the form updateAllowedListItem compares against; only file names pass through escapeUnicode.
	 */
	public static Collection getAllowedListContents(int list_id, int type) throws SQLException {
		ArrayList list = new ArrayList();
		int listType = 0;
		listType = type;
		if (listType == 1 || listType == 2 || listType == 100) {
			if (-2 == list_id) {
				return list;
			}		
			if (listType == 1) {
				ResultSet result = null;
				try {
					result = JdbcHelper.query("URLListContents", Integer.toString(list_id));
					while ((null != result) && (result.next())) {
						URLListContent pi = new URLListContent(result.getInt("ListID"), result.getInt("URLEntryID"), result.getString("URL"));
						list.add(pi);
					}
				} finally {
					JdbcHelper.closeResultSet(result);
				}
			} else if (listType == 2) {
				ResultSet result = null;
				try {
					result = JdbcHelper.query("FileListContents", Integer.toString(list_id));
					while ((null != result) && (result.next())) {
						FileListContent pi = new FileListContent(result.getInt("FileEntryID"), JdbcHelper.escapeUnicode(result.getString("FileName")));
						list.add(pi);
					}
				} finally {
					JdbcHelper.closeResultSet(result);
				}
			} else if (listType == 100) {
				ResultSet result = null;
				try {
					result = JdbcHelper.query("CustomCategoryURLListContents", Integer.toString(list_id));
					while ((null != result) && (result.next())) {
						CustomCategoryListContent pi = new CustomCategoryListContent(result.getInt("CustomCategoryURLEntryID"), result.getString("CustomCategoryURL"));
						list.add(pi);
					}
				} finally {
					JdbcHelper.closeResultSet(result);
				}
			}
		}
		else
		{
			return  null;
		}
		System.out.println("Adding getAllowedListContents --out");
		return list;
	}
	
/**
 * Same rules as getAllowedListContents, but URL and custom category entries are decoded with
 * decodePunycode4String and then passed through escapeUnicode for display; the arguments are
 * logged to UI error output.
 */
public static Collection getAllowedListContents4UI(int list_id, int type) throws SQLException {
		
	    IWSSUtil.UI_err_println("Adding getAllowedListContents4UI --in List id ["+list_id+"]" + " type is  ["+type+"]");
		ArrayList list = new ArrayList();
		int listType = 0;
		listType = type;
		if (listType == 1 || listType == 2 || listType == 100) {
			if (-2 == list_id) {
				return list;
			}		
			if (listType == 1) {
				ResultSet result = null;
				try {
					result = JdbcHelper.query("URLListContents", Integer.toString(list_id));
					while ((null != result) && (result.next())) {
						URLListContent pi = new URLListContent(result.getInt("ListID"), result.getInt("URLEntryID"), 
						JdbcHelper.escapeUnicode(decodePunycode4String(result.getString("URL"))));						
						list.add(pi);
					}
				} finally {
					JdbcHelper.closeResultSet(result);
				}
			} else if (listType == 2) {
				ResultSet result = null;
				try {
					result = JdbcHelper.query("FileListContents", Integer.toString(list_id));
					while ((null != result) && (result.next())) {
						FileListContent pi = new FileListContent(result.getInt("FileEntryID"), JdbcHelper.escapeUnicode(result.getString("FileName")));
						list.add(pi);
					}
				} finally {
					JdbcHelper.closeResultSet(result);
				}
			} else if (listType == 100) {
				ResultSet result = null;
				try {
					result = JdbcHelper.query("CustomCategoryURLListContents", Integer.toString(list_id));
					while ((null != result) && (result.next())) {
						CustomCategoryListContent  pi = new CustomCategoryListContent (result.getInt("CustomCategoryURLEntryID"), JdbcHelper.escapeUnicode(decodePunycode4String(result.getString("CustomCategoryURL"))));
						list.add(pi);
					}
				} finally {
					JdbcHelper.closeResultSet(result);
				}
			}
		}
		else
		{
			return  null;
		}
		
		return list;
	}
	
	/**
	 * Returns "(noname)" for a negative id or when "GetApprovedListName" gives no row; otherwise
	 * the ListTableName of the first row, without escapeUnicode, unlike getAllowedList.
	 */
	public static String getAllowedListName(int listid) throws SQLException {
		if (listid < 0) {
			return "(noname)";
		}
		ResultSet result = JdbcHelper.query("GetApprovedListName", Integer.toString(listid));
                try {
			if (null == result || !result.next()) {
				return "(noname)";
			}
			return result.getString("ListTableName");
		} finally {
			JdbcHelper.closeResultSet(result);
		}
	}
	
	/**
	 * Runs the same "DeleteAllowedList" update as deleteAllowedListItem, but passes the id as an
	 * Integer object instead of a string.
	 */
	public static void deleteAllowedList(int list_id) throws SQLException {
                JdbcHelper.update("DeleteAllowedList", new Integer(list_id));
	}
	
	/**
	 * Reads column 1 of the first row of "GetGeneratedListID" and throws SQLException when there
	 * is no row; updateAllowedListItem calls it right after the "AddList" update.
	 */
	private static int GetGeneratedListID() throws SQLException {
		ResultSet result = JdbcHelper.query("GetGeneratedListID");
                try {
			if (!result.next()) {
				throw new SQLException("Failed to get inserted ID");
			}
			return result.getInt(1);
		} finally {
			JdbcHelper.closeResultSet(result);
		}
	}
	/**
	 * Returns 0 until updateAllowedListItem has created a list, then the id of the most recent
	 * one.
	 */
	public static int getNewListID() throws SQLException {
		int new_list_id = generated_list_id;
		return(new_list_id);
	}
	/**
	 * Synchronized on the class, so one call's insert, id read and write to generated_list_id do
	 * not interleave with another call of this method.
	 */
	public static synchronized void updateAllowedListItem(AllowedListEntry item) throws SQLException {
		int list_id = item.getID();
		System.out.println("Updating allowed list ID " + list_id);
		// A negative id marks a list not yet stored: it is added, and its new id replaces list_id
		// for the content sync below.
		if (list_id < 0) {
			JdbcHelper.update("AddList", Integer.toString(item.getListTypeID()), JdbcHelper.unescapeUnicode(item.getListTableName()));
			list_id = GetGeneratedListID();
			System.out.println("++++++++++++AllowedList:list_id=" + list_id);
			generated_list_id = list_id;
			System.out.println("AllowedList:generated_list_id=" + generated_list_id);
		} else {
			JdbcHelper.update("ModifyAllowedList", Integer.toString(list_id), JdbcHelper.unescapeUnicode(item.getListTableName()));
		}
		// Copies the stored content strings; each item entry that matches one removes that copy,
		// so what remains afterwards is stored but no longer wanted.
		Collection db_list_content = getAllowedListContents(list_id, item.getListTypeID());
		ArrayList dbListContents = new ArrayList();
		Iterator dbitr = db_list_content.iterator();
		while (dbitr.hasNext()) {
			ListContent dbListContentEntry = (ListContent) dbitr.next();
			dbListContents.add(dbListContentEntry.getContent());
		}
		Iterator jspitr = item.getListContents().iterator();
		boolean added = false;
		while (jspitr.hasNext()) {
			ListContent jspEntry = (ListContent) jspitr.next();
			// Example: stored [a, b, c] and item [b, d]: b is matched and removed from the copy, d
			// is inserted and added becomes true, then a and c are deleted. The same new string
			// listed twice in the item is inserted twice.
			int index = dbListContents.indexOf(jspEntry.getContent());
			if (-1 != index) {
				dbListContents.remove(index);
			} else {
				if (item.getListTypeID() == 1) {
					JdbcHelper.update("SetAllowedURLListContents", Integer.toString(list_id), JdbcHelper.unescapeUnicode(jspEntry.getContent()), "1");
				} else if (item.getListTypeID() == 2) {
					JdbcHelper.update("SetAllowedFileListContents", Integer.toString(list_id), JdbcHelper.unescapeUnicode(jspEntry.getContent()), "1");
				} else if (item.getListTypeID() == 100){
					JdbcHelper.update("SetCustomCategoryListContents", Integer.toString(list_id), JdbcHelper.unescapeUnicode(jspEntry.getContent()), "1");
				}
				added = true;
			}
		}
		// Each string still in the copy is deleted from the list, using the delete update that
		// matches the list type.
		for (int i = 0; i < dbListContents.size(); i++) {
			if (item.getListTypeID() == 1) {
				JdbcHelper.update("DeleteURLListContent", Integer.toString(list_id), JdbcHelper.unescapeUnicode((String) dbListContents.get(i)));
			} else if (item.getListTypeID() == 2) {
				JdbcHelper.update("DeleteFileListContent", Integer.toString(list_id), JdbcHelper.unescapeUnicode((String) dbListContents.get(i)));
			} else if (item.getListTypeID() == 100) {
				JdbcHelper.update("DeleteCustomCategoryListContent", Integer.toString(list_id), JdbcHelper.unescapeUnicode((String) dbListContents.get(i)));
			}
		}
		System.out.println("Size of delete contents: " + dbListContents.size());
		if (added) {
			System.out.println("Added entries");
		} else {
			System.out.println("Did not add entries");
		}
		// The version update runs only when something was inserted or deleted; an unchanged list,
		// or a rename alone, leaves the version as it is.
		if (dbListContents.size() > 0 || added) {
			System.out.println("Updating list version for list ID " + list_id);
			JdbcHelper.update("UpdateListVersion", Integer.toString(list_id), Integer.toString(item.getListTypeID()));
		}
	}
	/**
	 * Removes one content string through "DeleteListContent", whatever the list's type.
	 */
	public static void deleteListContentEntry(int list_id, String content) throws SQLException {
		JdbcHelper.update("DeleteListContent", Integer.toString(list_id), JdbcHelper.unescapeUnicode(content));
	}
	public static void deleteAllowedListItem(int list_id) throws SQLException {
		JdbcHelper.update("DeleteAllowedList", Integer.toString(list_id));
	}
	/**
	 * Named forms of the type codes 1, 2 and 100 used as literals in this class.
	 */
	public static final int typeAllowedURL = 1;
	public static final int typeAllowedFile = 2;
	public static final int typeCustomCategory = 100;
	
}
