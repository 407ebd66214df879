/*
 * Feeds ClassificaColumns rows to a list through the StickyListHeadersAdapter contract: getView
 * inflates classifica_row views, and refreshItem fills them, under a single classifica_header. A
 * ColumnsViewHolder is created only for a newly inflated view and is kept as its tag. refreshItem
 * then rewrites every field on each bind, so nothing carries over from the row a recycled view
 * showed before. The FP column is coloured from the range passed to setMinMaxFP. That range is
 * read at bind time, so it only affects rows drawn after the call.
 */
package com.telverio.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telverio.business.Utils;
import com.telverio.matiasma.gui.R;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ClassificaAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    /**
     * Caches the row's child views once at inflation so a recycled row skips every findViewById
     * lookup.
     */
    private static class ColumnsViewHolder {
        public TextView txtPosition;
        public ImageView imgLogo;
        public TextView txtNome;
        public TextView txtG;
        public TextView txtV;
        public TextView txtN;
        public TextView txtP;
        public TextView txtGF;
        public TextView txtGS;
        public TextView txtFP;
        public TextView txtDR;
        public TextView txtPT;
        public TextView txtBM;
        public LinearLayout rowLayout;
        public int position;
    }

    private ArrayList<ClassificaColumns> list;
    private final Context mContext;
    private LayoutInflater mInflater;
    /**
     * Typed array from R.array.maglie, indexed by getMaglia() to pick each row's logo image.
     */
    private TypedArray maglie;
    /**
     * Range for FP highlighting; both start at 0, so no row is highlighted until setMinMaxFP
     * supplies two different values.
     */
    private float minFP, maxFP;

    public ClassificaAdapter(Context context, ArrayList<ClassificaColumns> list) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        maglie = mContext.getResources().obtainTypedArray(R.array.maglie);
        this.list = list;
        minFP = 0F;
        maxFP = 0F;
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
        // The id is just the position, so an id does not follow its item when the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ColumnsViewHolder holder;

        // Only a brand-new row is inflated and wired to a holder; a recycled convertView already
        // carries its holder in its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.classifica_row, parent, false);
            holder = new ColumnsViewHolder();

            holder.txtPosition = convertView.findViewById(R.id.txtPosition);
            holder.imgLogo = convertView.findViewById(R.id.imgLogo);
            holder.txtNome = convertView.findViewById(R.id.txtNome);
            holder.txtG = convertView.findViewById(R.id.txtG);
            holder.txtV = convertView.findViewById(R.id.txtV);
            holder.txtN = convertView.findViewById(R.id.txtN);
            holder.txtP = convertView.findViewById(R.id.txtP);
            holder.txtGF = convertView.findViewById(R.id.txtGF);
            holder.txtGS = convertView.findViewById(R.id.txtGS);
            holder.txtFP = convertView.findViewById(R.id.txtFP);
            holder.txtDR = convertView.findViewById(R.id.txtDR);
            holder.txtPT = convertView.findViewById(R.id.txtPT);
            holder.txtBM = convertView.findViewById(R.id.txtBM);
            holder.rowLayout = convertView.findViewById(R.id.layout);
            holder.position = position;
            convertView.setTag(holder);
        } else {
            holder = (ColumnsViewHolder) convertView.getTag();
        }

        refreshItem(position, holder);

        return convertView;
    }

    private void refreshItem(int position, ColumnsViewHolder holder) {

        ClassificaColumns columns = list.get(position);

        holder.txtPosition.setText(String.valueOf(columns.getPosition()));
        // A negative maglia index hides the logo with INVISIBLE, which keeps its space in the
        // layout; getResourceId falls back to -1 when the index has no resource.
        if (columns.getMaglia() >= 0) {
            holder.imgLogo.setImageResource(maglie.getResourceId(columns.getMaglia(), -1));
            holder.imgLogo.setVisibility(View.VISIBLE);
        } else {
            holder.imgLogo.setVisibility(View.INVISIBLE);
        }
        holder.txtNome.setText(columns.getSquadra());
        holder.txtG.setText(String.valueOf(columns.getG()));
        holder.txtV.setText(String.valueOf(columns.getV()));
        holder.txtN.setText(String.valueOf(columns.getN()));
        holder.txtP.setText(String.valueOf(columns.getP()));
        holder.txtGF.setText(String.valueOf(columns.getgF()));
        holder.txtGS.setText(String.valueOf(columns.getgS()));
        holder.txtFP.setText(String.valueOf(columns.getFp()));
        holder.txtDR.setText(String.valueOf(columns.getdR()));
        holder.txtPT.setText(String.valueOf(columns.getPt()));

        // BM badge: 0 removes it (GONE), -2 shows "-2" on the min background, and 3 shows "+3" on
        // the max background. The plus is added by hand because String.valueOf gives no sign to
        // positives.
        if (columns.getBM() != 0) {

            holder.txtBM.setVisibility(View.VISIBLE);

            if (columns.getBM() < 0) {
                holder.txtBM.setText(String.valueOf(columns.getBM()));
                holder.txtBM.setBackground(Utils.getDrawable(mContext, R.drawable.classifica_min_pt_rounded_corner));
            } else {
                holder.txtBM.setText("+" + columns.getBM());
                holder.txtBM.setBackground(Utils.getDrawable(mContext, R.drawable.classifica_max_pt_rounded_corner));
            }

        } else {
            holder.txtBM.setVisibility(View.GONE);
        }

        int fpColor = Utils.getColor(mContext, R.color.classifica_text);

        // Highlights only when a range exists. With min 60.5 and max 78, a row whose FP is exactly
        // 60.5 gets the min colour and one at 78 the max colour; all others keep classifica_text.
        // Equal bounds, such as the initial 0 and 0, skip highlighting. The match is exact float
        // equality, so every tied row is coloured.
        if (minFP != maxFP && maxFP != Float.MIN_VALUE) {
            if (columns.getFp() == minFP)
                fpColor = Utils.getColor(mContext, R.color.classifica_min_pt);
            else if (columns.getFp() == maxFP)
                fpColor = Utils.getColor(mContext, R.color.classifica_max_pt);
        }

        holder.txtFP.setTextColor(fpColor);

        // Background resource 0 clears the selection drawable that a previously bound selected row
        // may have left on this view.
        holder.rowLayout.setBackgroundResource(columns.isSelected() ? R.drawable.classifica_selection_effect : 0);
        holder.position = position;
    }

    @Override
    public long getHeaderId(int position) {
        // Every row returns the same id, so the whole table sits under one header.
        return 0;
    }

    @Override
    public View getHeaderView(int section, View convertView, ViewGroup parent) {

        // The header has no per-section content, so a recycled header view is returned unchanged.
        if (convertView == null)
            convertView = mInflater.inflate(R.layout.classifica_header, parent, false);

        return convertView;
    }

    /**
     * Only stores the range read by refreshItem; it triggers no redraw, so rows already on screen
     * keep their colours until bound again.
     */
    public void setMinMaxFP(float min, float max) {
        minFP = min;
        maxFP = max;
    }

}
