/*
 * Declares the sort keys NOME, SQUADRA, RUOLO and VOTO, with no other data.
 */
package com.telverio.adapters;

public enum MercatoSort {

	NOME,SQUADRA,RUOLO,VOTO;
	
}
