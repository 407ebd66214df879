/*
 * Binds CalendarioColumns rows to a sticky-header list grouped by giornata id. refreshItem chooses
 * the row layout from its CalendarioState, showing both teams, shirts and a colored status label,
 * or for BREAK a single team with a rest label, and gives selected rows a pressed background.
 * getHeaderView titles each group with its id and a date range, computed with two Calendar objects
 * the adapter reuses, so headers must be built on one thread at a time.
 */
package com.telverio.adapters;

import android.content.Context;
import android.content.res.Resources;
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
import java.util.Calendar;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class CalendarioAdapter extends BaseAdapter implements StickyListHeadersAdapter  {
	private final Context mContext;
	/**
	 * Shirt image resource ids; rows index it with their home and away shirt values, where -1 or
	 * less means no shirt.
	 */
	private TypedArray maglie;
	private ArrayList<CalendarioColumns> list;
	private LayoutInflater mInflater;
	/**
	 * Weekday, day and short month; sdf2 drops the month for the start of a range inside one
	 * month.
	 */
	private java.text.SimpleDateFormat sdf;
	private java.text.SimpleDateFormat sdf2;
	/**
	 * Reused by getHeaderView for every header instead of allocating new calendars.
	 */
	Calendar calInizio;
	Calendar calFine;
	
	private static class ColumnsViewHolder {
        public ImageView imgMaglia1;
        public ImageView imgMaglia2;
        public LinearLayout rowLayout;
        public TextView txtData;
        public TextView txtRisultato;
        public TextView txtSquadra1;
        public TextView txtSquadra2;
        public TextView txtStato;
        public int position;
    }
	
	private static class HeaderViewHolder {
        public TextView data;
        public TextView giornata;
	}

	public CalendarioAdapter(Context context, ArrayList<CalendarioColumns> cols) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		Resources resources = mContext.getResources();
		maglie = resources.obtainTypedArray(R.array.maglie);
		sdf = new java.text.SimpleDateFormat("EEE dd MMM");
		sdf2 = new java.text.SimpleDateFormat("EEE dd");
		calInizio = Calendar.getInstance();
		calFine = Calendar.getInstance();
		list = cols;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ColumnsViewHolder holder;
        // Inflates and caches the child views only when no recycled view is given; otherwise the
        // holder comes from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.calendario_row, parent, false);
            holder = new ColumnsViewHolder();
            holder.txtSquadra1 = (TextView) convertView.findViewById(R.id.txtSquadra1);
            holder.txtSquadra2 = (TextView) convertView.findViewById(R.id.txtSquadra2);
            holder.imgMaglia1 = (ImageView) convertView.findViewById(R.id.imgMaglia1);
            holder.imgMaglia2 = (ImageView) convertView.findViewById(R.id.imgMaglia2);
            holder.txtData = (TextView) convertView.findViewById(R.id.txtData);
            holder.txtRisultato = (TextView) convertView.findViewById(R.id.txtRisultato);
            holder.txtStato = (TextView) convertView.findViewById(R.id.txtStato);
            holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.rowLayout);
            holder.position = position;
            convertView.setTag(holder);
        } else {
            holder = (ColumnsViewHolder) convertView.getTag();
        }

        refreshItem(position, holder);

		return convertView;
	}
	
	private void refreshItem(int pos, ColumnsViewHolder holder) {
		CalendarioColumns cCols = list.get(pos);

		// A null result is shown as a dash.
		holder.txtRisultato.setText(cCols.getRisultato() == null ? "-" : cCols.getRisultato());

        // A BREAK row uses only the first team slot: the home team if set, otherwise the away
        // team, with that team's shirt shown only for an index above -1. Both shirts are hidden
        // first so a recycled row never keeps an old image.
        if (cCols.getState() == CalendarioState.BREAK) {
            holder.txtSquadra2.setVisibility(View.INVISIBLE);
            holder.imgMaglia1.setVisibility(View.INVISIBLE);
            holder.imgMaglia2.setVisibility(View.INVISIBLE);
            if (cCols.getCasa() != null) {
                holder.txtSquadra1.setText(cCols.getCasa());
                if (cCols.getMagliaCasa() > -1) {
                    holder.imgMaglia1.setImageResource(maglie.getResourceId(cCols.getMagliaCasa(), -1));
                    holder.imgMaglia1.setVisibility(View.VISIBLE);
                }
            } else {
                if (cCols.getTrasferta() != null) {
                    holder.txtSquadra1.setText(cCols.getTrasferta());
                    if (cCols.getMagliaTrasferta() > -1) {
                        holder.imgMaglia1.setImageResource(maglie.getResourceId(cCols.getMagliaTrasferta(), -1));
                        holder.imgMaglia1.setVisibility(View.VISIBLE);
                    }
                }
            }
            holder.txtStato.setTextColor(Utils.getColor(this.mContext, R.color.calendario_state_riposo));
            holder.txtStato.setText(this.mContext.getResources().getString(R.string.calendario_state_riposo).toUpperCase());
            holder.txtStato.setVisibility(View.VISIBLE);
        } else {
            // The second team is made visible again because a recycled view may have come from a
            // BREAK row.
            holder.txtSquadra2.setVisibility(View.VISIBLE);
            holder.txtSquadra1.setText(cCols.getCasa());
            holder.txtSquadra2.setText(cCols.getTrasferta());

            // OVER and STARTED get their own colored labels; any other state hides the label while
            // it keeps its space, as INVISIBLE does.
            switch (cCols.getState()) {
                case OVER:
                    holder.txtStato.setTextColor(Utils.getColor(this.mContext, R.color.calendario_state_fin));
                    holder.txtStato.setText(this.mContext.getResources().getString(R.string.calendario_state_fin).toUpperCase());
                    holder.txtStato.setVisibility(View.VISIBLE);
                    break;
                case STARTED:
                    holder.txtStato.setTextColor(Utils.getColor(this.mContext, R.color.calendario_state_corso));
                    holder.txtStato.setText(this.mContext.getResources().getString(R.string.calendario_state_corso).toUpperCase());
                    holder.txtStato.setVisibility(View.VISIBLE);
                    break;
                default:
                    holder.txtStato.setVisibility(View.INVISIBLE);
            }

            // Each shirt is shown for indices from 0 up and hidden, still taking space, for -1 or
            // less.
            if(cCols.getMagliaCasa() > -1) {
                holder.imgMaglia1.setImageResource(maglie.getResourceId(cCols.getMagliaCasa(), -1));
                holder.imgMaglia1.setVisibility(View.VISIBLE);
            }else{
                holder.imgMaglia1.setVisibility(View.INVISIBLE);
            }

            if(cCols.getMagliaTrasferta() > -1){
                holder.imgMaglia2.setImageResource(maglie.getResourceId(cCols.getMagliaTrasferta(), -1));
                holder.imgMaglia2.setVisibility(View.VISIBLE);
            }else{
                holder.imgMaglia2.setVisibility(View.INVISIBLE);
            }
        }
		
		// Set on every bind so a recycled view never keeps another row's highlight.
		holder.rowLayout.setBackgroundColor(Utils.getColor(this.mContext, (cCols.isSelected() ? R.color.header_pressed : R.color.header_normal)));

        holder.position = pos;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        View newView = convertView;
		if (newView == null) {
            holder = new HeaderViewHolder();
            newView = mInflater.inflate(R.layout.calendario_header, parent, false);
            holder.giornata = (TextView) newView.findViewById(R.id.txtGiornata);
            holder.data = (TextView) newView.findViewById(R.id.txtData);
            newView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) newView.getTag();
        }

        // The range comes from the row at this position, not from the whole group.
        java.util.Date inizio = list.get(position).getInizio();
        java.util.Date fine = list.get(position).getFine();
        long headerId = getHeaderId(position);

        // The header id is printed after the upper-cased label, so id 7 gives the label followed
        // by " 7".
        holder.giornata.setText(mContext.getResources().getString(R.string.calendario_header_giornata).toUpperCase() + " " + headerId);

        calInizio.setTime(inizio);
        calFine.setTime(fine);

        // Both checks also compare years, so the same day or month in different years counts as
        // different.
        boolean sameDay = (calInizio.get(Calendar.DAY_OF_YEAR) == calFine.get(Calendar.DAY_OF_YEAR)) && (calInizio.get(Calendar.YEAR) == calFine.get(Calendar.YEAR));
        boolean sameMonth = (calInizio.get(Calendar.MONTH) == calFine.get(Calendar.MONTH)) && (calInizio.get(Calendar.YEAR) == calFine.get(Calendar.YEAR));

        // Same day gives one date; same month gives the start as weekday and day only, then " / "
        // and the full end date; otherwise both dates are written in full.
        if (sameDay) {
            holder.data.setText(sdf.format(inizio).toUpperCase());
        } else if (sameMonth) {
            holder.data.setText(sdf2.format(inizio).toUpperCase() + " / " + sdf.format(fine).toUpperCase());
        } else {
            holder.data.setText(sdf.format(inizio).toUpperCase() + " / " + sdf.format(fine).toUpperCase());
        }
		
		return newView;
	}

	@Override
	public long getHeaderId(int position) {
		// The giornata id is both the grouping key and the number shown in the header.
		return list.get(position).getGiornataId();
	}
}
