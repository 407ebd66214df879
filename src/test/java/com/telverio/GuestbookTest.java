/*
 * Logs in and checks the guestbook page of MainActivity: the five stored rows, the day grouping of
 * their sticky headers, a post moving from pending to ok, a post that fails once the server is
 * stopped, and copying a row on long press.
 */
package com.telverio;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;

import com.telverio.gui.GuestbookFragment;
import com.telverio.gui.MainActivity;
import com.telverio.matiasma.gui.R;

import java.util.Calendar;

import org.junit.Test;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class GuestbookTest extends AppTestBase {

    /** Messages grouped by day; a post shows pending, then sent, and marked when it fails; long-press copies. */
    @Test
    public void guestbook() {
        MainActivity main = login("mario", "mario123");
        View page = Ui.page(main, GuestbookFragment.class).getView();
        assertEquals(5, Ui.count(page));
        assertEquals("Luca", Ui.text(page, 0, R.id.txtOwner));
        assertEquals("Che sfortuna l'ultima giornata...", Ui.text(page, 4, R.id.txtCommento));
        StickyListHeadersListView sticky = page.findViewById(R.id.list);
        long now = System.currentTimeMillis(), group = 0;
        Calendar previous = null;
        int row = 0;
        // The hour offsets rebuild the five message times, and a new header id is expected
        // whenever the day of year differs from the previous row, e.g. 75 and 74 hours ago share
        // group 1 unless midnight falls between them.
        for (int hours : new int[] {75, 74, 30, 29, 2}) {
            Calendar day = Calendar.getInstance();
            day.setTimeInMillis(now - hours * 3600000L);
            if (previous == null || day.get(Calendar.DAY_OF_YEAR) != previous.get(Calendar.DAY_OF_YEAR)) group++;
            previous = day;
            assertEquals(group, sticky.getAdapter().getHeaderId(row++));
        }

        EditText message = page.findViewById(R.id.txtMessage);
        View send = page.findViewById(R.id.btnSend);
        message.setText("Forza Real Mario!");
        send.performClick();
        // The row is appended at once with the wait icon, before any reply; the ok icon is only
        // waited for after that.
        assertEquals(6, Ui.count(page));
        assertEquals(R.drawable.guestbook_msg_wait, Ui.image(Ui.row(page, 5), R.id.imgStatus));
        waitFor(() -> Ui.image(Ui.row(page, 5), R.id.imgStatus) == R.drawable.guestbook_msg_ok);
        assertEquals("Forza Real Mario!", Ui.text(page, 5, R.id.txtCommento));
        assertEquals("Mario", Ui.text(page, 5, R.id.txtOwner));

        // With the server stopped, the next post cannot be delivered, so its row, at index 6, must
        // end with the error icon.
        server.stop();
        message.setText("Non arriva");
        send.performClick();
        waitFor(() -> Ui.image(Ui.row(page, 6), R.id.imgStatus) == R.drawable.guestbook_msg_error);
        assertEquals("Non arriva", Ui.text(page, 6, R.id.txtCommento));

        AbsListView list = Ui.list(page);
        // The long-click listener is called directly on row 0, whose comment must reach the
        // clipboard and raise the copy snackbar.
        list.getOnItemLongClickListener().onItemLongClick(list, Ui.row(page, 0), 0, 0);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Buongiorno a tutti, pronti per la nuova giornata?", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Ui.snackbar(main.getString(R.string.guestbook_copy_clipboard));
    }
}
