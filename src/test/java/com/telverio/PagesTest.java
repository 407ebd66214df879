/*
 * Logs in as mario and tests the main pages and the screens they open. These are the lineup and
 * its editing, the standings and lineup export, and the calendar with its countdown and result
 * screen. The rest are past winners, pull-to-refresh on each page, and the dialogs shown after
 * loading. Several tests change the local database directly, then reopen or refresh a screen to
 * see how it copes. Two helpers speak the server's framing themselves: an 8-byte length followed
 * by a gzip body. badReplyKeepsData swaps in a listener on the server's port that answers with
 * cut-off XML, and checks that the stored tables survive the failed parse.
 */
package com.telverio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telverio.business.CustomDialog;
import com.telverio.connector.ClientTask;
import com.telverio.database.DatabaseHelper;
import com.telverio.gui.AlboFragment;
import com.telverio.gui.BaseFragment;
import com.telverio.gui.CalendarioFragment;
import com.telverio.gui.ClassificaFragment;
import com.telverio.gui.FormazioneActivity;
import com.telverio.gui.FormazioneFragment;
import com.telverio.gui.GuestbookFragment;
import com.telverio.gui.MainActivity;
import com.telverio.gui.RisultatoActivity;
import com.telverio.matiasma.gui.R;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

public class PagesTest extends AppTestBase {

