/*
 * Tests two Utils methods under Robolectric. ordinaGiocatori works on an in-memory list of
 * FormazioneColumns. getFreeRuoloSlot reads a DatabaseHelper filled through add, slot and asta.
 * Each test builds its own data.
 */
package com.telverio.business;

import static org.junit.Assert.assertEquals;

import com.telverio.adapters.FormazioneColumns;
import com.telverio.adapters.Ruolo;
import com.telverio.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The squad's order on the Formazione page and the free role slots the market allows bids for. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private static List<String> names(List<FormazioneColumns> list) {
        List<String> names = new ArrayList<>();
        for (FormazioneColumns f : list) names.add(f.getNome());
        return names;
    }

    /** Goalkeeper then each module count per role, each role in its own order; the rest follow in order. */
    @Test
    public void ordinaGiocatoriPutsStartersInModuleOrder() {
        ArrayList<FormazioneColumns> squad = new ArrayList<>();
        // Each name's first letter is its role and becomes a Ruolo through valueOf; the number
        // shows the input order within a role.
        String[] rows = {"A1", "D1", "P1", "C1", "D2", "C2", "A2", "D3", "P2", "C3", "C4", "A3", "D4", "C5", "A4"};
        for (String r : rows)
            squad.add(new FormazioneColumns(r, "Club", Ruolo.valueOf(r.substring(0, 1)), 0, 0, 0, 0, 0, false, false, 0, 0, 0, 0, null, null, 1));
        // A row built with the other constructor, expected to stay last after both sorts.
        squad.add(new FormazioneColumns("Mario", "3-4-3", 1, "100"));

        Utils.ordinaGiocatori(squad, "3-4-3");
        // With 3-4-3 the starters are P1, then the first 3 D, 4 C and 3 A in input order; the
        // leftover P2, D4, C5 and A4 follow as they came.
        assertEquals(List.of("P1", "D1", "D2", "D3", "C1", "C2", "C3", "C4", "A1", "A2", "A3", "P2", "D4", "C5", "A4", "Mario"), names(squad));
        // The list is now in its first sorted order. 4-5-1 takes D4 and C5 in as starters along
        // with A1. The rest keep that order, so A2 and A3 stay before P2.
        Utils.ordinaGiocatori(squad, "4-5-1");
        assertEquals(List.of("P1", "D1", "D2", "D3", "D4", "C1", "C2", "C3", "C4", "C5", "A1", "A2", "A3", "P2", "A4", "Mario"), names(squad));
    }

    private static void add(DatabaseHelper db, String table, String... kv) {
        HashMap<String, String> row = new HashMap<>();
        // Null values are left out of the row, so a slot without a player has no Nome.
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) row.put(kv[i], kv[i + 1]);
        db.addTable(table, row);
    }

    private static void slot(DatabaseHelper db, String nome, String ruolo, int parentId, String parentType) {
        // Parent_ID is the _id of the parent row: here 1 for Lucani and 2 for L'Aquila, by
        // insertion order.
        add(db, "Giocatore", "Nome", nome, "Ruolo", ruolo, "Parent_ID", String.valueOf(parentId), "Parent_Type", parentType);
    }

    private static void asta(DatabaseHelper db, String giocatore, String ruolo, String ultimo) {
        // The caller and the last raise are both set to the given team name, so that team opened
        // the auction and leads it.
        add(db, "Asta", "Giocatore", giocatore, "Squadra", "Club", "Ruolo", ruolo, "Chiamato_x0020_Da", ultimo,
                "Ultimo_x0020_Rilancio", ultimo, "Scadenza", "01/01/2030 10:00:00", "Offerta", "5");
    }

    /** Empty slots of the own squad, less auctions the team leads for players not already its own (never below 0). */
    @Test
    public void getFreeRuoloSlotCountsEmptySlotsLessLeadingBids() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        add(db, "Squadra", "Owner", "luca", "Nome", "Lucani", "Maglia", "2", "Modulo", "4-4-2", "Data", "01/01/2024");
        add(db, "Squadra", "Owner", "d'amico", "Nome", "L'Aquila", "Maglia", "3", "Modulo", "4-4-2", "Data", "01/01/2024");
        slot(db, null, "P", 1, "Squadra");
        slot(db, null, "D", 1, "Squadra");
        slot(db, null, "D", 2, "Formazione");
        slot(db, "Rossi", "P", 2, "Squadra");
        slot(db, null, "P", 2, "Squadra");
        slot(db, null, "D", 2, "Squadra");
        slot(db, null, "D", 2, "Squadra");
        slot(db, null, "C", 2, "Squadra");
        slot(db, "Verdi", "A", 2, "Squadra");
        slot(db, null, "A", 2, "Squadra");
        asta(db, "Neri", "D", "L'Aquila");
        asta(db, "Gialli", "C", "L'Aquila");
        asta(db, "Blu", "C", "L'Aquila");
        asta(db, "Verdi", "A", "L'Aquila");
        asta(db, "Viola", "A", "Lucani");

        // For L'Aquila (id 2) the empty squad slots are P 1, D 2, C 1 and A 1. The leading bids
        // subtract D 1 and C 2, while Verdi is already its own and Viola is led by Lucani. The
        // result is 1, 1, max(0, -1) = 0, and 1.
        Utils.FreeSlot free = Utils.getFreeRuoloSlot("d'amico", db);
        assertEquals(List.of(1, 1, 0, 1), List.of(free.getP(), free.getD(), free.getC(), free.getA()));
        // An owner with no team gets zeros.
        Utils.FreeSlot none = Utils.getFreeRuoloSlot("sara", db);
        assertEquals(List.of(0, 0, 0, 0), List.of(none.getP(), none.getD(), none.getC(), none.getA()));
    }
}
