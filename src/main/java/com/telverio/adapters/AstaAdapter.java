/*
 * Adds sticky section headers to MercatoAdapter's rows, reusing its inflater, context and list.
 * getHeaderId splits rows by isToExpire into id 0 for expiring ones and 1 for the rest, and
 * getHeaderView turns that id into an upper-cased title with its own background color.
 */
package com.telverio.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telverio.connector.OnAstaSend;
import com.telverio.database.DatabaseHelper;
import com.telverio.matiasma.gui.R;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class AstaAdapter extends MercatoAdapter implements StickyListHeadersAdapter {
	private static class HeaderViewHolder {
        public TextView text;
	}

    public AstaAdapter(Context context, ArrayList<MercatoColumns> list, OnAstaSend listener, DatabaseHelper db, String user) {
        super(context, list, listener, db, user);
    }

    @Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        View newView = convertView;
        // Header views are inflated once, with their text view cached in the tag for reuse.
        if (newView == null) {
            holder = new HeaderViewHolder();
            newView = mInflater.inflate(R.layout.text_header, parent, false);
            holder.text = (TextView) newView.findViewById(R.id.text1);
            newView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) newView.getTag();
        }
		long headerId = this.getHeaderId(position);
        // Id 0 marks expiring rows; any other id gets the latest-offers title and the normal
        // color.
        if ((int)headerId == 0) {
        	holder.text.setText(mContext.getResources().getString(R.string.mercato_in_scadenza).toUpperCase());
            holder.text.setBackgroundResource(R.color.asta_scadenza);
        } else {
        	holder.text.setText(mContext.getResources().getString(R.string.mercato_ultime_offerte).toUpperCase());
            holder.text.setBackgroundResource(R.color.asta_normal);
        }
		
		return newView;
	}

	@Override
	public long getHeaderId(int position) {
		if (list.get(position).isToExpire()) {
            return 0;
        } else {
            return 1;
        }
	}
}
