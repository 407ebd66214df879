/*
 * Column-name constants for the Calendario table; COLUMNS begins with _ID from BaseColumns.
 */
package com.telverio.database;

import android.provider.BaseColumns;

public interface Calendario extends BaseColumns {
	String TABLE_NAME = "Calendario";
	
	String ID = "Id";
	String INIZIO = "Inizio";
	String FINE = "Fine";
	String CASA = "Casa";
	String TRASFERTA = "Transferta";
	String RISULTATO = "Risultato";

	/**
	 * ID ("Id") is not part of this projection; the row key here is _ID.
	 */
	String[] COLUMNS = new String[] { _ID, INIZIO, FINE, CASA, TRASFERTA, RISULTATO };
}
