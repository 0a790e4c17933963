/*
 * A policy entity for a group, with entity type id 2, shown by its group name.
 */
package com.minezo.iwss.policy;

public class GroupEntity extends PolicyEntity {
    private String GroupName;
    public String toString()
    {
      return GroupName;
    }
    public int getEntityTypeID()
    {
      return 2;
    }
    
    GroupEntity(int id,String name,PolicyItem pi,int priority)
	{
    	super(id,pi,priority);
    	GroupName=name;
	}
    /**
     * GroupName stays null here, so toString returns null.
     */
    public GroupEntity(int id) {
      super(id);
    }
    
    /**
     * Creates a group entity by name only, without an id (-1).
     */
    public GroupEntity(String name) {
    	super(-1);
    	GroupName=name;
    }
}
