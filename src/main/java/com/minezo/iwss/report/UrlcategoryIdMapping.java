/*
 * Encodes and decodes string category ids made of a letter plus a number: A is a standard category
 * group, B the custom category section, C one standard category and D one custom category.
 * GetCategoryId(int, int, boolean) builds these ids, and GetCategoryType and GetCategoryId(String)
 * take them apart. GetCategoryName and GetCategoryNameList turn them into display text through
 * ReportGeneration lookups, the seven hard-coded group memberships and the allowed custom-category
 * list. Group names are cached in a static array filled on the first A lookup.
 */
package com.minezo.iwss.report;

import com.minezo.iwss.gui.ReportGeneration;
import com.minezo.iwss.policy.AllowedList;
import com.minezo.iwss.policy.CustomCategoryListEntry;

import java.util.Collection;
import java.util.Iterator;

public class UrlcategoryIdMapping {
	// URL type
    final public static int URLCATEGORY_STD_TYPE    				= 0;
    final public static int URLCATEGORY_CUSTOM_TYPE    				= 1;
    /**
     * Returned as the name of the B section; it stays "" until something assigns it.
     */
    public static String m_i18nCustomCategoryName;
    /**
     * Seven slots; group n is stored at index n-1.
     */
    public static String[] m_strStdCatgoryGroupName;
    public static boolean m_bInitStdCategoryGroupName;
    
    static {
    	m_i18nCustomCategoryName = "";
    	m_strStdCatgoryGroupName = new String[7];
    	m_bInitStdCategoryGroupName=false;    	
    }
    
	/**
	 * Example: (0, 5, true) gives "A5", (1, 5, true) gives "B" with the id dropped, (0, 5, false)
	 * gives "C5" and (1, 5, false) gives "D5". Any type other than 0 counts as custom.
	 */
	public static String GetCategoryId(int categorytype, int categoryid, boolean bIsSection)
	{	
		String strCgId="";
		if(bIsSection){						
			if(categorytype == URLCATEGORY_STD_TYPE)
				strCgId="A" + categoryid;
			else 
				strCgId = "B";
		}
		else
		{
			if (categorytype == URLCATEGORY_STD_TYPE)
				strCgId="C" + categoryid;
			else
				strCgId="D" + categoryid;			
		}
		
		return strCgId;
	}
	
	/**
	 * Every prefix except A or C, including B and D, counts as custom; an empty id throws from
	 * charAt.
	 */
	public static int GetCategoryType(String strCgId){
		int ntype=URLCATEGORY_CUSTOM_TYPE;
		
		if(strCgId.charAt(0) == 'A' || strCgId.charAt(0) == 'C')
			ntype = URLCATEGORY_STD_TYPE;
		else
			ntype=URLCATEGORY_CUSTOM_TYPE;
		
		return ntype;
	}
	
	/**
	 * Strips the letter; for A it returns the group's comma-separated member ids instead of its
	 * number. Example: "C12" gives "12", "A3" gives the group 3 list, and a lone "B" gives "".
	 * Non-numeric text after A throws NumberFormatException.
	 */
	public static String GetCategoryId(String strCgId){	
		String strId="";
		int nId;
		
		if (strCgId.length()>1)
		{
			strId=strCgId.substring(1);
			
			if (strCgId.charAt(0) == 'A')
			{
				nId=Integer.parseInt(strId);
				strId=GetStdSubID(nId);
			}
				
		}
		
		return strId;
	}
	
	// returns the standard category ids belonging to a category group
	private static String GetStdSubID(int nSectionId)
	{	
		// Only groups 1 to 7 have members; any other number gives "".
		String strsubid="";
		switch(nSectionId){
		case 1:
			strsubid = "23, 83, 72, 57, 56, 43, 70, 71, 69";
			break;
			
		case 2:
			strsubid = "77,80,81,79,82,86,84,73,39,85,76,74,48,78,88";
			break;
			
		case 3:
			strsubid = "51,52,41,24,53,40,42,89";
			break;
			
		case 4:
			strsubid = "16,1,8,11,25,9,5,26,6,3,4,10,14,15";
			break;
			
		case 5:
			strsubid = "59,32,21,38,31,45,60,58,67";
			break;
			
		case 6:
			strsubid = "44,20,22,29,33,62,68,47,55,18,64,50,61,63,65,66";
			break;
			
		case 7:
			strsubid = "30,27,87,34,37,35,46,36,49,54, 90";
			break;
		
		default:
			strsubid="";
			break;
		}
		
		
		return strsubid;
	}
	
