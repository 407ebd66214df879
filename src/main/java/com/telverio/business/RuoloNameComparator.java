/*
 * Orders MercatoColumns by role, then by name compared after lowercasing both, so names differing
 * only in case tie.
 */
package com.telverio.business;

import com.telverio.adapters.MercatoColumns;

import java.util.Comparator;

public class RuoloNameComparator implements Comparator<MercatoColumns> {
    @Override
    public int compare(MercatoColumns mc1, MercatoColumns mc2) {
        int out = mc1.getRuolo().compareTo(mc2.getRuolo());
        return out != 0 ? out : mc1.getNome().toLowerCase().compareTo(mc2.getNome().toLowerCase());
    }
}
