/*
 * Defines the user table name with name, password and credit columns, and COLUMNS puts the
 * BaseColumns _ID first.
 */
package com.telverio.database;

import android.provider.BaseColumns;

public interface User extends BaseColumns
{
	public static final String TABLE_NAME = "User";
	
	public static final String NOME = "Nome";
	public static final String PASSWORD = "Password";
	public static final String CREDITO = "Credito";

	public static final String []  COLUMNS = {_ID, NOME, PASSWORD, CREDITO};
}
