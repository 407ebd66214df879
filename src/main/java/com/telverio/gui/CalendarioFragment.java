/*
 * Builds the fixture list from the Calendario and Squadra tables, marks each match as over, break,
 * started or to start, and shows a countdown bar for the next round that has not started.
 * BaseFragment calls refreshData only after onCreateView has created the list, the adapter and the
 * value list it fills. refreshData rebuilds the rows and finds the first unfinished round. It
 * scrolls there and may start a CountDownTimer whose ticks update the bar and whose finish marks
 * that round started. Tapping a finished match, or a running one with a score, opens
 * RisultatoActivity with the match details as extras.
 */
package com.telverio.gui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.telverio.adapters.CalendarioAdapter;
import com.telverio.adapters.CalendarioColumns;
import com.telverio.adapters.CalendarioState;
import com.telverio.business.Utils;
import com.telverio.database.Calendario;
import com.telverio.matiasma.gui.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class CalendarioFragment extends BaseFragment {
    private StickyListHeadersListView stickyList;
    /**
     * The list handed to mAdapter; refreshData clears and refills it in place and then notifies
     * the adapter.
     */
    private ArrayList<CalendarioColumns> values;
    private CalendarioAdapter mAdapter;

    private View rootView;
    private View bottomLayout;
    /**
     * Invisible copy of the bottom bar, put in the list only while a countdown ticks, so the last
     * rows can scroll clear of the bar that overlays the list.
     */
    private View footerView;
    private CountDownTimer countDownTimer = null;
    /**
     * Becomes true on the first tick and false on cancel or finish; it keeps each later tick from
     * adding the footer again.
     */
    private boolean countDownTimerRunning = false;
    private TextView txtTimeStartTime;
    private TextView txtTimeD;
    private TextView txtTimeH;
    private TextView txtTimeM;
    private TextView txtTimeS;
    private SimpleDateFormat sdf, sdf2,sdf3;

    public ArrayList<CalendarioColumns> getValues() { return values; }

    @Override
    public void refreshData() {
        // values is null until onCreateView has run, and in that case the refresh does nothing.
        if (values != null) {
            values.clear();

            // Index in values of the first row of the first round with an unplayed match between
            // two teams, or -1 when there is none.
            int posValue = -1;

            // If either table is empty the list stays cleared and the code after the loop only
            // hides the bar.
            if (db.getTableCount("Calendario") > 0 && db.getTableCount("Squadra") > 0) {
                Cursor c = null;

                // Caches, so a repeated date string is parsed once and each team's shirt is
                // queried once per refresh.
                Map<String, Date> mappaDate = new HashMap<>();
                Map<String, Integer> mappaMagliaTeam = new HashMap<>();
                try {
                    c = db.selectTable("Calendario", Calendario.COLUMNS, null, "_id ASC");
                    // Starts at the epoch, so the first row opens round 1 unless its own start is
                    // also the epoch.
                    Date giornataTemp = new Date(0);
                    int giorn = 0;
                    int idGiornataNonFinita=0;

                    if (c.getCount() > 0) {
                        do {
                            int giornata_id = c.getInt(c.getColumnIndex("_id"));
                            String casa = c.getString(c.getColumnIndex("Casa"));
                            String trasferta = c.getString(c.getColumnIndex("Transferta"));
                            String risultato = c.getString(c.getColumnIndex("Risultato"));
                            // The Fine column text is what is passed on as giornata, both to
                            // Utils.getRisultato and to the row.
                            String giornata = c.getString(c.getColumnIndex("Fine"));

                            Date inizio = null;
                            Date fine = null;
                            try {
                                String inizioText = c.getString(c.getColumnIndex("Inizio"));
                                String fineText = c.getString(c.getColumnIndex("Fine"));

                            if (mappaDate.containsKey(inizioText)) {
                                inizio = mappaDate.get(inizioText);
                            } else {
                                inizio = sdf.parse(inizioText);
                                mappaDate.put(inizioText, inizio);
                            }
                            if (mappaDate.containsKey(fineText)) {
                                fine = mappaDate.get(fineText);
                            } else {
                                fine = sdf.parse(fineText);
                                mappaDate.put(fineText, fine);
                            }
                            } catch (ParseException e) {
                                inizio = new Date(0);
                                fine   = new Date(0);
                            }

                            // Rows that share a start time form one round: _id 1–3 starting at one
                            // time and 4–6 at another give giorn 1 with idGiornataNonFinita 1,
                            // then giorn 2 with idGiornataNonFinita 4.
                            if (giornataTemp.compareTo(inizio) != 0) {
                                giorn++;
                                giornataTemp = inizio;
                                idGiornataNonFinita = giornata_id;
                            }

                            CalendarioState state;
                            // Set on the first row that has no result and two teams, to that
                            // round's first _id minus one (3 in the example above); it is later
                            // read as an index into values, where _id 4 sits at index 3 when ids
                            // count up from 1.
                            if (posValue == -1 && risultato == null &&
                                    casa != null && trasferta != null) {
                                posValue = idGiornataNonFinita - 1;
                            }

                            // Checks run in order: a stored result wins, then a missing team marks
                            // a break row, and only rows of the current round whose start has
                            // passed count as started.
                            if (risultato != null) {
                                state = CalendarioState.OVER;
                            } else if(casa == null || trasferta == null) {
                                state = CalendarioState.BREAK;
                            } else if(posValue == idGiornataNonFinita - 1 &&
                                    new Date().after(inizio)) {
                                state = CalendarioState.STARTED;
                            } else {
                                state = CalendarioState.TO_START;
                            }

                            int magliaTeamCasa = -1;
                            int magliaTeamTrasferta = -1;

                            // A team missing from Squadra keeps -1, and that -1 is cached too, so
                            // the team is not queried again.
                            if (casa != null ) {
                                if (mappaMagliaTeam.containsKey(casa)) {
                                    magliaTeamCasa = mappaMagliaTeam.get(casa);
                                } else {
                                    Cursor dbCursor = null;
                                    try {
                                        // sqlEscapeString quotes the name, so a name containing an
                                        // apostrophe still forms a valid condition.
                                        dbCursor = db.selectTable("Squadra", new String[]{"Maglia"}, "Nome = " + DatabaseUtils.sqlEscapeString(casa), null);
                                        if (dbCursor.getCount() > 0) {
                                            magliaTeamCasa = dbCursor.getInt(dbCursor.getColumnIndex("Maglia"));
                                        }
                                    } finally {
                                        db.closeCursor(dbCursor);
                                    }
                                    mappaMagliaTeam.put(casa, magliaTeamCasa);
                                }
                            }

                            if (trasferta != null) {
                                if (mappaMagliaTeam.containsKey(trasferta)) {
                                    magliaTeamTrasferta = mappaMagliaTeam.get(trasferta);
                                } else {
                                    Cursor dbCursor = null;
                                    try {
                                        dbCursor = db.selectTable("Squadra", new String[]{"Maglia"}, "Nome = " + DatabaseUtils.sqlEscapeString(trasferta), null);
                                        if (dbCursor.getCount() > 0) {
                                            magliaTeamTrasferta = dbCursor.getInt(dbCursor.getColumnIndex("Maglia"));
                                        }
                                    } finally {
                                        db.closeCursor(dbCursor);
                                    }
                                    mappaMagliaTeam.put(trasferta, magliaTeamTrasferta);
                                }
                            }

                            // Each pair's second value builds the live score of a started row, and
                            // its first value builds risultato2; if either pair is null there is
                            // no live score and risultato2 stays " - ".
                            Pair<Float,Integer> risultatiCasa = Utils.getRisultato(db, casa, giornata);
                            Pair<Float,Integer> risultatiTrasferta = Utils.getRisultato(db, trasferta, giornata);

                            if (state == CalendarioState.STARTED) {
                                if (risultatiCasa != null && risultatiTrasferta != null) {
                                    risultato = risultatiCasa.second + " - " +
                                            risultatiTrasferta.second;
                                } else {
                                    risultato = null;
                                }
                            } else if(risultato != null) {
                                // Stored scores are brought to spaced form: "2-1" and "2 -1" both
                                // become "2 - 1".
                                if (risultato.contains("-")) {
                                    risultato = risultato.replace(" ", "").replace("-", " - ");
                                }
                            }

                            String risultato2 = " - ";

                            if (risultatiCasa != null && risultatiTrasferta != null) {
                                risultato2 = risultatiCasa.first + " - " + risultatiTrasferta.first;
                            }

                            CalendarioColumns e = new CalendarioColumns(giornata_id, giornata, giorn, inizio, fine,
                                    casa, trasferta, risultato, risultato2,
                                    magliaTeamCasa, magliaTeamTrasferta, state);

                            values.add(e);
                        }
                        while (c.moveToNext());
                    }
                } finally {
                    db.closeCursor(c);
                }
            }

            // Rows are redrawn before scrolling, so setSelection works on the new row count.
            mAdapter.notifyDataSetChanged();

            // The previous countdown, ticking or not yet, is stopped and its footer removed
            // before a new one may be built.
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimerRunning = false;
                stickyList.removeFooterView(footerView);
            }

            // Scrolls to the current round, or to the top when no round is current but rows exist.
            if (posValue > -1) {
                stickyList.setSelection(posValue);
            } else if (values.size() > 0) {
                stickyList.setSelection(0);
            }

            if (posValue < 1 && values.size() > 0) {
                stickyList.setAreHeadersSticky(true);
            }

            // A one-element array lets the timer's anonymous class read the chosen index, since
            // captured locals must be effectively final.
            final int[] currentPosition = {posValue};
            boolean isRunning = false;

            // A countdown is built only when the current round's first row is still to start or is
            // a break row.
            if (posValue > -1 && (values.get(posValue).getState() == CalendarioState.TO_START ||
                    values.get(posValue).getState() == CalendarioState.BREAK)) {
                Date date2 = new Date();
                Date date1 = values.get(posValue).getInizio();

                if (date1.after(date2)) {
                    long diff = date1.getTime() - date2.getTime();

                    // Integer division: a start 90 days and 23 hours away still counts as 90 days,
                    // while 91 full days leaves the bar hidden.
                    if (diff / DateUtils.DAY_IN_MILLIS <= 90) {
                        txtTimeStartTime.setText(sdf2.format(date1) + ' ' + getString(R.string.calendario_ore) +
                                ' ' + sdf3.format(date1));
                        isRunning = true;
                        // Counts down the whole gap in one-second steps; the bar and the footer
                        // appear on the first tick, not when the timer is built.
                        countDownTimer = new CountDownTimer(diff, 1000) {

                            public void onTick(long millisUntilFinished) {
                                if (!countDownTimerRunning) {
                                    countDownTimerRunning = true;
                                    bottomLayout.setVisibility(View.VISIBLE);
                                    stickyList.addFooterView(footerView);
                                }

                                // For example, 93,784,000 ms left shows 01 days, 02 hours, 03
                                // minutes and 04 seconds.
                                int seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60);
                                int minutes = (int) (TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60);
                                int hours = (int) (TimeUnit.MILLISECONDS.toHours(millisUntilFinished) % 24);
                                int days = (int) (TimeUnit.MILLISECONDS.toDays(millisUntilFinished));

                                txtTimeD.setText(String.format("%02d", days));
                                txtTimeH.setText(String.format("%02d", hours));
                                txtTimeM.setText(String.format("%02d", minutes));
                                txtTimeS.setText(String.format("%02d", seconds));
                            }

                            // When the countdown reaches zero, TO_START rows whose getGiornataId
                            // matches that of the current row become STARTED, the bar is hidden
                            // and the list scrolls back to that row.
                            public void onFinish() {
                                countDownTimerRunning = false;

                                for (int i = 0; i < values.size(); i++) {
                                    if (values.get(i).getState() == CalendarioState.TO_START &&
                                            values.get(i).getGiornataId() == values.get(currentPosition[0]).getGiornataId()) {
                                        values.get(i).setState(CalendarioState.STARTED);
                                    }
                                }

                                hideBottomLayout();

                                stickyList.setSelection(currentPosition[0]);
                            }

                        }.start();
                    }
                }
            }

            // No countdown was started, so the bar and any footer are removed.
            if (!isRunning) hideBottomLayout();
        }
    }

    /**
     * ListView.removeFooterView leaves the list unchanged when the footer is absent, so this runs
     * whether or not a tick added it.
     */
    private void hideBottomLayout() {
        bottomLayout.setVisibility(View.GONE);
        stickyList.removeFooterView(footerView);
    }

    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The superclass inflates getLayout and loads the login; everything refreshData uses is
        // created here, before onViewCreated calls it.
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        stickyList = rootView.findViewById(R.id.list);
        values = new ArrayList<>();
        mAdapter = new CalendarioAdapter(getActivity(), values);

        bottomLayout  = rootView.findViewById(R.id.calendario_bottom);
        txtTimeStartTime = rootView.findViewById(R.id.txtStartTime);
        txtTimeD  = rootView.findViewById(R.id.txt_Time_d);
        txtTimeH  = rootView.findViewById(R.id.txt_Time_h);
        txtTimeM = rootView.findViewById(R.id.txt_Time_m);
        txtTimeS  = rootView.findViewById(R.id.txt_Time_s);

        // zzz reads a timezone after the seconds; sdf2 and sdf3 use the default locale to name the
        // day and month shown above the countdown.
        sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:sszzz");
        sdf2 = new SimpleDateFormat("EEEE dd MMMM");
        sdf3 = new SimpleDateFormat("HH:mm");

        bottomLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Evita i click sotto la bottom bar quando è sopra la listView
                return true;
            }
        });

        LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        footerView = li.inflate(R.layout.fragment_calendario_bottom, null, false);
        footerView.findViewById(R.id.bottomLayout).setVisibility(View.INVISIBLE);
        // The footer is added once before setAdapter, as older ListView versions need for adding
        // footers later, and is removed straight after, so it shows only while a countdown ticks.
        stickyList.addFooterView(footerView);
        stickyList.setAreHeadersSticky(true);
        stickyList.setAdapter(mAdapter);


        stickyList.removeFooterView(footerView);
        stickyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

                // The click position is used directly as an index into values.
                final CalendarioColumns item = values.get(position);

                // Only rows with something to show open the details: running matches once they
                // have a live score, and finished ones.
                if ((item.getState() == CalendarioState.STARTED && item.getRisultato() != null)
                        || item.getState() == CalendarioState.OVER) {
                    // The row is highlighted by redrawing it into its existing view, and the same
                    // redraw clears the highlight 500 ms later.
                    item.setSelected(true);
                    mAdapter.getView(position, view, parent);
                    Activity act = getActivity();

                    Bundle b = new Bundle();
                    b.putString("giornata", item.getGiornata());
                    b.putString("casa", item.getCasa());
                    b.putString("trasferta", item.getTrasferta());
                    b.putString("risultato", item.getRisultato());
                    b.putString("risultato2", item.getRisultato2());
                    b.putInt("magliaCasa", item.getMagliaCasa());
                    b.putInt("magliaTrasferta", item.getMagliaTrasferta());
                    b.putString("state", item.getState().toString());

                    ArrayList<String> modifiers = new ArrayList<>();
                    // The host's class must match MainActivity exactly; otherwise, or when no
                    // league info is loaded, modifiers stays empty but is still put in the extras.
                    if (act != null && act.getClass().equals(MainActivity.class)) {
                        LoginActivity.LeagueInfo leagueInfo = ((MainActivity) act).getLeagueInfo();
                        if (leagueInfo != null) {
                            if (leagueInfo.getFattCasa()) {
                                modifiers.add("FattCasa");
                            }
                            if (leagueInfo.getModifDif()) {
                                modifiers.add("ModifDif");
                            }
                            if (leagueInfo.getModifCen()) {
                                modifiers.add("ModifCen");
                            }
                            if (leagueInfo.getModifAtt()) {
                                modifiers.add("ModifAtt");
                            }
                        }
                    }
                    b.putStringArrayList("modifiers", modifiers);

                    Intent intent = new Intent(act, RisultatoActivity.class);
                    intent.putExtras(b);
                    startActivity(intent);

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            item.setSelected(false);
                            mAdapter.getView(position, view, parent);
                        }
                    }, 500);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The countdown stops with its views; a new view starts it again in refreshData
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimerRunning = false;
        }
        super.onDestroyView();
    }

    /**
     * This layout must contain the list, calendario_bottom, txtStartTime and the txt_Time views
     * that onCreateView looks up.
     */
    @Override
    public int getLayout() {
        return R.layout.fragment_calendario;
    }
}
