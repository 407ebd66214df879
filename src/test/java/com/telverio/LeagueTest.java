/*
 * Runs the league dialogs that follow a login and checks their buttons, texts and shirt counts
 * against the server's data. Which dialog appears depends on the user. Nico has no league and is
 * offered create or register. Sara's first dialog is the team one. The second test uses one
 * LoginActivity for both users, so Sara's registration fills her league before Nico joins it with
 * the invitation code.
 */
package com.telverio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.telverio.gui.LoginActivity;
import com.telverio.matiasma.gui.R;

import org.junit.Test;

/** A user in no league creates or joins one; registering a team in a league. */
public class LeagueTest extends DialogTestBase {

    /** Nico (no league) creates a league, logs in again and is asked, as its admin, to register a team. */
    @Test
    public void createLeagueThenLogInAgain() {
        typeLogin("nico", "nico123");
        // The first dialog offers create and register; clicking create brings up the league-name
        // dialog that is fetched next.
        dialog(R.id.btnCreate).findViewById(R.id.btnCreate).performClick();
        View d = dialog(R.id.txtLeagueName);
        // OK starts disabled because the league name is still empty.
        assertFalse(enabled(d, R.id.btnOk));
        type(d, R.id.txtLeagueName, "Lega Nico");
        // Only the start of the confirmation is compared, since more text may follow the created
        // sentence.
        assertTrue(submit(d).startsWith("La lega Lega Nico è stata creata."));
        d.findViewById(R.id.btnOk).performClick();
        View team = dialog(R.id.txtSquadra);
        // The shirt grid fills later, so the test waits for all 20 shirts rather than counting at
        // once; Sara's dialog below has only one.
        waitFor(() -> ((ViewGroup) team.findViewById(R.id.image_container)).getChildCount() == 20);
        // As the league's admin, Nico sees the remove-league label on this button.
        assertEquals(string(R.string.register_remove_league), text(team, R.id.btnLeave));
    }

    /** Sara registers a team (3+ letters, the one free shirt); then Nico joins with AMICI9 and finds the league full. */
    @Test
    public void registerTeamThenLeagueIsFull() {
        LoginActivity login = typeLogin("sara", "sara123");
        View d = dialog(R.id.txtSquadra);
        ViewGroup shirts = d.findViewById(R.id.image_container);
        // Sara's league has a single free shirt, which is why her registration leaves it full.
        assertEquals(1, shirts.getChildCount());
        shirts.getChildAt(0).performClick();
        // Two letters are under the three-letter minimum, so OK stays disabled; "Sara FC" enables
        // it.
        type(d, R.id.txtSquadra, "Sa");
        assertFalse(enabled(d, R.id.btnOk));
        type(d, R.id.txtSquadra, "Sara FC");
        assertTrue(enabled(d, R.id.btnOk));
        d.findViewById(R.id.btnOk).performClick();
        assertEquals("La squadra Sara FC è stata registrata. Attendi l'inizio del torneo.", message(R.string.register_completed));
        View league = dialog(R.id.btnTeamList);
        // The team name shows upper-cased, "Sara FC" becoming "SARA FC".
        assertEquals("SARA FC", text(league, R.id.txtDescription));
        assertEquals(string(R.string.register_team_list) + " (20)", text(league, R.id.btnTeamList));

        // Disconnecting on the same activity lets Nico log in without building a new one.
        login.findViewById(R.id.btnDisconnect).performClick();
        typeLogin(login, "nico", "nico123");
        dialog(R.id.btnRegister).findViewById(R.id.btnRegister).performClick();
        View join = dialog(R.id.txtInvitationCode);
        assertFalse(enabled(join, R.id.btnOk));
        type(join, R.id.txtInvitationCode, "AMICI9");
        assertEquals("Sei entrato nella lega Lega Amici.", submit(join));
        join.findViewById(R.id.btnOk).performClick();
        // Joining a full league shows the full message in place of the team description, and the
        // team dialog's header says the same.
        assertEquals(string(R.string.register_team_full), message(R.string.register_team_description_ko));
        assertEquals(string(R.string.register_team_full_title), text(dialog(R.id.txtSquadra), R.id.txtHeader));
    }
}
