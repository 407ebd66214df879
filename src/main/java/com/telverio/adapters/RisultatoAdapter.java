/*
 * Feeds a sticky-header list with one row per RisultatoColumns entry, each row showing two sides
 * next to each other. Positions 0 to 10 show players with a role badge, a vote and up to ten
 * bonus/malus icons per side, and later positions show modifier rows. notifyDataSetChanged drops
 * every cached row and recomputes per-side defence averages and midfield sums from the list, which
 * refreshItem prints in the modifier detail text. getView builds each position once and caches it
 * in rowMap. getHeaderId splits positions at 10, so the modifiers header shows only over the
 * second group.
 */
package com.telverio.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telverio.CustomApplication;
import com.telverio.matiasma.gui.R;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class RisultatoAdapter extends BaseAdapter implements
        StickyListHeadersAdapter {

    /**
     * Used for string, color and view-id lookups as well as inflation.
     */
    private final Context mContext;

    private LayoutInflater mInflater;
    /**
     * Stored as given, not copied, so changes the caller makes to it show only after
     * notifyDataSetChanged rebuilds the cached rows and totals.
     */
    private ArrayList<RisultatoColumns> list;
    /**
     * Built rows by position. Each position is filled once and from then on returned as built,
     * until notifyDataSetChanged clears them.
     */
    private HashMap<Integer,View> rowMap;

    /**
     * Defence averages for side 1 and side 2, where 0 means the modifier does not apply; shown in
     * the ModifDif detail line.
     */
    private Float averageD1,averageD2;
    /**
     * Midfield sums for side 1 and side 2, including the 5-point fill-in for a shorter midfield;
     * shown in the ModifCen detail line.
     */
    private Float sumC1,sumC2;



    public RisultatoAdapter(Context context, ArrayList<RisultatoColumns> list) {
        super();
        mContext = context;
        this.mInflater = LayoutInflater.from(context);

        this.list = list;
        rowMap = new HashMap<Integer,View>();


        // All totals start at 0, so modifier rows show the no-modifier detail text until
        // notifyDataSetChanged runs on a non-empty list.
        this.averageD1 = 0f;
        this.averageD2 = 0f;
        this.sumC1 = 0f;
        this.sumC2 = 0f;

    }

    @Override
    public void notifyDataSetChanged() {
        // Clearing the cache comes first; otherwise getView would keep returning rows built from
        // the old data.
        rowMap.clear();
        super.notifyDataSetChanged();

        // On an empty list the totals are not reset and keep whatever values they held before.
        if (list.size()>0) {
            List<Entry<Ruolo, Float>> tempListD1 = new ArrayList<>();
            List<Entry<Ruolo, Float>> tempListD2 = new ArrayList<>();

            // One-element arrays let getSumModCen hand back the midfielder count alongside its
            // returned sum.
            int[] countC1 = new int[]{0};
            int[] countC2 = new int[]{0};

            // Side 1 pairs getRuolo1 with getV1 and side 2 pairs getRuolo2 with getV2, one entry
            // per row, so both helpers see every row's role and value.
            for (RisultatoColumns rc : this.list) {
                tempListD1.add(new SimpleEntry<Ruolo, Float>(rc.getRuolo1(), rc.getV1()));
                tempListD2.add(new SimpleEntry<Ruolo, Float>(rc.getRuolo2(), rc.getV2()));
            }

            this.averageD1 = getAverageModDif(tempListD1);
            this.averageD2 = getAverageModDif(tempListD2);

            this.sumC1 = getSumModCen(tempListD1, countC1);
            this.sumC2 = getSumModCen(tempListD2, countC2);

            // the side with fewer midfielders gets 5 points for each missing one
            if (countC1[0]!=countC2[0]) {
                // Example: side 1 has 4 midfielders and side 2 has 3, so diff is 1 and sumC2 gains
                // 5.
                int diff = Math.abs(countC1[0] - countC2[0]);
                if (countC1[0] > countC2[0])
                    this.sumC2 += 5 * diff;
                else
                    this.sumC1 += 5 * diff;
            }

        }


    }

    /**
     * Holds one row's views. txtNome1 and txtNome2 belong to side 1, txtNome3 and txtNome4 to side
     * 2, and each icon list holds ten ImageViews.
     */
    static protected class ColumnsViewHolder {
        TextView txtNome1;
        TextView txtNome2;
        TextView txtNome3;
        TextView txtNome4;

        TextView txtVoto1;
        TextView txtVoto2;

        TextView txtRuolo1;
        TextView txtRuolo2;

        TextView txtDetails1;
        TextView txtDetails2;

        LinearLayout layoutCambio1;
        LinearLayout layoutCambio2;

        ArrayList<ImageView> imgBonusMalus1;
        ArrayList<ImageView> imgBonusMalus2;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The convertView passed in is ignored. Each position gets its own inflated row, filled
        // only the first time it is requested after a data change.
        if(!rowMap.containsKey(position)) {

            // The holder is not set as the row's tag; it lives only while this row is first
            // filled.
            ColumnsViewHolder holder = new ColumnsViewHolder();

            // Inflating with attachToRoot false lets the list attach the row itself while the
            // parent's layout params still apply.
            convertView = mInflater.inflate(R.layout.risultato_row, parent, false);

            holder.txtNome1 = (TextView)convertView.findViewById(R.id.txtNome1);
            holder.txtNome2 = (TextView)convertView.findViewById(R.id.txtNome2);
            holder.txtNome3 = (TextView)convertView.findViewById(R.id.txtNome3);
            holder.txtNome4 = (TextView)convertView.findViewById(R.id.txtNome4);

            holder.txtVoto1 = (TextView)convertView.findViewById(R.id.txtVoto1);
            holder.txtVoto2 = (TextView)convertView.findViewById(R.id.txtVoto2);

            holder.txtRuolo1 = (TextView)convertView.findViewById(R.id.txtRuolo1);
            holder.txtRuolo2 = (TextView)convertView.findViewById(R.id.txtRuolo2);

            holder.txtDetails1 = (TextView)convertView.findViewById(R.id.txtDetails1);
            holder.txtDetails2 = (TextView)convertView.findViewById(R.id.txtDetails2);

            holder.layoutCambio1 = (LinearLayout)convertView.findViewById(R.id.layoutCambio1);
            holder.layoutCambio2 = (LinearLayout)convertView.findViewById(R.id.layoutCambio2);

            // The ten icon views are found by resource name, imgBonusMalus1_1 through
            // imgBonusMalus1_10, because i runs from 1 to 10.
            holder.imgBonusMalus1 = new ArrayList<>();
            for (int i = 1; i < 11; i++)
                holder.imgBonusMalus1.add(((ImageView) convertView.findViewById(mContext.getResources().getIdentifier("imgBonusMalus1_"+i, "id",  mContext.getPackageName()))));
            holder.imgBonusMalus2 = new ArrayList<>();
            for (int i = 1; i < 11; i++)
                holder.imgBonusMalus2.add(((ImageView) convertView.findViewById(mContext.getResources().getIdentifier("imgBonusMalus2_"+i, "id",  mContext.getPackageName()))));


            refreshItem(position, holder);//fill view with model data

            // Once stored, the row is never refreshed again for this position until the next
            // notifyDataSetChanged.
            rowMap.put(position, convertView);
        } else {
            // A cached row is returned untouched, even if the item at this position has since
            // changed.
            convertView = rowMap.get(position);
        }

        return convertView;
    }

    /**
     * Maps a modifier key to its localized label. Any other key returns null, and a null key makes
     * the String switch throw NullPointerException.
     */
    private String getModifText(String sModifKey) {
        String sModifName = null;
        switch(sModifKey) {
            case "ModifDif":
                sModifName = mContext.getResources().getString(R.string.risultato_mod_dif);
                break;
            case "ModifCen":
                sModifName = mContext.getResources().getString(R.string.risultato_mod_cen);
                break;
            case "ModifPor":
                sModifName = mContext.getResources().getString(R.string.risultato_mod_por);
                break;
            case "ModifAtt":
                sModifName = mContext.getResources().getString(R.string.risultato_mod_att);
                break;
            case "FattCasa":
                sModifName = mContext.getResources().getString(R.string.risultato_fattore_casa);
                break;
        }

        return sModifName;
    }

    // average of the goalkeeper and the three best defenders, 0 if not applicable
    private static Float getAverageModDif(List<Entry<Ruolo, Float>> listDif) {
        Float averageDif = 0f;
        Float portiere = 0f;
        int numDif = 0;
        List<Float> votDif = new ArrayList<>();

        for (Entry<Ruolo, Float> e : listDif) {
            // If several goalkeeper entries exist, the value of the last one wins.
            if (e.getKey() == Ruolo.P)
                portiere = e.getValue();
            else if (e.getKey() == Ruolo.D) {
                // A defender with a value of 0 or less still counts toward numDif but adds no
                // value to votDif.
                if (e.getValue() > 0f)
                    votDif.add(e.getValue());
                numDif++;
            }
        }

        // Needs a goalkeeper value above 0, at least four defender entries and at least three
        // defenders with positive values; otherwise the result stays 0.
        if (portiere > 0f && numDif >= 4 && votDif.size() >= 3) {

            Collections.sort(votDif);
            Collections.reverse(votDif);
            // Example: keeper 6.5 and defenders 7, 6, 5.5, 5 sort to 7, 6, 5.5, 5; the list
            // becomes 6.5, 7, 6, 5.5, 5; the first four sum to 25, and 25 / 4 = 6.25.
            votDif.add(0, portiere);

            for (int i = 0; i < votDif.size() && i < 4; i++)
                averageDif += votDif.get(i);

            // The divisor is always 4, the keeper plus three defenders.
            averageDif = averageDif / 4;
        }

        return averageDif;
    }

    /**
     * Sums the midfielder values, counting 5 for any midfielder whose value is 0 or less, and
     * writes the midfielder count into numC[0]. Example: values 6, 0 and 7 give 6 + 5 + 7 = 18
     * with numC[0] = 3.
     */
    private static Float getSumModCen(List<Entry<Ruolo, Float>> listCen, int[] numC) {
        Float sumCen = 0f;
        numC[0] = 0;

        for (Entry<Ruolo, Float> e : listCen) {
            if (e.getKey() == Ruolo.C) {
                if (e.getValue() > 0f)
                    sumCen += e.getValue();
                else
                    sumCen += 5f;
                numC[0]++;
            }
        }

        return sumCen;
    }




    private void refreshItem(int position, final ColumnsViewHolder holder) {
        RisultatoColumns rc = list.get(position);

        int i = 0;
        // Both icon lists are walked by the size of the first, so they must be the same length,
        // ten each as built in getView.
        for (i = 0; i < holder.imgBonusMalus1.size(); i++) {
            holder.imgBonusMalus1.get(i).setVisibility(View.GONE);
            holder.imgBonusMalus2.get(i).setVisibility(View.GONE);
        }

        // Icons and details start hidden, and each branch below shows only what applies to its
        // row.
        holder.txtDetails1.setVisibility(View.GONE);
        holder.txtDetails2.setVisibility(View.GONE);

        String sDetails1 = null, sDetails2 = null;

        // The 11 threshold matches getHeaderId, so every row under the modifiers header takes this
        // branch.
        if (position >= 11) {
            String sModifName = getModifText(rc.getModificatore1().first);

            // An unknown key yields a null label, and then the row keeps its inflated layout
            // defaults apart from the hidden icons and details.
            if (!TextUtils.isEmpty(sModifName)) {
                holder.txtNome1.setText(sModifName.toUpperCase());
                holder.txtNome2.setVisibility(View.GONE);
                // The home-factor row labels only side 1; every other modifier labels both sides.
                if (!"FattCasa".equals(rc.getModificatore1().first)) {
                    holder.txtNome3.setVisibility(View.VISIBLE);
                    holder.txtNome3.setText(sModifName.toUpperCase());
                }
                else
                    holder.txtNome3.setVisibility(View.GONE);

                holder.txtNome4.setVisibility(View.GONE);

                // A value of 0 shows the no-modifier text. For FattCasa, a 0 on side 2 sets null
                // text, so that cell is blank.
                String sVoto1 = (rc.getModificatore1().second==0f) ? mContext.getResources().getString(R.string.formazione_no_modif_voto):String.valueOf(rc.getModificatore1().second);
                String sVoto2 = (rc.getModificatore2().second == 0f) ?
                        ("FattCasa".equals(rc.getModificatore1().first)) ? null : mContext.getResources().getString(R.string.formazione_no_modif_voto)
                        : String.valueOf(rc.getModificatore2().second);

                holder.txtVoto1.setText(sVoto1);
                holder.txtVoto2.setText(sVoto2);

                String sNoModDetails = mContext.getResources().getString(R.string.formazione_no_modif_details);
                // Only ModifDif and ModifCen build detail lines. Any other key leaves sDetails1
                // null, so the details stay hidden.
                switch(rc.getModificatore1().first) {
                    case "ModifDif":
                        // String.format uses the default locale, which may write a comma decimal
                        // separator; replacing it keeps a dot. Example: 6.25 prints as "6.25".
                        sDetails1 = mContext.getResources().getString(R.string.risultato_mod_dif_details, (averageD1 == 0f) ? sNoModDetails : String.format("%.2f", averageD1).replace(",", "."));
                        sDetails2 = mContext.getResources().getString(R.string.risultato_mod_dif_details, (averageD2 == 0f) ? sNoModDetails : String.format("%.2f", averageD2).replace(",", "."));
                        break;
                    case "ModifCen":
                        sDetails1 = mContext.getResources().getString(R.string.risultato_mod_cen_details, (sumC1 == 0f) ? sNoModDetails : String.valueOf(sumC1));
                        sDetails2 = mContext.getResources().getString(R.string.risultato_mod_cen_details, (sumC2 == 0f) ? sNoModDetails : String.valueOf(sumC2));
                        break;
                }

                if (sDetails1 != null) {
                    holder.txtDetails1.setVisibility(View.VISIBLE);
                    holder.txtDetails2.setVisibility(View.VISIBLE);

                    holder.txtDetails1.setText(sDetails1);
                    holder.txtDetails2.setText(sDetails2);
                }

                // INVISIBLE keeps the role column's space so the modifier text lines up with
                // player rows, while the substitution layouts are removed.
                holder.txtRuolo1.setVisibility(View.INVISIBLE);
                holder.txtRuolo2.setVisibility(View.INVISIBLE);
                holder.layoutCambio1.setVisibility(View.GONE);
                holder.layoutCambio2.setVisibility(View.GONE);
            }
        } else {
            holder.txtRuolo1.setVisibility(View.VISIBLE);
            holder.txtRuolo2.setVisibility(View.VISIBLE);

            // A vote of 0 shows the no-vote text, and a value of exactly 0.1f is printed as "0.0";
            // any other value is printed as it is.
            String sVot1 = (rc.getFv1() == 0f) ? mContext.getResources().getString(R.string.formazione_no_voto) : (rc.getFv1() == 0.1f) ? "0.0" : String.valueOf(rc.getFv1());
            String sVot2 = (rc.getFv2() == 0f) ? mContext.getResources().getString(R.string.formazione_no_voto) : (rc.getFv2() == 0.1f) ? "0.0" : String.valueOf(rc.getFv2());

            // A null first name shows the free-slot placeholder.
            if (rc.getNome1()==null)
                holder.txtNome1.setText("(" + mContext.getResources().getString(R.string.formazione_free_slot) + ")");
            else
                holder.txtNome1.setText(rc.getNome1() + " (" + rc.getSquadra1() + ")");

            // The second name has three states: null hides it along with the side-1 substitution
            // layout, empty shows the placeholder, and anything else shows the name with its team.
            if (rc.getNome2()!= null) {
                if (rc.getNome2().equals(""))
                    holder.txtNome2.setText("(" + mContext.getResources().getString(R.string.formazione_free_slot) + ")");
                else
                    holder.txtNome2.setText(rc.getNome2() + " (" + rc.getSquadra2() + ")");

                holder.txtNome2.setVisibility(View.VISIBLE);
                holder.layoutCambio1.setVisibility(View.VISIBLE);
            }
            else {
                holder.txtNome2.setText(null);
                holder.txtNome2.setVisibility(View.GONE);
                holder.layoutCambio1.setVisibility(View.GONE);
            }

            holder.txtVoto1.setText(sVot1);
            holder.txtVoto2.setText(sVot2);

            // The toString text is overwritten for P, D, C and A; any other role keeps that text
            // and gets no background color.
            holder.txtRuolo1.setText(rc.getRuolo1().toString());
            holder.txtRuolo2.setText(rc.getRuolo2().toString());

            switch (rc.getRuolo1()) {
                case P:
                    holder.txtRuolo1.setText(mContext.getResources().getString(R.string.ruolo_p));
                    holder.txtRuolo1.setBackgroundResource(R.color.ruolo_p);
                    break;
                case D:
                    holder.txtRuolo1.setText(mContext.getResources().getString(R.string.ruolo_d));
                    holder.txtRuolo1.setBackgroundResource(R.color.ruolo_d);
                    break;
                case C:
                    holder.txtRuolo1.setText(mContext.getResources().getString(R.string.ruolo_c));
                    holder.txtRuolo1.setBackgroundResource(R.color.ruolo_c);
                    break;
                case A:
                    holder.txtRuolo1.setText(mContext.getResources().getString(R.string.ruolo_a));
                    holder.txtRuolo1.setBackgroundResource(R.color.ruolo_a);
                    break;
            }

            switch (rc.getRuolo2()) {
                case P:
                    holder.txtRuolo2.setText(mContext.getResources().getString(R.string.ruolo_p));
                    holder.txtRuolo2.setBackgroundResource(R.color.ruolo_p);
                    break;
                case D:
                    holder.txtRuolo2.setText(mContext.getResources().getString(R.string.ruolo_d));
                    holder.txtRuolo2.setBackgroundResource(R.color.ruolo_d);
                    break;
                case C:
                    holder.txtRuolo2.setText(mContext.getResources().getString(R.string.ruolo_c));
                    holder.txtRuolo2.setBackgroundResource(R.color.ruolo_c);
                    break;
                case A:
                    holder.txtRuolo2.setText(mContext.getResources().getString(R.string.ruolo_a));
                    holder.txtRuolo2.setBackgroundResource(R.color.ruolo_a);
                    break;
            }

            // Side 2 mirrors side 1: txtNome3 is always shown, and txtNome4 follows the same null,
            // empty or named rules.
            holder.txtNome3.setVisibility(View.VISIBLE);
            if (rc.getNome3()==null)
                holder.txtNome3.setText("(" + mContext.getResources().getString(R.string.formazione_free_slot) + ")");
            else
                holder.txtNome3.setText(rc.getNome3() + " (" + rc.getSquadra3() + ")");

            if (rc.getNome4()!= null) {
                if (rc.getNome4().equals(""))
                    holder.txtNome4.setText("(" + mContext.getResources().getString(R.string.formazione_free_slot) + ")");
                else
                    holder.txtNome4.setText(rc.getNome4() + " (" + rc.getSquadra4() + ")");

                holder.txtNome4.setVisibility(View.VISIBLE);
                holder.layoutCambio2.setVisibility(View.VISIBLE);
            }
            else {
                holder.txtNome4.setText(null);
                holder.txtNome4.setVisibility(View.GONE);
                holder.layoutCambio2.setVisibility(View.GONE);
            }

            // Slot 0 holds the E icon, or else the A icon, with E taking precedence. Counts of
            // each kind then fill the following slots in a fixed order until the ten slots run
            // out. Example: E true, Ag 1, R 1 and Gf 2 fill slots 0 to 3 with bonus_7, bonus_8,
            // bonus_3 and bonus_1.
            int imgCounter = 0;
            if (rc.getE1()) {
                imgCounter++;
                holder.imgBonusMalus1.get(0).setVisibility(View.VISIBLE);
                holder.imgBonusMalus1.get(0).setImageResource(R.drawable.bonus_7);
            } else if (rc.getA1()) {
                imgCounter++;
                holder.imgBonusMalus1.get(0).setVisibility(View.VISIBLE);
                holder.imgBonusMalus1.get(0).setImageResource(R.drawable.bonus_6);
            }
            for (i = 0; i < rc.getAg1() && imgCounter < holder.imgBonusMalus1.size(); i++, imgCounter++) {
                holder.imgBonusMalus1.get(imgCounter).setVisibility(View.VISIBLE);
                holder.imgBonusMalus1.get(imgCounter).setImageResource(R.drawable.bonus_8);
            }
            for (i = 0; i < rc.getRs1() && imgCounter < holder.imgBonusMalus1.size(); i++, imgCounter++) {
                holder.imgBonusMalus1.get(imgCounter).setVisibility(View.VISIBLE);
                holder.imgBonusMalus1.get(imgCounter).setImageResource(R.drawable.bonus_4);
            }
            for (i = 0; i < rc.getRp1() && imgCounter < holder.imgBonusMalus1.size(); i++, imgCounter++) {
                holder.imgBonusMalus1.get(imgCounter).setVisibility(View.VISIBLE);
                holder.imgBonusMalus1.get(imgCounter).setImageResource(R.drawable.bonus_5);
            }
            for (i = 0; i < rc.getAs1() && imgCounter < holder.imgBonusMalus1.size(); i++, imgCounter++) {
                holder.imgBonusMalus1.get(imgCounter).setVisibility(View.VISIBLE);
                holder.imgBonusMalus1.get(imgCounter).setImageResource(R.drawable.bonus_9);
            }
            for (i = 0; i < rc.getR1() && imgCounter < holder.imgBonusMalus1.size(); i++, imgCounter++) {
                holder.imgBonusMalus1.get(imgCounter).setVisibility(View.VISIBLE);
                holder.imgBonusMalus1.get(imgCounter).setImageResource(R.drawable.bonus_3);
            }
            // The R count is subtracted from Gf here, so when R is equal to or above Gf no bonus_1
            // icon is shown.
            for (i = 0; i < rc.getGf1() - rc.getR1() && imgCounter < holder.imgBonusMalus1.size(); i++, imgCounter++) {
                holder.imgBonusMalus1.get(imgCounter).setVisibility(View.VISIBLE);
                holder.imgBonusMalus1.get(imgCounter).setImageResource(R.drawable.bonus_1);
            }
            for (i = 0; i < rc.getGs1() && imgCounter < holder.imgBonusMalus1.size(); i++, imgCounter++) {
                holder.imgBonusMalus1.get(imgCounter).setVisibility(View.VISIBLE);
                holder.imgBonusMalus1.get(imgCounter).setImageResource(R.drawable.bonus_2);
            }

            // Side 2 has its own ten slots, so the counter restarts at 0 before filling them.
            imgCounter = 0;
            if (rc.getE2()) {
                imgCounter++;
                holder.imgBonusMalus2.get(0).setVisibility(View.VISIBLE);
                holder.imgBonusMalus2.get(0).setImageResource(R.drawable.bonus_7);
            } else if (rc.getA2()) {
                imgCounter++;
                holder.imgBonusMalus2.get(0).setVisibility(View.VISIBLE);
                holder.imgBonusMalus2.get(0).setImageResource(R.drawable.bonus_6);
            }
            for (i = 0; i < rc.getAg2() && imgCounter < holder.imgBonusMalus2.size(); i++, imgCounter++) {
                holder.imgBonusMalus2.get(imgCounter).setVisibility(View.VISIBLE);
                holder.imgBonusMalus2.get(imgCounter).setImageResource(R.drawable.bonus_8);
            }
            for (i = 0; i < rc.getRs2() && imgCounter < holder.imgBonusMalus2.size(); i++, imgCounter++) {
                holder.imgBonusMalus2.get(imgCounter).setVisibility(View.VISIBLE);
                holder.imgBonusMalus2.get(imgCounter).setImageResource(R.drawable.bonus_4);
            }
            for (i = 0; i < rc.getRp2() && imgCounter < holder.imgBonusMalus2.size(); i++, imgCounter++) {
                holder.imgBonusMalus2.get(imgCounter).setVisibility(View.VISIBLE);
                holder.imgBonusMalus2.get(imgCounter).setImageResource(R.drawable.bonus_5);
            }
            for (i = 0; i < rc.getAs2() && imgCounter < holder.imgBonusMalus2.size(); i++, imgCounter++) {
                holder.imgBonusMalus2.get(imgCounter).setVisibility(View.VISIBLE);
                holder.imgBonusMalus2.get(imgCounter).setImageResource(R.drawable.bonus_9);
            }
            for (i = 0; i < rc.getR2() && imgCounter < holder.imgBonusMalus2.size(); i++, imgCounter++) {
                holder.imgBonusMalus2.get(imgCounter).setVisibility(View.VISIBLE);
                holder.imgBonusMalus2.get(imgCounter).setImageResource(R.drawable.bonus_3);
            }
            for (i = 0; i < rc.getGf2() - rc.getR2() && imgCounter < holder.imgBonusMalus2.size(); i++, imgCounter++) {
                holder.imgBonusMalus2.get(imgCounter).setVisibility(View.VISIBLE);
                holder.imgBonusMalus2.get(imgCounter).setImageResource(R.drawable.bonus_1);
            }
            for (i = 0; i < rc.getGs2() && imgCounter < holder.imgBonusMalus2.size(); i++, imgCounter++) {
                holder.imgBonusMalus2.get(imgCounter).setVisibility(View.VISIBLE);
                holder.imgBonusMalus2.get(imgCounter).setImageResource(R.drawable.bonus_2);
            }
        }
    }


    /**
     * Unlike getView, header views are reused through the tag-stored holder.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.text_header, parent, false);
            holder.text = (TextView) convertView.findViewById(R.id.text1);
            // Size, gravity and padding are set only when the header is first inflated, since a
            // reused view already carries them.
            holder.text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            holder.text.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            holder.text.setPadding(0,CustomApplication.dpToPixel(2),0,CustomApplication.dpToPixel(2));
            holder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        long headerId = getHeaderId(position);

        // Group 0 still gets a header view, but its layout is GONE, so no header is visible over
        // the player rows.
        holder.layout.setVisibility((headerId == 0) ? View.GONE : View.VISIBLE);
        holder.text.setText(R.string.info_modifiers_title);

        return convertView;
    }

    /**
     * Positions 0 to 10 form group 0 and later positions form group 1; this split must stay in
     * step with the position >= 11 test in refreshItem.
     */
    @Override
    public long getHeaderId(int position) {
        if (position<=10)
            return 0;
        else
            return 1;
    }

    private static class HeaderViewHolder {
        public TextView text;
        public LinearLayout layout;
    }


}
