/*
 * Fixed-capacity list of users, storing each entry's type code and name at the same index in two
 * parallel arrays filled in order.
 */
package com.minezo.iwss.report;

public class UserList
{
	public static final int USER_TYPE = 1;
	public static final int GROUP_TYPE = 2;
	public static final int IP_TYPE = 4;
	public static final int IPRANGE_TYPE = 5;
	public static final int HOSTNAME_TYPE = 3;
	public int usertype[];
	public String username[];
	int current_pos;
	int length;
	
	
	public UserList(int count)
	{
	usertype = new int[count];
	username = new String[count];
	current_pos = 0;
	length = count;
	}
	
	/**
	 * Returns the capacity given to the constructor, not the number of users added.
	 */
	public int GetLength()
	{
	return length;
	}
	
	/**
	 * Returns false and changes nothing once count entries are stored; user_name must not be null.
	 */
	public boolean AddUser(int user_type, String user_name)
	{
	
		if(current_pos >= length)	
			return false;
		
		// add user
		usertype[current_pos] = user_type;
		username[current_pos] = new String(user_name);
		current_pos ++;
		return true;
	}
	
	/**
	 * ind is not checked against entries added, so unfilled slots return null and ind outside 0 to
	 * count-1 throws.
	 */
	public String GetUser(int ind)
	{
	return username[ind];
	}
	
	public int GetType(int ind)
	{
	return usertype[ind];
	}	
}
