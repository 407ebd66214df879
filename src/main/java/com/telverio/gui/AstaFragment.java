/*
 * Shows open auctions from the Asta table joined with player data, orders them so that entries
 * near their deadline come first, and sends new bids to the server. The market counts as closed
 * when the player table is empty, and as suspended when any Asta row has an empty player name.
 * onCreateView sets up the list, footer, adapter and date format before refreshData can run.
 * refreshData then rebuilds values in place, passes the closed or suspended state to the adapter,
 * and updates the credit and free-slot footer. A bid arrives through onReceiveAsta and goes out on
 * a ClientTask while a progress dialog shows, and onReceiveData closes that dialog.
 */
package com.telverio.gui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telverio.CustomApplication;
import com.telverio.adapters.AstaAdapter;
import com.telverio.adapters.AstaAzione;
import com.telverio.adapters.MercatoColumns;
import com.telverio.adapters.Ruolo;
import com.telverio.business.DateComparator;
import com.telverio.connector.ClientTask;
import com.telverio.connector.OnAstaSend;
import com.telverio.database.Asta;
import com.telverio.database.GiocatoriDB;
import com.telverio.matiasma.gui.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class AstaFragment extends BaseFragment implements OnAstaSend
{
	private StickyListHeadersListView stickyList;
	private ArrayList<MercatoColumns> values;
	private AstaAdapter mAdapter;
	private TextView empty;
	private View header;
	private TextView txtCredito;
	private TextView txtRuoloP;
	private TextView txtRuoloD;
	private TextView txtRuoloC;
	private TextView txtRuoloA;
	private ImageView imgSospeso;
	/**
	 * True when the player table has no rows; it is recomputed on each refresh.
	 */
	private boolean mercatoChiuso;
	/**
	 * True when at least one Asta row has an empty player name; it is reset to false at the start
	 * of each refresh.
	 */
	private boolean mercatoSospeso;
	private SimpleDateFormat format;

	public boolean isMercatoChiuso() {
		return mercatoChiuso;
	}

	public ArrayList<MercatoColumns> getValues() {
		return values;
	}

	@Override
	public void refreshData() 
	{
		if(values != null)
		{
			// updateBottomLayoutInfo, at the end of this method, reads credits and free slots from
			// the adapter after this call.
			mAdapter.refreshUserData();
			values.clear();
			// An empty player table means the market is closed, and no Asta rows are read.
			mercatoChiuso = db.getTableCount(GiocatoriDB.TABLE_NAME) == 0;
			mercatoSospeso = false;
			if(!mercatoChiuso)
			{
				Cursor cursor = null;
				try
				{				
					cursor = db.selectTable("Asta", Asta.COLUMNS, null, null);
					if(cursor.getCount() > 0)
					{
						do
						{
							String giocatore = cursor.getString(cursor.getColumnIndex("Giocatore"));
							// A row with an empty player name adds nothing to the list and marks
							// the market suspended.
							if(!giocatore.equals(""))
							{
								String squadraReale = cursor.getString(cursor.getColumnIndex("Squadra"));
								String ruolo =  cursor.getString(cursor.getColumnIndex("Ruolo"));
								String rilancioDa = cursor.getString(cursor.getColumnIndex("Ultimo_x0020_Rilancio"));
								int quotaAttuale = cursor.getInt(cursor.getColumnIndex("Offerta"));
								Date data;
								try
								{
									String dataAsta = cursor.getString(cursor.getColumnIndex("Scadenza"));
									// Keeps the first 19 characters and the offset, dropping
									// fractional seconds: "...T12:30:45.1234567+02:00" becomes
									// "...T12:30:45+02:00". A value shorter than 19 characters or
									// without '+' counts as unparsable.
									dataAsta = dataAsta.substring(0, 19) + dataAsta.substring(dataAsta.indexOf("+"), dataAsta.length());
									data = format.parse(dataAsta);
								} catch (ParseException | IndexOutOfBoundsException e) {
									// A deadline that cannot be parsed becomes the epoch, which
									// lies in the past.
									data = new Date(0);
								}
								Cursor giocatoreCursor = null;
								try
								{
									// Quotes are doubled for the SQL literal. An auction whose
									// player name and team match no player row is left out of the
									// list.
									giocatoreCursor = db.selectTable(GiocatoriDB.TABLE_NAME, new String[] {GiocatoriDB.PROPRIETA, GiocatoriDB.MV, GiocatoriDB.FM, GiocatoriDB.NOTE}, GiocatoriDB.NOME +" ='" +
										giocatore.replace("'","''") + "' AND " + GiocatoriDB.SQUADRA + " = '" + squadraReale.replace("'","''") + "'", null);
									if(giocatoreCursor.getCount() > 0)
									{
										String proprietario = giocatoreCursor.getString(giocatoreCursor.getColumnIndex(GiocatoriDB.PROPRIETA));
										float mv = giocatoreCursor.getFloat(giocatoreCursor.getColumnIndex(GiocatoriDB.MV));
										float fm = giocatoreCursor.getFloat(giocatoreCursor.getColumnIndex(GiocatoriDB.FM));
										String note = giocatoreCursor.getString(giocatoreCursor.getColumnIndex(GiocatoriDB.NOTE));
										values.add(new MercatoColumns(giocatore, squadraReale, Ruolo.valueOf(ruolo), rilancioDa, quotaAttuale, data, proprietario, mv, fm, note, true, false));
									}
								}
								finally
								{
									db.closeCursor(giocatoreCursor);
								}
							}
							else
								mercatoSospeso = true;
						}while(cursor.moveToNext());
						// The list must be sorted by DateComparator before the split below,
						// because that split looks only at the head of the list.
						Collections.sort(values, new DateComparator());
						ArrayList<MercatoColumns> sorted = new ArrayList<MercatoColumns>();
						// now is taken once, so every entry is compared against the same instant.
						long now = new Date().getTime();
						// Auctions expiring within 10 minutes go first, flagged as expiring
						while(values.size() > 0)
						{
							MercatoColumns data = values.get(0);
							// 10 * 60 * 1000 is ten minutes in milliseconds. A deadline at now
							// plus 9 minutes is taken and one at now plus 11 minutes stops the
							// loop, while a past deadline gives a negative difference and is taken
							// too.
							if(data.getScadenza().getTime() - now <= 10 * 60 * 1000)
							{
								data.setToExpire(true);
								sorted.add(data);
								values.remove(0);
							}
							else
								break;
						}
						// When nothing falls within ten minutes, the first remaining auction is
						// still flagged, so a non-empty list always starts with at least one
						// expiring entry.
						if(sorted.size() == 0 && values.size() > 0)
						{
							MercatoColumns data = values.get(0);
							data.setToExpire(true);
							sorted.add(data);
							values.remove(0);
						}
						// The rest follow, soonest deadline first.
						for(int i = 0; i < values.size(); i++)
						{
							MercatoColumns data = values.get(i);
							// Every remaining entry is explicitly marked as not expiring.
							data.setToExpire(false);
							sorted.add(data);
						}
						// values is the list handed to mAdapter in onCreateView, so it is refilled
						// in place rather than replaced by sorted.
						values.clear();
						values.addAll(sorted);
					}
				}
				finally
				{
					db.closeCursor(cursor);
				}
			}
			// The adapter receives a single flag, so a closed market is passed to it the same way
			// as a suspended one.
			mAdapter.setMercatoSospeso(mercatoSospeso || mercatoChiuso);
			mAdapter.notifyDataSetChanged();
			updateBottomLayoutInfo();
			// The message shows when closed, or when suspended with nothing to list.
			empty.setText((mercatoChiuso || (mercatoSospeso && values.size() == 0)) ? getString(R.string.mercato_sospeso) : null);
			// The column header is hidden whenever no auction is listed.
			header.setVisibility(values.size() == 0 ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = super.onCreateView(inflater, container, savedInstanceState);
		stickyList = (StickyListHeadersListView) view.findViewById(R.id.list);
		values = new ArrayList<MercatoColumns>();
		mAdapter = new AstaAdapter(getActivity(), values, this, db, user);
		stickyList.setAreHeadersSticky(true);
		empty = (TextView) view.findViewById(R.id.empty);

		txtCredito = (TextView) view.findViewById(R.id.txtCrediti);
		txtRuoloP = (TextView) view.findViewById(R.id.txtRuolo_p);
		txtRuoloD = (TextView) view.findViewById(R.id.txtRuolo_d);
		txtRuoloC = (TextView) view.findViewById(R.id.txtRuolo_c);
		txtRuoloA = (TextView)view.findViewById(R.id.txtRuolo_a);
		imgSospeso = (ImageView) view.findViewById(R.id.imgSospeso);
		imgSospeso.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the suspended icon shows the same message the empty view uses.
				CustomApplication.getInstance().showSnackbar(getActivity(), getActivity().getString(R.string.mercato_sospeso));				
			}
		});
		stickyList.setEmptyView(empty);

		// The footer is inflated with no parent and added before setAdapter, and its bottomLayout
		// starts invisible.
		LayoutInflater inflater2 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View bottomView = inflater2.inflate(R.layout.fragment_mercato_bottom, null, false);
		bottomView.findViewById(R.id.bottomLayout).setVisibility(View.INVISIBLE);
		header = view.findViewById(R.id.header);
		stickyList.addFooterView(bottomView);
		stickyList.setAdapter(mAdapter);

		// The pattern expects the trimmed deadline that refreshData builds, with the zone text
		// directly after the seconds.
		format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:sszzz");
		// Fills the footer once at creation, before any refresh has run.
		updateBottomLayoutInfo();
		return view;
	}

	private void updateBottomLayoutInfo()
	{		
		txtCredito.setText(String.valueOf(mAdapter.getUserCredits()));
		txtRuoloP.setText(String.valueOf(mAdapter.getFreeSlot().getP()));
		txtRuoloD.setText(String.valueOf(mAdapter.getFreeSlot().getD()));
		txtRuoloC.setText(String.valueOf(mAdapter.getFreeSlot().getC()));
		txtRuoloA.setText(String.valueOf(mAdapter.getFreeSlot().getA()));
		// The icon shows only when the market is suspended and still lists auctions; with an empty
		// list, the empty text carries the message instead.
		imgSospeso.setVisibility((mercatoSospeso && values.size() > 0) ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onReceiveAsta(MercatoColumns asta, AstaAzione azione) 
	{
		// Each bid uses a new ClientTask with this fragment as the callback, and the dialog opened
		// after execute is closed in onReceiveData.
		ClientTask newAsta = new ClientTask(server, CustomApplication.SOCKET_REQUEST_TIMEOUT, this, getActivity(), db);
		newAsta.sendAndReceiveData(user, password, asta.getOffertaSq(), -1, null, null, asta, null);
		newAsta.execute();
		showProgressDialog(getActivity().getString(R.string.mercato_invio_offerta));
	}

	@Override
	public void onReceiveData(Object object) {
		// The dialog is closed before the base handling runs, whatever object arrives.
		closeProgressDialog();
		super.onReceiveData(object);
	}

	@Override
	public int getLayout() {
		return R.layout.fragment_mercato;
	}
}
