/*
 * Represents a single user as a policy entity, with entity type ID 1 and the user name as its
 * string form; the name-only constructor uses ID -1.
 */
package com.minezo.iwss.policy;

public class UserEntity extends PolicyEntity
{
	private String UserName;

	public String toString()
	{
		return UserName;
	}

	public int getEntityTypeID()
	{
		return 1;
	}

	UserEntity(int id, String name, PolicyItem pi, int priority )
	{
		super(id,pi,priority);
		UserName = name;
	}

	public UserEntity(int id)
	{
		super(id);
	}
        
        public UserEntity(String name) {
            super(-1);
            UserName = name;
        }
}
