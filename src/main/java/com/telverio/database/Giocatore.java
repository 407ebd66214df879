/*
 * Column-name constants for the Giocatore table, combining _ID from BaseColumns with PARENT_ID and
 * PARENT_TYPE from ParentColumn; DatabaseHelper builds and fills the table from them.
 */
package com.telverio.database;

import android.provider.BaseColumns;

public interface Giocatore extends BaseColumns,
		ParentColumn {
	public static final String TABLE_NAME = "Giocatore";
	
	public static final String NOME = "Nome";
	public static final String SQUADRA = "Squadra";
	public static final String RUOLO = "Ruolo";
	public static final String V = "V";
	public static final String FV = "FV";
	public static final String GF = "GF";
	public static final String GS = "GS";
	public static final String AG = "AG";
	public static final String A = "A";
	public static final String E = "E";
	public static final String R = "R";
	public static final String RP = "RP";
	public static final String RS = "RS";
	/**
	 * The constant AS names the ASS column; createInsertOrUpdateStatement renames an incoming AS
	 * key to it.
	 */
	public static final String AS = "ASS";
	public static final String NOTE = "Note";
	public static final String PERCTITO = "PercTito";
	
	/**
	 * Lists the nineteen columns in the same order as the onCreate schema, parent columns last.
	 */
	public static final String[] COLUMNS = new String[]{_ID, NOME, SQUADRA, RUOLO, V, FV, GF, GS, AG, A, E, R, RP, RS, AS, NOTE, PERCTITO, PARENT_ID, PARENT_TYPE};
}
