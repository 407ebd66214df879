/*
 * Column-name constants for the Formazione table, with _ID from BaseColumns;
 * DatabaseHelper.onCreate builds the table from them, and COLUMNS lists all eleven in schema
 * order.
 */
package com.telverio.database;

import android.provider.BaseColumns;

public interface Formazione extends BaseColumns {
    public static final String TABLE_NAME = "Formazione";

    public static final String GIORNATA = "Giornata";
    public static final String SQUADRA = "Squadra";
    public static final String MODULO = "Modulo";
    public static final String PUNTI = "Punti";
    public static final String GOL = "Gol";
    public static final String FATTCASA = "FattCasa";
    public static final String MODIFPOR = "ModifPor";
    public static final String MODIFDIF = "ModifDif";
    public static final String MODIFCEN = "ModifCen";
    public static final String MODIFATT = "ModifAtt";

    /**
     * Must follow the onCreate column order when a column is added.
     */
    public static final String[] COLUMNS = new String[]{_ID, GIORNATA, SQUADRA, MODULO, PUNTI, GOL, FATTCASA, MODIFPOR, MODIFDIF, MODIFCEN, MODIFATT};
}
