/*
 * Shows one list row per MessageColumns entry. getView inflates message_row and stores a view
 * holder, or reuses a recycled view's holder, then calls refreshItem. refreshItem fills title,
 * text and upper-cased date. It sets colour and bold type from the read flag and an icon from the
 * message's icon type.
 */
package com.telverio.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telverio.business.Utils;
import com.telverio.matiasma.gui.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class MessageAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private SimpleDateFormat sdf;
	private ArrayList<MessageColumns> list; 
	
	private final Context mContext;

	public MessageAdapter(Context context, ArrayList<MessageColumns> list) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// Formats day, short month name and 24-hour time in the default locale.
		sdf = new SimpleDateFormat("dd MMM HH:mm");
		this.list = list;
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
		
		final ColumnsViewHolder holder;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.message_row, parent, false);
			holder = new ColumnsViewHolder();
			holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
			holder.txtText = (TextView) convertView.findViewById(R.id.txtText);
			holder.txtData = (TextView) convertView.findViewById(R.id.txtData);
			holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
			
			// Only a starting value; refreshItem sets it on every bind.
			holder.position = position;
			
			convertView.setTag(holder);
		} else
			holder = (ColumnsViewHolder) convertView.getTag();

		refreshItem(position,holder);
		
		return convertView;
	}
	
	private void refreshItem(int position, ColumnsViewHolder holder){
		MessageColumns item = list.get(position);
		
		holder.txtTitle.setText(item.getTitle());
		holder.txtText.setText(item.getText());
		holder.txtData.setText(sdf.format(item.getData()).toUpperCase());
		
		// Read messages get the read colour and normal type; unread ones get the unread colour and
		// bold. Each bind sets both, so a recycled row never keeps the previous style.
		int color = Utils.getColor(mContext, item.isReaded() ? R.color.message_readed : R.color.message_unreaded);
		int style = item.isReaded() ? Typeface.NORMAL : Typeface.BOLD;
		holder.txtTitle.setTextColor(color);
		holder.txtText.setTextColor(color);
		holder.txtTitle.setTypeface(null, style);
		holder.txtText.setTypeface(null, style);
		holder.txtData.setTypeface(null, style);
		
		// Chooses the icon by type; the default case sets no image, so the view keeps whatever it
		// showed before.
		switch (item.getIcon()) {
		case Error:
			holder.imgIcon.setImageResource(R.drawable.msg_ko);
			break;
		case Warning:
			holder.imgIcon.setImageResource(R.drawable.msg_warning);
			break;
		case Info:
			holder.imgIcon.setImageResource(R.drawable.msg_ok);
			break;
		case Question:
			holder.imgIcon.setImageResource(R.drawable.msg_help);
			break;
		default:
			break;
		}

		holder.position = position;
	}
	
	private static class ColumnsViewHolder {
		public TextView txtTitle;
		public TextView txtText;
		public TextView txtData;
		public ImageView imgIcon;
		public int position;
	}

}
