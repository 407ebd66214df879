/*
 * Shows and edits one team's lineup. refreshData finds the team in Squadra by owner: the
 * customUser argument when present, otherwise the signed-in user. It then reads the owner's credit
 * from User and the team's players from Giocatore, appends a coach row and reorders the list
 * through Utils.ordinaGiocatori for the formation. For the user's own team, tapping two rows can
 * swap them, setModulo reorders for a new formation, and send passes the lineup to ClientTask
 * while a progress dialog shows until onReceiveData. values is created in onCreateView and shared
 * with the adapter, so refreshData only takes effect after that.
 */
package com.telverio.gui;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.telverio.CustomApplication;
import com.telverio.adapters.FormazioneAdapter;
import com.telverio.adapters.FormazioneColumns;
import com.telverio.adapters.Ruolo;
import com.telverio.business.Utils;
import com.telverio.connector.ClientTask;
import com.telverio.database.Giocatore;
import com.telverio.database.Squadra;
import com.telverio.matiasma.gui.R;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class FormazioneFragment extends BaseFragment {
	private ArrayList<FormazioneColumns> values;
	private StickyListHeadersListView stickyList;
	private FormazioneAdapter mAdapter;
	/**
	 * Index of the row picked by a first tap and waiting for a second tap, or -1 when none is
	 * picked.
	 */
	private int previousItem;
	private String modulo;
	private String allenatore;
	private String nome;
	private int maglia;
	private String crediti;
	
	public FormazioneFragment() {
		super();
	}

	public ArrayList<FormazioneColumns> getValues() {
		return values;
	}
	
	public String getModulo() {
		return modulo;
	}
	
	public void setModulo(String modulo) {
		// Only the user's own team can be reordered; a lineup opened for another owner stays as
		// loaded. The list is reordered with the new formation before the field is updated.
		if(!isCustomUser()) {
			ordinaGiocatori(values, modulo, allenatore, maglia);
			this.modulo = modulo;
			mAdapter.notifyDataSetChanged();
		}
	}
	
	public String getAllenatore() {
		return allenatore;
	}
	
	public String getNome() {
		return nome;
	}

	public int getMaglia() {
		return maglia;
	}
	
	@Override
	public int getLayout() {
		return R.layout.fragment_formazione;
	}

	@SuppressLint("Range")
	@Override
	public void refreshData() {
		if (values!=null) {
			values.clear();
			previousItem = -1;
			if ((db.getTableCount("Squadra")>0)&&(db.getTableCount("Giocatore")>0)) {
				@SuppressLint("Range") Cursor cursorSquadra = null;
				Integer squadraId = null;
				// No coach of an earlier refresh is kept when the team row is gone
				allenatore = null;
				try {
					// Quotes in the names are doubled for the SQL literals
					cursorSquadra = db.selectTable("Squadra", Squadra.COLUMNS, "Owner = '"+String.valueOf(isCustomUser() ? getCustomUser() : user).replace("'", "''")+"'", null);
					if(cursorSquadra.getCount()>0) {
						squadraId = cursorSquadra.getInt(cursorSquadra.getColumnIndex("_id"));
						modulo = cursorSquadra.getString(cursorSquadra.getColumnIndex("Modulo"));
						allenatore = cursorSquadra.getString(cursorSquadra.getColumnIndex("Owner"));
						// Capitalises the owner's name: "rOSSI" becomes "Rossi". An empty owner
						// string would throw on charAt(0).
						allenatore = Character.toUpperCase(allenatore.charAt(0)) + allenatore.toLowerCase().substring(1);
						nome = cursorSquadra.getString(cursorSquadra.getColumnIndex("Nome"));
						maglia = cursorSquadra.getInt(cursorSquadra.getColumnIndex("Maglia"));
					}
				} finally {
					db.closeCursor(cursorSquadra);
				}
				
				@SuppressLint("Range") Cursor cursorUser = null;
				if (allenatore != null) {
					try {
						// The User lookup uses the lowercased coach name. When no row matches,
						// crediti keeps whatever value an earlier refresh set.
						cursorUser = db.selectTable("User", new String[]{"Credito"}, "Nome = '"+allenatore.toLowerCase().replace("'", "''")+"'", null);
						if(cursorUser.getCount()>0) {
							crediti = cursorUser.getString(cursorUser.getColumnIndex("Credito"));
						}
					} finally {
						db.closeCursor(cursorUser);
					}
				}
				
				if (squadraId!=null) {
					@SuppressLint("Range") Cursor cursorGiocatore = null;
					try {
						// Players come in _id order; the formation ordering is applied only after
						// the coach row has been added.
						cursorGiocatore = db.selectTable("Giocatore", Giocatore.COLUMNS, "Parent_ID = "+squadraId+" AND Parent_Type = 'Squadra'", "_id");
						if(cursorGiocatore.getCount()>0) {
							do {
								String nome = cursorGiocatore.getString(cursorGiocatore.getColumnIndex("Nome"));
								String squadra = cursorGiocatore.getString(cursorGiocatore.getColumnIndex("Squadra"));
								String ruolo = cursorGiocatore.getString(cursorGiocatore.getColumnIndex("Ruolo"));
								float vot = cursorGiocatore.getFloat(cursorGiocatore.getColumnIndex("V"));
								float fVot = cursorGiocatore.getFloat(cursorGiocatore.getColumnIndex("FV"));
								int gf = cursorGiocatore.getInt(cursorGiocatore.getColumnIndex("GF"));
								int gs = cursorGiocatore.getInt(cursorGiocatore.getColumnIndex("GS"));
								int ag = cursorGiocatore.getInt(cursorGiocatore.getColumnIndex("AG"));
								boolean amm = cursorGiocatore.getInt(cursorGiocatore.getColumnIndex("A"))!=0;
								boolean esp = cursorGiocatore.getInt(cursorGiocatore.getColumnIndex("E"))!=0;
								int rs = cursorGiocatore.getInt(cursorGiocatore.getColumnIndex("R"));
								int ps = cursorGiocatore.getInt(cursorGiocatore.getColumnIndex("RP"));
								int pt = cursorGiocatore.getInt(cursorGiocatore.getColumnIndex("RS"));
								int as = cursorGiocatore.getInt(cursorGiocatore.getColumnIndex("ASS"));
								String note = cursorGiocatore.getString(cursorGiocatore.getColumnIndex("Note"));
								String pTit = cursorGiocatore.getString(cursorGiocatore.getColumnIndex("PercTito"));
								// Ruolo.valueOf throws IllegalArgumentException if the stored role
								// text matches no enum constant.
								values.add(new FormazioneColumns(nome, squadra, Ruolo.valueOf(ruolo), vot, fVot, gf, gs, ag, amm, esp, rs, ps, pt, as, note, pTit, maglia));
							} while(cursorGiocatore.moveToNext());
							// The coach row is appended only when the team has at least one
							// player, so an empty roster leaves the list empty.
							values.add(new FormazioneColumns(allenatore, modulo, maglia, crediti));
							ordinaGiocatori(values, modulo, allenatore, maglia);
						}
					} finally {
						db.closeCursor(cursorGiocatore);
					}
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		stickyList = (StickyListHeadersListView) view.findViewById(R.id.list);
		
		values = new ArrayList<FormazioneColumns>();
		mAdapter = new FormazioneAdapter(getActivity(), values);
		stickyList.setAreHeadersSticky(true);
		stickyList.setAdapter(mAdapter);
		
		previousItem = -1;
		
		if (!isCustomUser()) {
			stickyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// A first tap on rows 0 to 24 selects that row. A second tap on a different
					// row in that range swaps the two when their roles match, or when both indices
					// are above 10 whatever their roles. For example, rows 3 and 15 with different
					// roles stay put, while rows 12 and 20 swap. Any second tap within 0 to 24
					// clears the selection, and taps beyond 24 neither select nor clear.
					if (previousItem>-1) {
						if ((previousItem!=position)&&(position<=24)) {
							boolean swap = false;
							if(values.get(previousItem).getRuolo().equals(values.get(position).getRuolo()))
								swap = true;
							else {
								if ((previousItem>10)&&(position>10))
									swap = true;
							}
							if(swap) {
								// The target is cloned first because copyTo overwrites it; the
								// clone is then copied back onto the first row.
								FormazioneColumns temp = values.get(position).clone();
								values.get(previousItem).copyTo(values.get(position));
								temp.copyTo(values.get(previousItem));
							}
						}
						if (position<=24) {
							values.get(previousItem).setSelected(false);
							mAdapter.notifyDataSetChanged();
							previousItem = -1;
						}
					} else {
						if (position<=24) {
							previousItem = position;
							values.get(position).setSelected(true);
							// Only the tapped row is redrawn in its selected state, not the whole
							// list.
							mAdapter.getView(position, view, parent);
						}
					}
				}
			});
		}
		
		return view;
	}
	
	private void ordinaGiocatori(ArrayList<FormazioneColumns> formazione, String modulo, String allenatore, int maglia) {
		Utils.ordinaGiocatori(formazione, modulo);
		// After sorting, the last slot is overwritten with a freshly built coach row that uses the
		// current crediti. An empty list is left untouched.
		if (formazione.size()>0)
			formazione.set(formazione.size()-1, new FormazioneColumns(allenatore, modulo, maglia, crediti));
	}
	
	public void send() {
		if (!isCustomUser()) {
			// This fragment is given to ClientTask, which later calls back onReceiveData, where
			// the progress dialog shown below is closed.
			ClientTask clientTask = new ClientTask(server, CustomApplication.SOCKET_REQUEST_TIMEOUT, this, getActivity(), db);
			clientTask.sendAndReceiveData(user, password, getNome(), -1, getModulo(), this.getValues(), null, null);
			clientTask.execute();
			showProgressDialog(getString(R.string.formazione_invio));
		}
	}

	@Override
	public void onReceiveData(Object response) {
		// The progress dialog from send is closed before the base class handles the response.
		closeProgressDialog();
		super.onReceiveData(response);
	}
}
