/*
 * Shows one list row per MercatoColumns entry and lets the user act on each player: offer, sell,
 * cut, or toggle a favourite star. The constructor stores the caller's list and callback and calls
 * refreshUserData, which caches the user's team, credits, free role slots and favourites set.
 * refreshItem reads that cached state to fill each row and decide which buttons appear. Listeners
 * are attached once per inflated view and find their row through the holder's position, which each
 * bind updates. Offer and sell first open showAstaNumberPicker to choose an amount, cut goes
 * straight to showAstaConfermDialog, and a confirmed action passes a cloned row to the OnAstaSend
 * callback.
 */
package com.telverio.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.telverio.CustomApplication;
import com.telverio.business.Utils;
import com.telverio.connector.ClientTask;
import com.telverio.connector.OnAstaSend;
import com.telverio.database.DatabaseHelper;
import com.telverio.matiasma.gui.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Set;

public class MercatoAdapter extends BaseAdapter {

	protected LayoutInflater mInflater;
	protected final Context mContext;
	
	/**
	 * When true, refreshItem hides all three action buttons. It is a Boolean that refreshItem
	 * unboxes, so setMercatoSospeso must be called before the first row is bound.
	 */
	protected Boolean mercatoSospeso;
	protected String userTeam;
	protected int userCredits;
	/**
	 * Open slot counts per role; a row's offer button can only appear when the count for that
	 * player's role is above zero.
	 */
	protected Utils.FreeSlot freeSlot;
	/**
	 * Holds keys of the form nome;squadra;ruolo, for example "Nome;Squadra;P". The star click
	 * changes this set in place and then saves the whole set.
	 */
	protected Set<String> favPlayersList;
	
	public Boolean getMercatoSospeso() {
		return mercatoSospeso;
	}

	public void setMercatoSospeso(boolean mercatoSospeso) {
		this.mercatoSospeso = mercatoSospeso;
	}

	public String getUserTeam() {
		return userTeam;
	}
	
	public int getUserCredits() {
		return userCredits;
	}

	public Utils.FreeSlot getFreeSlot() {
		return freeSlot;
	}

	/**
	 * The caller's list itself, not a copy; every row lookup reads it by position.
	 */
	protected ArrayList<MercatoColumns> list; 
	protected OnAstaSend astaSender;
	protected DatabaseHelper db;
	/**
	 * Formats day, short month name and 24-hour time in the default locale; the result is
	 * upper-cased where it is shown.
	 */
	protected SimpleDateFormat sdf;
	protected String user;
	
