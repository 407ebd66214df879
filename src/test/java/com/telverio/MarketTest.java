/*
 * Logs in as mario and checks the auction page and the market screen against the seeded data:
 * rows, their fields and the bottom credit bar. Bids and sales are confirmed twice, and cuts once,
 * before settle. The rows are then read again. The filter helper drives the market's filter dialog
 * and waits for it to close, so later counts see the filtered list. The last step renames mario's
 * team to a name with an apostrophe and checks that the own-squad filter still finds its players.
 */
package com.telverio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.telverio.database.DatabaseHelper;
import com.telverio.gui.AstaFragment;
import com.telverio.gui.MainActivity;
import com.telverio.gui.MercatoActivity;
import com.telverio.matiasma.gui.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MarketTest extends AppTestBase {

    /** Running auctions, soonest deadline first; a bid becomes the best offer. */
    @Test
    public void astePage() {
        MainActivity main = login("mario", "mario123");
        View page = Ui.page(main, AstaFragment.class).getView();
        // Two running auctions; Marino D. is row 0 because its deadline is the soonest.
        assertEquals(2, Ui.count(page));
        assertEquals("Marino D.", Ui.text(page, 0, R.id.txtNome));
        assertEquals("Luca FC", Ui.text(page, 0, R.id.txtOffertaSq));
        assertEquals("Mancini C.", Ui.text(page, 1, R.id.txtNome));
        // The bar shows mario's 120 credits before any bid.
        assertEquals("120", Ui.bar(page, R.id.txtCrediti));

        View bid = Ui.row(page, 0).findViewById(R.id.btnOffri);
        assertEquals(View.VISIBLE, bid.getVisibility());
        bid.performClick();
        // The bid is confirmed twice and then settled. Row 0 then shows mario's team as best offer
        // at 26 credits, and its offer button is gone.
        DialogTestBase.confirm();
        DialogTestBase.confirm();
        DialogTestBase.settle();
        assertEquals("Real Mario", Ui.text(page, 0, R.id.txtOffertaSq));
        assertEquals("26", Ui.text(page, 0, R.id.txtCrediti));
        assertEquals(View.GONE, Ui.row(page, 0).findViewById(R.id.btnOffri).getVisibility());
    }

    /** Market screen: search by name, favourites and own-squad filters, sell and cut. */
    @Test
    public void mercatoScreen() {
        MainActivity main = login("mario", "mario123");
        View page = Ui.page(main, AstaFragment.class).getView();
        // The page reference is kept so that, after a sale in the market, the auction list can be
        // seen growing from 2 to 3.
        shadowOf(main).clickMenuItem(R.id.main_action_mercato);
        MercatoActivity mercato = next(main, MercatoActivity.class);
        View root = mercato.findViewById(android.R.id.content);

        EditText search = mercato.findViewById(R.id.inputSearch);
        // Searching "r" lists nothing and the empty view shows the find-player prompt, while
        // "ricci" matches four players.
        search.setText("r");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(0, Ui.count(root));
        assertEquals(mercato.getString(R.string.mercato_find_player), ((android.widget.TextView) mercato.findViewById(R.id.empty)).getText().toString());
        search.setText("ricci");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(4, Ui.count(root));
        assertEquals("Ricci A.", Ui.text(root, 0, R.id.txtNome));
        assertEquals("Real Mario", Ui.text(root, 0, R.id.txtProprieta));
        // Row 3 is a free player; marking it favourite makes it the only row under the favourites
        // filter.
        assertEquals("Svincolato", Ui.text(root, 3, R.id.txtProprieta));
        Ui.row(root, 3).findViewById(R.id.imgFav).performClick();

        filter(mercato, R.id.radio_fav);
        assertEquals(1, Ui.count(root));
        assertEquals("Ricci D.", Ui.text(root, 0, R.id.txtNome));
        assertEquals(R.drawable.favorites_full, Ui.image(Ui.row(root, 0), R.id.imgFav));

        filter(mercato, R.id.radio_rosa);
        // The own-squad filter lists 22 players by role, a goalkeeper first and a forward last,
        // and the bar's P count starts at 0.
        assertEquals(22, Ui.count(root));
        assertEquals("P", Ui.text(root, 0, R.id.txtRuolo));
        assertEquals("A", Ui.text(root, 21, R.id.txtRuolo));
        assertEquals("0", Ui.bar(root, R.id.txtRuolo_p));
        // Both names are saved now, because the rows shift once the list changes.
        String sold = Ui.text(root, 0, R.id.txtNome), cut = Ui.text(root, 1, R.id.txtNome);

        // The sold player stays in the squad list with mario's offer and loses the sell button,
        // and the auction page gains a third row.
        Ui.row(root, 0).findViewById(R.id.btnVendi).performClick();
        DialogTestBase.confirm();
        DialogTestBase.confirm();
        DialogTestBase.settle();
        assertEquals(sold, Ui.text(root, 0, R.id.txtNome));
        assertEquals("Real Mario", Ui.text(root, 0, R.id.txtOffertaSq));
        assertEquals(View.GONE, Ui.row(root, 0).findViewById(R.id.btnVendi).getVisibility());
        assertEquals(3, Ui.count(page));

        // A cut needs one confirmation. The squad drops to 21, the cut name is gone from every
        // row, and the P count goes from 0 to 1.
        Ui.row(root, 1).findViewById(R.id.btnTaglia).performClick();
        DialogTestBase.confirm();
        DialogTestBase.settle();
        assertEquals(21, Ui.count(root));
        for (int i = 0; i < 21; i++) assertTrue(!cut.equals(Ui.text(root, i, R.id.txtNome)));
        assertEquals("1", Ui.bar(root, R.id.txtRuolo_p));

        // a team name with an apostrophe still lists its squad
        DatabaseHelper db = new DatabaseHelper(mercato);
        // The doubled quote in the SQL literal stores L'Aquila. Both the team row and its players'
        // owner are renamed so that they still match each other.
        db.execSQL("UPDATE Squadra SET Nome = 'L''Aquila' WHERE Nome = 'Real Mario'");
        db.execSQL("UPDATE GiocatoriDB SET Proprieta = 'L''Aquila' WHERE Proprieta = 'Real Mario'");
        // The data is reread before filtering again, and 21 rows show the squad is still found
        // under the name with the apostrophe.
        mercato.refreshData();
        filter(mercato, R.id.radio_rosa);
        assertEquals(21, Ui.count(root));
    }

    /**
     * Opens the filter dialog from the menu, picks the radio choice and presses OK. It then waits
     * until the dialog has closed, so the caller reads the list only after the filter has applied.
     */
    private static void filter(MercatoActivity mercato, int choice) {
        shadowOf(mercato).clickMenuItem(R.id.mercato_action_filtro);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(choice).performClick();
        dialog.findViewById(R.id.btnOk).performClick();
        waitFor(() -> !dialog.isShowing());
    }
}
