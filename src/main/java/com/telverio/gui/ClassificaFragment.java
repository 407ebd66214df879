/*
 * Shows the league standings in a sticky-header list. refreshData reads every Classifica row,
 * ordered by points, then goal difference, then Fp. For each row it looks up the team's shirt in
 * Squadra and fills the values list that the adapter made in onCreateView displays. onCreateView
 * has to run first, because refreshData does nothing while values is null. Tapping a row
 * highlights it briefly and opens FormazioneActivity with the team name under "team".
 */
package com.telverio.gui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.telverio.adapters.ClassificaAdapter;
import com.telverio.adapters.ClassificaColumns;
import com.telverio.database.Classifica;
import com.telverio.matiasma.gui.R;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ClassificaFragment extends BaseFragment {
	private ClassificaAdapter mAdapter;
	private ArrayList<ClassificaColumns> values;
	private StickyListHeadersListView stickyList;
	
	public ClassificaFragment() {
		super();
	}
	
	public ArrayList<ClassificaColumns> getValues() {
		return values;
	}

	@Override
	public int getLayout() {
		return R.layout.fragment_classifica;
	}
	
	@SuppressLint("Range") @Override
	public void refreshData() {
		// values is only created in onCreateView, so a refresh that comes before the view exists
		// is skipped.
		if (values!=null) {
			values.clear();
			// Float.MIN_VALUE is the smallest positive float, not the most negative one. With no
			// rows, both bounds keep these start values and are passed to the adapter unchanged.
			float min = Float.MAX_VALUE;
			float max = Float.MIN_VALUE;
			// If either table is empty, the cleared list stays empty, but the adapter is still
			// given the bounds and notified below.
			if ((db.getTableCount("Classifica")>0)&&(db.getTableCount("Squadra")>0)) {
				Cursor cursor = null;
				try {
					cursor = db.selectTable("Classifica", Classifica.COLUMNS, null, "Pt DESC, DR DESC, Fp DESC");
					// The first row is read without a move call, so the loop relies on selectTable
					// returning a cursor already on its first row.
					if(cursor.getCount()>0) {
						int posizione = 0;
						do {
							String squadra = cursor.getString(cursor.getColumnIndex("Squadra"));
							int points = cursor.getInt(cursor.getColumnIndex("Pt"));
							float fp = cursor.getFloat(cursor.getColumnIndex("Fp"));
							int matchs = cursor.getInt(cursor.getColumnIndex("G"));
							int victories = cursor.getInt(cursor.getColumnIndex("V"));
							int draws = cursor.getInt(cursor.getColumnIndex("N"));
							int loses = cursor.getInt(cursor.getColumnIndex("P"));
							int goalsScored = cursor.getInt(cursor.getColumnIndex("GF"));
							int goalsConceded = cursor.getInt(cursor.getColumnIndex("GS"));
							int diffReti = cursor.getInt(cursor.getColumnIndex("DR"));
							int averReti = cursor.getInt(cursor.getColumnIndex("BM"));
							// Stays -1 when no Squadra row matches the team name.
							int maglia = -1;
							Cursor teamCur = null;
							try {
								// Quotes in the team name are doubled for the SQL literal
								teamCur = db.selectTable("Squadra", new String[]{"Maglia"}, "Nome = '" + String.valueOf(squadra).replace("'", "''") + "'", null);
								if (teamCur.getCount()>0) {
									maglia = teamCur.getInt(teamCur.getColumnIndex("Maglia"));
								}
							} finally {
								db.closeCursor(teamCur);
							}
							// The pre-increment gives 1-based ranks in query order: the first row
							// gets 1, the second 2.
							values.add(new ClassificaColumns(squadra, points, fp, matchs, victories, draws, loses, goalsScored, goalsConceded, diffReti, averReti, ++posizione, maglia));
							if (fp<min)
								min = fp;
							if (fp>max)
								max = fp;
						} while(cursor.moveToNext());
					}
				} finally {
					db.closeCursor(cursor);
				}
			}
			
			mAdapter.setMinMaxFP(min, max);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		stickyList = (StickyListHeadersListView) view.findViewById(R.id.list);
		
		values = new ArrayList<ClassificaColumns>();
		mAdapter = new ClassificaAdapter(getActivity(), values);
		stickyList.setAreHeadersSticky(true);
		stickyList.setAdapter(mAdapter);
		
		stickyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, long id) {
				// The row is marked selected and redrawn in place through getView. Half a second
				// later a Handler clears the flag and redraws it again, so the highlight shows
				// while FormazioneActivity opens.
				final ClassificaColumns item = values.get(position);
				item.setSelected(true);
				mAdapter.getView(position, view, parent);
				
				Intent intent = new Intent(getActivity(), FormazioneActivity.class);
				Bundle bundle = new Bundle();
				// FormazioneActivity.onCreate reads this "team" extra and uses it to find the
				// team's Squadra row.
				bundle.putString("team", values.get(position).getSquadra());
				intent.putExtras(bundle);
				startActivity(intent);

				new Handler().postDelayed(new Runnable() { 
				    @Override 
				    public void run() { 
				       item.setSelected(false);
				       mAdapter.getView(position, view, parent);
				    } 
				}, 500); 
			}
			
		});
		
		return view;
	}
}
