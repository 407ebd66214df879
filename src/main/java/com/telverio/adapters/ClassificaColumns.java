/*
 * Holds one standings row: the team name, the numeric columns that ClassificaAdapter prints, a
 * display position, a maglia index into the adapter's image array, and a selection flag.
 */
package com.telverio.adapters;

public class ClassificaColumns {

	private String squadra;
    private int pt;
    private float fp;
    private int g;
    private int v;
    private int n;
    private int p;
    private int gF;
    private int gS;
    private int dR;
    private int bm;
    private int position;
    private int maglia;
    /**
     * The only field with a setter; ClassificaAdapter draws a selection background while it is
     * true.
     */
    private boolean selected;

    public String getSquadra() {
        return squadra;
    }

    public int getPt() {
        return pt;
    }

    public float getFp() {
        return fp;
    }

    public int getG() {
        return g;
    }

    public int getV() {
        return v;
    }

    public int getN() {
        return n;
    }

    public int getP() {
        return p;
    }

    public int getgF() {
        return gF;
    }

    public int getgS() {
        return gS;
    }

    public int getdR() {
    	return dR;
    }

    public int getBM() {
    	return bm;
    }

    public int getPosition() {
    	return position;
    }

    public int getMaglia() {
    	return maglia;
    }

    public boolean isSelected() {
    	return selected;
    }

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Every other value is fixed here. selected starts false and changes only through setSelected.
	 * A negative maglia makes the adapter hide the logo.
	 */
	public ClassificaColumns(String squadra, int pt, float fp, int g, int v, int n, int p, int gF, int gS, int dR,
							 int bm, int position, int maglia) {
		
		this.squadra = squadra;
        this.pt = pt;
        this.fp = fp;
        this.g = g;
        this.v = v;
        this.n = n;
        this.p = p;
        this.gF = gF;
        this.gS = gS;
        this.dR = dR;
        this.bm = bm;
        this.position = position;
        this.maglia = maglia;
        this.selected =  false;
	}
	
}
