/*
 * Defines the table name and column strings for player rows, and queries such as the one in
 * AstaFragment build their projections and WHERE clauses from these constants. The _ID column
 * comes from BaseColumns.
 */
package com.telverio.database;

import android.provider.BaseColumns;

public interface GiocatoriDB extends BaseColumns
{
	public static final String TABLE_NAME = "GiocatoriDB";
	
	public static final String NOME = "Nome";
	public static final String SQUADRA = "Squadra";
	public static final String RUOLO = "Ruolo";
	public static final String V = "V";
	public static final String FV = "FV";
	public static final String MV = "MV";
	public static final String FM = "FM";
	public static final String GF = "GF";
	public static final String GS = "GS";
	public static final String AG = "AG";
	public static final String A = "A";
	public static final String E = "E";
	public static final String R = "R";
	public static final String RP = "RP";
	public static final String RS = "RS";
	/**
	 * The constant AS maps to the column string "ASS", not "AS".
	 */
	public static final String AS = "ASS";
	public static final String PROPRIETA = "Proprieta";
	public static final String NOTE = "Note";
	public static final String PERCTITO = "PercTito";

	/**
	 * COLUMNS lists _ID first, then every other column in declaration order.
	 */
	public static final String []  COLUMNS = {_ID, NOME, SQUADRA, RUOLO, V, FV, MV, FM, GF ,GS,
		AG ,A, E, R, RP, RS, AS, PROPRIETA, NOTE, PERCTITO};
}
