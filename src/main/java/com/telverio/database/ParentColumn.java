/*
 * Defines shared column names for a parent's id and type; it defines no table name.
 */
package com.telverio.database;

public interface ParentColumn {
	
	public static final String PARENT_ID = "Parent_ID";
	public static final String PARENT_TYPE = "Parent_Type";
}
