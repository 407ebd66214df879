/*
 * Orders MercatoColumns by squad, then role, then name, lowercasing both strings of each text
 * comparison so case does not affect order. Each later key is consulted only when every earlier
 * key ties, as the nested checks on out == 0 ensure.
 */
package com.telverio.business;

import com.telverio.adapters.MercatoColumns;

import java.util.Comparator;

public class SquadraRuoloNameComparator implements Comparator<MercatoColumns> {
    @Override
    public int compare(MercatoColumns mc1, MercatoColumns mc2) {
        int out = mc1.getSquadra().toLowerCase().compareTo(mc2.getSquadra().toLowerCase());
        if (out == 0) {
            out = mc1.getRuolo().compareTo(mc2.getRuolo());
            if (out == 0)
                out = mc1.getNome().toLowerCase().compareTo(mc2.getNome().toLowerCase());
        }
        return out;
    }
}