    /** Own squad in module order; swap two players, change module, send; the server's answer keeps both. */
    @Test
    public void formazione() {
        MainActivity main = login("mario", "mario123");
        View page = Ui.page(main, FormazioneFragment.class).getView();
        // 26 rows in all, with row 16 an empty slot and row 25 a footer holding the owner, module
        // and credits.
        assertEquals(26, Ui.count(page));
        String roles = "";
        // The first eleven roles spell the module; for 4-4-2 that is one P, four D, four C and two
        // A.
        for (int i = 0; i < 11; i++) roles += Ui.text(page, i, R.id.txtRuolo);
        assertEquals("PDDDDCCCCAA", roles);
        assertEquals("(posto libero)", Ui.text(page, 16, R.id.txtNome));
        assertEquals("Modulo 4-4-2 / Crediti 120", Ui.text(page, 25, R.id.txtSquadra));
        String first = Ui.text(page, 1, R.id.txtNome), second = Ui.text(page, 2, R.id.txtNome);

        // Tapping row 1 and then row 5 leaves row 1 unchanged, while row 1 and then row 2 swaps
        // those two players.
        Ui.click(page, 1);
        Ui.click(page, 5);
        assertEquals(first, Ui.text(page, 1, R.id.txtNome));
        Ui.click(page, 1);
        Ui.click(page, 2);
        assertEquals(second, Ui.text(page, 1, R.id.txtNome));
        // The first module item is chosen and the lineup is sent. After the answer the roles read
        // one P, three D, four C and three A for 3-4-3, and the swapped pair is still in place.
        shadowOf(main).clickMenuItem(R.id.main_action_modulo);
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        shadowOf(main).clickMenuItem(R.id.main_action_invia);
        DialogTestBase.settle();

        roles = "";
        for (int i = 0; i < 11; i++) roles += Ui.text(page, i, R.id.txtRuolo);
        assertEquals("PDDDCCCCAAA", roles);
        assertEquals(second, Ui.text(page, 1, R.id.txtNome));
        assertEquals(first, Ui.text(page, 2, R.id.txtNome));
        assertEquals("Modulo 3-4-3 / Crediti 120", Ui.text(page, 25, R.id.txtSquadra));

        // with no row for the own team (removed from the league), the page opens empty
        new DatabaseHelper(main).execSQL("DELETE FROM Squadra WHERE Owner = 'mario'");
        MainActivity again = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("isOffline", true)).setup().get();
        assertEquals(0, Ui.count(Ui.page(again, FormazioneFragment.class).getView()));
    }

    /** Standings in order; a tap opens that team's lineup, which exports as a PNG. */
    @Test
    public void classifica() {
        MainActivity main = login("mario", "mario123");
        View page = Ui.page(main, ClassificaFragment.class).getView();
        // Five teams with the leader first on 6 points, and mario's team last.
        assertEquals(5, Ui.count(page));
        assertEquals("Luca FC", Ui.text(page, 0, R.id.txtNome));
        assertEquals("6", Ui.text(page, 0, R.id.txtPT));
        assertEquals("Real Mario", Ui.text(page, 4, R.id.txtNome));

        // Tapping the leader opens that team's lineup, whose footer shows owner Luca and 3-4-3
        // with 85 credits.
        Ui.click(page, 0);
        FormazioneActivity team = next(main, FormazioneActivity.class);
        View lineup = Ui.page(team, FormazioneFragment.class).getView();
        assertEquals("Luca", Ui.text(lineup, 25, R.id.txtNome));
        assertEquals("Modulo 3-4-3 / Crediti 85", Ui.text(lineup, 25, R.id.txtSquadra));

        shadowOf(team).clickMenuItem(R.id.formazione_action_esporta);
        Ui.snackbar(team.getString(R.string.formazione_esporta_ok));
        // The export is looked up in public Downloads by name, with the team name's space turned
        // into an underscore; exactly one non-empty PNG must be there.
        File[] png = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .listFiles((dir, name) -> name.startsWith("TelveRio_Luca_FC_") && name.endsWith(".png"));
        assertEquals(1, png.length);
        assertTrue(png[0].length() > 0);

        // a team with no row shows no lineup, and export says it failed
        new DatabaseHelper(main).execSQL("DELETE FROM Squadra WHERE Nome = 'Luca FC'");
        Ui.click(page, 0);
        FormazioneActivity none = next(main, FormazioneActivity.class);
        shadowOf(none).clickMenuItem(R.id.formazione_action_esporta);
        Ui.snackbar(none.getString(R.string.formazione_esporta_ko));
    }

    /** Rounds with states and results, the countdown to the next one; a played match opens its result. */
    @Test
    public void calendario() {
        MainActivity main = login("mario", "mario123");
        View page = Ui.page(main, CalendarioFragment.class).getView();
        // Fifteen rounds: row 0 is a rest round, row 3 is mario's finished 0-2 loss, and the
        // unplayed row 7 shows a dash.
        assertEquals(15, Ui.count(page));
        assertEquals("RIPOSO", Ui.text(page, 0, R.id.txtStato));
        assertEquals("Real Mario", Ui.text(page, 3, R.id.txtSquadra1));
        assertEquals("Elena Stars", Ui.text(page, 3, R.id.txtSquadra2));
        assertEquals("0 - 2", Ui.text(page, 3, R.id.txtRisultato));
        assertEquals("TERMINATA", Ui.text(page, 3, R.id.txtStato));
        assertEquals("-", Ui.text(page, 7, R.id.txtRisultato));
        View bar = page.findViewById(R.id.calendario_bottom);
        // The countdown bar is read only once it is visible with two-digit seconds. The days read
        // 00 or 01, so the next round falls within two days of the seeded data.
        waitFor(() -> bar.getVisibility() == View.VISIBLE && ((TextView) bar.findViewById(R.id.txt_Time_s)).length() == 2);
        assertTrue(((TextView) bar.findViewById(R.id.txt_Time_d)).getText().toString().matches("0[01]"));

        // The played match is tapped only after the league info has loaded.
        waitFor(() -> main.getLeagueInfo() != null);
        Ui.click(page, 3);
        RisultatoActivity risultato = next(main, RisultatoActivity.class);
        View root = risultato.findViewById(android.R.id.content);
        assertEquals("0 - 2", ((TextView) risultato.findViewById(R.id.txtRisultato)).getText().toString());
        // 14 rows: eleven player rows, then home factor and the defence and attack modifiers,
        // their labels upper-cased.
        assertEquals(14, Ui.count(root));
        assertEquals("Rossi (Bologna)", Ui.text(root, 0, R.id.txtNome1));
        assertEquals("Fontana (Bologna)", Ui.text(root, 0, R.id.txtNome3));
        assertEquals(risultato.getString(R.string.risultato_fattore_casa).toUpperCase(), Ui.text(root, 11, R.id.txtNome1));
        assertEquals(risultato.getString(R.string.risultato_mod_dif).toUpperCase(), Ui.text(root, 12, R.id.txtNome1));
        assertEquals(risultato.getString(R.string.risultato_mod_att).toUpperCase(), Ui.text(root, 13, R.id.txtNome1));

        // data read again while the result is shown: its rows show the new data
        new DatabaseHelper(main).execSQL("UPDATE Giocatore SET Squadra = 'Torino' WHERE Squadra = 'Bologna'");
        main.refreshData();
        assertEquals("Rossi (Torino)", Ui.text(root, 0, R.id.txtNome1));

        // the countdown stops once the page's view is gone
        CalendarioFragment calendar = Ui.page(main, CalendarioFragment.class);
        TextView seconds = bar.findViewById(R.id.txt_Time_s);
        String shown = seconds.getText().toString();
        // The fragment is removed and the main looper advanced three seconds, and the seconds
        // field must keep its last value.
        main.getSupportFragmentManager().beginTransaction().remove(calendar).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(shown, seconds.getText().toString());
    }

    /** Past winners, newest first. */
    @Test
    public void albo() {
        MainActivity main = login("mario", "mario123");
        View page = Ui.page(main, AlboFragment.class).getView();
        // Two winners, newest first: Luca FC above Real Mario.
        assertEquals(2, Ui.count(page));
        assertEquals("Luca FC", Ui.text(page, 0, R.id.txtNome));
        assertEquals("Luca", Ui.text(page, 0, R.id.txtOwner));
        assertEquals("Real Mario", Ui.text(page, 1, R.id.txtNome));
    }

    /** Pulling to refresh on each page reads again what another user posted meanwhile. */
    @Test
    public void pullToRefresh() throws IOException {
        MainActivity main = login("mario", "mario123");
        GuestbookFragment guestbook = Ui.page(main, GuestbookFragment.class);
        Ui.page(main, AlboFragment.class);
        // n numbers the posts so that each refresh looks for a text no earlier pass posted.
        int n = 0;
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!(f instanceof BaseFragment)) continue;
            String text = "Ciao " + ++n;
            // The comment is posted as luca on a separate connection before the refresh, so only a
            // new read can show it.
            postAsLuca(text);
            SwipeRefreshLayout layout = f.getView().findViewById(R.id.refresh_layout);
            layout.setRefreshing(true);
            // setRefreshing does not call the listener, so the listener is taken from the layout's
            // private field and called the way a pull gesture would.
            ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
            waitFor(() -> !layout.isRefreshing());
            View rows = guestbook.getView();
            // Whatever page refreshed, the guestbook's last row must be the new comment; the page
            // class name labels a failing pass.
            assertEquals(f.getClass().getSimpleName(), text, Ui.text(rows, Ui.count(rows) - 1, R.id.txtCommento));
        }
        // Six BaseFragment pages were refreshed.
        assertEquals(6, n);
    }

    /** A reply that fails to parse leaves the data read before. */
    @Test
    public void badReplyKeepsData() throws IOException {
        MainActivity main = login("mario", "mario123");
        ((ServerSocket) ReflectionHelpers.getField(server, "data")).close();
        try (ServerSocket fake = new ServerSocket()) {
            // Address reuse lets the bind succeed while the closed socket may still linger.
            fake.setReuseAddress(true);
            // the port is free once the server's accept thread has seen the close
            waitFor(() -> {
                try {
                    fake.bind(new InetSocketAddress("127.0.0.1", 8181));
                    return true;
                } catch (IOException e) {
                    return false;
                }
            });
            new Thread(() -> {
                // The fake takes a single request, its 8-byte length and then that many bytes, and
                // answers with XML cut off inside an element.
                try (Socket s = fake.accept()) {
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    in.readFully(new byte[(int) in.readLong()]);
                    reply(s, "<TelveRio>\n<Classifica><Squadra>Luca");
                } catch (IOException ignored) {
                }
            }).start();
            // After reloadData the test waits until ClientTask stops, so the failed parse has
            // finished before the tables are counted.
            main.reloadData();
            waitFor(() -> !ClientTask.isRunning());
        }
        DatabaseHelper db = new DatabaseHelper(main);
        // Classifica still has its 5 rows and Squadra is not empty, so the bad reply replaced
        // nothing.
        assertEquals(5, db.getTableCount("Classifica"));
        assertTrue(db.getTableCount("Squadra") > 0);
    }

    /**
     * Frames the reply as the fake reads requests. The UTF-8 text is gzipped in memory, its
     * compressed size is written as an 8-byte long, and the bytes follow.
     */
    private static void reply(Socket s, String xml) throws IOException {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
            gz.write(xml.getBytes(StandardCharsets.UTF_8));
        }
        DataOutputStream out = new DataOutputStream(s.getOutputStream());
        out.writeLong(zipped.size());
        zipped.writeTo(out);
        out.flush();
    }

    /**
     * Posts a guestbook comment with luca's credentials in the same framing. Reading the answer's
     * length makes the call return only after the server has replied.
     */
    private static void postAsLuca(String text) throws IOException {
        String xml = "</xs:schema><GuestBook><Commento>" + text + "</Commento></GuestBook><User><Nome>luca</Nome><Password>luca123</Password></User>";
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
            gz.write(xml.getBytes(StandardCharsets.UTF_8));
        }
        try (Socket s = new Socket("127.0.0.1", 8181)) {
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            out.writeLong(zipped.size());
            zipped.writeTo(out);
            out.flush();
            new DataInputStream(s.getInputStream()).readLong();
        }
    }

    /** After loading, the unread result then the market message show; modifiers and legend dialogs open. */
    @Test
    public void dialogs() {
        MainActivity main = login("mario", "mario123");
        // The first dialog after login is the unread result: a 0-2 loss whose description uses the
        // ko colour.
        CustomDialog result = (CustomDialog) ShadowDialog.getLatestDialog();
        assertEquals("Giornata Conclusa", ((TextView) result.findViewById(R.id.txtHeader)).getText().toString());
        TextView description = result.findViewById(R.id.txtDescription);
        assertEquals("Hai perso 0-2 contro Elena Stars.", description.getText().toString());
        assertEquals(main.getColor(R.color.register_description_ko), description.getCurrentTextColor());
        // Dismissing the result brings up the market message, so the two come in this order.
        result.findViewById(R.id.btnOk).performClick();
        Dialog market = ShadowDialog.getLatestDialog();
        assertTrue(market.isShowing());
        assertEquals("Mercato Aperto", ((TextView) market.findViewById(R.id.txtHeader)).getText().toString());

        shadowOf(main).clickMenuItem(R.id.main_action_modificatori);
        // The modifiers dialog can come up later, so the test waits for a dialog with the
        // home-factor switch. In it, home factor and defence are on and midfield is off.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.switchFattCasa) != null);
        Dialog modifiers = ShadowDialog.getLatestDialog();
        assertTrue(((android.widget.Checkable) modifiers.findViewById(R.id.switchFattCasa)).isChecked());
        assertTrue(((android.widget.Checkable) modifiers.findViewById(R.id.switchModifDif)).isChecked());
        assertTrue(!((android.widget.Checkable) modifiers.findViewById(R.id.switchModifCen)).isChecked());

        shadowOf(main).clickMenuItem(R.id.main_action_legenda);
        CustomDialog legend = (CustomDialog) ShadowDialog.getLatestDialog();
        assertTrue(legend.isShowing());
        // The legend's text, gathered from all its views, includes the assist label.
        assertTrue(ShadowView.innerText(legend.getView()).contains(main.getString(R.string.lbl_leg_assist)));
    }
}
