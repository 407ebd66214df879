/*
 * Orders MercatoColumns ascending by the natural order of their getScadenza values, for use in
 * list sorting.
 */
package com.telverio.business;

import com.telverio.adapters.MercatoColumns;

import java.util.Comparator;

public class DateComparator implements Comparator<MercatoColumns> {
    @Override
    public int compare(MercatoColumns mc1, MercatoColumns mc2) {
        return mc1.getScadenza().compareTo(mc2.getScadenza());
    }
}
