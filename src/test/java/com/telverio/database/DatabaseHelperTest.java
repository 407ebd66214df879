package com.telverio.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.telverio.exceptions.TeamNotRegisteredException;
import com.telverio.exceptions.TournamentAlreadyStartedException;
import com.telverio.exceptions.TournamentNotStartedException;
import com.telverio.matiasma.gui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the login decides from the loaded data, and which result messages are shown after a load. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    private Context context;
    private DatabaseHelper db;

    @Before
    public void open() {
        context = RuntimeEnvironment.getApplication();
        db = new DatabaseHelper(context);
    }

    private void add(String table, String... kv) {
        HashMap<String, String> row = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) row.put(kv[i], kv[i + 1]);
        db.addTable(table, row);
    }

    private void team(String owner, String name) {
        add("Squadra", "Owner", owner, "Nome", name, "Maglia", "3", "Modulo", "4-4-2", "Data", "01/01/2024");
    }

    private void player(String name, String ruolo, int parentId, String parentType) {
        add("Giocatore", "Nome", name, "Ruolo", ruolo, "Parent_ID", String.valueOf(parentId), "Parent_Type", parentType);
    }

    /** Unread messages come from the server without Readed. */
    private void message(String title, String text, boolean read) {
        add("Messaggio", "Owner", "mario", "Title", title, "Text", text, "Icon", "64", "Data", "01/01/2024");
        if (read) db.execSQL("UPDATE Messaggio SET Readed = 1 WHERE _id = (SELECT MAX(_id) FROM Messaggio)");
    }

    private List<String> unread() {
        List<String> texts = new ArrayList<>();
        Cursor c = db.selectTable("Messaggio", new String[]{"Text"}, "Readed IS NULL OR Readed <> 1", "_id");
        for (int i = 0; i < c.getCount(); i++, c.moveToNext()) texts.add(c.getString(0));
        db.closeCursor(c);
        return texts;
    }

    /** A team with its own squad rows: no exception, the login goes on (an owner's quote is escaped). */
    @Test
    public void teamWithSquadIsComplete() {
        team("luca", "Lucani");
        team("d'amico", "Dami");
        player("Rossi", "P", 2, "Squadra");
        assertNull(db.checkUserDataIntegrity("d'amico"));
    }

    /** A team without squad rows (a lineup's rows don't count): the last unread message once, then the default text. */
    @Test
    public void teamWithoutSquadIsTournamentNotStarted() {
        team("luca", "Lucani");
        team("mario", "Real Mario");
        player("Rossi", "P", 1, "Squadra");
        player("Bianchi", "P", 2, "Formazione");
        message("Squadra registrata", "Attendi l'inizio del torneo.", false);

        Exception first = db.checkUserDataIntegrity("mario");
        assertTrue(first instanceof TournamentNotStartedException);
        assertEquals("Attendi l'inizio del torneo.", first.getMessage());
        assertTrue(unread().isEmpty());
        Exception second = db.checkUserDataIntegrity("mario");
        assertTrue(second instanceof TournamentNotStartedException);
        assertEquals(context.getString(R.string.torneo_non_iniziato), second.getMessage());
    }

    /** No team and no calendar: register one, with the last unread message first, then the default text. */
    @Test
    public void noTeamBeforeTournamentIsTeamNotRegistered() {
        team("luca", "Lucani");
        message("Registrazione squadra", "Maglia già scelta da un'altra squadra.", false);

        Exception first = db.checkUserDataIntegrity("sara");
        assertTrue(first instanceof TeamNotRegisteredException);
        assertEquals("Maglia già scelta da un'altra squadra.", first.getMessage());
        Exception second = db.checkUserDataIntegrity("sara");
        assertTrue(second instanceof TeamNotRegisteredException);
        assertEquals(context.getString(R.string.registra_squadra), second.getMessage());
    }

    /** No team once the calendar exists: the tournament is under way, unread messages untouched. */
    @Test
    public void noTeamDuringTournamentIsTournamentAlreadyStarted() {
        team("luca", "Lucani");
        add("Calendario", "Id", "1", "Inizio", "01/01/2024", "Fine", "02/01/2024");
        message("Mercato", "Offerta troppo bassa.", false);

        Exception result = db.checkUserDataIntegrity("sara");
        assertTrue(result instanceof TournamentAlreadyStartedException);
        assertEquals(context.getString(R.string.torneo_in_corso), result.getMessage());
        assertEquals(1, unread().size());
    }

    /** Latest round first, then the tournament result, then the newest market news; older ones stay unread. */
    @Test
    public void lastMessageResultOrderAndMarking() {
        message(DatabaseHelper.MSG_MATCH_FINISHED_KEY, "Hai vinto 1-0 (round 1)", false);
        message(DatabaseHelper.MSG_TRF_MARKT_CLOSED, "closed", false);
        message(DatabaseHelper.MSG_MATCH_FINISHED_KEY, "Hai perso 0-2 (round 2)", false);
        message("Squadra registrata", "other", false);
        message(DatabaseHelper.MSG_TOURN_FINISHED_KEY, "finished", false);
        message(DatabaseHelper.MSG_TOURN_WINNER_KEY, "winner", false);
        message(DatabaseHelper.MSG_TRF_MARKT_OPEN, "open", false);

        List<Map.Entry<String, String>> shown = db.getLastMessageResult();
        assertEquals(3, shown.size());
        assertEquals(DatabaseHelper.MSG_MATCH_FINISHED_KEY, shown.get(0).getKey());
        assertEquals("Hai perso 0-2 (round 2)", shown.get(0).getValue());
        assertEquals(DatabaseHelper.MSG_TOURN_WINNER_KEY, shown.get(1).getKey());
        assertEquals(DatabaseHelper.MSG_TRF_MARKT_OPEN, shown.get(2).getKey());
        assertEquals(List.of("Hai vinto 1-0 (round 1)", "closed", "other", "finished"), unread());
        assertTrue(db.getLastMessageResult().isEmpty());
    }

    /** A read round result ends the search, and a read market message hides older unread ones. */
    @Test
    public void lastMessageResultStopsAtReadRound() {
        message(DatabaseHelper.MSG_TOURN_STARTED_KEY, "started", false);
        message(DatabaseHelper.MSG_TRF_MARKT_PAUSED, "paused", false);
        message(DatabaseHelper.MSG_MATCH_FINISHED_KEY, "Hai pareggiato", true);
        message(DatabaseHelper.MSG_TRF_MARKT_OPEN, "open", true);
        message("Mercato", "other", false);

        assertTrue(db.getLastMessageResult().isEmpty());
        assertEquals(List.of("started", "paused", "other"), unread());
    }
}
