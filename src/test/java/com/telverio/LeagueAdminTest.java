/*
 * Drives league management through the login screen and MainActivity's menu: the league dialog,
 * creating and deleting a tournament, leaving or deleting a league, handing over admin, removing a
 * team, a bonus/malus and the market settings. Helpers find dialogs by a view id they contain,
 * open the team list, click popup menu items by title and read started intents from the shadow
 * activity. Most tests chain an action, a confirmation and the result message, then check what the
 * next screen shows.
 */
package com.telverio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.ListView;

import com.telverio.gui.LoginActivity;
import com.telverio.gui.MainActivity;
import com.telverio.matiasma.gui.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** The league dialog, the admin's tournament and league actions, and the team list. */
public class LeagueAdminTest extends DialogTestBase {

    /**
     * Logs in with the user + "123" password and waits for the dialog that holds btnTeamList.
     */
    private static View leagueOf(String user) {
        typeLogin(user, user + "123");
        return dialog(R.id.btnTeamList);
    }

    private static View leagueFromMenu(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.main_action_lega);
        return dialog(R.id.btnTeamList);
    }

    /** Opens the team list from the league dialog and clicks the row, which opens the admin's popup menu. */
    private static ListView clickTeam(View league, int position) {
        league.findViewById(R.id.btnTeamList).performClick();
        ListView list = dialog(R.id.listView).findViewById(R.id.listView);
        // Rows come from a reply, so the wait makes sure the row at position exists before the
        // click, which passes position as both position and id.
        waitFor(() -> list.getChildCount() > position);
        list.performItemClick(list.getChildAt(position), position, position);
        return list;
    }

    /** Clicks the item with this title in the popup menu that is showing. */
    private static void popup(String title) {
        // Popup menus have their own window outside any dialog, so the window manager's private
        // mViews list of root views is read by reflection and searched from the newest end.
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (int r = roots.size() - 1; r >= 0; r--) {
            ListView list = find(roots.get(r));
            // The list != null test in the loop condition skips roots without a menu list; the
            // click passes a null view, and the item is found by its index.
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                if (title.equals(String.valueOf(((android.view.MenuItem) list.getAdapter().getItem(i)).getTitle()))) {
                    list.performItemClick(null, i, i);
                    return;
                }
            }
        }
        throw new AssertionError("no popup item " + title);
    }

    /**
     * Depth-first search for the first ListView whose non-empty adapter holds MenuItems, which
     * sets a popup menu apart from ordinary lists; returns null when the tree has none.
     */
    private static ListView find(View v) {
        if (v instanceof ListView && ((ListView) v).getAdapter() != null && ((ListView) v).getAdapter().getCount() > 0
                && ((ListView) v).getAdapter().getItem(0) instanceof android.view.MenuItem) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            ListView found = find(((android.view.ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static Intent started(Activity from, String action) {
        Intent intent;
        // Drains started intents until one has the action; the ones before it are discarded, and a
        // null means the queue ran out.
        while ((intent = shadowOf(from).getNextStartedActivity()) != null && !action.equals(intent.getAction())) { }
        assertTrue("no " + action, intent != null);
        return intent;
    }

    /** Giulia's league dialog: name, own team and shirt, code (shared, then renewed) and the list of teams. */
    @Test
    public void leagueDialogShowsLeagueTeamsAndCode() {
        LoginActivity login = typeLogin("giulia", "giulia123");
        View d = dialog(R.id.btnTeamList);
        assertEquals("Lega Amici", text(d, R.id.txtHeader));
        assertEquals("AQUILE", text(d, R.id.txtDescription));
        assertEquals(R.drawable.maglia_01, shadowOf(((ImageView) d.findViewById(R.id.imgSquadra)).getDrawable()).getCreatedFromResId());
        assertEquals(string(R.string.register_description_token, "AMICI9"), text(d, R.id.txtInvitationCode));
        d.findViewById(R.id.btnShare).performClick();
        // The chooser wraps the share intent in EXTRA_INTENT, which carries the text.
        Intent share = started(login, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(string(R.string.share_league_token, "Lega Amici", "AMICI9"), share.getStringExtra(Intent.EXTRA_TEXT));
        d.findViewById(R.id.btnModifyToken).performClick();
        confirm();
        String renewed = message(R.string.register_new_token_title);
        // The new code is taken as the last word of the message, e.g. a message ending in " XY12"
        // gives "XY12", which must differ from the old code and appear in the dialog.
        String token = renewed.substring(renewed.lastIndexOf(' ') + 1);
        assertEquals(string(R.string.register_new_token_message, token), renewed);
        assertNotEquals("AMICI9", token);
        assertEquals(string(R.string.register_description_token, token), text(d, R.id.txtInvitationCode));
        // The count in parentheses, 19, must match the adapter size checked below.
        assertEquals(string(R.string.register_team_list) + " (19)", text(d, R.id.btnTeamList));
        d.findViewById(R.id.btnTeamList).performClick();
        ListView list = dialog(R.id.listView).findViewById(R.id.listView);
        assertEquals(19, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Giulia", text(first, R.id.txtOwner));
        assertEquals("Aquile", text(first, R.id.txtNome));
    }

    /** The admin creates the tournament with its options; the next login reaches MainActivity with those modifiers. */
    @Test
    public void createTournamentWithOptions() {
        LoginActivity login = typeLogin("giulia", "giulia123");
        dialog(R.id.btnTeamList).findViewById(R.id.btnCreateTournament).performClick();
        View d = dialog(R.id.spinnerStartDay);
        // The start-day spinner must preselect 10; one modifier switch is turned on and the other
        // off, so both values are checked after the round trip.
        assertEquals("10", String.valueOf(((android.widget.Spinner) d.findViewById(R.id.spinnerStartDay)).getSelectedItem()));
        ((android.widget.CompoundButton) d.findViewById(R.id.switchModifDif)).setChecked(true);
        ((android.widget.CompoundButton) d.findViewById(R.id.switchModifCen)).setChecked(false);
        d.findViewById(R.id.btnOk).performClick();
        assertEquals("Il torneo della lega Lega Amici è iniziato!", message(R.string.register_start));
        // After the start message closes, the login screen moves on to MainActivity, whose
        // modifiers dialog must show the saved options.
        MainActivity main = next(login, MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.main_action_modificatori);
        View modifiers = dialog(R.id.switchModifDif);
        assertTrue(((android.widget.CompoundButton) modifiers.findViewById(R.id.switchModifDif)).isChecked());
        assertFalse(((android.widget.CompoundButton) modifiers.findViewById(R.id.switchModifCen)).isChecked());
    }

    /** Mario deletes the tournament of Serie Telve from MainActivity's menu and is back at the league dialog, which offers a new one. */
    @Test
    public void deleteTournament() {
        MainActivity main = login("mario", "mario123");
        View d = leagueFromMenu(main);
        assertEquals(View.VISIBLE, d.findViewById(R.id.btnDelete).getVisibility());
        d.findViewById(R.id.btnDelete).performClick();
        confirm();
        assertEquals("Torneo eliminato.", message(R.string.register_delete));
        // Deleting the tournament sends the user back to LoginActivity, where the dialog is waited
        // for until its create tournament button is visible.
        next(main, LoginActivity.class);
        View again = dialog(v -> v.findViewById(R.id.btnCreateTournament) != null && v.findViewById(R.id.btnCreateTournament).getVisibility() == View.VISIBLE);
        assertEquals(string(R.string.lbl_crea_torneo), text(again, R.id.btnCreateTournament));
        assertTrue(main.isFinishing());
    }

    /** The admin deletes the league and, logged in again, is in no league. */
    @Test
    public void deleteLeague() {
        View d = leagueOf("giulia");
        // For the admin the leave button reads as removing the league; for a member it reads as
        // leaving, as memberLeavesLeague checks.
        assertEquals(string(R.string.register_remove_league), text(d, R.id.btnLeave));
        d.findViewById(R.id.btnLeave).performClick();
        confirm();
        assertEquals("La lega Lega Amici è stata eliminata.", message(R.string.register_remove_league));
        // btnCreate marks the screen shown to a user who is in no league.
        dialog(R.id.btnCreate);
    }

    /** A member leaves the league from MainActivity's menu and, logged in again, is in no league. */
    @Test
    public void memberLeavesLeague() {
        MainActivity main = login("luca", "luca123");
        View d = leagueFromMenu(main);
        assertEquals(View.GONE, d.findViewById(R.id.layoutInvitationCode).getVisibility());
        assertEquals(string(R.string.register_leave), text(d, R.id.btnLeave));
        d.findViewById(R.id.btnLeave).performClick();
        confirm();
        assertEquals("Hai lasciato la lega Serie Telve.", message(R.string.register_leave));
        next(main, LoginActivity.class);
        dialog(R.id.btnCreate);
    }

    /** Giulia makes Andrea admin: her league dialog turns into a member's one. */
    @Test
    public void makeAnotherUserAdmin() {
        View d = leagueOf("giulia");
        clickTeam(d, 1);
        popup(string(R.string.register_make_admin_title));
        confirm();
        assertEquals("andrea è il nuovo amministratore.", message(R.string.register_make_admin));
        // The dialog updates in place after the reply, so the test waits for the button text
        // instead of asserting at once.
        waitFor(() -> string(R.string.register_leave).equals(text(d, R.id.btnLeave)));
        assertEquals(View.GONE, d.findViewById(R.id.layoutInvitationCode).getVisibility());
    }

    /** Giulia removes Andrea's team: the list and the count lose it. */
    @Test
    public void removeTeam() {
        View d = leagueOf("giulia");
        ListView list = clickTeam(d, 1);
        popup(string(R.string.register_delete_team_title, "Leoni"));
        confirm();
        assertEquals("Squadra di andrea eliminata dalla lega.", message(R.string.register_remove_team));
        // Both the count in the button and the list adapter must drop from 19 to 18.
        waitFor(() -> (string(R.string.register_team_list) + " (18)").equals(text(d, R.id.btnTeamList)));
        assertEquals(18, list.getAdapter().getCount());
    }

    /** Mario gives Luca FC a bonus: no value keeps the button disabled. */
    @Test
    public void giveTeamBonusMalus() {
        clickTeam(leagueFromMenu(login("mario", "mario123")), 1);
        popup(string(R.string.set_team_bonus_malus));
        View d = dialog(R.id.txt_reason);
        // OK is disabled with no value; after two increase clicks (+2) and a reason it is enabled.
        assertFalse(enabled(d, R.id.btnOk));
        d.findViewById(R.id.btn_increase).performClick();
        d.findViewById(R.id.btn_increase).performClick();
        assertEquals("+2", text(d, R.id.txt_value));
        type(d, R.id.txt_reason, "Fair play");
        assertTrue(enabled(d, R.id.btnOk));
        d.findViewById(R.id.btnOk).performClick();
        confirm();
        assertEquals("Bonus/malus assegnato a Luca FC.", message(R.string.set_team_bonus_malus_title));
        // Waits for the data request that follows the bonus to come back before the test ends and
        // the server stops.
        settle();
    }

    /** Mario stops the market and sets window, auction length and pause; Luca then sees them but cannot change them. */
    @Test
    public void adminSetsTransferMarketOthersSeeIt() {
        MainActivity main = login("mario", "mario123");
        shadowOf(main).clickMenuItem(R.id.main_action_config_mercato);
        View d = dialog(R.id.txtDurationHours);
        // The duration fields are locked while the market runs; disabling it unlocks them, but OK
        // stays disabled until the window and duration are set.
        assertFalse(enabled(d, R.id.txtDurationHours));
        d.findViewById(R.id.btnDisable).performClick();
        confirm();
        waitFor(() -> "Mercato disattivato.".equals(text(d, R.id.txtDescription)));
        assertTrue(enabled(d, R.id.txtDurationHours));
        assertFalse(enabled(d, R.id.btnOk));
        // Each time field is followed by two confirm calls, each pressing the positive button of
        // the newest AlertDialog.
        d.findViewById(R.id.txtStartTime).performClick();
        confirm();
        confirm();
        d.findViewById(R.id.txtEndTime).performClick();
        confirm();
        confirm();
        type(d, R.id.txtDurationHours, "2");
        type(d, R.id.txtDurationMinutes, "30");
        d.findViewById(R.id.switchPause).performClick();
        assertTrue(enabled(d, R.id.btnOk));
        d.findViewById(R.id.btnOk).performClick();
        waitFor(() -> "Mercato configurato.".equals(text(d, R.id.txtDescription)));
        String start = text(d, R.id.txtStartTime);
        assertFalse(start.isEmpty());
        assertEquals(string(R.string.config_transfer_market_close), text(d, R.id.btnOk));
        d.findViewById(R.id.btnOk).performClick();

        // Logging out and back in as a member reloads the settings, which must match field by
        // field and stay disabled, with OK reading close.
        shadowOf(main).clickMenuItem(R.id.main_action_logout);
        LoginActivity login = next(main, LoginActivity.class);
        typeLogin(login, "luca", "luca123");
        MainActivity luca = next(login, MainActivity.class);
        shadowOf(luca).clickMenuItem(R.id.main_action_config_mercato);
        View seen = dialog(R.id.txtDurationHours);
        assertEquals("2", text(seen, R.id.txtDurationHours));
        assertEquals("30", text(seen, R.id.txtDurationMinutes));
        assertEquals(start, text(seen, R.id.txtStartTime));
        assertTrue(((android.widget.CompoundButton) seen.findViewById(R.id.switchPause)).isChecked());
        assertFalse(enabled(seen, R.id.txtDurationHours));
        assertFalse(enabled(seen, R.id.txtStartTime));
        assertEquals(string(R.string.config_transfer_market_close), text(seen, R.id.btnOk));
    }
}
