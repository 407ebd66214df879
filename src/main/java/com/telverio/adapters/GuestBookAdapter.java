/*
 * Feeds a sticky-header list with guestbook messages drawn as chat bubbles. getView inflates a
 * guestbook_row or reuses a recycled one through ColumnsViewHolder, then refreshItem styles it
 * from the message and the one or two messages above it: side, margins, owner label and colour,
 * text size and status icon. getHeaderId groups rows by dateGroup, and getHeaderView labels each
 * group as today, yesterday or a full date. The list is kept by reference, so later changes the
 * caller makes to it are read on the next bind, while owner colours are fixed once in the
 * constructor.
 */
package com.telverio.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telverio.CustomApplication;
import com.telverio.business.Utils;
import com.telverio.matiasma.gui.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class GuestBookAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private final Context mContext;
    private ArrayList<GuestbookColumns> list;
    /**
     * Keys are stored exactly as given in owners, but refreshItem looks them up lowercased, so
     * only lowercase owner names find their colour.
     */
    private Map<String, Integer> ownerColorMap;
    private LayoutInflater mInflater;
    /**
     * sdf renders header dates older than yesterday and sdfTime2 the per-row HH:mm time; both use
     * the default locale, so month names follow the device language.
     */
    private SimpleDateFormat sdf, sdfTime, sdfTime2;

    public GuestBookAdapter(Context context, ArrayList<GuestbookColumns> list, ArrayList<String> owners) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        sdf = new SimpleDateFormat("dd MMMM yyyy");
        sdfTime = new SimpleDateFormat("dd MMM HH:mm");
        sdfTime2 = new SimpleDateFormat("HH:mm");
        this.list = list;
        ownerColorMap = new HashMap<String, Integer>();
        for (int i = 0; i < owners.size(); i++) {
            try {
                // Colours are picked by list index, so the third owner looks up
                // guestbook_player_3; if resolving fails with any exception, black is stored so
                // the later lookup still hits.
                int colorId = mContext.getResources().getIdentifier("guestbook_player_" + (i + 1), "color", mContext.getPackageName());
                int color = Utils.getColor(mContext, colorId);
                ownerColorMap.put(owners.get(i), color);
            } catch (Exception e) {
                e.printStackTrace();
                ownerColorMap.put(owners.get(i), Color.BLACK);
            }
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are plain positions, so an item's id changes when rows are inserted above it.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        ColumnsViewHolder holder;
        // Only a fresh view is inflated and given a holder. A recycled view brings its holder in
        // the tag, so refreshItem must set every visual property on each call.
        if (view == null) {
            view = mInflater.inflate(R.layout.guestbook_row, viewgroup, false);
            holder = new ColumnsViewHolder();
            holder.txtOwner = (TextView) view.findViewById(R.id.txtOwner);
            holder.txtCommento = (TextView) view.findViewById(R.id.txtCommento);
            holder.txtData = (TextView) view.findViewById(R.id.txtData);
            holder.imgStatus = (ImageView) view.findViewById(R.id.imgStatus);
            holder.layoutContainer = (LinearLayout) view.findViewById(R.id.layoutContainer);
            holder.messageContainer = (LinearLayout) view.findViewById(R.id.messageContainer);
            holder.position = i;
            view.setTag(holder);
        } else {
            holder = (ColumnsViewHolder) view.getTag();
        }
        refreshItem(i, holder);
        return view;
    }

    /**
     * Anchored at both ends around a single character class, so it matches only text that is
     * exactly one character from these ranges. Two emoji, or an emoji with text, fail and keep
     * normal size.
     */
    private static final Pattern emojiPattern = Pattern.compile("^([\\u20a0-\\u32ff\\ud83c\\udc00-\\ud83d\\udeff\\udbb9\\udce5-\\udbb9\\udcee])$");

    private boolean isSingleEmoji(String text) {
        if (text == null)
            return false;
        return emojiPattern.matcher(text).find();
    }

    private void refreshItem(int i, ColumnsViewHolder holder) {
        GuestbookColumns cols = list.get(i);
        // Spacing in dp, converted by dpToPixel when applied; padding stays 0 and is only added to
        // the top value.
        int padding = 0;
        int mt = 2;
        int ml = 47;
        int mr = 47;
        int mb = 0;
        // Checks the item above: true when it has the same owner (ignoring
        // case) and the same dateGroup. Such a message gets 0dp top margin so it sits flush under
        // the previous bubble.
        boolean prevMsgSameOwner = (i > 0) && list.get(i - 1).getOwner().compareToIgnoreCase(cols.getOwner()) == 0 && (list.get(i - 1).getDateGroup() == cols.getDateGroup());
        if (!prevMsgSameOwner) {
            mt = 2;
        } else {
            mt = 0;
        }
        // The 47dp margin goes on the side away from the bubble: a right-side message gets ml 47
        // and mr 2, and a left-side one the reverse.
        if (!cols.isLeft()) {
            ml = 47;
            mr = 2;
        } else {
            ml = 2;
            mr = 47;
        }
        holder.txtOwner.setText(cols.getOwner());
        holder.txtCommento.setText(cols.getCommento());
        holder.txtData.setText(sdfTime2.format(cols.getData()).toUpperCase());
        // The owner name appears only on left-side bubbles that start a run; continuations and
        // right-side messages hide it.
        holder.txtOwner.setVisibility(cols.isLeft() && !prevMsgSameOwner ? View.VISIBLE : View.GONE);
        if (holder.txtOwner.getVisibility() == View.VISIBLE)
            if (ownerColorMap.containsKey(cols.getOwner().toLowerCase()))
                holder.txtOwner.setTextColor(ownerColorMap.get(cols.getOwner().toLowerCase()));
            else
                holder.txtOwner.setTextColor(Utils.getColor(mContext, R.color.guestbook_player_NA));
        // A lone emoji is enlarged to 26sp with slightly negative top and bottom padding. Other
        // text is reset to 16sp and zero padding, which recycled rows need.
        if (isSingleEmoji(cols.getCommento())) {
            holder.txtCommento.setTextSize(26);
            holder.txtCommento.setPadding(0, CustomApplication.dpToPixel(-3), 0, CustomApplication.dpToPixel(-1));
        } else {
            holder.txtCommento.setTextSize(16);
            holder.txtCommento.setPadding(0, 0, 0, 0);
        }
        holder.txtData.setPadding(0, 0, 0, 0);
        // Before Android M every bubble uses the round background. From M on, only continuations
        // use it, and the first bubble of a run gets the plain incoming or outcoming drawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            holder.messageContainer.setBackgroundResource(!cols.isLeft() ? R.drawable.bg_speech_bubble_outcoming_round : R.drawable.bg_speech_bubble_incoming_round);
        } else {
            if (prevMsgSameOwner) {
                holder.messageContainer.setBackgroundResource(!cols.isLeft() ? R.drawable.bg_speech_bubble_outcoming_round : R.drawable.bg_speech_bubble_incoming_round);
            } else
                holder.messageContainer.setBackgroundResource(cols.isLeft() ? R.drawable.bg_speech_bubble_incoming : R.drawable.bg_speech_bubble_outcoming);
        }
        // On Android M or later, the second message of a run gets 0dp top and the third and later
        // get 2dp, because i-2 also matches. Below M, continuations always get 0dp.
        if (prevMsgSameOwner) {
            boolean hasPreviousSameSide = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                hasPreviousSameSide = (i > 1) && list.get(i - 2).getOwner().compareToIgnoreCase(cols.getOwner()) == 0 && (list.get(i - 2).getDateGroup() == cols.getDateGroup());
                if (hasPreviousSameSide)
                    mt += 2;
            }
            holder.layoutContainer.setPadding(CustomApplication.dpToPixel(ml), CustomApplication.dpToPixel(mt + padding), CustomApplication.dpToPixel(mr), CustomApplication.dpToPixel(mb));
        } else {
            // This check ignores dateGroup and compares i-2 with i-1, not with the current row. A
            // new run gets 2dp plus 5dp, and 2dp more when the two rows above share an owner: 7dp,
            // or 9dp after a run of at least two.
            boolean hasPreviousSameSide = (i > 1) && list.get(i - 2).getOwner().compareToIgnoreCase(list.get(i - 1).getOwner()) == 0;
            if (hasPreviousSameSide)
                mt += 2;
            holder.layoutContainer.setPadding(CustomApplication.dpToPixel(ml), CustomApplication.dpToPixel(mt + 5 + padding), CustomApplication.dpToPixel(mr), CustomApplication.dpToPixel(mb));
        }
        holder.layoutContainer.setGravity(cols.isLeft() ? Gravity.LEFT : Gravity.RIGHT);
        if (cols.isLeft()) {
            // Inner padding is wider on the outer edge: 15dp on the left for left-side bubbles,
            // 13dp on the right for right-side ones.
            holder.messageContainer.setPadding(CustomApplication.dpToPixel(15), 0, CustomApplication.dpToPixel(3), CustomApplication.dpToPixel(5));
        } else {
            holder.messageContainer.setPadding(CustomApplication.dpToPixel(5), 0, CustomApplication.dpToPixel(13), CustomApplication.dpToPixel(5));
        }
        // A null status throws NullPointerException, as any switch on a null enum does; the
        // default case gives any other value the sent icon.
        switch (cols.getMessageStatus()) {
            case SENT:
                holder.imgStatus.setImageResource(R.drawable.guestbook_msg_ok);
                break;
            case ERROR:
                holder.imgStatus.setImageResource(R.drawable.guestbook_msg_error);
                break;
            case IN_PROGRESS:
                holder.imgStatus.setImageResource(R.drawable.guestbook_msg_wait);
                break;
            default:
                holder.imgStatus.setImageResource(R.drawable.guestbook_msg_ok);
                break;
        }
        holder.position = i;
    }

    @Override
    public View getHeaderView(int i, View view, ViewGroup viewgroup) {
        HeaderViewHolder holder;
        if (view == null) {
            holder = new HeaderViewHolder();
            view = mInflater.inflate(R.layout.guestbook_header, viewgroup, false);
            holder.data = (TextView) view.findViewById(R.id.txtData);
            view.setTag(holder);
        } else {
            holder = (HeaderViewHolder) view.getTag();
        }
        GuestbookColumns cols = list.get(i);
        // Today and yesterday are tested by day of year plus year. Yesterday is computed with add,
        // so on 1 January it is 31 December of the previous year and still matches.
        Calendar calNow = Calendar.getInstance();
        Calendar calYesterday = Calendar.getInstance();
        calYesterday.add(Calendar.DAY_OF_YEAR, -1);
        Calendar calMessage = Calendar.getInstance();
        calMessage.setTime(cols.getData());
        boolean isToday = calNow.get(Calendar.DAY_OF_YEAR) == calMessage.get(Calendar.DAY_OF_YEAR) &&
                calNow.get(Calendar.YEAR) == calMessage.get(Calendar.YEAR);
        boolean isYesterday = !isToday && calYesterday.get(Calendar.DAY_OF_YEAR) == calMessage.get(Calendar.DAY_OF_YEAR) &&
                calYesterday.get(Calendar.YEAR) == calMessage.get(Calendar.YEAR);
        holder.data.setText(
                isToday ? mContext.getString(R.string.guestbook_today) : (isYesterday ? mContext.getString(R.string.guestbook_yesterday) : sdf.format(cols.getData()).toUpperCase())
        );
        return view;
    }

    /**
     * Rows with equal dateGroup share one header. refreshItem also requires equal dateGroup before
     * treating a row as a continuation, so a run never spans two headers.
     */
    @Override
    public long getHeaderId(int i) {
        return list.get(i).getDateGroup();
    }

    private static class HeaderViewHolder {
        public TextView data;
    }

    private static class ColumnsViewHolder {
        public TextView txtOwner;
        public TextView txtCommento;
        public TextView txtData;
        public LinearLayout layoutContainer;
        public LinearLayout messageContainer;
        public ImageView imgStatus;
        public int position;
    }
}
