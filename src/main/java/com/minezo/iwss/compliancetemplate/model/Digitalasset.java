package com.minezo.iwss.compliancetemplate.model;

/**
 * A DLP digital asset (an entity, group 1, or a dictionary, group 0). da_object_ID -1 means not
 * yet in the database, so updateDAToDB inserts it.
 */
public class Digitalasset {
	/**
	 * Text fields start as empty strings rather than null, so an unset instance reads back "" for
	 * each of them.
	 */
	private String ID = "";
	private String displayName = "";
	private String description = "";
	private String definition = "";
	/**
	 * builtin and group start at 0, so a new instance counts as a dictionary until setGroup is
	 * called.
	 */
	private int builtin;
	private int group;
	private int da_object_ID = -1;

	public String getID() {
		return ID;
	}
	public void setID(String ID) {
		this.ID = ID;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getDefinition() {
		return definition;
	}
	public void setDefinition(String definition) {
		this.definition = definition;
	}
	public int getBuiltin() {
		return builtin;
	}
	public void setBuiltin(int builtin) {
		this.builtin = builtin;
	}
	public int getGroup() {
		return group;
	}
	public void setGroup(int group) {
		this.group = group;
	}
	public int get_da_object_ID() {
		return da_object_ID;
	}
	public void set_da_object_ID(int da_object_ID) {
		this.da_object_ID = da_object_ID;
	}
}
