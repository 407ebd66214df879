/*
 * Column-name constants for the Asta table; COLUMNS lists _ID, inherited from BaseColumns, and the
 * seven names below.
 */
package com.telverio.database;

import android.provider.BaseColumns;

public interface Asta extends BaseColumns {
	String TABLE_NAME = "Asta";

	String GIOCATORE = "Giocatore";
	String SQUADRA = "Squadra";
	String RUOLO = "Ruolo";
	/**
	 * These stored names contain the _x0020_ sequence, so refer to them through the constants
	 * rather than retyping the strings.
	 */
	String CHIAMATO_DA = "Chiamato_x0020_Da";
	String ULTIMO_RILANCIO = "Ultimo_x0020_Rilancio";
	String SCADENZA = "Scadenza";
	String OFFERTA = "Offerta";

	String[] COLUMNS = new String[] { _ID, GIOCATORE, SQUADRA, RUOLO,
			CHIAMATO_DA, ULTIMO_RILANCIO, SCADENZA, OFFERTA };
}