	//strCgId: A<n> standard category group; B custom category section;
	//C<n> standard category; D<n> custom category
	public static String GetCategoryName(String strCgId){
		String id;
		String name="";
		int nid;
		String strId;
		if(strCgId == null || strCgId.length()<=0)
			return name;	
		
		if (strCgId.charAt(0) == 'A'){
			if(!m_bInitStdCategoryGroupName){			
				// The cached array is passed in to be filled, and the flag then prevents reloading
				// on later A lookups.
				ReportGeneration.staticGetUrlGroupCategory(m_strStdCatgoryGroupName);
				m_bInitStdCategoryGroupName=true;
			}
			
			strId = strCgId.substring(1);
			if(strId.length()>0)
			{
				nid = Integer.parseInt(strId);
				// Group numbers outside 1 to 7 give ""; a lone "A" skips this block and also gives
				// "".
				if (nid >=1 && nid <= m_strStdCatgoryGroupName.length)
					name=m_strStdCatgoryGroupName[nid-1];
				else
					name="";
			}			
		}else if (strCgId.charAt(0) == 'B')
		{
			name=m_i18nCustomCategoryName;			
		}else if (strCgId.charAt(0) == 'C')
		{
			id = GetCategoryId(strCgId);
			name = ReportGeneration.staticGetUrlCategory(Integer.parseInt(id));
		}else if (strCgId.charAt(0) == 'D')
		{
			id = GetCategoryId(strCgId);
			// Parsing happens before the try, so a D id without a valid number throws
			// NumberFormatException to the caller; list lookup errors are only printed and leave
			// the name "".
			nid = Integer.parseInt(id);            				            				
			try{
				Collection all_url_lists = AllowedList.getAllowedList(new CustomCategoryListEntry());
				for (Iterator itr = all_url_lists.iterator(); itr.hasNext();)
				{
					CustomCategoryListEntry listentry = (CustomCategoryListEntry) itr.next();					
					// The first entry whose ID matches wins; with no match the name stays "".
					if (nid == listentry.getID())
					{
						name=listentry.getListTableName();
						break;
					}
				}
	            		
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
    	
    	return name;
    }
	
	/**
	 * Uses the same dispatch as GetCategoryName, but single names come back wrapped in single
	 * quotes, e.g. "C12" gives "'" + name + "'". An A id passes its member-id list to
	 * staticGetUrlCategoryNameList, and B gives "".
	 */
	public static String GetCategoryNameList(String strCgId){
		String id;
		String name="";
		int nid;
		
		if(strCgId == null || strCgId.length()<=0)
			return name;	
		
		if (strCgId.charAt(0) == 'A'){
			name=ReportGeneration.staticGetUrlCategoryNameList(GetCategoryId(strCgId));
		}else if (strCgId.charAt(0) == 'B')
		{
			name="";			
		}else if (strCgId.charAt(0) == 'C')
		{
			id = GetCategoryId(strCgId);
			name = "'" + ReportGeneration.staticGetUrlCategory(Integer.parseInt(id)) + "'";
		}else if (strCgId.charAt(0) == 'D')
		{
			id = GetCategoryId(strCgId);
			nid = Integer.parseInt(id);            				            				
			try{
				Collection all_url_lists = AllowedList.getAllowedList(new CustomCategoryListEntry());
				for (Iterator itr = all_url_lists.iterator(); itr.hasNext();)
				{
					CustomCategoryListEntry listentry = (CustomCategoryListEntry) itr.next();					
					if (nid == listentry.getID())
					{
						name="'" + listentry.getListTableName() + "'";
						break;
					}
				}
	            		
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
    	return name;
    }
}
