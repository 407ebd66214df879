/*
 * Defines the team table name and its columns, with _ID coming from BaseColumns. AlboFragment
 * reads a team's MAGLIA by matching NOME and OWNER.
 */
package com.telverio.database;

import android.provider.BaseColumns;

public interface Squadra extends BaseColumns {
	
	public static final String TABLE_NAME = "Squadra";
	
	public static final String OWNER = "Owner";
	public static final String NOME = "Nome";
	public static final String MAGLIA = "Maglia";
	public static final String MODULO = "Modulo";
	public static final String DATA = "Data";

	public static final String []  COLUMNS = {_ID, OWNER, NOME, MAGLIA, MODULO};
}
