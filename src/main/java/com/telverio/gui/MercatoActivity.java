/*
 * Lists player rows from the local GiocatoriDB table, each paired with its matching Asta row (last
 * bidder, offer, deadline), and lets the user filter them by role, own roster, favourites, unowned
 * players or name, and sort them. The current filter lives in the where, whereArgs, sort and
 * filter fields; searchByName, searchByRuolo and the options dialog set them and call doFilter,
 * which rebuilds the shared values list behind MercatoAdapter. The refreshData override re-reads
 * the suspension state and user totals, and reruns doFilter only once a search has been made. Bids
 * come back from the adapter through onReceiveAsta and go out via ClientTask, and the reply is
 * forwarded to MainActivity in onReceiveData.
 */
package com.telverio.gui;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telverio.CustomApplication;
import com.telverio.adapters.AstaAzione;
import com.telverio.adapters.MercatoAdapter;
import com.telverio.adapters.MercatoColumns;
import com.telverio.adapters.MercatoSort;
import com.telverio.adapters.Ruolo;
import com.telverio.business.RuoloNameComparator;
import com.telverio.business.SquadraRuoloNameComparator;
import com.telverio.business.Utils;
import com.telverio.connector.ClientTask;
import com.telverio.connector.OnAstaSend;
import com.telverio.connector.OnDataSendToActivity;
import com.telverio.database.GiocatoriDB;
import com.telverio.matiasma.gui.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class MercatoActivity extends BaseActivity implements OnAstaSend {

	/**
	 * empty is the list's empty view; its text changes from a prompt to a no-result message once a
	 * filter yields nothing.
	 */
	private TextView txtCredito, txtRuoloP, txtRuoloD, txtRuoloC, txtRuoloA, empty;
	private ImageView imgSospeso;
	private ListView listView;
	private SimpleDateFormat format;
	/**
	 * values is the same list instance handed to MercatoAdapter, so doFilter clears and refills it
	 * in place and then notifies the adapter instead of building a new list.
	 */
	private ArrayList<MercatoColumns> values;
	private MercatoAdapter mAdapter;
	private EditText inputSearch;
	/**
	 * where and whereArgs hold the SQL selection of the last search so refreshData can rerun it;
	 * whereArgs is non-null only for the own-roster filter.
	 */
	private String where;
	private String[] whereArgs;
	/**
	 * refreshFilter stays false until the first search, so refreshData does not fill the list
	 * before the user has asked for something; filterSvincolo limits role searches to rows with
	 * null Proprieta, and filterFav keeps only rows the adapter reports as favourites.
	 */
	private boolean mercatoSospeso, filterSvincolo, filterFav, refreshFilter;
	/**
	 * filterRuolo is null after a name search or a favourites filter; the dialog uses it to
	 * preselect its radio button.
	 */
	private Ruolo filterRuolo;
	private MercatoSort sort;
	private ImageButton btnCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mercato);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setElevation(0);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		listView = (ListView) findViewById(R.id.list);
		inputSearch = (EditText) findViewById(R.id.inputSearch);
		btnCancel = (ImageButton) findViewById(R.id.btnCancel);
		inputSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        if (actionId ==  EditorInfo.IME_ACTION_SEARCH) {
		            searchByName();
		            return true;
		        }
		        return false;
		    }
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btnCancel.setVisibility(View.GONE);
				inputSearch.setBackground(Utils.getDrawable(getResources(), R.drawable.edit_text_style_mercato_2));
				inputSearch.setText(null);
				showKeyboard();
			}
		});
		txtCredito = (TextView) findViewById(R.id.txtCrediti);
		txtRuoloP = (TextView) findViewById(R.id.txtRuolo_p);
		txtRuoloD = (TextView) findViewById(R.id.txtRuolo_d);
		txtRuoloC = (TextView) findViewById(R.id.txtRuolo_c);
		txtRuoloA = (TextView) findViewById(R.id.txtRuolo_a);
		imgSospeso = (ImageView) findViewById(R.id.imgSospeso);
		imgSospeso.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomApplication.getInstance().showSnackbar(getApplicationContext(), getApplicationContext().getString(R.string.mercato_sospeso));
			}
		});
		// Shared by every doFilter pass to parse the trimmed Scadenza text; a parse failure leaves
		// that row's deadline at Date(0).
		format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:sszzz");
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The footer is an invisible copy of the bottom info layout; INVISIBLE keeps its height,
		// so that space is reserved after the last row.
		View footerView = inflater.inflate(R.layout.fragment_mercato_bottom, null, false);
		footerView.findViewById(R.id.bottomLayout).setVisibility(View.INVISIBLE);
		listView.addFooterView(footerView);
		empty = (TextView)findViewById(R.id.empty);
		empty.setText(getString(R.string.mercato_find_player));
		listView.setEmptyView(empty);
		values = new ArrayList<MercatoColumns>();
		// The activity is passed both as context and as the OnAstaSend listener, so bids made on a
		// row arrive at onReceiveAsta; db and user are inherited from BaseActivity.
		mAdapter = new MercatoAdapter(this, values, this, db, user);
		listView.setAdapter(mAdapter);
		// refreshMercatoState must run before updateBottomLayoutInfo shows or hides the suspension
		// icon and before the flag is copied to the adapter.
		refreshMercatoState();
		updateBottomLayoutInfo();
		mAdapter.setMercatoSospeso(mercatoSospeso);
		// These defaults only preselect P and name sort in the dialog; with refreshFilter false
		// the list stays empty until a search runs.
		sort = MercatoSort.NOME;
		filterRuolo = Ruolo.P;
		filterSvincolo = false;
		filterFav = false;
		refreshFilter = false;
		getWindow().setBackgroundDrawableResource(R.drawable.background);
	}

	private void showKeyboard() {
		inputSearch.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(inputSearch, InputMethodManager.SHOW_IMPLICIT);
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(btnCancel.getWindowToken(), 0);
	}

	/**
	 * Needs at least two characters after trimming; shorter input does nothing. Apostrophes are
	 * doubled first so the text can sit inside the quoted LIKE literal, e.g. D'A becomes Nome LIKE
	 * '%D''A%'; a lone apostrophe doubles to two characters and passes the length check.
	 */
	private void searchByName() {
		String search = inputSearch.getText().toString();
		search = search.replace("'", "''");
		if (search.trim().length()>=2) {
			where = "Nome LIKE '%"+search.trim()+"%'";
			whereArgs = null;
			// A name search clears the role, unowned and favourite filters, so the dialog
			// afterwards shows no filter button checked and its OK reruns this search.
			filterRuolo = null;
			filterSvincolo = false;
			filterFav = false;
			refreshFilter = true;
			doFilter();
			hideKeyboard();
			btnCancel.setVisibility(View.VISIBLE);
			inputSearch.setBackground(Utils.getDrawable(getResources(), R.drawable.edit_text_style_mercato));
		}
	}

	/**
	 * Builds the selection for a role filter. Ruolo.T selects rows whose Proprieta equals the
	 * user's team through a bound argument and ignores filterSvincolo; any other role matches the
	 * Ruolo column, prefixed with Proprieta IS NULL AND when filterSvincolo is set; null, used for
	 * favourites, gives either the unowned condition or an empty selection.
	 */
	private void searchByRuolo(Ruolo ruolo) {
		whereArgs = null;
		if (ruolo == null)
			where = (filterSvincolo)?"Proprieta IS NULL":"";
		else {
			if (ruolo == Ruolo.T) {
				where = "Proprieta = ?";
				whereArgs = new String[] {String.valueOf(mAdapter.getUserTeam())};
			} else
				where = ((filterSvincolo)?"Proprieta IS NULL"+" AND ":"")+
						"Ruolo = '"+ruolo.toString()+"'";
		}
		filterRuolo = ruolo;
		// Clearing the search text and restoring the plain background mark that no name search is
		// active.
		inputSearch.setText(null);
		refreshFilter = true;
		hideKeyboard();
		btnCancel.setVisibility(View.GONE);
		inputSearch.setBackground(Utils.getDrawable(getResources(), R.drawable.edit_text_style_mercato_2));
		doFilter();
	}

	/**
	 * Rebuilds values from the current where, whereArgs, sort and filterFav. NOME and VOTO are
	 * ordered in SQL; SQUADRA and RUOLO get a null orderBy and are sorted in memory after loading
	 * with the matching comparator. Does nothing if values is null.
	 */
	private void doFilter() {
		if (values!=null) {
			values.clear();
			Cursor c = null;
			try {
				String orderBy = null;
				if (sort == MercatoSort.NOME)
					orderBy = "Nome ASC";
				else if (sort == MercatoSort.VOTO)
					orderBy = "FM DESC";
				c = db.selectTable("GiocatoriDB", GiocatoriDB.COLUMNS, where, whereArgs, orderBy);
				if (c.getCount()>0) {
					// Each row is read before moveToNext, so the loop expects the cursor to arrive
					// positioned on its first row.
					do {
						String nome = c.getString(c.getColumnIndex("Nome"));
						String squadra = c.getString(c.getColumnIndex("Squadra"));
						String ruolo = c.getString(c.getColumnIndex("Ruolo"));
						// Favourites are filtered here, row by row, because the adapter decides
						// them rather than a table column.
						if (!filterFav || mAdapter.isFavPlayer(nome, squadra, ruolo)) {
							String proprieta = c.getString(c.getColumnIndex("Proprieta"));
							float mv = c.getFloat(c.getColumnIndex("MV"));
							float fm = c.getFloat(c.getColumnIndex("FM"));
							String note = c.getString(c.getColumnIndex("Note"));
							// Rows without an Asta match keep deadline Date(0), offer 0, no bidder
							// and inAsta false.
							Date scadenza = new Date(0);
							int offertaS = 0;
							String rilancioDa = null;
							boolean inAsta = false;
							Cursor a = null;
							try {
								// One extra query per listed player; the player name has its
								// apostrophes doubled for the quoted literal.
								a = db.selectTable("Asta", new String[] {"Ultimo_x0020_Rilancio", "Offerta", "Scadenza"},
												"Giocatore ='"+nome.replace("'", "''")+"' AND Squadra = '"+squadra+"'",
												null);
								if (a.getCount()>0) {
									inAsta = true;
									rilancioDa = a.getString(a.getColumnIndex("Ultimo_x0020_Rilancio"));
									offertaS = a.getInt(a.getColumnIndex("Offerta"));
									try {
										// If the text has no plus sign, indexOf gives -1 and
										// substring throws an IndexOutOfBoundsException, caught
										// below, leaving scadenza at Date(0); anything between
										// position 19 and the offset, such as fractional seconds,
										// is dropped.
										String sdate = a.getString(a.getColumnIndex("Scadenza"));
										// keep date and time up to the seconds, then the timezone offset
										sdate = sdate.substring(0, 19)+sdate.substring(sdate.indexOf("+"));
										scadenza = format.parse(sdate);
									} catch (ParseException | IndexOutOfBoundsException e) {}
								}
							} finally {
								db.closeCursor(a);
							}
							// Ruolo.valueOf needs the stored Ruolo text to match an enum constant
							// name exactly, or it throws.
							values.add(new MercatoColumns(nome, squadra, Ruolo.valueOf(ruolo), rilancioDa, offertaS, scadenza, proprieta, mv, fm, note, inAsta, false));
						}
					} while(c.moveToNext());
					if (sort == MercatoSort.SQUADRA)
						Collections.sort(values, new SquadraRuoloNameComparator());
					else if (sort == MercatoSort.RUOLO)
						Collections.sort(values, new RuoloNameComparator());
				}
			} finally {
				db.closeCursor(c);
			}
			// The empty text only changes to the no-result message here; it never returns to the
			// initial prompt.
			mAdapter.notifyDataSetChanged();
			if (values.size() == 0) {
				empty.setText(getString(R.string.mercato_no_result));
				listView.setEmptyView(empty);
			}
		}
	}

	private void updateBottomLayoutInfo() {
		// Credits and free slots per role come from the adapter's user data, which refreshData
		// reloads with refreshUserData before calling this.
		txtCredito.setText(String.valueOf(mAdapter.getUserCredits()));
		txtRuoloP.setText(String.valueOf(mAdapter.getFreeSlot().getP()));
		txtRuoloD.setText(String.valueOf(mAdapter.getFreeSlot().getD()));
		txtRuoloC.setText(String.valueOf(mAdapter.getFreeSlot().getC()));
		txtRuoloA.setText(String.valueOf(mAdapter.getFreeSlot().getA()));
		imgSospeso.setVisibility((mercatoSospeso)?View.VISIBLE:View.GONE);
	}

	/**
	 * Recomputed on each refreshData, so suspension can start or end while the screen is open.
	 */
	private void refreshMercatoState() {
		mercatoSospeso = false;
		Cursor c = null;
		try {
			// an auction row without a player marks the market as suspended
			c = db.selectTable("Asta", new String[] {"_id"}, "Giocatore = ''", null);
			if (c.getCount()>0)
				mercatoSospeso = true;
		} finally {
			db.closeCursor(c);
		}
	}

	@Override
	public void refreshData() {
		if (values!=null) {
			// An empty player table closes the screen instead of showing an empty market.
			if (db.getTableCount("GiocatoriDB")==0) {
				hideKeyboard();
				finish();
			} else {
				refreshMercatoState();
				mAdapter.setMercatoSospeso(mercatoSospeso);
				mAdapter.refreshUserData();
				updateBottomLayoutInfo();
				// Without a prior search the list is left untouched.
				if (refreshFilter)
					doFilter();
			}
		}
	}

	/**
	 * Builds the sort and filter dialog preset from the current fields; OK writes the choices back
	 * and runs a search, Cancel only dismisses.
	 */
	private void showSortFilterContextMenu() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.mercato_context_menu, null);
		Button btnOk = (Button) view.findViewById(R.id.btnOk), btnCancel = (Button) view.findViewById(R.id.btnCancel);
		final RadioButton rpChoice = (RadioButton) view.findViewById(R.id.radio_p), rdChoice = (RadioButton) view.findViewById(R.id.radio_d),
						  rcChoice = (RadioButton) view.findViewById(R.id.radio_c), raChoice = (RadioButton) view.findViewById(R.id.radio_a),
						  rRosaChoice = (RadioButton) view.findViewById(R.id.radio_rosa), rFavChoice = (RadioButton) view.findViewById(R.id.radio_fav),
						  rNomeChoice = (RadioButton) view.findViewById(R.id.radio_nome), rSquadraChoice = (RadioButton) view.findViewById(R.id.radio_squadra),
						  rVotoChoice = (RadioButton) view.findViewById(R.id.radio_voto), rRuoloChoice = (RadioButton) view.findViewById(R.id.radio_ruolo);
		final CheckBox checkSvincolo = (CheckBox) view.findViewById(R.id.check_svincolato), checkSvincoloDummy = (CheckBox) view.findViewById(R.id.check_svincolato_dummy);
		// With filterRuolo null and filterFav false, as after a name search, no filter button
		// starts checked.
		if (filterRuolo!=null) {
			switch (filterRuolo) {
				case P: rpChoice.setChecked(true);
						break;
				case D: rdChoice.setChecked(true);
						break;
				case C: rcChoice.setChecked(true);
						break;
				case A: raChoice.setChecked(true);
						break;
				case T: rRosaChoice.setChecked(true);
						break;
			}
		} else if (filterFav)
			rFavChoice.setChecked(true);
		if (sort!=null) {
			switch (sort) {
				case NOME: rNomeChoice.setChecked(true);
						   break;
				case SQUADRA: rSquadraChoice.setChecked(true);
						   	  break;
				case RUOLO: rRuoloChoice.setChecked(true);
						   	break;
				case VOTO: rVotoChoice.setChecked(true);
					   	   break;
			}
		}
		checkSvincolo.setChecked(filterSvincolo);
		checkSvincolo.setVisibility((rRosaChoice.isChecked())?View.GONE:View.VISIBLE);
		checkSvincoloDummy.setVisibility((rRosaChoice.isChecked())?View.VISIBLE:View.GONE);
		// Each click checks only the clicked one of the six filter buttons, so they behave as one
		// group. Choosing own roster or favourites forces RUOLO sort; own roster also clears
		// filterSvincolo on the activity at once, before OK, and swaps the real unowned checkbox
		// for the dummy.
		final View.OnClickListener radioListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RadioButton rb = (RadioButton) v;
				rpChoice.setChecked(rpChoice.equals(rb));
				rdChoice.setChecked(rdChoice.equals(rb));
				rcChoice.setChecked(rcChoice.equals(rb));
				raChoice.setChecked(raChoice.equals(rb));
				rRosaChoice.setChecked(rRosaChoice.equals(rb));
				rFavChoice.setChecked(rFavChoice.equals(rb));
				if (rRosaChoice.isChecked() || rFavChoice.isChecked()) {
					rRuoloChoice.setChecked(true);
					rNomeChoice.setChecked(false);
					rSquadraChoice.setChecked(false);
					rVotoChoice.setChecked(false);
					if (rRosaChoice.isChecked())
						filterSvincolo = false;
				}
				checkSvincolo.setChecked(filterSvincolo);
				checkSvincolo.setVisibility((rRosaChoice.isChecked())?View.GONE:View.VISIBLE);
				checkSvincoloDummy.setVisibility((rRosaChoice.isChecked())?View.VISIBLE:View.GONE);
			}
		};
		rpChoice.setOnClickListener(radioListener);
		rdChoice.setOnClickListener(radioListener);
		rcChoice.setOnClickListener(radioListener);
		raChoice.setOnClickListener(radioListener);
		rRosaChoice.setOnClickListener(radioListener);
		rFavChoice.setOnClickListener(radioListener);
		// Applies the same one-checked rule to the four sort buttons.
		View.OnClickListener sortListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RadioButton rb = (RadioButton) v;
				rNomeChoice.setChecked(rNomeChoice.equals(rb));
				rSquadraChoice.setChecked(rSquadraChoice.equals(rb));
				rVotoChoice.setChecked(rVotoChoice.equals(rb));
				rRuoloChoice.setChecked(rRuoloChoice.equals(rb));
			}
		};
		rNomeChoice.setOnClickListener(sortListener);
		rSquadraChoice.setOnClickListener(sortListener);
		rVotoChoice.setOnClickListener(sortListener);
		rRuoloChoice.setOnClickListener(sortListener);
		dialog.setView(view);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// sort is assigned before the search calls below because doFilter reads it.
				filterSvincolo = checkSvincolo.isChecked();
				filterFav = rFavChoice.isChecked();
				if (rNomeChoice.isChecked()) 
					sort = MercatoSort.NOME;
				else if (rSquadraChoice.isChecked())
					sort = MercatoSort.SQUADRA;
				else if (rRuoloChoice.isChecked())
					sort = MercatoSort.RUOLO;
				else if (rVotoChoice.isChecked())
					sort = MercatoSort.VOTO;
				// Exactly one branch runs; with no filter button checked, the current text is
				// searched by name again, which does nothing below two characters.
				if (rpChoice.isChecked())
					searchByRuolo(Ruolo.P);
				else if (rdChoice.isChecked())
					searchByRuolo(Ruolo.D);
				else if (rcChoice.isChecked())
					searchByRuolo(Ruolo.C);
				else if (raChoice.isChecked())
					searchByRuolo(Ruolo.A);
				else if (rRosaChoice.isChecked())
					searchByRuolo(Ruolo.T);
				else if (rFavChoice.isChecked())
					searchByRuolo(null);
				else
					searchByName();
				dialog.dismiss();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		int id = menuItem.getItemId();
		switch (id) {
			case android.R.id.home:hideKeyboard(); 
								   finish();
								   return true;
			case R.id.mercato_action_filtro:showSortFilterContextMenu();
								  			return true;
			default: return super.onOptionsItemSelected(menuItem);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.mercato_menu, menu);
		return true;
	}

	/**
	 * Called through the listener handed to MercatoAdapter; action is not used here. The offer
	 * goes out with user and password through ClientTask, and the progress dialog opened after
	 * execute is closed when the reply reaches onReceiveData.
	 */
	@Override
	public void onReceiveAsta(MercatoColumns columns, AstaAzione action) {
		ClientTask task = new ClientTask(server, CustomApplication.SOCKET_REQUEST_TIMEOUT, this, this, db);
		task.sendAndReceiveData(user, password, columns.getOffertaSq(), -1, null, null, columns, null);
		task.execute();
		showProgressDialog(getString(R.string.mercato_invio_offerta));
	}

	/**
	 * Closes the progress dialog, then forwards the reply to whatever MainActivity.getContext
	 * returns; a NullPointerException, as when that is null, is swallowed and the reply is
	 * dropped.
	 */
	@Override
	public void onReceiveData(Object data) {
		closeProgressDialog();
		try {
			((OnDataSendToActivity)MainActivity.getContext()).onReceiveData(data);
		} catch (NullPointerException ex) {}
	}
}
