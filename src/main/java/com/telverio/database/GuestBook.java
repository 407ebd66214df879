/*
 * Defines the guest book table name and its columns, and COLUMNS lists all four with _ID first.
 */
package com.telverio.database;

import android.provider.BaseColumns;

public interface GuestBook extends BaseColumns
{
	public static final String TABLE_NAME = "GuestBook";
	
	public static final String OWNER = "Owner";
	public static final String DATA = "Data";
	public static final String COMMENTO = "Commento";

	public static final String []  COLUMNS = {_ID, OWNER, DATA, COMMENTO};
}
