/*
 * Orders MercatoColumns by role first and, among equal roles, by scadenza ascending, grouping
 * lists by role and then by date.
 */
package com.telverio.business;

import com.telverio.adapters.MercatoColumns;

import java.util.Comparator;

public class RuoloDateComparator implements Comparator<MercatoColumns> {
    @Override
    public int compare(MercatoColumns mc1, MercatoColumns mc2) {
        int out = mc1.getRuolo().compareTo(mc2.getRuolo());
        return out != 0 ? out : mc1.getScadenza().compareTo(mc2.getScadenza());
    }
}
