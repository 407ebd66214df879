/*
 * Holds one market row: the player's name, team and role, the current bidding team, credits and
 * deadline, the owner, two float averages, an optional note, and auction flags. Apart from the
 * getters and setters, it derives the on-sale-without-offer state and can copy itself through the
 * full constructor.
 */
package com.telverio.adapters;

import java.util.Date;

public class MercatoColumns {
	private String nome;
	private String squadra;
	private Ruolo ruolo;
	private String offertaSq;
	/**
	 * Holds the current offer in credits; a cut request sent by the adapter sets it to -1.
	 */
	private int offertaCrediti;
	private Date scadenza;
	private String proprieta;
	private float mv;
	private float fm;
	private String note;
	private boolean inAsta;
	private boolean toExpire;
	
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public String getSquadra() {
		return squadra;
	}
	public void setSquadra(String squadra) {
		this.squadra = squadra;
	}
	public Ruolo getRuolo() {
		return ruolo;
	}
	public void setRuolo(Ruolo ruolo) {
		this.ruolo = ruolo;
	}
	public String getOffertaSq() {
		return offertaSq;
	}
	public void setOffertaSq(String offertaSq) {
		this.offertaSq = offertaSq;
	}
	public int getOffertaCrediti() {
		return offertaCrediti;
	}
	public void setOffertaCrediti(int offertaCrediti) {
		this.offertaCrediti = offertaCrediti;
	}
	public Date getScadenza() {
		return scadenza;
	}
	public void setScadenza(Date scadenza) {
		this.scadenza = scadenza;
	}
	public String getProprieta() {
		return proprieta;
	}
	public void setProprieta(String proprieta) {
		this.proprieta = proprieta;
	}
	public float getMV() {
		return mv;
	}
	public void setMV(float mv) {
		this.mv = mv;
	}
	public float getFM() {
		return fm;
	}
	public void setFM(float fm) {
		this.fm = fm;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public boolean isInAsta() {
		return inAsta;
	}
	public void setInAsta(boolean inAsta) {
		this.inAsta = inAsta;
	}
	public boolean isToExpire() {
		return toExpire;
	}
	/**
	 * True when the player is in an auction, has an owner, and the bidding team equals the owner
	 * ignoring case, so owner "ABC" with bidder "abc" counts. The adapter then lets an offer equal
	 * this amount instead of exceeding it.
	 */
	public boolean isInVenditaSenzaOfferta(){
		return isInAsta() && getProprieta() != null && getOffertaSq() != null && getOffertaSq().equalsIgnoreCase(getProprieta());
	}

	public void setToExpire(boolean toExpire) {
		this.toExpire = toExpire;
	}
	
	@Override
	public MercatoColumns clone(){
		return new MercatoColumns(nome, squadra, ruolo, offertaSq, offertaCrediti, scadenza, proprieta, mv, fm, note, inAsta, toExpire);
	}
	
	public MercatoColumns(String nome, String squadra, Ruolo ruolo,String offertaSq, int offertaCrediti,
			Date scadenza, String proprieta, float mV, float fM, String note,boolean inAsta, boolean toExpire) {
		super();
		this.nome = nome;
		this.squadra = squadra;
		this.ruolo = ruolo;
		this.offertaSq = offertaSq;
		this.offertaCrediti = offertaCrediti;
		this.scadenza = scadenza;
		this.proprieta = proprieta;
		this.mv = mV;
		this.fm = fM;
		this.note = note;
		this.inAsta = inAsta;
		this.toExpire = toExpire;
	}
	
}
