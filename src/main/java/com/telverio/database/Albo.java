/*
 * Column-name constants for the Albo table; COLUMNS lists _ID, Data, Owner and Squadra in that
 * order.
 */
package com.telverio.database;

import android.provider.BaseColumns;

public interface Albo extends BaseColumns {
	String TABLE_NAME = "Albo"; 
	
	String DATA = "Data";
	String OWNER = "Owner";
	String SQUADRA = "Squadra";

	String[] COLUMNS = new String[] { _ID, DATA, OWNER, SQUADRA };
}
