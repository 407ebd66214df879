/*
 * Feeds FormazioneColumns player rows to a sticky-header list, inflating formazione_row views and
 * binding each one through refreshItem. getView builds a ColumnsViewHolder once per new view and
 * attaches click listeners that read the holder's position to find the current item. refreshItem
 * resets every view property on each bind, so recycled rows carry nothing over. A row shows name,
 * team, role, a coloured vote badge, up to ten bonus/malus icons and a status icon from the note.
 * When percTito parses, it also shows a progress bar and the match line. getHeaderId splits
 * positions into four fixed sections whose titles come from R.array.header_formazione.
 */
package com.telverio.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.telverio.CustomApplication;
import com.telverio.business.Utils;
import com.telverio.matiasma.gui.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class FormazioneAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    // home/away flag (1 = home), three-letter opponent code, percentage 0-100
    private static final Pattern sPercTitoPattern = Pattern.compile("^(1|2)([A-Z]{3})([0-9]|[0-9][0-9]|100)$");

    /**
     * Child views cached at inflation. position is rewritten on every bind and read by the click
     * listeners, so a recycled row reports the item it currently shows.
     */
    private static class ColumnsViewHolder {
        public TextView txtNome;
        public TextView txtSquadra;
        public TextView txtRuolo;
        public TextView txtVoto;
        public ImageView imgStato;
        public ImageView imgMaglia;
        public ArrayList<ImageView> imgBonusMalus;
        public TableLayout magliaLayout;
        public LinearLayout stateLayout;
        public LinearLayout progressLayout;
        public LinearLayout rowLayout;
        public ProgressBar progressTito;
        public TextView txtPercTito;
        public int position;
    }

    private static class HeaderViewHolder {
        public LinearLayout layout;
        public TextView text;
    }

    private ArrayList<FormazioneColumns> list;
    private final Context mContext;
    private LayoutInflater mInflater;
    /**
     * Typed array from R.array.maglie, indexed by getMaglia() in summary rows.
     */
    private TypedArray maglie;
    /**
     * Section titles indexed by getHeaderId, so the array needs entries for ids 0 to 3.
     */
    private String[] headerFormazione;

    public FormazioneAdapter(Context context, ArrayList<FormazioneColumns> list) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        maglie = mContext.getResources().obtainTypedArray(R.array.maglie);
        headerFormazione = mContext.getResources().getStringArray(R.array.header_formazione);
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

        ColumnsViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.formazione_row, parent, false);
            holder = new ColumnsViewHolder();

            holder.txtNome = convertView.findViewById(R.id.txtNome);
            holder.txtSquadra = convertView.findViewById(R.id.txtSquadra);
            holder.txtRuolo = convertView.findViewById(R.id.txtRuolo);
            holder.txtVoto = convertView.findViewById(R.id.txtVoto);
            holder.imgStato = convertView.findViewById(R.id.imgStato);
            holder.imgMaglia = convertView.findViewById(R.id.imgMaglia);
            holder.stateLayout = convertView.findViewById(R.id.stateLayout);
            holder.progressLayout = convertView.findViewById(R.id.progressLayout);
            holder.progressTito = convertView.findViewById(R.id.progressTito);
            holder.txtPercTito = convertView.findViewById(R.id.txtPercTito);
            holder.magliaLayout = convertView.findViewById(R.id.magliaLayout);
            holder.rowLayout = convertView.findViewById(R.id.rowLayout);

            // Looks up imgBonusMalus1 to imgBonusMalus10 by resource name, giving ten icon slots
            // in display order; refreshItem never fills more slots than this list holds.
            holder.imgBonusMalus = new ArrayList<ImageView>();
            for (int i = 1; i < 11; i++) {
                int id = mContext.getResources().getIdentifier("imgBonusMalus" + i, "id", mContext.getPackageName());
                holder.imgBonusMalus.add((ImageView) convertView.findViewById(id));
            }

            holder.position = position;
            // The holder is also stored on each clickable view so its listener can recover the
            // current position from the view it receives.
            holder.stateLayout.setTag(holder);
            holder.stateLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ColumnsViewHolder holder = (ColumnsViewHolder) v.getTag();
                    int position = holder.position;
                    // Shows the player name in bold and the note, with a full stop appended when
                    // missing, so "Out" becomes "Out."; without a note nothing happens.
                    if (list.get(position).getNote() != null) {
                        String note = list.get(position).getNote();
                        if (!note.endsWith("."))
                            note += ".";
                        CustomApplication.getInstance().showSnackbar(mContext, "<b>" + list.get(position).getNome() + "</b><br>" +
                         note, true);
                    }
                }
            });
            holder.txtVoto.setTag(holder);
            holder.txtVoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ColumnsViewHolder holder = (ColumnsViewHolder) v.getTag();
                    int position = holder.position;
                    FormazioneColumns column = list.get(position);
                    // 0 means no value and shows formazione_no_voto. A FantaVoto of exactly 0.1 is
                    // displayed as "0.0", which keeps it apart from the 0 case.
                    String vote = column.getV() == 0F ? mContext.getResources().getString(R.string.formazione_no_voto) : String.valueOf(column.getV());
                    String fantaVote = column.getFv() == 0F ? mContext.getResources().getString(R.string.formazione_no_voto) : column.getFv() == 0.1F ? "0.0" : String.valueOf(column.getFv());
                    CustomApplication.getInstance().showSnackbar(mContext, "<b>" + column.getNome() + "</b><br>Voto: " + vote + " - FantaVoto: " + fantaVote, true);

                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ColumnsViewHolder) convertView.getTag();
        }

        refreshItem(position, holder);

        return convertView;
    }

    private void refreshItem(int position, ColumnsViewHolder holder) {

        FormazioneColumns column = list.get(position);

        // A null name marks a free slot: the name shows the free-slot string in brackets, the team
        // line is removed, and the vote badge is hidden but keeps its place.
        holder.txtNome.setText(column.getNome() == null ? "(" + mContext.getResources().getString(R.string.formazione_free_slot) + ")" : column.getNome());
        holder.txtSquadra.setText(column.getSquadra());
        // Bold is restored on every bind because the percTito branch below switches the team text
        // to normal.
        holder.txtSquadra.setTypeface(null, Typeface.BOLD);
        holder.txtSquadra.setVisibility(column.getNome() == null ? View.GONE : View.VISIBLE);
        holder.txtVoto.setVisibility(column.getNome() == null ? View.INVISIBLE : View.VISIBLE);

        // Same rule as the vote snackbar: 0 shows formazione_no_voto, 0.1 shows "0.0", and any
        // other value prints as-is.
        String vote = column.getFv() == 0F ? mContext.getResources().getString(R.string.formazione_no_voto) : column.getFv() == 0.1f ? "0.0" : String.valueOf(column.getFv());

        holder.txtVoto.setText(vote);
        // Badge colour: 5.5, or the 0.1 case, gets red; 6 or more gets green; 0 gets gray.
        if (column.getFv() != 0F) {
            if (column.getFv() < 6F) {

                holder.txtVoto.setBackground(Utils.getDrawable(mContext, R.drawable.fantavoto_circle_red));
                holder.txtVoto.setTextColor(Utils.getColor(mContext, R.color.formazione_txt_voto_red));
            } else {
                holder.txtVoto.setBackground(Utils.getDrawable(mContext, R.drawable.fantavoto_circle_green));
                holder.txtVoto.setTextColor(Utils.getColor(mContext, R.color.formazione_txt_voto_green));
            }
        } else {
            holder.txtVoto.setBackground(Utils.getDrawable(mContext, R.drawable.fantavoto_circle_gray));
            holder.txtVoto.setTextColor(Utils.getColor(mContext, R.color.formazione_txt_voto_gray));
        }

        // Index of the next free icon slot, advanced each time an icon is placed.
        int bonusNumber = 0;

        // Hides every slot first, since a recycled row may still show the previous player's icons.
        for (int k = 0; k < holder.imgBonusMalus.size(); k++) {
            holder.imgBonusMalus.get(k).setVisibility(View.GONE);
        }

        // At most one of bonus_7 or bonus_6 goes in the first slot, with getE() taking precedence
        // over getA(). It needs no bound check because it always uses slot 0.
        if (column.getE()) {
            holder.imgBonusMalus.get(bonusNumber).setVisibility(View.VISIBLE);
            holder.imgBonusMalus.get(bonusNumber).setImageResource(R.drawable.bonus_7);
            bonusNumber++;
        } else if (column.getA()) {
            holder.imgBonusMalus.get(bonusNumber).setVisibility(View.VISIBLE);
            holder.imgBonusMalus.get(bonusNumber).setImageResource(R.drawable.bonus_6);
            bonusNumber++;
        }

        // Each count below adds that many icons in this fixed order, and icons beyond the ten
        // slots are dropped. Example: getAg() 1, getR() 1 and getGf() 3 give one bonus_8, one
        // bonus_3 and then two bonus_1.
        for (int k = 0; k < column.getAg(); k++) {
            if (bonusNumber < holder.imgBonusMalus.size()) {
                holder.imgBonusMalus.get(bonusNumber).setVisibility(View.VISIBLE);
                holder.imgBonusMalus.get(bonusNumber).setImageResource(R.drawable.bonus_8);
                bonusNumber++;
            }
        }
        for (int k = 0; k < column.getRs(); k++) {
            if (bonusNumber < holder.imgBonusMalus.size()) {
                holder.imgBonusMalus.get(bonusNumber).setVisibility(View.VISIBLE);
                holder.imgBonusMalus.get(bonusNumber).setImageResource(R.drawable.bonus_4);
                bonusNumber++;
            }
        }
        for (int k = 0; k < column.getRp(); k++) {
            if (bonusNumber < holder.imgBonusMalus.size()) {
                holder.imgBonusMalus.get(bonusNumber).setVisibility(View.VISIBLE);
                holder.imgBonusMalus.get(bonusNumber).setImageResource(R.drawable.bonus_5);
                bonusNumber++;
            }
        }
        for (int k = 0; k < column.getAs(); k++) {
            if (bonusNumber < holder.imgBonusMalus.size()) {
                holder.imgBonusMalus.get(bonusNumber).setVisibility(View.VISIBLE);
                holder.imgBonusMalus.get(bonusNumber).setImageResource(R.drawable.bonus_9);
                bonusNumber++;
            }
        }
        for (int k = 0; k < column.getR(); k++) {
            if (bonusNumber < holder.imgBonusMalus.size()) {
                holder.imgBonusMalus.get(bonusNumber).setVisibility(View.VISIBLE);
                holder.imgBonusMalus.get(bonusNumber).setImageResource(R.drawable.bonus_3);
                bonusNumber++;
            }
        }
        // Adds getGf() minus getR() bonus_1 icons after the bonus_3 ones; a zero or negative
        // difference adds none.
        for (int k = 0; k < column.getGf() - column.getR(); k++) {
            if (bonusNumber < holder.imgBonusMalus.size()) {
                holder.imgBonusMalus.get(bonusNumber).setVisibility(View.VISIBLE);
                holder.imgBonusMalus.get(bonusNumber).setImageResource(R.drawable.bonus_1);
                bonusNumber++;
            }
        }
        for (int k = 0; k < column.getGs(); k++) {
            if (bonusNumber < holder.imgBonusMalus.size()) {
                holder.imgBonusMalus.get(bonusNumber).setVisibility(View.VISIBLE);
                holder.imgBonusMalus.get(bonusNumber).setImageResource(R.drawable.bonus_2);
                bonusNumber++;
            }
        }

        // The status icon needs both a note and a player. stateLayout is enabled only while the
        // icon shows, so its click listener fires only then. A note starting with "Squalificato"
        // picks red_card, and any other note picks first_aid_kit.
        holder.imgStato.setVisibility(column.getNote() == null || column.getNome() == null ? View.GONE : View.VISIBLE);
        holder.stateLayout.setEnabled(holder.imgStato.getVisibility() == View.VISIBLE);
        if (holder.imgStato.getVisibility() == View.VISIBLE)
            holder.imgStato.setImageResource(column.getNote().startsWith("Squalificato") ? R.drawable.red_card : R.drawable.first_aid_kit);

        // Hidden by default; only the summary branch of the role switch shows it again.
        holder.magliaLayout.setVisibility(View.GONE);

        Matcher titoMatcher;
        // Runs only for a named player whose role is not T and whose percTito fully matches the
        // pattern. For example, "2ABC65" gives away, opponent ABC and 65. That yields the medium
        // drawable, the text "65%" and the line "ABC - <b>team</b>".
        if (column.getPercTito() != null && column.getNome() != null && column.getRuolo() != Ruolo.T && (titoMatcher = sPercTitoPattern.matcher(column.getPercTito())).matches()) {
            holder.progressLayout.setVisibility(View.VISIBLE);
            boolean isHome = titoMatcher.group(1).equals("1");
            String avversario = titoMatcher.group(2);
            int titoPerc = Integer.parseInt(titoMatcher.group(3));
            holder.txtPercTito.setText(titoPerc + "%");

            // The replacement drawable does not take the old one's bounds, so they are saved here
            // and set on it after the swap.
            Rect bounds = holder.progressTito.getProgressDrawable().getBounds();

            // 70 and above uses the high drawable, 55 to 69 the medium one, and anything below 55
            // the low one.
            if (titoPerc >= 70)
                holder.progressTito.setProgressDrawable(Utils.getDrawable(mContext, R.drawable.progress_bar_high));
            else if (titoPerc >= 55)
                holder.progressTito.setProgressDrawable(Utils.getDrawable(mContext, R.drawable.progress_bar_medium));
            else
                holder.progressTito.setProgressDrawable(Utils.getDrawable(mContext, R.drawable.progress_bar_low));

            holder.progressTito.getProgressDrawable().setBounds(bounds);

            holder.progressTito.setProgress(titoPerc);
            String percSquadra = isHome ?
                    "<b>" + column.getSquadra() + "</b> - " + avversario :
                    avversario + " - <b>" + column.getSquadra() + "</b>";
            holder.txtSquadra.setText(Utils.fromHtml(percSquadra));
            holder.txtSquadra.setTypeface(null, Typeface.NORMAL);
        } else {
            holder.progressLayout.setVisibility(View.GONE);
        }

        // Text sizes and role-label visibility are reset on each bind because the summary branch
        // enlarges the texts and hides the label.
        holder.txtNome.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        holder.txtSquadra.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        holder.txtRuolo.setVisibility(View.VISIBLE);
        switch (column.getRuolo()) {
            case P:
                holder.txtRuolo.setText(mContext.getResources().getString(R.string.ruolo_p));
                holder.txtRuolo.setBackgroundResource(R.color.ruolo_p);
                break;
            case D:
                holder.txtRuolo.setText(mContext.getResources().getString(R.string.ruolo_d));
                holder.txtRuolo.setBackgroundResource(R.color.ruolo_d);
                break;
            case C:
                holder.txtRuolo.setText(mContext.getResources().getString(R.string.ruolo_c));
                holder.txtRuolo.setBackgroundResource(R.color.ruolo_c);
                break;
            case A:
                holder.txtRuolo.setText(mContext.getResources().getString(R.string.ruolo_a));
                holder.txtRuolo.setBackgroundResource(R.color.ruolo_a);
                break;
            // Every role other than P, D, C and A (including T) is drawn as a summary row. It
            // overrides the team text with the modulo, adds the note as credits when present, and
            // hides the status icon and disables its click area even if they were set above.
            default:
                if (column.getNote() == null)
                    holder.txtSquadra.setText(mContext.getResources().getString(R.string.modulo) + " " + column.getSquadra());
                else
                    holder.txtSquadra.setText(mContext.getResources().getString(R.string.modulo) + " " + column.getSquadra() + " / Crediti " + column.getNote());
                holder.txtNome.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                holder.txtSquadra.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                holder.txtRuolo.setVisibility(View.GONE);
                holder.txtVoto.setVisibility(View.GONE);
                holder.imgStato.setVisibility(View.GONE);
                holder.stateLayout.setEnabled(false);
                holder.magliaLayout.setVisibility(View.VISIBLE);
                holder.imgMaglia.setImageResource(maglie.getResourceId(column.getMaglia(), -1));
                break;
        }
        // Resource 0 clears any selection background left from the item this view showed before.
        holder.rowLayout.setBackgroundResource(column.isSelected() ? R.drawable.formazione_selection_effect : 0);
        // Keeps the holder pointing at the bound item so the listeners created for this view read
        // the right row.
        holder.position = position;
    }

    @Override
    public long getHeaderId(int position) {
        // Fixed sections: positions 0 to 10 map to 0, 11 to 17 to 1, 18 to 24 to 2, and 25 onward
        // to 3. For example, position 17 falls in section 1 and 18 in section 2.
        if (position <= 10)
            return 0L;
        else if (position <= 17)
            return 1L;
        else if (position <= 24)
            return 2L;
        else
            return 3L;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {

        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.text_header, parent, false);
            holder.text = convertView.findViewById(R.id.text1);
            holder.layout = convertView.findViewById(R.id.layout);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // Section 0's header layout is hidden, so the first block of rows shows no header; its
        // title is still set, upper-cased, from headerFormazione.
        holder.layout.setVisibility((int) getHeaderId(position) == 0 ? View.GONE : View.VISIBLE);
        holder.text.setText(headerFormazione[((int) getHeaderId(position))].toUpperCase());

        return convertView;
    }

}
