/*
 * Lists the rows of the Albo table newest first in a sticky-header list, pairing each row with the
 * shirt value of its matching team. onCreateView builds the list, the adapter, the values list and
 * the date format, and it must run before refreshData, which does nothing while values is null.
 * refreshData refills values in place and then notifies mAdapter.
 */
package com.telverio.gui;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telverio.adapters.AlboAdapter;
import com.telverio.adapters.AlboColumns;
import com.telverio.database.Albo;
import com.telverio.database.Squadra;
import com.telverio.matiasma.gui.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class AlboFragment extends BaseFragment
{
	private TextView empty;
	private View header;
	private AlboAdapter mAdapter;
	private StickyListHeadersListView stickyList;
	private ArrayList<AlboColumns> values;
	private SimpleDateFormat format;

	public ArrayList<AlboColumns> getValues() {
		return values;
	}

	@Override
	public void refreshData() 
	{
		if(values != null)
		{
			values.clear();
			// Counting first skips the query on an empty table, but the empty text and header
			// updates below still run.
			long count = db.getTableCount("Albo");
			if(count > 0)
			{
				Cursor cursor = null;
				try
				{				
					cursor = db.selectTable("Albo", Albo.COLUMNS, null, "Data DESC");
					if(cursor.getCount() > 0)
					{
						do
						{
							String dataAsta = cursor.getString(cursor.getColumnIndex("Data"));
							Date data;
							try {
								// A date that is not in yyyy-MM-dd form becomes the epoch instead
								// of ending the loop.
								data = format.parse(dataAsta);
							} catch (ParseException e) {
								data = new Date(0);
							}
							String proprietario = cursor.getString(cursor.getColumnIndex("Owner"));
							String squadra = cursor.getString(cursor.getColumnIndex("Squadra"));
							Cursor camp = null;
							// maglia stays -1 when no team row matches both the name and the
							// owner.
							int maglia = -1;
							try
							{
								// Single quotes are doubled so the value stays inside the SQL
								// string literal; a team named It's is sent as It''s.
								camp = db.selectTable(Squadra.TABLE_NAME, new String[]{Squadra.MAGLIA}, 
										Squadra.NOME + " = '" + squadra.replace("'", "''") + "' AND " + Squadra.OWNER + " = '" +
										proprietario.replace("'", "''") + "'", null);
								// Only the first matching team row is read.
								if(camp.getCount() > 0)
									maglia = camp.getInt(camp.getColumnIndex(Squadra.MAGLIA));
							}
							finally
							{
								db.closeCursor(camp);
							}
							// Capitalizes the owner, so "aLFA" becomes "Alfa"; an empty owner
							// string throws StringIndexOutOfBoundsException here.
							proprietario = Character.toUpperCase(proprietario.charAt(0)) + proprietario.toLowerCase().substring(1);
							values.add(new AlboColumns(data, proprietario, squadra, maglia));						
						}while(cursor.moveToNext());
					}
				}
				finally
				{
					db.closeCursor(cursor);
				}
			}
			// Passing null clears the empty message once rows exist, and the header is hidden
			// while the list has nothing to show.
			empty.setText(values.size() == 0 ? getString(R.string.albo_empty) : null);
			header.setVisibility(values.size() == 0 ? View.GONE : View.VISIBLE);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = super.onCreateView(inflater, container, savedInstanceState);
		format = new SimpleDateFormat("yyyy-MM-dd");
		stickyList = (StickyListHeadersListView) view.findViewById(R.id.list);
		// refreshData clears and refills this same list, then notifies mAdapter, which was built
		// with it.
		values = new ArrayList<AlboColumns>();
		mAdapter = new AlboAdapter(getActivity(), values);
		stickyList.setAreHeadersSticky(true);
		empty = (TextView) view.findViewById(R.id.empty);
		header = view.findViewById(R.id.header);
		stickyList.setEmptyView(empty);
		stickyList.setAdapter(mAdapter);

		return view;
	}

	@Override
	public int getLayout() {
		return R.layout.fragment_albo;
	}
}
