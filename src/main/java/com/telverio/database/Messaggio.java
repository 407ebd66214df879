/*
 * Defines the message table name and its columns. COLUMNS holds _ID from BaseColumns followed by
 * the other six in declaration order.
 */
package com.telverio.database;

import android.provider.BaseColumns;

public interface Messaggio extends BaseColumns {

	public static final String TABLE_NAME = "Messaggio";
	
	public static final String OWNER = "Owner";
	public static final String TITLE = "Title";
	public static final String TEXT = "Text";
	public static final String ICON = "Icon";
	public static final String DATA = "Data";
	public static final String READED = "Readed";
	
	public static final String []  COLUMNS = {_ID, OWNER, TITLE, TEXT, ICON, DATA, READED};
}
