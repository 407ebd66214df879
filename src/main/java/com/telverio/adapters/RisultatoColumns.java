/*
 * Holds one row of paired values for display: most fields come as a 1/2 pair, the name and squad
 * strings run to four, and two roles are kept as Ruolo values. Every field except the two modifier
 * pairs is set only through the full constructor and read through getters. The modifier pairs are
 * the only mutable fields and are set afterwards through their setters. The no-argument
 * constructor leaves strings, roles and modifiers null, numbers at zero and flags false.
 */
package com.telverio.adapters;

import android.util.Pair;

public class RisultatoColumns {
    private String nome1, nome2;
    private float v1, v2, fv1, fv2;
    private int gf1, gf2, gs1, gs2,ag1, ag2;
    private boolean a1, a2, e1, e2;
    private int r1, r2, rp1, rp2, rs1, rs2, as1, as2;
    private String squadra1, squadra2, squadra3, squadra4;
    private String nome3;
    private String nome4;
    private Ruolo ruolo1, ruolo2;
    /**
     * Each modifier pairs a String with a Float; neither constructor sets them, so they stay null
     * until setModificatore1 or setModificatore2 is called.
     */
    private Pair<String, Float> modificatore1, modificatore2;

    public String getNome1() {return nome1;}

    public String getNome2() {return nome2;}

    public float getV1() {return v1;}

    public float getV2() {return v2;}

    public float getFv1() {return fv1;}

    public float getFv2() {return fv2;}

    public int getGf1() {return gf1;}

    public int getGf2() {return gf2;}

    public int getGs1() {return gs1;}

    public int getGs2() {return gs2;}

    public int getAg1() {return ag1;}

    public int getAg2() {return ag2;}

    public boolean getA1() {return a1;}

    public boolean getA2() {return a2;}

    public boolean getE1() {return e1;}

    public boolean getE2() {return e2;}

    public int getR1() {return r1;}

    public int getR2() {return r2;}

    public int getRp1() {return rp1;}

    public int getRp2() {return rp2;}

    public int getRs1() {return rs1;}

    public int getRs2() {return rs2;}

    public int getAs1() {return as1;}

    public int getAs2() {return as2;}

    public String getNome3() {return nome3;}


    public String getNome4() {return nome4;}


    public Ruolo getRuolo1() {return ruolo1;}

    public Ruolo getRuolo2() {return ruolo2;}

    public String getSquadra1() {return squadra1;}

    public String getSquadra2() {return squadra2;}

    public String getSquadra3() {return squadra3;}

    public String getSquadra4() {return squadra4;}

    public Pair<String, Float> getModificatore1() {return modificatore1;}

    public void setModificatore1(Pair<String, Float> modificatore1) {this.modificatore1 = modificatore1;}

    public Pair<String, Float> getModificatore2() {return modificatore2;}

    public void setModificatore2(Pair<String, Float> modificatore2) {this.modificatore2 = modificatore2;}

    /**
     * Leaves every reference field null, numbers zero and flags false, and since only the
     * modifiers have setters, the rest of this instance keeps those defaults.
     */
    public RisultatoColumns() {}
    /**
     * Argument order differs from field order: the two roles come right after the first two names,
     * and nome3 and nome4 come before the four squad strings. Many neighbouring arguments share a
     * type, so a swapped pair still compiles; callers must follow this order exactly.
     */
    public RisultatoColumns(String nome1, String nome2, Ruolo ruolo1, Ruolo ruolo2, float v1, float v2, float fv1, float fv2, int gf1, int gf2, int gs1, int gs2, int ag1, int ag2, boolean a1, boolean a2, boolean e1, boolean e2, int r1, int r2, int rp1, int rp2, int rs1, int rs2, int as1, int as2, String nome3, String nome4, String squadra1, String squadra2, String squadra3, String squadra4) {
        this.nome1 = nome1;
        this.nome2 = nome2;
        this.v1 = v1;
        this.v2 = v2;
        this.fv1 = fv1;
        this.fv2 = fv2;
        this.gf1 = gf1;
        this.gf2 = gf2;
        this.gs1 = gs1;
        this.gs2 = gs2;
        this.ag1 = ag1;
        this.ag2 = ag2;
        this.a1 = a1;
        this.a2 = a2;
        this.e1 = e1;
        this.e2 = e2;
        this.r1 = r1;
        this.r2 = r2;
        this.rp1 = rp1;
        this.rp2 = rp2;
        this.rs1 = rs1;
        this.rs2 = rs2;
        this.as1 = as1;
        this.as2 = as2;
        this.nome3 = nome3;
        this.nome4 = nome4;
        this.ruolo1 = ruolo1;
        this.ruolo2 = ruolo2;
        this.squadra1 = squadra1;
        this.squadra2 = squadra2;
        this.squadra3 = squadra3;
        this.squadra4 = squadra4;
    }
}