	public MercatoAdapter(Context context, ArrayList<MercatoColumns> list,OnAstaSend astaSender,DatabaseHelper db,String user) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		sdf = new SimpleDateFormat("dd MMM HH:mm");
		this.list = list;
		this.astaSender = astaSender;
		this.db = db;
		this.user = user;
		// Runs here so that team, credits, slots and favourites are loaded before getView first
		// calls refreshItem.
		refreshUserData();
	}
	
	/**
	 * No other method in this class reloads these values, so button visibility keeps using them
	 * until this is called again and the rows are redrawn.
	 */
	public void refreshUserData(){
		userTeam = Utils.getUserTeam(user, db);
		userCredits = Utils.getUserCredits(user, db);
		freeSlot = Utils.getFreeRuoloSlot(user, db);
		
		favPlayersList = CustomApplication.loadStringSet(user, CustomApplication.PREFS_FAV_PLAYERS_KEY);
	}
	
	/**
	 * Builds the key the same way getView and refreshItem do, so a player counts as a favourite
	 * only if name, team and role all match.
	 */
	public boolean isFavPlayer(String nome,String squadra,String ruolo){
		String fav = nome+";"+squadra+";"+ruolo;
		return favPlayersList.contains(fav);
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
		// The position is used as the id, so ids move with the rows whenever the list changes.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		
		final ColumnsViewHolder holder;
		
		// Views are inflated and listeners attached only when no recycled view is given; a
		// recycled view brings its holder back from its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.mercato_row, parent, false);
			holder = new ColumnsViewHolder();
			holder.txtNome = (TextView) convertView.findViewById(R.id.txtNome);
			holder.txtSquadra = (TextView) convertView.findViewById(R.id.txtSquadra);
			holder.txtRuolo = (TextView) convertView.findViewById(R.id.txtRuolo);
			holder.txtOffertaSq = (TextView) convertView.findViewById(R.id.txtOffertaSq);
			holder.txtOffertaSqHeader = (TextView) convertView.findViewById(R.id.txtOffertaSqHeader);
			holder.txtOffertaCrediti = (TextView) convertView.findViewById(R.id.txtCrediti);
			holder.txtOffertaCreditiHeader = (TextView) convertView.findViewById(R.id.txtCreditiHeader);
			holder.txtScadenza = (TextView) convertView.findViewById(R.id.txtScadenza);
			holder.txtScadenzaHeader = (TextView) convertView.findViewById(R.id.txtScadenzaHeader);
			holder.txtProprieta = (TextView) convertView.findViewById(R.id.txtProprieta);
			holder.txtProprietaHeader = (TextView) convertView.findViewById(R.id.txtProprietaHeader);
			holder.txtMV = (TextView) convertView.findViewById(R.id.txtMV);
			holder.txtFM = (TextView) convertView.findViewById(R.id.txtFM);
			holder.imgStato = (ImageView) convertView.findViewById(R.id.imgStato);
			holder.imgFav = (ImageView) convertView.findViewById(R.id.imgFav);
			holder.stateLayout = (LinearLayout) convertView.findViewById(R.id.stateLayout);
			holder.bottomLayout = (LinearLayout) convertView.findViewById(R.id.bottomLayout);
			holder.btnVendi = (Button) convertView.findViewById(R.id.btnVendi);
			holder.btnTaglia = (Button) convertView.findViewById(R.id.btnTaglia);
			holder.btnOffri = (Button) convertView.findViewById(R.id.btnOffri);
			
			// Only a starting value; refreshItem overwrites it on every bind.
			holder.position = position;
			
			// Each listener reads the row from the holder stored in the view's tag rather than
			// capturing position, so a recycled view acts on the row it currently shows.
			holder.stateLayout.setTag(holder);
			holder.stateLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = ((ColumnsViewHolder) v.getTag()).position;
					// The note is shown only when present; a period is added if it is missing, and
					// the player's name comes first in bold.
					if(list.get(pos).getNote() != null){
						String str = list.get(pos).getNote();
						if(!str.endsWith("."))
							str = str+".";
						CustomApplication.getInstance().showSnackbar(mContext, "<b>"+list.get(pos).getNome()+"</b><br>"+str, true);
					}
				}
			});
			
			holder.btnOffri.setTag(holder);
			holder.btnOffri.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clicks are ignored while a ClientTask is running, which keeps a second
					// action from starting during a request.
					if(!ClientTask.isRunning()) {
						int pos = ((ColumnsViewHolder) v.getTag()).position;
						showAstaNumberPicker(pos, AstaAzione.OFFRI);
					}
				}
			});
			
			holder.btnTaglia.setTag(holder);
			holder.btnTaglia.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!ClientTask.isRunning()) {
						int pos = ((ColumnsViewHolder) v.getTag()).position;
						// A cut has no amount, so -1 is passed; the confirm dialog also forces -1
						// for TAGLIA.
						showAstaConfermDialog(pos, AstaAzione.TAGLIA, -1);
					}
				}
			});
			
			holder.btnVendi.setTag(holder);
			holder.btnVendi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!ClientTask.isRunning()) {
						int pos = ((ColumnsViewHolder) v.getTag()).position;
						showAstaNumberPicker(pos, AstaAzione.VENDI);
					}
				}
			});

			holder.imgFav.setTag(holder);
			holder.imgFav.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!ClientTask.isRunning()) {
						// This local holder shadows the outer one, because it must be the holder
						// of the clicked view.
						ColumnsViewHolder holder = (ColumnsViewHolder) v.getTag();
						MercatoColumns item = list.get(holder.position);
						String fav = item.getNome()+";"+item.getSquadra()+";"+item.getRuolo();

						// Toggles the key: removes it if present, otherwise adds it, then saves
						// the set and redraws only this row's star and fields.
						if(favPlayersList.contains(fav))
							favPlayersList.remove(fav);
						else
							favPlayersList.add(fav);

						CustomApplication.saveStringSet(user, CustomApplication.PREFS_FAV_PLAYERS_KEY, favPlayersList);

						refreshItem(holder.position, holder);
					}
				}
			});
			
			// Saved so that a recycled view can find its holder in the else branch below.
			convertView.setTag(holder);
		} else
			holder = (ColumnsViewHolder) convertView.getTag();

		refreshItem(position,holder);
		
		return convertView;
	}
	
	/**
	 * Fills every view from the row's data and sets every visibility, both the shown and the
	 * hidden cases, so a recycled view carries nothing over from its previous row.
	 */
	private void refreshItem(int position, ColumnsViewHolder holder){
		MercatoColumns item = list.get(position);
		
		holder.txtNome.setText(item.getNome());
		holder.txtSquadra.setText(item.getSquadra());
		holder.txtRuolo.setText(item.getRuolo().toString());
		holder.txtProprieta.setText(item.getProprieta() != null ? item.getProprieta() : mContext.getResources().getString(R.string.mercato_no_owner));
		// String.format uses the default locale, which may write a comma as the decimal separator;
		// the replace always gives a dot, so 6.5 shows as "6.50".
		holder.txtMV.setText(String.format("%.2f", item.getMV()).replace(",", "."));
		holder.txtFM.setText(String.format("%.2f", item.getFM()).replace(",", "."));
		holder.txtProprietaHeader.setVisibility(item.getProprieta() != null ? View.VISIBLE : View.GONE);
		
		// The offer texts are only written when a bidding team exists; without one, the lines
		// below hide them.
		if(item.getOffertaSq() != null){
			holder.txtOffertaSq.setText(item.getOffertaSq());
			holder.txtOffertaCrediti.setText(String.valueOf(item.getOffertaCrediti()));
			holder.txtScadenza.setText(sdf.format(item.getScadenza()).toUpperCase());
		}

		holder.txtOffertaSq.setVisibility(item.getOffertaSq() != null ? View.VISIBLE : View.GONE);
		holder.txtOffertaSqHeader.setVisibility(item.getOffertaSq() != null ? View.VISIBLE : View.GONE);
		holder.txtOffertaCrediti.setVisibility(item.getOffertaSq() != null ? View.VISIBLE : View.GONE);
		holder.txtOffertaCreditiHeader.setVisibility(item.getOffertaSq() != null ? View.VISIBLE : View.GONE);
		holder.txtScadenza.setVisibility(item.getOffertaSq() != null ? View.VISIBLE : View.GONE);
		holder.txtScadenzaHeader.setVisibility(item.getOffertaSq() != null ? View.VISIBLE : View.GONE);
		
		// True only when the player's role has at least one open slot; any role other than P, D, C
		// or A gives false.
		boolean isFreeSlot = (item.getRuolo() == Ruolo.P && getFreeSlot().getP() > 0) 
				|| 	(item.getRuolo() == Ruolo.D && getFreeSlot().getD() > 0) 
				|| 	(item.getRuolo() == Ruolo.C && getFreeSlot().getC() > 0) 
				||	(item.getRuolo() == Ruolo.A && getFreeSlot().getA() > 0);
		
		// Ownership and leading bid are both matched to the user's team ignoring case.
		boolean isMyPlayer = item.getProprieta() != null && item.getProprieta().equalsIgnoreCase(userTeam);
		boolean isMyOffer = item.getOffertaSq() != null && item.getOffertaSq().equalsIgnoreCase(userTeam);
		
        if(mercatoSospeso){
        	holder.btnVendi.setVisibility(View.GONE);
        	holder.btnTaglia.setVisibility(View.GONE);
        	holder.btnOffri.setVisibility(View.GONE);
        }else{
			// Sell and cut appear only for the user's own player that is not already in an
			// auction.
			holder.btnVendi.setVisibility(isMyPlayer && !item.isInAsta() ? View.VISIBLE : View.GONE);
			holder.btnTaglia.setVisibility(isMyPlayer && !item.isInAsta() ? View.VISIBLE : View.GONE);
			// An offer needs a free slot, a player the user does not own, and no leading bid by
			// the user. Credits must be above the current offer, or equal to it when the player is
			// on sale without offers. The player must also be unowned or in an auction. For
			// example, with 20 credits against an offer of 20, the button shows only in the
			// on-sale case.
			holder.btnOffri.setVisibility(isFreeSlot && !isMyPlayer && !isMyOffer
					&& (userCredits > item.getOffertaCrediti() || (item.isInVenditaSenzaOfferta() && userCredits == item.getOffertaCrediti() ))
					&& ( item.getProprieta() == null || item.isInAsta() )
					? View.VISIBLE : View.GONE);
        }
		
		// Picks the background by priority: the user's leading bid on another team's player, then
		// an owned player in an auction, otherwise the default.
		if(isMyOffer && !isMyPlayer)
			holder.bottomLayout.setBackgroundResource(R.color.mercato_bottom_row_b);
		else if(item.getProprieta() != null && item.isInAsta())
			holder.bottomLayout.setBackgroundResource(R.color.mercato_bottom_row_c);
		else
			holder.bottomLayout.setBackgroundResource(R.color.mercato_bottom_row);
		
		switch (item.getRuolo()) {
		case P:
			holder.txtRuolo.setBackgroundResource(R.color.ruolo_p);
			break;
		case D:
			holder.txtRuolo.setBackgroundResource(R.color.ruolo_d);
			break;
		case C:
			holder.txtRuolo.setBackgroundResource(R.color.ruolo_c);
			break;
		case A:
			holder.txtRuolo.setBackgroundResource(R.color.ruolo_a);
			break;
		default:
			break;
		}
		
		if(item.getNote() == null)
			holder.stateLayout.setVisibility(View.GONE);
		else{
			holder.stateLayout.setVisibility(View.VISIBLE);
			// A note beginning with "Squalificato" shows the red card image; any other note shows
			// the first aid image.
			holder.imgStato.setImageResource(item.getNote().startsWith("Squalificato") ? R.drawable.red_card : R.drawable.first_aid_kit);
		}
		
		//Preferiti
		String fav = item.getNome()+";"+item.getSquadra()+";"+item.getRuolo();
		holder.imgFav.setImageResource(favPlayersList.contains(fav) ? R.drawable.favorites_full : R.drawable.favorites_empty);
		
		// Keeps the holder's position on the row just bound, because every click listener reads
		// it.
		holder.position = position;
	}
	
	/**
	 * The picker's range depends on the action. Confirm hides the soft keyboard and opens the
	 * final confirmation with the chosen value; cancel just closes.
	 */
	private void showAstaNumberPicker(final int row,final AstaAzione azione){

		final MercatoColumns item = list.get(row);
		final NumberPicker np = new NumberPicker(mContext);
		FrameLayout layout = new FrameLayout(mContext);
		layout.addView(np, new FrameLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		
		AlertDialog conferma_dialog = new AlertDialog.Builder(mContext)
			.setPositiveButton(R.string.register_btn_conferm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(np.getWindowToken(), 0);
					
					showAstaConfermDialog(row,azione,np.getValue());
					
					dialog.dismiss();
				}
			})
			.setNegativeButton(R.string.register_btn_cancel_delete, null)
			.create();
		
		conferma_dialog.setView(layout);
		conferma_dialog.setTitle(item.getNome());
		
		// For an offer the minimum equals the current offer when the player is on sale without
		// offers, otherwise it is one more. With an offer of 10 and 25 credits, the range is 11 to
		// 25.
		if(azione == AstaAzione.OFFRI){
			if(item.isInVenditaSenzaOfferta()){
				np.setMinValue(item.getOffertaCrediti());
			}else{
				np.setMinValue(item.getOffertaCrediti()+1);
			}
			np.setMaxValue(userCredits);
			conferma_dialog.setMessage(mContext.getString(R.string.mercato_conferma_message_offri));
		}else{
			// A sale price can be chosen from 1 to 999.
			np.setMinValue(1);
			np.setMaxValue(999);
			conferma_dialog.setMessage(mContext.getString(R.string.mercato_conferma_message_vendi));
		}

		// Stops the wheel from jumping from the maximum back to the minimum.
		np.setWrapSelectorWheel(false);

		// Shown before getButton is called, because an AlertDialog creates its buttons only when
		// it is shown.
		conferma_dialog.show();
		
		//Colori pulsanti
		Button btnAnnulla = conferma_dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		btnAnnulla.setTextColor(Utils.getColor(mContext, R.color.register_btn_cancel_delete_team));
		
		Button btnConferma = conferma_dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		btnConferma.setTextColor(Utils.getColor(mContext, R.color.register_btn_conferm));
	}
	
	/**
	 * Shows a message for the action and, on confirm, sends the action through astaSender. It
	 * sends a copy of the row with the user's team as bidder and offerta as credits, or -1 for
	 * TAGLIA.
	 */
	private void showAstaConfermDialog(final int row,final AstaAzione azione, final int offerta){
		
		final MercatoColumns item = list.get(row);
		
		String msg = null;
		
		switch (azione) {
		case OFFRI:
			msg = mContext.getString(R.string.mercato_conferma_offri);
			break;
		case TAGLIA:
			msg = mContext.getString(R.string.mercato_conferma_taglia);
			break;
		case VENDI:
			msg = mContext.getString(R.string.mercato_conferma_vendi);
			break;
		default:
			break;
		}

		AlertDialog conferma_dialog = new AlertDialog.Builder(mContext)
			.setTitle(mContext.getString(R.string.mercato_conferma_titolo))
			.setMessage(msg)
			.setPositiveButton(mContext.getString(azione == AstaAzione.TAGLIA ? R.string.register_btn_delete : R.string.register_btn_conferm),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Works on a clone so that the displayed row in the list is not changed by the
					// request.
					MercatoColumns astaItem = item.clone();
					astaItem.setOffertaSq(userTeam);
					int off = -1;
					if(azione != AstaAzione.TAGLIA)
						off = offerta;
					astaItem.setOffertaCrediti(off);
					
					astaSender.onReceiveAsta(astaItem, azione);
				}
			}).setNegativeButton(mContext.getString(R.string.register_btn_cancel_delete), null)
			.create();

		conferma_dialog.show();
		
		//Colori pulsanti
		Button btnAnnulla = conferma_dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		btnAnnulla.setTextColor(Utils.getColor(mContext, R.color.register_btn_cancel_delete_team));
		
		Button btnConferma = conferma_dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		// The confirm button of a cut uses the delete colour, matching its delete label.
		btnConferma.setTextColor(Utils.getColor(mContext, azione == AstaAzione.TAGLIA ? R.color.register_btn_delete_team : R.color.register_btn_conferm));
		
	}
	
	/**
	 * Caches the row's views so findViewById runs only once per inflated view; position is the row
	 * currently bound.
	 */
	protected static class ColumnsViewHolder {
		public TextView txtNome;
		public TextView txtSquadra;
		public TextView txtRuolo;
		public TextView txtOffertaSq;
		public TextView txtOffertaSqHeader;
		public TextView txtOffertaCrediti;
		public TextView txtOffertaCreditiHeader;
		public TextView txtScadenza;
		public TextView txtScadenzaHeader;
		public TextView txtProprieta;
		public TextView txtProprietaHeader;
		public TextView txtMV;
		public TextView txtFM;
		public ImageView imgStato;
		public ImageView imgFav;
		public LinearLayout stateLayout;
		public LinearLayout bottomLayout;
		public Button btnVendi;
		public Button btnTaglia;
		public Button btnOffri;
		public int position;
	}

}
