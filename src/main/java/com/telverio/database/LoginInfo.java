/*
 * Defines the table that holds the saved login. BaseActivity reads the server, name, password and
 * both flags from it, with the flags stored as integers where 1 means true.
 */
package com.telverio.database;

import android.provider.BaseColumns;

public interface LoginInfo extends BaseColumns {

	public static final String TABLE_NAME = "LoginInfo";
	
	public static final String NOME = "Nome";
	public static final String PASSWORD = "Password";
	public static final String SERVER = "Server";
	public static final String LOGGED = "Logged";
	public static final String STAY_CONNECTED = "StayConnected";
	
	public static final String []  COLUMNS = {_ID, NOME, PASSWORD, SERVER, LOGGED, STAY_CONNECTED};
}
