/*
 * One row of match data, built in a single constructor call: the giornata label and id, the inizio
 * and fine Dates, the casa and trasferta names, two result strings, two maglia ints and a
 * CalendarioState. Only state and selected can change afterwards through their setters, while the
 * rest is read through getters.
 */
package com.telverio.adapters;

import java.util.Date;

public class CalendarioColumns {
	private int id;
	private String giornata;
	private int giornataId;
	private Date inizio;
	private Date fine;
	private String casa;
	private String trasferta;
	private String risultato;
	private String risultato2;
	private int magliaCasa;
	private int magliaTrasferta;
	private CalendarioState state;
	private boolean selected;

	public String getGiornata() {
		return giornata;
	}

	public int getGiornataId() {
		return giornataId;
	}

	public Date getInizio() {
		return inizio;
	}

	public Date getFine() {
		return fine;
	}

	public String getCasa() {
		return casa;
	}

	public String getTrasferta() {
		return trasferta;
	}

	public String getRisultato() {
		return risultato;
	}

	public String getRisultato2() {
		return risultato2;
	}

	public int getMagliaCasa() {
		return magliaCasa;
	}

	public int getMagliaTrasferta() {
		return magliaTrasferta;
	}

	public CalendarioState getState() {
		return state;
	}

	public void setState(CalendarioState state) {
		this.state = state;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public CalendarioColumns(int id, String giornata, int giornataId, Date inizio, Date fine,
			String casa, String trasferta, String risultato, String risultato2,
			int magliaCasa, int magliaTrasferta, CalendarioState state) {
		this.id = id;
		this.giornata = giornata;
		this.giornataId = giornataId;
		this.inizio = inizio;
		this.fine = fine;
		this.casa = casa;
		this.trasferta = trasferta;
		this.risultato = risultato;
		this.risultato2 = risultato2;
		this.magliaCasa = magliaCasa;
		this.magliaTrasferta = magliaTrasferta;
		this.state = state;
		// selected is not a constructor argument, so each new row starts unselected and only
		// setSelected changes it; a row rebuilt from the same data loses any earlier selection.
		this.selected = false;
	}
}
