/*
 * Binds a list of AlboColumns rows to a sticky-header list: getView recycles row views through a
 * holder and refreshItem fills them from the row at that position. Every row reports header id 0,
 * so the whole list shares one header, inflated without any data bound to it.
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
import android.widget.TextView;

import com.telverio.matiasma.gui.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class AlboAdapter extends BaseAdapter implements StickyListHeadersAdapter  {
	private final Context mContext;
	/**
	 * Resource ids of the shirt images, indexed by a row's getMaglia value.
	 */
	private TypedArray maglie;
	/**
	 * Held by reference, not copied, so getCount and getView always read the caller's current
	 * list.
	 */
	private ArrayList<AlboColumns> list;
	private LayoutInflater mInflater;
	private SimpleDateFormat sdf;
	
	private static class ColumnsViewHolder {
        public ImageView imgLogo;
        public TextView txtData;
        public TextView txtNome;
        public TextView txtOwner;
        public int position;
    }

	public AlboAdapter(Context context, ArrayList<AlboColumns> cols) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		Resources resources = mContext.getResources();
		maglie = resources.obtainTypedArray(R.array.maglie);
		list = cols;
		// Month and four-digit year, used for the win date column.
		sdf = new SimpleDateFormat("MM/yyyy");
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
        // A new view is inflated and its child views cached in a holder only when none is offered
        // for reuse; a recycled view gets its holder back from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.albo_row, parent, false);
            holder = new ColumnsViewHolder();
            holder.imgLogo = (ImageView) convertView.findViewById(R.id.imgLogo);
            holder.txtData = (TextView) convertView.findViewById(R.id.txtData);
            holder.txtNome = (TextView) convertView.findViewById(R.id.txtNome);
            holder.txtOwner = (TextView) convertView.findViewById(R.id.txtOwner);
            holder.position = position;
            convertView.setTag(holder);
        } else {
            holder = (ColumnsViewHolder) convertView.getTag();
        }

        refreshItem(position, holder);
        
		return convertView;
	}

	private void refreshItem(int pos, ColumnsViewHolder holder) {		
		AlboColumns aCols = list.get(pos);
		int m = aCols.getMaglia();
		// Non-negative values pick an image from maglie; any negative value falls back to the
		// neutral shirt.
		if (m >= 0) {
			holder.imgLogo.setImageResource(maglie.getResourceId(m, -1));
		} else {
			holder.imgLogo.setImageResource(R.drawable.maglia_neutra);			
		}
		
		holder.imgLogo.setVisibility(View.VISIBLE);
		holder.txtNome.setText(aCols.getTeam());
		holder.txtData.setText(sdf.format(aCols.getWinDate()));
		holder.txtOwner.setText(aCols.getOwner());

        // Updated on each bind because a recycled holder may have been created for a different
        // row.
        holder.position = pos;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
        View newView = convertView;
        if (newView == null) {
            newView = mInflater.inflate(R.layout.albo_header, parent, false);
        }
		
		return newView;
	}

	@Override
	public long getHeaderId(int position) {
		return 0;
	}
}
