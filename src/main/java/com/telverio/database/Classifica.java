/*
 * Column-name constants for the Classifica table; COLUMNS is the full twelve-name projection.
 */
package com.telverio.database;

import android.provider.BaseColumns;

public interface Classifica extends BaseColumns {
	String TABLE_NAME = "Classifica";

	String SQUADRA = "Squadra";
	String PT = "Pt";
	String FP = "Fp";
	String G = "G";
	String V = "V";
	String N = "N";
	String P = "P";
	String GF = "GF";
	String GS = "GS";
	String DR = "DR";
	String BM = "BM";

	/**
	 * A cursor built from this projection returns columns in this order, so index 0 is _ID and
	 * index 1 is SQUADRA.
	 */
	String[] COLUMNS = new String[] { _ID, SQUADRA, PT, FP, G, V, N, P, GF, GS,
			DR, BM };
}
